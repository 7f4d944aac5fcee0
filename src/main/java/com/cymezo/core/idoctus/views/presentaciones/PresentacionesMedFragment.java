/*
 * Shows the presentations of the medicine named in the fragment arguments, lets the user narrow
 * them with a five-group filter overlay, and opens a detail screen for a tapped row. A background
 * task reads the medicines from PresentacionesDataSource into searchList and, while building the
 * filter options, attaches excipient and active-ingredient lists to each medicine. The filter
 * overlay stores at most one choice per group in the selectedfiltro lists. A second task builds
 * searchListFiltrada from those choices and rebinds the list. Both tasks share one progress dialog
 * field, which onBackPressed can dismiss.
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

public class PresentacionesMedFragment extends IdoctusFragment implements OnBackPressedListener{
		
	protected static final String TAG = "PresentacionesMedFragment";
	private ListView lista;
	private BannerView banner;
	private PresentacionesAdapter adapter;
	/**
	 * Medicines for nameMed in every region (comunidad 0); also the base list for filtering when
	 * no region is chosen.
	 */
	private ArrayList<Medicamento> searchList = new ArrayList<Medicamento>();
	/**
	 * Result of the last filter run; it may be the same object as searchList when no region filter
	 * is set.
	 */
	private ArrayList<Medicamento> searchListFiltrada= new ArrayList<Medicamento>();

	private LinearLayout no_results;

	private ProgressDialog progressDialog;
	
	/**
	 * Id del medicamento
	 */
	private int id_2 = 0;

	private String nameMed = "";
	
	/** Filtrador */
	private ExpandableListView expListView;  
    
    /**
     * Group labels in fixed order 0..4 (administration form, concentration, excipient, financed,
     * region); the expandGroup and apply code use these positions.
     */
    List<String> listDataHeader; // Items para crear las cabeceras  
    /**
     * Options per group, keyed by the header string; the adapter changes each option's selected
     * flag in place, which the apply button then reads.
     */
    HashMap<String, List<FiltroPresentaciones>> listDataChild; // Data para las cabeceras  
    
    /** Filtro por formaAdministracion */
	List<FiltroPresentaciones> selectedfiltroFormaAdmin = new ArrayList<FiltroPresentaciones>();
	
	/**
	 * Each of these selection lists holds zero or one entry, since the apply button stops at the
	 * first selected option in its group.
	 */
	List<FiltroPresentaciones> selectedfiltroConcenPA = new ArrayList<FiltroPresentaciones>();
	
	List<FiltroPresentaciones> selectedfiltroExcipiente= new ArrayList<FiltroPresentaciones>();
	
	List<FiltroPresentaciones> selectedfiltroFinanciado= new ArrayList<FiltroPresentaciones>();
	
	/** Filtro por comunidad autonoma */
	List<FiltroPresentaciones> selectedfiltroCCAA = new ArrayList<FiltroPresentaciones>();
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The id must be read before setVariables so the tracking variables carry the real
		// medicine id and not 0.
		id_2 = getArguments().getInt("id",0);
		setVariables();
		super.onCreate(savedInstanceState);
	}
	
	private void setVariables(){
		try {
			// A JSONException from put is ignored, leaving variables without the id.
			variables.put("id_medicamento", id_2);
		} catch (JSONException e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		setTitleToolbar(getResources().getString(R.string.ID_2100_presentaciones_precios));

		View view = inflater.inflate(R.layout.presentaciones_tabs, container, false);
		
		id_2 = getArguments().getInt("id",0);
		nameMed = getArguments().getString("nameMed");
		
		lista = (ListView) view.findViewById(R.id.lista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			    // The adapter is the one currently bound, so the position refers to the filtered
			    // list after a filter run.
			    Medicamento medicamento = adapter.getItem(position);
			    
				// Region 0 is passed when no region filter is active, the same value loadDataMed
				// uses for all regions.
				int idComunidad = 0;
					if(selectedfiltroCCAA.size() > 0)
						idComunidad = selectedfiltroCCAA.get(0).getId();
			    
				Intent intent = new Intent(getActivity(), PresentacionDetail.class);
				intent.putExtra("medicamento", medicamento);
				intent.putExtra("comunidad", idComunidad);
				intent.putExtra("modulo", ((IdoctusActivity) getActivity()).getModulo());
				startActivity(intent);
			  } 
			}); 
		
		no_results  = (LinearLayout) view.findViewById(R.id.no_results);		
		
		Button genericos = (Button)view.findViewById(R.id.boton_genericos);
		Button comerciales = (Button)view.findViewById(R.id.boton_comerciales);
		// Both tab buttons of the shared layout are hidden because this screen has a single list.
		genericos.setVisibility(View.GONE);
		comerciales.setVisibility(View.GONE);
		
		banner = (BannerView)view.findViewById(R.id.banner_view);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		HashMap<String, String> params = new HashMap<>();
		params.put("id_medicamento", String.valueOf(id_2));
		getBanners(banner, "/Presentaciones/Medicamento", params);
		// The first load runs here, after the view exists, because onPostExecute binds to lista
		// and no_results.
		new loadDataTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public boolean onBackPressed() {
		// Back first closes the filter overlay and consumes the event; otherwise it only dismisses
		// a showing progress dialog and returns false so normal back handling still runs.
		if(alertDialog != null) {
			alertDialog.removeAllViews();
			layPadre.removeView(alertDialog);
			alertDialog = null;
			return true;
		}
		else if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		return false;
	}
	
	/**
	 * Carga los datos necesarios para presentaciones
	 */
	private void loadDataMed(){
		PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
		datasource.open();
		// Looks up the medicine ids by name, then fetches their presentations for region 0; runs
		// on the task's background thread.
		searchList = datasource.getMedicamentosByComunidad(datasource.getIdsMedicamentByName(nameMed),0);
		datasource.close();
	}
	
	private void setAdapterFinder() {
			
		adapter = new PresentacionesAdapter(getActivity(), R.layout.row,
				searchList,true);
		
		lista.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// An empty result shows the no_results panel instead of the list.
		if (searchList.size() > 0) {
			no_results.setVisibility(View.GONE);
		} else {
			no_results.setVisibility(View.VISIBLE);
		}	
	}
	
    @Override  
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
         // The menu is cleared first so only the filter menu remains, not items left by the host
         // or other fragments.
         menu.clear();
        inflater.inflate(R.menu.menu_home_filtros, menu);
        
        super.onCreateOptionsMenu(menu, inflater);                 
    }
          
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        if (item.getItemId() == R.id.menu_filtrar) {
        	// Needs listDataHeader and listDataChild, which prepareListData fills when
        	// loadDataTask runs.
        	showFilterDialog();
        	sendTrazaScreen("/Medicamentos/Presentaciones/Filtrar", variables);
            return true;
        }else
        	return super.onOptionsItemSelected(item);
    }

	 /* Preparing the list data */  
	private void prepareListData() {
	    // Rebuilds both structures from scratch, so every option starts unselected.
	    listDataHeader = new ArrayList<String>();
	    listDataChild = new HashMap<String, List<FiltroPresentaciones>>();
	         
	    // Adding header data
	    listDataHeader.add(getResources().getString(R.string.ID_2410_forma_administracion));
	    listDataHeader.add(getResources().getString(R.string.ID_2410_concentracion_pa));
	    listDataHeader.add(getResources().getString(R.string.ID_2410_excipiente));
	    listDataHeader.add(getResources().getString(R.string.ID_2410_financiado));
	    listDataHeader.add(getResources().getString(R.string.ID_2410_ccaa));
	         
	    List<FiltroPresentaciones> formaAdministracion = new ArrayList<FiltroPresentaciones>();
	    List<FiltroPresentaciones> concentracionesPa = new ArrayList<FiltroPresentaciones>();
	    List<FiltroPresentaciones> excipientes = new ArrayList<FiltroPresentaciones>();
	    List<FiltroPresentaciones> financiado = new ArrayList<FiltroPresentaciones>();
	    List<FiltroPresentaciones> comunidadesAutonomas = new ArrayList<FiltroPresentaciones>();
	    
	    /** Formas de administracion para el filtro */
	    List<String> formasAdministracionListaLimpia = getFormasAdministracion();
	    
	    /** Concentraciones de principio activo para el filtro */
	    List<String> concentracionesPaListaLimpia = getConcentracionPAs();
	    
	    /** Excipientes para el filtro */
	    List<String> excipientesLista = getExcipientes(searchList);
	    
	    /** Opciones de financiacion para el filtro */
	    List<String> financiadoLista = getFinanciacion();
	    
	    formaAdministracion = getItemFiltros(formasAdministracionListaLimpia);
	    concentracionesPa = getItemFiltros(concentracionesPaListaLimpia);
	    excipientes = getItemFiltros(excipientesLista);
	    financiado = getItemFiltros(financiadoLista);
	    // Regions come from the database table, not from the loaded medicines, and carry their
	    // ids.
	    comunidadesAutonomas = getComunidades();
	    
	    listDataChild.put(listDataHeader.get(0), formaAdministracion);
	    listDataChild.put(listDataHeader.get(1), concentracionesPa);
	    listDataChild.put(listDataHeader.get(2), excipientes);
	    listDataChild.put(listDataHeader.get(3), financiado);
	    listDataChild.put(listDataHeader.get(4), comunidadesAutonomas);
	  
	}  
	
	/**
	 * Wraps each label in an unselected filter option, keeping the input order.
	 */
	private List<FiltroPresentaciones> getItemFiltros(List<String>items){
		List<FiltroPresentaciones> filtros=new ArrayList<FiltroPresentaciones>();

		for(int i=0; i<items.size(); i++)
			filtros.add(new FiltroPresentaciones(items.get(i), false));
		
		return filtros;
	}
	
	  /**
	    * Obtiene todas las formas de administración sin repeticiones
	    */
	private ArrayList<String> getFormasAdministracion(){
		// Distinct short forms of searchList, sorted alphabetically; contains keeps it to one
		// entry per form.
		ArrayList<String> formasAdministracionListaLimpia = new ArrayList<String>();
			for (Medicamento medicamento : searchList) {
				if (!formasAdministracionListaLimpia.contains(medicamento.getShortForm())) {
					formasAdministracionListaLimpia.add(medicamento.getShortForm());
				}
			}
			Collections.sort(formasAdministracionListaLimpia);
		return formasAdministracionListaLimpia;
	}
	
	/**
    * Obtiene todas las concentraciones del principio activo sin repeticiones
    */
