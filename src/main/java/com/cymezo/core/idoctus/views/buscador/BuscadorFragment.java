/*
 * Runs a search screen over local content: text typed in the field goes through a 300 ms delayed
 * watcher, which queries the local database and splits the results into four tabs (all, medicines,
 * others, tools). When the field is empty, the screen shows the history of results the user picked
 * earlier instead. Two parallel sets of lists hold live results and stored history. searchedView
 * and vistaActual choose which list the adapter shows and which list a tapped row is read from, so
 * both must change together. Tapping a row logs analytics, writes the row into a history capped at
 * ten entries, then opens a screen chosen by its tipoVinculante. A banner is shown, hidden or
 * requested as the text changes.
 */
package com.cymezo.core.idoctus.views.buscador;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.ads.SearchBannerService;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.DelayedTextWatcher;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.about.ConfiguracionDataSource;
import com.cymezo.core.idoctus.model.db.buscador.BuscadorDataSource;
import com.cymezo.core.idoctus.model.db.buscador.HistoricoBuscadorDataSource;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.buscador.adapter.SearchGeneralAdapter;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.indice.PaMedListFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the four tab buttons; onClick switches the visible
 * list without running a new search.
 */
public class BuscadorFragment extends IdoctusFragment implements View.OnClickListener {

    // Definición del TAG para log.
    protected static final String TAG = "BuscadorFragment";

    /**
     * Codes compared with LocalContenido.getTipoVinculante(). Tabs group them as follows:
     * medicines takes 0, 1, 5, 6 and 8; others takes 2, 3, 7, 9, 10 and 11; tools takes 4. A code
     * outside this set still appears under the all tab but in no other tab.
     */
    private final static int TIPOLOGIA_PRINCIPIO_ACTIVO = 0;
    private final static int TIPOLOGIA_MEDICAMENTO = 1;
    private final static int TIPOLOGIA_PATOLOGIAS = 2;
    private final static int TIPOLOGIA_MULTIMEDIA = 3;
    private final static int TIPOLOGIA_HERRAMIENTAS = 4;
    private final static int TIPOLOGIA_ATC = 5;
    private final static int TIPOLOGIA_ESPECIALIDAD = 6;
    private final static int TIPOLOGIA_RETOS = 7;
    private final static int TIPOLOGIA_COMBINACION_PAS=8;
    private final static int TIPOLOGIA_DOCALERTS=9;
    private final static int TIPOLOGIA_AAOS=10;
    private final static int TIPOLOGIA_KCVIH=11;


    /* Lista de búsqueda de localContenido */
    private ArrayList<LocalContenido> searchList = new ArrayList<LocalContenido>();
    /**
     * Per-tab subsets of searchList, filled by orderByTipo. orderByTipo only appends, so the text
     * watcher clears these before each new search.
     */
    private ArrayList<LocalContenido> searchMedicamentos = new ArrayList<LocalContenido>();
    private ArrayList<LocalContenido> searchOtros = new ArrayList<LocalContenido>();
    private ArrayList<LocalContenido> searchHerramientas = new ArrayList<LocalContenido>();

    /* Lista de localContenido almacenada localmente */
    private ArrayList<LocalContenido> searchListStored = new ArrayList<LocalContenido>();
    /**
     * Per-tab subsets of searchListStored, filled by orderByTipoStored. That method also only
     * appends, so every reload of the history clears these first.
     */
    private ArrayList<LocalContenido> searchMedicamentosStored = new ArrayList<LocalContenido>();
    private ArrayList<LocalContenido> searchOtrosStored = new ArrayList<LocalContenido>();
    private ArrayList<LocalContenido> searchHerramientasStored = new ArrayList<LocalContenido>();

    /* Indicadores booleanos para diferenciar estado */
    private boolean searchedView;

    /* Holder de la respuesta obtenida de la búsqueda local */
    private SearchGeneralAdapter searchAdapter;
    /**
     * The adapter on this list is replaced on every tab or mode change, so row positions always
     * index the list chosen by the latest setAdapterFinder or setAdapterStore call.
     */
    private ListView listSearch;

    /* Campo de texto de la búsqueda general */
    private EditText textoBuscado;

    private TextView textoInfo;

    private long lastTimeTextChanged = 0;
    /**
     * ordenMax holds the highest orden seen in the history. It is a field and is never reset, so
     * it only grows. It is incremented before each store, so the newest pick always gets the
     * highest orden.
     */
    private int ordenMax;
    /**
     * Position in searchListStored of the entry with the smallest orden. When the history is full,
     * this entry is the one overwritten.
     */
    private int indexOlder;

    /* Máximo número de resultados almacenado en el historial de búsqueda */
    private static final int MAX_RESULTS_STORED = 10;

    /* Mantiene el tipo de vista actual (medicamentos - Otros - Todos) */
    private int vistaActual;

