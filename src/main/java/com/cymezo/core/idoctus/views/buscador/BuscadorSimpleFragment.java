/*
 * A content search screen: with an empty box it lists past picks read from a history table, and
 * typed text runs a query over the content types chosen by the "buscar" argument. Typing is
 * debounced, and each non-empty text replaces the live result list. The searchedView flag records
 * which list the adapter shows, so a tapped position reads from the right one. A tap first saves
 * the item into a bounded history, using the highest and oldest "orden" values, then opens a
 * destination chosen by its tipoVinculante code and sends a trace event. onCreateView must set
 * tiposBusqueda before onResume reads history.
 */
package com.cymezo.core.idoctus.views.buscador;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.DelayedTextWatcher;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.buscador.BuscadorDataSource;
import com.cymezo.core.idoctus.model.db.buscador.HistoricoBuscadorDataSource;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.buscador.adapter.SearchGeneralAdapter;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.indice.PaMedListFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscadorSimpleFragment extends IdoctusFragment {

    protected static final String TAG = "BuscadorSimpleFragment";

    /**
     * Cap on history entries, checked against searchListStored, which holds only the entries of
     * the current tiposBusqueda filter, so the cap applies per filter rather than to the whole
     * table.
     */
    private static final int MAX_RESULTS_STORED = 10;
    /**
     * Content-type codes passed to both the search query and the history query; chosen once in
     * onCreateView from one of the arrays below.
     */
    int[] tiposBusqueda;
    private EditText textoBuscado;
    private TextView textoInfo;
    /**
     * True while the list shows live results (searchList), false while it shows history
     * (searchListStored); it must match the adapter in place or a tap resolves the wrong item.
     */
    private boolean searchedView;
    private ListView listSearch;
    private SearchGeneralAdapter searchAdapter;
    /**
     * Highest "orden" seen in history; it is incremented before each save so the saved item ranks
     * as most recent, and calculateMaxStorage only ever raises it.
     */
    private int ordenMax;
    /**
     * Position in searchListStored of the entry with the smallest "orden", which is replaced once
     * the history is full.
     */
    private int indexOlder;
    private ArrayList<LocalContenido> searchList = new ArrayList<>();
    private ArrayList<LocalContenido> searchListStored = new ArrayList<>();
    private String screen = "";
    /**
     * Content-type code sets; the same codes pick the branch in the item click handler, so a code
     * listed here only opens something if a matching branch exists there.
     */
    int[] AllTypes = {0, 8, 1, 2, 3, 4, 9, 7};
    int[] AllMedicamentosPatologias = {0, 8, 1, 6};
    int[] AllDocalerts = {9};
    int[] AllRetos = {7};
    int[] AllNoticias = {9};
    int[] AllPatologias = {2};
    int[] AllMultimedia = {3, 10};
    int[] AllAAOS = {10};
    int[] AllHerramientas = {4};
    int[] AllKcVih = {11};
    /**
     * Any change of scroll state takes focus away from the search box and hides the keyboard, so
     * the list can be read in full; per-item scroll positions are not used.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            textoBuscado.clearFocus();
            view.requestFocus();
            hideSoftKeyboard(getActivity());
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Values of the "buscar" argument; they select an array above and are not content-type codes
     * themselves, e.g. TYPE_SEARCH_MED_PAS (1) selects {0, 8, 1, 6}.
     */
    public static final int TYPE_SEARCH_ALL = 0;
    public static final int TYPE_SEARCH_DOCALERTS = 2;
    public static final int TYPE_SEARCH_NOTICIAS = 3;
    public static final int TYPE_SEARCH_PATOLOGIAS = 4;
    public static final int TYPE_SEARCH_HERRAMIENTAS = 5;
    public static final int TYPE_SEARCH_MULTIMEDIA = 6;
    public static final int TYPE_SEARCH_RETOS = 7;
    public static final int TYPE_SEARCH_AAOS = 10;
    public static final int TYPE_SEARCH_MED_PAS = 1;
    public static final int TYPE_SEARCH_KCVIH = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; an empty "screen" turns off all
        // trace calls below.
        this.screen = getArguments().getString("screen", "");
        if (!screen.isEmpty()) {
            sendTrazaScreen(screen + "/Buscador/Creada", null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_simple, container, false);
        setTitleToolbar(this.getResources().getString(R.string.ID_1100_titulo_controller));
        listSearch = rootView.findViewById(R.id.listSearch);
        listSearch.setClickable(true);
        // On first creation searchAdapter is still null; the real adapter is set in onResume
        // through mostrarBusquedaAlmacenada.
        listSearch.setAdapter(searchAdapter);
        listSearch.setOnScrollListener(scrollListener);
        textoInfo = rootView.findViewById(R.id.texto_info_busqueda);
        textoBuscado = rootView.findViewById(R.id.texto_buscado);
        screen = getArguments().getString("screen", "");
        // A missing or unknown "buscar" value falls through to AllTypes; e.g. buscar = 10 gives
        // {10}, buscar = 99 gives all eight general codes.
        int buscarTipo = getArguments().getInt("buscar", TYPE_SEARCH_ALL);
        if (buscarTipo == TYPE_SEARCH_MED_PAS) {
            tiposBusqueda = AllMedicamentosPatologias;
        } else if (buscarTipo == TYPE_SEARCH_DOCALERTS) {
            tiposBusqueda = AllDocalerts;
        } else if (buscarTipo == TYPE_SEARCH_RETOS) {
            tiposBusqueda = AllRetos;
        } else if (buscarTipo == TYPE_SEARCH_NOTICIAS) {
            tiposBusqueda = AllNoticias;
        } else if (buscarTipo == TYPE_SEARCH_PATOLOGIAS) {
            tiposBusqueda = AllPatologias;
        } else if (buscarTipo == TYPE_SEARCH_HERRAMIENTAS) {
            tiposBusqueda = AllHerramientas;
        } else if (buscarTipo == TYPE_SEARCH_MULTIMEDIA) {
            tiposBusqueda = AllMultimedia;
        } else if (buscarTipo == TYPE_SEARCH_AAOS) {
            tiposBusqueda = AllAAOS;
        } else if (buscarTipo == TYPE_SEARCH_KCVIH) {
            tiposBusqueda = AllKcVih;
        } else {
            tiposBusqueda = AllTypes;
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has bound textoBuscado and listSearch.
        establecerAcciones();
    }

    @Override
    public void onResume() {
        // Each return to the screen starts from an empty query and reloads history from the
        // database, so an item saved by the last tap shows up.
        textoBuscado.setText("");
        // Cleared first so that, if the reload below fails, an empty list is shown instead of
        // stale entries.
        searchListStored.clear();
        cargarDatosBusquedasPrevias();
        mostrarBusquedaAlmacenada();
        super.onResume();
        if (!screen.isEmpty()) {
            sendTrazaScreen(screen + "/Buscador/Mostrada", null);
        }
    }

    private void establecerAcciones() {
        // The callback runs only after 300 ms without further edits, so fast typing triggers one
        // query instead of one per key.
        textoBuscado.addTextChangedListener(new DelayedTextWatcher(300L) {
            @Override
            public void afterTextChangedDelayed(Editable s) {
                int longitud = s.toString().length();
                // Any non-empty text queries, even one character or a single space; clearing the
                // box goes back to the history view.
                if (longitud >= 1) {
                    mostrarBusqueda(s.toString());
                } else if (longitud == 0) {
                    mostrarBusquedaAlmacenada();
                }
            }
        });
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                hideSoftKeyboard(getActivity());
                // Read before storeSearchLocal, because saving reloads searchListStored and may
                // rebuild the history adapter, which can reorder positions.
                LocalContenido localVinculado = getLocalContenidoDeVista(position);
                localVinculado = storeSearchLocal(localVinculado);

                // Branches on the tapped item's content-type code; a code with no branch opens
                // nothing but is still saved and traced.
                if (localVinculado.getTipoVinculante() == 0) {
                    navigation.goFichaPA(callbackNavigation, localVinculado.getIdVinculante());
                } else if (localVinculado.getTipoVinculante() == 1) {
                    navigation.goFichaMed(callbackNavigation, localVinculado.getIdVinculante());
                } else if (localVinculado.getTipoVinculante() == 2) {
                    Bundle arguments = new Bundle();
                    arguments.putLong("id", localVinculado.getIdVinculante());
                    arguments.putString("titulo", localVinculado.getDisplayText());
                    callbackNavigation.loadAccion("idoctus://patologias/detalle", arguments);
                } else if (localVinculado.getTipoVinculante() == 3) {
                    Bundle arguments = new Bundle();
                    arguments.putInt("id", localVinculado.getIdVinculante());
                    callbackNavigation.loadAccion("idoctus://multimedia/detalle", arguments);
                } else if (localVinculado.getTipoVinculante() == 4) {
                    // Tools open only when the "herramientas" access zone returns 1; otherwise an
                    // alert asks for a code.
                    int seccionCalculadora = SettingsConstants.getAccesoZonaCodigo(getActivity(), "herramientas");
                    if (seccionCalculadora == 1) {
                        int idCalculadora = localVinculado.getIdVinculante();
                        // Tool id 206 is sent to the pediatric dose screen with argument 0 instead
                        // of the generic tool screen.
                        if (idCalculadora == 206) {
                            navigation.goPediatricDosis(0);
                        } else {
                            navigation.goHerramientaActivity(idCalculadora);
                        }
                    } else {
                        Utils.alerta(R.string.ID_4500_necesita_codigo, getActivity());
                    }
                } else if (localVinculado.getTipoVinculante() == 5) {
                    // Looks up the index node by the item's id, passed as a string, and opens it
                    // as a list filtered by its type, level and parent; the data source is closed
                    // only after the fragment is handed over.
                    IndiceNavegacionDataSource datasource = new IndiceNavegacionDataSource(getActivity());
                    datasource.open();
                    NavigationIndex navi = datasource.getNavigationIndexById(String.valueOf(localVinculado.getIdVinculante
                            ()));
                    Bundle arguments = new Bundle();
                    arguments.putString("tipo", navi.getTipo());
                    arguments.putString("nivel", navi.getNivel());
                    arguments.putString("parent", navi.getParent_id());
                    arguments.putString("id", navi.getId());
                    arguments.putString("title", navi.getName());
                    Fragment fragmentListByTipoAndParent = new PaMedListFragment();
                    fragmentListByTipoAndParent.setArguments(arguments);
                    callbackNavigation.loadFragment(fragmentListByTipoAndParent);
                    datasource.close();
                } else if (localVinculado.getTipoVinculante() == 6) {
                    IndiceNavegacionDataSource datasource = new IndiceNavegacionDataSource(getActivity());
                    datasource.open();
                    NavigationIndex navi = datasource.getNavigationIndexById(String.valueOf(localVinculado.getIdVinculante
                            ()));
                    datasource.close();
                    // Here a node with no type opens nothing; the data source is already closed
                    // before this check.
                    if (navi.getTipo() != null) {
                        Bundle arguments = new Bundle();
                        arguments.putString("tipo", navi.getTipo());
                        arguments.putString("nivel", navi.getNivel());
                        arguments.putString("parent", navi.getParent_id());
                        arguments.putString("id", navi.getId());
                        arguments.putString("title", navi.getName());
                        Fragment fragmentListByTipoAndParent = new PaMedListFragment();
                        fragmentListByTipoAndParent.setArguments(arguments);
                        callbackNavigation.loadFragment(fragmentListByTipoAndParent);
                    }
                } else if (localVinculado.getTipoVinculante() == 8) {
                    navigation.goFichaCombiPA(callbackNavigation, localVinculado.getIdVinculante());
                } else if (localVinculado.getTipoVinculante() == 9) {
                    Bundle arguments = new Bundle();
                    arguments.putInt("id", localVinculado.getIdVinculante());
                    Fragment fragmentDetalleDocalerts = new DocalertDetailFragment();
                    fragmentDetalleDocalerts.setArguments(arguments);
                    callbackNavigation.loadFragment(fragmentDetalleDocalerts);
                } else if (localVinculado.getTipoVinculante() == 7) {
                    Bundle arguments = new Bundle();
                    // Opens the item's own app URL filtered by tag, passing the item's id as the
                    // filter id and its text as the title.
                    arguments.putString("filterType", "ETIQUETA");
                    arguments.putLong("filterIds", localVinculado.getIdVinculante());
                    arguments.putString("title", localVinculado.getDisplayText());
                    callbackNavigation.loadAccion(localVinculado.getUrlApp(), arguments);
                } else if (localVinculado.getTipoVinculante() == 10) {
                    int accesoZonaAaos = SettingsConstants.getAccesoZonaCodigo(getActivity(), "aaos");
                    // Items of code 10 open the multimedia detail only with the "aaos" access
                    // zone; otherwise a no-access alert is shown.
                    if (accesoZonaAaos == 1) {
                        Bundle arguments = new Bundle();
                        arguments.putInt("id", localVinculado.getIdVinculante());
                        callbackNavigation.loadAccion("idoctus://multimedia/detalle", arguments);
                    } else {
                        Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                    }
                } else if (localVinculado.getTipoVinculante() == 11) {
                    // Knowledge centres open their link, as in the full search; HIV management
                    // is a pathology behind its own access zone.
                    if ("idoctus://manejo_vih".equals(localVinculado.getUrlApp())) {
                        if (SettingsConstants.getAccesoZonaCodigo(getActivity(), "manejo_vih") == 1) {
                            Bundle arguments = new Bundle();
                            arguments.putLong("id", 1);
                            callbackNavigation.loadAccion("idoctus://patologias/detalle", arguments);
                        } else {
                            Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                        }
                    } else if (localVinculado.getUrlApp() != null) {
                        callbackNavigation.loadAccion(localVinculado.getUrlApp(), null);
                    }
                }

                // The trace records the tapped id, its type and the current box text; on a history
                // tap the text is usually empty. A JSON error just drops the remaining keys and
                // the event is still sent.
                JSONObject properties = new JSONObject();
                try {
                    properties.put("id_vinculante", localVinculado.getIdVinculante());
                    properties.put("tipo_vinculante", localVinculado.getTipoVinculante());
                    properties.put("query_string", textoBuscado.getText().toString());
                } catch (JSONException e) {
                    //ignore
                }
                if (!screen.isEmpty()) {
                    sendTrazaEvent(screen + "/Buscador/Evento/Buscar", properties);
                }
            }
        });

    }

    /**
     * The position is an index into whichever list the current adapter was built from, as tracked
     * by searchedView.
     */
    private LocalContenido getLocalContenidoDeVista(int position) {
        return this.searchedView ? searchList.get(position) : searchListStored.get(position);
    }

    /**
     * Saves a tapped item and returns it unchanged. A known item (same id and text) has its orden
     * raised. A new one is inserted, or, when the history is full, it overwrites the oldest row.
     * Example: ten entries with orden 3 to 12 and the oldest at orden 3; ordenMax becomes 13, and
     * the row keyed by that oldest entry's id is rewritten with the new item at orden 13.
     */
    private LocalContenido storeSearchLocal(LocalContenido localContenido) {
        HistoricoBuscadorDataSource histodatasource = new HistoricoBuscadorDataSource(getActivity());
        histodatasource.open();
        ordenMax++;
        if (findLocalContenido(searchListStored, localContenido) != -1) {
            histodatasource.updateSearchLocal(localContenido, ordenMax);
        } else {
            // History full: overwrite the oldest entry
            if (searchListStored.size() >= MAX_RESULTS_STORED) {
                histodatasource.updateSearchLocal(searchListStored.get(indexOlder).getIdVinculante(), localContenido,
                        ordenMax);
            } else {
                histodatasource.storeSearchLocal(localContenido, ordenMax);
            }
        }
        histodatasource.close();
        // Reloading recomputes indexOlder for the next save; the history view is rebuilt only if
        // it is on screen, so live results are left alone.
        cargarDatosBusquedasPrevias();
        if (!searchedView) {
            mostrarBusquedaAlmacenada();
        }
        return localContenido;
    }

    /**
     * Linear search matching both idVinculante and display text, returning the first match's index
     * or -1 for a null, empty or non-matching list; the list entries' display text must be
     * non-null.
     */
    private int findLocalContenido(ArrayList<LocalContenido> list, LocalContenido value) {
        int returned = -1;
        if (list != null && list.size() > 0) {
            boolean found = false;
            for (int iter = 0; found == false && iter < list.size(); iter++) {
                LocalContenido listIter = list.get(iter);
                if (listIter.getIdVinculante() == value.getIdVinculante() && listIter.getDisplayText().equals(value
                        .getDisplayText())) {
                    found = true;
                    returned = iter;
                }
            }
        }
        return returned;
    }

    private void setAdapterFinder() {
        // A new adapter is built each time because searchList is replaced by a new list object on
        // every query.
        searchAdapter = new SearchGeneralAdapter(getActivity(), searchList);
        textoInfo(searchList);
        listSearch.setAdapter(searchAdapter);
    }

    /**
     * The hint text shows when the list is null or empty. Otherwise it is hidden with its height
     * set to 0, since INVISIBLE alone would still take up layout space above the list.
     */
    private void textoInfo(ArrayList<LocalContenido> list) {
        if (list == null || list.size() == 0) {
            textoInfo.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = textoInfo.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textoInfo.setLayoutParams(params);
        } else {
            textoInfo.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = textoInfo.getLayoutParams();
            params.height = 0;
            textoInfo.setLayoutParams(params);
        }
    }

    private void setAdapterStore() {
        searchAdapter = new SearchGeneralAdapter(getActivity(), searchListStored);
        textoInfo(searchListStored);
        listSearch.setAdapter(searchAdapter);
    }

    /**
     * The flag is set first so taps resolve against searchList. If the query throws, searchList
     * keeps its previous results and those are shown again. The cast assumes the data source
     * returns an ArrayList.
     */
    private void mostrarBusqueda(String consulta) {
        searchedView = true;
        BuscadorDataSource buscadorDS = new BuscadorDataSource(getActivity());
        try {
            buscadorDS.open();
            searchList = (ArrayList<LocalContenido>) buscadorDS.getSearch(consulta, tiposBusqueda);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error:" + e.getCause(), e);
        }
        setAdapterFinder();
        buscadorDS.close();
    }

    private void mostrarBusquedaAlmacenada() {
        // Set before the adapter swap so position lookups match the history list.
        searchedView = false;
        setAdapterStore();
    }

    private void cargarDatosBusquedasPrevias() {
        HistoricoBuscadorDataSource hdatasource = new HistoricoBuscadorDataSource(getActivity());
        try {
            hdatasource.open();
            // Reads the history filtered by the same type codes as the search. On failure the list
            // keeps its previous contents and a reinstall dialog is shown.
            searchListStored = hdatasource.getLocalSearchByTipo(tiposBusqueda);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error:" + e.getCause());
            alertaErrorInstalacion().show();
        }
        hdatasource.close();
        // Runs after every reload so ordenMax and indexOlder reflect the rows just read.
        calculateMaxStorage();
    }

    /**
     * One pass finds the largest and smallest orden. Example: orden values [5, 2, 9, 2] raise
     * ordenMax to at least 9, and set indexOlder to 1, because the strict comparison keeps the
     * first of equal minimums. An empty list leaves both fields unchanged.
     */
    private void calculateMaxStorage() {
        int index = 0;
        int oldest = 0;
        for (LocalContenido store : searchListStored) {
            if (ordenMax < store.getOrden()) {
                ordenMax = store.getOrden();
            }
            if (index == 0) {
                oldest = store.getOrden();
                indexOlder = index;
            } else if (oldest > store.getOrden()) {
                oldest = store.getOrden();
                indexOlder = index;
            }
            index++;
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside taps; it offers only the
     * reinstall button.
     */
    private AlertDialog alertaErrorInstalacion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ID_0000_aviso).setMessage(R.string.ID_1200_instalacion_error).setPositiveButton
                (R.string.ID_1200_reinstalar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("versionPrefs",
                                Context.MODE_PRIVATE)
                                .edit();
                        // Putting null through SharedPreferences.Editor removes the saved database
                        // version key, and commit writes it synchronously before the click handler
                        // returns.
                        editor.putString("savedVersionDb", null);
                        editor.commit();
                    }
                }).setCancelable(false);
        return builder.create();
    }

}
