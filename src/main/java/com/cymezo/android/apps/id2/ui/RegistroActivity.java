/*
 * Starts native registration in a toolbar screen whose container gets one first-step fragment,
 * chosen by the paisRegistro extra. Mexico gets RegistroDatosMxFragment; every other code, or a
 * missing one, gets RegistroDatosFragment. Either fragment receives the code as its paisRegistro
 * argument.
 */
package com.cymezo.android.apps.id2.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.views.registro.RegistroDatosFragment;
import com.cymezo.core.idoctus.views.registro.RegistroDatosMxFragment;

/**
 * Native registration. Extra "paisRegistro" (ES, MX, CO, BR, INT) picks the first step: Mexico
 * starts with the SEP data (RegistroDatosMxFragment), the rest with e-mail and password
 * (RegistroDatosFragment).
 */
public class RegistroActivity extends BaseIdoctusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_0200_registro_paso_1));

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, so adding again would stack two of them.
        if (savedInstanceState == null) {
            String paisRegistro = getIntent().getStringExtra("paisRegistro");
            if (paisRegistro == null) {
                // A missing extra falls back to ES, so a null extra yields the argument
                // paisRegistro ES and a RegistroDatosFragment.
                paisRegistro = "ES";
            }
            Bundle args = new Bundle();
            args.putString("paisRegistro", paisRegistro);
            Fragment fragment = "MX".equals(paisRegistro) ? new RegistroDatosMxFragment() : new RegistroDatosFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
