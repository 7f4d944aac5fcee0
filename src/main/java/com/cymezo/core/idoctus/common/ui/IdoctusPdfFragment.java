/*
 * Shows a PDF by loading the Google Docs viewer in a WebView, passing the document URL from the
 * "link" argument. onCreateView reads the arguments, sets the title and configures the WebView.
 * onActivityCreated then shows a progress dialog and starts the load. The WebViewClient closes the
 * dialog when the page finishes, and onDestroyView closes it if it is still showing.
 */
package com.cymezo.core.idoctus.common.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

public class IdoctusPdfFragment extends IdoctusFragment {

    protected static final String TAG = "IdoctusPdfFragment";

    private WebView mWebView;
    private ProgressDialog dialog;
    private String link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        // getArguments() is used without a check, so the fragment must be created with arguments;
        // a missing "link" becomes an empty string.
        link = getArguments().getString("link", "");
        setTitleToolbar(getArguments().getString("title", getResources().getString(R.string.ID_0000_app_name)));

        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The dialog is created later, in onActivityCreated; this client is the only place that
        // closes it after a normal load.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Exceptions are ignored, which covers a dialog that is null or whose window is
                // already gone.
                try {
                    dialog.cancel();
                    dialog.dismiss();
                } catch (Exception ignored) {}

            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items other menu owners added, so only the home menu inflated here is shown.
        menu.clear();

        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.ID_0000_cargando);
        dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.onBackPressed();
        dialog.show();

        // Uri.encode escapes the link, so its own "?", "&" and "=" stay inside the viewer's url
        // parameter.
        mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(link));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // The dialog is tied to the activity, so it is closed here to avoid outliving the
        // fragment's view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }
}
