/*
 * Feeds an ExpandableListView with string headers as groups and FiltroPresentaciones items as
 * children, looking up each group's children in the map by its header string. Each child row has a
 * checkbox bound to the item's selected flag. Checking a box first clears the rest of its group,
 * so the checkboxes leave at most one filter per group selected. The state lives in the shared
 * FiltroPresentaciones objects, and notifyDataSetChanged redraws the rows from them.
 */
package com.cymezo.core.idoctus.views.presentaciones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.presentaciones.FiltroPresentaciones;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<FiltroPresentaciones>> _listDataChild;

	public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<FiltroPresentaciones>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Each header must have a list in the map, because HashMap.get returns null for a missing
		// key and this chained call then throws.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final FiltroPresentaciones childText = (FiltroPresentaciones) getChild(groupPosition, childPosition);
		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so a new row is inflated on every call and each checkbox
		// listener belongs to one item only.
		convertView = infalInflater.inflate(R.layout.list_item, null);
		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
		txtListChild.setText(childText.getNombre());
		CheckBox btn_check = (CheckBox) convertView.findViewById(R.id.check_item);
		// The checked state is set before the listener is attached, so binding the row does not
		// run the group-clearing logic.
		btn_check.setChecked(childText.isSelected());
		btn_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Clearing the whole group before setting this item makes the boxes behave like
				// radio buttons. With three filters and the second selected, checking the third
				// clears all three, sets the third, and notifyDataSetChanged redraws the second as
				// unchecked. Unchecking also clears the group, leaving no filter selected.
				clearAllChecksInGroup(groupPosition);
				childText.setSelected(isChecked);
				notifyDataSetChanged();
			}
		});
		btn_check.setChecked(childText.isSelected());

		return convertView;
	}

	/**
	 * Sets selected to false on every child of the group, going through getChild so it changes the
	 * same objects the rows are bound to.
	 */
	public void clearAllChecksInGroup(int groupPosition){
		int childCount = this.getChildrenCount(groupPosition);
		for(int i=0; i<childCount; i++){
			FiltroPresentaciones filter = (FiltroPresentaciones)this.getChild(groupPosition, i);
			filter.setSelected(false);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		lblListHeader.setText(headerTitle);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.group_indicator);
		// The arrow icon is set on every bind because a recycled convertView may come from a group
		// in the other expanded state.
		int imageResourceId = isExpanded ? R.drawable.icon_flecha_desplagada_small : R.drawable.flecha_siguiente;
		imageView.setImageResource(imageResourceId);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
