/*
 * Shows each favourite as a list row with its title and an icon chosen from the favourite's
 * section. The rows are backed by the list passed to the constructor, so the count, the items and
 * the row content all read that same list. Recycled rows are reused, and each bind sets both the
 * text and the icon again so that no stale content from an earlier row remains.
 */
package com.cymezo.core.idoctus.views.favoritos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;

import java.util.List;

public class FavoritosAdapter extends ArrayAdapter<Favorito> {

    private final Context context;
    /**
     * Same list instance that is handed to the superclass; getView, getCount and getItem all read
     * it directly.
     */
    private final List<Favorito> favoritos;

    public FavoritosAdapter(Context context, int textViewResourceId, List<Favorito> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.favoritos = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only inflates when the list view has no recycled row to offer; passing the parent with
        // false applies the parent's layout params without attaching the row.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_favorito, parent, false);
        }
        TextView textView = (TextView) rowView.findViewById(R.id.nombre);
        textView.setText(favoritos.get(position).getTitulo());
        ImageView iconoSeccion = (ImageView) rowView.findViewById(R.id.icono);
        String seccionFav = favoritos.get(position).getSeccion();
        // Section values are matched exactly and case-sensitively; a value outside this list shows
        // no icon, and a null section throws here.
        if (seccionFav.equals("medicamento"))
            iconoSeccion.setImageResource(R.drawable.icon_medicamentos);
        else if (seccionFav.equals("principio activo")) {
            iconoSeccion.setImageResource(R.drawable.ico_pa_list);
        } else if (seccionFav.equals("patologia")) {
            iconoSeccion.setImageResource(R.drawable.icon_patologias);
        } else if (seccionFav.equals("docalert")) {
            iconoSeccion.setImageResource(R.drawable.icon_noticias_actualizacion);
        } else if (seccionFav.equals("multimedia")) {
            iconoSeccion.setImageResource(R.drawable.icon_multimedia);
        } else if (seccionFav.equals("aaos")) {
            iconoSeccion.setImageResource(R.drawable.ico_aaos_list);
        } else if (seccionFav.equals("herramientas") || seccionFav.equals("herra_html5")) {
            iconoSeccion.setImageResource(R.drawable.icon_herramientas);
        } else {
            // The icon is cleared explicitly because a recycled row may still show the previous
            // favourite's icon.
            iconoSeccion.setImageDrawable(null);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        // Reads the backing list's size, so items added to or removed from that list show up after
        // the adapter is notified.
        return favoritos.size();
    }

    @Override
    public Favorito getItem(int i) {
        return favoritos.get(i);
    }
}
