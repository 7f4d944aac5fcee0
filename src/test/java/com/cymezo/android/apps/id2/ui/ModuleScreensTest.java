/*
 * Walks through the screens inside the COVID and vaccines modules after a first run and a module
 * download: menus and child menus, infographics, tools, sharing, search, doc-alert lists, the ad
 * banner and the trace upload. Each test reaches its module through openCovid or openVaccines,
 * both of which go through firstRun and downloadAndOpen. From there it taps views and list rows
 * and reads the fragment that shown returns after each step. Between steps, back stacks are popped
 * and drainStarted is called, so that nextStarted returns only the intent the next tap starts.
 */
package com.cymezo.android.apps.id2.ui;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.ModulesSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.idoctus.covid.CovidPreferences;
import com.cymezo.android.apps.idoctus.covid.views.documentacion.CovidDetailFragment;
import com.cymezo.android.apps.idoctus.covid.views.homecovid.CovidHome;
import com.cymezo.android.apps.idoctus.covid.views.menu.ModuleMenuFragment;
import com.cymezo.core.idoctus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The content modules' own screens, reached from the main home as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {

  /**
   * The module's own R class, not the imported core R, holds the ids of the module's home buttons,
   * so they are qualified with the module's package.
   */
  private static final int COVID_BTN_UNO = com.cymezo.android.apps.idoctus.covid.R.id.btn_uno;

  /**
   * COVID needs no zone, unlike the vaccines module, so no grantZone call comes before
   * downloadAndOpen.
   */
  private static CovidHome openCovid() throws Exception {
    HomeActivity home = firstRun();
    CovidHome covid = downloadAndOpen(home, "idoctus://covid/home", new CovidPreferences(), CovidHome.class);
    pump(500);
    return covid;
  }

  /**
   * Clicks the view and then gives its work 500 ms of pump before the caller checks the result.
   */
  private static void tap(FragmentActivity a, int id) throws Exception {
    a.findViewById(id).performClick();
    pump(500);
  }

  @Test
  public void theCovidMenuOpensAChildMenuAnInfographicAndATool() throws Exception {
    CovidHome covid = openCovid();
    tap(covid, COVID_BTN_UNO);   // clinical management: a child menu
    assertEquals(ModuleMenuFragment.class, shown(covid).getClass());
    ListView rows = list(shown(covid), R.id.lista);
    // The clinical management child menu lists 4 rows; the row at index 2 is the diagnostic tests
    // infographic.
    assertEquals(4, rows.getAdapter().getCount());
    tapRow(rows, 2);   // diagnostic tests: an infographic
    assertEquals(CovidDetailFragment.class, shown(covid).getClass());

    // Popping inclusively from null empties the whole back stack and returns to the module's home.
    // drainStarted then drops earlier intents, so the next intent read is the tool's.
    covid.getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    pump(300);
    drainStarted();
    tap(covid, com.cymezo.android.apps.idoctus.covid.R.id.btn_tres);   // tools
    tapRow(list(shown(covid), R.id.lista), 0);   // CURB-65
    Intent tool = nextStarted(5000);
    // The tool is opened by its numeric id, with the module name passed as the modulo extra.
    assertEquals(281, tool.getIntExtra("id", 0));
    assertEquals("covid", tool.getStringExtra("modulo"));
  }

  @Test
  public void covidPatientMaterialGoesByWhatsAppAndProfessionalDocumentsByEMail() throws Exception {
    CovidHome covid = openCovid();
    drainStarted();
    tap(covid, com.cymezo.android.apps.idoctus.covid.R.id.btn_dos);   // patient information
    tapRow(list(shown(covid), R.id.lista), 0);
    android.view.View button = shown(covid).getView().findViewById(R.id.button_compartir);
    assertTrue(button.isShown());
    button.performClick();
    Intent share = nextStarted(5000);
    // Patient material is shared through an intent bound to the WhatsApp package, and its text
    // must contain the document's heading.
    assertEquals("com.whatsapp", share.getPackage());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("*Medidas de prevención en el domicilio*"));

    covid.getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    pump(300);
    tap(covid, com.cymezo.android.apps.idoctus.covid.R.id.btn_seis);   // documents for professionals
    tapRow(list(shown(covid), R.id.lista), 0);
    Fragment doc = shown(covid);
    assertTrue(doc.getView().findViewById(R.id.button_compartir).isShown());
    // Runs twice on the same document: a malformed address must produce the error toast, and a
    // valid one the success toast. c[0] is used as the assertion message, so a failure names the
    // address that was tried.
    for (String[] c : new String[][] {{"no-es-un-correo", "Ha ocurrido un error"}, {"colega@example.com", "El email se ha enviado correctamente"}}) {
      doc.getView().findViewById(R.id.button_compartir).performClick();
      // Each pass clicks share again and takes the newest dialog, so the address is typed into a
      // fresh dialog each time.
      android.app.Dialog dialog = ShadowDialog.getLatestDialog();
      ((android.widget.EditText) dialog.findViewById(R.id.mail)).setText(c[0]);
      dialog.findViewById(R.id.boton_ok).performClick();
      assertTrue(c[0], waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
  }

  private static Fragment search(FragmentActivity a, String text) throws Exception {
    // Takes the search fragment before typing, and this is the fragment that is returned.
    Fragment f = shown(a);
    ((android.widget.EditText) f.getView().findViewById(R.id.texto_buscado)).setText(text);
    // Advances the main looper by 400 ms so that delayed work posted for the typed text can run
    // before results are read.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    pump(300);
    return f;
  }

  @Test
  public void covidSearchFindsItsContentAndItsDocAlerts() throws Exception {
    CovidHome covid = openCovid();
    tap(covid, com.cymezo.android.apps.idoctus.covid.R.id.ll_buscador);
    ListView results = list(search(covid, "CUARENTENA"), R.id.listSearch);
    assertEquals(1, results.getAdapter().getCount());
    tapRow(results, 0);
    assertEquals(CovidDetailFragment.class, shown(covid).getClass());

    // A single pop goes back one step, from the detail to the search screen, so the second search
    // reuses that screen.
    covid.getSupportFragmentManager().popBackStackImmediate();
    pump(300);
    results = list(search(covid, "RECUERDO"), R.id.listSearch);
    assertEquals(1, results.getAdapter().getCount());
    tapRow(results, 0);
    assertEquals(com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment.class, shown(covid).getClass());
  }

  @Test
  public void covidUpdatesListTheModulesDocAlerts() throws Exception {
    CovidHome covid = openCovid();
    tap(covid, com.cymezo.android.apps.idoctus.covid.R.id.btn_cuatro);
    assertEquals(com.cymezo.android.apps.idoctus.covid.views.docalerts.DocalertsCovidFragment.class, shown(covid).getClass());
    ListView rows = list(shown(covid), R.id.lista);
    // The doc-alert list fills after it is shown, so its single row is awaited rather than counted
    // at once.
    assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1, 5000));
    tapRow(rows, 0);
    assertEquals(com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment.class, shown(covid).getClass());
  }

  private static com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome openVaccines() throws Exception {
    HomeActivity home = firstRun();
    // Vaccines are gated by the modulo_vacunas zone, which must be granted before the download.
    grantZone("modulo_vacunas");
    com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome vacunas = downloadAndOpen(home, "idoctus://vacunas",
        new com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences(), com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome.class);
    pump(500);
    drainStarted();
    return vacunas;
  }

  @Test
  public void vaccinesSearchOpensATool() throws Exception {
    com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome vacunas = openVaccines();
    tap(vacunas, com.cymezo.android.apps.idoctus.vacunas.R.id.ll_buscador);
    ListView results = list(search(vacunas, "calendario"), R.id.listSearch);
    assertEquals(1, results.getAdapter().getCount());
    tapRow(results, 0);
    Intent tool = nextStarted(5000);
    // Here the modulo extra carries the zone name modulo_vacunas, where COVID's tool carried
    // covid.
    assertEquals(205, tool.getIntExtra("id", 0));
    assertEquals("modulo_vacunas", tool.getStringExtra("modulo"));
  }

  @Test
  public void vaccinesUpdatesListTheModulesDocAlerts() throws Exception {
    com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome vacunas = openVaccines();
    tap(vacunas, com.cymezo.android.apps.idoctus.vacunas.R.id.btn_cuatro);
    // Unlike COVID's updates, which stay inside the module's activity, this button starts a
    // separate activity. The test starts that activity and checks its fragment.
    FragmentActivity updates = (FragmentActivity) start(nextStarted(5000));
    pump(500);
    assertEquals(com.cymezo.android.apps.idoctus.vacunas.views.docalerts.DocalertsVacunasFragment.class, shown(updates).getClass());
    ListView rows = list(shown(updates), R.id.lista);
    assertTrue(waitFor(() -> rows.getAdapter().getCount() > 0, 5000));
    tapRow(rows, 0);
    assertEquals(com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment.class, shown(updates).getClass());
  }

  @Test
  public void homeSyncPutsTheVaccinesDocAlertsInTheModulesSearch() throws Exception {
    firstRun();
    grantZone("modulo_vacunas");
    android.content.SharedPreferences version = context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
    // Waits for the first sync to finish, then restarts home so that its sync fetches the vaccines
    // doc alerts, signalled by lastDocalertsVacunasUpdate.
    assertTrue(waitFor(() -> version.getLong("lastRetosUpdate", 0) > 0, 20000));
    HomeActivity home = (HomeActivity) start(new Intent(context(), HomeActivity.class));   // back to home
    assertTrue(waitFor(() -> version.getLong("lastDocalertsVacunasUpdate", 0) > 0, 20000));
    com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome vacunas = downloadAndOpen(home, "idoctus://vacunas",
        new com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences(), com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome.class);
    pump(500);
    tap(vacunas, com.cymezo.android.apps.idoctus.vacunas.R.id.ll_buscador);
    // The one hit for this word is a doc alert that only the home sync brought in.
    ListView results = list(search(vacunas, "pauta"), R.id.listSearch);
    assertEquals(1, results.getAdapter().getCount());
    tapRow(results, 0);
    assertEquals(com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment.class, shown(vacunas).getClass());
  }

  @Test
  public void aScreenHidesItsAdBannerWhenTheAdServerHasNone() throws Exception {
    CovidHome covid = openCovid();
    android.view.View banner = covid.findViewById(com.cymezo.android.apps.idoctus.covid.R.id.banner_view);
    // With no ad to show, the banner must be hidden within 10000 ms.
    assertTrue(waitFor(() -> banner.getVisibility() == android.view.View.GONE, 10000));
  }

  @Test
  public void theFirstRunsUsageTracesArePushedToTheTraceService() throws Exception {
    firstRun();
    // The trace push is seen only through appPreferences' backUpdate becoming non-zero after the
    // first run.
    assertTrue(waitFor(() -> context().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getLong("backUpdate", 0) > 0, 20000));
  }
}
