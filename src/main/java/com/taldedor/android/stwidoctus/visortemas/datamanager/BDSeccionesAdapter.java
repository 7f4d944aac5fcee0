package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.taldedor.android.stwidoctus.visortemas.entidades.NombreSeccionTema;
import com.taldedor.android.stwidoctus.visortemas.entidades.Seccion;
import com.taldedor.android.stwidoctus.visortemas.entidades.SeccionDB;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_DEEPLINK;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.ArrayList;

/**
 * This class is the DB adapter for the sections.
 */
@SuppressWarnings ({"StringConcatenationMissingWhitespace", "UnusedDeclaration", "DeprecatedIsStillUsed", "SqlNoDataSourceInspection", "SqlDialectInspection"})
public class BDSeccionesAdapter extends DBAdapter
{
  //<editor-fold desc="CONSTANTES">
  private static final String TAG = "SeccionesAdapter";
  private static final boolean D = false;
  //</editor-fold>

  //<editor-fold desc="CONSTRUCTOR">

  /**
   * Public constructor to initialize the DB
   *
   * @param context the current context, in this case: the current activity
   */
  public BDSeccionesAdapter (Context context, ContextoVisorTemas contextoDB)
  {
    super (context, contextoDB);
  }
  //</editor-fold>

  /**
   * This static attribute contains the name for the sections table in the DB.
   */
  public static final String DB_TABLA = "semi_secciones";

  /**
   * The alias used for the primary key field
   */
  public static final String KEY_ID = "_id";

  /**
   * The foreign key field used to know the related topic id for each record
   */
  public static final String KEY_ID_CONTENIDO = "id_contenido";

  /**
   * The id of the parent section (May have null values)
   */
  public static final String KEY_PARENT = "parent";

  /**
   * The section name
   */
  public static final String KEY_SECCION = "seccion";

  // Real primary key column. Every section query aliases it as _id (KEY_ID).
  public static final String KEY_ID_SECCION = "id_seccion";

  // Among rows with a null parent, orden 0 marks the authors section and orden > 0 marks index
  // entries. It is also the sort key for index and children.
  public static final String KEY_ORDEN = "orden";

  public static final String KEY_TARGET_BLANK = "target_blank";

  public static final String KEY_IS_ZOOMABLE = "is_zoomable";

  public static final String KEY_CONTENIDO_HTML = "contenido_html";

  /**
   * Obtiene las secciones de nivel más alto (índice) del contenido de id <code>id_contenido</code>
   * <p/>
   * NOTA: El índice se toma desde parent == null AND orden > 0
   *
   * @param id_contenido the ID of the topic whose index we want to retrieve
   *
   * @return the list of top level sections (empty if there are none)
   */
  public ArrayList<Seccion> findIndiceDelContenido (long id_contenido)
  {
    // Same eight columns as retrieveSeccionChildren and retrieveSeccion, because all three build
    // SeccionDB from the cursor. Keep the lists in step.
    final String[] columns = new String[]{
        KEY_ID_SECCION + " AS _id",
        KEY_PARENT,
        KEY_SECCION,
        KEY_CONTENIDO_HTML,
        KEY_ID_CONTENIDO,
        KEY_ORDEN,
        KEY_TARGET_BLANK,
        KEY_IS_ZOOMABLE
    };

    // Excludes orden 0, the authors row (see hasAutoresEnContenido), so it never shows up in the
    // index.
    final String selection = KEY_PARENT + " IS NULL AND " + KEY_ORDEN + " > 0 AND " + KEY_ID_CONTENIDO + " = ?";

    String[] selectionArgs = new String[]{String.valueOf (id_contenido)};

    Cursor c = null;

    // If the query throws, c stays null and the method returns an empty list instead of
    // propagating the error.
    try
    {
      c = db.query (DB_TABLA, columns, selection, selectionArgs, null, null, KEY_ORDEN);
    }
    catch (Exception ignored)
    {
    }

    ArrayList<Seccion> indiceSecciones;
    // Whatever the outcome, the returned list is never null and the cursor is closed.
    if (c != null && c.getCount () > 0)
    {
      c.moveToFirst ();

      indiceSecciones = new ArrayList<> ();

      while (!c.isAfterLast ())
      {
        indiceSecciones.add (new SeccionDB (c, null));  //(Null) Las secciones hijas no se cargan aquí
        c.moveToNext ();
      }

      c.close ();
    }
    else
    {
      indiceSecciones = new ArrayList<> ();
      if (c != null) { c.close (); }
    }

    return indiceSecciones;
  }

