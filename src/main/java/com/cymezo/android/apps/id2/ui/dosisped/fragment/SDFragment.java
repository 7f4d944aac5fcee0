/*
 * Lists the special drugs read from SpecialDataSource and opens DoseDetailActivity for the one
 * tapped. onCreateView does all the loading: it opens the source, reads every SpecialDrug,
 * attaches SpecialArrayAdapter and the click listener to the ListView, then closes the source.
 * onActivityCreated, which the lifecycle runs after onCreateView, uses the banner view found there
 * to request banners.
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
import com.cymezo.android.apps.id2.model.db.dosisped.SpecialDataSource;
import com.cymezo.android.apps.id2.model.entities.dosisped.SpecialDrug;
import com.cymezo.android.apps.id2.ui.dosisped.DoseDetailActivity;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.List;

public class SDFragment extends IdoctusFragment {

    protected static final String TAG = "SDFragment";

    private ListView lista;
    private BannerView banner;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same path string as IDFragment, so both dose lists ask for banners under one section.
        getBanners(banner, "/Herramientas/DosisPediatrica", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_dosis_fragment, container, false);

        SpecialDataSource dataSource = new SpecialDataSource(getActivity());
        dataSource.open();

        // Despite its name, inhalacionesDrug holds SpecialDrug rows; it is read in full before the
        // source is closed below.
        List<SpecialDrug> inhalacionesDrug = dataSource.getAllSpecialDrugs();

        SpecialArrayAdapter adapter = new SpecialArrayAdapter(getActivity(), inhalacionesDrug);

        lista = (ListView) view.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);
        // The listener is set before the adapter; both are in place before the view is returned,
        // so order between them does not matter to taps.
        lista.setAdapter(adapter);

        dataSource.close();

        banner = (BannerView) view.findViewById(R.id.banner_view);
        return view;
    }

    /**
     * Created with the fragment instance; it reads lista only when a row is tapped, after
     * onCreateView has set it.
     */
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SpecialDrug drug = (SpecialDrug) lista.getAdapter().getItem(position);

            Intent intent = new Intent(getActivity(), DoseDetailActivity.class);
            // The extras use the inhalated_drug keys on purpose-free reuse: IDFragment sends the
            // same names, so DoseDetailActivity reads one pair of keys for both drug kinds.
            intent.putExtra("inhalated_drug_title", drug.getDrug());
            intent.putExtra("inhalated_drug_text", drug.getText());

            startActivity(intent);
        }
    };

    /**
     * Holds the list also given to the base ArrayAdapter, which supplies the count and getItem
     * results.
     */
    public class SpecialArrayAdapter extends ArrayAdapter<SpecialDrug> {
        private final Context context;
        private final List<SpecialDrug> values;

        public SpecialArrayAdapter(Context context, List<SpecialDrug> values) {
            super(context, R.layout.row, values);
            this.context = context;
            this.values = values;
        }

        /**
         * Each call inflates a fresh row and sets TextView01 to the SpecialDrug name at position;
         * no other field of the drug is shown.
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
