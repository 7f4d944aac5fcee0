/*
 * Drives the tools screens from home as a user would under Robolectric, by tapping buttons, list
 * rows and menu items. Each tap is checked by the intent it starts, by the pages the calculator's
 * two web views were told to load, or by the favourite mark stored for a calculator. Every test
 * builds its own home through the statically imported helpers. The private openCalculator chains
 * them: open the tools area, tap a tool, start the intent that tap produced and pump. isFavourite
 * then reads the favourites store directly instead of the star icon.
 */
package com.cymezo.android.apps.id2.ui.tools;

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
import android.widget.ListView;
import android.webkit.WebView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.tools.Tool;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tools lists and the web calculators, from home's "Calculadoras" button. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

  @Test
  public void theAToZListShowsTheVisibleToolsAndOpensOne() throws Exception {
    HomeActivity home = openTools();
    // The A-to-Z button puts the flat tool list under the same R.id.lista id that held the
    // categories, so the list read next holds Tool items rather than Especialidad items.
    home.findViewById(R.id.boton_todas).performClick();
    pump(100);
    ListView list = home.findViewById(R.id.lista);
    List<Integer> ids = new ArrayList<>();
    // Each adapter item is cast to Tool, so any header or other item type in this list would throw
    // ClassCastException and fail the test.
    for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Tool) list.getAdapter().getItem(i)).getId());
    // Twenty-nine visible tools are expected. Id 280 must have been filtered out as hidden before
    // the adapter was filled.
    assertEquals(29, ids.size());
    assertFalse("a hidden tool is listed", ids.contains(280));
    assertEquals("ARV en insuficiencia hepática", ((Tool) list.getAdapter().getItem(0)).getName());
    tapTool(home, 202);
    // The tap must start an intent whose action is the package name plus .HERRAMIENTA, with the
    // tool id as the int extra "id". Starting it has to yield a ToolsWebActivity.
    Intent i = nextStarted(2000);
    assertEquals(context().getPackageName() + ".HERRAMIENTA", i.getAction());
    assertEquals(202, i.getIntExtra("id", 0));
    assertEquals(ToolsWebActivity.class, start(i).getClass());
  }

  @Test
  public void aCategoryListsItsToolsAndOpensTheCalculator() throws Exception {
    HomeActivity home = openTools();
    ListView cats = home.findViewById(R.id.lista);
    int pos = -1;
    for (int i = 0; i < cats.getAdapter().getCount(); i++) {
      // pos keeps the last row whose specialty matches. If no category is named Pediatría, pos
      // stays -1 and the getView call below fails.
      if ("Pediatría".equals(((Especialidad) cats.getAdapter().getItem(i)).getEspecialidad())) pos = i;
    }
    // getView builds a fresh row only to pass as the clicked view. The position is given twice, as
    // position and as row id.
    cats.performItemClick(cats.getAdapter().getView(pos, null, cats), pos, pos);
    pump(300);
    ToolsCategoriaListFragment f = null;
    // The category tap adds a ToolsCategoriaListFragment to home's fragment manager. The loop
    // keeps the last one found, and a null here fails the assertion below.
    for (androidx.fragment.app.Fragment x : home.getSupportFragmentManager().getFragments()) {
      if (x instanceof ToolsCategoriaListFragment) f = (ToolsCategoriaListFragment) x;
    }
    assertNotNull(f);
    ListView tools = f.getView().findViewById(R.id.lista);
    // Pediatría must hold exactly two tools. The loop taps only the row whose tool id is 201.
    assertEquals(2, tools.getAdapter().getCount());
    for (int i = 0; i < 2; i++) {
      if (((Tool) tools.getAdapter().getItem(i)).getId() == 201) {
        tools.performItemClick(tools.getAdapter().getView(i, null, tools), i, i);
      }
    }
    Intent intent = nextStarted(2000);
    assertEquals(ToolsWebActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(201, intent.getIntExtra("id", 0));
  }

  @Test
  public void withoutTheToolsZoneATapShowsTheNeedForACode() throws Exception {
    // home() is used instead of openTools(), so the tools zone is not granted. Tapping a tool must
    // then show the dialog asking for a code instead of starting the calculator.
    HomeActivity home = home();
    home.findViewById(R.id.btn_tres).performClick();
    pump(300);
    tapTool(home, 201);
    assertEquals(context().getString(R.string.ID_4500_necesita_codigo), lastDialogText());
  }

  @Test
  public void aWebCalculatorLoadsItsPagesAndSwitchesTabs() throws Exception {
    Activity a = openCalculator(201);
    // Robolectric's WebView shadow records the last URL each view was asked to load, so both pages
    // are checked without rendering anything.
    String calc = shadowOf((WebView) a.findViewById(R.id.webview_calc)).getLastLoadedUrl();
    String info = shadowOf((WebView) a.findViewById(R.id.webview_info)).getLastLoadedUrl();
    assertEquals("file:///android_asset/herramientas/imcIndex.html?country=ES", calc);
    assertEquals("file:///android_asset/herramientas/imcInformacionComplementaria.html?country=ES", info);
    for (String url : new String[] {calc, info}) {
      // Keeps the text between the asset prefix and the '?', so each URL maps to a path under
      // herramientas/ in the app's assets. That file is then opened to prove it ships and has the
      // expected title.
      String asset = url.substring("file:///android_asset/".length(), url.indexOf('?'));
      try (InputStream in = context().getAssets().open(asset)) {
        assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Índice de masa corporal"));
      }
    }
    // The tabs swap visibility: the hidden web view becomes INVISIBLE, not GONE, and tapping the
    // calc button brings the calculator view back.
    a.findViewById(R.id.buttonInfo).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.webview_info).getVisibility());
    assertEquals(View.INVISIBLE, a.findViewById(R.id.webview_calc).getVisibility());
    a.findViewById(R.id.buttonCalc).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.webview_calc).getVisibility());
  }

  @Test
  public void theStarMarksAndUnmarksACalculator() throws Exception {
    Activity a = openCalculator(203);
    // The star toggles, so a second tap removes the mark the first tap added.
    shadowOf(a).clickMenuItem(R.id.menu_favoritos);
    assertTrue(isFavourite(a, 203));
    shadowOf(a).clickMenuItem(R.id.menu_favoritos);
    assertFalse(isFavourite(a, 203));
  }

  @Test
  public void theSearchBarOpensTheSearchOnTools() throws Exception {
    HomeActivity home = openTools();
    home.findViewById(R.id.ll_buscador).performClick();
    Intent i = nextStarted(2000);
    // From the tools area the search screen is started with the screen path and a buscar value of
    // 5 as extras.
    assertEquals("/Herramientas", i.getStringExtra("screen"));
    assertEquals(5, i.getIntExtra("buscar", 0));
    assertNotNull(start(i));
  }

  private static Activity openCalculator(int id) throws Exception {
    HomeActivity home = openTools();
    tapTool(home, id);
    // The intent started by the tap is launched explicitly, then the loop is pumped so the web
    // views get their first load before the caller reads them.
    Activity a = start(nextStarted(2000));
    pump(200);
    return a;
  }

  private static boolean isFavourite(Activity a, int id) {
    // The favourite is looked up by the type key herra_html5 and the id as a long. Both must match
    // the way the calculator screen saves its mark. The store is opened and closed around this
    // single lookup.
    FavoritosDataSource ds = new FavoritosDataSource(a);
    ds.open();
    boolean on = ds.getFavoritoMarkByTipoId("herra_html5", (long) id) != null;
    ds.close();
    return on;
  }
}
