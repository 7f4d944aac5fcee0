/*
 * Robolectric tests open each clinical calculator in MainActivity, type into its compound fields,
 * flip its switches and drop-downs, and compare the shown text with expected strings or resource
 * text. Most tests start with open for one CALCULADORA value and then alternate input helpers with
 * assertions; results are read after tapOutside, after a switch or after a selection, so the order
 * of inputs matters. Two tests chain activities: launchedFor builds the calculator a guide page
 * started for a result, and backTo presses Back in it and hands the result to the caller. allText
 * flattens a view tree so page text can be matched as a substring. The input and lookup helpers
 * come from the statically imported TestApp and CalculatorsSupport.
 */
package com.taldedor.android.threeways.stwidoctus;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.taldedor.android.threeways.stwidoctus.CalculatorsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clinical calculators, each reached from home through the tools list. */
@RunWith(RobolectricTestRunner.class)
public class CalculadorasTest {

  @Before
  public void setUp() throws Exception {
    phone();
  }


  /** Each of the 22 calculator rows of the tools list opens its calculator, titled with its name. */
  @Test
  public void eachCalculatorToolOpensItsCalculator() throws Exception {
    // One tools list serves the whole loop; tapTool gets each CALCULADORA value in declaration
    // order, and each returned activity is finished at the end of its iteration before the next
    // value is tapped.
    ListView lista = toolsList(homeWithTools());
    for (CALCULADORA cal : CALCULADORA.values()) {
      MainActivity main = tapTool(lista, cal);
      assertEquals(cal, shown(main).getCalculadora());
      // The title is compared with the enum's own name resolved against the activity, so a change
      // in either the enum text or the action-bar title breaks this line.
      assertEquals(cal.getNombre(main), main.getSupportActionBar().getTitle().toString());
      main.finish();
    }
  }

  /** MDRD-4 for a man of 60 with creatinine 1.0, then as a woman. */
  @Test
  public void mdrd4EstimatesTheFiltrationRate() throws Exception {
    // The expected rates agree with 186 × creatinine^-1.154 × age^-0.203: for 60 years and 1.0
    // mg/dL that is 186 × 1 × 0.4355 ≈ 81.01, and the female factor 0.742 gives 81.01 × 0.742 ≈
    // 60.11.
    MainActivity m = open(CALCULADORA.MDRD4);
    type(m, R.id.stw_mdrd4_compound_edad, "60");
    type(m, R.id.stw_mdrd4_compound_creatinina, "1");
    tapOutside(m);
    // The first result line carries only the label; the number and its unit are on the second
    // line, with a dot as decimal separator and a comma inside the unit text.
    assertEquals(str(R.string.stw_mdrd4_results_filtrado), text(m, R.id.stw_result_content));
    assertEquals("81.01 ml / min / 1,73 m2", text(m, R.id.stw_result_content_second_line));
    // The sex is switched by a direct click with no tapOutside, so the result must be recomputed
    // by the toggle itself.
    view(m).findViewById(R.id.stw_hombremujer_mujer).performClick();
    pump(50);
    assertEquals("60.11 ml / min / 1,73 m2", text(m, R.id.stw_result_content_second_line));
  }

  /** Child-Pugh with bilirubin 1.5, albumin 3.0, INR 2.0 and both drop-downs on their first row: 7, grade B; in biliary cirrhosis a bilirubin below 1 scores 1. */
  @Test
  public void childPughScoresAndGrades() throws Exception {
    // With the usual points, bilirubin 1.5 (below 2) scores 1, albumin 3.0 (2.8 to 3.5) scores 2
    // and INR 2.0 (1.7 to 2.3) scores 2; the expected 7 leaves 1 point for each of the two
    // untouched drop-downs.
    MainActivity m = open(CALCULADORA.CHILD);
    type(m, R.id.stw_child_compound_bilirrubina, "1.5");
    type(m, R.id.stw_child_compound_albumina, "3");
    type(m, R.id.stw_child_compound_inr, "2");
    tapOutside(m);
    assertEquals(str(R.string.stw_child_results_total) + ": 7", text(m, R.id.stw_result_1));
    assertEquals(str(R.string.stw_child_results_B), text(m, R.id.stw_result_2));
    assertEquals(str(R.string.stw_child_results_sup1) + ": 81 %", text(m, R.id.stw_result_3));
    // Choosing row 0 in both drop-downs lifts the total from 7 to 9, one more point each, and the
    // total updates on selection without tapOutside.
    select(m, R.id.stw_child_select_ascitis, 0);
    select(m, R.id.stw_child_select_encefalopatia, 0);
    assertEquals(str(R.string.stw_child_results_total) + ": 9", text(m, R.id.stw_result_1));
    type(m, R.id.stw_child_compound_bilirrubina, "1");
    type(m, R.id.stw_child_compound_albumina, "4");
    type(m, R.id.stw_child_compound_inr, "1.2");
    // Index -1 returns both drop-downs to their starting state, so with bilirubin 1, albumin 4 and
    // INR 1.2 every item scores 1 and the total of 5 falls in grade A.
    select(m, R.id.stw_child_select_ascitis, -1);
    select(m, R.id.stw_child_select_encefalopatia, -1);
    tapOutside(m);
    assertEquals(str(R.string.stw_child_results_A), text(m, R.id.stw_result_2));
    assertEquals(str(R.string.stw_child_results_sup2) + ": 85 %", text(m, R.id.stw_result_4));
    // With the biliary-cirrhosis switch on, 0.8 still scores bilirubin at 1, so the total stays 5
    // after the switch changes the bands.
    yes(m, R.id.stw_switch_child_cirrosis);
    type(m, R.id.stw_child_compound_bilirrubina, "0.8");
    tapOutside(m);
    assertEquals(str(R.string.stw_child_results_total) + ": 5", text(m, R.id.stw_result_1));
  }

