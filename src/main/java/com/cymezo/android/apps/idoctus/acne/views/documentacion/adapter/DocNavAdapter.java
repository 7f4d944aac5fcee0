/*
 * Adapter that turns a list of NavIndex entries into list rows, each showing the entry's name.
 * getView reuses the recycled row the list passes in and inflates the layout given to the
 * constructor only when there is none. That layout must contain a TextView with id TextView01,
 * since every row is filled through it.
 */
package com.cymezo.android.apps.idoctus.acne.views.documentacion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic Array Adapter for Index menu
 */

public class DocNavAdapter extends ArrayAdapter<NavIndex> {

	private final Context context;
	private List<NavIndex> indexList = new ArrayList<>();
	/**
	 * Layout inflated for new rows; it is the same id handed to the superclass.
	 */
	private int resourceID;

	public DocNavAdapter(Context context, int textViewResourceId,
			List<NavIndex> objects) {
		super(context, textViewResourceId, objects);
		this.indexList = objects;
		this.context = context;
		this.resourceID = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resourceID, null);
		}

		NavIndex indexNav = indexList.get(position);
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);

		textView.setText(indexNav.getName());

		return rowView;
	}

}
