/*
 * Fills a grid with menu entries, each shown as a label and an icon. The icon is looked up at
 * runtime from a drawable resource name stored on the entry. Cells are recycled when the grid
 * offers a view, and every bind sets both the label and the icon again.
 */
package com.cymezo.core.idoctus.views.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.home.IDmenu;

import java.util.ArrayList;

public class GridAccesosAdapter extends BaseAdapter {

    private ArrayList<IDmenu> items = new ArrayList<>();
    private Context context;

    public GridAccesosAdapter(Context c, ArrayList<IDmenu> items) {
        context = c;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_grid, null);
        }

        final IDmenu menu = items.get(position);

        TextView txt_grid = (TextView) view.findViewById(R.id.txt_grid);
        txt_grid.setText(menu.getLabel());
        ImageView image_grid = (ImageView) view.findViewById(R.id.image_grid);
        // getIdentifier resolves the drawable by name within this app's package, so the entry's
        // icon name must equal a drawable resource name with no extension.
        image_grid.setImageResource(context.getResources().getIdentifier(menu.getNameIcon(), "drawable", context.getPackageName()));

        return view;
    }

}
