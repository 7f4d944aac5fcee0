/*
 * Draws ItemMedia entries as row_media rows with title and description, choosing the image by
 * format and source. Images get a thumbnail loaded by Picasso, with a default icon as fallback.
 * Other media show either the AAOS icon or a blank image with a video overlay.
 */
package com.cymezo.android.apps.id2.ui.multimedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.multimedia.ItemMedia;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MediasAdapter extends ArrayAdapter<ItemMedia> {
    private final Context context;
    private final List<ItemMedia> medias;

    public MediasAdapter(Context context, int resource, List<ItemMedia> objects) {
        super(context, resource, objects);

        this.context = context;
        this.medias = objects;
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = layoutInflater.inflate(R.layout.row_media, parent,
                false);
        ItemMedia mediaItems = medias.get(position);

        TextView titulo = rowView.findViewById(R.id.titulo);
        titulo.setText(mediaItems.getTitulo());

        TextView fuente = rowView.findViewById(R.id.publicacion);
        fuente.setText(mediaItems.getDescripcion());
        ImageView imagen = rowView.findViewById(R.id.imagen);
        ImageView imagenVideo = rowView.findViewById(R.id.imagen_video);
        // getFormato, and for non-images also getFuentes, must not return null, since equals is
        // called on them.
        if (mediaItems.getFormato().equals("Imagen")) {
            imagen.setVisibility(View.VISIBLE);
            imagenVideo.setVisibility(View.GONE);

            // Null and empty thumbnail URLs both fall back to icon_multimedia, and a URL that
            // fails to load shows the same icon through error().
            if (mediaItems.getUrl_thumb() != null){
                if (!mediaItems.getUrl_thumb().equals("")) {
                    Picasso.with(context).load(mediaItems.getUrl_thumb()).error(R.drawable.icon_multimedia).into(imagen);
                } else {
                    imagen.setImageResource(R.drawable.icon_multimedia);
                }
            }else {
                imagen.setImageResource(R.drawable.icon_multimedia);
            }


        } else {
            // Items from AAOS, under either spelling of the source, get the AAOS icon and no video
            // overlay. Any other non-image item shows a blank image with the video overlay.
            if (mediaItems.getFuentes().equals("AAOS")||mediaItems.getFuentes().equals("American Academy Orthopaedic Surgery")) {
                imagen.setImageResource(R.drawable.ico_aaos_multimedia);
                imagenVideo.setVisibility(View.GONE);
            }else {
                imagen.setImageResource(R.drawable.background_white);
                imagenVideo.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

    @Override
    public int getCount() {
        // Count and items come from the list given to the constructor, which is the same list
        // handed to ArrayAdapter.
        return medias.size();
    }

    public ItemMedia getItem(int position) {
        return medias.get(position);
    }
}
