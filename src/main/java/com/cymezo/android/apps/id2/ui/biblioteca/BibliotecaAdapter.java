/*
 * Shows library documents as list rows, one row per entry of the list passed in, which stays the
 * adapter's only data source. Each row comes from the row_apps layout with its title hidden, the
 * document title as content, and the icon decoded from the document's Base64 string when there is
 * one.
 */
package com.cymezo.android.apps.id2.ui.biblioteca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.biblioteca.DocumentoBiblioteca;
import com.cymezo.core.idoctus.common.utils.Utils;

import java.util.List;

public class BibliotecaAdapter extends ArrayAdapter<DocumentoBiblioteca> {

	private final Context context;
    private final List<DocumentoBiblioteca> documents;
	
	public BibliotecaAdapter(Context context, int resource, List<DocumentoBiblioteca> objects) {
		super(context, resource, objects);
		
		this.context = context;
        this.documents = objects;
	}

	/**
	 * Inflates a new row on every call without reusing convertView, then fills it from the
	 * document at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = layoutInflater.inflate(R.layout.row_apps, parent, false);

		TextView textTitle = (TextView) rowView.findViewById(R.id.title_app);
		textTitle.setVisibility(View.GONE);
		
		TextView textContent = (TextView) rowView.findViewById(R.id.content_app);
		textContent.setText(documents.get(position).getTitle());
		
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icono_app);
		// A null or empty icon string skips decoding, so the row keeps whatever image the layout
		// defines.
		if (documents.get(position).getIconB64() != null && !documents.get(position).getIconB64().isEmpty())
		{
			imageView.setImageBitmap(Utils.decodeB64(documents.get(position).getIconB64()));	
		}
		
		return rowView;
	}
	
	/**
	 * Count and item both read the list kept by this class, so changes made to that list directly
	 * show up on the next redraw.
	 */
	@Override
	public int getCount()
    {
		return documents.size();
	}
	
	@Override
	public DocumentoBiblioteca getItem(int i) {
		return documents.get(i);
	}
}