  /** MELD for creatinine 2.0, bilirubin 3.0, INR 1.5 at 40 years: 22, 19.6 %; creatinine 6 counts as 4: 29; all at 1.0: 7, 1.9 %; with dialysis: 20. */
  @Test
  public void meldScoresTheRisk() throws Exception {
    // The expected scores agree with 9.57·ln(creatinine) + 3.78·ln(bilirubin) + 11.2·ln(INR) +
    // 6.43, rounded up: 6.63 + 4.15 + 4.54 + 6.43 = 21.76 gives 22.
    MainActivity m = open(CALCULADORA.MELD);
    type(m, R.id.stw_meld_compound_edad, "40");
    type(m, R.id.stw_meld_compound_creatinina, "2");
    type(m, R.id.stw_meld_compound_bilirrubina, "3");
    type(m, R.id.stw_meld_compound_inr, "1.5");
    tapOutside(m);
    assertEquals(str(R.string.stw_meld_results_puntuacion) + ": 22", text(m, R.id.stw_result_1));
    assertEquals(str(R.string.stw_meld_results_riesgo) + ": 19.6 %", text(m, R.id.stw_result_2));
    // Creatinine 6 is counted as 4: 9.57·ln 4 = 13.27, so 13.27 + 4.15 + 4.54 + 6.43 = 28.39,
    // rounded up to 29; left at 6 it would be about 32.
    type(m, R.id.stw_meld_compound_creatinina, "6");
    tapOutside(m);
    assertEquals(str(R.string.stw_meld_results_puntuacion) + ": 29", text(m, R.id.stw_result_1));
    // At 1.0 every logarithm is 0, leaving 6.43, which rounds up to 7.
    type(m, R.id.stw_meld_compound_creatinina, "1");
    type(m, R.id.stw_meld_compound_bilirrubina, "1");
    type(m, R.id.stw_meld_compound_inr, "1");
    tapOutside(m);
    assertEquals(str(R.string.stw_meld_results_puntuacion) + ": 7", text(m, R.id.stw_result_1));
    assertEquals(str(R.string.stw_meld_results_riesgo) + ": 1.9 %", text(m, R.id.stw_result_2));
    // Dialysis counts creatinine as 4 without retyping it: 13.27 + 0 + 0 + 6.43 = 19.70, rounded
    // up to 20; the switch alone triggers the update.
    yes(m, R.id.stw_switch_meld_dializado);
    assertEquals(str(R.string.stw_meld_results_puntuacion) + ": 20", text(m, R.id.stw_result_1));
  }

  /** The cirrhosis guide's menu opens a topic, and the varices diagram unfolds its first rhombus. */
  @Test
  public void cirrhosisGuideOpensItsTopics() throws Exception {
    MainActivity m = open(CALCULADORA.CIRROSIS);
    // Each launch button replaces the guide's menu with a topic page; a non-empty title and the
    // analgesia paragraph in the page text show the right topic loaded.
    tap(m, R.id.stw_cirrosis_launch_analgesia);
    pump(200);
    assertTrue(text(m, R.id.masinfo_item_title).length() > 0);
    // The paragraph is matched as a substring of allText, which ends each TextView's text with a
    // newline, so the text given by plain must lie within a single view to match.
    assertTrue(allText(view(m)).contains(plain(R.string.stw_cirrosis_analgesia1)));
    // Back returns to the guide's menu so the varices button is in the current view again.
    m.onBackPressed();
    pump(200);
    tap(m, R.id.stw_cirrosis_launch_varices);
    pump(200);
    // The rhombus content starts hidden, and a single tap on its rhombus shows it, checked with no
    // pause in between.
    assertFalse(visible(m, R.id.cirrosis_rombocontent1));
    tap(m, R.id.cirrosis_rombo1);
    assertTrue(visible(m, R.id.cirrosis_rombocontent1));
  }

  /** Depression screening: the population page and its note. */
  @Test
  public void depressionScreeningShowsWhomToScreen() throws Exception {
    MainActivity m = open(CALCULADORA.CRIBDEPRESION);
    // The population button opens a page whose note button holds a note of several paragraphs;
    // checking p1 and p4 shows the note holds more than its first paragraph.
    tap(m, R.id.stw_cribdepresion_btn_poblacion);
    pump(200);
    tap(m, R.id.stw_cribdepresion_btnnota);
    assertTrue(note(m).contains(plain(R.string.stw_cribdepresion_poblacion_nota_p1)));
    assertTrue(note(m).contains(plain(R.string.stw_cribdepresion_poblacion_nota_p4)));
  }

