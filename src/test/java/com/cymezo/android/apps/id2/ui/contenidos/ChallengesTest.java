/*
 * Robolectric tests of the challenge feature: the grid reached from the side menu, challenges
 * opened by deep link, answering them, the author screen, the full-screen image and its pinch
 * zoom, sharing, and a rating that goes to the server and comes back with the next sync. Tests use
 * ContentsSupport for links, menu taps and single-value database queries, and TestApp for waiting
 * and starting queued intents. The gesture helpers build multi-pointer MotionEvents by hand, so
 * that the zoom can be measured through the image matrix.
 */
package com.cymezo.android.apps.id2.ui.contenidos;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.ui.contenidos.ContentsSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.reto.Reto;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.reto.AutorRetoFragment;
import com.cymezo.android.apps.id2.ui.reto.CorrectAnswerFragment;
import com.cymezo.android.apps.id2.ui.reto.ListadoRetosFragment;
import com.cymezo.android.apps.id2.ui.reto.RetoFragment;
import com.cymezo.android.apps.id2.ui.reto.TouchImageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Challenges: the grid from home, a challenge by deep link, answering it, and what a challenge offers. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

  @Test
  public void theSideMenuEntryShowsTheGridAndATileOpensItsChallenge() throws Exception {
    HomeActivity home = firstRun();
    tapDrawer(home, "Reto de la semana");
    ListadoRetosFragment list = waitShown(home, ListadoRetosFragment.class);
    android.widget.AdapterView<?> grid = list.getView().findViewById(R.id.grid_retos);
    // The grid's adapter is wrapped, so the count is taken from the inner adapter; it must equal
    // the number of challenges with a correct answer, and is compared as a string because query
    // returns text.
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
    // Challenge 702 has three answers, and the first one is wrong, so tapping it opens the dialog
    // with an OK button instead of the explanation.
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

  @Test
  public void moreChallengesOfTheSeriesLeaveOutTheOneShown() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://retos/701");
    waitShown(screen, RetoFragment.class).getView().findViewById(R.id.btn_ver_mas_retos).performClick();
    ListadoRetosFragment list = waitShown(screen, ListadoRetosFragment.class);
    // Unwraps the grid's adapter to read the Reto behind each tile.
    ListAdapter tiles = ((WrapperListAdapter) ((AdapterView<?>) list.getView().findViewById(R.id.grid_retos)).getAdapter()).getWrappedAdapter();
    List<Integer> ids = new ArrayList<>();
    for (int i = 0; i < tiles.getCount(); i++) ids.add(((Reto) tiles.getItem(i)).getId());
    // The list for 701 includes 703 but leaves out both 701, the one shown, and 702.
    assertTrue(ids.toString(), ids.contains(703) && !ids.contains(701) && !ids.contains(702));
  }

  @Test
  public void theAuthorsNameOpensTheAuthorWithCentreAndLinks() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://retos/701");
    View name = waitShown(screen, RetoFragment.class).getView().findViewById(R.id.name_author);
    // isShown is true only if the view and all its ancestors are visible.
    assertTrue(name.isShown());
    name.performClick();
    View author = waitShown(screen, AutorRetoFragment.class).getView();
    assertEquals("Dra. Laura Martín Gómez", ((TextView) author.findViewById(R.id.author_name)).getText().toString());
    assertEquals("Centro de Salud Las Rozas, Madrid", ((TextView) author.findViewById(R.id.author_health_center)).getText().toString());
    AdapterView<?> links = author.findViewById(R.id.lista);
    // The first row of the author's link list must show this label.
    assertTrue(shows(links.getAdapter().getView(0, null, (ViewGroup) links), "Perfil profesional"));
  }

  /**
   * Returns the horizontal scale of the image's 3x3 matrix; it grows when the image is zoomed.
   */
  static float scale(ImageView image) {
    float[] values = new float[9];
    image.getImageMatrix().getValues(values);
    return values[Matrix.MSCALE_X];
  }

  /** Two fingers on the view moving apart. */
  static void pinchOut(View view) {
    // Every event shares this base time; the steps are 20 ms apart, and the sequence runs from t
    // to t+260.
    long t = SystemClock.uptimeMillis();
    float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
    // One finger goes down at the centre, then the second pointer (index 1, put into the action's
    // pointer-index bits) goes down so that the fingers are 80 px apart.
    view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, cx, cy, 0, 1));
    view.dispatchTouchEvent(fingers(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 40, 2));
    for (int step = 1; step <= 10; step++) {
      // Ten moves widen the half-distance by 12 px each, from 40 to 160, so the fingers end 320 px
      // apart.
      view.dispatchTouchEvent(fingers(t + 10 + step * 20, MotionEvent.ACTION_MOVE, cx, cy, 40 + step * 12, 2));
    }
    // The second pointer lifts first, then the last finger ends the gesture.
    view.dispatchTouchEvent(fingers(t + 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 160, 2));
    view.dispatchTouchEvent(fingers(t + 260, MotionEvent.ACTION_UP, cx, cy, 160, 1));
  }

  /**
   * Builds an event with count finger pointers on the horizontal line through the centre, and ids
   * equal to their indexes.
   */
  static MotionEvent fingers(long t, int action, float cx, float cy, float half, int count) {
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      // One pointer sits at the centre; with two, pointer 0 is half to the left and pointer 1 half
      // to the right.
      coords[i].x = count == 1 ? cx : cx + (i == 0 ? -half : half);
      coords[i].y = cy;
      coords[i].pressure = 1;
      coords[i].size = 1;
    }
    // Metadata, buttons, device, edge flags, source and flags are zero, and the x and y precision
    // are 1.
    return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void theChallengesImageOpensFullScreenAndZooms() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://retos/701");
    waitShown(screen, RetoFragment.class).getView().findViewById(R.id.img_reto).performClick();
    Activity full = start(nextStarted(5000));
    assertTrue(full instanceof TouchImageActivity);
    // The image view is the first child of the first child of the activity's content view.
    ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    // The image the challenge names, from the server.
    assertTrue(waitFor(() -> {
      // The main looper is advanced inside the poll, so that results the loader posts are
      // delivered between checks.
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the image loader hands results over in batches
      return image.getDrawable() != null;
    }, 10000));
    // The scale before the pinch is the baseline the zoom must exceed.
    float fitted = scale(image);
    pinchOut(image);
    assertTrue(scale(image) + " after " + fitted, scale(image) > fitted);
  }

  @Test
  public void aChallengeIsSharedByWhatsApp() throws Exception {
    firstRun();
    Activity screen = openLink("idoctus://retos/702");
    waitShown(screen, RetoFragment.class);
    // Triggers the share menu item as if it were tapped, and the app's send intent is queued for
    // nextStarted.
    shadowOf(screen).clickMenuItem(R.id.menu_share);
    Intent share = nextStarted(5000);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    // The intent names its target package, so no chooser is involved.
    assertEquals("com.whatsapp", share.getPackage());
    String text = share.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.contains("¿Qué actitud es la más adecuada?"));
    // The text ends with the challenge's public link and its tracking parameters.
    assertTrue(text, text.endsWith("/public/reto/702/?utm_source=app&utm_medium=whatsapp&utm_campaign=none"));
  }

  @Test
  public void aRatingReachesTheServerAndComesBackWithTheNextSync() throws Exception {
    firstRun();
    SharedPreferences version = context().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
    // Home's first sync of the challenges is over.
    assertTrue(waitFor(() -> query("SELECT id FROM reto WHERE id = 704") != null, 30000));
    Activity screen = openLink("idoctus://retos/701");
    ((LinearLayout) waitShown(screen, RetoFragment.class).getView().findViewById(R.id.listadoRespuestas)).getChildAt(0).performClick();
    CorrectAnswerFragment correct = waitShown(screen, CorrectAnswerFragment.class);
    RatingBar stars = correct.getView().findViewById(R.id.ratingBar);
    assertTrue(stars.isShown());
    // A tap on the fourth of the five stars.
    float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.7f;
    long t = android.os.SystemClock.uptimeMillis();
    // Down and up at the same point are a tap, not a drag.
    stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, stars.getHeight() / 2f, 0));
    stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
    // The rating is stored locally as soon as the tap is made, before any sync.
    assertEquals(4.0, Double.parseDouble(query("SELECT valoracion_usuario FROM reto WHERE id = 701")), 0);
    // Gives the rating's upload 1.5 s to run before the next sync.
    pump(1500);

    // A day later home syncs again: the server counts the rating and gives the user's back.
    version.edit().putLong("lastRetosUpdate", 0).commit();
    start(new Intent(context(), HomeActivity.class));
    // The new rating count comes only from the server, so it proves that the sync ran after the
    // rating was sent.
    assertTrue(waitFor(() -> "321".equals(query("SELECT cantidad_valoraciones FROM reto WHERE id = 701")), 30000));
    // The sync must not overwrite the user's own rating.
    assertEquals(4.0, Double.parseDouble(query("SELECT valoracion_usuario FROM reto WHERE id = 701")), 0);
  }
}
