/*
 * Shows the detail sheet of one active ingredient, loaded by the "id" fragment argument. The sheet
 * has a header with its name and commercial brands, a list of section rows, a strip of function
 * buttons and a favourite toggle in the options menu. onCreate loads the ingredient and fills the
 * tracking variables. onCreateView binds the views, and onActivityCreated fills the header,
 * sections and banner, or closes the host activity when the ingredient is missing. onResume
 * rebuilds the button strip so note and interaction state stay current. Adding the ingredient to
 * interactions stores a local record and computes results against the other stored records.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.ui.IdoctusPdfFragment;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.InteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.LocalInteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.EpigrafeDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.PrincipioActivoDataSource;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.interacciones.InteraccionPrincipioActivo;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.model.entities.medicamentos.IconoFicha;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.notas.NotasVisorActivity;
import com.cymezo.core.idoctus.views.notas.NotesEditorActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Section rows use this fragment as their click listener and are routed by view id; the function
 * buttons use the separate clickBotones listener.
 */
public class FichaPA extends IdoctusFragment implements OnClickListener{
	private LinearLayout epigrafesContainer, botonesScroll, botonera;
	private TextView nombrePa;
	private TextView marcas;
	private ScrollView scrollFicha;	
	private HorizontalScrollView scrollFunc;
	private ImageView btnFuncionalidades;
	/**
	 * Read from the "id" argument in both onCreate and onCreateView; every lookup for this sheet
	 * uses it.
	 */
	private int paId = 0;
	private static final String PA = "principio activo";
	private static final String TRAZA_EVENTO_PA_BOTONES = "/PA/Ficha/Botones/Evento";
	/**
	 * Tracking names of the database-defined buttons, appended in the same order as their view ids
	 * are assigned, so clickBotones finds a name with the button's id minus ID_BTN_LABORATORIO.
	 */
	private ArrayList<String> botones_nombres = new ArrayList<String>();
    private static final String BTN_INTERACCIONES = "interacciones";
    private static final String BTN_DOSIS = "dosis";
    private static final String BTN_CONSEJOS = "consejos_paciente";
    private static final String BTN_LABORATORIO = "laboratorio";
    private static final String BTN_NOTAS = "notas";
    /**
     * Fixed buttons take ids 20 to 23, and database-defined buttons start at 24, so any id of 24
     * or more marks a database-defined button.
     */
    private static final int ID_BTN_INTERACCIONES = 21;
    private static final int ID_BTN_DOSIS = 20;
    private static final int ID_BTN_CONSEJOS = 22;
    private static final int ID_BTN_NOTAS = 23;
    private static final int ID_BTN_LABORATORIO = 24;

	/**
	 * Stays null if no ingredient matches paId; onActivityCreated then finishes the activity, and
	 * onResume skips all work.
	 */
	private PrincipioActivo pa = null;
	/**
	 * Keyed by the fixed button names (interacciones, dosis, consejos_paciente, notas), it
	 * supplies icon and text for the fixed buttons.
	 */
	private HashMap<String, IconoFicha> iconos = new HashMap<>();
	ArrayList<Epigrafe> epigrafes = new ArrayList<Epigrafe>();
	/**
	 * The ingredient's own buttons; the entry at position i belongs to the view with id i +
	 * ID_BTN_LABORATORIO.
	 */
	private ArrayList<IconoFicha> iconosPas = new ArrayList<>();
	private BannerView banner;
	/**
	 * Refreshed by checkNotes; it selects the active notes icon and chooses between the note
	 * viewer and the editor.
	 */
	boolean hasNote = false;
	private boolean isFav = false;
	int posAnterior = 0;

	/************************* CICLO DE VIDA ********************************/
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Loading the ingredient and filling the variables happen before super.onCreate, so both
		// are ready when the base class's onCreate runs.
		paId = getArguments().getInt("id");
		getPA();
		setVariables();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Writes id_pa, and nombre once the ingredient is loaded, into the inherited variables object.
	 * It is called before each tracking event so the event carries current values; a JSONException
	 * is ignored.
	 */
	private void setVariables() {
		try {
			variables.put("id_pa", paId);
			if(pa!=null) {
				variables.put("nombre", pa.getNombre());
			}
		}catch(JSONException jsone){
		}
	}

