/*
 * Syncs favourites between the server and the local database in both directions. doInBackground
 * posts the stored credentials to getfavoritos. The handler then walks the returned array: it
 * creates local favourites for server entries that are not stored yet, re-marks local ones when
 * the server date is newer, and records every server id in a map. Unless the task was started with
 * firstLoad true, it then sends a bookmark request through RestFavoritosSource for each locally
 * marked favourite whose id is missing from that map. onPostExecute stamps lastFavoritesUpdate and
 * notifies the delegate.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.favoritos.ToolNameDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.rest.RestFavoritosSource;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeFavoritos extends AsyncTask<Boolean, Void, Void> {
	protected static final String TAG = SincronizeFavoritos.class.getSimpleName();
	/**
	 * Taken from the first Boolean given to execute, which must be present and non-null because it
	 * is unboxed. When true, the upload of local-only favourites is skipped.
	 */
	private boolean firstLoad = false;
	private Context mcontext;
	private IdoctusServiceDelegate serviceDelegate;
	private IdoctusRestClient irc;
	/**
	 * Used only by the upload step, which sends one bookmark request per local favourite the
	 * server did not return.
	 */
	private RestFavoritosSource favoritosSource;
	private IdoctusWS idoctusWS;
	
	
	public SincronizeFavoritos(Context context) {
		super();
		this.mcontext = context;
		IdoctusRestClient restClient = IdoctusRestClient.getInstance();
		restClient.initClient(mcontext);
		favoritosSource = new RestFavoritosSource(mcontext, restClient);
		idoctusWS = new IdoctusWS(this.mcontext);
	}
	
	public void setServiceDelegate(IdoctusServiceDelegate delegate) {
		this.serviceDelegate = delegate;
	}
	@Override
	protected Void doInBackground(Boolean... params) {
		this.firstLoad = params[0];
		irc = IdoctusRestClient.getInstance();
		irc.initClient(mcontext);
		String url;
		try {
			LogIdoctus.d(TAG, "Sincronizamos favoritos");
			SharedPreferences loginPrefs = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			String username = loginPrefs.getString("username", "");
			String password = loginPrefs.getString("password_cypher", ""); 
			RequestParams reqParams = new RequestParams();
			reqParams.put("usermail", username);
			reqParams.put("password", password);
			url = idoctusWS.getUrlWebService("/services/rest/favoritos/getfavoritos");
			doRestGetBackFavoritos(url, reqParams);
		} catch (SQLException e) {
			LogIdoctus.e(TAG, "Error en SQL");
		} catch (Exception e) {
				
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		SharedPreferences pref = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Stamped even when the request or parsing failed. It marks the last attempt.
		editor.putLong("lastFavoritesUpdate", System.currentTimeMillis());
		editor.commit();
		if (serviceDelegate != null) serviceDelegate.didFinishTasks();
	}
	
	/**
	 * DoRest para obtener los contenidos marcados como favoritos
	 * @param urlWebService
	 * @param reqParams
	 */
	protected void doRestGetBackFavoritos(String urlWebService, RequestParams reqParams) {
		irc.post(urlWebService, reqParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LogIdoctus.d(TAG, "onSuccess doRestGetBackFavoritos");
				FavoritosDataSource datasource = new FavoritosDataSource(mcontext);
				try { 
					datasource.open();
					List<Favorito> syncFavoritos = new ArrayList<Favorito>();
					// Keyed by content id only, with the type as value. Two server entries sharing
					// an id but not a type collapse into one, and the upload check below compares
					// ids alone.
					HashMap<Integer, String> favoritosbbdd = new HashMap<Integer, String>();
					for (int i=0;i<response.length();i++) { 
						
						try {
							JSONObject auxJsonObj = (JSONObject) response.get(i);
							String contentId = auxJsonObj.getString("content_id");
							String tipoContenido = auxJsonObj.getString("content_type");
							String fecha = auxJsonObj.getString("fecha");
							int idcontenido = getIDfromString(contentId);
							// Filled before the retosemana check, so those ids also count as
							// present on the server and are never uploaded.
							favoritosbbdd.put(idcontenido, tipoContenido);
							String tipoFav2 = tipoContenido;
							// retosemana entries are kept only in the map. Nothing is read or
							// written locally for them.
							if (!tipoFav2.equals("retosemana")) {
								Favorito favSincronizado = datasource.getFavoritoByTipoId(tipoFav2, idcontenido);
								if (favSincronizado == null ) {
									Favorito newFav = new Favorito();
									newFav.setId_contenido(idcontenido);
									newFav.setIsOn(1);
									newFav.setSeccion(tipoContenido);
									newFav.setTimestamp(System.currentTimeMillis());
									newFav.setTipoContenido(tipoContenido);
									// el titulo de las herramientas se obtiene desde local
									if (tipoContenido.equals("herra_html5")){
										ToolNameDataSource toolNameSource = new ToolNameDataSource(mcontext);
										toolNameSource.open();
										String titulo = toolNameSource.getToolNameaById(idcontenido);
										// An empty tool name falls back to "Herramienta". A null
										// name would throw here, and the per-element catch would
										// then skip this favourite.
										if (titulo.equals("")) titulo = "Herramienta";
										newFav.setTitulo(titulo);
										toolNameSource.close();
									} else {
										newFav.setTitulo(auxJsonObj.getString("titulo"));
									}
									if (tipoContenido.equals("multimedia")) {
										ToolNameDataSource toolNameSource = new ToolNameDataSource(mcontext);
										toolNameSource.open();
										// A multimedia item flagged with 1 gets the section "aaos"
										// instead of its content type.
										int isAAOSContent = toolNameSource.isAAOSContent(idcontenido);
										toolNameSource.close();
										if (isAAOSContent == 1) newFav.setSeccion("aaos");
									}
									try {
										newFav.setVersion(mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0).versionCode);
									} catch (PackageManager.NameNotFoundException e) {
										LogIdoctus.e(TAG, "error");
										// When the package lookup fails, a fixed version is stored
										// instead of the app's version code.
										newFav.setVersion(55);
									}
									syncFavoritos.add(newFav);
									// Stored as on, with the current time as its timestamp rather
									// than the server's fecha.
									datasource.createFavorito(newFav);
								} else {
									// si existe en la BBDD local pero con un timestamp del WS mayor lo marcamos como favorito
									if (getTimeInMillis(fecha) > favSincronizado.getTimestamp()) {
										datasource.updateFavorito(idcontenido, tipoFav2, 1);
									}
								}
							}
						} catch (JSONException e) {
							LogIdoctus.e(TAG, "JSONException en doRestGetBackFavoritos()", e);
						} catch (Exception e) {
							LogIdoctus.e(TAG, "Exception en doRestGetBackFavoritos()", e);
						}
					}
					// After a first load, a local favourite whose id the server did not return is
					// sent to the server as a new bookmark. On a first load nothing is sent.
					if (!firstLoad) {
						List<Favorito> localFavoritos = datasource.getAllMarkFavoritos();
						for (int i=0;i<localFavoritos.size();i++) {
							// A null lookup means the id was absent from the server reply. The
							// type is not compared.
							if (favoritosbbdd.get(localFavoritos.get(i).getId_contenido())== null) {
								RequestParams reqParams = new RequestParams();
								reqParams.put("nid", String.valueOf(localFavoritos.get(i).getId_contenido()));
								reqParams.put("type", localFavoritos.get(i).getTipoContenido());
								favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), reqParams);
							}
						}
					}
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error sincronizando favoritos");
				}
				// Runs after the catch, so the data source is closed even when the sync stops
				// partway.
				datasource.close();
				return;
			}
		});
	}
	
	/**
	 * Devolvemos la id del contenido, que puede venir como nombre de tipo en vez de numero
	 */
	private int getIDfromString(String stringId) {
		// Returns 0 when the text is neither a known name nor a number. For example,
		// "dosis-pediatricas" gives 206, "123" gives 123, and "abc" fails Integer.valueOf and
		// gives 0.
		int iValue = 0;
		try {
			if (stringId.equals("anticoagulantes")) iValue = 202;
			else if (stringId.equals("corticoides")) iValue = 203;
			else if (stringId.equals("dosis-pediatricas")) iValue = 206;
			else if (stringId.equals("morficos")) iValue = 204;
			else if (stringId.equals("vacunas")) iValue = 205;
			else iValue = Integer.valueOf(stringId);
		} catch (Exception e) {}
		
		return iValue;
	}
	
	/**
	 * Obtener el timestamp en integer de un string de fecha formateado del tipo dd-MM-yyyy HH:mm
	 * @param stringDate
	 * @return
	 */
	private long getTimeInMillis(String stringDate) {
		// Uses the device's default locale and time zone, so the same text can give different
		// millisecond values on differently set devices.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
		long timestamp = 0;
		try {
			timestamp = formatter.parse(stringDate).getTime();
		} catch (ParseException e) {}
		// Stays 0 when parsing fails, which callers treat as older than any stored timestamp.
		return timestamp;
	}

}
