/*
 * Adapter that draws each AaosIndex entry as a row_aaos row with its title. The aaosIcon shows
 * only for entries that are content rather than a further level.
 */
package com.cymezo.android.apps.id2.ui.multimedia.aaos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.aaos.AaosIndex;

import java.util.ArrayList;
import java.util.List;

public class AaosIndexAdapter  extends ArrayAdapter<AaosIndex> {
    private final Context context;
    private List<AaosIndex> indexList =new ArrayList<>();

    public AaosIndexAdapter(Context context, int textViewResourceId,List<AaosIndex> objects) {
        super(context, textViewResourceId, objects);
        this.indexList = objects;
        this.context=context ;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled row is offered.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_aaos, null);
        }
        AaosIndex indexItems = indexList.get(position);
        TextView titulo = convertView.findViewById(R.id.TextView01);
        titulo.setText(indexItems.getTitulo());
        ImageView aaosIcon = convertView.findViewById(R.id.aaosIcon);
        // Both branches set visibility, since a recycled row may come from an entry of the other
        // kind.
        if(indexItems.isContenido()){
            aaosIcon.setVisibility(View.VISIBLE);
        }else {
            aaosIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

}
