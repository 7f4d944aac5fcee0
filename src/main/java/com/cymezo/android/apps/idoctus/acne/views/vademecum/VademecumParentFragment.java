/*
 * Shows the top level of the vademecum index and routes each tap either to a deep link or to the
 * root index list. onCreateView binds the views, and onActivityCreated loads the rows from the
 * database and attaches the adapter. Unlike the index fragment, it reads no arguments and always
 * lists the entries returned by getVademecumIndexZero.
 */
package com.cymezo.android.apps.idoctus.acne.views.vademecum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.vademecum.VademecumDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.vademecum.VademecumIndex;
import com.cymezo.android.apps.idoctus.acne.views.vademecum.adapter.VademecumAdapter;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class VademecumParentFragment extends IdoctusFragment {

    protected static final String TAG = "VademecumIndexFragment";

    private ListView lista;
    private VademecumAdapter navIndexAdapter;
    private ImageView banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.documentos_list, container, false);
        TextView tv = view.findViewById(R.id.cabecera_title);
        // The header uses the fixed home_7 string, the same title passed on to the index fragment
        // when a non-deeplink row is tapped.
        tv.setText(R.string.home_7);
        lista = view.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);
        banner = view.findViewById(R.id.banner);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<VademecumIndex> vademecum = getVademecumIndex();
        navIndexAdapter = new VademecumAdapter(getActivity(), R.layout.row, vademecum);
        lista.setAdapter(navIndexAdapter);
        AcneDataSource.getBanner(getActivity(), banner);
    }


    /**
     * Follows the same open, query and close steps as the index fragment, but fetches the root
     * entries instead of the children of a given id.
     */
    private ArrayList<VademecumIndex> getVademecumIndex() {

        VademecumDataSource dataSource = new VademecumDataSource(getActivity());
        dataSource.open();
        ArrayList<VademecumIndex> vademecum = dataSource.getVademecumIndexZero();
        dataSource.close();
        return vademecum;
    }

    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View arg, int pos, long id) {
            VademecumIndex vIndex = navIndexAdapter.getItem(pos);
            // equals is called on the content type itself, so each entry is expected to carry a
            // non-null tipo.
            String tipo = vIndex.getTipo_contenido();
            String id_contenido = vIndex.getId_contenido();
            if(tipo.equals("deeplink")){
                // Deeplink entries hand their content id to the URL dispatcher, along with the
                // fixed module title and the "acne" prefix.
                navigation.goIdoctusUrlDispatcher(id_contenido,
                        "Acné Expert",
                        "acne", "");
            }else {
                // Any other content type opens the index fragment at id 0 with the home_7 title,
                // whichever row was tapped, so every non-deeplink row leads to the same root
                // children.
                Bundle arguments = new Bundle();
                arguments.putInt("index", 0);
                arguments.putString("title", getResources().getString(R.string.home_7));
                Fragment indexFragment = new VademecumIndexFragment();
                indexFragment.setArguments(arguments);
                callbackNavigation.loadFragment(indexFragment);
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces whatever menu items are present with the home menu, as the index fragment does.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


}