    private BannerView banner;

    /**
     * Keyword of the last sponsored banner requested. It is null while nothing is requested and is
     * reset when the field is emptied. checkBanner uses it to skip a new request while the typed
     * text is still a prefix of it.
     */
    String busquedaEsponsorizadaActual = null;

    /**
     * Maps the typed text to a sponsored keyword, or to null when there is none; used only by
     * checkBanner.
     */
    private SearchBannerService searchBannerService = null;

    /**
     * Kept so establecerAcciones can detach the previous watcher before attaching a new one on
     * each resume.
     */
    private DelayedTextWatcher textWatcher = null;

    /**
     * Builds the view, hooks the tab buttons and the list, and keeps references used later.
     * Initial tab highlighting waits until onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Se inicializa el menu
        setHasOptionsMenu(true);

        searchBannerService = new SearchBannerService( getActivity() );


        // Obtenemos el país del usuario
        SettingsConstants.getPaisUser(getActivity());

        // The inflated layout must contain the list, the info label, the search field, the four
        // tab buttons and the banner view looked up below.
        View rootView = inflater.inflate(R.layout.search_general, container, false);

        // Establecer título en el toolbar
        setTitleToolbar(getResources().getString(R.string.ID_1100_titulo_controller));

        listSearch = (ListView) rootView.findViewById(R.id.listSearch);
        listSearch.setClickable(true);
        listSearch.setAdapter(searchAdapter);
        // Scrolling the list takes focus away from the search field and closes the keyboard, so
        // the user can see more results.
        listSearch.setOnScrollListener(scrollListener);



        textoInfo = (TextView) rootView.findViewById(R.id.texto_info_busqueda);



        /* Campo de texto buscado en el buscador general */
        textoBuscado = (EditText) rootView.findViewById(R.id.texto_buscado);

        // Each tab button sends its own view id to onClick. That id becomes vistaActual and is
        // compared against these same R.id values throughout.
        Button boton_todos = (Button) rootView.findViewById(R.id.boton_todos);
        boton_todos.setOnClickListener(this);

        Button boton_medicamentos = (Button) rootView.findViewById(R.id.boton_medicamentos);
        boton_medicamentos.setOnClickListener(this);

        Button boton_herramientas = (Button) rootView.findViewById(R.id.boton_herramientas);
        boton_herramientas.setOnClickListener(this);

        Button boton_otros = (Button) rootView.findViewById(R.id.boton_otros);
        boton_otros.setOnClickListener(this);






        // The banner is shown or hidden by checkBanner and buscaBannerInicio and is filled through
        // getBanners.
        banner = rootView.findViewById(R.id.banner_view);





