package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.taldedor.android.stwidoctus.visortemas.entidades.Imagen;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for semi_media. Each row read here becomes an Imagen built straight from the cursor.
 */
@SuppressWarnings("SqlNoDataSourceInspection")
public class BDMediaAdapter extends DBAdapter
{
  //<editor-fold desc="CONSTANTES">
  private static final String TAG = BDMediaAdapter.class.getSimpleName();
  private static final boolean D = false;
  /**
   * Tabla de las medias del visor de temas
   * Database table
   */
  public static final String DB_TABLA = "semi_media";

  //media db
  public static final String KEY_ID_MEDIA = "id_media";
  public static final String KEY_MEDIA = "media";
  public static final String KEY_CONTENT_TYPE = "content_type";
  public static final String KEY_CONTENIDO_ID = "contenido_id";
  //</editor-fold>

  //<editor-fold desc="CONSTRUCTOR">

  /**
   * Constructor por defecto
   *
   * @param context Contexto de la aplicación
   */
  public BDMediaAdapter (Context context, ContextoVisorTemas contextoDB)
  {
    super (context, contextoDB);
  }
  //</editor-fold>

  //<editor-fold desc="MÉTODOS PUBLICOS">

  /**
   * Obtiene todas las imágenes de la bd.
   *
   * @return Lista de todas las imágenes almacenadas en la base de datos
   */
  public List<Imagen> fetchTodasLasImagenes()
  {
    String[] columns = new String[] {KEY_ID_MEDIA, KEY_MEDIA, KEY_CONTENT_TYPE, KEY_CONTENIDO_ID};
    // Sorted by id_media, so the list comes out in ascending media id.
    Cursor c = db.query (DB_TABLA, columns, null, null, null, null, KEY_ID_MEDIA);

    List<Imagen> lista = new ArrayList<> ();

    // A null cursor or zero rows yields an empty list, never null.
    if (c != null && c.getCount () > 0)
    {
      c.moveToFirst ();
      while (!c.isAfterLast ())
      {
        // A row whose Imagen cannot be built is skipped and the loop moves on to the next one.
        try
        {
          lista.add (new Imagen (c));
          c.getInt (c.getColumnIndexOrThrow (KEY_ID_MEDIA));
        }
        catch (Exception e)
        {
          Log.e (TAG, "No se pudo crear la imagen", e);
        }
        c.moveToNext ();
      }
    }

    if (c != null)
    {
      c.close ();
    }

    return lista;
  }

  /**
   * Returns the images whose contenido_id equals id_contenido. The list is empty, not null, when
   * there are none. No sort order is requested.
   */
  public List<Imagen> fetchImagenesDeTema (long id_contenido)
  {
    String[] columns = new String[] {KEY_ID_MEDIA, KEY_MEDIA, KEY_CONTENT_TYPE, KEY_CONTENIDO_ID};
    String selection = KEY_CONTENIDO_ID + " = ?";
    String[] selArgs = new String[] {String.valueOf (id_contenido)};
    Cursor c = db.query (DB_TABLA, columns, selection, selArgs, null, null, null);

    List<Imagen> lista = new ArrayList<> ();

    if (c != null && c.getCount () > 0)
    {
      c.moveToFirst ();
      while (!c.isAfterLast ())
      {
        try
        {
          lista.add (new Imagen (c));
        }
        catch (Exception e)
        {
          Log.e (TAG, "No se pudo crear la imagen del tema " + id_contenido, e);
        }
        c.moveToNext ();
      }
    }

    if (c != null)
    {
      c.close ();
    }

    return lista;
  }

  /**
   * Recupera la imagen en base64 del id_media especificado
   *
   * @param id_media Local ID de la imagen
   *
   * @return La imagen en base64 asociada al récord con el id especificado.
   * <p/>
   * Se devuelve una cadena vacía si no se encuentra en la db un récord con el id especificado.
   * <p/>
   * <code>Null</code> si el campo media no se puede leer como texto ni como blob, o si el blob está vacío
   */
  public String findBase64Img (long id_media)
  {
    String[] columns = new String[] {KEY_MEDIA};
    String selection = KEY_ID_MEDIA + " = ?";
    String[] selectionArgs = new String[] {String.valueOf (id_media)};
    Cursor cursor = db.query (DB_TABLA, columns, selection, selectionArgs, null, null,
                              null);
    // Stays "" when no row matches. If several rows match, only the first is read.
    String b64Img = "";

    if (cursor != null && cursor.getCount () > 0)
    {
      cursor.moveToFirst ();
      try
      {
        // The column is first read as text. If getString throws, the stored value is read again as
        // a blob.
        b64Img = cursor.getString (cursor.getColumnIndexOrThrow (KEY_MEDIA));
      }
      catch (Exception e)
      {
        try
        {
          byte[] byteData = cursor.getBlob (cursor.getColumnIndexOrThrow (KEY_MEDIA));
          // The blob bytes are taken as UTF-8 text that already holds the base64 characters. An
          // empty blob gives null rather than "".
          b64Img = byteData.length > 0 ? new String (byteData, "UTF-8") : null;
        }
        catch (UnsupportedEncodingException ex)
        {
          // Every Java platform must support UTF-8. This branch exists only because the String
          // constructor declares the checked exception.
          b64Img = null;
        }
        catch (Exception ex)
        {
          b64Img = null;
        }
      }
    }

    if (cursor != null)
    {
      cursor.close ();
    }

    return b64Img;
  }

  //</editor-fold>
}
