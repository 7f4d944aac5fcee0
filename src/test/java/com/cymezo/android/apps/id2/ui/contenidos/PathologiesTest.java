/*
 * Walks the pathologies content under Robolectric. A record is reached either from the side menu
 * down the PatologiaMainFragment index, or straight through a detail deep link. The tests then
 * check what each part of a record opens: sub-chapters, full texts in PatologiaWebViewActivity,
 * reference dialogs, tables and figures behind in-text links, the image list, the authors screen
 * and the index search. Several tests share otitis and rows: otitis performs the first run and
 * returns record 2's PatologiaFichaFragment, and rows gives the container whose children are the
 * record's chapters, which tapChild picks by their text.
 */
package com.cymezo.android.apps.id2.ui.contenidos;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.contenidos.ContentsSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaAutoresActivity;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaDetalleActivity;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaFichaSubActivity;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaVerImagenesActivity;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaWebViewActivity;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaFichaFragment;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaMainFragment;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaMenuLinkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Pathologies: from the side menu down the index tree to a record, and what a record opens. */
@RunWith(RobolectricTestRunner.class)
public class PathologiesTest {

  @Test
  public void theSideMenuLeadsThroughTheIndexToARecord() throws Exception {
    HomeActivity home = firstRun();
    tapDrawer(home, "Patologías");
    PatologiaMainFragment root = waitShown(home, PatologiaMainFragment.class);
    ListView rows = root.getView().findViewById(R.id.lista);
    // The root of the index must show exactly two entries.
    assertEquals(2, rows.getAdapter().getCount());
    tapRow(rows, "Enfermedades infecciosas");
    // A sub-level is another PatologiaMainFragment, so the pause lets it replace the root before
    // waitShown looks for that class again.
    pump(300);
    PatologiaMainFragment level = waitShown(home, PatologiaMainFragment.class);
    tapRow(level.getView().findViewById(R.id.lista), "Infecciones respiratorias");
    // The last level before a record is a PatologiaMenuLinkFragment, whose rows lead to records
    // rather than to further levels.
    PatologiaMenuLinkFragment links = waitShown(home, PatologiaMenuLinkFragment.class);
    tapRow(links.getView().findViewById(R.id.lista), "Otitis media aguda");
    PatologiaFichaFragment ficha = waitShown(home, PatologiaFichaFragment.class);
    assertTrue(shows(ficha.getView(), "Autores y copyright"));
  }

  /** The record of the otitis, as its link opens it. */
  static PatologiaFichaFragment otitis() throws Exception {
    firstRun();
    return waitShown(openLink("idoctus://patologias/detalle/2"), PatologiaFichaFragment.class);
  }

  static ViewGroup rows(PatologiaFichaFragment ficha) {
    return ficha.getView().findViewById(R.id.llPatologiaFichaContainer2);
  }

  @Test
  public void aChapterWithSubChaptersListsThemAndShowsThemWhole() throws Exception {
    // Diagnóstico has sub-chapters, so tapping it starts a PatologiaFichaSubActivity instead of a
    // text screen.
    tapChild(rows(otitis()), "Diagnóstico");
    Activity sub = start(nextStarted(5000));
    assertTrue(sub instanceof PatologiaFichaSubActivity);
    ViewGroup children = sub.findViewById(R.id.llPatologiaFichaSubContainer2);
    assertTrue(shows(children, "Clínica") && shows(children, "Otoscopia"));
    // On the sub-screen, llPatologiaFichaSubContainer2 holds the sub-chapters and
    // llPatologiaFichaSubContainer4 holds the entry that opens the chapter as one text.
    tapChild(sub.findViewById(R.id.llPatologiaFichaSubContainer4), "Ver epígrafe completo");
    Activity whole = start(nextStarted(5000));
    assertTrue(whole instanceof PatologiaWebViewActivity);
    String html = page(whole.findViewById(R.id.webViewPatologiaWebView)).data;
    // The full text must hold lines from both sub-chapters. html is also passed as the failure
    // message, so a failed check prints the page.
    assertTrue(html, html.contains("Otalgia, irritabilidad") && html.contains("Membrana timpánica abombada"));
  }

