package com.cymezo.android.apps.id2.ui.appskcs;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.dosisped.DosingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.appskcs.Apps;
import com.cymezo.android.apps.id2.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Partner apps and knowledge centres, opened from home as its "Centros de conocimiento" entry does. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCentresTest {

  @Test
  public void theListIsSyncedFromTheServer() throws Exception {
    HomeActivity home = openCentres();
    // Only the server lists this centre: home's sync or the list's own brought it into the database.
    reopenWhenSynced(home);
    assertTrue(row(home, "Acné") >= 0);
    assertTrue(row(home, "Vacunas") >= 0);
    assertEquals("a hidden row: the app's own package", -1, row(home, "Guía clínica"));
    // A partner app's row, its title renewed by the sync, opens the app's store page when it is not installed.
    tap(home, "Guía clínica pediátrica");
    assertEquals("market://details?id=com.cymezo.android.apps.idoctus.pediatrico", nextStarted(2000).getDataString());
  }

  @Test
  public void aCentreOpensOnlyBehindItsZone() throws Exception {
    HomeActivity home = openCentres();
    tap(home, "Best of AAOS");
    // The zone's own text from the log-in, or the generic message when it has none.
    String text = com.cymezo.core.idoctus.common.settings.SettingsConstants.getTextoZona(context(), "aaos");
    assertEquals(text.isEmpty() ? context().getString(R.string.ID_0000_mensaje_sin_acceso) : text, lastDialogText());

    reopenWhenSynced(home);
    grantZone("acne");
    tap(home, "Acné");
    Intent i = nextStarted(2000);
    assertNotNull(i);
    assertTrue(i.getAction(), i.getAction().endsWith("ACNE") || i.getAction().toLowerCase().contains("acne"));
  }

  private static HomeActivity openCentres() throws Exception {
    HomeActivity home = home();
    Bundle from = new Bundle();
    from.putString("from", "/Principal");
    home.loadAccion("idoctus://kcs", from);
    pump(500);
    return home;
  }

  /** Leaves the list and comes back, as a user does to see a finished sync. */
  private static void reopenWhenSynced(HomeActivity home) throws Exception {
    assertTrue(waitFor(() -> context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getLong("lastAppsUpdate", 0) > 0, 10000));
    home.loadAccion("idoctus://kcs", new Bundle());
    pump(500);
  }

  private static int row(HomeActivity home, String title) {
    ListView list = home.findViewById(R.id.list_apps);
    if (list == null || list.getAdapter() == null) return -1;
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Apps a = (Apps) list.getAdapter().getItem(i);
      if (!a.isCabecera() && title.equals(a.getTitle())) return i;
    }
    return -1;
  }

  private static void tap(HomeActivity home, String title) throws Exception {
    int i = row(home, title);
    assertTrue("no row " + title, i >= 0);
    ListView list = home.findViewById(R.id.list_apps);
    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    pump(200);
  }
}
