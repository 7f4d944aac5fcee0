/*
 * Robolectric tests for favourites and notes. A medicine card's star and note editor write local
 * rows, and the drawer's Favoritos and Mis notas lists show and remove them. A restart with the
 * local rows and last-update markers cleared must refill them from the server. favorito and nota
 * read the local stores directly and are also used by DocalertsTest; indexOfTitle and rowTitled
 * find rows by title; doseToolOnServer checks the server's favourites through serverList.
 * newProcess resets state before the class and around every test.
 */
package com.cymezo.android.apps.id2.ui.medicamentos;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.dosisped.DosingScreens;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.cymezo.core.idoctus.views.favoritos.FavoritosFragment;
import com.cymezo.core.idoctus.views.medicamentos.FichaMed;
import com.cymezo.core.idoctus.views.notas.NotasFragment;
import com.cymezo.core.idoctus.views.notas.NotasVisorActivity;
import com.cymezo.core.idoctus.views.notas.NotesEditorActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites and notes, from a medicine card, and their sync with the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosNotasTest {

  /**
   * Runs once before the first test, so the class does not inherit state from a test class run
   * earlier in the same JVM.
   */
  @org.junit.BeforeClass
  public static void afterOtherClasses() throws Exception {
    com.cymezo.android.apps.id2.TestApp.newProcess();
  }

  /** Also before: the last test's background work may have made them again for its phone. */
  @org.junit.Before
  @org.junit.After
  public void tearDown() throws Exception {
    com.cymezo.android.apps.id2.TestApp.newProcess();
  }

  /**
   * Opens the favourites store, looks the row up by type and id, and closes the store in finally
   * so a throwing lookup still releases it. The tests treat a null result as no favourite.
   */
  static Favorito favorito(String tipo, int id) {
    FavoritosDataSource ds = new FavoritosDataSource(context());
    ds.open();
    try {
      return ds.getFavoritoMarkByTipoId(tipo, id);
    } finally {
      ds.close();
    }
  }

  /**
   * Same open, look up and close pattern, applied to the notes store.
   */
  static Nota nota(String tipo, int id) {
    NotasDataSource ds = new NotasDataSource(context());
    ds.open();
    try {
      return ds.getNoteByTipoId(tipo, id);
    } finally {
      ds.close();
    }
  }

  @Test
  public void starOnAMedicineCardListsItInFavouritesAndTheSwipeMenuRemovesIt() throws Exception {
    HomeActivity home = firstRun();
    FragmentActivity search = UserSteps.searchAndOpen(home, "warfarina", "Warfarina Levante");
    assertTrue(shown(search) instanceof FichaMed);

    UserSteps.menu(search, R.id.menu_favoritos);
    // The medicine's favourite is stored with type "medicamento" and id 1010; the note test below
    // uses the same key.
    assertNotNull(favorito("medicamento", 1010));

    // Finishing the search activity returns to home, where the drawer is opened.
    search.finish();
    UserSteps.drawer(home, "Favoritos");
    FavoritosFragment favs = (FavoritosFragment) shown(home);
    ListView list = favs.getView().findViewById(R.id.favoritos_lista);
    int row = rowTitled(list, "Warfarina Levante");

    // The row index found by title is handed to swipeLeftAndTapMenu, so the removal targets that
    // row.
    UserSteps.swipeLeftAndTapMenu(list, row);
    assertNull(favorito("medicamento", 1010));
    // The list view is looked up again from the fragment after the removal. indexOfTitle returns
    // -1 instead of failing, which lets the test assert that the row is gone.
    list = favs.getView().findViewById(R.id.favoritos_lista);
    assertEquals(-1, indexOfTitle(list, "Warfarina Levante"));
  }

  /**
   * Scans the adapter for a Favorito or Nota whose title equals the given one and returns its
   * position. A missing adapter, an empty list, other item types and no match all give -1.
   */
  static int indexOfTitle(ListView list, String title) {
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof Favorito && title.equals(((Favorito) item).getTitulo())) return i;
      if (item instanceof Nota && title.equals(((Nota) item).getTitulo())) return i;
    }
    return -1;
  }

  /**
   * Failing form of indexOfTitle, for use where the row must exist.
   */
  static int rowTitled(ListView list, String title) {
    int i = indexOfTitle(list, title);
    assertTrue(title + " not listed", i >= 0);
    return i;
  }

  @Test
  public void aNoteWrittenOnAMedicineCardIsReadFromTheNotesList() throws Exception {
    HomeActivity home = firstRun();
    FragmentActivity search = UserSteps.searchAndOpen(home, "warfarina", "Warfarina Levante");
    Fragment card = shown(search);
    // The card's view with id 23 has no R constant; tapping it must start NotesEditorActivity,
    // which the next assertion checks.
    card.getView().findViewById(23).performClick();
    Activity editor = start(nextStarted(3000));
    assertTrue(editor instanceof NotesEditorActivity);
    ((EditText) editor.findViewById(R.id.txt_note)).setText("Controlar INR semanal");
    editor.findViewById(R.id.btn_save_note).performClick();
    pump(500);
    assertEquals("Controlar INR semanal", nota("medicamento", 1010).getContenido());

    search.finish();
    UserSteps.drawer(home, "Mis notas");
    NotasFragment notas = (NotasFragment) shown(home);
    ListView list = notas.getView().findViewById(R.id.notas_lista);
    // Tapping the note row must start NotasVisorActivity, which has to show the saved content in
    // txt_contenido.
    list.performItemClick(null, rowTitled(list, "Warfarina Levante"), 0);
    Activity visor = start(nextStarted(3000));
    assertTrue(visor instanceof NotasVisorActivity);
    pump(300);
    assertEquals("Controlar INR semanal", ((android.widget.TextView) visor.findViewById(R.id.txt_contenido)).getText().toString());
  }

  @Test
  public void aFavouriteAndANoteReachTheServerAndComeBackAfterTheSync() throws Exception {
    // Claritromicina Iberia has no card of its own: the search opens its active ingredient's card.
    HomeActivity home = firstRun();
    FragmentActivity search = UserSteps.searchAndOpen(home, "claritro", "Claritromicina Iberia");
    UserSteps.menu(search, R.id.menu_favoritos);
    shown(search).getView().findViewById(23).performClick();
    Activity editor = start(nextStarted(3000));
    ((EditText) editor.findViewById(R.id.txt_note)).setText("Vigilar QT");
    editor.findViewById(R.id.btn_save_note).performClick();
    // The longer pump runs before the local copies are deleted below; the server must already hold
    // both items for the restart to bring them back.
    pump(1500);

    // The phone loses its copies; the next start syncs them back from the server.
    FavoritosDataSource favs = new FavoritosDataSource(context());
    favs.open();
    favs.deleteAllFavoritos();
    favs.close();
    NotasDataSource notas = new NotasDataSource(context());
    notas.open();
    notas.deleteAllNotas();
    notas.close();
    // The same ingredient is keyed "principio activo" in favourites but "pa" in notes, with id 108
    // in both.
    assertNull(favorito("principio activo", 108));
    // Clearing both last-update markers makes the restart's sync run as if the phone had never
    // fetched either list.
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().remove("lastFavoritesUpdate").remove("lastNotasUpdate").commit();
    launch();
    // launch opens the app afresh, and the activity it starts within 5000 is brought up so the
    // start-up sync can run.
    start(nextStarted(5000));
    assertTrue(waitFor(() -> favorito("principio activo", 108) != null && nota("pa", 108) != null, 30000));
    // Both titles come back as the ingredient's name, not as the searched presentation's.
    assertEquals("Claritromicina", favorito("principio activo", 108).getTitulo());
    assertEquals("Vigilar QT", nota("pa", 108).getContenido());
    assertEquals("Claritromicina", nota("pa", 108).getTitulo());
  }

  /**
   * The dose tool's favourite is set from the dosing screen and must reach the server. A restart
   * must restore it locally as "herramientas" 206, titled "Dosis pediátricas", and removing it
   * from the list must also remove it on the server.
   */
  @Test
  public void theDoseToolsFavouriteComesBackFromTheServerAndTheListRemovesItThere() throws Exception {
    Activity dosing = DosingScreens.openDosing();
    shadowOf(dosing).clickMenuItem(R.id.menu_favoritos);
    pump(1500);
    assertTrue(doseToolOnServer());

    FavoritosDataSource favs = new FavoritosDataSource(context());
    favs.open();
    favs.deleteAllFavoritos();
    favs.close();
    context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).edit().remove("lastFavoritesUpdate").commit();
    launch();
    HomeActivity home = (HomeActivity) start(nextStarted(5000));
    assertTrue(waitFor(() -> favorito("herramientas", 206) != null, 30000));
    assertEquals("Dosis pediátricas", favorito("herramientas", 206).getTitulo());

    // drainStarted discards the intents started so far, so nothing left from the restart is taken
    // for something the drawer started.
    drainStarted();
    UserSteps.drawer(home, "Favoritos");
    FavoritosFragment list = (FavoritosFragment) shown(home);
    ListView rows = list.getView().findViewById(R.id.favoritos_lista);
    UserSteps.swipeLeftAndTapMenu(rows, rowTitled(rows, "Dosis pediátricas"));
    assertNull(favorito("herramientas", 206));
    // Polled because the removal reaches the server only after the local row is gone.
    assertTrue("the server still holds the dose tool's favourite", waitFor(() -> !doseToolOnServer(), 5000));
  }

  /** Whether the user's favourites, asked for as the sync asks, hold the dose tool, sent by name or id. */
  static boolean doseToolOnServer() {
    // optString gives "" for a missing field, so entries lacking content_type or content_id never
    // match. The first match returns true, and an empty list gives false.
    JSONArray list = serverList("/services/rest/favoritos/getfavoritos");
    for (int i = 0; i < list.length(); i++) {
      String id = list.optJSONObject(i).optString("content_id");
      if ("herramientas".equals(list.optJSONObject(i).optString("content_type"))
          && (id.equals("dosis-pediatricas") || id.equals("206"))) return true;
    }
    return false;
  }
}
