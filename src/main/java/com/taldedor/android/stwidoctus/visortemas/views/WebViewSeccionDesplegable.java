package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebView con el contenido de una sección desplegada dentro de la lista de secciones del visor. El zoom depende de la sección.
 */
public class WebViewSeccionDesplegable extends WebViewSeccion {

	public WebViewSeccionDesplegable(Context context) {
		super(context);
	}

	public WebViewSeccionDesplegable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewSeccionDesplegable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
