package com.cymezo.android.apps.id2.ui;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.ModulesSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.acne.AcneModuleOpener;
import com.cymezo.android.apps.idoctus.acne.AcnePreferences;
import com.cymezo.android.apps.idoctus.acne.views.homeacne.AcneHome;
import com.cymezo.core.idoctus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content modules from home: access, download, opening and update. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

  @After
  public void tearDown() throws Exception {
    forgetImageCache();
  }

  @Test
  public void acneWithoutItsZoneShowsTheNoAccessMessageAndOpensNothing() throws Exception {
    HomeActivity home = firstRun();
    drainStarted();
    tapAction(home, "idoctus://acne");
    assertEquals(context().getString(R.string.ID_0000_mensaje_sin_acceso), lastDialogText());
    assertNull(nextStarted(500));
  }

  @Test
  public void acneIsDownloadedOnFirstOpeningThenOpensItsHomeAndUpdatesBySql() throws Exception {
    HomeActivity home = firstRun();
    grantZone("acne");
    tapAction(home, "idoctus://acne");
    Activity opener = start(nextStarted(5000));
    assertEquals(AcneModuleOpener.class, opener.getClass());
    assertEquals(context().getString(R.string.ID_1210_descarga_en_curso), lastToastText());
    assertTrue(opener.isFinishing());
    runStartedService(5000);
    AcnePreferences prefs = new AcnePreferences();
    assertTrue(waitInstalled(prefs, "1", 30000));
    assertTrue(moduleDb("acne.db").length() > 0);

    tapAction(home, "idoctus://acne");
    AcneHome acne = followTo(AcneHome.class, 10000);
    pump(500);
    assertEquals(View.VISIBLE, acne.findViewById(com.cymezo.android.apps.idoctus.acne.R.id.btn_uno).getVisibility());

    // settings: the module's row shows version 1; a tap runs the update, here by SQL to 2
    tapAction(home, "idoctus://configuracion");
    pump(500);
    android.view.ViewGroup rows = home.findViewById(R.id.bbdds_modulos);
    View row = null;
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView name = rows.getChildAt(i).findViewById(R.id.module_description);
      if (prefs.getModuleName().equals(name.getText().toString())) row = rows.getChildAt(i);
    }
    assertEquals("1", ((TextView) row.findViewById(R.id.ddbb_version)).getText().toString());
    row.performClick();
    runStartedService(5000);
    assertTrue(waitInstalled(prefs, "2", 20000));
    try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
        moduleDb("acne.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = db.rawQuery("SELECT titulo FROM documentos WHERE id_documento = 103", null)) {
      assertTrue(c.moveToFirst());
      assertEquals("Guía rápida de retinoides tópicos", c.getString(0));
    }
  }
}
