/*
 * Renders each Especialidad as a one-line row by inflating the row layout and writing
 * getEspecialidad() into its TextView01. Count and items are read from the list passed to the
 * constructor, which the adapter keeps by reference rather than copying.
 */
package com.cymezo.android.apps.id2.ui.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.model.entities.Especialidad;

import java.util.List;

public class EspecialidadesAdapter extends ArrayAdapter<Especialidad>{
    private final Context context;
    private final List<Especialidad> especList;

    public EspecialidadesAdapter(Context context, int resource, List<Especialidad> objects) {
        super(context, resource, objects);
        this.context = context;
        this.especList = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // convertView is ignored, so a new row is inflated on every call instead of being reused.
        // attachToRoot is false because the list view attaches the returned row itself.
        View rowView = inflater.inflate(R.layout.row, parent, false);
        TextView textView01 = (TextView) rowView.findViewById(R.id.TextView01);

        textView01.setText(especList.get(position).getEspecialidad());

        return rowView;
    }

    @Override
    public int getCount() {
        // The size comes from the stored list reference, so it matches what getView and getItem
        // index into.
        return this.especList.size();
    }


    @Override
    public Especialidad getItem(int position) {
        return this.especList.get(position);
    }


}