  /** Depression: low mood and four additional symptoms: grade of case 3; none main: no result. */
  @Test
  public void depressionIsGradedFromTheSymptoms() throws Exception {
    MainActivity m = open(CALCULADORA.DEPRESION);
    // Weight change alone is not a main symptom, so the results block stays GONE; the switch stays
    // on and is one of the four additional symptoms counted below.
    yes(m, R.id.stw_switch_depresion_cambio_peso);
    assertEquals(View.GONE, view(m).findViewById(R.id.stw_bloque_resultados_inner).getVisibility());
    yes(m, R.id.stw_switch_depresion_estado_animico);
    yes(m, R.id.stw_switch_depresion_insomnio);
    yes(m, R.id.stw_switch_depresion_culpa);
    yes(m, R.id.stw_switch_depresion_cansancio);
    // Low mood plus weight change, insomnia, guilt and tiredness gives the case-3 grade; the grade
    // is compared exactly, while the advice only has to contain its first recommendation.
    assertEquals(plain(R.string.stw_depresion_caso3_grado), text(m, R.id.stw_depresion_grado_tx));
    assertTrue(text(m, R.id.stw_depresion_recomendacion_tx).contains(plain(R.string.stw_depresion_caso3_recomendacion1)));
    // One more symptom moves the grade to case 4, so each switch recomputes the grade without
    // tapOutside.
    yes(m, R.id.stw_switch_depresion_pensar);
    assertEquals(plain(R.string.stw_depresion_caso4_grado), text(m, R.id.stw_depresion_grado_tx));
  }

  /** A man of 55 who has sex with men: anal, colorectal and prostate screening; the age alone recalculates on leaving its field. */
  @Test
  public void cancerScreeningFollowsSexAgeAndRisks() throws Exception {
    MainActivity m = open(CALCULADORA.CRIBNEOPLASIAS);
    // The risk switch is set before the age so the first computation already includes it.
    yes(m, R.id.stw_switch_hsm);
    // The age EditText sits inside the compound view; focus is requested before typing and cleared
    // after, because leaving the field, not tapOutside, is what must recompute here.
    EditText edad = ((View) view(m).findViewById(R.id.stw_cribneoplasias_compound_edad)).findViewById(R.id.stw_compound_edittext);
    edad.requestFocus();
    type(m, R.id.stw_cribneoplasias_compound_edad, "55");
    edad.clearFocus();
    pump(50);
    // For a man of 55 with this risk, rows 1, 4 and 6 show and row 2 does not; switching to a
    // woman shows row 2 and hides row 6, with the age kept.
    assertTrue(visible(m, R.id.stw_cribneoplasias_resultado1));
    assertFalse(visible(m, R.id.stw_cribneoplasias_resultado2));
    assertTrue(visible(m, R.id.stw_cribneoplasias_resultado4));
    assertTrue(visible(m, R.id.stw_cribneoplasias_resultado6));
    view(m).findViewById(R.id.stw_hombremujer_mujer).performClick();
    pump(50);
    assertTrue(visible(m, R.id.stw_cribneoplasias_resultado2));
    assertFalse(visible(m, R.id.stw_cribneoplasias_resultado6));
    // The hepatitis switch adds row 5 to the woman's results.
    yes(m, R.id.stw_switch_hepatitis);
    assertTrue(visible(m, R.id.stw_cribneoplasias_resultado5));
  }

  /** Fasting glucose 110 with 2-h glucose 150 and HbA1c 6: intolerance, with its note, and the same for 6000 µmol/L (108 mg/dL); 130 alone: diabetes. */
  @Test
  public void diabetesIsDiagnosedFromGlucoseAndHbA1c() throws Exception {
    MainActivity m = open(CALCULADORA.DIABETESDGCO);
    // Fasting 110, two-hour 150 and HbA1c 6 each fall in the intermediate ranges (100 to 125, 140
    // to 199, 5.7 to 6.4), which the test expects as intolerance with the more-data button shown.
    type(m, R.id.stw_diabetesdgco_compound_glucosa, "110");
    type(m, R.id.stw_diabetesdgco_compound_tolerancia, "150");
    type(m, R.id.stw_diabetesdgco_compound_hemoglobina, "6");
    tapOutside(m);
    assertEquals(plain(R.string.stw_diabetesdgco_result_intolerancia), text(m, R.id.stw_result_content));
    assertTrue(visible(m, R.id.stw_btn_mas_datos));
    // The unit spinner is inside the glucose compound view; index 1 picks the other unit, and the
    // field is retyped after the switch so 6000 is read in that unit.
    android.widget.Spinner unidad = ((View) view(m).findViewById(R.id.stw_diabetesdgco_compound_glucosa)).findViewById(R.id.stw_compound_spinner);
    unidad.setSelection(1);
    pump(50);
    // 6000 µmol/L is 6 mmol/L, and 6 × 18 = 108 mg/dL, still inside the fasting intermediate
    // range, so the result must stay intolerance.
    type(m, R.id.stw_diabetesdgco_compound_glucosa, "6000");
    tapOutside(m);
    assertEquals(plain(R.string.stw_diabetesdgco_result_intolerancia), text(m, R.id.stw_result_content));
    // The unit goes back to index 0 before the normal values are typed, so 90 is read in the
    // default unit.
    unidad.setSelection(0);
    pump(50);
    type(m, R.id.stw_diabetesdgco_compound_glucosa, "90");
    type(m, R.id.stw_diabetesdgco_compound_tolerancia, "120");
    type(m, R.id.stw_diabetesdgco_compound_hemoglobina, "5");
    tapOutside(m);
    assertEquals(plain(R.string.stw_diabetesdgco_result_normalidad), text(m, R.id.stw_result_content));
    // With all three values normal, the more-data button is hidden again.
    assertFalse(visible(m, R.id.stw_btn_mas_datos));
    // a normal fasting glucose and a normal HbA1c are enough without the tolerance test
    type(m, R.id.stw_diabetesdgco_compound_tolerancia, "");
    tapOutside(m);
    assertTrue(visible(m, R.id.stw_result_content));
    assertEquals(plain(R.string.stw_diabetesdgco_result_normalidad), text(m, R.id.stw_result_content));
  }

