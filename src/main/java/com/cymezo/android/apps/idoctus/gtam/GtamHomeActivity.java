package com.cymezo.android.apps.idoctus.gtam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.cymezo.android.apps.id2.ui.IdoctusCallbackHelper;

/**
 * Home of the GTAM module, started by GtamModuleOpener once gtam.db is installed, or by the topic
 * viewer's home action. Hosts GtamHomeFragment in R.id.container. On the first entry the welcome
 * screen (GtamWelcomeActivity, which counts its views in appPreferences/gtamWellcomeSeen) is shown
 * over it.
 */
public class GtamHomeActivity extends IdoctusCallbackHelper {

    protected static final String TAG = "GtamHomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modulo = GtamPreferences.MODULE_NAME;
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setToolbarColor(ContextCompat.getColor(this, R.color.colorGTAMPrimary));

        // A restored activity keeps the fragments the manager re-created.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new GtamHomeFragment())
                    .commit();

            int wellcomeSeen = getSharedPreferences("appPreferences", Context.MODE_PRIVATE)
                    .getInt("gtamWellcomeSeen", 0);
            if (wellcomeSeen == 0) {
                startActivity(new Intent(this, GtamWelcomeActivity.class));
            }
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
