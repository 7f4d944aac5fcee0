/*
 * Shows a sponsor's small logo GIF in a WebView, getting its Base64 data on a background thread.
 * doInBackground takes the WebView and an ItemLoginPatrocinador, reuses the Base64 stored for that
 * sponsor name while its logo URL is unchanged, and otherwise downloads and encodes the GIF and
 * saves the sponsor with the new data. onPostExecute embeds the data as an image data URI in a
 * small HTML page; with null data the WebView is left as it was.
 */
package com.cymezo.core.idoctus.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.ImageUtils;
import com.cymezo.core.idoctus.model.db.patrocinadores.PatrocinadoresDataSource;
import com.cymezo.core.idoctus.model.entities.user.ItemLoginPatrocinador;

/**
 * Esta clase es utilizada para descargar el logotipo mini de las patrocinadoras y grabarla en base de datos.
 */
public class RetrieveSponsorImageTask extends AsyncTask<Object, Void, String> {

	public static final String TAG = "RetrieveSponsorImageTask";

	private WebView webView;

	private Context context;

	public RetrieveSponsorImageTask (Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		
		// Recuperamos los datos
		webView = (WebView) params[0];
		ItemLoginPatrocinador patrocinador = (ItemLoginPatrocinador) params[1];
		String urlLogotipo2 = patrocinador.getUrlLogotipo2();
		
		// Conexión a Base de datos para almacenamiento local
		PatrocinadoresDataSource pds = new PatrocinadoresDataSource(context);
		pds.open();
		
		String b64Data = null;
		try {
			ItemLoginPatrocinador patrocinadorBD = pds.getPatrocinadorByNombre(patrocinador.getNombre());
			
			// A cache hit needs a stored row for the same name, the same logo URL and stored data;
			// a changed URL forces a new download and save.
			if (patrocinadorBD != null 
					&& patrocinadorBD.getUrlLogotipo2().equals(patrocinador.getUrlLogotipo2())
					&& patrocinadorBD.getB64Data() != null) {
				// Recuperamos de base de datos el base64 del GIF del logotipo
					b64Data = patrocinadorBD.getB64Data();
			} else {
				// No se ha almacenado anteriormente en DB
				b64Data = ImageUtils.getBase64FromGIF(urlLogotipo2);
				// If getBase64FromGIF throws, the sponsor is not saved and null is returned.
				patrocinador.setB64Data(b64Data);
				
				pds.savePatrocinador(patrocinador);
			}
			
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error al intentar guardar la imagen del banner alojada en: " + urlLogotipo2);
		}
		pds.close();
		
		return b64Data;
	}
	
	@Override
	protected void onPostExecute(String base64Data) {
		
		if (base64Data != null) {
			String webviewHTML = "<style>";
			
			webviewHTML += "html, body { height: 100%; margin: 0; padding: 0; background-color: #1e90ff; }";
	
			webviewHTML += "div { position: relative; width: 100%; height: 100%; }";
	
			webviewHTML += "img {position: absolute; top: 0; left: 0; right: 0; bottom: 0; width: auto; height: auto; max-width: 100%; "
					+ "max-height: 100%; margin: auto auto 0; }";
	
			webviewHTML += "</style>";
	
			webviewHTML += "<div>";
	
			webviewHTML += "<img src='data:image/gif;base64," + base64Data + "'>";
	
			webviewHTML += "</div>";
			
			webView.loadDataWithBaseURL(null, webviewHTML, "text/html", "UTF-8", null);
			webView.setBackgroundColor(Color.TRANSPARENT);
			// Software rendering applies to this WebView only, after its transparent background is
			// set.
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
