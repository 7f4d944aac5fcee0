package com.cymezo.android.apps.idoctus.gtam.download;

import android.content.Intent;
import android.util.Log;

import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.android.apps.idoctus.gtam.io.db.GtamDataSource;
import com.cymezo.core.idoctus.common.task.DownloadModuleService;

/**
 * Servicio para implementar la descarga/actualizacion de la BBDD del módulo.
 * 
 */
public class DownloadGtamProcessService extends DownloadModuleService
{
  /** @see Service#onStartCommand(Intent, int, int) */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    TAG = "DownloadGtamProcessService";

    // Valores proporcionados por el modulo descargado
    appName = "android_gtam_es";
    versionAPP = "2.2.0";
    modulePreferences = new GtamPreferences();
    // Read again on every start, so it reflects the database as it stands when the service is
    // started.
    versionDB = modulePreferences.getVersionDB(this);
    sentencesFile = "sqlsentencesGtam";

    // All fields are assigned before delegating, so the parent's start logic already sees this
    // module's values when it runs.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Obtiene el conjunto de sentencias del fichero de entrada y las ejecuta contra la base de datos del
   * modulo.
   * 
   * @param nombreFichero
   *          Fichero con la lista de sentencias SQL
   * @return false en caso de error ejecutando sentencias
   */
  @Override
  protected boolean executeQueries(String nombreFichero)
  {
    GtamDataSource datasource = new GtamDataSource(this);
    datasource.open();
    try
    {
      datasource.executeQueriesFromFile(nombreFichero);
    }
    catch (Exception e)
    {
      Log.w(TAG, "Error ejecutando sentencias del fichero " + nombreFichero + ":" + e);
      // Any exception is logged and turned into false instead of propagating; statements that ran
      // before the failure are not rolled back here.
      return false;
    }
    finally
    {
      // Runs on both paths, including after the early return false.
      datasource.close();
    }
    return true;
  }
}
