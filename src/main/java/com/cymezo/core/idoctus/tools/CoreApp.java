/*
 * Sets up process-wide services when the application starts and tracks whether the app has gone to
 * the background. onCreate builds a Picasso singleton with its own memory cache and a 4-second
 * connect timeout, initialises the Facebook SDK, and installs a default font through ViewPump and
 * Calligraphy. The two timer methods work as a pair. If stopActivityTransitionTimer does not
 * follow startActivityTransitionTimer within 4 seconds, the app is marked as backgrounded and a
 * session-duration event is sent. The next stop call then pushes pending logs. The class also
 * holds small shared values (value, inputId, goToUrl) for other components to read and write.
 */
package com.cymezo.core.idoctus.tools;

import android.content.Context;
import android.net.Uri;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.facebook.FacebookSdk;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para extender a la aplicación y poder válidar en diferentes sitios
 *
 */
public class CoreApp extends MultiDexApplication {

    private final String TAG = "CoreApp";


    public int value = 0;
    public String inputId;
    /**
     * Static application context, set in onCreate and read by the timer task on the timer's own
     * thread.
     */
    private static Context context;
    public boolean wasInBackground;
    private boolean goToUrl = false;
    /**
     * Kept as a field so the failure listener and clearPicassoCache can empty the same cache that
     * was given to the builder.
     */
    private LruCache picassoLruCache;

    private Timer mActivityTransitionTimer; //Timer para el cierre de sesion
    private TimerTask mActivityTransitionTimerTask; //Tarea para el Timer y ver cuando salir de la app
    /**
     * Grace period in milliseconds; a stop call within it cancels the task before the app is
     * treated as backgrounded.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 4000;//Tiempo maximo que para volver a foreground


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // Configuración de Picasso
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(4, TimeUnit.SECONDS);

        picassoLruCache = new LruCache(context);

        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttpDownloader(okHttpClient));
        builder.memoryCache(picassoLruCache);
        // Any single failed image load clears the whole memory cache, not just the entry that
        // failed.
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                exception.printStackTrace();
                //Limpiar todos las imagenes que hay en memoria
                clearPicassoCache();
            }
        });
        Picasso built = builder.build();
        built.setIndicatorsEnabled(false);
        built.setLoggingEnabled(false);
        // Picasso accepts a singleton only once, so this must run before anything obtains the
        // default instance.
        Picasso.setSingletonInstance(built);

        FacebookSdk.sdkInitialize(getApplicationContext());

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/ProximaNova-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext loads the secondary dex files before onCreate,
        // and so before any class they contain is needed.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getInputId() {
        return inputId;
    }

    public void setInputId(String inputId) {
        this.inputId = inputId;
    }

    public void setGoToUrl(boolean goToUrl){
        this.goToUrl = goToUrl;
    }
    public boolean goToUrl(){
        return goToUrl;
    }

    /**
     * Any exception from clearing is swallowed, including a null cache if this is called before
     * onCreate.
     */
    public void clearPicassoCache(){
        try {
            picassoLruCache.clear();
        } catch (Exception e){}
    }

    //Reiniciar timer y tarea
    public void startActivityTransitionTimer() {
        // Each call replaces both fields. The task compares itself with the field when it runs, so
        // only the most recently scheduled task can act.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                boolean firstTime;
                synchronized (CoreApp.this) {
                    // A resume that already stopped the timer takes precedence over this run.
                    if (mActivityTransitionTimerTask != this) return;
                    // wasInBackground is read and set under the same lock that
                    // stopActivityTransitionTimer holds. This makes the session event fire once
                    // per background period: a second run without a stop in between sees the flag
                    // already true and sends nothing.
                    firstTime = !wasInBackground;
                    wasInBackground = true;
                }

                if (firstTime) {
                    LogIdoctus.d(TAG, "Me voy a background!");
                    // sessionEnd is seconds since the epoch. The analytics calls happen outside
                    // the lock, so a resume is not blocked while they run.
                    long sessionStart = SettingsConstants.getSessionTimestamp(context);
                    long sessionEnd = System.currentTimeMillis()/1000;

                    JSONObject json = new JSONObject();
                    try {
                        json.put("sessionStart", sessionStart);
                        json.put("sessionEnd", sessionEnd);

                    } catch (JSONException e) {
                    }

                    AnalyticsTracks analytics = new AnalyticsTracks(CoreApp.context);
                    analytics.sendTrazaScreen("/Tiempo de sesion", json);
                    analytics.pushLogs();
                }
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    //Cancelar el timer y terminar la task

    public synchronized void stopActivityTransitionTimer() {
        // Clearing the field makes a run() that has already started see a mismatch and return
        // without marking the app as backgrounded.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
            this.mActivityTransitionTimerTask = null;
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }
        // Si la app volvió de background se envían los logs pendientes
        if(wasInBackground){
            LogIdoctus.d(TAG, "Volví de background!");
            AnalyticsTracks analytics = new AnalyticsTracks(CoreApp.context);
            analytics.pushLogs();
        }
        this.wasInBackground = false;
    }
}
