package com.cymezo.android.apps.id2.ui.medicamentos;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.menu.NavMenuItem;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;


/** Steps of the interactions, favourites, notes and doc alerts jobs, as a user takes them. */
final class UserSteps {

  private UserSteps() {}

  /** Taps a home button and returns the screen it shows. */
  static <T extends Fragment> T openFromHome(FragmentActivity home, int button, Class<T> screen) throws Exception {
    home.findViewById(button).performClick();
    pump(500);
    Fragment f = shown(home);
    assertTrue("shown: " + f, screen.isInstance(f));
    return screen.cast(f);
  }

  /** The user leaves the activity for another and comes back to it. */
  static void comeBack(Activity a) throws Exception {
    org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
    org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
        org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "resume"));
    pump(300);
  }

  /** Types into a search field and lets the search's typing pause pass. */
  static void type(Activity a, int field, String text) throws Exception {
    ((EditText) a.findViewById(field)).setText(text);
    org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    pump(300);
  }

  /** Adds an item to the checker through its search screen: types the text and taps the row named so. */
  static void addToChecker(Activity home, Fragment checker, String text, String name) throws Exception {
    checker.getView().findViewById(R.id.rl_buscador).performClick();
    Activity search = start(nextStarted(5000));
    ((EditText) search.findViewById(R.id.texto_buscado)).setText(text);
    pump(300);
    ListView list = search.findViewById(R.id.listSearch);
    int row = rowNamed(list, name);
    list.performItemClick(null, row, 0);
    pump(300);
    assertTrue(search.isFinishing());
    comeBack(home);
  }

  /** Opens the home search bar, types the text and taps the result named so; returns the search screen. */
  static FragmentActivity searchAndOpen(Activity home, String text, String name) throws Exception {
    home.findViewById(R.id.ll_buscador).performClick();
    FragmentActivity search = (FragmentActivity) start(nextStarted(5000));
    pump(300);
    type(search, R.id.texto_buscado, text);
    ListView list = search.findViewById(R.id.listSearch);
    int row = rowNamed(list, name);
    list.performItemClick(null, row, 0);
    pump(800);
    return search;
  }

  /** The row of a search result list whose item has that text. */
  static int rowNamed(ListView list, String name) {
    StringBuilder seen = new StringBuilder();
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof LocalContenido) {
        if (name.equalsIgnoreCase(((LocalContenido) item).getTexto())) return i;
        seen.append(((LocalContenido) item).getTexto()).append("; ");
      }
    }
    throw new AssertionError(name + " not found among: " + seen);
  }

  /** Opens a drawer entry by its label. */
  static void drawer(Activity home, String label) throws Exception {
    ListView list = home.findViewById(R.id.left_drawer);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof NavMenuItem && label.equals(((NavMenuItem) item).getLabel())) {
        list.performItemClick(null, i, 0);
        pump(800);
        return;
      }
    }
    throw new AssertionError("no drawer entry " + label);
  }

  /** Taps an options-menu item of the activity (the toolbar star, delete...). */
  static void menu(Activity a, int item) throws Exception {
    org.robolectric.Shadows.shadowOf(a).clickMenuItem(item);
    pump(500);
  }

  /** Swipes a row of a swipe-menu list to the left and taps the first item of the menu it opens. */
  static void swipeLeftAndTapMenu(ListView list, int position) throws Exception {
    pump(300);
    android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
    float y = row.getTop() + row.getHeight() / 2f;
    float x = list.getWidth() * 0.8f;
    long t = android.os.SystemClock.uptimeMillis();
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x - 150, y, 0));
    list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x - 300, y, 0));
    pump(200);
    android.view.ViewGroup opened = (android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(1);
    assertTrue("menu not open", opened.getVisibility() == android.view.View.VISIBLE);
    opened.getChildAt(0).performClick();
    pump(500);
  }

  /** Interaction ids listed on the results screen's current tab (headers left out). */
  static java.util.Set<Integer> interactionIds(Activity results) {
    ListView list = results.findViewById(R.id.list_search);
    java.util.Set<Integer> ids = new java.util.TreeSet<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado r =
          (com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado) list.getAdapter().getItem(i);
      if (r.getInteraccion() > 0) ids.add(r.getInteraccion());
    }
    return ids;
  }

  /** Rows of the results screen's current tab. */
  static int resultRows(Activity results) {
    ListView list = results.findViewById(R.id.list_search);
    assertNotNull(list);
    return list.getAdapter().getCount();
  }
}
