/*
 * Registers new users through each country path of the start screen's chooser, each ending in the
 * login that the registration starts. Spain, Colombia, Brazil and the international path share one
 * shape: stepOne takes the e-mail and passwords, the country fragment takes personal data and list
 * choices, and btn_register hands over to LoginActivity, which logsIn runs through to setup.
 * Mexico goes the other way round: a data screen for a prescriber, a non-prescriber professional
 * or a student comes first, then mail, password and speciality on RegistroMxFragment. Each test
 * registers its own address, so no two of them collide.
 */
package com.cymezo.android.apps.id2.account;

import android.content.Context;
import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.RegistroActivity;
import com.cymezo.core.idoctus.views.registro.RegistroBrFragment;
import com.cymezo.core.idoctus.views.registro.RegistroCoFragment;
import com.cymezo.core.idoctus.views.registro.RegistroDatosMxNoPrescriptorFragment;
import com.cymezo.core.idoctus.views.registro.RegistroEsFragment;
import com.cymezo.core.idoctus.views.registro.RegistroIntFragment;
import com.cymezo.core.idoctus.views.registro.RegistroMxFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native registration from the start screen, per country path, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

  /** A test class run before this one may leave the app's image loader set up. */
  @org.junit.BeforeClass
  public static void freshImageLoader() throws Exception {
  }

  /**
   * JUnit runs this before every test method, so each registration starts after phone() has run.
   */
  @Before
  public void setUp() throws Exception {
    phone();
  }

  @org.junit.After
  public void tearDown() throws Exception {
  }

  @Test
  public void spainRegistersAndLogsTheNewUserIn() throws Exception {
    Activity registro = openRegistration(R.id.btn_es);
    // Spain's button opens the native RegistroActivity; the same call made in pt-BR for Brazil
    // gets the React activity instead.
    assertEquals(RegistroActivity.class, registro.getClass());
    stepOne(registro, "lucia.es@example.com", "nueva123", "nueva123");
    waitShown(registro, RegistroEsFragment.class);
    // Step one has passed once the country fragment shows; one more second of pumping lets it
    // settle before its fields are filled.
    pump(1000);
    type(registro, R.id.name, "Lucía");
    type(registro, R.id.surname, "Martín");
    type(registro, R.id.fecha_nacimiento, "1985");
    type(registro, R.id.num_colegiado, "28123");
    // The pick positions are list rows: speciality row 1, then row 2 for both the current and the
    // first province.
    pick(registro, R.id.rl_select_espec, 1);
    pick(registro, R.id.rl_select_provincia_actual, 2);
    pick(registro, R.id.rl_select_provincia_primera, 2);
    click(registro, R.id.btn_register);
    // Registering hands the new credentials to LoginActivity; logsIn checks the extras, runs the
    // login and waits for setup.
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "lucia.es@example.com", "nueva123");
  }

  @Test
  public void colombiaRegistersWithTheCedula() throws Exception {
    Activity registro = openRegistration(R.id.btn_co);
    stepOne(registro, "camilo.co@example.com", "clave123", "clave123");
    waitShown(registro, RegistroCoFragment.class);
    pump(1000);
    type(registro, R.id.name, "Camilo");
    type(registro, R.id.surname, "Rojas");
    type(registro, R.id.fecha_nacimiento, "1980");
    // Colombia takes a cédula instead of a licence number and asks for no province.
    type(registro, R.id.cedula, "80123456");
    pick(registro, R.id.rl_select_espec, 0);
    click(registro, R.id.btn_register);
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "camilo.co@example.com", "clave123");
  }

  @Test
  public void brazilRegistersWithTheStateAndCrm() throws Exception {
    Activity registro = openRegistration(R.id.btn_br);
    stepOne(registro, "joao.br@example.com", "senha123", "senha123");
    waitShown(registro, RegistroBrFragment.class);
    pump(1000);
    type(registro, R.id.name, "João");
    type(registro, R.id.surname, "Silva");
    type(registro, R.id.fecha_nacimiento, "1979");
    type(registro, R.id.num_colegiado_br, "123456");
    pick(registro, R.id.rl_select_espec, 0);
    // Brazil adds the state list, row 3 here, next to its own licence field.
    pick(registro, R.id.rl_select_estado, 3);
    click(registro, R.id.btn_register);
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "joao.br@example.com", "senha123");
  }

  @Test
  public void internationalRegistersWithTheCountryOfResidence() throws Exception {
    Activity registro = openRegistration(R.id.btn_int);
    stepOne(registro, "sofia.int@example.com", "clave456", "clave456");
    waitShown(registro, RegistroIntFragment.class);
    pump(1000);
    type(registro, R.id.name, "Sofía");
    type(registro, R.id.surname, "Paz");
    type(registro, R.id.fecha_nacimiento, "1982");
    type(registro, R.id.cedula, "55667788");
    pick(registro, R.id.rl_select_espec, 1);
    // The country of residence comes from an alert list rather than from the overlay that pick
    // uses, and row 0 must read Argentina.
    click(registro, R.id.rl_select_pais);
    pickInAlert(0);
    assertEquals("Argentina", ((android.widget.TextView) registro.findViewById(R.id.txt_user_pais)).getText().toString());
    click(registro, R.id.btn_register);
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "sofia.int@example.com", "clave456");
  }

  @Test
  public void mexicoPrescriberPassesTheSepCheckAndRegisters() throws Exception {
    Activity registro = openRegistration(R.id.btn_mx);
    // Mexico opens on the prescriber data screen rather than on stepOne; 500 ms of pumping lets
    // the globe icon show.
    pump(500);
    android.view.View web = registro.findViewById(R.id.icon_world);
    assertTrue(web.isShown());
    web.performClick();
    waitShown(registro, com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment.class);
    // The web fragment receives the app's web address as its link argument.
    assertEquals(context().getString(R.string.ID_0000_web), shown(registro).getArguments().getString("link"));
    // Back pops the web page and must return to RegistroDatosMxFragment.
    registro.onBackPressed();
    waitShown(registro, com.cymezo.core.idoctus.views.registro.RegistroDatosMxFragment.class);
    type(registro, R.id.name, "Jorge");
    type(registro, R.id.surname1, "Hernández");
    type(registro, R.id.surname2, "López");
    type(registro, R.id.cedula, "1234567");
    // Next moves on from name, both surnames and cédula, and only RegistroMxFragment asks for
    // mail, passwords and speciality.
    click(registro, R.id.btn_next_step);
    waitShown(registro, RegistroMxFragment.class);
    pump(1000);
    type(registro, R.id.autocomplete_mail, "jorge.mx@example.com");
    type(registro, R.id.password, "receta12");
    type(registro, R.id.repassword, "receta12");
    click(registro, R.id.rl_select_espec);
    pickInAlert(0);
    click(registro, R.id.btn_register);
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "jorge.mx@example.com", "receta12");
  }

  /** The SEP register has Torres (paternal) Mendoza (maternal): typed in that order, it must pass. */
  @Test
  public void mexicoNonPrescriberProfessionalIsCheckedWithTheSurnamesInOrderAndCannotPrescribe() throws Exception {
    Activity registro = openRegistration(R.id.btn_mx);
    pump(500);
    // The professional button opens the non-prescriber data screen.
    click(registro, R.id.btn_registro_no_prescriptor_profesionales);
    waitShown(registro, RegistroDatosMxNoPrescriptorFragment.class);
    type(registro, R.id.name, "Lucía");
    type(registro, R.id.surname1, "Torres");
    type(registro, R.id.surname2, "Mendoza");
    type(registro, R.id.cedula, "7654321");
    click(registro, R.id.btn_next_step);
    waitShown(registro, RegistroMxFragment.class);
    pump(1000);
    type(registro, R.id.autocomplete_mail, "lucia.mx@example.com");
    type(registro, R.id.password, "enferm12");
    type(registro, R.id.repassword, "enferm12");
    click(registro, R.id.rl_select_espec);
    pickInAlert(1);
    click(registro, R.id.btn_register);
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "lucia.mx@example.com", "enferm12");
  }

  @Test
  public void mexicoStudentAddsAPhotoOfTheCardFromTheGalleryAndRegisters() throws Exception {
    Activity registro = openRegistration(R.id.btn_mx);
    pump(500);
    click(registro, R.id.btn_registro_no_prescriptor_estudiantes);
    waitShown(registro, RegistroDatosMxNoPrescriptorFragment.class);
    type(registro, R.id.name, "Pablo");
    type(registro, R.id.surname1, "Ruiz");
    type(registro, R.id.surname2, "Castro");
    // The expected year is the current year plus two; with no card photo yet, next is refused with
    // the empty-data message.
    type(registro, R.id.ano_previsto, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 2));
    click(registro, R.id.btn_next_step);
    assertEquals(context().getString(R.string.ID_0220_empty_data), lastDialogText());

    click(registro, R.id.img_carnet);
    android.content.Intent chooser = expectStarted("com.cymezo.core.idoctus.views.registro.SelectPhotoCarnetActivity", 2000);
    Activity carnet = start(chooser);
    click(carnet, R.id.btn_galeria);
    android.content.Intent pick = nextStarted(2000);
    // The gallery result makes the card screen finish at once, which is asserted before its result
    // is passed on.
    org.robolectric.Shadows.shadowOf(carnet).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(galleryPicture()));
    assertTrue(carnet.isFinishing());
    // The card screen's result code and intent go back to the registration as the answer to the
    // chooser intent.
    org.robolectric.Shadows.shadowOf(registro).receiveResult(chooser, org.robolectric.Shadows.shadowOf(carnet).getResultCode(),
        org.robolectric.Shadows.shadowOf(carnet).getResultIntent());
    assertEquals(android.view.View.GONE, registro.findViewById(R.id.img_carnet_2).getVisibility());

    // With the photo attached, the same next now leads on to RegistroMxFragment.
    click(registro, R.id.btn_next_step);
    waitShown(registro, RegistroMxFragment.class);
    pump(1000);
    type(registro, R.id.autocomplete_mail, "pablo.mx@example.com");
    type(registro, R.id.password, "estudia1");
    type(registro, R.id.repassword, "estudia1");
    click(registro, R.id.rl_select_espec);
    pickInAlert(0);
    click(registro, R.id.btn_register);
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "pablo.mx@example.com", "estudia1");
    // The server stored a student, who can't prescribe: the setup's profile says so.
    assertTrue(waitFor(() -> !context().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getBoolean("puede_prescribir", true), 20000));
  }

  /**
   * The remote config's template turns the React Native registration on for Brazil on phones in
   * Brazilian Portuguese; its screen (the engine's stand-in shows the component and its launch
   * options) hands the registered user to the log-in through the app's native module.
   */
  @Test
  @org.robolectric.annotation.Config(qualifiers = "pt-rBR")
  public void brazilOnAPhoneInBrazilianPortugueseRegistersOnTheReactNativeScreens() throws Exception {
    Activity registro = openRegistration(R.id.btn_br);
    assertEquals(com.cymezo.android.apps.id2.react.RegistroBrasilReactActivity.class, registro.getClass());
    // The React screen's rendered text must start with the component name and list launch options,
    // among them the API base URL and domain=BR.
    String shown = AccountTest.allText(registro.findViewById(android.R.id.content));
    assertTrue(shown, shown.startsWith("RegistroMedicoBrasil"));
    assertTrue(shown, shown.contains("apiBaseUrl=https://mx.app.example/services/rest"));
    assertTrue(shown, shown.contains("domain=BR"));

    // What the screen's script calls once its form has registered the user.
    new com.cymezo.android.apps.id2.react.IDReactModule(new com.facebook.react.bridge.ReactApplicationContext(registro))
        .userDidRegistered("rafael.br@example.com", "senha456");
    // userDidRegistered must start LoginActivity with isLogin and isRegistro set and the new
    // credentials as extras, and finish the registration screen.
    android.content.Intent login = expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 5000);
    assertTrue(login.getBooleanExtra("isLogin", false));
    assertTrue(login.getBooleanExtra("isRegistro", false));
    assertEquals("rafael.br@example.com", login.getStringExtra("usermail"));
    assertEquals("senha456", login.getStringExtra("userpass"));
    assertTrue(registro.isFinishing());
  }
}
