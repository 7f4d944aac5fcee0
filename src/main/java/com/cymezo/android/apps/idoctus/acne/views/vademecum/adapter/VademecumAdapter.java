/*
 * Adapts vademecum index entries to list rows, inflating row_folder for new rows and showing each
 * entry's title.
 */
package com.cymezo.android.apps.idoctus.acne.views.vademecum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.covid.io.model.vademecum.VademecumIndex;

import java.util.ArrayList;
import java.util.List;

public class VademecumAdapter extends ArrayAdapter<VademecumIndex> {

	private List<VademecumIndex> items = new ArrayList<>();
	/**
	 * Obtained once in the constructor from the given context and reused for every new row.
	 */
	private LayoutInflater vi;

	public VademecumAdapter(Context context, final int textViewResourceId, final List<VademecumIndex> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
		// The layout id passed to the constructor goes only to ArrayAdapter, and rows here are
		// always row_folder. A recycled convertView is reused without inflating again.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.row_folder, null);
		}

		final VademecumIndex documento = items.get(position);
			final TextView text = convertView.findViewById(R.id.TextView01);
			text.setText(documento.getTitulo());
		return convertView;
	}
}
