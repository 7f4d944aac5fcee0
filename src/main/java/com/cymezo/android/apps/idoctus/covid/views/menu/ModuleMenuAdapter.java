/*
 * Adapts a list of NavHome entries to a ListView, picking each row's layout from the entry's row
 * type. getView inflates a new row on every call: "icono_texto" rows get a drawable and a title,
 * "herramienta" rows get a title and a subtitle, and all others get a title only. Holder views
 * that the chosen layout does not set stay null, and the null checks after the branches decide
 * which fields are filled.
 */
package com.cymezo.android.apps.idoctus.covid.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.List;

public class ModuleMenuAdapter extends ArrayAdapter<NavHome> {
    private static final String TAG = ModuleMenuAdapter.class.getSimpleName();

    private final Context context;
    /**
     * This is the same list passed to the superclass; getCount, getItem and getView read it
     * directly.
     */
    private final List<NavHome> items;

    public ModuleMenuAdapter(Context context, int resource, List<NavHome> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolderItem holder = null;

        // Cada fila se infla según su tipo, sin reutilizar la vista anterior
        NavHome item = items.get(position);
        if ("icono_texto".equals(item.getTipoFila())) {
            row = inflater.inflate(R.layout.row_buscador,
                    parent, false);
            holder = new ViewHolderItem();

            holder.imagen = (ImageView) row.findViewById(R.id.ImageView01);

            holder.title = (TextView) row.findViewById(R.id.TextView01);
            row.setTag(holder);
        }else if ("herramienta".equals(item.getTipoFila())) {
            row = inflater.inflate(R.layout.row_notas,
                    parent, false);
            holder = new ViewHolderItem();

            holder.title = (TextView) row.findViewById(R.id.title_nota);
            holder.content = (TextView) row.findViewById(R.id.content_nota);
            row.setTag(holder);
        } else {
            row = inflater.inflate(R.layout.row_especialidad,
                    parent, false);
            holder = new ViewHolderItem();
            holder.title = (TextView) row.findViewById(R.id.TextView01);
            row.setTag(holder);
        }

        // Asignamos el título y, si lo hay, el subtítulo
        holder.title.setText(item.getTitulo());
        if (holder.content != null)
            holder.content.setText(item.getSubtitulo());


        if (holder.imagen != null) {
            // The drawable is looked up by name at runtime. getIdentifier returns 0 when no
            // drawable has that name, and any exception is logged with the name and leaves the row
            // without an image.
            try {
                int idDrawable = context.getResources()
                        .getIdentifier(item.getImageName(), "drawable", context.getPackageName());
                holder.imagen.setImageResource(idDrawable);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al asignar la imagen: " + item.getImageName());
            }
        }
        return row;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavHome getItem(int position) {
        return items.get(position);
    }

    /**
     * Holds one row's views; a field stays null when the chosen layout does not provide it, for
     * example imagen outside "icono_texto" rows.
     */
    static class ViewHolderItem {
        ImageView imagen;
        TextView title;
        TextView content;
    }
}
