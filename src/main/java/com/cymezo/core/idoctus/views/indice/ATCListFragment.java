/*
 * Shows the top level of the ATC index as a list, with a banner and the home options menu.
 * onCreateView inflates the shared list layout and attaches the row click listener.
 * onActivityCreated then fills the list from IndiceNavegacionDataSource and asks getBanners for a
 * banner with every level id set to "-1". Tapping a row opens ATCnextLevelFragment at level 2,
 * passing that row's id, parent id and name as string arguments. Tap positions index straight into
 * indices, which is the same list object the adapter displays.
 */
package com.cymezo.core.idoctus.views.indice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.adapter.AtcAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ATCListFragment extends IdoctusFragment {

    protected static final String TAG = "ATCListFragment";

    private ListView lista;
    private BannerView banner;
    /**
     * Starts empty and is replaced by the database result; onActivityCreated only queries while it
     * is empty, so a list this instance has already loaded is reused when its view is built again.
     */
    private List<NavigationIndex> indices = new ArrayList<NavigationIndex>();
    private AtcAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.index_list_sin_buscador,
                container, false);

        setTitleToolbar(getResources().getString(R.string.ID_1500_titulo_controller));

        this.lista = (ListView) rootView.findViewById(R.id.lista);
        this.lista.setOnItemClickListener(this.clickLista);
        this.banner = (BannerView) rootView.findViewById(R.id.banner_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // An empty query result leaves the size at zero, so the query simply runs again the next
        // time the view is created.
        if (this.indices.size() == 0) {
            IndiceNavegacionDataSource indNavDS = new IndiceNavegacionDataSource(getActivity());
            // The data source is opened just for this read and closed straight after it.
            indNavDS.open();
            this.indices = indNavDS.getATCIndex();
            indNavDS.close();
        }
        this.adapter = new AtcAdapter(getActivity(), R.layout.row,this.indices);
        this.lista.setAdapter(this.adapter);
        HashMap<String, String> datos = new HashMap<String, String>();
        // At the root no node is selected, so all four level ids are sent as "-1".
        datos.put("tipo", "atc");
        datos.put("id_n1", "-1");
        datos.put("id_n2", "-1");
        datos.put("id_n3", "-1");
        datos.put("id_n4", "-1");
        this.getBanners(this.banner, "/IndiceMedicamentos" ,datos);

    }

    /**
     * Assigned by a field initializer, so it already exists when onCreateView hands it to the
     * ListView.
     */
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Bundle bundle = new Bundle();
            // The root counts as level 1, so the first child level is "2"; ATCnextLevelFragment
            // reads these four keys and parses "nivel" as an integer.
            bundle.putString("nivel", "2");
            bundle.putString("parent", ATCListFragment.this.indices.get(position)
                    .getId());
            bundle.putString("pre_parent", ATCListFragment.this.indices.get(position).getParent_id());
            bundle.putString("title", ATCListFragment.this.indices.get(position).getName());


            ATCnextLevelFragment nextLevelFragment = new ATCnextLevelFragment();
            nextLevelFragment.setArguments(bundle);
            ATCListFragment.this.callbackNavigation.loadFragment(nextLevelFragment);


        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first keeps the home menu from stacking on items already in the menu, and super
        // is called last with the home menu already inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }
}
