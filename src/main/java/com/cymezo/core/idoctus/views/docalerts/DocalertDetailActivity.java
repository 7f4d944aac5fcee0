package com.cymezo.core.idoctus.views.docalerts;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusCallback;

/**
 * Shows one doc alert (DocalertDetailFragment). Extra "id" (int) is the alert id; the optional
 * "module" extra is passed on too.
 */
public class DocalertDetailActivity extends IdoctusActivity implements IdoctusCallback {

    protected static final String TAG = "DocalertDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Inicializamos el toolbar personalizado
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_3300_titulo_controller));

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("id", getIntent().getIntExtra("id", 0));
            if (getIntent().hasExtra("module")) {
                args.putString("module", getIntent().getStringExtra("module"));
            }
            DocalertDetailFragment fragment = new DocalertDetailFragment();
            fragment.setArguments(args);
            // Not on the back stack: back from the alert closes the activity.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back button; the menu's home item opens the home screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            navigation.goHomeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            transaction.replace(R.id.container, fragment);
        } else {
            transaction.add(R.id.container, fragment);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void loadAccion(String accion, Bundle datos) {
        // Screens bound to actions live in the app's clean host activity.
        navigation.goIdoctusOpenClean(accion, datos);
    }
}
