package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Lists topics from a cursor that must have _id, titulo and tipo_contenido. It also feeds fast
 * scroll with one section per initial letter of titulo.
 */
public class ContenidosCursorAdapter extends CursorAdapter implements SectionIndexer
{
  //<editor-fold desc="Constantes">
  private static final String TAG = ContenidosCursorAdapter.class.getSimpleName ();
  private static final boolean D = false;
  //</editor-fold>

  //<editor-fold desc="para el fast-scroll con indicador">
  /**
   * Map que guarda cada letra y la posición en la cual se empieza con ésta letra
   */
  private HashMap<String, Integer> mapIndex;

  /**
   * Las secciones
   */
  private String[] secciones;
  //</editor-fold>

  //<editor-fold desc="CONSTRUCTOR">
  /**
   * Recommended constructor.
   *
   * @param context The context
   * @param c       The cursor from which to get the data.
   * @param flags   Ignored, 0 is always passed as flags to
   *                {@link CursorAdapter#CursorAdapter(android.content.Context, android.database.Cursor, int)}.
   */
  public ContenidosCursorAdapter (Context context, Cursor c, int flags)
  {
    //Se pasa siempre 0 como flags
    super (context, c, 0);

    //Inicializamos el indexer aquí
    initFastSearch (c);
  }
  //</editor-fold>

  //<editor-fold desc="Métodos de CursorAdapter">

  /**
   * Makes a new view to hold the data pointed to by cursor.
   *
   * @param context Interface to application's global information
   * @param cursor  The cursor from which to get the data. The cursor is already
   *                moved to the correct position.
   * @param parent  The parent to which the new view is attached to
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
    TextView tv_contenido = (TextView) view.findViewById (R.id.tx_contenido);

    String contenido_txt = cursor.getString (cursor.getColumnIndexOrThrow ("titulo"));
    tv_contenido.setText (contenido_txt);

    ImageView iv_icono = (ImageView) view.findViewById (R.id.icon);

    //We need resource id, so we obtain the resource integer which we defined in the type of contenido enum
    int tipo_contenido = cursor.getInt (cursor.getColumnIndexOrThrow ("tipo_contenido"));
    // tipo_contenido is mapped to a theme attribute, and the icon is resolved from the current
    // theme, so each theme can supply its own icon.
    TIPO_CONTENIDO tipoContenido = TIPO_CONTENIDO.newInstance (tipo_contenido);

    //Now the icon for this "Tipo contenido" from the current theme
    int resource_id = -1;
    Resources.Theme temaCurrent = context.getTheme ();
    TypedArray arrayTema = temaCurrent.obtainStyledAttributes (new int[]{tipoContenido.getIdIcono ()});
    // If the theme does not define the attribute, the default -1 comes back. The ImageView then
    // keeps whatever image it already had.
    resource_id = arrayTema.getResourceId (0, resource_id);
    arrayTema.recycle ();

    if (resource_id >= 0)
    {
      iv_icono.setImageResource (resource_id);
    }
  }

  /**
   * Esto es sobreescrito porque ésta clase muestra
   * diferentes cursores según los filtros que sean aplicados, por esta razón
   * cada vez que se aplique uno se debe actualizar el indicador
   *
   * @param cursor The new cursor to use as the data source. A value of null closes
   *               the currently connected cursor.
   * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
   */
  @Override
  public void changeCursor (Cursor cursor)
  {
    // super.changeCursor closes the previous cursor. The letter index is then rebuilt from the new
    // one, so the sections always match the list on screen.
    super.changeCursor (cursor);

    //Actualizamos el indicador
    initFastSearch (cursor);
  }

  //</editor-fold>

  //<editor-fold desc="Métodos de SectionIndexer">

  /**
   * SectionIndexer-required method...gets called when the list needs sections. Returns the sections.
   */
  @Override
  public Object[] getSections ()
  {
    // Never null once the constructor has run. It is an empty array when there is no cursor.
    return secciones;
  }

  /**
   * SectionIndexer-required method. Called to know the position that corresponds
   * to the section header at the index pointed to by sectionIndex.
   *
   * @param sectionIndex index corresponding to the section header for which you want the list position.
   * @return the corresponding list position for that section index.
   */
  @Override
  public int getPositionForSection (int sectionIndex)
  {
    // sectionIndex must be within secciones. The position returned is the first row starting with
    // that letter (see initFastSearch).
    return mapIndex.get (secciones[sectionIndex]);
  }

  /**
   * SectionIndexer-required method. Always returns the first section.
   *
   * @param position the position of the list item you want the section header for.
   * @return the corresponding index into the sections Object[] array.
   */
  @Override
  public int getSectionForPosition (int position)
  {
    return 0;
  }
  //</editor-fold>

  //<editor-fold desc="para el fast-scroll con indicador">

  /**
   * Inicializa el HashMap que guarda, para cada letra inicial, la posición del
   * primer item que empieza con ella.
   * <p/>
   * Las letras con las que no empieza ningún item no tendrán su respectiva posición
   * y por lo tanto no serán consideradas como secciones
   *
   * @param cursor el cursor sobre el cual se trabaja el indice.
   */
  private void initFastSearch (Cursor cursor)
  {
    // LinkedHashMap keeps keys in the order each letter first appears. The sections are
    // alphabetical only if the cursor is sorted by titulo.
    mapIndex = new LinkedHashMap<String, Integer> ();

    // Verifies that the cursor exists
    if (cursor != null)
    {
      // The cursor is left past the last row. CursorAdapter moves it to each position itself
      // before calling bindView.
      cursor.moveToFirst ();
      while (!cursor.isAfterLast ())
      {
        String string = cursor.getString (cursor.getColumnIndexOrThrow ("titulo"));
        // titulo must be non-null and non-empty here, or substring throws.
        String ch = string.substring (0, 1);
        // Here we take the first letter in uppercase
        ch = ch.toUpperCase ();

        // Only the first row for each letter is stored. For titles
        // "Asma", "Acné", "Bronquitis" the map holds A=0 and B=2.
        if (!mapIndex.containsKey (ch))
          mapIndex.put (ch, cursor.getPosition ());

        cursor.moveToNext ();
      }

      //Obtenemos las secciones (Para éste caso son letras)
      Set<String> sectionLetters = mapIndex.keySet ();

      // create an array from the set, in insertion order
      secciones = new String[sectionLetters.size ()];
      sectionLetters.toArray (secciones);
    }
    else
    {
      // With no cursor there are no sections, and mapIndex stays empty.
      secciones = new String[0];
    }
  }
  //</editor-fold>
}
