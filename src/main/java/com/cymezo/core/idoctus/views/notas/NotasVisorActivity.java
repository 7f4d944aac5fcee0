package com.cymezo.core.idoctus.views.notas;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusCallback;

/**
 * Shows one note (NotasVisorFragment). Extras, passed on as the fragment's arguments:
 * content_id (int), content_type, content_title and has_ficha (boolean).
 * From here the note's card opens in this activity; other actions open in a clean activity.
 */
public class NotasVisorActivity extends IdoctusActivity implements IdoctusCallback {

    protected static final String TAG = "NotasVisorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Inicializamos el toolbar personalizado
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_0510_notas));

        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            NotasVisorFragment fragment = new NotasVisorFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            // The first fragment is not put on the back stack, so back from it closes the activity.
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
