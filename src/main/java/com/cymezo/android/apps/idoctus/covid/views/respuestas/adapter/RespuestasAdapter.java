/*
 * Turns a list of RespuestasExpertas into ListView rows that show each item's getTitle() text.
 * Rows always come from R.layout.row; the rowLayout argument only reaches the ArrayAdapter
 * superclass.
 */
package com.cymezo.android.apps.idoctus.covid.views.respuestas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;

import java.util.ArrayList;
import java.util.List;

public class RespuestasAdapter extends ArrayAdapter<RespuestasExpertas> {
	private final Context context;
	private List<RespuestasExpertas> documentos = new ArrayList<RespuestasExpertas>();

	public RespuestasAdapter(Context context, int rowLayout, List<RespuestasExpertas> mList) {
		super(context, rowLayout, mList);

		this.documentos = mList;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// Inflate only when no recycled row is offered; the text is set on every call so a reused
		// row shows the current item. position indexes the caller's list directly, so it must be
		// within that list's size.
		if (rowView == null) {
			// Obtenemos el inflater
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row, null);
		}

		// Recogemos la respuesta para la posición actual
		RespuestasExpertas destacado = documentos.get(position);

		// Actualizamos la vista
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);
		textView.setText(destacado.getTitle());


		return rowView;
	}
}
