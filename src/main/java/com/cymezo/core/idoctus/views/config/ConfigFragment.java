/*
 * Builds the settings screen: it shows the tools HTML version, the app version with a country
 * suffix, the stored database version and its last update time, and a push switch kept in
 * SharedPreferences. The update button asks the web service for version data, stores the parsed
 * answer in the static appData map and the filesUpdateDB list, and processDBData then either
 * reports the database as current, runs the incremental SQL task, or offers a full download
 * activity. Logout calls one or two logout endpoints, and then deleteUserData clears local user
 * state before the stack is reset to the start activity. Whether the package name equals the semi
 * package decides the visible sections, the tools asset path, the version text and the download
 * activity used.
 */
package com.cymezo.core.idoctus.views.config;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.account.IdoctusAccountManager;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.DeleteBBDDuserAsyncTask;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.modulos.ModuleConfiguration;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDonwloader;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.download.DownloadActivity;
import com.cymezo.core.idoctus.views.download.ExecuteSQLsentencesTask;
import com.cymezo.core.idoctus.views.downloadVersion1.DownloadSemiActivity;
import com.cymezo.core.idoctus.views.perfil.PerfilUsuario;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConfigFragment, reponsable de gestionar la configuración del usuario en la aplicación.
 */
public class ConfigFragment extends IdoctusFragment implements OnClickListener {

    protected static final String TAG = "ConfigFragment";

    /**
     * Static, so it outlives this fragment instance: doRestCheckUpdatesRequest fills it from each
     * server answer, processDBData branches on it, and alertaActualizacionBD passes it as the
     * "appData" Intent extra, which works because HashMap is Serializable.
     */
    public static HashMap<String, String> appData = new HashMap<>();
    /**
     * One map per row of the server's "update" array, with keys version_origen, version_destino,
     * url and changed; it is replaced with a new list on each successful JSON answer and handed to
     * ExecuteSQLsentencesTask.
     */
    private ArrayList<HashMap<String, String>> filesUpdateDB = new ArrayList<>();
    /**
     * appName and appVersion stay empty until getDataByCountry runs, so it must be called before
     * checkVersionBBDD builds its request; savedVersionDb is loaded in onCreateView and compared
     * against the server's versiondb.
     */
    private String appName = "", appVersion = "", savedVersionDb = "";

    /**
     * Blocking progress dialog for the version check; every response handler dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * Holds the most recently built notice or download prompt, and is overwritten on each new
     * alert.
     */
    private AlertDialog alertDialog;

    private BannerView banner;

    /**
     * Kept as a field so onClick can disable it during an online logout and onActivityCreated can
     * enable it again.
     */
    private Button btnCerrarSesion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu below replace the host's menu items.
        setHasOptionsMenu(true); // menu entrada opciones

        View root = inflater.inflate(R.layout.config_view, container, false);

        // bundle args
        String title = getResources().getString(R.string.ID_0510_configuracion);
        // A "title" argument overrides the default settings title; without arguments the default
        // string is used.
        if (getArguments() != null) {
            title = getArguments().getString("title", getResources().getString(R.string.ID_0510_configuracion));
        }
        // Any exception from setting the toolbar title is ignored, so view creation goes on
        // without a title.
        try {
            setTitleToolbar(title);
        } catch (Exception ignore) {
        }

        TextView txtBBDD = (TextView) root.findViewById(R.id.txt_bbdd);
        TextView txtUpdateDate = (TextView) root.findViewById(R.id.txt_update_date);
        TextView txt_suscripcion  = (TextView) root.findViewById(R.id.txt_suscripcion);
        TextView txtVersion = (TextView) root.findViewById(R.id.txt_version);
        TextView txtVersionHerr = (TextView) root.findViewById(R.id.txt_version_herr);

        // Shows the version text parsed from the bundled tools HTML, or the built-in fallback when
        // it cannot be read.
        txtVersionHerr.setText(getHerrVersion());

        // Menu info
        RelativeLayout irPerfil = (RelativeLayout) root.findViewById(R.id.ir_perfil);
        irPerfil.setOnClickListener(this);

