/*
 * Downloads the image carousel: using the stored login credentials, it posts to getCarrusel.json
 * and parses the JSON array reply into IDimagen objects with their speciality ids. It then stores
 * them through ImagenesDataSource and downloads each image, writing it as a PNG to app-private
 * storage. Parsing, storing and downloading all happen inside the response handler passed to the
 * REST client's post. onPostExecute only records lastImagesUpdate in versionPrefs; no delegate is
 * notified.
 */
package com.cymezo.android.apps.id2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.imagenes.ImagenesDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.imagenes.IDimagen;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeImagenes extends AsyncTask<Void, Void, Void>{
	/**
	 * constant to show log
	 */
	private static final String TAG = SincronizeImagenes.class.getSimpleName();

	//variables globales
	private IdoctusWS idoctusWS;
	private IdoctusRestClient irc;
	private AnalyticsTracks analytics;
	

	/**
	 * context
	 */
	private Context mcontext;

	/**
	 *Constructor
	 */
	public SincronizeImagenes(Context context) {

		this.mcontext = context;
		irc=IdoctusRestClient.getInstance();
		
		this.irc.initClient(context);
		
		this.idoctusWS=new IdoctusWS(context);
		this.analytics=new AnalyticsTracks(context);
	}


	/**
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Object[])
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			LogIdoctus.d(TAG, "Sincronizamos imagenes");
			// Credentials come from loginPrefs; a missing username or password is sent as an empty
			// string rather than skipping the request.
			final SharedPreferences prefs= mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			final String username=prefs.getString("username", "");
			final String passWordCypher = prefs.getString("password_cypher", "");
			
			RequestParams params= new RequestParams();
			params.put("usermail", username);
			// The value stored under password_cypher is sent as is, without further processing
			// here.
			params.put("password", passWordCypher);
			doRestGetCarrusel(idoctusWS.getUrlWebService("/services/rest/multimedia/getCarrusel.json"), params);
		} catch (SQLException sql) {
			LogIdoctus.e(TAG, "Error en doInBackground");
		} catch (Exception e) {
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		//Guardamos la ultima actualización
		SharedPreferences settings = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The timestamp is written whenever the task finishes, regardless of whether the post
		// succeeded.
		editor.putLong("lastImagesUpdate",System.currentTimeMillis());
		editor.commit();
	}
	protected void doRestGetCarrusel(String urlServer,RequestParams params) {
		irc.post(urlServer, params, new JsonHttpResponseHandler() {
			
			/**
			 * (non-Javadoc)
			 * @see com.loopj.android.http.JsonHttpResponseHandler#onSuccess(int, cz.msebera.android.httpclient.Header[], org.json.JSONArray)
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray responseEspecialidades) {
				super.onSuccess(statusCode, headers, responseEspecialidades);
				LogIdoctus.d(TAG, "onSuccess doRestGetCarrusel");
				
				
				// Entries that fail to parse are left out, so this list can be shorter than the
				// response array.
				ArrayList<IDimagen> lista = new ArrayList<IDimagen>();
				// hacemos todos los parseos
				try {
					for (int i = 0; i < responseEspecialidades.length(); i++) {
						IDimagen image = new IDimagen();
						ArrayList<Especialidad> listaEsp = new ArrayList<Especialidad>();
						try {
							// Each entry needs nid (int), image (URL string) and speciality (array
							// of numeric ids). A JSONException on any of them drops just that
							// entry, while any other exception ends the loop through the outer
							// catch, and the entries parsed so far are still saved below.
							JSONObject imgJO = (JSONObject)responseEspecialidades.get(i);
							image.setId(imgJO.getInt("nid"));
							image.setUrl(imgJO.getString("image"));
							// Every carousel image gets the Large format, which also becomes part
							// of its file name on disk.
							image.setFormato("Large");
							
							JSONArray arraySpeciality= imgJO.getJSONArray("speciality");
							
							for (int j=0;j<arraySpeciality.length();j++){
								Especialidad esp= new Especialidad();
								// Only the id is filled in; for example, speciality [3, 7] yields
								// two Especialidad objects with ids 3 and 7.
								esp.setId(arraySpeciality.getLong(j));
								listaEsp.add(esp);
							}
							image.setEspecialidads(listaEsp);
							lista.add(image);
						} catch (JSONException e1) {
							// excepcion si no es un jsonObject
						}
					}
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error sincronizando imagenes");
				}
				// Database rows are written before any image file is downloaded, and an empty list
				// still opens and closes the data source.
				saveImagenes(lista);
				saveImagenesOnDisk(lista);
			}
	
	
			/**
			 * (non-Javadoc)
			 * @see com.loopj.android.http.JsonHttpResponseHandler#onFailure(int, cz.msebera.android.httpclient.Header[], java.lang.Throwable, org.json.JSONObject)
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error,
					JSONObject errorResponce) {
				super.onFailure(statusCode, headers, error, errorResponce);
				
				// Both kinds of timeout send the same analytics event; any other failure is only
				// passed to the superclass.
				if (error instanceof SocketTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getCarrusel", null);
				else if (error instanceof ConnectTimeoutException)
					analytics.sendTrazaEvent("/Evento/Timeout/getCarrusel", null);
			}
	
		});
	}
	/**
	 * A fresh data source is opened, each image is stored in list order, and the source is closed
	 * afterwards.
	 */
	private void saveImagenes(ArrayList<IDimagen> imagenes){
		final ImagenesDataSource imagenDS = new ImagenesDataSource(mcontext);
		imagenDS.open();
		for (int i = 0; i < imagenes.size(); i++) {
			imagenDS.storeImagen(imagenes.get(i));
		}
		imagenDS.close();
	}
	private void saveImagenesOnDisk(ArrayList<IDimagen> imagenes){
		for (int i = 0; i < imagenes.size(); i++) {
			// Downloads run one after another on the thread running this handler; an image that
			// cannot be fetched or decoded yields null and gets no file.
			Bitmap bitmap = DownloadImageBitmap(imagenes.get(i).getUrl());
			if(bitmap != null)
				saveFile(mcontext, bitmap, imagenes.get(i).getId()+"_"+imagenes.get(i).getFormato());
		}
	}
	
	/**
	 * Returns null when the URL is malformed, the connection or read fails, or BitmapFactory
	 * cannot decode the bytes; each error is only logged.
	 */
	private Bitmap DownloadImageBitmap(String imageSrc) {
		   Bitmap bm = null;
		   HttpURLConnection connection = null;
		   BufferedInputStream is = null;
		       try {
		    	    URL aURL = new URL(imageSrc);
		            connection = (HttpURLConnection) aURL.openConnection();
		            connection.connect();
		            // The status is only logged and not checked; for error codes, getInputStream
		            // throws an IOException, so the method returns null.
		            int status = connection.getResponseCode();
		            
		            LogIdoctus.d(TAG, "status: "+status);
		            
		            is = new BufferedInputStream(connection.getInputStream());
		            bm = BitmapFactory.decodeStream(is);
		   }catch (MalformedURLException mue) {
		    	LogIdoctus.e(TAG, "MalformedURLException");
		   }catch (IOException ioe) {
			    LogIdoctus.e(TAG, "io exception");
		   }catch (Exception e) {
			    LogIdoctus.e(TAG, "exception");
		   }finally {
		    	// Cleanup errors are caught here so that the decoded bitmap, if any, is still
		    	// returned.
		    	try {
					connection.disconnect();
					is.close();
			    }catch (IOException ioe) {
			    	LogIdoctus.e(TAG, "io exception");
			    }catch (Exception e) {
			    }
		   }
		   return bm;
	}
	
	/**
	 * Writes the bitmap as a PNG into the app's private files directory under picName, for example
	 * 42_Large for image id 42; MODE_PRIVATE replaces an existing file of that name.
	 */
	public static void saveFile(Context context, Bitmap b, String picName){
	    FileOutputStream fos = null;
	    try {
	        fos = context.openFileOutput(picName, Context.MODE_PRIVATE);
	        // PNG is lossless, so the quality value 100 does not change the output.
	        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    }
	    catch (FileNotFoundException e) {
	    	LogIdoctus.e(TAG, "file not found");
	    }
	    catch (Exception e) {
	    	LogIdoctus.e(TAG, "exception");
	    }
	    finally {
	    	// fos stays null when openFileOutput failed, so in that case there is nothing to
	    	// close.
	    	if (fos != null) {
	    		try {
	    			fos.close();
	    		} catch (IOException e) {
	    			LogIdoctus.e(TAG, "io exception");
	    		}
	    	}
	    }
	} 
}
