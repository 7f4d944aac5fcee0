package com.cymezo.android.apps.id2.ui;

import static com.cymezo.android.apps.id2.TestApp.*;

import android.os.Bundle;

import com.cymezo.core.idoctus.common.settings.ModulePreferences;
import com.cymezo.core.idoctus.common.utils.DBUtils;

import java.io.File;

/** Content modules: steps a user's device takes around the modules. */
public final class ModulesSupport {

  private ModulesSupport() {}

  /** A home tile's action, as HomeFragment/AppskcsListFragment hand it to the host. */
  static void tapAction(HomeActivity home, String action) {
    home.loadAccion(action, new Bundle());
  }

  /** Waits for a module's database to be installed at the version wanted. */
  static boolean waitInstalled(ModulePreferences prefs, String version, long ms) throws InterruptedException {
    return waitFor(() -> version.equals(prefs.getVersionDB(context())), ms);
  }

  /** The text of the app's last custom toast (Utils.showCustomToast), or null. */
  static String lastToastText() {
    android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
    if (t == null || t.getView() == null) return null;
    android.widget.TextView v = t.getView().findViewById(com.cymezo.core.idoctus.R.id.text_notif);
    return v == null ? null : v.getText().toString();
  }

  static File moduleDb(String name) {
    return new File(DBUtils.getInstallationDirectory(context()), name);
  }

  /**
   * The module opened from the home action: the opener starts the download the first time (the
   * service run as the system does), and then, once installed, the module's home.
   */
  public static <T extends android.app.Activity> T downloadAndOpen(HomeActivity home, String action,
      ModulePreferences prefs, Class<T> homeClass) throws Exception {
    drainStarted();
    tapAction(home, action);
    start(nextStarted(5000));
    runNextService(5000);
    if (!waitInstalled(prefs, "1", 30000)) throw new AssertionError("module not installed");
    tapAction(home, action);
    return followTo(homeClass, 10000);
  }
}
