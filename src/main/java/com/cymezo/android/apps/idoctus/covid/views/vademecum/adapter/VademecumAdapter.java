/*
 * Renders VademecumIndex entries as ListView rows showing each entry's getTitulo(). The inflater
 * is fetched once in the constructor. Rows always come from R.layout.row_folder whatever rowLayout
 * the caller passes, which only reaches the ArrayAdapter superclass.
 */
package com.cymezo.android.apps.idoctus.covid.views.vademecum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.model.vademecum.VademecumIndex;

import java.util.ArrayList;
import java.util.List;

public class VademecumAdapter extends ArrayAdapter<VademecumIndex> {
	private List<VademecumIndex> items = new ArrayList<VademecumIndex>();
	private LayoutInflater layoutInflater;

	public VademecumAdapter(Context context, int rowLayout, List<VademecumIndex> mList) {
		super(context, rowLayout, mList);

		this.items = mList;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// Only inflate when no recycled row is offered; the text is reset on every call so a
		// reused row shows the current entry.
		if (rowView == null) {
			rowView = layoutInflater.inflate(R.layout.row_folder, null);
		}

		// Recogemos el vademecum para la posición actual
		VademecumIndex navIndex = items.get(position);

		// Actualizamos la vista
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);
		textView.setText(navIndex.getTitulo());

		return rowView;
	}
}
