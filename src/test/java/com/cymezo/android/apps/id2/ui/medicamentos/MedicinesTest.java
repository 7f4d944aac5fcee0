/*
 * Robolectric tests that walk the medicine reference as a user. They cover the index opened from
 * home button btn_uno with its ATC, activity, pathology and laboratory trees; the general, index
 * and AAOS searches; medicine, ingredient and combination cards with their sections; and the
 * presentations list with its filters and details. openIndex and openMedicineCardFromSearch set
 * the shared home field through firstRun, so tests that call them can keep navigating on home.
 * Screens are read through MedicinesSupport's rows, text, indexOf and type. The last test checks a
 * PaMed index entry through a Parcel without opening any screen.
 */
package com.cymezo.android.apps.id2.ui.medicamentos;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.medicamentos.MedicinesSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.core.idoctus.model.entities.indice.PaMed;
import com.cymezo.core.idoctus.views.buscador.BuscadorActivity;
import com.cymezo.core.idoctus.views.buscador.BuscadorFragment;
import com.cymezo.core.idoctus.views.buscador.BuscadorSimpleFragment;
import com.cymezo.core.idoctus.views.indice.ATCListFragment;
import com.cymezo.core.idoctus.views.indice.ATCnextLevelFragment;
import com.cymezo.core.idoctus.views.indice.EspecialidadFarmaFragment;
import com.cymezo.core.idoctus.views.indice.EspecialidadFarmaNextLevelFragment;
import com.cymezo.core.idoctus.views.indice.EspecialidadPatFragment;
import com.cymezo.core.idoctus.views.indice.EspecialidadPatNextLevelFragment;
import com.cymezo.core.idoctus.views.indice.LabMedListFragment;
import com.cymezo.core.idoctus.views.indice.LaboratoriosListFragment;
import com.cymezo.core.idoctus.views.indice.NavigationIndexFragment;
import com.cymezo.core.idoctus.views.indice.PaMedListFragment;
import com.cymezo.core.idoctus.views.indice.adapter.PaMedAdapter;
import com.cymezo.core.idoctus.views.medicamentos.FichaCombi;
import com.cymezo.core.idoctus.views.medicamentos.FichaDorsoMed;
import com.cymezo.core.idoctus.views.medicamentos.FichaMed;
import com.cymezo.core.idoctus.views.medicamentos.FichaPA;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The medicine reference, from home: index, searches, cards, sections, presentations. */
@RunWith(RobolectricTestRunner.class)
public class MedicinesTest {

  /**
   * Assigned by firstRun, either in a helper or in the test itself. Calls such as waitShown(home,
   * ...) depend on one of those having run first.
   */
  private HomeActivity home;

  /** A test class run before this one in the same JVM may leave the image cache's singleton set. */
  @org.junit.BeforeClass
  public static void beforeAll() throws Exception {
  }

  @org.junit.After
  public void tearDown() throws Exception {
  }

  /**
   * Taps btn_uno on a fresh home and waits for the index fragment; home is left set for the
   * caller.
   */
  private NavigationIndexFragment openIndex() throws Exception {
    home = firstRun();
    home.findViewById(R.id.btn_uno).performClick();
    return waitShown(home, NavigationIndexFragment.class);
  }

  /**
   * Taps a search bar and brings up the activity it starts within 5000. The cast throws
   * ClassCastException if that activity is not BuscadorActivity.
   */
  private BuscadorActivity openSearch(View bar) throws Exception {
    bar.performClick();
    Activity a = start(nextStarted(5000));
    pump(300);
    return (BuscadorActivity) a;
  }

  /**
   * Opens the search from home, types the text, taps the matching row and waits for a FichaMed
   * shown in the search activity.
   */
  private FichaMed openMedicineCardFromSearch(String typed, String row) throws Exception {
    home = firstRun();
    BuscadorActivity search = openSearch(home.findViewById(R.id.ll_buscador));
    type(search, R.id.texto_buscado, typed);
    tapRow(search.findViewById(R.id.listSearch), row);
    return waitShown(search, FichaMed.class);
  }

