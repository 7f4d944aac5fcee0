/*
 * Binds Noticia items to news rows showing title, summary, date and an optional image. Rows handed
 * back by the list for reuse keep a ViewHolderItem in their tag, so child views are looked up only
 * when a row is first inflated. Images load asynchronously through Picasso into the row's
 * ImageView.
 */
package com.cymezo.core.idoctus.views.noticias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.views.noticias.model.Noticia;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticiasAdapter extends ArrayAdapter<Noticia> {
	private final Context context;
	private final List<Noticia> docalerts;

	public NoticiasAdapter(Context context, int resourceId, List<Noticia> docalerts) {
		super(context, resourceId, docalerts);
		this.context = context;
		this.docalerts = docalerts;   
	}

	/**
	 * Caches the four child views of one row so that findViewById runs once per inflated row, not
	 * on every bind.
	 */
	static class ViewHolderItem {
		TextView title;
		TextView resumen;
		TextView fecha;
		ImageView imagen;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView;
		ViewHolderItem viewHolder; 
		   
		if (convertView == null) {
		    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_noticia, parent, false);
		    
		    viewHolder = new ViewHolderItem();
		    viewHolder.title = (TextView) rowView.findViewById(R.id.titulo);
		    viewHolder.resumen = (TextView) rowView.findViewById(R.id.resumen);
		    viewHolder.fecha = (TextView) rowView.findViewById(R.id.txt_fecha);
		    viewHolder.imagen = (ImageView) rowView.findViewById(R.id.imagen);
		    rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
		    // A recycled row always carries the holder set when it was inflated above.
		    viewHolder = (ViewHolderItem) convertView.getTag();
		}
		
	
		Noticia item = docalerts.get(position);
	    // Holder pattern
		
		String fecha = "";
		
		// The creation date is stored in seconds, so it is multiplied by 1000 for Date's
		// milliseconds: 86400 becomes 86400000, one day after the epoch. A value of 0 leaves the
		// date text empty.
		long creation_date = item.getCreationDate();
		if (creation_date==0) fecha = ""; else {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Date d = new Date(creation_date*1000);
			fecha = sdf.format(d);
		}
		
		viewHolder.title.setText(item.getTitle());
		viewHolder.resumen.setText(item.getResume());
		viewHolder.fecha.setText(fecha);
		
		if (item.getImage() != null && !item.getImage().equals("")) {
			// Picasso ties the load to the target ImageView, so when a recycled row starts a new
			// load, any load still pending for that view from its earlier item is replaced. Both
			// callbacks do nothing.
			Picasso.with(context).load(item.getImage()).fit().centerCrop().into(viewHolder.imagen, new Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}
			});
		} else {
			// With no image URL, any pending load from the row's earlier use is cancelled and the
			// drawable cleared, so a reused row does not show another item's image.
			Picasso.with(context).cancelRequest(viewHolder.imagen);
			viewHolder.imagen.setImageDrawable(null);
		}
		
		return rowView;
	}

	@Override
	public int getCount() {
	    return docalerts.size();
	}

	@Override
	public Noticia getItem(int position) {
	    return docalerts.get(position);
	}

}