  /**
   * Get the children of the seccion with idSeccion, ordered by orden.
   *
   * @param idSeccion the current seccion id.
   *
   * @return Query cursor where parent = %idSeccion%
   */
  private Cursor retrieveSeccionChildren (long idSeccion)
  {

    final String[] columns = new String[]{
        KEY_ID_SECCION + " AS _id",
        KEY_PARENT,
        KEY_SECCION,
        KEY_CONTENIDO_HTML,
        KEY_ID_CONTENIDO,
        KEY_ORDEN,
        KEY_TARGET_BLANK,
        KEY_IS_ZOOMABLE
    };

    // Direct children only; grandchildren are not fetched. Results are sorted by orden. The caller
    // owns the returned cursor and must close it.
    final String selection = KEY_PARENT + " = ? ";

    String[] selectionArgs = new String[]{String.valueOf (idSeccion)};

    return db.query (DB_TABLA, columns, selection, selectionArgs, null, null, KEY_ORDEN);
  }

  /**
   * A wrapper to know the related topic for a seccion
   *
   * @param id_seccion an ID to make the query.
   *
   * @return long, the id_contenido of the seccion with id_seccion, 0 otherwise
   */
  public long findTemaDeSeccion (long id_seccion)
  {
    final String[] columns = {
        KEY_ID_CONTENIDO
    };

    final String selection = KEY_ID_SECCION + " = ? ";

    final String[] selectionArgs = new String[]{String.valueOf (id_seccion)};

    Cursor c = db.query (DB_TABLA, columns, selection, selectionArgs, null, null, null);

    // Exactly one row is required. Zero rows, or several rows for the same id, give 0.
    if (c != null && c.getCount () == 1)
    {
      c.moveToFirst ();

      // The parameter is reused to hold the result.
      id_seccion = c.getLong (c.getColumnIndexOrThrow (KEY_ID_CONTENIDO));

      c.close ();
    }
    else
    {
      if (c != null) { c.close (); }
      // 0 signals "not found", so a real id_contenido of 0 cannot be told apart from a miss.
      id_seccion = 0;
    }

    return id_seccion;
  }

  /**
   * Gets the seccion with the specified seccionId together with its direct children
   *
   * @param seccionId the index of current "seccion"
   *
   * @return the seccion with seccionId and its children (null if it is not found)
   */
  public SeccionDB retrieveSeccion (long seccionId)
  {
    //First we obtain the children
    Cursor children = retrieveSeccionChildren (seccionId);

    // Stays null, not empty, when the section has no children. SeccionDB then receives null, as it
    // does for the top-level index.
    ArrayList<SeccionDB> secciones = null;
    if (children != null && children.getCount () > 0) //Verifies if there is some seccion
    {
      children.moveToFirst ();

      secciones = new ArrayList<> ();

      while (!children.isAfterLast ())
      {
        secciones.add (new SeccionDB (children, null));
        children.moveToNext ();
      }
      // The children cursor is closed before the second query runs, so only one cursor is open at
      // a time.
      children.close ();
    }
    else if (children != null)
    {
      children.close ();
    }

    //Then we obtain the current seccion
    final String[] columns = new String[]{
        KEY_ID_SECCION + " AS _id",
        KEY_PARENT,
        KEY_SECCION,
        KEY_CONTENIDO_HTML,
        KEY_ID_CONTENIDO,
        KEY_ORDEN,
        KEY_TARGET_BLANK,
        KEY_IS_ZOOMABLE
    };

    final String selection = "_id" + " = ? ";

    String[] selectionArgs = new String[]{String.valueOf (seccionId)};

    Cursor c = this.db.query (DB_TABLA, columns, selection, selectionArgs, null, null, null);

    SeccionDB seccion = null;
    // Anything other than exactly one row returns null, and the children already loaded are
    // discarded.
    if (c != null && c.getCount () == 1)//If there is seccion
    {
      c.moveToFirst ();
      seccion = new SeccionDB (c, secciones);
      c.close ();
    }
    else
    {
      if (c != null) { c.close (); }
    }

    return seccion;
  }

