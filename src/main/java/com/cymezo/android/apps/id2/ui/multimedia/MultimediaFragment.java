/*
 * Shows multimedia content in one ListView that the two toggle buttons switch between the media of
 * the user's own parent specialty and a list of all specialties. Rows open a detail activity or a
 * per-specialty list fragment. The options menu opens a filter overlay with five groups of
 * options: specialty, format, source, date and sort. Its filter button copies the first selected
 * option of each group into the selectedfiltro lists and runs loadDataFiltrosTask, which queries
 * the database off the UI thread and then shows the results. The fields mediasList, especsList,
 * itemsFiltro, selectedView and filtroActivo are shared by the click handlers, the task and the
 * adapter setup. Lifecycle order matters: onCreateView finds the views, onActivityCreated loads
 * the data and picks a list, and onResume builds the filter options the overlay needs.
 */
package com.cymezo.android.apps.id2.ui.multimedia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.multimedia.MultimediaDataSource;
import com.cymezo.android.apps.id2.model.entities.multimedia.FiltroMultimedia;
import com.cymezo.android.apps.id2.model.entities.multimedia.HeaderFiltro;
import com.cymezo.android.apps.id2.model.entities.multimedia.ItemMedia;
import com.cymezo.android.apps.id2.ui.multimedia.adapter.ExpandableMMListAdapter;
import com.cymezo.android.apps.id2.ui.multimedia.adapter.MediasAdapter;
import com.cymezo.android.apps.id2.ui.tools.adapter.EspecialidadesAdapter;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the two toggle buttons; the search bar, list rows and
 * overlay buttons each use their own anonymous listener.
 */
public class MultimediaFragment extends IdoctusFragment implements View.OnClickListener {

    protected final static String TAG = "MultimediaFragment";

    /**
     * A single ListView whose adapter is swapped between MediasAdapter and EspecialidadesAdapter;
     * the row click handler uses filtroActivo and selectedView to know which adapter is current.
     */
    private ListView lista;
    private BannerView banner;

    private MediasAdapter adapterMedias;
    private EspecialidadesAdapter adapterEspec;

    /**
     * The load methods assign a new list to these three fields rather than filling the old one, so
     * new data only reaches the screen when setAdapterFinder or setAdapterFinderFiltro builds a
     * fresh adapter from the field.
     */
    private List<ItemMedia> mediasList = new ArrayList<>();
    private List<Especialidad> especsList = new ArrayList<>();
    private List<ItemMedia> itemsFiltro = new ArrayList<>();

    /**
     * A banner shown only while filtered results are displayed; desactivarBotones shows it and
     * botonSeleccionado hides it.
     */
    private LinearLayout txtResultFiltro;
    private LinearLayout noResults;

    //Filtros
    private int selectedView = R.id.boton_mi_espec;

    /**
     * True while the list shows itemsFiltro; doInBackground sets it and botonSeleccionado clears
     * it, and the row click handler then treats every row as media whichever button was last
     * selected.
     */
    private boolean filtroActivo = false;

    private ProgressDialog progressDialog;

    /**
     * Header titles double as keys into listDataChild, so the five titles must differ; index
     * positions 0 to 4 are fixed as specialty, format, source, date and sort.
     */
    private ExpandableListView expListView;
    List<HeaderFiltro> listDataHeader;
    HashMap<String, List<FiltroMultimedia>> listDataChild;

    /**
     * Each of these lists holds at most one option, because the filter button loop stops at the
     * first selected entry; an empty list means no filter for that group.
     */
    List<FiltroMultimedia> selectedfiltroEspecialidad = new ArrayList<FiltroMultimedia>();
    List<FiltroMultimedia> selectedfiltroFormato = new ArrayList<FiltroMultimedia>();
    List<FiltroMultimedia> selectedfiltroProcedencia = new ArrayList<FiltroMultimedia>();
    List<FiltroMultimedia> selectedfiltroFecha = new ArrayList<FiltroMultimedia>();
    List<FiltroMultimedia> selectedfiltroVerPor = new ArrayList<FiltroMultimedia>();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and this fragment can add its filter
        // menu item.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.multimedia_tabs, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_4000_titulo_controller));

        TextView hint = (TextView) rootView.findViewById(R.id.hint_buscador);
        hint.setText(R.string.ID_4000_placeholder_buscador);

        noResults = (LinearLayout) rootView.findViewById(R.id.no_results);

