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
 * Same as the NavIndex list but for NavigationIndex items; only the name is shown.
 */
public class NavigonAdapter extends ArrayAdapter<NavigationIndex>{
	
	private final Context context;
	private List<NavigationIndex> indexList = new ArrayList<NavigationIndex>();
	
	public NavigonAdapter(Context context, int textViewResourceId, List<NavigationIndex> indexList) {
		super(context, textViewResourceId, indexList);
		this.indexList = indexList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The name is set on every call, so a recycled row never keeps the text of an earlier
		// item.
		View rowView = convertView;
		//si la vista no existe,entonces se crea
		if(rowView==null){
			//traer el inflador
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.row,null);
		}
		//traer el item de la lista por su posicion
		NavigationIndex myItem=this.indexList.get(position);
		//asignar los atributos de la clase al row
		(((TextView)rowView.findViewById(R.id.TextView01))).setText(myItem.getName());
		return rowView;
	}
}