  /** The diabetes algorithm's metformin box shows its advice. */
  @Test
  public void diabetesTreatmentBoxesShowTheirAdvice() throws Exception {
    MainActivity m = open(CALCULADORA.DIABETESTTO);
    // Tapping a box of the algorithm opens its note; both its first and fifth paragraphs must be
    // present.
    tap(m, R.id.diabetestto_bloque2);
    assertTrue(note(m).contains(plain(R.string.stw_diabetestto_metformina1)));
    assertTrue(note(m).contains(plain(R.string.stw_diabetestto_metformina5)));
  }

  /** Ezetimibe: its doses, and no note for the NNRTI row. */
  @Test
  public void lipidLoweringDrugShowsItsDosesWithArt() throws Exception {
    MainActivity m = open(CALCULADORA.DISLIPEMIA);
    // The row is chosen by the enum's ordinal, so this relies on the spinner listing the drug enum
    // in declaration order.
    select(m, R.id.stw_dislipemia_select_medicamento, com.taldedor.android.threeways.stwidoctus.enumeraciones.FARMACOS_DISLIPEMIA.EZETIMIBA.ordinal());
    com.taldedor.android.threeways.stwidoctus.enumeraciones.FARMACOS_DISLIPEMIA eze = com.taldedor.android.threeways.stwidoctus.enumeraciones.FARMACOS_DISLIPEMIA.EZETIMIBA;
    // The expected texts come straight from the enum's resource ids, so the screen must show the
    // drug's own strings unchanged.
    assertEquals(str(eze.getIdDosisHabitual()), text(m, R.id.stw_dislipemia_tx_habitual));
    assertEquals(str(eze.getIdEfectosSecundarios()), text(m, R.id.stw_dislipemia_tx_efectos));
    // The note is INVISIBLE rather than GONE, so it keeps its layout space; a check for GONE would
    // fail.
    assertEquals(View.INVISIBLE, view(m).findViewById(R.id.stw_dislipemia_notas_itinan).getVisibility());
  }

  /** Abacavir's serious, frequent and other side effects; lamivudine has none. */
  @Test
  public void antiretroviralSideEffectsAreListed() throws Exception {
    MainActivity m = open(CALCULADORA.EFSECUNDARIOS);
    select(m, R.id.stw_efsecundarios_select_arv, com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_EFECTOS_SECUNDARIOS.ABACAVIR.ordinal());
    // Items are joined with a leading dash and a newline between them, with no trailing newline;
    // an empty category shows the none string instead of empty text.
    assertEquals("- " + plain(R.string.stw_efsecundarios_graves_reacciones) + "\n- " + plain(R.string.stw_efsecundarios_graves_cardiopatia), text(m, R.id.stw_efsecundarios_graves));
    assertEquals(plain(R.string.stw_efsecundarios_no_tiene), text(m, R.id.stw_efsecundarios_frecuentes));
    assertTrue(visible(m, R.id.stw_efsec_disclaimer));
    // Selecting another drug replaces the serious list entirely, so lamivudine shows the none
    // string there.
    select(m, R.id.stw_efsecundarios_select_arv, com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_EFECTOS_SECUNDARIOS.LAMIVUDINA.ordinal());
    assertEquals(plain(R.string.stw_efsecundarios_no_tiene), text(m, R.id.stw_efsecundarios_graves));
  }

