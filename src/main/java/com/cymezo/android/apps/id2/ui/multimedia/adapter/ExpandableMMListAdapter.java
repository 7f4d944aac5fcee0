/*
 * Feeds an expandable list of multimedia filters: each HeaderFiltro is a group, and its children
 * are the FiltroMultimedia list stored in the map under that header's title. Group rows show the
 * title, an active marker and an expand arrow, while child rows show a name and a checkbox.
 * Checking a box first clears every other child of the same group, so at most one filter per group
 * is selected, and then the list is redrawn to match. Selection lives in the FiltroMultimedia
 * objects themselves, so the caller reads the chosen filters from the same lists it passed in.
 */
package com.cymezo.android.apps.id2.ui.multimedia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.multimedia.FiltroMultimedia;
import com.cymezo.android.apps.id2.model.entities.multimedia.HeaderFiltro;

import java.util.HashMap;
import java.util.List;

public class ExpandableMMListAdapter extends BaseExpandableListAdapter {


        private Context _context;
        private List<HeaderFiltro> _listDataHeader;
        /**
         * Children are keyed by header title. Every header's title must be a key here, or the
         * count and lookups fail on a null map value. Headers with equal titles share one child
         * list.
         */
        private HashMap<String, List<FiltroMultimedia>> _listDataChild;

        public ExpandableMMListAdapter(Context context, List<HeaderFiltro> listDataHeader,
                                       HashMap<String, List<FiltroMultimedia>> listChildData) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is found by the group's title, not by its position.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition).getTitle())
                    .size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition).getTitle())
                    .get(childPosititon);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, and hasStableIds is false, so the list does not track rows
            // across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            HeaderFiltro headerTitle = (HeaderFiltro) getGroup(groupPosition);
            // Group rows are recycled, and every field below is reset on each call.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group,
                        null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(R.id.lblListHeader);
            lblListHeader.setText(headerTitle.getTitle());

            ImageView mIActive = (ImageView) convertView
                    .findViewById(R.id.active_indicator);
            if(headerTitle.isActive()){
                mIActive.setVisibility(View.VISIBLE);
            }else {
                mIActive.setVisibility(View.GONE);
            }

            ImageView mIndicator = (ImageView) convertView
                    .findViewById(R.id.group_indicator);
            // Shows the down arrow when the group is expanded and the forward arrow when it is
            // collapsed.
            mIndicator.setImageResource(isExpanded ? R.drawable.icon_flecha_desplagada_small : R.drawable.flecha_siguiente);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            final FiltroMultimedia childText = (FiltroMultimedia) getChild(groupPosition,
                    childPosition);
            // Child rows are inflated fresh on each call, so a listener from an earlier bind is
            // never left on the checkbox.
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item,
                    null);

            final TextView txtListChild = (TextView) convertView
                    .findViewById(R.id.lblListItem);
            txtListChild.setText(childText.getNombre());

            final CheckBox mCBItem = (CheckBox) convertView.findViewById(R.id.check_item);
            // The state is set before the listener is attached, so binding the row does not fire
            // it.
            mCBItem.setChecked(childText.isSelected());
            mCBItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Only one item per group can stay selected
                    clearAllChecksInGroup(groupPosition);
                    // Example: in a group of three with child 0 selected, checking child 2 clears
                    // all three and then sets child 2, which leaves only child 2 selected.
                    // Unchecking child 2 leaves none selected.
                    childText.setSelected(isChecked);
                    // Redraws every row so the cleared checkboxes in the group show as unchecked.
                    notifyDataSetChanged();
                }
            });
            mCBItem.setChecked(childText.isSelected());
            return convertView;
        }

    /**
     * Marks every child of the group as unselected. The count comes through getChildrenCount, so
     * the same title-key rule applies.
     */
    public void clearAllChecksInGroup(int groupPosition) {
        for( int i = 0; i < getChildrenCount(groupPosition); i++) {
            FiltroMultimedia child = (FiltroMultimedia) getChild(groupPosition, i);
            child.setSelected(false);
        }
    }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows report as not selectable, so the checkbox, not the row, carries the
            // choice.
            return false;
        }
}
