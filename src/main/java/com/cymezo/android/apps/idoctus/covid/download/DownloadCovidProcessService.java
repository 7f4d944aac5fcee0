package com.cymezo.android.apps.idoctus.covid.download;

import android.content.Intent;
import android.util.Log;

import com.cymezo.android.apps.idoctus.covid.CovidPreferences;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.core.idoctus.common.task.DownloadModuleService;

/**
 * <b>Service de descarga de la BBDD.
 *  * Esta clase actualiza la base de datos del módulo en segundo plano.
 * </b>
 */

public class DownloadCovidProcessService extends DownloadModuleService {

    /**
     * Establece los datos más importantes para la configuración de la descarga (nombre, versión app, versión BBDD,
     * fichero de sentencias) y lanza la descarga del servicio base.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All fields are set before super.onStartCommand, so the base service starts the download
        // with this module's name, versions and sentences file.
        TAG = "DownloadCovidProcessService"; // Utilizado para los logs de los services.
        appName = "android_covid_es";
        versionAPP = "2.3.5";
        modulePreferences = new CovidPreferences();
        // The DB version is read from the module preferences on every start command, so it
        // reflects the value stored at that moment.
        versionDB = modulePreferences.getVersionDB(this);
        sentencesFile = "sqlsentencesCovid";
        return super.onStartCommand(intent, flags, startId);

    }

    /**Ejecuta las consultas sql del zip descargado en el modulo pertinente
     * @param zipFile - ubicación del zip descargado
     * @return <b>true</b> - si ejecuta las consultas correctamente <br/>
     * <b>false</b> si falla al realizar alguna consulta.
     */

    @Override
    protected boolean executeQueries(String zipFile) {
        // The data source is closed in the finally block on both success and failure. Any
        // exception from the file is logged and turned into false instead of propagating.
        CovidDataSource listaDataSource = new CovidDataSource(this);
        listaDataSource.open();
        try {
            listaDataSource.executeQueriesFromFile(zipFile);
        } catch (Exception e) {
            Log.w(TAG, "Error ejecutando sentencias del fichero " + zipFile + ":" + e);
            return false;
        }finally {
            listaDataSource.close();
        }

        // Reached only when executeQueriesFromFile threw nothing.
        return true;
    }

}
