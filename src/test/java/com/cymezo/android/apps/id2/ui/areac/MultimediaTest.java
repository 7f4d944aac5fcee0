package com.cymezo.android.apps.id2.ui.areac;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.areac.AreaC.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.multimedia.MediaDetail;
import com.cymezo.android.apps.id2.ui.multimedia.MediaDetailFragment;
import com.cymezo.android.apps.id2.ui.multimedia.MultimediaFragment;
import com.cymezo.android.apps.id2.ui.multimedia.aaos.AaosFragment;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Multimedia from the side menu, an item, and the AAOS tree behind its zone. */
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
    assertEquals(3001, next.getIntExtra("id", 0));
    Activity detail = start(next);
    MediaDetailFragment item = waitShown(detail, MediaDetailFragment.class);
    assertTrue(shows(item.getView(), "Otoscopia en la otitis media aguda"));
  }

  @Test
  public void theAaosTreeWithItsZoneLeadsToAVideo() throws Exception {
    firstRun();
    // As a granted "aaos" zone leaves it.
    context().getSharedPreferences("appPreferences", 0).edit().putInt("aaos", 1).commit();
    Activity screen = openLink("idoctus://aaos/inicio");
    AaosFragment top = waitShown(screen, AaosFragment.class);
    tapRow(top.getView().findViewById(R.id.lista_aaos), "Curso anual AAOS 2023");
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
    assertFalse(shown(screen) instanceof AaosFragment);
    assertEquals(context().getString(R.string.ID_0000_mensaje_sin_acceso), lastDialogText());
  }
}
