/*
 * Runs the app's periodic background synchronisations one at a time. checkAndSync walks a fixed
 * priority list of due-checks, most of which compare a stored timestamp with a period constant,
 * and starts only the first sync that is due. That sync sets the busy flag, stamps its timestamp
 * and launches an async task or request with this object registered as its delegate. When work
 * reports back through didFinishTasks, the flag is cleared and checkAndSync runs again, so due
 * syncs chain one after another until none is due and the module update runs instead.
 */
package com.cymezo.android.apps.id2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.cymezo.android.apps.id2.ui.home.HomeFragment;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.CheckUserBlocked;
import com.cymezo.core.idoctus.common.task.CheckUserSession;
import com.cymezo.core.idoctus.common.task.PushLocationTask;
import com.cymezo.core.idoctus.common.task.SincronizeDocalerts;
import com.cymezo.core.idoctus.common.task.SincronizeDocalertsModulo;
import com.cymezo.core.idoctus.common.task.SincronizeFavoritos;
import com.cymezo.core.idoctus.common.task.SincronizeMyDocalerts;
import com.cymezo.core.idoctus.common.task.SincronizeNotes;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDonwloader;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.model.db.notifications.RestNotificationsSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.rest.RestDocalertSource;
import com.cymezo.core.idoctus.views.docalerts.SincronizeDocalertsImagenes;
import com.cymezo.core.idoctus.views.download.CheckVersionDBTask;
import com.google.android.gms.location.FusedLocationProviderClient;

import java.util.LinkedList;

/**
 * Obtiene y gestiona la sincronización de las alertas.
 */
public class SincronizeWebServices implements IdoctusServiceDelegate {

    private static final String TAG = SincronizeWebServices.class.getSimpleName();

    private Context context;
    private IdoctusWS idoctusWS;
    private IdoctusRestClient irc;
    /**
     * Passed only to the docalerts image sync, as the delegate of that task, alongside this object
     * as its service delegate.
     */
    private final HomeFragment homeFragment;
    private LinkedList<DocAlert> docAlerts;

    /**
     * Periods are in milliseconds and held as int: one day is 24*60*60*1000 = 86,400,000 and the
     * largest, two days, is 172,800,000, still below Integer.MAX_VALUE. In every due-check the int
     * is added to a long timestamp, so the sum is computed as long.
     */
    public static final int FETCH_PERIOD_ONE_DAY = 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_APPS = 2 * 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_IMAGENES = 2 * 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_FAVORITOS_NOTAS = 2 * 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_ALERTAS = 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_DATABASE_VERSION = 12 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_LOCATION = 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_RETO = 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_NOTIFICATIONS = 24 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_SESSION = 12 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_GDPR = 12 * 60 * 60 * 1000;
    public static final int FETCH_PERIOD_USER_BLOCKED = 12 * 60 * 60 * 1000;

    /**
     * Busy flag: every sync method sets it before launching its work and only didFinishTasks
     * clears it. While it is true, checkAndSync returns early, so this object starts at most one
     * sync at a time.
     */
    private boolean callingWebServices = false;

    private SincronizeWebServicesDelegate delegate;

    private FusedLocationProviderClient fusedLocationClient;

    private GdprHelper gdprHelper;

    /**
     * The GdprHelper is built here and given this object as its service delegate, so a GDPR push
     * can report back through didFinishTasks the same way the tasks do.
     */
    public SincronizeWebServices(Context context, IdoctusWS idoctusWS, IdoctusRestClient irc, HomeFragment homeFragment, LinkedList<DocAlert> docAlerts) {
        this.context = context;
        this.idoctusWS = idoctusWS;
        this.irc = irc;
        this.homeFragment = homeFragment;
        this.docAlerts = docAlerts;
        gdprHelper = new GdprHelper(context, idoctusWS, irc);
        gdprHelper.setServiceDelegate(this);
    }

