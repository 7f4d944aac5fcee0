/*
 * Lists the links under one leaf menu entry whose id arrives in the fragment arguments, reading
 * them from the local database. Tapping a link opens PatologiaFichaFragment with that link's title
 * and pathology code. The id and "seccion" arguments are read in onCreate, before super, to fill
 * the category variables, and are read again in onCreateView. onActivityCreated sends the same two
 * values as banner parameters, and onResume loads the links once for each instance.
 */
package com.cymezo.android.apps.id2.ui.patologias;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.patologia.PatologiaDataSource;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_menu_links_patologia;
import com.cymezo.android.apps.id2.ui.patologias.adapter.Adapter_menu_links_patologia;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Fragment que pinta el listado de los enlaces de un menu
 *
 */
public class PatologiaMenuLinkFragment extends IdoctusFragment {

    protected static final String TAG = "PatologiaMenuLinkFragment";

    private ListView lista;

    private ArrayList<Item_menu_links_patologia> items = new ArrayList<>();

    private Adapter_menu_links_patologia adapter;

    long ID = -1;

    private String menuSelected = "especialidades";

    private BannerView banner;

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            ID = extras.getLong("id", -1);
            // A missing "seccion" yields "", which replaces the default "especialidades".
            menuSelected = extras.getString("seccion", "");
        }

        setVariables();

        super.onCreate(savedInstanceState);
    }

    private void setVariables() {
        try {
            // These keys differ from the "id_categoria"/"tipo_categoria" keys used by
            // PatologiaMainFragment.
            variables.put("category_type", menuSelected);
            variables.put("category_id", ID);

        } catch (JSONException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.patologia_main, container, false);

        // Set titulo toolbar
        String titulo = getResources().getString(R.string.ID_2700_titulo_controller);

        Bundle extras = getArguments();
        if (extras != null) {
            String tituloArg = extras.getString("titulo");
            titulo = tituloArg != null? tituloArg : titulo;

            ID = extras.getLong("id", -1);

            menuSelected = extras.getString("seccion", "");
        }

        setTitleToolbar(titulo);

        //cabecera
        TextView header = v.findViewById(R.id.hint_buscador);
        header.setText(R.string.ID_2700_placeholder_buscador);

        LinearLayout ll = v.findViewById(R.id.ll_buscador);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.goIdoctusBuscadorActivity("/Patologias",
                        4);
            }
        });
        
        lista = v.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);

        banner = v.findViewById(R.id.banner_view);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HashMap<String, String> variablesBanner = new HashMap<>();
        // Banner parameters are strings, so a missing id is sent as "-1".
        variablesBanner.put("idCategoria", String.valueOf(ID));
        variablesBanner.put("tipoCategoria", menuSelected);

        getBanners(banner, "/Patologias/Listado", variablesBanner);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while empty, so each instance queries once; the adapter is rebuilt on every
        // resume.
        if (items.size() == 0) {
            items = getDataDBByID(ID);
        }
        adapter = new Adapter_menu_links_patologia (getActivity(), R.layout.row, items);
        lista.setAdapter(adapter);
    }

  
    /**
     * There is no catch here, so a query exception reaches onResume and close is not reached.
     */
    private ArrayList<Item_menu_links_patologia> getDataDBByID(long ID) {
        PatologiaDataSource db = new PatologiaDataSource(this.getActivity());
        db.open();
        ArrayList<Item_menu_links_patologia> items = db.getAll_menu_links_patologiaByID(ID);
        db.close();
        return items;
    }

    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {

            // The position indexes items directly, because the adapter shares this list.
            Item_menu_links_patologia item = items.get(posicion);
            // preparamos la llamada de la ficha
            activityPatologiaFicha (item.get_title(), item.get_codpat());
        }
    };

    
    /**
     * The "id" passed on is the link's pathology code, not the menu entry id used by this
     * fragment.
     */
    private void activityPatologiaFicha(String titulo, long _id) {
        Bundle bundle = new Bundle();
        bundle.putString("titulo", titulo);
        bundle.putLong("id", _id);

        Fragment fragment = new PatologiaFichaFragment();
        fragment.setArguments(bundle);
        callbackNavigation.loadFragment(fragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the menu_home entries.
        menu.clear();
    	/** Creamos el menu */
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
