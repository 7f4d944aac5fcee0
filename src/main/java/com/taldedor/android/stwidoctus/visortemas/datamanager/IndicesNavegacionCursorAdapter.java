package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;

/**
 * Shows navigation index entries from the cursor returned by
 * BDIndicesNavegacionAdapter.findContenidosDeIndiceNavegacion. The cursor needs _id, titulo,
 * deeplink and icono.
 */
@SuppressWarnings ({"DeprecatedIsStillUsed", "BooleanVariableAlwaysNegated", "ConstantConditions"})
public class IndicesNavegacionCursorAdapter extends CursorAdapter
{
  //<editor-fold desc="CONSTRUCTOR">
  /**
   * Recommended constructor.
   *
   * @param context The context
   * @param c       The cursor from which to get the data.
   * @param flags   Ignored, 0 is always passed as flags to
   *                {@link android.widget.CursorAdapter#CursorAdapter(android.content.Context, android.database.Cursor, int)}.
   */
  public IndicesNavegacionCursorAdapter (Context context, Cursor c, int flags)
  {
    //Se pasa siempre 0 como flags
    super (context, c, 0);
  }
  //</editor-fold>

  //<editor-fold desc="métodos de CursorAdapter">

  /**
   * Makes a new view to hold the data pointed to by cursor.
   *
   * @param context Interface to application's global information
   * @param cursor  The cursor from which to get the data. The cursor is already
   *                moved to the correct position.
   * @param parent  The parent to which the new view is attached to
   *
   * @return the newly created view.
   */
  @Override
  public View newView (Context context, Cursor cursor, ViewGroup parent)
  {
    //Fetches the inflater
    LayoutInflater inflater = LayoutInflater.from (context);

    //Inflates the view and assign it to result
    final View view = inflater.inflate (R.layout.list_item_contenido, parent, false);

    //Setea la fuente personalizada
    FontManager.setTipoFuente (view, FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);

    return view;
  }

  /**
   * Bind an existing view to the data pointed to by cursor
   *
   * @param view    Existing view, returned earlier by newView
   * @param context Interface to application's global information
   * @param cursor  The cursor from which to get the data. The cursor is already
   *                moved to the correct position.
   */
  @Override
  public void bindView (final View view, Context context, final Cursor cursor)
  {
    ((TextView) view.findViewById (R.id.tx_contenido))
        .setText (cursor.getString (cursor.getColumnIndexOrThrow (BDIndicesNavegacionAdapter.KEY_TITULO)));

    //El deeplink se guarda como tag de la vista
    view.setTag (cursor.getString (cursor.getColumnIndexOrThrow (BDIndicesNavegacionAdapter.KEY_DEEPLINK)));

    // The view tag holds the deeplink string for the row; it is set from the cursor every time the
    // view is bound.
    ImageView iv_icon = (ImageView) view.findViewById (R.id.icon);

    //Descodificamos la cadena o asignamos el icono desde tema
    Boolean asignacionIconoCorrecta = false;
    // Null when the entry has no icon row (LEFT JOIN). TextUtils.isEmpty treats null and "" the
    // same.
    String b64Icono = cursor.getString (cursor.getColumnIndexOrThrow (BDIndicesNavegacionAdapter.KEY_ICONO));
    if (!TextUtils.isEmpty (b64Icono))
    {
      // A null result (bad base64 or undecodable image bytes) falls through to the theme icon.
      Bitmap icono_decodificado = decodeB64 (b64Icono);
      if (icono_decodificado != null)
      {
        iv_icon.setImageBitmap (icono_decodificado);
        asignacionIconoCorrecta = true;
      }
    }

    //Ahora verificamos si se asignó el icono, de otra forma tomamos el default:
    if (asignacionIconoCorrecta == false)
    {
      //Obtiene el recurso de Drawable con el id almacenado en el tema {@link R.attr#vt_icono_areas_conocimiento}
      int resource_id = R.drawable.menta_ic_areas_conocimiento;

      Resources.Theme temaCurrent = context.getTheme ();
      TypedArray arrayTema = temaCurrent.obtainStyledAttributes (new int[]{R.attr.vt_icono_areas_conocimiento});
      // If the theme lacks the attribute, the bundled drawable is used. An image is always set, so
      // a recycled view never keeps the previous row's icon.
      resource_id = arrayTema.getResourceId (0, resource_id);
      arrayTema.recycle ();

      iv_icon.setImageResource (resource_id);
    }
  }

  //</editor-fold>

  private static Bitmap decodeB64 (String input)
  {
    Bitmap bitmap = null;
    try
    {
      // Malformed input throws IllegalArgumentException, which is
      // caught. decodeByteArray returns null for bytes it cannot decode.
      byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
      bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    catch (Exception ignored)
    {
    }

    return bitmap;
  }
}
