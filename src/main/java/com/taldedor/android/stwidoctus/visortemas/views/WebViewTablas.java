package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * WebView de la pantalla de tablas del visor. Las tablas suelen ser anchas, así que admite zoom.
 */
public class WebViewTablas extends WebViewSeccion {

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
	 * Ajusta la tabla al ancho de la pantalla y admite zoom.
	 */
	private void iniciarControl() {
		WebSettings settings = this.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		setZoomable(true);
	}
}
