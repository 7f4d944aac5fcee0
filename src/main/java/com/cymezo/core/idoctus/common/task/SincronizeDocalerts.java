/*
 * Fetches docalert changes newer than the newest alert stored locally, saves them to the local
 * database, and records when the sync ran. doInBackground reads the newest stored timestamp, adds
 * the saved login credentials, and hands the request to doRestUpdateDocalerts. That handler parses
 * each array element with DocAlertParser and passes the list to saveNewDocalerts. onPostExecute
 * stamps lastDocalertsUpdate and notifies the delegate. It does this whatever the request's
 * outcome, because the task keeps no success flag.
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
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeDocalerts extends AsyncTask<Void, Void, Void> {

	protected static final String TAG = SincronizeDocalerts.class.getSimpleName();
	private Context mcontext;
	private IdoctusServiceDelegate serviceDelegate;
	private IdoctusRestClient irc;
	private IdoctusWS idoctusWS;
	private AnalyticsTracks analytics;
	
	public SincronizeDocalerts(Context context) {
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
	protected Void doInBackground(Void... params) {
		try {
			LogIdoctus.d(TAG, "Sincronizamos docalerts");
			DocalertsDataSource dataSource = new DocalertsDataSource(mcontext);
			dataSource.open();
			// The data source is open only while the timestamp is read and is closed before the
			// network call. saveNewDocalerts opens its own connection for writing.
			long maxTimestamp = dataSource.getMaxTimestamp();	
			dataSource.close();
			SharedPreferences loginPrefs = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			// Missing preferences fall back to empty strings, so the request is still sent with
			// empty credentials rather than skipped.
			String username = loginPrefs.getString("username", "");
			String password = loginPrefs.getString("password_cypher", ""); 
			RequestParams reqParams = new RequestParams();
			reqParams.put("usermail", username);
			reqParams.put("password", password);
			// Sends a limit of 200 and the newest local timestamp as date, so the request asks
			// only for alerts after what is already stored.
			reqParams.put("limit", 200);
			reqParams.put("date", maxTimestamp);
			doRestUpdateDocalerts(idoctusWS.getUrlWebService("/services/rest/docalerts/getUpdateDocalerts.json"), reqParams);
		
		} catch (SQLException e) {
			LogIdoctus.e(TAG, "Error en doInBackground");
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en doInBackground", e);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		SharedPreferences pref = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Written even when the request failed or nothing was parsed. It therefore records the
		// last attempt, not the last successful download.
		editor.putLong("lastDocalertsUpdate", System.currentTimeMillis());
		editor.commit();
		// The delegate is optional. When none was set, the task finishes without a callback.
		if (serviceDelegate != null) serviceDelegate.didFinishTasks();
	}
	
	/**
	 * Hacemos la llamada rest al servicio para obtener las actualizaciones de DocAlerts
	 * @param urlWebService
	 */
	protected void doRestUpdateDocalerts(String urlWebService, RequestParams params) {
		irc.post(urlWebService, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LogIdoctus.d(TAG, "onSuccess doRestUpdateDocalerts");
				ArrayList<DocAlert> docsToSave = new ArrayList<DocAlert>();
				try {
					for (int i=0;i<response.length();i++) {
						// The inner try skips one malformed entry and keeps parsing the rest. An
						// element that is not a JSONObject throws a ClassCastException to the
						// outer catch instead, which ends the loop but keeps what was already
						// parsed.
						try {
							docsToSave.add(DocAlertParser.parseJSON((JSONObject)response.get(i), TAG));
						} catch (JSONException e) {
							LogIdoctus.e(TAG, "JSONException docalert", e);
						}
					}
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error sincronizando docalerts");
				}
				
				// Runs even for an empty array or a partly parsed one, saving whatever was
				// collected.
				saveNewDocalerts(docsToSave);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject res) {
				super.onFailure(statusCode, headers, error, res);
				// Both timeout kinds send the same analytics event. Other failures go only to the
				// superclass handler.
				if (error instanceof SocketTimeoutException) {
					analytics.sendTrazaEvent("/Evento/Timeout/getUpdateDocalerts", null);
				} else if (error instanceof ConnectTimeoutException) {
					analytics.sendTrazaEvent("/Evento/Timeout/getUpdateDocalerts", null);
				}
			}
		}, 20000);
	}
	
	
	/**
	 * Guardamos en BBDD los nuevos docalerts
	 * @param docs
	 */
	private void saveNewDocalerts(ArrayList<DocAlert> docs) {
		DocalertsDataSource datasource = new DocalertsDataSource(mcontext);
		datasource.open();
		// The finally closes the data source even when an upsert throws. That exception then
		// leaves the handler, and any later alerts in the list are not saved.
		try {
			for (int i=0;i<docs.size();i++) {
				datasource.createOrUpdateDocalert(docs.get(i), 0);
			}
		} finally {
			datasource.close();
		}
		LogIdoctus.d(TAG, "Fin guardar docalerts");
	}

}
