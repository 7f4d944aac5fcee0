/*
 * Checks the home screen's ways out: its buttons, the Otros accesos grid, the side drawer and the
 * search bar. setUp keeps the activity from firstRun. Each test clicks a view and compares the
 * container fragment from shown against the class that screenOf finds in PANTALLAS for the
 * expected action string. shown and screenOf are static, so DeepLinkTest, HomeContentTest and the
 * module tests use them too.
 */
package com.cymezo.android.apps.id2.hub;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.enums.PANTALLAS;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.home.OtrosAccesosFragment;
import com.cymezo.android.apps.id2.ui.menu.NavDrawerItem;
import com.cymezo.core.idoctus.views.buscador.BuscadorActivity;
import com.cymezo.core.idoctus.views.buscador.BuscadorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's ways out: its buttons, the "Otros accesos" grid, the side menu, the search bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeHubTest {

  private HomeActivity home;

  @Before
  public void setUp() throws Exception {
    home = firstRun();
  }

  /**
   * Pumps 300 ms first so that pending fragment transactions run, then returns whatever fragment
   * is in R.id.container, or null if there is none.
   */
  static Fragment shown(androidx.fragment.app.FragmentActivity a) throws InterruptedException {
    pump(300);
    return a.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  /** The class PANTALLAS opens for an action string. */
  static Class<?> screenOf(int accion) {
    for (PANTALLAS p : PANTALLAS.values()) {
      if (context().getString(p.getIdTextAccion()).equals(context().getString(accion))) {
        return p.getInstance().getClass();
      }
    }
    throw new AssertionError("no screen for " + context().getString(accion));
  }

  @Test
  public void aHomeButtonOpensTheScreenOfItsMenuRow() throws Exception {
    home.findViewById(R.id.btn_dos).performClick();
    assertEquals(screenOf(R.string.accion_interacciones_list), shown(home).getClass());
  }

  @Test
  public void otrosAccesosListsItsRowsAndOpensTheOneTapped() throws Exception {
    home.findViewById(R.id.btn_seis).performClick();
    Fragment otros = shown(home);
    assertEquals(OtrosAccesosFragment.class, otros.getClass());
    GridView grid = otros.getView().findViewById(R.id.gridview);
    // Asks only for at least three entries, and then opens the first one.
    assertTrue(grid.getAdapter().getCount() >= 3);
    grid.performItemClick(null, 0, 0);
    assertEquals(screenOf(R.string.accion_patologias_list), shown(home).getClass());
  }

  @Test
  public void theSideMenuOpensAnEntryAndItsSectionsAreViewType0() throws Exception {
    ListView drawer = home.findViewById(R.id.left_drawer);
    int favoritos = -1;
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      NavDrawerItem item = (NavDrawerItem) drawer.getAdapter().getItem(i);
      // Entries that are neither items nor headers must report view type 0 from the adapter.
      if (item.getType() != NavDrawerItem.TYPE_ITEM && item.getType() != NavDrawerItem.TYPE_HEADER) {
        assertEquals(0, drawer.getAdapter().getItemViewType(i));
      }
      if ("Favoritos".equals(item.getLabel())) favoritos = i;
    }
    // Greater than zero also rules out position 0, so the test fails if the entry is missing.
    assertTrue(favoritos > 0);
    drawer.performItemClick(null, favoritos, 0);
    assertEquals(screenOf(R.string.accion_favoritos), shown(home).getClass());
  }

  @Test
  public void theSearchBarOpensTheGeneralSearch() throws Exception {
    home.findViewById(R.id.ll_buscador).performClick();
    Intent next = nextStarted(3000);
    // The search bar starts an intent with the package's BUSCADOR action, not an explicit
    // component.
    assertEquals(context().getPackageName() + ".BUSCADOR", next.getAction());
    BuscadorActivity search = (BuscadorActivity) start(next);
    assertEquals(BuscadorFragment.class, shown(search).getClass());
  }
}
