package com.cymezo.android.apps.idoctus.covid.views.homecovid;

import android.os.Bundle;
import android.view.MenuItem;

import com.cymezo.android.apps.id2.ui.IdoctusCallbackHelper;
import com.cymezo.android.apps.idoctus.covid.R;

/**
 * Home of the COVID-19 module, started by CovidModuleOpener once covid.db is installed, or by the
 * topic viewer's home action. Hosts CovidHomeFragment in R.id.container; the screens it opens are
 * stacked over it, and going back from it closes the module.
 */
public class CovidHome extends IdoctusCallbackHelper {

    protected static final String TAG = "CovidHome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modulo = "covid";
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setModuleStyle(modulo, true);

        // A restored activity keeps the fragments the manager re-created.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new CovidHomeFragment())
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
