/*
 * Lists challenges in a two-column asymmetric grid, with a tab that swaps the grid for a list of
 * specialties, a search box, a "my specialty" shortcut and an ad banner. onCreateView finds the
 * views and wires the clicks. onActivityCreated reads the filter arguments, applies the remembered
 * tab and requests banners. onResume then reloads everything from the local database, drops the
 * excluded challenge, reorders the rest into large and small tiles, and builds fresh adapters. The
 * reordered list in retos is what the grid shows, so grid click positions index it directly.
 */
package com.cymezo.android.apps.id2.ui.reto;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.reto.RetoDataSource;
import com.cymezo.android.apps.id2.model.entities.reto.Reto;
import com.cymezo.android.apps.id2.ui.reto.adapter.RetosListAdapter;
import com.cymezo.android.apps.id2.ui.tools.adapter.EspecialidadesAdapter;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ListadoRetosFragment extends IdoctusFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    protected static final String TAG = "ListadoRetosFragment";
    private Button btnEspecialidades;
    private Button btnVerTodos;
    private LinearLayout botonera;
    private LinearLayout llEspecialidades;
    /**
     * Challenges in display order after reordering. Its contents are replaced on each load, and
     * grid clicks read from it by position.
     */
    private ArrayList<Reto> retos = new ArrayList<>();
    private List<Especialidad> especialidades = new ArrayList<>();
    private ListView listView;
    private EspecialidadesAdapter adapterEspecialidades;
    private String filterType;
    private long filterIds;
    private long excludeId;
    private AsymmetricGridView containerGrid;
    private ProgressDialog dialogChallenge;
    /**
     * The tab that is currently selected. It outlives view recreation, so returning to the
     * fragment restores the same tab.
     */
    private int selectedView = R.id.btnVerTodos;
    private RelativeLayout rlMiEspecialidad;
    private TextView txtMiEspecialidad;
    private Especialidad miEspecialidad;
    private BannerView banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.retos_list, container, false);
        setTitleToolbar(getResources().getString(R.string.ID_3100_biblioteca_de_retos));
        LinearLayout buscador = (LinearLayout)rootView.findViewById(R.id.buscador);
        TextView hintBuscador = (TextView)rootView.findViewById(R.id.hint_buscador);
        botonera = (LinearLayout) rootView.findViewById(R.id.botonera);
        btnVerTodos = (Button) rootView.findViewById(R.id.btnVerTodos);
        btnEspecialidades = (Button) rootView.findViewById(R.id.btnEspecialidades);
        llEspecialidades = (LinearLayout) rootView.findViewById(R.id.llEspecialidades);
        rlMiEspecialidad = (RelativeLayout) rootView.findViewById(R.id.rlMiEspecialidad);
        txtMiEspecialidad = (TextView) rootView.findViewById(R.id.txtMiEspecialidad);
        listView= (ListView) rootView.findViewById(R.id.listView);
        containerGrid = (AsymmetricGridView) rootView.findViewById(R.id.grid_retos);
        banner = (BannerView) rootView.findViewById(R.id.banner_view);

        buscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigation.goIdoctusBuscadorActivity("/Retos", 7);
            }
        });
        hintBuscador.setText("Buscar retos");

        btnVerTodos.setOnClickListener(this);
        btnEspecialidades.setOnClickListener(this);
        rlMiEspecialidad.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped specialty opens a new listing filtered by that specialty.
                Especialidad especialidad = adapterEspecialidades.getItem(position);
                RetoModule.openListadoRetosWithEspecialidad(getContext(), callbackNavigation, especialidad);
            }
        });

        // When the challenge module is disabled, both the tab bar and the search box are hidden,
        // leaving only the grid.
        if (!RetoModule.isRetoEnabled(getActivity())){
            botonera.setVisibility(View.GONE);
            buscador.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Screens opened by their action alone carry no arguments. filterType "NONE" means the unfiltered library with
        // tabs. Any other value hides the tabs and titles the toolbar from "title". An excludeId
        // of -1 excludes nothing.
        this.filterType = args.getString("filterType", "NONE");
        // A missing filterIds becomes 0.
        this.filterIds = args.getLong("filterIds");
        this.excludeId = args.getLong("excludeId", -1);
        if (!filterType.equals("NONE")) {
            botonera.setVisibility(View.GONE);
            String titulo = args.getString("title");
            setTitleToolbar(titulo);
        }
        // The button is looked up through the activity's view tree, and the grid or the specialty
        // list is shown to match the remembered tab.
        botonSelecccionado(selectedView);

        // The banner request is targeted with the current filter type and ids, both as strings.
        HashMap<String, String> mapTarget = new HashMap<String, String>();
        mapTarget.put("filterType", filterType);
        mapTarget.put("filterIds", String.valueOf(filterIds));

        getBanners(banner, "/RetoDeLaSemana/Listado", mapTarget);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded before the adapters are built because loadData replaces the
        // especialidades list. A new adapter is therefore created on each resume, rather than
        // reusing one bound to the old list.
        loadData();
        RetosListAdapter retosListAdapter = new RetosListAdapter(getActivity(), retos);
        // With two columns, a tile spanning two columns fills a whole row, and two normal tiles
        // share a row.
        containerGrid.setRequestedColumnCount(2);
        AsymmetricGridViewAdapter asymmetricAdapter = new AsymmetricGridViewAdapter(getActivity(), containerGrid, retosListAdapter);
        containerGrid.setAdapter(asymmetricAdapter);
        containerGrid.setOnItemClickListener(this);
        adapterEspecialidades = new EspecialidadesAdapter(getActivity(), R.layout.row, especialidades);
        listView.setAdapter(adapterEspecialidades);
        adapterEspecialidades.notifyDataSetChanged();
    }

    private void loadData() {
        RetoDataSource retoDataSource = new RetoDataSource(getActivity());
        retoDataSource.open();
        ArrayList<Reto> allRetos = retoDataSource.getAllRetosAndAutors(this.filterType, this.filterIds);
        // Removal goes through the iterator, which allows removing elements while iterating. All
        // challenges with a matching id are dropped.
        if(excludeId != -1){
            for(Iterator<Reto> iterator = allRetos.iterator(); iterator.hasNext();){
                Reto reto = iterator.next();
                if(reto.getId() == excludeId){
                    iterator.remove();
                }
            }
        }
        reOrdenarMisRetos(allRetos);

        // The user's specialty is the first entry with the saved id. If none matches, the shortcut
        // row is hidden and miEspecialidad stays null.
        long idEspecialidad = SettingsConstants.getEspecialidadID(getActivity());
        especialidades = retoDataSource.getEspecialidades();
        miEspecialidad = null;
        for(Especialidad especialidad : especialidades){
            if(especialidad.getId() == idEspecialidad){
                miEspecialidad = especialidad;
                break;
            }
        }
        if(miEspecialidad != null){
            String html = "<b>Mi especialidad</b>: " + miEspecialidad.getEspecialidad();
            txtMiEspecialidad.setText(Html.fromHtml(html));
            rlMiEspecialidad.setVisibility(View.VISIBLE);
        }
        else{
            rlMiEspecialidad.setVisibility(View.GONE);
        }

        // The data source stays open until the specialties have been read too.
        retoDataSource.close();
    }

    /**
     * Performs the same reordering as reOrdenarMisRetos below, step for step, on the list it is
     * given.
     */
    private void reOrdenarMisRetosOld(ArrayList<Reto> retosOuput) {
        retos.clear();
        ArrayList<Reto> patrocinados = new ArrayList<Reto>();
        ArrayList<Reto> restoRetos = new ArrayList<Reto>();
        patrocinados.clear();
        restoRetos.clear();
        int pos = 0;
        for (int i = 0; i < retosOuput.size(); i++) {
            boolean isPatrocinado = retosOuput.get(i).getPatrocinado() > 0;
            if (isPatrocinado || i == 0) {
                patrocinados.add(retosOuput.get(i));
            } else {
                restoRetos.add(retosOuput.get(i));
            }
        }

        for (int h = 0; h < patrocinados.size(); h++) {
            Reto reto = patrocinados.get(h);
            reto.setColumnSpan(2); //The column span is (2, 2) for a "large" usage
            reto.setRowSpan(2);
            reto.setPatrocinado(222);
            retos.add(reto);
            for (int k = 0; k < 2; k++) {
                if (!restoRetos.isEmpty()) {
                    reto = restoRetos.get(0);
                    retos.add(reto);
                    restoRetos.remove(0);
                }
            }
        }
        if (!restoRetos.isEmpty()) {
            for (pos = 0; pos < restoRetos.size(); pos++) {
                Reto reto = restoRetos.get(pos);
                if (pos == restoRetos.size() - 1 && pos % 2 == 0) {
                    reto.setColumnSpan(2); //The column span is (2, 2) for a "large" usage
                    reto.setRowSpan(2);
                    reto.setPatrocinado(222);

                }
                retos.add(reto);
            }
        }
    }

    private void reOrdenarMisRetos(ArrayList<Reto> input) {
        retos.clear();
        ArrayList<Reto> patrocinados = new ArrayList<Reto>();
        ArrayList<Reto> restoRetos = new ArrayList<Reto>();
        patrocinados.clear();
        restoRetos.clear();
        int pos = 0;
        for (int i = 0; i < input.size(); i++) {
            boolean isPatrocinado = input.get(i).getPatrocinado() > 0;
            // The first challenge is always made large, even when it is not sponsored.
            if (isPatrocinado || i == 0) {
                patrocinados.add(input.get(i));
            } else {
                restoRetos.add(input.get(i));
            }
        }

        for (int h = 0; h < patrocinados.size(); h++) {
            Reto reto = patrocinados.get(h);
            reto.setColumnSpan(2); //The column span is (2, 2) for a "large" usage
            reto.setRowSpan(2);
            reto.setPatrocinado(222);
            retos.add(reto);
            // If the normal challenges run out, the remaining large tiles follow each other
            // directly.
            for (int k = 0; k < 2; k++) {
                if (!restoRetos.isEmpty()) {
                    reto = restoRetos.get(0);
                    retos.add(reto);
                    restoRetos.remove(0);
                }
            }
        }
        if (!restoRetos.isEmpty()) {
            for (pos = 0; pos < restoRetos.size(); pos++) {
                Reto reto = restoRetos.get(pos);
                // The last index is even only when the leftover count is odd, so the lone item is
                // made large and no row is left half filled.
                if (pos == restoRetos.size() - 1 && pos % 2 == 0) {
                    reto.setColumnSpan(2); //The column span is (2, 2) for a "large" usage
                    reto.setRowSpan(2);
                    reto.setPatrocinado(222);

                }
                retos.add(reto);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes retos because the grid adapter was built on that same list.
        RetoModule.openRetoWithId(getContext(), callbackNavigation, retos.get(position).getId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes the home menu replace any items added earlier instead of adding to
        // them.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        // The shortcut row is matched by reference; any other click comes from one of the two tab
        // buttons.
        if(v == rlMiEspecialidad){
            RetoModule.openListadoRetosWithEspecialidad(getContext(), callbackNavigation, miEspecialidad);
        }
        else {
            botonSelecccionado(v.getId());
        }
    }

    /**
     * Both tabs are reset to the unselected background before the chosen one is highlighted. The
     * id must belong to a button in the activity's view tree, because it is cast and used
     * directly.
     */
    private void botonSelecccionado(int id){
        selectedView = id;
        Button button = (Button)getActivity().findViewById(id);
        btnVerTodos.setBackgroundResource(R.drawable.btn_blue_line_selector);
        btnEspecialidades.setBackgroundResource(R.drawable.btn_blue_line_selector);
        button.setBackgroundResource(R.drawable.background_blue_line);
        if(id == R.id.btnVerTodos){
            LogIdoctus.d(TAG, "Click en ver todos");
            containerGrid.setVisibility(View.VISIBLE);
            llEspecialidades.setVisibility(View.GONE);
        } else if(id == R.id.btnEspecialidades) {
            LogIdoctus.d(TAG, "Click en ver especialidades");
            containerGrid.setVisibility(View.GONE);
            llEspecialidades.setVisibility(View.VISIBLE);
        }
    }
}
