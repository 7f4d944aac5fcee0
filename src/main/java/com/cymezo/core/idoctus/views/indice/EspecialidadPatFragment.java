/*
 * Shows the top level of the "esp-pat" specialities index as a list, with a banner and the home
 * options menu. onCreateView inflates the shared layout and attaches the click listener.
 * onActivityCreated loads the entries for tipo "esp-pat" and requests a banner with no level
 * selected. A row tap opens EspecialidadPatNextLevelFragment at level 2 for that row. Tap
 * positions index straight into indexList, the list the adapter displays.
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

public class EspecialidadPatFragment extends IdoctusFragment {

    protected static final String TAG = "EspecialidadPatFragment";

    private ListView lista;
    private NavigonAdapter navIndexAdapter;
    private List<NavigationIndex> indexList = new ArrayList<NavigationIndex>();
    /**
     * Index type for the database query; the banner map repeats it as a literal, so the two must
     * stay equal.
     */
    private String tipo = "esp-pat";
    private BannerView banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.index_list_sin_buscador,
                container, false);

        setTitleToolbar(getResources().getString(R.string.ID_1800_titulo_controller));

        this.lista = (ListView) rootView.findViewById(R.id.lista);
        this.lista.setOnItemClickListener(this.clickLista);
        this.banner = (BannerView) rootView.findViewById(R.id.banner_view);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The query runs only while the list is empty, so a list this instance already loaded is
        // reused when the view is rebuilt, and an empty result is queried again next time.
        if (this.indexList.size() == 0) {
            IndiceNavegacionDataSource indexDataSource = new IndiceNavegacionDataSource(getActivity());
            indexDataSource.open();
            this.indexList = indexDataSource.getEspecialidadesIndex(this.tipo);
            indexDataSource.close();
        }
        this.navIndexAdapter = new NavigonAdapter(getActivity(), R.layout.row,this.indexList);
        this.lista.setAdapter(this.navIndexAdapter);
        HashMap<String, String> datos = new HashMap<String, String>();
        // With no node selected, all four level ids go out as "-1".
        datos.put("tipo", "esp-pat");
        datos.put("id_n1", "-1");
        datos.put("id_n2", "-1");
        datos.put("id_n3", "-1");
        datos.put("id_n4", "-1");
        this.getBanners(this.banner, "/IndiceMedicamentos" ,datos );
    }

    /**
     * Built by a field initializer, so it exists before onCreateView sets it on the ListView.
     */
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Bundle bundle = new Bundle();
            // The tapped row's tipo is forwarded instead of the field, together with the row's id,
            // parent id and name.
            bundle.putString("tipo", EspecialidadPatFragment.this.indexList.get(position)
                    .getTipo());
            // The root stands for level 1, so its children open at level "2".
            bundle.putString("nivel", "2");
            bundle.putString("parent", EspecialidadPatFragment.this.indexList.get(position)
                    .getId());
            bundle.putString("pre_parent", EspecialidadPatFragment.this.indexList.get(position)
                    .getParent_id());
            bundle.putString("title", EspecialidadPatFragment.this.indexList.get(position)
                    .getName());

            EspecialidadPatNextLevelFragment nextLevelFragment = new EspecialidadPatNextLevelFragment();
            nextLevelFragment.setArguments(bundle);
            EspecialidadPatFragment.this.callbackNavigation.loadFragment(nextLevelFragment);
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clear first so the home menu replaces whatever items the menu already holds, then call
        // super.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }
}