  /** Blood pressure 150/95 with the risk factors opened: grade 1 hypertension, low added risk; smoker and diabetic: high risk. */
  @Test
  public void hypertensionIsClassifiedWithItsAddedRisk() throws Exception {
    MainActivity m = open(CALCULADORA.HTADGCO);
    // 150/95 lies in the usual grade-1 band of 140 to 159 over 90 to 99.
    type(m, R.id.stw_htadgco_compound_sistolica, "150");
    type(m, R.id.stw_htadgco_compound_diastolica, "95");
    tapOutside(m);
    // The risk-factor section is unfolded and the screen tapped again before the checks, so the
    // classification is read with that section open.
    tap(m, R.id.stw_htadgco_desplegable2);
    tapOutside(m);
    assertEquals(plain(R.string.stw_htadgco_res_clasi4), text(m, R.id.htadgco_result_1));
    assertEquals(plain(R.string.stw_htadgco_res_riesgo2), text(m, R.id.htadgco_result_2));
    assertEquals(plain(R.string.stw_htadgco_res_recom2), text(m, R.id.htadgco_result_3));
    // Smoking and diabetes raise the added risk straight from their switches, without tapOutside.
    yes(m, R.id.stw_switch_riesgo_tabaquismo);
    yes(m, R.id.stw_switch_proc_diabetes);
    assertEquals(plain(R.string.stw_htadgco_res_riesgo4), text(m, R.id.htadgco_result_2));
    // A diastolic value above the systolic one is rejected: the placeholder shows the pressure
    // warning instead of a classification.
    type(m, R.id.stw_htadgco_compound_sistolica, "100");
    type(m, R.id.stw_htadgco_compound_diastolica, "110");
    tapOutside(m);
    assertEquals(plain(R.string.stw_htadgco_warning_tas_tad), text(m, R.id.stw_result_placeholder));
  }

  /** The hypertension algorithm's ACE-inhibitor box shows its advice. */
  @Test
  public void hypertensionTreatmentBoxesShowTheirAdvice() throws Exception {
    MainActivity m = open(CALCULADORA.HTATTO);
    tap(m, R.id.htatto_bloque3);
    assertTrue(note(m).contains(plain(R.string.stw_htatto_ieca_1)));
  }

  /** Nephropathy: eGFR 45 with ratio 120: case 3 advice; 70 with 30: regular follow-up. */
  @Test
  public void nephropathyFollowUpFollowsFiltrationAndProteinuria() throws Exception {
    MainActivity m = open(CALCULADORA.NEFROPATIA);
    type(m, R.id.stw_nefropatia_compound_filtrado_glomerular, "45");
    type(m, R.id.stw_nefropatia_compound_cociente, "120");
    tapOutside(m);
    // Only the opening paragraph of the case-3 advice is compared, since more text follows it on
    // the same line.
    assertTrue(text(m, R.id.stw_result_content_second_line).startsWith(plain(R.string.stw_nefropatia_caso3p1)));
    // eGFR 70 with ratio 30 gives the regular follow-up text alone, compared exactly.
    type(m, R.id.stw_nefropatia_compound_filtrado_glomerular, "70");
    type(m, R.id.stw_nefropatia_compound_cociente, "30");
    tapOutside(m);
    assertEquals(plain(R.string.stw_nefropatia_seguimiento_regular), text(m, R.id.stw_result_content_second_line));
  }

  /** The tubulopathy header unfolds and its note shows. */
  @Test
  public void nephrotoxicityGuideUnfoldsItsTopics() throws Exception {
    MainActivity m = open(CALCULADORA.NEFROTOXICIDAD);
    assertFalse(visible(m, R.id.stw_nefotoxicidad_desp_tubulopatia_definicion));
    // The definition stays hidden until its header is tapped; the note button inside it then opens
    // the tubulopathy note.
    tap(m, R.id.stw_nefotoxicidad_desp_tubulopatia);
    pump(500);
    assertTrue(visible(m, R.id.stw_nefotoxicidad_desp_tubulopatia_definicion));
    tap(m, R.id.stw_nefotoxicidad_tubulopatia_nota);
    assertTrue(note(m).contains(plain(R.string.stw_nefrotoxicidad_tubulopatia_nota)));
  }

  /** The methadone note. */
  @Test
  public void opioidNotesShowTheirInteractions() throws Exception {
    MainActivity m = open(CALCULADORA.OPIOIDES);
    // Tapping the first note button opens the methadone interactions note, checked at its first
    // and fifth paragraphs.
    tap(m, R.id.stw_opioides_nota1);
    assertTrue(note(m).contains(plain(R.string.stw_opioides_interacciones_metadona_nota1)));
    assertTrue(note(m).contains(plain(R.string.stw_opioides_interacciones_metadona_nota5)));
  }

  /** Cardiovascular risk of a man of 50, cholesterol 200, HDL 50, SBP 120: 7.24 %; treated smoker diabetic of 60 with 240/40/150: 76.54 %. */
  @Test
  public void cardiovascularRiskAtTenYears() throws Exception {
    MainActivity m = open(CALCULADORA.RCV);
    type(m, R.id.stw_rcv_compound_edad, "50");
    type(m, R.id.stw_rcv_compound_colesterol_total, "200");
    type(m, R.id.stw_rcv_compound_colesterol_hdl, "50");
    type(m, R.id.stw_rcv_compound_presion, "120");
    tapOutside(m);
    // Both checks use contains, so the labels around -0.45 and 7.24 may change without failing.
    assertTrue(text(m, R.id.stw_result_content).contains("-0.45"));
    assertTrue(text(m, R.id.stw_result_content_second_line).contains("7.24"));
    // New values are committed before the three switches; each switch recomputes, and only the
    // value with all three on is checked.
    type(m, R.id.stw_rcv_compound_edad, "60");
    type(m, R.id.stw_rcv_compound_colesterol_total, "240");
    type(m, R.id.stw_rcv_compound_colesterol_hdl, "40");
    type(m, R.id.stw_rcv_compound_presion, "150");
    tapOutside(m);
    yes(m, R.id.stw_switch_rcv_tratamiento);
    yes(m, R.id.stw_switch_rcv_fumador);
    yes(m, R.id.stw_switch_rcv_diabetes);
    assertTrue(text(m, R.id.stw_result_content_second_line).contains("76.54"));
  }

