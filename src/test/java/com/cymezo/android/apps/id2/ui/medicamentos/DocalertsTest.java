/*
 * Robolectric tests that drive the doc alert screens as a user would, each starting from firstRun
 * and reaching the alert list, the detail activity, the speciality tab, the home carousel viewer,
 * a module's alert search or the database re-download. Rows are found by their exact title through
 * rowTitled. Server state is read back through serverList in readOnServer, and the installed
 * database is queried directly in inDatabase. newProcess runs once before the class and again
 * before and after every test, so no test builds on what another left behind.
 */
package com.cymezo.android.apps.id2.ui.medicamentos;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.views.docalerts.BuscadorDocalertsFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailActivity;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertsByEspecFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The doc alerts from the home button, one alert, by speciality, their star, a module's search, and a new database. */
@RunWith(RobolectricTestRunner.class)
public class DocalertsTest {

  /**
   * Runs once before the first test, so the class does not start from state that a test class run
   * earlier in the same JVM left in place.
   */
  @org.junit.BeforeClass
  public static void afterOtherClasses() throws Exception {
    com.cymezo.android.apps.id2.TestApp.newProcess();
  }

  /** Also before: the last test's background work may have made them again for its phone. */
  @org.junit.Before
  @org.junit.After
  public void tearDown() throws Exception {
    com.cymezo.android.apps.id2.TestApp.newProcess();
  }

