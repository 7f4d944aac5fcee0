/*
 * Lists the root vademécum entries returned by getVademecumIndexZero under the home_7 header, with
 * the same view-then-data lifecycle split as VademecumIndexFragment. Each tap either dispatches
 * the entry's content id as a deeplink or opens VademecumIndexFragment at index 0 with the home_7
 * title.
 */
package com.cymezo.android.apps.idoctus.covid.views.vademecum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.vademecum.VademecumDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.vademecum.VademecumIndex;
import com.cymezo.android.apps.idoctus.covid.views.vademecum.adapter.VademecumAdapter;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class VademecumParentFragment extends IdoctusFragment {

	protected static final String TAG = "VademecumIndexFragment";

	private ListView lista;
	private ImageView banner;
	private VademecumAdapter navIndexAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.documentos_list, container, false);

		// Añadimos la cabecera de la sección
		TextView textTitle = (TextView) rootView.findViewById(R.id.cabecera_title);
		// The header text is fixed from a string resource; unlike VademecumIndexFragment, this
		// fragment reads no arguments.
		textTitle.setText(R.string.home_7);

		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);

		banner = (ImageView) rootView.findViewById(R.id.banner);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so lista already exists when the adapter is attached.
		ArrayList<VademecumIndex> navIndices = getVademecumIndex();
		navIndexAdapter = new VademecumAdapter(getActivity(), R.layout.row, navIndices);

		lista.setAdapter(navIndexAdapter);

		CovidDataSource.getBanner(getActivity(), banner);
	}

	private ArrayList<VademecumIndex> getVademecumIndex() {
		ArrayList<VademecumIndex> navIndices;
		VademecumDataSource dataSource = new VademecumDataSource(getActivity());

		dataSource.open();
		// The database is open only for this query and closed before the list is bound.
		navIndices = dataSource.getVademecumIndexZero();
		dataSource.close();

		return navIndices;
	}


	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {


			VademecumIndex navIndex = navIndexAdapter.getItem(position);
			String tipoContenido = navIndex.getTipo_contenido();
			String idContenido = navIndex.getId_contenido();

			// tipo_contenido must be non-null, since equals is called on it; any value other than
			// "deeplink", empty included, takes the else branch.
			if(tipoContenido.equals("deeplink")) {
				// Example: an entry with tipo_contenido "deeplink" hands its id_contenido to the
				// URL dispatcher with the fixed labels "COVID-19" and "covid"; nothing is pushed
				// onto the fragment stack.
				navigation.goIdoctusUrlDispatcher(idContenido, "COVID-19", "covid", "");
			} else {
				Bundle parametros = new Bundle();
				// Every non-deeplink entry opens the same root level, index 0, whichever entry was
				// tapped.
				parametros.putInt("index", 0);
				parametros.putString("title", getResources().getString(R.string.home_7));

				Fragment documentosFolderFragment = new VademecumIndexFragment();

				documentosFolderFragment.setArguments(parametros);

				callbackNavigation.loadFragment(documentosFolderFragment);
			}

		}

	};


	/****************MENÚ***************/

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so the inflated menu_home items replace, rather than add to, what the menu
		// already held.
		menu.clear();
		inflater.inflate(R.menu.menu_home, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}


}
