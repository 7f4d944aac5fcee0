/*
 * Feeds a DCFragment spinner with drug presentations, each shown as its administration followed by
 * optional concentration and volume. The list is kept by reference, observer registration does
 * nothing, and ids are positions. Both the closed view and the dropdown rows are built by the same
 * row_spinner inflation.
 */
package com.cymezo.android.apps.id2.ui.dosisped.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.dosisped.Presentation;
import com.cymezo.android.apps.id2.ui.dosisped.fragment.DCFragment;

import java.util.List;

public class PresentationAdapter implements SpinnerAdapter {

    private List<Presentation> data;
    private DCFragment dcFragment;

    public PresentationAdapter(List<Presentation> data, DCFragment dcFragment) {
        this.data = data;
        this.dcFragment = dcFragment;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Presentation getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return android.R.layout.simple_spinner_dropdown_item;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored; the fragment must be
        // attached so that getActivity is not null.
        View row = dcFragment.getActivity().getLayoutInflater().inflate(R.layout.row_spinner, null);
        TextView text = (TextView) row.findViewById(R.id.TextView01);

        row.setTag(text);

        String concentracion = "";
        String volumen = "";
        // A value of -1 marks a missing concentration or volume. For example, "Oral" with 100 mg
        // and 5 ml gives "Oral 100 mg / 5 ml". With the concentration missing it gives "Oral  / 5
        // ml", because the slash is still appended to the empty concentration.
        if (getItem(position).getConcentration() != -1) {
            concentracion = formateoNumero(getItem(position).getConcentration());
            concentracion += " " + getItem(position).getConcentrationUnit();
        }
        if (getItem(position).getVolume() != -1) {
            volumen = formateoNumero(getItem(position).getVolume()) + " " + getItem(position).getVolumeUnit();
            concentracion += " / " + volumen;
        }

        text.setText(getItem(position).getAdministration() + " " + concentracion);
        return row;
    }

    // Quita los ceros finales y el punto decimal sobrante
    private String formateoNumero(float numero) {
        String str = Float.toString(numero);
        while (str.endsWith("0")) {
            str = str.substring(0, str.length() - 1);
        }
        if (str.endsWith(".")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
