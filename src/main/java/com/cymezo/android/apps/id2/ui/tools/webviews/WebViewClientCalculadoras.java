/*
 * Shows a cancelable "Cargando..." progress dialog when a page starts loading. The dialog is
 * dismissed either when the page finishes or 3 seconds after the most recent start, whichever
 * comes first. Both paths share the pd field, and the timeout runs through a delayed Runnable on a
 * Handler.
 */
package com.cymezo.android.apps.id2.ui.tools.webviews;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientCalculadoras extends WebViewClient {
	/**
	 * Holds the dialog currently shown. It stays null until the first page start with a non-null
	 * URL.
	 */
	private ProgressDialog pd = null;

	/**
	 * Variables necesarias para poder quitar el cargando automaticamente
	 */
	Handler handler = new Handler();
	/**
	 * Exceptions from dismiss are swallowed so that a late timeout cannot crash the app.
	 */
	Runnable runnableQuitarCargando = new Runnable() {       
	     public void run() {
	         try {
	     		if (pd != null && pd.isShowing())
	    			pd.dismiss();
	         } catch (Exception e) {
	        	 
	         }
	    }   
	}; 
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(url != null){
			try {
				// A new dialog is created only when none is showing, so redirects and repeated
				// starts do not stack dialogs.
				if (pd == null || !pd.isShowing())
					pd = ProgressDialog.show(view.getContext(), "", "Cargando...", true, true);
			} catch (Exception e) {
				
			}
			
			//Despues de 3 segundos se cierra el cargando automaticamente.
			handler.removeCallbacks(runnableQuitarCargando);
			// Removing the pending callback restarts the timer. For example, a second start 2 s
			// after the first moves the dismissal from 3 s to 5 s.
			handler.postDelayed(runnableQuitarCargando, 3000);
		}
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		try {
			if (pd != null && pd.isShowing())
				pd.dismiss();
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
