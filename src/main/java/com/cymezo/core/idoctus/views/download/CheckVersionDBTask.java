/*
 * Checks with the version web service whether a new database is available and starts the matching
 * background service. doInBackground reads the saved database versions from the versionPrefs
 * preferences and gathers the app name, app version and minimum database version. Only when the
 * device is online does it post the app name, app version and saved database version to
 * getVersionPlus. The response callback copies the server fields into the static appData map and
 * stores the version, upgrade flag and URI back in versionPrefs. It then calls processDBData,
 * which either starts ExecuteSQLsentencesService with the incremental SQL files or starts
 * DownloadDBService to fetch a whole database.
 */
package com.cymezo.core.idoctus.views.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkea si hay cualquier actualización y en caso afirmativo inicia la descarga de la nueva versión de la bbdd
 */
public class CheckVersionDBTask extends AsyncTask <Void, Void, Void> {

    /**
     * Names of the form parameters posted to the version service.
     */
    public static final String PARAM_APP = "app", PARAM_APP_VERSION = "versionapp", PARAM_DB_VERSION = "versiondb";
    /**
     * Keys read from the JSON response, also used as keys of appData; processDBData and
     * DownloadDBService read "versiondb", "update", "requiresdbupgrade" and "uri" as literals, so
     * changing a value here must be matched there.
     */
    public static final String
            PARAM_GET_VERSION_APP = "versionapp",
            PARAM_GET_VERSION_DB = "versiondb",
            PARAM_GET_REQUIRES_APP_UPGRADE = "requiresappupgrade",
            PARAM_GET_REQUIRES_DB_UPGRADE = "requiresdbupgrade",
            PARAM_GET_EXIST_APP_UPGRADE = "existsappupgrade",
            PARAM_GET_URI = "uri",
            PARAM_GET_UPDATE_SENTENCES = "update";

    private static final String TAG = CheckVersionDBTask.class.getSimpleName();
    public static final String ACTION_DW_OK = "com.cymezo.android.apps.idoctus.DW_OK";
    private Context mContext;
    private IdoctusServiceDelegate delegate;
    private String savedVersionDb;
    private DownloadManager mgr = null;
    private long lastDownload = -1L;

    /**
     * Filled from the response's "update" array in server order and handed whole to
     * ExecuteSQLsentencesService, which applies the files in that order; entries are only
     * appended, never removed.
     */
    private ArrayList<HashMap<String, String>> filesUpdateDB= new ArrayList<HashMap<String,String>>();
    /**
     * Static, so it is shared by every instance; each successful response overwrites all seven
     * keys before processDBData reads them.
     */
    public static HashMap<String, String> appData = new HashMap<String, String>();
    private IdoctusRestClient irc;
    /**
     * Version of the last database archive DownloadDBService downloaded successfully; it stops the
     * same version from being downloaded again.
     */
    private String versionDbSDCard="";
    private String appName = "";
    private String appVersion = "";
    private int minDbVersion = 0;
    private IdoctusWS idoctusWS;
    private AnalyticsTracks analytics;

    /**
     * The shared REST client is initialised with this context here, before any request is posted
     * through it.
     */
    public CheckVersionDBTask (Context mContext) {
		this.mContext = mContext;
        irc = IdoctusRestClient.getInstance();
        irc.initClient(mContext);
        idoctusWS = new IdoctusWS(mContext);
        analytics = new AnalyticsTracks(mContext);
    }

    public  void setDelegate(IdoctusServiceDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SharedPreferences prefs = mContext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        savedVersionDb = prefs.getString("savedVersionDb", "");
        versionDbSDCard=prefs.getString("versionSDcardDB","");
        // Keeps the request parameter and the version comparison in processDBData on a string even
        // if a null was stored.
        if (savedVersionDb == null) {
        	savedVersionDb = "";
        }

        // Must run before the parameters are built, otherwise empty app name and version strings
        // are sent.
        getDataByCountry();

        RequestParams params = new RequestParams();
        params.put(PARAM_APP, appName);
        params.put(PARAM_APP_VERSION, appVersion);
        params.put(PARAM_DB_VERSION, savedVersionDb);

        try {
            LogIdoctus.d(TAG, "Sincronizamos DDBB");
            // When offline nothing is requested and no preference changes, yet onPostExecute still
            // notifies the delegate.
            if (Utils.isOnline(mContext)) {
                doRestCheckUpdatesRequest(idoctusWS.getUrlWebService("/services/rest/version/getVersionPlus"), params);
            }

        } catch (Exception e) {
            // Only logs; a failed request leaves versionPrefs and appData as they were.
            LogIdoctus.e(TAG, "Error al sincronizar version de DDBB");
        }

        return null;	
    }
    
