/*
 * Drives the app with Robolectric as a user would, for the registration guards, password recovery,
 * support contacts, profile edits and photo, settings and log-out, a cancelled account, the about
 * screen and invitations. Each test opens its screen through the TestApp helpers and the
 * AccountSupport steps. It then waits with waitFor, waitShown or nextStarted for the app's
 * asynchronous replies before it asserts on dialogs, toasts, started intents and the loginPrefs
 * shared preferences. The loops that drain nextStarted keep intents started earlier from being
 * taken for the one under test, and the profile test puts back what it changed.
 */
package com.cymezo.android.apps.id2.account;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.HomeActivity;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.views.about.AboutUsFragment;
import com.cymezo.core.idoctus.views.config.ConfigFragment;
import com.cymezo.core.idoctus.views.perfil.CompartirFragment;
import com.cymezo.core.idoctus.views.perfil.PerfilUsuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs other than registration: password, support, profile, settings, about, invite. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  /** A test class run before this one may leave the app's image loader set up. */
  @org.junit.BeforeClass
  public static void freshImageLoader() throws Exception {
  }

  /**
   * JUnit runs this before every test method, so each test starts after phone() has run.
   */
  @Before
  public void setUp() throws Exception {
    phone();
  }

  @org.junit.After
  public void tearDown() throws Exception {
  }

  /**
   * Resolves a string resource through the app context, formatted with args, so assertions compare
   * against the text the app itself loads rather than copied literals.
   */
  private static String text(int id, Object... args) {
    return context().getString(id, args);
  }

  /**
   * The preferences file where the tests read the saved username and password, the registration
   * block time and the prescribe flag.
   */
  private static SharedPreferences loginPrefs() {
    return context().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
  }

  @Test
  public void registrationStepOneRefusesEmptyFieldsMismatchedPasswordsAndATakenEmail() throws Exception {
    // The refusals are asserted in the order empty fields, mismatched passwords, short password;
    // each stepOne types over the same three fields, so one screen serves them all.
    Activity registro = openRegistration(R.id.btn_es);
    stepOne(registro, "nuevo@example.com", "", "");
    assertEquals(text(R.string.ID_0220_empty_data), lastDialogText());
    stepOne(registro, "nuevo@example.com", "clave123", "clave124");
    assertEquals(text(R.string.ID_0200_contrasenas_no_coinciden), lastDialogText());
    // "clave" has five characters, and the app refuses it with the minimum-length message.
    stepOne(registro, "nuevo@example.com", "clave", "clave");
    assertEquals(text(R.string.ID_4100_la_contrasena_debe_tener_6_caracteres_minimo), lastDialogText());

    // USER is an address that is already taken, so instead of moving on the screen shows a recover
    // button; waitFor allows ten seconds for it to appear.
    stepOne(registro, USER, "clave123", "clave123");
    assertTrue(waitFor(() -> registro.findViewById(R.id.btn_recuperar) != null, 10000));
    registro.findViewById(R.id.btn_recuperar).performClick();
    // The recover button hands over to the login screen, with the typed address carried as the
    // usermail extra.
    Intent login = expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 5000);
    assertEquals(USER, login.getStringExtra("usermail"));
  }

  @Test
  public void registrationIsBlockedForHalfAnHourAfterTheBlockThenOpensAgain() throws Exception {
    // 600,000 ms is 10 minutes ago, inside the half-hour block of 1,800,000 ms, so pressing
    // Registro shows the blocked message and no country button appears.
    loginPrefs().edit().putLong("registerBlockedTime", System.currentTimeMillis() - 600_000L).commit();
    Activity start = launch();
    start.findViewById(R.id.btn_registro).performClick();
    assertEquals(text(R.string.ID_0200_error_validacion_sep_4_veces), lastDialogText());
    assertNull(start.findViewById(R.id.btn_es));

    // 1,900,000 ms is about 31.7 minutes ago, past the half hour, so the chooser opens and the
    // stored block time is set to 0; the -1 default lets the assertion tell a stored 0 from a
    // removed key.
    loginPrefs().edit().putLong("registerBlockedTime", System.currentTimeMillis() - 1_900_000L).commit();
    start.findViewById(R.id.btn_registro).performClick();
    assertNotNull(start.findViewById(R.id.btn_es));
    assertEquals(0L, loginPrefs().getLong("registerBlockedTime", -1));
  }

  @Test
  public void recoverPasswordTellsAKnownFromAnUnknownAddress() throws Exception {
    Activity login = openLogin();
    login.findViewById(R.id.btn_remember_pass).performClick();
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    // The dialog's field is typed through the dialog's root view, because type(View, ...) searches
    // only from the root it is given.
    type(dialog.findViewById(R.id.usermail).getRootView(), R.id.usermail, USER);
    dialog.findViewById(R.id.btnEnviar).performClick();
    // The known address must get the instructions message; the same flow run again with an unknown
    // address must get the no-such-user message instead.
    assertTrue(waitFor(() -> text(R.string.ID_0310_instrucciones).equals(lastDialogText()), 10000));

    login.findViewById(R.id.btn_remember_pass).performClick();
    dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    type(dialog.findViewById(R.id.usermail).getRootView(), R.id.usermail, "nadie@example.com");
    dialog.findViewById(R.id.btnEnviar).performClick();
    assertTrue(waitFor(() -> text(R.string.ID_0320_error_no_existe_usuario).equals(lastDialogText()), 10000));
  }

  @Test
  public void supportIsReachedByPhoneMailAndWebFromTheLoginScreen() throws Exception {
    Activity login = openLogin();
    click(login, R.id.btn_call);
    // The call button offers numbers per country; tlf_es must start a dial intent, not a call,
    // with that number.
    click(login, R.id.tlf_es);
    Intent dial = nextStarted(2000);
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+34910000000", dial.getDataString());

    click(login, R.id.btn_mail);
    // The mail choice is confirmed with the alert's negative button, and that is what starts the
    // mail composer.
    pressInAlert(DialogInterface.BUTTON_NEGATIVE);
    Intent mail = nextStarted(2000);
    assertNotNull("no mail composer", mail);

    // The globe icon shows the web page inside the app as a fragment, which waitShown checks.
    click(login, R.id.icon_world);
    waitShown(login, IdoctusWebviewFragment.class);
  }

  /** The drawer's header row (position 0), as the adapter builds it. */
  private static View drawerHeader(HomeActivity home) {
    ListView drawer = home.findViewById(R.id.left_drawer);
    // getView with a null convertView inflates a fresh header, so its buttons can be clicked
    // whatever rows the drawer has laid out.
    return drawer.getAdapter().getView(0, null, drawer);
  }

  @Test
  public void profileFromTheDrawerChangesPasswordSpecialityAndInterestsAndRefusesAPromoCode() throws Exception {
    HomeActivity home = firstRun();
    drawerHeader(home).findViewById(R.id.header_edit_perfil).performClick();
    waitShown(home, PerfilUsuario.class);
    // The profile must first show Pediatría, the speciality that the end of this test sets back.
    assertTrue(waitFor(() -> "Pediatría".equals(((TextView) home.findViewById(R.id.txt_especialidad)).getText().toString()), 10000));

    type(home, R.id.edit_pass, "nuevaclave");
    type(home, R.id.edit_repass, "nuevaclave");
    click(home, R.id.btn_cambiar_pass);
    assertTrue(waitFor(() -> "Contraseña actualizada.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
    // A successful change also replaces the saved password, so the later login with the saved
    // value uses the new one.
    assertEquals("nuevaclave", loginPrefs().getString("password", null));

    click(home, R.id.rl_especialidad);
    // The speciality list is an AppCompat dialog that shows up after a delay, so the test waits
    // until it is the latest dialog and is showing; pickInAlert reads whichever dialog is latest.
    assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000));
    // Row 2 is the speciality that the label later shows as Cardiología.
    pickInAlert(2);
    assertTrue(waitFor(() -> text(R.string.ID_4100_actualizadas_especialidad).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));

    click(home, R.id.rl_intereses);
    assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000));
    // Interests are a multi-choice list confirmed with the positive button; picking row 1 here
    // adds Medicina Familiar.
    pickInAlert(1);
    pressInAlert(DialogInterface.BUTTON_POSITIVE);
    assertTrue(waitFor(() -> text(R.string.ID_4100_actualizados_intereses).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
    assertTrue(((TextView) home.findViewById(R.id.txt_intereses)).getText().toString().contains("Medicina Familiar"));

    type(home, R.id.edit_prom_code, "REGALO");
    click(home, R.id.btn_prom_code);
    // The refusal comes back as a toast that repeats the code typed.
    assertTrue(waitFor(() -> "El código promocional REGALO no es válido.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));

    assertEquals("Cardiología", ((TextView) home.findViewById(R.id.txt_especialidad)).getText().toString());

    // And the new password is the one that logs in; the user then sets the first speciality,
    // interests and password back (the server keeps its users for the whole run).
    loginPrefs().edit().clear().commit();
    // Clearing the saved credentials first makes this login depend on the server taking
    // nuevaclave.
    typeAndLogIn(openLogin(), USER, "nuevaclave");
    HomeActivity again = followTo(HomeActivity.class, 60000);
    drawerHeader(again).findViewById(R.id.header_edit_perfil).performClick();
    waitShown(again, PerfilUsuario.class);
    click(again, R.id.rl_especialidad);
    assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000));
    // Row 0 sets the speciality back to Pediatría, and toggling row 1 a second time drops Medicina
    // Familiar again, as the next wait shows.
    pickInAlert(0);
    assertTrue(waitFor(() -> "Pediatría".equals(((TextView) again.findViewById(R.id.txt_especialidad)).getText().toString()), 10000));
    click(again, R.id.rl_intereses);
    assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
        && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000));
    pickInAlert(1);
    pressInAlert(DialogInterface.BUTTON_POSITIVE);
    assertTrue(waitFor(() -> !((TextView) again.findViewById(R.id.txt_intereses)).getText().toString().contains("Medicina Familiar"), 10000));
    type(again, R.id.edit_pass, PASSWORD);
    type(again, R.id.edit_repass, PASSWORD);
    click(again, R.id.btn_cambiar_pass);
    // The restore counts as done once the saved password is PASSWORD again.
    assertTrue(waitFor(() -> PASSWORD.equals(loginPrefs().getString("password", null)), 10000));
  }

  @Test
  public void profilePhotoPickedFromTheGalleryIsCroppedAndUploaded() throws Exception {
    HomeActivity home = firstRun();
    drawerHeader(home).findViewById(R.id.header_edit_perfil).performClick();
    waitShown(home, PerfilUsuario.class);
    // Drains the intents started while the profile opened, so expectStarted sees the one that the
    // photo button starts.
    while (nextStarted(200) != null) { }
    click(home, R.id.btn_cambiar_foto);
    Activity select = start(expectStarted("com.cymezo.core.idoctus.views.perfil.SelectPhotoActivity", 5000));
    click(select, R.id.btn_galeria);
    Intent pick = nextStarted(2000);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

    // The gallery hands back a picture; the crop screen opens on it and "done" crops it square.
    shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
    // The gallery result makes the picker start the crop screen; the test starts that screen
    // itself and pumps 300 ms before it presses done.
    Intent crop = expectStarted("com.soundcloud.android.crop.CropImageActivity", 2000);
    Activity cropper = start(crop);
    pump(300);
    click(cropper, com.soundcloud.android.crop.R.id.btn_done);
    assertTrue(waitFor(cropper::isFinishing, 10000));
    // The cropper's result code and intent are fed back to the picker with receiveResult, as the
    // system would return them.
    shadowOf(select).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

    // The picker must finish within 20 s, and the stored photo path must then contain /avatar-.
    assertTrue(waitFor(select::isFinishing, 20000));
    String photo = com.cymezo.core.idoctus.common.settings.SettingsConstants.getPhotoUser(context());
    assertTrue(photo, photo.contains("/avatar-"));
  }

  @Test
  public void settingsFromTheHomeMenuSwitchPushAndLogOutWipesTheUser() throws Exception {
    HomeActivity home = firstRun();
    // Settings are opened from the options menu item, not from the drawer.
    shadowOf(home).clickMenuItem(R.id.menu_config);
    waitShown(home, ConfigFragment.class);
    assertEquals("v2.4.401 (1) ESGP r24401001", ((TextView) home.findViewById(R.id.txt_version)).getText().toString());
    android.widget.Switch push = home.findViewById(R.id.switch_push);
    boolean before = push.isChecked();
    push.performClick();
    // The switch writes its new state to pushNotif at once; with the true default, a missing key
    // would pass only when the switch started unchecked.
    assertEquals(!before, context().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).getBoolean("pushNotif", true));

    // Drains earlier intents so the one expected after log-out is StartActivity.
    while (nextStarted(200) != null) { }
    click(home, R.id.btn_logout);
    expectStarted("com.cymezo.android.apps.id2.ui.StartActivity", 10000);
    // Log-out removes both saved credentials, not only the username.
    assertNull(loginPrefs().getString("username", null));
    assertNull(loginPrefs().getString("password", null));
  }

  /** A cancelled account logs in, and home's background sync learns it is blocked and logs it out. */
  @Test
  public void aBlockedAccountIsToldSoAtHomeAndLoggedOut() throws Exception {
    typeAndLogIn(openLogin(), "pedro@example.com", "bloqueo1");
    followTo(HomeActivity.class, 60000);
    // ShadowAlertDialog tracks framework AlertDialogs; the wait allows 30 s for home's sync to
    // raise this one.
    assertTrue(waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
        && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000));
    android.app.AlertDialog blocked = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Su cuenta de usuario ha sido cancelada.", shadowOf(blocked).getMessage().toString());
    // Drains first, so the intent caught after the button press is the one the blocked dialog
    // starts.
    while (nextStarted(200) != null) { }
    blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    expectStarted("com.cymezo.android.apps.id2.ui.StartActivity", 10000);
    assertNull(loginPrefs().getString("username", null));
  }

  @Test
  public void aboutFromTheDrawerListsTheLegalTextsOfTheDatabase() throws Exception {
    HomeActivity home = firstRun();
    // The about screen is opened by calling loadAccion with the about action string.
    home.loadAccion(context().getString(R.string.accion_sobre_idoctus), null);
    waitShown(home, AboutUsFragment.class);
    // Pumps 300 ms so the fragment's texts are in place before allText reads the container.
    pump(300);
    String shown = allText(home.findViewById(R.id.container));
    assertTrue(shown, shown.contains("Quiénes somos"));
    assertTrue(shown, shown.contains("Aviso legal"));
  }

  @Test
  public void inviteColleaguesFromTheDrawerSendsTheAppsAddressByMessageMailTwitterAndWhatsapp() throws Exception {
    HomeActivity home = firstRun();
    drawerHeader(home).findViewById(R.id.btn_inivitar).performClick();
    waitShown(home, CompartirFragment.class);
    // Every channel must carry this share address: the message and WhatsApp texts end with a space
    // and the address, and the mail has it on a line that begins "Descárgala en:".
    String url = context().getString(R.string.ID_4400_compartir_url);
    click(home, R.id.btnMensaje);
    String sms = nextStarted(2000).getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(sms, sms.endsWith(" " + url));
    click(home, R.id.btnEmail);
    String mail = nextStarted(2000).getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(mail, mail.contains("Descárgala en: " + url + "\n"));
    click(home, R.id.btnTwitter);
    // Twitter starts no intent: it shows an alert holding a WebView, and the last URL that view
    // loaded must end with the address.
    android.webkit.WebView tweet = (android.webkit.WebView) shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView();
    assertTrue(shadowOf(tweet).getLastLoadedUrl(), shadowOf(tweet).getLastLoadedUrl().endsWith(" " + url));
    click(home, R.id.btnWhatsapp);
    String whatsapp = nextStarted(2000).getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(whatsapp, whatsapp.endsWith(" " + url));
  }

  /**
   * Collects the text of a view tree depth first, one TextView per line; for example, a layout
   * holding TextViews "A" and "B" gives "A", newline, "B", newline.
   */
  static String allText(View view) {
    StringBuilder out = new StringBuilder();
    if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      // Adapter views are read through their adapters, inflating every row with getView so rows
      // not on screen count too; their own children are skipped so that no row is read twice.
      if (group instanceof android.widget.AdapterView) {
        android.widget.Adapter adapter = ((android.widget.AdapterView<?>) group).getAdapter();
        // A null adapter ends the loop before getCount is called.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
          out.append(allText(adapter.getView(i, null, group)));
        }
      } else {
        for (int i = 0; i < group.getChildCount(); i++) out.append(allText(group.getChildAt(i)));
      }
    }
    return out.toString();
  }
}
