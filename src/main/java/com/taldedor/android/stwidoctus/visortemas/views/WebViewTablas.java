package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView de la pantalla de tablas del visor. Las tablas suelen ser anchas, así que admite zoom.
 */
public class WebViewTablas extends WebView {
	@SuppressWarnings("unused")
	private static final String TAG = "WebViewTablas";

	public WebViewTablas(Context context) {
		super(context);
		iniciarControl();
	}

	public WebViewTablas(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciarControl();
	}

	public WebViewTablas(Context context, AttributeSet attrs, int defStyle) {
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
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
	}
}
