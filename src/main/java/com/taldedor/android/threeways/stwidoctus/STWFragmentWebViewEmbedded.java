/*
 * Shows a web page in a WebView inside the calculator container and lets MainActivity step back
 * through its history through STWWebViewFragment. newInstance stores the URL in the arguments.
 * onCreateView enables JavaScript and zoom and then loads that URL. A custom client sends PDF
 * links to an online document viewer so they open inside the same WebView.
 */
package com.taldedor.android.threeways.stwidoctus;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.taldedor.android.threeways.stwidoctus.tools.STWActivityCallback;
import com.taldedor.android.threeways.stwidoctus.tools.STWWebViewFragment;

import java.util.regex.Pattern;

/**
 * Muestra un WebView embebido en la la location espefificado por la url pasada en getArguments()
 */
public class STWFragmentWebViewEmbedded extends Fragment implements STWWebViewFragment {

    //Debugeo
    private static final String TAG = "FragmentWebViewEmbedded";
    private static final boolean D = false;

    private static final String ARGUMENTO_URL = "arg_url";

    private STWActivityCallback callbackNavigation;

    private WebView webView;

    /**
     * Pasar una url público al argumento url.
     */
    public static STWFragmentWebViewEmbedded newInstance(String url) {
        STWFragmentWebViewEmbedded fragment = new STWFragmentWebViewEmbedded();
        Bundle args = new Bundle();
        args.putString(ARGUMENTO_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbackNavigation = (STWActivityCallback) activity;
        } catch (ClassCastException e) {}
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Lets the page rotate with the device; this relies on onAttach having stored the host as
        // an STWActivityCallback.
        callbackNavigation.setOrientacionSensor();

        View vMain = inflater.inflate(R.layout.stw_webview_embedded, container, false);
        webView = (WebView) vMain.findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewCustom());

        // Modificar los ajustes del webview
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // Without a URL in the arguments the WebView is left blank.
        String url = getArguments().getString(ARGUMENTO_URL, null);
        if (url != null) {
            webView.loadUrl(url);
        }


        return vMain;
    }

    @Override
    public boolean canGoBack() {
        // Before onCreateView the WebView is null, so this reports false and the back key keeps
        // its normal meaning.
        return (webView != null && webView.canGoBack());
    }

    @Override
    public void goBack() {
        if (webView != null)
            webView.goBack();
    }

    /**
     * Cliente que visita las url de tipo pdf en un visor de pdf online.
     */
    private class WebViewCustom extends WebViewClient {
        /**
         * Matched against the whole lowercased URL: a path ending in .pdf, optionally followed by
         * a query, so a.PDF?x=1 matches while a.pdf#p does not.
         */
        final Pattern patronURLPdf = Pattern.compile(".*\\.pdf(\\?.*)?");

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links that already point at the viewer are left alone, so a rewritten URL is not
            // wrapped again.
            if (patronURLPdf.matcher(url.toLowerCase()).matches() && !url.toLowerCase().startsWith("http://docs.google.com/viewer")) {
                StringBuilder urlBuilder = new StringBuilder();
                // Uri.encode percent-escapes the original URL so its own ? and & stay inside the
                // url parameter; returning true tells the WebView the load was taken over.
                urlBuilder.append("https://docs.google.com/viewer?embedded=true&url=").append(Uri.encode(url));
                webView.loadUrl(urlBuilder.toString());
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
}