    @Override
    protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The delegate is optional; without setDelegate the task just ends.
		if(this.delegate != null)
			this.delegate.didFinishTasks();
	}

    private void getDataByCountry(){
        appName = Utils.getAppName(mContext);
        appVersion = Utils.getAppVersion(mContext);
        minDbVersion = Utils.getMinDbVersion(mContext);
    }

    protected void doRestCheckUpdatesRequest (String url, RequestParams params) {
        irc.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogIdoctus.d(TAG, "onSuccess DDBB");
                String requiresDbUpgrade = "";

                // getString throws JSONException if any of these six fields is missing, so no data
                // is stored and processDBData is not called.
                try {
                    String existsAppUpgrade= response.getString(PARAM_GET_EXIST_APP_UPGRADE);
                    String requiresAppUpgrade = response.getString(PARAM_GET_REQUIRES_APP_UPGRADE);
                    requiresDbUpgrade = response.getString(PARAM_GET_REQUIRES_DB_UPGRADE);
                    String uri = "";
                    uri = response.getString(PARAM_GET_URI);
                    String recommendedDbVersion = response.getString(PARAM_GET_VERSION_DB);
                    String recommendedVersionApp = response.getString(PARAM_GET_VERSION_APP);
                    String update_sentences="false";

                    // A missing, null or empty "update" array leaves the flag "false", which sends
                    // processDBData to the full-download branch; for example a two-entry array
                    // adds two maps and sets it to "true".
                    if(!response.isNull(PARAM_GET_UPDATE_SENTENCES)) {
                        JSONArray filesUpdate = response.getJSONArray(PARAM_GET_UPDATE_SENTENCES);
                        update_sentences = "false";
                        for (int i = 0; i < filesUpdate.length(); i++) {
                            JSONObject fileUpdate = filesUpdate.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Each entry needs all four fields; a missing one aborts the whole
                            // response, though maps added before it stay in filesUpdateDB.
                            map.put("version_origen", fileUpdate.getString("version_origen"));
                            map.put("version_destino", fileUpdate.getString("version_destino"));
                            map.put("url", fileUpdate.getString("url"));
                            map.put("changed", fileUpdate.getString("changed"));
                            filesUpdateDB.add(map);
                            update_sentences = "true";
                        }
                    }

                    appData.put(PARAM_GET_EXIST_APP_UPGRADE, existsAppUpgrade);
                    appData.put(PARAM_GET_REQUIRES_APP_UPGRADE, requiresAppUpgrade);
                    appData.put(PARAM_GET_REQUIRES_DB_UPGRADE, requiresDbUpgrade);
                    appData.put(PARAM_GET_URI, uri);
                    appData.put(PARAM_GET_VERSION_DB, recommendedDbVersion);
                    appData.put(PARAM_GET_VERSION_APP, recommendedVersionApp);
                    appData.put(PARAM_GET_UPDATE_SENTENCES, update_sentences);

                    // commit writes synchronously, so these values are on disk before the services
                    // read preferences.
                    SharedPreferences prefs = mContext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("wsVersionDB", recommendedDbVersion);
                    prefsEditor.putString("wsRequireUpdateDB", requiresDbUpgrade);
                    prefsEditor.putString("uriDB", uri);
                    prefsEditor.commit();

                    // The last-check time is only updated after every required field was parsed.
                    SettingsConstants.setLastCheckDDBB(mContext);
                    processDBData(appData);

                } catch (JSONException e) {
                    LogIdoctus.e(TAG, "JSONException - doRestCheckUpdatesRequest()", e);
                } catch (Exception e) {
                    LogIdoctus.e(TAG, "Exception - doRestCheckUpdatesRequest()", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogIdoctus.d(TAG, "onFailure DDBB");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Socket and connect timeouts send the same analytics event; other failures are
                // only logged.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus",null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus",null);
                }
                LogIdoctus.d(TAG, "onFailure DDBB");
            }

        }, Utils.TIMEOUT);
    }

    /**
     * Tomamos la decisión de descargar la bbdd o aplicar las sentencias en función de lo que recibimos el servicio WS
     */
    private void processDBData(HashMap<String, String> appData) {
        // Nothing happens when the server version equals the saved one, ignoring case. Otherwise
        // "update" = "true" runs the SQL files, and requiresdbupgrade "0" downloads the whole
        // database. Example: saved "5", server "6", update "false", requiresdbupgrade "0",
        // versionSDcardDB "6" leads to no download, since version 6 is already on storage.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi state is used only by the full-download branch; the SQL branch needs any
        // connection.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(!appData.get("versiondb").equalsIgnoreCase(savedVersionDb)) {
            if(appData.get("update").equals("true")) {
                // Not started again while a previous run of the service is still active.
                if (Utils.isOnline(mContext) && !Utils.isMyServiceRunning(ExecuteSQLsentencesService.class,mContext)) {
                    Intent i = new Intent(mContext, ExecuteSQLsentencesService.class);
                    // The list of maps is passed as a Serializable extra.
                    i.putExtra("filesUpdateDB", filesUpdateDB);
                    mContext.startService(i);
                }
            } else if (appData.get("requiresdbupgrade").equalsIgnoreCase("0") && !appData.get("versiondb").equalsIgnoreCase(savedVersionDb)) {
                if (!versionDbSDCard.equalsIgnoreCase(appData.get("versiondb"))) {
                    // A full database is only downloaded over a connected Wi-Fi network and while
                    // no other download service is running.
                    if (networkInfo != null && networkInfo.isConnected() && !Utils.isMyServiceRunning(DownloadDBService.class, mContext)) {
                        Intent i = new Intent(mContext, DownloadDBService.class);
                        i.putExtra("appData", appData);
                        mContext.startService(i);
                    }
                }
            } else if (appData.get("requiresdbupgrade").equalsIgnoreCase("1") && !appData.get("versiondb").equalsIgnoreCase(savedVersionDb)){
                if (!versionDbSDCard.equalsIgnoreCase(appData.get("versiondb"))) {
                    if (networkInfo != null && networkInfo.isConnected()) {
                    }
                }
            }
        }
    }
}
