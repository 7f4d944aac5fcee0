/*
 * Static helpers for an Android app: a network check, Base64 image encoding and decoding,
 * launching another package or its store page, deleting cached files, toasts and single-button
 * dialogs, analytics events sent through AnalyticsTracks, and version and app-name labels built
 * from the stored user country. The methods share no state except the public period and timeout
 * fields, several of which are non-final and so can be changed by any caller. The analytics
 * helpers all end in the sendTrazaEvent overload that takes an AnalyticsTracks and swallows its
 * failures. getAppVariables builds the payload that notificarInicioDescargaBBDD sends before it
 * sets a flag in the "versionPrefs" preferences. The country-based helpers read
 * SettingsConstants.getCountryUser and first compare getApplicationName, which always returns one
 * fixed package string.
 */
package com.cymezo.core.idoctus.common.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Utils {

    /**
     * Values are milliseconds built as minutes times 60000, so 30 minutes is 1,800,000.
     */
    public static final int BLOCK_REGISTER_PERIOD = (1000 * 60) * 30;   // En caso de que el usuario falle al registro se le bloquea durante este tiempo
    public static int FETCH_PERIOD_DATABASE_VERSION = (1000 * 60) * 720;   // Cada 12 horas se comprueba si hay actualizacion de BBDD
    public static int FETCH_PERIOD_PATROCINADORES = (1000 * 60) * (1440); // Cada dia
    public static int FETCH_PERIOD_CABECERA_MODULO = (1000 * 60) * (1440); // Cada dia
    /**
     * Seven days is 604,800,000 ms, which still fits in an int, whose maximum is about 2.147
     * billion; a period of about 25 days or more would overflow.
     */
    public static int FETCH_PERIOD_PATROCINADORES_LONG = (1000 * 60) * (1440 * 7); // Cada semana
    public static int TIMEOUT = 10000;
    public static int TIMEOUT_LONG = 20000;
    protected static final String TAG = "Utils";

    /**
     * Also returns true while a connection is still being set up, because isConnectedOrConnecting
     * counts that state; it returns false when there is no active network.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Returns null if the text is not valid Base64, because the exception is swallowed; it also
     * returns null when the bytes do not decode to an image, since BitmapFactory then gives null.
     */
    public static Bitmap decodeB64(String base64) {
        Bitmap untBM = null;
        try {
            byte[] decode = Base64.decode(base64, Base64.DEFAULT);
            untBM = BitmapFactory.decodeByteArray(decode, 0, decode.length );
        }catch(Exception e) {
        }
        return untBM;
    }

    /**
     * Closes the stream it is given, so callers must not write to it afterwards; it returns null
     * if encoding throws. The DEFAULT flag puts line breaks into the output.
     */
    public static String encodeB64(ByteArrayOutputStream bArray) {
        String encoded = null;
        try {
            encoded = Base64.encodeToString(bArray.toByteArray(), Base64.DEFAULT);
        }catch (Exception e1){
        }
        try {
            bArray.close();
        } catch (IOException e) {
        }
        return encoded;
    }

    /**
     * Downloads the URL fully into memory and returns it as Base64. It returns an empty string on
     * a malformed URL or an I/O error, but can return null if encoding fails.
     */
    public static String saveImagesInBase64(String ph){
        URL urlimage;
        InputStream inputImage = null;
        ByteArrayOutputStream bArray = null;
        byte[] byteChunk = new byte[1024];
        int totalAux;
        String encoded = "";
        try {
            urlimage = new URL(ph);
            bArray = new ByteArrayOutputStream();
            inputImage = urlimage.openStream();
            // Stops when read returns -1 at the end of the stream; the 1024-byte buffer means each
            // pass copies at most 1 KB.
            while ((totalAux = inputImage.read(byteChunk)) > 0)
            {
                bArray.write(byteChunk, 0, totalAux);
            }
            encoded = encodeB64(bArray);
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally{//Cerrando la comunicacion
            // Only the network stream is closed here; the byte stream was already closed inside
            // encodeB64 on the success path.
            try {
                if (inputImage != null) inputImage.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return encoded;
    }

    /**
     * Converts dp to pixel
     */
    public static int dp2px(Context ctx, float dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 16 dp at density 1.5 gives
        // 24.0 + 0.5 = 24.5, which becomes 24, and 10 dp at 1.75 gives 17.5 + 0.5 = 18.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Starts the package's launcher activity if it is installed, otherwise falls back to its store
     * page. An installed package with no launcher activity gives a null intent, and then nothing
     * happens.
     */
    public static void openAPP(Context context, String package_name) {
        if (appIsInstalled(context, package_name)) {
            try {
                Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(package_name);
                if (appIntent != null) {
                    // NEW_TASK is needed because the context passed in may not be an Activity.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appIntent);
                }
            } catch (android.content.ActivityNotFoundException anfe) {
            }
        } else openAppInPlayStore(context, package_name);
    }

    public static void openAppInPlayStore(Context context, String package_name) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + package_name));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            LogIdoctus.w(TAG, anfe.getMessage());
        }
    }

    public static boolean appIsInstalled(Context context, String package_name) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // Only the lookup matters; the PackageInfo is discarded, and NameNotFoundException is
            // what signals that the package is not installed.
            pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The path is resolved against the external storage root. Only direct entries are deleted, so
     * a non-empty subfolder survives and the folder's own delete then fails quietly; any exception
     * is logged, not thrown.
     */
    public static void deleteCache(String cachePath) {
        try {
            File sdcart  = Environment.getExternalStorageDirectory();
            File cachefolder = new File(sdcart,cachePath);
            if(!cachefolder.exists() || cachefolder.list().length<1) {
                cachefolder.delete();
                LogIdoctus.d("LOGOUT", "Borrado cache");
            } else {
                File[] files = cachefolder.listFiles();
                // listFiles can return null when the folder cannot be read, even though list
                // succeeded just above.
                if (files == null) {
                    cachefolder.delete();
                    LogIdoctus.d("LOGOUT", "Borrado cache");
                    return;
                }
                for(int i=0; i < files.length; i++){
                    files[i].delete();
                }
                cachefolder.delete();
                LogIdoctus.d("LOGOUT","Borrado cache");
            }
        } catch (Exception e) {
            LogIdoctus.e("LOGOUT", "Error borrando cache", e);
        }
    }


    /**
     * Deletes a directory together with all its contents.
     */
    public static boolean deleteDir(File dir) {
        // Recurses depth-first and stops at the first child that cannot be deleted, returning
        // false and leaving earlier children already removed.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Deletes the entries directly inside a directory.
     */
    public static void deleteContentsDir(File dir) {
        // Only one level is removed; File.delete fails on a non-empty subdirectory, so such
        // entries stay, and their results are ignored.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Takes the text between the last '/' and the last '.': "/img/avatar.png" gives "avatar". With
     * no dot, or a dot only before the last slash, substring throws and the default name is
     * returned.
     */
    public static String getFileName(String path){
        String nombre = "fotouser";
        try {
            nombre = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        } catch (Exception e) {
        }
        return nombre;
    }

    /** find out if a service is running */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        return isMyServiceRunning(serviceClass.getName(), context);
    }

    /**
     * Matches the fully qualified class name of each running service, as supplied by the Class
     * overload through getName.
     */
    public static boolean isMyServiceRunning(String service_name, Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service_name.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void showCustomToast(String msg, Context ctx) {
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the view is attached by the Toast and not by a view
        // tree.
        View toastLayout = inflater.inflate(R.layout.toast_modulo, null);
        TextView title = (TextView)toastLayout.findViewById(R.id.text_notif);
        title.setText(msg);
        // The application context keeps the Toast from holding on to an Activity; the layout is
        // shown near the bottom, 40 px above the edge.
        Toast toast = new Toast(ctx.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Resolves a string resource id and shows it through the String overload.
     */
    public static void alerta(int txt, Context ctx){
        alerta(ctx.getString(txt), ctx);
    }

    /**
     * Shows a themed one-button dialog whose button cancels it; the caller gets no callback.
     */
    public static void alerta(String txt, Context ctx){
        final Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_un_boton);

        TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
        contenido.setText(txt);

        Button aceptar = (Button) dialog.findViewById(R.id.boton_ok);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Same as alerta but takes a CharSequence, so styled text such as the result of Html.fromHtml
     * keeps its formatting.
     */
    public static void alertaWithHtml(CharSequence html,  Context ctx){
        final Dialog dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_un_boton);

        TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
        contenido.setText(html);

        Button aceptar = (Button) dialog.findViewById(R.id.boton_ok);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Wraps the exception message under "exception"; if building or sending that fails, the event
     * is sent again with null parameters. A null message removes the key, because JSONObject.put
     * drops the mapping for a null value.
     */
    public static void sendTrazaEventException(String label_event, Exception e, AnalyticsTracks at) {
        JSONObject message = new JSONObject();
        try {
            message.put("exception", e.getMessage());
            sendTrazaEvent(label_event, message, at);
        } catch (Exception e1) {
            LogIdoctus.d("IdoctusActivity","Error creando traza con excepcion:"+e1);
            sendTrazaEvent(label_event, null, at);
        }
    }

    /**
     * Any error from AnalyticsTracks is only logged, so callers never see a failed send.
     */
    public static void sendTrazaEvent(String label_event, JSONObject inputParams, AnalyticsTracks at) {
        try {
            at.sendTrazaEvent(label_event, inputParams);
        } catch (Exception e) {
            Log.e("IdoctusActivity","Error al enviar eventos a analytics"+e);
        }
    }

    /**
     * Creates a new AnalyticsTracks for each call.
     */
    public static void sendTrazaEvent(String label_event, JSONObject inputParams, Context context){
        AnalyticsTracks at = new AnalyticsTracks(context);
        sendTrazaEvent(label_event,inputParams, at);
    }

    /**
     * Puts exactly one of "version_db" and "version_db_to_download" in the payload: the saved
     * version when no download version is given, otherwise the one about to download. A missing
     * saved version is written as the text "null" by String.valueOf. Any failure returns the
     * object as filled so far.
     */
    public static JSONObject getAppVariables(final Context context, String versionDbToDownload) {
        JSONObject message = new JSONObject();
        try {
            SharedPreferences settings = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            String savedVersionDb = settings.getString("savedVersionDb", null);
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception ioe) {
            }
            message.put("version_app", "2.4.401");
            if (versionDbToDownload == null) {
                message.put("version_db", String.valueOf(savedVersionDb));
            } else {
                message.put("version_db_to_download", versionDbToDownload);
            }
            message.put("version_android", Build.VERSION.RELEASE);
            message.put("tipo_dispositivo", Build.MODEL);
            message.put("build", pInfo.versionCode);
        } catch (Exception e) {

        }
        return message;
    }

    public static void notificarInicioDescargaBBDD(final Context context, String versionDbToDownload) {
        try {
            sendTrazaEvent("/Instalacion/Evento/NuevaBBDD", getAppVariables(context, versionDbToDownload), context);
            // Guardo que se ha notificado inicio de descarga
            SharedPreferences settings = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("didUpdateDB", true);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * From API 24 (N) the mode argument is required; LEGACY keeps the output the same as the older
     * single-argument call used below.
     */
    public static String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    /**
     * Prefers the installed versionName over the fixed default and adds a suffix per country: "MX"
     * gives "v" + version + " MXGP"; null or any unlisted code gives " INTGP".
     */
    public static String getAppVersion(final Context context, final String country) {
        String version = "2.4.401";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        if (country != null && country.equals("ES")) {
            return "v" + version + " ESGP";
        } else if (country != null && country.equals("MX")) {
            return "v" + version + " MXGP";
        } else if (country != null && country.equals("CO")) {
            return "v" + version + " COGP";
        } else if (country != null && country.equals("BR")) {
            return "v" + version + " BRGP";
        }
        return "v" + version + " INTGP";
    }

    public static String getAppName(final Context context) {
        String countryUser = SettingsConstants.getCountryUser(context);
        String appName = "ANDROID_ESPANA_GRATUITA"; // Por defecto sera ES

        // getApplicationName returns a fixed string, so this comparison decides the branch the
        // same way on every call.
        if (getApplicationName(context).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            if (countryUser.equals("MX")) {
                appName = "android_semi_espana";
            } else if (countryUser.equals("CO")) {
                appName = "android_semi_espana";
            } else if (countryUser.equals("ES")) {
                appName = "android_semi_espana";
            } else if (countryUser.equals("BR")) {
                appName = "android_semi_espana";
            } else if (countryUser.equals("INT")) {
                appName = "android_semi_espana";
            } else {
                appName = "android_semi_espana";
            }
            return appName.toUpperCase();
        }

        // Unlisted codes keep the Spain default set above.
        if (countryUser.equals("MX")) {
            appName = "ANDROID_MEXICO_GRATUITA";
        } else if (countryUser.equals("CO")) {
            appName = "ANDROID_COLOMBIA_GRATUITA";
        } else if (countryUser.equals("ES")) {
            appName = "ANDROID_ESPANA_GRATUITA";
        } else if (countryUser.equals("BR")) {
            appName = "ANDROID_BRASIL_GRATUITA";
        } else if (countryUser.equals("INT")) {
            appName = "ANDROID_INTERNACIONAL_GRATUITA";
        }

        if (isIdoctusPediatrico(context)) {
            // The pediatric package swaps the edition word, so "MX" becomes
            // "ANDROID_MEXICO_PEDIATRICO".
            appName = appName.replace("GRATUITA", "PEDIATRICO");
        }

        return appName.toUpperCase();
    }

    /**
     * Every branch of each group returns the same string, so the result depends only on the
     * getApplicationName comparison.
     */
    public static String getAppVersion(final Context context) {
        if (getApplicationName(context).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            String countryUser = SettingsConstants.getCountryUser(context);
            if (countryUser != null && countryUser.equalsIgnoreCase("MX")) { // Mexico
                return "1.0.4";
            } else if (countryUser != null && countryUser.equalsIgnoreCase("CO")) { //Colombia
                return "1.0.4";
            } else if (countryUser != null && countryUser.equalsIgnoreCase("ES")) { //Espana
                return "1.0.4";
            } else if (countryUser != null && countryUser.equalsIgnoreCase("BR")) { //Brasil
                return "1.0.4";
            } else {
                return "1.0.4";
            }
        }
        String countryUser = SettingsConstants.getCountryUser(context);
        if (countryUser != null && countryUser.equalsIgnoreCase("MX")) { // Mexico
            return "2.4.4";
        } else if (countryUser != null && countryUser.equalsIgnoreCase("CO")) { //Colombia
            return "2.4.4";
        } else if (countryUser != null && countryUser.equalsIgnoreCase("ES")) { //Espana
            return "2.4.4";
        } else if (countryUser != null && countryUser.equalsIgnoreCase("BR")) { //Brasil
            return "2.4.4";
        } else {
            return "2.4.4";
        }
    }

    public static int getMinDbVersion(final Context context) {
        if (getApplicationName(context).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            String countryUser = SettingsConstants.getCountryUser(context);
            if (countryUser != null && countryUser.equalsIgnoreCase("MX")) { // Mexico
                return 104001;
            } else if (countryUser != null && countryUser.equalsIgnoreCase("CO")) { //Colombia
                return 104001;
            } else if (countryUser != null && countryUser.equalsIgnoreCase("BR")) { // Brasil
                return 104001;
            } else if (countryUser != null && countryUser.equalsIgnoreCase("ES")) { //Espana
                return 104001;
            } else {
                return 104001;
            }
        }
        final String country = SettingsConstants.getCountryUser(context);
        // This branch and the "BR" branch are empty, so those countries, null, and unlisted codes
        // all reach the final return; only "ES" returns its own value.
        if (country != null && (country.equalsIgnoreCase("MX") || country.equalsIgnoreCase("CO"))) {

        } else if (country != null && country.equalsIgnoreCase("ES")) {
            return 235001;
        } else if (country != null && country.equalsIgnoreCase("BR")) {
        }
        return 236001;
    }

    /**
     * True only for the exact package name; an error from getPackageName is logged and gives
     * false.
     */
    public static boolean isIdoctusPediatrico(final Context context) {
        try {
            return context.getPackageName().equals("com.cymezo.android.apps.idoctus.pediatrico");
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al intentar saber si es iDoctus Ped.");
        }
        return false;
    }

    public static boolean isIdoctusPlus(final Context context) {
        try {
            return context.getPackageName().equals("com.cymezo.android.apps.idoctus.plus");
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al intentar saber si es iDoctus Plus.");
        }
        return false;
    }

    /**
     * Unlike the two checks above, the fallback after a logged error is true.
     */
    public static boolean isIdoctus(final Context context) {
        try {
            return context.getPackageName().equals("com.cymezo.android.apps.idoctus");
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al intentar saber si es iDoctus.");
        }
        return true;
    }

    /**
     * Ignores the context and returns the same constant on every call.
     */
    public static String getApplicationName(final Context pContext) {
        return "com.cymezo.android.apps.idoctus";
    }

}