  /**
   * Returns the adapter position whose title equals the given one exactly. DocAlert items give
   * their title, and every other item is cast to Especialidad, so one helper serves both the alert
   * list and the speciality tab; any other item type throws ClassCastException. When nothing
   * matches, the AssertionError lists every title seen, each followed by "; ", so the failure
   * shows what the list actually held.
   */
  static int rowTitled(ListView list, String title) {
    StringBuilder seen = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      String t = item instanceof DocAlert ? ((DocAlert) item).getTitle() : ((Especialidad) item).getEspecialidad();
      if (title.equals(t)) return i;
      seen.append(t).append("; ");
    }
    throw new AssertionError(title + " not among " + seen);
  }

  /**
   * Opens the list from home button btn_cinco and taps the amoxicillin alert. It checks that the
   * started intent targets DocalertDetailActivity and that the detail shows the same title. It
   * then switches the same list to specialities and checks that Cardiología leads to a list
   * holding the anticoagulant alert.
   */
  @Test
  public void myAlertsOpenOneAlertAndTheSpecialityTabListsItsAlerts() throws Exception {
    HomeActivity home = firstRun();
    DocalertsListFragment alerts = UserSteps.openFromHome(home, R.id.btn_cinco, DocalertsListFragment.class);
    ListView list = alerts.getView().findViewById(R.id.lista);
    String title = "Amoxicilina a dosis altas frente a dosis estándar en la otitis media aguda";
    // The click passes a null view and id 0; only the position found by rowTitled matters to the
    // assertions.
    list.performItemClick(null, rowTitled(list, title), 0);
    Intent open = nextStarted(3000);
    assertEquals(DocalertDetailActivity.class.getName(), open.getComponent().getClassName());
    Activity detail = start(open);
    pump(500);
    assertEquals(title, ((TextView) detail.findViewById(R.id.title_docalert)).getText().toString());

    // The test reuses the same ListView object after the tab switch and relies on it now holding
    // Especialidad rows, which rowTitled reads through its cast.
    alerts.getView().findViewById(R.id.boton_especialidades).performClick();
    pump(300);
    list.performItemClick(null, rowTitled(list, "Cardiología"), 0);
    pump(500);
    DocalertsByEspecFragment byEspec = (DocalertsByEspecFragment) shown(home);
    ListView cardio = byEspec.getView().findViewById(R.id.lista);
    // No assertion wraps this call, because rowTitled itself fails the test when the alert is not
    // in the cardiology list.
    rowTitled(cardio, "Anticoagulantes orales directos frente a warfarina en la fibrilación auricular del anciano");
  }

  @Test
  public void tappingTheHomeCarouselOpensItsAlertsToSwipeThroughAndMarksThemRead() throws Exception {
    HomeActivity home = firstRun();
    androidx.viewpager.widget.ViewPager carousel = home.findViewById(R.id.pager);
    // At least two pages are needed so that the swipe below lands on a different page.
    assertTrue(carousel.getAdapter().getCount() >= 2);
    carousel.getChildAt(0).performClick();
    Intent open = nextStarted(3000);
    java.util.ArrayList<Integer> ids = open.getIntegerArrayListExtra("ids");
    Activity viewer = start(open);
    pump(500);
    androidx.viewpager.widget.ViewPager pages = viewer.findViewById(R.id.pager);
    assertEquals(ids.size(), pages.getAdapter().getCount());
    // Wraps to the first page when the viewer opened on the last one. With two ids and current
    // item 1, (1 + 1) % 2 = 0.
    int next = (pages.getCurrentItem() + 1) % ids.size();
    pages.setCurrentItem(next);
    pump(500);
    // Calling instantiateItem and then finishUpdate is the PagerAdapter call pair that hands back
    // the page fragment at that position, so its view can be read.
    androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) pages.getAdapter().instantiateItem(pages, next);
    pages.getAdapter().finishUpdate(pages);
    String shown = ((TextView) page.getView().findViewById(R.id.title_docalert)).getText().toString();
    assertTrue(shown.length() > 0);
    // "current" is the index, within the "ids" list, of the alert that was tapped; it defaults to
    // 0 when the intent lacks the extra. The id at that index is the one expected to come back
    // read.
    int tapped = ids.get(open.getIntExtra("current", 0));
    // Polled with waitFor rather than checked once, since the read mark is expected to reach the
    // server only some time after the viewer opens.
    assertTrue("the server's list does not give alert " + tapped + " back read", waitFor(() -> readOnServer(tapped), 5000));
  }

  /** Whether the user's alert list, asked for as the list screen asks, gives the alert back read. */
  static boolean readOnServer(int alert) {
    // The first entry with the given id decides the result. optInt yields 0 for a missing "leido",
    // so an entry without the field counts as unread, and an id absent from the list returns
    // false.
    org.json.JSONArray list = serverList("/services/rest/docalerts/getMyDocalerts.json");
    for (int i = 0; i < list.length(); i++) {
      if (list.optJSONObject(i).optInt("id") == alert) return list.optJSONObject(i).optInt("leido") == 1;
    }
    return false;
  }

  /**
   * Taps the favourites menu twice on the detail activity. The favourite is read straight from the
   * local store through FavoritosNotasTest.favorito under type "docalert" and id 4001: present
   * after the first tap, gone after the second.
   */
  @Test
  public void theStarOnAnAlertMarksItAsAFavouriteAndAgainClearsIt() throws Exception {
    HomeActivity home = firstRun();
    DocalertsListFragment alerts = UserSteps.openFromHome(home, R.id.btn_cinco, DocalertsListFragment.class);
    ListView list = alerts.getView().findViewById(R.id.lista);
    list.performItemClick(null, rowTitled(list, "Amoxicilina a dosis altas frente a dosis estándar en la otitis media aguda"), 0);
    Activity detail = start(nextStarted(3000));
    pump(500);
    UserSteps.menu(detail, R.id.menu_favoritos);
    assertNotNull(FavoritosNotasTest.favorito("docalert", 4001));
    UserSteps.menu(detail, R.id.menu_favoritos);
    org.junit.Assert.assertNull(FavoritosNotasTest.favorito("docalert", 4001));
  }

  @Test
  public void theAcneModulesAlertSearchFindsOnlyItsOwnAlertsAndOpensOne() throws Exception {
    HomeActivity home = firstRun();
    grantZone("acne");
    FragmentActivity acne = com.cymezo.android.apps.id2.ui.ModulesSupport.downloadAndOpen(home, "idoctus://acne",
        new com.cymezo.android.apps.idoctus.acne.AcnePreferences(), com.cymezo.android.apps.idoctus.acne.views.homeacne.AcneHome.class);
    pump(500);
    acne.findViewById(R.id.btn_uno).performClick();
    pump(500);
    shown(acne).getView().findViewById(R.id.ll_buscador).performClick();
    pump(500);
    assertTrue(shown(acne) instanceof BuscadorDocalertsFragment);
    ListView found = shown(acne).getView().findViewById(R.id.listSearch);
    UserSteps.type(acne, R.id.texto_buscado, "vacunación");
    // "vacunación" matches the vaccination alert that the last test of this class finds in the
    // general search, so zero rows here shows the module search keeps to its own alerts.
    assertEquals(0, found.getAdapter().getCount());
    UserSteps.type(acne, R.id.texto_buscado, "isotretino");
    assertEquals(1, found.getAdapter().getCount());
    // Clearing the box and typing the same text again checks that the search runs again and gives
    // the same single row, rather than staying on the empty state.
    UserSteps.type(acne, R.id.texto_buscado, "");
    UserSteps.type(acne, R.id.texto_buscado, "isotretino");
    assertEquals("the same search typed again after clearing it", 1, found.getAdapter().getCount());
    String title = "Isotretinoína oral en el acné moderado: seguridad a largo plazo";
    found.performItemClick(null, rowTitled(found, title), 0);
    pump(500);
    // Inside the module the detail opens as a fragment in the same activity, not as
    // DocalertDetailActivity.
    assertTrue(shown(acne) instanceof DocalertDetailFragment);
    assertEquals(title, ((TextView) acne.findViewById(R.id.title_docalert)).getText().toString());
  }

  /**
   * Opens the installed database read-only at the path DBUtils reports and tells whether a
   * docalerts row has the id, which is bound as a string argument. try-with-resources closes the
   * cursor and the database both on return and on an exception.
   */
  static boolean inDatabase(int alert) {
    try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
        com.cymezo.core.idoctus.common.utils.DBUtils.getInstalledDatabasePath(context()), null,
        android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = db.rawQuery("SELECT id FROM docalerts WHERE id = ?", new String[] {String.valueOf(alert)})) {
      return c.moveToFirst();
    }
  }

  /** An alert the sync added to the database (5001, not in the database download) is kept, and found, after the database is downloaded again. */
  @Test
  public void anAlertTheSyncBroughtIsKeptWhenTheDatabaseIsDownloadedAgain() throws Exception {
    firstRun();
    // Waits for the sync started by first run to write alert 5001; it must be in the database
    // before the re-download for the later check to mean anything.
    assertTrue(waitFor(() -> inDatabase(5001), 30000));
    // A database below the app's minimum: the app must download the server's and install it.
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().putString("savedVersionDb", "230000").commit();
    // With the lowered stored version, VersionActivity must bring up a dialog carrying the
    // mandatory database update text.
    start(new Intent(context(), com.cymezo.core.idoctus.views.download.VersionActivity.class));
    String mandatory = context().getString(R.string.ID_1200_actualizacion_bd_obligatoria);
    assertTrue(waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null && mandatory.equals(
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 20000));
    // Accepting with the positive button goes ahead with the download; followTo then waits up to
    // 60000 for home.
    org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    HomeActivity home = followTo(HomeActivity.class, 60000);
    // The stored version must now read "243002", and alert 5001 must still be present even though
    // the download does not carry it.
    assertEquals("243002", context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb", ""));
    assertTrue(inDatabase(5001));

    // The search row is matched by its unaccented text, while the detail title is compared with
    // the accented form.
    FragmentActivity search = UserSteps.searchAndOpen(home, "pauta", "Nueva pauta de vacunacion frente a la gripe en la infancia");
    assertEquals("Nueva pauta de vacunación frente a la gripe en la infancia",
        ((TextView) search.findViewById(R.id.title_docalert)).getText().toString());
  }
}
