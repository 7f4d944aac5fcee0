/*
 * Checks how the main home handles content modules. It covers refusing a module whose zone is not
 * granted, downloading one on first open through the module's opener and service, and opening its
 * home once installed. It also covers updating a module by SQL from the settings screen, and
 * refusing to open one while the main database version is too low. Most tests start from firstRun,
 * grant zones with grantZone before tapping a module's action, and drive the steps through
 * ModulesSupport's tapAction, downloadAndOpen and waitInstalled. Module versions are read from
 * each module's ModulePreferences: "1" after the download, "2" after the SQL update.
 */
package com.cymezo.android.apps.id2.ui;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.ModulesSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.acne.AcneModuleOpener;
import com.cymezo.android.apps.idoctus.acne.AcnePreferences;
import com.cymezo.android.apps.idoctus.acne.views.homeacne.AcneHome;
import com.cymezo.core.idoctus.R;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content modules from home: access, download, opening and update. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

  @Test
  public void acneWithoutItsZoneShowsTheNoAccessMessageAndOpensNothing() throws Exception {
    HomeActivity home = firstRun();
    drainStarted();
    // Acne's zone is not granted, so the tap shows the no-access dialog, and nothing is started
    // within 500 ms.
    tapAction(home, "idoctus://acne");
    assertEquals(context().getString(R.string.ID_0000_mensaje_sin_acceso), lastDialogText());
    assertNull(nextStarted(500));
  }

  /** A process that starts away from the launcher (a link, a notification) keeps the application's list: acne goes by its own zone. */
  @Test
  public void theApplicationsModuleListDownloadsAcneByItsOwnZone() throws Exception {
    // Skips firstRun and calls updateModules directly, so the only service started is the one the
    // module list chooses for acne's granted zone.
    phone();
    grantZone("acne");
    com.cymezo.core.idoctus.model.db.modulos.ModuleDonwloader.updateModules(context());
    android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(com.cymezo.android.apps.idoctus.acne.download.DownloadAcneProcessService.class.getName(),
        started.getComponent().getClassName());
  }

  @Test
  public void acneIsDownloadedOnFirstOpeningThenOpensItsHomeAndUpdatesBySql() throws Exception {
    HomeActivity home = firstRun();
    grantZone("acne");
    tapAction(home, "idoctus://acne");
    Activity opener = start(nextStarted(5000));
    assertEquals(AcneModuleOpener.class, opener.getClass());
    // The first opening only starts the download. The opener shows the in-progress toast and
    // finishes itself without showing the module.
    assertEquals(context().getString(R.string.ID_1210_descarga_en_curso), lastToastText());
    assertTrue(opener.isFinishing());
    // Runs the queued download service. Version "1" and a non-empty acne.db show that the install
    // is complete.
    runNextService(5000);
    AcnePreferences prefs = new AcnePreferences();
    assertTrue(waitInstalled(prefs, "1", 30000));
    assertTrue(moduleDb("acne.db").length() > 0);

    // The same action, tapped once the module is installed, now opens AcneHome instead of the
    // opener.
    tapAction(home, "idoctus://acne");
    AcneHome acne = followTo(AcneHome.class, 10000);
    pump(500);
    assertEquals(View.VISIBLE, acne.findViewById(com.cymezo.android.apps.idoctus.acne.R.id.btn_uno).getVisibility());

    // settings: the module's row shows version 1; a tap runs the update, here by SQL to 2
    tapAction(home, "idoctus://configuracion");
    pump(500);
    android.view.ViewGroup rows = home.findViewById(R.id.bbdds_modulos);
    View row = null;
    // Finds the module's row by matching its description against the module name. If several rows
    // match, the last one is kept.
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView name = rows.getChildAt(i).findViewById(R.id.module_description);
      if (prefs.getModuleName().equals(name.getText().toString())) row = rows.getChildAt(i);
    }
    assertEquals("1", ((TextView) row.findViewById(R.id.ddbb_version)).getText().toString());
    // Tapping the row queues the update service, and running it takes the module to version "2" by
    // SQL.
    row.performClick();
    runNextService(5000);
    assertTrue(waitInstalled(prefs, "2", 20000));
    try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
        moduleDb("acne.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = db.rawQuery("SELECT titulo FROM documentos WHERE id_documento = 103", null)) {
      assertTrue(c.moveToFirst());
      // Document 103's title is text that only the version "2" SQL carries.
      assertEquals("Guía rápida de retinoides tópicos", c.getString(0));
    }
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void covidOpensWithoutAZoneAndShowsItsHomeButtons() throws Exception {
    HomeActivity home = firstRun();
    com.cymezo.android.apps.idoctus.covid.views.homecovid.CovidHome covid = downloadAndOpen(home, "idoctus://covid/home",
        new com.cymezo.android.apps.idoctus.covid.CovidPreferences(), com.cymezo.android.apps.idoctus.covid.views.homecovid.CovidHome.class);
    pump(500);
    // COVID opens with no grantZone call, and its home shows its first button's label.
    assertEquals("Manejo clínico", text(covid, com.cymezo.android.apps.idoctus.covid.R.id.txt_uno));
  }

  @Test
  public void vaccinesOpenBehindTheirZoneAndShowTheHomeButtons() throws Exception {
    HomeActivity home = firstRun();
    grantZone("modulo_vacunas");
    com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome vacunas = downloadAndOpen(home, "idoctus://vacunas",
        new com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences(), com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome.class);
    pump(500);
    assertEquals("Vacunas antivirales", text(vacunas, com.cymezo.android.apps.idoctus.vacunas.R.id.txt_uno));
  }

  @Test
  public void gtamOpensItsHomeWithTheWelcomeScreenOnFirstEntry() throws Exception {
    HomeActivity home = firstRun();
    com.cymezo.android.apps.idoctus.gtam.GtamHomeActivity gtam = downloadAndOpen(home, "idoctus://gtam",
        new com.cymezo.android.apps.idoctus.gtam.GtamPreferences(), com.cymezo.android.apps.idoctus.gtam.GtamHomeActivity.class);
    // On first entry, GTAM's home starts the welcome screen as the next activity.
    Activity welcome = start(nextStarted(5000));
    assertEquals(com.cymezo.android.apps.idoctus.gtam.GtamWelcomeActivity.class, welcome.getClass());
    welcome.findViewById(com.cymezo.android.apps.idoctus.gtam.R.id.button_cerrar).performClick();
    assertTrue(welcome.isFinishing());
    // Closing the welcome screen finishes it and records it as seen in appPreferences, through the
    // gtamWellcomeSeen key.
    assertEquals(1, context().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getInt("gtamWellcomeSeen", 0));
    assertEquals(View.VISIBLE, gtam.findViewById(com.cymezo.android.apps.idoctus.gtam.R.id.rlAdultos).getVisibility());
  }

  @Test
  public void anAcneDocumentIsReadAndEMailedAndABadAddressIsRefused() throws Exception {
    HomeActivity home = firstRun();
    grantZone("acne");
    AcneHome acne = downloadAndOpen(home, "idoctus://acne", new AcnePreferences(), AcneHome.class);
    pump(500);
    assertEquals("Documentación en consulta", text(acne, com.cymezo.android.apps.idoctus.acne.R.id.txt_dos));
    acne.findViewById(com.cymezo.android.apps.idoctus.acne.R.id.btn_dos).performClick();
    pump(500);
    // The documentation list has 3 rows. Row 0 is a folder, and inside it row 1 is the document
    // that opens in DocOnlineFragment.
    assertEquals(3, list(shown(acne), R.id.lista).getAdapter().getCount());
    tapRow(list(shown(acne), R.id.lista), 0);   // guides: a folder of two documents
    tapRow(list(shown(acne), R.id.lista), 1);   // the isotretinoin consensus
    androidx.fragment.app.Fragment doc = shown(acne);
    assertEquals(com.cymezo.android.apps.idoctus.acne.views.documentacion.DocOnlineFragment.class, doc.getClass());
    assertTrue(doc.getView().findViewById(R.id.button_compartir).isShown());

    // Same two e-mail cases as the COVID documents: a malformed address gets the error toast and a
    // valid one gets the success toast.
    for (String[] c : new String[][] {{"no-es-un-correo", "Ha ocurrido un error"}, {"colega@example.com", "El email se ha enviado correctamente"}}) {
      doc.getView().findViewById(R.id.button_compartir).performClick();
      android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      ((android.widget.EditText) dialog.findViewById(R.id.mail)).setText(c[0]);
      dialog.findViewById(R.id.boton_ok).performClick();
      assertTrue(waitFor(() -> c[1].equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
    }
  }

  @Test
  public void eachModuleHomeFetchesItsOwnHeaderAndTheMenuLeadsBackToTheMainHome() throws Exception {
    HomeActivity home = firstRun();
    grantZone("acne");
    AcneHome acne = downloadAndOpen(home, "idoctus://acne", new AcnePreferences(), AcneHome.class);
    // The header is fetched after the home opens, so the banner title is awaited rather than read
    // at once.
    assertTrue(waitFor(() -> "Isotretinoína oral: consenso de 2024".equals(text(acne, com.cymezo.android.apps.idoctus.acne.R.id.title_banner)), 10000));
    drainStarted();
    shadowOf(acne).clickMenuItem(com.cymezo.android.apps.idoctus.acne.R.id.menu_idoctus);
    // The menu's intent is resolved through the package manager, so any intent that resolves to
    // HomeActivity passes.
    assertEquals(HomeActivity.class.getName(), context().getPackageManager().resolveActivity(nextStarted(5000), 0).activityInfo.name);

    // COVID's header is fetched although acne's was fetched a moment ago
    com.cymezo.android.apps.idoctus.covid.views.homecovid.CovidHome covid = downloadAndOpen(home, "idoctus://covid/home",
        new com.cymezo.android.apps.idoctus.covid.CovidPreferences(), com.cymezo.android.apps.idoctus.covid.views.homecovid.CovidHome.class);
    // COVID must fetch its own header, which has a different title, even though acne's header was
    // fetched just before.
    assertTrue(waitFor(() -> "Pauta de vacunación de recuerdo".equals(text(covid, com.cymezo.android.apps.idoctus.covid.R.id.title_banner)), 10000));
  }

  @Test
  public void aModuleNeedsARecentEnoughMainDatabase() throws Exception {
    HomeActivity home = firstRun();
    // A saved main version of 235000 is below what COVID requires.
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().putString("savedVersionDb", "235000").commit();
    drainStarted();
    tapAction(home, "idoctus://covid/home");
    Activity opener = start(nextStarted(5000));
    assertEquals(context().getString(R.string.ID_0520_bd_obligatoria), lastToastText());
    assertTrue(opener.isFinishing());
    // The opener shows the mandatory-database toast, finishes, and starts no download service.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
  }
}
