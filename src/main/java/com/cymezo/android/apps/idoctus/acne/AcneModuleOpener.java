/*
 * Configures the generic module opener for the Acne module once super.onCreate has run. It sets
 * the minimum database version, the current version read from AcnePreferences, the download
 * service, the home screen class and the "Acne" prefix.
 */
package com.cymezo.android.apps.idoctus.acne;

import android.os.Bundle;

import com.cymezo.android.apps.idoctus.acne.download.DownloadAcneProcessService;
import com.cymezo.android.apps.idoctus.acne.views.homeacne.AcneHome;
import com.cymezo.core.idoctus.common.navigation.ModuleOpener;

public class AcneModuleOpener extends ModuleOpener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        minIdoctusDBVersion = 212000;
        versionActual = new AcnePreferences().getVersionDB(this);
        downloadServiceClass = DownloadAcneProcessService.class;
        homeModuloClass = AcneHome.class;
        modulePrefix = "Acne";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
