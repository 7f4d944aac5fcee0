/*
 * Follows home to the places its content leads: the doc alert carousel, links opened in the
 * embedded web view, news documents and technical sheets shown in PDF viewers, a disclaimer, and
 * the welcome and version screens before the first calculator. Each test starts from firstRun, or
 * from DosingScreens.openTools for the calculators. It drives views by id, captures each started
 * intent with nextStarted and starts it itself, then checks the fragment or activity that results.
 * PDF viewers count as ready when their page counter reads "1/n", which waitFor polls.
 */
package com.cymezo.android.apps.id2.hub;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.InterstitialActivity;
import com.cymezo.android.apps.id2.ui.UrlsOpenIdoctusActivity;
import com.cymezo.android.apps.id2.ui.dosisped.DosingScreens;
import com.cymezo.core.idoctus.common.ui.IdoctusPdfDwActivity;
import com.cymezo.core.idoctus.common.ui.IdoctusPdfFragment;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.views.comun.ShowDisclaimerActvity;
import com.cymezo.core.idoctus.views.docalerts.DocalertsViewActivity;
import com.cymezo.core.idoctus.views.download.VersionActivity;
import com.cymezo.core.idoctus.views.noticias.ui.fragment.NoticiasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What home leads to besides its menus: the carousel, web and PDF viewers, the sponsor's welcome. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

  /**
   * Unlike HomeBackgroundTest.textOf, this joins the text of every TextView in the tree and puts a
   * space after each, so a phrase can be found anywhere in a row. A group holding TextViews "A"
   * and "B" gives "A B "; a leaf that is not a TextView gives "".
   */
  static String allText(android.view.View v) {
    if (v instanceof TextView) return ((TextView) v).getText().toString();
    StringBuilder all = new StringBuilder();
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all.append(allText(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
    }
    return all.toString();
  }

  @Test
  public void aCarouselItemOpensItsDocAlertAmongTheOthers() throws Exception {
    HomeActivity home = firstRun();
    ViewPager pager = home.findViewById(R.id.pager);
    // The carousel fills asynchronously, and the click below needs at least two children so that
    // index 1 exists.
    assertTrue(waitFor(() -> pager.getChildCount() > 1, 10000));
    pager.getChildAt(1).performClick();
    Intent open = nextStarted(3000);
    assertEquals(DocalertsViewActivity.class.getName(), open.getComponent().getClassName());
    // The intent carries the ids of every carousel item, not only the tapped one, so its list is
    // as long as the adapter count.
    assertEquals(pager.getAdapter().getCount(), open.getIntegerArrayListExtra("ids").size());
    Activity alerts = start(open);
    // The doc alert pager opens on position 1, the item that was tapped.
    assertEquals(1, ((ViewPager) alerts.findViewById(R.id.pager)).getCurrentItem());
    // Back on home, the carousel is drawn again, with no error.
    backTo(home);
    pump(500);
    assertTrue(pager.getChildCount() > 1);
    // Every dialog shown during the test is checked, not only the latest, so an install-error
    // alert that a later dialog covered still fails the test.
    for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
      if (shown instanceof android.app.AlertDialog) {
        assertNotEquals(context().getString(R.string.ID_1200_instalacion_error), String.valueOf(shadowOf((android.app.AlertDialog) shown).getMessage()));
      }
    }
  }

  @Test
  public void aWebLinkOpensInTheEmbeddedBrowser() throws Exception {
    firstRun();
    String page = "https://www.medical-news.example/guia";
    // An https link sent through the dispatcher shows the web view fragment, and that fragment
    // must load exactly the URL passed in.
    Fragment web = HomeHubTest.shown((UrlsOpenIdoctusActivity) start(DeepLinkTest.link(page)));
    assertEquals(IdoctusWebviewFragment.class, web.getClass());
    assertEquals(page, shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
  }

  @Test
  public void aSponsorsNewsButtonListsTheNewsAndOpensOnesDocumentInThePdfViewer() throws Exception {
    HomeActivity home = firstRun();
    // In this setup the fourth home button carries the news label, and tapping it puts the news
    // list in the container.
    assertEquals("Noticias", ((TextView) home.findViewById(R.id.txt_cuatro)).getText().toString());
    home.findViewById(R.id.btn_cuatro).performClick();
    Fragment news = HomeHubTest.shown(home);
    assertEquals(NoticiasFragment.class, news.getClass());
    ListView list = news.getView().findViewById(R.id.lista);
    assertEquals(2, list.getAdapter().getCount());
    list.performItemClick(null, 0, 0);
    Fragment viewer = HomeHubTest.shown((UrlsOpenIdoctusActivity) start(nextStarted(3000)));
    assertEquals(IdoctusPdfFragment.class, viewer.getClass());
    // The PDF fragment does not load the file itself; it loads the Google Docs viewer with the
    // document URL encoded as its url parameter, so the expected string encodes it with
    // Uri.encode.
    assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode("http://es.clinicportal.example/noticias/gripe.pdf"),
        shadowOf((WebView) viewer.getView().findViewById(R.id.webview)).getLastLoadedUrl());
  }

  @Test
  public void aPresentationsTechnicalSheetIsDownloadedAndShownPageByPage() throws Exception {
    firstRun();
    UrlsOpenIdoctusActivity card = (UrlsOpenIdoctusActivity) start(
        DeepLinkTest.link("idoctus://open?action=viewContent&contentType=medicamento&contentId=1001"));
    // Tapping this view on the medicine card starts the presentations list.
    HomeHubTest.shown(card).getView().findViewById(668).performClick();
    Activity presentations = start(nextStarted(5000));
    pump(500);
    ListView rows = presentations.findViewById(R.id.lista);
    // Every row whose text contains "650 mg" is clicked. If no row matches, nothing is started and
    // the nextStarted call below has no intent to return.
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      if (allText(rows.getAdapter().getView(i, null, rows)).contains("650 mg")) {
        rows.performItemClick(null, i, i);
      }
    }
    Activity detail = start(nextStarted(3000));
    detail.findViewById(R.id.buttonPDF).performClick();
    Activity viewer = start(nextStarted(3000));
    assertEquals(IdoctusPdfDwActivity.class, viewer.getClass());
    TextView pages = viewer.findViewById(R.id.num_pag);
    // The counter reads current page over total, so "1/2" means the sheet was downloaded and
    // opened on the first of its two pages.
    assertTrue(waitFor(() -> "1/2".equals(pages.getText().toString()), 10000));
  }

  @Test
  public void anAaosVideosRelatedDocumentIsDownloadedAndShown() throws Exception {
    firstRun();
    // The zone is granted before the link is opened, so the multimedia content and its related
    // items are available.
    grantZone("aaos");
    Fragment media = HomeHubTest.shown((UrlsOpenIdoctusActivity) start(
        DeepLinkTest.link("idoctus://open?action=viewContent&contentType=multimedia&contentId=3004")));
    android.view.ViewGroup related = media.getView().findViewById(R.id.imagenesScroll);
    // Every related item is clicked, and the next started intent must be the VER_PDF one.
    for (int i = 0; i < related.getChildCount(); i++) related.getChildAt(i).performClick();
    Intent open = nextStarted(3000);
    assertEquals(context().getPackageName() + ".VER_PDF", open.getAction());
    Activity viewer = start(open);
    assertEquals(IdoctusPdfDwActivity.class, viewer.getClass());
    TextView pages = viewer.findViewById(R.id.num_pag);
    assertTrue(waitFor(() -> "1/3".equals(pages.getText().toString()), 10000));   // the three pages of the guide it links
  }

  @Test
  public void theInteractionCheckersDisclaimerOpensInFull() throws Exception {
    HomeActivity home = firstRun();
    home.findViewById(R.id.btn_dos).performClick();
    // Taps the short disclaimer on the screen that the second home button opened.
    HomeHubTest.shown(home).getView().findViewById(R.id.disclaimer_short).performClick();
    Activity disclaimer = start(nextStarted(3000));
    assertEquals(ShowDisclaimerActvity.class, disclaimer.getClass());
    assertEquals(context().getString(R.string.ID_3500_disclaimer_no_mx),
        ((TextView) disclaimer.findViewById(R.id.txt_info)).getText().toString());
  }

  @Test
  public void theFirstCalculatorOpenedShowsTheSponsorWelcomeThenTheVersionCheck() throws Exception {
    HomeActivity home = DosingScreens.openTools();
    DosingScreens.tapTool(home, 201);
    // The tool's own intent comes first and is started; starting it then produces the welcome
    // intent read next.
    start(nextStarted(2000));
    Intent welcome = nextStarted(2000);
    assertEquals(InterstitialActivity.class.getName(), welcome.getComponent().getClassName());
    Activity a = start(welcome);
    // The greeting is the welcome string followed by a space and the user's full name.
    assertEquals(context().getString(R.string.ID_0400_bienvenido) + " Ana Ruiz García",
        ((TextView) a.findViewById(R.id.textInterstitialBienvenido)).getText().toString());
    pump(1000);
    a.findViewById(R.id.buttonInterstitialContinuar).performClick();
    // Continue leads on to the version check screen.
    assertEquals(VersionActivity.class.getName(), nextStarted(2000).getComponent().getClassName());
  }

  @Test
  public void aCalculatorsLinkToABuiltInPdfOpensItPageByPage() throws Exception {
    HomeActivity home = DosingScreens.openTools();
    DosingScreens.tapTool(home, 203);
    Activity calculator = start(nextStarted(2000));
    pump(200);
    String link = "file:///android_asset/herramientas/chadsvasc.pdf";
    // Confirms that the bundled HTML really contains this link, so the link passed to
    // shouldOverrideUrlLoading below is one the page would send.
    try (java.io.InputStream in = context().getAssets().open("herramientas/chadsvascInformacionComplementaria.html")) {
      assertTrue(new String(in.readAllBytes(), "UTF-8").contains("href=\"" + link + "\""));
    }
    android.webkit.WebView info = calculator.findViewById(R.id.webview_info);
    // Calls the WebViewClient as a tap on the link would. True means the client took the URL
    // itself and started the PDF viewer instead of loading it in the WebView.
    assertTrue(shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, link));
    Activity viewer = start(nextStarted(3000));
    assertEquals(com.cymezo.core.idoctus.common.ui.IdoctusPdfLibActivity.class, viewer.getClass());
    TextView pages = viewer.findViewById(R.id.num_pag);
    assertTrue(waitFor(() -> "1/2".equals(pages.getText().toString()), 10000));
  }
}
