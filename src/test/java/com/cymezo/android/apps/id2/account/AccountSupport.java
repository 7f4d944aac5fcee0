package com.cymezo.android.apps.id2.account;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the account jobs as a user takes them. */
final class AccountSupport {

  private AccountSupport() {}

  /** Start screen, "Registro", then the country's button: the screen the app opens. */
  static Activity openRegistration(int countryButton) throws Exception {
    Activity start = launch();
    start.findViewById(R.id.btn_registro).performClick();
    View button = start.findViewById(countryButton);
    assertNotNull("country chooser not shown", button);
    button.performClick();
    Intent next = nextStarted(5000);
    assertNotNull("registration not opened", next);
    return start(next);
  }

  static void type(View root, int id, String text) {
    EditText field = root.findViewById(id);
    assertNotNull("no field " + id, field);
    field.setText(text);
  }

  static void type(Activity activity, int id, String text) {
    type(activity.getWindow().getDecorView(), id, text);
  }

  static void click(Activity activity, int id) {
    View view = activity.findViewById(id);
    assertNotNull("no view " + id, view);
    view.performClick();
    settle(100);
  }

  /** Step 1 of the native registration: e-mail, password twice, "next". */
  static void stepOne(Activity registro, String mail, String pass, String repass) {
    type(registro, R.id.autocomplete_mail, mail);
    type(registro, R.id.password, pass);
    type(registro, R.id.repassword, repass);
    click(registro, R.id.btn_next_step);
  }

  /** Opens a selector overlay (list + Aceptar) and picks the row at the position. */
  static void pick(Activity activity, int opener, int position) throws Exception {
    click(activity, opener);
    ListView list = activity.findViewById(R.id.especialidadesList);
    assertNotNull("no list overlay", list);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    settle(50);
    click(activity, R.id.btn_aceptar);
  }

  /** Picks the row of the last list dialog shown (setItems / setSingleChoiceItems), framework or AppCompat. */
  static void pickInAlert(int position) throws Exception {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
        ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
        : ((AlertDialog) dialog).getListView();
    assertNotNull("not a list dialog", list);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    settle(50);
  }

  /** Presses a button of the last AlertDialog (framework or AppCompat). */
  static void pressInAlert(int which) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog instanceof androidx.appcompat.app.AlertDialog) {
      ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
    } else {
      ((AlertDialog) dialog).getButton(which).performClick();
    }
    settle(50);
  }

  /** The message of the last AlertDialog shown (framework or AppCompat). */
  static String lastAlertMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) return null;
    TextView message = dialog.findViewById(android.R.id.message);
    return message == null ? null : message.getText().toString();
  }

  /** Waits for the next screen the app starts and checks where it goes. */
  static Intent expectStarted(String className, long ms) throws Exception {
    Intent next = nextStarted(ms);
    assertNotNull("nothing started", next);
    String name = next.getComponent() != null ? next.getComponent().getClassName()
        : context().getPackageManager().resolveActivity(next, 0).activityInfo.name;
    assertEquals(className, name);
    return next;
  }

  static void settle(long ms) {
    try {
      com.cymezo.android.apps.id2.TestApp.pump(ms);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** The login the registration hands over to, run: it logs the new user in. */
  static void logsIn(Intent login, String mail, String pass) throws Exception {
    assertTrue(login.getBooleanExtra("isLogin", false));
    assertEquals(mail, login.getStringExtra("usermail"));
    assertEquals(pass, login.getStringExtra("userpass"));
    start(login);
    followTo(com.cymezo.core.idoctus.views.download.SetupAppActivity.class, 20000);
    assertEquals(mail, context().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getString("username", null));
  }

  /** A small picture, as the gallery hands one back. */
  static android.net.Uri galleryPicture() throws Exception {
    java.io.File picture = new java.io.File(context().getCacheDir(), "consulta.png");
    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 80, android.graphics.Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(android.graphics.Color.BLUE);
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
      bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    return android.net.Uri.fromFile(picture);
  }
}
