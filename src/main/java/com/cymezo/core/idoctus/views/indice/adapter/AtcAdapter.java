package com.cymezo.core.idoctus.views.indice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each item's name and id in the row_atc layout, one text view for each.
 */
public class AtcAdapter extends ArrayAdapter<NavigationIndex>{
	
	private final Context context;
	private List<NavigationIndex> indexList = new ArrayList<NavigationIndex>();
	
	public AtcAdapter(Context context, int textViewResourceId, List<NavigationIndex> indexList) {
		super(context, textViewResourceId, indexList);
		// This is the same list object handed to the superclass, so the items read here match what
		// the adapter counts.
		this.indexList = indexList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both texts are overwritten below, so it never shows
		// the previous item.
		View rowView = convertView;
		//si la vista no existe,entonces se crea
		if(rowView==null){
			//traer el inflador
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.row_atc,null);
		}
		//traer el item de la lista por su posicion
		NavigationIndex myItem=this.indexList.get(position);
		//asignar los atributos de la clase al row
		(((TextView)rowView.findViewById(R.id.TextView01))).setText(myItem.getName());
		(((TextView)rowView.findViewById(R.id.TextView02))).setText(myItem.getId());
		return rowView;
	}
}