  /**
   * Tells if the authors section (parent null and orden 0) exists for the current topic
   *
   * @param id_contenido summary topic ID
   *
   * @return true if there are authors in topic with id_contenido
   */
  public boolean hasAutoresEnContenido (long id_contenido)
  {
    // This is the only method here that calls open() and close() itself. The others use db as left
    // by the caller's open(). Afterwards the helper is closed, so open() must be called again
    // before any further query on this adapter.
    boolean result;
    try
    {
      open ();

      final String[] columns = new String[]{
          KEY_CONTENIDO_HTML
      };

      final String selection = KEY_PARENT + " IS NULL AND " + KEY_ORDEN + " = 0 AND " + KEY_ID_CONTENIDO + " = ?";

      String[] selectionArgs = new String[]{String.valueOf (id_contenido)};

      Cursor c = db.query (DB_TABLA, columns, selection, selectionArgs, null, null, null);

      result = c != null && c.getCount () > 0;

      if (c != null)
      {
        c.close ();
      }
    }
    catch (Exception ex)
    {
      // Any failure, including open() throwing, is reported as false.
      result = false;
    }
    finally
    {
      close ();
    }

    return result;
  }

  /**
   * Gets all the topic authors in the summary content
   *
   * @param id_contenido the ID of the current content (topic)
   *
   * @return The text for the summary topic, it might have html style
   */
  public String findAutoresDelContenido (long id_contenido)
  {
    final String[] columns = new String[]{
        KEY_CONTENIDO_HTML
    };

    // Same criteria as hasAutoresEnContenido: parent null and orden 0.
    final String selection = KEY_PARENT + " IS NULL AND " + KEY_ORDEN + " = 0 AND " + KEY_ID_CONTENIDO + " = ?";

    String[] selectionArgs = new String[]{String.valueOf (id_contenido)};

    Cursor c = this.db.query (DB_TABLA, columns, selection, selectionArgs, null, null, null);

    // Stays "" when there is no authors row. Only the first matching row is read.
    String contenido = "";
    if (c != null && c.getCount () > 0)
    {
      c.moveToFirst ();

      int indexHtml = c.getColumnIndexOrThrow (KEY_CONTENIDO_HTML);

      //Trata de obtener el texto con formato html
      contenido = c.getString (indexHtml);
    }

    if (c != null)
    {
      c.close ();
    }

    return contenido;
  }

  /**
   * Este método obtiene en formato html el contenido de la primera sección sin padre
   * del contenido con el id especificado
   *
   * @param id_contenido Identificador del contenido (tema) al cual se le quiere sacar el algoritmo
   *
   * @return El algoritmo html del tema con id <code>id_contenido</code>
   */
  public String findHtmlAlgoritmoSeccionOTabla (long id_contenido)
  {
    final String[] columns = new String[]{
        KEY_CONTENIDO_HTML
    };

    // Any top-level row qualifies, orden 0 included. With no ORDER BY, the row taken is the first
    // one SQLite returns.
    final String selection = KEY_PARENT + " IS NULL" + " AND " + KEY_ID_CONTENIDO + " = ?";

    String[] selectionArgs = new String[]{String.valueOf (id_contenido)};

    Cursor c = this.db.query (DB_TABLA, columns, selection, selectionArgs, null, null, null);

    String contenido = "";
    if (c != null && c.getCount () > 0)
    {
      c.moveToFirst ();

      int indexHtml = c.getColumnIndexOrThrow (KEY_CONTENIDO_HTML);

      //Trata de obtener el texto con formato html
      contenido = c.getString (indexHtml);
    }

    if (c != null)
    {
      c.close ();
    }

    return contenido;
  }