  @Test
  public void medicinesButtonOpensTheIndexWithItsFourKinds() throws Exception {
    NavigationIndexFragment index = openIndex();
    List<String> rows = rows(list(index, R.id.lista));
    // Exactly four kinds, with ATC first and Laboratorios last; the rows are printed if the check
    // fails.
    assertEquals(4, rows.size());
    assertTrue(rows.toString(), rows.get(0).contains("ATC") && rows.get(3).contains("Laboratorios"));
  }

  @Test
  public void atcTreeDrillsDownToTheIngredientsOfAFinalGroup() throws Exception {
    tapRow(list(openIndex(), R.id.lista), "ATC");
    tapRow(list(waitShown(home, ATCListFragment.class), R.id.lista), "Tracto alimentario");
    tapRow(list(waitShown(home, ATCnextLevelFragment.class), R.id.lista), "alteraciones causadas por ácidos");
    tapRow(list(waitShown(home, ATCnextLevelFragment.class), R.id.lista), "úlcera péptica");
    tapRow(list(waitShown(home, ATCnextLevelFragment.class), R.id.lista), "bomba de protones");
    // The last level must end in a single ingredient.
    List<String> pas = rows(list(waitShown(home, PaMedListFragment.class), R.id.lista));
    assertTrue(pas.toString(), pas.size() == 1 && pas.get(0).contains("Omeprazol"));
  }

  @Test
  public void anUpperAtcGroupListsTheIngredientsOfItsGroups() throws Exception {
    tapRow(list(openIndex(), R.id.lista), "ATC");
    tapRow(list(waitShown(home, ATCListFragment.class), R.id.lista), "Antiinfecciosos");
    tapRow(list(waitShown(home, ATCnextLevelFragment.class), R.id.lista), "Antibacterianos para uso");
    tapRow(list(waitShown(home, ATCnextLevelFragment.class), R.id.lista), "penicilinas");
    // An upper group does not end in an ingredient list, so btn_ver_pas must be visible; it opens
    // the ingredients of the groups beneath.
    View verPas = waitShown(home, ATCnextLevelFragment.class).getView().findViewById(R.id.btn_ver_pas);
    assertEquals(View.VISIBLE, verPas.getVisibility());
    verPas.performClick();
    List<String> pas = rows(list(waitShown(home, PaMedListFragment.class), R.id.lista));
    // Order matters here: the plain ingredient comes before the combination.
    assertTrue(pas.toString(), pas.size() == 2 && pas.get(0).contains("Amoxicilina")
        && pas.get(1).contains("Amoxicilina/Ácido clavulánico"));
  }

  @Test
  public void specialtyTreesOpenActivitiesAndPathologies() throws Exception {
    NavigationIndexFragment index = openIndex();
    tapRow(list(index, R.id.lista), "Actividad farmacológica");
    tapRow(list(waitShown(home, EspecialidadFarmaFragment.class), R.id.lista), "Cardiología");
    List<String> activities = rows(list(waitShown(home, EspecialidadFarmaNextLevelFragment.class), R.id.lista));
    // Compared through the list's toString, so row count, order and exact text all matter.
    assertEquals("[Anticoagulantes orales, Hipolipemiantes]", activities.toString());

    // Two pops go back past the activity list and the speciality list to the index.
    home.getSupportFragmentManager().popBackStackImmediate();
    home.getSupportFragmentManager().popBackStackImmediate();
    tapRow(list(waitShown(home, NavigationIndexFragment.class), R.id.lista), "Patologías");
    tapRow(list(waitShown(home, EspecialidadPatFragment.class), R.id.lista), "Cardiovascular");
    tapRow(list(waitShown(home, EspecialidadPatNextLevelFragment.class), R.id.lista), "Fibrilación auricular");
    List<String> pas = rows(list(waitShown(home, PaMedListFragment.class), R.id.lista));
    assertTrue(pas.toString(), pas.size() == 1 && pas.get(0).contains("Warfarina"));
  }

