package com.taldedor.android.stwidoctus.visortemas;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymezo.android.apps.id2.enums.VT_CONTEXTOS;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.idoctus.gtam.GtamHomeActivity;
import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The topic viewer, reached from the modules' homes as a user does. */
@RunWith(RobolectricTestRunner.class)
public class VisorTemasTest {

  // ---- helpers ----

  /** First run, the GTAM zone granted, the GTAM tile opened, its database downloaded, its home. */
  static GtamHomeActivity openGtamHome() throws Exception {
    HomeActivity home = firstRun();
    context().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).edit().putInt("gtam", 1).commit();
    context().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).edit().putInt("gtamWellcomeSeen", 1).commit();
    home.loadAccion("idoctus://gtam", null);
    start(nextStarted(5000));           // the module opener starts the download and closes
    runNextService(5000);
    assertTrue("gtam.db never installed",
        waitFor(() -> !new GtamPreferences().getVersionDB(context()).isEmpty(), 30000));
    home.loadAccion("idoctus://gtam", null);
    return followTo(GtamHomeActivity.class, 10000);
  }

  static List<View> withText(View root, String text) {
    List<View> found = new ArrayList<>();
    collect(root, text, found);
    return found;
  }

  private static void collect(View v, String text, List<View> found) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }
  }

  /** The row of the topic index showing the text (its clickable RelativeLayout). */
  static View row(Activity a, String text) throws Exception {
    View[] r = new View[1];
    waitFor(() -> { List<View> f = withText(a.getWindow().getDecorView(), text); if (!f.isEmpty()) r[0] = f.get(0); return r[0] != null; }, 10000);
    assertNotNull("no row " + text, r[0]);
    View v = r[0];
    while (v.getParent() instanceof View && !v.hasOnClickListeners()) v = (View) v.getParent();
    return v;
  }

  // ---- jobs ----

  @Test
  public void startPreparesTheViewerContexts() throws Exception {
    phone();
    launch();
    assertEquals(VT_CONTEXTOS.values().length, VisorTemasConfig.getContextosDefinidos().size());
    assertEquals(VT_CONTEXTOS.GTAM, GtamPreferences.getContextoVisor());
  }

  @Test
  public void gtamDiagnosticoTileOpensATopicWithItsSections() throws Exception {
    GtamHomeActivity gtam = openGtamHome();
    pump(300);
    gtam.findViewById(com.cymezo.android.apps.id2.R.id.rlBtn6).performClick();
    ActivityTemas temas = followTo(ActivityTemas.class, 5000);
    pump(1000);
    TextView breadcrumb = temas.findViewById(R.id.breadcrumb);
    assertTrue(waitFor(() -> "Diagnóstico microbiológico de las infecciones".contentEquals(breadcrumb.getText()), 10000));
    row(temas, "Obtención de muestras");
    row(temas, "Técnicas de diagnóstico");
    row(temas, "Bibliografía");
    row(temas, "Tema completo");
  }
}