private ArrayList<String> getConcentracionPAs(){
	// For each medicine, reads its concentrations, merges them into a distinct list and stores
	// them on the medicine itself; one datasource is opened for the whole loop.
	ArrayList<MedicamentPA> concentracionesPaListaLimpia = new ArrayList<MedicamentPA>();
	PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
	datasource.open();

		for (Medicamento medicamento : searchList) {
			ArrayList<MedicamentPA> principioActivoList = new ArrayList<MedicamentPA>();
			principioActivoList = datasource.getMedicamentConcentraciones(medicamento.getId());
			addConcentracionesMedicamentoPA(concentracionesPaListaLimpia,principioActivoList);
			medicamento.setPrincipioActivoList(principioActivoList);
		}
	
	datasource.close();
	// CustomComparator fixes the display order of the merged concentrations before they become
	// labels.
	Collections.sort(concentracionesPaListaLimpia, new CustomComparator());
	
	return concentracionesToArrayString(concentracionesPaListaLimpia);
}
	
	/**
	 * Adds an entry only if no existing one has the same active-ingredient id, amount and unit;
	 * for example two medicines each with id 5, "500", "mg" give one entry, while "250" "mg" adds
	 * a second.
	 */
	private void addConcentracionesMedicamentoPA(ArrayList<MedicamentPA> concentracionesPaListaLimpia2,ArrayList<MedicamentPA>
		principioActivoList) {
		for(MedicamentPA pa: principioActivoList){
			boolean add = true;
			for(MedicamentPA paLimpia: concentracionesPaListaLimpia2){
				if(paLimpia.getIdPrincipioActivo() == pa.getIdPrincipioActivo() && paLimpia.getCantidad().equals(pa.getCantidad())
						&& paLimpia.getUnidad().equals(pa.getUnidad()))
					add = false;
			}
			if(add)
				concentracionesPaListaLimpia2.add(pa);
		}
	}
	
	private ArrayList<String> concentracionesToArrayString(ArrayList<MedicamentPA> concentracionesPaListaLimpia){
		ArrayList<String> cantidadUnidadPA = new ArrayList<String>();
			String texto = "";
			for(MedicamentPA pa: concentracionesPaListaLimpia){
				// Label format is amount, unit, then the ingredient name in brackets, such as "500
				// mg (name)"; this text is what the concentration filter later receives.
				texto = pa.getCantidad() + " " + pa.getUnidad() + " (" + pa.getNombre() + ")";
				cantidadUnidadPA.add(texto);
			}
		    
		return cantidadUnidadPA;
	}
	
	/**
    * Obtiene todas los excipientes de todos los medicamentos sin repeticiones
    */
