/*
 * Helpers that bring up the paediatric dose screen the way a user reaches it and then work its
 * controls. The dosing tests use them through a static import. The path runs home, openTools,
 * tapTool and openDosing, after which choose, slide, dose and tapInfo act on the open
 * PediatricDosisActivity. Each step calls pump after acting, so the next step sees the screen the
 * action produced.
 */
package com.cymezo.android.apps.id2.ui.dosisped;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.dosisped.ActiveIngredient;
import com.cymezo.android.apps.id2.model.entities.dosisped.Presentation;
import com.cymezo.android.apps.id2.model.entities.tools.Tool;
import com.cymezo.android.apps.id2.ui.HomeActivity;

import org.robolectric.shadows.ShadowAlertDialog;

/** Paediatric dosing test support: the dose screen reached as a user reaches it, and its controls. */
public final class DosingScreens {

  /**
   * The text the dose field shows when no dose band matches the chosen age or weight.
   */
  public static final String NO_DOSE = "No hay pautas de dosificación para el rango seleccionado";

  private DosingScreens() {}

  /** The first run, with the screens it asked for already taken off the queue. */
  public static HomeActivity home() throws Exception {
    HomeActivity home = firstRun();
    // Clearing the queue keeps a later nextStarted from returning a first-run screen instead of
    // the screen a tap just started.
    drainStarted();
    return home;
  }

  /** Home → "Calculadoras" → tools list (categories tab first). */
  public static HomeActivity openTools() throws Exception {
    HomeActivity home = home();
    grantZone("herramientas");
    home.findViewById(R.id.btn_tres).performClick();
    pump(500);
    return home;
  }

  public static void tapTool(HomeActivity home, int toolId) throws Exception {
    // boton_todas switches the list to all tools. The tool is then matched by its Tool id across
    // the whole adapter rather than by its text, and an id that is not found fails with an
    // AssertionError.
    home.findViewById(R.id.boton_todas).performClick();
    pump(200);
    ListView list = home.findViewById(R.id.lista);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (((Tool) list.getAdapter().getItem(i)).getId() == toolId) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        pump(200);
        return;
      }
    }
    throw new AssertionError("no tool " + toolId);
  }

  /** Home → tools → A-Z → "Dosis pediátricas": the dose screen on its usual-dose tab. */
  public static PediatricDosisActivity openDosing() throws Exception {
    HomeActivity home = openTools();
    // 206 is the id of the "Dosis pediátricas" tool; the dosing tests check the same id as the
    // herramientas favourite mark.
    tapTool(home, 206);
    PediatricDosisActivity a = (PediatricDosisActivity) start(nextStarted(3000));
    pump(300);
    return a;
  }

  public static void choose(Activity a, String ingredient, int presentationId) throws Exception {
    Spinner pas = a.findViewById(R.id.spinner_pas);
    // Position 0 of both spinners is never selected: the ingredient must be found past it, and the
    // presentation loop starts at 1. If several ingredients share a name, the last match wins.
    int pos = -1;
    for (int i = 0; i < pas.getCount(); i++) {
      if (((ActiveIngredient) pas.getItemAtPosition(i)).getName().equals(ingredient)) pos = i;
    }
    assertTrue("no ingredient " + ingredient, pos > 0);
    pas.setSelection(pos);
    // The pause comes before spinner_pres is read, so that its entries follow the ingredient just
    // chosen.
    pump(200);
    Spinner pres = a.findViewById(R.id.spinner_pres);
    for (int i = 1; i < pres.getCount(); i++) {
      if (((Presentation) pres.getItemAtPosition(i)).getIdPresentation() == presentationId) {
        pres.setSelection(i);
        pump(200);
        return;
      }
    }
    throw new AssertionError("no presentation " + presentationId);
  }

  /** Moves a slider to the entry whose label is given ("10 kgs", "7 años"). */
  public static void slide(Activity a, int seekBarId, String label) throws Exception {
    SeekBar bar = a.findViewById(seekBarId);
    // The label is read from the text view paired with the bar: the age label for age_seekbar, and
    // the weight label for any other id.
    TextView shown = a.findViewById(seekBarId == R.id.age_seekbar ? R.id.textview_seekbar_age : R.id.textview_seekbar_weight);
    // Progress is stepped up from 1 until the label matches, so progress 0 is never tried. For
    // example, "10 kgs" stops at the first step that shows that text, and a label that never
    // appears fails.
    for (int i = 1; i <= bar.getMax(); i++) {
      bar.setProgress(i);
      if (label.equals(shown.getText().toString())) {
        pump(100);
        return;
      }
    }
    throw new AssertionError("no slider entry " + label);
  }

  public static String dose(Activity a) {
    return ((TextView) a.findViewById(R.id.textview_dose)).getText().toString();
  }

  /** Taps an extra-info button and returns the message of the dialog it opens. */
  public static String tapInfo(Activity a, int buttonId) throws Exception {
    a.findViewById(buttonId).performClick();
    pump(100);
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog's title must be the information string. The dialog is dismissed before returning,
    // so the next tapInfo reads its own dialog.
    assertEquals(context().getString(R.string.ID_0000_informacion), shadowOf(d).getTitle().toString());
    String m = shadowOf(d).getMessage().toString();
    d.dismiss();
    return m;
  }
}
