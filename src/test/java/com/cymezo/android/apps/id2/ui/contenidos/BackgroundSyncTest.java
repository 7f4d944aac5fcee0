/*
 * Checks what home's background sync stores in the installed database: library campaign documents
 * and challenges together with their search entries. Each test waits for a row only the stub
 * server provides, and the second test deletes a row, zeroes the challenge sync timestamp and
 * restarts home to show that the row is stored again.
 */
package com.cymezo.android.apps.id2.ui.contenidos;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.contenidos.ContentsSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.biblioteca.BibliotecaListFragment;
import com.cymezo.core.idoctus.common.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What home's sync brings from the server: the library campaigns and the challenges. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

  /**
   * The shared preferences file where the sync keeps its last-update timestamps.
   */
  static SharedPreferences versions() {
    return context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
  }

  @Test
  public void homesSyncBringsTheLibrarysNewDocuments() throws Exception {
    firstRun();
    // A document only the server has.
    assertTrue(waitFor(() -> query("SELECT id_documento FROM documentos_campanas WHERE id_documento = '13'") != null, 30000));
    // A nonzero timestamp shows the library sync finished and recorded itself, and is not merely
    // partway through.
    assertTrue(versions().getLong("lastBibliotecaUpdate", 0) > 0);
    Activity screen = openLink("idoctus://biblioteca/medicamento/1");
    BibliotecaListFragment list = waitShown(screen, BibliotecaListFragment.class);
    // Tapping the row by its title is the proof that the synced document reached the library list
    // shown for that link.
    tapRow(list.getView().findViewById(R.id.list_apps), "Fiebre en el niño: información para padres");
  }

  @Test
  public void homesSyncStoresTheServersChallengesEachTime() throws Exception {
    firstRun();
    // A challenge only the server has.
    assertTrue(waitFor(() -> query("SELECT id FROM reto WHERE id = 704") != null, 30000));
    // The sync also writes a search index entry that points at a challenge tag link.
    assertEquals("idoctus://retos/etiqueta/803", query("SELECT url_app FROM buscador WHERE url_app = 'idoctus://retos/etiqueta/803'"));

    // A day later home syncs again and stores again what the server lists.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(DBUtils.getInstalledDatabasePath(context()), null, SQLiteDatabase.OPEN_READWRITE);
    // The row is removed by hand, so that only a new sync can bring it back.
    db.delete("reto", "id = ?", new String[] {"704"});
    db.close();
    // With the last challenge update at 0, the next home start sees the challenge sync as due;
    // commit() writes synchronously, so the value is stored before home starts.
    versions().edit().putLong("lastRetosUpdate", 0).commit();
    start(new Intent(context(), HomeActivity.class));
    assertTrue(waitFor(() -> query("SELECT id FROM reto WHERE id = 704") != null, 30000));
  }
}
