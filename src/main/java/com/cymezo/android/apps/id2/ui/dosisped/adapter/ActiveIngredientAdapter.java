/*
 * Feeds a DCFragment spinner with a list of active ingredients, showing each name in a row_spinner
 * row for both the closed spinner and its dropdown. The list is kept by reference and observer
 * registration does nothing, so the spinner receives no change notifications from this adapter.
 */
package com.cymezo.android.apps.id2.ui.dosisped.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.dosisped.ActiveIngredient;
import com.cymezo.android.apps.id2.ui.dosisped.fragment.DCFragment;

import java.util.List;

public class ActiveIngredientAdapter implements SpinnerAdapter {
    List<ActiveIngredient> data;
    private DCFragment dcFragment;

    public ActiveIngredientAdapter(List<ActiveIngredient> data, DCFragment dcFragment) {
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
    public ActiveIngredient getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, which is why hasStableIds reports false.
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
        // This returns true when the list is empty.
        return data.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A new row is inflated on every call and convertView is ignored. The inflater comes from the
     * fragment's activity, so the fragment must be attached while the spinner draws.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = dcFragment.getActivity().getLayoutInflater().inflate(R.layout.row_spinner, null);
        TextView text = (TextView) row.findViewById(R.id.TextView01);

        // The tag holds the TextView, but this method never reads it back.
        row.setTag(text);

        text.setText(getItem(position).getName());
        return row;
    }
}
