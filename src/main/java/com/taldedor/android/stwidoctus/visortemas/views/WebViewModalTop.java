package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebView de las ventanas modales superior e intermedia del visor (autores, abreviaturas, tablas e imágenes).
 */
public class WebViewModalTop extends WebViewSeccion {

	public WebViewModalTop(Context context) {
		super(context);
	}

	public WebViewModalTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewModalTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
