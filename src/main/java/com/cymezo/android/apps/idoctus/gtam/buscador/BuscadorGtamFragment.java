/*
 * Search screen for GTAM content. onCreateView inflates the layout and wires the result list and
 * the scroll listener. onResume clears the query and the results, installs a delayed text watcher
 * and an item click handler, and forces the keyboard open. Each non-empty text change calls
 * mostrarBusqueda, which fetches "gtam" results from BuscadorDataSource, replaces searchList and
 * rebuilds the adapter. Tapping a result opens a pathology in the topic viewer or a section in
 * ActivityTemas, depending on nombre_tipo, and then sends a tracking event. Screen and event
 * traces use the path held in screen as their prefix.
 */
package com.cymezo.android.apps.idoctus.gtam.buscador;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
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

import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DelayedTextWatcher;
import com.cymezo.core.idoctus.model.db.buscador.BuscadorDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityTemas;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuscadorGtamFragment extends IdoctusFragment {

    /**
     * Numeric type codes. AllTypes collects five of them, and onCreateView assigns it to
     * tiposBusqueda.
     */
    public static final int TIPOLOGIA_MEDICAMENTO = 1;
    public static final int TIPOLOGIA_DOCALERTS = 9;
    public static final int TIPOLOGIA_HERRAMIENTAS = 4;
    public static final int TIPOLOGIA_DOCUMENTOS = 15;
    public static final int TIPOLOGIA_RESPUESTAS = 16;
    public static final int TYPE_SEARCH_ALL = 0;
    public static final int TYPE_SEARCH_RESPUESTAS = 1;
    int[] AllTypes = {TIPOLOGIA_MEDICAMENTO, TIPOLOGIA_HERRAMIENTAS, TIPOLOGIA_DOCALERTS, TIPOLOGIA_DOCUMENTOS, TIPOLOGIA_RESPUESTAS};
    int[] AllRespuestas = {TIPOLOGIA_RESPUESTAS};
    protected static final String TAG = "BuscadorGtamFragment";
    private static final int MAX_RESULTS_STORED = 10;
    int[] tiposBusqueda;
    /**
     * mostrarBusqueda replaces this list outright and onResume clears it. The adapter keeps the
     * instance it was built with, so each replacement needs a new adapter from setAdapterFinder.
     */
    private ArrayList<LocalContenido> searchList = new ArrayList<LocalContenido>();
    private ListView listSearch;
    private SearchGtamAdapter searchAdapter;
    private EditText textoBuscado;
    private TextView textoInfo;
    private DelayedTextWatcher textWatcher;
    private int indexOlder;
    private int ordenMax;
    /**
     * Becomes true on the first search. Until then getLocalContenidoDeVista returns null.
     */
    private boolean searchedView;
    /**
     * onCreate overwrites this default with "/Gtam/Home" before any trace is sent.
     */
    String screen = "/Acne/Home";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The non-empty check guards every trace call, so an empty screen path turns screen
        // tracking off.
        screen = "/Gtam/Home";
        if(!screen.isEmpty()) {
            sendTrazaScreen(screen + "/Buscador/Creada", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.search_simple, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_1100_titulo_controller));

        RelativeLayout relBuscador = view.findViewById(R.id.rel_buscador);
        relBuscador.setBackgroundColor(ContextCompat.getColor(getActivity(),
                com.cymezo.android.apps.idoctus.gtam.R.color.colorGTAMPrimary));

        listSearch = (ListView) view.findViewById(R.id.listSearch);
        listSearch.setClickable(true);
        // On first creation searchAdapter is still null at this point. onResume installs the real
        // adapter through setAdapterFinder.
        listSearch.setAdapter(searchAdapter);
        listSearch.setOnScrollListener(scrollListener);

        textoInfo = (TextView) view.findViewById(R.id.texto_info_busqueda);
        textoBuscado = (EditText) view.findViewById(R.id.texto_buscado);

        tiposBusqueda = AllTypes;

        return view;
    }

    /**
     * Action el scroll de la lista. Cierra el teclado y elimina el foco al elemento este.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Runs on every scroll state change, including the change back to idle. Each time it moves
        // focus from the search box to the list and hides the keyboard.
        @Override
        public void onScrollStateChanged(final AbsListView aView, int aScrollState) {
            textoBuscado.clearFocus();
            aView.requestFocus();
            hideSoftKeyboard(getActivity());
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Listeners are reinstalled on each resume. Clearing the text afterwards fires the new
        // watcher with an empty string, which its length check ignores, so no search runs.
        establecerAcciones();

        textoBuscado.setText("");
        // Clearing the list before setAdapterFinder makes textoInfo show the hint text.
        searchList.clear();
        setAdapterFinder();

        textoBuscado.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though the user has not tapped the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        super.onResume();
        listSearch.requestLayout();
        if(!screen.isEmpty()) {
            sendTrazaScreen(screen + "/Buscador/Mostrada", null);
        }
    }

    private void establecerAcciones() {
        // Removing the previous watcher keeps a single watcher attached across resumes, so one
        // edit does not start several searches.
        if (textWatcher != null) {
            textoBuscado.removeTextChangedListener(textWatcher);
        }
        // The watcher is built with 300L. afterTextChangedDelayed searches only when the text has
        // at least one character.
        textWatcher = new DelayedTextWatcher(300L) {
            @Override
            public void afterTextChangedDelayed(Editable s) {
                if (s.toString().length() >= 1) {

                    mostrarBusqueda(s.toString());
                }
            }
        };
        textoBuscado.addTextChangedListener(textWatcher);

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard(getActivity());
                // The position indexes searchList, the same list the current adapter was built
                // over.
                LocalContenido contenido = getLocalContenidoDeVista(position);

                // nombre_tipo picks the destination. Results of any other type open nothing but
                // still send the tracking event below.
                if(contenido.getNombreTipo().equals("patologias_v2")){
                    Log.d(TAG, "Hay que abrir una patologia con id: " + contenido.getIdVinculante());
                    NavigatorVisorTemas navigatorVisorTemas = new NavigatorVisorTemas(getActivity());
                    navigatorVisorTemas
                            .setContextoDB(GtamPreferences.getContextoVisor())
                            .setTituloActionBar(com.cymezo.android.apps.idoctus.gtam.R.string.title_GTAM)
                            .showContenido(TIPO_CONTENIDO.PATOLOGIA, contenido.getIdVinculante());
                } else if (contenido.getNombreTipo().equals("seccion_3w")){
                    Log.d(TAG, "Hay que abrir una seccion con id: " + contenido.getIdVinculante());

                    Intent intent = new Intent(getActivity(), ActivityTemas.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("vt_seccionId", contenido.getIdVinculante());
                    // The viewer context travels as an enum ordinal, so the receiving activity
                    // must read it back against the same enum order.
                    bundle.putInt("vt_contextoDB", GtamPreferences.getContextoVisor().ordinal());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                // Failures while filling the JSON are swallowed, and the event is sent with
                // whatever fields were added.
                JSONObject datos = new JSONObject();
                try {
                    datos.put("id_vinculante", contenido.getIdVinculante());
                    datos.put("tipo_vinculante", contenido.getTipoVinculante());
                    datos.put("query_string", textoBuscado.getText().toString());
                } catch (Exception e) {
                }
                sendTrazaEvent(screen + "/Buscador/Evento/Buscar", datos);
            }
        });
    }

    /**
     * Devuelve el elemento de la lista de resultados en la posicion dada, o null si aun no se ha buscado.
     *
     * @param pos Posicion del elemento en la lista
     */
    private LocalContenido getLocalContenidoDeVista(int pos) {
        LocalContenido contenido = null;
        if (searchedView) {
            contenido = searchList.get(pos);
        }

        return contenido;
    }

    /**
     * Recorre la lista de resultados buscando un elemento igual al dado por parámetro. SI lo encuentra devuelve el índice, si no
     * devolverá -1.
     *
     * @param lista Lista donde se han de buscar coincidencias
     * @param aLocalContenido Elemento que comparar con los de la lista.
     * @return El índice del elemento en la lista. Si no se encuentra el elemento devolvera -1
     */
    private int findLocalContenido(ArrayList<LocalContenido> lista, LocalContenido aLocalContenido) {
        // A match needs an equal id_vinculante and equal display text. On a match, i is
        // decremented before the shared increment, so the loop ends with i at the match. For
        // example, a match at index 2 gives i = 1 and then i = 2, and the loop stops because found
        // is true.
        boolean found = false;
        int i = -1;
        if (lista == null || lista.size() <= 0) {
            i = -1;
        } else {
            i = 0;
            while (!found && i < lista.size()) {
                LocalContenido contenido = lista.get(i);
                if (contenido.getIdVinculante() == aLocalContenido.getIdVinculante() &&
                        contenido.getDisplayText().equals(aLocalContenido.getDisplayText())) {
                    found = true;
                    i--;
                }
                i++;
            }
            if (!found) {
                i = -1;
            }
        }
        return i;
    }

    private void setAdapterFinder() {
        // The hint is updated first, and then the new adapter replaces whatever the list showed
        // before.
        searchAdapter = new SearchGtamAdapter(getActivity(), searchList);
        textoInfo(searchList);
        listSearch.setAdapter(searchAdapter);
    }

    /**
     * Muestra el texto informativo de esta pantalla de busquedas o lo oculta dependiendo de si hay resultados que mostrar o no.
     *
     * @param lista
     */
    private void textoInfo(ArrayList<LocalContenido> lista) {
        // An empty or null list shows the hint at its natural height. Otherwise the hint is made
        // invisible and set to height 0, because INVISIBLE alone would still reserve its space.
        if (lista == null || lista.size() == 0) {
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
        // Set before the query, so item lookups are enabled even if the search fails.
        searchedView = true;
        BuscadorDataSource dataSource = new BuscadorDataSource(getActivity());
        try {
            dataSource.open();
            // If open or the query throws, searchList keeps its previous contents, and those are
            // shown again.
            searchList = (ArrayList<LocalContenido>) dataSource.getSearchModulos(texto, "gtam");
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error:" + e.getCause(), e);
        }
        setAdapterFinder();
        // Reached whether or not the search threw, because the exception is caught above.
        dataSource.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the fragment shows only the items from menu_home.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
