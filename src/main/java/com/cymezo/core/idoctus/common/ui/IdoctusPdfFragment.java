package com.cymezo.core.idoctus.common.ui;

import android.net.Uri;

/**
 * Shows the PDF at "link" through the Google Docs viewer inside a WebView.
 */
public class IdoctusPdfFragment extends IdoctusWebviewFragment {

    protected static final String TAG = "IdoctusPdfFragment";

    @Override
    protected String urlToLoad(String link) {
        // The link is percent-encoded so its own "?" and "&" stay inside the url parameter, e.g.
        // "a b" becomes "a%20b".
        return "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(link);
    }
}
