/*
 * Shows the top level of the "esp-af" specialities index as a list, with a banner and the home
 * options menu. onCreateView inflates the shared list layout and attaches the row click listener.
 * onActivityCreated loads the entries for tipo "esp-af" and requests a banner with no level
 * selected. A row tap opens EspecialidadFarmaNextLevelFragment at level 2 for the tapped entry.
 * Tap positions index straight into indexList, the same list the adapter displays.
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
import com.cymezo.core.idoctus.views.indice.adapter.NavigonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EspecialidadFarmaFragment extends IdoctusFragment {
    protected static final String TAG = "EspecialidadFarmaFragment";

    private ListView lista;
    private NavigonAdapter navIndexAdapter;
    private List<NavigationIndex> indexList = new ArrayList<NavigationIndex>();
    /**
     * Index type used for the database query; the banner map repeats the same value as a literal,
     * so both must change together.
     */
    private String tipo = "esp-af";
    private BannerView banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.index_list_sin_buscador,
                container, false);

        setTitleToolbar(getResources().getString(R.string.ID_1700_titulo_controller));

        this.lista = (ListView) rootView.findViewById(R.id.lista);
        this.lista.setOnItemClickListener(this.clickLista);
        this.banner = (BannerView) rootView.findViewById(R.id.banner_view);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The query runs only while the list is empty, so an already loaded list is reused when
        // the view is rebuilt; an empty result makes it query again next time.
        if (this.indexList.size()==0) {
            IndiceNavegacionDataSource indexDataSource = new IndiceNavegacionDataSource(getActivity());
            indexDataSource.open();
            this.indexList = indexDataSource.getEspecialidadesIndex(this.tipo);
            indexDataSource.close();
        }
        this.navIndexAdapter = new NavigonAdapter(getActivity(), R.layout.row,this.indexList);
        this.lista.setAdapter(this.navIndexAdapter);
        HashMap<String, String> datos = new HashMap<String, String>();
        // Root level: no node is selected, so every level id is sent as "-1".
        datos.put("tipo", "esp-af");
        datos.put("id_n1", "-1");
        datos.put("id_n2", "-1");
        datos.put("id_n3", "-1");
        datos.put("id_n4", "-1");
        this.getBanners(this.banner, "/IndiceMedicamentos" ,datos );

    }

    /**
     * Created by a field initializer, so it is ready before onCreateView attaches it to the
     * ListView.
     */
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Bundle bundle = new Bundle();
            // The row's own tipo is passed on rather than the field, and the next level needs it
            // because it queries its children and builds its banner with it.
            bundle.putString("tipo", EspecialidadFarmaFragment.this.indexList.get(position)
                    .getTipo());
            // The root counts as level 1, so its children are level "2"; the next level parses
            // this string as an integer.
            bundle.putString("nivel", "2");
            bundle.putString("parent", EspecialidadFarmaFragment.this.indexList.get(position)
                    .getId());
            bundle.putString("pre_parent", EspecialidadFarmaFragment.this.indexList.get(position)
                    .getParent_id());
            bundle.putString("title", EspecialidadFarmaFragment.this.indexList.get(position)
                    .getName());

            EspecialidadFarmaNextLevelFragment nextLevelFragment = new EspecialidadFarmaNextLevelFragment();
            nextLevelFragment.setArguments(bundle);
            EspecialidadFarmaFragment.this.callbackNavigation.loadFragment(nextLevelFragment);
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared before the home menu is inflated so the home items do not stack on
        // items already present, and super is called last.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }
}
