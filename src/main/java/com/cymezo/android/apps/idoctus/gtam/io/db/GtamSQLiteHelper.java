package com.cymezo.android.apps.idoctus.gtam.io.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.model.db.modulos.ModuleSQLiteHelper;

import java.io.IOException;

/**
 * Clase que hereda de ModuleSQLiteHelper y es la encargada de acceder a la base de datos a traves
 * de los helpers
 * 
 * 
 */
public class GtamSQLiteHelper extends ModuleSQLiteHelper
{

  /** Almacena el nombre de la bbdd */
  private static final String DATABASE_NAME = "gtam.db";

  /** Almacena la versión de la bbdd */
  public static final int DATABASE_VERSION = 1;

  /** Referencia de la Base de datos */
  private static GtamSQLiteHelper mInstance;
  
	/** Variable de contexto */
	final Context mcontext;	
  
  /**
   * Obtiene la instancia de la base de datos
   * 
   * @param context
   * @return mInstance el objeto de la base de datos
   * 
   */
  public static synchronized GtamSQLiteHelper getInstance(Context context)
  {
    // Created once per process. The first caller's context is stored in the shared instance, and
    // contexts passed later are ignored.
    if(mInstance==null){
    	mInstance=new GtamSQLiteHelper(context);
    }
    return mInstance;
  }
  

  /**
   * Constructor. Asigna el nombre de la bd al constructor de la clase padre
   * 
   * @param context
   */
  public GtamSQLiteHelper(Context context)
  {
    // The file sits under the installation directory rather than the default databases folder, for
    // example <installDir>/gtam.db.
    super(context, DBUtils.getInstallationDirectory(context) + "/" + DATABASE_NAME, null, DATABASE_VERSION);
    this.mcontext=context;
  }

  /**
   * Cuando se crea la base de datos no se realiza ninguna accion
   * 
   * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
   */
  @Override
  public void onCreate(SQLiteDatabase database)
  {
  }

  /**
   * Cuando se actualiza la base de datos se asigna la nueva version y se llama a onCreate
   * 
   * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // onCreate is empty, so an upgrade only records the new version and changes no schema. This
    // helper never builds tables itself.
    database.setVersion(newVersion);
    onCreate(database);
  }

  @Override
	public void createDataBase() throws IOException {
    // Builds the database through DBUtils from the helper's own path and name.
    DBUtils.createDataBase(getDatabasePath(),DATABASE_NAME, this);		
	}
} // Fin de la clase GtamSQLiteHelper
