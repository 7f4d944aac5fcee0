/*
 * Configures the shared ModuleOpener flow for this module. After the base onCreate, it sets the
 * minimum core database version, the installed module database version read through
 * GtamPreferences, the download service, the home activity and the log prefix.
 */
package com.cymezo.android.apps.idoctus.gtam;

import android.os.Bundle;

import com.cymezo.android.apps.idoctus.gtam.download.DownloadGtamProcessService;
import com.cymezo.core.idoctus.common.navigation.ModuleOpener;
import com.cymezo.core.idoctus.common.settings.ModulePreferences;

public class GtamModuleOpener extends ModuleOpener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        minIdoctusDBVersion = 204001;
        ModulePreferences preferences = new GtamPreferences();
        // Empty when gtam.db is missing or holds no navigation indices, as decided by
        // GtamPreferences.getVersionDB.
        versionActual = preferences.getVersionDB(this);
        downloadServiceClass = DownloadGtamProcessService.class;
        homeModuloClass = com.cymezo.android.apps.idoctus.gtam.GtamHomeActivity.class;
        modulePrefix = GtamPreferences.MODULE_LOGS_PREFIX;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
