package com.taldedor.android.threeways.stwidoctus;

import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.android.apps.id2.ui.tools.ToolListFragment;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentBase;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;

/** Test support for the clinical calculators: the user's path from home, and input on the calculators' controls. */
public final class CalculatorsSupport {

  private CalculatorsSupport() {}


  /** Home after the first run, with the 'herramientas' zone as a granted access code leaves it. */
  public static HomeActivity homeWithTools() throws Exception {
    HomeActivity home = firstRun();
    grantZone("herramientas");
    return home;
  }

  /** Home's third button (Calculadoras), then the "all tools" tab: the tools list. */
  public static ListView toolsList(HomeActivity home) throws Exception {
    home.findViewById(com.cymezo.android.apps.id2.R.id.btn_tres).performClick();
    pump(500);
    Fragment shown = null;
    for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ToolListFragment) shown = f;
    assertNotNull("tools list not shown", shown);
    home.findViewById(com.cymezo.android.apps.id2.R.id.boton_todas).performClick();
    pump(200);
    return (ListView) shown.getView().findViewById(com.cymezo.android.apps.id2.R.id.lista);
  }

  /** Taps the tools list's row named as the calculator, and shows the screen the app opens. */
  public static MainActivity tapTool(ListView lista, CALCULADORA cal) throws Exception {
    String name = cal.getNombre(context());
    for (int i = 0; i < lista.getAdapter().getCount(); i++) {
      com.cymezo.android.apps.id2.model.entities.tools.Tool t = (com.cymezo.android.apps.id2.model.entities.tools.Tool) lista.getAdapter().getItem(i);
      if (name.equals(t.getName())) {
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        Intent next = nextStarted(3000);
        assertNotNull("nothing opened for " + name, next);
        Activity a = start(next);
        pump(300);
        return (MainActivity) a;
      }
    }
    throw new AssertionError("no tool named " + name);
  }

  /** From the launcher to the given calculator, as a user goes: home, Calculadoras, its row. */
  public static MainActivity open(CALCULADORA cal) throws Exception {
    return tapTool(toolsList(homeWithTools()), cal);
  }

  public static STWFragmentBase shown(MainActivity main) {
    return (STWFragmentBase) main.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  public static View view(MainActivity main) {
    return shown(main).getView();
  }

  /** Types a number into a compound field key by key, as a user does (replacing what it held). */
  public static void type(MainActivity main, int compoundId, String text) throws Exception {
    STWCompound c = view(main).findViewById(compoundId);
    EditText e = c.findViewById(R.id.stw_compound_edittext);
    e.setText("");
    for (char ch : text.toCharArray()) e.append(String.valueOf(ch));
    pump(20);
  }

  /** A tap on the empty area around the controls, which recalculates. */
  public static void tapOutside(MainActivity main) throws Exception {
    view(main).findViewById(R.id.stw_calc_scrollview_inner).performClick();
    pump(50);
  }

  /** Taps "Sí" on a yes/no switch. */
  public static void yes(MainActivity main, int switchId) throws Exception {
    STWSwitchSiNoCustom s = view(main).findViewById(switchId);
    s.findViewById(R.id.stw_switch_si_no_positive).performClick();
    pump(50);
  }

  /** Picks an item of a drop-down (0 = its first real item, below the hint row). */
  public static void select(MainActivity main, int comboId, int item) throws Exception {
    android.widget.Spinner c = view(main).findViewById(comboId);
    c.setSelection(item + 1);
    pump(50);
  }

  /** Taps a view of the shown section. */
  public static void tap(MainActivity main, int id) throws Exception {
    view(main).findViewById(id).performClick();
    pump(50);
  }

  /** The note shown over the calculator (its bottom alert), as plain text; null when none shows. */
  public static String note(MainActivity main) {
    TextView t = view(main).findViewById(R.id.stw_alert_dialog_text);
    return t == null ? null : t.getText().toString();
  }

  /** A string resource as the screen shows it once its HTML is rendered. */
  public static String plain(int id) {
    return android.text.Html.fromHtml(context().getString(id)).toString();
  }

  public static String text(MainActivity main, int id) {
    return ((TextView) view(main).findViewById(id)).getText().toString();
  }

  public static boolean visible(MainActivity main, int id) {
    return view(main).findViewById(id).isShown();
  }

  public static String str(int id, Object... args) {
    return context().getString(id, args);
  }
}
