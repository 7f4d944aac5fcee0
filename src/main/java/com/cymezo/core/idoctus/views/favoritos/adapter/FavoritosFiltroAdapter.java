/*
 * Shows filter options as rows with an icon, a label and a checkbox, and writes each checkbox
 * change back into the matching item's selected flag. Views are recycled through a ViewHolder
 * stored as the row tag. The checkbox listener is created once per inflated row and finds its item
 * through a position tag that is refreshed on every bind. Because of that, the selected state
 * lives in the item list and not in the views, and scrolling restores each checkbox from its item.
 */
package com.cymezo.core.idoctus.views.favoritos.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.favoritos.FavoritoFiltro;

import java.util.List;

public class FavoritosFiltroAdapter extends ArrayAdapter<FavoritoFiltro> {

    /**
     * Same list given to the superclass; the checkbox listener mutates its items in place.
     */
    private List<FavoritoFiltro> list;
    private LayoutInflater inflator;

    public FavoritosFiltroAdapter(Activity context, List<FavoritoFiltro> objects) {
        super(context, R.layout.list_item, objects);
        this.list = objects;
        inflator = context.getLayoutInflater();
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflator.inflate(R.layout.row_filtro_fav, null);
            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.texto);
            holder.icon = (ImageView) view.findViewById(R.id.icono);
            holder.chk = (CheckBox) view.findViewById(R.id.checkbox);
            holder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the position from the tag instead of capturing it, because this
                    // listener stays on the checkbox while the row is rebound to other positions.
                    int getPosition = (Integer) buttonView.getTag();
                    list.get(getPosition).setSelected(buttonView.isChecked());
                }
            });
            view.setTag(holder);
            // Besides the holder, each child view is also stored under its own id key, so callers
            // can fetch it from the row with getTag(id).
            view.setTag(R.id.title, holder.title);
            view.setTag(R.id.icono, holder.icon);
            view.setTag(R.id.checkbox, holder.chk);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Must come before setChecked below, because setChecked can fire the listener, and the
        // listener needs the current position to write to the right item.
        holder.chk.setTag(position);
        // An unmatched section value keeps this default icon; unlike the favourites list, it never
        // shows an empty icon.
        int imagen = R.drawable.icon_medicamentos;
        String seccionFav = list.get(position).getValue();
        if (seccionFav.equals("medicamento"))
            imagen = R.drawable.icon_medicamentos;
        else if (seccionFav.equals("principio activo")) {
            imagen = R.drawable.ico_pa_list;
        } else if (seccionFav.equals("patologia")) {
            imagen = R.drawable.icon_patologias;
        } else if (seccionFav.equals("docalert")) {
            imagen = R.drawable.icon_noticias_actualizacion;
        } else if (seccionFav.equals("multimedia")) {
            imagen = R.drawable.icon_multimedia;
        } else if (seccionFav.equals("aaos")) {
            imagen = R.drawable.ico_aaos_list;
        } else if (seccionFav.equals("herramientas") || seccionFav.equals("herra_html5")) {
            imagen = R.drawable.icon_herramientas;
        }
        holder.title.setText(list.get(position).getName());
        holder.icon.setImageResource(imagen);
        holder.chk.setChecked(list.get(position).isSelected());

        return view;
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById on each bind.
     */
    static class ViewHolder {
        protected TextView title;
        protected ImageView icon;
        protected CheckBox chk;
    }
}
