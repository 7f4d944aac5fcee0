/*
 * Binds pathology menu items to list rows, writing each item's link title into the row's text
 * view. Recycled rows from the list are reused, so only their text changes per position.
 */
package com.cymezo.android.apps.id2.ui.patologias.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_menu_patologia;

import java.util.ArrayList;

public class Adapter_menu_patologia extends ArrayAdapter<Item_menu_patologia> {

	private final ArrayList<Item_menu_patologia> items;
	private final Context context;
         
    /**
     * The stored list is the same one given to the superclass, so positions in getView match the
     * adapter's count.
     */
    public Adapter_menu_patologia(Context context, int textViewResourceId, ArrayList<Item_menu_patologia> _items) {
            super(context, textViewResourceId, _items);
            this.items = _items;
            this.context = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
            // A new row is inflated without a parent only when the list has no recycled view to
            // offer.
            if (v == null) {
                
            	LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row, null);
               
            }
            Item_menu_patologia i = this.items.get(position);
            TextView tt = (TextView) v.findViewById(R.id.TextView01);
            tt.setText(i.get_link_title());
            return v;
    }
}