  @Test
  public void aLaboratoryListsItsMedicinesAndOpensTheirCards() throws Exception {
    tapRow(list(openIndex(), R.id.lista), "Laboratorios");
    tapRow(list(waitShown(home, LaboratoriosListFragment.class), R.id.lista), "Farmacéutica del Norte");
    ListView meds = list(waitShown(home, LabMedListFragment.class), R.id.lista);
    String all = rows(meds).toString();
    assertTrue(all, all.contains("Termiprex") && all.contains("Clavumox") && all.contains("Broncoliber"));
    tapRow(meds, "Broncoliber");
    FichaMed card = waitShown(home, FichaMed.class);
    assertEquals("Broncoliber", ((TextView) card.getView().findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void anIngredientListGroupsByThePregnancyFilterAndShowsMedicines() throws Exception {
    tapRow(list(openIndex(), R.id.lista), "Patologías");
    tapRow(list(waitShown(home, EspecialidadPatFragment.class), R.id.lista), "Dolor y fiebre");
    tapRow(list(waitShown(home, EspecialidadPatNextLevelFragment.class), R.id.lista), "Fiebre");
    PaMedListFragment list = waitShown(home, PaMedListFragment.class);
    ListView rows = list(list, R.id.lista);
    List<String> before = rows(rows);
    assertEquals(2, before.size());

    list.getView().findViewById(R.id.boton_embarazo).performClick();
    pump(300);
    List<String> after = rows(list(list, R.id.lista));
    // With the pregnancy filter on, each row carries a label from the app's strings: safe use for
    // paracetamol and insufficient evidence for ibuprofen.
    assertTrue(after.toString(), after.get(0).contains("Paracetamol") && after.get(0).contains(context().getString(R.string.ID_1600_uso_seguro)));
    assertTrue(after.toString(), after.get(1).contains("Ibuprofeno") && after.get(1).contains(context().getString(R.string.ID_1600_sin_evidencia_suficiente)));
    // Tapped again to turn the filter off before button_show switches the list to medicines.
    list.getView().findViewById(R.id.boton_embarazo).performClick();
    pump(300);

    list.getView().findViewById(R.id.button_show).performClick();
    pump(300);
    String meds = rows(list(list, R.id.lista)).toString();
    assertTrue(meds, meds.contains("Termiprex") && meds.contains("Dolofebril"));
  }

  @Test
  public void generalSearchFromHomeFindsByNameOpensAPickAndFindsNothingForNonsense() throws Exception {
    home = firstRun();
    BuscadorActivity search = openSearch(home.findViewById(R.id.ll_buscador));
    assertTrue(shown(search) instanceof BuscadorFragment);
    type(search, R.id.texto_buscado, "ibupro");
    ListView results = search.findViewById(R.id.listSearch);
    String found = rows(results).toString();
    assertTrue(found, found.contains("Ibuprofeno") && found.contains("Ibuprofeno Levante"));
    tapRow(results, "Ibuprofeno");
    FichaPA card = waitShown(search, FichaPA.class);
    assertEquals("Ibuprofeno", ((TextView) card.getView().findViewById(R.id.title)).getText().toString());

    // Pops the ingredient card to return to the results before the next search.
    search.getSupportFragmentManager().popBackStackImmediate();
    type(search, R.id.texto_buscado, "zzqx");
    // A string with no match leaves the list empty instead of keeping the previous results.
    assertEquals(0, rows(search.findViewById(R.id.listSearch)).size());
  }

  @Test
  public void theIndexSearchFindsOnlyMedicinesAndIngredients() throws Exception {
    BuscadorActivity search = openSearch(openIndex().getView().findViewById(R.id.ll_buscador));
    assertTrue(shown(search) instanceof BuscadorSimpleFragment);
    type(search, R.id.texto_buscado, "amoxi");
    String found = rows(search.findViewById(R.id.listSearch)).toString();
    assertTrue(found, found.contains("Amoxicilina Atlántico") && found.contains("Amoxicilina/Ácido clavulánico"));
    // "dosis altas" is part of a doc alert title, so its absence shows the index search leaves
    // alerts out.
    assertTrue(found, !found.contains("dosis altas"));
  }

  @Test
  public void aMedicineCardShowsItsIngredientsAndSections() throws Exception {
    FichaMed card = openMedicineCardFromSearch("clavum", "Clavumox");
    View v = card.getView();
    assertEquals("Clavumox", ((TextView) v.findViewById(R.id.title)).getText().toString());
    // The subtitle shows the medicine's ingredients.
    assertEquals("Amoxicilina/Ácido clavulánico", ((TextView) v.findViewById(R.id.subtitle)).getText().toString());
    assertTrue(text(v.findViewById(R.id.container_epigrafes)).contains("Indicaciones"));
  }

  @Test
  public void aCombinationCardListsItsIngredients() throws Exception {
    home = firstRun();
    BuscadorActivity search = openSearch(home.findViewById(R.id.ll_buscador));
    type(search, R.id.texto_buscado, "clavulan");
    tapRow(search.findViewById(R.id.listSearch), "Amoxicilina/Ácido clavulánico");
    FichaCombi card = waitShown(search, FichaCombi.class);
    String sections = text(card.getView().findViewById(R.id.container_epigrafes));
    assertTrue(sections, sections.contains("Amoxicilina") && sections.contains("Ácido clavulánico"));
  }

  @Test
  public void aMedicineCardsClassificationSideShowsAtcAndLaboratory() throws Exception {
    FichaMed card = openMedicineCardFromSearch("clavum", "Clavumox");
    // Tapping the header flips the card to its FichaDorsoMed side in the same activity.
    card.getView().findViewById(R.id.cabecera).performClick();
    FragmentActivity a = card.getActivity();
    FichaDorsoMed side = waitShown(a, FichaDorsoMed.class);
    String all = rows(list(side, R.id.lista)).toString();
    assertTrue(all, all.contains("Amoxicilina/Ácido clavulánico") && all.contains("Farmacéutica del Norte"));
  }

  @Test
  public void aSectionOfAMedicineCardShowsItsText() throws Exception {
    FichaMed card = openMedicineCardFromSearch("paracetamol ib", "Paracetamol Iberia");
    // The card's view with id 3 has no R constant. It must start EpigrafeActivity, whose WebView
    // text is read from the last loadDataWithBaseURL call.
    card.getView().findViewById(3).performClick();
    Activity section = start(nextStarted(5000));
    pump(500);
    assertEquals(EpigrafeActivity.class, section.getClass());
    WebView web = section.findViewById(R.id.webview);
    String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains("Fiebre"));
  }

  @Test
  public void anIngredientCardOffersPaediatricDosesOnlyBehindTheToolsZone() throws Exception {
    tapRow(list(openIndex(), R.id.lista), "Patologías");
    tapRow(list(waitShown(home, EspecialidadPatFragment.class), R.id.lista), "Dolor y fiebre");
    tapRow(list(waitShown(home, EspecialidadPatNextLevelFragment.class), R.id.lista), "Fiebre");
    tapRow(list(waitShown(home, PaMedListFragment.class), R.id.lista), "Ibuprofeno");
    FichaPA card = waitShown(home, FichaPA.class);
    assertEquals("Ibuprofeno", ((TextView) card.getView().findViewById(R.id.title)).getText().toString());
    // The view with id 20 is looked up inside botonesScroll. The same view object is tapped twice,
    // before and after the zone is granted.
    View doses = card.getView().findViewById(R.id.botonesScroll).findViewById(20);
    doses.performClick();
    pump(300);
    // Without the tools zone, the tap only shows the needs-code dialog.
    assertEquals(context().getString(R.string.ID_4500_necesita_codigo), lastDialogText());

    grantZone("herramientas");
    doses.performClick();
    android.content.Intent next = nextStarted(3000);
    // With the zone, the tap starts the package-prefixed PEDIATRIC_DOSIS action carrying the
    // ingredient's id 102 as "pa"; the default of 0 makes a missing extra fail.
    assertEquals(context().getPackageName() + ".PEDIATRIC_DOSIS", next.getAction());
    assertEquals(102, next.getIntExtra("pa", 0));
  }

  /**
   * Opens the card, taps its view with id 668 and requires the started activity to be
   * PresentacionesActivity.
   */
  private Activity openPresentations(String typed, String row) throws Exception {
    FichaMed card = openMedicineCardFromSearch(typed, row);
    card.getView().findViewById(668).performClick();
    Activity a = start(nextStarted(5000));
    pump(500);
    assertEquals(PresentacionesActivity.class, a.getClass());
    return a;
  }

  /** Opens the "Filtrar" overlay, ticks one item of a group and applies it. */
  private static void filterBy(Activity a, int group, String item) throws Exception {
    // group is an index into the expandable list. Every child of that group whose text contains
    // item gets its check_item box ticked, so a loose item text can tick several. btn_filtrar
    // applies the selection, and the 1000 pump lets the list refill.
    shadowOf(a).clickMenuItem(R.id.menu_filtrar);
    pump(300);
    android.widget.ExpandableListView groups = a.findViewById(R.id.filtros_list);
    android.widget.ExpandableListAdapter ad = groups.getExpandableListAdapter();
    for (int i = 0; i < ad.getChildrenCount(group); i++) {
      View child = ad.getChildView(group, i, false, null, groups);
      if (text(child).contains(item)) ((android.widget.CheckBox) child.findViewById(R.id.check_item)).setChecked(true);
    }
    a.findViewById(R.id.btn_filtrar).performClick();
    pump(1000);
  }

  @Test
  public void excludingAnExcipientLeavesThePresentationsWithoutIt() throws Exception {
    Activity a = openPresentations("paracetamol ib", "Paracetamol Iberia");
    shadowOf(a).clickMenuItem(R.id.menu_filtrar);
    pump(300);
    // "Filtrar" tapped again while its overlay is open.
    filterBy(a, 2, "Povidona");
    String all = rows(a.findViewById(R.id.lista)).toString();
    // Excluding povidone keeps the 1 g and 500 mg packs and drops every 650 mg one.
    assertTrue(all, all.contains("1 g 40") && all.contains("500 mg 20") && !all.contains("650 mg"));
  }

  @Test
  public void presentationsListTheSameNameWithPricesAndOpenADetail() throws Exception {
    Activity a = openPresentations("paracetamol ib", "Paracetamol Iberia");
    ListView rows = a.findViewById(R.id.lista);
    List<String> all = rows(rows);
    // Three presentations share the name before any filter is applied.
    assertEquals(all.toString(), 3, all.size());
    tapRow(rows, "650 mg");
    Activity detail = start(nextStarted(3000));
    pump(300);
    assertTrue(text(detail.findViewById(R.id.composicion)).contains("Paracetamol"));
    // This presentation has a technical sheet, so its PDF button shows; the next test checks one
    // without a sheet.
    assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonPDF).getVisibility());
  }

