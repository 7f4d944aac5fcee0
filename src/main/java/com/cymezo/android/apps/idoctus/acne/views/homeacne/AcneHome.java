package com.cymezo.android.apps.idoctus.acne.views.homeacne;

import android.os.Bundle;
import android.view.MenuItem;

import com.cymezo.android.apps.id2.ui.IdoctusCallbackHelper;
import com.cymezo.android.apps.idoctus.acne.R;

/**
 * Home of the acne module, started by AcneModuleOpener once acne.db is installed. Hosts
 * AcneHomeFragment in R.id.container; the screens it opens are stacked over it, and going back
 * from it closes the module.
 */
public class AcneHome extends IdoctusCallbackHelper {

    protected static final String TAG = "AcneHome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modulo = "acne";
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setModuleStyle(modulo, true);

        // A restored activity keeps the fragments the manager re-created.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new AcneHomeFragment())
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
