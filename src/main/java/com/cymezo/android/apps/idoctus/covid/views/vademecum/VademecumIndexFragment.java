/*
 * Shows one level of a hierarchical vademécum index read from VademecumDataSource and lets the
 * user drill down through it. The arguments carry an index id and a title. onCreateView builds the
 * header and list, and onActivityCreated, which runs after it, queries the entries for that index,
 * binds them through VademecumAdapter and loads the banner. Tapping an entry with document id 0
 * pushes another instance of this fragment. Any other entry opens DocsListFragment.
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
import com.cymezo.android.apps.idoctus.covid.views.documentacion.DocsListFragment;
import com.cymezo.android.apps.idoctus.covid.views.vademecum.adapter.VademecumAdapter;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class VademecumIndexFragment extends IdoctusFragment {

	protected static final String TAG = "VademecumIndexFragment";
	/**
	 * Id of the index level to list, read from the "index" argument and defaulting to 0.
	 */
	int index = 0;
	private ListView lista;
	private ImageView banner;
	String title = "Vademécum IFC";
	private VademecumAdapter vademecumAdapter;


	/**
	 * Requires an arguments Bundle: getArguments() returns null when none was set, and the
	 * getString call would then throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Obtenemos el título de los parametros
		title = getArguments().getString("title", "Vademécum IFC");

		setVariables();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.documentos_list, container, false);

		// Obtenemos los parametros de la cabecera de la sección
		index = getArguments().getInt("index", 0);
		// Read again with a string-resource default instead of onCreate's literal, so with no
		// "title" argument the header shows home_7; setVariables is then called again so "seccion"
		// holds this value.
		title = getArguments().getString("title", getResources().getString(R.string.home_7));


		// Añadimos la cabecera de la sección
		TextView textTitle = (TextView) rootView.findViewById(R.id.cabecera_title);
		textTitle.setText(title);

		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);


		banner = (ImageView) rootView.findViewById(R.id.banner);

		// Obtenemos las variables para el envio de las trazas
		setVariables();

		return rootView;
	}

	private void setVariables() {
		// Añadimos al json de información con los posibles valores pasados por parametros
		try {
			// A JSONException is logged under TAG; any other exception is discarded without
			// logging.
			variables.put("seccion", title);
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException en onStart()", e);
		} catch (Exception e) { }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// lista was assigned in onCreateView, which always runs before this callback, so it is
		// non-null when the adapter is set.
		ArrayList<VademecumIndex> documentos = getVademecumIndex();
		vademecumAdapter = new VademecumAdapter(getActivity(), R.layout.row, documentos);

		lista.setAdapter(vademecumAdapter);

		CovidDataSource.getBanner(getActivity(), banner);
	}

	private ArrayList<VademecumIndex> getVademecumIndex() {
		ArrayList<VademecumIndex> documentos;
		VademecumDataSource dataSource = new VademecumDataSource(getActivity());

		// The database is open only for this query and closed before the returned ArrayList is
		// bound.
		dataSource.open();
		documentos = dataSource.getVademecumIndexByID(index);
		dataSource.close();

		return documentos;
	}

	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {


			VademecumIndex navIndex = vademecumAdapter.getItem(position);

			// An idDocumento of 0 leads to another index level rather than a document. Example: an
			// entry with id 7 and idDocumento 0 opens a new instance whose
			// getVademecumIndexByID(7) fills its list.
			if( 0 == navIndex.getIdDocumento() ){

				Bundle parametros = new Bundle();
				parametros.putInt("index", navIndex.getId());
				parametros.putString("title", navIndex.getTitulo());

				Fragment documentosFolderFragment = new VademecumIndexFragment();
				documentosFolderFragment.setArguments(parametros);

				callbackNavigation.loadFragment(documentosFolderFragment);

			} else {

				Bundle parametros = new Bundle();
				// For documents the document id, not the entry id, becomes "index", with the
				// parent id passed alongside.
				parametros.putInt("index", navIndex.getIdDocumento());
				parametros.putInt("parent", navIndex.getIdParent());
				parametros.putString("title", navIndex.getTitulo());

				Fragment fragment = new DocsListFragment();
				fragment.setArguments(parametros);

				callbackNavigation.loadFragment(fragment);

			}
		}
	};


	/****************MENÚ***************/

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves only menu_home's items, not ones added earlier by the host or
		// another fragment.
		menu.clear();
		inflater.inflate(R.menu.menu_home, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

}