        // Menu info
        RelativeLayout acercaDe = (RelativeLayout) root.findViewById(R.id.acerca_de);
        acercaDe.setOnClickListener(this);

        RelativeLayout editores = (RelativeLayout) root.findViewById(R.id.editores);
        editores.setOnClickListener(this);

        RelativeLayout terminos = (RelativeLayout) root.findViewById(R.id.terminos);
        terminos.setOnClickListener(this);

        LinearLayout ll_push = (LinearLayout) root.findViewById(R.id.ll_push);
        LinearLayout suscripcion = (LinearLayout) root.findViewById(R.id.suscripcion);
        LinearLayout ll_info = (LinearLayout) root.findViewById(R.id.ll_info);

        // For the semi package, the push section is hidden and the subscription and info sections
        // are shown; any other package shows only the push section.
        if (Utils.getApplicationName(getActivity()).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            ll_push.setVisibility(View.GONE);

            suscripcion.setVisibility(View.VISIBLE);
            // Tapping the subscription row opens the code-expiry screen through the shared
            // navigation helper.
            suscripcion.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigation.goSemiCodeExpire();
                }
            });

            ll_info.setVisibility(View.VISIBLE);
        } else {
            ll_push.setVisibility(View.VISIBLE);
            suscripcion.setVisibility(View.GONE);
            ll_info.setVisibility(View.GONE);
        }

        // Buttons
        final Button btnUpdate = (Button) root.findViewById(R.id.btn_update);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        btnCerrarSesion = (Button) root.findViewById(R.id.btn_logout);
        btnUpdate.setOnClickListener(this);
        btnCerrarSesion.setOnClickListener(this);

        // Push preference defaults to true when nothing has been stored yet, so the switch starts
        // checked on a first run.
        final SharedPreferences settings = getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        boolean pushNotif = settings.getBoolean("pushNotif", true);
        Switch switchPush = (Switch) root.findViewById(R.id.switch_push);
        switchPush.setChecked(pushNotif);
        switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("pushNotif", b);
                // commit writes synchronously, so the new value is on disk before the analytics
                // event is sent.
                editor.commit();
                sendTrazaEvent("/Configuracion/Evento/Recibir notificaciones", null);
            }
        });

        // The expiry is stored in seconds, with 0 when it is absent; the multiplication by 1000L
        // below is done in long arithmetic, so 86400 becomes 86400000 ms with no int overflow.
        int timestamp = settings.getInt("caducidad_codigo_timestamp",0);
        if (Utils.getApplicationName(getActivity()).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            // Only the semi package shows the subscription end date; the label stays as laid out
            // for other packages.
            txt_suscripcion.setText("Válida hasta\n"+sdf.format(new Date(timestamp * 1000L)));
        }

        // Seccion modulo con descargas independientes BBDD
        if (!Utils.isIdoctusPediatrico(getActivity())) {
            LinearLayout lyDownloadBBDDModules = (LinearLayout) root.findViewById(R.id.bbdds_modulos);

            // One row is added for each module configuration whose preferences report it enabled;
            // disabled modules get no row, and the pediatric variant skips the whole section.
            for (final ModuleConfiguration mConfig : ModuleDonwloader.modulesConfigurations) {
                if (mConfig.preferenciasModulo.isModuleEnabled(getActivity())) {
                    LinearLayout rowDownloadBBDDModule = (LinearLayout) inflater.inflate(R.layout.config_module_db_row, container, false);
                    ((TextView) rowDownloadBBDDModule.findViewById(R.id.module_description)).setText(mConfig.preferenciasModulo.getModuleName());
                    ((TextView) rowDownloadBBDDModule.findViewById(R.id.ddbb_version)).setText(mConfig.preferenciasModulo.getVersionDB(getActivity()));

                    rowDownloadBBDDModule.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts the module's download service only when it is not already
                            // running, so repeated taps do not start a second download.
                            if (!Utils.isMyServiceRunning(mConfig.servicioDownload, getActivity())) {
                                Intent myIntent = new Intent(getActivity(), mConfig.servicioDownload);
                                getActivity().startService(myIntent);
                            }
                        }
                    });
                    lyDownloadBBDDModules.addView(rowDownloadBBDDModule);
                }
            }

        }

        // lastDBUpdate holds epoch milliseconds; 0 means no update has been recorded and is shown
        // as "---".
        SharedPreferences defaultPrefs = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        savedVersionDb = defaultPrefs.getString("savedVersionDb", "");
        long lastDBUpdateMilis = defaultPrefs.getLong("lastDBUpdate", 0);
        if (lastDBUpdateMilis == 0) {
            txtUpdateDate.setText("---");
        } else {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            String lastDBUpdate = dateFormat.format(new Date(lastDBUpdateMilis));
            txtUpdateDate.setText(lastDBUpdate);
        }

        txtBBDD.setText(savedVersionDb);

        // The version text depends on the stored user country, and the semi package uses a fixed
        // version string instead of the package versionName.
        String version;
        String countryUser = SettingsConstants.getCountryUser(getActivity());
        if (Utils.getApplicationName(getActivity()).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            version = getAppVersionSemi(countryUser);
        } else {
            version = getAppVersion(countryUser);
        }
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(
                    getActivity().getPackageName(), 0);
            int versionCode = pinfo.versionCode;
            // Appends the package versionCode; for example, versionName "3.0", country "MX" and
            // versionCode 57 give "v3.0 MXGP r57". If the package lookup throws, the text is shown
            // without the code.
            txtVersion.setText(version + " r" + versionCode);
        } catch (Exception e) {
            txtVersion.setText(version);
        }

        // The banner is only looked up here; it is loaded in onActivityCreated through getBanners.
        banner = (BannerView) root.findViewById(R.id.banner_view);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-enables logout in case an earlier online logout left the button disabled.
        btnCerrarSesion.setEnabled(true);
        getBanners(banner, "/Configuracion", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items already in the menu, so only the menu_home items remain.
        menu.clear();
        menuInflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    // Lee la version de herramientas/Index.html
    private String getHerrVersion() {
        // Fallback returned when the asset cannot be read or has no line containing "<h2".
        String result = "160";

        String htmlsPath = "herramientas/Index.html";
        // The semi package bundles its HTML under a different asset folder.
        if (Utils.getApplicationName(getActivity()).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            htmlsPath = "iDoctusHTML/Index.html";
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(htmlsPath), "UTF-8"));
            String line = "";
            // Only the first line that contains "<h2" is used, and reading stops there.
            while ((line = in.readLine()) != null) {
                if (line.contains("<h2")) {
                    // The 7 skips the characters of "Versión"; for "<h2>Versión 3.1</h2>" the
                    // match is at 4, desde is 11, hasta is 15, and result is " 3.1" with its
                    // leading space kept.
                    int desde = line.indexOf("Versión") + 7;
                    int hasta = line.indexOf("</h2>");
                    result = line.substring(desde, hasta);
                    break;
                }
            }
        } catch (IOException e) {
            // Nothing to do
        } finally {
            // Closing failures are ignored, because the value has already been taken by then.
            if (in!=null) {
                try { in.close(); } catch (IOException e) { }
            }
        }
        return result;
    }

    /**
     * Uses the installed versionName, or the literal fallback if the lookup throws, and appends a
     * suffix chosen by country code; null or any unlisted country gets the INTGP suffix.
     */
    private String getAppVersion(String countryUser) {
        String version = "2.4.401";

        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
        }

        if (countryUser != null && countryUser.equals("ES")) {
            return "v" + version + " ESGP";
        }
        else if (countryUser != null && countryUser.equals("MX")) {
            return "v" + version + " MXGP";
        }
        else if (countryUser != null && countryUser.equals("CO")) {
            return "v" + version + " COGP";
        }
        else if (countryUser != null && countryUser.equals("BR")) {
            return "v" + version + " BRGP";
        }
        else {
            return "v" + version + " INTGP";
        }
    }

    /**
     * Same country-to-suffix mapping as getAppVersion, but with a fixed version number in place of
     * the package versionName.
     */
    private String getAppVersionSemi(String countryUser) {
        if (countryUser != null && countryUser.equals("ES")) {
            return "v1.0.4 ESGP";
        }
        else if (countryUser != null && countryUser.equals("MX")) {
            return "v1.0.4 MXGP";
        }
        else if (countryUser != null && countryUser.equals("CO")) {
            return "v1.0.4 COGP";
        }
        else if (countryUser != null && countryUser.equals("BR")) {
            return "v1.0.4 BRGP";
        }
        else {
            return "v1.0.4 INTGP";
        }
    }

    @Override
    public void onClick(View v) {
        // The update button reads the app name and version, then checks the server. The module
        // update runs right away as well, whether or not the device is online, and does not wait
        // for the server answer.
        if (v.getId() == R.id.btn_update) {
            getDataByCountry();
            checkVersionBBDD();

            ModuleDonwloader.updateModules(getActivity(), true);

        } else if (v.getId() == R.id.btn_logout) {
            final String countryUser = SettingsConstants.getCountryUser(getActivity());

            if (Utils.isOnline(getActivity())) {
                // Disabled during an online logout so repeated taps cannot send more requests;
                // offline logout finishes the activity straight away, so no disable is needed
                // there.
                btnCerrarSesion.setEnabled(false);

                // A non-ES user first logs out against the ES-specific service URL, and
                // doRestLogoutSecondRequest then chains to the default URL. An ES user only needs
                // the default URL.
                if (!countryUser.equals("ES")) {
                    String url = idoctusWS.getUrlWebService("/services/rest/user/logout.json","ES");
                    doRestLogoutSecondRequest(url, null);
                } else {
                    String url = idoctusWS.getUrlWebService("/services/rest/user/logout.json");
                    doRestLogoutRequest(url, null);
                }
            }
            else {
                // Offline logout does locally what the online success and failure handlers do: it
                // clears user data, marks the session expired, and restarts at the start activity.
                deleteUserData();
                irc.isExpired(true);
                irc.setExpired(true);
                navigation.goStartActivityClearStack();
                getActivity().finish();
            }

            // Runs on every logout branch, including after the offline branch has already called
            // finish().
            sendTrazaEvent("/Configuracion/Evento/Cerrar sesion", null);
        } else if (v.getId() == R.id.ir_perfil) {
            // The profile and web-view entries each load a new fragment through the navigation
            // callback, passing the title and, for web views, the link as arguments.
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(R.string.ID_4100_mi_perfil));

            Fragment fragment = new PerfilUsuario();
            fragment.setArguments(args);
            callbackNavigation.loadFragment(fragment);
        } else if (v.getId() == R.id.acerca_de) {
            String link = getResources().getString(R.string.ID_0000_acercade);

            Bundle args = new Bundle();
            args.putString("link", link);
            args.putString("title", getResources().getString(R.string.ID_4100_acerca_de));

            Fragment fragment = new IdoctusWebviewFragment();
            fragment.setArguments(args);
            callbackNavigation.loadFragment(fragment);
        } else if (v.getId() == R.id.editores) {
            String link = getResources().getString(R.string.ID_0000_editores);

            Bundle args = new Bundle();
            args.putString("link", link);
            args.putString("title", getResources().getString(R.string.ID_4100_editores_y_autores));

            Fragment fragment = new IdoctusWebviewFragment();
            fragment.setArguments(args);
            callbackNavigation.loadFragment(fragment);
        } else if (v.getId() == R.id.terminos) {
            String link = getResources().getString(R.string.ID_0000_terminos);

            Bundle args = new Bundle();
            args.putString("link", link);
            args.putString("title", getResources().getString(R.string.ID_4200_terminos_del_servicio));

            Fragment fragment = new IdoctusWebviewFragment();
            fragment.setArguments(args);
            callbackNavigation.loadFragment(fragment);
        }
    }

    /**
     * Obtiene el nombre y la versión de la aplicación.
     */
    private void getDataByCountry() {
        // Must run before checkVersionBBDD, whose request parameters read these fields.
        appName = Utils.getAppName(getContext());
        appVersion = Utils.getAppVersion(getContext());
    }

    /**
     * Builds the version-check parameters and posts them when online; offline, it only shows the
     * no-connection notice.
     */
    private void checkVersionBBDD() {
        RequestParams params = new RequestParams();
        params.put("app", appName);
        params.put("versionapp", appVersion);
        // The stored database version is sent only when the navigation package matches this one
        // package name; other packages send just app and versionapp.
        if (navigation.getPackage().equals("com.cymezo.android.apps.idoctus")) {
            params.put("versiondb", savedVersionDb);
        }

        if (Utils.isOnline(getActivity())) {
            String url = idoctusWS.getUrlWebService("/services/rest/version/getVersionPlus");
            doRestCheckUpdatesRequest(url, params);
        } else {
            alertDialog = dialogoAviso(R.string.ID_0010_no_se_pudo_acceder_al_contenido_por_falta_de_conexion);
            alertDialog.show();
        }

    }

    /**
     * Shows a non-cancelable progress dialog, then posts with Utils.TIMEOUT. A JSON object answer
     * is parsed and stored and goes to processDBData; a JSON array answer is treated as "database
     * up to date"; failures dismiss the dialog.
     */
    protected void doRestCheckUpdatesRequest(String url, RequestParams params) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        dialog.setCancelable(false);
        dialog.show();

        irc.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject object) {
                super.onSuccess(statusCode, headers, object);
                try {

                    // getString throws JSONException when any of these six keys is missing, and
                    // the catch below then only logs and dismisses, so no alert or stored state
                    // results.
                    String existsAppUpgrade = object.getString("existsappupgrade");
                    String requiresAppUpgrade = object.getString("requiresappupgrade");
                    String requiresDbUpgrade = object.getString("requiresdbupgrade");
                    String appUri = object.getString("uri");
                    String wsVersionDb = object.getString("versiondb");
                    String wsVersionApp = object.getString("versionapp");
                    String update = "false";

                    filesUpdateDB = new ArrayList<>();
                    // An absent or null "update" leaves the flag "false"; an array with at least
                    // one row sets it to "true", while an empty array leaves it "false".
                    if (!object.isNull("update")) {
                        JSONArray jUpdate = object.getJSONArray("update");
                        for (int i = 0; i < jUpdate.length(); i++) {
                            JSONObject row = jUpdate.getJSONObject(i);
                            HashMap<String, String> newRow = new HashMap<String, String>();
                            newRow.put("version_origen", row.getString("version_origen"));
                            newRow.put("version_destino", row.getString("version_destino"));
                            newRow.put("url", row.getString("url"));
                            newRow.put("changed", row.getString("changed"));
                            filesUpdateDB.add(newRow);
                            update = "true";
                        }
                    }

                    // All values are kept as strings, so later checks compare text such as "0",
                    // "1" and "true", not numbers or booleans.
                    appData.put("existsappupgrade", existsAppUpgrade);
                    appData.put("requiresappupgrade", requiresAppUpgrade);
                    appData.put("requiresdbupgrade", requiresDbUpgrade);
                    appData.put("uri", appUri);
                    appData.put("versiondb", wsVersionDb);
                    appData.put("versionapp", wsVersionApp);
                    appData.put("update", update);

                    // Saves the server's database version and its upgrade flag in versionPrefs,
                    // the same file savedVersionDb is read from.
                    SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit();
                    prefsEditor.putString("wsVersionDB", wsVersionDb);
                    prefsEditor.putString("wsRequireUpdateDB", requiresDbUpgrade);
                    prefsEditor.commit();

                    SettingsConstants.setLastCheckDDBB(getActivity());

                    // A failure to dismiss is swallowed so that processDBData still runs.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                    processDBData(appData);

                } catch (JSONException j) {
                    // Both catches also cover exceptions raised inside processDBData, which runs
                    // inside this try.
                    LogIdoctus.e(TAG, "JSONException - doRestCheckUpdatesRequest()", j);
                    dialog.dismiss();
                } catch (Exception e) {
                    LogIdoctus.e(TAG, "Exception - doRestCheckUpdatesRequest()", e);
                    dialog.dismiss();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                super.onSuccess(statusCode, headers, timeline);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
                alertDialog = dialogoAviso(R.string.ID_4100_alert_db_actualizada);
                alertDialog.show();
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                super.onFailure(statusCode, headers, response, throwable);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    alertDialog = dialogoAviso(R.string.ID_0010_no_se_pudo_acceder_al_contenido_por_falta_de_conexion);
                    alertDialog.show();
                } catch (Exception e) {
                    LogIdoctus.e(TAG, "Exception - onFailure()", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jObject) {
                super.onFailure(statusCode, headers, throwable, jObject);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }

                // Socket and connect timeouts send the same analytics event; other failures are
                // not reported.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getVersionPlus", null);
                }
            }
        }, Utils.TIMEOUT);
    }

    /**
     * The order of branches decides the outcome. Matching versions win first. For example, with
     * server "20", saved "19", no update rows and requiresdbupgrade "1", the fourth branch offers
     * the download. A requiresdbupgrade value other than "0" or "1" with no update rows shows
     * nothing.
     */
    private void processDBData(final HashMap<String, String> appData) {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // conexion wifi info

        // Case-insensitive text comparison of the server and stored versions; equal values end the
        // flow with the up-to-date notice.
        if (appData.get("versiondb").equalsIgnoreCase(savedVersionDb)) { // Las versiones son las mismas
            // Terminar
            alertDialog = dialogoAviso(R.string.ID_4100_alert_db_actualizada);
            alertDialog.show();
        } else if (appData.get("update").equals("true")) {
            // Se realiza la peticion para update
            if (Utils.isOnline(getActivity())) {
                // Incremental path: the parsed rows are wrapped as the single element of an
                // ArrayList array and run on the thread pool executor, so they can run in parallel
                // with other AsyncTasks.
                ExecuteSQLsentencesTask executeSqlTask = new ExecuteSQLsentencesTask(getActivity());
                executeSqlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{filesUpdateDB});
            }
            // This notice is shown right after the task is started, not when it finishes, and also
            // when the device is offline and the task was never started.
            alertDialog = dialogoAviso(R.string.ID_0000_base_de_datos_actualizada);
            alertDialog.show();
        } else if (appData.get("requiresdbupgrade").equalsIgnoreCase("0") && !appData.get("versiondb").equalsIgnoreCase(savedVersionDb)) { // La BBDD no requiere actualizacion
            // Se sugiere descargar BBDD
            if (netInfo != null && netInfo.isConnected()) {
                // Both the Wi-Fi and non-Wi-Fi cases build the same download prompt.
                alertDialog = alertaActualizacionBD();
                alertDialog.show();
            } else {
                alertDialog = alertaActualizacionBD();
                alertDialog.show();
            }
        } else if (appData.get("requiresdbupgrade").equalsIgnoreCase("1") && !appData.get("versiondb").equalsIgnoreCase(savedVersionDb)) { // La BBDD requiere actualizacion
            // Se sugiere descargar BBDD
            if (netInfo != null && netInfo.isConnected()) {
                alertDialog = alertaActualizacionBD();
                alertDialog.show();
            } else {
                alertDialog = alertaActualizacionBD();
                alertDialog.show();
            }
        }
    }

    /**
     * Accepting starts the download activity for the current package and passes the static appData
     * as its extra; cancelling only closes the dialog.
     */
    private AlertDialog alertaActualizacionBD() {
        AlertDialog.Builder adBBDD = new AlertDialog.Builder(getActivity());
        adBBDD.setTitle(R.string.ID_0000_aviso);
        adBBDD.setMessage(R.string.ID_1200_actualizacion_bd_opcional);
        adBBDD.setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The semi package uses its own download activity; all other packages use
                // DownloadActivity.
                if (Utils.getApplicationName(getActivity()).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
                    Intent downloadIntent = new Intent(getActivity(), DownloadSemiActivity.class);
                    downloadIntent.putExtra("appData", appData);
                    startActivity(downloadIntent);
                } else {
                    Intent downloadIntent = new Intent(getActivity(), DownloadActivity.class);
                    downloadIntent.putExtra("appData", appData);
                    startActivity(downloadIntent);
                }
            }
        });
        adBBDD.setNegativeButton(R.string.ID_0000_cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adBBDD.setCancelable(true);
        return adBBDD.create();
    }

    /**
     * Dialogo aviso generico
     */
    private AlertDialog dialogoAviso(int message) {
        // Single-button notice with a fixed title; the message argument is a string resource id.
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(getActivity());
        builderAlert.setTitle(R.string.ID_0000_aviso);
        builderAlert.setMessage(message);
        builderAlert.setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builderAlert.setCancelable(true);
        return builderAlert.create();
    }

    /**
     * Both outcomes clear local data and restart, so the user is logged out even when the server
     * call fails; only failures add a timeout analytics event.
     */
    protected void doRestLogoutRequest(String url, RequestParams params) {
        irc.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogIdoctus.d("LOGOUT", "Logout sin problemas");
                deleteUserData();

                try {
                    // Navigation and finish are wrapped so that an exception here, for example
                    // from getActivity(), does not escape the network callback.
                    irc.isExpired(true);
                    irc.setExpired(true);
                    navigation.goStartActivityClearStack();
                    getActivity().finish();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogIdoctus.e("LOGOUT", "onFailure Error en logout", error);

                // User data is deleted before the navigation calls, so it is cleared even if a
                // later step throws.
                deleteUserData();

                try {
                    irc.isExpired(true);
                    irc.setExpired(true);
                    navigation.goStartActivityClearStack();
                    getActivity().finish();

                    // The timeout events are sent after finish() and sit in the same try, so an
                    // exception thrown earlier in that block skips them.
                    if (error instanceof SocketTimeoutException) {
                        analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                    } else if (error instanceof ConnectTimeoutException) {
                        analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * The first call of the two-step logout: whatever its outcome, it chains to
     * doRestLogoutRequest on the default service URL, which then does the local cleanup.
     */
    protected void doRestLogoutSecondRequest(String url, RequestParams params) {
        irc.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogIdoctus.d("LOGOUT", "Logout sin problemas");

                // Fetched again here, not passed in, because the url parameter holds the
                // ES-specific address used for this first call.
                String url = idoctusWS.getUrlWebService("/services/rest/user/logout.json");
                doRestLogoutRequest(url, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogIdoctus.e("LOGOUT", "onFailure Error en logout", error);

                String url = idoctusWS.getUrlWebService("/services/rest/user/logout.json");
                doRestLogoutRequest(url, null);

                if (error instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                } else if (error instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                }
            }

        });
    }

    /**
     * Logout
     */
    protected void deleteUserData() {
        // Every step sits in one try with an empty catch, so an exception in any step silently
        // skips all the steps after it.
        LogIdoctus.d("LOGOUT", "deleteUserData");


        try {
            // The username is read before SettingsConstants.deletePreferencesData runs, so the
            // account removal below uses the value stored at logout time.
            SharedPreferences settings = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            String username = settings.getString("username", null);

            SettingsConstants.deletePreferencesData(getActivity());

            // Runs asynchronously, so the stored user data may still be being deleted when
            // navigation moves on.
            new DeleteBBDDuserAsyncTask(getActivity()).execute();

            IdoctusAccountManager.deleteIdoctusAccount(getActivity(), username);

            // Amplitude
            Amplitude.getInstance().setUserId(null);
            // Detaches the analytics identity: the user id is cleared and a new device id is
            // generated, so later events are not linked to this user.
            Amplitude.getInstance().regenerateDeviceId();

            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes all of the app's shown notifications, and the next line resets the launcher
            // badge count to 0.
            notificationManager.cancelAll();

            ShortcutBadger.applyCount(getActivity(), 0);

        } catch (Exception e) {
        }
    }
}
