/*
 * Shows the detail sheet of an active-ingredient combination as one list of header rows and item
 * rows. The combination id comes from the fragment arguments. onCreateView loads the combination
 * and sets the toolbar title. onResume then fills listGeneral once by running five section
 * builders in a fixed order, and binds the list through FichaDorsoAdapter. The active-ingredient
 * builder stores lPAs, which the pharmacological-activity and generic builders later query with.
 * Taps on non-header rows are routed by their tipo to ingredient or medicine sheets or to
 * PaMedListFragment listings.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.PrincipioActivoDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.model.entities.medicamentos.CombinacionPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentDetail;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.PaMedListFragment;
import com.cymezo.core.idoctus.views.medicamentos.adapter.FichaDorsoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FichaDorsoCombi extends IdoctusFragment {

	
	private ListView lista;
	/**
	 * Combination id taken from the "id" argument; stays 0 until onCreate runs.
	 */
	private int idCombi	= 0;
	/**
	 * Rows shown by the list, headers included. The click handler indexes this same list by
	 * adapter position, so the adapter must always be built over it.
	 */
	private ArrayList<MedicamentDetail> listGeneral = new ArrayList<MedicamentDetail>();
	private CombinacionPA combi;
	
	/**
	 * Filled by getPrincipiosActivos and later read by getClasificacionEspAF and getGenerico, so
	 * it must be loaded before those two run.
	 */
	private List<PrincipioActivo> lPAs = new ArrayList<PrincipioActivo>();
	/**
	 * Filled by getNombresComerciales; nothing else in this class reads it.
	 */
	private List<Medicamento> lMedicamentos = new ArrayList<Medicamento>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		idCombi = getArguments().getInt("id");
		// Stores the id in the inherited variables object before the superclass onCreate runs, so
		// the value is already there at that point.
		setVariables();
		super.onCreate(savedInstanceState);
	}
	
	private void setVariables(){
		try {
			// A JSONException here is swallowed, which leaves id_comb_pas unset without any error.
			variables.put("id_comb_pas",idCombi);
		} catch (JSONException e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		// Reads the argument again instead of relying on the value stored in onCreate.
		idCombi = getArguments().getInt("id");

		View rootView = inflater.inflate(R.layout.ficha_dorso, container, false);
		// Must come before getDataCombi, because every section builder reads combi.getId().
		getCombi();
		setTitleToolbar(combi.getNombre());
		
		lista = (ListView) rootView.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);
		


		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume(); 

		
		// The list is only built while it is empty. When the fragment resumes again, the existing
		// rows are reused, so no section is appended twice.
		if (listGeneral.size() == 0){
			getDataCombi();
		}

		// A new adapter is created on each resume, but it wraps the same listGeneral instance.
		FichaDorsoAdapter adapter = new FichaDorsoAdapter(getActivity(), R.layout.row_epigrafe, listGeneral);
		
		lista.setAdapter(adapter);
	}
	
    /**
     * Opens a data source, fetches the combination by idCombi and closes the source again. Each
     * builder below follows the same open, query, close pattern.
     */
    private void getCombi(){
        PrincipioActivoDataSource dataSource = new PrincipioActivoDataSource(getActivity());
        dataSource.open();
        combi = dataSource.getCombinacionPAsById(idCombi);
        dataSource.close();
    }
    
    private void getDataCombi(){
    	// The call order matters: getPrincipiosActivos assigns lPAs before getClasificacionEspAF
    	// and getGenerico use it. The sections appear in the list in this same order.
    	ArrayList<MedicamentDetail> lPA = getPrincipiosActivos();
    	ArrayList<MedicamentDetail> lClATC = getClasificacionATC();
    	ArrayList<MedicamentDetail> lClEspAF = getClasificacionEspAF();
    	ArrayList<MedicamentDetail> lNombresComerciales = getNombresComerciales();
    	ArrayList<MedicamentDetail> lGenerico = getGenerico();
  
    	// Each builder as written returns a new list and never null. An empty section, such as no
    	// generics, simply adds nothing.
    	if (lPA != null && lPA.size() > 0)
    		listGeneral.addAll(lPA);
    	if (lClATC != null && lClATC.size() > 0)
    		listGeneral.addAll(lClATC);
    	if (lClEspAF != null && lClEspAF.size() > 0)
    		listGeneral.addAll(lClEspAF);
    	if (lNombresComerciales != null && lNombresComerciales.size() > 0) 
    		listGeneral.addAll(lNombresComerciales);
    	if (lGenerico != null && lGenerico.size() > 0)
    		listGeneral.addAll(lGenerico);
    }
    
    private ArrayList<MedicamentDetail> getPrincipiosActivos(){
    	ArrayList<MedicamentDetail> lDatos  = new ArrayList<MedicamentDetail>();
        MedicamentDetail md;
                
        PrincipioActivoDataSource dataSource = new PrincipioActivoDataSource(getActivity());
        dataSource.open();
        
        lPAs = dataSource.getPAsFromCombinacionPAs(combi.getId());
        dataSource.close();
        
        // The counter only makes sure the section header is added once, before the first item. For
        // example, two ingredients give three rows (header, ingredient, ingredient), while none
        // gives an empty section with no header.
        int i = 0;
        for (PrincipioActivo item : lPAs){
        	md = new MedicamentDetail();
        	        	
        	if (i == 0){
        		MedicamentDetail cabecera = new MedicamentDetail();
        		
        		cabecera.setIsCabecera(true);
        		cabecera.setCabecera(getResources().getString(R.string.ID_2200_principios_activos));
                    
                lDatos.add(cabecera);      
        	}
        	md.setTexto(item.getNombre());
        	md.setTipo("pa");
        	// The ingredient id is what the click handler passes to goFichaPA.
        	md.setId(item.getId());
        	
        	md.setIsCabecera(false);
            
            i++;                                
            lDatos.add(md);
        }
        
        return lDatos;
    }
    
    private ArrayList<MedicamentDetail> getClasificacionATC(){
    	
        ArrayList<MedicamentDetail> lDatos  = new ArrayList<MedicamentDetail>();
    	
        MedicamentDetail md;
        IndiceNavegacionDataSource dataSource = new IndiceNavegacionDataSource(getActivity());
        dataSource.open();
        
		// Looks up the ATC index using the combination id together with the argument 8.
		NavigationIndex navIndex = dataSource.getATCIndexbyPaId(combi.getId(), 8);
		dataSource.close(); 
		
		// This section always yields exactly two rows, a header and one item, whether or not an
		// index was found.
		if (navIndex != null){
			md = new MedicamentDetail();
    		
    		md.setIsCabecera(true);
    		md.setCabecera(getResources().getString(R.string.ID_2200_clasificacion_atc));
                
            lDatos.add(md);      
            
            md = new MedicamentDetail();     	
        	// For example, a name "X" with id "Y" is shown as "X (Y)".
        	md.setTexto(navIndex.getName() + " (" + navIndex.getId() + ")");
        	md.setTipo("atc");
        	md.setIdParent(navIndex.getParent_id());
        	md.setIdATC(navIndex.getId());
        	
        	md.setIsCabecera(false);
            
                                            
            lDatos.add(md);
		}else{
			md = new MedicamentDetail();
    		
    		md.setIsCabecera(true);
    		md.setCabecera(getResources().getString(R.string.ID_2200_clasificacion_atc));
                
            lDatos.add(md);
            
            // The placeholder row never gets an idATC set. The click handler only navigates for
            // atc rows whose idATC is not null.
            md = new MedicamentDetail();     	
        	md.setTexto(getResources().getString(R.string.ID_2200_sin_clasificacion_atc));
        	md.setTipo("atc");
        	md.setIdParent("");
        	
        	md.setIsCabecera(false);                    
                        
            lDatos.add(md);
		}

		
        return lDatos;
    }
    
    private ArrayList<MedicamentDetail> getClasificacionEspAF(){
    	
        ArrayList<MedicamentDetail> lDatos  = new ArrayList<MedicamentDetail>();
    	
        MedicamentDetail md;
        IndiceNavegacionDataSource dataSource = new IndiceNavegacionDataSource(getActivity());
        dataSource.open();
        // Queries by the ingredient list loaded earlier, not by the combination id.
        List<NavigationIndex> navIndex = dataSource.getActividadFarmabyCombiPasId(lPAs);
        dataSource.close(); 
        
        if (navIndex.size() > 0){
        	int i = 0;
			for (NavigationIndex item : navIndex){
				md = new MedicamentDetail();
				if (i == 0){
					MedicamentDetail cabecera = new MedicamentDetail();

					cabecera.setIsCabecera(true);
					cabecera.setCabecera(getResources().getString(R.string.ID_2200_clasificaciones_actividad_farmacologica));

					lDatos.add(cabecera);      
				}
	
	        	md.setTexto(item.getName());
	        	md.setTipo("categoria");
	        	// Any non-empty idParent makes these rows navigable. The click handler opens a
	        	// listing for categoria rows only when idParent is not "".
	        	md.setIdParent("xx");
	        	md.setIdATC(item.getId());
	        	
	        	md.setIsCabecera(false);
	            
	            i++;                                
	            lDatos.add(md);
			}
        }else{
        	md = new MedicamentDetail();
        		
    		md.setIsCabecera(true);
    		md.setCabecera(getResources().getString(R.string.ID_2200_clasificaciones_actividad_farmacologica));
                
            lDatos.add(md);
            
            md = new MedicamentDetail();     	
        	md.setTexto(getResources().getString(R.string.ID_2200_sin_actividad_farmacologica));
        	md.setTipo("categoria");
        	// The empty idParent marks this placeholder row, so tapping it does nothing.
        	md.setIdParent("");
        	
        	md.setIsCabecera(false);                    
                        
            lDatos.add(md);
        }
		
        return lDatos;
    }
    
    private ArrayList<MedicamentDetail> getNombresComerciales(){
    	ArrayList<MedicamentDetail> lDatos  = new ArrayList<MedicamentDetail>();
        MedicamentDetail md;
        PrincipioActivoDataSource dataSource = new PrincipioActivoDataSource(getActivity());
        dataSource.open();
        // Commercial medicines are fetched by combination id. Each resulting row carries the
        // medicine id that goFichaMed receives on tap.
        lMedicamentos = dataSource.getMedicamentsComercialesFromCombinacionID(combi.getId());
        dataSource.close();
        
        int i = 0;
        for (Medicamento item : lMedicamentos){
        	md = new MedicamentDetail();
        	        	
        	if (i == 0){
        		MedicamentDetail cabecera = new MedicamentDetail();
        		
        		cabecera.setIsCabecera(true);
        		cabecera.setCabecera(getResources().getString(R.string.ID_2200_nombres_comerciales));
                    
                lDatos.add(cabecera);      
        	}
        	md.setTexto(item.getName());
        	md.setTipo("medicamento");
        	md.setId(item.getId());
        	
        	md.setIsCabecera(false);
            
            i++;                                
            lDatos.add(md);
        }
        
        return lDatos;

    }
    
    private ArrayList<MedicamentDetail> getGenerico(){
    	ArrayList<MedicamentDetail> lDatos  = new ArrayList<MedicamentDetail>();
    	MedicamentDetail md;    	

    	// The generics section is only built when the user's country setting equals "ES", compared
    	// without regard to case. For any other country it is empty.
    	if (SettingsConstants.getCountryUser(getActivity()).equalsIgnoreCase("ES")){
    		
	        PrincipioActivoDataSource dataSource = new PrincipioActivoDataSource(getActivity());
	        dataSource.open();
	        List<Medicamento> lGenericos = dataSource.getMedicamentsGenericosFromCombinacionPAs(lPAs);
	        dataSource.close();
	        
	    	// The section adds a single "Si" row whenever at least one generic exists, however
	    	// many there are. The generics themselves are not listed.
	    	if (lGenericos.size()>0){
		        md = new MedicamentDetail();		        		
        		md.setIsCabecera(true);
        		md.setCabecera(getResources().getString(R.string.ID_2200_disponibilidad_genericos));
                    
                lDatos.add(md);      

                md = new MedicamentDetail();    
                md.setTipo("generico");
                // The row stores the combination id, but the click handler takes no action on
                // generico rows.
                md.setId(combi.getId());
            	md.setTexto("Si");
                	

                md.setIsCabecera(false);
                
                lDatos.add(md);
	        }
        }
		
        return lDatos;
    }
    
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		
        // Removes the items already in the menu, so only menu_home's entries remain after
        // inflating.
        menu.clear();
        
        menuInflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }
    
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
    	
			
		@Override
	    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			
			// Header rows are ignored. Only item rows carry a tipo that leads anywhere.
			if (!listGeneral.get(position).isCabecera()){
				
	            String tipo = listGeneral.get(position).getTipo();
	            
	            // Opens a level-2 "esp-af-ficha" listing, with the row's idParent as parent and
	            // its idATC as id. The placeholder row with an empty idParent is skipped.
	            if (tipo.equals("categoria") && ( !listGeneral.get(position).getIdParent().equals("")) ){
		        	Bundle datos = new Bundle();
		        	datos.putString("tipo", "esp-af-ficha");
		        	datos.putString("nivel", "2");
		        	datos.putString("parent", listGeneral.get(position).getIdParent());
		        	datos.putString("id", listGeneral.get(position).getIdATC());
		        	datos.putString("title", listGeneral.get(position).getTexto());
		        
		        	PaMedListFragment fragment = new PaMedListFragment();
		            fragment.setArguments(datos);

		            callbackNavigation.loadFragment(fragment);
	            }else if (tipo.equals("pa")){

	            	// Ingredient and medicine rows hand their stored id to the shared navigation
	            	// helper, together with the fragment's navigation callback.
	            	navigation.goFichaPA(callbackNavigation,listGeneral.get(position).getId());
	            	
	            }else if (tipo.equals("medicamento")){
	            	
	            	navigation.goFichaMed(callbackNavigation,listGeneral.get(position).getId());
	            	
	            }else if (tipo.equals("generico")){
	            	// generic rows open nothing
	            }else if (tipo.equals("atc") ){
	            	// Only a found ATC index sets idATC. When it is set, this opens a level-4 atc
	            	// listing titled with the row text.
	            	if (listGeneral.get(position).getIdATC() != null){
		            	Bundle datos = new Bundle();
		    			
		                datos.putString("tipo","atc");
		                datos.putString("nivel", "4");
		                datos.putString("parent", listGeneral.get(position).getIdParent());
		                datos.putString("id", listGeneral.get(position).getIdATC());
		                datos.putString("title", listGeneral.get(position).getTexto());
		                
		            	PaMedListFragment fragment = new PaMedListFragment();
			            fragment.setArguments(datos);

			            callbackNavigation.loadFragment(fragment);
	            	}
		        	
	            }
	            
			}
		}            
	};
   

}
