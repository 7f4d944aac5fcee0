/*
 * Binds expert answer objects to list rows, writing each item's title into the TextView01 view of
 * the row layout.
 */
package com.cymezo.android.apps.idoctus.acne.views.respuestas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;

import java.util.ArrayList;
import java.util.List;

public class RespuestasAdapter extends ArrayAdapter<RespuestasExpertas> {

    private final Context context;
    private List<RespuestasExpertas> documentos = new ArrayList<>();

    public RespuestasAdapter(Context context, int textViewResourceId, List<RespuestasExpertas> documentos) {
        super(context, textViewResourceId, documentos);
        this.documentos = documentos;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // New rows always use R.layout.row. The textViewResourceId given to the constructor is
        // only handed to the superclass and is not used here.
        if (v== null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row, null);
        }

        // position indexes the list passed to the constructor. It stays within range because
        // ArrayAdapter reports its count from that same list.
        RespuestasExpertas respuesta = documentos.get(position);
        TextView textView = v.findViewById(R.id.TextView01);
        textView.setText(respuesta.getTitle());

        return v;
    }

}
