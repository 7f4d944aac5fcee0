package com.taldedor.android.stwidoctus.visortemas;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cymezo.android.apps.id2.enums.VT_CONTEXTOS;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.idoctus.covid.CovidPreferences;
import com.cymezo.android.apps.idoctus.covid.views.homecovid.CovidHome;
import com.cymezo.android.apps.idoctus.gtam.GtamHomeActivity;
import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityBuscador;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityTablas;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityTemas;
import com.taldedor.android.stwidoctus.visortemas.activities.IdoctusVideoFullActivity;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentBase;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The topic viewer, reached from the modules' homes as a user does. */
@RunWith(RobolectricTestRunner.class)
public class VisorTemasTest {

  // ---- helpers ----

  /** First run, the GTAM zone granted, the GTAM tile opened, its database downloaded, its home. */
  static GtamHomeActivity openGtamHome() throws Exception {
    HomeActivity home = firstRun();
    grantZone("gtam");
    // The welcome-seen flag is set to 1 before the first open. commit() writes it synchronously,
    // so the module can read it on the next call.
    context().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).edit().putInt("gtamWellcomeSeen", 1).commit();
    home.loadAccion("idoctus://gtam", null);
    start(nextStarted(5000));           // the module opener starts the download and closes
    // The opener hands the download to a service. Running the next started service is what
    // actually fetches and installs the database.
    runNextService(5000);
    // The stored database version stays empty until the install finishes, so a non-empty version
    // is the signal to go on. Up to 30 s are allowed.
    assertTrue("gtam.db never installed",
        waitFor(() -> !new GtamPreferences().getVersionDB(context()).isEmpty(), 30000));
    // With the database present, the same action now leads to the module's home, which followTo
    // waits for for up to 10 s.
    home.loadAccion("idoctus://gtam", null);
    return followTo(GtamHomeActivity.class, 10000);
  }

  /** First run, the vaccines zone granted, the module opened once so that it downloads its database. */
  static HomeActivity installVacunas() throws Exception {
    // These are the same download steps as openGtamHome, but without the welcome flag and without
    // a second open. Callers choose their own vaccines route from the returned home.
    HomeActivity home = firstRun();
    grantZone("modulo_vacunas");
    home.loadAccion("idoctus://vacunas", null);
    start(nextStarted(5000));
    runNextService(5000);
    assertTrue("vacunas.db never installed",
        waitFor(() -> !new VacunasPreferences().getVersionDB(context()).isEmpty(), 30000));
    return home;
  }

  /**
   * Collects every TextView under root whose text has exactly these characters, in depth-first
   * order, so the first element is the earliest match in layout order. The list is empty when
   * nothing matches.
   */
  static List<View> withText(View root, String text) {
    List<View> found = new ArrayList<>();
    collect(root, text, found);
    return found;
  }

  private static void collect(View v, String text, List<View> found) {
    // contentEquals compares the characters of any CharSequence, so styled text with the same
    // letters still matches.
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }
  }

  /** The row of the topic index showing the text (its clickable RelativeLayout). */
  static View row(Activity a, String text) throws Exception {
    View[] r = new View[1];
    // The row may only appear once the index fills, so the window's tree is re-scanned until a
    // match turns up or 10 s pass. The one-element array lets the lambda hand the found view out.
    waitFor(() -> { List<View> f = withText(a.getWindow().getDecorView(), text); if (!f.isEmpty()) r[0] = f.get(0); return r[0] != null; }, 10000);
    assertNotNull("no row " + text, r[0]);
    View v = r[0];
    while (v.getParent() instanceof View && !v.hasOnClickListeners()) v = (View) v.getParent();
    return v;
  }

  /** GTAM home, then its "Diagnóstico" tile: the index of topic 5000. */
  static ActivityTemas openGtamTopic() throws Exception {
    GtamHomeActivity gtam = openGtamHome();
    pump(300);
    gtam.findViewById(com.cymezo.android.apps.id2.R.id.rlBtn6).performClick();
    // The Diagnóstico tile must lead to ActivityTemas within 5 s. The extra pump lets its index
    // render.
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    pump(500);
    return temas;
  }

  /** GTAM home, then one of its tiles: the viewer's list for it, once filled. */
  static ActivityBuscador openGtamTile(int tile) throws Exception {
    GtamHomeActivity gtam = openGtamHome();
    pump(300);
    gtam.findViewById(tile).performClick();
    ActivityBuscador buscador = followTo(ActivityBuscador.class, 5000);
    ListView lista = buscador.findViewById(R.id.lista);
    // The list adapter is set and filled asynchronously, so the helper returns only once it has at
    // least one row.
    assertTrue(waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0, 10000));
    return buscador;
  }

  /** The HTML the web view was last given, waited for. */
  static String html(WebView w) throws Exception {
    // Pages reach the viewer through loadDataWithBaseURL. The shadow keeps the last such call, and
    // its data field is the HTML string.
    waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null, 10000);
    assertNotNull("nothing loaded", shadowOf(w).getLastLoadDataWithBaseURL());
    return shadowOf(w).getLastLoadDataWithBaseURL().data;
  }

  /** Taps a row of the topic index, waits for the section screen and gives its page. */
  static String openRow(ActivityTemas temas, String text) throws Exception {
    row(temas, text).performClick();
    pump(300);
    // The section page loads into webViewSeccion of the same activity rather than a new screen.
    return html(temas.findViewById(R.id.webViewSeccion));
  }

  /** First run, the COVID module opened once so that it downloads its database, then its home. */
  static CovidHome openCovidHome() throws Exception {
    HomeActivity home = firstRun();
    // Unlike GTAM and vaccines, no zone is granted before opening COVID.
    home.loadAccion("idoctus://covid/home", null);
    start(nextStarted(5000));
    runNextService(5000);
    assertTrue("covid.db never installed",
        waitFor(() -> !new CovidPreferences().getVersionDB(context()).isEmpty(), 30000));
    home.loadAccion("idoctus://covid/home", null);
    return followTo(CovidHome.class, 10000);
  }

  /** COVID home, its "Manejo clínico" button, then the row of the topic. */
  static ActivityTemas openCovidTopic(String titulo) throws Exception {
    CovidHome covid = openCovidHome();
    pump(500);
    // btn_uno and lista come from the COVID module's own R class, not the app's.
    covid.findViewById(com.cymezo.android.apps.idoctus.covid.R.id.btn_uno).performClick();
    pump(500);
    tapRow(covid.findViewById(com.cymezo.android.apps.idoctus.covid.R.id.lista), titulo);
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    pump(500);
    return temas;
  }

  // ---- jobs ----

  @Test
  public void startPreparesTheViewerContexts() throws Exception {
    phone();
    launch();
    // After launch, one viewer context is defined for each VT_CONTEXTOS value, and GTAM's viewer
    // context is GTAM.
    assertEquals(VT_CONTEXTOS.values().length, VisorTemasConfig.getContextosDefinidos().size());
    assertEquals(VT_CONTEXTOS.GTAM, GtamPreferences.getContextoVisor());
  }

  /** The download screen, opened by its explicit intent, gets a module's database from this machine and opens its list. */
  @Test
  public void theDownloadScreenGetsTheVaccinesDatabaseAndOpensItsPathologies() throws Exception {
    phone();
    launch();
    // Drains every activity the launch started, so the next started intent this test reads comes
    // from its own taps.
    while (nextStarted(500) != null) { }
    String url = "http://127.0.0.1/files/vacunas-1.db";
    // The download URL is stored in the viewer's Preferences before the screen opens. The
    // remote-location field must show the stored value.
    Preferences.setUrlDescarga(context(), url);
    // ARG_CONTEXTO_DB carries the context as its ordinal, here VACUNAS.
    Activity prefs = start(new Intent(context(), com.taldedor.android.stwidoctus.visortemas.activities.ActivityPreferencias.class)
        .putExtra(com.taldedor.android.stwidoctus.visortemas.activities.ActivityBase.ARG_CONTEXTO_DB, VT_CONTEXTOS.VACUNAS.ordinal()));
    assertEquals(url, ((EditText) prefs.findViewById(R.id.input_ubicacion_remota)).getText().toString());
    View descargar = prefs.findViewById(R.id.btn_descargar_bd);
    assertEquals(View.VISIBLE, descargar.getVisibility());
    descargar.performClick();
    // Tapping download must end in ActivityBuscador within 20 s, and that list must then hold
    // exactly five pathologies.
    ActivityBuscador buscador = followTo(ActivityBuscador.class, 20000);
    ListView lista = buscador.findViewById(R.id.lista);
    assertTrue(waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 5, 10000));
    tapRow(lista, "Sarampión");
  }

  @Test
  public void gtamDiagnosticoTileOpensATopicWithItsSections() throws Exception {
    ActivityTemas temas = openGtamTopic();
    TextView breadcrumb = temas.findViewById(R.id.breadcrumb);
    // The breadcrumb shows the topic title only once the topic has loaded, hence the polling.
    assertTrue(waitFor(() -> "Diagnóstico microbiológico de las infecciones".contentEquals(breadcrumb.getText()), 10000));
    // row() asserts that its text shows up, so each call checks that one section row exists.
    row(temas, "Obtención de muestras");
    row(temas, "Técnicas de diagnóstico");
    row(temas, "Bibliografía");
    row(temas, "Tema completo");
  }

  @Test
  public void aTargetBlankRowOpensItsSection() throws Exception {
    // The page of the Interpretación de resultados row must still load into the section web view
    // and carry its content.
    String page = openRow(openGtamTopic(), "Interpretación de resultados");
    assertTrue(page, page.contains("100.000 UFC/ml"));
  }

  @Test
  public void temaCompletoShowsEverySectionInOrderThenTheBibliography() throws Exception {
    String page = openRow(openGtamTopic(), "Tema completo");
    int muestras = page.indexOf("Obtención de muestras");
    int gram = page.indexOf("Tinción de Gram");
    int interpretacion = page.indexOf("Interpretación de resultados");
    int biblio = page.indexOf("Cercenado E");
    // indexOf returns -1 for a missing text, so requiring muestras > 0 and a strictly rising order
    // catches both absence and a wrong order. For example, if gram were missing, muestras < -1
    // fails.
    assertTrue(page, muestras > 0 && muestras < gram && gram < interpretacion && interpretacion < biblio);
    // The image must be inlined as a base64 data URI rather than referenced as a file.
    assertTrue("the image is inlined", page.contains("data:image/png;base64,iVBOR"));
    // The authors block must be left out of the combined page.
    assertTrue("the authors block is not a section", !page.contains("Coordinación"));
  }

  @Test
  public void bibliografiaListsItsLinks() throws Exception {
    String page = openRow(openGtamTopic(), "Bibliografía");
    // Each reference is wrapped in an anchor to its source, and the references keep their stored
    // order.
    assertTrue(page, page.contains("<a href=\"https://seimc.org/documentos-cientificos/procedimientos-microbiologia\">Cercenado E"));
    assertTrue(page, page.indexOf("Cercenado E") < page.indexOf("Miller JM"));
  }

  @Test
  public void aTableLinkInASectionOpensTheTable() throws Exception {
    ActivityTemas temas = openGtamTopic();
    openRow(temas, "Interpretación de resultados");
    WebView w = temas.findViewById(R.id.webViewSeccion);
    assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "idoctussemi://tabla/5401"));
    ActivityTablas tablas = followTo(ActivityTablas.class, 5000);
    String page = html(tablas.findViewById(R.id.webViewTabla));
    assertTrue(page, page.contains("Amoxicilina-clavulánico"));
  }

  @Test
  public void anAreaTileListsTheAreasTopics() throws Exception {
    ActivityBuscador buscador = openGtamTile(com.cymezo.android.apps.id2.R.id.rlBtn1);
    ListView lista = buscador.findViewById(R.id.lista);
    // This area tile's list holds exactly two topics.
    assertEquals(2, lista.getAdapter().getCount());
    tapRow(lista, "Principios generales de la antibioterapia");
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    row(temas, "Elección del antibiótico");
  }

  @Test
  public void vaccinesPathologiesListFiltersByTitleWithoutAccents() throws Exception {
    HomeActivity home = installVacunas();
    home.loadAccion("idoctus://vacunas/patologias", null);
    ActivityBuscador buscador = followTo(ActivityBuscador.class, 5000);
    ListView lista = buscador.findViewById(R.id.lista);
    assertTrue(waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 5, 10000));
    ((SearchView) buscador.findViewById(R.id.searchView)).setQuery("sarampion", false);
    assertTrue(waitFor(() -> lista.getAdapter().getCount() == 1, 10000));
    tapRow(lista, "Sarampión");
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    TextView breadcrumb = temas.findViewById(R.id.breadcrumb);
    assertTrue(waitFor(() -> "Sarampión".contentEquals(breadcrumb.getText()), 10000));
  }

  @Test
  public void theNavigationIndexOpensChildIndicesThenATopicByItsLink() throws Exception {
    ActivityBuscador buscador = openGtamTile(com.cymezo.android.apps.id2.R.id.rlMicroorganismos);
    ListView raiz = buscador.findViewById(R.id.lista);
    // The root holds three entries. Tapping one puts a new ListView under the same id, so hijos
    // must differ from raiz before its two rows count.
    assertEquals(3, raiz.getAdapter().getCount());
    tapRow(raiz, "Bacterias gramnegativas");
    pump(300);
    ListView hijos = buscador.findViewById(R.id.lista);
    assertTrue(waitFor(() -> hijos != raiz && hijos.getAdapter() != null && hijos.getAdapter().getCount() == 2, 10000));
    tapRow(hijos, "Pseudomonas aeruginosa");
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    // its only section, without bibliography, opens straight away
    assertTrue(waitFor(() -> temas.findViewById(R.id.webViewSeccion) != null, 10000));
    // The only section of this topic loads into webViewSeccion with no index row to tap.
    String page = html(temas.findViewById(R.id.webViewSeccion));
    assertTrue(page, page.contains("piperacilina-tazobactam"));
  }

  @Test
  public void aGtamTopicsImageOpensInTheMiddleWindow() throws Exception {
    ActivityBuscador buscador = openGtamTile(com.cymezo.android.apps.id2.R.id.rlMicroorganismos);
    tapRow(buscador.findViewById(R.id.lista), "Bacterias grampositivas");
    pump(300);
    ListView hijos = buscador.findViewById(R.id.lista);
    assertTrue(waitFor(() -> hijos.getAdapter() != null && hijos.getAdapter().getCount() == 2, 10000));
    tapRow(hijos, "Staphylococcus aureus");
    tapCarouselImage(followTo(ActivityTemas.class, 5000), "Staphylococcus aureus: colonias en agar sangre");
  }

  /** Taps the topic's one carousel image: the middle window shows it under its title. */
  static View tapCarouselImage(ActivityTemas temas, String title) throws Exception {
    ViewGroup thumbs = temas.findViewById(R.id.carousel_inner);
    // The topic must have exactly one thumbnail. Its click makes layoutModalMidle visible with the
    // image's title in titulo_modal_top, and the modal is returned for reading its page.
    assertTrue(waitFor(() -> thumbs.getChildCount() == 1, 10000));
    thumbs.getChildAt(0).performClick();
    pump(300);
    View modal = temas.findViewById(R.id.layoutModalMidle);
    assertTrue(waitFor(() -> modal.getVisibility() == View.VISIBLE, 5000));
    TextView titulo = modal.findViewById(R.id.titulo_modal_top);
    assertTrue(waitFor(() -> title.contentEquals(titulo.getText()), 10000));
    return modal;
  }

  @Test
  public void theHomeButtonGoesBackToTheModulesHome() throws Exception {
    ActivityTemas temas = openGtamTopic();
    // The authors button is visible in a GTAM topic.
    assertEquals(View.VISIBLE, temas.findViewById(R.id.btn_action_autores).getVisibility());
    temas.findViewById(R.id.btn_action_home).performClick();
    // Home must bring back GtamHomeActivity and finish the topic screen.
    followTo(GtamHomeActivity.class, 5000);
    assertTrue(temas.isFinishing());
  }

  @Test
  public void covidPathologyRowOpensTheTopicInCovidsContext() throws Exception {
    ActivityTemas temas = openCovidTopic("Infección por SARS-CoV-2 (COVID-19)");
    // Topics opened from COVID carry the COVID database context.
    assertEquals(VT_CONTEXTOS.COVID, temas.getContextoDB());
    TextView breadcrumb = temas.findViewById(R.id.breadcrumb);
    assertTrue(waitFor(() -> "Infección por SARS-CoV-2 (COVID-19)".contentEquals(breadcrumb.getText()), 10000));
    // Subsections expand in place: their page sits in the row's own webViewDesplegable, and COVID
    // pages link the COVID stylesheet.
    String page = html(row(temas, "Definición y epidemiología").findViewById(R.id.webViewDesplegable));
    assertTrue(page, page.contains("idoctusStyle_covid.css") && page.contains("periodo de incubación"));
  }

  @Test
  public void aNoteInASectionPopsUpAtTheBottomAndCloses() throws Exception {
    ActivityTemas temas = openCovidTopic("Infección por SARS-CoV-2 (COVID-19)");
    String page = openRow(temas, "Tratamiento");
    // Captures the note div's inner HTML lazily, up to the first closing div.
    Matcher nota = Pattern.compile("<div id=\"nota_riesgo\"[^>]*>(.*?)</div>").matcher(page);
    assertTrue(page, page.contains("data-idoctus-modaltarget=\"nota_riesgo\"") && nota.find());
    // a tap on the note's link: the page's script hands the note's HTML to the app
    WebView w = temas.findViewById(R.id.webViewSeccion);
    ((FragmentBase.WebAppInterface) shadowOf(w).getJavascriptInterface("Android")).showNativeModal(nota.group(1));
    pump(300);
    // The bottom web view exists only while a note is shown. After the close button, findViewById
    // returns null, as the last assertion checks.
    WebView bottom = temas.findViewById(R.id.webview_modalbottom);
    assertNotNull("no note shown", bottom);
    assertTrue(html(bottom).contains("Alto riesgo: edad de 80 años"));
    ((View) bottom.getParent().getParent()).findViewById(R.id.btn_aspa_cerrar).performClick();
    assertNull(temas.findViewById(R.id.webview_modalbottom));
  }

  @Test
  public void aLinkInASubsectionOpensAnotherTopicOfTheModule() throws Exception {
    ActivityTemas temas = openCovidTopic("Infección por SARS-CoV-2 (COVID-19)");
    row(temas, "Manifestaciones clínicas").performClick();
    pump(300);
    WebView graves = row(temas, "Formas graves").findViewById(R.id.webViewDesplegable);
    assertTrue(html(graves).contains("idoctussemi://patologia/7002"));
    assertTrue(shadowOf(graves).getWebViewClient().shouldOverrideUrlLoading(graves, "idoctussemi://patologia/7002"));
    ActivityTemas neumonia = followTo(ActivityTemas.class, 5000);
    assertEquals(VT_CONTEXTOS.COVID, neumonia.getContextoDB());
    TextView breadcrumb = neumonia.findViewById(R.id.breadcrumb);
    assertTrue(waitFor(() -> "Neumonía por SARS-CoV-2".contentEquals(breadcrumb.getText()), 10000));
  }

  @Test
  public void aVideoLinkPlaysTheVideoFullScreen() throws Exception {
    ActivityTemas temas = openCovidTopic("Neumonía por SARS-CoV-2");
    String video = "https://ws.modules.example/videos/covid/colocacion_epi.mp4";
    View manejo = row(temas, "Manejo hospitalario");
    manejo.performClick();
    WebView w = manejo.findViewById(R.id.webViewDesplegable);
    assertTrue(html(w).contains("idoctussemi://videostream/" + video));
    assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "idoctussemi://videostream/" + video));
    IdoctusVideoFullActivity full = followTo(IdoctusVideoFullActivity.class, 5000);
    VideoView player = full.findViewById(R.id.videoView);
    assertEquals(video, shadowOf(player).getVideoURIString());
    assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    View controller = full.findViewById(R.id.mc);
    // The media controller is visible when playback opens, and a touch on the player hides it.
    assertEquals(View.VISIBLE, controller.getVisibility());
    player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    assertEquals(View.GONE, controller.getVisibility());
  }

  @Test
  public void theAuthorsButtonShowsTheTopicsAuthors() throws Exception {
    ActivityTemas temas = openCovidTopic("Infección por SARS-CoV-2 (COVID-19)");
    temas.findViewById(R.id.btn_action_autores).performClick();
    pump(300);
    View modal = temas.findViewById(R.id.layoutModalTop);
    assertEquals(View.VISIBLE, modal.getVisibility());
    // The authors window loads the topic's authors page into webview_modaltop.
    String page = html(modal.findViewById(R.id.webview_modaltop));
    assertTrue(page, page.contains("Dr. Andrés Gil Moreno"));
  }

  @Test
  public void aCarouselImageOpensInTheMiddleWindowWithItsTitle() throws Exception {
    View modal = tapCarouselImage(openCovidTopic("Infección por SARS-CoV-2 (COVID-19)"), "Radiografía de tórax: infiltrados bilaterales");
    String page = html(modal.findViewById(R.id.webview_modaltop));
    // The middle window's page has both the caption text and the inlined image.
    assertTrue(page, page.contains("vidrio deslustrado") && page.contains("data:image/png;base64,"));
  }

  @Test
  public void aSectionFoundByTheGtamSearchOpensThatSection() throws Exception {
    GtamHomeActivity gtam = openGtamHome();
    pump(300);
    gtam.findViewById(com.cymezo.android.apps.id2.R.id.ll_buscador).performClick();
    pump(500);
    ((EditText) gtam.findViewById(com.cymezo.android.apps.id2.R.id.texto_buscado)).setText("ambulatorio");
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);   // the search waits for a pause in typing
    ListView resultados = gtam.findViewById(com.cymezo.android.apps.id2.R.id.listSearch);
    // Results fill asynchronously after the typing pause, so the list is polled until it has at
    // least one row.
    assertTrue(waitFor(() -> resultados.getAdapter() != null && resultados.getAdapter().getCount() > 0, 10000));
    tapRow(resultados, "Tratamiento ambulatorio");
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    pump(500);
    String page = html(temas.findViewById(R.id.webViewSeccion));
    assertTrue(page, page.contains("Amoxicilina 1 g cada 8 horas"));
  }

  @Test
  public void anIndexRowNotYetAvailableSaysSoAndOpensNothing() throws Exception {
    ActivityBuscador buscador = openGtamTile(com.cymezo.android.apps.id2.R.id.rlMicroorganismos);
    ListView raiz = buscador.findViewById(R.id.lista);
    assertEquals(3, raiz.getAdapter().getCount());
    drainStarted();   // what the first run started
    tapRow(raiz, "Hongos");
    pump(300);
    // An entry not yet available only shows the Próximamente toast.
    assertEquals("Próximamente", ShadowToast.getTextOfLatestToast());
    // Started intents were drained above, so null here means the tap started nothing, and the root
    // list stays on screen.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    assertTrue(raiz.isShown());
  }

  @Test
  public void aPathologyFoundByTheVaccinesSearchOpensInTheVaccinesContext() throws Exception {
    HomeActivity home = installVacunas();
    home.loadAccion("idoctus://vacunas", null);
    VacunasHome vacunas = followTo(VacunasHome.class, 10000);
    pump(300);
    vacunas.findViewById(com.cymezo.android.apps.id2.R.id.ll_buscador).performClick();
    pump(500);
    ((EditText) vacunas.findViewById(com.cymezo.android.apps.id2.R.id.texto_buscado)).setText("gripe");
    // Lets the search's typing pause elapse on the main looper before the results are read.
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    ListView resultados = vacunas.findViewById(com.cymezo.android.apps.id2.R.id.listSearch);
    assertTrue(waitFor(() -> resultados.getAdapter() != null && resultados.getAdapter().getCount() > 0, 10000));
    tapRow(resultados, "Gripe estacional");
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    // A pathology found from the vaccines search opens in the VACUNAS context.
    assertEquals(VT_CONTEXTOS.VACUNAS, temas.getContextoDB());
    String page = html(row(temas, "Grupos de riesgo").findViewById(R.id.webViewDesplegable));
    // Vaccine pages link their own stylesheet, not the COVID one.
    assertTrue(page, page.contains("idoctusStyle_purpura.css") && page.contains("60 años o más"));
  }

  @Test
  public void aLinkToTheAppsOwnToolOpensItsCalculatorThroughTheUrlDispatcher() throws Exception {
    ActivityBuscador buscador = openGtamTile(com.cymezo.android.apps.id2.R.id.rlAdultos);
    ListView lista = buscador.findViewById(R.id.lista);
    tapRow(lista, "Neumonía adquirida en la comunidad en el adulto");
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    View gravedad = row(temas, "Valoración de la gravedad");
    gravedad.performClick();
    WebView w = gravedad.findViewById(R.id.webViewDesplegable);
    assertTrue(html(w).contains("idoctus://herramientas/281"));
    assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "idoctus://herramientas/281"));
    followTo(com.cymezo.android.apps.id2.ui.UrlsOpenIdoctusActivity.class, 5000);
    Intent tool = nextStarted(5000);
    assertEquals("com.cymezo.android.apps.idoctus.HERRAMIENTA", tool.getAction());
    assertEquals(281, tool.getIntExtra("id", 0));
    // Starting that tool intent opens the calculator, whose calc web view must load the
    // curb65Index.html page.
    Activity curb65 = start(tool);
    assertTrue(shadowOf((WebView) curb65.findViewById(com.cymezo.android.apps.id2.R.id.webview_calc)).getLastLoadedUrl().contains("curb65Index.html"));
  }
}
