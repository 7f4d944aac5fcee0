package com.cymezo.android.apps.idoctus.gtam.io.db;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDataBaseManager;

/**
 * Clase que gestiona las conexiones de apertura y cierre a la bbdd
 * 
 * 
 */
public class DatabaseManagerGtam extends ModuleDataBaseManager
{

  /** Instancia del gestor de la base de datos */
  private static DatabaseManagerGtam instance;

  /**
   * Inicializa la instancia del gestor con el helper indicado
   * 
   * @param mDatabaseHelper
   *          Helper de la base de datos
   */
  public static synchronized void initializeInstance(GtamSQLiteHelper mDatabaseHelper)
  {
    // Only the first call takes effect; later calls are ignored even if they pass a different
    // helper.
    if (instance == null)
    {
      LogIdoctus.d("DatabaseManagerGtam", "initializeInstance");
      instance = new DatabaseManagerGtam();
      instance.mDatabaseHelper = mDatabaseHelper;
    }
  }

  /**
   * Obtiene la instancia del gestor de la base de datos
   * 
   * @return La instancia del gestor de la base de datos
   */
  public static synchronized DatabaseManagerGtam getInstance()
  {
    // Fails fast until initializeInstance has run. Both methods lock the class, so this check
    // cannot interleave with initialization.
    if (instance == null)
    {
      LogIdoctus.e("DatabaseManagerGtam", "La instancia de DatabaseManager es null");
      throw new IllegalStateException(DatabaseManagerGtam.class.getSimpleName()
          + " is not initialized, call initializeInstance(..) method first.");
    }

    return instance;
  }

}
