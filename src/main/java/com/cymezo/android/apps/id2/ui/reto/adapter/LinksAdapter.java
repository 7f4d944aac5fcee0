/*
 * Renders a list of Links items as rows, one title per row, by inflating the row layout and
 * filling its single text view from the item at each position.
 */
package com.cymezo.android.apps.id2.ui.reto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.reto.Links;

import java.util.ArrayList;
import java.util.List;

public class LinksAdapter extends ArrayAdapter<Links> {

    private final Context context;
    private List<Links> links = new ArrayList<Links>();

    public LinksAdapter(Context context, int textViewResourceId, List<Links> objects) {
        super(context, textViewResourceId, objects);

        this.links = objects;
        this.context = context;
    }

    /**
     * Reuses the recycled row when the list supplies one and inflates R.layout.row only otherwise;
     * either way the title text is set again, so a reused row shows the title of the item now at
     * this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
         
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row, null);
        }
        
        Links row = links.get(position);
    
        TextView txtTitle = (TextView) convertView.findViewById(R.id.TextView01);   
        txtTitle.setText(row.getTitle());
        
        return convertView;
    }
}
