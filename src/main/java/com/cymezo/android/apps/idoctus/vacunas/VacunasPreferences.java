package com.cymezo.android.apps.idoctus.vacunas;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymezo.android.apps.idoctus.vacunas.io.db.home.HomeVacunasDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.settings.ModulePreferences;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.io.File;
import java.util.ArrayList;

/**
 * Vaccine-module preferences. Stored under "vacunasPreferences", with "db-vacunas-" as the zip
 * prefix.
 */
public class VacunasPreferences extends ModulePreferences
{

  /** Constants to be used in the module */
  /** Module name to show */
  public static final String    MODULE_TITLE               = "Vacunas";

  /** Module name prefix to show in Logs for Analytics */
  public static final String    MODULE_LOGS_PREFIX         = "Vacunas";

  /** constant value for sharedPreferences */
  public static final String    MODULE_NAME                = "modulo_vacunas";

  /** Database name asociated to module */
  public static final String    DATABASE_NAME              = "vacunas.db";

  /** Database path */
  public static final String    DB_PATH                    = "/data/data/com.cymezo.android.apps.idoctus/databases/";

  /** Nombre del fichero zip con la bbdd */
  private static final String   BASE_ZIP_NAME_VACUNAS      = "db-vacunas-";

  /** Datos relativos a la version del modulo */
  public static final String    PARAM_MODULO_VERSION       = "2.0.4";

  public static final String    PARAM_MODULO_MX            = "android_modulo_vacunas_mx";

  /** Gestion de preferencias de usuario */
  public static final String    VACUNAS_PREF_VERSION_DB    = "vacunasVersionDB";
  public static final String    VACUNAS_PREFERENCES        = "vacunasPreferences";

  /**
   * Shared by every instance. Null until setContextoVisor is called.
   */
  private static ContextoVisorTemas contextoVT;

  public static void setContextoVisor(ContextoVisorTemas contextoActual)
  {
    contextoVT = contextoActual;
  }

  public static ContextoVisorTemas getContextoVisor()
  {
    return contextoVT;
  }

  @Override
  public String getDatabaseName()
  {
    return DATABASE_NAME;
  }

  @Override
  public String getModuleName()
  {
    return MODULE_TITLE;
  }

  /**
   * Devuelve la etiqueta de versión de la base de datos. Si la base de datos no existe o no tiene
   * elementos en el menu de inicio devuelve una cadena vacia; si el padre no tiene version, se lee de
   * las preferencias.
   * 
   * @return Etiqueta de versión de la base de datos.
   */
  @Override
  public String getVersionDB(Context context)
  {
    // Checks the installation directory, not DB_PATH.
    String file = DBUtils.getInstallationDirectory(context) + "/" + DATABASE_NAME;
    File f = new File(file);
    // A missing file returns "" without opening any database.
    if (!f.exists())
    {
      return "";
    }
    else
    {
      // Opens the database only to count home menu items. A file whose home menu is empty counts
      // as not installed.
      HomeVacunasDataSource hvds = new HomeVacunasDataSource(context);
      hvds.open();
      ArrayList<NavHome> navHomeItems = hvds.getMenuHome();
      hvds.close();
      if (navHomeItems.size() == 0)
      {
        return "";
      }
      else
      {
        String version;
        // The parent's version takes precedence. The module's own preference key is only a
        // fallback, defaulting to "". The parent must not return null, since isEmpty is called on
        // the result.
        version = super.getVersionDB(context);
        if (version.isEmpty())
        {
          SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
          return prefs.getString(VACUNAS_PREF_VERSION_DB, "");
        }
        else
        {
          return version;
        }
      }
    }
  }

  public VacunasPreferences()
  {
    // Preference file name, zip prefix and module name, in the order the parent expects.
    super(VACUNAS_PREFERENCES, BASE_ZIP_NAME_VACUNAS, MODULE_NAME);
  }

}
