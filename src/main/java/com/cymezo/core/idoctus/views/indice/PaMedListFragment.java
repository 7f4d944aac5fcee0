/*
 * Shows a list of active ingredients or medicines for one node of the medicines index, and lets
 * the user switch between the two lists. The node's type, level, parent, id and title come either
 * from a stored navigation entry (argument "navid") or from separate bundle arguments. Each load
 * fills paMedList, maps unknown safety values to grey, and then builds listResult. listResult is
 * either the raw list or a copy regrouped by the four static safety filters on PaMedAdapter, and
 * it feeds the adapter and the item clicks. Toggling, filtering and the legend each send a
 * tracking event carrying the node id and type.
 */
package com.cymezo.core.idoctus.views.indice;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.model.entities.indice.PaMed;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.adapter.PaMedAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vista para mostrar el listado de principios activos o medicamentos
 */
public class PaMedListFragment extends IdoctusFragment {

    /**
     * Log tag for this screen; the log calls below pass the same literal directly rather than this
     * constant.
     */
    protected static final String TAG = "PaMedListActivity";
    /**
     * Common prefix of the tracking path sent when a safety filter is toggled; sendEventoFiltros
     * appends the filter's own suffix.
     */
    private static final String trazaEventoFiltro = "/PA/Filtros/Evento";
    /**
     * Values returned by PaMed.getTipo that pick which detail screen opens; any value other than
     * TIPO_PA or TIPO_MED, TIPO_COMBI included, opens the combination screen.
     */
    private static final int TIPO_PA = 0;
    private static final int TIPO_MED = 1;
    private static final int TIPO_COMBI = 8;

    /**
     * Rows as loaded from the database for the list currently shown, in query order; filtering
     * reorders copies into listResult and never changes this list's order.
     */
    private ArrayList<PaMed> paMedList = new ArrayList<>();