        return rootView;
    }

    /**
     * The tab buttons are looked up through getActivity().findViewById in botonSeleccionado, so
     * the first highlight is applied here, once the fragment view is part of the activity, rather
     * than in onCreateView.
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The screen starts on the all tab. searchedView starts false, so the first list shown is
        // the full history.
        vistaActual = R.id.boton_todos;
        botonSeleccionado(vistaActual);




    }

    /**
     * Any scroll state change, including the start of a drag or fling, clears the field's focus
     * and hides the keyboard. onScroll does nothing.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            textoBuscado.clearFocus();
            absListView.requestFocus();
            hideSoftKeyboard(getActivity());
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {

        }
    };

    @Override
    public void onResume() {
        // The watcher and the item click listener are installed before the text is cleared, so the
        // new watcher is in place for the empty text set next.
        establecerAcciones();
        textoBuscado.setText("");
        // orderByTipoStored appends to the stored sub-lists, so they are emptied here before
        // cargarDatosBusquedasPrevias reloads and regroups the history. Without this, entries
        // would be duplicated on each resume.
        searchListStored.clear();
        searchMedicamentosStored.clear();
        searchOtrosStored.clear();
        searchHerramientasStored.clear();
        cargarDatosBusquedasPrevias();
        // The screen reopens in history mode with an empty field, whatever was searched before the
        // pause.
        mostrarBusquedaAlmacenada();

        textoBuscado.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type right away after the field takes
        // focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        super.onResume();
    }

    /**
     * All four buttons are reset to the plain background and normal weight first, then the chosen
     * one gets the highlighted background and bold text. Exactly one tab looks active after each
     * call.
     */
    private void botonSeleccionado(int vista) {
        Button elegida = ((Button) getActivity().findViewById(vista));
        /* Pone en blanco las demás para que quede como estaba en el diseño */
        ((Button) getActivity().findViewById(R.id.boton_medicamentos)).setBackgroundResource(R.drawable.btn_blue_line_selector);
        ((Button) getActivity().findViewById(R.id.boton_medicamentos)).setTypeface(null, Typeface.NORMAL);
        ((Button) getActivity().findViewById(R.id.boton_otros)).setBackgroundResource(R.drawable.btn_blue_line_selector);
        ((Button) getActivity().findViewById(R.id.boton_otros)).setTypeface(null, Typeface.NORMAL);
        ((Button) getActivity().findViewById(R.id.boton_todos)).setBackgroundResource(R.drawable.btn_blue_line_selector);
        ((Button) getActivity().findViewById(R.id.boton_todos)).setTypeface(null, Typeface.NORMAL);
        ((Button) getActivity().findViewById(R.id.boton_herramientas)).setBackgroundResource(R.drawable.btn_blue_line_selector);
        ((Button) getActivity().findViewById(R.id.boton_herramientas)).setTypeface(null, Typeface.NORMAL);

        elegida.setBackgroundResource(R.drawable.background_blue_line);
        elegida.setTypeface(null, Typeface.BOLD);
    }





    /**
     * Spreads searchList into the three sub-lists by type code. Tool results go to the tools tab,
     * the medicine codes go to medicines, and the rest go to others. Codes outside the known set
     * are left out of every sub-list.
     */
    private void orderByTipo() {
        for (LocalContenido resultado : searchList) {
            if (resultado.getTipoVinculante() == TIPOLOGIA_MEDICAMENTO) {
                searchMedicamentos.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_PRINCIPIO_ACTIVO) {
            	searchMedicamentos.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_ESPECIALIDAD) {
                searchMedicamentos.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_ATC) {
                searchMedicamentos.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_COMBINACION_PAS) {
                searchMedicamentos.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_PATOLOGIAS) {
                searchOtros.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_MULTIMEDIA) {
                searchOtros.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_HERRAMIENTAS) {
                searchHerramientas.add(resultado);
            }else if (resultado.getTipoVinculante() == TIPOLOGIA_DOCALERTS) {
                searchOtros.add(resultado);
            }else if (resultado.getTipoVinculante() == TIPOLOGIA_AAOS) {
                searchOtros.add(resultado);
            }else if (resultado.getTipoVinculante() == TIPOLOGIA_KCVIH) {
                searchOtros.add(resultado);
            }else if (resultado.getTipoVinculante() == TIPOLOGIA_RETOS) {
                searchOtros.add(resultado);
            }
        }
    }

    /**
     * Método encargo de agrupar los elementos almacenados por su tipo.
     */
    private void orderByTipoStored() {

        // actual is the loop index and mayor tracks the smallest orden seen so far. The two
        // variable names do not match what they hold; go by the code.
        int actual = 0;
        int mayor = 0;

        for (LocalContenido resultado : searchListStored) {
            if (resultado.getTipoVinculante() == TIPOLOGIA_MEDICAMENTO) {
                searchMedicamentosStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_PRINCIPIO_ACTIVO) {
            	searchMedicamentosStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_ESPECIALIDAD) {
                searchMedicamentosStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_ATC) {
                searchMedicamentosStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_COMBINACION_PAS) {
                searchMedicamentosStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_PATOLOGIAS) {
                searchOtrosStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_MULTIMEDIA) {
                searchOtrosStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_HERRAMIENTAS) {
                searchHerramientasStored.add(resultado);
            } else if (resultado.getTipoVinculante() == TIPOLOGIA_DOCALERTS) {
                searchOtrosStored.add(resultado);
            }else if (resultado.getTipoVinculante() == TIPOLOGIA_AAOS) {
                searchOtrosStored.add(resultado);
            }else if (resultado.getTipoVinculante() == TIPOLOGIA_KCVIH) {
                searchOtrosStored.add(resultado);
            }else if (resultado.getTipoVinculante() == TIPOLOGIA_RETOS) {
                searchOtrosStored.add(resultado);
            }


            // Se obtiene el elemento con el mayor orden
            if (ordenMax < resultado.getOrden()) {
                ordenMax = resultado.getOrden();
            }

            /* Obtención del elemento más antiguo almacenado en el historial, para actualizar */
            if (actual == 0) {
                mayor = resultado.getOrden();
                indexOlder = actual;
            } else if (mayor > resultado.getOrden()) {
                mayor = resultado.getOrden();
                indexOlder = actual;
            }
            actual++;
        }
    }

    /**
     * Installs the delayed text watcher and the row click handler. It is called on every resume,
     * so the old watcher is removed first to keep a single search per pause in typing.
     */
    private void establecerAcciones() {

        /* Escucha de cambio de texto en el TEXTO_BUSCADO */
        if (textWatcher != null) {
            this.textoBuscado.removeTextChangedListener(textWatcher);
        }
        // Handles each pause of 300 ms in typing. It clears the live sub-lists that orderByTipo
        // will refill, then searches when there is any text or shows the history when the text is
        // empty. It passes the same text to checkBanner either way.
        textWatcher = new DelayedTextWatcher(300L) {
            @Override
            public void afterTextChangedDelayed(Editable editable) {

                searchMedicamentos.clear();
                searchOtros.clear();
                searchHerramientas.clear();

                String textoEnBlanco = editable.toString();
                int sizeTexto = textoEnBlanco.length();
                String filtrado = editable.toString();

                // Any text of one character or more triggers a database search. Only an empty
                // string returns to the history.
                if (sizeTexto >= 1) {
                    mostrarBusqueda(filtrado);


                } else if (sizeTexto == 0) {
                    mostrarBusquedaAlmacenada();
                }


                checkBanner(  filtrado );


            }
        };
        this.textoBuscado.addTextChangedListener(textWatcher);

        /* Escucha sobre el elemento de búsqueda de la lista*/
        /* Abre el fragment correspondiente de cada elemento
        */
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row clicks run in this order: analytics, keyboard close, history update, navigation
            // by type, then a trace event. The history update may rebuild the adapter (in history
            // mode), but itemContenido was already read from the list in use.
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                //enviamos la traza a firebase

                logFirebaseSearchEvent();



                // Se ocultar el teclado al pinchar sobre el resultado de la búsqueda.
                hideSoftKeyboard(getActivity());

            	// Almacenamos en el historial de búsqueda el elemento seleccionado
                LocalContenido itemContenido = getLocalContenidoDeVista(i);
                // The item is stored before navigation. In history mode this rebuilds the visible
                // list so the picked entry moves to its new place.
                storeSearchLocal(itemContenido);

                if (itemContenido.getTipoVinculante() == TIPOLOGIA_PRINCIPIO_ACTIVO) {
                	// Active ingredients, medicines and ingredient combinations go through
                	// navigation helpers that take callbackNavigation. Most other types build a
                	// Bundle and call loadAccion or loadFragment.
                	navigation.goFichaPA(callbackNavigation,itemContenido.getIdVinculante());
                } else if (itemContenido.getTipoVinculante() == TIPOLOGIA_MEDICAMENTO) {
                    navigation.goFichaMed(callbackNavigation, itemContenido.getIdVinculante());
                } else if (itemContenido.getTipoVinculante() == TIPOLOGIA_PATOLOGIAS) {
                    Bundle bundle = new Bundle();
                    // The pathology id is passed as a long and the multimedia id as an int under
                    // the same "id" key. Each target reads the key with its own type.
                    bundle.putLong("id", itemContenido.getIdVinculante());
                    callbackNavigation.loadAccion( "idoctus://patologias/detalle", bundle );
                } else if (itemContenido.getTipoVinculante() == TIPOLOGIA_MULTIMEDIA) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", itemContenido.getIdVinculante());
                    callbackNavigation.loadAccion( "idoctus://multimedia/detalle", bundle );

                } else if (itemContenido.getTipoVinculante() == TIPOLOGIA_RETOS) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filterType", "ETIQUETA");
                    bundle.putLong("filterIds", itemContenido.getIdVinculante());
                    bundle.putString( "title", itemContenido.getDisplayText() );
                    // Retos navigate to the item's own urlApp and filter by label, with the item
                    // id as the filter and its display text as the title.
                    callbackNavigation.loadAccion(itemContenido.getUrlApp(), bundle );

                } else if (itemContenido.getTipoVinculante() == TIPOLOGIA_HERRAMIENTAS) {
                    String permiso = "herramientas";
                    // Tools open only when the "herramientas" access code check returns 1;
                    // otherwise an alert asks for the code. Tool id 206 goes to
                    // goPediatricDosis(0), and every other id goes to goHerramientaActivity.
                    if(SettingsConstants.getAccesoZonaCodigo(getActivity(),permiso) == 1) {
                        int idHerramientaActual = itemContenido.getIdVinculante();

                        if (idHerramientaActual == 206) {
                            navigation.goPediatricDosis(0);
                        }else{
                            navigation.goHerramientaActivity(idHerramientaActual);
                        }
                    }else{
                        Utils.alerta(R.string.ID_4500_necesita_codigo, getActivity());
                    }


                }else if (itemContenido.getTipoVinculante() == TIPOLOGIA_ATC) {

                    // For ATC the navigation index is read with the data source open, the bundle
                    // is filled from it, and the data source is closed only after the fragment is
                    // loaded.
                    IndiceNavegacionDataSource navigationDataSource = new IndiceNavegacionDataSource( getActivity() ) ;
                    navigationDataSource.open();
                    NavigationIndex navigationIndex = navigationDataSource.getNavigationIndexById( String.valueOf( itemContenido.getIdVinculante() ) );

                    Bundle bundle = new Bundle();

                    bundle.putString("tipo", navigationIndex.getTipo());
                    bundle.putString("nivel", navigationIndex.getNivel());
                    bundle.putString("parent", navigationIndex.getParent_id());
                    bundle.putString("id", navigationIndex.getId());
                    bundle.putString("title", navigationIndex.getName());

                    Fragment fragment = new PaMedListFragment();
                    fragment.setArguments(bundle);
                    callbackNavigation.loadFragment( fragment );
                    navigationDataSource.close();


                }else if (itemContenido.getTipoVinculante() == TIPOLOGIA_ESPECIALIDAD) {
                    // For specialities the data source is closed right after the lookup.
                    // Navigation happens only when the index has a non-null tipo; otherwise the
                    // tap only logs the id and does nothing else.
                    IndiceNavegacionDataSource navigationDataSource = new IndiceNavegacionDataSource( getActivity() ) ;
                    navigationDataSource.open();
                    NavigationIndex navigationIndex = navigationDataSource.getNavigationIndexById( String.valueOf( itemContenido.getIdVinculante() ) );
                    navigationDataSource.close();

                    LogIdoctus.d("OpenX", "navID " + itemContenido.getIdVinculante() );
                    if ( navigationIndex.getTipo() != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("tipo", navigationIndex.getTipo());
                        bundle.putString("nivel", navigationIndex.getNivel());
                        bundle.putString("parent", navigationIndex.getParent_id());
                        bundle.putString("id", navigationIndex.getId());
                        bundle.putString("title", navigationIndex.getName());
                        Fragment fragment = new PaMedListFragment();
                        fragment.setArguments(bundle);
                        callbackNavigation.loadFragment( fragment );
                    }



                }else if (itemContenido.getTipoVinculante() == TIPOLOGIA_COMBINACION_PAS) {
                    navigation.goFichaCombiPA( callbackNavigation, itemContenido.getIdVinculante() );

                }else if (itemContenido.getTipoVinculante() == TIPOLOGIA_DOCALERTS) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", itemContenido.getIdVinculante());

                    Fragment fragment = new DocalertDetailFragment();
                    fragment.setArguments(bundle);
                    callbackNavigation.loadFragment( fragment );

                }else if (itemContenido.getTipoVinculante() == TIPOLOGIA_AAOS) {

                    String permiso = "aaos";
                    // AAOS items need the "aaos" access code and, once granted, open through the
                    // same multimedia detail action as multimedia items.
                    if(SettingsConstants.getAccesoZonaCodigo(getActivity(),permiso) == 1) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("id", itemContenido.getIdVinculante());

                        callbackNavigation.loadAccion( "idoctus://multimedia/detalle", bundle );
                    }else{
                        Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                    }


                } else if (itemContenido.getTipoVinculante() == TIPOLOGIA_KCVIH) {
                    // KCVIH items with no urlApp do nothing. The manejo_vih url is gated by its
                    // own access code and opens pathology detail with id 1. Any other url is
                    // loaded as is, with no bundle.
                    if ( itemContenido.getUrlApp() != null ){
                        if( itemContenido.getUrlApp().equals("idoctus://manejo_vih")){
                            String permiso = "manejo_vih";
                            if(SettingsConstants.getAccesoZonaCodigo(getActivity(),permiso) == 1){
                                Bundle bundle = new Bundle();
                                bundle.putLong( "id", 1 );
                                callbackNavigation.loadAccion( "idoctus://patologias/detalle", bundle );
                            }else{
                                Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                            }

                        }else{
                            callbackNavigation.loadAccion( itemContenido.getUrlApp(), null );
                        }
                    }

                }


                // Sent after every tap, whatever branch ran, with the item's id, its type and the
                // current query. A JSONException is ignored, so the event may carry only the
                // attributes added before it.
                JSONObject attributes = new JSONObject();

                try {

                    attributes.put( "id_vinculante", itemContenido.getIdVinculante() );
                    attributes.put( "tipo_vinculante", itemContenido.getTipoVinculante() );
                    attributes.put( "query_string", textoBuscado.getText().toString() );

                } catch (JSONException e) {

                }



                sendTrazaEvent( "/Home/Buscador/Evento/Buscar", attributes );

            }
        });
    }

    /**
     * Método que devuelve el <code>LocalContenido</code> correspondiente a la posición de un adaptador a una vista.
     * Se utilizará para propagar la información del elemento a otros <code>Fragments</code>
     *
     * @param posicion
     * @return correspondiente a la posición pasada
     */
    private LocalContenido getLocalContenidoDeVista(int posicion) {

        // Vista de P.A y medicamentos realizada a partir de un texto filtrado
        if (searchedView) {
            // The position is read from the same list that setAdapterFinder or setAdapterStore
            // gave the adapter, chosen by the same searchedView and vistaActual. This holds only
            // while those two fields are not changed without rebuilding the adapter.
            if (vistaActual == R.id.boton_todos) {
                return searchList.get(posicion);
            } else if (vistaActual == R.id.boton_medicamentos) {
                return searchMedicamentos.get(posicion);
            } else if (vistaActual == R.id.boton_otros) {
                return searchOtros.get(posicion);
            } else if (vistaActual == R.id.boton_herramientas) {
                return searchHerramientas.get(posicion);
            }

        } else {  /* Vista obtenida a partir del histórico almacenado */
            if (vistaActual == R.id.boton_todos) {
                return searchListStored.get(posicion);
            } else if (vistaActual == R.id.boton_medicamentos) {
                return searchMedicamentosStored.get(posicion);
            } else if (vistaActual == R.id.boton_otros) {
                return searchOtrosStored.get(posicion);
            } else if (vistaActual == R.id.boton_herramientas) {
                return searchHerramientasStored.get(posicion);
            }
        }
        // Reached only if vistaActual matches none of the four tab ids. The click handler then
        // reads fields from a null item.
        return null;
    }

    /**
     * Método que almacena en el histórico un campo contenido seleccionado por el usuario desde la
     * búsqueda general.
     *
     * @param itemContenido el objeto contenido seleccionado desde la búsqueda general
     * @return el objeto LocalContenido almacenado
     */
    private LocalContenido storeSearchLocal(LocalContenido itemContenido) {

        // Writes the pick to the history table, then reloads the history into memory so ordenMax,
        // indexOlder and the stored lists match the database.
        HistoricoBuscadorDataSource dataSourceStored = new HistoricoBuscadorDataSource(getActivity());

        dataSourceStored.open();

        /* Verifica si ya estaba en el historial, o si la lista está completa */
        ordenMax++;
        int posicion = findLocalContenido(searchListStored, itemContenido);
        // There are three cases. An entry with the same id and text already stored gets the new
        // orden. A new entry with ten or more stored replaces the entry at indexOlder, looked up
        // by its idVinculante. Otherwise a new row is inserted. Example: with ordenMax 9 and a
        // full history, the pick is written with orden 10 over the entry with the lowest orden.
        if (posicion != -1) {
            // Existe en el histórico, por lo que se actualizará el registro.
            dataSourceStored.updateSearchLocal(itemContenido, ordenMax);

        } else if (searchListStored.size() >= MAX_RESULTS_STORED) {
            // Registro nuevo, pero la lista está completa
            dataSourceStored.updateSearchLocal(searchListStored.get(indexOlder).getIdVinculante(), itemContenido, ordenMax);

        } else {

            // Registro nuevo
            dataSourceStored.storeSearchLocal(itemContenido, ordenMax);
        }
        dataSourceStored.close();
        // searchListStored itself is not cleared here because cargarDatosBusquedasPrevias assigns
        // a fresh list, but the sub-lists only get appended to and so must be emptied.
        searchMedicamentosStored.clear();
        searchOtrosStored.clear();
        searchHerramientasStored.clear();
        cargarDatosBusquedasPrevias();
        // In search mode the live results stay on screen. The updated history is only shown when
        // the screen is already in history mode.
        if (!searchedView) {
            mostrarBusquedaAlmacenada();
        }

        return itemContenido;
    }

    /**
     * Método encargo de buscar un LocalContenido en una lista dada.
     *
     * @param list, lista en la que se buscará el localContenido.
     * @param item, <code>LocalContenido</code> a buscar en la lista.
     * @return -1 si no existe o el índice en la lista en el que está
     */
    private int findLocalContenido(ArrayList<LocalContenido> list, LocalContenido item) {
        // Returns the first position whose idVinculante and displayText both match. Both must
        // match, so the same id with a different text counts as a different entry. A null or empty
        // list gives -1 without looping.
        int index = -1;
        if (list != null && list.size() > 0) {
            boolean existe = false;
            int i = 0;
            while (!existe && i < list.size()) {
                LocalContenido temp = list.get(i);
                if (temp.getIdVinculante() == item.getIdVinculante() && temp.getDisplayText().equals(item.getDisplayText())) {
                    existe = true;
                    index = i;
                }
                i++;
            }
        }
        return index;
    }

    /**
     * Método encargado de mostrar a través de un adaptador la lista de resultados obtenida de la
     * búsqueda disponible en la BD.
     */
    private void setAdapterFinder() {

        // A new adapter is built for the list of the current tab each time, and the empty-results
        // label is updated for that same list.
        if (vistaActual == R.id.boton_todos) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchList);
            textoInfo(searchList);
        } else if (vistaActual == R.id.boton_medicamentos) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchMedicamentos);
            textoInfo(searchMedicamentos);
        } else if (vistaActual == R.id.boton_otros) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchOtros);
            textoInfo(searchOtros);
        } else if (vistaActual == R.id.boton_herramientas) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchHerramientas);
            textoInfo(searchHerramientas);
        }
        listSearch.setAdapter(searchAdapter);
    }

    /**
     * An empty or null list shows the info label at its natural height. A non-empty list hides it
     * and sets its height to zero, so it takes no space above the results.
     */
    private void textoInfo(ArrayList<LocalContenido> array){

        if(array == null || array.size() == 0){
            textoInfo.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = textoInfo.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textoInfo.setLayoutParams(params);
        }else{
            textoInfo.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = textoInfo.getLayoutParams();
            params.height = 0;
            textoInfo.setLayoutParams(params);
        }
    }

    /**
     * Método que muestra en la vista el listado del histórico de búsquedas almacenado.
     */
    private void setAdapterStore() {

        // Mirrors setAdapterFinder but uses the stored history lists.
        if (vistaActual == R.id.boton_todos) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchListStored);
            textoInfo(searchListStored);
        } else if (vistaActual == R.id.boton_medicamentos) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchMedicamentosStored);
            textoInfo(searchMedicamentosStored);
        } else if (vistaActual == R.id.boton_otros) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchOtrosStored);
            textoInfo(searchOtrosStored);
        } else if (vistaActual == R.id.boton_herramientas) {
            searchAdapter = new SearchGeneralAdapter(getActivity(), searchHerramientasStored);
            textoInfo(searchHerramientasStored);
        }
        listSearch.setAdapter(searchAdapter);
    }

    /**
     * Realiza la búsqueda del texto pasado por parámetro en la búsqueda general.
     * Una vez obtenido el resultado, se almacena en las diferentes listas de visualización.
     */
    private void mostrarBusqueda(String textoBuscado) {
        // searchedView is set first so that clicks and tab switches resolve against the live
        // search lists from here on.
        searchedView = true;
        BuscadorDataSource buscador = new BuscadorDataSource(getActivity());
        try {
            buscador.open();
            // The requested types include every known code except ATC (5). If the query throws,
            // the error is logged and searchList keeps its previous contents, which are then
            // regrouped and shown.
            searchList = (ArrayList<LocalContenido>) buscador.getSearch(textoBuscado, new int[]{TIPOLOGIA_PRINCIPIO_ACTIVO,TIPOLOGIA_COMBINACION_PAS, TIPOLOGIA_MEDICAMENTO, TIPOLOGIA_ESPECIALIDAD, TIPOLOGIA_PATOLOGIAS, TIPOLOGIA_MULTIMEDIA, TIPOLOGIA_HERRAMIENTAS, TIPOLOGIA_DOCALERTS, TIPOLOGIA_AAOS, TIPOLOGIA_KCVIH, TIPOLOGIA_RETOS});
        } catch (Exception e) {
            LogIdoctus.e( TAG, "Error:" + e.getCause(), e );
        }
        // Grouping must happen before setAdapterFinder, because the medicines, others and tools
        // tabs read the sub-lists it fills.
        orderByTipo();
        setAdapterFinder();
        buscador.close();
    }


    /**
     * Método encargado de mostrar el histórico de búsquedas realizadas previamente.
     */
    private void mostrarBusquedaAlmacenada() {
        // Switches to history mode without reloading from the database; it shows whatever the
        // stored lists currently hold.
        searchedView = false;
        setAdapterStore();
    }

    /**
     * Método encargado de cargar un objeto HistoricoBuscadorDataSource a través del cual se accederá
     * a los registros almacenados en la BD al respecto de las búsquedas realizadas previamente.
     * A continuación se almacenan en las variables correspondientes mediante el listado previamente
     * obtenido.
     */
    private void cargarDatosBusquedasPrevias() {
        // On failure the error is logged, a blocking dialog is shown, and searchListStored keeps
        // its previous contents. The data source is closed and the lists are regrouped either way.
        HistoricoBuscadorDataSource dataSourceStored = new HistoricoBuscadorDataSource(getActivity());

        try {
            dataSourceStored.open();
            searchListStored = dataSourceStored.getLocalSearch();
        } catch (Exception e) {
            LogIdoctus.e( TAG, "Error:" + e.getCause() );
            alertaErrorInstalacion().show();
        }

        dataSourceStored.close();
        // Appends to the stored sub-lists and recomputes ordenMax and indexOlder. Callers must
        // clear the sub-lists beforehand, as onResume and storeSearchLocal do.
        orderByTipoStored();
    }

    /**
     * Método encargado de generar el <code>AlertDialog</code> que aparece cuando falla la carga
     * del histórico de búsquedas.
     */
    private AlertDialog alertaErrorInstalacion() {
        // The dialog cannot be dismissed by back or an outside touch. Its only button stores null
        // under "savedVersionDb" in the "versionPrefs" preferences, with commit writing it
        // synchronously.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(R.string.ID_1200_instalacion_error)
                .setPositiveButton(R.string.ID_1200_reinstalar, new DialogInterface.OnClickListener() {

                    // Si se pulsa el botón positivo
                    public void onClick(DialogInterface dialog, int whichButton) {

                        final SharedPreferences versionPrefs = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = versionPrefs.edit();
                        editor.putString("savedVersionDb", null);
                        editor.commit();
                    }
                })
                .setCancelable(false)
                .create();
    }

    private void checkBanner(String searchedText) {

        // Empty text requests the start banner and forgets the sponsored keyword. One character
        // leaves the banner as it is, two characters hide it, and three or more check for a
        // sponsored keyword.
        if( searchedText.length() == 0) {
            buscaBannerInicio();
            busquedaEsponsorizadaActual = null;
        }else if( searchedText.length() == 2) {
            banner.hide();
        }else if( searchedText.length() > 2 ) {

            boolean buscaPublicidad = true;



            // Example: with keyword "paracetamol" stored, typing "parac" keeps the current banner
            // visible without a new request, because the keyword still starts with the typed text
            // (case ignored). Typing "parax" falls through to a new keyword lookup.
            if( searchedText.length() > 0 &&  busquedaEsponsorizadaActual != null
                    && busquedaEsponsorizadaActual.toLowerCase().startsWith(  searchedText.toLowerCase() )) {

                // La búsqueda patrocinada actual sigue siendo válida
                banner.setVisibility(View.VISIBLE);

            } else {

                // A null result means no sponsored keyword matches the text. In that case the
                // banner is hidden below with GONE.
                String keyWordToSearch = searchBannerService.checkSearchString( searchedText );

                if( keyWordToSearch != null ) {

                    // The old banner is hidden before the new request, so it does not stay up
                    // while the banner for the new keyword loads.
                    banner.hide();

                    HashMap<String, String> params = new HashMap<>();

                    params.put("keyword", keyWordToSearch);

                    getBanners(banner, "/Buscador", params);


                    // The keyword is remembered so that further typing that stays a prefix of it
                    // reuses this banner, and a match event is traced once per request.
                    busquedaEsponsorizadaActual = keyWordToSearch;
                    sendTrazaEvent( "/Ads/Buscador/Match/" + keyWordToSearch, null);

                }else{
                    buscaPublicidad = false;
                }

            }

            if( ! buscaPublicidad ){
                banner.setVisibility(View.GONE);
            }


        }

    }

    @Override
    public void onClick(View v) {
        // The clicked button's id becomes the current tab. The list is rebuilt from the live
        // results or the history depending on the current mode, with no new query.
        vistaActual = v.getId();

        if (searchedView) {
            setAdapterFinder();
        } else {
            setAdapterStore();
        }
        botonSeleccionado(v.getId());

        // Traza del cambio de tipo
        JSONObject attributes = new JSONObject();

        try {
            attributes.put( "tipo", v.getId() == R.id.boton_medicamentos ? "Medicamentos" : v.getId() == R.id.boton_herramientas ? "Herramientas" : v.getId() == R.id.boton_otros ? "Otros" : "Todo" );

        } catch (JSONException e) {

        }

        sendTrazaEvent( "/Home/Buscador/Evento/Cambiar tipo", attributes );



    }



    private void buscaBannerInicio() {
        // The banner is requested only when the configuration has one for the "/Buscador" zone.
        // The configuration data source is closed before any banner work starts.
        ConfiguracionDataSource confDb = new ConfiguracionDataSource( getContext() );

        confDb.open();

        boolean hayBanner = confDb.buscarBannerParaZona("/Buscador");

        confDb.close();

        if( ! hayBanner) return;

        banner.setVisibility(View.VISIBLE);

        final HashMap<String, String> params = new HashMap<String, String>();
        // The "inicio" parameter marks this request as the banner for the empty field, unlike the
        // keyword requests made in checkBanner.
        params.put("inicio", "1");


        getBanners(banner, "/Buscador", params);



    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Items left by other screens are cleared, so only the menu_home items appear while this
        // screen is shown.
        menu.clear();

        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }



    /**
     * Sends an analytics SEARCH event with the text in the field when a result is tapped. Any
     * exception is caught and logged as a warning, so the tap still stores and opens the item.
     */
    private void logFirebaseSearchEvent(){

        try {
                   /* OBTENEMOS LA BUSQUEDA REALIZADA */
            String busqueda = textoBuscado.getText().toString();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, busqueda);


            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);

        }catch ( Exception e){
            // Si no se ha podido enviar la traza, no detenemos la búsqueda.
            LogIdoctus.w( TAG, "Error al enviar la traza de hacer login en la app" );
        }



    }

}
