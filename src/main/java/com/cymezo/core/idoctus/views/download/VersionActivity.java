/*
 * Decides at startup whether the local database or the app must be updated before going on. It
 * compares the stored database version with the minimum required. If none is stored or it is too
 * old, it asks the getVersionPlus service at once. Otherwise it either starts a background check
 * when the check period has passed or goes straight home. A successful response fills the static
 * appData map and filesUpdateDB, stores the server values in "versionPrefs", and then processData
 * shows the app-upgrade dialogs before any database ones. Each dialog leads to the market,
 * installation, home, the device launcher or login, and onPause finishes the activity once
 * anything covers it.
 */
package com.cymezo.core.idoctus.views.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionActivity extends IdoctusActivity {

    protected static final String TAG = "VersionActivity";

    /**
     * Keys of the request sent to the version service; PARAM_DB_VERSION carries savedVersionDb,
     * which is "" when no database is installed.
     */
    public static final String PARAM_APP = "app";
    public static final String PARAM_APP_VERSION = "versionapp";
    public static final String PARAM_DB_VERSION = "versiondb";

    /**
     * Keys read from the service response and reused as keys of appData; PARAM_GET_VERSION_DB and
     * PARAM_GET_VERSION_APP have the same text as the request keys for the database and app
     * versions.
     */
    public static final String PARAM_GET_EXIST_APP_UPGRADE = "existsappupgrade";
    public static final String PARAM_GET_REQUIRES_APP_UPGRADE = "requiresappupgrade";
    public static final String PARAM_GET_REQUIRES_DB_UPGRADE = "requiresdbupgrade";
    public static final String PARAM_GET_VERSION_DB = "versiondb";
    public static final String PARAM_GET_VERSION_APP = "versionapp";
    public static final String PARAM_GET_URI = "uri";
    /**
     * In appData this key holds the string "true" or "false", set from whether the response's
     * update array had elements, not the array itself.
     */
    public static final String PARAM_GET_UPDATE_SENTENCES = "update";

    /**
     * One map per element of the response's update array, with keys version_origen,
     * version_destino, url and changed; handed to ExecuteSQLsentencesTask.
     */
    private ArrayList<HashMap<String,String>> filesUpdateDB = new ArrayList<HashMap<String, String>>();
    private ProgressDialog dialog;
    private AlertDialog alertDialog;

    /**
     * Installed database version as stored in "versionPrefs"; "" means none. Any non-empty value
     * is parsed with Integer.parseInt to compare with minDbVersion.
     */
    private String savedVersionDb;
    private String wsVersionDb;

    private String appName = "";
    private String appVersion = "";
    /**
     * Stays 0 until getDataByCountry runs, so that call must come before any comparison with
     * savedVersionDb.
     */
    private int minDbVersion = 0;

    /**
     * Static, so the latest service response is shared with every instance and is sent whole to
     * DownloadActivity as the "appData" extra.
     */
    public static HashMap<String,String> appData = new HashMap<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);


        SharedPreferences prefs = getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        savedVersionDb = prefs.getString("savedVersionDb", "");
        wsVersionDb = prefs.getString("wsVersionDB", "");

        // Keeps the later equals("") checks from throwing, so savedVersionDb is never null after
        // onCreate.
        if (savedVersionDb == null) {
            savedVersionDb = "";
        }
        // Order matters: databaseChecks reads minDbVersion, which only getDataByCountry sets.
        getDataByCountry();
        databaseChecks();

    }

    @Override
    protected void onResume(){
        super.onResume();

    }

    @Override
    protected void onPause(){
        super.onPause();
        // Finishing on every pause means that once home, download, the market or the launcher is
        // shown, back navigation never returns to this screen.
        finish();
    }


    private void getDataByCountry(){
        appName = Utils.getAppName(this);
        appVersion = Utils.getAppVersion(this);
        minDbVersion = Utils.getMinDbVersion(this);
    }

    /**
     * Picks one of three paths. If there is no database or it is below the minimum, it runs a
     * blocking service check (for example saved "12" and minimum 15 gives 15 > 12). If the last
     * check is older than FETCH_PERIOD_DATABASE_VERSION, it starts a background check and goes
     * home. In every other case it goes home at once.
     */
    private void databaseChecks(){

        try {

            // Time in milliseconds of the last successful version response, written by
            // setLastCheckDDBB in onSuccess.
            long lastCheckDDBB = SettingsConstants.getLastCheckDDBB(VersionActivity.this);
            long currentTime = System.currentTimeMillis();

            //Si no hay BD instalada obligatoriamente instalamos nueva BD
            if (savedVersionDb.equals("") || minDbVersion > Integer.parseInt(savedVersionDb)) {
                RequestParams params = new RequestParams();
                params.put(VersionActivity.PARAM_APP, appName);
                params.put(VersionActivity.PARAM_APP_VERSION, appVersion);
                params.put(VersionActivity.PARAM_DB_VERSION, savedVersionDb);

                if (Utils.isOnline(this)) {
                    doRestCheckUpdatesRequest(idoctusWS.getUrlWebService("/services/rest/version/getVersionPlus"), params);
                } else {
                    // Offline, the retry dialog keeps this URL and these params so that Retry
                    // sends exactly this request later.
                    alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar,
                            idoctusWS.getUrlWebService("/services/rest/version/getVersionPlus"), params);
                    alertDialog.show();
                }
            } else if (lastCheckDDBB + Utils.FETCH_PERIOD_DATABASE_VERSION < currentTime) { //Solo hacemos el check en segundo plano
                // The background task is not awaited; navigation to home happens straight after it
                // starts.
                new CheckVersionDBTask(VersionActivity.this).execute();
                navigation.goHomeActivity();
            } else {
                navigation.goHomeActivity();
            }
        }
        catch (NullPointerException e) {
            // Only null pointers are caught here; they are logged and no navigation follows.
            LogIdoctus.e(TAG, "Error en databaseChecks()  VERSION DB: " + savedVersionDb, e);
        }
    }


    /**
     * App upgrades take precedence; the database is handled here only when processAppData showed
     * no dialog. The optional-app dialog's "later" button reaches processDBData on its own.
     */
    protected void processData(HashMap<String,String> data){

        boolean flagAppData = processAppData(data);

        if(!flagAppData){
            processDBData(data);
        }
    }

    /**
     * Chooses the database action and uses Wi-Fi state to pick dialog variants. With no database,
     * it installs directly on Wi-Fi or asks first without it. Below the minimum, the update is
     * mandatory. Otherwise it compares the server version with the saved one: update sentences run
     * in the background, requiresdbupgrade "0" is optional and "1" is mandatory, and equal
     * versions go home.
     */
    private void processDBData(HashMap<String,String> data){

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null, which is why every Wi-Fi test below checks for null
        // before isConnected.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(savedVersionDb.equals("")){

            if(networkInfo != null && networkInfo.isConnected()){

                // On Wi-Fi, a first install starts without asking.
                goInstallation();

            }else{

                alertDialog = alertaActualizacionBDObligatoriaSinWifi(R.string.ID_1200_instalacion_bd_obligatoria);
                alertDialog.show();
            }

        }else if(minDbVersion > Integer.parseInt(savedVersionDb)){

            if(networkInfo != null && networkInfo.isConnected()){

                alertDialog = alertaActualizacionBDObligatoriaConWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                alertDialog.show();

            }else{

                alertDialog = alertaActualizacionBDObligatoriaSinWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                alertDialog.show();
            }

        }else{

            // Text comparison ignoring case, not numeric: "12" and "012" count as different
            // versions.
            if(!data.get(VersionActivity.PARAM_GET_VERSION_DB).equalsIgnoreCase(savedVersionDb)){

                if(data.get(VersionActivity.PARAM_GET_UPDATE_SENTENCES).equals("true")){

                    if(Utils.isOnline(this)){
                        ExecuteSQLsentencesTask task = new ExecuteSQLsentencesTask(this);
                        // The thread-pool executor lets the SQL task run alongside other
                        // AsyncTasks instead of queuing behind them on the serial executor.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filesUpdateDB);
                    }
                    // Home is opened whether or not the task was started, so offline the sentences
                    // are skipped for this run.
                    navigation.goHomeActivity();
                }else{

                    // With requiresdbupgrade neither "0" nor "1", no branch below matches and
                    // neither a dialog nor navigation follows.
                    if(data.get(VersionActivity.PARAM_GET_REQUIRES_DB_UPGRADE).equalsIgnoreCase("0") && !data.get(VersionActivity.PARAM_GET_VERSION_DB).equalsIgnoreCase(savedVersionDb)){

                        if(networkInfo != null && networkInfo.isConnected()){

                            alertDialog = alertaActualizacionBDOpcionalConWifi(R.string.ID_1200_actualizacion_bd_opcional);
                            alertDialog.show();
                        }else{

                            alertDialog = alertaActualizacionBDOpcionalSinWifi(R.string.ID_1200_actualizacion_bd_opcional);
                            alertDialog.show();
                        }

                    }else if(data.get(VersionActivity.PARAM_GET_REQUIRES_DB_UPGRADE).equalsIgnoreCase("1") && !data.get(VersionActivity.PARAM_GET_VERSION_DB).equalsIgnoreCase(savedVersionDb)){

                        if(networkInfo != null && networkInfo.isConnected()){

                            alertDialog = alertaActualizacionBDObligatoriaConWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                            alertDialog.show();
                        }else{

                            alertDialog = alertaActualizacionBDObligatoriaSinWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                            alertDialog.show();
                        }
                    }
                }
            }else{

                navigation.goHomeActivity();
            }
        }
    }

    /**
     * Returns true only when an upgrade dialog was shown. existsappupgrade "1" with
     * requiresappupgrade "1" is mandatory, and "1" with "0" is optional. Any other pair returns
     * false so the caller moves on to the database.
     */
    private boolean processAppData(Map<String, String> data){

        if(data.get(VersionActivity.PARAM_GET_EXIST_APP_UPGRADE).equalsIgnoreCase("1") && data.get(VersionActivity.PARAM_GET_REQUIRES_APP_UPGRADE).equalsIgnoreCase("1")){

            alertDialog = alertaActualizacionAppObligatoria(R.string.ID_1200_actualizacion_app_obligatoria);
            alertDialog.show();
        }
        else if(data.get(VersionActivity.PARAM_GET_EXIST_APP_UPGRADE).equalsIgnoreCase("1") && data.get(VersionActivity.PARAM_GET_REQUIRES_APP_UPGRADE).equalsIgnoreCase("0")){

            alertDialog = alertaActualizacionAppOpcional(R.string.ID_1200_actualizacion_app_opcional);
            alertDialog.show();
        }
        else{
            return false;
        }
        return true;
    }

    /**
     * Shows a non-cancelable progress dialog and POSTs the params to url with Utils.TIMEOUT. url
     * and params are final so the callbacks can pass them to a retry dialog, whose Retry calls
     * this method again.
     */
    protected void doRestCheckUpdatesRequest(final String url, final RequestParams params) {

        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        dialog.setCancelable(false);
        dialog.show();

            irc.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int rowResponse, Header[] headers,JSONObject response) {
                    super.onSuccess(rowResponse, headers, response);

                    try {

                        // getString throws JSONException when a key is missing, so all six fields
                        // are required for the success path.
                        String existsAppUpgrade = response.getString(VersionActivity.PARAM_GET_EXIST_APP_UPGRADE);
                        String requiresAppUpgrade = response.getString(VersionActivity.PARAM_GET_REQUIRES_APP_UPGRADE);
                        String requiresDbUpgrade = response.getString(VersionActivity.PARAM_GET_REQUIRES_DB_UPGRADE);
                        String uri = response.getString(VersionActivity.PARAM_GET_URI);
                        String versionDb = response.getString(VersionActivity.PARAM_GET_VERSION_DB);
                        String versionApp = response.getString(VersionActivity.PARAM_GET_VERSION_APP);

                        String update = "false";

                        // isNull is true both when "update" is absent and when it is JSON null;
                        // either way, and for an empty array, update stays "false". For example, a
                        // two-element array adds two maps and sets "true".
                        if(!response.isNull(VersionActivity.PARAM_GET_UPDATE_SENTENCES)) {

                            JSONArray jsonArray = response.getJSONArray(VersionActivity.PARAM_GET_UPDATE_SENTENCES);

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                HashMap<String, String> fileUpdate = new HashMap<String, String>();
                                fileUpdate.put("version_origen", jsonObject.getString("version_origen"));
                                fileUpdate.put("version_destino", jsonObject.getString("version_destino"));
                                fileUpdate.put("url", jsonObject.getString("url"));
                                fileUpdate.put("changed", jsonObject.getString("changed"));

                                filesUpdateDB.add(fileUpdate);

                                update = "true";
                            }
                        }

                        // Overwrites the shared static map, so earlier responses leave no stale
                        // values for these keys.
                        appData.put(VersionActivity.PARAM_GET_EXIST_APP_UPGRADE, existsAppUpgrade);
                        appData.put(VersionActivity.PARAM_GET_REQUIRES_APP_UPGRADE, requiresAppUpgrade);
                        appData.put(VersionActivity.PARAM_GET_REQUIRES_DB_UPGRADE, requiresDbUpgrade);
                        appData.put(VersionActivity.PARAM_GET_URI, uri);
                        appData.put(VersionActivity.PARAM_GET_VERSION_DB, versionDb);
                        appData.put(VersionActivity.PARAM_GET_VERSION_APP, versionApp);
                        appData.put(VersionActivity.PARAM_GET_UPDATE_SENTENCES, update);

                        //Guardamos la versionDB
                        SharedPreferences prefs = getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("wsVersionDB", versionDb);
                        editor.putString("wsRequireUpdateDB", requiresDbUpgrade);
                        // commit writes synchronously, so the values are stored before the dialogs
                        // below can send the user elsewhere.
                        editor.commit();

                        // Resets the background-check clock that databaseChecks compares against
                        // FETCH_PERIOD_DATABASE_VERSION.
                        SettingsConstants.setLastCheckDDBB(VersionActivity.this);

                        // A failing dismiss is swallowed so it cannot stop processData from
                        // running.
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception ex) {
                        }

                        processData(appData);

                    } catch (JSONException e) {
                        LogIdoctus.e(TAG, "JSONException - doRestCheckUpdatesRequest()", e);
                        dialog.dismiss();

                        if (savedVersionDb.equals("")) {

                            try {

                                alertDialog = alertaErrorWS(R.string.ID_1200_conexion_servidor);
                                alertDialog.show();

                            } catch (Exception ex) {
                                closeSession();
                            }

                        } else {
                            navigation.goHomeActivity();
                        }
                    }catch(Exception e){
                        LogIdoctus.e(TAG, "Exception - doRestCheckUpdatesRequest()", e);
                        dialog.dismiss();

                        if (savedVersionDb.equals("")) {

                            try {

                                alertDialog = alertaErrorWS(R.string.ID_1200_conexion_servidor);
                                alertDialog.show();

                            } catch (Exception ex) {
                                closeSession();
                            }

                        } else {
                            navigation.goHomeActivity();
                        }
                    }
                }

                @Override
                public void onFailure(int rowResponse, Header[] headers, String response, Throwable t) {
                    super.onFailure(rowResponse, headers, response, t);
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception ex) {
                    }

                    try {

                        if (t instanceof HttpResponseException) {

                            irc.isExpired(true);
                            navigation.goLoginActivity(false);

                        } else if (t instanceof UnknownHostException) {

                            irc.isExpired(true);
                            navigation.goLoginActivity(true);

                        } else if (savedVersionDb.equals("")) {

                            alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar, url, params);
                            alertDialog.show();

                        } else {
                            navigation.goHomeActivity();
                        }
                    } catch (Exception ex) {
                        LogIdoctus.e(TAG, "Exception - onFailure()", ex);
                    }
                }

                @Override
                public void onFailure(int rowResponse, Header[] headers, Throwable t, JSONObject response) {
                    super.onFailure(rowResponse, headers, t, response);
                    try {
                        dialog.dismiss();
                    }
                    catch (Exception ex) {
                    }

                    try {

                        if (t instanceof HttpResponseException) {

                            irc.isExpired(true);
                            navigation.goLoginActivity(false);

                        } else if (t instanceof UnknownHostException) {

                            irc.isExpired(true);
                            navigation.goLoginActivity(true);

                        } else {
                            if (t instanceof SocketTimeoutException) {
                                analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus",null);
                            } else if (t instanceof ConnectTimeoutException) {
                                analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus",null);
                            }

                            if (savedVersionDb.equals("")) {
                                alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar, url, params);
                                alertDialog.show();
                            } else {
                                navigation.goHomeActivity();
                            }
                        }
                    } catch (Exception ex) {
                        LogIdoctus.e(TAG, "Exception - onFailure()", ex);
                    }
                }

            },Utils.TIMEOUT);
    }

    /**
     * Optional app update. Download opens the market URI from VersionManager. Later continues with
     * the database checks using the stored appData. Non-cancelable, so one button must be chosen.
     */
    private AlertDialog alertaActualizacionAppOpcional(int alertText) {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(alertText)
                .setPositiveButton(R.string.ID_1200_descargar_ahora, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton OK
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(VersionManager.getMarketUri()));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.ID_1200_descargar_mas_tarde, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton Cancel
                        processDBData(appData);
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Optional database update on Wi-Fi: download now starts installation, and later goes home.
     */
    private AlertDialog alertaActualizacionBDOpcionalConWifi(int alertText) {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(alertText)
                .setPositiveButton(R.string.ID_1200_descargar_ahora, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton OK
                        goInstallation();
                    }
                })
                .setNegativeButton(R.string.ID_1200_descargar_mas_tarde, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton Cancel
                        navigation.goHomeActivity();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Optional database update without Wi-Fi: the download button starts installation over the
     * current connection, and waiting for Wi-Fi goes home.
     */
    private AlertDialog alertaActualizacionBDOpcionalSinWifi(int alertText) {

        return new AlertDialog.Builder(this)
            .setTitle(R.string.ID_0000_aviso)
            .setMessage(alertText)
            .setPositiveButton(R.string.ID_1200_descargar_3g, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Cuando el usuario toca el boton OK
                    goInstallation();
                }
            })
            .setNegativeButton(R.string.ID_1200_esperar_wifi, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Cuando el usuario toca el boton Cancel
                    navigation.goHomeActivity();
                }
            })
            .setCancelable(false)
            .create();
    }

    /**
     * Mandatory update on Wi-Fi: the only button starts installation, so there is no way past
     * without it.
     */
    private AlertDialog alertaActualizacionBDObligatoriaConWifi(int alertText) {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(alertText)
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton OK
                        goInstallation();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Mandatory update without Wi-Fi: download now installs, and waiting for Wi-Fi opens the
     * device launcher. That pauses this activity and onPause finishes it.
     */
    private AlertDialog alertaActualizacionBDObligatoriaSinWifi(int alertText) {
        return new AlertDialog.Builder(this)
            .setTitle(R.string.ID_0000_aviso)
            .setMessage(alertText)
            .setPositiveButton(R.string.ID_1200_descargar_ahora, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Cuando el usuario toca el boton OK
                    goInstallation();
                }
            })
            .setNegativeButton(R.string.ID_1200_esperar_wifi, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Cuando el usuario toca el boton Cancel
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            })
             .setCancelable(false)
             .create();
    }

    /**
     * Mandatory app update: the only button opens the market. The activity is finished by onPause
     * when the market covers it.
     */
    private AlertDialog alertaActualizacionAppObligatoria(int alertText) {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(alertText)
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton OK
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(VersionManager.getMarketUri()));
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Retry sends the same request again with a new progress dialog; cancel opens the device
     * launcher and finishes this activity.
     */
    private AlertDialog alertaReintentoCheckVersiones(int alertText, final String url, final RequestParams params) {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(alertText)
                .setPositiveButton(R.string.ID_1200_reintentar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton OK
                        doRestCheckUpdatesRequest(url, params);
                    }
                })
                .setNegativeButton(R.string.ID_0000_cancelar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton Cancel

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Error dialog whose only button ends the session.
     */
    private AlertDialog alertaErrorWS(int alertText) {

        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(alertText)
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Cuando el usuario toca el boton OK
                        closeSession();
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Marks the client session expired and clears the saved credentials. putString with null
     * removes username and password, and password_cypher becomes "". It commits before opening
     * login.
     */
    private void closeSession() {

        irc.isExpired(true);

        SharedPreferences prefs = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", null);
        editor.putString("password", null);
        editor.putString("password_cypher", "");
        editor.commit();

        navigation.goLoginActivity(false);

    }

    /**
     * With a database at or above the minimum, it opens DownloadActivity to update it. Otherwise,
     * on first login it opens SetupAppActivity, and on later logins it opens DownloadActivity. For
     * example, saved "" with first login true leads to setup.
     */
    private void goInstallation() {

        if(!savedVersionDb.equals("") && minDbVersion <= Integer.parseInt(savedVersionDb)){

            goDownloadActivity();

        }else{

            if(SettingsConstants.getFirstLogin(this)){

                // Cleared before navigating, so a later call with the database still missing goes
                // to DownloadActivity instead of setup.
                SettingsConstants.setFirstLogin(this, false);

                try {
                    //Borramos el rastro de la instalación anterior, si la hubiera
                    SharedPreferences prefs = getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Putting null removes the stored key, so the next onCreate reads "". The
                    // in-memory savedVersionDb is left as it is.
                    editor.putString("savedVersionDb", null);
                    editor.commit();

                } catch (Exception ex) {
                }

                goSetupAppActivity();

            }else{

                goDownloadActivity();
            }
        }
    }

    private void goSetupAppActivity(){

        Intent i = new Intent(this, SetupAppActivity.class);
        startActivity(i);
    }

    private void goDownloadActivity(){

        Intent i = new Intent(this, DownloadActivity.class);
        // HashMap is Serializable, so the whole static map travels in the intent.
        i.putExtra("appData", appData);
        startActivity(i);
    }
}
