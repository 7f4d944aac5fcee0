package com.taldedor.android.stwidoctus.visortemas.tools;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.regex.Pattern;

/**
 * WebViewClient que despacha los deep links mediante un VisorTemasDeeplinkDispatcher
 * sin callbackOpenModalMid.
 *
 */
public class WebViewClientSemi extends WebViewClient {

	private static final boolean D = false;
	private static final String TAG = "WebViewClientSemi";

	protected final Pattern patronURLPdf = Pattern.compile(".*\\.pdf(\\?.*)?");
	protected final ContextoVisorTemas contextoDb;

	public WebViewClientSemi(ContextoVisorTemas contextoDb) {
		this.contextoDb = contextoDb;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the link was handled and must not be loaded.
		if (despacharDeepLink(contextoDb, view, url)) {
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	protected boolean despacharDeepLink(ContextoVisorTemas contextoDb, WebView view, String url) {
		// Uses a dispatcher with no callbacks, so table links open ActivityTablas without an
		// origin content.
		VisorTemasDeeplinkDispatcher deeplinkDispatcher = new VisorTemasDeeplinkDispatcher();
		 // Passing the WebView makes PDF links load through the docs viewer inside this same view.
		 return deeplinkDispatcher.despacharLink(contextoDb, view.getContext(), url, view);
	}
	
	
	/**
	 * Indica si la app iDoctus está instalada en el dispositivo del usuario.
	 * @param ctxLanzador
	 * @return
	 */
	protected boolean isInstaladoIDoctus(Context ctxLanzador) {
		return Herramientas.isAppInstalada(ctxLanzador, Constantes.getIdoctusPackage());
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		// Paramos la carga en curso
		view.stopLoading();
		
		// Y escribimos un html vacio 
		final String mensaje = "<html><head></head><body></body></html>";
		// Replaces the failed page with an empty document, so the WebView's built-in error page is
		// not shown.
		view.loadData(mensaje, "text/html", "utf-8");
	}
	
}