  @Test
  public void aPresentationWithoutATechnicalSheetOpensWithoutThePdfButton() throws Exception {
    Activity a = openPresentations("paracetamol ib", "Paracetamol Iberia");
    tapRow(a.findViewById(R.id.lista), "1 g 40");
    Activity detail = start(nextStarted(3000));
    pump(300);
    assertEquals(View.GONE, detail.findViewById(R.id.buttonPDF).getVisibility());
  }

  @Test
  public void theRegionalFilterKeepsThePresentationsOfTheMedicineAndMarksTheCheapest() throws Exception {
    Activity a = openPresentations("paracetamol ib", "Paracetamol Iberia");
    // Group index 4 holds the regions.
    filterBy(a, 4, "Andalucía");
    ListView rows = a.findViewById(R.id.lista);
    List<String> all = rows(rows);
    assertEquals(all.toString(), 3, all.size());
    int cheap = indexOf(rows, "500 mg 20");
    // Row views are built fresh with getView(position, null, rows), so each check reads the row as
    // drawn. The cheapest row shows the icon, while the 650 mg row keeps it INVISIBLE.
    assertEquals(View.VISIBLE, rows.getAdapter().getView(cheap, null, rows).findViewById(R.id.icono_precio_menor).getVisibility());
    assertEquals(View.INVISIBLE, rows.getAdapter().getView(indexOf(rows, "650 mg"), null, rows).findViewById(R.id.icono_precio_menor).getVisibility());
  }

