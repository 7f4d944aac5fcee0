/*
 * In the background, this task records when the docalert image update last ran, reads the carousel
 * image URLs from the local docalert database, deletes stored images that are not in that list,
 * and stores each URL that is not stored yet, counting the new ones. Back on the main thread,
 * onPostExecute raises the docalerts refresh flag, sends an analytics trace with that count, and
 * then calls the delegate and the service delegate. Set both delegates before execute(), because
 * they are read only in onPostExecute. AsyncTask ensures that the count written in doInBackground
 * is complete before onPostExecute reads it.
 */
package com.cymezo.core.idoctus.views.docalerts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.db.imagenes.ImagenesDataSource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeDocalertsImagenes extends AsyncTask<Void, Void, Void>  {
	
	public static final String ACTION_DOCALERTS_MEDIAS_OK = "com.cymezo.android.apps.idoctus.DOCALERTS_MEDIAS_OK";
	private static final String TAG = "SincronizeDocalertsImagenes";
	
	private IdoctusRestClient irc;
	private IdoctusWS idoctusWS;
	private Context 								mcontext 							= null;
	private SincronizeDocalertsImagesDelegate 	delegate							= null;
	private IdoctusServiceDelegate 				serviceDelegate						= null;
	/**
	 * Counts only the URLs stored during this run; onPostExecute reports it under
	 * "cantidad_pendiente".
	 */
	private int 								downloadedImagesCount				= 0;
	
	/**
	 * Initializes the shared rest client singleton with this context, so building the task has an
	 * effect outside it.
	 */
	public SincronizeDocalertsImagenes(Context ctx){
		this.mcontext		= ctx;
		this.irc 			= IdoctusRestClient.getInstance();
		this.irc.initClient(mcontext);
		this.idoctusWS 	= new IdoctusWS(mcontext);
	}

	public void setDelegate(SincronizeDocalertsImagesDelegate delegate){
		this.delegate = delegate;
	}
	
	public void setServiceDelegate(IdoctusServiceDelegate delegate){
		this.serviceDelegate = delegate;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {

				// Actualizo la versión de imagenes del cuadro de docalerts
	    		SharedPreferences versionPrefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);		
				SharedPreferences.Editor ed =  versionPrefs.edit();

				// The timestamp is written before any download starts, so it is saved even if the
				// steps below throw.
				ed.putLong("lastUpdateDocalertsMedias", (System.currentTimeMillis()));
				// commit() writes synchronously, which is acceptable because this code runs on the
				// background thread.
				ed.commit();

				LogIdoctus.d(TAG, "Descargando imagenes de las docalerts.");

				// Obtengo las URL de las imagenes a descargar
				DocalertLocalDataSource docalertLocalDataSource = new DocalertLocalDataSource(mcontext);
				docalertLocalDataSource.open();
				ArrayList<String> imagenesUrls = docalertLocalDataSource.getCarrouselDocalertsImageUrls();
				// The alerts database is closed before the images database is opened, so the two
				// are never open together here.
				docalertLocalDataSource.close();

				// Crea la lista de imagenes obtenidas
				ArrayList<String> imagenesObtenidas = new ArrayList<String>();

				ImagenesDataSource imagenesDataSource 	= new ImagenesDataSource(mcontext);
				imagenesDataSource.open();
				// The finally block closes the images database even if removal or storing throws;
				// the outer catch then logs the error.
				try {

				/** Remuevo las imagenes innecesarias */
				imagenesDataSource.removeUnusedImages(imagenesUrls);

				//si la URL existe no la vuelve a almacenar en DB ni FS
				for (String imagenUrl : imagenesUrls) {										
					if(!imagenesDataSource.existsImagenWithUrl(imagenUrl)){									
						imagenesDataSource.storeDocalertImagen(imagenUrl);
						// Example: with 5 URLs of which 3 are already stored, 2 are stored here
						// and the count ends at 2.
						downloadedImagesCount++;
					}
				}
				
				} finally {
					imagenesDataSource.close();
				}

		} catch (Exception e) {
			// Every failure is only logged; onPostExecute still runs and reports whatever count
			// was reached before the exception.
			LogIdoctus.e(TAG, "Error al intentar descargar las imagenes de las docalerts. " + "Exception: " + e.getMessage());
		}		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void res) {		
		super.onPostExecute(res);
		
		// The refresh flag is set on every run, including runs whose background work failed.
		SettingsConstants.setRefreshDocalerts(mcontext, true);
		JSONObject dataTrack = new JSONObject();
		try{
			AnalyticsTracks at  = new AnalyticsTracks(mcontext);
			dataTrack.put("cantidad_pendiente",downloadedImagesCount);
			Utils.sendTrazaEvent("/WS/DescargarImagenesDocalerts", dataTrack, at);	
		    
		}catch (JSONException e) {
			LogIdoctus.e(TAG,"Error al enviar la traza " );
		}
		
		// A failed trace does not block the callbacks, because the JSONException is caught above.
		if (delegate != null){
			delegate.didUpdateImages();
		}
		if (serviceDelegate != null){
			serviceDelegate.didFinishTasks();
		}
	}

}
