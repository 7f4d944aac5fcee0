/*
 * Draws the fragment's mixed list: rows flagged as headers get the header layout with just their
 * title, and other rows get title, description and an icon decoded from Base64 when one is
 * present. The adapter keeps its own reference to the list it was given, and getCount and getItem
 * read from that reference.
 */
package com.cymezo.android.apps.id2.ui.appskcs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.appskcs.Apps;
import com.cymezo.core.idoctus.common.utils.Utils;

import java.util.List;

public class KcsAdapter extends ArrayAdapter<Apps> {

    private final Context context;
    private final List<Apps> appsList;

    public KcsAdapter(Context context, int resourceId, final List<Apps> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.appsList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is never reused, so every call inflates a fresh row in the layout that
        // matches the row's type.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        if (appsList.get(position).isCabecera()) {

            rowView = inflater.inflate(R.layout.row_cabecera, parent, false);

            TextView txtHeader = (TextView) rowView.findViewById(R.id.TextView01);
            txtHeader.setText(appsList.get(position).getTitle());

        } else {

            rowView = inflater.inflate(R.layout.row_apps, parent, false);

            TextView lblAppTitle = (TextView) rowView.findViewById(R.id.title_app);
            lblAppTitle.setText(appsList.get(position).getTitle());

            TextView lblAppDescription = (TextView) rowView.findViewById(R.id.content_app);
            lblAppDescription.setText(appsList.get(position).getDescription());

            ImageView imgAppIcon = (ImageView) rowView.findViewById(R.id.icono_app);

            // The icon is set only for a non-null, non-empty string; otherwise the image the
            // layout defines stays.
            if (appsList.get(position).getIconB64() != null
                    && !appsList.get(position).getIconB64().isEmpty()) {
                imgAppIcon.setImageBitmap(Utils.decodeB64(appsList
                        .get(position).getIconB64()));
            }

        }

        return rowView;
    }

    @Override
    public int getCount() {
        // Counts the held list directly, so header rows are included in the total.
        return appsList.size();
    }

    @Override
    public Apps getItem(int position) {

        // Returns the element from the held list, so the fragment's click handler receives header
        // rows as well.
        return appsList.get(position);
    }

}
