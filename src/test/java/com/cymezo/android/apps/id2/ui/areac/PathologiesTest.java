package com.cymezo.android.apps.id2.ui.areac;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.areac.AreaC.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaFichaFragment;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaMainFragment;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaMenuLinkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pathologies: from the side menu down the index tree to a record. */
@RunWith(RobolectricTestRunner.class)
public class PathologiesTest {

  @Test
  public void theSideMenuLeadsThroughTheIndexToARecord() throws Exception {
    HomeActivity home = firstRun();
    tapDrawer(home, "Patologías");
    PatologiaMainFragment root = waitShown(home, PatologiaMainFragment.class);
    ListView rows = root.getView().findViewById(R.id.lista);
    assertEquals(2, rows.getAdapter().getCount());
    tapRow(rows, "Enfermedades infecciosas");
    pump(300);
    PatologiaMainFragment level = waitShown(home, PatologiaMainFragment.class);
    tapRow(level.getView().findViewById(R.id.lista), "Infecciones respiratorias");
    PatologiaMenuLinkFragment links = waitShown(home, PatologiaMenuLinkFragment.class);
    tapRow(links.getView().findViewById(R.id.lista), "Otitis media aguda");
    PatologiaFichaFragment ficha = waitShown(home, PatologiaFichaFragment.class);
    assertTrue(shows(ficha.getView(), "Autores y copyright"));
  }
}
