/*
 * Turns a list of search results into list rows, each with the result's text, an icon chosen by
 * its link type, an optional keywords subtitle and two optional flag icons. getView reuses the row
 * view the list hands back when one is offered. Because of that, each branch sets every icon,
 * visibility and height explicitly, so a reused row never keeps the previous item's state. The
 * adapter reads the caller's list directly, so getCount, getItem and getView always reflect that
 * list's current contents.
 */
package com.cymezo.android.apps.idoctus.acne.views.buscador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.views.buscador.BuscadorAcneFragment;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

public class SearchAcneAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference rather than copied, so changes the caller makes to this list are what the
	 * rows show after the list view refreshes.
	 */
	private final ArrayList<LocalContenido> searchList;
	private final Context context;
	
	public SearchAcneAdapter(Context c, ArrayList<LocalContenido> objects){
		searchList = objects;
		context = c;
	}
			
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		LocalContenido item = searchList.get(position);
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) this.context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // A row is inflated only when no recycled view is supplied; otherwise the existing row
	        // is rewritten below.
	        convertView = inflater.inflate(R.layout.row_search_general, null);
	    }
	    TextView textView = (TextView) convertView.findViewById(R.id.TextView01);
	    textView.setText(item.getDisplayText());
	    ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
	    
	    // Any tipo vinculante that matches none of the listed constants falls through to the
	    // vademecum icon.
	    if(item.getTipoVinculante() == BuscadorAcneFragment.TIPOLOGIA_MEDICAMENTO)
	    	icono.setImageResource(R.drawable.ic_acne_medicamento);
	    else if(item.getTipoVinculante() == BuscadorAcneFragment.TIPOLOGIA_HERRAMIENTAS) // Dosificadora
	    	icono.setImageResource(R.drawable.ic_dosificadora);
	    else if(item.getTipoVinculante() == BuscadorAcneFragment.TIPOLOGIA_DOCALERTS) // Puesta al día
	    	icono.setImageResource(R.drawable.ic_puesta_al_dia);
	    else if(item.getTipoVinculante() == BuscadorAcneFragment.TIPOLOGIA_DOCUMENTOS){
	    	
	    	// Document results are split further by their type name, which must be non-null here
	    	// because equals is called on it; e.g. "documentos_info_paciente" gets the information
	    	// icon, and any unlisted name gets the vademecum icon.
	    	if(item.getNombreTipo().equals("documentos_documentacion"))
	    		icono.setImageResource(R.drawable.ic_documentacion);
	    	else if(item.getNombreTipo().equals("documentos_info_paciente"))
	    		icono.setImageResource(R.drawable.ic_informacion);
	    	else
	    		icono.setImageResource(R.drawable.ic_acne_vademecum);
	    	        	
		    
	    }else if(item.getTipoVinculante() == BuscadorAcneFragment.TIPOLOGIA_RESPUESTAS) {// FAQ
	    	icono.setImageResource(R.drawable.ic_respuestas);
		} else
	    	icono.setImageResource(R.drawable.ic_acne_vademecum);
	    
	    TextView subtexto = (TextView) convertView.findViewById(R.id.TextView02);

	    // Mostrar / no mostrar segun campo mostrar_keywords
		if(item.getMostrarKeywords() == 1){
			// Only the value 1 shows keywords, and even then an empty or null keyword string is
			// hidden by formatoSubtexto.
			formatoSubtexto(subtexto, item.getKeywords());
		}
		else{
    		// Hidden by INVISIBLE plus a zero height, so it takes no space; the height must be
    		// reset because a recycled row may still carry WRAP_CONTENT from an earlier item.
    		subtexto.setVisibility( View.INVISIBLE );
    		ViewGroup.LayoutParams params = subtexto.getLayoutParams();
    		params.height = 0;
    		subtexto.setLayoutParams(params);
    		subtexto.setText("");
		}

		ImageView advertencia = (ImageView) convertView.findViewById(R.id.advertencia);

		// Mostrar / no mostrar segun campo tiene_advertencia
		if(item.getTieneAdvertencia() == 1)
			advertencia.setVisibility(View.VISIBLE);
		else
			advertencia.setVisibility(View.GONE);
		
		ImageView aviso = (ImageView) convertView.findViewById(R.id.aviso);
		
		// Mostrar / no mostrar segun campo tiene_alerta
		if(item.getTieneAlerta() == 1)
			aviso.setVisibility(View.VISIBLE);
		else
			aviso.setVisibility(View.GONE);
	    	    
	    return convertView;
	}                                                                                                                                                                      

	/**
	 * A non-empty text is shown at wrap-content height; null or "" collapses the view exactly as
	 * the hidden branch in getView does.
	 */
	private void formatoSubtexto(TextView subtexto, String contenido){
		
		if(contenido != null && contenido.length() != 0){
			subtexto.setVisibility( View.VISIBLE );
			ViewGroup.LayoutParams params = subtexto.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			subtexto.setLayoutParams(params);
            subtexto.setText(contenido);
       	}
		else{
			subtexto.setVisibility( View.INVISIBLE );
			ViewGroup.LayoutParams params = subtexto.getLayoutParams();
			params.height = 0;
			subtexto.setLayoutParams(params);
			subtexto.setText("");	
		}
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it does not follow an item if the list is reordered.
		return position;
	}

	@Override
	public void onClick(View v) {
		
	}

}
