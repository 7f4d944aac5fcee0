package com.taldedor.android.stwidoctus.visortemas.tools;

import android.webkit.WebView;

import com.taldedor.android.stwidoctus.visortemas.activities.NavegadorArbolSecciones;
import com.taldedor.android.stwidoctus.visortemas.fragments.callbackOpenModalMid;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

/**
 * WebViewClient de las secciones de un tema. Despacha los deep links con un VisorTemasDeeplinkDispatcher que conoce
 * el fragment (para abrir tablas e imágenes en su ventana modal) y el Activity del tema (para abrir tablas con el
 * contenido y la sección de origen).
 */
public class WebViewClientSemiSeccion extends WebViewClientSemi {

	private static final boolean D = false;
	private static final String TAG = "WebViewClientSemiSeccion";

	protected callbackOpenModalMid callbackFragment = null;
	protected NavegadorArbolSecciones callbackActivityTema = null;

	public WebViewClientSemiSeccion(ContextoVisorTemas contextoDb) {
		super(contextoDb);
	}

	public void setCallbackFragment(callbackOpenModalMid callbackFragment) {
		this.callbackFragment = callbackFragment;
	}

	public void setCallbackActivityTema(NavegadorArbolSecciones callbackActivityTema) {
		this.callbackActivityTema = callbackActivityTema;
	}

	@Override
	protected boolean despacharDeepLink(ContextoVisorTemas contextoDb, WebView view, String url) {
		VisorTemasDeeplinkDispatcher deeplinkDispatcher = new VisorTemasDeeplinkDispatcher(callbackFragment, callbackActivityTema);
		return deeplinkDispatcher.despacharLink(contextoDb, view.getContext(), url, view);
	}
}