  @Test
  public void aTextsLinksShowItsReferencesItsTableAndItsFigure() throws Exception {
    tapChild(rows(otitis()), "Tratamiento");
    Activity text = start(nextStarted(5000));
    WebView web = text.findViewById(R.id.webViewPatologiaWebView);
    // tapLink hands each myApp link to the web view. A bibliografia link opens an alert dialog
    // with the reference, a media link starts the figure's PatologiaDetalleActivity, and a cuadro
    // link replaces the page in the same web view.
    tapLink(web, "myApp://bibliografia=b2");
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertTrue(shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Documento de consenso"));
    // The dialog is dismissed so the following links are tapped with no reference dialog still
    // showing.
    ShadowAlertDialog.getLatestAlertDialog().dismiss();

    tapLink(web, "myApp://media=fig1");
    Activity figure = start(nextStarted(5000));
    assertTrue(figure instanceof PatologiaDetalleActivity);

    tapLink(web, "myApp://cuadro=c1");
    // The table is read back from the same web view, so page(web) now returns the table instead of
    // the treatment text.
    assertTrue(page(web).data.contains("Amoxicilina-clavulánico 80-90 mg/kg/día"));
    // The table keeps the text's style sheet.
    assertEquals("file:///android_asset/", page(web).baseUrl);
  }

  @Test
  public void theRecordsImagesAreListedAndOneOpensFullSize() throws Exception {
    otitis().getView().findViewById(R.id.btn_ver_imagenes).performClick();
    Activity list = start(nextStarted(5000));
    assertTrue(list instanceof PatologiaVerImagenesActivity);
    ListView images = list.findViewById(android.R.id.list);
    assertEquals(1, images.getAdapter().getCount());
    tapRow(images, "Membrana timpánica abombada y eritematosa");
    Activity detail = start(nextStarted(5000));
    assertTrue(detail instanceof PatologiaDetalleActivity);
    // The image the row names, downloaded from the server.
    assertTrue(waitFor(() -> detail.findViewById(R.id.imageDetalle).getBackground() instanceof BitmapDrawable, 10000));
  }

  @Test
  public void authorsCopyrightAndReferences() throws Exception {
    tapChild(rows(otitis()), "Autores y copyright");
    Activity authors = start(nextStarted(5000));
    assertTrue(authors instanceof PatologiaAutoresActivity);
    assertEquals("Dra. Laura Martín Gómez", ((TextView) authors.findViewById(R.id.textTituloPatologiaAutoresAutores)).getText().toString());
    assertEquals("Texto bajo licencia de uso profesional.", ((TextView) authors.findViewById(R.id.textTituloPatologiaAutoresCopyright)).getText().toString());
    assertTrue(shows(authors.findViewById(R.id.textTituloPatologiaAutoresReferencias), "Guías de práctica clínica de otitis media aguda"));
  }

  @Test
  public void theHivRecordsUpdatesAndSocietiesOpenTheirTexts() throws Exception {
    firstRun();
    PatologiaFichaFragment hiv = waitShown(openLink("idoctus://patologias/detalle/1"), PatologiaFichaFragment.class);
    // In record 1 both the updates entry and the societies entry sit in
    // llPatologiaFichaContainer3, and the same ViewGroup is tapped twice, each tap starting its
    // own text screen.
    ViewGroup more = hiv.getView().findViewById(R.id.llPatologiaFichaContainer3);
    tapChild(more, "Actualizaciones Guía clínica");
    Activity updates = start(nextStarted(5000));
    assertTrue(page(updates.findViewById(R.id.webViewPatologiaWebView)).data.contains("Actualizado con las recomendaciones de 2024."));
    tapChild(more, "Información de sociedades");
    Activity societies = start(nextStarted(5000));
    assertTrue(page(societies.findViewById(R.id.webViewPatologiaWebView)).data.contains("Documento avalado por la sociedad científica"));
  }

  @Test
  public void theIndexsSearchBarFindsARecord() throws Exception {
    HomeActivity home = firstRun();
    tapDrawer(home, "Patologías");
    waitShown(home, PatologiaMainFragment.class).getView().findViewById(R.id.ll_buscador).performClick();
    // The index's search bar opens a separate search screen rather than filtering the list in
    // place.
    Activity search = start(nextStarted(5000));
    ((EditText) search.findViewById(R.id.texto_buscado)).setText("otitis");
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the search waits for the typing to pause
    ListView results = search.findViewById(R.id.listSearch);
    // The adapter may still be null once the typing is done, so it is checked before its count,
    // and results are polled for up to 5 seconds.
    assertTrue(waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0, 5000));
    tapRow(results, "Otitis media aguda");
    Activity record = start(nextStarted(5000));
    // The search result opens an activity holding a PatologiaFichaFragment, the same record screen
    // the index leads to.
    assertTrue(shows(waitShown(record, PatologiaFichaFragment.class).getView(), "Autores y copyright"));
  }
}
