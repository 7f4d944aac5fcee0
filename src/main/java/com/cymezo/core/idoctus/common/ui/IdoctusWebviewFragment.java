/*
 * A fragment that shows a single page in a WebView with JavaScript, DOM storage and pinch zoom
 * turned on, with no zoom buttons shown. onCreateView reads the arguments and sets up the WebView.
 * onActivityCreated then shows a progress dialog and starts loading, so that dialog exists before
 * any page-finished callback. The dialog is closed when a page finishes or when the view is
 * destroyed.
 */
package com.cymezo.core.idoctus.common.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

/**
 * Shows the web page at argument "link" (toolbar title: argument "title"). Links inside the page
 * stay in the WebView; idoctus:// (and idp://) links go to the app's URL dispatcher.
 */
public class IdoctusWebviewFragment extends IdoctusFragment {

    protected static final String TAG = "IdoctusWebviewFragment";

    private WebView mWebView;
    private ProgressDialog dialog;
    private String link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        // Missing arguments are treated as an empty bundle, so link becomes "" and the title falls
        // back to the app name.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        link = args.getString("link", "");
        setTitleToolbar(args.getString("title", getResources().getString(R.string.ID_0000_app_name)));

        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Lower-casing makes the scheme check case-insensitive. The original url is still
                // passed on unchanged.
                String lower = url.toLowerCase();
                if (lower.startsWith("idoctus://") || lower.startsWith("idp://")) {
                    navigation.goIdoctusUrlDispatcher(url);
                    return true;
                }
                // Returning false lets the WebView load every other link itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This can run once for each page, but dismissDialog only acts while the dialog is
                // showing.
                dismissDialog();
            }
        });

        // Back goes back in the page history first.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes each back press step once. With no history,
                // returning false leaves back to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu before menu_home is added.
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
        // The dialog is cancelable, so the user can close it while a slow page keeps loading.
        dialog.show();

        mWebView.loadUrl(urlToLoad(link));
    }

    /** The address the WebView opens for the "link" argument: the link itself. */
    protected String urlToLoad(String link) {
        // This is a protected hook: overriding it changes the address loaded, while link stays the
        // raw argument.
        return link;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the fragment's view.
        dismissDialog();
        super.onDestroyView();
    }

    private void dismissDialog() {
        // Any exception from dismiss is ignored, so closing the view never fails because of the
        // dialog.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }
}
