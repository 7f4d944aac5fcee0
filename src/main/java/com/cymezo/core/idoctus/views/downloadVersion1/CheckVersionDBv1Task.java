/*
 * Asks a REST version service whether the local database needs an upgrade and keeps the answer in
 * the "versionPrefs" shared preferences. doInBackground reads the saved DB version, takes the app
 * name and version from Utils, and posts them through the shared IdoctusRestClient. The JSON
 * success callback stores the server's DB version and the DB-upgrade flag, then records the time
 * of the check. Failure callbacks only log, or report timeouts to analytics. Callers see results
 * only through preferences, because the task itself returns null.
 */
package com.cymezo.core.idoctus.views.downloadVersion1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionDBv1Task extends AsyncTask<Void, Void, Void>{
	protected static final String TAG = "CheckVersionDB";
	private Context context;
	private IdoctusWS idoctusWS;
	private IdoctusRestClient irc;
	private String savedVersionDb;
	private AnalyticsTracks analytics;
	private String appName = "";
	private String appVersion = "";
	private int minDbVersion = 0;
	public static HashMap<String, String> appData = new HashMap<String, String>();
	
	/**
	 * These are the request parameter names and the response keys; PARAM_APP_VERSION and
	 * PARAM_GET_VERSION_APP hold the same value.
	 */
	public static final String PARAM_APP = "app";
	public static final String PARAM_APP_VERSION = "versionapp";
	public static final String PARAM_GET_EXIST_APP_UPGRADE = "existsappupgrade";
	public static final String PARAM_GET_REQUIRES_APP_UPGRADE = "requiresappupgrade";
	public static final String PARAM_GET_REQUIRES_DB_UPGRADE = "requiresdbupgrade";
	public static final String PARAM_GET_URI = "uri";
	public static final String PARAM_GET_VERSION_DB = "versiondb";
	public static final String PARAM_GET_VERSION_APP = "versionapp";

	public CheckVersionDBv1Task(Context context){

		this.context = context;
		// The shared client instance is initialised with this task's context before any request
		// goes out.
		this.irc = IdoctusRestClient.getInstance();
		this.irc.initClient(context);
		idoctusWS = new IdoctusWS(context);
		analytics = new AnalyticsTracks(context);

	}
	
	protected Void doInBackground(Void... params) {

		SharedPreferences settings = context.getSharedPreferences("versionPrefs",
				Context.MODE_PRIVATE);
		// An absent value is read as an empty string, and the null check keeps the field non-null
		// either way.
		savedVersionDb = settings.getString("savedVersionDb", "");
		if(savedVersionDb==null)
			savedVersionDb = "";

		// This must run before the parameters are built, because it fills appName and appVersion,
		// which are otherwise empty strings.
		getDataByCountry();	
		
		RequestParams arguments = new RequestParams();
		arguments.put(PARAM_APP, appName);
		arguments.put(PARAM_APP_VERSION, appVersion);

		// Any exception while building the URL or issuing the request is logged and swallowed, so
		// doInBackground still returns null.
		try {
			LogIdoctus.d(TAG, "Sincronizamos DDBB");
			String url = idoctusWS.getUrlWebService("/services/rest/version/getVersionPlus"); 
			doRestCheckUpdatesRequest(url, arguments);
		} catch (Exception e) {
			LogIdoctus.e(TAG,"Error al sincronizar version de DDBB");
		}

		return null;
	}

	private void getDataByCountry(){
		appName = Utils.getAppName(context);
		appVersion = Utils.getAppVersion(context);
		minDbVersion = Utils.getMinDbVersion(context);

	}

	protected void doRestCheckUpdatesRequest(String url,
			RequestParams arguments) {


		irc.post(url, arguments, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {   

				super.onSuccess(statusCode, headers, response);
				try{
					//flags
					String existsAppUpgrade = response.getString("existsappupgrade");
					String requireAppUpgrade = response.getString("requiresappupgrade");
					String requireDbUpgrade = response.getString("requiresdbupgrade");

					//datos app nueva
					String uri = response.getString("uri");

					//datos nueva version ddbb
					String versionDb = response.getString("versiondb");
					String versionApp = response.getString("versionapp");

					//Guardamos la versión la ddbb
					SharedPreferences sp = context.getSharedPreferences("versionPrefs",
							Context.MODE_PRIVATE);

					// Only the DB version and the DB-upgrade flag are written, under keys that
					// differ from the response field names.
					SharedPreferences.Editor editor = sp.edit();	 
					editor.putString("wsVersionDB", versionDb);
					editor.putString("wsRequireUpdateDB", requireDbUpgrade);
					// commit writes synchronously, and the last-check time is updated only after
					// it, so a parse failure leaves the previous check time in place.
					editor.commit();

					//Actualizar ultima fecha de comprobación hecha
					SettingsConstants.setLastCheckDDBB(context);

				}catch (JSONException e) {
					LogIdoctus.e(TAG, "JSONException - doRestCheckUpdatesRequest()", e);
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Exception - doRestCheckUpdatesRequest()", e);
				}


			}

			// The handler uses this variant when the failure body is plain text, and nothing is
			// saved or reported to analytics.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				super.onFailure(statusCode, headers, responseString, throwable);
				LogIdoctus.d(TAG, "Exception - onFailure()" + responseString);

			}

			//Sobrecargamos el onfailure para hacer un trazado del timeout generado
			public void onFailure(int statusCode,
					Header[] headers, 
					Throwable throwable,
					JSONObject errorResponse){

				// Read timeouts and connect timeouts send the same analytics event, while any
				// other error only reaches the superclass.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(throwable instanceof SocketTimeoutException){
					analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus",null);
				}else if(throwable instanceof ConnectTimeoutException){
					analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus",null);
				}

			}
		}, Utils.TIMEOUT);	

	}

}
