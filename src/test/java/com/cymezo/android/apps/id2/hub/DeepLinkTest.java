/*
 * Checks that intents carrying the package's URL_DISPATCHER or OPEN_CLEAN action end on the
 * expected activity and put the expected fragment in its container. Each test starts from firstRun
 * in setUp, builds an intent with link or by hand, and starts it through the shared TestApp
 * helpers. It then compares the shown fragment's class, found with HomeHubTest.shown, against the
 * class that HomeHubTest.screenOf picks for the action string. The lab-tests case goes one hop
 * further: it picks up the intent the dispatcher started with nextStarted and starts that one too.
 */
package com.cymezo.android.apps.id2.hub;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.react.PruebasLaboratorioReactActivity;
import com.cymezo.android.apps.id2.ui.OpenIdoctusActivity;
import com.cymezo.android.apps.id2.ui.UrlsOpenIdoctusActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deep links (URL_DISPATCHER), the clean action host (OPEN_CLEAN) and the screens they start. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

  @Before
  public void setUp() throws Exception {
    firstRun();
  }

  /**
   * The action is the package name plus ".URL_DISPATCHER", so the intent matches whatever
   * application id the build runs under; HomeContentTest reuses this to open web pages and content
   * links.
   */
  static Intent link(String url) {
    return new Intent(context().getPackageName() + ".URL_DISPATCHER", Uri.parse(url));
  }

  @Test
  public void aDeepLinkInEitherSpellingOpensItsScreen() throws Exception {
    Activity a = start(link("idoctus://interacciones/last"));
    assertEquals(UrlsOpenIdoctusActivity.class, a.getClass());
    assertEquals(HomeHubTest.screenOf(R.string.accion_interacciones_list), HomeHubTest.shown((UrlsOpenIdoctusActivity) a).getClass());

    // This link spells the scheme with different capitals from the first one, and it must still
    // reach its screen.
    Activity b = start(link("iDoctus://patologias/list"));
    assertEquals(HomeHubTest.screenOf(R.string.accion_patologias_list), HomeHubTest.shown((UrlsOpenIdoctusActivity) b).getClass());
  }

  @Test
  public void openCleanShowsTheActionsScreen() throws Exception {
    Bundle datos = new Bundle();
    datos.putString("from", "/Vertical");
    // The "accion" extra holds the link to act on, and "midata" holds a bundle that travels
    // alongside it.
    Intent clean = new Intent(context().getPackageName() + ".OPEN_CLEAN")
        .putExtra("accion", "idoctus://favoritos").putExtra("midata", datos);
    OpenIdoctusActivity a = (OpenIdoctusActivity) start(clean);
    assertEquals(HomeHubTest.screenOf(R.string.accion_favoritos), HomeHubTest.shown(a).getClass());
  }

  @Test
  public void theLabTestsLinkOpensItsReactScreen() throws Exception {
    start(link("idoctus://pruebasLaboratorio/inicio"));
    // The dispatcher does not show this screen in place; it starts a further intent, and that
    // intent has to be started here before there is an activity to inspect.
    Intent next = nextStarted(3000);
    Activity lab = start(next);
    assertEquals(PruebasLaboratorioReactActivity.class, lab.getClass());
    // textOf returns the first non-empty text in the window, so this checks that the React screen
    // rendered its starting content rather than only that the activity exists.
    assertTrue(HomeBackgroundTest.textOf(lab.getWindow().getDecorView()).startsWith("PruebasDiagnosticasHome"));
  }
}
