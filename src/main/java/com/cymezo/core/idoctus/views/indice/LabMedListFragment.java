/*
 * Lists the medicines of one laboratory, whose numeric id arrives as the int argument "id", and
 * opens a medicine's record on tap. The toolbar title is the "nombrelab" argument or, when that is
 * missing or empty, the laboratory name looked up by id. Rows are loaded once into medicamentos in
 * onActivityCreated and read back by position in the click listener, so adapter order and list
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

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.db.indice.LaboratorioDataSourcce;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.adapter.NavIndexCabeceraAdapter;

import java.util.ArrayList;
import java.util.List;

public class LabMedListFragment extends IdoctusFragment {

	protected static final String TAG = "LabMedListActivity";

	private ListView lista;
	private NavIndexCabeceraAdapter navIndexAdapter;
	private List<NavIndex> medicamentos = new ArrayList<NavIndex>();
	int idLab = 0;
	private BannerView banner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.index_list_sin_buscador, container, false);

		Bundle bundle = getArguments();

		idLab = bundle.getInt("id", 0);

		String nombre = bundle.getString("nombrelab", "");

		// LaboratoriosListFragment passes the name, so this lookup serves callers that omit it or
		// pass it empty. If no laboratory matches the id, the title stays empty.
		if(nombre.equals("")){
			LaboratorioDataSourcce lab = new LaboratorioDataSourcce(getActivity());
			lab.open();
			NavIndex labIndice = lab.getLaboratorioByID(idLab);
			if(labIndice!=null){
				nombre = labIndice.getName();
			}
			lab.close();
		}

		setTitleToolbar(nombre);

		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);
		banner = (BannerView) rootView.findViewById(R.id.banner_view);

		return rootView;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(medicamentos.size()==0){
			String codigo_region = SettingsConstants.getCountryUser(getActivity());
			IndiceNavegacionDataSource indice = new IndiceNavegacionDataSource(getActivity());
			indice.open();
			// The user's country setting chooses the query: for "ES", matched in any case, the
			// list comes with header rows mixed in, which the click listener must skip.
			if(codigo_region.equalsIgnoreCase("ES")){
				medicamentos = indice.getMedicamentbyLabWihHeaders(idLab);
			}else{
				medicamentos = indice.getMedicamentbyLab(idLab);
			}
			indice.close();
		}

		navIndexAdapter = new NavIndexCabeceraAdapter(getActivity(), R.layout.row, medicamentos);
		lista.setAdapter(navIndexAdapter);
		getBanners(banner,"/IndiceMedicamentos",null);
	}

	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header rows do nothing on tap. Other rows carry a numeric id string, which
			// Integer.valueOf turns into the id for goFichaMed.
			if(!medicamentos.get(position).isHeader())
				navigation.goFichaMed(callbackNavigation,Integer.valueOf(medicamentos.get(position).getId()));
		}
	};

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
}
