package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView de la ventana modal inferior del visor, con el contenido de una nota emergente del HTML.
 */
public class WebViewModalBottom extends WebView {
	@SuppressWarnings("unused")
	private static final String TAG = "WebViewModalBottom";

	public WebViewModalBottom(Context context) {
		super(context);
		iniciarControl();
	}

	public WebViewModalBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciarControl();
	}

	public WebViewModalBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniciarControl();
	}

	/**
	 * Inicia el control. El HTML del visor carga jQuery y sus propios scripts, así que necesita JavaScript.
	 */
	private void iniciarControl() {
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setSupportZoom(false);
	}
}
