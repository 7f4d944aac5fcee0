/*
 * Adapts a list of FaqCategoria objects into ListView rows that show each category's title in
 * TextView01. The row layout id given to the constructor is stored and used for every row this
 * adapter inflates, and getView reuses recycled rows where it can.
 */
package com.cymezo.android.apps.idoctus.covid.views.respuestas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.model.FaqCategoria;

import java.util.ArrayList;
import java.util.List;

public class FaqCategoriasAdapter extends ArrayAdapter<FaqCategoria> {
	private final Context context;
	private List<FaqCategoria> categorias = new ArrayList<FaqCategoria>();
	private int resourceID;

	public FaqCategoriasAdapter(Context context, int rowLayout, List<FaqCategoria> mList) {
		super(context, rowLayout, mList);

		this.categorias = mList;
		this.context = context;
		this.resourceID = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// A null convertView means no recycled row is available, so one is inflated from
		// resourceID; a reused row only gets its text reset, which keeps it from showing a
		// previous category's title.
		if (rowView == null) {
			// Obtenemos el inflater
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceID, null);
		}

		// Recogemos la categoria para la posición actual
		FaqCategoria categoria = categorias.get(position);

		// Actualizamos la vista
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);
		textView.setText(categoria.getTitulo());

		return rowView;
	}

}
