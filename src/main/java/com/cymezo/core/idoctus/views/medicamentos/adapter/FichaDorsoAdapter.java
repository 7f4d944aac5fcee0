/*
 * Builds the rows of a medicine detail list from MedicamentDetail items. Each item is either a
 * section header, drawn with row_cabecera and its header text, or an entry, drawn with
 * row_epigrafe, its text and an arrow icon. Count, item lookup and id all come from the adapter's
 * own list, with the position as the id. The arrow is hidden for "generico" entries and for
 * "categoria" or "atc" entries whose parent id is empty.
 */
package com.cymezo.core.idoctus.views.medicamentos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentDetail;

import java.util.ArrayList;

public class FichaDorsoAdapter extends ArrayAdapter<MedicamentDetail> {

	private Context context;
    private LayoutInflater inflater;
    private ArrayList<MedicamentDetail> medicamentDetail = new ArrayList<MedicamentDetail>();
    
    public FichaDorsoAdapter(Context context, int resources, ArrayList<MedicamentDetail> detail) {
    	super(context, resources, detail);

    	this.medicamentDetail = detail;
        this.context = context;      
        // Fetched once here and reused by every getView call.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    
	@Override
	public int getCount() {
		return this.medicamentDetail.size();
	}


	@Override
	public MedicamentDetail getItem(int position) {
		return this.medicamentDetail.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list order changes.
		return position;
	}
	

	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View fila;
    	
    	// convertView is ignored and a new row is inflated on every call, because header and entry
    	// rows use different layouts.
    	MedicamentDetail information = medicamentDetail.get(position);
    	
    	if (information.isCabecera()) {
    		fila = inflater.inflate(R.layout.row_cabecera, null);
    		TextView cabecera = (TextView) fila.findViewById(R.id.TextView01);
    		cabecera.setText(information.getCabecera());
    	}    		
    	else {
    		fila = inflater.inflate(R.layout.row_epigrafe, parent, false);
            TextView epigrafe = (TextView) fila.findViewById(R.id.TextView01);
            epigrafe.setText(information.getTexto());
            
            ImageView arrow = (ImageView)fila.findViewById(R.id.flecha);
            
            // For example, tipo "atc" with an empty parent id hides the arrow, while tipo "atc"
            // with a non-empty parent id shows it. A null tipo or parent id would throw here.
            if (information.getTipo().equals("generico"))
            	arrow.setVisibility(View.GONE);
            else if (information.getTipo().equals("categoria") && information.getIdParent().equals("")) 
            	arrow.setVisibility(View.GONE);
            else if (information.getTipo().equals("atc") && information.getIdParent().equals("")) 
            	arrow.setVisibility(View.GONE);
            else
            	arrow.setVisibility(View.VISIBLE);
    	}
    	    		
    	return fila;
    }
}