private ArrayList<String> getExcipientes(ArrayList<Medicamento> medicamentos){
	// No copy is made, so setExcipientesList changes the medicines of the list passed in.
	ArrayList<Medicamento> medicamentosCopy = medicamentos;
	ArrayList<String> excipientesLista = new ArrayList<String>();
	ArrayList<Excipiente> excipientesListaLimpia= new ArrayList<Excipiente>();
	PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
	datasource.open();

		for (Medicamento medicamento : medicamentosCopy) {
			// Each medicine's excipients are fetched by id and stored on it, then their names are
			// merged into the sorted distinct list returned.
			excipientesListaLimpia = datasource.getExcipientesById(medicamento.getId());
			medicamento.setExcipientesList(excipientesListaLimpia);
			addExcipientesMedicamento(excipientesLista,excipientesListaLimpia);
		}
	
	datasource.close();
	Collections.sort(excipientesLista);
	
	return excipientesLista;
}

private void addExcipientesMedicamento(ArrayList<String> excipientesLista,ArrayList<Excipiente>
		excipientesListaLimpia) {
		// Names are compared with contains, so two excipients with the same name give one option.
		for(Excipiente pa: excipientesListaLimpia){
			if (!excipientesLista.contains(pa.getNombre())) 
					excipientesLista.add(pa.getNombre());
		}
	}

