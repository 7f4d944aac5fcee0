package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView con el contenido de una sección (o del tema completo) del visor. El zoom depende de la sección.
 */
public class WebViewSeccion extends WebView {
	@SuppressWarnings("unused")
	private static final String TAG = "WebViewSeccion";

	public WebViewSeccion(Context context) {
		super(context);
		iniciarControl();
	}

	public WebViewSeccion(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciarControl();
	}

	public WebViewSeccion(Context context, AttributeSet attrs, int defStyle) {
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
		setZoomable(false);
	}

	/**
	 * Activa o desactiva el zoom del contenido (gestos y controles integrados, sin mostrar los botones).
	 */
	public void setZoomable(boolean zoomable) {
		WebSettings settings = this.getSettings();
		settings.setSupportZoom(zoomable);
		settings.setBuiltInZoomControls(zoomable);
		settings.setDisplayZoomControls(false);
	}
}
