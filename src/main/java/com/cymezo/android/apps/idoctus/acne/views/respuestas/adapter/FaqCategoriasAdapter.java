/*
 * Binds a list of FAQ category objects to list rows, writing each category's title into the
 * TextView01 view of the layout id passed to the constructor.
 */
package com.cymezo.android.apps.idoctus.acne.views.respuestas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.covid.io.model.FaqCategoria;

import java.util.ArrayList;
import java.util.List;

public class FaqCategoriasAdapter extends ArrayAdapter<FaqCategoria> {
    private final Context context;
    /**
     * Holds the same list reference the superclass was given, and getView indexes it by the
     * position the list view asks for.
     */
    private List<FaqCategoria> categorias = new ArrayList<>();
    private int resourceID;

    public FaqCategoriasAdapter(Context context, int textViewResourceId, List<FaqCategoria> categorias) {
        super(context, textViewResourceId, categorias);
        this.categorias = categorias;
        this.context = context;
        this.resourceID = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled row is reused as it is. Only a missing row is inflated from resourceID, and
        // it is inflated without being attached to a parent.
        if (v== null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resourceID, null);
        }

        FaqCategoria faq = categorias.get(position);

        // The row layout must contain a TextView with id TextView01, or findViewById returns null
        // and setText fails.
        TextView textView = v.findViewById(R.id.TextView01);
        textView.setText(faq.getTitulo());
        return v;
    }

}