	/**
	 * Infla el layout y carga los elementos básicos.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Needed so onCreateOptionsMenu runs and the favourite item appears.
		setHasOptionsMenu(true);
		paId = getArguments().getInt("id");

		View rootView = inflater.inflate(R.layout.ficha_pa, container, false);

		setTitleToolbar(getResources().getString(R.string.ID_2415_pa));

		RelativeLayout cabecera = (RelativeLayout) rootView.findViewById(R.id.cabecera);
		// Tapping the header opens FichaDorsoPA for the same ingredient id through the navigation
		// callback.
		cabecera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundleD = new Bundle();
				bundleD.putInt("id", paId);
				Fragment dorsoPA = new FichaDorsoPA();
				dorsoPA.setArguments(bundleD);
				callbackNavigation.loadFragment(dorsoPA);
			}
		});

		epigrafesContainer = (LinearLayout) rootView.findViewById(R.id.container_epigrafes);
		botonesScroll = (LinearLayout) rootView.findViewById(R.id.botonesScroll);
		nombrePa = (TextView) rootView.findViewById(R.id.title);
		marcas = (TextView) rootView.findViewById(R.id.subtitle);
		botonera = (LinearLayout) rootView.findViewById(R.id.botonera);
		scrollFicha = (ScrollView) rootView.findViewById(R.id.scroll_ficha);
		scrollFunc = (HorizontalScrollView) rootView.findViewById(R.id.scroll_func);
		btnFuncionalidades = (ImageView) rootView.findViewById(R.id.btn_funcionalidades);
		
		// The strip's visibility drives the toggle, and the arrow icon is swapped to match the new
		// state.
		btnFuncionalidades.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(scrollFunc.isShown()){
					hideAdvancedFunctions();
				}else{
					showAdvancedFunctions();
				}
				
			}
		});
		
		banner = (BannerView) rootView.findViewById(R.id.banner_view);

		return rootView;
	}
	
	private void hideAdvancedFunctions(){
		// GONE rather than INVISIBLE, so the strip gives its space back to the rest of the layout.
		scrollFunc.setVisibility(View.GONE);
		btnFuncionalidades.setImageResource(R.drawable.flecha_desplegar_up);
	}
	
	private void showAdvancedFunctions(){
		scrollFunc.setVisibility(View.VISIBLE);
		btnFuncionalidades.setImageResource(R.drawable.flecha_desplegar);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every step below dereferences pa, so a missing ingredient ends the host activity
		// instead. The icon map is also filled here, before onResume builds the buttons that read
		// it.
		if(pa!=null){
			gestionCabecera();
			getDataIconos();
			getEpigrafesData();
			setEpigrafes();
			HashMap<String, String> parameter = new HashMap<>();
			parameter.put("id_pa", String.valueOf(pa.getId()));
			// The banner request carries the ingredient id under the key "id_pa".
			getBanners(banner,"/Ficha/PrincipioActivo",parameter);
		}else{
			getActivity().finish();
		}

	}
	

	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so a note or interaction added on another screen shows as an
		// active icon on return.
		if(pa!=null){
			checkNotes();
			setBotones();
		}

	}

	/************************* FIN CICLO DE VIDA ****************************/


	/************************* CABECERA *************************************/

	private void getPA(){		
		// Each data source access follows the same pattern of open, a single query, then close.
		PrincipioActivoDataSource pasDS = new PrincipioActivoDataSource(getActivity());
		pasDS.open();
		pa = pasDS.getPrincipioActivoById(paId);
		pasDS.close();

	}

	private void gestionCabecera(){
		nombrePa.setText(pa.getNombre());
		MedicamentDataSource medsDS = new MedicamentDataSource(getActivity());
		medsDS.open();
		// Brand names are joined with ", ", so brands A, B and C give "A, B, C"; with no brands
		// the subtitle is empty.
		List<Medicamento> medicamentos = medsDS.getCommercialMedicamentsByPaId(pa.getId());
		medsDS.close();

		String subtitleMarcas = "";
		int countMarcas = 0;
		for(Medicamento m:medicamentos){
			if(countMarcas>0){
				subtitleMarcas += ", " + m.getName();
			}else{
				subtitleMarcas = m.getName() ;
			}
			countMarcas++;
		}
		marcas.setText(subtitleMarcas);
		
		

	}

	/************************fin CABECERA **************************************/



	/************************PREPARACIÓN DE BOTONES Y EPIGRAFES ****************/
	private void getDataIconos(){
		iconos.clear();
		EpigrafeDataSource iconoDT = new EpigrafeDataSource(getActivity());
		iconoDT.open();
		// The map is replaced by the one returned from the data source, not filled in place.
		iconos = iconoDT.getIconosFichaMedicamentos();
		iconoDT.close();
	}

	private void getEpigrafesData(){
		EpigrafeDataSource epigrafesDS = new EpigrafeDataSource(getActivity());
		epigrafesDS.open();
		// Only the main sections of this ingredient are listed; each becomes one clickable row.
		epigrafes = epigrafesDS.getEpigrafesMainByPaId(paId);
		epigrafesDS.close();
	}
	
