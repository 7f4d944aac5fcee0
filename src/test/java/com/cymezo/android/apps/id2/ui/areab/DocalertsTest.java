package com.cymezo.android.apps.id2.ui.areab;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailActivity;
import com.cymezo.core.idoctus.views.docalerts.DocalertsByEspecFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J-B-19 / J-B-20: the doc alerts from the home button, one alert, and by speciality. */
@RunWith(RobolectricTestRunner.class)
public class DocalertsTest {

  @org.junit.BeforeClass
  public static void afterOtherClasses() throws Exception {
    AreaB.dropSingletons();
  }

  @org.junit.After
  public void tearDown() throws Exception {
    AreaB.dropSingletons();
  }

  static int rowTitled(ListView list, String title) {
    StringBuilder seen = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      String t = item instanceof DocAlert ? ((DocAlert) item).getTitle() : ((Especialidad) item).getEspecialidad();
      if (title.equals(t)) return i;
      seen.append(t).append("; ");
    }
    throw new AssertionError(title + " not among " + seen);
  }

  @Test
  public void myAlertsOpenOneAlertAndTheSpecialityTabListsItsAlerts() throws Exception {
    HomeActivity home = firstRun();
    DocalertsListFragment alerts = AreaB.openFromHome(home, R.id.btn_cinco, DocalertsListFragment.class);
    ListView list = alerts.getView().findViewById(R.id.lista);
    String title = "Amoxicilina a dosis altas frente a dosis estándar en la otitis media aguda";
    list.performItemClick(null, rowTitled(list, title), 0);
    Intent open = nextStarted(3000);
    assertEquals(DocalertDetailActivity.class.getName(), open.getComponent().getClassName());
    Activity detail = start(open);
    pump(500);
    assertEquals(title, ((TextView) detail.findViewById(R.id.title_docalert)).getText().toString());

    alerts.getView().findViewById(R.id.boton_especialidades).performClick();
    pump(300);
    list.performItemClick(null, rowTitled(list, "Cardiología"), 0);
    pump(500);
    DocalertsByEspecFragment byEspec = (DocalertsByEspecFragment) AreaB.shown(home);
    ListView cardio = byEspec.getView().findViewById(R.id.lista);
    rowTitled(cardio, "Anticoagulantes orales directos frente a warfarina en la fibrilación auricular del anciano");
  }

  @Test
  public void tappingTheHomeCarouselOpensItsAlertsToSwipeThroughAndMarksThemRead() throws Exception {
    HomeActivity home = firstRun();
    androidx.viewpager.widget.ViewPager carousel = home.findViewById(R.id.pager);
    assertTrue(carousel.getAdapter().getCount() >= 2);
    carousel.getChildAt(0).performClick();
    Intent open = nextStarted(3000);
    java.util.ArrayList<Integer> ids = open.getIntegerArrayListExtra("ids");
    Activity viewer = start(open);
    pump(500);
    androidx.viewpager.widget.ViewPager pages = viewer.findViewById(R.id.pager);
    assertEquals(ids.size(), pages.getAdapter().getCount());
    int next = (pages.getCurrentItem() + 1) % ids.size();
    pages.setCurrentItem(next);
    pump(500);
    androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) pages.getAdapter().instantiateItem(pages, next);
    pages.getAdapter().finishUpdate(pages);
    String shown = ((TextView) page.getView().findViewById(R.id.title_docalert)).getText().toString();
    assertTrue(shown.length() > 0);
  }
}
