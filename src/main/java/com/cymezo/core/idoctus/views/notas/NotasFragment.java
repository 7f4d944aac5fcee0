/*
 * Lists the locally stored notes and opens NotasVisorActivity for the tapped one, passing its
 * content id, type, title and a has_ficha flag. Notes are read again in every onResume, so changes
 * made elsewhere show up when the screen returns. An empty-state view is shown when the list is
 * empty. The ad banner is requested in onActivityCreated, after onCreateView has found its view.
 */
package com.cymezo.core.idoctus.views.notas;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.notas.adapter.NotasAdapter;

import java.util.List;

public class NotasFragment extends IdoctusFragment {

	protected static final String TAG = "NotasFragment";
	
	private LinearLayout noResults;
	private ListView listaNotas;
	private NotasAdapter adapter;
	
	private BannerView bannerView;

	
	public NotasFragment() {
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Enables onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);

		View rootView = null;
		
		rootView = inflater.inflate(R.layout.notas_list,
				container, false);
		
		
		this.setTitleToolbar(this.getResources().getString(R.string.ID_0510_notas));

		noResults = (LinearLayout) rootView.findViewById(R.id.no_results);
		listaNotas = (ListView) rootView.findViewById(R.id.notas_lista);
		listaNotas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// adapter is assigned in loadData during onResume, before the list can receive a
				// click.
				Nota nota = adapter.getItem(position);
						        	
				Bundle datosVisor = new Bundle();
				// These keys are the ones NotasVisorFragment reads from its arguments.
				datosVisor.putInt("content_id", nota.getId_contenido());
				datosVisor.putString("content_type", nota.getTipoContenido());
				datosVisor.putString("content_title", nota.getTitulo());
				datosVisor.putBoolean("has_ficha", true);

				Intent viewer = new Intent(getActivity(), NotasVisorActivity.class);
				viewer.putExtras(datosVisor);
				startActivity(viewer);

			}
		});
		
		
		bannerView = (BannerView) rootView.findViewById(R.id.banner_view);

		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bannerView is set in onCreateView, which runs before this callback.
		getBanners(bannerView, "/Notas", null);
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Saca la información actualizada cada vez que se carga el fragment
		loadData();
		
	}

	/**
	 * Each call opens the data source, reads every note, builds a new adapter over the list,
	 * closes the source, and then toggles the empty-state view. For example, zero notes leaves an
	 * empty list and shows no_results.
	 */
	private void loadData() {
		// Se cargan las notas
		NotasDataSource datasource = new NotasDataSource(getActivity());
		datasource.open();
		
		final List<Nota> noteList = datasource.getAllNotes();
		 
		adapter = new NotasAdapter(this.getActivity(), R.layout.row_notas, noteList);
		listaNotas.setAdapter(adapter);
		
		datasource.close();
		
		if (noteList.size()>0)
			noResults.setVisibility(View.GONE);
		else 
			noResults.setVisibility(View.VISIBLE);
		
	}
	
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means only menu_home's items remain in the menu.
		menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);

	}
    
    
}
