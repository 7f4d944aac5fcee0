/*
 * Shows one level of a tree of pathology menu entries read from the local database, with one
 * instance of this fragment for each level. The top level, with no arguments, lists the entries at
 * depth 1. A lower level lists the children of the parent id in its arguments. Tapping an entry
 * that has children pushes a new instance one level deeper, passing "titulo", "depth", "id",
 * "isIndice" set to false and "seccion". Tapping an entry with no children opens
 * PatologiaMenuLinkFragment instead. Only the top level works out menuSelected from the tapped
 * row; deeper levels keep it and pass it down unchanged.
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
import com.cymezo.android.apps.id2.model.entities.patologia.Item_menu_patologia;
import com.cymezo.android.apps.id2.ui.patologias.adapter.Adapter_menu_patologia;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Fragment principal de patologías: menú de especialidades y secciones
 *
 */
public class PatologiaMainFragment extends IdoctusFragment {

    protected static final String TAG = "PatologiaMainFragment";

    private String titulo;
    
    private ListView lista;

    private ArrayList<Item_menu_patologia> items = new ArrayList<>();

    private Adapter_menu_patologia adapter;

    /**
     * -1 means there is no parent entry, so onResume falls back to querying by depth.
     */
    private long ID = -1;

    private int DEPTH = 1;

    /**
     * True only at the top level, where the tapped row position decides menuSelected.
     */
    boolean isIndice = true;

    private String menuSelected = "especialidades";

    private BannerView banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate so that setVariables, which runs first, already
        // sees ID and isIndice.
        Bundle extras = getArguments();
        if (extras != null) {
            ID = extras.getLong("id", -1);
            isIndice = extras.getBoolean("isIndice", true);
            if (!isIndice) {
                menuSelected = extras.getString("seccion", "");
            }
        }

        setVariables();

        super.onCreate(savedInstanceState);
    }

    private void setVariables() {
        // Only deeper levels record the parent id, always with the type "indices".
        if (!isIndice) {
            try {
                variables.put("id_categoria", ID);
                variables.put("tipo_categoria", "indices");
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.patologia_main, container, false);

        // Set titulo toolbar
        String titulo = getResources().getString(R.string.ID_2700_titulo_controller);

        // The arguments are read again here, and the title falls back to the string resource when
        // "titulo" is absent; without arguments the fragment is forced back to top-level mode.
        Bundle extras = getArguments();
        if (extras != null) {
            this.titulo = extras.getString("titulo");
            titulo = this.titulo != null? this.titulo : titulo;

            DEPTH = extras.getInt("depth", 1);

            ID = extras.getLong("id", -1);

            isIndice = extras.getBoolean("isIndice", true);

            if (!isIndice) {
                menuSelected = extras.getString("seccion", "");
            }
        } else {
            isIndice = true;
        }

        setTitleToolbar(titulo);

        //cabecera
        TextView header = v.findViewById(R.id.hint_buscador);
        header.setText(R.string.ID_2700_placeholder_buscador);

        LinearLayout ll = v.findViewById(R.id.ll_buscador);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search header opens the search activity for the pathology path; the second
                // argument is passed through as given.
                navigation.goIdoctusBuscadorActivity("/Patologías",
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
        getBanners(banner, "/Patologias/Categoria", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Entries load only while the list is empty, so the same instance reuses its list on later
        // resumes, but the adapter is rebuilt each time. For example, depth 2 with id 15 calls
        // getDataDBByID(15), while the defaults (depth 1, id -1) call getDataDBByDepth(1).
        if (items.size() == 0) {
            if (DEPTH != 1 && ID >= 0)
                items = getDataDBByID(ID);
            else
                items = getDataDBByDepth(DEPTH);
        }
        adapter = new Adapter_menu_patologia (getActivity(), R.layout.row, items);
        lista.setAdapter(adapter);
    }


    /**
     * Opens the database, queries, and closes it after the catch. On any query exception it logs
     * the cause and returns the empty list it started with.
     */
    private ArrayList<Item_menu_patologia> getDataDBByDepth(int depth) {
        ArrayList<Item_menu_patologia> items = new ArrayList<>();
        PatologiaDataSource db = new PatologiaDataSource(this.getActivity());
        db.open();

        try {
            items = db.getAll_menu_patologiaByDepth(depth);
        }catch (Exception e){
            // Error en la lectura BD.
            LogIdoctus.e(TAG, "Error:" + e.getCause());
        }

        db.close();

        return items;
    }

    /**
     * Same open, query, close pattern as getDataDBByDepth, but selects the children of one parent
     * id, so it also serves as the child count in the click handler.
     */
    private ArrayList<Item_menu_patologia> getDataDBByID(long ID) {
        ArrayList<Item_menu_patologia> items = new ArrayList<>();
        PatologiaDataSource db = new PatologiaDataSource(this.getActivity());
        db.open();

        try {
            items = db.getAll_menu_patologiaByID(ID);
        }catch (Exception e){
            // Error en la lectura BD.
            LogIdoctus.e(TAG, "Error:" + e.getCause());
        }

        db.close();

        return items;
    }

    
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes items directly, because the adapter was built from this same
            // list.
            Item_menu_patologia item = items.get(position);

            if(isIndice){
                // At the top level, row 0 selects "especialidades" and every other row selects
                // "secciones"; for example, tapping row 2 gives "secciones".
                if (position == 0) {
                    menuSelected = "especialidades";
                } else {
                    menuSelected = "secciones";
                }
            }

            // Counts children by querying the database with the tapped entry's id at tap time.
            int num_hijos = getDataDBByID(item.get_mlid()).size();

            if (num_hijos > 0) {
                // For example, at depth 1, tapping entry 42 with 3 children pushes a level with
                // depth 2 and id 42; with 0 children it opens the link list for 42.
                activityPatologia(item.get_link_title(), DEPTH + 1, item.get_mlid());
            } else {
                activityPatologiaMenuLink(item.get_link_title(), item.get_mlid());
            }
        }
    };


    /**
     * Setting isIndice to false makes the new level keep the inherited menuSelected instead of
     * recomputing it from row positions.
     */
    private void activityPatologia(String titulo, int depth, long _mlid) {
        Bundle bundle = new Bundle();
        bundle.putString("titulo", titulo);
        bundle.putInt("depth", depth);
        bundle.putLong("id", _mlid);
        bundle.putBoolean("isIndice", false);
        bundle.putString("seccion", menuSelected);

        Fragment fragment = new PatologiaMainFragment();
        fragment.setArguments(bundle);
        callbackNavigation.loadFragment(fragment);
    }

    /**
     * A leaf gets no depth or isIndice, only the title, the entry id and the section.
     */
    private void activityPatologiaMenuLink(String titulo, long _mlid) {
        Bundle bundle = new Bundle();
        bundle.putString("titulo", titulo);
        bundle.putLong("id", _mlid);
        bundle.putString("seccion", menuSelected);

        Fragment fragment = new PatologiaMenuLinkFragment();
        fragment.setArguments(bundle);
        callbackNavigation.loadFragment(fragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the menu_home entries on the toolbar.
        menu.clear();
    	/** Creamos el menu */
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
