/*
 * An ArrayAdapter that shows each Documento title in the TextView01 view of a row, reusing
 * recycled rows when the list provides them.
 */
package com.cymezo.android.apps.idoctus.covid.views.documentacion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;

import java.util.ArrayList;
import java.util.List;

public class DocsAdapter extends ArrayAdapter<Documento> {
	
	private List<Documento> documentos = new ArrayList<Documento>();
	private final Context context;

	public DocsAdapter(Context context, int textViewResourceId, List<Documento> objects) {
		super(context, textViewResourceId, objects);
		// The same list reference goes to super, so getItem, which the fragment uses on click,
		// matches what getView draws.
		this.documentos = objects;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is fixed to R.layout.row here, so the resource id passed to the
			// constructor only reaches the superclass.
			rowView = inflater.inflate(R.layout.row, null);
		}
		
		Documento documento = documentos.get(position);
		
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);
        textView.setText(documento.getTitle());
		
		return rowView;

	}
}