/**
	    * Obtiene las facilidades para hacer el filtro de financiado
	    */
	private ArrayList<String> getFinanciacion(){
		ArrayList<String> financiacion = new ArrayList<String>();
		// These two labels are passed as they stand to the financed filter when chosen.
		financiacion.add("SI");
		financiacion.add("NO");
		return financiacion;
	}
    
    private List<FiltroPresentaciones> getComunidades() {

		PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
		datasource.open();
		List<ComunidadAutonoma> comunidadesAutonomas = new ArrayList<ComunidadAutonoma>();
		List<FiltroPresentaciones> nombresCCAA=new ArrayList<FiltroPresentaciones>();
		comunidadesAutonomas=datasource.getAllComunidadAutonoma();
		// Each option keeps the region's name and id; the id is what the row click and
		// loadDataCCAA use.
		for(int i=0; i<comunidadesAutonomas.size(); i++)
			nombresCCAA.add(new FiltroPresentaciones(comunidadesAutonomas.get(i).getNombre(),comunidadesAutonomas.get(i).getId(), false));		

		datasource.close();
		
		return nombresCCAA;
	}

	protected void showFilterDialog() {

		// The overlay is added to the activity's root RelativeLayout rather than shown as a
		// dialog, which is why onBackPressed removes it by hand.
		layPadre = (RelativeLayout) getActivity().findViewById(R.id.relative_padre);
	    
	    if(alertDialog == null)
	    	alertDialog = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.dialog_filtros_presentaciones, null);
	    
	    expListView = (ExpandableListView)alertDialog.findViewById(R.id.filtros_list);
	    // A new adapter over the same option objects is made each time, so earlier selections stay
	    // visible when the overlay reopens.
	    final ExpandableListAdapter listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);  
	         
	    // setting list adapter  
	    expListView.setAdapter(listAdapter);
	        
	    // Groups with an active choice are opened so the user sees what is applied; the indexes
	    // follow listDataHeader's order.
	    if(selectedfiltroFormaAdmin.size() > 0)
	    	expListView.expandGroup(0);
	    
	    if(selectedfiltroConcenPA.size() > 0)
	    	expListView.expandGroup(1);
	    
	    if(selectedfiltroExcipiente.size() > 0)
	    	expListView.expandGroup(2);
	    
	    if(selectedfiltroFinanciado.size() > 0)
	    	expListView.expandGroup(3);
	    
	    if(selectedfiltroCCAA.size() > 0)
	    	expListView.expandGroup(4);
	    
	    Button btnFiltrar = (Button) alertDialog.findViewById(R.id.btn_filtrar);
	    btnFiltrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selections are rebuilt from the option flags each time, so unchecking all
				// options in a group removes that group's filter.
				selectedfiltroFormaAdmin.clear();
				selectedfiltroConcenPA.clear();
				selectedfiltroExcipiente.clear();
				selectedfiltroFinanciado.clear();
				selectedfiltroCCAA.clear();

				// Only the first selected option per group is kept; for example if two forms were
				// checked, the earlier one in the sorted list is used.
				List<FiltroPresentaciones> formasAdmi = listDataChild.get(listDataHeader.get(0));
				for(int i=0; i<formasAdmi.size(); i++){
					if(formasAdmi.get(i).isSelected()){
						selectedfiltroFormaAdmin.add(formasAdmi.get(i));
						break;
					}
				}
				
				List<FiltroPresentaciones> concenPA = listDataChild.get(listDataHeader.get(1));
				for(int i=0; i<concenPA.size(); i++){
					if(concenPA.get(i).isSelected()){
						selectedfiltroConcenPA.add(concenPA.get(i));
						break;
					}
				}
				
				List<FiltroPresentaciones> excipiente = listDataChild.get(listDataHeader.get(2));
				for(int i=0; i<excipiente.size(); i++){
					if(excipiente.get(i).isSelected()){
						selectedfiltroExcipiente.add(excipiente.get(i));
						break;
					}
				}
				
				List<FiltroPresentaciones> financiado = listDataChild.get(listDataHeader.get(3));
				for(int i=0; i<financiado.size(); i++){
					if(financiado.get(i).isSelected()){
						selectedfiltroFinanciado.add(financiado.get(i));
						break;
					}
				}
				
				List<FiltroPresentaciones> ccaa = listDataChild.get(listDataHeader.get(4));
				for(int i=0; i<ccaa.size(); i++){
					if(ccaa.get(i).isSelected()){
						selectedfiltroCCAA.add(ccaa.get(i));
						break;
					}
				}
				
				// The task reads the selection lists just filled, so they must be set before
				// execute.
				new loadDataFiltrosTask().execute();
				
				// The overlay is removed and the field nulled so the next showFilterDialog
				// inflates a fresh one.
				alertDialog.removeAllViews();
				layPadre.removeView(alertDialog);
				alertDialog = null;
				
				sendTrazaEvent("/Medicamentos/Presentaciones/Evento/Filtrar", variables);
			}
		});
	    
	    Button btnLimpiar = (Button) alertDialog.findViewById(R.id.btn_limpiar);
	    btnLimpiar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				selectedfiltroFormaAdmin.clear();
				selectedfiltroConcenPA.clear();
				selectedfiltroExcipiente.clear();
				selectedfiltroFinanciado.clear();
				selectedfiltroCCAA.clear();
										
				// Resets all option flags, then reloads the unfiltered list, which also rebuilds
				// the options in the background.
				prepareListData();
				new loadDataTask().execute();
				
				alertDialog.removeAllViews();
				layPadre.removeView(alertDialog);
				alertDialog = null;
			}
		});
	    
	    // Guards against adding a view that already has this parent.
	    if(alertDialog.getParent() == null)
	    	layPadre.addView(alertDialog);	   
	           
	    // El dialogo empieza a un tercio de la altura del contenedor
	    int alturaPadre = layPadre.getHeight(); 	    
	    // The top padding is a third of the parent height, for example 300 px in a 900 px parent,
	    // so the options start below the top third.
	    alertDialog.setPadding(alertDialog.getPaddingLeft(), alturaPadre/3, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
	}
	
	
	
	private void loadDataCCAA(int ccaa){
		PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
		datasource.open();
		// Same lookup as loadDataMed but limited to the given region id.
		searchListFiltrada = datasource.getMedicamentosByComunidad(datasource.getIdsMedicamentByName(nameMed), ccaa);
		datasource.close();
	}
	
	
	private void filtrarPresentaciones(){
		
		// Primero filtramos por CCAA
		if(selectedfiltroCCAA.size() > 0){			
			// The region filter runs first because it replaces the base list with a fresh database
			// read rather than narrowing the current one.
			loadDataCCAA(selectedfiltroCCAA.get(0).getId());
						
			// Called only to attach excipients to the freshly read medicines; the returned names
			// are not needed here.
			getExcipientes(searchListFiltrada);
			
			PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
			datasource.open();
			// The fresh medicines also lack concentration lists, which the concentration filter
			// needs, so they are fetched here.
			for(Medicamento med: searchListFiltrada)
	    	{
				med.setPrincipioActivoList(datasource.getMedicamentConcentraciones(med.getId()));
	    	}
	    	datasource.close();
			
		}else{
			searchListFiltrada = searchList;
		}
		
		// Each remaining filter narrows the result of the previous step, passing the chosen
		// option's label.
		if(selectedfiltroFormaAdmin.size() > 0){
			searchListFiltrada= FiltroUtil.filtrarFormasAdministracion(searchListFiltrada, selectedfiltroFormaAdmin.get(0).getNombre());
		}
		
		if(selectedfiltroConcenPA.size() > 0){
			searchListFiltrada= FiltroUtil.filtrarConcentracionPA(searchListFiltrada, selectedfiltroConcenPA.get(0).getNombre());
		}
		
		if(selectedfiltroExcipiente.size() > 0){
			searchListFiltrada= FiltroUtil.filtrarExcipiente(searchListFiltrada, selectedfiltroExcipiente.get(0).getNombre());
		}
		
		if(selectedfiltroFinanciado.size() > 0){
			searchListFiltrada= FiltroUtil.filtrarFinanciado(searchListFiltrada, selectedfiltroFinanciado.get(0).getNombre());
		}
		
	}
	
	private void setAdapterFinderFiltro() {
		
		
		adapter = new PresentacionesAdapter(getActivity(), R.layout.row,
				searchListFiltrada,true);
		
		lista.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Same empty-result handling as setAdapterFinder, but over the filtered list.
		if (searchListFiltrada.size() > 0) {
			no_results.setVisibility(View.GONE);
		} else {
			no_results.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Runs the filter off the UI thread and binds the result afterwards; the progress dialog
	 * cannot be cancelled by touch.
	 */
	private class loadDataFiltrosTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "", "Cargando...");
			progressDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			filtrarPresentaciones();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed before binding so the list appears once loading ends.
			progressDialog.dismiss();
			setAdapterFinderFiltro();
		}
	}
	
	
	/**
	 * Loads the base list and rebuilds the filter options in the background, then binds searchList
	 * on the UI thread.
	 */
	private class loadDataTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.ID_0000_cargando));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadDataMed();
            // Runs after loadDataMed because every option except regions is derived from
            // searchList.
            prepareListData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may already be dismissed by onBackPressed, hence the check before
			// dismissing.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
		setAdapterFinder();
            
		}
	}

}
