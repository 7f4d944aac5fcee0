/*
 * Configures the shared module opener for the COVID module. It sets the minimum database version,
 * the installed version read through CovidPreferences, the download service class, the home screen
 * class and the "Covid" name prefix, all after the superclass onCreate.
 */
package com.cymezo.android.apps.idoctus.covid;

import android.os.Bundle;

import com.cymezo.android.apps.idoctus.covid.download.DownloadCovidProcessService;
import com.cymezo.android.apps.idoctus.covid.views.homecovid.CovidHome;
import com.cymezo.core.idoctus.common.navigation.ModuleOpener;

public class CovidModuleOpener extends ModuleOpener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        minIdoctusDBVersion = 235001;
        versionActual = new CovidPreferences().getVersionDB(this);
        downloadServiceClass = DownloadCovidProcessService.class;
        homeModuloClass = CovidHome.class;
        modulePrefix = "Covid";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
