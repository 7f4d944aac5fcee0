package com.cymezo.android.apps.idoctus.vacunas.download;

import android.content.Intent;
import android.util.Log;

import com.cymezo.android.apps.idoctus.vacunas.VacunasConstants;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.android.apps.idoctus.vacunas.io.db.home.HomeVacunasDataSource;
import com.cymezo.core.idoctus.common.task.DownloadModuleService;

/**
 * DownloadVacunasProcessService
 * 
 */
public class DownloadVacunasProcessService extends DownloadModuleService
{

  /** @see Service#onStartCommand(Intent, int, int) */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    TAG = "DownloadVacunasProcessService";

    // Valores proporcionados por el modulo descargado
    appName = VacunasConstants.PARAM_MODULO_MX; // android_modulo_vacunas_mx
    versionAPP = VacunasConstants.PARAM_MODULO_VERSION;
    modulePreferences = new VacunasPreferences();
    // May open the module database: getVersionDB reads the home menu whenever the file exists.
    versionDB = modulePreferences.getVersionDB(this);
    sentencesFile = "sqlsentencesVacunas";

    // Delegates only after every field is set, so the parent sees this module's values.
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
    HomeVacunasDataSource datasource = new HomeVacunasDataSource(this);
    datasource.open();
    try
    {
      datasource.executeQueriesFromFile(nombreFichero);
    }
    catch (Exception e)
    {
      Log.w(TAG, "Error ejecutando sentencias del fichero " + nombreFichero + ":" + e);
      // Any exception becomes false after logging. Statements that already ran are not rolled back
      // here.
      return false;
    }
    finally
    {
      // Closes on success, on failure and after the early return.
      datasource.close();
    }
    return true;
  }
}
