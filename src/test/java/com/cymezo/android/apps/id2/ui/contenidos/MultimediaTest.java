/*
 * Exercises the multimedia screens under Robolectric. The side menu's list opens an item's
 * MediaDetail. The AAOS tree is walked level by level once its zone is granted, and refused when
 * it is not. A specialty's list is checked against especialidad_has_multimedia and then narrowed
 * by the filter panel. favourite and loseFavouritesAndStartAgain share the local favourites table
 * through FavoritosDataSource, and the star test calls them in a fixed order: mark, wipe and
 * restart, then check what the server sends back.
 */
package com.cymezo.android.apps.id2.ui.contenidos;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.contenidos.ContentsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.multimedia.MediaDetail;
import com.cymezo.android.apps.id2.ui.multimedia.MediaDetailFragment;
import com.cymezo.android.apps.id2.ui.multimedia.MultimediaFragment;
import com.cymezo.android.apps.id2.ui.multimedia.MultimediaListFragment;
import com.cymezo.android.apps.id2.ui.multimedia.aaos.AaosFragment;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Multimedia from the side menu, one specialty with the filter panel, an item and its star, and the AAOS tree behind its zone. */
@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

  @Test
  public void theSideMenuListsMediaAndARowOpensTheItem() throws Exception {
    HomeActivity home = firstRun();
    tapDrawer(home, "Multimedia");
    MultimediaFragment media = waitShown(home, MultimediaFragment.class);
    ListView rows = media.getView().findViewById(R.id.lista);
    assertTrue(rows.getAdapter().getCount() > 0);
    tapRow(rows, "Otoscopia en la otitis media aguda");
    Intent next = nextStarted(5000);
    assertEquals(MediaDetail.class.getName(), next.getComponent().getClassName());
    // The intent is checked before it is started: it must name MediaDetail and carry the tapped
    // row's id as the int extra "id". Because 0 is the fallback, a missing extra fails the check.
    assertEquals(3001, next.getIntExtra("id", 0));
    Activity detail = start(next);
    MediaDetailFragment item = waitShown(detail, MediaDetailFragment.class);
    assertTrue(shows(item.getView(), "Otoscopia en la otitis media aguda"));
  }

  @Test
  public void theAaosTreeWithItsZoneLeadsToAVideo() throws Exception {
    firstRun();
    // As a granted "aaos" zone leaves it.
    grantZone("aaos");
    Activity screen = openLink("idoctus://aaos/inicio");
    AaosFragment top = waitShown(screen, AaosFragment.class);
    tapRow(top.getView().findViewById(R.id.lista_aaos), "Curso anual AAOS 2023");
    // Every level of the tree is another AaosFragment, so the pause after each tap lets the new
    // level replace the old one before waitShown looks for that class again.
    pump(300);
    AaosFragment knee = waitShown(screen, AaosFragment.class);
    tapRow(knee.getView().findViewById(R.id.lista_aaos), "Rodilla");
    pump(300);
    AaosFragment contents = waitShown(screen, AaosFragment.class);
    tapRow(contents.getView().findViewById(R.id.lista_aaos), "Reconstrucción del ligamento cruzado anterior");
    Intent next = nextStarted(5000);
    assertEquals(3004, next.getIntExtra("id", 0));
  }

  @Test
  public void theAaosTreeWithoutItsZoneIsRefused() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://aaos/inicio");
    pump(300);
    // No zone is granted in this test, so the link must leave some other fragment shown and put up
    // the no-access dialog instead.
    assertFalse(shown(screen) instanceof AaosFragment);
    assertEquals(context().getString(R.string.ID_0000_mensaje_sin_acceso), lastDialogText());
  }

  @Test
  public void aSpecialtysMediaFilteredByFormat() throws Exception {
    HomeActivity home = firstRun();
    tapDrawer(home, "Multimedia");
    MultimediaFragment media = waitShown(home, MultimediaFragment.class);
    media.getView().findViewById(R.id.boton_especialidades).performClick();
    tapRow(media.getView().findViewById(R.id.lista), "Medicina Familiar y Comunitaria");
    MultimediaListFragment list = waitShown(home, MultimediaListFragment.class);
    ListView rows = list.getView().findViewById(R.id.lista);
    assertEquals(query("SELECT count(*) FROM especialidad_has_multimedia WHERE especialidad_id = 11"), String.valueOf(rows.getAdapter().getCount()));

    // The panel: format "Imagen".
    shadowOf(home).clickMenuItem(R.id.menu_filtrar);
    ExpandableListView groups = home.findViewById(R.id.filtros_list);
    ((CheckBox) groups.getExpandableListAdapter().getChildView(0, 2, false, null, groups).findViewById(R.id.check_item)).setChecked(true);
    // Child 2 of group 0 is the "Imagen" entry; its check box is ticked on a child view built
    // straight from the adapter, and btn_filtrar then applies the panel.
    home.findViewById(R.id.btn_filtrar).performClick();
    // The list is polled for up to 10 seconds until exactly one row is left, rather than being
    // read once right after the tap.
    assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1, 10000));
    assertTrue(shows(rows.getAdapter().getView(0, null, rows), "Electrocardiograma: fibrilación auricular"));
  }

  /**
   * Reads the local multimedia favourite mark for an id, and the tests read null as not marked.
   * The finally block closes the data source even when the lookup throws.
   */
  static Favorito favourite(int id) {
    FavoritosDataSource ds = new FavoritosDataSource(context());
    ds.open();
    try {
      return ds.getFavoritoMarkByTipoId("multimedia", id);
    } finally {
      ds.close();
    }
  }

  /** The phone loses its favourites; the next start syncs them back from the server. */
  static void loseFavouritesAndStartAgain() throws Exception {
    // The pause comes first so that the star's earlier change has time to reach the server before
    // the local table is emptied.
    pump(1500);
    FavoritosDataSource ds = new FavoritosDataSource(context());
    ds.open();
    ds.deleteAllFavoritos();
    ds.close();
    assertNull(favourite(3002));
    // Removing lastFavoritesUpdate from versionPrefs is what lets the next start sync the
    // favourites again. commit writes synchronously, so the removal is in place before launch
    // runs.
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().remove("lastFavoritesUpdate").commit();
    launch();
    start(nextStarted(5000));
  }

  @Test
  public void theStarBookmarksAnItemOnTheServerAndTakesItOff() throws Exception {
    com.cymezo.android.apps.id2.TestApp.newProcess();
    firstRun();
    Activity screen = openLink("idoctus://multimedia/detalle/3002");
    waitShown(screen, MediaDetailFragment.class);
    shadowOf(screen).clickMenuItem(R.id.menu_favoritos);
    assertNotNull(favourite(3002));
    loseFavouritesAndStartAgain();
    // The server's copy comes back only through the sync after the restart, so the mark is polled
    // for up to 30 seconds.
    assertTrue(waitFor(() -> favourite(3002) != null, 30000));

    screen = openLink("idoctus://multimedia/detalle/3002");
    waitShown(screen, MediaDetailFragment.class);
    shadowOf(screen).clickMenuItem(R.id.menu_favoritos);
    assertNull(favourite(3002));
    loseFavouritesAndStartAgain();
    // Nothing should come back this time, so there is no condition to poll. A fixed 5 second pause
    // gives the sync time to run before the check that the server no longer holds the mark.
    pump(5000);
    assertNull(favourite(3002));
  }
}
