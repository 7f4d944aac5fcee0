/*
 * Gates the start of the app on access rights and on the state of the local content database, then
 * sends the user to the welcome screen, a download screen, a store page or the login screen.
 * onCreate reads the stored database versions and the app's name and versions, then getAccesoApp
 * runs. When the check period has elapsed and the device is online, getAccesoApp posts the saved
 * credentials to the access service. Every path that grants access, and every failure of that
 * call, ends in databaseChecks. databaseChecks either moves on at once or asks the version
 * service; the reply fills the static appData map, which processData handles. App upgrade dialogs
 * come first, then database dialogs, whose buttons hand appData to DownloadSemiActivity.
 */
package com.cymezo.core.idoctus.views.downloadVersion1;

import android.content.Context;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.account.IdoctusAccountManager;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses irc, navigation, idoctusWS and analytics, which this class does not declare and so inherits
 * from IdoctusActivity.
 */
public class GetVersionDBActivity extends IdoctusActivity {



    /**
     * Request parameter names sent to the version service; PARAM_APP_VERSION holds the same key
     * string as PARAM_GET_VERSION_APP, so one name is used for sending and the other for reading
     * back.
     */
    public static final String PARAM_APP = "app";
    public static final String PARAM_APP_VERSION = "versionapp";

    public static final String PARAM_GET_VERSION_APP = "versionapp";
    public static final String PARAM_GET_VERSION_DB = "versiondb";

    /**
     * Response keys of the version service; the same strings are the keys of appData, which the
     * download screen receives as an extra.
     */
    public static final String PARAM_GET_EXIST_APP_UPGRADE = "existsappupgrade";
    public static final String PARAM_GET_REQUIRES_APP_UPGRADE = "requiresappupgrade";
    public static final String PARAM_GET_REQUIRES_DB_UPGRADE = "requiresdbupgrade";
    public static final String PARAM_GET_URI = "uri";

    protected static final String TAG = "GetVersionDBActivity";

    /**
     * Filled by getDataByCountry; appName and appVersion are sent to the version service, and
     * minDbVersion is compared with savedVersionDb read as an int.
     */
    private String appName = "";
    private String appVersion = "";
    private int minDbVersion = 0;
    /**
     * Read from the "code_app" intent extra; an empty value makes the access check grant access
     * without looking at the zones.
     */
    private String CODE_APP = "";
    /**
     * An empty string here means no database is installed, and every branch below treats that as a
     * case where the user cannot go on without a download.
     */
    private String savedVersionDb;
    /**
     * Last database version the server reported, saved by a successful version check and compared
     * with savedVersionDb on the next start.
     */
    private String wsVersionDb;

    /**
     * Static, so every instance shares the last version response; the dialog buttons read it later
     * to pass it to the download screen.
     */
    public static HashMap<String, String> appData = new HashMap<>();
    /**
     * Holds whichever alert was built last; dialog is the progress dialog that onPause checks.
     */
    private AlertDialog alertDialog;
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // Fixes the zone code for this run; doGetAccesos compares it with each zone's "zona"
        // value.
        CODE_APP = getIntent().getStringExtra("code_app");


        // The write side uses the key "wsVersionDB" with capital DB, so the read must match that
        // exact spelling.
        SharedPreferences prefs = this.getSharedPreferences("versionPrefs", MODE_PRIVATE);
        savedVersionDb = prefs.getString("savedVersionDb", "");
        wsVersionDb = prefs.getString("wsVersionDB", "");

        // getString returns null only when null was stored; the guard keeps the equals calls in
        // databaseChecks from failing on a null value.
        if(savedVersionDb == null){
            savedVersionDb = "";
        }