    private ListView lista;
    private LinearLayout llNoResults;
    private ImageView imgNoResults;
    private TextView txtNoResults;
    private BannerView banner;
    /**
     * True while active ingredients are shown and false while medicines are shown; the toggle
     * button uses it to decide which list to load next.
     */
    private boolean isShownPAs = true;
    private Button buttonShow;
    private PaMedAdapter paMedAdapter;
    /**
     * Index node descriptors, set in both onCreate and onCreateView. When the node comes from
     * "navid", tipo_lista keeps "" and filtro_lab keeps null, because only the bundle branch reads
     * them.
     */
    String tipo = "";
    String nivel = "";
    String parentId = "";
    String id_2 = "";
    String title = "";
    String tipo_lista = "";
    String filtro_lab = null;
    /**
     * The list the adapter actually displays, either paMedList itself or the regrouped copy from
     * ordenarLista; item clicks index into it, so it must always match the adapter's data.
     */
    private ArrayList<PaMed> listResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-zero "navid" means the node is read from the navigation table by id, and the
        // separate bundle keys are ignored.
        Integer navigation = getArguments().getInt("navid", 0);
        if (navigation != 0) {
            IndiceNavegacionDataSource datasource = new IndiceNavegacionDataSource(getActivity());
            datasource.open();
            NavigationIndex navigationIndex = datasource.getNavigationIndexById(String.valueOf(navigation));
            tipo = navigationIndex.getTipo();
            nivel = navigationIndex.getNivel();
            parentId = navigationIndex.getParent_id();
            id_2 = navigationIndex.getId();
            title = navigationIndex.getName();
            datasource.close();
        } else {
            tipo = getArguments().getString("tipo");
            nivel = getArguments().getString("nivel");
            parentId = getArguments().getString("parent");
            id_2 = getArguments().getString("id");
            title = getArguments().getString("title");
            tipo_lista = getArguments().getString("tipo_lista", "");
            filtro_lab = getArguments().getString("filtro_lab");
        }
        // setVariables is called before super.onCreate so the inherited variables are filled by
        // the time the base class's onCreate runs.
        setVariables();
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies the node type, id and title into the inherited variables, with is_especialidad fixed
     * at 0; a JSON failure is only logged.
     */
    private void setVariables() {
        try {
            variables.put("id_especialidad", tipo);
            variables.put("id_af", id_2);
            variables.put("titulo", title);
            variables.put("is_especialidad", 0);
        } catch (JSONException e) {
            LogIdoctus.e("PaMedListActivity", "JSONException en onStart()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.pa_med_list, container, false);

        // Repeats the argument reading from onCreate, so the fields hold the node's values
        // whenever the view is created.
        Integer navigation = getArguments().getInt("navid", 0);
        if (navigation != 0) {
            IndiceNavegacionDataSource datasource = new IndiceNavegacionDataSource(getActivity());
            datasource.open();
            NavigationIndex navigationIndex = datasource.getNavigationIndexById(String.valueOf(navigation));
            tipo = navigationIndex.getTipo();
            nivel = navigationIndex.getNivel();
            parentId = navigationIndex.getParent_id();
            id_2 = navigationIndex.getId();
            title = navigationIndex.getName();
            datasource.close();
        } else {
            tipo = getArguments().getString("tipo");
            nivel = getArguments().getString("nivel");
            parentId = getArguments().getString("parent");
            id_2 = getArguments().getString("id");
            title = getArguments().getString("title");
            tipo_lista = getArguments().getString("tipo_lista", "");
            filtro_lab = getArguments().getString("filtro_lab");
        }
        setTitleToolbar(getResources().getString(R.string.ID_1600_medicamentos));

        TextView tvHeader = (TextView) v.findViewById(R.id.txt_header);
        tvHeader.setText(title);
        llNoResults = (LinearLayout) v.findViewById(R.id.no_results);
        imgNoResults = (ImageView) v.findViewById(R.id.img_no_results);
        txtNoResults = (TextView) v.findViewById(R.id.txt_no_results);
        banner = (BannerView) v.findViewById(R.id.banner_view);

        buttonShow = (Button) v.findViewById(R.id.button_show);
        // Toggles between the two lists: while active ingredients are shown it loads medicines,
        // and the other way round.
        buttonShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShownPAs) {
                    searchMedicamentos();
                } else {
                    searchPAs();
                }
            }
        });

        ImageButton boton_embarazo = (ImageButton) v.findViewById(R.id.boton_embarazo);
        boton_embarazo.setOnClickListener(actionChangeFiltro);
        ImageButton boton_lactancia = (ImageButton) v.findViewById(R.id.boton_lactancia);
        boton_lactancia.setOnClickListener(actionChangeFiltro);
        ImageButton boton_ins_hepatica = (ImageButton) v.findViewById(R.id.boton_ins_hepatica);
        boton_ins_hepatica.setOnClickListener(actionChangeFiltro);
        ImageButton boton_ins_renal = (ImageButton) v.findViewById(R.id.boton_ins_renal);
        boton_ins_renal.setOnClickListener(actionChangeFiltro);
        lista = (ListView) v.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);

        // The first load always shows active ingredients; "esp-af-ficha" nodes use their own query
        // keyed only by the node id.
        IndiceNavegacionDataSource indiceNavegacionDataSource = new IndiceNavegacionDataSource(getActivity());
        indiceNavegacionDataSource.open();
        if (tipo.equals("esp-af-ficha")) {
            paMedList = indiceNavegacionDataSource.getPafromEspAf(id_2);
        } else {
            paMedList = indiceNavegacionDataSource.getPaFromIndex(tipo, nivel, parentId, id_2);
        }
        indiceNavegacionDataSource.close();

        // At this point both references point to the same list, so the initial adapter shows
        // paMedList in database order.
        listResult = paMedList;
        paMedAdapter = new PaMedAdapter(getActivity(), R.layout.row, paMedList);

        lista.setAdapter(paMedAdapter);

        // For "esp-pat" nodes an empty ingredient list falls straight through to the medicine list
        // instead of showing the empty message.
        if (listResult.size() > 0) {
            llNoResults.setVisibility(View.GONE);
        } else {
            //Listado de PA sin resultados
            if (tipo.equals("esp-pat")) {
                searchMedicamentos();
            } else {
                llNoResults.setVisibility(View.VISIBLE);
                imgNoResults.setImageResource(R.drawable.icon_principio_activo);
                txtNoResults.setText(R.string.ID_1500_listado_pa_sin_resultados);
            }
        }

        // Maps -1 safety values to 3 on the rows just loaded; the initial adapter already holds
        // these objects, so it shows the mapped values.
        modificarFiltro();

        // The filter flags are static, so they are shared with every other instance of this
        // screen; clearing them here starts each new view unfiltered. The filter buttons are not
        // redrawn here.
        PaMedAdapter.FILTRO_EMBARAZO = false;
        PaMedAdapter.FILTRO_LACTANCIA = false;
        PaMedAdapter.FILTRO_RENAL = false;
        PaMedAdapter.FILTRO_HEPATICA = false;
        RelativeLayout leyenda = (RelativeLayout) v.findViewById(R.id.txt_filtrar);
        // Tapping the legend opens the filter help dialog and records a tracking event for the
        // current node.
        leyenda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpDialog();

                JSONObject evento = new JSONObject();
                try {
                    evento.put("id_categoria", id_2);
                    evento.put("id_especialidad", tipo);
                } catch (JSONException e) {
                    LogIdoctus.e("PaMedListActivity", "JSONException en onStart()");
                }
                sendTrazaEvent("/PA/Evento/Leyenda filtros", evento);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Si se pide el listado de MD, se muestra directamente
        if (tipo_lista.equals("md")) {
            searchMedicamentos();
        }

        //Obtenemos los banners
        HashMap<String, String> tipoBusqueda = new HashMap<String, String>();
        tipoBusqueda.put("tipo", tipo);
        try {
            IndiceNavegacionDataSource indiceNavegacionDataSource = new IndiceNavegacionDataSource(getActivity());
            indiceNavegacionDataSource.open();
            ArrayList<String> idsNiveles;
            idsNiveles = indiceNavegacionDataSource.getIdsNivelesById(tipo, id_2, parentId);
            indiceNavegacionDataSource.close();
            if (idsNiveles.size() > 3) {
                tipoBusqueda.put("id_n1", idsNiveles.get(0));
                tipoBusqueda.put("id_n2", idsNiveles.get(1));
                tipoBusqueda.put("id_n3", idsNiveles.get(2));
                tipoBusqueda.put("id_n4", idsNiveles.get(3));
            }
        } catch (Exception e) {
        }

        getBanners(banner, "/IndiceMedicamentos", tipoBusqueda);
    }

    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

        /**
         * Al pulsar en algún elemento del listado pasamos a la vista siguiente
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is looked up in listResult rather than paMedList because, with filters
            // active, the displayed order differs from the loaded order.
            PaMed item = listResult.get(position);
            int selected = item.getTipo();
            if (selected == TIPO_PA) {
                navigation.goFichaPA(callbackNavigation, item.getId());
            } else if (selected == TIPO_MED) {
                navigation.goFichaMed(callbackNavigation, item.getId());
            } else {
                navigation.goFichaCombiPA(callbackNavigation, item.getId());
            }
        }
    };

    /**
     * Shows a title-less dialog with the filter legend; its exit button dismisses it only if it is
     * still showing, and any error while dismissing is ignored.
     */
    private void helpDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tooltip_help_filtros);

        Button btnExit = (Button) dialog.findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });

        dialog.show();
    }

    /**
     * Reloads the active ingredient list, then labels the button with the opposite action, "see
     * medicines".
     */
    private void searchPAs() {
        buttonShow.setText(R.string.ID_1600_ver_medicamentos);

        IndiceNavegacionDataSource indiceNavegacionDataSource = new IndiceNavegacionDataSource(getActivity());
        indiceNavegacionDataSource.open();
        if (tipo.equals("esp-af-ficha")) {
            paMedList = indiceNavegacionDataSource.getPafromEspAf(id_2);
        } else {
            paMedList = indiceNavegacionDataSource.getPaFromIndex(tipo, nivel, parentId, id_2);
        }
        indiceNavegacionDataSource.close();

        // The order matters: the state flag and raw list are set first, then -1 values are mapped,
        // and only then does setListaFiltros regroup the rows under any active filters and rebind
        // the adapter.
        isShownPAs = true;
        listResult = paMedList;
        modificarFiltro();
        setListaFiltros();

        if (listResult.size() > 0) {
            llNoResults.setVisibility(View.GONE);
        } else {
            llNoResults.setVisibility(View.VISIBLE);
            imgNoResults.setImageResource(R.drawable.icon_principio_activo);
            txtNoResults.setText(R.string.ID_1500_listado_pa_sin_resultados);
        }

        sendEventoVerPasMeds("/PA/Evento/Ver principios activos");
    }

    /**
     * Reloads the medicine list for the node, passing filtro_lab to every query, and labels the
     * button "see active ingredients".
     */
    private void searchMedicamentos() {
        buttonShow.setText(R.string.ID_1600_ver_pas);

        String user_country = SettingsConstants.getCountryUser(getActivity());

        IndiceNavegacionDataSource indiceNavegacionDataSource = new IndiceNavegacionDataSource(getActivity());
        indiceNavegacionDataSource.open();
        // The query depends on the node. "esp-af-ficha" has its own query, and "esp-pat" splits on
        // level "1" versus any other level. "atc" uses the ATC query only when the user's country
        // is "ES", ignoring case. Every other case uses the generic index query with type, level,
        // parent and id.
        if (tipo.equals("esp-af-ficha")) {
            paMedList = indiceNavegacionDataSource.getMedFromPaEspAf(id_2, filtro_lab);
        } else {
            if (tipo.equals("esp-pat")) {
                if (nivel.equals("1")) {
                    paMedList = indiceNavegacionDataSource.getMedFromIndexPatoloNivel1(id_2, filtro_lab);
                } else {
                    paMedList = indiceNavegacionDataSource.getMedFromIndexPatolo(id_2, filtro_lab);
                }
            } else if (tipo.equals("atc")) {
                if (user_country.equalsIgnoreCase("ES")) {
                    paMedList = indiceNavegacionDataSource.getMedFromIndexATC(id_2, filtro_lab);
                } else {
                    paMedList = indiceNavegacionDataSource.getMedFromPaIndex(tipo, nivel, parentId, id_2, filtro_lab);
                }
            } else {
                paMedList = indiceNavegacionDataSource.getMedFromPaIndex(tipo, nivel, parentId, id_2, filtro_lab);
            }
        }
        indiceNavegacionDataSource.close();

        isShownPAs = false;
        listResult = paMedList;
        modificarFiltro();
        setListaFiltros();

        if (listResult.size() > 0) {
            llNoResults.setVisibility(View.GONE);
        } else {
            llNoResults.setVisibility(View.VISIBLE);
            imgNoResults.setImageResource(R.drawable.icon_medicamentos);
            txtNoResults.setText(R.string.ID_1500_listado_md_sin_resultados);
        }

        sendEventoVerPasMeds("/PA/Evento/Ver medicamentos");
    }

    /**
     * Enviar evento en la acción de 'Ver principios activos' o 'Ver medicamentos'.
     *
     * @param traza ruta del evento
     */
    private void sendEventoVerPasMeds(String traza) {
        JSONObject evento = new JSONObject();
        try {

            evento.put("id_categoria", id_2);
            evento.put("id_especialidad", tipo);

        } catch (JSONException e) {
            LogIdoctus.e("PaMedListActivity", "JSONException en onStart()");
        }

        sendTrazaEvent(traza, evento);
    }

    /**
     * Replaces the value -1 with 3 in each of the four safety fields of every loaded row, so
     * unknown values sort into the grey group in ordenarLista. The rows are changed in place.
     */
    private void modificarFiltro() {
        for (PaMed pa : paMedList) {
            if (pa.getFiltroEmbarazo() == -1) {
                pa.setFiltroEmbarazo(3);
            }
            if (pa.getFiltroInsuficienciaHepatica() == -1) {
                pa.setFiltroInsuficienciaHepatica(3);
            }
            if (pa.getFiltroInsuficienciaRenal() == -1) {
                pa.setFiltroInsuficienciaRenal(3);
            }
            if (pa.getFiltroLactancia() == -1) {
                pa.setFiltroLactancia(3);
            }
        }
    }

    /**
     * activarBoton and desactivarBoton do the same thing: each looks up the button in the
     * activity's view tree and sets the given background, so the caller's drawable decides whether
     * it looks on or off.
     */
    private void activarBoton(int id, int img) {
        ImageButton button = (ImageButton) getActivity().findViewById(id);
        button.setBackgroundResource(img);
    }

    private void desactivarBoton(int id, int img) {
        ImageButton button = (ImageButton) getActivity().findViewById(id);
        button.setBackgroundResource(img);
    }

    /**
     * With at least one filter on, the rows are regrouped by colour. With none on, every header
     * marker is cleared and the raw list is shown again. Either way a new adapter is bound, so the
     * filter state is re-read.
     */
    private void setListaFiltros() {

        if (PaMedAdapter.FILTRO_EMBARAZO || PaMedAdapter.FILTRO_LACTANCIA || PaMedAdapter.FILTRO_RENAL || PaMedAdapter.FILTRO_HEPATICA) {
            listResult = ordenarLista();
        } else {
            for (PaMed item : paMedList) {
                item.setIdCabeceraFiltro(PaMedAdapter.CABECERA_NO);
            }
            listResult = paMedList;
        }

        paMedAdapter = new PaMedAdapter(getActivity(), R.layout.row, listResult);
        lista.setAdapter(paMedAdapter);
    }

    /**
     * Shared by the four safety buttons: it flips the matching static flag, swaps the button's
     * drawable, sends an on or off event, and then regroups the list.
     */
    private View.OnClickListener actionChangeFiltro = new View.OnClickListener() {

        public void onClick(View v) {

            if (v.getId() == R.id.boton_embarazo) {
                if (PaMedAdapter.FILTRO_EMBARAZO) {
                    PaMedAdapter.FILTRO_EMBARAZO = false;
                    desactivarBoton(R.id.boton_embarazo, R.drawable.filtro_embarazo_off_selector);
                    sendEventoFiltros(0, "embarazo");

                } else {
                    PaMedAdapter.FILTRO_EMBARAZO = true;
                    activarBoton(R.id.boton_embarazo, R.drawable.filtro_embarazo_on_selector);
                    sendEventoFiltros(1, "embarazo");
                }
            } else if (v.getId() == R.id.boton_lactancia) {
                if (PaMedAdapter.FILTRO_LACTANCIA) {
                    PaMedAdapter.FILTRO_LACTANCIA = false;
                    desactivarBoton(R.id.boton_lactancia, R.drawable.filtro_lactancia_off_selector);
                    sendEventoFiltros(0, "lactancia");
                } else {
                    PaMedAdapter.FILTRO_LACTANCIA = true;
                    activarBoton(R.id.boton_lactancia, R.drawable.filtro_lactancia_on_selector);
                    sendEventoFiltros(1, "lactancia");
                }
            } else if (v.getId() == R.id.boton_ins_renal) {
                if (PaMedAdapter.FILTRO_RENAL) {
                    PaMedAdapter.FILTRO_RENAL = false;
                    desactivarBoton(R.id.boton_ins_renal, R.drawable.filtro_renal_off_selector);
                    // Renal insufficiency is reported as "IR" and hepatic insufficiency as "IH";
                    // sendEventoFiltros maps these short names to their tracking paths.
                    sendEventoFiltros(0, "IR");
                } else {
                    PaMedAdapter.FILTRO_RENAL = true;
                    activarBoton(R.id.boton_ins_renal, R.drawable.filtro_renal_on_selector);
                    sendEventoFiltros(1, "IR");
                }
            } else if (v.getId() == R.id.boton_ins_hepatica) {
                if (PaMedAdapter.FILTRO_HEPATICA) {
                    PaMedAdapter.FILTRO_HEPATICA = false;
                    desactivarBoton(R.id.boton_ins_hepatica, R.drawable.filtro_hepatica_off_selector);
                    sendEventoFiltros(0, "IH");
                } else {
                    PaMedAdapter.FILTRO_HEPATICA = true;
                    activarBoton(R.id.boton_ins_hepatica, R.drawable.filtro_hepatica_on_selector);
                    sendEventoFiltros(1, "IH");
                }
            }
            setListaFiltros();
        }
    };

    /**
     * Enviaremos un evento por cada tipo de filtro activado y desactivado. En cada evento incluiremos:
     * 1) on_off=0 para el filtro desactivado y 1 para el filtro activado
     * 2) Categoria (id_categoria)
     * 3) Especialidad (id_especialidad).
     *
     * @param onOff  1 si se activa el filtro, 0 si se desactiva
     * @param filtro nombre del filtro
     */
    private void sendEventoFiltros(int onOff, String filtro) {
        // A filter name other than the four known ones leaves the path empty, and the event is
        // still sent.
        String traza = "";

        if (filtro.equals("embarazo")) {
            traza = trazaEventoFiltro + "/Filtro embarazo";
        } else if (filtro.equals("lactancia")) {
            traza = trazaEventoFiltro + "/Filtro lactancia";
        } else if (filtro.equals("IH")) {
            traza = trazaEventoFiltro + "/Filtro IH";
        } else if (filtro.equals("IR")) {
            traza = trazaEventoFiltro + "/Filtro IR";
        }

        JSONObject evento = new JSONObject();
        try {

            evento.put("id_categoria", id_2);
            evento.put("id_especialidad", tipo);
            // on_off is 1 when the filter was just switched on and 0 when it was switched off.
            evento.put("on_off", onOff);

        } catch (JSONException e) {
            LogIdoctus.e("PaMedListActivity", "JSONException en onStart()");
        }

        sendTrazaEvent(traza, evento);
    }

    /**
     * Función que devolverá, en función de los filtros indicados, el listado de medicamentos/principios activos
     * ordenado por filtros (Verde, Naranja, Rojo y Gris).
     *
     * @return listResult
     */
    private ArrayList<PaMed> ordenarLista() {
        // Assigns the field directly as well as returning it, so listResult already holds the new
        // list while it is being filled.
        listResult = new ArrayList<>();
        ArrayList<PaMed> listaVerde = new ArrayList<>();
        ArrayList<PaMed> listaNaranja = new ArrayList<>();
        ArrayList<PaMed> listaRoja = new ArrayList<>();
        ArrayList<PaMed> listaGris = new ArrayList<>();

        int filtro;
        for (PaMed item : paMedList) {
            filtro = 0;
            // Clears any header marker left from a previous grouping, because only the first row
            // of each group should carry one.
            item.setIdCabeceraFiltro(PaMedAdapter.CABECERA_NO);

            // The pregnancy check requires a positive value; since the score starts at 0, the
            // later "greater than score" checks give the same result for the other three filters.
            if (PaMedAdapter.FILTRO_EMBARAZO && item.getFiltroEmbarazo() > 0) {
                filtro = item.getFiltroEmbarazo();
            }
            if (PaMedAdapter.FILTRO_LACTANCIA) {
                if (item.getFiltroLactancia() > filtro) {
                    filtro = item.getFiltroLactancia();
                }
            }
            if (PaMedAdapter.FILTRO_RENAL) {
                if (item.getFiltroInsuficienciaRenal() > filtro) {
                    filtro = item.getFiltroInsuficienciaRenal();
                }
            }
            if (PaMedAdapter.FILTRO_HEPATICA) {
                if (item.getFiltroInsuficienciaHepatica() > filtro) {
                    filtro = item.getFiltroInsuficienciaHepatica();
                }
            }

            // Scores 0 to 3 map to green, orange, red and grey. A score above 3 matches no group,
            // so that row is left out of the displayed list.
            if (filtro == 0) {
                listaVerde.add(item);
            } else if (filtro == 1) {
                listaNaranja.add(item);
            } else if (filtro == 2) {
                listaRoja.add(item);
            } else if (filtro == 3) {
                listaGris.add(item);
            }
        }

        // Groups are appended in the order green, orange, red, grey, and each keeps the original
        // load order inside it. Only the first row of a non-empty group is marked with that
        // group's header, so empty groups get no header.
        if (listaVerde.size() > 0) {
            listaVerde.get(0).setIdCabeceraFiltro(PaMedAdapter.CABECERA_VERDE);
            listResult.addAll(listaVerde);
        }
        if (listaNaranja.size() > 0) {
            listaNaranja.get(0).setIdCabeceraFiltro(PaMedAdapter.CABECERA_NARANJA);
            listResult.addAll(listaNaranja);
        }
        if (listaRoja.size() > 0) {
            listaRoja.get(0).setIdCabeceraFiltro(PaMedAdapter.CABECERA_ROJA);
            listResult.addAll(listaRoja);
        }
        if (listaGris.size() > 0) {
            listaGris.get(0).setIdCabeceraFiltro(PaMedAdapter.CABECERA_GRIS);
            listResult.addAll(listaGris);
        }

        return listResult;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu items are already present before inflating the home menu, so the
        // items are not added twice.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.

        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
