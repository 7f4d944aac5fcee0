/*
 * Fills a search result list in which each row shows a SearchItem's display name and an icon
 * chosen from its tipo value. Rows are inflated from row_buscador and reused through convertView,
 * and the adapter's positions double as item ids.
 */
package com.cymezo.android.apps.id2.ui.dosisped.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.dosisped.SearchItem;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    private final ArrayList<SearchItem> searchList;
    private final Context context;

    public SearchAdapter(Context context, ArrayList<SearchItem> searchList) {
        this.searchList = searchList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SearchItem item = searchList.get(position);

        // Inflation happens only when there is no recycled row; a reused row gets both its text
        // and its icon overwritten, so nothing carries over from its earlier item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_buscador, null);
        } else {
            view = convertView;
        }

        TextView text = (TextView) view.findViewById(R.id.TextView01);
        text.setText(item.getDisplayName());

        ImageView img = (ImageView) view.findViewById(R.id.ImageView01);
        // tipo 0 and tipo 3 each have their own icon; every other value, including negatives,
        // falls through to the combination icon.
        if (item.getTipo() == 0) {
            img.setImageResource(R.drawable.ico_pa_list);
        } else if (item.getTipo() == 3) {
            img.setImageResource(R.drawable.icon_medicamentos);
        } else {
            img.setImageResource(R.drawable.ico_combi_pa_list);
        }

        return view;
    }
}
