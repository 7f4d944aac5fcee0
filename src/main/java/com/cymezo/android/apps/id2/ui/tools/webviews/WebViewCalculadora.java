/*
 * A WebView for calculator pages. Each of the three constructors runs the same setup, which
 * enables JavaScript and DOM storage and fits wide pages to the screen. It also changes the
 * keyboard request for focused numeric fields so that they accept decimal input.
 */
package com.cymezo.android.apps.id2.ui.tools.webviews;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewCalculadora extends WebView {
	@SuppressWarnings("unused")
	private static final String TAG = "WebViewCalculadora";

	public WebViewCalculadora(Context context) {
		super(context);
		iniciarControl();
	}

	public WebViewCalculadora(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciarControl();
	}

	public WebViewCalculadora(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniciarControl();
	}

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // The superclass fills outAttrs for the focused field first, so its inputType can be
        // inspected and adjusted before the connection is returned.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Los campos numericos admiten decimales
        if ((outAttrs.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER)
        {
            // TYPE_MASK_CLASS keeps only the class bits. A number-class field gets the decimal
            // flag added so the keyboard offers a decimal separator, while text and other classes
            // are left unchanged.
            outAttrs.inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        return connection;
    }

    /**
	 * Inicia el control
	 */
	private void iniciarControl() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        // With a wide viewport and overview mode together, a page is laid out at its declared
        // width and then shown zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // The storage database path is set only on platforms older than KitKat, using the
        // app-private "databases" directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = this.getContext().getDir("databases", Context.MODE_PRIVATE)
                    .getPath();
            settings.setDatabasePath(databasePath);
        }
	}
	
}