        // Must run before getAccesoApp, because any path out of that call can reach
        // databaseChecks, which sends appName and appVersion.
        getDataByCountry();
        getAccesoApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the activity once it leaves the foreground, unless a request is in progress
        // behind the progress dialog. This is how the screen goes away after a dialog button opens
        // another activity or the store without calling finish.
        if (dialog == null || !dialog.isShowing()) {
            finish();
        }
    }

    /* WS Acceso a la app */

    /**
     * Miramos si toca hacer el acceso a la app y lo hacemos
     * Tener en cuenta que si no hemos instalado unca la aplicacion el control tiempo lo hara WS ultima version
     */
    private void getAccesoApp() {

        // Uses the same timestamp as the database check, and only a successful version response
        // updates it. With period P and a last check at T, a call at T + P + 1 queries the access
        // service, while a call at T + P skips it.
        long lastUpdateTime = SettingsConstants.getLastCheckDDBB(this);
        long currentTime = System.currentTimeMillis();

        if ((lastUpdateTime + Utils.FETCH_PERIOD_DATABASE_VERSION) < currentTime) {

            if (Utils.isOnline(this)) {
                // Uses the stored username and encrypted password; empty strings are sent when the
                // user has none saved.
                SharedPreferences credentials = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                String usuario = credentials.getString("username", "");
                String passwordCypher = credentials.getString("password_cypher", "");

                RequestParams params = new RequestParams();
                params.put("usermail", usuario);
                params.put("password", passwordCypher);


                // The response handler decides between databaseChecks and the expired code screen.
                doGetAccesos(idoctusWS.getUrlWebService("/services/rest/codigospromocionales/getAccesos"), params);

            } else {

                // When offline, the access check is skipped rather than failed, so the database
                // logic still runs.
                databaseChecks();

            }
        } else {

            // Within the check period, access is not verified again.
            databaseChecks();

        }

    }


    protected void doGetAccesos(String url, RequestParams params) {

        // A non-cancelable progress dialog blocks input during the request, and its showing state
        // keeps onPause from closing the activity.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        dialog.setCancelable(false);
        dialog.show();

        irc.post(url,params,new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Access defaults to denied; only a matching zone, or an empty CODE_APP, changes
                // that.
                int acceso = 0;
                int caducidad_timestamp = 0;

                // Logging is wrapped so that an error while printing the response cannot stop the
                // access decision.
                try {
                    LogIdoctus.d("GetAccesos",  response.toString());
                } catch (Exception e){ }

                // Picks the first zone whose "zona" equals CODE_APP and stores its expiry. Among
                // that zone's codes it stores the full code of the first one whose expiry matches.
                // For example, a zone expiry of 200 with codes at 100 and 200 stores the second
                // code. If "zonas" is missing, access stays 0.
                if(!CODE_APP.equals("")){
                    if (!response.isNull("zonas")) {
                        try {
                            JSONArray zonas = response.getJSONArray("zonas");
                            for (int i = 0 ; i < zonas.length() ; i++){
                                JSONObject zona = (JSONObject) zonas.get(i);
                                if(zona.getString("zona").equals(CODE_APP)){
                                    acceso = zona.getInt("acceso");
                                    caducidad_timestamp = zona.getInt("caducidad_timestamp");
                                    SettingsConstants.setCaducidadCodigoTimestamp(GetVersionDBActivity.this, caducidad_timestamp);
                                    JSONArray codigos =  zona.getJSONArray("codigos");
                                    for (int j = 0; j < codigos.length(); j++){
                                        JSONObject codigo = (JSONObject) codigos.get(j);
                                        if(caducidad_timestamp == codigo.getInt("caducidad_timestamp")){
                                            SettingsConstants.setCodigoApp(GetVersionDBActivity.this, codigo.getString("codigo_completo"));
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }catch (JSONException e) {
                        }
                    }

                }else {
                    // With no zone code there is nothing to check, so access is granted.
                    acceso = 1;
                }

                // The progress dialog is dismissed before navigating so that onPause can finish
                // the activity afterwards.
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }catch (Exception e){}

                // Only an access value of exactly 1 continues; any other value, including the
                // default 0, goes to the expired code screen.
                if(acceso == 1){
                    databaseChecks();
                }else{
                    navigation.goSemiCodeExpire();
                    finish();
                }
            }


            // Handles failures whose error body is a JSON object. Timeouts are recorded under one
            // event name, but the failure never blocks the user, and the flow goes on to the
            // database checks.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }catch (Exception e){}

                if(throwable instanceof SocketTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
                }else if(throwable instanceof ConnectTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);

                }

                // A failed access call is treated like a skipped one: the database logic runs
                // anyway.
                databaseChecks();
            }
        },  5000);
    }


    /**
     * Sacamos datos por pais
     */
    private void getDataByCountry() {

        appName = Utils.getAppName(this);
        appVersion = Utils.getAppVersion(this);
        minDbVersion = Utils.getMinDbVersion(this);

    }



    private void databaseChecks() {

        try{

            // Uses the same timestamp and period as getAccesoApp, so both checks follow one timer.
            long lastUpdateTime = SettingsConstants.getLastCheckDDBB(this);
            long currentTime = System.currentTimeMillis();

            // The database counts as current when a saved version exists and equals the last
            // server version, ignoring case. For example, a saved "12" against a stored "12" takes
            // this branch, while a saved "" or "11" asks the server.
            if (!savedVersionDb.equals("") && savedVersionDb.equalsIgnoreCase(wsVersionDb)) {
                /* Ya tiene base de datos y esta actualizada */

                if ((lastUpdateTime + Utils.FETCH_PERIOD_DATABASE_VERSION) < currentTime) {
                    /* Toca actualizar */
                    // possibly update the database
                    CheckVersionDBv1Task checkTask = new CheckVersionDBv1Task(GetVersionDBActivity.this);
                    // The background task starts and the activity navigates right away, without
                    // waiting for the task's result.
                    checkTask.execute();
                    navigation.goSemiBienvenida();
                    finish();
                } else {
                    navigation.goSemiBienvenida();
                    finish();
                }
            } else {
                // Reached when no database is installed or when the saved version differs from the
                // last known server version.
                RequestParams params = new RequestParams();
                params.put(PARAM_APP, appName);
                params.put(PARAM_APP_VERSION, appVersion);

                if (Utils.isOnline(this)) {
                    doRestCheckUpdatesRequest(idoctusWS.getUrlWebService("/services/rest/version/getVersionPlus"), params);
                } else {
                    // Offline without a database, the only choices are to retry the version
                    // request or leave to the home screen; offline with a database, the user goes
                    // on with what is installed.
                    if (savedVersionDb.equals("")) {
                        alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar,
                                idoctusWS.getUrlWebService("/services/rest/version/getVersionPlus"), params);
                        alertDialog.show();
                    } else {
                        navigation.goSemiBienvenida();
                        finish();
                    }
                }

            }

        }catch (NullPointerException npe){
            // A NullPointerException inside this method is only logged, so in that case no
            // navigation happens from here.
            LogIdoctus.e(TAG, "Error en databaseChecks()  VERSION DB: " + savedVersionDb, npe);
        }

    }

    /**
     * Procesado de datos
     */
    protected void processData(HashMap<String, String> appData) {
        // An app upgrade takes precedence: the database is examined only when processAppData
        // showed no dialog. The optional app dialog's "later" button runs processDBData itself.
        if (!processAppData(appData)) {
            processDBData(appData);
        }
    }

    /**
     * procesado de datos de la base de datos
     */
    private void processDBData(HashMap<String, String> appData) {
        // Whether Wi-Fi is connected decides between the Wi-Fi and the mobile data version of each
        // dialog; a null result counts as not connected.
        NetworkInfo wifiInfo = ((ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // With no database installed, Wi-Fi starts the download at once; without Wi-Fi the user
        // sees the mandatory dialog. The activity is not finished here, and onPause closes it once
        // the download screen covers it.
        if (savedVersionDb.equals("")) {
            if (wifiInfo != null && wifiInfo.isConnected()) {
                Intent intent = new Intent(this, DownloadSemiActivity.class);
                intent.putExtra("appData", appData);
                startActivity(intent);
            } else {
                alertDialog = alertaActualizacionBDObligatoriaSinWifi(R.string.ID_1200_instalacion_bd_obligatoria);
                alertDialog.show();
            }
        } else {
            // The saved version is read as an integer and compared with the app's minimum. For
            // example, a minimum of 5 with a saved "3" forces an update, whatever the server flags
            // say.
            if (minDbVersion > Integer.parseInt(savedVersionDb)) {
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    alertDialog = alertaActualizacionBDObligatoriaConWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                    alertDialog.show();
                } else {
                    alertDialog = alertaActualizacionBDObligatoriaSinWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                    alertDialog.show();
                }
            } else if (appData.get(PARAM_GET_REQUIRES_DB_UPGRADE).equalsIgnoreCase("0")
                    && !appData.get(PARAM_GET_VERSION_DB).equalsIgnoreCase(savedVersionDb)) {
                // La actualizacion no es obligatoria
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    // Optional update: the server flag is "0" and the server version differs from
                    // the saved one. For example, versiondb "8" against a saved "7" offers the
                    // optional download.
                    alertDialog = alertaActualizacionBDOpcionalConWifi(R.string.ID_1200_actualizacion_bd_opcional);
                    alertDialog.show();
                } else {
                    alertDialog = alertaActualizacionBDOpcionalSinWifi(R.string.ID_1200_actualizacion_bd_opcional);
                    alertDialog.show();
                }
            } else if (appData.get(PARAM_GET_REQUIRES_DB_UPGRADE).equalsIgnoreCase("1")
                    && !appData.get(PARAM_GET_VERSION_DB).equalsIgnoreCase(savedVersionDb)) {
                // La actualizacion es obligatoria
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    // Mandatory update: the server flag is "1" and the versions differ.
                    alertDialog = alertaActualizacionBDObligatoriaConWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                    alertDialog.show();
                } else {
                    alertDialog = alertaActualizacionBDObligatoriaSinWifi(R.string.ID_1200_actualizacion_bd_obligatoria);
                    alertDialog.show();
                }
            } else {
                /* No hay actualizacion pendiente, seguimos */
                navigation.goSemiBienvenida();
                // Reached when the server version equals the saved one, or when the flag is
                // neither "0" nor "1".
                finish();
            }
        }
    }


    /**
     * procesado de datos de la app
     */
    private boolean processAppData(Map<String, String> appData) {
        // Returns true only when it showed an app dialog, so that processData skips the database
        // step.
        boolean out = false;

        // Both flags set to "1" means a mandatory app upgrade; "exists" set to "1" with "requires"
        // set to "0" means an optional one. When "exists" is "0", nothing is shown, whatever the
        // other flag says.
        if (appData.get(PARAM_GET_EXIST_APP_UPGRADE).equalsIgnoreCase("1")
                && appData.get(PARAM_GET_REQUIRES_APP_UPGRADE).equalsIgnoreCase("1")) {
            // La actualizacion es obligatoria
            alertDialog = alertaActualizacionAppObligatoria(R.string.ID_1200_actualizacion_app_obligatoria);
            alertDialog.show();
            out = true;
        } else if (appData.get(PARAM_GET_EXIST_APP_UPGRADE).equalsIgnoreCase("1")
                && appData.get(PARAM_GET_REQUIRES_APP_UPGRADE).equalsIgnoreCase("0")) {
            // La actualizacion no es obligatoria
            alertDialog = alertaActualizacionAppOpcional(R.string.ID_1200_actualizacion_app_opcional);
            alertDialog.show();
            out = true;
        }

        return out;
    }

    /**
     * Llamada Webservice Estandar
     */
    protected void doRestCheckUpdatesRequest(String url, RequestParams params) {

        // Creates a new progress dialog on each call, including retries, and replaces the field
        // that onPause and the callbacks use.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        dialog.setCancelable(false);
        dialog.show();

        irc.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    // getString throws JSONException when any of the six keys is missing, so a
                    // partial response stores nothing and goes to the error branch.
                    String existsAppUpgrade = response.getString(PARAM_GET_EXIST_APP_UPGRADE);
                    String requiresAppUpgrade = response.getString(PARAM_GET_REQUIRES_APP_UPGRADE);
                    String requiresDbUpgrade = response.getString(PARAM_GET_REQUIRES_DB_UPGRADE);
                    String uri = response.getString(PARAM_GET_URI);
                    String versionDb = response.getString(PARAM_GET_VERSION_DB);
                    String versionApp = response.getString(PARAM_GET_VERSION_APP);

                    // The static map is overwritten key by key, so it always holds the latest
                    // complete response.
                    appData.put(PARAM_GET_EXIST_APP_UPGRADE, existsAppUpgrade);
                    appData.put(PARAM_GET_REQUIRES_APP_UPGRADE, requiresAppUpgrade);
                    appData.put(PARAM_GET_REQUIRES_DB_UPGRADE, requiresDbUpgrade);
                    appData.put(PARAM_GET_URI, uri);
                    appData.put(PARAM_GET_VERSION_DB, versionDb);
                    appData.put(PARAM_GET_VERSION_APP, versionApp);

                    // Stores the server version and its "requires" flag for the next start. The
                    // in-memory wsVersionDb and savedVersionDb keep their old values during this
                    // run.
                    SharedPreferences settings = getSharedPreferences(
                            "versionPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("wsVersionDB", versionDb);
                    editor.putString("wsRequireUpdateDB", requiresDbUpgrade);
                    editor.commit();

                    // Only a fully parsed response restarts the check period for both the access
                    // check and the database check.
                    SettingsConstants.setLastCheckDDBB(GetVersionDBActivity.this);

                    // The progress dialog is dismissed before processData so that onPause can
                    // close the activity once a dialog or navigation follows.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    processData(appData);
                } catch (JSONException e) {
                    LogIdoctus.e(TAG, "JSONException - doRestCheckUpdatesRequest()", e);
                    dialog.dismiss();

                    // Without a database, a malformed response shows an error dialog that ends the
                    // session. If showing it throws, the session is ended directly. With a
                    // database, the user goes on.
                    if (savedVersionDb.equals("")) {
                        try {
                            alertDialog = alertaErrorWS(R.string.ID_1200_conexion_servidor);
                            alertDialog.show();
                        } catch (Exception e2) {
                            closeSession();
                        }
                    } else {
                        navigation.goSemiBienvenida();
                        finish();
                    }
                } catch (Exception e) {
                    LogIdoctus.e(TAG, "Exception - doRestCheckUpdatesRequest()", e);
                    dialog.dismiss();

                    if (savedVersionDb.equals("")) {
                        try {
                            alertDialog = alertaErrorWS(R.string.ID_1200_conexion_servidor);
                            alertDialog.show();
                        } catch (Exception e2) {
                            closeSession();
                        }
                    } else {
                        navigation.goSemiBienvenida();
                        finish();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LogIdoctus.d(TAG, response.toString());

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                if (savedVersionDb.equals("")) {
                    alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar, url, params);
                    alertDialog.show();
                } else {
                    navigation.goSemiBienvenida();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    if (throwable instanceof HttpResponseException) {
                        // Volvemos a login
                        dialog.dismiss();
                        irc.isExpired(true);
                        navigation.goLoginActivity(false);
                        finish();

                    } else if (throwable instanceof UnknownHostException) {
                        dialog.dismiss();
                        irc.isExpired(true);
                        navigation.goLoginActivity(true);
                        finish();
                    } else {
                        dialog.dismiss();
                        if (savedVersionDb.equals("")) {
                            alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar, url, params);
                            alertDialog.show();
                        } else {
                            navigation.goSemiBienvenida();
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // An exception here is only logged, so the activity may stay on screen with no
                    // navigation.
                    LogIdoctus.e(TAG, "Exception - onFailure()", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                if(throwable instanceof SocketTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus", null);
                }else if (throwable instanceof ConnectTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus", null);
                }

                dialog.dismiss();
                if (savedVersionDb.equals("")) {
                    alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar, url, params);
                    alertDialog.show();
                } else {
                    navigation.goSemiBienvenida();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dialog.dismiss();
                if (savedVersionDb.equals("")) {
                    alertDialog = alertaReintentoCheckVersiones(R.string.ID_1200_conexion_servidor_reintentar, url, params);
                    alertDialog.show();
                } else {
                    navigation.goSemiBienvenida();
                    finish();
                }
            }
        }, Utils.TIMEOUT);
    }




    /**
     * Alerta de actualizacion de la app opcional
     */
    private AlertDialog alertaActualizacionAppOpcional(int msgId) {
        // "Download now" opens the store page and leaves the activity to be closed by onPause;
        // "later" goes on to the database decision with the current appData.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_1200_descargar_ahora,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(VersionManager.getMarketUri()));
                                startActivity(i);
                            }
                        })
                .setNegativeButton(R.string.ID_1200_descargar_mas_tarde,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                processDBData(appData);
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Alerta de actualizacion de la bd opcional
     */
    private AlertDialog alertaActualizacionBDOpcionalConWifi(int msgId) {
        // Optional database update on Wi-Fi: download now, or skip it and go to the welcome
        // screen.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_1200_descargar_ahora,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(GetVersionDBActivity.this,
                                        DownloadSemiActivity.class);
                                intent.putExtra("appData", appData);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.ID_1200_descargar_mas_tarde,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                navigation.goSemiBienvenida();
                                finish();
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Alerta de actualizacion de la base de datos sin wifi opcinal
     */
    private AlertDialog alertaActualizacionBDOpcionalSinWifi(int msgId) {
        // Optional update without Wi-Fi: download over mobile data, or wait for Wi-Fi and go to
        // the welcome screen with the current database.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_1200_descargar_3g,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(GetVersionDBActivity.this, DownloadSemiActivity.class);
                                intent.putExtra("appData", appData);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.ID_1200_esperar_wifi,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                navigation.goSemiBienvenida();
                                finish();
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Alerta de actualizacion de la base de datos obligatoria
     */
    private AlertDialog alertaActualizacionBDObligatoriaConWifi(int msgId) {
        // Mandatory update on Wi-Fi offers only one button, so the user can leave only through the
        // download screen.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_0000_aceptar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(GetVersionDBActivity.this, DownloadSemiActivity.class);
                                intent.putExtra("appData", appData);
                                startActivity(intent);
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Alerta de actualizacion de la base de datos obligatoria
     */
    private AlertDialog alertaActualizacionBDObligatoriaSinWifi(int msgId) {
        // Mandatory update without Wi-Fi: download anyway, or wait, which sends the user to the
        // launcher home screen instead of the welcome screen. onPause then closes this activity.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_1200_descargar_ahora,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(GetVersionDBActivity.this, DownloadSemiActivity.class);
                                intent.putExtra("appData", appData);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(R.string.ID_1200_esperar_wifi,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Alerta de actualizacion de la aplicacion obligatoria
     */
    private AlertDialog alertaActualizacionAppObligatoria(int msgId) {
        // Mandatory app upgrade: the only button opens the store page, so there is no path into
        // the app from this dialog.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_0000_aceptar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(VersionManager.getMarketUri()));
                                startActivity(i);
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Alerta de check versiones
     */
    private AlertDialog alertaReintentoCheckVersiones(int msgId,
                                                      final String WEBSERVICE, final RequestParams params) {
        // Retry repeats the version request with the same URL and parameters, so the retry
        // handling applies again on each attempt. Cancel leaves to the home screen and finishes
        // the activity.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_1200_reintentar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                doRestCheckUpdatesRequest(WEBSERVICE, params);
                            }
                        })
                .setNegativeButton(R.string.ID_0000_cancelar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Alerta de error de conexion a ws
     */
    private AlertDialog alertaErrorWS(int msgId) {
        // The only button ends the session, so a failed first check without a database returns the
        // user to login.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msgId)
                .setPositiveButton(R.string.ID_0000_aceptar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                closeSession();
                            }
                        }).setCancelable(false).create();
    }

    /**
     * Cerrar sesion de usuario
     */
    private void closeSession() {
        // Flags irc through isExpired(true), clears the stored username and passwords, then opens
        // login with argument false and finishes.
        irc.isExpired(true);
        // Remove saved login data
        SharedPreferences settings = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", null);
        editor.putString("password", null);
        editor.putString("password_cypher", "");
        editor.commit();
        navigation.goLoginActivity(false);
        finish();
    }


    /**
     * Codido invalido alerta
     */
    private AlertDialog alertaCodigoInvalido() {
        // Offline, the cleanup runs locally; online, a logout request runs first, and its
        // callbacks do the same cleanup.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(R.string.ID_0330_codigo_caducado)
                .setPositiveButton(R.string.ID_0000_aceptar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Logout and return to start screen
                                if (Utils.isOnline(GetVersionDBActivity.this)) {
                                    doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json"), null);
                                } else {
                                    deleteUserData();
                                    irc.isExpired(true);
                                    irc.setExpired(true);
                                    navigation.goStartActivityClearStack();
                                    finish();
                                }

                            }
                        }).setCancelable(false).create();
    }


    /**
     * Logout
     */
    protected void doRestLogoutRequest(String url, RequestParams params) {
        // Success and failure run the same cleanup and navigation, so a failed logout still signs
        // the user out on the device. The params argument may be null, as the call in
        // alertaCodigoInvalido passes.
        irc.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LogIdoctus.d("LOGOUT", "Logout sin problemas");
                deleteUserData();

                irc.isExpired(true);
                irc.setExpired(true);
                navigation.goStartActivityClearStack();
                finish();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                LogIdoctus.e("LOGOUT", "onFailure Error en logout", throwable);
                deleteUserData();

                irc.isExpired(true);
                irc.setExpired(true);
                navigation.goStartActivityClearStack();
                finish();

                // Timeouts are recorded after finish has been called, so the event is still sent
                // while the activity shuts down.
                if(throwable instanceof SocketTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                }else if(throwable instanceof ConnectTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                }
            }
        });

    }

    /**
     * Delete all user data (database, etc.)
     */
    protected void deleteUserData() {
        // Reads the username before any deletion and passes it to the account removal at the end
        // of the method.
        LogIdoctus.d("LOGOUT", "deleteUserData");
        // Get username
        SharedPreferences settings = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        String idoctusAccountUsername = settings.getString("username", null);

        SettingsConstants.deletePreferencesData(this);

        // Delete database data
        NotasDataSource notasDataSource = new NotasDataSource(this);
        // Each data source is opened, emptied and closed in turn, so notes and favourites are both
        // removed before the account and the cache directories.
        notasDataSource.open();
        notasDataSource.deleteAllNotas();
        notasDataSource.close();

        FavoritosDataSource favoritosDataSource = new FavoritosDataSource(this);
        favoritosDataSource.open();
        favoritosDataSource.deleteAllFavoritos();
        favoritosDataSource.close();

        // Delete iDoctus account
        IdoctusAccountManager.deleteIdoctusAccount(this, idoctusAccountUsername);

        // Borrar iDoctus_cache
        Utils.deleteCache("iDoctus_cache/");

        // Borrar pdf´s
        Utils.deleteCache("pdfs/");

    }
}
