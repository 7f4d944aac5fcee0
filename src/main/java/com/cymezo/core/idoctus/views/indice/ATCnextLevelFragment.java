/*
 * Shows one inner level of the ATC index: the children of the node named in its arguments, with
 * that node's name as a header. onCreateView reads the "nivel", "parent", "pre_parent" and "title"
 * arguments and wires a button that opens PaMedListFragment for the current node.
 * onActivityCreated loads the children for that level and parent, and callBanner then looks up the
 * node's level ids to target the banner. Tapping a row with children opens another instance of
 * this class one level deeper, while tapping a leaf row opens PaMedListFragment for that row.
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
import com.cymezo.core.idoctus.views.indice.adapter.AtcAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ATCnextLevelFragment extends IdoctusFragment {

    protected static final String TAG = "ATCnextLevelFragment";

    private ListView lista;
    private BannerView banner;
    private List<NavigationIndex> indexList = new ArrayList<NavigationIndex>();
    private AtcAdapter atcAdapter;
    /**
     * Copied from the arguments in onCreateView and read later by the listeners and by callBanner;
     * the "" defaults only last until then.
     */
    String nivel = "", parentId = "", preParentId = "", title = "";
    /**
     * Numeric form of nivel, used to work out the level passed to the next screen.
     */
    int level = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.index_list_sin_buscador,
                container, false);

        Bundle b = this.getArguments();

        nivel = b.getString("nivel");
        parentId = b.getString("parent");
        preParentId = b.getString("pre_parent");
        title = b.getString("title");
        // nivel must be a decimal integer string, as callers build it with String.valueOf or the
        // literal "2"; any other text makes Integer.valueOf throw NumberFormatException.
        level = Integer.valueOf(nivel).intValue();

        TextView tx = (TextView)rootView.findViewById(R.id.txt_cabecera);
        tx.setVisibility(View.VISIBLE);
        tx.setText(title);
        rootView.findViewById(R.id.separador).setVisibility(View.VISIBLE);

        Button verPas = (Button)rootView.findViewById(R.id.btn_ver_pas);
        verPas.setVisibility(View.VISIBLE);
        verPas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Show the list for the current node, addressed from the previous level
                int lvl = level - 1;

                // Example: at level 3 for node X whose parent is P, the list opens with nivel "2",
                // parent P and id X, the same arguments the leaf branch below builds for X when it
                // is tapped at level 2.
                Bundle bundle = new Bundle();
                bundle.putString("tipo", "atc" );
                bundle.putString("nivel", String.valueOf(lvl) );
                bundle.putString("parent", preParentId);
                bundle.putString("id", parentId);
                bundle.putString("title",title);

                PaMedListFragment paMedListFragment = new PaMedListFragment();
                paMedListFragment.setArguments(bundle);
                callbackNavigation.loadFragment(paMedListFragment);



            }

        });

        setTitleToolbar(getResources().getString(R.string.ID_1500_titulo_controller));

        this.lista = (ListView) rootView.findViewById(R.id.lista);
        this.lista.setOnItemClickListener(this.clickLista);
        this.banner = (BannerView) rootView.findViewById(R.id.banner_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The query runs only while the list is empty, so a list already loaded by this instance
        // is reused when the view is rebuilt.
        if (this.indexList.size()==0){
            IndiceNavegacionDataSource indNavDS = new IndiceNavegacionDataSource(getActivity());
            indNavDS.open();
            // Children are looked up by this fragment's level string and the id of the node that
            // was tapped to open it.
            this.indexList = indNavDS.getATCIndexbyLevelId(nivel, parentId);
            indNavDS.close();
        }
        this.atcAdapter = new AtcAdapter(getActivity(), R.layout.row,this.indexList);
        this.lista.setAdapter(this.atcAdapter);

        this.callBanner();
    }

    /**
     * Asks the data source for the ids along this node's path and sends the first four as id_n1 to
     * id_n4 with tipo "atc". When three or fewer ids come back, or any step of the lookup throws,
     * the map stays empty and getBanners is still called with it.
     */
    private void callBanner(){
        HashMap<String, String> datos = new HashMap<String, String>();
        try {

            IndiceNavegacionDataSource indNavDS = new IndiceNavegacionDataSource(getActivity());
            indNavDS.open();
            ArrayList<String> ids = indNavDS.getIdsNivelesById("atc", parentId , preParentId);
            indNavDS.close();
            if (ids.size() > 3 ){
                datos.put("tipo", "atc");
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
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            // isFinal() returning 0 marks a row with children; any other value takes the leaf
            // branch.
            if (indexList.get(position).isFinal()==0 ){

                // Example: tapping a branch row at level 2 opens level 3, with that row's id as
                // parent and the row's own parent id as pre_parent.
                int lvl = level + 1;

                Bundle bundle = new Bundle();
                bundle.putString("nivel", String.valueOf(lvl) );
                bundle.putString("parent", ATCnextLevelFragment.this.indexList.get(position).getId());
                bundle.putString("pre_parent", ATCnextLevelFragment.this.indexList.get(position).getParent_id());
                bundle.putString("title", ATCnextLevelFragment.this.indexList.get(position).getName());

                ATCnextLevelFragment nextLevelFragment = new ATCnextLevelFragment();
                nextLevelFragment.setArguments(bundle);
                callbackNavigation.loadFragment(nextLevelFragment);




            }else{
                // Final level: open the list for the selected entry
                Bundle bundle = new Bundle();
                // Leaf rows keep the current level rather than level + 1, and take their tipo from
                // the row instead of the fixed "atc" used by the header button.
                bundle.putString("tipo", indexList.get(position).getTipo() );
                bundle.putString("nivel", String.valueOf(level) );
                bundle.putString("parent", indexList.get(position).getParent_id());
                bundle.putString("id", indexList.get(position).getId());
                bundle.putString("title", indexList.get(position).getName());

                PaMedListFragment paMedListFragment = new PaMedListFragment();
                paMedListFragment.setArguments(bundle);
                callbackNavigation.loadFragment(paMedListFragment);



            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Same menu handling as the root list: clear, inflate the home menu, then call super.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }
}
