/*
 * Lists the library documents of one campaign and opens the detail screen for the one tapped. The
 * campaign id comes from the fragment arguments and is used three ways: in the trace variables, in
 * the banner request and in the database query. Documents are read from the local database on
 * resume only while the cached list is empty, and a new adapter is bound on every resume.
 */
package com.cymezo.android.apps.id2.ui.biblioteca;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.biblioteca.BibliotecaDataSource;
import com.cymezo.android.apps.id2.model.entities.biblioteca.DocumentoBiblioteca;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BibliotecaListFragment extends IdoctusFragment {
    private final static String TAG = BibliotecaListFragment.class.getSimpleName();
	private ArrayList<DocumentoBiblioteca> documentos = new ArrayList<>();

	private BibliotecaAdapter adapter;
	
	private ListView lista;
	private BannerView banner;
    private String campanaId;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle bundle = this.getArguments();
        if( bundle != null )
        {
            // A bundle without the key gives "-1"; with no arguments at all, campanaId stays null
            // and is passed on as null.
            this.campanaId = bundle.getString("campanaId", "-1");

            try
            {
                this.variables.put("id_campana", this.campanaId);
            }
            catch(Exception e)
            {
                LogIdoctus.w(TAG, "Error al setear el param campanaId para la traza de la pantalla /Biblioteca");
            }
        }

        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.appskcs_view, container, false);

		setTitleToolbar("Biblioteca");
		
		lista = (ListView) view.findViewById(R.id.list_apps);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				DocumentoBiblioteca documento = adapter.getItem(position);
				// The detail screen receives the document URL, title, id as a string, and the
				// share-button flag and label, which it reads back as Intent extras.
				navigation.goBibliotecaDetailActivity(documento.getUrl(), documento.getTitle(), String.valueOf(documento.getId_documento()), documento.getBoton_compartir(), documento.getTexto_boton_compartir());
			}
		});

		this.banner = (BannerView) view.findViewById(R.id.banner_view);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		HashMap<String, String> extras = new HashMap<>();
		extras.put("id_campana", this.campanaId);
		// The banner request runs once the activity exists, tagged with the library screen path
		// and the campaign id.
		this.getBanners(this.banner, "/Biblioteca", extras);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from the detail screen reuses the cached list, but a campaign with no
		// documents is queried again on every resume.
		if (documentos.size() == 0)	loadData();
		setAdapter();
	}

	private void loadData() {
		BibliotecaDataSource dataSource = new BibliotecaDataSource(getActivity());
		dataSource.open();
		// The query result replaces the list reference, which is why setAdapter must follow and
		// build a new adapter.
		documentos = dataSource.getDocumentosBiblioteca(this.campanaId);
		dataSource.close();
	}

	private void setAdapter()
	{
		adapter = new BibliotecaAdapter(getActivity(), R.layout.row_apps, documentos);
		lista.setAdapter(adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clearing first removes items already in the menu, so only the home menu is inflated here
		// before the base class runs.
		menu.clear();

        inflater.inflate(R.menu.menu_home, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}

}
