/*
 * Lists the tools of one category, given by the idCategoria and title arguments, and opens a tool
 * when it is clicked. The category's tools are read again from ToolsDataSource on each resume, so
 * the list is rebuilt whenever the fragment returns to the foreground.
 */
package com.cymezo.android.apps.id2.ui.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.tools.ToolsDataSource;
import com.cymezo.android.apps.id2.model.entities.tools.Tool;
import com.cymezo.android.apps.id2.ui.dosisped.PediatricDosisActivity;
import com.cymezo.android.apps.id2.ui.tools.adapter.ToolsAdapter;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class ToolsCategoriaListFragment extends IdoctusFragment  {


	protected static final String TAG = "ToolsCategoriaListFragment";

	private ListView lista;
	private ToolsAdapter adapter;
	private int idCategoria = 0;
	private BannerView banner;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true); 

		// Arguments are required here. ToolListFragment stores the id as a long, and it is
		// narrowed to int here.
		idCategoria = (int) getArguments().getLong("idCategoria");
		String title = getArguments().getString("title");

		View v = inflater.inflate(R.layout.tools_categoria_list, container, false);

		setTitleToolbar(title);
		
		lista = (ListView) v.findViewById(R.id.lista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Tool tool = adapter.getItem(position);

				if(SettingsConstants.getAccesoZonaCodigo(getActivity(), "herramientas") == 1) {

					// Every tool other than the pediatric dose one opens ToolsWebActivity with its
					// id; unlike the all-tools tab, there is no separate branch for native tools.
					// Access still depends on the tools zone code being 1.
					if (tool.getId() == PediatricDosisActivity.ID_PED_DOSIS)
						navigation.goPediatricDosis(0);
					else {
						Intent herramienta = new Intent(getActivity(), ToolsWebActivity.class);
						herramienta.putExtra("id", tool.getId());
						startActivity(herramienta);
					}
				}
				else {
					Utils.alerta(R.string.ID_4500_necesita_codigo, getActivity());
				}
			}
		});
		
		banner = (BannerView) v.findViewById(R.id.banner_view);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		getBanners(banner, "/Herramientas/ListadoHerramientas", null);
	}


	@Override
	public void onResume() {
		super.onResume();		
		// Reloading in onResume picks up database changes made while another screen was in front.
		loadData();
	}

	/**
	 * The query and the adapter swap run before the data source is closed. A new adapter replaces
	 * the old one, so item clicks read the current rows.
	 */
	private void loadData() {

		ToolsDataSource dataSource = new ToolsDataSource(getActivity());  
		dataSource.open();
		ArrayList<Tool> toolsList = dataSource.getAllToolsFromCategoria(idCategoria);
		adapter = new ToolsAdapter(getActivity(), R.layout.row_notas, toolsList);
		lista.setAdapter(adapter);
		dataSource.close();
	}

	/**
	 * 
	 * ACTION BAR
	 * 
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Replaces whatever the menu held with menu_home.
		menu.clear();
		inflater.inflate(R.menu.menu_home, menu);          
		super.onCreateOptionsMenu(menu, inflater);    

	}
}
