/*
 * Shows the top level of the medicines index and routes each entry to its own browsing screen. The
 * entries come from getIndexPrincipal, and their id strings, not their positions, decide which
 * fragment opens. The ids atc, esp-af, esp-pat and lab each map to one fragment created without
 * arguments. A search bar above the list opens the search activity instead of filtering the list.
 */
package com.cymezo.core.idoctus.views.indice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.adapter.NavIndexAdapter;

import java.util.ArrayList;
import java.util.List;

public class NavigationIndexFragment extends IdoctusFragment {

	protected static final String TAG = "NavigationIndexActivity";

	private ListView lista;
	private NavIndexAdapter navIndexAdapter;
	private BannerView banner;
	private List<NavIndex> indexList = new ArrayList<NavIndex>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.index_list, container, false);

		setTitleToolbar(getResources().getString(R.string.ID_1400_titulo_controller));

		TextView hint = (TextView) rootView.findViewById(R.id.hint_buscador);
		hint.setText(R.string.ID_3400_buscar_medicamentos);
		LinearLayout ll_buscador = (LinearLayout) rootView.findViewById(R.id.ll_buscador);
		ll_buscador.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the search to a separate activity, passing this section's path and 1,
				// rather than filtering the rows shown here.
				navigation.goIdoctusBuscadorActivity("/PA/ÍndiceMedicamentos",1);

			}
		});

		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);
		banner = (BannerView) rootView.findViewById(R.id.banner_view);

		return rootView;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Reloads only when the list is empty, so rows already loaded on this instance are kept
		// when onActivityCreated runs again.
		if(indexList.size()==0)
			setNavigationIndexLevel0();
			
		navIndexAdapter = new NavIndexAdapter(getActivity(), R.layout.row, indexList);
		lista.setAdapter(navIndexAdapter);
		
		getBanners(banner,"/IndiceMedicamentos",null);
		
	}
	
	/**
	 * Keeps the data source open only for this one query. The result replaces indexList rather
	 * than being appended to it.
	 */
	private void setNavigationIndexLevel0(){
			
			IndiceNavegacionDataSource indice = new IndiceNavegacionDataSource(getActivity());
			indice.open();
			indexList = indice.getIndexPrincipal();
			indice.close();

	}
	
	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long rowId) {
			String id = indexList.get(position).getId();
			// Ids are compared exactly, so case matters, and an id other than these four makes the
			// tap do nothing. Unlike the deeper screens, these fragments receive no Bundle.
			if (id.equals("atc")) {
				callbackNavigation.loadFragment(new ATCListFragment());
			} else if (id.equals("esp-af")) {
				callbackNavigation.loadFragment(new EspecialidadFarmaFragment());
			} else if (id.equals("esp-pat")) {
				callbackNavigation.loadFragment(new EspecialidadPatFragment());
			} else if (id.equals("lab")) {
				callbackNavigation.loadFragment(new LaboratoriosListFragment());
			}
		}
	};

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
}
