/*
 * Adapter that draws each LocalContenido of the search results as a list row. Each row shows the
 * display text in the GTAM primary color, an icon for the two known content types, the keywords as
 * a subtext that collapses when empty, and warning and alert icons driven by flags. It reads the
 * list instance given to its constructor directly for its count and items. Row ids are simply
 * positions.
 */
package com.cymezo.android.apps.idoctus.gtam.buscador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

public class SearchGtamAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    /**
     * The same list object the fragment passes in. Changes to that object show up here, but the
     * fragment builds a new adapter whenever it replaces the list.
     */
    private final ArrayList<LocalContenido> searchList;


    public SearchGtamAdapter(Context context, ArrayList<LocalContenido> searchList) {
        this.searchList = searchList;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalContenido contenido = searchList.get(position);

        // A row is inflated only when no recycled view is offered. Every bound field below is then
        // set on the reused view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_search_general, null);
        }

        TextView TextView01 = (TextView) convertView.findViewById(R.id.TextView01);
        TextView01.setText(contenido.getDisplayText());
        TextView01.setTextColor(ContextCompat.getColor(context,
                com.cymezo.android.apps.idoctus.gtam.R.color.colorGTAMPrimary));

        ImageView ivImagen = (ImageView) convertView.findViewById(R.id.icono);
        // Both patologias_v2 and seccion_3w use the same drawable.
        if (contenido.getNombreTipo().equals("patologias_v2")) {
            ivImagen.setImageResource(com.cymezo.android.apps.idoctus.gtam.R.drawable.menta_ic_patologias);
        } else if (contenido.getNombreTipo().equals("seccion_3w")) {
            ivImagen.setImageResource(com.cymezo.android.apps.idoctus.gtam.R.drawable.menta_ic_patologias);
        }

        TextView TextView02 = (TextView) convertView.findViewById(R.id.TextView02);
        TextView02.setTextColor(ContextCompat.getColor(context,
                com.cymezo.android.apps.idoctus.gtam.R.color.colorGTAMPrimary));

        formatoSubtexto(TextView02, contenido.getKeywords());

        ImageView advertencia  = (ImageView) convertView.findViewById(R.id.advertencia);
        // A flag equal to 1 shows the icon. Any other value hides it with GONE, so it takes no
        // space.
        if(contenido.getTieneAdvertencia() == 1) advertencia.setVisibility(View.VISIBLE);
        else advertencia.setVisibility(View.GONE);

        ImageView aviso = (ImageView) convertView.findViewById(R.id.aviso);
        if(contenido.getTieneAlerta() == 1) aviso.setVisibility(View.VISIBLE);
        else aviso.setVisibility(View.GONE);


        return convertView;
    }

    private void formatoSubtexto(TextView txt, String subtexto) {
        // Null or empty keywords hide the subtext, set its height to 0 and clear it, so a recycled
        // row shows no stale text. Non-empty keywords restore WRAP_CONTENT, because a recycled row
        // may still have height 0.
        if (subtexto == null || subtexto.length() == 0) {
            txt.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = txt.getLayoutParams();
            params.height = 0;
            txt.setLayoutParams(params);
            txt.setText("");
        } else {
            txt.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = txt.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            txt.setLayoutParams(params);
            txt.setText(subtexto);
        }
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return searchList.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across searches.
        return position;
    }

    @Override
    public void onClick(View view) {
    }

}
