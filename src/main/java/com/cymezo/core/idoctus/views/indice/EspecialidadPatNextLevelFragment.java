/*
 * Shows one level of a tree of index entries from IndiceNavegacionDataSource, selected by tipo,
 * level and parent id, and lets the user drill down. onCreateView reads the arguments tipo, nivel,
 * parent, pre_parent and title, and onActivityCreated loads the rows. On a tap, the click listener
 * opens either another instance of this fragment one level deeper or a PaMedListFragment for a
 * final entry. The header button opens PaMedListFragment for the current node itself, and the
 * banner request carries ancestor ids looked up from the same data source.
 */
package com.cymezo.core.idoctus.views.indice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.adapter.NavigonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EspecialidadPatNextLevelFragment extends IdoctusFragment {

	protected static final String TAG = "EspecialidadPatNextLevelFragment";

	private ListView lista;
	private NavigonAdapter navIndexAdapter;
	private BannerView banner;
	private List<NavigationIndex> indexList = new ArrayList<NavigationIndex>();

	String tipo = "";
	String nivel = "";
	String parentId = "";
	String preParentId = "";
	String title = "";
	int level = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.index_list_sin_buscador, container, false);

		Bundle bundle = getArguments();

		tipo = bundle.getString("tipo");
		nivel = bundle.getString("nivel");
		parentId = bundle.getString("parent");
		preParentId = bundle.getString("pre_parent");
		title = bundle.getString("title");

		// level drives the arithmetic in both click handlers: children get level + 1, the header
		// button uses level - 1, and final entries keep level.
		level = Integer.valueOf(nivel);

		TextView txtTitle = (TextView) rootView.findViewById(R.id.txt_cabecera);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(title);

		rootView.findViewById(R.id.separador).setVisibility(View.VISIBLE);

		Button btnVerLab = (Button) rootView.findViewById(R.id.btn_ver_pas);
		btnVerLab.setVisibility(View.VISIBLE);

		// Reopens the current node as if it were a final entry in its parent's list. For nivel
		// "3", parent "X" and pre_parent "Y", the bundle holds nivel "2", parent "Y" and id "X",
		// the same shape the final branch of clickLista builds when X is tapped one level up.
		btnVerLab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int _level = level - 1;
				Bundle bundle = new Bundle();
				bundle.putString("tipo", tipo);
				bundle.putString("nivel", String.valueOf(_level));
				bundle.putString("parent", preParentId);
				bundle.putString("id", parentId);
				bundle.putString("title", title);
				Fragment fragment = new PaMedListFragment();
				fragment.setArguments(bundle);
				callbackNavigation.loadFragment(fragment);
			}
		});

		setTitleToolbar(getResources().getString(R.string.ID_1800_titulo_controller));
		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);

		banner = (BannerView) rootView.findViewById(R.id.banner_view);

		return rootView;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Queries only while the list is empty, so a later onActivityCreated on the same instance
		// reuses the loaded rows, while an empty result is queried again each time.
		if(indexList.size()==0){
        	IndiceNavegacionDataSource indice = new IndiceNavegacionDataSource(getActivity());
    		indice.open();
    		indexList = indice.getEspecialidadesIndexbyLevelId(tipo,nivel,parentId);
    		indice.close();        	
        }

		navIndexAdapter = new NavigonAdapter(getActivity(), R.layout.row, indexList);
		lista.setAdapter(navIndexAdapter);
		
		callBanner();
		
	}

	/**
	 * Builds the banner targeting map from the ancestor ids of the current node. The map stays
	 * empty unless the lookup returns more than three ids.
	 */
	private void callBanner(){

		HashMap<String, String> hash = new HashMap<String, String>();
		try {
			IndiceNavegacionDataSource indice = new IndiceNavegacionDataSource(getActivity());
			indice.open();
			ArrayList<String> niveles = indice.getIdsNivelesById(tipo, parentId, preParentId);
			indice.close();

			// With four or more ids, the first four become id_n1 to id_n4, e.g. [a, b, c, d] gives
			// id_n1=a up to id_n4=d, and any extra ids are ignored.
			if(niveles.size()>3){
				hash.put("tipo", tipo);
				hash.put("id_n1", niveles.get(0));
				hash.put("id_n2", niveles.get(1));
				hash.put("id_n3", niveles.get(2));
				hash.put("id_n4", niveles.get(3));
			}
		}catch (Exception e){

		}
		getBanners(banner,"/IndiceMedicamentos",hash);
	}

	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// isFinal() of 0 marks an entry with children. The next fragment gets level + 1, this
			// entry's id as parent and its parent id as pre_parent, so tapping "X" at level 2
			// opens level 3 under X. Any other value opens the entry's list in PaMedListFragment
			// at the same level.
			if(indexList.get(position).isFinal()==0){
				int _level = level + 1;
				Bundle bundle = new Bundle();
				bundle.putString("tipo", indexList.get(position).getTipo());
				bundle.putString("nivel", String.valueOf(_level));
				bundle.putString("parent",indexList.get(position).getId());
				bundle.putString("pre_parent", indexList.get(position).getParent_id());
				bundle.putString("title", indexList.get(position).getName());
				Fragment fragment = new EspecialidadPatNextLevelFragment();
				fragment.setArguments(bundle);
				callbackNavigation.loadFragment(fragment);
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("tipo", indexList.get(position).getTipo());
				bundle.putString("nivel", String.valueOf(level));
				bundle.putString("parent",indexList.get(position).getParent_id());
				bundle.putString("id", indexList.get(position).getId());
				bundle.putString("title", indexList.get(position).getName());
				Fragment fragment = new PaMedListFragment();
				fragment.setArguments(bundle);
				callbackNavigation.loadFragment(fragment);
			}
		}
	};

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the menu_home items on this screen; setHasOptionsMenu(true)
        // in onCreateView is what makes this callback run.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
