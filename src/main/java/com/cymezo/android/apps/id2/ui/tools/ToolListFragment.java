/*
 * Shows the tools section as one list with two tabs: every tool, or the tool categories. Both
 * lists are read from ToolsDataSource, and the selected tab decides which adapter the shared
 * ListView holds and how an item click is handled. A tool click opens the tool only when
 * getAccesoZonaCodigo returns 1 for the tools zone. A category click pushes
 * ToolsCategoriaListFragment with that category's id and title.
 */
package com.cymezo.android.apps.id2.ui.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.tools.ToolsDataSource;
import com.cymezo.android.apps.id2.model.entities.tools.Tool;
import com.cymezo.android.apps.id2.ui.dosisped.PediatricDosisActivity;
import com.cymezo.android.apps.id2.ui.tools.adapter.EspecialidadesAdapter;
import com.cymezo.android.apps.id2.ui.tools.adapter.ToolsAdapter;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;
import java.util.List;

public class ToolListFragment extends IdoctusFragment implements View.OnClickListener  {

	protected static final String TAG = "ToolListFragment";	
	
	/**
	 * Data for the two tabs, held on the fragment so it outlives a recreated view.
	 */
	private List<Tool> toolsList = new ArrayList<Tool>();
	private List<Especialidad> especsList = new ArrayList<Especialidad>();
	private ListView lista;
	
	private BannerView banner;

	private ToolsAdapter adapterTools;
	private EspecialidadesAdapter adapterEspec;
	
	/**
	 * Id of the selected tab button. The categories tab is shown first, and this value also picks
	 * the click behaviour in the list listener.
	 */
	private int selectedView = R.id.boton_especialidades;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true); 

		View v = inflater.inflate(R.layout.tools_tabs, container, false);	  

		setTitleToolbar(getResources().getString(R.string.ID_3700_titulo_controller));
		
		//Ponemos el texto en el buscador
		TextView txtBuscador = (TextView) v.findViewById(R.id.hint_buscador);
		txtBuscador.setText(R.string.ID_3700_placeholder_buscador);
				
		//Acción al pinchar el buscador
		LinearLayout llBuscador = (LinearLayout) v.findViewById(R.id.ll_buscador);
		llBuscador.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				navigation.goIdoctusBuscadorActivity("/Herramientas", 5);
			}
		});
		
		lista = (ListView) v.findViewById(R.id.lista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// setAdapterFinder creates the adapter for the selected tab before the list shows
				// it, so the adapter read here matches the rows on screen.
				if (selectedView == R.id.boton_todas) {

					Tool tool = adapterTools.getItem(position);
					
					if(SettingsConstants.getAccesoZonaCodigo(getActivity(), "herramientas") == 1) {

						// Tool 206 goes to the pediatric dose screen, native tools to the clinical
						// calculators, and every other tool to the generic tool activity.
						if (tool.getId() == PediatricDosisActivity.ID_PED_DOSIS)
							navigation.goPediatricDosis(0);
						else if (tool.isNativo())
							navigation.goHerramientaVIHActivity(tool.getId());
						else {
							navigation.goHerramientaActivity(tool.getId());

						}
					}
					else {
						// Without access, an alert asks for the code and nothing opens.
						Utils.alerta(R.string.ID_4500_necesita_codigo, getActivity());
					}
				} 
				else if (selectedView == R.id.boton_especialidades) {

					Especialidad especialidad = adapterEspec.getItem(position);

					Bundle arguments = new Bundle(); 

					// ToolsCategoriaListFragment reads these two keys; the id is sent as a long
					// and narrowed to int there.
					arguments.putLong("idCategoria", especialidad.getId());
					arguments.putString("title", especialidad.getEspecialidad());

					Fragment fragment = new ToolsCategoriaListFragment();
					fragment.setArguments(arguments);
					callbackNavigation.loadFragment(fragment);

				}

			}
		});

		Button btnTodas = (Button) v.findViewById(R.id.boton_todas);
		Button btnEspec = (Button) v.findViewById(R.id.boton_especialidades);

		btnTodas.setOnClickListener(this);
		btnEspec.setOnClickListener(this);
		
		banner = (BannerView) v.findViewById(R.id.banner_view);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Loads only when both lists are empty, so a view rebuilt for the same fragment instance
		// keeps the data already read. If the database returned nothing for both, the next
		// creation queries again.
		if (toolsList.size() <= 0 && especsList.size() <= 0) {
			loadDataTools();
			loadDataEspecialidades();
		}

		// Re-applies the remembered tab. This runs after onCreateView because botonSeleccionado
		// needs lista and the buttons to exist.
		botonSeleccionado(selectedView);
		
		getBanners(banner, "/Herramientas/ListadoHerramientas", null);
	}

	@Override
	public void onResume() {
		super.onResume();				
	}

	private void loadDataTools() {

		// Each load opens its own data source and closes it once the list is read.
		ToolsDataSource dataSource = new ToolsDataSource(getActivity());  
		dataSource.open();
		toolsList = dataSource.getAllTools();
		dataSource.close();
	}

	private void loadDataEspecialidades() {

		ToolsDataSource dataSource = new ToolsDataSource(getActivity());  
		dataSource.open();
		especsList = dataSource.getAllCategories();
		dataSource.close();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.boton_todas) {

			botonSeleccionado(R.id.boton_todas);
		} else if (v.getId() == R.id.boton_especialidades) {

			botonSeleccionado(R.id.boton_especialidades);
		}

	}

	/**
	 * Resets both tab buttons to the unselected background, highlights the chosen one, records it,
	 * rebuilds the list adapter and logs the screen view for that tab. The buttons are looked up
	 * through the activity, so the fragment's view must already be in the activity's view
	 * hierarchy.
	 */
	private void botonSeleccionado(int id) {

		Button selectedButton = (Button) getActivity().findViewById(id);

		((Button) getActivity().findViewById(R.id.boton_todas)).setBackgroundResource(R.drawable.btn_blue_line_selector);
		((Button) getActivity().findViewById(R.id.boton_especialidades)).setBackgroundResource(R.drawable.btn_blue_line_selector);
		
		selectedButton.setBackgroundResource(R.drawable.background_blue_line);
		
		selectedView = id;
		
		setAdapterFinder(selectedView);
		
		sendTrazaScreen(selectedView == R.id.boton_todas ? "/Herramientas/Alfabetico" : "/Herramientas/Categor\u00edas", null);
	}

	/**
	 * A new adapter is built over the stored list on each tab switch, so switching tabs never
	 * reads the database again.
	 */
	private void setAdapterFinder(int id) {

		if (id == R.id.boton_todas) {

			adapterTools = new ToolsAdapter(getActivity(), R.layout.row_notas, toolsList);
			lista.setAdapter(adapterTools);
			adapterTools.notifyDataSetChanged();
		} else if (id == R.id.boton_especialidades) {
			
			adapterEspec = new EspecialidadesAdapter(getActivity(), R.layout.row, especsList);
			lista.setAdapter(adapterEspec);
			adapterEspec.notifyDataSetChanged();
		}

	}


	/**
	 * 
	 * ACTION BAR
	 * 
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clearing first makes menu_home the only items, whatever the menu held before.
		menu.clear();
		inflater.inflate(R.menu.menu_home, menu);          
		super.onCreateOptionsMenu(menu, inflater);    
	}
}
