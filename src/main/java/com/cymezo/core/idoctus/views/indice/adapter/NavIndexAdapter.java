package com.cymezo.core.idoctus.views.indice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain one-line list of NavIndex names using the row layout.
 */
public class NavIndexAdapter extends ArrayAdapter<NavIndex>{
	
	private final Context context;
	private List<NavIndex> indexList = new ArrayList<NavIndex>();
	
	public NavIndexAdapter(Context context, int textViewResourceId, List<NavIndex> indexList) {
		super(context, textViewResourceId, indexList);
		this.indexList = indexList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is none to recycle. Every row has the same layout and
		// the text is always reset, so reuse is harmless.
		View rowView = convertView;
		//si la vista no existe,entonces se crea
		if(rowView==null){
			//traer el inflador
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.row,null);
		}
		//traer el item de la lista por su posicion
		NavIndex myItem=this.indexList.get(position);
		//asignar los atributos de la clase al row
		(((TextView)rowView.findViewById(R.id.TextView01))).setText(myItem.getName());
		return rowView;
	}
}
