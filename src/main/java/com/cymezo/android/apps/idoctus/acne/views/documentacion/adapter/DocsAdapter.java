/*
 * Adapter that shows the title of each Documento as one list row. The id passed to the constructor
 * only reaches the superclass. When no recycled row is given, getView always inflates
 * R.layout.row, then writes the item's title into that row's TextView01.
 */
package com.cymezo.android.apps.idoctus.acne.views.documentacion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;

import java.util.ArrayList;
import java.util.List;

public class DocsAdapter  extends ArrayAdapter<Documento> {

	private final Context context;
	private List<Documento> documentos = new ArrayList<>();

	public DocsAdapter(Context context, int textViewResourceId,
                       List<Documento> objects) {
		super(context, textViewResourceId, objects);
		this.documentos = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row, null);
		}

		// The position comes from the list view and indexes the same list that was given to the
		// constructor.
		Documento doc = documentos.get(position);
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);

		textView.setText(doc.getTitle());

		return rowView;
	}

}
