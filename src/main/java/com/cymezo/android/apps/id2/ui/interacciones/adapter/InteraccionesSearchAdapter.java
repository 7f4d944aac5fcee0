/*
 * Binds each LocalContenido to a row_interacciones_search row: getView reuses or inflates the row,
 * sets the item's display text and picks an icon from its tipoVinculante.
 */
package com.cymezo.android.apps.id2.ui.interacciones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

public class InteraccionesSearchAdapter extends BaseAdapter implements View.OnClickListener{
		
	/**
	 * Stored by reference, not copied; getCount and getItem read it directly.
	 */
	private final ArrayList<LocalContenido> searchList;
	private final Context context;
	
	public InteraccionesSearchAdapter(Context context, ArrayList<LocalContenido> searchList){
		this.searchList = searchList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		final LocalContenido currentRule = searchList.get(position);	    
	    if (convertView == null) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	convertView = inflater.inflate(R.layout.row_interacciones_search, null);
		}

		TextView textView01 = (TextView) convertView.findViewById(R.id.TextView01);
		textView01.setText(currentRule.getDisplayText());
		
		ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
		// Type 1 gets the medicamentos icon, type 0 gets ico_pa_list, and any other value gets the
		// combination icon. Every branch sets a background, so a recycled row never keeps the
		// previous item's icon.
		if(currentRule.getTipoVinculante() == 1){ //medicamentos (TIPO: 1)
			icono.setBackgroundResource(R.drawable.icon_medicamentos);			
		} else {
			if(currentRule.getTipoVinculante() == 0){ //TIPO: 0
				icono.setBackgroundResource(R.drawable.ico_pa_list);
			} else { //resto de tipos: combinaciones
				icono.setBackgroundResource(R.drawable.ico_combi_pa_list);
			}
		}
		
		
	    return convertView;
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
    	// The position serves as the id, so ids shift when items are inserted or removed.
    	return position;
    }
    

	@Override
	public void onClick(View v) {
	}

}
