/*
 * Fetches the news list from a REST endpoint, turns each JSON element into a Noticia and, when at
 * least one element parses, replaces the whole local news table with that set. The constructor
 * sets up the REST client with the context. doInBackground then issues a POST with no parameters,
 * and the anonymous JSON handler does the parsing and the database write. onPostExecute then
 * stores the current time under "lastNoticiasUpdate" in "versionPrefs", whatever the outcome of
 * the request.
 */
package com.cymezo.core.idoctus.views.noticias.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.views.noticias.db.NoticiasDataSource;
import com.cymezo.core.idoctus.views.noticias.model.Noticia;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeNoticiasTask extends AsyncTask<Void, Void, Void>{
	
	// Tag a mostrar debuggeando la APP
    protected static final String TAG = "SincronizeNoticiasTask";
    
    // Objetos de datos...
	private Context mcontext;
	private ArrayList<Noticia> noticias;
	private IdoctusRestClient irc;
	
	public SincronizeNoticiasTask(Context context){
		 noticias = new ArrayList<Noticia>();				// Lista de noticias
		 mcontext = context;
		 irc = IdoctusRestClient.getInstance();
		 // Runs in the constructor so the client already holds this context when doInBackground
		 // issues the request.
		 irc.initClient(mcontext);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
    	// Any exception while issuing the request is logged and swallowed, so doInBackground
    	// always returns null and onPostExecute still records the timestamp.
    	try{
    		
    		// This endpoint is called without body parameters, so requestParams stays null.
    		RequestParams requestParams = null;
    		LogIdoctus.d(TAG, "Sincronizamos noticias");
			// Pedimos las noticias al servicio...
			doRestNoticiasRequest("/services/rest/noticias_abbott/getNoticias", requestParams);
 
    	}catch(Exception e){
    		LogIdoctus.e(TAG, "Error sincronizando noticias");
    	}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Guardamos la fecha de la ultima actualizacion de noticias...
		SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", mcontext.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    // Wall-clock milliseconds, written even when the request failed or returned nothing.
	    editor.putLong("lastNoticiasUpdate", System.currentTimeMillis());
		// commit writes synchronously on the UI thread, and its boolean result is not checked.
		editor.commit();
	}
	

	
	protected void doRestNoticiasRequest(String webService, RequestParams requestParams) {
		
		irc.post(webService, requestParams, new JsonHttpResponseHandler() {
			    
			  // Each array element must be an object with id, titulo, body and fecha_creacion. If
			  // one of these is missing or has the wrong type, a JSONException is thrown for that
			  // element only: it is logged, its Noticia is dropped and the loop moves on. Example:
			  // with three elements where one lacks "titulo", two items reach tmpNoticias.
			  public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			    	
			    	// Leemos las noticias...
			    	ArrayList<Noticia> tmpNoticias = new ArrayList<Noticia>();		// Lista de noticias temporal
					Noticia item = null;								// Noticia leida del Json
					for (int i = 0; i < response.length(); i++) {
					  item = new Noticia();
					  try {
						JSONObject obj = (JSONObject) response.get(i);
						item.setId(obj.getInt("id"));
						item.setTitle(obj.getString("titulo"));
						item.setContent(obj.getString("body"));	
						item.setCreationDate(obj.getLong("fecha_creacion"));	
						// isNull is true both for an absent key and for JSON null. Either way the
						// optional field is stored as an empty string, so each optional text of a
						// stored Noticia is non-null.
						if(!obj.isNull("app_mobile")){
							item.setLinkApp(obj.getString("app_mobile"));	
						}else{
							item.setLinkApp("");
						}
						if(!obj.isNull("texto_boton")){
							item.setTextoBoton(obj.getString("texto_boton"));	
						}else{
							item.setTextoBoton("");
						}
						if(!obj.isNull("texto_urlpdf")){
							item.setUrlPdf(obj.getString("texto_urlpdf"));	
						}else{
							item.setUrlPdf("");
						}
						if(!obj.isNull("resumen_noticia")){
							item.setResume(obj.getString("resumen_noticia"));	
						}else{
							item.setResume("");
						}
						if(!obj.isNull("resumen_imagen")){
							item.setImage(obj.getString("resumen_imagen"));	
						}else{
							item.setImage("");
						}
						tmpNoticias.add(item);
					  } catch (JSONException e) {
						LogIdoctus.e(TAG, "JSONException en onSuccess()", e);
					  }
					}
					
					// An empty array, or one where every element failed to parse, leaves the
					// stored news untouched instead of wiping them.
					if (tmpNoticias.size() > 0) {
		    			NoticiasDataSource dataSource = new NoticiasDataSource(mcontext);
		    			dataSource.open();
		    			// Deleting before the bulk insert makes the table hold exactly this
		    			// response's items: the data is replaced, not merged.
		    			dataSource.deleteAllNoticias();
		    			dataSource.bulkInsertNoticias(tmpNoticias);
		    			dataSource.close();
		    		}
			        super.onSuccess(statusCode, headers, response);
			    }
			    
			    @Override
			    protected void handleMessage(Message msg) {
			    	super.handleMessage(msg);
			    }
			    
			    
			    @Override
			    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
			    	// Failures only reach the base handler, so the database is left as it was.
			    	super.onFailure(statusCode, headers, response, throwable);
			    }
			
			});
		
	}
}