    public void setDelegate(SincronizeWebServicesDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Entry point for a sync round, and also called again from didFinishTasks after each finished
     * sync. It returns without doing anything when there is no session, when a sync is already
     * running or when the device is offline.
     */
    public void checkAndSync() {
        //Notificaciones
        NotificationsHelper notiHelper = new NotificationsHelper(context);

        // A user ID of "0" is treated as no logged-in session, and no web service is called. This
        // check comes before the busy check, so it applies to every round of the chain.
        String s = SettingsConstants.getUserID(context);
        if (s.equals("0")) {
            Log.i(TAG, "NO hay sesión! Finalizar llamadas a los WS.");
            return;
        }

        // Stops a second round from starting while an earlier sync has not yet reported through
        // didFinishTasks.
        if (callingWebServices) {
            Log.i(TAG, "Se está realizando otra llamada a un WS");
            return;
        }

        try {
            // When offline nothing runs, not even the module update, and the chain stops until
            // checkAndSync is called again from outside.
            if (Utils.isOnline(context)) {
                // The else-if order is the priority: only the first due sync starts in a round,
                // and the others wait for the next round. For example, if notifications and
                // location are both due, notifications start now and location starts in the round
                // that runs after the notifications report back.
                if (shouldUpdateNotificaciones()) {
                    syncNotificaciones();
                } else if (shouldUpdateLocation()) {
                    syncLocation();
                } else if (shouldUpdatePerfil()) {
                    syncPerfil();
                } else if (shouldUpdateGdpr()) {
                    syncGdpr();
                } else if (shouldUpdateUserBlocked()) {
                    syncUserBlocked();
                } else if (shouldUpdateFavoritos()) {
                    syncFavoritos();
                } else if (shouldUpdateNotas()) {
                    syncNotas();
                } else if (shouldUpdateBiblioteca()) {
                    syncBiblioteca();
                } else if (shouldUpdateKnowledgeCenters()) {
                    syncKnowledgeCenters();
                } else if (shouldUpdateAlertas()) {
                    syncGetUpdateMyDocalerts();
                } else if (shouldUpdateDocalertsMedias()) {
                    syncDocalertsImages();
                } else if (shouldUpdateDatabase()) {
                    syncDatabase();
                } else if (shouldUpdateAcneDocalerts()) {
                    syncAcneDocalertsData();
                } else if (shouldUpdateVacunasDocalerts()) {
                    syncVacunasDocalertsData();
                } else if (shouldUpdateRetos()) {
                    syncReto();
                } else if (shouldUpdateMyDocalerts()) {
                    syncMyDocalerts();
                } else if (shouldUpdateDocalerts()) {
                    syncDocalerts();
                } else {
                    // Reached only when no sync is due. It does not set the busy flag, so the
                    // chain ends here.
                    ModuleDonwloader.updateModules(context);
                }
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en onResume", e);
        }
    }

    /**
     * Due when the location period has passed since the last push and a non-zero latitude and
     * longitude are stored. When Utils.isIdoctusPediatrico is true, it is never due.
     */
    private boolean shouldUpdateLocation() {

        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de location");
            return false;
        }

        // Coordinates come from the "loginPrefs" preferences and default to 0 when they are
        // missing.
        SharedPreferences prefs = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        float currentLatitude = prefs.getFloat("latitude", 0);
        float currentLongitude = prefs.getFloat("longitude", 0);
        // Both values must be non-zero. For example, latitude 40.4 with longitude 0 gives false,
        // so the location push is skipped.
        boolean gpsPermission = currentLatitude != 0 && currentLongitude != 0;

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastLocationUpdate");
        return lastUpdate + FETCH_PERIOD_LOCATION < currentTime && gpsPermission;
    }

    /**
     * Session check, due every 12 hours counted from the "lastCheckSession" stamp.
     */
    private boolean shouldUpdatePerfil() {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastCheckSession");
        return lastUpdate + FETCH_PERIOD_SESSION < currentTime;
    }

    private boolean shouldUpdateGdpr() {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastGdprUpdate");
        // The pending-push test runs first, so with nothing pending the GDPR sync is never due,
        // however old its stamp is.
        return gdprHelper.pendingPushGdpr() && lastUpdate + FETCH_PERIOD_GDPR < currentTime;
    }

    /**
     * Due every 12 hours counted from the "lastUserBlockedUpdate" stamp, with no other condition.
     */
    private boolean shouldUpdateUserBlocked() {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastUserBlockedUpdate");
        return lastUpdate + FETCH_PERIOD_USER_BLOCKED < currentTime;
    }

    /**
     * Favourites and notes share the two-day period but keep separate stamps, so they can fall due
     * in different rounds.
     */
    private boolean shouldUpdateFavoritos() {

        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de favoritos");
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastFavoritesUpdate");
        return lastUpdate + FETCH_PERIOD_FAVORITOS_NOTAS < currentTime;
    }

    private boolean shouldUpdateNotas() {

        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de notas");
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastNotasUpdate");
        return lastUpdate + FETCH_PERIOD_FAVORITOS_NOTAS < currentTime;
    }

    /**
     * Due once a day, but only when the saved database version is at least 243001. When
     * Utils.isIdoctusPediatrico is true, it is never due.
     */
    private boolean shouldUpdateBiblioteca() {

        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de biblioteca");
            return false;
        }

        String savedVersionDB = SettingsConstants.getSavedVersionDB(context);
        // A missing saved version is treated as "0", so it parses to 0 and the check below returns
        // false.
        if (savedVersionDB.equals("")) savedVersionDB = "0";

        // A value that is not a number makes parseInt throw, and the catch in checkAndSync ends
        // that round.
        int version = Integer.parseInt(savedVersionDB);

        if (version < 243001) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastBibliotecaUpdate");
        return lastUpdate + FETCH_PERIOD_ONE_DAY < currentTime;
    }

