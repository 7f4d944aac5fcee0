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

  private static AcneHome openAcne() throws Exception {
    HomeActivity home = firstRun();
    grantZone("acne");
    AcneHome acne = downloadAndOpen(home, "idoctus://acne", new AcnePreferences(), AcneHome.class);
    pump(500);
    return acne;
  }

  private static Fragment shown(AcneHome a) {
    return a.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  private static void tap(AcneHome a, int acneId) throws Exception {
    a.findViewById(acneId).performClick();
    pump(500);
  }

  private static ListView list(Fragment f) {
    return f.getView().findViewById(R.id.lista);
  }

  private static void tapRow(Fragment f, int position) throws Exception {
    ListView list = list(f);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    pump(500);
  }

  /** The document screen shows the document's own link. */
  private static void assertShowsDocument(AcneHome a, String link) {
    Fragment doc = shown(a);
    assertEquals(DocOnlineFragment.class, doc.getClass());
    WebView web = doc.getView().findViewById(com.cymezo.android.apps.idoctus.acne.R.id.webview);
    assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(Uri.encode(link)));
  }

  @Test
  public void theHeaderOpensTheDocumentItLinksTo() throws Exception {
    AcneHome acne = openAcne();
    assertTrue(waitFor(() -> "Isotretinoína oral: consenso de 2024".equals(((TextView) acne.findViewById(
        com.cymezo.android.apps.idoctus.acne.R.id.title_banner)).getText().toString()), 10000));
    tap(acne, com.cymezo.android.apps.idoctus.acne.R.id.ll_cabecera);
    assertShowsDocument(acne, "https://ws.modules.example/docs/acne/consenso_isotretinoina.pdf");
  }
}
