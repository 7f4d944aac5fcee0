/*
 * Shows one level of the documentation area, either a navigation tree of index entries or the
 * documents under a single index, chosen by the "index" argument. onCreateView reads the arguments
 * and attaches the click listener. onActivityCreated then queries DocumentacionDataSource and
 * installs the matching adapter, so the listener must branch on the same index value to reach an
 * adapter that was actually created. Tapping an entry either pushes another DocsListFragment,
 * opens a CovidDetailFragment, or hands a deeplink or url entry to navigation. The title argument
 * feeds the header, the tracking variables and the tracked screen name.
 */
package com.cymezo.android.apps.idoctus.covid.views.documentacion;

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
import com.cymezo.android.apps.idoctus.covid.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;
import com.cymezo.android.apps.idoctus.covid.views.documentacion.adapter.DocNavAdapter;
import com.cymezo.android.apps.idoctus.covid.views.documentacion.adapter.DocsAdapter;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DocsListFragment extends IdoctusFragment {
	protected static final String TAG = "DocsListFragment";
	private ListView lista;
	int index = 0;
	int parentId = 0;
    String title = "";
	private DocsAdapter docsAdapter;
	private DocNavAdapter navIndexAdapter;
	private ImageView banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The title is read here because onCreate runs before onCreateView and setVariables copies
        // it into the tracking variables. When the argument is absent it falls back to
        // "Documentos".
        title = getArguments().getString("title", "Documentos");
		setVariables();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		final View vista = inflater.inflate(R.layout.documentos_list, container, false);
		// The default index 0 selects navigation mode, where parentId picks the tree level. Any
		// other index lists the documents under that id, and parentId is then not used.
		index = getArguments().getInt("index", 0);
		parentId = getArguments().getInt("parent", 0);
        title = getArguments().getString("title", "Documentos");

        TextView header =  vista.findViewById(R.id.cabecera_title);
        header.setText(title);

		lista = vista.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);

        banner =  vista.findViewById(R.id.banner);

		setVariables();
		
		return vista;
	}

	/**
	 * Stores the current title under "seccion" in the inherited variables object. It is called
	 * from both onCreate and onCreateView, so both calls write the same value.
	 */
	private void setVariables() {
		try {
			variables.put("seccion", title);
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException en onStart()", e);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// index 0 shows the navigation tree, otherwise the documents of that index
		if(index == 0){
			ArrayList<NavIndex> navIndexList =  getDocumentsList(parentId);
			navIndexAdapter = new DocNavAdapter(getActivity(), R.layout.row_folder, navIndexList);
			lista.setAdapter(navIndexAdapter);
		} else {
			ArrayList<Documento> listDocumentos = getDocumentsIndex(index);
			docsAdapter = new DocsAdapter(getActivity(), R.layout.row, listDocumentos);
			lista.setAdapter(docsAdapter);
		}
        CovidDataSource.getBanner(getActivity(), banner);
	}
	
	/**
	 * Each lookup opens its own data source and closes it right after the query, so no connection
	 * outlives the call. This method returns the navigation entries whose parent is parentIdIndex.
	 */
	private ArrayList<NavIndex> getDocumentsList(int parentIdIndex){
		DocumentacionDataSource dsDocumentacion = new DocumentacionDataSource(getActivity(), "acne");
		dsDocumentacion.open();
		ArrayList<NavIndex> navIndexList = dsDocumentacion.getDocumentacionListado(parentIdIndex);
		dsDocumentacion.close();
		return navIndexList;
	}
	
	/**
	 * Returns the documents whose parent index is indexValue. The click listener also calls it to
	 * count the documents before choosing how to open them.
	 */
	private ArrayList<Documento> getDocumentsIndex(int indexValue) {
		DocumentacionDataSource dsDocumentacion = new DocumentacionDataSource(getActivity(), "acne");
		dsDocumentacion.open();
		ArrayList<Documento> listDocumentos = dsDocumentacion.getDocumentosByIdParent(indexValue);
		dsDocumentacion.close();
		return listDocumentos;
	}
	

	/**
	 * In mode 0 only navIndexAdapter is assigned, and in any other mode only docsAdapter, so each
	 * branch reads the adapter its mode created.
	 */
	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			if(index == 0){
				NavIndex indexItem = navIndexAdapter.getItem(position);
				if(indexItem.getTipo().equals("document")){
					// The entry's string id is parsed as an int and used as the parent index. For
					// example, 3 documents push a new list for that id, 1 document opens directly,
					// and 0 documents does nothing.
					ArrayList<Documento> list = getDocumentsIndex(Integer.valueOf(indexItem.getId()));
					// several documents open a sublist, a single one opens directly
					if(list.size() > 1){
						// The pushed fragment gets no "parent" argument, and its nonzero index
						// puts it straight into document-list mode.
						Bundle args = new Bundle();
						args.putInt("index", Integer.valueOf(indexItem.getId()));
						args.putString("title", indexItem.getName());
						Fragment fragment = new DocsListFragment();
						fragment.setArguments(args);
						callbackNavigation.loadFragment(fragment);
					} else if (list.size() > 0){
						goDocumentView(list.get(0));
					}
				} else if(indexItem.getTipo().equals("deeplink")) {
					// For deeplink and url entries the entry id carries the target that is handed
					// to navigation.
					navigation.goIdoctusUrlDispatcher(indexItem.getId(), "COVID-19", "covid", "");
				} else if (indexItem.getTipo().equals("tool")) {

				} else if (indexItem.getTipo().equals("url")) {
					navigation.goIdoctusWebviewActivity(indexItem.getId(), indexItem.getName(), "covid");
				}
			}else{
				Documento document = docsAdapter.getItem(position);
				goDocumentView(document);
			}
		}
	};

	/**
	 * Passes the document's url as "link" and its enviable value as "compartir" to the detail
	 * screen.
	 */
	private void goDocumentView(Documento document) {
		Bundle args = new Bundle();
		args.putString("link", document.getUrl());
		args.putInt("id", document.getId());
		args.putString("title", document.getTitle());
		args.putInt("compartir", document.getEnviable());
		Fragment fragment = new CovidDetailFragment();
		fragment.setArguments(args);
		callbackNavigation.loadFragment(fragment);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items that earlier menus contributed before the home menu is
		// inflated.
		menu.clear();
		inflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	protected void sendTrazaScreen(String screenName, JSONObject variables) {
        // For example, with title "Guías" the screen name "docs[SECCION]" becomes "docs/Guías". An
        // empty title just removes the placeholder.
        screenName = title.equals("") ? screenName.replace("[SECCION]", "") : screenName.replace("[SECCION]", "/" + title);
		super.sendTrazaScreen(screenName, variables);
	}	
}
