/*
 * Adapter that draws a list of AaosContenido items with the row_media layout, showing each item's
 * name beside a fixed AAOS icon.
 */
package com.cymezo.android.apps.id2.ui.multimedia.aaos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.aaos.AaosContenido;

import java.util.ArrayList;
import java.util.List;

public class AaosContenidoAdapter extends ArrayAdapter<AaosContenido> {
    private final Context context;
    private List<AaosContenido> itemsList = new ArrayList<>();

    public AaosContenidoAdapter(Context context, int textViewResourceId,
                                List<AaosContenido> objects) {
        super(context, textViewResourceId, objects);
        this.itemsList = objects;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; a new row is inflated only when the list has none to give.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_media, null);
        }
        AaosContenido mediaItems = itemsList.get(position);
        TextView titulo = convertView.findViewById(R.id.titulo);
        titulo.setText(mediaItems.getNombre());
        ImageView imagen = convertView.findViewById(R.id.imagen);
        // The icon and the hidden video overlay are set on every call, so a recycled row never
        // keeps another item's state.
        imagen.setImageResource(R.drawable.ico_aaos_list);
        ImageView imagenVideo = convertView.findViewById(R.id.imagen_video);
        imagenVideo.setVisibility(View.GONE);

        return convertView;
    }
}
