/*
 * Drives the app under Robolectric through a user's first start: the launcher screen, the log-in
 * form and its refusals, setup, version check and database download, the tutorial and home, and
 * then a relaunch. Later tests begin from a finished first run. They change the saved version
 * preferences or the installed database so that VersionActivity takes another path: SQL updates, a
 * forced replacement, or a background download unpacked from its notification. Two tests make
 * setup fail by changing the account's password through the portal's REST profile call, and put
 * the password back in a finally block so that later log-ins with PASSWORD still work.
 */
package com.cymezo.android.apps.id2.ui;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.views.download.DownloadActivity;
import com.cymezo.core.idoctus.views.download.SetupAppActivity;
import com.cymezo.core.idoctus.views.download.UnPackActivity;
import com.cymezo.core.idoctus.views.download.VersionActivity;
import com.cymezo.core.idoctus.views.download.WalkthroughActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** First run: launcher, log-in, setup, database download and home; then a second launch. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

  @Before
  public void setUp() throws Exception {
    // Runs before every test, so each test starts from the same phone() set-up.
    phone();
  }

  @Test
  public void startScreenOffersRegistrationAndLogIn() throws Exception {
    // With nothing installed, the launcher lands on StartActivity. The relaunch at the end of the
    // first-run test instead goes straight to home.
    Activity start = launch();
    assertEquals(StartActivity.class, start.getClass());
    assertEquals(View.VISIBLE, start.findViewById(R.id.btn_registro).getVisibility());
    assertEquals(View.VISIBLE, start.findViewById(R.id.btn_login).getVisibility());
  }

  @Test
  public void logInRefusesAnEmptyFieldAnUnknownUserAndAWrongPassword() throws Exception {
    Activity login = openLogin();
    // The empty password is asserted at once, with no wait, while the two refusals that follow are
    // awaited for up to 10000 ms each.
    typeAndLogIn(login, USER, "");
    assertEquals(context().getString(R.string.ID_0320_empty_data), lastDialogText());

    typeAndLogIn(login, "nadie@example.com", "x");
    // The error_email string is formatted with the typed address, so the dialog must name exactly
    // the address that was entered.
    assertTrue(waitFor(() -> context().getString(R.string.ID_0320_error_email, "nadie@example.com").equals(lastDialogText()), 10000));

    typeAndLogIn(login, USER, "equivocada");
    assertTrue(waitFor(() -> context().getString(R.string.ID_0320_error_pass).equals(lastDialogText()), 10000));
  }

  @Test
  public void firstRunInstallsTheDatabaseAndShowsHomeThenASecondLaunchGoesStraightHome() throws Exception {
    typeAndLogIn(openLogin(), USER, PASSWORD);
    // Each step must follow the one before: log-in, then setup, then version check, then download,
    // each within its own timeout.
    followTo(SetupAppActivity.class, 20000);
    followTo(VersionActivity.class, 30000);
    followTo(DownloadActivity.class, 20000);
    HomeActivity home = null;
    // The tutorial opens on the way home (before or after home, as the download goes).
    int tutorialPages = 0;
    Activity next = null;
    // The loop stops only once home has been seen and the tutorial has been paged. Each started
    // intent is started in turn, and a null intent fails the assertion instead of looping forever.
    while (home == null || tutorialPages == 0) {
      Intent intent = nextStarted(60000);
      assertTrue("never reached home with the tutorial", intent != null);
      next = start(intent);
      if (next instanceof WalkthroughActivity) {
        ViewPager tutorial = next.findViewById(R.id.tutorial);
        tutorialPages = tutorial.getAdapter().getCount();
        // Pages from the second item to the last. With 7 pages the loop sets items 1 through 6, so
        // the check below expects the pager to rest on item 6.
        for (int page = 1; page < tutorialPages; page++) {
          tutorial.setCurrentItem(page, true);
          pump(100);
        }
        assertEquals(tutorialPages - 1, tutorial.getCurrentItem());
      }
      if (next instanceof HomeActivity) home = (HomeActivity) next;
    }
    assertEquals(7, tutorialPages);
    // A non-empty file at the installed path shows that the download actually wrote the database.
    assertTrue(new File(DBUtils.getInstalledDatabasePath(context())).length() > 0);
    // Gives home time to fill its tiles before their views are read.
    pump(500);
    assertEquals("Medicamentos", ((TextView) home.findViewById(R.id.txt_uno)).getText().toString());
    for (int id : new int[] {R.id.btn_uno, R.id.btn_dos, R.id.btn_tres, R.id.btn_cuatro, R.id.btn_cinco, R.id.btn_seis}) {
      assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
    }
    for (int id : new int[] {R.id.img_uno, R.id.img_dos, R.id.img_tres, R.id.img_cuatro, R.id.img_cinco, R.id.img_seis}) {
      assertTrue("no icon on home's button " + id, ((ImageView) home.findViewById(id)).getDrawable() != null);
    }

    Activity again = launch();
    // The relaunch must reach HomeActivity within 5000 ms, with no start or log-in screen in
    // between.
    assertEquals(HomeActivity.class, start(nextStarted(5000)).getClass());
  }

  /** The password changed meanwhile from another device, through the portal's profile call. */
  private static void passwordChangedElsewhere(String password) throws Exception {
    // setDoOutput together with writing to the output stream sends the form-encoded uid and
    // password as a POST. Any status other than 200 fails the calling test at this point.
    HttpURLConnection c = (HttpURLConnection) new URL("http://ws.clinicportal.example/services/rest/perfilusuario/updatePassword").openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write(("uid=1001&password=" + password).getBytes("UTF-8"));
    assertEquals(200, c.getResponseCode());
  }

  /** A setup whose log-in fails: the password changed on another device after this log-in. */
  private static Activity failedSetup() throws Exception {
    // Logs in with the correct password but holds back the setup intent. The password is changed
    // before setup starts, so setup's own log-in runs against the changed password.
    typeAndLogIn(openLogin(), USER, PASSWORD);
    Intent setup = nextStarted(20000);
    assertEquals(SetupAppActivity.class.getName(), setup.getComponent().getClassName());
    passwordChangedElsewhere("cambiada1");
    Activity a = start(setup);
    // The failure shows as the button bar becoming visible, with the generic connection error in
    // the info text. The returned activity is left in that state, ready for a retry or an exit.
    assertTrue(waitFor(() -> a.findViewById(R.id.ll_botones).getVisibility() == View.VISIBLE, 20000));
    assertEquals(context().getString(R.string.ID_0010_error_conexion_generico),
        ((TextView) a.findViewById(R.id.txt_info_dw)).getText().toString());
    return a;
  }

  @Test
  public void aFailedSetupRetriesOnceTheCauseIsGone() throws Exception {
    // The finally block restores PASSWORD even when an assertion fails. Without it, the next
    // test's log-in would be refused.
    try {
      Activity setup = failedSetup();
      // The password is restored before the retry, so the retried log-in can succeed.
      passwordChangedElsewhere(PASSWORD);
      setup.findViewById(R.id.btn_reintentar).performClick();
      // The retry hides the button bar immediately, which is why this is checked without a wait.
      assertEquals(View.GONE, setup.findViewById(R.id.ll_botones).getVisibility());
      followTo(VersionActivity.class, 30000);
    } finally {
      passwordChangedElsewhere(PASSWORD);
    }
  }

  @Test
  public void aFailedSetupExitsToTheLogIn() throws Exception {
    try {
      failedSetup().findViewById(R.id.btn_salir).performClick();
      // Exiting must go back to the log-in screen and must also clear the username saved in
      // loginPrefs.
      assertEquals(LoginActivity.class, start(nextStarted(5000)).getClass());
      assertEquals(null, context().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("username", null));
    } finally {
      passwordChangedElsewhere(PASSWORD);
    }
  }

  @Test
  public void aLaterVersionCheckAppliesTheServersSqlUpdates() throws Exception {
    firstRun();
    String path = DBUtils.getInstalledDatabasePath(context());
    // As an install of the previous version left it: version 243001, without the update's row,
    // last checked long ago.
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().putString("savedVersionDb", "243001").putLong("lastCheckDDBB", 0).commit();
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
      db.delete("configuracion", "id_configuracion = 'novedades'", null);
    }

    start(new Intent(context(), VersionActivity.class));
    followTo(HomeActivity.class, 20000);
    // Runs the service that VersionActivity queued. That service applies the SQL that takes the
    // saved version to 243002.
    runNextService(20000);
    assertTrue(waitFor(() -> "243002".equals(context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb", "")), 20000));
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT epigrafe_contenido FROM configuracion WHERE id_configuracion = 'novedades'", null)) {
      assertTrue(c.moveToFirst());
      assertEquals("Novedades", c.getString(0));
    }
  }

  @Test
  public void aDatabaseBelowTheAppsMinimumMustBeReplaced() throws Exception {
    firstRun();
    // a doc alert that only the old database holds is carried over with its tags and times
    try (SQLiteDatabase installed = SQLiteDatabase.openDatabase(DBUtils.getInstalledDatabasePath(context()), null, SQLiteDatabase.OPEN_READWRITE)) {
      // Inserts row 4999, which exists only in this database, with its tags and its created and
      // changed times set, so the replacement can be shown to carry it over.
      installed.execSQL("INSERT INTO docalerts (id, titulo, autor, orden, leido, etiquetas, created, changed) VALUES (4999, 'Asma grave', 'Ruiz A', 9, 0, 'asma', 1700000000, 1700000500)");
    }
    // A saved version of 230000 is what sends VersionActivity into the mandatory update dialog.
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().putString("savedVersionDb", "230000").commit();

    start(new Intent(context(), VersionActivity.class));
    String mandatory = context().getString(R.string.ID_1200_actualizacion_bd_obligatoria);
    assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && mandatory.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 20000));
    // Accepting the dialog leads to DownloadActivity and then home, with up to 60000 ms allowed
    // for the download.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    followTo(DownloadActivity.class, 10000);
    followTo(HomeActivity.class, 60000);
    try (SQLiteDatabase installed = SQLiteDatabase.openDatabase(DBUtils.getInstalledDatabasePath(context()), null, SQLiteDatabase.OPEN_READONLY);
         Cursor c = installed.rawQuery("SELECT etiquetas, created, changed FROM docalerts WHERE id = 4999", null)) {
      assertTrue(c.moveToFirst());
      assertEquals("asma", c.getString(0));
      assertEquals(1700000000L, c.getLong(1));
      assertEquals(1700000500L, c.getLong(2));
    }
  }

  @Test
  public void aNewerDatabaseIsDownloadedInTheBackgroundAndUnpackedFromItsNotification() throws Exception {
    firstRun();
    try (SQLiteDatabase installed = SQLiteDatabase.openDatabase(DBUtils.getInstalledDatabasePath(context()), null, SQLiteDatabase.OPEN_READWRITE)) {
      // A marker table that no download contains. If it is gone afterwards, the file was replaced
      // rather than updated in place.
      installed.execSQL("CREATE TABLE copia_anterior (x)");
    }
    // An install of an older version that the server offers to replace, last checked long ago.
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().putString("savedVersionDb", "242001")
        .putString("versionSDcardDB", "242001").putLong("lastCheckDDBB", 0).commit();

    start(new Intent(context(), VersionActivity.class));
    followTo(HomeActivity.class, 20000);
    runNextService(20000);
    NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    // The background download announces itself as notification 18. That notification's content
    // intent is the one the test follows.
    assertTrue(waitFor(() -> shadowOf(notifications).getNotification(18) != null, 30000));
    Intent[] tap = shadowOf(shadowOf(notifications).getNotification(18).contentIntent).getSavedIntents();
    // The last intent saved in the notification's PendingIntent is started and must open
    // UnPackActivity, which then unpacks the download and returns to home.
    assertEquals(UnPackActivity.class, start(tap[tap.length - 1]).getClass());
    followTo(HomeActivity.class, 30000);
    assertEquals("243002", context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb", ""));
    // the new database took the installed one's place
    try (SQLiteDatabase installed = SQLiteDatabase.openDatabase(DBUtils.getInstalledDatabasePath(context()), null, SQLiteDatabase.OPEN_READONLY);
         Cursor c = installed.rawQuery("SELECT count(*) FROM sqlite_master WHERE name = ?", new String[] {"copia_anterior"})) {
      c.moveToFirst();
      // A count of 0 for the marker table proves the new file took the installed one's place.
      assertEquals(0, c.getInt(0));
    }
  }
}
