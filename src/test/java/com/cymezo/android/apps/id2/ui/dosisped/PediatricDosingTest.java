/*
 * Drives the paediatric dose calculator end to end under Robolectric. Each test reaches
 * PediatricDosisActivity through openDosing, picks an ingredient and presentation, sets the age or
 * weight sliders and compares the exact dose text. Besides plain weight, age and fixed doses, the
 * tests cover the no-dose message, the search box, the calculation breakdown, the info dialogs and
 * disclaimer, the drug card intent, the inhaled and special drug lists and the favourite star.
 * They also check that a value chosen for one drug or dose is not carried into the next. openDrug,
 * text and isFavourite are private helpers used only by these tests.
 */
package com.cymezo.android.apps.id2.ui.dosisped;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.dosisped.DosingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.dosisped.ActiveIngredient;
import com.cymezo.android.apps.id2.model.entities.dosisped.Dose;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.views.comun.ShowDisclaimerActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Paediatric dosing, from home through the tools list, on the downloaded database. */
@RunWith(RobolectricTestRunner.class)
public class PediatricDosingTest {

  /**
   * The presentation's wording as it appears inside the bracketed line of a suspension dose.
   */
  private static final String SUSP_100 = "suspensión oral de 100 mg / 5 ml";

  @Test
  public void weightBasedDoseOfASuspensionFromTheToolsList() throws Exception {
    Activity a = openDosing();
    // Presentation 4 is dosed by weight only, so only the weight slider is visible.
    choose(a, "Ibuprofeno", 4);
    assertEquals(View.VISIBLE, a.findViewById(R.id.weight_seekbar).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.age_seekbar).getVisibility());
    slide(a, R.id.weight_seekbar, "10 kgs");
    // 20-30 mg/kg/day x 10 kg = 10-15 ml of 100 mg / 5 ml a day, in 4 or 3 doses.
    assertEquals("2.5 - 3.75 ml/6 horas ó 3.33 - 5.0 ml/8 horas\n(2.5 - 3.75 ml de " + SUSP_100
        + " cada 6 horas ó 3.33 - 5 ml de " + SUSP_100 + " cada 8 horas)", dose(a));
    // The patient data line repeats the slider's label exactly as shown.
    assertEquals("Datos del paciente: Peso: 10 kgs", ((TextView) a.findViewById(R.id.datos_paciente)).getText().toString());
    assertEquals(View.VISIBLE, a.findViewById(R.id.button_calculos).getVisibility());
  }

  @Test
  public void ageBasedTabletDoseCountsTabletsAndWarnsOfAFraction() throws Exception {
    Activity a = openDosing();
    choose(a, "Paracetamol", 2);
    assertEquals(View.GONE, a.findViewById(R.id.weight_seekbar).getVisibility());
    // At 7 años the rule gives 250-375 mg every 6 hours, which is 0.5-0.75 of a 500 mg tablet, or
    // 333.33-500 mg every 8 hours, which is 0.67-1 tablet. The fraction of a tablet is what the
    // caution button warns of.
    slide(a, R.id.age_seekbar, "7 años");
    assertEquals("250.0 - 375.0 mg/6 horas ó 333.33 - 500.0 mg/8 horas\n"
        + "(0.5 - 0.75 comprimido de 500 mg cada 6 horas ó 0.67 - 1 comprimido de 500 mg cada 8 horas)", dose(a));
    assertEquals(View.VISIBLE, a.findViewById(R.id.button_caution).getVisibility());
    assertTrue(tapInfo(a, R.id.button_caution).endsWith(context().getString(R.string.ID_3814_disclaimer_forma_farma)));
  }

  @Test
  public void fixedDoseShowsWithoutSlidersOrCalculations() throws Exception {
    Activity a = openDosing();
    choose(a, "Colecalciferol", 8);
    assertEquals(View.GONE, a.findViewById(R.id.weight_seekbar).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.age_seekbar).getVisibility());
    // A fixed dose needs neither age nor weight, so both sliders stay hidden and there are no
    // calculations to show.
    assertEquals("0.2 ml / 24 horas (6 a 6 gotas cada 24 horas)", dose(a));
    assertEquals(View.GONE, a.findViewById(R.id.button_calculos).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.button_comment).getVisibility());
  }

  /** A weight past every band gets its dose's note, whatever age an earlier drug was given. */
  @Test
  public void aWeightPastEveryBandGetsItsNoteAfterAnAgeWasUsed() throws Exception {
    Activity a = openDosing();
    choose(a, "Amoxicilina", 10);
    // An age is set for one drug first. The next drug must then be dosed by weight alone, and 40
    // kgs lies past every band of presentation 1, so the dose's own note is shown rather than
    // NO_DOSE.
    slide(a, R.id.age_seekbar, "7 años");
    choose(a, "Paracetamol", 1);
    slide(a, R.id.weight_seekbar, "40 kgs");
    assertEquals("A partir de 40 kg de peso, utilizar la dosificación de adultos.", dose(a));
  }

  @Test
  public void anAgeOutsideEveryBandGetsTheNoDoseMessage() throws Exception {
    Activity a = openDosing();
    choose(a, "Paracetamol", 2);
    // 1 año falls outside every age band of presentation 2, so the no-dose message appears and
    // there is nothing to break down.
    slide(a, R.id.age_seekbar, "1 año");
    assertEquals(NO_DOSE, dose(a));
    assertEquals(View.GONE, a.findViewById(R.id.button_calculos).getVisibility());
  }

  @Test
  public void searchingAnIngredientSelectsIt() throws Exception {
    Activity a = openDosing();
    ((EditText) a.findViewById(R.id.texto_buscado)).setText("ibupro");
    pump(100);
    ListView results = a.findViewById(R.id.listSearch);
    // Typing part of the name lists exactly one match. Tapping it selects the ingredient in
    // spinner_pas and writes its name into texto_resultado.
    assertEquals(1, results.getAdapter().getCount());
    results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
    pump(200);
    Spinner pas = a.findViewById(R.id.spinner_pas);
    assertEquals("Ibuprofeno", ((ActiveIngredient) pas.getSelectedItem()).getName());
    assertEquals("Ibuprofeno", ((TextView) a.findViewById(R.id.texto_resultado)).getText().toString());
  }

  @Test
  public void verCalculosShowsTheBreakdownOfTheDoseShown() throws Exception {
    Activity a = openDosing();
    choose(a, "Ibuprofeno", 4);
    slide(a, R.id.weight_seekbar, "10 kgs");
    a.findViewById(R.id.button_calculos).performClick();
    Intent i = nextStarted(2000);
    assertEquals(VerCalculosActivity.class.getName(), i.getComponent().getClassName());
    Activity c = start(i);
    pump(200);
    assertEquals("2.5 - 3.75 ml/6 horas ó 3.33 - 5.0 ml/8 horas", text(c, R.id.calculo_final));
    // calculo_uno traces the 6-hourly line: 20 mg x 10 kg gives 200 mg a day, divided by 24 and
    // multiplied by 6 gives 50 mg, which is 2.5 ml of a 100 mg / 5 ml suspension.
    assertEquals("(20 mg x 10 kg) / 24h x 6horas = 2.5 ml/6 horas", text(c, R.id.calculo_uno));
  }

  @Test
  public void precautionsSpecialSituationsCommentsSourcesAndDisclaimer() throws Exception {
    Activity a = openDosing();
    choose(a, "Amoxicilina", 6);
    slide(a, R.id.weight_seekbar, "12 kgs");
    // Each info button opens its own dialog, which tapInfo dismisses before the next one. The
    // sources text comes from string resources rather than from the dose.
    assertEquals("Ajustar la dosis en insuficiencia renal grave.", tapInfo(a, R.id.button_caution));
    assertTrue(tapInfo(a, R.id.button_special).startsWith("Otitis media aguda"));
    assertEquals("Duración habitual del tratamiento: 7-10 días.", tapInfo(a, R.id.button_comment));
    assertEquals(context().getString(R.string.ID_3814_fuentes), tapInfo(a, R.id.button_fuentes));
    a.findViewById(R.id.ver_mas).performClick();
    Intent i = nextStarted(2000);
    assertEquals(ShowDisclaimerActvity.class.getName(), i.getComponent().getClassName());
    // ver_mas starts the disclaimer screen, passing the disclaimer string in the texto extra.
    assertEquals(context().getString(R.string.ID_3814_disclaimer), i.getStringExtra("texto"));
    assertNotNull(start(i));
  }

  @Test
  public void theIngredientButtonOpensItsDrugCard() throws Exception {
    Activity a = openDosing();
    choose(a, "Paracetamol", 1);
    a.findViewById(R.id.boton_ficha).performClick();
    Intent i = nextStarted(2000);
    // The drug card opens through an action built from the package name, with the link in accion
    // and the ingredient id in the midata bundle.
    assertEquals(context().getPackageName() + ".OPEN_CLEAN", i.getAction());
    assertEquals("idoctus://ficha/pa", i.getStringExtra("accion"));
    assertEquals(101, i.getBundleExtra("midata").getInt("id"));
  }

  @Test
  public void inhaledDrugsOpenTheirDetail() throws Exception {
    Activity a = openDosing();
    a.findViewById(R.id.boton_inhaladas).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_container_inha).getVisibility());
    // The inhaled and special lists appear in their own containers. openDrug finds the row by its
    // TextView01 text, checks that a DoseDetailActivity is started, and returns it for the web
    // view check.
    Activity d = openDrug(a, R.id.fragment_container_inha, "Salbutamol");
    assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Crisis asmática leve"));
  }

  @Test
  public void specialDrugsOpenTheirDetail() throws Exception {
    Activity a = openDosing();
    a.findViewById(R.id.boton_especiales).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_container_espec).getVisibility());
    Activity d = openDrug(a, R.id.fragment_container_espec, "Ceftriaxona");
    assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("50-100 mg/kg/día"));
  }

  @Test
  public void theStarMarksAndUnmarksTheDoseToolAsFavourite() throws Exception {
    Activity a = openDosing();
    shadowOf(a).clickMenuItem(R.id.menu_favoritos);
    assertTrue(isFavourite(a));
    pump(1000);   // a user's second tap comes after the server has heard of the first
    shadowOf(a).clickMenuItem(R.id.menu_favoritos);
    assertFalse(isFavourite(a));
    // The last pause lets the second change finish before the test ends.
    pump(1000);
  }

  // With weight only, an unbanded per-kg dose is shown and the search goes on; the dialogs
  // and "Ver cálculos" must still use the dose shown, not the last one looked at.
  @Test
  public void withWeightOnlyTheDialogsAndCalculationsUseTheDoseShown() throws Exception {
    Activity a = openDosing();
    choose(a, "Amoxicilina", 13);
    slide(a, R.id.weight_seekbar, "10 kgs");
    // The dose text doubles as the failure message, so a mismatch shows what was actually
    // displayed.
    assertTrue(dose(a), dose(a).startsWith("1.33 - 1.67 ml/8 horas ó 2.0 - 2.5 ml/12 horas"));
    assertEquals("Duración habitual del tratamiento: 5-7 días.", tapInfo(a, R.id.button_comment));
    a.findViewById(R.id.button_calculos).performClick();
    Dose sent = nextStarted(2000).getParcelableExtra("dose");
    // getMinDtd of the Dose parcelled into the calculations intent must be 40, the value of the
    // dose on screen.
    assertEquals(40f, sent.getMinDtd(), 0f);
  }

  // Combined age and weight; the age chosen for one ingredient must not be used for the next.
  @Test
  public void combinedAgeAndWeightAndNoStaleAgeAfterChangingIngredient() throws Exception {
    Activity a = openDosing();
    choose(a, "Ibuprofeno", 5);
    assertEquals(View.VISIBLE, a.findViewById(R.id.age_seekbar).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.weight_seekbar).getVisibility());
    slide(a, R.id.age_seekbar, "2 años");
    // 200 mg / 5 ml is 40 mg per ml. The daily amount split in 4 gives 1.5-2.25 ml every 6 hours,
    // and split in 3 gives 2-3 ml every 8 hours.
    slide(a, R.id.weight_seekbar, "12 kgs");
    // 20-30 mg/kg/day x 12 kg of 200 mg / 5 ml = 6-9 ml a day.
    assertTrue(dose(a), dose(a).startsWith("1.5 - 2.25 ml/6 horas ó 2.0 - 3.0 ml/8 horas"));

    choose(a, "Paracetamol", 1);
    choose(a, "Ibuprofeno", 5);
    slide(a, R.id.weight_seekbar, "12 kgs");
    // Back on Ibuprofeno 5, only the weight is set again. With the age left unset, the combined
    // rule finds no band, which shows the earlier 2 años is not reused.
    assertEquals(NO_DOSE, dose(a));
  }

  // The tablet lines as the dose rules word them, and a dose without intervals showing its own amount, not the last result.
  @Test
  public void tabletLinesReadWellAndADoseWithoutIntervalsRepeatsNothing() throws Exception {
    Activity a = openDosing();
    choose(a, "Amoxicilina", 10);
    slide(a, R.id.age_seekbar, "7 años");
    // A rule with the same amount on both sides still prints both halves, each as 1 comprimido
    // without a range.
    assertEquals("500.0 mg/8 horas ó 500.0 mg/8 horas\n"
        + "(1 comprimido de 500 mg cada 8 horas ó 1 comprimido de 500 mg cada 8 horas)", dose(a));

    choose(a, "Dexametasona", 11);
    slide(a, R.id.age_seekbar, "2 años");
    assertEquals("0.15 - 0.3 mg/24 horas ó 0.01 mg/1 horas\n"
        + "(0.15 - 0.3 comprimido de 1 mg cada 24 horas ó 0.01 comprimido de 1 mg cada 1 horas)", dose(a));

    choose(a, "Dexametasona", 12);
    slide(a, R.id.age_seekbar, "2 años");
    // Presentation 12 has no intervals, so the line is only its own amount and does not echo the
    // tablet line shown before it.
    assertEquals("2 - 4 ml/día", dose(a));
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static Activity openDrug(Activity a, int containerId, String drug) throws Exception {
    ListView list = a.findViewById(containerId).findViewById(R.id.lista);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Rows are built from the adapter one by one and matched on their TextView01 text. The first
      // match is clicked, and no match fails with an AssertionError.
      View row = list.getAdapter().getView(i, null, list);
      if (drug.equals(((TextView) row.findViewById(R.id.TextView01)).getText().toString())) {
        list.performItemClick(row, i, i);
        Intent intent = nextStarted(2000);
        assertEquals(DoseDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity d = start(intent);
        pump(100);
        return d;
      }
    }
    throw new AssertionError("no drug " + drug);
  }

  private static boolean isFavourite(Activity a) {
    FavoritosDataSource ds = new FavoritosDataSource(a);
    ds.open();
    // A non-null herramientas mark for 206, the dose tool that openDosing opens, means the star is
    // on. The data source is closed before the result is returned.
    boolean on = ds.getFavoritoMarkByTipoId("herramientas", 206L) != null;
    ds.close();
    return on;
  }
}
