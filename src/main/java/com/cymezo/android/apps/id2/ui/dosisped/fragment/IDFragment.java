/*
 * Lists the inhalated drugs read from InhalatedDataSource and opens DoseDetailActivity for the
 * tapped one. The list is loaded once per view creation: onCreateView opens the data source, reads
 * every row into a List, wraps it in InhalatedArrayAdapter and closes the source before returning
 * the view. The banner view found there is passed to getBanners in onActivityCreated, which the
 * fragment lifecycle runs after onCreateView, so banner is already assigned.
 */
package com.cymezo.android.apps.id2.ui.dosisped.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.dosisped.InhalatedDataSource;
import com.cymezo.android.apps.id2.model.entities.dosisped.InhalatedDrug;
import com.cymezo.android.apps.id2.ui.dosisped.DoseDetailActivity;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.List;

public class IDFragment extends IdoctusFragment {
	
	private static final String TAG = "IDFragment";
	
	private ListView lista;
	private BannerView banner;

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// SDFragment passes this same path string, so both pediatric-dose lists make the same
		// banner request.
		getBanners(banner, "/Herramientas/DosisPediatrica", null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inhalated_dosis_fragment, container, false);

		InhalatedDataSource dataSource = new InhalatedDataSource(getActivity());
		dataSource.open();

		// All rows are read here while the source is open; the adapter keeps this list, so nothing
		// is queried again when rows are drawn.
		List<InhalatedDrug> inhalacionesDrug = dataSource.getAllInhalatedDrugs();
		
		InhalatedArrayAdapter adapter = new InhalatedArrayAdapter(getActivity(), inhalacionesDrug);

		lista = (ListView) view.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);
		lista.setAdapter(adapter);
		
		// Closing comes after the read and after the adapter is attached, since the list already
		// holds every drug.
		dataSource.close();
		
		banner = (BannerView) view.findViewById(R.id.banner_view);
        return view;
    }
	
	/**
	 * Built when the fragment is constructed, but it only reads lista on a tap, by which time
	 * onCreateView has assigned it.
	 */
	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			InhalatedDrug drug = (InhalatedDrug) lista.getAdapter().getItem(position);
			
			Intent intent = new Intent(getActivity(), DoseDetailActivity.class);
			// SDFragment sends special drugs under these same two keys, so DoseDetailActivity gets
			// either kind of drug as a title and a text.
			intent.putExtra("inhalated_drug_title", drug.getDrug());
			intent.putExtra("inhalated_drug_text", drug.getText());
			
			startActivity(intent);
		}
	};

    /**
     * Keeps the same list it hands to ArrayAdapter, so getItem in the click handler and getView
     * here index the same rows.
     */
    public class InhalatedArrayAdapter extends ArrayAdapter<InhalatedDrug> {
        private final Context context;
        private final List<InhalatedDrug> values;

        public InhalatedArrayAdapter(Context context, List<InhalatedDrug> values) {
            super(context, R.layout.row, values);
            this.context = context;
            this.values = values;
        }

        /**
         * Inflates a new R.layout.row on every call and puts only the drug name at position into
         * TextView01.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.TextView01);


            textView.setText(values.get(position).getDrug());

            return rowView;
        }
    }
}
