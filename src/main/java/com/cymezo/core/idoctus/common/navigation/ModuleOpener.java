/*
 * Base activity that gates entry to a module and finishes itself on every path, acting as a
 * pass-through screen. Subclasses must set the protected fields before onResume runs. On each
 * resume it compares the stored database version with minIdoctusDBVersion. It then takes one of
 * three paths: show a toast and close, start the download service when versionActual is empty, or
 * open homeModuloClass.
 */
package com.cymezo.core.idoctus.common.navigation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

public class ModuleOpener extends IdoctusActivity {

    /**
     * Read in onResume; a null versionActual throws at the equals check, and null classes fail
     * when the intents are built.
     */
    protected String modulePrefix;
    protected String versionActual;
    protected int minIdoctusDBVersion;
    protected Class downloadServiceClass;
    protected Class homeModuloClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_db);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the previous analytics prefix in place when no module prefix was set.
        if (modulePrefix!=null) {
            AnalyticsTracks.activeModulePrefix = modulePrefix;
        }
        int versionDbAppInt = 0;
        //obteniendo la version actual de la idoctusDb en el equipo
        try {
            // A missing key gives "0", and an unparseable value is also reset to 0, so any
            // positive minimum blocks the module. For example, with a minimum of 236001, a stored
            // "235001" shows the mandatory-database toast and closes.
            SharedPreferences prefs = getSharedPreferences("versionPrefs", Activity.MODE_PRIVATE);
            String versionDbAppStr = prefs.getString("savedVersionDb", "0");
            versionDbAppInt = Integer.parseInt(versionDbAppStr);
        } catch (Exception e) {
            versionDbAppInt = 0;
        }
        if (versionDbAppInt < minIdoctusDBVersion) {
            Utils.showCustomToast(getResources().getString(R.string.ID_0520_bd_obligatoria), this);
            finish();
        } else {
            // An empty versionActual leads to the download branch instead of the module home.
            if (versionActual.equals("")) {
                if (Utils.isOnline(this)) {
                    // Skips starting the service when it is already running; the "download in
                    // progress" toast is shown either way.
                    if (!Utils.isMyServiceRunning(downloadServiceClass, this)) {
                        Intent downloadService = new Intent(this, downloadServiceClass);
                        startService(downloadService);
                    }
                    Utils.showCustomToast(getResources().getString(R.string.ID_1210_descarga_en_curso), this);
                    finish();
                } else {
                    Utils.showCustomToast(getResources().getString(R.string.ID_1210_sin_internet), this);
                    finish();
                }
            } else {
                // finish only schedules closing, so startActivity still runs and this screen is
                // not left on the back stack.
                finish();
                startActivity(new Intent(ModuleOpener.this, homeModuloClass));
            }
        }
    }
}
