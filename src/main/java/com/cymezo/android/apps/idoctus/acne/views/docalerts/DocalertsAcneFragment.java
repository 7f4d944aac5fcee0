/*
 * Lists the acne module's doc alerts read from the local database, under a search bar and above a
 * banner. When the activity is created, a background load starts only if the held list is empty.
 * The adapter is bound straight away and bound again once the load finishes. The list, the adapter
 * and the progress dialog are fields shared between the fragment and the inner AsyncTask. Tapping
 * the search bar or a row opens another fragment through callbackNavigation, always tagged with
 * module "acne"; a row also passes its alert id.
 */
package com.cymezo.android.apps.idoctus.acne.views.docalerts;

import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.BuscadorDocalertsFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.docalerts.adapter.DocalertsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocalertsAcneFragment extends IdoctusFragment { 
	
	protected static final String TAG = "DocalertsAcneFragment";

	private ProgressDialog dialog;

	/**
	 * Survives view recreation of the same fragment instance, so returning to this screen with
	 * alerts already loaded skips the database read.
	 */
	private List<DocAlert> docAlerts = new ArrayList<DocAlert>();
	
	private ListView lista;
	
	private BannerView banner;

	private DocalertsAdapter adapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Obligatorio declarar para que me muestre la action bar
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.index_list, container, false);
        
        // Establecer el titulo de la toolbar
        setTitleToolbar(getResources().getString(R.string.ID_3300_titulo_controller));
        
        // Buscador
        TextView texto_placeholder = (TextView) v.findViewById(R.id.hint_buscador);
		texto_placeholder.setText(R.string.ID_3200_placeholder_buscador);
		LinearLayout buscador = (LinearLayout) v.findViewById(R.id.buscador);
		buscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAcnePrimary));
		LinearLayout ll_buscador = (LinearLayout) v.findViewById(R.id.ll_buscador);
		
		// Opens the doc alerts search screen scoped to the acne module.
		ll_buscador.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("module", "acne");
				Fragment fragment = new BuscadorDocalertsFragment();
				fragment.setArguments(bundle);
				callbackNavigation.loadFragment(fragment);
			}
		});
        
        lista = (ListView) v.findViewById(R.id.lista);
        lista.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The adapter is always the one most recently built by setAdapter, so the position
				// indexes the list that was bound at that time.
				DocAlert alert = adapter.getItem(position);
												
				Bundle bundle = new Bundle();
				bundle.putInt("id", alert.getId());
				bundle.putString("module", "acne");
				Fragment fragment = new DocalertDetailFragment();
				fragment.setArguments(bundle);
				callbackNavigation.loadFragment(fragment);
			}
		});
        
      	banner = (BannerView) v.findViewById(R.id.banner_view);
             	
        return v;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		if(docAlerts.size() == 0)
			new CargarDatosIniciales().execute();
		
		// On the first run this binds an empty list, because execute() runs onPreExecute, which
		// clears the list, before returning. The load then replaces the list object, so
		// onPostExecute must build a new adapter; the old one would keep showing the old empty
		// list.
		setAdapter();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("modulo", "acne");
		// Requests the banner for the listing route, passing the module as a parameter.
		getBanners(banner, "/Docalerts/Listado", params);
	}
	
	/**
	 * Runs the load in three steps: onPreExecute on the main thread shows the dialog and empties
	 * the list, doInBackground reads from the database, and onPostExecute rebinds the list and
	 * closes the dialog.
	 */
	public class CargarDatosIniciales extends AsyncTask<Void, Void, Void>{

		private FragmentActivity context;

		@Override
		protected void onPreExecute() {
			// este método se muestra al principio del hilo en el hilo principal 
			// encargado de la interfaz gráfica. Un error común en Android es intentar
			// modificar la interfaz gráfica en el método doInBackGround, esto ocasiona un error
			// ya que cualquier cambio en la interfaz gráfica se deberá ejecutar en el hilo
			// principal.
			super.onPreExecute();
			// The activity is captured on the main thread here and reused in doInBackground to
			// open the data source.
			context = getActivity();
			dialog = new ProgressDialog(context);
			dialog.setTitle(R.string.ID_0000_cargando);
			dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
			dialog.setIndeterminate(true);
			// Cancelable, so the user can close the dialog with back while the load keeps running.
			dialog.setCancelable(true);
			dialog.onBackPressed();
			dialog.show();
			docAlerts.clear();
			
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			DocalertsDataSource dds = new DocalertsDataSource(context);
			dds.open();
			
			// Assigns a new list object instead of filling the existing one, which is why the
			// adapter has to be rebuilt afterwards.
			docAlerts = dds.getAllDocAlertsModulo("acne");
			
			dds.close();
			
			return null;
		}
		
		// Al terminar la carga, pintar el listado y cerrar el dialogo
        @Override
        protected void onPostExecute(Void result) {
        	
        	super.onPostExecute(result);
        	
        	// With zero results the empty adapter bound earlier stays in place. Any
        	// NullPointerException from rebinding is swallowed, so the dialog below is still
        	// dismissed.
        	if(docAlerts.size() > 0){
        		
        		try {
        			
        			setAdapter();
	               
	            } catch (NullPointerException npe) {
	 
	            }
        		
        	}
    		
    		try {
    			if (dialog != null && dialog.isShowing())
    				dialog.dismiss();
    		} catch (IllegalArgumentException iae) {
    			// The dialog's window is already gone with its activity.
    		}
       
        }
		
	}
	
	// Evento que pinta el menu segun la configuracion del archivo menu_home.xml
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	// Cleared first so items left by a previous fragment's menu do not pile up.
    	menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Builds a fresh adapter over whatever list object docAlerts points to at this moment.
     */
    private void setAdapter(){
    	adapter = new DocalertsAdapter(getActivity(), R.layout.row_docalert, docAlerts);
    	lista.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    }
	
}