  @Test
  public void theWarningsSectionListsTheAlertAndTheSafetyWarnings() throws Exception {
    FichaMed card = openMedicineCardFromSearch("warfarina lev", "Warfarina Levante");
    // The card's view with id 500 must start a section whose list holds both the alert and the
    // safety warning.
    card.getView().findViewById(500).performClick();
    Activity section = start(nextStarted(5000));
    pump(500);
    String all = rows(section.findViewById(R.id.lista)).toString();
    assertTrue(all, all.contains("estrecho margen terapéutico") && all.contains("potencial teratógeno"));
  }

  @Test
  public void theAaosSearchFindsAaosContentAndNotChallenges() throws Exception {
    home = firstRun();
    grantZone("aaos");
    // After the aaos zone is granted, the AAOS screen is reached by its action string with an
    // empty Bundle.
    home.loadAccion(context().getString(R.string.accion_aaos), new android.os.Bundle());
    Fragment aaos = waitShown(home, com.cymezo.android.apps.id2.ui.multimedia.aaos.AaosFragment.class);
    BuscadorActivity search = openSearch(aaos.getView().findViewById(R.id.ll_buscador));
    type(search, R.id.texto_buscado, "reconstruccion");
    assertTrue(rows(search.findViewById(R.id.listSearch)).toString().contains("ligamento cruzado"));
    type(search, R.id.texto_buscado, "otitis");
    // "otitis" matches doc alerts elsewhere in the app but gives nothing here, so this search
    // keeps to AAOS content.
    assertEquals(0, rows(search.findViewById(R.id.listSearch)).size());
  }

