package com.taldedor.android.stwidoctus.visortemas.tools;

import android.webkit.WebView;

import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

/**
 * WebViewClient del tema completo. Igual que el de las secciones, pero deja pasar los enlaces a anclas de la propia
 * página (#...), que el tema completo usa para moverse entre sus apartados.
 */
public class WebViewClientSemiTemaCompleto extends WebViewClientSemiSeccion {

	private static final boolean D = false;
	private static final String TAG = "WebViewClientSemiTC";

	/** Base con la que se carga el HTML del tema completo */
	private static final String URL_BASE = "file:///android_asset/visortemas/html/";

	public WebViewClientSemiTemaCompleto(ContextoVisorTemas contextoDb) {
		super(contextoDb);
	}

	@Override
	protected boolean despacharDeepLink(ContextoVisorTemas contextoDb, WebView view, String url) {
		// Ancla dentro del propio documento: que la resuelva el WebView
		if (url != null && (url.startsWith("#") || url.startsWith(URL_BASE + "#"))) {
			return false;
		}
		return super.despacharDeepLink(contextoDb, view, url);
	}
}
