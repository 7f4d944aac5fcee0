/*
 * Groups the four per-module values the downloader reads: access flag, preferences, last-update
 * key and download service class.
 */
package com.cymezo.core.idoctus.model.db.modulos;

import com.cymezo.core.idoctus.common.settings.ModulePreferences;

public class ModuleConfiguration {
    public String flagAccesoAlModulo;
    public ModulePreferences preferenciasModulo;
    public String preferenciaUltimoUpdate;
    public Class servicioDownload;
}
