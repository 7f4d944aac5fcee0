/*
 * Lists the laboratories returned by getLaboratorios and opens LabMedListFragment for the tapped
 * one. The list is queried in onActivityCreated only while indexList is empty, wrapped in a
 * LabIndexAdapter, and read back by position in the click listener, so adapter order and list
 * order must match.
 */
package com.cymezo.core.idoctus.views.indice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.indice.LaboratorioDataSourcce;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.adapter.LabIndexAdapter;

import java.util.ArrayList;
import java.util.List;

public class LaboratoriosListFragment extends IdoctusFragment {

	protected static final String TAG = "LaboratoriosListActivity";

	private ListView lista;
	private LabIndexAdapter labIndexAdapter;
	private BannerView banner;

	private List<NavIndex> indexList = new ArrayList<NavIndex>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.index_list_sin_buscador, container, false);

		setTitleToolbar(getResources().getString(R.string.ID_1900_titulo_controller));
		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);
		banner = (BannerView) rootView.findViewById(R.id.banner_view);

		return rootView;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A non-empty list left from an earlier pass on this instance is reused without touching
		// the database.
		if(indexList.size()==0){
        	LaboratorioDataSourcce indice = new LaboratorioDataSourcce(getActivity());
    		indice.open();
    		indexList = indice.getLaboratorios();
    		indice.close();        	
        }

		labIndexAdapter = new LabIndexAdapter(getActivity(), R.layout.row, indexList);
		lista.setAdapter(labIndexAdapter);
		getBanners(banner,"/IndiceMedicamentos",null);
	}


	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The string id is parsed to an int because LabMedListFragment reads "id" with getInt,
			// and Integer.valueOf throws on a non-numeric id. The name is passed along so that
			// fragment can set its title without a second database lookup.
			Bundle bundle = new Bundle();
			bundle.putInt("id", Integer.valueOf(indexList.get(position).getId()));
			bundle.putString("nombrelab", indexList.get(position).getName());
			Fragment fragment = new LabMedListFragment();
			fragment.setArguments(bundle);
			callbackNavigation.loadFragment(fragment);
		}
	};

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