    /**
     * Reads the "lastAppsUpdate" stamp, the same key that syncKnowledgeCenters writes, on the
     * two-day apps period.
     */
    private boolean shouldUpdateKnowledgeCenters() {
        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de knowledge centers");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastAppsUpdate");
        return lastUpdate + SincronizeWebServices.FETCH_PERIOD_APPS < currentTime;
    }

    /**
     * The generic "lastUpdate" key belongs to this check and is stamped by
     * syncGetUpdateMyDocalerts.
     */
    private boolean shouldUpdateAlertas() {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastUpdate");
        return lastUpdate + SincronizeWebServices.FETCH_PERIOD_ONE_DAY < currentTime;
    }

    private boolean shouldUpdateDocalertsMedias() {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastUpdateDocalertsMedias");
        return lastUpdate + SincronizeWebServices.FETCH_PERIOD_IMAGENES < currentTime;
    }

    /**
     * The database version check keeps its stamp through dedicated SettingsConstants methods
     * instead of a named key; syncDatabase writes it with setLastCheckDDBB.
     */
    private boolean shouldUpdateDatabase() {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = SettingsConstants.getLastCheckDDBB(context);
        return lastUpdate + FETCH_PERIOD_DATABASE_VERSION < currentTime;
    }

    /**
     * Due once a day only when the access code for the "acne" zone equals 1, the same module name
     * that syncAcneDocalertsData passes to its task.
     */
    private boolean shouldUpdateAcneDocalerts() {
        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de Acne");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastDocalertsAcneUpdate");
        return SettingsConstants.getAccesoZonaCodigo(context, "acne") == 1 && lastUpdate + FETCH_PERIOD_ONE_DAY < currentTime;
    }

    /**
     * Due once a day only when VacunasPreferences reports the module as enabled.
     */
    private boolean shouldUpdateVacunasDocalerts() {
        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de vacunas");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastDocalertsVacunasUpdate");

        VacunasPreferences vacunasPreferences = new VacunasPreferences();
        boolean moduloVisible = vacunasPreferences.isModuleEnabled(context);

        return moduloVisible && lastUpdate + FETCH_PERIOD_ONE_DAY < currentTime;
    }

    private boolean shouldUpdateRetos() {

        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de retos");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastRetosUpdate");
        return lastUpdate + FETCH_PERIOD_RETO < currentTime;
    }

    private boolean shouldUpdateMyDocalerts() {

        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de 'Mis alertas'");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastMyDocalertsUpdate");
        return lastUpdate + FETCH_PERIOD_ALERTAS < currentTime;
    }

    private boolean shouldUpdateDocalerts() {

        // No hacemos ninguna comprobación si estamos en iDoctus Pediátrico
        if (Utils.isIdoctusPediatrico(context)) {
            LogIdoctus.d(TAG, "NO llamamos al WS de 'Docalerts'");
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastDocalertsUpdate");
        return lastUpdate + FETCH_PERIOD_ALERTAS < currentTime;
    }

    /**
     * Checked first in every round. It is never due while the notifications inbox is disabled, and
     * otherwise it is due every 12 hours, written here as a long literal instead of a constant.
     */
    private boolean shouldUpdateNotificaciones() {
        if (!NotificationsHelper.buzonNotificacionesEnabled(context)) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastUpdate = getLastUpdateDate("lastNotificacionesUpdate");
        return lastUpdate + 12 * 60 * 60 * 1000L < currentTime;
    }

    /**
     * Every sync method follows the same steps: set the busy flag, stamp its timestamp before
     * launching, then start the work with this object as delegate. Because the stamp is written
     * first, this class waits the full period before the next attempt, whatever the outcome of the
     * request.
     */
    private void syncPerfil() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncPerfil");

        setLastUpdateDate("lastCheckSession");

        try {

            CheckUserSession checkUserSession = new CheckUserSession(context);
            checkUserSession.setDelegate(this);

            // Runs on AsyncTask's shared thread pool instead of the default serial executor, so it
            // is not queued behind other AsyncTasks in the app.
            checkUserSession.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR syncPerfil");
        }
    }

    /**
     * This is the only sync that uses the IdoctusRestClient and IdoctusWS passed to the
     * constructor. It stamps the generic "lastUpdate" key read by shouldUpdateAlertas.
     */
    private void syncGetUpdateMyDocalerts() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncGetUpdateMyDocalerts");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastUpdate");

        try {

            RestDocalertSource restDocalertSource = new RestDocalertSource(context, irc, idoctusWS);
            restDocalertSource.setDelegate(this);
            restDocalertSource.doRestDocalertRequestAsync();

        } catch (Exception e) {
            LogIdoctus.w(TAG, "syncGetUpdateMyDocalerts");
        }
    }

    /**
     * Stamps through setLastCheckDDBB, which pairs with getLastCheckDDBB in shouldUpdateDatabase;
     * the database period is 12 hours.
     */
    private void syncDatabase() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncDatabase");

        // Guardamos la última fecha de comprobación de la versión de la BBDD.
        SettingsConstants.setLastCheckDDBB(context);

        try {

            CheckVersionDBTask checkVersionDBTask = new CheckVersionDBTask(context);
            checkVersionDBTask.setDelegate(this);
            checkVersionDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR syncDatabase");
        }
    }

    /**
     * Public, unlike the other sync methods. The task gets two delegates: homeFragment as its
     * delegate and this object as its service delegate, through which completion reaches
     * didFinishTasks.
     */
    public void syncDocalertsImages() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncDocalertsImages");

        try {
            SincronizeDocalertsImagenes sincronizeDocalertsImagenes = new SincronizeDocalertsImagenes(this.context);
            sincronizeDocalertsImagenes.setDelegate(this.homeFragment);
            sincronizeDocalertsImagenes.setServiceDelegate(this);
            sincronizeDocalertsImagenes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            Log.w(TAG, "Error al descargar las imagenes de las docalerts.");
        }
    }

    private void syncMyDocalerts() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncMyDocalerts");

        // Guardamos la última fecha de comprobación del servicio
        setLastUpdateDate("lastMyDocalertsUpdate");

        try {
            SincronizeMyDocalerts sincronizeMyDocalertsTask = new SincronizeMyDocalerts(context);
            sincronizeMyDocalertsTask.setServiceDelegate(this);
            sincronizeMyDocalertsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncMyDocalerts");
        }
    }

    private void syncDocalerts() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncDocalerts");

        // Guardamos la última fecha de comprobación del servicio
        setLastUpdateDate("lastDocalertsUpdate");

        try {
            SincronizeDocalerts sincronizeMyDocalertsTask = new SincronizeDocalerts(context);
            sincronizeMyDocalertsTask.setServiceDelegate(this);
            sincronizeMyDocalertsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncDocalerts");
        }
    }

    private void syncFavoritos() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncFavoritos");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastFavoritesUpdate");

        try {
            SincronizeFavoritos test = new SincronizeFavoritos(context);
            test.setServiceDelegate(this);
            // The task is given a single true argument, and syncNotas passes the same argument to
            // its task.
            test.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncFavoritos");
        }
    }

    private void syncNotas() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncNotas");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastNotasUpdate");

        try {
            SincronizeNotes test = new SincronizeNotes(context);
            test.setServiceDelegate(this);
            test.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncNotas");
        }
    }

    private void syncBiblioteca() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncBiblioteca");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastBibliotecaUpdate");

        try {
            // The stamp written above is the "lastBibliotecaUpdate" key that
            // shouldUpdateBiblioteca reads.
            SincronizeBibliotecaTask test = new SincronizeBibliotecaTask(context);
            test.setServiceDelegate(this);
            test.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncNotas");
        }
    }

    private void syncKnowledgeCenters() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncKnowledgeCenters");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastAppsUpdate");

        try {
            SincronizeApps sincronizeApps = new SincronizeApps(context);
            sincronizeApps.setServiceDelegate(this);
            sincronizeApps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncKnowledgeCenters");
        }
    }

    private void syncAcneDocalertsData() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncAcneDocalertsData");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastDocalertsAcneUpdate");

        try {
            SincronizeDocalertsModulo sincronizeDocalertsModuloTask = new SincronizeDocalertsModulo(context);
            sincronizeDocalertsModuloTask.setServiceDelegate(this);
            // The same task class serves both module syncs; the string argument selects the
            // module, "acne" here and "modulo_vacunas" in syncVacunasDocalertsData.
            sincronizeDocalertsModuloTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "acne");

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncAcneDocalertsData");
        }
    }

    private void syncVacunasDocalertsData() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncVacunasDocalertsData");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastDocalertsVacunasUpdate");

        try {
            SincronizeDocalertsModulo sincronizeDocalertsModuloTask = new SincronizeDocalertsModulo(context);
            sincronizeDocalertsModuloTask.setServiceDelegate(this);
            sincronizeDocalertsModuloTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "modulo_vacunas");

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncVacunasDocalertsData");
        }
    }

    private void syncReto() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncReto");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastRetosUpdate");

        try {
            SincronizeChallengesTask syncReto = new SincronizeChallengesTask(context);
            syncReto.setServiceDelegate(this);
            syncReto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncReto");
        }
    }

    private void syncLocation() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncLocation");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastLocationUpdate");

        try {
            PushLocationTask pushLocationTask = new PushLocationTask(context);
            pushLocationTask.setServiceDelegate(this);
            pushLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncReto");
        }
    }

    /**
     * No task is created here: the helper made in the constructor performs the push, and it has
     * this object as its service delegate.
     */
    private void syncGdpr() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncGdpr");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastGdprUpdate");

        try {
            gdprHelper.pushPoliticasPrivacidadAceptadas();

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncGdpr");
        }
    }

    private void syncUserBlocked() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncUserBlocked");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastUserBlockedUpdate");

        try {
            CheckUserBlocked checkUserBlockedTask = new CheckUserBlocked(context);
            checkUserBlockedTask.setDelegate(this);
            checkUserBlockedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncUserBlocked");
        }
    }

    private void syncNotificaciones() {
        callingWebServices = true;
        LogIdoctus.i(TAG, "syncNotificaciones");

        // Guardamos la última fecha de sincronización
        setLastUpdateDate("lastNotificacionesUpdate");

        try {

            RestNotificationsSource restNotificationsSource = new RestNotificationsSource(context);
            restNotificationsSource.setDelegate(this);
            // The request takes a single false argument, and its delegate is this object, like the
            // tasks.
            restNotificationsSource.doRestNotificacionesRequestAsync(false);

        } catch (Exception e) {
            LogIdoctus.w(TAG, "ERROR en syncUserBlocked");
        }
    }

    /**
     * Each due-check and its sync method must use the same key string; otherwise the stamp is
     * written under one key and read under another, and the check stays due.
     */
    private long getLastUpdateDate(String lastUpdate) {
        return SettingsConstants.getLastUpdateDate(context, lastUpdate);
    }

    private void setLastUpdateDate(String lastUpdate) {
        SettingsConstants.setLastUpdateDate(context, lastUpdate);
    }

    @Override
    public void didFinishTasks() {
        callingWebServices = false;
        this.checkAndSync();
    }
}
