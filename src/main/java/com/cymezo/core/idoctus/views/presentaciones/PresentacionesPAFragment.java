/*
 * Lists the medicine presentations that contain one active ingredient, whose id comes from the
 * fragment argument "id", split into commercial and generic lists behind two toggle buttons. A
 * background task loads the medicines from PresentacionesDataSource, splits them on
 * getCommercial() and builds the five filter groups; when it finishes, the first non-empty list is
 * shown. The filter overlay is inflated into the activity's relative_padre layout. Pressing
 * Filtrar copies at most one chosen item per group into the selectedfiltro lists and runs a second
 * task that narrows the medicines and splits them again. Tapping a row opens PresentacionDetail
 * with the medicine and the chosen community id.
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

public class PresentacionesPAFragment extends IdoctusFragment implements
		View.OnClickListener, OnBackPressedListener {

	protected static final String TAG = "PresentacionesPAFragment";

	private ListView lista;
	private LinearLayout noResults;
	private BannerView banner;

	/**
	 * Active-ingredient id read from the "id" argument; 0 when the argument is absent. It feeds
	 * the database queries, the banner request and the tracking variables.
	 */
	private int idPA = 0;


	//Búsqueda para laboratorio/PA
	private ArrayList<Medicamento> searchList = new ArrayList<Medicamento>();
	/**
	 * The two lists the adapters show; each split replaces them with new lists instead of clearing
	 * them, and setAdapterFinder builds a new adapter on every selection.
	 */
	private ArrayList<Medicamento> searchComerciales = new ArrayList<Medicamento>();
	private ArrayList<Medicamento> searchGenericos = new ArrayList<Medicamento>();
	private PresentacionesAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Result of the last filter run; with no community filter it is the same list object as
	 * searchList, otherwise the result of a separate query.
	 */
	private ArrayList<Medicamento> searchListFiltrada = new ArrayList<Medicamento>();

	/**
	 * Filter groups keyed by header text; prepareListData fills them in the fixed order forma,
	 * concentración, excipiente, financiado, CCAA, and the dialog code addresses groups by the
	 * indexes 0 to 4.
	 */
	HashMap<String, List<FiltroPresentaciones>> listDataChild;
	List<String> listDataHeader;
	private ExpandableListView expListView;
	/**
	 * Id of the last chosen button, 0 until one is chosen; the filter task restores it after
	 * splitting again.
	 */
	private int selectedView = 0;
	
	/**
	 * Chosen filter items per group; each holds zero or one entry because the Filtrar handler
	 * stops at the first selected child. An empty list means that group does not filter.
	 */
	List<FiltroPresentaciones> selectedfiltroFormaAdmin = new ArrayList<FiltroPresentaciones>();
	List<FiltroPresentaciones> selectedfiltroConcenPA = new ArrayList<FiltroPresentaciones>();
	List<FiltroPresentaciones> selectedfiltroExcipiente = new ArrayList<FiltroPresentaciones>();
	List<FiltroPresentaciones> selectedfiltroFinanciado = new ArrayList<FiltroPresentaciones>();
	List<FiltroPresentaciones> selectedfiltroCCAA = new ArrayList<FiltroPresentaciones>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// idPA must be set before setVariables copies it into variables, which is filled before
		// super.onCreate runs.
		idPA = getArguments().getInt("id", 0);
		setVariables();
		
		super.onCreate(savedInstanceState);
	}

	private void setVariables() {
		// A JSONException from put is swallowed, so variables may lack id_pa while tracking calls
		// still go out.
		try {
			variables.put("id_pa", idPA);
		} catch (JSONException e1) {
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		setTitleToolbar(getResources().getString(
				R.string.ID_2100_presentaciones_precios));

		View view = inflater.inflate(R.layout.presentaciones_tabs, container,
				false);

		idPA = getArguments().getInt("id", 0);

		lista = (ListView) view.findViewById(R.id.lista);
		// Row taps send the tapped medicine, the first chosen community id (0 with no community
		// filter) and the activity's module to PresentacionDetail.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adapter is the one last set by setAdapterFinder, so position indexes whichever
				// list, commercial or generic, is on screen.
				Medicamento med = adapter.getItem(position);
				int idComunidad = (selectedfiltroCCAA.size()>0)?selectedfiltroCCAA.get(0).getId():0;
				Intent i = new Intent(getActivity(), PresentacionDetail.class);
				i.putExtra("medicamento", med);
				i.putExtra("comunidad", idComunidad);
				i.putExtra("modulo", ((IdoctusActivity) getActivity()).getModulo());
				startActivity(i);

			}
		});
		noResults = (LinearLayout) view.findViewById(R.id.no_results);

		Button botonComerciales = (Button) view
				.findViewById(R.id.boton_comerciales);
		Button botonGenericos = (Button) view.findViewById(R.id.boton_genericos);
		botonComerciales.setOnClickListener(this);
		botonGenericos.setOnClickListener(this);

		banner = (BannerView) view.findViewById(R.id.banner_view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id_pa",String.valueOf(idPA));
		// The banner request gets the same active-ingredient id as a string parameter.
		getBanners(banner, "/Presentaciones/PrincipioActivo", params);
		
		// Loading starts only once the activity exists, because the task uses getActivity() for
		// the database and the progress dialog.
		loadDataPa loadDataPaTask = new loadDataPa();
		loadDataPaTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public boolean onBackPressed() {

		// While the filter overlay is attached, Back removes it and returns true so the press is
		// consumed; otherwise false lets the press go on.
		if (alertDialog != null) {
			alertDialog.removeAllViews();
			layPadre.removeView(alertDialog);
			alertDialog = null;

			return true;
		}

		return false;
	}

	/**
	 * Two-step query: first the ids of medicines with this active ingredient, then their full rows
	 * for community 0, the same value the detail screen gets when no community is chosen.
	 */
	private void loadDataPA() {
		PresentacionesDataSource bd = new PresentacionesDataSource(
				getActivity());
		bd.open();
		ArrayList<Integer> listaIds = bd.getMedicamentsIdsByIdPA(idPA);
		searchList = bd.getMedicamentosByComunidad(listaIds,0);
		bd.close();
	}
	
	/**
	 * Any getCommercial() value other than 1 counts as generic, so 0 or 2 both land in
	 * searchGenericos.
	 */
	private void filtrarComercialesGenericos(){
		searchComerciales = new ArrayList<Medicamento>();
		searchGenericos = new ArrayList<Medicamento>();
		
		for (Medicamento med : searchList) {
			if(med.getCommercial() == 1){
				searchComerciales.add(med);
			}else{
				searchGenericos.add(med);
			}
		}
	}


	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.boton_comerciales) {
			botonSeleccionado(R.id.boton_comerciales);
			sendTrazaScreen("/PA/Presentaciones y precios/Comerciales", variables);
		} else if (v.getId() == R.id.boton_genericos) {
			botonSeleccionado(R.id.boton_genericos);
			sendTrazaScreen("/PA/Presentaciones y precios/Genericos", variables);
		}
	}
	
	/**
	 * Looks the buttons up through the activity's view tree, resets both to the unselected
	 * background, then highlights the chosen one before rebuilding the list.
	 */
	private void botonSeleccionado(int botonId) {
		Button boton = (Button) getActivity().findViewById(botonId);

		Button botonComerciales = (Button) getActivity().findViewById(R.id.boton_comerciales);
		Button botonFinder = (Button) getActivity().findViewById(R.id.boton_genericos);

		// Dejar todos los botones como no seleccionados
		botonComerciales.setBackgroundResource(R.drawable.btn_blue_line_selector);
		botonFinder.setBackgroundResource(R.drawable.btn_blue_line_selector);

		// Activar el botón seleccionado
		boton.setBackgroundResource(R.drawable.background_blue_line);
		selectedView = botonId;

		setAdapterFinder(botonId);
	}
	


	

	/**
	 * Ids other than the two buttons leave adapter unchanged, and that adapter is set on the list
	 * again. An empty source list shows the noResults view, a non-empty one hides it.
	 */
	private void setAdapterFinder(int botonId) {

		if ( botonId == R.id.boton_comerciales) {
			adapter = new PresentacionesAdapter(getActivity(), R.layout.row,
					searchComerciales, true);
			if (searchComerciales.size() > 0)
				noResults.setVisibility(View.GONE);
			else
				noResults.setVisibility(View.VISIBLE);

		} else if ( botonId == R.id.boton_genericos) {
			adapter = new PresentacionesAdapter(getActivity(), R.layout.row,
					searchGenericos, true);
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
		// Clearing before inflating removes any items already in the menu before the filter menu
		// is added.
		menu.clear();
		inflater.inflate(R.menu.menu_home_filtros, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_filtrar) {
			
			showFilterDialog();
			
			sendTrazaScreen("/PA/Presentaciones y precios/Filtrar", variables);

			return true;
		} 

		return super.onOptionsItemSelected(item);

	}

	/*
	 *
	 * INICIO MÉTODOS PARA AÑADIR LOS FILTROS
	 */
	private void prepareListData() {
		
		// Rebuilds all groups from searchList with every item unselected; it queries the database
		// for concentrations and excipients, so loadDataPa runs it in the background, and the
		// Limpiar button calls it again to reset the dialog.
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<FiltroPresentaciones>>();

		// Adding header data
		listDataHeader.add(getResources().getString(R.string.ID_2410_forma_administracion));
		listDataHeader.add(getResources().getString(R.string.ID_2410_concentracion_pa));
		listDataHeader.add(getResources().getString(R.string.ID_2410_excipiente));
		listDataHeader.add(getResources().getString(R.string.ID_2410_financiado));
		listDataHeader.add(getResources().getString(R.string.ID_2410_ccaa));


		//Formas de administración
		ArrayList<String> formasAdminList = getFormasAdministracion();
		
		//Concentración principios activos
		ArrayList<String> concenPAList = getConcentracionPAs();
		
		//Excipientes
		ArrayList<String> excipientesList = getExcipientes(searchList);

		//Financiación
		ArrayList<String> financiadoList = getFinanciacion();

		//Get itemFiltrous
		List<FiltroPresentaciones> itemFormasAdmin = getItemFiltros(formasAdminList);
		List<FiltroPresentaciones> itemConcenPA = getItemFiltros(concenPAList);
		List<FiltroPresentaciones> itemExcipientes = getItemFiltros(excipientesList);
		List<FiltroPresentaciones> itemFinanciado = getItemFiltros(financiadoList);
		
		//Get CCAAs
		List<FiltroPresentaciones> comunidades = getComunidades();
		
		// Map keys are the header strings, so the header order above is what the index-based
		// lookups in the dialog rely on.
		listDataChild.put(listDataHeader.get(0), itemFormasAdmin);
		listDataChild.put(listDataHeader.get(1), itemConcenPA);
		listDataChild.put(listDataHeader.get(2), itemExcipientes);
		listDataChild.put(listDataHeader.get(3), itemFinanciado);
		listDataChild.put(listDataHeader.get(4), comunidades);
	}
	
	
	/**
	 * Wraps each string in an unselected filter item, keeping the order; [SI, NO] gives two items
	 * named SI and NO.
	 */
	private List<FiltroPresentaciones> getItemFiltros(List<String> listaFiltros){
		List<FiltroPresentaciones> itemsFiltro = new ArrayList<FiltroPresentaciones>();
		
		for (int j = 0; j < listaFiltros.size(); j++) {
			FiltroPresentaciones item = new FiltroPresentaciones(listaFiltros.get(j), false);
			itemsFiltro.add(item);	
		}
		
		return itemsFiltro;
	}
	

	/**
	 * Collects distinct short forms in first-seen order, then sorts them alphabetically.
	 */
	private ArrayList<String> getFormasAdministracion() {
		ArrayList<String> formasAdmin = new ArrayList<String>();

		for (Medicamento medicamento : searchList) {
			if (!formasAdmin.contains(medicamento.getShortForm()))
				formasAdmin.add(medicamento.getShortForm());
		}
		
		Collections.sort(formasAdmin);
		return formasAdmin;
	}

	/**
	 * Besides building the option list, it stores each medicine's concentrations on that medicine
	 * through setPrincipioActivoList, using one database connection for the whole loop.
	 */
	private ArrayList<String> getConcentracionPAs() {
		ArrayList<MedicamentPA> concenMedicamentPaList = new ArrayList<MedicamentPA>();
		PresentacionesDataSource bd = new PresentacionesDataSource(getActivity());
		bd.open();

		for (Medicamento medicamento : searchList) {
			ArrayList<MedicamentPA> medPaList = bd.getMedicamentConcentraciones(medicamento.getId());
			addConcentracionesMedicamentoPA(concenMedicamentPaList,medPaList);
			medicamento.setPrincipioActivoList(medPaList);

		}

		bd.close();
		
		// Sorted with CustomComparator before being turned into display strings.
		Collections.sort(concenMedicamentPaList, new CustomComparator());
		return concentracionesToArrayString(concenMedicamentPaList);
	}
	
	/**
	 * Adds only concentrations not already present; two entries match when active-ingredient id,
	 * cantidad and unidad all agree. For example 500 mg of the same ingredient in two medicines
	 * yields one entry, while 500 mg and 1 g yield two.
	 */
	private void addConcentracionesMedicamentoPA(ArrayList<MedicamentPA> concenMedicamentPaList, ArrayList<MedicamentPA> medPaList){
		
		for (MedicamentPA medPa : medPaList) {
			boolean existe = false;
			
			for (MedicamentPA antiguoMedPa : concenMedicamentPaList) {
				if(antiguoMedPa.getIdPrincipioActivo() == medPa.getIdPrincipioActivo() 
					&& antiguoMedPa.getCantidad().equals(medPa.getCantidad())
					&& antiguoMedPa.getUnidad().equals(medPa.getUnidad())){
					existe = true;
					break;
				}
			}
			
			if(!existe)
				concenMedicamentPaList.add(medPa);
			
		}
		
	}
	
	
	/**
	 * Each entry becomes name (cantidad unidad), so name X with 500 and mg reads X (500 mg); these
	 * strings are the names the concentration filter later receives.
	 */
	private ArrayList<String> concentracionesToArrayString(ArrayList<MedicamentPA> concenMedicamentPaList){
		//Lo paso todo a un String unico
		ArrayList<String> arrayConcentraciones = new ArrayList<String>();
		
		for (MedicamentPA medPA : concenMedicamentPaList) {
			arrayConcentraciones
			.add(medPA.getNombre() + " (" + medPA.getCantidad() + " " + medPA.getUnidad() + ")");

		}
		
		return arrayConcentraciones;
	}
	
	/**
	 * Attaches each medicine's excipients via setExcipientesList as a side effect and returns the
	 * distinct excipient names sorted alphabetically.
	 */
	private ArrayList<String> getExcipientes(ArrayList<Medicamento> medDescargas){
		ArrayList<String> listaExcipientes = new ArrayList<String>();
		PresentacionesDataSource bd = new PresentacionesDataSource(
				getActivity());
		bd.open();

		for (Medicamento medicamento : medDescargas) {
			// ATENCIÓN: Se cargan solo los EXcipientes que tiene el medicamento
			// mostrado.
			ArrayList<Excipiente> listEx = bd.getExcipientesById(medicamento
					.getId());
			medicamento.setExcipientesList(listEx);
			addExcipientes(listaExcipientes, listEx);
		}
		bd.close();
		
		Collections.sort(listaExcipientes);
		return listaExcipientes;
	}
	
	/**
	 * contains compares names with equals, so each distinct name is added once however many
	 * medicines share it.
	 */
	private void addExcipientes(ArrayList<String> listaExcipientes, ArrayList<Excipiente> listEx){
		for (Excipiente ex : listEx) {
			if(!listaExcipientes.contains(ex.getNombre())){
				listaExcipientes.add(ex.getNombre());
			}
		}
	}
	

	/**
	 * Fixed options; the chosen text, SI or NO, is what FiltroUtil.filtrarFinanciado receives.
	 */
	private ArrayList<String> getFinanciacion() {
		ArrayList<String> formasFinanciado = new ArrayList<String>();

		formasFinanciado.add("SI");
		formasFinanciado.add("NO");

		return formasFinanciado;
	}
	
	/**
	 * Unlike the other groups, community items carry the database id, which the filter query and
	 * the detail screen use.
	 */
	private List<FiltroPresentaciones> getComunidades(){
		List<FiltroPresentaciones> listaComunidades = new ArrayList<FiltroPresentaciones>();

		PresentacionesDataSource bd = new PresentacionesDataSource(getActivity());
		bd.open();

		List<ComunidadAutonoma> comunidades = bd.getAllComunidadAutonoma();

		for (int i = 0; i < comunidades.size(); i++) {
			FiltroPresentaciones item = new FiltroPresentaciones(comunidades.get(i).getNombre(), comunidades.get(i).getId(), false);
			listaComunidades.add(item);
		}

		bd.close();

		return listaComunidades;

	}


	/**
	 * Método para pintar el diálogo que contiene los filtros
	 * 
	 */
	protected void showFilterDialog() {
		// The overlay is placed inside the activity layout rather than in a dialog window, so
		// onBackPressed and the buttons below have to remove it by hand.
		layPadre = (RelativeLayout) getActivity().findViewById(R.id.relative_padre);
		

		// An overlay still held is reused; after Filtrar, Limpiar or Back it is null and a new one
		// is inflated.
		if (alertDialog == null) {
			alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_filtros_presentaciones, null);
		}

		expListView = (ExpandableListView) alertDialog.findViewById(R.id.filtros_list);
		// The child lists are not rebuilt here, so the items from the last prepareListData call,
		// with any selection flags they hold, are shown again.
		ExpandableListAdapter listAdapter = new ExpandableListAdapter( getActivity(), listDataHeader, listDataChild);
		
		// setting list adapter
		expListView.setAdapter(listAdapter);
		
	

		// Groups that currently filter open expanded, using the fixed group indexes.
		if (selectedfiltroFormaAdmin.size()>0)
			expListView.expandGroup(0);
		
		if (selectedfiltroConcenPA.size()>0)
			expListView.expandGroup(1);
		
		if (selectedfiltroExcipiente.size()>0)
			expListView.expandGroup(2);
		
		if (selectedfiltroFinanciado.size() > 0)
			expListView.expandGroup(3);
		
		if (selectedfiltroCCAA.size() > 0)
			expListView.expandGroup(4);
		

		Button botonFiltrar = (Button) this.alertDialog.findViewById(R.id.btn_filtrar);
		botonFiltrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Previous selections are cleared before the flags are read again, so a group with
				// nothing selected stops filtering.
				selectedfiltroFormaAdmin.clear();
				selectedfiltroConcenPA.clear();
				selectedfiltroExcipiente.clear();
				selectedfiltroFinanciado.clear();
				selectedfiltroCCAA.clear();
				
				
				// Se ejecuta cuando pulsamos sobre el botón 'Filtrar'
				List<FiltroPresentaciones> filFormaUso = listDataChild.get(listDataHeader.get(0));
				// Only the first selected child of a group is kept; the break skips later ones.
				// The same rule repeats for the other four groups.
				for (int i = 0; i < filFormaUso.size(); i++) {
					if(filFormaUso.get(i).isSelected()){
						selectedfiltroFormaAdmin.add(filFormaUso.get(i));
						break;
					}
				}
			
				List<FiltroPresentaciones> filConcen = listDataChild.get(listDataHeader.get(1));
				for (int i = 0; i < filConcen.size(); i++) {
					if(filConcen.get(i).isSelected()){
						selectedfiltroConcenPA.add(filConcen.get(i));
						break;
					}
				}
			
				List<FiltroPresentaciones> filExcipiente = listDataChild.get(listDataHeader.get(2));
				for (int i = 0; i < filExcipiente.size(); i++) {
					if(filExcipiente.get(i).isSelected()){
						selectedfiltroExcipiente.add(filExcipiente.get(i));
						break;
					}
				}
			
				List<FiltroPresentaciones> filFinanciado = listDataChild.get(listDataHeader.get(3));
				for (int i = 0; i < filFinanciado.size(); i++) {
					if(filFinanciado.get(i).isSelected()){
						selectedfiltroFinanciado.add(filFinanciado.get(i));
						break;
					}
				}
			
				List<FiltroPresentaciones> filccaa = listDataChild.get(listDataHeader.get(4));
				for (int i = 0; i < filccaa.size(); i++) {
					if(filccaa.get(i).isSelected()){
						selectedfiltroCCAA.add(filccaa.get(i));
						break;
					}
				}

				// The task starts before the overlay is removed; it runs off the UI thread and
				// reads the selections just stored.
				new loadDataFiltrosTask().execute();

				alertDialog.removeAllViews();
				layPadre.removeView(alertDialog);
				// Nulling the reference makes the next showFilterDialog inflate a new overlay.
				alertDialog = null;

				sendTrazaEvent("/PA/Presentaciones y precios/Evento/Filtrar", variables);
			}
		});

		Button botonLimpiar = (Button) this.alertDialog.findViewById(R.id.btn_limpiar);
		botonLimpiar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedfiltroFormaAdmin.clear();
				selectedfiltroConcenPA.clear();
				selectedfiltroExcipiente.clear();
				selectedfiltroFinanciado.clear();
				selectedfiltroCCAA.clear();
				
				// Rebuilding the groups creates new unselected items, which resets the flags;
				// loadDataPa then reloads the full list and rebuilds the groups once more.
				prepareListData();
				
				loadDataPa loadDataTask = new loadDataPa();
				loadDataTask.execute();
				
				alertDialog.removeAllViews();
				layPadre.removeView(alertDialog);
				alertDialog = null;
			}
			
		});

		// Skipping the add when the overlay already has a parent keeps a second tap on the filter
		// menu from adding it twice.
		if (alertDialog.getParent() == null)
			layPadre.addView(alertDialog);

		// Top padding is a third of the parent height, so 1200 px gives 400 px, pushing the filter
		// content below the upper part of the screen.
		int heightLay = layPadre.getHeight();
		alertDialog.setPadding(alertDialog.getPaddingLeft(), heightLay / 3,
				alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());

	}

	/**
	 * Full load: query, split and filter-group building run in doInBackground; button selection
	 * runs in onPostExecute on the UI thread.
	 */
	private class loadDataPa extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.ID_0000_cargando));
			// Not cancelable, so the user waits for the load to finish.
			progressDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			loadDataPA();
			filtrarComercialesGenericos();
			prepareListData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Errors while dismissing are ignored.
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			
			//Seleccionar el primer boton que tenga datos
			if(searchComerciales.size() > 0){
				botonSeleccionado(R.id.boton_comerciales);
			}else if(searchGenericos.size() > 0){
				botonSeleccionado(R.id.boton_genericos);
			}

			
		}
	}
	
	/*
	 * 
	 * ********* FILTRADO POR FORMAS EN LABORATORIO/PA ************
	 *
	 */
	
	private void loadDataCCAA(int idCCAA) {
		// Same two-step query as loadDataPA but for the given community, and the result goes to
		// searchListFiltrada, leaving searchList untouched.
		PresentacionesDataSource bd = new PresentacionesDataSource(getActivity());
		bd.open();

		// Obtengo los medicamentos que contengan el PA buscado
		List<Integer> listaIds = bd.getMedicamentsIdsByIdPA(idPA);

		// Ahora filtro la lista de medicamentos por su idCCAA, para obtener todos
		// sus datos
		searchListFiltrada = bd.getMedicamentosByComunidad(
				(ArrayList<Integer>) listaIds, idCCAA);

		bd.close();
		
	}
	
	
	private void filtrarPresentaciones() {

		// A community filter swaps the base list for a separate query result, so excipient and
		// concentration lists are attached again to these medicines; getExcipientes is called only
		// for that effect and its return value is dropped.
		if (selectedfiltroCCAA.size() > 0) {
			loadDataCCAA(selectedfiltroCCAA.get(0).getId());
			
			//Actualizo también excipiente y PA con los resultados del filtrado de CCAA
			getExcipientes(searchListFiltrada);
			
			PresentacionesDataSource bd = new PresentacionesDataSource(
					getActivity());
			bd.open();
			for (Medicamento medicamento : searchListFiltrada) {
				ArrayList<MedicamentPA> medPaList = bd.getMedicamentConcentraciones(medicamento.getId());
				medicamento.setPrincipioActivoList(medPaList);
			}

			bd.close();
			
		} else {
			// No community filter: start from the full list object itself, not a copy.
			searchListFiltrada = searchList;
		}

		// The remaining filters run one after another, each on the previous one's output, using
		// the name of that group's single chosen item.
		if (selectedfiltroFormaAdmin.size() > 0) {
			searchListFiltrada = FiltroUtil.filtrarFormasAdministracion(
					searchListFiltrada, selectedfiltroFormaAdmin.get(0).getNombre());
		}

		if (selectedfiltroConcenPA.size() > 0) {
			searchListFiltrada = FiltroUtil.filtrarConcentracionPA(
					searchListFiltrada, selectedfiltroConcenPA.get(0).getNombre());
		}

		if (selectedfiltroExcipiente.size() > 0) {
			searchListFiltrada = FiltroUtil.filtrarExcipiente(
					searchListFiltrada, selectedfiltroExcipiente.get(0).getNombre());
		}
		
		if (selectedfiltroFinanciado.size() > 0) {
			searchListFiltrada = FiltroUtil.filtrarFinanciado(
					searchListFiltrada, selectedfiltroFinanciado.get(0).getNombre());
		}
		
	}
	

	/**
	 * Same split as filtrarComercialesGenericos but over the filtered list.
	 */
	private void filtrarComercialesGenericosFiltro(){

		searchComerciales = new ArrayList<Medicamento>();
		searchGenericos = new ArrayList<Medicamento>();
		
		for (Medicamento med : searchListFiltrada) {
			if(med.getCommercial() == 1){
				searchComerciales.add(med);
			}else{
				searchGenericos.add(med);
			}
		}
	}
	

	/**
	 * Filter run: narrowing and splitting happen in the background, then the previously chosen
	 * button is shown again.
	 */
	private class loadDataFiltrosTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(getActivity(), "", "Cargando...");
			progressDialog.setCancelable(false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			filtrarPresentaciones();
			filtrarComercialesGenericosFiltro();
			
			return null;

		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Reselects selectedView, or the commercial button if none was chosen yet, which
			// builds a new adapter over the new split lists.
			super.onPostExecute(result);

			// Cancel ProgressDialog
			progressDialog.dismiss();
			
			//Seleccionar el boton que estuviera seleccionado
			botonSeleccionado(selectedView != 0 ? selectedView : R.id.boton_comerciales);
			
		}
	}
	
	
}
