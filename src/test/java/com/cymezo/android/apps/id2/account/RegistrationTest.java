package com.cymezo.android.apps.id2.account;

import static com.cymezo.android.apps.id2.TestApp.*;
import static com.cymezo.android.apps.id2.account.AccountSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.RegistroActivity;
import com.cymezo.core.idoctus.views.registro.RegistroEsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Native registration from the start screen, per country path, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

  @Before
  public void setUp() throws Exception {
    phone();
  }

  @Test
  public void spainRegistersAndLogsTheNewUserIn() throws Exception {
    Activity registro = openRegistration(R.id.btn_es);
    assertEquals(RegistroActivity.class, registro.getClass());
    stepOne(registro, "lucia.es@example.com", "nueva123", "nueva123");
    assertTrue(shows(registro, RegistroEsFragment.class, 10000));
    pump(1000);
    type(registro, R.id.name, "Lucía");
    type(registro, R.id.surname, "Martín");
    type(registro, R.id.fecha_nacimiento, "1985");
    type(registro, R.id.num_colegiado, "28123");
    pick(registro, R.id.rl_select_espec, 1);
    pick(registro, R.id.rl_select_provincia_actual, 2);
    pick(registro, R.id.rl_select_provincia_primera, 2);
    click(registro, R.id.btn_register);
    logsIn(expectStarted("com.cymezo.android.apps.id2.ui.LoginActivity", 10000), "lucia.es@example.com", "nueva123");
  }
}
