/*
 * Robolectric tests for the interaction checker. Medicines are added to the checker fragment
 * opened from home button btn_dos, and the results activity's severity buttons filter the rows. A
 * medicine card reaches its own interaction list through an intent action. Each test starts from
 * firstRun, with newProcess run before the class and around every test.
 */
package com.cymezo.android.apps.id2.ui.medicamentos;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.interacciones.InteraccionDescripcionActivity;
import com.cymezo.android.apps.id2.ui.interacciones.InteraccionesHomeFragment;
import com.cymezo.android.apps.id2.ui.interacciones.InteraccionesResultadosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The interaction checker, from the home "Interacciones" button. */
@RunWith(RobolectricTestRunner.class)
public class InteraccionesTest {

  /**
   * Runs once before the first test, so the class does not start from state left by an earlier
   * test class in the same JVM.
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

  @Test
  public void checkerFindsTheSevereWarfarinIbuprofenPairAndShowsItsDetail() throws Exception {
    HomeActivity home = firstRun();
    InteraccionesHomeFragment checker = UserSteps.openFromHome(home, R.id.btn_dos, InteraccionesHomeFragment.class);

    UserSteps.addToChecker(home, checker, "warf", "Warfarina");
    UserSteps.addToChecker(home, checker, "ibupro", "Ibuprofeno");
    ListView chosen = checker.getView().findViewById(R.id.lista);
    // Both additions must show as rows before the results are requested.
    assertEquals(2, chosen.getAdapter().getCount());

    checker.getView().findViewById(R.id.boton_results).performClick();
    Activity results = start(nextStarted(5000));
    assertTrue(results instanceof InteraccionesResultadosActivity);
    pump(300);
    // The results open with one row for the pair. boton_leve leaves none, which shows the pair is
    // not mild, and boton_grave brings it back in list_search.
    assertEquals(1, UserSteps.resultRows(results));
    results.findViewById(R.id.boton_leve).performClick();
    pump(300);
    assertEquals(0, UserSteps.resultRows(results));
    results.findViewById(R.id.boton_grave).performClick();
    pump(300);
    ListView graves = results.findViewById(R.id.list_search);
    assertEquals(1, graves.getAdapter().getCount());
    graves.performItemClick(null, 0, 0);
    Intent detail = nextStarted(3000);
    assertEquals(InteraccionDescripcionActivity.class.getName(), detail.getComponent().getClassName());
    // The description intent carries the interaction's id as "interaccion"; the default of -1
    // makes a missing extra fail.
    assertEquals(1, detail.getIntExtra("interaccion", -1));
    start(detail);
  }

  @Test
  public void aPairWithNoKnownInteractionLeavesTheResultsButtonOff() throws Exception {
    HomeActivity home = firstRun();
    InteraccionesHomeFragment checker = UserSteps.openFromHome(home, R.id.btn_dos, InteraccionesHomeFragment.class);
    UserSteps.addToChecker(home, checker, "salbu", "Salbutamol");
    UserSteps.addToChecker(home, checker, "omepra", "Omeprazol");
    assertEquals(2, ((ListView) checker.getView().findViewById(R.id.lista)).getAdapter().getCount());
    // With no known interaction for the pair, the results button is disabled and its label becomes
    // the no-interactions string.
    assertTrue(!checker.getView().findViewById(R.id.boton_results).isEnabled());
    assertEquals(context().getString(R.string.ID_3400_no_hay_interacciones),
        ((android.widget.Button) checker.getView().findViewById(R.id.boton_results)).getText().toString());
  }

  @Test
  public void aMedicineCardListsItsOwnInteractionsBySeverity() throws Exception {
    HomeActivity home = firstRun();
    androidx.fragment.app.FragmentActivity search = UserSteps.searchAndOpen(home, "warfarina", "Warfarina Levante");
    // The card's view with id 6 has no R constant; tapping it must start the package-prefixed
    // INTERACCIONES_MEDICAMENTO action.
    shown(search).getView().findViewById(6).performClick();
    Intent own = nextStarted(3000);
    assertEquals(context().getPackageName() + ".INTERACCIONES_MEDICAMENTO", own.getAction());
    Activity results = start(own);
    pump(300);
    // Set equality ignores row order. The severe filter then narrows the four ids to two.
    assertEquals(java.util.Set.of(1, 3, 4, 6), UserSteps.interactionIds(results));
    results.findViewById(R.id.boton_grave).performClick();
    pump(300);
    assertEquals(java.util.Set.of(1, 3), UserSteps.interactionIds(results));
  }
}
