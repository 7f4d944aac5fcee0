package com.cymezo.android.apps.id2.ui.areac;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.areac.AreaC.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.reto.CorrectAnswerFragment;
import com.cymezo.android.apps.id2.ui.reto.ListadoRetosFragment;
import com.cymezo.android.apps.id2.ui.reto.RetoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Challenges: the grid from home, a challenge by deep link, answering it. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

  @Test
  public void theHomeButtonShowsTheGridAndATileOpensItsChallenge() throws Exception {
    HomeActivity home = firstRun();
    home.findViewById(R.id.btn_cuatro).performClick();
    ListadoRetosFragment list = waitShown(home, ListadoRetosFragment.class);
    android.widget.AdapterView<?> grid = list.getView().findViewById(R.id.grid_retos);
    assertEquals(query("SELECT count(DISTINCT reto_id) FROM respuesta WHERE correcta = 1"),
        String.valueOf(((android.widget.WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount()));

    // A tile opens its challenge.
    list.onItemClick(grid, null, 0, 0);
    RetoFragment reto = waitShown(home, RetoFragment.class);
    assertEquals(View.VISIBLE, reto.getView().findViewById(R.id.question_reto).getVisibility());
  }

  @Test
  public void aChallengeLinkOpensThatChallengeAndAWrongAnswerShowsTheDialog() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://retos/702");
    RetoFragment reto = waitShown(screen, RetoFragment.class);
    String question = ((TextView) reto.getView().findViewById(R.id.question_reto)).getText().toString();
    assertTrue(question, question.contains("¿Qué actitud es la más adecuada?"));

    LinearLayout answers = reto.getView().findViewById(R.id.listadoRespuestas);
    assertEquals(3, answers.getChildCount());
    answers.getChildAt(0).performClick();
    pump(300);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.boton_ok));
  }

  @Test
  public void theRightAnswerOpensTheExplanation() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://retos/701");
    RetoFragment reto = waitShown(screen, RetoFragment.class);
    ((LinearLayout) reto.getView().findViewById(R.id.listadoRespuestas)).getChildAt(0).performClick();
    waitShown(screen, CorrectAnswerFragment.class);
  }
}
