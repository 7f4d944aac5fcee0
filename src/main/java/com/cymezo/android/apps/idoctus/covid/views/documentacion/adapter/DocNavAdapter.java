/*
 * An ArrayAdapter that shows each NavIndex name in the TextView01 view of the row layout the
 * caller supplies. It reuses recycled rows when the list provides them.
 */
package com.cymezo.android.apps.idoctus.covid.views.documentacion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;

import java.util.ArrayList;
import java.util.List;

public class DocNavAdapter extends ArrayAdapter<NavIndex> {
	
	private List<NavIndex> indexList = new ArrayList<>();
	private final Context context;
	private int resourceID;

	public DocNavAdapter(Context context, int textViewResourceId, List<NavIndex> objects) {
		super(context, textViewResourceId, objects);
		// Keeping the same list reference given to super means getView and the inherited getItem
		// read the same entries.
		this.indexList = objects;
		this.context = context;
		this.resourceID = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root means the row root's own layout parameters are not
			// applied against the list.
			rowView = inflater.inflate(resourceID, null);
		}
		
		NavIndex index = indexList.get(position);
		
		TextView textView = (TextView) rowView.findViewById(R.id.TextView01);
        textView.setText(index.getName());

		return rowView;

	}
}
