/*
 * Adapts a list of Especialidad into rows that show the specialty name, with a highlighted
 * background when it is checked and a grey one when it is disabled.
 */
package com.cymezo.core.idoctus.views.perfil.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;

import java.util.ArrayList;

public class EspecialidadesAdapter extends ArrayAdapter<Especialidad> {

		private LayoutInflater inflater;
		private ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();

		private Context context;

		public EspecialidadesAdapter(final Context context, final int textViewResId,
				ArrayList<Especialidad> especialidades) {
			super(context, textViewResId, especialidades);
			// Keeps the same list that was passed to the superclass, and getCount, getItem and
			// getView read it directly.
			this.especialidades = especialidades;
			this.context = context;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return especialidades.size();
		}

		@Override
		public Especialidad getItem(int position) {
			return especialidades.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public android.view.View getView(int position, View convertView, ViewGroup parent) {
			Especialidad especialidad = especialidades.get(position);
			View view = null;

			// A new row is inflated on every call and convertView is ignored, so rows are never
			// reused.
			view = inflater.inflate(R.layout.row_especialidad, null);

			TextView buttonText = (TextView)view.findViewById(R.id.TextView01);

			buttonText.setText(especialidad.getEspecialidad());
			if (especialidad.isChecked()) {
				// The checked highlight depends on the application name: one specific name gets
				// the brown background, and all others get the blue one.
				if (Utils.getApplicationName(context).equals("com.taldedor.android.stwidoctus.idoctussemi")) {
					buttonText.setBackgroundResource(R.drawable.background_brow_4);
				} else {
					buttonText.setBackgroundResource(R.drawable.background_blue_4);
				}
				buttonText.setTextColor(Color.WHITE);
			}

			// Applied after the checked style, so a disabled item shows grey even when it is
			// checked.
			if(especialidad.isDisabled()) {
				buttonText.setBackgroundResource(R.drawable.background_medium_grey);
				buttonText.setTextColor(Color.WHITE);
			}
			return view;
		}
	}
