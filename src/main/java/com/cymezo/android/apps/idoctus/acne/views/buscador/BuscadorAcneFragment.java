package com.cymezo.android.apps.idoctus.acne.views.buscador;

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

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.db.buscador.BuscadorAcneDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.acne.views.buscador.adapter.SearchAcneAdapter;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.DocOnlineFragment;
import com.cymezo.android.apps.idoctus.acne.views.respuestas.RespuestasDetailFragment;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DelayedTextWatcher;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuscadorAcneFragment extends IdoctusFragment {

    private static final int MAX_RESULTS_STORED = 10;
    protected static final String TAG = "BuscadorAcneFragment";
    // Tipos de busqueda
    public static final int TYPE_SEARCH_ALL = 0;
    public static final int TYPE_SEARCH_RESPUESTAS = 1;
    // Tipos vinculantes
    public static final int TIPOLOGIA_MEDICAMENTO = 1;
    public static final int TIPOLOGIA_HERRAMIENTAS = 4;
    public static final int TIPOLOGIA_DOCALERTS = 9;//(alertas)
    public static final int TIPOLOGIA_DOCUMENTOS = 15;
    public static final int TIPOLOGIA_RESPUESTAS = 16;
    // Objetos
    private EditText textoBuscado;
    private TextView textoInfo;
    private ListView listSearch;
    private ArrayList<LocalContenido> searchList = new ArrayList<>();
    private SearchAcneAdapter searchAdapter;
    private DelayedTextWatcher textWatcher;
    private int indexOlder;
    private int ordenMax;
    /**
     * Indica si ya se ha realizado alguna búsqueda.
     */
    private boolean searchedView;
    int[] tiposBusqueda;
    /**
     * Array que contiene todos los tipos de busqueda existentes.
     */
    int[] AllTypes = new int[]{TIPOLOGIA_MEDICAMENTO, TIPOLOGIA_HERRAMIENTAS, TIPOLOGIA_DOCALERTS, TIPOLOGIA_DOCUMENTOS, TIPOLOGIA_RESPUESTAS};
    /**
     * Array que contiene todos los tipos de busqueda existentes para respuestas.
     */
    int[] AllRespuestas = new int[]{TIPOLOGIA_RESPUESTAS};

    String screen = "/Acne/Home";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bundle aspect-of-the-Activity arguments
        Bundle args = getArguments();

        // Any value other than TYPE_SEARCH_RESPUESTAS is treated as a full search. The arguments
        // are read without a null check, so the fragment must be created with a Bundle.
        int typeSearch = args.getInt("buscar", TYPE_SEARCH_ALL);

        if (typeSearch == TYPE_SEARCH_RESPUESTAS) {
            screen = "/Acne/Respuestas expertas";
        } else {
            screen = "/Acne/Home";
        }

        if (!screen.isEmpty()) {
            // Se envia la traza de esta pantalla
            sendTrazaScreen(screen + "/Buscador/Creada", null);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.search_simple, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_1100_titulo_controller));

        RelativeLayout relativeTitle = view.findViewById(R.id.rel_buscador);
        relativeTitle.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAcnePrimary));

        //Set of UI references
        listSearch = view.findViewById(R.id.listSearch);
        listSearch.setClickable(true);
        listSearch.setAdapter(searchAdapter);
        //se añade el listener que oculta el teclado al hacer scroll
        listSearch.setOnScrollListener(scrollListener);

        textoInfo = view.findViewById(R.id.texto_info_busqueda);
        textoBuscado = view.findViewById(R.id.texto_buscado);

        //Bundle aspect-of-the-Activity arguments
        Bundle args = getArguments();
        // Decides which tipologías the query covers: only respuestas for TYPE_SEARCH_RESPUESTAS,
        // otherwise all five in AllTypes.
        int typeSearch = args.getInt("buscar", TYPE_SEARCH_ALL);
        if (typeSearch == TYPE_SEARCH_RESPUESTAS) {
            tiposBusqueda = AllRespuestas;
        } else {//TYPE_SEARCH_ALL && whatever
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
        //Se inician las actividades de los objetos de UI
        establecerAcciones();
        //Se limpian los resultados anteriores
        textoBuscado.setText("");
        searchList.clear();
        setAdapterFinder();
        //Se activa el teclado para la búsqueda de texto
        textoBuscado.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly; scrolling and item
        // clicks hide it through hideSoftKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        super.onResume();

        if (!screen.isEmpty()) {
            // Se envia la traza de esta pantalla
            sendTrazaScreen(screen + "/Buscador/Mostrada", null);
        }
    }

    private void establecerAcciones() {

        //En el caso de introducir una cadena de texto para buscar en la base
        if (textWatcher != null) {
            textoBuscado.removeTextChangedListener(textWatcher);
        }
        textWatcher = new DelayedTextWatcher(300L) {
            @Override
            public void afterTextChangedDelayed(Editable s) {
                if (s.toString().length() >= 1) {
                    mostrarBusqueda(s.toString());
                }
            }
        };
        textoBuscado.addTextChangedListener(textWatcher);

        //En el caso de seleccionar un elemento de la lista de búsqueda
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Se oculta el teclado si estuviera arriba
                hideSoftKeyboard(getActivity());

                // Buscar el local contenido seleccionado
                LocalContenido localContenido = getLocalContenidoDeVista(position);

                // Navegar a la pantalla de detalle
                if (localContenido.getTipoVinculante() == TIPOLOGIA_MEDICAMENTO) {
                    navigation.goFichaMed(callbackNavigation, localContenido.getIdVinculante());

                } else if (localContenido.getTipoVinculante() == TIPOLOGIA_HERRAMIENTAS) {
                    AcneDataSource herBBDD = new AcneDataSource(getActivity());
                    herBBDD.open();
                    ArrayList<String> herramientasData = herBBDD.getHerramientaFileById(localContenido.getIdVinculante());
                    herBBDD.close();

                    // At least two values are needed; the first two are passed on as the tool's
                    // data. With fewer, nothing opens, but the trace event below is still sent.
                    if (herramientasData.size() > 1) {
                        navigation.goHerramientaActivityFromModulo(localContenido.getIdVinculante(), "acne", herramientasData.get(0), herramientasData.get(1));
                    }

                } else if (localContenido.getTipoVinculante() == TIPOLOGIA_DOCUMENTOS) {

                    Bundle pageArguments = DocumentacionDataSource.createBundleForDocument(localContenido.getIdVinculante(), "acne", getActivity());

                    DocOnlineFragment detailFragment = new DocOnlineFragment();
                    detailFragment.setArguments(pageArguments);

                    callbackNavigation.loadFragment(detailFragment);

                } else if (localContenido.getTipoVinculante() == TIPOLOGIA_RESPUESTAS) { // RESPUESTAS

                    Bundle pageArguments = new Bundle();
                    pageArguments.putInt("id", localContenido.getIdVinculante());

                    RespuestasDetailFragment detailFragment = new RespuestasDetailFragment();
                    detailFragment.setArguments(pageArguments);

                    callbackNavigation.loadFragment(detailFragment);
                } else if (localContenido.getTipoVinculante() == TIPOLOGIA_DOCALERTS) {

                    Bundle pageArguments = new Bundle();
                    pageArguments.putInt("id", localContenido.getIdVinculante());
                    pageArguments.putString("module", "acne");

                    DocalertDetailFragment detailFragment = new DocalertDetailFragment();
                    detailFragment.setArguments(pageArguments);

                    callbackNavigation.loadFragment(detailFragment);
                }

                // Enviar traza de evento
                JSONObject data = new JSONObject();

                // Errors while building the payload are ignored, and the event is sent with
                // whatever fields were added.
                try {
                    data.put("id_vinculante", localContenido.getIdVinculante());
                    data.put("tipo_vinculante", localContenido.getTipoVinculante());
                    data.put("query_string", textoBuscado.getText().toString());
                } catch (Exception ex) {
                    // NOP
                }

                sendTrazaEvent(screen + "/Buscador/Evento/Buscar", data);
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

    private int findLocalContenido(ArrayList<LocalContenido> listaLocal, LocalContenido localContenido) {

        int resultado = -1;

        if (listaLocal != null && listaLocal.size() > 0) {
            boolean encontrado = false;

            for (int i = 0; !encontrado && i < listaLocal.size(); i++) {
                LocalContenido localTemp = listaLocal.get(i);

                // Misma id y mismo titulo
                if (localTemp.getIdVinculante() == localContenido.getIdVinculante() &&
                        localTemp.getDisplayText().equals(localContenido.getDisplayText())) {

                    encontrado = true;
                    resultado = i;
                }
            }
        }

        return resultado;
    }

    /**
     * Asigna el adaptador al {@link #listSearch} y ajusta el texto informativo según los
     * resultados encontrados en la búsqueda.
     */
    private void setAdapterFinder() {
        // Asignar el adaptador
        searchAdapter = new SearchAcneAdapter(getActivity(), searchList);

        // Muestra u oculta el texto informativo según haya resultados
        textoInfo(searchList);

        listSearch.setAdapter(searchAdapter);
    }

    /**
     * Ajusta el texto informativo que se muestra encima de la lista {@link #listSearch}.
     * <p>
     * Si no hay ningún resultado que mostrar el texto se hace visible; de lo contrario
     * se oculta y su altura pasa a ser cero.
     *
     * @param lista Lista con los resultados de búsqueda. Puede ser nulo.
     */
    private void textoInfo(ArrayList<LocalContenido> lista) {
        // Besides INVISIBLE, the height drops to 0, because INVISIBLE alone still reserves the
        // text's space above the list.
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

    /**
     * Muestra un listado con todos los resultados encontrados a partir de la
     * cadena de texto escrita.
     *
     * @param texto La cadena de texto empleada para la búsqueda de resultados.
     */
    private void mostrarBusqueda(String texto) {
        //Se indica que ya se ha lanzado una búsqueda.
        searchedView = true;
        //Acceso a la base de datos correspondiente.
        BuscadorAcneDataSource datasource = new BuscadorAcneDataSource(getActivity());
        try {
            datasource.open();
            // The cast requires getSearch to return an ArrayList. Any failure here, including a
            // failed cast, is logged and leaves the previous searchList in place.
            searchList = (ArrayList<LocalContenido>) datasource.getSearch(texto, tiposBusqueda);//tipo de búsqueda
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error:" + e.getCause(), e);
        }
        //Se lanza la vista con el listado resultante.
        setAdapterFinder();
        datasource.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from menu_home, with none left over from the
        // activity or earlier fragments.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Al hacer scroll se oculta el teclado.
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            //Cierra el teclado digital sea cual sea la vista de usuario.
            textoBuscado.clearFocus();
            view.requestFocus();
            hideSoftKeyboard(getActivity());
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };
}