	/**
	 * Removes only the first section with a matching id and does nothing when none matches.
	 */
	private void deleteEpigrafe(int idEpigrafe){
		for(int i = 0; i< epigrafes.size(); i++){
			if(epigrafes.get(i).getIdEpigrafe() == idEpigrafe){
				epigrafes.remove(i);
				break;
			}
		}
	}

	/************************ Epigrafes ************************/
	private void setEpigrafes(){
		// Clears the old rows first, so calling this again does not duplicate the list.
		epigrafesContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i<epigrafes.size();i++){
        	addEpigrafe(inflater, epigrafes.get(i).getTitle(), epigrafes.get(i).getIdEpigrafe());
        }
        

	}

	/**
	 * The row's view id is set to the section id so onClick can route by getId(); a separator view
	 * follows every row.
	 */
	private View addEpigrafe(LayoutInflater inflater, String title, int idEpigrafe) {
        View row = inflater.inflate(R.layout.row_epigrafe, null);
        TextView texto = (TextView) row.findViewById(R.id.TextView01);
        texto.setText(title);
        epigrafesContainer.addView(row);
        //Insertamos línea separadora
        View separator = inflater.inflate(R.layout.line_separator, null);
        epigrafesContainer.addView(separator);
        row.setId(idEpigrafe);
        row.setOnClickListener(this);
        
        //El epígrafe 500 muestra los iconos de advertencia y aviso del principio activo
        if(idEpigrafe == Epigrafe.EPI_ADVERTENCIAS){
			ImageView advertencia = (ImageView) row.findViewById(R.id.advertencia);
			ImageView aviso = (ImageView) row.findViewById(R.id.aviso);
			// Only a flag value of exactly 1 makes an icon visible; any other value leaves the
			// visibility set in the layout.
			if(pa.getTieneAdvertencia()==1){
				advertencia.setVisibility(View.VISIBLE);
			}
			if(pa.getTieneAlerta()==1){
				aviso.setVisibility(View.VISIBLE);
			}

        }else if(idEpigrafe == Epigrafe.EPI_PRESENTACIONES || idEpigrafe == Epigrafe.EPI_PRESENTACIONES_PRECIOS){
        	
        	// si el usuario es de MX colocamos la presentación en azul
        	if(SettingsConstants.getCountryUser(getActivity()).equals("MX")){
        		row.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.idoctus_blue_20));
        	}
        }


		return row;
    }

	
	/**
	 * Fetches the ingredient's buttons on each call, then places the fixed buttons before the
	 * first one whose orden is above 0. With orden values 0, 0 and 3 the strip reads own, own,
	 * fixed group, own. If no orden is above 0 the fixed group comes last, and with no own buttons
	 * only the fixed group is drawn.
	 */
	private void setBotones(){
		
		botonesScroll.removeAllViews();
		//Inflater para los filas
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        PrincipioActivoDataSource iconosDS = new PrincipioActivoDataSource(getActivity());
        iconosDS.open();
        iconosPas =iconosDS.getBotonesPas(pa.getId());
        iconosDS.close();       
 
        boolean pintados_fijos = false;
        if(iconosPas.size()>0){
        	for(int i=0; i<iconosPas.size();i++){
        		IconoFicha ib = iconosPas.get(i);

        		//Si tienen orden >0 se pintan al final y entonces pintamos los fijos antes.
        		if(ib.getOrden()>0 && pintados_fijos==false){
        			setBotonesFijos();
        			pintados_fijos =true;
        		}

        		View buttonRow = inflater.inflate(R.layout.boton_ficha, botonesScroll, false);
        		ImageView icono = (ImageView) buttonRow.findViewById(R.id.imagen_ficha);
        		TextView texto = (TextView) buttonRow.findViewById(R.id.texto_ficha);

        		// An empty icon string, or one that fails to decode to a bitmap, keeps the
        		// layout's default image.
        		if(!ib.getIcono().isEmpty()){
        			Bitmap iconoBitmap = Utils.decodeB64(ib.getIcono());
        			if(iconoBitmap!=null){
        				icono.setImageBitmap(iconoBitmap);
        			}
        		}

        		texto.setText(ib.getTexto());


        		botonesScroll.addView(buttonRow);

        		//Insertamos linea separadora
        		View separator = inflater.inflate(R.layout.line_separator_v, null);
        		botonesScroll.addView(separator);
        		
        		//Guardamos los nombres de traza
        		botones_nombres.add(ib.getnombreTraza());

        		// The first own button gets id 24, the second 25, and so on.
        		buttonRow.setId(i+ID_BTN_LABORATORIO);
        		buttonRow.setOnClickListener(clickBotones);
        	}
        	//Si no hemos pintado los fijos es porque no habia ninguno con orden >0
        	if(pintados_fijos==false){
        		setBotonesFijos();
        	}

        }else{
        	setBotonesFijos();
        }

	}

	/**
	 * Interactions and notes are always added. Pediatric dose and patient advice appear only when
	 * their data source queries return true. Notes are re-checked here so the notes icon reflects
	 * the current state.
	 */
	private void setBotonesFijos() {
		//Inflater para los filas
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        boolean interaccionesSavedLocal = checkInteracciones();
        
        addBoton(inflater, BTN_INTERACCIONES, ID_BTN_INTERACCIONES, interaccionesSavedLocal);
        
        if(gestionDosiPediatricas()){
        	addBoton(inflater, BTN_DOSIS, ID_BTN_DOSIS, false);
        }
		EpigrafeDataSource epigrafeDS = new EpigrafeDataSource(getActivity());
		epigrafeDS.open();
		boolean existsEpigrafesPa = epigrafeDS.getEpigrafesConsejosPacienteByPaId(pa.getId());
		epigrafeDS.close();

		if(existsEpigrafesPa){
        	addBoton(inflater, BTN_CONSEJOS, ID_BTN_CONSEJOS, false);
        }

        checkNotes();
        addBoton(inflater, BTN_NOTAS, ID_BTN_NOTAS, hasNote);

	}
	
	/**
	 * When boolEtiqueta is true the button shows the active icon, which marks an existing note or
	 * a stored interaction.
	 */
	private void addBoton(LayoutInflater inflater, String botonEtiqueta, int btnId, boolean boolEtiqueta) {
		View buttonRow = inflater.inflate(R.layout.boton_ficha, botonesScroll, false);
		ImageView icono = (ImageView) buttonRow.findViewById(R.id.imagen_ficha);
		TextView texto = (TextView) buttonRow.findViewById(R.id.texto_ficha);
		
		setIconoData(botonEtiqueta, icono, texto, boolEtiqueta);

		botonesScroll.addView(buttonRow);
		
		View separator = inflater.inflate(R.layout.line_separator_v, null);
		botonesScroll.addView(separator);
		
		buttonRow.setId(btnId);
		buttonRow.setOnClickListener(clickBotones);		
	}

	/**
	 * A name missing from the icon map gives a null entry, and the exception is swallowed. The
	 * button then keeps the layout's default icon and gets no text.
	 */
	private void setIconoData(String IconoId, ImageView iconoBtn, TextView textoBtn, boolean interactIcono) {
		
		try {
			IconoFicha ib = iconos.get(IconoId);
			
			String iconoB64 = "";
			if(interactIcono){
				iconoB64 = ib.getIconoActivo();
			}else{
				iconoB64 = ib.getIcono();
			}
			
			if(!iconoB64.isEmpty()){
				Bitmap iconoBitmap = Utils.decodeB64(iconoB64);
				if(iconoBitmap!=null){
					iconoBtn.setImageBitmap(iconoBitmap);
				}
			}
			textoBtn.setText(ib.getTexto());
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * True when a local interaction record exists for this ingredient, looked up with 0 as the
	 * second key; it selects the active icon on the interactions button.
	 */
	private boolean checkInteracciones(){
		boolean results = false;
		
		LocalInteraccionesDataSource lintDS = new LocalInteraccionesDataSource(getActivity());
		lintDS.open();
		LocalInteraccion localInteraccion = lintDS.getLocalInteraccion(pa.getId(), 0);
		lintDS.close();
						
		if(localInteraccion != null){
			results = true;
		}
		
		return results;
	}

	/**
	 * Notes are looked up under type "pa" and this ingredient's id. On an exception hasNote keeps
	 * its previous value.
	 */
	private void checkNotes() {
        try {
			NotasDataSource notasDS = new NotasDataSource(getActivity());
			notasDS.open();
			Nota nota = notasDS.getNoteByTipoId("pa", pa.getId());
			notasDS.close();
			
			if(nota!=null){
				hasNote = true;
			}else{
				hasNote = false;
			}			
		} catch (Exception e) {
		}
		
	}

	/**
	 * The data source's boolean decides whether the pediatric dose button is added to the strip.
	 */
	private boolean gestionDosiPediatricas() {
		PrincipioActivoDataSource paDS = new PrincipioActivoDataSource(getActivity());
		paDS.open();
		boolean exist = paDS.getAllActiveIngredientsByCodAct(pa.getId());
		paDS.close();

		return exist;
	}


	/************************ FIN PREPARACIÓN DE BOTONES Y EPIGRAFES ************/

	/************************ ACTIONS *****************************************/
	@Override
	public void onClick(View v) {

		int id = v.getId();

		// The host is cast to IdoctusActivity to read the module name passed to each navigation
		// call.
		final String modulo = ((IdoctusActivity) getActivity()).getModulo();
		
		// Warnings, dosage and any unmatched section all open the generic section screen.
		// Interactions build their own result list, and both presentation ids open the
		// presentations screen.
		if(id==Epigrafe.EPI_ADVERTENCIAS){
			navigation.goEpigrafeActivity(pa.getId(), id, pa.getNombre(), true, modulo);
		}else if(id==Epigrafe.EPI_POSOLOGIA){
			navigation.goEpigrafeActivity(pa.getId(), id, pa.getNombre(), true, modulo);
		//Interacciones
		}else if(id == Epigrafe.EPI_INTERACCIONES){
			setInteraccionesPA(pa.getId());
		//Presentaciones
		} else if(id==Epigrafe.EPI_PRESENTACIONES || id==Epigrafe.EPI_PRESENTACIONES_PRECIOS){
			navigation.goPresentacionesActivity(pa.getId(), 0, "", modulo);
		//Epigrafes normales
		}else{
			navigation.goEpigrafeActivity(pa.getId(), id, pa.getNombre(), true, modulo);
		}

	}
	
	
	/***************************************
	 * Clicks de los botones de funcionalidades
	 **************************************/
	private OnClickListener clickBotones = new OnClickListener() {
		@Override
		public void onClick(View v) {
	
			int id = v.getId();
			// Computed for every click but used only by the own-button branch; for example id 26
			// gives position 2.
			int pos = id - ID_BTN_LABORATORIO;
			String modulo;
	
			// Each branch first refreshes the variables and sends a tracking event under
			// TRAZA_EVENTO_PA_BOTONES with a per-button suffix.
			if(id==ID_BTN_INTERACCIONES){
				//event
				setVariables();
				sendTrazaEvent(TRAZA_EVENTO_PA_BOTONES + "/" + "Interacciones", variables);

				addToInteracciones();
	
			}else if(id==ID_BTN_CONSEJOS){
				//event
				setVariables();
				sendTrazaEvent(TRAZA_EVENTO_PA_BOTONES + "/" + "Consejos al paciente", variables);

				modulo = ((IdoctusActivity) getActivity()).getModulo();
				navigation.goEpigrafeActivity(pa.getId(), 8, pa.getNombre(), true, modulo);
	
			}else if(id==ID_BTN_DOSIS){
				// Pediatric dosing needs access code 1 for the "herramientas" zone; otherwise an
				// alert asks for the code.
				if(SettingsConstants.getAccesoZonaCodigo(getActivity(), "herramientas") == 1){
					//event
					setVariables();
					try {
						variables.put("nombre_herramienta", "Dosis pediatricas");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendTrazaEvent(TRAZA_EVENTO_PA_BOTONES + "/" + "Dosis pediatricas", variables);
					navigation.goPediatricDosis(pa.getId());
				}else{
					Utils.alerta(R.string.ID_4500_necesita_codigo, getActivity());
				}
			}else if(id == ID_BTN_NOTAS){
				//event
				setVariables();
				sendTrazaEvent(TRAZA_EVENTO_PA_BOTONES + "/" + "Notas", variables);
				
				// An existing note opens the viewer with has_ficha set; otherwise the editor opens
				// to create one. Both receive the same id, type "pa" and title.
				if(hasNote){
					Bundle bundle = new Bundle();
					bundle.putInt("content_id", pa.getId());
					bundle.putString("content_type", "pa");
					bundle.putString("content_title", pa.getNombre());
					bundle.putBoolean("has_ficha", true);

					Intent iNota = new Intent(getActivity(), NotasVisorActivity.class);
					iNota.putExtras(bundle);
					startActivity(iNota);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("content_id", pa.getId());
					bundle.putString("content_type", "pa");
					bundle.putString("content_title", pa.getNombre());

					Intent iNota = new Intent(getActivity(), NotesEditorActivity.class);
					iNota.putExtras(bundle);
					startActivity(iNota);
				}

			}else if (id >= ID_BTN_LABORATORIO){

				//event
				setVariables();
				// The tracking event uses the stored name at the button's position and is sent
				// before the range check below.
				String nombre_traza = "/" + botones_nombres.get(pos);
				sendTrazaEvent(TRAZA_EVENTO_PA_BOTONES + nombre_traza, variables);
				
				modulo = ((IdoctusActivity) getActivity()).getModulo();
				//Evitamos accesos fuera de rango
				if(pos< iconosPas.size()){
										
					IconoFicha iconoFicha = iconosPas.get(pos);
					
					int tipo = iconoFicha.getTipo();
					
					//Tipos 0 y 2: webview, 1: pdf, 3: url
					if((tipo==0) || (tipo==2)){
			            Bundle bundle = new Bundle();
			            bundle.putString("link", iconoFicha.getContenido());
			            bundle.putString("title", iconoFicha.getTextoCabecera());
			            Fragment webFragment = new IdoctusWebviewFragment();
			            webFragment.setArguments(bundle);
						callbackNavigation.loadFragment(webFragment);
					//PDF
					}else if(tipo==1){
						Bundle bundle = new Bundle();
			            bundle.putString("link", iconoFicha.getContenido());
			            bundle.putString("title", iconoFicha.getTextoCabecera());
						Fragment pdfFragment = new IdoctusPdfFragment();
			            pdfFragment.setArguments(bundle);
			            callbackNavigation.loadFragment(pdfFragment);
					//HTTP
					}else if(tipo==3){
						navigation.goIdoctusUrlDispatcher(iconoFicha.getContenido(), "", modulo, "");
					}

				}

			}
	
		}
	};
	
	/*******************************************************
	 *  INTERACCIONES
	 *******************************************************/
	
	private void addToInteracciones(){
		
		// An ingredient already in the local interaction list only triggers the already-added
		// alert, so it is never stored twice from here.
		LocalInteraccionesDataSource lintDS = new LocalInteraccionesDataSource(getActivity());
		lintDS.open();
		LocalInteraccion localInteraccion = lintDS.getLocalInteraccion(pa.getId(), 0);
		lintDS.close();
		
		if(localInteraccion == null){
			
			boolean esAemps = true;
	    	String paisOrigen = pa.getPaisOrigen();
			// Ingredients whose origin country is MX, CO or BR are not added; an alert is shown
			// instead.
			if(paisOrigen.equals("MX") || paisOrigen.equals("CO") || paisOrigen.equals("BR")){
	    		esAemps = false;
	    	}
	    	//Si el principio activo es de AEMPS
			if(esAemps == true){
				// The record is stored before navigating, so the interactions screen opened next
				// already lists this ingredient.
				gestionarInterracciones();		
				//goToInteracciones
				String gotoSeccion="idoctus://interacciones";
				callbackNavigation.loadAccion(gotoSeccion, null);

			//Si es de México, Colombia o Brasil
			}else{ 

				lanzarAlertaMX("principio activo");

			}			
		
		}else{
			Utils.alerta(R.string.ID_2120_añadido_interacciones, getActivity());
		}		

	}
	
	/**
	 * The given type word is inserted into a string resource, and the only button simply closes
	 * the dialog.
	 */
	public void lanzarAlertaMX(String tipo) {
         String message = String.format(getResources().getString(R.string.ID_3400_alerta_elemento_no_aemps),tipo) ;

         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle(R.string.ID_0000_aviso)
                .setMessage(message)              
                .setPositiveButton(R.string.ID_0000_aceptar,new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                		// Hacer nada
                   }
                });                    
         builder.show();
         
         
 }
	
	/**
	 * Turns the ingredient into a local interaction record. When tipoVinculante is 1 it stores one
	 * extra record for each component ingredient of the linked medication; when it is 0 it uses
	 * the ingredient alone. Then it stores the main record and computes results against the other
	 * stored records.
	 */
	private void gestionarInterracciones(){
		
		LocalInteraccionesDataSource lintDS = new LocalInteraccionesDataSource(getActivity());
		lintDS.open();
		LocalInteraccion localInteraccion = PrincipioActivo.toLocalInteracion(pa);
		
		ArrayList<PrincipioActivo> paList = null;
		
		//Si la interacción es de tipo medicamento (1), extraemos sus principios activos
		if(localInteraccion.getTipoVinculante()==1){
			
			MedicamentDataSource medDS = new MedicamentDataSource(getActivity());
			medDS.open();
			ArrayList<PrincipioActivo> interactions = medDS.getPrincipiosActivosMedicamentoParaInteracciones(localInteraccion.getIdMedicamento());
			medDS.close();
			
			//Ponemos el subtitulo al localInteraccion
			String subtitulo = "";
			// Null components are skipped, and the names of the others are joined with ", " as the
			// record's subtitle, so components X and Y give "X, Y".
			int i = 1;
			paList = new ArrayList<>();
			for(PrincipioActivo inter: interactions){
				if(inter!=null){
					paList.add(inter);
					if(i>1){
						subtitulo += ", " + inter.getNombre();
					}else{
						subtitulo = inter.getNombre();
					}
					i++;
				}
				
			}
			localInteraccion.setSubTexto(subtitulo);
			
			// Inside this loop, pa is the loop variable for each component, not the fragment's
			// field.
			for(PrincipioActivo pa: paList){
				LocalInteraccion interaccion = LocalInteraccion.toLocalInteracion(localInteraccion, pa);
				lintDS.storeLocalInteraccion(interaccion);
			}
			
		}else if(localInteraccion.getTipoVinculante()==0){
			paList = new ArrayList<>();
			PrincipioActivo pan = new PrincipioActivo();
			pan.setId(localInteraccion.getIdPa());
			paList.add(pan);
		}
		
		
		lintDS.storeLocalInteraccion(localInteraccion);
		
		// This connection is closed before calculoInteracciones opens its own.
		lintDS.close();
		
		calculoInteracciones(localInteraccion, paList);
		
		
	}

	
	/**
	 * Loads every stored record except those sharing this medication or ingredient id. For each
	 * pair of stored record and component it looks up an interaction, and only the first match of
	 * each pair is stored as a result. With two stored records and one component, that makes two
	 * lookups and at most two results.
	 */
	private void calculoInteracciones(LocalInteraccion li, ArrayList<PrincipioActivo> paList){
		
		LocalInteraccionesDataSource lintDS = new LocalInteraccionesDataSource(getActivity());
		lintDS.open();
		ArrayList<LocalInteraccion> linteracciones = null;

		//De cara a obtener las interacciones del medicamento, sacamos las interacciones
		//en funcion de si es un principio activo o un medicamento
		if(li.getTipoVinculante() == 1){			
			linteracciones = lintDS.getLocalInteraccionesExcludeIdMed(li.getIdMedicamento());
		}else if(li.getTipoVinculante() == 0){
			linteracciones = lintDS.getLocalInteraccionesExcludeIdPa(li.getIdPa());

		}
				
		InteraccionesDataSource intDS = new InteraccionesDataSource(getActivity());
		intDS.open();
		for(LocalInteraccion localInt:linteracciones){
			// As above, pa here is each component from paList and shadows the field.
			for(PrincipioActivo pa: paList){
				ArrayList<InteraccionPrincipioActivo> iList = intDS.getInteraccionPrincipioActivo(pa.getId(), localInt.getIdPa());
				if(iList!=null && iList.size()>0){
					LocalInteraccionResultado resultado = new LocalInteraccionResultado();
					resultado.setInteraccion(iList.get(0).getId());
					resultado.setSeveridad(iList.get(0).getSeveridad());
					//Usamos el texto de la interacción local y el nombre del PA como subtexto
					resultado.setTexto1(li.getTexto());
					resultado.setSubtexto1(pa.getNombre());
					resultado.setTexto2(localInt.getTexto());
					resultado.setSubtexto2(localInt.getSubTexto());

					// Results are tied to the medication id for medication records and to the
					// ingredient id otherwise.
					if(li.getTipoVinculante()==1){
						resultado.setId_vinculante(li.getIdMedicamento());
					}else{
						resultado.setId_vinculante(li.getIdPa());
					}
					lintDS.storeInteraccionesResultado(resultado);
				}
			}
			
		}
		intDS.close();
		lintDS.close();
		
	}
	
	
	/**
	 * Builds the list shown on the interactions results screen. It starts with an optional section
	 * marker row (cabeceraLista 1). For users outside "ES" who have results, a header row with
	 * cabeceraLista 3 follows, then one row per interaction. With neither results nor section
	 * text, the no-info screen opens with the ingredient's origin country.
	 */
	private void setInteraccionesPA(int idPA){
		
		final String modulo = ((IdoctusActivity) getActivity()).getModulo();
		
		//Extraemos el texto del epigrafe de interacciones del principio activo
		LocalInteraccionResultado epigrafe = getTextoEpigrafePA(idPA, Epigrafe.EPI_INTERACCIONES);
		
		//Lanzamos consulta para multiples interacciones
		InteraccionesDataSource intdt = new InteraccionesDataSource(getActivity());
		intdt.open();
		ArrayList<InteraccionPrincipioActivo> resultados = intdt.getAllInteraccionesPrincipioActivo(idPA);
		intdt.close();
		
		//Si no existen interacciones ni epigrafes lanzamos la alerta
		if((resultados == null || resultados.size() == 0) && epigrafe==null){
			navigation.goInteraccionesNoInfoActivity(pa.getPaisOrigen(), modulo);
		}else{

			
			//Creamos la lista final
			ArrayList<LocalInteraccionResultado> localInteracciones = new ArrayList<>();
			//Añadimos el texto del epigrafe
			if(epigrafe!=null) localInteracciones.add(epigrafe);
			
			if(!SettingsConstants.getCountryUser(getActivity()).equals("ES") && resultados.size()>0){
				LocalInteraccionResultado lir = new LocalInteraccionResultado();
				lir.setSeveridad(-1);
				lir.setId_vinculante(pa.getId());
				lir.setCabeceraLista(3);
				localInteracciones.add(lir);
			}
			
			for(InteraccionPrincipioActivo item:resultados){
				LocalInteraccionResultado rslt = new LocalInteraccionResultado();
				rslt.setInteraccion(item.getId());
				rslt.setSeveridad(item.getSeveridad());
				rslt.setTexto1(item.getPaNombre1());
				rslt.setTexto2(item.getPaNombre());

				localInteracciones.add(rslt);
			}
			
			navigation.goMedicamentoInteraccionesResultsActivity(idPA,false,localInteracciones,modulo);
		}		
		
	}
	
	/**
	 * Only checks whether the ingredient has text for that section; the text itself is not copied.
	 * It returns a marker row with severity -1 and cabeceraLista 1, or null when there is no text.
	 */
	private LocalInteraccionResultado getTextoEpigrafePA(int paId, int idEpigrafe){
		
		EpigrafeDataSource ePS = new EpigrafeDataSource(getActivity());
		ePS.open();
		ArrayList<String> epigrafes = ePS.getTextoEpigrafePa(paId, idEpigrafe);
		ePS.close();
		
		LocalInteraccionResultado localInteraccion = null;
		
		if(epigrafes!=null && epigrafes.size()>0){
				localInteraccion = new LocalInteraccionResultado();
				localInteraccion.setSeveridad(-1);
				localInteraccion.setId_vinculante(pa.getId());
				localInteraccion.setCabeceraLista(1);
		}
		
		return localInteraccion;
	}

	/************************T MENU CABECERA ***********************************/

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from earlier inflations do not remain beside the
        // favourite menu.
        menu.clear();
		inflater.inflate(R.menu.menu_home_favoritos, menu);
		// Favourite state is read again each time the menu is built, so a change made elsewhere
		// shows on return.
		isFav = thisIsFavorito();
		if(isFav){
			MenuItem menu_fav = menu.findItem(R.id.menu_favoritos);
			menu_fav.setIcon(R.drawable.ic_menu_favorito_activo);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Any exception while reading favourites is treated as not favourite.
	 */
	private boolean thisIsFavorito(){
		boolean result;
		try {
			FavoritosDataSource fDS = new FavoritosDataSource(getActivity());
			fDS.open();
			Favorito item = fDS.getFavoritoMarkByTipoId(PA,pa.getId());
			fDS.close();
			
			if(item==null){
				result = false;
			}else{
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}		
				
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Turning the favourite off sets its flag to 0. Turning it on creates the record if none
		// exists, or sets the flag back to 1. Either way the local database changes first, then
		// the icon, the analytics event and the bookmark or unbookmark REST call.
		if(item.getItemId()==R.id.menu_favoritos){

			FavoritosDataSource fDS = new FavoritosDataSource(getActivity());
			fDS.open();
			if(isFav){
				isFav = false;
				fDS.updateFavorito(pa.getId(), PA, 0);
			
				item.setIcon(R.drawable.ic_menu_favorito);
				analytics.sendTrazaFavAnalytics(String.valueOf(pa.getId()), "PA", 0);
				
				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(pa.getId()));
				params.put("type", PA);
				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), params);
			}else{
				isFav = true;
				Favorito itemFav = fDS.getFavoritoByTipoId(PA, pa.getId());
				if(itemFav==null){
					Favorito f = new Favorito();
					f.setId_contenido(pa.getId());
					f.setIsOn(1);
					f.setSeccion(PA);
					f.setTimestamp(System.currentTimeMillis());
					f.setTipoContenido(PA);
					f.setTitulo(pa.getNombre());
		    		try {
		        		PackageInfo packageInfo;
						// The app's version code is stored with a new favourite; if the package
						// lookup fails, a fixed fallback value is stored instead.
						packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
						f.setVersion(packageInfo.versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						LogIdoctus.e(TAG, "error");
						f.setVersion(89);
					}

					fDS.createFavorito(f);
				}else{
					fDS.updateFavorito(pa.getId(), PA, 1);
				}
				
				item.setIcon(R.drawable.ic_menu_favorito_activo);
				analytics.sendTrazaFavAnalytics(String.valueOf(pa.getId()), "PA", 1);
				
				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(pa.getId()));
				params.put("type", PA);
				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), params);
			}
			
			fDS.close();
			
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	
	/************************FIN MENU CABECERA *********************************/

	private void gestionAdvertencias() {
	}
}
