/*
 * Walks through the acne module's screens after the main home has been opened with firstRun and
 * the module's zone granted: its header, doc alerts, expert answers, tool buttons, vademecum
 * folders, search, and a document link that leaves the module. openAcne downloads and opens the
 * module's home, and tap clicks a view on it and pumps. Each step then reads the container
 * fragment with shown, or the ListView with list, and goes on with tapRow. Screens that leave the
 * module are checked through the intent from nextStarted, after drainStarted has emptied the
 * queue.
 */
package com.cymezo.android.apps.id2.ui;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.ModulesSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.acne.AcnePreferences;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.DocOnlineFragment;
import com.cymezo.android.apps.idoctus.acne.views.homeacne.AcneHome;
import com.cymezo.core.idoctus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The acne module's screens, from the main home once the module's zone is granted. */
@RunWith(RobolectricTestRunner.class)
public class AcneModuleTest {

  /**
   * grantZone has to run before downloadAndOpen; the extra pump lets the module's home finish
   * drawing before the tests touch its views.
   */
  private static AcneHome openAcne() throws Exception {
    HomeActivity home = firstRun();
    grantZone("acne");
    AcneHome acne = downloadAndOpen(home, "idoctus://acne", new AcnePreferences(), AcneHome.class);
    pump(500);
    return acne;
  }

  /**
   * Pumps 500 ms after the click so that the fragment change the click causes has taken place.
   */
  private static void tap(AcneHome a, int acneId) throws Exception {
    a.findViewById(acneId).performClick();
    pump(500);
  }

