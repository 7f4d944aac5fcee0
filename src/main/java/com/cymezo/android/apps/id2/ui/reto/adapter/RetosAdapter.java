/*
 * Renders Reto challenges as grid cells showing a thumbnail, loaded asynchronously by Picasso, and
 * the author's name. Each cell reads its Reto by position from the list passed to the constructor.
 */
package com.cymezo.android.apps.id2.ui.reto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.reto.Reto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RetosAdapter extends ArrayAdapter<Reto> {

	private final Context context;
	private final ArrayList<Reto> challengeList;
	
	public RetosAdapter(Context context, int textViewResourceId, ArrayList<Reto> challengeList) {
		super(context, textViewResourceId, challengeList);
		
		this.challengeList = challengeList;
		this.context = context;
	}
	
	/**
	 * The item is read before any view work; a recycled cell is reused as it is, and grid_reto is
	 * inflated only when no cell is supplied.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Reto reto = challengeList.get(position);
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_reto, null);
		}
		
		ImageView imgReto = (ImageView) convertView.findViewById(R.id.photo_reto);
		TextView nameAuthor = (TextView) convertView.findViewById(R.id.name_author);
		
		try {
			// Nothing is loaded when the thumbnail URL is null or empty, and any exception thrown
			// while loading still lets the row be returned.
			if(reto.getThumbnailURL() != null && !reto.getThumbnailURL().equals("")) {
				Picasso.with(context).load(reto.getThumbnailURL()).into(imgReto);	
			}
		} catch(Exception e) {
			
		}
		
		// When the author's name is null the text view is left untouched.
		if(reto.getAuthor().getName() != null) {
			nameAuthor.setText(reto.getAuthor().getName());
		}

		return convertView;
	}
	
}
