package com.cymezo.android.apps.idoctus.gtam.views.buscador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.gtam.R;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

/**
 * Implementación de un adapter para mostrar los items del buscador.
 * 
 * 
 */
public class BuscadorGtamAdapter extends BaseAdapter implements View.OnClickListener
{

  /** Listado de los items del buscador. */
  private final ArrayList<LocalContenido> searchList;

  /** Declaramos el contexto. */
  private final Context context;

  /**
   * Implementación de un adapter para mostrar los items del buscador.
   * 
   * @param context
   *          Contexto donde se inicializa.
   * @param searchList
   *          Listado de los items.
   */
  public BuscadorGtamAdapter(Context context, ArrayList<LocalContenido> searchList)
  {
    this.searchList = searchList;
    this.context = context;

  }

  /** @see android.widget.Adapter#getView(int, View, ViewGroup) */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    final LocalContenido contenido = searchList.get(position);
    View row = convertView;

    // Rows are recycled, so each view below has its state set on every call rather than only when
    // the row is first inflated.
    if (row == null)
    {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // With a null parent, the layout_* attributes of the row's root are not applied.
      row = inflater.inflate(R.layout.row_search_general, null);
    }

    // Título
    TextView titulo = (TextView) row.findViewById(R.id.TextView01);
    titulo.setText(contenido.getDisplayText());
    
    // Cargamos el icono según la tabla donde se encuentre el término de búsqueda
    ImageView iconoRow = (ImageView) row.findViewById(R.id.icono);
    // getNombreTipo must not be null, since equals is called on it. Types other than these four
    // leave the icon untouched.
    if(contenido.getNombreTipo().equals("medicamento")) {
    	iconoRow.setImageResource(R.drawable.icon_medicamentos);
    } else if(contenido.getNombreTipo().equals("principio_activo")){
    	iconoRow.setImageResource(R.drawable.ico_pa_list);
    } else if(contenido.getNombreTipo().equals("patologias_v2")) {
    	iconoRow.setImageResource(R.drawable.ic_patologias);
    } else if(contenido.getNombreTipo().equals("combinaciones")) {
    	iconoRow.setImageResource(R.drawable.ico_combi_pa_list);
    }
    
    // Subtítulo (tópico)
    TextView topico = (TextView) row.findViewById(R.id.TextView02);
    // The subtitle is shown only when the flag is exactly 1; any other value collapses it.
    if (contenido.getMostrarKeywords() == 1){
    	formatoSubtexto(topico,contenido.getKeywords());
    	
    }else {
    	topico.setVisibility(View.INVISIBLE);
    	ViewGroup.LayoutParams params = topico.getLayoutParams();
		// Height 0 combined with INVISIBLE collapses the line. formatoSubtexto sets the height
		// back to WRAP_CONTENT when a recycled row shows text again.
		params.height = 0;
		topico.setLayoutParams(params);
		topico.setText("");
    }
    
    // Advertencia
    ImageView advertencia = (ImageView) row.findViewById(R.id.advertencia);
    // GONE frees the icon's space, whereas the subtitle keeps a zero-height slot.
    if (contenido.getTieneAdvertencia() == 1) {
      advertencia.setVisibility(View.VISIBLE);
    } else {
      advertencia.setVisibility(View.GONE);
    }
    
    // Aviso
    ImageView aviso = (ImageView) row.findViewById(R.id.aviso);
    if (contenido.getTieneAlerta() == 1) {
      aviso.setVisibility(View.VISIBLE);
    } else {
      aviso.setVisibility(View.GONE);
    }

    return row;
  }

  /**
   * Formatea el subtexto según si es nulo o no
   * @param subtexto TextView en el que aparecerá el subtexto
   * @param text Subtexto (A veces se usa como keywords)
   */
  private void formatoSubtexto(TextView subtexto,String text)
  {
		// A null or empty text collapses the line just as a disabled keywords flag does.
		if (text == null || text.length() == 0) {
			subtexto.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = subtexto.getLayoutParams();
			params.height = 0;
			subtexto.setLayoutParams(params);

			subtexto.setText("");
		} else {
			subtexto.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = subtexto.getLayoutParams();
			// Needed because a recycled row may still carry height 0 from an earlier collapse.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			subtexto.setLayoutParams(params);

			subtexto.setText(text);
		}
  }
  
  /** @see android.widget.Adapter#getCount() */
  @Override
  public int getCount()
  {
    return searchList.size();
  }

  /** @see android.widget.Adapter#getItem(int) */
  @Override
  public Object getItem(int pos)
  {
    return searchList.get(pos);
  }

  /** @see android.widget.Adapter#getItemId(int) */
  @Override
  public long getItemId(int pos)
  {
    // The id is the list position, so it changes whenever the list is reordered.
    return pos;
  }

  /** @see android.view.View.OnClickListener#onClick(android.view.View) */
  @Override
  public void onClick(View v){}
  	
}
