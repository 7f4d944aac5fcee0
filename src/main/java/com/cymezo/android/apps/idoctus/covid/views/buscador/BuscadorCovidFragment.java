/*
 * Search screen for the covid module. Each onResume clears the query and results, rebinds an
 * adapter on the shared searchList and installs a delayed text watcher. Once typing pauses with at
 * least one character, mostrarBusqueda refills searchList from the covid search plus the docalerts
 * hits of the module search, then rebuilds the adapter. Tapping a result opens a docalert detail
 * or a covid menu, then records a search event. The buscar argument picks which type array is
 * stored in tiposBusqueda.
 */
package com.cymezo.android.apps.idoctus.covid.views.buscador;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.db.buscador.BuscadorCovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.android.apps.idoctus.covid.views.buscador.adapter.SearchCovidAdapter;
import com.cymezo.android.apps.idoctus.covid.views.menu.MenuDispatcher;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DelayedTextWatcher;
import com.cymezo.core.idoctus.model.db.buscador.BuscadorDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("all")
public class BuscadorCovidFragment extends IdoctusFragment {
    protected static final String TAG = "BuscadorCovidFragment";
    private static final int MAX_RESULTS_STORED = 10;
    private SearchCovidAdapter searchAdapter;
    private TextView textoInfo;
    private EditText textoBuscado;
    private ListView listSearch;
    /**
     * One list instance shared with each adapter. It is cleared and refilled in place, and a new
     * adapter is built over it after every change.
     */
    private ArrayList<LocalContenido> searchList = new ArrayList<>();
    /**
     * Becomes true after the first search; until then item taps resolve to null.
     */
    private boolean searchedView;
    private DelayedTextWatcher textWatcher;
    public static final int TYPE_SEARCH_ALL = 0;
    public static final int TYPE_SEARCH_RESPUESTAS = 1;
    public static final int TIPOLOGIA_MEDICAMENTO = 1;
    public static final int TIPOLOGIA_DOCALERTS = 9;
    public static final int TIPOLOGIA_DOCUMENTOS = 15;
    public static final int TIPOLOGIA_HERRAMIENTAS = 4;
    public static final int TIPOLOGIA_RESPUESTAS = 16;

    int[] AllTypes = {TIPOLOGIA_MEDICAMENTO, TIPOLOGIA_HERRAMIENTAS, TIPOLOGIA_DOCALERTS, TIPOLOGIA_DOCUMENTOS, TIPOLOGIA_RESPUESTAS};
    int[] AllRespuestas = {TIPOLOGIA_RESPUESTAS};

