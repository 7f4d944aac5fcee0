package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ésta es una clase que encapsula los métodos más esenciales para conectarse con la base de datos.
 * Con cada conexión a la base de datos, ésta debe ser abierta y cerrada.
 */
public class DBAdapter
{
  //<editor-fold desc="constantes">
  private static final String TAG = DBAdapter.class.getSimpleName();

  private static final boolean D = false;
  //</editor-fold>

  //Data DBManipulator
  protected SQLiteDatabase db;

  /**
   * Contexto para obtener funcionalidad Android
   */
  protected final Context context;

  /**
   * Controllador de la base de datos
   */
  protected DatabaseHelper DBHelper;

  /**
   * Contexto del cual proviene la base de datos con la que
   * se conecta este DBHelper
   */
  protected final ContextoVisorTemas contextoDB;

  /**
   * @param context Android context for the adapter to use
   * @param contextoDB contexto de la base de datos; si es null se usa el contexto por defecto
   */
  public DBAdapter (Context context, ContextoVisorTemas contextoDB)
  {
    /* En caso recibir un contextoDB null, se toma el contexto por defecto */
    if (contextoDB == null)
    {
      Log.i (TAG, "La clase DBAdapter se instanció con un contextoDB null, por lo que se tomará " +
              "el contexto por defecto. Atención porque los resultados pueden ser distintos de los " +
              "esperados");
      // Every adapter therefore ends up with a non-null contextoDB, which DatabaseHelper and the
      // queries depend on.
      contextoDB = VisorTemasConfig.getContextoVisorPorDefecto ();
    }

    this.contextoDB = contextoDB;

    this.context = context;

    DBHelper = new DatabaseHelper (this.context, contextoDB);
  }

  /**
   * Copia la db desde assets si se declaró que su contenido está empaquetado y aún no existe.
   * <p>
   * Éste método debe ser llamado al instanciar por primera vez una conexión con la db y después
   * se puede llamar {@link #open()} para operar sobre la misma y, cuando se ha terminado, se puede
   * cerrar con {@link #close()}
   *
   * @return true si se inicializa correctamente, false en caso contrario
   */
  public boolean inicializar()
  {
    //Determinamos si el contenido fue empaquetado
    if (!TextUtils.isEmpty (contextoDB.getVersionPackedDB ()))
    {
      //Caso sí, se usa como referencia dicha copia
      try //Copiar los datos de la base de datos empaquetada
      {
        // Only runs when a packed version is declared. It copies the asset database only if no
        // database file can be opened yet.
        DBHelper.createDataBase ();
        return true;
      }
      catch (IOException ioe)
      {
        // Only an IOException is turned into false. Other exceptions reach the caller.
        return false;
      }
    }
    // Nothing is packed, so there is nothing to copy.
    return true;
  }

  /**
   * onCreate and onUpgrade are empty, so the schema comes only from the packed copy. Raising
   * getDbVersion changes no tables.
   */
  private static class DatabaseHelper extends SQLiteOpenHelper
  {

    final ContextoVisorTemas contextoDB;

    final Context context;

    /**
     * The helper opens installation directory + "/" + name; checkDataBase and copyDataBase use
     * VisorTemasConfig.getDBPath + name, which is the same directory.
     */
    DatabaseHelper (Context context, ContextoVisorTemas contextoDB)
    {
      //La db se guarda en el directorio de instalación de la aplicación
      super(context, DBUtils.getInstallationDirectory (context) + "/" + contextoDB.getDbName (), null, contextoDB.getDbVersion ());
      this.contextoDB = contextoDB;
      this.context = context;
    }

    @Override
    public void onCreate (SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
    {
      //Sin migraciones
    }

    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion)
    {
      //Sin migraciones
    }

    /**
     * Si la db no existe, la crea y copia en ella la db empaquetada en assets.
     *
     * @throws IOException si falla la copia
     */
    public void createDataBase () throws IOException
    {
      boolean dbExist = checkDataBase ();
      if (!dbExist)
      {
        // Creates the database file and its folder so copyDataBase has somewhere to write. Because
        // onCreate is empty, the file holds no tables until the copy overwrites it.
        this.getReadableDatabase ();
        this.close ();

        copyDataBase ();
      }
    }

    /**
     * @return true if the database exists, false otherwise
     */
    private boolean checkDataBase ()
    {
      SQLiteDatabase checkDB = null;
      try
      {
        String myPath = VisorTemasConfig.getDBPath (this.context) + contextoDB.getDbName ();
        // Read-only is enough to test existence. A missing or unreadable file raises
        // SQLiteException and counts as absent.
        checkDB = SQLiteDatabase.openDatabase (myPath, null, SQLiteDatabase.OPEN_READONLY);
      }
      catch (SQLiteException e)
      {
        //database does't exist yet.
      }

      if (checkDB != null)
      {
        checkDB.close ();
      }

      return checkDB != null;
    }

    /**
     * Copies a pre-packed database from the assets to the application database folder
     *
     * @throws IOException if the database could not be copied
     */
    private void copyDataBase () throws IOException
    {
      //Open the /assets folder database
      AssetManager assetManager = context.getAssets ();

      //If the contextoDB.getDbName () is not packed, then it throws an exception
      InputStream myInput = assetManager.open (contextoDB.getDbName ());

      //Path to the just created empty database
      String outFileName = VisorTemasConfig.getDBPath (this.context) + contextoDB.getDbName ();

      // FileOutputStream truncates the file that getReadableDatabase just created.
      OutputStream myOutput = new FileOutputStream (outFileName);

      //transfer bytes from the inputfile to the outputfile
      byte[] buffer = new byte[1024];
      int length;

      // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the loop.
      while ((length = myInput.read (buffer)) > 0)
      {
        myOutput.write (buffer, 0, length);
      }

      //Close the streams
      myOutput.flush ();
      myOutput.close ();
      myInput.close ();
    }
  }

  /**
   * Abre la conexión hacia la base de datos.
   * <p/>
   * Adicionalmente en cada apertura se activan las foreign keys
   *
   * @return this (self reference, allowing this to be chained in an initialisation call)
   * @throws SQLException if the database could be neither opened or created
   */
  public DBAdapter open () throws SQLException
  {
    db = this.DBHelper.getReadableDatabase ();
    //Turn on foreign key support
    db.execSQL ("PRAGMA foreign_keys = ON"); //Soporte a FK para esta conexión.
    return this;
  }

  /**
   * Cierra el controller de la base de datos.
   */
  public void close ()
  {
    // Closes the helper's database. The db field keeps its reference but cannot be queried until
    // open() runs again.
    DBHelper.close ();
  }
}