  /**
   * Busca en la db el contenido que referencia el media con el id especificado.
   * <p/>
   * El id debe ser el URI correspondiente al registro local en la db, pues internamente se
   * arma el deeplink para la media con el id especificado
   *
   * @param id_media ID del media que se desea saber a cuál contenido corresponde
   *
   * @return El id_contenido del tema al cual corresponde el media con URI <code>id_media</code>
   * ó
   * <code>{@code null}</code> si no se encuentra ningún contenido qyue referencie dicha imagen
   */
  public Long findContenidoImagenDeMedia (long id_media)
  {
    //Generamos la query para la consulta
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder ();
    // Only sections whose topic appears in the bridge table with tipo_contenido 6 can match. The
    // join runs through semi_contenido.
    String tablesFrom = "" +
                            //Declaración de las tablas (Inner join)
                            DB_TABLA +
                            " INNER JOIN semi_contenido ON " +
                            //Declaración de la igualdad entre las columnas llaves de las dos tablas
                            DB_TABLA + "." + KEY_ID_CONTENIDO +
                            " = semi_contenido.id_contenido" +
                            //Declaración de unir con la tabla de bridge (m:n)
                            " INNER JOIN semi_contenido_has_tipos_contenidos ON " +
                            //Declaración de la igualdad entre la llave de contenido base al tipo y la llave de contenidos
                            "semi_contenido.id_contenido = semi_contenido_has_tipos_contenidos.contenido_id_contenido"
                            ;
    queryBuilder.setTables (tablesFrom);

    //Son las columnas a devolver por la consulta
    String[] columns = new String[]{
        DB_TABLA + "." + KEY_ID_CONTENIDO
    };

    //Generamos el "where"
    //Se usa "GLOB" porque el link de la media va dentro del html de la sección
    String whereClause = "semi_contenido_has_tipos_contenidos.tipo_contenido = 6"
                             + " AND (lower(" +
                             DB_TABLA + "." + KEY_CONTENIDO_HTML + ") GLOB ? OR lower(" +
                             DB_TABLA + "." + KEY_CONTENIDO_HTML + ") GLOB ?)";
    //Obtenemos el link de esta media
    String link = (contextoDB.getDeepLinkScheme () + TIPO_DEEPLINK.MEDIA.getServer () + id_media).toLowerCase ();
    // The link matches anywhere inside the section html, in any case, as long as no further digit
    // follows it (or it ends the html). For example, id_media 12 does not match a link to media 123.
    String[] selectionArgs = new String[]{"*" + link + "[^0-9]*", "*" + link};

    //Generamos la query
    final Cursor c = queryBuilder.query (
        db, columns, whereClause, selectionArgs, null, null, null
    );

    // Null when nothing matches. If several sections match, only the first row's id_contenido is
    // returned.
    Long resultado;
    //Ahora procedemos a obtener el id del contenido
    if (c != null && c.getCount () > 0)
    {
      c.moveToFirst ();

      //Obtenemos el valor de la llave
      resultado = c.getLong (c.getColumnIndexOrThrow (DB_TABLA + "." + KEY_ID_CONTENIDO));

      c.close ();
    }
    else
    {
      if (c != null)
      {
        c.close ();
      }

      resultado = null;
    }

    return resultado;
  }

  /**
   * Retrieves all the sections of the topic with id_contenido, ordered by orden
   *
   * @param id_contenido Topic index
   *
   * @return cursor with the secciones of the topic with id_contenido
   */
  public Cursor retrieveSeccionesDelTema (long id_contenido)
  {

    final String[] columns = new String[]{
        KEY_ID_SECCION + " AS _id",
        KEY_PARENT,
        KEY_SECCION,
        KEY_CONTENIDO_HTML,
        KEY_ID_CONTENIDO,
        KEY_ORDEN
    };

    final String selection = KEY_ID_CONTENIDO + " = ? ";

    String[] selectionArgs = new String[]{String.valueOf (id_contenido)};

    // The caller owns and closes the returned cursor. Unlike the other section queries, this one
    // does not return target_blank and is_zoomable.
    return db.query (DB_TABLA, columns, selection, selectionArgs, null, null, KEY_ORDEN);
  }

  /**
   * Retrieves the names of the section with id_seccion and of its topic as a
   * structure defined as following: <br/>
   * <br/>
   * - Section name <br/>
   * - Topic name <br/>
   *
   * @param id_seccion ID of the section
   *
   * @return the names, or null if the section is not found
   */
  public NombreSeccionTema retrieveNombreSeccionTema (long id_seccion)
  {
    //Generamos la query para la consulta
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder ();
    // INNER JOIN means a section whose topic row is missing also yields null.
    queryBuilder.setTables (DB_TABLA + " INNER JOIN semi_contenido" +
                                " ON " + DB_TABLA + "." + KEY_ID_CONTENIDO +
                                " = semi_contenido.id_contenido");

    //Son las columnas a devolver por la consulta
    String[] columns = new String[]{
        DB_TABLA + "." + KEY_SECCION + " AS NSeccion",
        "semi_contenido.titulo AS NTema"
    };

    //Generamos el "where"
    String whereClause = DB_TABLA + "." + KEY_ID_SECCION + " = ?";

    String[] selectionArgs = new String[]{String.valueOf (id_seccion)};

    //Generamos la consulta (query)
    final Cursor c = queryBuilder.query (
        db, columns, whereClause, selectionArgs, null, null, null
    );

    NombreSeccionTema nombre;
    if (c != null && c.getCount () > 0)
    {
      c.moveToFirst ();

      // The values are read back through the NSeccion and NTema aliases set in the columns above.
      String nombreSeccion = c.getString (c.getColumnIndexOrThrow ("NSeccion"));
      String nombreTema = c.getString (c.getColumnIndexOrThrow ("NTema"));

      nombre = new NombreSeccionTema (nombreSeccion, nombreTema);

      c.close ();
    }
    else
    {
      if (c != null)
      {
        c.close ();
      }
      nombre = null;
    }
    return nombre;
  }
}
