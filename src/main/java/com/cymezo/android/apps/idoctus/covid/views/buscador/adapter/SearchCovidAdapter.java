/*
 * Adapts a list of search results to rows of an Android ListView, one row per LocalContenido.
 * getView recycles or inflates a row, then binds the title, a type icon, optional keywords and two
 * flag images from the item at that position. The icon is first chosen from the item's type and
 * can then be replaced by a drawable named by the item itself. Each bind sets every view's
 * visibility and text again, because a recycled row still holds whatever the previous item left in
 * it.
 */
package com.cymezo.android.apps.idoctus.covid.views.buscador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.views.buscador.BuscadorCovidFragment;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

/**
 * Adaptador personalizado para el buscador
 *
 */

public class SearchCovidAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "SearchCovidAdapter";

    /**
     * Stored as passed in, so getCount and getItem always read the caller's current list.
     */
    private final ArrayList<LocalContenido> searchList;

    private final Context context;

    public SearchCovidAdapter(Context context, ArrayList<LocalContenido> searchList) {
        this.searchList = searchList;
        this.context = context;
    }

    /**
     * The row is reused when convertView is given. Otherwise row_search_general is inflated
     * without a parent, and the views inside it are looked up by id on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        LocalContenido contenido = searchList.get(position);

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_search_general, null);
        }
        TextView txtDisplayText = (TextView) v.findViewById(R.id.TextView01);
        txtDisplayText.setText(contenido.getDisplayText());
        ImageView iconoTipo = (ImageView) v.findViewById(R.id.icono);
        // The type icon depends on getTipoVinculante. A docalerts item is also matched by its
        // nombreTipo "docalerts", whatever its type value. Any unmatched type falls through to the
        // vademecum icon.
        if (contenido.getTipoVinculante() == BuscadorCovidFragment.TIPOLOGIA_MEDICAMENTO) {
            iconoTipo.setImageResource(R.drawable.ic_acne_medicamento);
        } else if (contenido.getTipoVinculante() == BuscadorCovidFragment.TIPOLOGIA_HERRAMIENTAS) {
            iconoTipo.setImageResource(R.drawable.ic_dosificadora);
        } else if (contenido.getTipoVinculante() == BuscadorCovidFragment.TIPOLOGIA_DOCALERTS
                || "docalerts".equals(contenido.getNombreTipo())) {
            iconoTipo.setImageResource(R.drawable.ic_puesta_al_dia);
        } else if (contenido.getTipoVinculante() == BuscadorCovidFragment.TIPOLOGIA_DOCUMENTOS) {
            // Within documents, nombreTipo selects between the documentation and
            // patient-information icons. Any other name falls back to the vademecum icon.
            if (contenido.getNombreTipo().equals("documentos_documentacion")) {
                iconoTipo.setImageResource(R.drawable.ic_documentacion);
            } else if (contenido.getNombreTipo().equals("documentos_info_paciente")) {
                iconoTipo.setImageResource(R.drawable.ic_informacion);
            } else {
                iconoTipo.setImageResource(R.drawable.ic_acne_vademecum);
            }
        } else if (contenido.getTipoVinculante() == BuscadorCovidFragment.TIPOLOGIA_RESPUESTAS) {
            iconoTipo.setImageResource(R.drawable.ic_respuestas);
        } else {
            iconoTipo.setImageResource(R.drawable.ic_acne_vademecum);
        }

        try {
            if (contenido.getIcono() != null) {
                // getIcono is resolved as a drawable resource name in this app's package. For
                // example, the name "ic_respuestas" would yield that drawable's id.
                int idIcono = context.getResources().getIdentifier(contenido.getIcono(), "drawable", context.getPackageName());
                // getIdentifier returns 0 when no such drawable exists, so in that case the type
                // icon chosen above stays. Any exception is only logged at debug level.
                if (idIcono != 0) {
                    iconoTipo.setImageResource(idIcono);
                }
            }
        } catch (Exception e) {
            LogIdoctus.d(TAG, "No se pudo obtener la imagen '" + contenido.getIcono() + "' para el item: " + contenido.getTexto() + " del buscador.");
        }

        TextView txtKeywords = (TextView) v.findViewById(R.id.TextView02);
        // Keywords show only when the flag equals exactly 1 and formatoSubtexto finds non-empty
        // text.
        if (contenido.getMostrarKeywords() == 1) {
            formatoSubtexto(txtKeywords, contenido.getKeywords());
        } else {
            // INVISIBLE alone would still reserve the line's space, so the height is set to 0 to
            // collapse it. The text is also cleared so a recycled row shows nothing stale.
            txtKeywords.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = txtKeywords.getLayoutParams();
            params.height = 0;
            txtKeywords.setLayoutParams(params);
            txtKeywords.setText("");
        }

        ImageView advertencia = (ImageView) v.findViewById(R.id.advertencia);
        // The warning and alert images are set to VISIBLE or GONE on every bind, only for a flag
        // value of exactly 1, so a reused row never keeps the previous item's markers.
        if (contenido.getTieneAdvertencia() == 1) {
            advertencia.setVisibility(View.VISIBLE);
        } else {
            advertencia.setVisibility(View.GONE);
        }

        ImageView aviso = (ImageView) v.findViewById(R.id.aviso);
        if (contenido.getTieneAlerta() == 1) {
            aviso.setVisibility(View.VISIBLE);
        } else {
            aviso.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * A null or empty string collapses the view to height 0 and clears it. Otherwise the view is
     * restored to WRAP_CONTENT height, which undoes an earlier collapse on a recycled row.
     */
    private void formatoSubtexto(TextView txtSubtexto, String contenido) {
        if (contenido != null && contenido.length() != 0) {
            txtSubtexto.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = txtSubtexto.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            txtSubtexto.setLayoutParams(params);
            txtSubtexto.setText(contenido);
        } else {
            txtSubtexto.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = txtSubtexto.getLayoutParams();
            params.height = 0;
            txtSubtexto.setLayoutParams(params);
            txtSubtexto.setText("");
        }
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
        // The position doubles as the id, so ids are stable only while the list order does not
        // change.
        return position;
    }


    public void onClick(View v) {

    }
}
