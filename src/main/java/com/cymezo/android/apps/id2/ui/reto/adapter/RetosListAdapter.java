/*
 * Fills a list of Reto challenges whose rows take one of two layouts. Sponsored challenges
 * (getPatrocinado() above zero) use the featured layout with the large image and extra author
 * lines, and the rest use the plain grid cell. getItemViewType and getViewTypeCount tell the list
 * about the two layouts, so recycled rows are handed back only to items of the same kind, and
 * getView can reuse convertView without checking its layout. Content is replaced or extended
 * through setItems and appendItems, which come from the AsymetricAdapter interface.
 */
package com.cymezo.android.apps.id2.ui.reto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.reto.ChallengeAnswer;
import com.cymezo.android.apps.id2.model.entities.reto.Reto;
import com.cymezo.android.apps.id2.ui.reto.RetoUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RetosListAdapter extends ArrayAdapter<Reto> implements AsymetricAdapter {

    private final Context context;
    private final LayoutInflater layoutInflater;

    /**
     * Resource id 0 is passed because getView inflates its own layouts and never uses the
     * ArrayAdapter default row.
     */
    public RetosListAdapter(Context context, List<Reto> retos) {
        super(context, 0, retos);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }
    
    /**
     * Starts empty; items arrive later through setItems or appendItems.
     */
    public RetosListAdapter(Context context) {
        super(context, 0);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Reto reto = getItem(position);
        final int patrocinado = reto.getPatrocinado();

        // This is the same patrocinado > 0 test as getItemViewType, so the layout inflated here
        // matches the type the list used when recycling.
        boolean type = (patrocinado>0);

        if(convertView == null) {
            if (type) {
                convertView = layoutInflater.inflate(R.layout.grid_reto_destacado, parent, false);
            } else {
                convertView = layoutInflater.inflate(R.layout.grid_reto, parent, false);
            }
        }

        ImageView fondoCircle = (ImageView) convertView.findViewById(R.id.bkgr_semicirclePuntuacion);
        ImageView fondoCircle2 = (ImageView) convertView.findViewById(R.id.bkgr_semicircle);
        LinearLayout fondoCirclePuntuacion = (LinearLayout) convertView.findViewById(R.id.semicirclePuntuacion);

        final ImageView imgReto = (ImageView) convertView.findViewById(R.id.photo_reto);
        TextView nameAutor = (TextView) convertView.findViewById(R.id.name_author);

        TextView txtValoracion = (TextView) convertView.findViewById(R.id.txtValoracion);
        TextView porcentajeTxt = (TextView) convertView.findViewById(R.id.txt_porcentaje);

        try {
        	// Sponsored rows load the full image URL and the others the thumbnail URL; when that
        	// URL is null or empty, the base64 thumbnailImage is the only image source.
        	String url = reto.getThumbnailURL();
        	
        	if (type) {
        		url = reto.getImageURL();        	
        	}        	
        	       		
        	if(url != null && !url.equals(""))
        	{
            	Picasso.with(context)
        				.load(url)
        				.fit()
        				.centerCrop()
        				.into(imgReto, new Callback() {
					// A failed download falls back to the base64 thumbnail, decoded into a bitmap,
					// if the challenge has one.
					@Override
					public void onError() {
						if(reto.getThumbnailImage() != null && !reto.getThumbnailImage().isEmpty()) {
							Bitmap bitmap = Utils.decodeB64(reto.getThumbnailImage());
							imgReto.setImageBitmap(bitmap);
                        }
					}

					@Override
					public void onSuccess() {
					}
				});
        		
        	} else {
        		// Cancelling drops any Picasso load still pending on this recycled ImageView, so
        		// it cannot fill the row later. Clearing the drawable removes the previous item's
        		// picture before the optional base64 image is set.
        		Picasso.with(context).cancelRequest(imgReto);
        		imgReto.setImageDrawable(null);
        		if(reto.getThumbnailImage() != null && !reto.getThumbnailImage().isEmpty()) {
					imgReto.setImageBitmap(Utils.decodeB64(reto.getThumbnailImage()));
                }	
        	}
        } catch(Exception e) {

        }
        
        if(reto.getAuthor().getName() != null) {
            nameAutor.setText(reto.getAuthor().getName());
        }
        
        RetoUtils.drawSemicircle(fondoCircle2, context);
        RetoUtils.drawSemicircle(fondoCircle, context);
        
        // The rating shows only when the challenge allows it and has at least one rating. For
        // example, 3.46 formats as "3.5", becomes "3,5" and gets a star appended. Formatting
        // follows the default locale, so where that locale already writes a comma the replace
        // changes nothing.
        boolean mostrarValoracion = reto.mostrarValoracion() && reto.getCantidadValoraciones() > 0;
        
        if(mostrarValoracion) {
        	fondoCircle.setVisibility(View.VISIBLE);
            fondoCirclePuntuacion.setVisibility(View.VISIBLE);
        	String txtValor = String.format("%.1f", reto.getValoracion()) + "\u2605";
        	txtValor = txtValor.replace(".", ",");
        	txtValoracion.setText(txtValor);
        }
        else {
        	fondoCircle.setVisibility(View.GONE);
            fondoCirclePuntuacion.setVisibility(View.GONE);
        }
        
        int totalRespuestas = reto.getTotalAnswers();
        int numRespuestas = ((ChallengeAnswer) reto.getAnswers().get(0)).getNumResponses();
        // Gives the first answer's share of all responses in whole percent, using integer
        // division: 7 of 9 gives 700 / 9 = 77, shown as "77%". A total of zero gives 0% instead of
        // dividing by zero. getAnswers() must hold at least one element.
        int porcentajeVotados = totalRespuestas > 0 ? numRespuestas * 100 / totalRespuestas : 0;
        
        porcentajeTxt.setText(porcentajeVotados + "%");

        // Only the featured layout has these author lines, so they are looked up for sponsored
        // rows only.
        if (type) {
            final TextView especAutor = (TextView) convertView.findViewById(R.id.espec_author);
            if(reto.getAuthor().getCharge() != null) {
                especAutor.setText(reto.getAuthor().getCharge());
            }

            final TextView healthCenterAutor = (TextView) convertView.findViewById(R.id.health_center_author);
            if(reto.getAuthor().getHealthCenter() != null) {
                healthCenterAutor.setText(reto.getAuthor().getHealthCenter());
            }

        }

        
        return convertView;
    }
    
    static class ViewHolderItem {
        TextView especAutor;
        TextView healthCenterAutor;
        TextView nameAutor;
        TextView porcentajeTxt;
        ImageView fondoCircle;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final Reto reto = getItem(position);
        int patrocinado = reto.getPatrocinado();
        // Type 0 is sponsored and 1 is plain; both values must stay within 0 to getViewTypeCount()
        // - 1.
        return ( (patrocinado>0) ? 0 : 1 );
    }

    @Override
    public void appendItems(List<Reto> newItems) {
        // Adds the items to the end and refreshes the list.
        addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public void setItems(List<Reto> moreItems) {
        // Replaces the content by emptying the adapter and then appending the new items.
        clear();
        appendItems(moreItems);
    }

}
