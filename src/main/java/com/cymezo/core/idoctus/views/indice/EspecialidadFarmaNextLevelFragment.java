/*
 * Shows one inner level of a specialities index, taking the tipo, level and parent node from its
 * arguments and showing the node's name as a header. onCreateView reads the arguments and wires a
 * button that opens PaMedListFragment for the current node. onActivityCreated loads the children
 * for that tipo, level and parent, and callBanner then looks up the node's level ids to target the
 * banner. Tapping a row with children opens another instance of this class one level deeper,
 * carrying the row's tipo. Tapping a leaf row opens PaMedListFragment for that row.
 */
package com.cymezo.core.idoctus.views.indice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.adapter.NavigonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EspecialidadFarmaNextLevelFragment extends IdoctusFragment{

    protected static final String TAG = "EspecialidadFarmaNextLevelFragment";

    private ListView lista;
    private NavigonAdapter navIndexAdapter;
    private List<NavigationIndex> indexList = new ArrayList<NavigationIndex>();
    /**
     * Filled from the arguments in onCreateView. tipo in particular drives the query, the banner
     * and the header button, so every Bundle that opens this fragment must carry it.
     */
    String tipo = "", nivel = "", parentId = "", preParentId = "", title = "";
    /**
     * Integer form of nivel; it stays 0 only until onCreateView parses it.
     */
    int level = 0;
    private BannerView banner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.index_list_sin_buscador,
                container, false);

        Bundle b = this.getArguments();

        tipo = b.getString("tipo");
        nivel = b.getString("nivel");
        parentId = b.getString("parent");
        preParentId = b.getString("pre_parent");
        title = b.getString("title");
        // nivel must parse as a decimal integer; callers build it with the literal "2" or
        // String.valueOf, and any other text makes Integer.valueOf throw NumberFormatException.
        level = Integer.valueOf(nivel).intValue();

        TextView tx = (TextView)rootView.findViewById(R.id.txt_cabecera);
        tx.setVisibility(View.VISIBLE);
        tx.setText(title);
        rootView.findViewById(R.id.separador).setVisibility(View.VISIBLE);

        Button verPas = (Button)rootView.findViewById(R.id.btn_ver_pas);
        verPas.setVisibility(View.VISIBLE);
        verPas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the list for the current node, addressed from the previous level
                int lvl = level - 1;

                // Example: at level 3 for node X whose parent is P, the list opens with nivel "2",
                // parent P and id X, matching what the leaf branch builds for a row X tapped at
                // level 2.
                Bundle bundle = new Bundle();
                bundle.putString("tipo", EspecialidadFarmaNextLevelFragment.this.tipo);
                bundle.putString("nivel", String.valueOf(lvl));
                bundle.putString("parent", EspecialidadFarmaNextLevelFragment.this.preParentId);
                bundle.putString("id", EspecialidadFarmaNextLevelFragment.this.parentId);
                bundle.putString("title", EspecialidadFarmaNextLevelFragment.this.title);

                PaMedListFragment paMedListFragment = new PaMedListFragment();
                paMedListFragment.setArguments(bundle);
                callbackNavigation.loadFragment(paMedListFragment);

            }

        });
        setTitleToolbar(getResources().getString(R.string.ID_1700_titulo_controller));

        this.lista = (ListView) rootView.findViewById(R.id.lista);
        this.lista.setOnItemClickListener(this.clickLista);
        this.banner = (BannerView) rootView.findViewById(R.id.banner_view);


        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


        // The query runs only while the list is empty, so a list this instance already holds is
        // reused when its view is rebuilt.
        if (this.indexList.size() == 0) {
            IndiceNavegacionDataSource indexDS = new IndiceNavegacionDataSource(getActivity());
            indexDS.open();
            // Children are selected by tipo, the level string and the id of the node that was
            // tapped to open this level.
            this.indexList = indexDS.getEspecialidadesIndexbyLevelId(tipo, nivel, parentId);
            indexDS.close();
        }
        this.navIndexAdapter = new NavigonAdapter(getActivity(), R.layout.row,this.indexList);
        this.lista.setAdapter(this.navIndexAdapter);
        this.callBanner();

    }

    /**
     * Looks up the ids along this node's path for tipo and sends the first four as id_n1 to id_n4,
     * together with tipo. When three or fewer ids come back, or anything in the lookup throws, the
     * map stays empty and getBanners is still called with it.
     */
    private void callBanner(){
        HashMap<String, String> datos = new HashMap<String, String>();
        try {

            IndiceNavegacionDataSource indNavDS = new IndiceNavegacionDataSource(getActivity());
            indNavDS.open();
            ArrayList<String> ids = indNavDS.getIdsNivelesById(tipo, parentId , preParentId);
            indNavDS.close();
            if (ids.size() > 3 ){
                datos.put("tipo", tipo);
                datos.put("id_n1", ids.get(0));
                datos.put("id_n2", ids.get(1));
                datos.put("id_n3", ids.get(2));
                datos.put("id_n4", ids.get(3));
            }

        } catch (Exception e) {}


        this.getBanners(this.banner, "/IndiceMedicamentos" ,datos);
    }

    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // isFinal() returning 0 means the row has children; any other value takes the leaf
            // branch.
            if (EspecialidadFarmaNextLevelFragment.this.indexList.get(position).isFinal() == 0 ) {

                // Example: a branch row tapped at level 2 opens level 3, with the row's id as
                // parent and the row's parent id as pre_parent.
                int lvl = level + 1;

                Bundle bundle = new Bundle();
                bundle.putString("tipo", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getTipo());
                bundle.putString("nivel", String.valueOf(lvl));
                bundle.putString("parent", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getId());
                bundle.putString("pre_parent", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getParent_id());
                bundle.putString("title", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getName());

                EspecialidadFarmaNextLevelFragment nextLevelFragment = new EspecialidadFarmaNextLevelFragment();
                nextLevelFragment.setArguments(bundle);
                callbackNavigation.loadFragment(nextLevelFragment);


            } else {
                // Final level: open the list for the selected entry
                Bundle bundle = new Bundle();
                // A leaf is sent with the current level rather than level + 1, plus its own id and
                // its parent's id. This is the same shape the header button builds for the current
                // node.
                bundle.putString("tipo", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getTipo() );
                bundle.putString("nivel", String.valueOf(EspecialidadFarmaNextLevelFragment.this.level) );
                bundle.putString("parent", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getParent_id());
                bundle.putString("id", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getId());
                bundle.putString("title", EspecialidadFarmaNextLevelFragment.this.indexList.get(position).getName());

                PaMedListFragment paMedListFragment = new PaMedListFragment();
                paMedListFragment.setArguments(bundle);
                callbackNavigation.loadFragment(paMedListFragment);


            }
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing before inflating keeps the home menu from stacking on items already present,
        // and super runs last.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }

}
