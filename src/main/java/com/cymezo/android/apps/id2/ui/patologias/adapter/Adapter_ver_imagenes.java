/*
 * Lists a pathology's media items as rows of caption plus image, with the image fetched by Picasso
 * from each item's media URL. Count, item and id lookups all read the list given to the
 * constructor, and an item's id is its position.
 */
package com.cymezo.android.apps.id2.ui.patologias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_mediapatologia;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Adapter_ver_imagenes extends ArrayAdapter<Item_mediapatologia> {
	
	private ArrayList<Item_mediapatologia> ItemMediasList;
    private final Context context;
    private String[] data;
	private static LayoutInflater inflater=null;

	
    public Adapter_ver_imagenes(Context context, int textViewResourceId, ArrayList<Item_mediapatologia> ItemMedias ) {
            super(context, textViewResourceId, ItemMedias);
            
            this.ItemMediasList = ItemMedias;
            this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A fresh row is inflated on every call, so convertView is not reused and each call builds
    	// its own views.
    	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.itempatologia_verimagenes, null);
       
        Item_mediapatologia i = this.ItemMediasList.get(position);
        
        TextView tt1 = (TextView) v.findViewById(R.id.textPatologiaVerImagenes);
        tt1.setText(i.get_caption());
        ImageView iv = (ImageView)  v.findViewById(R.id.imagePatologiaVerImagenes);
        
        // Picasso loads the image from the item's URL asynchronously and sets it into the view
        // once it arrives.
        Picasso.with(context).load(i.get_media_url()).into(iv);
    
        return v;
    }
    
    @Override
    public int getCount() {
        return ItemMediasList.size();
    }

    @Override
    public Item_mediapatologia getItem(int position) {
        return ItemMediasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow list order and not anything stored in the
        // item.
        return position;
    }	  
 
}
