/*
 * This list adapter shows each Especialidad's name in the TextView01 view of R.layout.row. The
 * count and the items come from the list passed to the constructor.
 */
package com.cymezo.core.idoctus.views.docalerts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.Especialidad;

import java.util.List;

public class EspecialidadesAdapter extends ArrayAdapter<Especialidad> {
		private final Context context;
		private final List<Especialidad> especList;

		public EspecialidadesAdapter(Context context, int resource, List<Especialidad> objects) {
			super(context, resource, objects);
			this.context	= context;
			this.especList	= objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so scrolling reuses
			// no views.
			View rowView = inflater.inflate(R.layout.row, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.TextView01);
			textView.setText(especList.get(position).getEspecialidad());
			return rowView;
		}
		
		@Override
		public int getCount() {
			return especList.size();
		}
		
		@Override
		public Especialidad getItem(int position) {
			return especList.get(position);
		}
	 
}
