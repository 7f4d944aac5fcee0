package com.cymezo.core.idoctus.model.db.notifications;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationsHelper implements IdoctusServiceDelegate{

    public static final String TAG = NotificationsHelper.class.getSimpleName();
    private Context context;
    /**
     * Static so didFinishTasks can dismiss the dialog shown by openBuzonNotificaciones. A second
     * open replaces the reference.
     */
    private static ProgressDialog progressDialog;
    public static final String ACTION_BUZON_NOTIFICACIONES_UPDATED = "BUZON_NOTIFICACIONES_UPDATED";

    public NotificationsHelper (Context context) {
        this.context = context;
    }

    public boolean notificationsEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        // Push notifications count as enabled until the preference is saved as false.
        return prefs.getBoolean("pushNotif", true);
    }

    public boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false. The "not supported" line is logged only
        // when the user cannot recover.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                LogIdoctus.i("GCMidoctus", "This device is not supported.");
            }
            LogIdoctus.i("GCMidoctus", "No valid Google Play Services APK found.");
            return false;
        }
        return true;
    }

    public String getRegistrationId() {
        final SharedPreferences prefs = SettingsConstants.getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            LogIdoctus.i("GCMidoctus", "Registration not found.");
            return "";
        }
        // With Integer.MIN_VALUE as the default, an id saved without an app version is treated as
        // stale.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // After an app update the stored id is discarded by returning "", the same result as when
        // none was saved.
        if (registeredVersion != currentVersion) {
            LogIdoctus.i("GCMidoctus", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is expected to be found, so a failure here is turned into an
            // unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void updateBadgeNumber (Context context) {
        try {
            int count = getPendingNotificationsNumber(context);
            ShortcutBadger.applyCount(context, count);
            LogIdoctus.d(TAG, "[ShortcutBadger] Setted count: "+count);
        } catch(Exception e) {
            LogIdoctus.w(TAG, "[ShortcutBadger] Error al pintar el badge");
        }
        // Broadcast para actualizar el numero
        Intent intent = new Intent();
        // Sent even when the badge could not be drawn, so listeners still refresh their count.
        intent.setAction(ACTION_BUZON_NOTIFICACIONES_UPDATED);
        context.sendBroadcast(intent);
    }

    public static int getPendingNotificationsNumber (Context context) {

        // Si no está habilitado el buzón de notificaciones, forzar el número a 0
        if (!buzonNotificacionesEnabled(context)) {
            return 0;
        }

        // La base de datos no se abre hasta que no sea necesario
        NotificationsDataSource database = new NotificationsDataSource(context);
        database.open();

        int count = database.getPendingNotificationsNumber();
        database.close();

        return count;
    }

    public static boolean buzonNotificacionesEnabled (Context context) {
        // Mostramos el buzón de notificaciones sólo para idoctus:
        if (!Utils.isIdoctus(context)) return false;

        // Mostramos el buzón de notificaciones sólo a partir de la versión de base de datos 232000
        long savedVersion = 0;
        try {
            // An empty or non-numeric saved version throws and disables the box. For example,
            // "231999" gives false and "232000" gives true.
            savedVersion = Long.valueOf(context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb", ""));
        } catch(Exception e) {
            return false;
        }
        if (savedVersion >= 232000) {
            return true;
        }
        return false;
    }

    public static boolean mostrarBuzonNotificaciones (Context context) {

        boolean isThereNotifications = false;

        if (!buzonNotificacionesEnabled(context)) {
            return false;
        }

        // La base de datos no se abre hasta que no sea necesario
        try {
            // Open or query failures are logged and reported as no notifications.
            NotificationsDataSource notificationsDataSource= new NotificationsDataSource(context);
            notificationsDataSource.open();
            isThereNotifications = notificationsDataSource.hayNotificaciones();
            notificationsDataSource.close();
        } catch(Exception e) {
            LogIdoctus.w(TAG, "Error al abrir la base de datos!");
        }

        return isThereNotifications;
    }

    public static void fetchNotificaciones (Context context) {

        boolean userIsLogged = false;
        boolean isBuzonEnabled;

        try {
            // A non-numeric user id lands in the catch and leaves both flags false, so nothing is
            // fetched.
            userIsLogged = Long.valueOf(SettingsConstants.getUserID(context)) > 0;
            isBuzonEnabled = buzonNotificacionesEnabled(context);
        } catch (Exception e) {
            LogIdoctus.d(TAG, "Error al obtener el uid del usuario.");
            isBuzonEnabled = false;
        }

        if (isBuzonEnabled && userIsLogged) {
            IdoctusRestClient.getInstance().initClient(context.getApplicationContext());
            new IdoctusWS(context);
            RestNotificationsSource rns = new RestNotificationsSource(context);
            // Background refresh. No delegate is set, so no screen is opened when it finishes.
            rns.doRestNotificacionesRequestAsync(false);
        }
    }

    public void openBuzonNotificaciones () {

        // Not cancelable. It stays up until didFinishTasks runs from the request's onFinish, which
        // happens on success or failure.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Cargando...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.show();

        IdoctusRestClient.getInstance().initClient(context.getApplicationContext());
        new IdoctusWS(context);
        RestNotificationsSource rns = new RestNotificationsSource(context);
        rns.setDelegate(this);
        rns.doRestNotificacionesRequestAsync(true);
    }

    /**
     * Opens the box screen by action name. If no activity handles it, the error is only logged.
     */
    @Override
    public void didFinishTasks() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("com.cymezo.android.apps.idoctus.NOTIFICACIONES_HOME");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogIdoctus.d(TAG, "Error abriendo módulo NOTIFICACIONES_HOME", e);
        }
    }
}