        LinearLayout llBuscador = (LinearLayout) rootView
                .findViewById(R.id.ll_buscador);
        llBuscador.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search bar row only navigates to the search activity; no searching happens
                // in this fragment.
                navigation.goIdoctusBuscadorActivity("/Multimedia", 6);
            }
        });

        lista = (ListView) rootView.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Filtered results are always media items, so they are handled the same way
                // whatever selectedView holds.
                if(filtroActivo){

                    ItemMedia item = adapterMedias.getItem(position);
                    // Items whose source is AAOS, under its short or long name, open only when the
                    // "aaos" access zone code equals 1; otherwise an alert is shown and nothing
                    // opens.
                    if(item.getFuentes().equals("AAOS") || item.getFuentes().equals("American Academy Orthopaedic Surgery")){

                        if (SettingsConstants.getAccesoZonaCodigo(getActivity(), "aaos") == 1) {
                            goDetailMM(item.getId());
                        } else {
                            Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                        }

                    } else {
                        goDetailMM(item.getId());
                    }

                } else {
                    // Same access rule as the filtered branch, applied to the user's own specialty
                    // list.
                    if (selectedView == R.id.boton_mi_espec) {

                        ItemMedia item = adapterMedias.getItem(position);
                        if(item.getFuentes().equals("AAOS") || item.getFuentes().equals("American Academy Orthopaedic Surgery")){

                            if (SettingsConstants.getAccesoZonaCodigo(getActivity(), "aaos") == 1) {
                                goDetailMM(item.getId());
                            } else {
                                Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                            }

                        } else {
                            goDetailMM(item.getId());
                        }

                    } else if (selectedView == R.id.boton_especialidades) {
                        // In specialties mode the row is an Especialidad; its id and name go as
                        // "especId" and "title" arguments to a new MultimediaListFragment.
                        Especialidad item = adapterEspec.getItem(position);
                        // llamo a lista de medias de especialidad
                        Bundle bundle = new Bundle();
                        long espId = item.getId();
                        bundle.putLong("especId", espId);
                        String titulo = item.getEspecialidad();
                        bundle.putString("title", titulo);

                        MultimediaListFragment miVc = new MultimediaListFragment();
                        miVc.setArguments(bundle);
                        callbackNavigation.loadFragment(miVc);
                    }

                }

            }
        });

        txtResultFiltro = (LinearLayout) rootView.findViewById(R.id.txt_result_filtro);
        // Starts hidden because the screen opens unfiltered.
        txtResultFiltro.setVisibility(View.GONE);

        Button btnMiEspecialidad = (Button) rootView
                .findViewById(R.id.boton_mi_espec);
        Button btnEspecialidades = (Button) rootView
                .findViewById(R.id.boton_especialidades);

        btnMiEspecialidad.setOnClickListener(this);
        btnEspecialidades.setOnClickListener(this);

        banner = (BannerView) rootView.findViewById(R.id.banner_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads only when both lists are empty, so a fragment whose fields survived (for example
        // on return from another fragment) keeps its data without another database read.
        if (mediasList.size() <= 0 && especsList.size() <= 0) {
            loadDataMedias();
            loadDataEspecialidades();
        }

        // If the user's own specialty has no media, the screen starts on the specialties list
        // instead; for example, zero rows from getAllMediasByEspecialidades switches the initial
        // tab even though the default is the own-specialty button.
        if (mediasList.size() == 0) {
            selectedView = R.id.boton_especialidades;
        }

        // establezco lista y botón seleccionados
        botonSeleccionado(selectedView);

        getBanners(banner, "/Multimedia/ListadoMedias", null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds every filter option as unselected on each resume, so choices made before the
        // fragment was paused are no longer marked in the overlay, although the selectedfiltro
        // lists keep them.
        prepareListData();
    }

    private void goDetailMM(int id) {
        // MediaDetail receives only the media id under the "id" extra and loads the rest itself.
        Intent i = new Intent(getActivity(), MediaDetail.class);
        i.putExtra("id", id);
        startActivity(i);
    }

    private void loadDataMedias() {
        // Uses the parent specialty id from settings, not a specialty the user picked in this
        // screen.
        int espId = SettingsConstants.getEspecialidadIDparent(getActivity());

        // Each load opens and closes its own data source, so no connection stays open between
        // calls.
        MultimediaDataSource db = new MultimediaDataSource(getActivity());
        db.open();

        mediasList = db.getAllMediasByEspecialidades(espId);

        db.close();
    }

    private void loadDataEspecialidades() {
        MultimediaDataSource db = new MultimediaDataSource(getActivity());
        db.open();

        especsList = db.getAllEspecialidades();

        db.close();
    }

    @Override
    public void onClick(View view) {
        // Each button both switches the list and sends its own screen trace.
        if (view.getId() == R.id.boton_mi_espec) {
            botonSeleccionado(R.id.boton_mi_espec);

            // track event
            sendTrazaScreen("/Multimedia/Listado multimedias/Especialidad propia", null);

        } else if (view.getId() == R.id.boton_especialidades) {
            botonSeleccionado(R.id.boton_especialidades);

            // track event
            sendTrazaScreen("/Multimedia/Listado especialidades", null);
        }
    }

    private void botonSeleccionado(int id) {
        // Selecting a button always leaves filter mode, so the row handler goes back to using
        // selectedView.
        filtroActivo = false;
        txtResultFiltro.setVisibility(View.GONE);

        final Button btnSeleccionado = (Button) getActivity().findViewById(id);
        final Button btnMiEspecialidad = (Button) this.getActivity().findViewById(
                R.id.boton_mi_espec);
        final Button btnEspecialidades = (Button) this.getActivity().findViewById(
                R.id.boton_especialidades);

        // Both buttons are reset to the selector background first, so exactly the chosen one ends
        // up highlighted.
        btnMiEspecialidad
                .setBackgroundResource(R.drawable.btn_blue_line_selector);
        btnEspecialidades
                .setBackgroundResource(R.drawable.btn_blue_line_selector);

        // Button sel:
        btnSeleccionado.setBackgroundResource(R.drawable.background_blue_line);

        // selectedView is stored before the adapter is rebuilt, so the row click handler and a
        // later clear filter match the list on screen.
        selectedView = id;
        setAdapterFinder(id);
    }


    /**
     * Builds a new adapter from the current list field on every call; an id matching neither
     * button leaves the adapter and the empty view unchanged.
     */
    private void setAdapterFinder(int id) {

        if (id == R.id.boton_mi_espec) {
            adapterMedias = new MediasAdapter(getActivity(), R.layout.row_media,
                    mediasList);
            lista.setAdapter(adapterMedias);
            adapterMedias.notifyDataSetChanged();

            // The no-results view is driven by the list size, so an empty database result shows it
            // instead of a blank list.
            if (mediasList.size() > 0) {
                noResults.setVisibility(View.GONE);
            } else {
                noResults.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.boton_especialidades) {
            adapterEspec = new EspecialidadesAdapter(getActivity(), R.layout.row,
                    especsList);
            lista.setAdapter(adapterEspec);
            adapterEspec.notifyDataSetChanged();

            if (especsList.size() > 0) {
                noResults.setVisibility(View.GONE);
            } else {
                noResults.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so only this fragment's filter menu shows while it
        // is active.
        menu.clear();
        inflater.inflate(R.menu.menu_home_filtros, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true to consume the filter item; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_filtrar) {
            showFilterDialog();

            // track event
            sendTrazaScreen("/Multimedia/Filtro avanzado", null);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates new header and option objects each time, so every call resets the active flags and
     * option selections to false. Specialty options come from the database with ids; the other
     * four come from string arrays and carry only a name.
     */
    private void prepareListData() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        //Header
        HeaderFiltro hEspecialidades = new HeaderFiltro(getResources().getString(R.string.ID_4010_especialidad), false);
        listDataHeader.add(hEspecialidades);

        HeaderFiltro hFormato = new HeaderFiltro(getResources().getString(R.string.ID_4010_formato), false);
        listDataHeader.add(hFormato);

        HeaderFiltro hProcedencia = new HeaderFiltro(getResources().getString(R.string.ID_4010_procedencia), false);
        listDataHeader.add(hProcedencia);

        HeaderFiltro hFecha = new HeaderFiltro(getResources().getString(R.string.ID_4010_orden_fecha), false);
        listDataHeader.add(hFecha);

        HeaderFiltro hVerPor = new HeaderFiltro(getResources().getString(R.string.ID_4010_ver_por), false);
        listDataHeader.add(hVerPor);

        //Child
        ArrayList<String> formato = getFormatoValues();
        ArrayList<String> procedencia = getProcedenciaValues();
        ArrayList<String> fecha = getFechaValues();
        ArrayList<String> vPor = getVerPorValues();

        ArrayList<FiltroMultimedia> especialidad = getEspecValues();
        List<FiltroMultimedia> vFormato = getItemFiltros(formato);
        List<FiltroMultimedia> vProcedencia = getItemFiltros(procedencia);
        List<FiltroMultimedia> vFecha = getItemFiltros(fecha);
        List<FiltroMultimedia> vVerPor = getItemFiltros(vPor);

        // These index positions must match those the filter button reads through
        // listDataHeader.get(0) to get(4).
        listDataChild.put(listDataHeader.get(0).getTitle(), especialidad);
        listDataChild.put(listDataHeader.get(1).getTitle(), vFormato);
        listDataChild.put(listDataHeader.get(2).getTitle(), vProcedencia);
        listDataChild.put(listDataHeader.get(3).getTitle(), vFecha);
        listDataChild.put(listDataHeader.get(4).getTitle(), vVerPor);

    }

    /**
     * Wraps each label as an unselected option in the same order; an empty list gives an empty
     * result.
     */
    private List<FiltroMultimedia> getItemFiltros(List<String> item) {
        List<FiltroMultimedia> valores = new ArrayList<>();

        for (int i = 0; i < item.size(); i++) {
            FiltroMultimedia value = new FiltroMultimedia(item.get(i), false);
            valores.add(value);
        }

        return valores;
    }

    /**
     * Reads the specialties again from the database rather than reusing especsList, so the options
     * are built even when especsList was never loaded.
     */
    private ArrayList<FiltroMultimedia> getEspecValues() {
        ArrayList<FiltroMultimedia> item = new ArrayList<>();

        MultimediaDataSource db = new MultimediaDataSource(getActivity());
        db.open();

        ArrayList<Especialidad> especs = db.getAllEspecialidades();

        db.close();

        for (Especialidad e : especs) {
            // filtrarMultimedias passes this id as the specialty filter, where 0 means none.
            FiltroMultimedia value = new FiltroMultimedia(e.getEspecialidad(), e.getId(), false);
            item.add(value);
        }

        return item;
    }


    /**
     * Array order matters: filtrarMultimedias turns a chosen label into a query value by its
     * position in this same array.
     */
    private ArrayList<String> getFormatoValues() {

        String[] formatos = getResources().getStringArray(R.array.formato_array);

        ArrayList<String> item = new ArrayList<>();

        for (int i = 0; i < formatos.length; i++) {
            item.add(formatos[i]);
        }
        return item;
    }

    /**
     * Positions here map to source values in filtrarMultimedias, so the array order must stay in
     * step with that method.
     */
    private ArrayList<String> getProcedenciaValues() {

        String[] procedencias = getResources().getStringArray(R.array.procedencia_array);

        ArrayList<String> item = new ArrayList<>();

        for (int i = 0; i < procedencias.length; i++) {
            item.add(procedencias[i]);
        }
        return item;
    }

    /**
     * Positions here select the week, month or year cut-off in filtrarMultimedias.
     */
    private ArrayList<String> getFechaValues() {

        String[] fechas = getResources().getStringArray(R.array.fecha_array);

        ArrayList<String> item = new ArrayList<>();

        for (int i = 0; i < fechas.length; i++) {
            item.add(fechas[i]);
        }
        return item;
    }

    /**
     * Positions here select the sort clause in filtrarMultimedias.
     */
    private ArrayList<String> getVerPorValues() {

        String[] ordenes = getResources().getStringArray(R.array.orden_array);

        ArrayList<String> item = new ArrayList<>();

        for (int i = 0; i < ordenes.length; i++) {
            item.add(ordenes[i]);
        }
        return item;
    }

    protected void showFilterDialog() {
        // The overlay is a layout added to the activity's relative_padre, not a real dialog; it is
        // inflated only when alertDialog is null, and every close path nulls it so the next open
        // inflates a fresh one.
        layPadre = (RelativeLayout) getActivity().findViewById(R.id.relative_padre);

        if (alertDialog == null) {

            // Create our View
            alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_filtros_presentaciones, null);
        }

        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.titulo_dialog);
        txtTitle.setText(R.string.ID_4000_titulo_controller_desde_filtro);

        expListView = (ExpandableListView) alertDialog.findViewById(R.id.filtros_list);
        // A new adapter is built each time from the current header and option objects, which are
        // the same objects the filter button then reads isSelected from.
        ExpandableMMListAdapter listAdapter = new ExpandableMMListAdapter(getActivity(), listDataHeader, listDataChild);
        // setting list adapter
        expListView.setAdapter(listAdapter);

        // Establecer el listener del botón de filtrar
        Button btnFiltrar = (Button) alertDialog.findViewById(R.id.btn_filtrar);
        btnFiltrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cleared first so each press reflects only the current selections.
                selectedfiltroEspecialidad.clear();
                selectedfiltroFormato.clear();
                selectedfiltroProcedencia.clear();
                selectedfiltroFecha.clear();
                selectedfiltroVerPor.clear();

                final JSONObject traza = new JSONObject();

                //Load selected options of filters
                List<FiltroMultimedia> especialidades = listDataChild.get(listDataHeader.get(0).getTitle());
                // For each group the first selected option is taken and the header marked active.
                // For example, with options a, b and c and only b selected, i=0 sets the header
                // inactive, i=1 sets it active, adds b and stops. With no selection the header
                // ends inactive, and with an empty group it is left unchanged.
                for (int i = 0; i < especialidades.size(); i++) {

                    if (especialidades.get(i).isSelected()) {
                        listDataHeader.get(0).setActive(true);
                        selectedfiltroEspecialidad.add(especialidades.get(i));
                        break;
                    } else {
                        listDataHeader.get(0).setActive(false);
                    }
                }

                List<FiltroMultimedia> formato = listDataChild.get(listDataHeader.get(1).getTitle());
                for (int i = 0; i < formato.size(); i++) {

                    if (formato.get(i).isSelected()) {
                        listDataHeader.get(1).setActive(true);
                        selectedfiltroFormato.add(formato.get(i));
                        break;
                    } else {
                        listDataHeader.get(1).setActive(false);
                    }
                }

                List<FiltroMultimedia> procedencia = listDataChild.get(listDataHeader.get(2).getTitle());
                for (int i = 0; i < procedencia.size(); i++) {

                    if (procedencia.get(i).isSelected()) {
                        listDataHeader.get(2).setActive(true);
                        selectedfiltroProcedencia.add(procedencia.get(i));
                        break;
                    } else {
                        listDataHeader.get(2).setActive(false);
                    }
                }

                List<FiltroMultimedia> fecha = listDataChild.get(listDataHeader.get(3).getTitle());
                for (int i = 0; i < fecha.size(); i++) {

                    if (fecha.get(i).isSelected()) {
                        listDataHeader.get(3).setActive(true);
                        selectedfiltroFecha.add(fecha.get(i));
                        break;
                    } else {
                        listDataHeader.get(3).setActive(false);
                    }
                }

                List<FiltroMultimedia> vPor = listDataChild.get(listDataHeader.get(4).getTitle());
                for (int i = 0; i < vPor.size(); i++) {

                    if (vPor.get(i).isSelected()) {
                        listDataHeader.get(4).setActive(true);
                        selectedfiltroVerPor.add(vPor.get(i));
                        break;
                    } else {
                        listDataHeader.get(4).setActive(false);
                    }
                }

                //Filter data
                new loadDataFiltrosTask().execute(true);

                //Cerrar popup
                alertDialog.removeAllViews();
                // Closing here does not wait for the query; the task already started will replace
                // the list contents when it finishes.
                layPadre.removeView(alertDialog);
                alertDialog = null;

                // Each trace key gets the name of the chosen option or an empty string. A
                // JSONException is ignored, so the event is still sent with whatever keys were
                // added.
                try {
                    if (selectedfiltroEspecialidad.size() > 0) {
                        traza.put("filtro_especialidad",  selectedfiltroEspecialidad.get(0).getNombre());
                    } else {
                        traza.put("filtro_especialidad", "");
                    }

                    if (selectedfiltroFormato.size() > 0) {
                        traza.put("filtro_formato",  selectedfiltroFormato.get(0).getNombre());
                    } else {
                        traza.put("filtro_formato", "");
                    }

                    if (selectedfiltroProcedencia.size() > 0) {
                        traza.put("filtro_procedencia",  selectedfiltroProcedencia.get(0).getNombre());
                    } else {
                        traza.put("filtro_procedencia", "");
                    }

                    if (selectedfiltroFecha.size() > 0) {
                        traza.put("filtro_fecha",  selectedfiltroFecha.get(0).getNombre());
                    } else {
                        traza.put("filtro_fecha", "");
                    }

                    if (selectedfiltroVerPor.size() > 0) {
                        traza.put("filtro_orden",  selectedfiltroVerPor.get(0).getNombre());
                    } else {
                        traza.put("filtro_orden", "");
                    }

                } catch (JSONException e) {}

                // track event
                sendTrazaEvent("/Multimedia/Filtrar/Evento/Filtrar", traza);
            }
        });

        // Establecer el listener del botón de limpiar
        Button btnLimpiar = (Button) alertDialog.findViewById(R.id.btn_limpiar);
        // Clearing empties the selections, rebuilds every option as unselected, and runs the task
        // with false, which reloads the list for the current selectedView.
        btnLimpiar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedfiltroEspecialidad.clear();
                selectedfiltroFormato.clear();
                selectedfiltroProcedencia.clear();
                selectedfiltroFecha.clear();
                selectedfiltroVerPor.clear();

                // The overlay adapter still points at the old option objects, but the overlay is
                // removed just below, so nothing reads them again.
                prepareListData();

                //Filter data
                new loadDataFiltrosTask().execute(false);

                //Cerrar popup
                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;

                // track event
                sendTrazaEvent("/Multimedia/Filtrar/Evento/Limpiar Filtro", null);
            }
        });

        // apply onTouchEvent
        alertDialog.setOnTouchListener(new View.OnTouchListener() {

            // A touch that reaches the overlay root closes it without applying or clearing filters
            // and consumes the event; once alertDialog is null, later touches return false.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (alertDialog != null) {
                    // Cerrar popup
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                    return true;
                }
                return false;
            }
        });

        // Added only when detached, because a reused overlay may still be attached to layPadre.
        if (alertDialog.getParent() == null) {
            layPadre.addView(alertDialog);
        }
        // padding del tercio superior
        int maxAltura = layPadre.getHeight();
        // Top padding is one third of the parent height; for example a 1200 px parent gives 400
        // px. Before layout the height is 0, so no extra padding is added.
        alertDialog.setPadding(alertDialog.getPaddingLeft(), maxAltura / 3, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
    }

    private void desactivarBotones() {
        // Shows the filter banner and un-highlights both buttons, but selectedView is kept so
        // clearing the filter returns to the last list.
        txtResultFiltro.setVisibility(View.VISIBLE);

        final Button btnMiEspecialidad = (Button) this.getActivity().findViewById(
                R.id.boton_mi_espec);
        final Button btnEspecialidades = (Button) this.getActivity().findViewById(
                R.id.boton_especialidades);

        btnMiEspecialidad
                .setBackgroundResource(R.drawable.btn_blue_line_selector);
        btnEspecialidades
                .setBackgroundResource(R.drawable.btn_blue_line_selector);
    }

    private void setAdapterFinderFiltro() {
        // Same adapter type as the own-specialty list, backed by the filter results instead.
        adapterMedias = new MediasAdapter(getActivity(), R.layout.row_media, itemsFiltro);
        lista.setAdapter(adapterMedias);
        adapterMedias.notifyDataSetChanged();

        if (itemsFiltro.size() > 0) {
            noResults.setVisibility(View.GONE);
        } else {
            noResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the displayed option labels into query values by matching them against the string
     * arrays by position. A label that matches no position is passed through unchanged.
     */
    private void filtrarMultimedias() {

        int especialidadId;
        String formato;
        String fechaPublicacion;
        String procedencia;
        String orden;

        //Especialidades
        if (selectedfiltroEspecialidad.size() > 0) {
            // The id comes from the specialty options built in getEspecValues.
            especialidadId = selectedfiltroEspecialidad.get(0).getId();
        } else {
            especialidadId = 0;
        }

        //Formato
        if (selectedfiltroFormato.size() > 0) {
            formato = selectedfiltroFormato.get(0).getNombre();
        } else {
            formato = "";
        }

        String[] formatos = getResources().getStringArray(R.array.formato_array);
        // The first format entry maps to an empty string, the same as no selection; positions 1 to
        // 3 map to fixed media type names stored in the data.
        if (formato.equals(formatos[0])) {
            formato = "";
        } else if (formato.equals(formatos[1])) {
            formato = "V\u00eddeo";
        } else if (formato.equals(formatos[2])) {
            formato = "Imagen";
        } else if (formato.equals(formatos[3])) {
            formato = "Audio";
        }

        //Procedencia
        if (selectedfiltroProcedencia.size() > 0) {
            procedencia = selectedfiltroProcedencia.get(0).getNombre();
        } else {
            procedencia = "";
        }

        String[] procedencias = getResources().getStringArray(R.array.procedencia_array);
        // Position 1 maps to the long AAOS name, the same string the row click handler checks for
        // access.
        if (procedencia.equals(procedencias[0])) {
            procedencia = "";
        } else if (procedencia.equals(procedencias[1])) {
            procedencia = "American Academy Orthopaedic Surgery";
        } else if (procedencia.equals(procedencias[2])) {
            procedencia = "iDoctus";
        } else if (procedencia.equals(procedencias[3])) {
            procedencia = "usuarios";
        }

        //Fecha
        if (selectedfiltroFecha.size() > 0) {
            fechaPublicacion = selectedfiltroFecha.get(0).getNombre();
        } else {
            fechaPublicacion = "";
        }

        String[] fechas = getResources().getStringArray(R.array.fecha_array);

        // Date options become a timestamp one week, month or year before now, which the query uses
        // as the earliest publication time.
        if (fechaPublicacion.equals(fechas[0])) {
            fechaPublicacion = "";
        } else if (fechaPublicacion.equals(fechas[1])) {
            fechaPublicacion = calculateFecha("semana");
        } else if (fechaPublicacion.equals(fechas[2])) {
            fechaPublicacion = calculateFecha("mes");
        } else if (fechaPublicacion.equals(fechas[3])) {
            fechaPublicacion = calculateFecha("ano");
        }

        //Orden
        if (selectedfiltroVerPor.size() > 0) {
            orden = selectedfiltroVerPor.get(0).getNombre();
        } else {
            orden = "";
        }

        String[] ordenes = getResources().getStringArray(R.array.orden_array);

        // Sort options become ordering clauses for the query: most visited, newest first, or by
        // title. With no selection orden stays empty unless an array label is itself empty.
        if (orden.equals(ordenes[0])) {
            orden = "count_visitas DESC";
        } else if (orden.equals(ordenes[1])) {
            orden = "fecha DESC";
        } else if (orden.equals(ordenes[2])) {
            orden = "titulo";
        }

        MultimediaDataSource db = new MultimediaDataSource(getActivity());
        db.open();

        // Replaces itemsFiltro with a new list; setAdapterFinderFiltro must run afterwards for it
        // to appear.
        itemsFiltro = db.filtrarMultimediasTOTAL(especialidadId, formato, procedencia, fechaPublicacion, orden);

        db.close();

    }

    /**
     * Subtracts one week, month or year from the current time using Joda's calendar arithmetic,
     * then formats it as "yyyy-MM-dd HH:mm:ss" in the default time zone. Any other periodo returns
     * the current time.
     */
    public String calculateFecha(String periodo) {
        DateTime dt = new DateTime();

        if (periodo.equals("semana")) {
            dt = dt.minusWeeks(1);
        } else if (periodo.equals("mes")) {
            dt = dt.minusMonths(1);
        } else if (periodo.equals("ano")) {
            dt = dt.minusYears(1);
        }

        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(dt.toDate());
    }

    /**
     * The parameter chooses the mode: true applies the selected filters and false clears them. The
     * database work runs in doInBackground and the view updates in onPostExecute on the UI thread,
     * behind a progress dialog that cannot be cancelled.
     */
    private class loadDataFiltrosTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.ID_0000_cargando));
            progressDialog.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            // Only the first parameter is read, and it is also returned so onPostExecute knows
            // which mode ran.
            boolean isFiltro = params[0];

            if (isFiltro) {

                filtroActivo = true;

                //Get data filtered
                filtrarMultimedias();

            } else {

                // Reloads only the list of the current button; the other list keeps its old
                // contents.
                filtroActivo = false;
                if (selectedView == R.id.boton_mi_espec) {
                    loadDataMedias();
                } else {
                    loadDataEspecialidades();
                }
            }

            return isFiltro;
        }

        @Override
        protected void onPostExecute(Boolean isFiltro) {
            super.onPostExecute(isFiltro);
            progressDialog.dismiss();

            // Filtered results show the banner and the filtered adapter; clearing goes through
            // botonSeleccionado, which re-highlights the stored button and rebuilds its adapter
            // from the reloaded list.
            if (isFiltro) {
                desactivarBotones();
                setAdapterFinderFiltro();
            } else {
                botonSeleccionado(selectedView);
            }
        }
    }



}
