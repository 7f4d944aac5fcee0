package com.cymezo.android.apps.id2.ui.interacciones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.interacciones.InteraccionesHomeFragment;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;

import java.util.ArrayList;

/**
 * Binds one LocalInteraccion per row. Rows are recycled, so every view state (text, visibility,
 * listeners) is set on each call, never only once.
 */
public class InteraccionesAdapter extends BaseAdapter implements View.OnClickListener{
		
	private final ArrayList<LocalInteraccion> searchList;
	private final Context context;
	
	public InteraccionesAdapter(Context context, ArrayList<LocalInteraccion> searchList){
		this.searchList = searchList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		final LocalInteraccion currentRule = searchList.get(position);	    
	    // A reused convertView keeps the previous row's text and visibility. Every branch below
	    // must set both.
	    if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	convertView = inflater.inflate(R.layout.row_interacciones, null);	    	
		}

		final TextView textView01 = (TextView) convertView.findViewById(R.id.TextView01);
		textView01.setText(currentRule.getTexto());
		
		/*
		 * Si el vinculante es de TIPO 1 u 8 se muestra el subtexto (disclaimer);
		 * en cualquier otro caso no se escribe nada.
		 * Si no hay subtexto tampoco se muestra nada.
		 */
		
		final TextView textView02 = (TextView) convertView.findViewById(R.id.TextView02);
		
		// Only types 1 and 8 show the subtext here. Any other type clears and hides it.
		if(currentRule.getTipoVinculante() == 1){ //si el vinculante es de TIPO: 1
			textView02.setText(currentRule.getSubTexto());
			textView02.setVisibility(View.VISIBLE);
		} else if(currentRule.getTipoVinculante() == 8) { //si el vinculante es de TIPO: 8 se pone el disclaimer
			textView02.setText(currentRule.getSubTexto());
			textView02.setVisibility(View.VISIBLE);			
		} else { //resto de tipos: no se escribe nada
			textView02.setText("");
			textView02.setVisibility(View.GONE);			
		}
		
		final String nombre = currentRule.getTexto();
		final int tipoVinculante = currentRule.getTipoVinculante();
		final String disclaimerNombre = currentRule.getSubTexto();
		
		// Applied last; types other than 1 and 8 pass no subtext, so the type check above still
		// holds. A null or empty subtext also collapses the height to 0.
		formatoSubtexto(textView02, (tipoVinculante == 1 || tipoVinculante == 8) ? disclaimerNombre : null);
		
		ImageView deleteButton = (ImageView) convertView.findViewById(R.id.boton_delete);
		// A new listener replaces the one left on a recycled row, so the click always refers to
		// the row now bound.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The delete alert receives the row text, not its position.
			    InteraccionesHomeFragment.lanzarAlertaBorrarItem(nombre);
			}
		});
		
		final String advertencia = currentRule.getAdvertencia();
		ImageView exclamacionButton = (ImageView) convertView.findViewById(R.id.boton_exclamacion);
		exclamacionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    InteraccionesHomeFragment.lanzarAlertaExclamacion(advertencia);
			}
		});
		
		// Only the value 1 shows the warning button. Any other value hides it.
		if(currentRule.getTieneAdvertencia()==1){
			exclamacionButton.setVisibility(View.VISIBLE);
		} else {
			exclamacionButton.setVisibility(View.GONE);
		}
		
	    return convertView;
	}
	
	/**
	 * Null or empty text means GONE, height 0 and no text. Otherwise the height goes back to
	 * WRAP_CONTENT, since a recycled view may still carry the 0.
	 */
	private void formatoSubtexto(TextView tv, String textoSubtexto){
		
		if(textoSubtexto == null || textoSubtexto.length() == 0){
			tv.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = 0;
			tv.setLayoutParams(params);
			tv.setText("");
		} else{
			tv.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tv.setLayoutParams(params);
			tv.setText(textoSubtexto);
		}
	}
	
	
	@Override
    public int getCount() {
		return this.searchList.size();
    }
	
    @Override
    public Object getItem(int position) {
    	return this.searchList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
    	// The id is the position, so it changes whenever the list changes.
    	return position;
    }
    

	@Override
	public void onClick(View v) {
	}

}