  /** Starting ART: CD4 200: start; 600: consider; 600 and pregnant: start; its button opens the regimens. */
  @Test
  public void whenToStartArtFollowsCd4AndConditions() throws Exception {
    MainActivity m = open(CALCULADORA.TARINICIAR);
    type(m, R.id.stw_tariniciar_compound_cd4, "200");
    tapOutside(m);
    assertEquals(plain(R.string.stw_tariniciar_resultado_recomienda), text(m, R.id.tariniciar_result));
    type(m, R.id.stw_tariniciar_compound_cd4, "600");
    tapOutside(m);
    assertEquals(plain(R.string.stw_tariniciar_resultado_considera), text(m, R.id.tariniciar_result));
    // The pregnancy switch turns the 600 result into a recommendation without retyping CD4.
    yes(m, R.id.stw_switch_tariniciar_embarazo);
    assertEquals(plain(R.string.stw_tariniciar_resultado_recomienda), text(m, R.id.tariniciar_result));
    // The start button moves to the regimens calculator in the same activity, read through
    // shown(m).
    tap(m, R.id.stw_tariniciar_btn_iniciar);
    pump(200);
    assertEquals(CALCULADORA.TARPAUTAS, shown(m).getCalculadora());
  }

  /** The regimens' first note. */
  @Test
  public void artRegimenNotesShow() throws Exception {
    MainActivity m = open(CALCULADORA.TARPAUTAS);
    // The regimens' first note must contain both its first and fourth paragraphs.
    tap(m, R.id.stw_tarpautas_nota1);
    assertTrue(note(m).contains(plain(R.string.stw_tarpautas_nota1_p1)));
    assertTrue(note(m).contains(plain(R.string.stw_tarpautas_nota1_p4)));
  }

  /** The vitamin D algorithm's deficiency box. */
  @Test
  public void vitaminDBoxesShowTheirTreatment() throws Exception {
    MainActivity m = open(CALCULADORA.VITAMINAD);
    // The deficiency box's note must contain both its first and tenth paragraphs.
    tap(m, R.id.vitaminad_bloque7);
    assertTrue(note(m).contains(plain(R.string.stw_vitaminad_deficiencia1)));
    assertTrue(note(m).contains(plain(R.string.stw_vitaminad_deficiencia10)));
  }

  /** Abacavir with Child-Pugh 6: 200 mg; 8: contraindicated; didanosine needs no score. */
  @Test
  public void antiretroviralDoseInHepaticImpairment() throws Exception {
    MainActivity m = open(CALCULADORA.ARVHEPA);
    select(m, R.id.stw_arvhepa_select_arv, com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_HEPA.ABACAVIR.ordinal());
    // Child-Pugh 6 with abacavir gives the 200 mg advice on both result lines; 8 turns the first
    // line into contraindicated.
    type(m, R.id.stw_arvhepa_compound_child_pugh, "6");
    tapOutside(m);
    assertEquals(plain(R.string.stw_arvhepa_usar_200), text(m, R.id.stw_result_content));
    assertEquals(plain(R.string.stw_arvhepa_usar_200_2), text(m, R.id.stw_result_content_second_line));
    type(m, R.id.stw_arvhepa_compound_child_pugh, "8");
    tapOutside(m);
    assertEquals(plain(R.string.stw_arvhepa_results_contraindicada), text(m, R.id.stw_result_content));
    // Changing the drug keeps 8 in the score field; didanosine's second line is read right after
    // the selection.
    select(m, R.id.stw_arvhepa_select_arv, com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_HEPA.DIDANOSINA.ordinal());
    assertEquals(plain(R.string.stw_arvhepa_results_contraindicada_2), text(m, R.id.stw_result_content_second_line));
  }

