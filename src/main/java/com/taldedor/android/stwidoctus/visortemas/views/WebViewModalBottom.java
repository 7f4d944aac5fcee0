package com.taldedor.android.stwidoctus.visortemas.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebView de la ventana modal inferior del visor, con el contenido de una nota emergente del HTML.
 */
public class WebViewModalBottom extends WebViewSeccion {

	public WebViewModalBottom(Context context) {
		super(context);
	}

	public WebViewModalBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewModalBottom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
