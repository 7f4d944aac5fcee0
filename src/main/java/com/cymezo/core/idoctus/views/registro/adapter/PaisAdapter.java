package com.cymezo.core.idoctus.views.registro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Pais;

import java.util.ArrayList;

/**
 * Adapter over a list of Pais. It keeps the same list object the caller passed in, so getCount and
 * getItem read that list directly.
 */
public class PaisAdapter  extends ArrayAdapter<Pais> {

	private LayoutInflater inflater;
	private ArrayList<Pais> paises = new ArrayList<Pais>();
	private Context context;

	public PaisAdapter(Context context, int textViewResourceId,
                       ArrayList<Pais> patologiasFrecuentes) {
		super(context, textViewResourceId, patologiasFrecuentes);
		// Same reference as the superclass list, so items the caller changes in that list show
		// here without copying.
		this.paises = patologiasFrecuentes;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return paises.size();
	}

	public long getItemId(int position) {
		return position;
	}


	public Pais getItem(int position) {
		return paises.get(position);
	}


	// Here we use a getView(...) method and DON'T make use of the
	// ViewHolder pattern which WOULD improve performance!
	public View getView(int position, View convertView, ViewGroup parent) {

		// Position must be from 0 to size minus 1, or get throws IndexOutOfBoundsException.
		Pais patologia = paises.get(position);

		// Get a View that displays this data for the specified position
		// in the data set. You can either create a View manually or inflate it from an XML layout file.
		View mView = inflater.inflate(R.layout.row_especialidad, null);

		TextView name = (TextView)mView.findViewById(R.id.TextView01);
		final String pacname = patologia.getNombre();
		name.setText(pacname);
		// Checked rows get a highlighted background with white text, and the colour depends on the
		// application name.
		if(patologia.isChecked()){

			String appName = Utils.getApplicationName(context);

			// Only an exact, case-sensitive match gets the brown background. Any other name gets
			// blue. appName must be non-null here, or equals throws.
			if (appName.equals("com.taldedor.android.stwidoctus.idoctussemi") )
				name.setBackgroundResource(R.drawable.background_brow_4);
			else
				name.setBackgroundResource(R.drawable.background_blue_4);
			name.setTextColor(Color.WHITE);
		}

		// This runs after the checked branch, so a row that is both checked and disabled ends up
		// grey.
		if(patologia.isDisabled()){
			name.setBackgroundResource(R.drawable.background_medium_grey);
			name.setTextColor(Color.WHITE);
		}

		return mView;
	}
}
