/*
 * Lists the multimedia items of one specialty from the local database through
 * MultimediaDataSource, and lets the user narrow or reorder them through a filter overlay.
 * onCreate reads the specialty id, and onCreateView wires the views. onResume loads the full list,
 * builds the adapter and builds the filter model (listDataHeader plus listDataChild) whenever the
 * shown list is empty. The "Filtrar" button copies the first checked option of each group into the
 * selectedfiltro lists and runs loadDataFiltrosTask(true), which turns the option labels into
 * query values in filtrarMultimedias off the UI thread. "Limpiar" rebuilds the filter model and
 * reloads the full list, and onPostExecute rebinds the list and toggles the filter-result strip.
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
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;

public class MultimediaListFragment extends IdoctusFragment {

	protected static final String TAG = "MultimediaListFragment";
	private ListView lista;
	/**
	 * Starts empty so the first onResume sees size 0 and loads. It is later replaced by whole new
	 * lists from the data source rather than changed in place.
	 */
	private List<ItemMedia> mediasList = new ArrayList<>();
	private MediasAdapter adapterMedias;
	private ArrayList<Especialidad> especialidades = new ArrayList<>();
	/**
	 * Taken from the "especId" argument and 0 when that is absent. It is cast to int for every
	 * database query.
	 */
	private long especId = 0l;
	private LinearLayout noResults;
	
	private BannerView banner;
	private LinearLayout txtResultFiltro;
	private ProgressDialog progressDialog;
	
	//Declaraciones filtro
	private ExpandableListView expListView;
	/**
	 * Maps each header title to its options; prepareListData fills it for the four headers in
	 * index order 0 to 3.
	 */
	HashMap<String, List<FiltroMultimedia>> listDataChild;
    List<HeaderFiltro> listDataHeader;
    /**
     * Each of these four lists holds at most one option, because the Filtrar handler clears them
     * and then adds only the first checked option of its group.
     */
    List<FiltroMultimedia> selectedfiltroFormato = new ArrayList<>();
    List<FiltroMultimedia> selectedfiltroProcedencia = new ArrayList<>();
    List<FiltroMultimedia> selectedfiltroFecha = new ArrayList<>();
    List<FiltroMultimedia> selectedfiltroVerPor = new ArrayList<>();
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing "especId" (or no arguments) falls back to 0.
		if (getArguments() == null) setArguments(new Bundle());
		especId = getArguments().getLong("especId", 0);
		// Runs after especId is read, so the id put into the inherited variables matches the
		// arguments.
		setVariables();
		super.onCreate(savedInstanceState);
	}
	
	private void setVariables() {
		try {
			// A JSONException is swallowed, leaving "id_especialidad" unset rather than failing
			// creation.
			variables.put("id_especialidad", especId);
		} catch (JSONException e) { }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.multimedia_list, container,
				false);
		// getArguments() cannot be null here because onCreate sets an empty Bundle when none was
		// given.
		especId = getArguments().getLong("especId", 0);
		// Falls back to the controller title string when no "title" argument was passed.
		setTitleToolbar(getArguments().getString("title", getResources().getString(R.string.ID_4000_titulo_controller)));
		
		((TextView) rootView.findViewById(R.id.hint_buscador)).setText(R.string.ID_4000_placeholder_buscador);
		
		noResults = (LinearLayout) rootView.findViewById(R.id.no_results);
		LinearLayout buscador = (LinearLayout) rootView.findViewById(R.id.ll_buscador);
		
		buscador.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigation.goIdoctusBuscadorActivity("/Multimedia", 6);				
			}
		});

		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemMedia item = adapterMedias.getItem(position);
				// Items whose source is either of these two AAOS strings open only when the stored
				// access code for "aaos" equals 1; otherwise an alert is shown. Every other item
				// opens directly.
				if (item.getFuentes().equals("AAOS") || item.getFuentes().equals("American Academy Orthopaedic Surgery")) {
					if (SettingsConstants.getAccesoZonaCodigo(getActivity(), "aaos") == 1) {
						goDetailMM(item.getId());
					} else {
						Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
					}
				} else {
					goDetailMM(item.getId());
				}
			}
		});
		
		txtResultFiltro = (LinearLayout) rootView.findViewById(R.id.txt_result_filtro);
		// Stays hidden until a filtered load finishes; onPostExecute shows it only for loads that
		// ran with filtrar == true.
		txtResultFiltro.setVisibility(View.GONE);
		
		//Banner
		banner = (BannerView) rootView.findViewById(R.id.banner_view);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		HashMap<String, String> opciones = new HashMap<>();
		opciones.put("idEspecialidad", String.valueOf(especId));
		
		getBanners(banner, "/Multimedia/ListadoEspecialidades", null);
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Loads only when nothing is shown, so coming back keeps the current filtered result. If a
    	// filter produced an empty list, resuming reloads everything and also resets the filter
    	// panel through prepareListData.
    	if (mediasList.size() <= 0) {
    		loadDataMedias();
    		// Must follow loadDataMedias, since the adapter wraps the current mediasList
    		// reference. prepareListData must run before the overlay can open, because
    		// showFilterDialog reads listDataHeader and listDataChild.
    		setAdapterFinder();
    		prepareListData();
    		txtResultFiltro.setVisibility(View.GONE);
    	}
    }
	
    private void goDetailMM(int id) {
    	Intent intent = new Intent(getActivity(), MediaDetail.class);
		intent.putExtra("id", id);
		startActivity(intent);
    }
    
    private void loadDataMedias()  {
    	MultimediaDataSource datasource = new MultimediaDataSource(getActivity());
		datasource.open();
		mediasList = datasource.getAllMediasByEspecialidades((int)especId);
		datasource.close();
    }
    
    private void setAdapterFinder() {
    	// A new adapter is built each time because mediasList is a new list after every load, so
    	// an old adapter would keep showing the old list.
    	adapterMedias = new MediasAdapter(getActivity(), R.layout.row_media, mediasList);
		lista.setAdapter(adapterMedias);
		adapterMedias.notifyDataSetChanged();
		
		// The "no results" panel is shown exactly when the bound list is empty.
		if (mediasList.size() > 0) noResults.setVisibility(View.GONE);
		else noResults.setVisibility(View.VISIBLE);
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears existing items first so the filter menu is not added twice when the menu is
		// recreated.
		menu.clear();
		inflater.inflate(R.menu.menu_home_filtros, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_filtrar: {
			showFilterDialog();
			sendTrazaScreen("/Multimedia/Filtro avanzado", null);
			return true;
		} 
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void prepareListData() {
		// Builds fresh objects, so all four headers start inactive and every option unchecked.
		// Limpiar relies on this to reset the panel.
		listDataHeader = new ArrayList<>();
		listDataChild = new HashMap<>();

		//-Titulos-
		HeaderFiltro titulo1 = new HeaderFiltro(getResources().getString(R.string.ID_4010_formato), false);
		listDataHeader.add(titulo1);
		
		HeaderFiltro titulo2 = new HeaderFiltro(getResources().getString(R.string.ID_4010_procedencia), false);
		listDataHeader.add(titulo2);
		
		HeaderFiltro titulo3 = new HeaderFiltro(getResources().getString(R.string.ID_4010_orden_fecha), false);
		listDataHeader.add(titulo3);
		
		HeaderFiltro titulo4 = new HeaderFiltro(getResources().getString(R.string.ID_4010_ver_por), false);
		listDataHeader.add(titulo4);
		
		//--DATOS--
		ArrayList<String> listFormato = getFormatoValues();
		ArrayList<String> listProcedencia = getProcedenciaValues();
		ArrayList<String> listFecha = getFechaValues();
		ArrayList<String> listVerPor = getVerPorValues();	
		
		List<FiltroMultimedia> itemFormato = getItemFiltros(listFormato);
		List<FiltroMultimedia> itemProcedencia = getItemFiltros(listProcedencia);
		List<FiltroMultimedia> itemFecha = getItemFiltros(listFecha);
		List<FiltroMultimedia> itemVerPor = getItemFiltros(listVerPor);
	
		
		// Headers are looked up by position elsewhere (0 formato, 1 procedencia, 2 fecha, 3 ver
		// por), so this order must match the four blocks in the Filtrar handler.
		listDataChild.put(listDataHeader.get(0).getTitle(), itemFormato); 
		listDataChild.put(listDataHeader.get(1).getTitle(), itemProcedencia);
		listDataChild.put(listDataHeader.get(2).getTitle(), itemFecha); 
		listDataChild.put(listDataHeader.get(3).getTitle(), itemVerPor);
		

	}
	
	 /**
	  * Wraps each string, in order, in an unchecked FiltroMultimedia; an empty input gives an
	  * empty list.
	  */
	 private List<FiltroMultimedia> getItemFiltros(List<String> lista) {
		 
		 List<FiltroMultimedia> itemFiltros = new ArrayList<>();
		 
		 for (int i = 0; i < lista.size(); i++) {
			 String item = lista.get(i);
			 FiltroMultimedia itemFiltro = new FiltroMultimedia(item, false);
			 itemFiltros.add(itemFiltro);
		 }
		 
		 return itemFiltros;
	 }
	 
	 /**
	  * Copies a string-array resource into a mutable list. The next three getters do the same for
	  * procedencia, fecha and orden.
	  */
	 private ArrayList<String> getFormatoValues() {
		 String[] formato = getResources().getStringArray(R.array.formato_array);
		 
		 ArrayList<String> auxList = new ArrayList<String>();
			for(int i=0; i<formato.length; i++) {
				auxList.add(formato[i]);
			}
		 
		 return auxList;
	 }
	 
	 private ArrayList<String> getProcedenciaValues() {
		 String[] procedencia = getResources().getStringArray(R.array.procedencia_array);
		 ArrayList<String> auxList = new ArrayList<String>();
			for(int i=0; i<procedencia.length; i++) {
				auxList.add(procedencia[i]);
			}
		 
		 return auxList;
	 }
	 
	 private ArrayList<String> getFechaValues() {
		 String[] fecha = getResources().getStringArray(R.array.fecha_array);
		 ArrayList<String> auxList = new ArrayList<String>();
			for(int i=0; i<fecha.length; i++) {
				auxList.add(fecha[i]);
			}
		 
		 return auxList;
	 }
	 
	 private ArrayList<String> getVerPorValues() {
		 String[] verPor = getResources().getStringArray(R.array.orden_array);
		 ArrayList<String> auxList = new ArrayList<String>();
			for(int i=0; i<verPor.length; i++) {
				auxList.add(verPor[i]);
			}
		 
		 return auxList;
	 }
	 
		/**
		 * Reuses the overlay if it is still open (alertDialog not null), otherwise inflates a new
		 * one. A fresh adapter is set over the same shared lists each time, so checked options
		 * persist between openings until Limpiar runs.
		 */
		protected void showFilterDialog(){
			layPadre = (RelativeLayout) getActivity().findViewById(R.id.relative_padre); //Se obtiene el layout padre
			if (alertDialog == null) {
				LayoutInflater inflater= getActivity().getLayoutInflater(); //Se obtiene un inflater
				alertDialog= (RelativeLayout) inflater.inflate(R.layout.dialog_filtros_presentaciones, null); //Se inflate la hija	
			}
			TextView titulo = (TextView) alertDialog.findViewById(R.id.titulo_dialog);
			titulo.setText(R.string.ID_4000_titulo_controller_desde_filtro);
			
			expListView = (ExpandableListView) alertDialog.findViewById(R.id.filtros_list);
			ExpandableMMListAdapter listAdapter = new ExpandableMMListAdapter(getActivity(), listDataHeader, listDataChild);
			expListView.setAdapter(listAdapter);
			
			Button btnFiltrar = (Button) alertDialog.findViewById(R.id.btn_filtrar);
			btnFiltrar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For each group, a header becomes active at its first checked option and the
					// loop breaks. Example: options [a,b,c] with b checked give false at i=0, then
					// true at i=1. With none checked the header ends false; an empty group leaves
					// it unchanged.
					selectedfiltroFormato.clear();
					selectedfiltroProcedencia.clear();
					selectedfiltroFecha.clear();
					selectedfiltroVerPor.clear();
					//OPCIONES FORMATO
					List<FiltroMultimedia> chkFormato = listDataChild.get(listDataHeader.get(0).getTitle());

					for (int i = 0; i < chkFormato.size(); i++){
						if (chkFormato.get(i).isSelected()) {
							listDataHeader.get(0).setActive(true);		
							selectedfiltroFormato.add(chkFormato.get(i));
							break;
						}
						listDataHeader.get(0).setActive(false);
					}
					
					List<FiltroMultimedia> auxChkProcedencia = listDataChild.get(listDataHeader.get(1).getTitle());

					for (int i = 0; i < auxChkProcedencia.size(); i++){
						if (auxChkProcedencia.get(i).isSelected()) {
							listDataHeader.get(1).setActive(true);		
							selectedfiltroProcedencia.add(auxChkProcedencia.get(i));
							break;
						}
						listDataHeader.get(1).setActive(false);
					}
					
					List<FiltroMultimedia> auxChkFecha = listDataChild.get(listDataHeader.get(2).getTitle());

					for (int i = 0; i < auxChkFecha.size(); i++){
						if (auxChkFecha.get(i).isSelected()) {
							listDataHeader.get(2).setActive(true);		
							selectedfiltroFecha.add(auxChkFecha.get(i));
							break;
						}
						listDataHeader.get(2).setActive(false);
					}
					
					List<FiltroMultimedia> auxChkVerPor = listDataChild.get(listDataHeader.get(3).getTitle());

					for (int i = 0; i < auxChkVerPor.size(); i++){
						if (auxChkVerPor.get(i).isSelected()) {
							listDataHeader.get(3).setActive(true);		
							selectedfiltroVerPor.add(auxChkVerPor.get(i));
							break;
						}
						listDataHeader.get(3).setActive(false);
					}
					
					// The task starts before the overlay is removed. Its onPreExecute runs now on
					// the UI thread and shows the progress dialog.
					loadDataFiltrosTask load = new loadDataFiltrosTask();
					load.execute(true);
					alertDialog.removeAllViews();
					layPadre.removeView(alertDialog);
					// Cleared so the next showFilterDialog inflates a new layout, and so the touch
					// listener ignores later events.
					alertDialog = null;
					
					try {
						// Records the first selected name of each group, or an empty string,
						// before sending the "Filtrar" event; a JSONException leaves the remaining
						// keys unset.
						if(selectedfiltroFormato.size() > 0) variables.put("filtro_formato", selectedfiltroFormato.get(0).getNombre());
						else variables.put("filtro_formato", "");
						
						if(selectedfiltroProcedencia.size() > 0) variables.put("filtro_procedencia", selectedfiltroProcedencia.get(0).getNombre());
						else variables.put("filtro_procedencia", "");
						
						if(selectedfiltroFecha.size() > 0) variables.put("filtro_fecha", selectedfiltroFecha.get(0).getNombre());
						else variables.put("filtro_fecha", "");
						
						if(selectedfiltroVerPor.size() > 0) variables.put("filtro_orden", selectedfiltroVerPor.get(0).getNombre());
						else variables.put("filtro_orden", "");
					} catch (JSONException e) { }
					sendTrazaEvent("/Multimedia/Filtrar/Evento/Filtrar", variables);
				}
			});
			
			Button btnLimpiar = (Button) alertDialog.findViewById(R.id.btn_limpiar);
			btnLimpiar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedfiltroFormato.clear();
					selectedfiltroProcedencia.clear();
					selectedfiltroFecha.clear();
					selectedfiltroVerPor.clear();
					// Replaces the filter model, so every check mark and active header is
					// discarded before the full reload (execute(false)).
					prepareListData();
					loadDataFiltrosTask load = new loadDataFiltrosTask();
					load.execute(false);
					alertDialog.removeAllViews();
					layPadre.removeView(alertDialog);
					alertDialog = null;
					
					sendTrazaEvent("/Multimedia/Filtrar/Evento/Limpiar Filtro", null);
				}
			});
			
			// A touch handled by the overlay itself closes it without applying anything. Options
			// checked meanwhile stay in listDataChild but are not copied into the selectedfiltro
			// lists.
			alertDialog.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(alertDialog != null) {
						alertDialog.removeAllViews();
						layPadre.removeView(alertDialog);
						alertDialog = null;
						return true;
					}
					return false;
					
				}
			});
			
			// Adds the overlay only when it has no parent, so reopening an overlay that is already
			// open does not add it twice.
			if (alertDialog.getParent() == null) layPadre.addView(alertDialog);
			// Pushes the content down by a third of the parent height, for example 1200 px gives a
			// top padding of 400. getHeight() is 0 if the parent has not been laid out.
			int tamcalculado = layPadre.getHeight();
			alertDialog.setPadding(
					alertDialog.getPaddingLeft(),
					tamcalculado/3,
					alertDialog.getPaddingRight(),
					alertDialog.getPaddingBottom());
			
		}
		
		/**
		 * Runs on the background thread and turns the chosen labels into query arguments. It
		 * assumes procedencia_array, fecha_array and orden_array each hold at least as many
		 * entries as the indexes compared below, since an unmatched label reaches every
		 * comparison.
		 */
		private void filtrarMultimedias() {
			int especID = (int) especId;
			
			String formato = "";
			if (this.selectedfiltroFormato.size() > 0) {
				formato = this.selectedfiltroFormato.get(0).getNombre();
			}
			if (formato.equals("Todos")) {
				formato = "";
			}
			
			String procedencia = "";
			if (this.selectedfiltroProcedencia.size() > 0) {
				procedencia = this.selectedfiltroProcedencia.get(0).getNombre();
			}
			String[] procedenciaList = getResources().getStringArray(R.array.procedencia_array);
			// Positions 1 to 3 of the procedencia labels map to fixed source strings, and position
			// 0 maps to an empty string; any other value passes through unchanged.
			if (procedencia.equals(procedenciaList[0])) {
				procedencia = "";
			} else if (procedencia.equals(procedenciaList[1])) {
				procedencia = "American Academy Orthopaedic Surgery";
			} else if (procedencia.equals(procedenciaList[2])) {
				procedencia = "iDoctus";
			} else if (procedencia.equals(procedenciaList[3])) {
				procedencia = "usuarios";
			}
			
			String fecha = "";
			if (this.selectedfiltroFecha.size() > 0) {
				fecha = this.selectedfiltroFecha.get(0).getNombre();
			}
			
			String[] fechaList = getResources().getStringArray(R.array.fecha_array);
			// Positions 1 to 3 become a cutoff timestamp one week, one month or one year back;
			// position 0 and no selection give an empty string.
			if (fecha.equals(fechaList[0])) {
				fecha = "";
			} else if (fecha.equals(fechaList[1])) {
				fecha = calculateFecha("semana");
			} else if (fecha.equals(fechaList[2])) {
				fecha = calculateFecha("mes");
			} else if (fecha.equals(fechaList[3])) {
				fecha = calculateFecha("ano");
			}
			
			String verPor = "";
			if (this.selectedfiltroVerPor.size() > 0) {
				verPor = this.selectedfiltroVerPor.get(0).getNombre();
			}
			
			String[] verPorList = getResources().getStringArray(R.array.orden_array);
			// Positions 0 to 2 map to ordering strings (visits descending, date descending,
			// title). With no selection verPor stays empty.
			if (verPor.equals(verPorList[0])) {
				verPor = "count_visitas DESC";
			} else if (verPor.equals(verPorList[1])) {
				verPor = "fecha DESC";
			} else if (verPor.equals(verPorList[2])) {
				verPor = "titulo";
			}
			
			MultimediaDataSource datasource = new MultimediaDataSource(getActivity());
			datasource.open();
			// Replaces mediasList from the worker thread; it is read afterwards on the UI thread
			// in onPostExecute.
			mediasList = datasource.filtrarMultimediasTOTAL(especID, formato, procedencia, fecha, verPor);
			datasource.close();
		}
		
		/**
		 * Subtracts the period from the current local time and formats it as "yyyy-MM-dd
		 * HH:mm:ss"; an unknown type returns the current time. Joda clamps the day of the month,
		 * so the 31st minus one month lands on the last day of a shorter previous month.
		 */
		public String calculateFecha(String type) {
			DateTime dt = new DateTime();
			if (type.equals("semana")) {
				dt = dt.minusWeeks(1);
			} else if (type.equals("mes")) {
				dt = dt.minusMonths(1);
			} else if (type.equals("ano")) {
				dt = dt.minusYears(1);
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(dt.toDate());
		}
		
		/**
		 * The Boolean argument picks a filtered query (true) or a full reload (false) and is
		 * passed unchanged to onPostExecute.
		 */
		private class loadDataFiltrosTask extends AsyncTask<Boolean, Void, Boolean> {
			 @Override
	            protected void onPreExecute() {
	                super.onPreExecute();
	                // Not cancelable, so the user waits until onPostExecute dismisses it.
	                progressDialog = ProgressDialog.show(getActivity(), "",getResources().getString(R.string.ID_0000_cargando));
	                progressDialog.setCancelable(false);	                
	            }
	            
	            @Override
	            protected Boolean doInBackground(Boolean... params) {
	            	// Expects exactly one argument; both callers pass one.
	            	boolean filtrar= params[0];
	                if(filtrar) filtrarMultimedias();
	                else loadDataMedias();
	                return filtrar;
	            }
	            
	            @Override
	            protected void onPostExecute(Boolean filtrado) {
	                super.onPostExecute(filtrado);
	                progressDialog.dismiss();
	                // Rebinds on the UI thread with whatever list doInBackground stored, updating
	                // the "no results" panel too.
	                setAdapterFinder();
	                if (filtrado) txtResultFiltro.setVisibility(View.VISIBLE);
	                else txtResultFiltro.setVisibility(View.GONE);
	            }
		}
}