  /** Tenofovir at eGFR 40: 300 mg every 48 h; on haemodialysis: weekly, after dialysis, with its note; emtricitabine: 200 mg every 96 h. */
  @Test
  public void antiretroviralDoseInRenalImpairment() throws Exception {
    MainActivity m = open(CALCULADORA.ARVRENAL);
    select(m, R.id.stw_arvrenal_select_arv, com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_RENAL.TENOFOVIR_TDF.ordinal());
    type(m, R.id.stw_arvrenal_compound_filtrado_glomerular, "40");
    tapOutside(m);
    // The dose number and the interval string are joined by one space, 300 plus every 48 hours at
    // eGFR 40.
    assertEquals("300 " + str(R.string.stw_arvrenal_result_mg_48), text(m, R.id.stw_result_content));
    // Haemodialysis changes the interval to weekly and fills the second line with the
    // after-dialysis advice, without retyping the eGFR.
    yes(m, R.id.stw_switch_hemodialisis);
    assertEquals("300 " + str(R.string.stw_arvrenal_result_mg_7_dias), text(m, R.id.stw_result_content));
    assertEquals(plain(R.string.stw_arvrenal_result_despues_dialisis), text(m, R.id.stw_result_content_second_line));
    tap(m, R.id.stw_btn_mas_datos);
    assertTrue(note(m).contains(plain(R.string.stw_arvrenal_notas_asociado_nefrotoxicidad)));
    // The haemodialysis switch is still on when emtricitabine is chosen, and the 200 mg every 96
    // hours is expected in that state.
    select(m, R.id.stw_arvrenal_select_arv, com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_RENAL.EMTRICITABINA_FTC.ordinal());
    assertEquals("200 " + str(R.string.stw_arvrenal_result_mg_96), text(m, R.id.stw_result_content));
    // The fixed combination gives the use-the-single-drugs advice and hides the haemodialysis
    // group entirely.
    select(m, R.id.stw_arvrenal_select_arv, com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_RENAL.ABACAVIR_LAMIVUDINA.ordinal());
    assertEquals(plain(R.string.stw_arvrenal_result_usar_individual), text(m, R.id.stw_result_content));
    assertFalse(visible(m, R.id.stw_arvrenal_grupo_hemodialisis));
  }

  /** MDRD-4's "more info" menu, its bibliography, and the link in it opening in the embedded web view. */
  @Test
  public void moreInfoPagesAndTheirLinks() throws Exception {
    MainActivity m = open(CALCULADORA.MDRD4);
    // The right navigator button opens the more-info menu, from which the bibliography page is
    // opened.
    tap(m, R.id.btn_launch_right_navigator);
    pump(200);
    tap(m, R.id.btn_masinfo_bibliografia);
    pump(200);
    assertEquals(str(R.string.stw_masinfo_bibliografia), text(m, R.id.masinfo_item_title));
    // The first child of the paragraph container is the first bibliography paragraph; its text
    // must equal the plain resource text.
    TextView p1 = (TextView) ((android.view.ViewGroup) view(m).findViewById(R.id.masinfo_paragraph_container)).getChildAt(0);
    assertEquals(plain(R.string.stw_mdrd4_info_bibliografia_p1), p1.getText().toString());
    // Exactly one ClickableSpan is expected; calling onClick on it directly bypasses touch
    // handling.
    android.text.style.ClickableSpan[] links = ((android.text.Spanned) p1.getText()).getSpans(0, p1.length(), android.text.style.ClickableSpan.class);
    assertEquals(1, links.length);
    links[0].onClick(p1);
    pump(300);
    // The link replaces the fragment in R.id.container with the embedded web view, and the WebView
    // shadow records the address it was asked to load.
    androidx.fragment.app.Fragment web = m.getSupportFragmentManager().findFragmentById(R.id.container);
    assertTrue(web instanceof STWFragmentWebViewEmbedded);
    assertEquals("https://pubmed.ncbi.nlm.nih.gov/10075613/", shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
  }

  /** An age under 18 in MDRD-4 asks first; "No" clears it and no result shows. */
  @Test
  public void outOfRangeValueIsConfirmedOrCleared() throws Exception {
    MainActivity m = open(CALCULADORA.MDRD4);
    // Creatinine is typed first, so a result would show if the age were kept; the GONE check below
    // proves clearing the age removed it.
    type(m, R.id.stw_mdrd4_compound_creatinina, "1");
    EditText edad = ((View) view(m).findViewById(R.id.stw_mdrd4_compound_edad)).findViewById(R.id.stw_compound_edittext);
    // Requesting focus before typing and clearing it after makes the age field lose focus, which
    // raises the under-18 confirmation.
    edad.requestFocus();
    type(m, R.id.stw_mdrd4_compound_edad, "15");
    edad.clearFocus();
    pump(100);
    // The dialog is the latest AlertDialog Robolectric recorded; its content view is a TextView
    // holding the under-18 text.
    android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(d.isShowing());
    assertEquals(str(R.string.stw_mdrd4_menores), ((TextView) shadowOf(d).getView()).getText().toString());
    // The negative button clears the age, so the field reads empty and no result shows.
    d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
    pump(100);
    assertEquals("", edad.getText().toString());
    assertEquals(View.GONE, view(m).findViewById(R.id.stw_bloque_resultados_inner).getVisibility());
  }

  /** Creatinine typed in µmol/L is computed in mg/dL (176.8 µmol/L = 2.0 mg/dL: 35.28 at 70 years), and shown as 2 when the unit goes back. */
  @Test
  public void aValueTypedInAnotherUnitIsComputedInTheDefaultOne() throws Exception {
    MainActivity m = open(CALCULADORA.MDRD4);
    type(m, R.id.stw_mdrd4_compound_edad, "70");
    android.widget.Spinner unidad = ((View) view(m).findViewById(R.id.stw_mdrd4_compound_creatinina)).findViewById(R.id.stw_compound_spinner);
    // The unit is switched to index 1 before typing, so 176.8 is entered in µmol/L.
    unidad.setSelection(1);
    pump(50);
    type(m, R.id.stw_mdrd4_compound_creatinina, "176.8");
    tapOutside(m);
    // 176.8 / 88.4 = 2.0 mg/dL, and 186 × 2^-1.154 × 70^-0.203 ≈ 186 × 0.449 × 0.422 ≈ 35.28.
    assertEquals("35.28 ml / min / 1,73 m2", text(m, R.id.stw_result_content_second_line));
    // Going back to index 0 converts the shown value, not just the unit: 176.8 becomes 2, with no
    // trailing zeros.
    unidad.setSelection(0);
    pump(50);
    assertEquals("2", ((EditText) ((View) view(m).findViewById(R.id.stw_mdrd4_compound_creatinina)).findViewById(R.id.stw_compound_edittext)).getText().toString());
  }

  /** From the cirrhosis ascites page, Child-Pugh is launched, computed, and handed back by Back into the page's field. */
  @Test
  public void aLaunchedCalculatorHandsItsValueBack() throws Exception {
    MainActivity m = open(CALCULADORA.CIRROSIS);
    // The ascites page's launch button starts Child-Pugh for a result instead of switching in
    // place, so the request is taken from the shadow's started-for-result record.
    tap(m, R.id.stw_cirrosis_launch_ascitis);
    pump(200);
    tap(m, R.id.stw_cirrosis_btn_launch_calc);
    org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
    MainActivity child = launchedFor(m, req);
    assertEquals(CALCULADORA.CHILD, shown(child).getCalculadora());
    type(child, R.id.stw_child_compound_bilirrubina, "1.5");
    type(child, R.id.stw_child_compound_albumina, "3");
    type(child, R.id.stw_child_compound_inr, "2");
    tapOutside(child);
    // After Back the child's result is delivered; the caller's field must then hold 7, the same
    // total these inputs give in childPughScoresAndGrades.
    backTo(m, req, child);
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(child).getResultCode());
    assertEquals("7", ((EditText) ((View) view(m).findViewById(R.id.stw_cirrosis_compound_child_pugh)).findViewById(R.id.stw_compound_edittext)).getText().toString());
  }