  @Test
  public void outsideSpainAnIngredientsPresentationsShowTheLocalRegistryAndNoSheet() throws Exception {
    // Instead of firstRun, a fresh phone logs in through the login screen with another account,
    // and the test waits up to 60000 for home.
    phone();
    typeAndLogIn(openLogin(), "jorge@example.com", "clave2024");
    home = followTo(HomeActivity.class, 60000);
    pump(500);
    BuscadorActivity search = openSearch(home.findViewById(R.id.ll_buscador));
    type(search, R.id.texto_buscado, "paracetamol");
    ListView found = search.findViewById(R.id.listSearch);
    int pa = 0;
    while (!rows(found).get(pa).equals("Paracetamol")) pa++;
    // The click passes the row's drawn view, with the position used as both position and id.
    found.performItemClick(found.getAdapter().getView(pa, null, found), pa, pa);
    FichaPA card = waitShown(search, FichaPA.class);
    // The ingredient card uses the same 668 view to reach its presentations.
    card.getView().findViewById(668).performClick();
    Activity a = start(nextStarted(5000));
    pump(500);
    ListView rows = a.findViewById(R.id.lista);
    tapRow(rows, "Tempradol");
    Activity detail = start(nextStarted(3000));
    pump(300);
    // The registry text is shown as given, and the PDF button is GONE.
    assertEquals("123M2015 SSA IV", text(detail.findViewById(R.id.registro)));
    assertEquals(View.GONE, detail.findViewById(R.id.buttonPDF).getVisibility());
  }

  @Test
  public void dosageOffersTheRenalTabOnlyWhenTheMedicineHasRenalText() throws Exception {
    FichaMed card = openMedicineCardFromSearch("paracetamol ib", "Paracetamol Iberia");
    card.getView().findViewById(4).performClick();
    Activity section = start(nextStarted(5000));
    pump(500);
    assertEquals(View.VISIBLE, section.findViewById(R.id.btn_posologia_ir).getVisibility());
    // assertNotEquals accepts the hepatic tab being either GONE or INVISIBLE.
    assertNotEquals(View.VISIBLE, section.findViewById(R.id.btn_posologia_ih).getVisibility());
    section.findViewById(R.id.btn_posologia_ir).performClick();
    pump(300);
    String html = shadowOf((WebView) section.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    assertTrue(html, html.contains("Aclaramiento de creatinina"));
  }

  /** An index entry keeps its type and its filter header through a Parcel. */
  @Test
  public void anIndexEntryKeepsItsTypeAndFilterHeaderThroughAParcel() {
    PaMed entry = new PaMed();
    entry.setId(102);
    entry.setTipo(1);
    entry.setIdCabeceraFiltro(PaMedAdapter.CABECERA_VERDE);
    Parcel parcel = Parcel.obtain();
    entry.writeToParcel(parcel, 0);
    // The position must be rewound to 0 before reading, because writing left it at the end;
    // recycle returns the parcel once it has been read.
    parcel.setDataPosition(0);
    PaMed back = PaMed.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    assertEquals(102, back.getId());
    assertEquals(1, back.getTipo());
    assertEquals(PaMedAdapter.CABECERA_VERDE, back.getIdCabeceraFiltro());
  }
}
