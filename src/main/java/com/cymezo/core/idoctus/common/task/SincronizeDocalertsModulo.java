/*
 * Downloads the docalerts of one named module, stores them in the docalerts table, and links each
 * one into that module's content table. It then records a per-module sync time. The caller passes
 * the module name as the first execute argument. doInBackground keeps it in moduleName and hands
 * it to doRestUpdateDocalerts, so the handler can pass it on to saveNewDocalerts. onPostExecute
 * reads the same moduleName to choose the preference key.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.alertas.DocAlertParser;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.db.modulos.ModulosDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeDocalertsModulo extends AsyncTask<String, Void, Void> {

	protected static final String TAG = SincronizeDocalertsModulo.class.getSimpleName();
	private Context mcontext;
	private IdoctusServiceDelegate serviceDelegate;
	private IdoctusRestClient irc;
	private IdoctusWS idoctusWS;
	private AnalyticsTracks analytics;
	/**
	 * Set in doInBackground and read in onPostExecute, so the saved time matches the module that
	 * was requested.
	 */
	private String moduleName;
	
	public SincronizeDocalertsModulo(Context context) {
		super();
		mcontext = context;
		irc = IdoctusRestClient.getInstance();
		irc.initClient(mcontext);
		idoctusWS = new IdoctusWS(this.mcontext);
		analytics = new AnalyticsTracks(this.mcontext);
	}
	
	public void setServiceDelegate(IdoctusServiceDelegate delegate) {
		this.serviceDelegate = delegate;
	}
	@Override
	protected Void doInBackground(String... params) {
		// Read outside the try, so execute must get at least one argument. A null name would make
		// the equals calls in onPostExecute throw.
		moduleName = params[0];
		try {
			DocalertsDataSource dataSource = new DocalertsDataSource(mcontext);
			dataSource.open();
			long maxTimestamp = dataSource.getMaxTimestamp();	
			dataSource.close();
			SharedPreferences loginPrefs = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			String username = loginPrefs.getString("username", "");
			String password = loginPrefs.getString("password_cypher", ""); 
			RequestParams reqParams = new RequestParams();
			reqParams.put("usermail", username);
			reqParams.put("password", password);
			reqParams.put("module", moduleName);
			// The request carries only the credentials and the module name, with no date or limit.
			// The module's alerts are requested as a whole each time.
			doRestUpdateDocalerts(idoctusWS.getUrlWebService("/services/rest/docalerts/getModuleDocalerts.json"), reqParams, moduleName);
		
		} catch (SQLException e) {
			LogIdoctus.e(TAG, "Error en doInBackground");
		} catch (Exception e) {
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		String key = null;
		// Only "acne" and "modulo_vacunas" map to a key. Any other name, for example "x", leaves
		// key null, so no time is written, but the delegate is still notified.
		if (moduleName.equals("acne"))
			key = "lastDocalertsAcneUpdate";
		else if (moduleName.equals("modulo_vacunas"))
			key = "lastDocalertsVacunasUpdate";
		if (key != null)	{
			SharedPreferences pref = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(key, System.currentTimeMillis());
			editor.commit();
		}
		if (serviceDelegate != null) serviceDelegate.didFinishTasks();
	}
	
	/**
	 * Hacemos la llamada rest al servicio para obtener las actualizaciones de DocAlerts
	 * @param urlWebService
	 */
	protected void doRestUpdateDocalerts(String urlWebService, RequestParams params, final String moduloName) {
		// moduloName is final so the anonymous handler can capture it and pass it to
		// saveNewDocalerts.
		irc.post(urlWebService, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LogIdoctus.d(TAG, "onSuccess doRestUpdateDocalerts");
				ArrayList<DocAlert> docsToSave = new ArrayList<DocAlert>();
				try {
					for (int i=0;i<response.length();i++) {
						// The per-element try skips a bad entry and keeps parsing. A non-object
						// element reaches the outer catch, which ends the loop with the alerts
						// parsed so far.
						try {
							docsToSave.add(DocAlertParser.parseJSON((JSONObject)response.get(i), TAG));
						} catch (JSONException e) {
							LogIdoctus.e(TAG, "JSONException docalert modulo", e);
						}
					}
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error sincronizando docalerts modulo");
				}
				saveNewDocalerts(docsToSave, moduloName);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
				super.onFailure(statusCode, headers, error, res);
				if (error instanceof SocketTimeoutException) {
					analytics.sendTrazaEvent("/Evento/Timeout/getModuleDocalerts", null);
				} else if (error instanceof ConnectTimeoutException) {
					analytics.sendTrazaEvent("/Evento/Timeout/getModuleDocalerts", null);
				}
			}
		}, 20000);
	}
	
	
	/**
	 * Guardamos en BBDD los nuevos docalerts
	 * @param docs
	 */
	private void saveNewDocalerts(ArrayList<DocAlert> docs, String modulo) {
		DocalertsDataSource datasource = new DocalertsDataSource(mcontext);
		datasource.open();
		// First upserts every alert into the docalerts table, using the same call as the general
		// sync.
		for (int i=0;i<docs.size();i++) {
			datasource.createOrUpdateDocalert(docs.get(i), 0);
		}
		datasource.close();
		
		//actualizamos la tabla del modulo con los docalerts
		ModulosDataSource moduloDataSource = new ModulosDataSource(mcontext);
		// The second pass walks the same list, so an alert that failed to parse is missing from
		// both tables alike.
		moduloDataSource.open();
		for (int i=0;i<docs.size();i++) {
			// Each alert becomes a module content entry keyed by the alert id, with type
			// DOCALERTS. It takes the title as display text, the free tags as keywords, and a
			// fixed order of 7, and is stored under the given module.
			LocalContenido localContent = new LocalContenido();
			localContent.setIdVinculante(docs.get(i).getId());
			localContent.setDisplayText(docs.get(i).getTitle());
			localContent.setTipoVinculante(LocalContenido.DOCALERTS);
			localContent.setNombreTipo("docalerts");
			localContent.setKeywords(docs.get(i).getEtiquetasLibres());
			localContent.setOrden(7);
			moduloDataSource.createOrUpdateContenidoModulo(localContent, modulo);
		}
		moduloDataSource.close();
		
		LogIdoctus.d(TAG, "Fin guardar docalerts");
	}

}