  /** The document screen shows the document's own link. */
  private static void assertShowsDocument(AcneHome a, String link) {
    // The document fragment's web view loads a URL that ends with the encoded document link, so
    // the check uses endsWith instead of equals.
    Fragment doc = shown(a);
    assertEquals(DocOnlineFragment.class, doc.getClass());
    WebView web = doc.getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.webview);
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(Uri.encode(link)));
  }

  @Test
  public void theHeaderOpensTheDocumentItLinksTo() throws Exception {
    AcneHome acne = openAcne();
    // The banner title arrives asynchronously from the module's data, so the test waits for the
    // text before tapping the header.
    assertTrue(waitFor(() -> "Isotretinoína oral: consenso de 2024".equals(((TextView) acne.findViewById(
        com.cymezo.android.apps.idoctus.acne.R.id.title_banner)).getText().toString()), 10000));
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.ll_cabecera);
    assertShowsDocument(acne, "https://ws.modules.example/docs/acne/guia_clinica.pdf");
  }

  @Test
  public void theDocAlertsListTheModulesAlertsAndARowOpensIt() throws Exception {
    AcneHome acne = openAcne();
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.btn_uno);
    Fragment alerts = shown(acne);
    assertEquals(com.cymezo.android.apps.idoctus.acne.views.docalerts.DocalertsAcneFragment.class, alerts.getClass());
    // The alert list fills asynchronously, so the test waits for its single row before tapping it.
    assertTrue(waitFor(() -> list(alerts, R.id.lista).getAdapter().getCount() == 1, 5000));
    tapRow(list(alerts, R.id.lista), 0);
    Fragment detail = shown(acne);
    assertEquals(com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment.class, detail.getClass());
    assertTrue(waitFor(() -> "Isotretinoína oral en el acné moderado: seguridad a largo plazo".equals(
        ((TextView) detail.getView().findViewById(R.id.title_docalert)).getText().toString()), 5000));
  }

  @Test
  public void expertAnswersGoFromACategoryToAnAnswerWithItsAuthorAndSources() throws Exception {
    AcneHome acne = openAcne();
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.btn_tres);
    Fragment faq = shown(acne);
    assertEquals(2, list(faq, R.id.lista).getAdapter().getCount());
    drainStarted();
    // drainStarted has just emptied the queue, so the next intent read comes from this banner tap.
    faq.getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.banner).performClick();   // ask the expert
    // The banner starts a chooser, and the mail intent is the EXTRA_INTENT inside it.
    Intent mail = nextStarted(2000).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("mailto:consultas@mail.example", mail.getDataString());
    faq.getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.boton_alfabetico).performClick();
    // The alphabetical view lists four answers, against two categories in the category view;
    // switching back to categories comes before the row tap.
    assertEquals(4, list(faq, R.id.lista).getAdapter().getCount());
    faq.getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.boton_categorias).performClick();
    tapRow(list(faq, R.id.lista), 0);   // topical treatment: two topics
    Fragment topics = shown(acne);
    assertEquals(com.cymezo.android.apps.idoctus.acne.views.respuestas.RespuestasNavFragment.class, topics.getClass());
    assertEquals(2, list(topics, R.id.lista).getAdapter().getCount());
    tapRow(list(topics, R.id.lista), 0);
    Fragment answer = shown(acne);
    assertEquals(com.cymezo.android.apps.idoctus.acne.views.respuestas.RespuestasDetailFragment.class, answer.getClass());
    android.view.View v = answer.getView();
    assertEquals("Dra. Elena Martín Ruiz", ((TextView) v.findViewById(com.cymezo.android.apps.idoctus.acne.R.id.name_author)).getText().toString());
    assertEquals("\"¿Cómo reducir la irritación al iniciar un retinoide tópico?\"",
        ((TextView) v.findViewById(com.cymezo.android.apps.idoctus.acne.R.id.question)).getText().toString());
    // The author's photo must be set as a BitmapDrawable that holds a bitmap.
    assertNotNull(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v.findViewById(
        com.cymezo.android.apps.idoctus.acne.R.id.img_author)).getDrawable()).getBitmap());
    android.view.ViewGroup sources = v.findViewById(com.cymezo.android.apps.idoctus.acne.R.id.ll_biblio);
    assertEquals(2, sources.getChildCount());
    // Tapping a source's name opens the web view fragment, with the source's address in its "link"
    // argument.
    sources.getChildAt(0).findViewById(com.cymezo.android.apps.idoctus.acne.R.id.name).performClick();
    pump(500);
    assertEquals(com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment.class, shown(acne).getClass());
    assertEquals("https://pubmed.ncbi.nlm.nih.gov/26897386/", shown(acne).getArguments().getString("link"));
  }

  @Test
  public void theTwoToolButtonsOpenTheirCalculators() throws Exception {
    AcneHome acne = openAcne();
    drainStarted();
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.btn_cinco);
    // The fifth button starts an intent whose "id" extra selects the calculator.
    assertEquals(239, nextStarted(2000).getIntExtra("id", 0));
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.btn_cuatro);
    Activity tool = start(nextStarted(2000));
    assertEquals(com.cymezo.android.apps.id2.ui.tools.ToolsWebActivity.class, tool.getClass());
    String page = shadowOf((WebView) tool.findViewById(R.id.webview_calc)).getLastLoadedUrl();
    // The tool's asset page gets a country=ES query appended.
    assertEquals("file:///android_asset/herramientas/AlgoritmoTratamientoAcneIndex.html?country=ES", page);
    // Confirms that the bundled page exists and contains the algorithm's title.
    try (java.io.InputStream in = context().getAssets().open("herramientas/AlgoritmoTratamientoAcneIndex.html")) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Algoritmo de tratamiento del acné"));
    }
  }

  @Test
  public void theVademecumLeadsThroughItsFoldersToADocument() throws Exception {
    AcneHome acne = openAcne();
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.banner);
    Fragment root = shown(acne);
    assertEquals(com.cymezo.android.apps.idoctus.acne.views.vademecum.VademecumParentFragment.class, root.getClass());
    tapRow(list(root, R.id.lista), 0);   // the index
    Fragment index = shown(acne);
    assertEquals(3, list(index, R.id.lista).getAdapter().getCount());
    tapRow(list(index, R.id.lista), 0);  // topical retinoids: a folder
    tapRow(list(shown(acne), R.id.lista), 0);  // adapalene: its documents
    Fragment docs = shown(acne);
    assertEquals(com.cymezo.android.apps.idoctus.acne.views.documentacion.DocsListFragment.class, docs.getClass());
    assertEquals(2, list(docs, R.id.lista).getAdapter().getCount());
    // Row 1 is the second of the two documents, its technical sheet.
    tapRow(list(docs, R.id.lista), 1);
    assertShowsDocument(acne, "https://ws.modules.example/docs/acne/ficha_tecnica.pdf");
  }

  /** Searches the module for isotretinoin and taps the result that links to the given id. */
  private static void searchAndTap(AcneHome acne, int idVinculante) throws Exception {
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.ll_buscador);
    Fragment search = shown(acne);
    ((android.widget.EditText) search.getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.texto_buscado)).setText("isotretinoína");
    // Advances the main looper 400 ms so that the search, which runs after a pause in typing, has
    // produced its results.
    org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);   // the typing pause
    ListView results = search.getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.listSearch);
    assertEquals(5, results.getAdapter().getCount());
    int row = -1;
    for (int i = 0; i < 5; i++) {
      if (((com.cymezo.core.idoctus.model.entities.buscador.LocalContenido) results.getAdapter().getItem(i)).getIdVinculante() == idVinculante) row = i;
    }
    // Passes the row's own view to performItemClick, unlike tapRow, which reads nothing but the
    // position.
    results.performItemClick(results.getAdapter().getView(row, null, results), row, row);
    pump(500);
  }

  @Test
  public void theSearchFindsTheModulesContentAndOpensAnAnswer() throws Exception {
    AcneHome acne = openAcne();
    // This result opens an expert answer; the question text shows which one.
    searchAndTap(acne, 1003);
    TextView question = shown(acne).getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.question);
    assertEquals("\"¿Qué analíticas solicitar durante el tratamiento con isotretinoína?\"", question.getText().toString());
  }

  @Test
  public void aMedicineFoundByTheSearchOpensItsCard() throws Exception {
    AcneHome acne = openAcne();
    // This result is a medicine, so the medicine card fragment is shown instead of an answer.
    searchAndTap(acne, 1501);
    Fragment card = shown(acne);
    assertEquals(com.cymezo.core.idoctus.views.medicamentos.FichaMed.class, card.getClass());
    assertEquals("Isotretinoína Levante", ((TextView) card.getView().findViewById(R.id.title)).getText().toString());
  }

  @Test
  public void aDocumentLinkInAListOpensTheDocument() throws Exception {
    AcneHome acne = openAcne();
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.btn_seis);
    drainStarted();
    tapRow(list(shown(acne), R.id.lista), 2);
    Intent link = nextStarted(2000);
    assertEquals("idoctus://documentos/acne/202", link.getDataString());
    Activity dispatcher = start(link);
    // The dispatcher is started as a plain activity, so its container fragment is read directly,
    // without shown's pump.
    Fragment doc = ((androidx.fragment.app.FragmentActivity) dispatcher).getSupportFragmentManager().findFragmentById(R.id.container);
    assertEquals(DocOnlineFragment.class, doc.getClass());
    assertEquals("Tratamiento con isotretinoína: lo que debe saber", doc.getArguments().getString("title"));
  }
}