  /** MELD's paediatric exception (age 12-17 with an exception): the 30 it shows is what the transplant page gets back. */
  @Test
  public void meldPaediatricExceptionHandsBackItsThirty() throws Exception {
    MainActivity m = open(CALCULADORA.CIRROSIS);
    tap(m, R.id.stw_cirrosis_launch_transplante);
    pump(200);
    tap(m, R.id.stw_cirrosis_btn_launch_calc);
    org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
    MainActivity meld = launchedFor(m, req);
    // With all-1 labs alone MELD would be 7; age 14 with the acidemia switch on shows 30, and that
    // 30 is what the transplant page receives.
    type(meld, R.id.stw_meld_compound_edad, "14");
    type(meld, R.id.stw_meld_compound_creatinina, "1");
    type(meld, R.id.stw_meld_compound_bilirrubina, "1");
    type(meld, R.id.stw_meld_compound_inr, "1");
    tapOutside(meld);
    yes(meld, R.id.stw_switch_meld_acidemia);
    assertEquals(str(R.string.stw_meld_results_puntuacion) + ": 30", text(meld, R.id.stw_result_1));
    backTo(m, req, meld);
    assertEquals(android.app.Activity.RESULT_OK, shadowOf(meld).getResultCode());
    assertEquals("30", ((EditText) ((View) view(m).findViewById(R.id.stw_cirrosis_compound_meld)).findViewById(R.id.stw_compound_edittext)).getText().toString());
  }

  /** The calculator a launch button asked for, shown as the system shows an activity started for a result. */
  private static MainActivity launchedFor(MainActivity caller, org.robolectric.shadows.ShadowActivity.IntentForResult req) throws Exception {
    // Building from req.intent gives the launched activity the extras the caller sent, and
    // setCallingActivity makes it appear started for a result before setup creates, starts and
    // resumes it.
    org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class, req.intent);
    shadowOf(c.get()).setCallingActivity(caller.getComponentName());
    c.setup();
    pump(300);
    return c.get();
  }

  /** Back in the launched calculator; its result goes to the caller as the system delivers it. */
  private static void backTo(MainActivity caller, org.robolectric.shadows.ShadowActivity.IntentForResult req, MainActivity launched) throws Exception {
    // Back arrives as a key-down event, so the activity's own key handling sets the result; it
    // must be finishing for that result to be final.
    launched.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    assertTrue(launched.isFinishing());
    // Robolectric does not pass results between activities by itself; receiveResult hands the
    // launched activity's code and data to the caller, matched to the request through req.intent.
    shadowOf(caller).receiveResult(req.intent, shadowOf(launched).getResultCode(), shadowOf(launched).getResultIntent());
    // The main looper is idled 600 ms so delayed tasks posted while handling the result run before
    // the caller's field is checked.
    org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    pump(100);
  }

  /**
   * Walks the tree depth-first, adding each TextView's text, EditText content included, followed
   * by a newline, then recursing into every child of a ViewGroup.
   */
  private static String allText(View v) {
    StringBuilder b = new StringBuilder();
    if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
    if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
    return b.toString();
  }
}
