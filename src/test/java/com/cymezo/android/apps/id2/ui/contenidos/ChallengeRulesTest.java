/*
 * Checks smaller rules of the challenge screens: the other doctors' answer percentages toggled by
 * one button, the rating stars hidden for one challenge, the latest challenge fetched from the
 * server when the local table is empty, and a Reto surviving a Parcel round trip. The screens are
 * reached through deep links after a first run.
 */
package com.cymezo.android.apps.id2.ui.contenidos;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.contenidos.ContentsSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.reto.Reto;
import com.cymezo.android.apps.id2.ui.reto.CorrectAnswerFragment;
import com.cymezo.android.apps.id2.ui.reto.RetoFragment;
import com.cymezo.core.idoctus.common.utils.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the challenge jobs: stats toggle, rating shown or not, latest on an empty cache. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeRulesTest {

  /**
   * Runs one SQL statement against the installed database on its own read-write connection, closed
   * after the statement.
   */
  private static void exec(String sql) {
    SQLiteDatabase db = SQLiteDatabase.openDatabase(DBUtils.getInstalledDatabasePath(context()), null,
        SQLiteDatabase.OPEN_READWRITE);
    db.execSQL(sql);
    db.close();
  }

  @Test
  public void otherDoctorsAnswersToggle() throws Exception {
    firstRun();
    // Challenge 701's first answer has the stub data's vote counts, which are used to check the
    // percentage.
    Activity screen = openLink("idoctus://retos/701");
    RetoFragment reto = waitShown(screen, RetoFragment.class);
    LinearLayout answers = reto.getView().findViewById(R.id.listadoRespuestas);
    Button stats = reto.getView().findViewById(R.id.btn_ver_estadisticas);
    stats.performClick();
    // 800 of 1250 answers.
    assertEquals(View.VISIBLE, answers.getChildAt(0).findViewById(R.id.porcentaje).getVisibility());
    // 800 / 1250 = 0.64, shown as a whole percent.
    assertEquals("64%", ((TextView) answers.getChildAt(0).findViewById(R.id.porcentaje)).getText().toString());
    // After the first click the button's label changes to the hide text; the second click must
    // hide the percentages again.
    assertEquals(context().getString(R.string.ID_3000_ocultar_respuestas_otros_medicos), stats.getText().toString());
    stats.performClick();
    assertEquals(View.GONE, answers.getChildAt(0).findViewById(R.id.porcentaje).getVisibility());

  }

  @Test
  public void aChallengeWithoutRatingHidesTheStars() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://retos/703");
    RetoFragment reto = waitShown(screen, RetoFragment.class);
    ((LinearLayout) reto.getView().findViewById(R.id.listadoRespuestas)).getChildAt(2).performClick();
    CorrectAnswerFragment correct = waitShown(screen, CorrectAnswerFragment.class);
    // The rating block is GONE rather than INVISIBLE, so it takes no space either.
    assertEquals(View.GONE, correct.getView().findViewById(R.id.llValoracionReto).getVisibility());
  }

  @Test
  public void theLatestChallengeOnAnEmptyCacheComesFromTheServer() throws Exception {
    firstRun();
    // Gives work started by the first run 3 s to run, so that the delete below comes after it.
    pump(3000);
    // With the table empty, opening the challenges link has no local challenge to show.
    exec("DELETE FROM reto");
    Activity screen = openLink("idoctus://retos");
    RetoFragment reto = waitShown(screen, RetoFragment.class);
    // The question can only come from the server, because the local table holds no challenges.
    assertTrue(waitFor(() -> shows(reto.getView().findViewById(R.id.question_reto), "¿Qué prueba confirma el diagnóstico de asma?"), 10000));
  }

  /** A challenge of the grid keeps its own fields through a Parcel, as the grid's saved state carries it. */
  @Test
  public void aGridChallengeKeepsItsFieldsThroughAParcel() {
    // toString formats the constructor's values as "3: 2x2", and the last assertion checks that
    // they also survive the round trip.
    Reto reto = new Reto(2, 2, 3);
    reto.setId(701);
    reto.setQuestion("¿Cuál es el diagnóstico?");
    Parcel parcel = Parcel.obtain();
    reto.writeToParcel(parcel, 0);
    // Rewinds the parcel to the start; otherwise createFromParcel would read from the end of the
    // written data.
    parcel.setDataPosition(0);
    Reto back = Reto.CREATOR.createFromParcel(parcel);
    // Recycled once the copy is built, since the copy no longer reads from it.
    parcel.recycle();
    assertEquals(701, back.getId());
    assertEquals("¿Cuál es el diagnóstico?", back.getQuestion());
    assertEquals("3: 2x2", back.toString());
  }
}
