package com.cymezo.android.apps.id2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.core.idoctus.common.IdoctusWS;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import replacement.device.Phone;

/** Drives the app as a user does: from the manifest's launcher, through the replacement server. */
public final class TestApp {

  public static final String USER = "ana@example.com";
  public static final String PASSWORD = "secreto1";

  private TestApp() {}

  public static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /** A phone's state: network, storage, permissions. */
  public static void phone() throws Exception {
    Phone.setUp();
  }

  /**
   * A new process for the app: its process-wide singletons (the image cache, the local store's and
   * the acne module's database helpers) start empty, as when a phone starts the app; each test's
   * phone has its own files folder.
   */
  public static void newProcess() throws Exception {
    // Before the first test of a JVM there is no main looper, and Picasso cannot be loaded yet.
    if (android.os.Looper.getMainLooper() != null) {
      java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
      singleton.setAccessible(true);
      singleton.set(null, null);
    }
    for (Class<?> c : new Class<?>[] {com.cymezo.core.idoctus.model.db.LocalSQLiteHelper.class,
        com.cymezo.core.idoctus.model.db.DatabaseManagerLocal.class,
        com.cymezo.android.apps.idoctus.acne.io.db.AcneSQLiteHelper.class,
        com.cymezo.android.apps.idoctus.acne.io.db.DatabaseManagerAcne.class}) {
      for (java.lang.reflect.Field f : c.getDeclaredFields()) {
        int m = f.getModifiers();
        if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && !f.getType().isPrimitive()) {
          f.setAccessible(true);
          f.set(null, null);
        }
      }
    }
  }

  /** Starts the activity that the manifest declares as MAIN/LAUNCHER, in a new process. */
  public static Activity launch() throws Exception {
    newProcess();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
    List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(main, 0);
    assertEquals(1, found.size());
    return start(main.setClassName(context(), found.get(0).activityInfo.name));
  }

  /** The screens started in this test. */
  private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

  /** Builds and shows the activity an intent resolves to, as the system would. */
  @SuppressWarnings("unchecked")
  public static Activity start(Intent intent) throws Exception {
    String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
    if (name == null) {
      ResolveInfo ri = context().getPackageManager().resolveActivity(intent, 0);
      assertNotNull("no activity answers " + intent, ri);
      name = ri.activityInfo.name;
    }
    Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
    screens.removeIf(screen -> screen.get().getApplication() != context());
    ActivityController<? extends Activity> next = Robolectric.buildActivity(c, intent).setup();
    screens.add(next);
    return next.get();
  }

  /** Destroys the screens that finished, as the system does once the screen in front settles. */
  public static void destroyFinished() {
    for (ActivityController<? extends Activity> screen : screens) {
      if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
        screen.pause().stop().destroy();
      }
    }
  }

  /** The back key on the screen in front: it closes, and the given screen under it comes back to the front. */
  public static void backTo(Activity under) {
    screens.get(screens.size() - 1).get().onBackPressed();
    for (ActivityController<? extends Activity> screen : screens) {
      if (screen.get() == under) screen.pause().stop().restart().resume();
    }
    destroyFinished();
  }

  /** Runs the main looper, and lets background threads (network, downloads) work, for ms. */
  public static void pump(long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    do {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    } while (System.currentTimeMillis() < end);
  }

  public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
    long end = System.currentTimeMillis() + ms;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      pump(50);
    }
    return true;
  }

  /** The next activity the app asked to start, waited for. */
  public static Intent nextStarted(long ms) throws InterruptedException {
    Intent[] next = new Intent[1];
    waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
    return next[0];
  }

  /** Runs the next service the app started, as the system would, and gives it back. */
  @SuppressWarnings("unchecked")
  public static Service runNextService(long ms) throws Exception {
    Intent[] next = new Intent[1];
    waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null, ms);
    assertNotNull("no service started", next[0]);
    Class<? extends Service> c = (Class<? extends Service>) Class.forName(next[0].getComponent().getClassName());
    return Robolectric.buildService(c, next[0]).create().startCommand(0, 1).get();
  }

  /** Follows the screens the app opens one after another until one of the given class shows. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T followTo(Class<T> target, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      Intent next = nextStarted(end - System.currentTimeMillis());
      if (next == null) break;
      Activity a = start(next);
      if (target.isInstance(a)) return (T) a;
    }
    throw new AssertionError("never reached " + target.getSimpleName());
  }

  /** Forgets the screens and services the app asked for so far (e.g. the first run's). */
  public static void drainStarted() {
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
  }

  /** An access zone as a successful access code leaves it (appPreferences int zone = 1). */
  public static void grantZone(String zone) {
    context().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).edit().putInt(zone, 1).commit();
  }

  /** The fragment in the activity's container. */
  public static Fragment shown(Activity activity) {
    return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** Waits until the container shows a fragment of the given class, with its view, and returns it. */
  @SuppressWarnings("unchecked")
  public static <T extends Fragment> T waitShown(Activity activity, Class<T> type) throws Exception {
    if (!waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null, 10000)) {
      throw new AssertionError("never shown: " + type.getSimpleName() + ", shown: " + shown(activity));
    }
    pump(300);
    return (T) shown(activity);
  }

  /** A list of the fragment's view. */
  public static ListView list(Fragment f, int id) {
    return f.getView().findViewById(id);
  }

  /** Taps a list's row at the position (the row built as the list builds it). */
  public static void tapRow(AdapterView<?> list, int position) throws Exception {
    list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    pump(500);
  }

  /** Taps the row of a list whose view shows the given text. */
  public static void tapRow(AdapterView<?> list, String text) throws InterruptedException {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (shows(row, text)) {
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        pump(300);
        return;
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  /** Whether the view, or one of its children, shows the text. */
  public static boolean shows(View view, String text) {
    if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
      }
    }
    return false;
  }

  /** The text of the dialog the app shows last (Utils.alerta and the like). */
  public static String lastDialogText() {
    Dialog d = ShadowDialog.getLatestDialog();
    if (d == null || !d.isShowing()) return null;
    TextView t = d.findViewById(R.id.contenido);
    return t == null ? null : t.getText().toString();
  }

  /** Opens the log-in screen from the start screen, as the "Acceso" button does. */
  public static Activity openLogin() throws Exception {
    Activity start = launch();
    start.findViewById(R.id.btn_login).performClick();
    return start(nextStarted(5000));
  }

  public static void typeAndLogIn(Activity login, String user, String password) {
    ((EditText) login.findViewById(R.id.input_user)).setText(user);
    ((EditText) login.findViewById(R.id.input_pass)).setText(password);
    login.findViewById(R.id.btn_login).performClick();
  }

  /** The signed-in user's list from the server, asked for with the credentials the app keeps. */
  public static JSONArray serverList(String path) {
    try {
      android.content.SharedPreferences login = context().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
      HttpURLConnection c = (HttpURLConnection) new URL(new IdoctusWS(context()).getUrlWebService(path)).openConnection();
      c.setDoOutput(true);
      c.getOutputStream().write(("usermail=" + URLEncoder.encode(login.getString("username", ""), "UTF-8")
          + "&password=" + URLEncoder.encode(login.getString("password_cypher", ""), "UTF-8")).getBytes("UTF-8"));
      return new JSONArray(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** The whole first run of a new user, from the launcher to the home screen. */
  public static HomeActivity firstRun() throws Exception {
    phone();
    typeAndLogIn(openLogin(), USER, PASSWORD);
    HomeActivity home = followTo(HomeActivity.class, 60000);
    pump(500);
    destroyFinished();
    return home;
  }
}
