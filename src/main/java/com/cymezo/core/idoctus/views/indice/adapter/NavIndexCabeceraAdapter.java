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

public class NavIndexCabeceraAdapter extends ArrayAdapter<NavIndex>{
	
	private final Context context;
	private List<NavIndex> indexList = new ArrayList<NavIndex>();
	
	public NavIndexCabeceraAdapter(Context context, int textViewResourceId, List<NavIndex> indexList) {
		super(context, textViewResourceId, indexList);
		this.indexList = indexList;
		this.context = context;
	}
	
	/**
	 * convertView is ignored and a new view is inflated on every call, because a recycled row may
	 * have the other layout. A header row reused for a normal item, or the reverse, would show the
	 * wrong look.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		//traer el item de la lista por su posicion
		NavIndex myItem=this.indexList.get(position);
		//se crea siempre la vista: layout de cabecera o de fila segun el item
		if(myItem.isHeader()){
			//traer el inflador
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.row_cabecera,null);
		}else{
			//traer el inflador
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView=inflater.inflate(R.layout.row,null);
		}
		(((TextView)rowView.findViewById(R.id.TextView01))).setText(myItem.getName());
		
		return rowView;
	}
}
