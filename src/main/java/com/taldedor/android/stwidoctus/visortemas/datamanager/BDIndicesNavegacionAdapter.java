package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

/**
 * Este DBAdapter se encarga de encapsular todo el acceso a datos relacionado
 * con los índices de navegación pre establecidos para la paginación de temas
 */
@SuppressWarnings({"SqlNoDataSourceInspection", "SqlDialectInspection"})
public class BDIndicesNavegacionAdapter extends DBAdapter
{
  //<editor-fold desc="CONSTANTES">
  private static final String TAG = "BDIndicesNavegacionAdp";
  private static final boolean D = false;
  /**
   * Tabla de los índices de navegación
   * Database table
   */
  public static final String DB_TABLA = "indices_navegacion";

  //Índices db
  public static final String KEY_ID_INDICES_NAVEGACION = "id_indice_navegacion";
  public static final String KEY_PARENT_ID = "parent_id_indice_navegacion";
  public static final String KEY_TITULO = "titulo";
  public static final String KEY_DEEPLINK = "deeplink";
  // Also the alias given to iconos.icono in the query below, and IndicesNavegacionCursorAdapter
  // reads the icon by this name.
  public static final String KEY_ICONO = "icono";
  public static final String KEY_ORDEN = "orden";
  //</editor-fold>

  //<editor-fold desc="CONSTRUCTOR">

  /**
   * Constructor por defecto
   *
   * @param context Contexto de la aplicación
   */
  public BDIndicesNavegacionAdapter (Context context, ContextoVisorTemas contextoDB)
  {
    super (context, contextoDB);
  }

  //</editor-fold>

  //<editor-fold desc="MÉTODOS PUBLICOS">

  /**
   * Obtiene un cursor con los índices de navegación que tienen como padre {@code parent_id}
   *
   * @return Cursor con la información para cada índice de navegación cuyo <code>parent</code> es el especificado
   */
  public Cursor findContenidosDeIndiceNavegacion (final long parent_id)
  {
    //Generamos la query para la consulta
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder ();
    // LEFT JOIN keeps index entries that have no matching icon row; for those the icono column
    // comes back null. SQLite matches table names without regard to case, so ICONOS and iconos are
    // the same table.
    queryBuilder.setTables (DB_TABLA +
                                " LEFT JOIN ICONOS" +
                                " ON " + DB_TABLA + ".id_icono = iconos.id_icono ");
    // The id is aliased as _id because CursorAdapter needs a column with that name to build rows.
    queryBuilder.setDistinct (true);

    //Son las columnas a devolver por la consulta
    String[] columns = new String[]{
        DB_TABLA + "." + KEY_ID_INDICES_NAVEGACION + " as _id ",
        DB_TABLA + "." + KEY_TITULO,
        DB_TABLA + "." + KEY_DEEPLINK,
        "iconos.icono as " + KEY_ICONO
    };

    //Generamos el "where"
    String whereClause = DB_TABLA + "." + KEY_PARENT_ID + " = ?";

    // The parent id is bound as an argument rather than concatenated into the where clause.
    String[] selectionArgs = new String[]{String.valueOf (parent_id)};

    //Generamos la query
    return queryBuilder.query (
        db, columns, whereClause, selectionArgs, null, null, DB_TABLA + "." + KEY_ORDEN
    );
  }

  //</editor-fold>
}
