/*
 * Decides, for each configured module, whether its database download service should be started.
 * updateModules walks the static modulesConfigurations array and hands each entry to
 * checkModuleDB, which acts only when the module's access flag equals 1. A module with no local
 * database version always triggers a download. Otherwise a download happens only when forced or
 * when the last check stored in the versionPrefs preferences is older than the fetch period, and
 * the new check time is saved first. The service is started unless it is already running.
 */
package com.cymezo.core.idoctus.model.db.modulos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.ModulePreferences;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;

public class ModuleDonwloader {

    private static final String TAG = "ModuleDonwloader";
    /**
     * Must be filled in before updateModules runs; while it is null, updateModules does nothing.
     */
    public static ModuleConfiguration[] modulesConfigurations;

    private static void checkModuleDB(Context context, ModuleConfiguration configuration, boolean forceUpdate) {
        checkModuleDB(
                context,
                configuration.flagAccesoAlModulo,
                configuration.preferenciasModulo,
                configuration.preferenciaUltimoUpdate,
                configuration.servicioDownload,
                forceUpdate
        );
    }

    private static void checkModuleDB(
            Context context,
            String flagAccesoAlModulo,
            ModulePreferences preferenciasModulo,
            String preferenciaUltimoUpdate,
            Class servicioDownload,
            boolean forceUpdate
    ) {

        SharedPreferences prefs;

        prefs = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);

        // Sin versión local de la BBDD siempre se descarga
        boolean descargar = true;

        if (SettingsConstants.getAccesoZonaCodigo(context, flagAccesoAlModulo) == 1) {
            // An empty version string means there is no local copy, so the timestamp check is
            // skipped and descargar stays true.
            if (!preferenciasModulo.getVersionDB(context).equals("")) {

                // A key that was never saved reads as 0.
                long lastFetch = prefs.getLong(preferenciaUltimoUpdate, 0);
                long now = System.currentTimeMillis();

                // Example: with lastFetch at 1000 and period P, a download is due once now is
                // greater than 1000 + P. The time is saved before the service starts, so the next
                // unforced call waits a full period again.
                if (forceUpdate || lastFetch + Utils.FETCH_PERIOD_DATABASE_VERSION < now) {
                    // Salva la actualizacion
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(preferenciaUltimoUpdate, System.currentTimeMillis());
                    editor.commit();
                } else {
                    descargar = false;
                }
            }

            if (descargar) {
                // Keeps a second start from being issued while this download service is already
                // running.
                if (!Utils.isMyServiceRunning(servicioDownload, context)) {
                    context.startService(new Intent(context, servicioDownload));
                }
            }
        }
    }

    public static void updateModules(Context context) {
        LogIdoctus.d(TAG, "Actualizar Módulos");
        updateModules(context, false);
    }

    public static void updateModules(Context context, boolean forceUpdate) {
        // protector por el caso defectuoso de que no se especifique la lista de modulos
        if (modulesConfigurations != null) {
            for (ModuleConfiguration configuration : modulesConfigurations) {
                checkModuleDB(context, configuration, forceUpdate);
            }
        }
    }
}
