/*
 * Renders each Tool as a two-line row in the notes row layout, with the tool name as the title and
 * its description as the content. getView, getCount and getItem all index the same list that was
 * handed to the constructor.
 */
package com.cymezo.android.apps.id2.ui.tools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.tools.Tool;

import java.util.List;

public class ToolsAdapter extends ArrayAdapter<Tool>{
    private final Context context;
    private final List<Tool> toolsList;

    public ToolsAdapter(Context context, int resource, List<Tool> objects) {
        super(context, resource, objects);
        this.context = context;
        this.toolsList = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // The notes row layout is reused for tools: title_nota holds the name and content_nota the
        // description.
        View rowView = inflater.inflate(R.layout.row_notas, parent, false);
        TextView textViewName = (TextView) rowView.findViewById(R.id.title_nota);
        textViewName.setText(toolsList.get(position).getName());
        TextView textViewDescription= (TextView) rowView.findViewById(R.id.content_nota);
        textViewDescription.setText(toolsList.get(position).getDescription());
        // Integer.MAX_VALUE lifts any line limit the layout sets on the content view, so long
        // descriptions are shown in full rather than cut off.
        textViewDescription.setMaxLines(Integer.MAX_VALUE);

        return rowView;
    }

    @Override
    public int getCount() {
        // The count comes from the stored list, the same one that getView and getItem index into.
        return this.toolsList.size();
    }


    @Override
    public Tool getItem(int position) {
        return this.toolsList.get(position);
    }


}