    int[] tiposBusqueda;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screen is assigned by its field initializer at construction, so it already holds its
        // value here even though it is declared below.
        sendTrazaScreen(screen, null);
    }

    String screen = "/Covid/Home/Buscador";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.search_simple, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_1100_titulo_controller));

        RelativeLayout relBuscador = (RelativeLayout) view.findViewById(R.id.rel_buscador);
        relBuscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));

        listSearch = (ListView) view.findViewById(R.id.listSearch);
        listSearch.setClickable(true);
        listSearch.setAdapter(searchAdapter);
        listSearch.setOnScrollListener(scrollListener);
        textoInfo = (TextView) view.findViewById(R.id.texto_info_busqueda);
        textoBuscado = (EditText) view.findViewById(R.id.texto_buscado);


        Bundle bundle = getArguments();
        // A missing key falls back to TYPE_SEARCH_ALL; e.g. buscar = 1 picks the single-element
        // AllRespuestas, and any other value picks AllTypes.
        int buscar = bundle.getInt("buscar", TYPE_SEARCH_ALL);

        if (buscar == TYPE_SEARCH_RESPUESTAS)
            tiposBusqueda = AllRespuestas;
        else {
            tiposBusqueda = AllTypes;
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        // Runs before the text reset, so setText("") reaches the new watcher, whose length check
        // then skips the search.
        establecerAcciones();
        textoBuscado.setText("");
        searchList.clear();
        setAdapterFinder();
        textoBuscado.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so typing can start at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        super.onResume();
        if (!screen.isEmpty())
            sendTrazaScreen(screen + "/Buscador/Mostrada", null);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Any scroll state change drops focus from the query field and hides the keyboard.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            textoBuscado.clearFocus();
            view.requestFocus();
            hideSoftKeyboard(getActivity());
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    private void establecerAcciones() {

        // Removing the previous watcher first keeps repeated onResume calls from stacking watchers
        // that would each run a search.
        textoBuscado.removeTextChangedListener(textWatcher);
        textWatcher = new DelayedTextWatcher(300) {
            @Override
            public void afterTextChangedDelayed(Editable s) {
                String buscado = s.toString();
                // Empty text, such as the reset in onResume, does not start a search.
                if (buscado.length() >= 1)
                    mostrarBusqueda(s.toString());
            }
        };
        textoBuscado.addTextChangedListener(textWatcher);

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View vista, int position, long arg3) {
                hideSoftKeyboard(getActivity());

                // position indexes searchList directly, which matches the list rows because the
                // adapter is built on that same list.
                LocalContenido localContenido = getLocalContenidoDeVista(position);

                // Putting the constant first keeps a null type from throwing. Types other than the
                // two handled only record the event.
                if ("docalerts".equals(localContenido.getNombreTipo())) {

                    Bundle args = new Bundle();
                    args.putInt("id", localContenido.getIdVinculante());
                    args.putString("module", "covid");
                    Fragment fragment = new DocalertDetailFragment();
                    fragment.setArguments(args);
                    callbackNavigation.loadFragment(fragment);
                }
                else if ("indice_covid".equals(localContenido.getNombreTipo())) {
                    // The data source is opened just for this lookup and closed right after; a
                    // null result means no navigation.
                    CovidDataSource dataSource = new CovidDataSource(getActivity());
                    dataSource.open();
                    NavHome navHome = dataSource.getMenuWithId(localContenido.getIdVinculante());
                    dataSource.close();
                    if (navHome != null) {
                        MenuDispatcher.openNavigateMenu(navigation, callbackNavigation, navHome, getActivity());
                    }
                }
                // Sent for every tap whatever the result type, with the current query text as
                // search_term.
                JSONObject traza = new JSONObject();
                try {
                    traza.put("search_term", textoBuscado.getText());
                } catch (Exception e) {
                    LogIdoctus.w(TAG, "Error al crear las variables para las trazas.");
                }
                sendTrazaEvent(screen + "/Evento/Buscar", traza);
            }
        });
    }

    private LocalContenido getLocalContenidoDeVista(int position) {
        LocalContenido localContenido = null;
        if (searchedView) {
            localContenido = searchList.get(position);
        }
        return localContenido;
    }

    /**
     * Linear search for the first element whose idVinculante and display text both equal those of
     * the given item. E.g. with matches at indexes 2 and 5 it returns 2, because the loop stops
     * once one is found. A null or empty array returns -1.
     */
    private int findLocalContenido(ArrayList<LocalContenido> array,
                                   LocalContenido TheRealcontenido) {
        int posicion = -1;
        if ((array != null) && (array.size() > 0)) {
            boolean encontrado = false;
            for (int i = 0; (encontrado == false) && (i < array.size()); i++) {
                LocalContenido loscontenido = array.get(i);
                if ((loscontenido.getIdVinculante() == TheRealcontenido
                        .getIdVinculante())
                        && loscontenido.getDisplayText().equals(
                        TheRealcontenido.getDisplayText())) {
                    encontrado = true;
                    posicion = i;
                }
            }
        }
        return posicion;
    }

    private void setAdapterFinder() {
        // A fresh adapter each time makes the list show the current contents of searchList.
        searchAdapter = new SearchCovidAdapter(getActivity(), searchList);
        textoInfo(searchList);
        listSearch.setAdapter(searchAdapter);
    }

    /**
     * Shows the info text when there are no results and hides it otherwise. Height 0 is set
     * because INVISIBLE alone still keeps the view's space.
     */
    private void textoInfo(ArrayList<LocalContenido> array) {
        if ((array == null) || (array.size() == 0)) {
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

    private void mostrarBusqueda(String texto) {

        searchedView = true;
        BuscadorDataSource datasource = new BuscadorDataSource(getActivity());
        BuscadorCovidDataSource buscadorCovidDataSource = new BuscadorCovidDataSource(getActivity());
        try {
            datasource.open();
            buscadorCovidDataSource.open();
            // Cleared before merging so results from the previous query do not remain.
            searchList.clear();

            // Covid results are added first, so they come before docalerts in the list.
            ArrayList<LocalContenido> respuestasList = (ArrayList) buscadorCovidDataSource.getSearch(texto);
            searchList.addAll(respuestasList);


            ArrayList<LocalContenido> returnsearchList = (ArrayList) datasource.getSearchModulos(texto, "covid");
            for (LocalContenido contenido : returnsearchList) {
                // Only docalerts entries are kept from the module search.
                if ("docalerts".equals(contenido.getNombreTipo())) {
                    searchList.add(contenido);
                }
            }


        } catch (Exception e) {
            // After a failure searchList keeps the items added before it, and those are still
            // shown below.
            LogIdoctus.e(TAG, "Error:" + e.getCause(), e);
        }
        // Outside the try, so the adapter is rebuilt and both sources are closed even after an
        // exception.
        setAdapterFinder();
        datasource.close();
        buscadorCovidDataSource.close();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items already in the menu with menu_home.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
