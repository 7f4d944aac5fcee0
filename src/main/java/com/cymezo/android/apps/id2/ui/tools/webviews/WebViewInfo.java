/*
 * A WebView for information pages. Each of its three constructors applies the same settings:
 * JavaScript and DOM storage on, wide pages fitted to the screen, and a database path set on older
 * platforms. Unlike the calculator view, it leaves keyboard input unchanged.
 */
package com.cymezo.android.apps.id2.ui.tools.webviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewInfo extends WebView {
	@SuppressWarnings("unused")
	private static final String TAG = "WebViewInfo";

	public WebViewInfo(Context context) {
		super(context);
		iniciarControl();
	}

	public WebViewInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciarControl();
	}

	public WebViewInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniciarControl();
	}

	/**
	 * Inicia el control
	 */
	private void iniciarControl() {
        WebSettings settings = this.getSettings();
        // JavaScript and DOM storage are enabled so that scripted pages and their local storage
        // work.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // The database path is set only before KitKat, pointing at the app-private "databases"
        // directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = this.getContext().getDir("databases", Context.MODE_PRIVATE)
                    .getPath();
            settings.setDatabasePath(databasePath);
        }
	}
}
