package com.cymezo.android.apps.idoctus.vacunas.views;

import android.os.Bundle;
import android.view.MenuItem;

import com.cymezo.android.apps.id2.ui.IdoctusCallbackHelper;
import com.cymezo.android.apps.idoctus.vacunas.R;
import com.cymezo.android.apps.idoctus.vacunas.VacunasConstants;

/**
 * Home of the vaccines module, started by VacunasModuleOpener once vacunas.db is installed, or by
 * the topic viewer's home action. Hosts VacunasHomeFragment in R.id.container; the screens it
 * opens are stacked over it, and going back from it closes the module.
 */
public class VacunasHome extends IdoctusCallbackHelper {

    protected static final String TAG = "VacunasHome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modulo = VacunasConstants.MODULE_NAME;
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setModuleStyle(modulo, true);

        // A restored activity keeps the fragments the manager re-created.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new VacunasHomeFragment())
                    .commit();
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
