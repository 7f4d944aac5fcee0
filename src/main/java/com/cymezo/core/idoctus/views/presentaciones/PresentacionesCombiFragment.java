/*
 * Lists the medication presentations that belong to one active-ingredient combination, whose id
 * comes from the fragment arguments, and splits them into a commercial tab and a generic tab with
 * a filter panel on top. After the activity is created, a banner is requested and loadDataTask
 * runs in the background. It loads the medications, splits them by the commercial flag and builds
 * the five filter groups. When it finishes, it selects the first non-empty tab. Applying the panel
 * stores one selected option per group and runs loadDataFiltrosTask, which narrows the list,
 * splits it again and redraws the current tab. Both tasks write the shared list fields in the
 * background, and the UI thread reads them in onPostExecute.
 */
package com.cymezo.core.idoctus.views.presentaciones;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.utils.CustomComparator;
import com.cymezo.core.idoctus.model.db.presentaciones.PresentacionesDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.Excipiente;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.presentaciones.ComunidadAutonoma;
import com.cymezo.core.idoctus.model.entities.presentaciones.FiltroPresentaciones;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.tools.OnBackPressedListener;
import com.cymezo.core.idoctus.views.presentaciones.adapter.ExpandableListAdapter;
import com.cymezo.core.idoctus.views.presentaciones.adapter.PresentacionesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PresentacionesCombiFragment extends IdoctusFragment implements View.OnClickListener, OnBackPressedListener {

    protected static final String TAG = "PresentacionesPAFragment";

    /**
     * Combination id read from the argument "id", defaulting to 0. It is the key for both database
     * lookups, the analytics variable and the banner parameters.
     */
    private int id_2 = 0;

    /**
     * Unfiltered medications of the combination, loaded with community 0. Filter options are built
     * from it, and it is the base list whenever no community is selected.
     */
    private ArrayList<Medicamento> searchList = new ArrayList<Medicamento>();
    /**
     * Tab lists are rebuilt as new instances on every split, so an adapter must be created again
     * to see new contents.
     */
    private ArrayList<Medicamento> searchComerciales = new ArrayList<Medicamento>();
    private ArrayList<Medicamento> searchGenericos = new ArrayList<Medicamento>();
    /**
     * Filtered result. When no community is chosen, this is the same instance as searchList, not a
     * copy.
     */
    private ArrayList<Medicamento> searchListFiltrada = new ArrayList<Medicamento>();

    /**
     * Button id of the tab being shown. It is 0 until a tab is first selected, and
     * loadDataFiltrosTask picks a tab only in that case.
     */
    private int selectedView = 0;

    /**
     * Shared by both tasks; each task replaces it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog progressDialog;
    private PresentacionesAdapter adapter;
    private ExpandableListView expListView;
    private BannerView banner;

    private ListView lista;
    private LinearLayout noResults;



    /**
     * The five group titles, in a fixed order: form, concentration, excipient, financed,
     * community. The expandGroup calls and the Filtrar handler address groups by these indices,
     * and listDataChild is keyed by these strings, so the titles must be distinct.
     */
    List<String> listDataHeader;
    HashMap<String, List<FiltroPresentaciones>> listDataChild;
    /**
     * Each selected list holds zero or one option, because the Filtrar handler stops at the first
     * checked option in each group.
     */
    List<FiltroPresentaciones> selectedfiltroFormaAdmin = new ArrayList<>();
    List<FiltroPresentaciones> selectedfiltroConcenPA = new ArrayList<>();
    List<FiltroPresentaciones> selectedfiltroExcipiente = new ArrayList<>();
    List<FiltroPresentaciones> selectedfiltroFinanciado = new ArrayList<>();
    List<FiltroPresentaciones> selectedfiltroCCAA = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must be set; otherwise getInt is called on null. The id is read here so
        // that setVariables can store it before the parent onCreate runs.
        Bundle datos = this.getArguments();
        id_2 = datos.getInt("id", 0);
        setVariables();
        super.onCreate(savedInstanceState);
    }

    private void setVariables() {
        try {
            // Puts the combination id into the inherited variables object, which is sent with
            // every analytics call below. A JSONException is swallowed and leaves the key unset.
            variables.put("id_combinacion", id_2);
        } catch (JSONException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Required so that onCreateOptionsMenu is called and the filter menu item appears.
        setHasOptionsMenu(true);
        setTitleToolbar(getResources().getString(R.string.ID_2100_presentaciones_precios));
        View view = inflater.inflate(R.layout.presentaciones_tabs, container, false);

        Bundle datos = this.getArguments();
        id_2 = datos.getInt("id", 0);

        lista = view.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes into whichever tab list the current adapter wraps.
                Medicamento medicamento = adapter.getItem(position);
                // Passes the first selected community id, or 0 when none is selected, which is the
                // same default loadDataCombi uses.
                int idCCAA = selectedfiltroCCAA.size() > 0 ? selectedfiltroCCAA.get(0).getId() : 0;
                Intent i = new Intent(getActivity(), PresentacionDetail.class);
                i.putExtra("medicamento", medicamento);
                i.putExtra("comunidad", idCCAA);

                // The hosting activity must be an IdoctusActivity; otherwise this cast throws.
                i.putExtra("modulo", ((IdoctusActivity) getActivity()).getModulo());
                startActivity(i);
            }
        });

        noResults = view.findViewById(R.id.no_results);

        Button boton_comerciales = view.findViewById(R.id.boton_comerciales);
        Button boton_genericos = view.findViewById(R.id.boton_genericos);

        boton_comerciales.setOnClickListener(this);
        boton_genericos.setOnClickListener(this);

        banner = view.findViewById(R.id.banner_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HashMap<String, String> params = new HashMap<>();
        params.put("id_combinacion", String.valueOf(id_2));

        this.getBanners(this.banner, "/Presentaciones/Combinacion", params);

        // Starts the initial load. The tab buttons and list were already found in onCreateView,
        // which the task's onPostExecute relies on.
        new loadDataTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // While the filter panel is attached, back closes it and returns true so the default back
        // handling is skipped. Otherwise it returns false.
        if (alertDialog != null) {
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
            return true;
        } else
            return false;
    }

    /**
     * A two-step query: first the medication ids linked to the combination, then those medications
     * for community 0. It runs on the loadDataTask background thread.
     */
    private void loadDataCombi() {
        PresentacionesDataSource dataSource = new PresentacionesDataSource(getActivity());
        dataSource.open();
        ArrayList<Integer> medicamentsIds = dataSource.getMedicamentsIdsFromCombinacionPAs(id_2);
        searchList = dataSource.getMedicamentosByComunidad(medicamentsIds, 0);
        dataSource.close();
    }

    /**
     * A commercial flag of exactly 1 goes to comerciales, and any other value goes to genericos.
     * For example, flags 1, 0, 2 give one commercial and two generics.
     */
    private void filtrarComercialesGenericos() {
        searchComerciales = new ArrayList<Medicamento>();
        searchGenericos = new ArrayList<Medicamento>();
        for (Medicamento medicamento : searchList) {
            if (medicamento.getCommercial() == 1) {
                searchComerciales.add(medicamento);
            } else {
                searchGenericos.add(medicamento);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab press redraws the list and sends its own analytics screen path.
        if (v.getId() == R.id.boton_comerciales) {
            botonSeleccionado(R.id.boton_comerciales);
            sendTrazaScreen("/CombinacionPas/Ficha/Presentaciones y precios/Comerciales", variables);
        }

        else if (v.getId() == R.id.boton_genericos) {
            botonSeleccionado(R.id.boton_genericos);
            sendTrazaScreen("/CombinacionPas/Ficha/Presentaciones y precios/Genericos", variables);
        }
    }

    /**
     * Finds the buttons through the activity rather than the fragment view, so they must be in the
     * activity hierarchy when this runs. Both buttons are reset to the line style before the
     * pressed one is highlighted. Storing idBoton in selectedView makes later filter runs keep
     * this tab.
     */
    private void botonSeleccionado(int idBoton) {
        Button botonPulsado = getActivity().findViewById(idBoton);
        Button botonComerciales = getActivity().findViewById(R.id.boton_comerciales);
        Button botonGenericos = getActivity().findViewById(R.id.boton_genericos);

        botonComerciales.setBackgroundResource(R.drawable.btn_blue_line_selector);
        botonGenericos.setBackgroundResource(R.drawable.btn_blue_line_selector);

        botonPulsado.setBackgroundResource(R.drawable.background_blue_line);
        selectedView = idBoton;
        setAdapterFinder(idBoton);
    }

    /**
     * If idBoton matches neither tab, adapter keeps its previous value and noResults is left
     * unchanged before the list is reset to that adapter.
     */
    private void setAdapterFinder(int idBoton) {

        if (idBoton == R.id.boton_comerciales) {
            // The adapter wraps the list instance that the filter methods replace with a new list.
            // A new adapter is built on each tab change.
            adapter = new PresentacionesAdapter(getActivity(), R.layout.row, searchComerciales, true);
            if (searchComerciales.size() > 0)
                noResults.setVisibility(View.GONE);
            else
                noResults.setVisibility(View.VISIBLE);

        } else if (idBoton == R.id.boton_genericos) {
            adapter = new PresentacionesAdapter(getActivity(), R.layout.row, searchGenericos, true);
            if (searchGenericos.size() > 0)
                noResults.setVisibility(View.GONE);
            else
                noResults.setVisibility(View.VISIBLE);
        }

        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first removes items contributed by the activity or other fragments, so
        // only the filter menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_home_filtros, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filtrar) {
            showFilterDialog();
            sendTrazaScreen("/CombinacionPas/Ficha/Presentaciones y precios/Filtrar", variables);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds every group from searchList with all options unselected, which discards earlier
     * checkbox state; Limpiar relies on this. As a side effect, it attaches active-ingredient and
     * excipient lists to each medication in searchList.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<FiltroPresentaciones>>();

        // Adding header data
        listDataHeader.add(getResources().getString(R.string.ID_2410_forma_administracion));
        listDataHeader.add(getResources().getString(R.string.ID_2410_concentracion_pa));
        listDataHeader.add(getResources().getString(R.string.ID_2410_excipiente));
        listDataHeader.add(getResources().getString(R.string.ID_2410_financiado));
        listDataHeader.add(getResources().getString(R.string.ID_2410_ccaa));

        // Adding child data
        ArrayList<String> listaFormasAdmin = getFormasAdministracion();
        ArrayList<String> listaConcenPAs = getConcentracionPAs();
        ArrayList<String> listaExcipientes = getExcipientes(searchList);
        ArrayList<String> listaFinanciados = getFinanciacion();
        List<FiltroPresentaciones> listaLabelsFormasAdmin = getItemFiltros(listaFormasAdmin);
        List<FiltroPresentaciones> listaLabelsConcenPAs = getItemFiltros(listaConcenPAs);
        List<FiltroPresentaciones> listaLabelsExcipientes = getItemFiltros(listaExcipientes);
        List<FiltroPresentaciones> listaLabelsFinanciados = getItemFiltros(listaFinanciados);
        List<FiltroPresentaciones> listaLabelCCAA = getComunidades();

        listDataChild.put(listDataHeader.get(0), listaLabelsFormasAdmin); // Header, Child data
        listDataChild.put(listDataHeader.get(1), listaLabelsConcenPAs); // Header, Child data
        listDataChild.put(listDataHeader.get(2), listaLabelsExcipientes); // Header, Child data
        listDataChild.put(listDataHeader.get(3), listaLabelsFinanciados); // Header, Child data
        listDataChild.put(listDataHeader.get(4), listaLabelCCAA); // Header, Child data

    }

    /**
     * Wraps each label as an unselected option, keeping the input order.
     */
    private List<FiltroPresentaciones> getItemFiltros(List<String> listaFormasAdmin) {
        ArrayList<FiltroPresentaciones> listaLabelFormasAdmin = new ArrayList<>();
        for (int i = 0; i < listaFormasAdmin.size(); i++) {
            FiltroPresentaciones item = new FiltroPresentaciones(listaFormasAdmin.get(i), false);
            listaLabelFormasAdmin.add(item);
        }
        return listaLabelFormasAdmin;
    }


    /**
     * Collects distinct short forms in first-seen order, then sorts them in natural String order,
     * which is case-sensitive. For example, "b", "a", "b" gives "a", "b".
     */
    private ArrayList<String> getFormasAdministracion() {
        ArrayList<String> listaFormasAdmin = new ArrayList<String>();
        for (Medicamento medicamento : searchList) {
            if (!listaFormasAdmin.contains(medicamento.getShortForm())) {
                listaFormasAdmin.add(medicamento.getShortForm());
            }
        }

        Collections.sort(listaFormasAdmin);

        return listaFormasAdmin;
    }

    /**
     * Queries the concentrations of each medication, keeps each distinct one across all
     * medications, and stores the per-medication list on that medication. The merged list is
     * sorted with CustomComparator before being turned into labels.
     */
    private ArrayList<String> getConcentracionPAs() {
        ArrayList<MedicamentPA> listaConcenPAsMedicamento = new ArrayList<MedicamentPA>();

        PresentacionesDataSource pDS = new PresentacionesDataSource(getActivity());
        pDS.open();

        for (Medicamento medicamento : searchList) {
            ArrayList<MedicamentPA> listaConcenPAs = pDS.getMedicamentConcentraciones(medicamento.getId());
            addConcentracionesMedicamentoPA(listaConcenPAsMedicamento, listaConcenPAs);
            medicamento.setPrincipioActivoList(listaConcenPAs);
        }
        pDS.close();

        Collections.sort(listaConcenPAsMedicamento, new CustomComparator());

        return concentracionesToArrayString(listaConcenPAsMedicamento);

    }

    /**
     * Two entries are the same when their active-ingredient id matches and their quantity and unit
     * are equal; the name is not compared. For example, two medications that both have (7, "500",
     * "mg") add a single entry.
     */
    private void addConcentracionesMedicamentoPA(ArrayList<MedicamentPA> listaConcenPAs, ArrayList<MedicamentPA> nuevasConcenPAs) {
        for (MedicamentPA registroNuevo : nuevasConcenPAs) {
            boolean existe = false;
            for (MedicamentPA medicamentPA : listaConcenPAs) {
                if (medicamentPA.getIdPrincipioActivo() == registroNuevo.getIdPrincipioActivo() && medicamentPA.getCantidad().equals(registroNuevo.getCantidad()) && medicamentPA.getUnidad().equals(registroNuevo.getUnidad())) {
                    existe = true;
                    break;
                }
            }
            if (!existe)
                listaConcenPAs.add(registroNuevo);
        }
    }


    /**
     * Builds labels as "quantity unit (name)". For example, quantity 500, unit mg and name N give
     * "500 mg (N)". The concentration filter later receives this same label text.
     */
    private ArrayList<String> concentracionesToArrayString(ArrayList<MedicamentPA> listaConcenPAsMedicamento) {
        ArrayList<String> listaString = new ArrayList<>();
        for (MedicamentPA medicamentPA : listaConcenPAsMedicamento) {
            listaString.add(medicamentPA.getCantidad() + " " + medicamentPA.getUnidad() + " (" + medicamentPA.getNombre() + ")");
        }
        return listaString;
    }

    /**
     * Takes the list as a parameter so it can also run on filtered lists. It stores each
     * medication's excipients on that medication and returns the distinct names sorted naturally.
     */
    private ArrayList<String> getExcipientes(ArrayList<Medicamento> listaMedicamentos) {

        ArrayList<String> listaExcipientes = new ArrayList<String>();

        PresentacionesDataSource pDS = new PresentacionesDataSource(getActivity());
        pDS.open();

        for (Medicamento medicamento : listaMedicamentos) {
            ArrayList<Excipiente> listaExcipientesMedicamento = pDS.getExcipientesById(medicamento.getId());
            medicamento.setExcipientesList(listaExcipientesMedicamento);
            addExcipientes(listaExcipientes, listaExcipientesMedicamento);
        }
        pDS.close();

        Collections.sort(listaExcipientes);
        return listaExcipientes;
    }

    private void addExcipientes(ArrayList<String> listaExcipientes, ArrayList<Excipiente>  listaExcipientesMedicamento) {
        for (Excipiente excipiente : listaExcipientesMedicamento) {
            if (!listaExcipientes.contains(excipiente.getNombre())) {
                listaExcipientes.add(excipiente.getNombre());
            }
        }
    }

    /**
     * The fixed options "SI" and "NO". The chosen string is passed unchanged to the financed
     * filter.
     */
    private ArrayList<String> getFinanciacion() {
        ArrayList<String> listaFinanciados = new ArrayList<String>();
        listaFinanciados.add("SI");
        listaFinanciados.add("NO");

        return listaFinanciados;
    }

    /**
     * Each community option carries its database id along with its name, and that id drives both
     * loadDataCCAA and the detail intent. Options keep the order the data source returns.
     */
    private List<FiltroPresentaciones> getComunidades() {
        List<FiltroPresentaciones> listaComunidades = new ArrayList<FiltroPresentaciones>();
        PresentacionesDataSource pDS = new PresentacionesDataSource(getActivity());
        pDS.open();

        List<ComunidadAutonoma> listaCcaa = pDS.getAllComunidadAutonoma();
        for (int i = 0; i < listaCcaa.size(); i++) {
            FiltroPresentaciones ccaa = new FiltroPresentaciones(listaCcaa.get(i).getNombre(), listaCcaa.get(i).getId(), false);
            listaComunidades.add(ccaa);
        }

        pDS.close();

        return listaComunidades;
    }


    protected void showFilterDialog() {

        // The panel is an overlay view added to relative_padre, not a dialog. An existing inflated
        // panel is reused while alertDialog is non-null.
        layPadre = (RelativeLayout) getActivity().findViewById(R.id.relative_padre);
        if (alertDialog == null) {

            alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_filtros_presentaciones, null);

        }
        expListView =  alertDialog.findViewById(R.id.filtros_list);

        // A new adapter is built on each opening over the same listDataChild objects. The Filtrar
        // handler later reads isSelected from those same objects.
        ExpandableListAdapter listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);
        // Opens only the groups that have an active filter, using the same indices as the header
        // order.
        if (selectedfiltroFormaAdmin.size() > 0) {
            expListView.expandGroup(0);
        }
        if (selectedfiltroConcenPA.size() > 0) {
            expListView.expandGroup(1);
        }
        if (selectedfiltroExcipiente.size() > 0) {
            expListView.expandGroup(2);
        }
        if (selectedfiltroFinanciado.size() > 0) {
            expListView.expandGroup(3);
        }
        if (selectedfiltroCCAA.size() > 0) {
            expListView.expandGroup(4);
        }

        Button btnFiltrar =  alertDialog.findViewById(R.id.btn_filtrar);
        btnFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all selections, then keeps only the first checked option of each group in
                // list order. For example, if two forms are checked, only the one that sorts
                // earlier applies.
                selectedfiltroFormaAdmin.clear();
                selectedfiltroConcenPA.clear();
                selectedfiltroExcipiente.clear();
                selectedfiltroFinanciado.clear();
                selectedfiltroCCAA.clear();
                List<FiltroPresentaciones> listaFormasAdmin = listDataChild.get(listDataHeader.get(0));
                for (int i = 0; i < listaFormasAdmin.size(); i++) {
                    if (listaFormasAdmin.get(i).isSelected()) {
                        selectedfiltroFormaAdmin.add(listaFormasAdmin.get(i));
                        break;
                    }
                }
                List<FiltroPresentaciones> listaConcentracionPAs = listDataChild.get(listDataHeader.get(1));
                for (int i = 0; i < listaConcentracionPAs.size(); i++) {
                    if (listaConcentracionPAs.get(i).isSelected()) {
                        selectedfiltroConcenPA.add(listaConcentracionPAs.get(i));
                        break;
                    }
                }
                List<FiltroPresentaciones> listaExcipientes = listDataChild.get(listDataHeader.get(2));
                for (int i = 0; i < listaExcipientes.size(); i++) {
                    if (listaExcipientes.get(i).isSelected()) {
                        selectedfiltroExcipiente.add(listaExcipientes.get(i));
                        break;
                    }
                }
                List<FiltroPresentaciones> listaFinanciados = listDataChild.get(listDataHeader.get(3));
                for (int i = 0; i < listaFinanciados.size(); i++) {
                    if (listaFinanciados.get(i).isSelected()) {
                        selectedfiltroFinanciado.add(listaFinanciados.get(i));
                        break;
                    }
                }
                List<FiltroPresentaciones> listaCCAA = listDataChild.get(listDataHeader.get(4));
                for (int i = 0; i < listaCCAA.size(); i++) {
                    if (listaCCAA.get(i).isSelected()) {
                        selectedfiltroCCAA.add(listaCCAA.get(i));
                        break;
                    }
                }
                // Filtering runs asynchronously. The panel is removed right away without waiting
                // for the result.
                new loadDataFiltrosTask().execute();


                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;
                sendTrazaEvent("/CombinacionPas/Ficha/Presentaciones y precios/Evento/Filtrar", variables);
            }
        });

        Button btnLimpiar =  alertDialog.findViewById(R.id.btn_limpiar);
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets selections, rebuilds all options as unselected, and reloads from
                // the database as on first display.
                selectedfiltroFormaAdmin.clear();
                selectedfiltroConcenPA.clear();
                selectedfiltroExcipiente.clear();
                selectedfiltroFinanciado.clear();
                selectedfiltroCCAA.clear();

                prepareListData();
                new loadDataTask().execute();

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;
            }
        });

        // A reused panel may already be attached, and adding a view that already has a parent
        // throws IllegalStateException.
        if (alertDialog.getParent() == null) {
            layPadre.addView(alertDialog);
        }

        // Pushes the panel content down by a third of the parent height. For example, a height of
        // 1800 gives a top padding of 600, and an unmeasured parent (height 0) gives none.
        int alturapantalla = layPadre.getHeight();

        alertDialog.setPadding(alertDialog.getPaddingLeft(), alturapantalla / 3, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());

    }

    /**
     * Runs the same query as loadDataCombi with the chosen community, but writes
     * searchListFiltrada so that searchList keeps the community-0 data.
     */
    private void loadDataCCAA(int idComunidad) {
        PresentacionesDataSource dataSource = new PresentacionesDataSource(getActivity());
        dataSource.open();
        ArrayList<Integer> medicamentsIds = dataSource.getMedicamentsIdsFromCombinacionPAs(id_2);
        searchListFiltrada = dataSource.getMedicamentosByComunidad(medicamentsIds, idComunidad);
        dataSource.close();
    }

    /**
     * A selected community replaces the base list with new objects from the database. Those
     * objects have no attached excipients or concentrations, so both are fetched again here; the
     * excipient call is made only for that side effect. Each later filter narrows the previous
     * result, receiving the selected option's label as the value.
     */
    private void filtrarPresentaciones() {
        if (selectedfiltroCCAA.size() > 0) {
            loadDataCCAA(selectedfiltroCCAA.get(0).getId());

            getExcipientes(searchListFiltrada);
            PresentacionesDataSource pDS = new PresentacionesDataSource(getActivity());
            pDS.open();

            for (Medicamento medicamento : searchListFiltrada) {
                ArrayList<MedicamentPA> listaConcenPAs = pDS.getMedicamentConcentraciones(medicamento.getId());
                medicamento.setPrincipioActivoList(listaConcenPAs);
            }
            pDS.close();

        } else {
            // Without a community, filtering starts from searchList, whose attached lists were set
            // by prepareListData.
            searchListFiltrada = searchList;
        }
        if (selectedfiltroFormaAdmin.size() > 0) {
            searchListFiltrada = FiltroUtil.filtrarFormasAdministracion(searchListFiltrada, selectedfiltroFormaAdmin.get(0).getNombre());
        }
        if (selectedfiltroConcenPA.size() > 0) {
            searchListFiltrada = FiltroUtil.filtrarConcentracionPA(searchListFiltrada, selectedfiltroConcenPA.get(0).getNombre());
        }
        if (selectedfiltroExcipiente.size() > 0) {
            searchListFiltrada = FiltroUtil.filtrarExcipiente(searchListFiltrada, selectedfiltroExcipiente.get(0).getNombre());
        }
        if (selectedfiltroFinanciado.size() > 0) {
            searchListFiltrada = FiltroUtil.filtrarFinanciado(searchListFiltrada, selectedfiltroFinanciado.get(0).getNombre());
        }
    }

    /**
     * The same split rule as filtrarComercialesGenericos, applied to the filtered list.
     */
    private void filtrarComercialesGenericosFiltro() {
        searchComerciales = new ArrayList<Medicamento>();
        searchGenericos = new ArrayList<Medicamento>();
        for (Medicamento medicamento : searchListFiltrada) {
            if (medicamento.getCommercial() == 1) {
                searchComerciales.add(medicamento);
            } else {
                searchGenericos.add(medicamento);
            }
        }
    }

    /**
     * Applies the current selections off the UI thread. The tab lists it replaces are read only in
     * onPostExecute.
     */
    private class loadDataFiltrosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", "Cargando...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            PresentacionesCombiFragment.this.filtrarPresentaciones();
            PresentacionesCombiFragment.this.filtrarComercialesGenericosFiltro();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Keeps the current tab. If no tab has been chosen yet, it picks comerciales when
            // non-empty and otherwise genericos, which shows the no-results view when that list is
            // empty too.
            if (selectedView == 0) {
                selectedView = searchComerciales.size() > 0 ? R.id.boton_comerciales : R.id.boton_genericos;
            }
            PresentacionesCombiFragment.this.botonSeleccionado(selectedView);
        }

    }

    /**
     * Full reload: loads the combination, splits the tabs and rebuilds the filter groups, all in
     * the background.
     */
    private class loadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.ID_0000_cargando));
            progressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            PresentacionesCombiFragment.this.loadDataCombi();
            PresentacionesCombiFragment.this.filtrarComercialesGenericos();
            PresentacionesCombiFragment.this.prepareListData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses only a dialog that exists and is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Prefers comerciales and falls back to genericos. If both are empty, no tab is
            // selected and the list and noResults view keep their previous state.
            if (PresentacionesCombiFragment.this.searchComerciales.size() > 0) {
                PresentacionesCombiFragment.this.botonSeleccionado(R.id.boton_comerciales);
            } else if (PresentacionesCombiFragment.this.searchGenericos.size() > 0) {
                PresentacionesCombiFragment.this.botonSeleccionado(R.id.boton_genericos);
            }

        }

    }
}
