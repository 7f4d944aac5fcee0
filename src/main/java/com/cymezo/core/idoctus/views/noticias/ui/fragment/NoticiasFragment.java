/*
 * Shows the locally stored news as a list inside the docalerts tab layout, with that layout's
 * search bar and button bar hidden. onCreateView reads the toolbar title from the menus database,
 * then loads every stored news item into noticias, and only then builds the adapter over that
 * list. Tapping a row sends an analytics screen trace with the item's id and passes its PDF URL
 * and title to the navigation dispatcher. The list reflects only what the database holds when the
 * view is created; nothing here refreshes it.
 */
package com.cymezo.core.idoctus.views.noticias.ui.fragment;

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
import com.cymezo.core.idoctus.model.db.home.MenusDataSource;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertsListFragment;
import com.cymezo.core.idoctus.views.noticias.adapter.NoticiasAdapter;
import com.cymezo.core.idoctus.views.noticias.db.NoticiasDataSource;
import com.cymezo.core.idoctus.views.noticias.model.Noticia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NoticiasFragment extends IdoctusFragment{
	
	// Tag a mostrar debuggeando la APP
    protected static final String TAG = DocalertsListFragment.class.getSimpleName();
    
    // Adapter y lista...
	private ListView lista;									// Lista de noticias
	private NoticiasAdapter adapter;							// Adaptador de la lista
	private BannerView banner;
	private LinearLayout llNoResults;
	private LinearLayout llTxtResults;
	
	// Variables diversas...
	private List<Noticia> noticias;								// Lista de noticias
	
	
	public NoticiasFragment() {
	    super();
    	
	    // Inicializamos la lista...
        noticias = new ArrayList<Noticia>();	
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    	
    	// Makes the fragment take part in the options menu, which onCreateOptionsMenu replaces
    	// with menu_home.
    	setHasOptionsMenu(true);
        
    	// Reutilizamos el layout de docalerts...
        View v = inflater.inflate(R.layout.docalerts_tabs, parent, false);
        
        // The data source is opened for this single title lookup and closed right after.
        MenusDataSource dataSource = new MenusDataSource(getActivity());
		dataSource.open();
		String titulo = dataSource.getTituloBotonNoticiasPatrocinador();
		dataSource.close();
      
    	// Agregar el nombre
 		setTitleToolbar(titulo);
    	
    	// Eliminamos el buscador y la botonera....
    	((TextView) v.findViewById(R.id.hint_buscador)).setText(R.string.ID_3200_placeholder_buscador);
    	((LinearLayout) v.findViewById(R.id.buscador)).setVisibility(View.GONE);
    	((LinearLayout) v.findViewById(R.id.botonera)).setVisibility(View.GONE);
    	
        // Cargamos la lista...
        lista  =  (ListView) v.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	Noticia item = adapter.getItem(position);
            	
            	// Any analytics failure is swallowed, so a tap always goes on to navigation.
            	try{
	            	JSONObject obj = new JSONObject();
	            	obj.put("id_noticia", item.getId());
	            	analytics.sendTrazaScreen("/NoticiasPatrocinador/Detalle",obj);
            	}catch(Exception e){}
            	
            	// The sync task stores an empty string when the server sent no texto_urlpdf, and
            	// that value is passed on unchanged.
            	String urlPdf = item.getUrlPdf();
				navigation.goIdoctusUrlDispatcher(urlPdf, item.getTitle());
            }
        });  
        
        
        llNoResults = (LinearLayout) v.findViewById(R.id.ll_no_results);
		llTxtResults = (LinearLayout) v.findViewById(R.id.txt_no_results);
		// Neither panel is shown again anywhere in this fragment, so an empty database yields just
		// an empty list.
		llNoResults.setVisibility(View.GONE);
		llTxtResults.setVisibility(View.GONE);
        
        banner = (BannerView) v.findViewById(R.id.banner_view);
        
        // Cargamos los datos...
        loadData();
        
        // Must come after loadData. loadData replaces the noticias reference, so an adapter built
        // earlier would keep wrapping the empty list from the constructor.
        adapter = new NoticiasAdapter(getActivity(), R.layout.row_docalert, noticias);
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        return v;
    }
    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so the inflated menu_home items are not
        // added on top of them.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
	 * Metodo que carga las noticias guardadas en base de datos para mostrar la lista
	 */
	private void loadData(){
		
		NoticiasDataSource dataSource = new NoticiasDataSource(getActivity());
		dataSource.open();
		// getAllNoticias supplies a new list that replaces the field's reference.
		noticias = dataSource.getAllNoticias();
		dataSource.close();
	}
    
}
