/*
 * This list adapter shows each DocAlert as a row with its title, its publishing text and a
 * thumbnail loaded through Picasso. Rows are reused through a view holder stored in the view tag.
 * The thumbnail choice compares each item's thumbnail URL with the previous item's. A missing URL,
 * a failed load, or a URL equal to the previous one shows a bundled drawable picked by list
 * position.
 */
package com.cymezo.core.idoctus.views.docalerts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.db.imagenes.ImagenesDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.imagenes.IDimagen;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DocalertsAdapter extends ArrayAdapter<DocAlert>{
	
	private final Context context;
	/**
	 * This is the same list handed to the superclass; getCount and getItem read it directly.
	 */
	private final List<DocAlert> docalerts;
	
	public DocalertsAdapter(Context context, int textViewResourceId,List<DocAlert> docalerts) {
		super(context, textViewResourceId, docalerts);
		this.context = context;
		this.docalerts = docalerts;
	}
	
	/**
	 * Caches the row's child views so that reused rows skip the lookups.
	 */
	static class ViewHolderItem {
		ImageView imagen;
		TextView title;
		TextView content;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
	    if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.row_docalert, parent, false);
	        viewHolder = new ViewHolderItem();
	        viewHolder.title 	= (TextView) convertView.findViewById(R.id.titulo);
	        viewHolder.content 	= (TextView) convertView.findViewById(R.id.publicacion);
	        viewHolder.imagen	= (ImageView)convertView.findViewById(R.id.imagen);	
	        convertView.setTag(viewHolder);
	    } else {
	        viewHolder = (ViewHolderItem) convertView.getTag(); // we've just
	                                                            // avoided to
	                                                            // call
	                                                            // findViewById()
	                                                            // it
	    }
	    
	    DocAlert docalert = docalerts.get(position);
	    viewHolder.title.setText(docalert.getTitle());
	    String imgBefore = "";
	    // Cleared first because a reused row may still show the previous item's text when
	    // publishing is null.
	    viewHolder.content.setText("");
	    if (docalert.getPublishing() != null){
	    	viewHolder.content.setText(docalert.getPublishing());	
	    }	    
	    	    
	    // Position 0 has no previous item, so imgBefore stays empty and the thumbnail is loaded if
	    // it exists.
	    if (position > 0){
	    	DocAlert docalertBefore = docalerts.get(position - 1);
	    	imgBefore = docalertBefore.getUrlImagenThumb();
	    }
	   
	    // Final copy so the anonymous Picasso callbacks can refer to the view.
	    final ImageView image = viewHolder.imagen;
	    
	    // Example with thumbnails A, A, B: position 0 loads A, position 1 matches its predecessor
	    // and gets the default drawable, and position 2 loads B.
	    if (docalert.getUrlImagenThumb() == null || docalert.getUrlImagenThumb().equals("")){
	    	setDefaultImagen(viewHolder.imagen, position);
	    } else if (imgBefore == null || imgBefore.equals("")){
	    	Picasso.with(context)
	        .load(docalert.getUrlImagenThumb())
	        .fit()
	        .centerCrop()
	        .into(viewHolder.imagen,new com.squareup.picasso.Callback() {            
	            @Override
	            public void onSuccess() {	            	
	            }

	            @Override
	            public void onError() {
	            	// A failed download falls back to the position-based drawable.
	            	setDefaultImagen(image, position);	            	
	            }

			});
	    } else if (docalert.getUrlImagenThumb().equals(imgBefore)){
	    	setDefaultImagen(viewHolder.imagen, position);
	    } else {
	    	Picasso.with(context)
	        .load(docalert.getUrlImagenThumb())
	        .fit()
	        .centerCrop()
	        .into(viewHolder.imagen,new com.squareup.picasso.Callback() {            
	            @Override
	            public void onSuccess() {	            	
	            }

	            @Override
	            public void onError() {
	            	setDefaultImagen(image, position);	            	
	            }

			});
	    }	    
	    
		return convertView;
	}
	
	@Override
	public int getCount() {
		return docalerts.size();
	}
	
	@Override
	public DocAlert getItem(int position) {
		return docalerts.get(position);
	}
	
	private IDimagen getDefaultImagen(DocAlert but){
		IDimagen idimg = null;
		
		try {
			ArrayList<Integer> exlude 	= new ArrayList<Integer>();
			int idEsp					= but.getEspecialidades().get(0).getId();
			ImagenesDataSource imgDS	= new ImagenesDataSource(context);
			imgDS.open();
			idimg = imgDS.getIDimagenByIdEspec(idEsp, exlude);	
			imgDS.close();
		} catch (Exception e) {}	
		
		return idimg;
	}
	
	/**
	 * Position 0 gets thumb_docalert2; other positions are tested for divisibility by 5, 4, 3 and
	 * 2 in that order, and the first match wins, so 10 gives thumb_docalert2, 8 gives
	 * thumb_docalert3, 6 gives thumb_docalert4, 2 gives thumb_docalert5, and 7 falls through to
	 * thumb_docalert1.
	 */
	private void setDefaultImagen(ImageView iv, int position){
		// Imagen por defecto según la posición en la lista
		
		if (position == 0) {
			
			Picasso.with(context)
			.load(R.drawable.thumb_docalert2)
			.fit()
			.centerCrop()
			.into(iv);
		
		} else {
		
			if (position % 5 == 0){
				Picasso.with(context)
				.load(R.drawable.thumb_docalert2)
				.fit()
				.centerCrop()
				.into(iv);
			
			} else if (position % 4 == 0){
				Picasso.with(context)
				.load(R.drawable.thumb_docalert3)
				.fit()
				.centerCrop()
				.into(iv);
			
			} else if (position % 3 == 0){
				Picasso.with(context)
				.load(R.drawable.thumb_docalert4)
				.fit()
				.centerCrop()
				.into(iv);
			
			} else if (position % 2 == 0){
				Picasso.with(context)
				.load(R.drawable.thumb_docalert5)
				.fit()
				.centerCrop()
				.into(iv);
			
			} else if (position % 1 == 0){	
				 Picasso.with(context)
				.load(R.drawable.thumb_docalert1)
				.fit()
				.centerCrop()
				.into(iv);	
			}	
		}
		
	}
}
