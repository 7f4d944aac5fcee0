/*
 * Browses the acne module's document tree in one of two modes, chosen by the "index" argument.
 * With 0 it lists the navigation entries under the "parent" id; with any other value it lists the
 * documents whose parent is that index. A "document" entry opens either a nested list in documents
 * mode or, when it holds a single document, that document directly. "deeplink" and "url" entries
 * go through navigation, and "tool" entries do nothing. The title drives the header, the "seccion"
 * trace variable and the [SECCION] placeholder.
 */
package com.cymezo.android.apps.idoctus.acne.views.documentacion;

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

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.adapter.DocNavAdapter;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.adapter.DocsAdapter;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DocsListFragment extends IdoctusFragment {
		
	protected static final String TAG = "DocsListFragment";

    private ListView lista;
    private ImageView banner;
    
    private DocNavAdapter navIndexAdapter;
    private DocsAdapter docsAdapter;
    /**
     * Decides which of the two adapters exists; the click listener branches on the same value, so
     * only the adapter built in onActivityCreated is ever read.
     */
    int index = 0;
    int parentId = 0;
    String title = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Read here so setVariables has the title before super.onCreate runs, and read again in
		// onCreateView; defaults to "Documentos".
		title = getArguments().getString("title", "Documentos");
		
		// Configurar variables de la traza
		setVariables();
				
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Obligatorio declarar para que me muestre la action bar
        setHasOptionsMenu(true);
        
        View v = inflater.inflate(R.layout.documentos_list, container, false);
        
        index = getArguments().getInt("index", 0);
        parentId = getArguments().getInt("parent", 0);
        title = getArguments().getString("title", "Documentos");
        
        TextView cabecera = (TextView) v.findViewById(R.id.cabecera_title);
        cabecera.setText(title);
		
        lista = (ListView) v.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);
        
  		// Obtener banner
  		banner = (ImageView) v.findViewById(R.id.banner); 
  		
  		// Configurar variables de la traza
  		setVariables();

        return v;
    }
	
	private void setVariables(){
		try{
			variables.put("seccion", title);
	    }catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException en onStart()", e);
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		if(index == 0){
			ArrayList<NavIndex> navIndexList = getDocumentsList(parentId);			
			navIndexAdapter = new DocNavAdapter(getActivity(), R.layout.row_folder, navIndexList);
			lista.setAdapter(navIndexAdapter);
		}else{
			ArrayList<Documento> docs = getDocumentsIndex(index);			
			docsAdapter = new DocsAdapter(getActivity(), R.layout.row, docs);
			lista.setAdapter(docsAdapter);
		}
		
		AcneDataSource.getBanner(getActivity(), banner);		
		
	}
	
	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(index == 0){
				
				NavIndex ni = navIndexAdapter.getItem(position);
				
				if(ni.getTipo().equals("document")){
					
					// The entry id must hold a decimal integer here, or Integer.valueOf throws.
					ArrayList<Documento> docs = getDocumentsIndex(Integer.valueOf(ni.getId()));
					
					// E.g. 3 documents opens a nested list with index set to the entry id and its
					// name as title; exactly 1 opens that document; 0 does nothing. The nested
					// list gets no "parent", which documents mode does not use.
					if(docs.size() > 1){
						
						Bundle bundle = new Bundle();
			    		bundle.putInt("index", Integer.valueOf(ni.getId()));
			    		bundle.putString("title", ni.getName());
						Fragment fragment = new DocsListFragment();
						fragment.setArguments(bundle);
						callbackNavigation.loadFragment(fragment);
						
					}else if(docs.size() > 0){ // Pinta el doc en pantalla
						
						Documento doc = docs.get(0);
						goDocumentView(doc);
						
					}
					
				}else if(ni.getTipo().equals("deeplink")){
					
					// The entry id is passed as the target, with module "acne".
					navigation.goIdoctusUrlDispatcher(ni.getId(), "Acn\u00e9 Expert", "acne", "");
				
				}else if(ni.getTipo().equals("tool")){
					
					
					
				}else if(ni.getTipo().equals("url")){
					
					// The entry id is the address to open and its name becomes the title.
					navigation.goIdoctusWebviewActivity(ni.getId(), ni.getName(), "acne");
					
				}
				
			}else{
				
				Documento doc = docsAdapter.getItem(position);
				goDocumentView(doc);
				
			}
			
		}
		
	};
	
	/**
	 * Each helper opens and closes its own data source per call, so nothing stays open between
	 * taps.
	 */
	private ArrayList<NavIndex> getDocumentsList(int parent){
		
		DocumentacionDataSource dds = new DocumentacionDataSource(getActivity(), "acne");
		dds.open();
		
		ArrayList<NavIndex> navIndexList = dds.getDocumentacionListado(parent);
		
		dds.close();
		
		return navIndexList;
		
	}
	
	private ArrayList<Documento> getDocumentsIndex(int index){
		
		DocumentacionDataSource dds = new DocumentacionDataSource(getActivity(), "acne");
		dds.open();
		
		ArrayList<Documento> docs = dds.getDocumentosByIdParent(index);
		
		dds.close();
		
		return docs;
		
	}
	
	private void goDocumentView(Documento doc){
		
		Bundle bundle = new Bundle();
		bundle.putString("link", doc.getUrl());
		bundle.putInt("id", doc.getId());
		bundle.putString("title", doc.getTitle());
		// DocOnlineFragment gets no "modulo" argument, so it falls back to "acne"; getEnviable
		// decides whether sharing is offered (1 shows it).
		bundle.putInt("compartir", doc.getEnviable());
		Fragment fragment = new DocOnlineFragment();
		fragment.setArguments(bundle);
		callbackNavigation.loadFragment(fragment);
		
	}
	
	// Evento que pinta el menu segun la configuracion del archivo menu_home.xml
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    protected void sendTrazaScreen(String ruta, JSONObject variables){
    	
    	// An empty title removes the placeholder; otherwise e.g. title "Guias" turns "[SECCION]"
    	// into "/Guias".
    	ruta = title.equals("") ? ruta.replace("[SECCION]", "") 
    			: ruta.replace("[SECCION]", "/" + title);
    	
    	super.sendTrazaScreen(ruta, variables);
    	
    }
	
}
