package com.cymezo.core.idoctus.views.buscador;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusCallback;

/**
 * Search screen, started by the implicit action &lt;package&gt;.BUSCADOR
 * (NavigationCore.goIdoctusBuscadorActivity). Extras: "screen" (trace path of the calling screen)
 * and "buscar" (which content family is searched, BuscadorSimpleFragment.TYPE_SEARCH_*).
 * The general search (buscar 0) shows BuscadorFragment with its tabs; any other family shows
 * BuscadorSimpleFragment. Results open here; action URLs open in the app's clean host activity.
 */
public class BuscadorActivity extends IdoctusActivity implements IdoctusCallback {

    protected static final String TAG = "BuscadorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // Inicializamos el toolbar personalizado
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_1100_titulo_controller));

        if (savedInstanceState == null) {
            String screen = getIntent().getStringExtra("screen");
            int buscar = getIntent().getIntExtra("buscar", BuscadorSimpleFragment.TYPE_SEARCH_ALL);

            Bundle args = new Bundle();
            args.putString("screen", screen == null ? "" : screen);
            args.putInt("buscar", buscar);

            Fragment fragment;
            if (buscar == BuscadorSimpleFragment.TYPE_SEARCH_ALL) {
                fragment = new BuscadorFragment();
            } else {
                fragment = new BuscadorSimpleFragment();
            }
            fragment.setArguments(args);
            // Not on the back stack: back from the search closes the activity.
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
        navigation.goIdoctusOpenClean(accion, datos);
    }
}
