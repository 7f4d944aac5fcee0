/*
 * Sets up the application process. On creation it stores the application context in a static
 * field, starts a Firebase Remote Config fetch, registers four module configurations with the
 * module downloader, loads native libraries for React Native and subscribes to process lifecycle
 * events. The React Native host built here gives the React runtime its native packages and its JS
 * entry module. Whenever the whole process returns to the foreground, resumed fetches
 * notifications using the stored context, so that context must be set before the observer is
 * added.
 */
package com.cymezo.android.apps.id2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cymezo.android.apps.id2.react.IdoctusReactPackage;
import com.cymezo.android.apps.idoctus.acne.AcnePreferences;
import com.cymezo.android.apps.idoctus.acne.download.DownloadAcneProcessService;
import com.cymezo.android.apps.idoctus.covid.CovidPreferences;
import com.cymezo.android.apps.idoctus.covid.download.DownloadCovidProcessService;
import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.android.apps.idoctus.gtam.download.DownloadGtamProcessService;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.android.apps.idoctus.vacunas.download.DownloadVacunasProcessService;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.modulos.ModuleConfiguration;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDonwloader;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.tools.CoreApp;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.Arrays;
import java.util.List;

import org.pgsqlite.SQLitePluginPackage;
import org.reactnative.camera.RNCameraPackage;

public class MainApplication extends CoreApp implements ReactApplication, LifecycleObserver {

  private static final String TAG = MainApplication.class.getSimpleName();

  /**
   * Static so that getAppContext works from code without an Application reference. It stays null
   * until onCreate has run.
   */
  private static Context context;
  /**
   * Set in initRemoteConfig. Before onCreate it is null, and getFirebaseRemoteConfig returns that
   * null.
   */
  private FirebaseRemoteConfig mFirebaseRemoteConfig;

  /**
   * Created with the application as owner. The React runtime asks it for the developer-support
   * switch, the native packages and the entry module name.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // False means the bundled JS runs without the developer menu or a connection to the
      // packager.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each package registers its native modules and views with the JS side. JS code can only
      // reach native features whose package is listed here.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new RNCWebViewPackage(),
          new RNGestureHandlerPackage(),
          new RNCameraPackage(),
          new IdoctusReactPackage(),
          new SQLitePluginPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      // Name of the JS entry module, index, used when the bundle is resolved.
      return "index";
    }
  };

  /**
   * Builds one ModuleConfiguration per feature module and publishes all of them through a static
   * array on ModuleDonwloader, replacing any earlier array. Each entry ties together an access
   * flag, the module's preferences object, the preference key for its last update time and the
   * service class that downloads it. The array order is vacunas, gtam, acne, covid.
   */
  protected void initCore() {
    /* Configuración de los modulos */
    ModuleConfiguration confVacunas = new ModuleConfiguration();
    confVacunas.flagAccesoAlModulo = "modulo_vacunas";
    confVacunas.preferenciasModulo = new VacunasPreferences();
    confVacunas.preferenciaUltimoUpdate = "lastVacunasModuloUpdate";
    confVacunas.servicioDownload = DownloadVacunasProcessService.class;

    ModuleConfiguration confGTAM = new ModuleConfiguration();
    confGTAM.flagAccesoAlModulo = "gtam";
    confGTAM.preferenciasModulo = new GtamPreferences();
    confGTAM.preferenciaUltimoUpdate = "lastGtamModuloUpdate";
    confGTAM.servicioDownload = DownloadGtamProcessService.class;

    ModuleConfiguration confAcne = new ModuleConfiguration();
    confAcne.flagAccesoAlModulo = "acne";
    confAcne.preferenciasModulo = new AcnePreferences();
    confAcne.preferenciaUltimoUpdate = "lastAcneModuloUpdate";
    confAcne.servicioDownload = DownloadAcneProcessService.class;

    ModuleConfiguration confCovid = new ModuleConfiguration();
    confCovid.flagAccesoAlModulo = "covid";
    confCovid.preferenciasModulo = new CovidPreferences();
    confCovid.preferenciaUltimoUpdate = "lastCovidModuloUpdate";
    confCovid.servicioDownload = DownloadCovidProcessService.class;

    ModuleDonwloader.modulesConfigurations = new ModuleConfiguration[]{
        confVacunas,
        confGTAM,
        confAcne,
        confCovid
    };
  }

  /* Firebase Remote Config */
  private void initRemoteConfig() {
    //Firebase remote config activation
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    // Values from this XML resource are returned until fetched values have been activated.
    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    // Caché de la remote config de 12hs
    mFirebaseRemoteConfig.fetch(43200)
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(@NonNull Task<Void> task) {
            if (task.isSuccessful()) {
              // activate makes the fetched values visible to getters. Until then, reads return the
              // defaults or values activated earlier.
              mFirebaseRemoteConfig.activate();
              LogIdoctus.d(TAG, "[Firebase Remote Config] Fetched successfully!!!");
            } else {
              LogIdoctus.w(TAG, "[Firebase Remote Config] Problem fetching data!!!");
            }
          }
        });
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Stored first so that resumed, which can fire once the observer is registered, never uses a
    // null context.
    context = getApplicationContext();

    /* Firebase Remote Config */
    initRemoteConfig();

    /* Inicialización de los modulos */
    initCore();

    // Loads the native libraries React Native depends on. This must happen before the React host
    // creates its instance.
    SoLoader.init(this, /* native exopackage */ false);

    // Registering with ProcessLifecycleOwner means started and resumed follow the whole process
    // entering the foreground, not each activity.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  public static Context getAppContext() {
    return context;
  }

  public FirebaseRemoteConfig getFirebaseRemoteConfig() {
    return mFirebaseRemoteConfig;
  }

  public int getFirebaseCacheExpiration() {
    return 0;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void started() {
    LogIdoctus.d("SampleLifeCycle", "ON_START");
  }

  /**
   * Runs once per return of the app to the foreground, so notifications are refreshed on every
   * such transition.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public void resumed() {
    LogIdoctus.d("SampleLifeCycle", "ON_RESUME");

    //Cada vez que pase a primer plano la aplicación de Idoctus
    NotificationsHelper.fetchNotificaciones(context);
  }
}
