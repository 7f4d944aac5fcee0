/*
 * Builds one calculator's screens. In the calculator section it sorts a systolic and diastolic
 * pressure pair into bands. Once a risk-factor or process group has been opened, it crosses that
 * band with counts from switches to pick a risk text, a recommendation and a background.
 * onCreateView picks the layout from a section index: the calculator form, a menu of info buttons,
 * text pages built from string ids, or a local HTML page in a WebView. calcularIfDatos reads every
 * control again on each call and rewrites the result views, so results keep no state apart from
 * the views. Header buttons keep their expanded state in the activated flag and record in their
 * tag that they have been opened; each collapsible group must sit right after its header in the
 * same parent.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Passes CALCULADORA.HTADGCO to the base class, which links this fragment to that calculator for
 * getCalculadora() and navigation.
 */
public class STWFragmentHTADGCO extends STWFragmentBase {
	
	private static final String TAG = "STWFragmentHTADGCO";
	/**
	 * Debug switch; every Log.d call in this class is guarded by it, so with false only the error
	 * and info logs are written.
	 */
	private static final boolean D = false;
	
	/**
	 * The three result text views exist only in the calculator layout, so they stay null in every
	 * other section.
	 */
	private TextView tx_clasificacion;
	private TextView tx_riesgo;
	private TextView tx_recomendacion;
	
	/**
	 * Header buttons for the three collapsible groups; each one controls the view placed right
	 * after it in its parent.
	 */
	private Button desplegableClasificacion;
	private Button desplegableRiesgo;
	private Button desplegableProcesos;
	
	/**
	 * Varón and mujer are kept mutually exclusive by their listeners, so at most one of them adds
	 * to the risk-factor count.
	 */
	private STWSwitchSiNoCustom switchVaron;
	private STWSwitchSiNoCustom switchMujer;
	private STWSwitchSiNoCustom switchTabaquismo;
	private STWSwitchSiNoCustom switchAntecedentes;
	private STWSwitchSiNoCustom switchDislipemia;
	private STWSwitchSiNoCustom switchEnfermedadCardio;
	private STWSwitchSiNoCustom switchEnfermedadRenal;
	/**
	 * Pressure inputs; getDatoFloat() returns null while no value is available, and that blocks
	 * the whole classification.
	 */
	private STWCompound compoundSistolica;
	private STWCompound compoundDiastolica;
	private STWSwitchSiNoCustom switchCardiopatia;
	private STWSwitchSiNoCustom switchDiabetes;
	private STWSwitchSiNoCustom switchVasculopatia;
	private STWSwitchSiNoCustom switchHipertrofia;
	private STWSwitchSiNoCustom switchMicroalbuminuria;
	private STWSwitchSiNoCustom switchEngrosamiento;
	private STWSwitchSiNoCustom switchRetinopatia;
	
	public STWFragmentHTADGCO() {
		super(CALCULADORA.HTADGCO);
	}
	
	/**
	 * Stores the section as its enum ordinal, so a saved argument depends on SECCIONES keeping its
	 * declaration order. A null section leaves the fragment with no arguments at all.
	 */
	public static STWFragmentHTADGCO newInstance(SECCIONES seccionMostrando){
		
		STWFragmentHTADGCO f = new STWFragmentHTADGCO();
		
		if(seccionMostrando!=null){
			// Guardo el argumento
			Bundle args = new Bundle();
			args.putInt ("stw_arg_seccion_mostrando", seccionMostrando.ordinal());
			f.setArguments(args);
		}

		return f;	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View toret = null;
		
		// Clears the host container before inflating, so nothing from a previously shown section
		// stays on screen.
		container.removeAllViews();
		
		SECCIONES seccionMostrando = null;
		try{
			// Turns the stored ordinal back into a section; a negative or too-large index throws
			// and falls back to the calculator section.
			seccionMostrando = SECCIONES.values()[getSeccionActual()];
		}catch (IndexOutOfBoundsException e) {
			// No se ha encontrado la sección especificada
			Log.e(TAG, "Secci\ufffdn solicitada no encontrada en el enum de secciones. Se recupera la secci\ufffdn por defecto");
			seccionMostrando = SECCIONES.CALCULADORA;
		}

		// Título y párrafos de las secciones de más información
		Integer idTituloCAM = null;
		// Stays empty unless a text info section sets a title below; idTituloCAM being non-null is
		// what later fills this layout.
		int[] idParrafosTituloCAM = new int[]{};
		
		switch(seccionMostrando){
			case CALCULADORA:
				// Each section says whether orientation is forced; only the WebView section passes
				// true.
				callbackNavigation.setOrientacionForzada(false);
				toret = inflater.inflate(R.layout.stw_calculadora_htadgco, container,false);
				
				// The results area has to be wired before calcularIfDatos runs at the end of this
				// method, because that method writes to tx_resultadoPlaceholder.
				asignarControlesResultados(toret);
				
				tx_clasificacion = (TextView) toret.findViewById(R.id.htadgco_result_1);
				tx_riesgo = (TextView) toret.findViewById(R.id.htadgco_result_2);
				tx_recomendacion = (TextView) toret.findViewById(R.id.htadgco_result_3);
				
				
				desplegableClasificacion = (Button) toret.findViewById(R.id.stw_htadgco_desplegable1);
				desplegableRiesgo = (Button) toret.findViewById(R.id.stw_htadgco_desplegable2);
				desplegableProcesos = (Button) toret.findViewById(R.id.stw_htadgco_desplegable3);

				
				switchVaron = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_riesgo_varon);
				// Each control joins the inherited controles list; the loop at the end walks this
				// list to attach focus listeners to the compounds.
				controles.add(switchVaron);
				
				switchMujer = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_riesgo_mujer);
				controles.add(switchMujer);
				
				switchTabaquismo = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_riesgo_tabaquismo);
				controles.add(switchTabaquismo);
				
				switchAntecedentes = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_riesgo_antecedentes);
				controles.add(switchAntecedentes);
				
				switchDislipemia = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_riesgo_dislipemia);
				controles.add(switchDislipemia);

				switchDiabetes = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_diabetes);
				controles.add(switchDiabetes);

				switchMicroalbuminuria = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_microalbuminuria);
				controles.add(switchMicroalbuminuria);
				
				switchHipertrofia = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_hipertrofia);
				controles.add(switchHipertrofia);

				switchEngrosamiento = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_engrosamiento);
				controles.add(switchEngrosamiento);
				
				switchEnfermedadCardio = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_enfermedad_cardio);
				controles.add(switchEnfermedadCardio);

				switchCardiopatia = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_cardiopatia);
				controles.add(switchCardiopatia);
				
				switchEnfermedadRenal = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_enfermedad_renal);
				controles.add(switchEnfermedadRenal);
				
				switchVasculopatia = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_vasculopatia);
				controles.add(switchVasculopatia);
				
				switchRetinopatia = (STWSwitchSiNoCustom) toret.findViewById(R.id.stw_switch_proc_retinopatia);
				controles.add(switchRetinopatia);	
				
				
				compoundSistolica = (STWCompound) toret.findViewById(R.id.stw_htadgco_compound_sistolica);
				// Each compound is given this fragment as callback and min/max warning limits from
				// STWConstantes; the second and fourth arguments are passed as null.
				compoundSistolica.setFragmentCallback(this);
				// Valores warnings de la sistolica
				compoundSistolica.
					setValoresWarning(STWConstantes.getCte_warning_min_tas(), null, 
									  STWConstantes.getCte_warning_max_tas(), null);
				controles.add(compoundSistolica);	
				
				compoundDiastolica = (STWCompound) toret.findViewById(R.id.stw_htadgco_compound_diastolica);
				compoundDiastolica.setFragmentCallback(this);
				compoundDiastolica.
					setValoresWarning(STWConstantes.getCte_warning_min_tad(), null, 
									  STWConstantes.getCte_warning_max_tad(), null);
				controles.add(compoundDiastolica);				
				
				
				// Turning varón on clears mujer and the reverse; switching one off leaves the
				// other as it is. A recalculation follows either way.
				switchVaron.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(D) Log.d(TAG, "Compound button Riesgo Varon está ahora "+ isChecked);
						if(isChecked){
							switchMujer.setChecked(!isChecked);
						}
						calcularIfDatos();					
					}
				});
				
				switchMujer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(D) Log.d(TAG, "Compound button Mujer está ahora "+ isChecked);
						if(isChecked){
							switchVaron.setChecked(!isChecked);
						}
						calcularIfDatos();					
					}
				});
				
				// All the other switches share the inherited listenerCheckedChange instead of
				// their own handlers.
				switchTabaquismo.setOnCheckedChangeListener(listenerCheckedChange);
				switchAntecedentes.setOnCheckedChangeListener(listenerCheckedChange);
				switchDislipemia.setOnCheckedChangeListener(listenerCheckedChange);
				
				
				switchDiabetes.setOnCheckedChangeListener(listenerCheckedChange);
				switchMicroalbuminuria.setOnCheckedChangeListener(listenerCheckedChange);
				switchHipertrofia.setOnCheckedChangeListener(listenerCheckedChange);
				switchEngrosamiento.setOnCheckedChangeListener(listenerCheckedChange);
				switchEnfermedadCardio.setOnCheckedChangeListener(listenerCheckedChange);
				switchCardiopatia.setOnCheckedChangeListener(listenerCheckedChange);
				switchEnfermedadRenal.setOnCheckedChangeListener(listenerCheckedChange);
				switchVasculopatia.setOnCheckedChangeListener(listenerCheckedChange);
				switchRetinopatia.setOnCheckedChangeListener(listenerCheckedChange);
				
				desplegableClasificacion.setOnClickListener(listenerToggleDesplegables);
				desplegableRiesgo.setOnClickListener(listenerToggleDesplegables);
				desplegableProcesos.setOnClickListener(listenerToggleDesplegables);
				
				// Starting state: only the classification group is expanded. The risk and process
				// headers are hidden until calcularIfDatos shows them for in-range data.
				desplegableClasificacion.setActivated(true);
				desplegableRiesgo.setActivated(false);
				desplegableProcesos.setActivated(false);
				mostrarGrupoDesplegable(desplegableClasificacion);
				ocultarGrupoDesplegable(desplegableRiesgo);
				ocultarGrupoDesplegable(desplegableProcesos);
				
				
				// Only STWCompound controls get the focus-lost listener; the switches already
				// react through their checked-change listeners.
				for(STWControl control:controles){
					if(control instanceof STWCompound){
						STWCompound compound = (STWCompound) control;
						compound.setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
					}
				}
							
				break;
			// Página de información sobre la calculadora
			case INFO_MENU:
				// Menu page: each button holds the target section's ordinal as a text tag, which
				// navegarListener parses.
				callbackNavigation.setOrientacionForzada(false);
				toret= inflater.inflate(R.layout.stw_masinfo_menu, container,false);
				
				// Asigno los listener a los botones del menú
				Button btnInfoDefinicion = 	(Button)toret.findViewById(R.id.btn_masinfo_defiinicio);
				Button btnInfoParaQueSeUsa = 	(Button)toret.findViewById(R.id.btn_masinfo_paraque);
				Button btnInfoEnQueSeBasa = 	(Button)toret.findViewById(R.id.btn_masinfo_enque);
				Button btnInfoInterpretacion = 	(Button) toret.findViewById(R.id.btn_masinfo_intepretacion);
				Button btnInfoBibliografia = 	(Button)toret.findViewById(R.id.btn_masinfo_bibliografia);
				
				// The interpretation button's wrapper is hidden and gets no listener, so that
				// entry can't be reached from this menu.
				LinearLayout wrapperIntepretacion = (LinearLayout)btnInfoInterpretacion.getParent();
				wrapperIntepretacion.setVisibility(View.GONE);

				// Este listener para navegar a cualquiera de las secciones del manual compartido por el menú
				View.OnClickListener navegarListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							String extra = (String)v.getTag() ;
							// Tag text "3", for example, becomes SECCIONES.values()[3]; bad or
							// out-of-range tags are only logged when D is true, and nothing
							// happens.
							Integer numero = Integer.valueOf(extra);	
							if(numero!=null){
								SECCIONES seccion = SECCIONES.values()[numero];
								callbackNavigation.navegarA(getCalculadora(), seccion);
							}else{
								if(D) Log.d(STWFragmentHTADGCO.TAG, "Botón con tag nulo");
							}
						}catch (NullPointerException e) {
							if(D) Log.d(STWFragmentHTADGCO.TAG, "Botón con tag nulo");
						}catch (NumberFormatException e) {
							if(D) Log.d(STWFragmentHTADGCO.TAG, "Botón con tag que no se puede parsear como número");
						}catch (IndexOutOfBoundsException e) {
							if(D) Log.d(STWFragmentHTADGCO.TAG, "Botón con tag que no aciende a ninguna sección de las calculadoras");
						}
					}
				};
				
				btnInfoDefinicion.setOnClickListener(navegarListener);
				btnInfoParaQueSeUsa.setOnClickListener(navegarListener);
				btnInfoEnQueSeBasa.setOnClickListener(navegarListener);
				btnInfoBibliografia.setOnClickListener(navegarListener);
				
				break;
			case INFO_DEFINICION:
				callbackNavigation.setOrientacionForzada(false);
				toret = inflater.inflate(R.layout.stw_masinfo_item, container,false);
				
				// Text info sections only choose a title and paragraph string ids here; the views
				// are filled after the switch, once the shared navigator is set up.
				idTituloCAM = R.string.stw_masinfo_definicion;
				idParrafosTituloCAM = new int[]{R.string.stw_htadgco_info_definicion_p1};
				
				break;
			case INFO_PARA_QUE_SE_USA:
				callbackNavigation.setOrientacionForzada(false);
				toret = inflater.inflate(R.layout.stw_masinfo_item, container,false);

				idTituloCAM = R.string.stw_masinfo_paraque;
				idParrafosTituloCAM = new int[]{
						R.string.stw_htadgco_info_paraque_p1, 
						R.string.stw_htadgco_info_paraque_p2};
				
				break;
			case INFO_EN_QUE_SE_BASA:
				// The "en qué se basa" page forces orientation and shows a bundled HTML asset,
				// zoomable and fitted to the screen width.
				callbackNavigation.setOrientacionForzada(true);

				toret = inflater.inflate(R.layout.stw_webview_embedded, container,false);

				WebView webView = (WebView) toret.findViewById(R.id.webview);

		        webView.setWebChromeClient(new WebChromeClient());
		        
		        WebSettings webSettings = webView.getSettings();
		        
	            webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
	            webSettings.setSupportZoom(true);               
	            webSettings.setBuiltInZoomControls(true);
	            // Clears the WebView cache before loading, so the asset is read fresh each time.
	            webView.clearCache(true);
	            webView.loadUrl("file:///android_asset/html/htadgco/STW_hta_dgco_enquesebasa.html");

				break;
			case INFO_BIBLIOGRAFIA:
				callbackNavigation.setOrientacionForzada(false);
				toret = inflater.inflate(R.layout.stw_masinfo_item, container,false);
				
				idTituloCAM = R.string.stw_masinfo_bibliografia;
				idParrafosTituloCAM = new int[]{
						R.string.stw_htadgco_info_bibliografia_p1, 
						R.string.stw_htadgco_info_bibliografia_p2}; 
				
				break;
			default:
				break;
		
		
		}

		// Navigator controls are set for every section, including the calculator, with the same
		// left and right labels.
		asignarControlesNavigator(toret, seccionMostrando);
		
		// Se rellenan los navigators con la información apropiada de la calculadora
		if(navigatorMid!=null){
			// No aparece el botón del medio en ninguna de las secciones de la calculadora
			navigatorMid.setVisibility(View.GONE);
		}
		if(navigatorLeft!=null){
			navigatorLeft.setText(R.string.stw_htadgco_anchor_left_navigator);
		}
		if(navigatorRight!=null){
			navigatorRight.setText(R.string.stw_htadgco_anchor_right_navigator);
		}
		
		// En caso de que se haya seleccionado una sección de mas info se inflan los títulos y párrafos en este punto
		if(idTituloCAM!=null){
			
			// Asigno el título de esta sección
			TextView tvTilePantalla = (TextView) toret.findViewById(R.id.masinfo_item_title);
			// Asigno los párrafos con info al layout
			LinearLayout ll_parrafos = (LinearLayout)toret.findViewById(R.id.masinfo_paragraph_container);
			
			// Fills the single title view, then inflates one paragraph view per string id in the
			// given order.
			tvTilePantalla.setText(idTituloCAM.intValue());
			
			int i; 
			int len = idParrafosTituloCAM.length;
			for(i=0; i<len; i++){
				int idParrafo = idParrafosTituloCAM[i];
				// Inflated with attachToRoot false to get the container's layout params, so it has
				// to be added explicitly afterwards.
				TextView parrafo = (TextView)inflater.inflate(R.layout.stw_masinfo_item_paragraph, ll_parrafos,false);
				AddLiksToTextViews(parrafo, idParrafo);
				ll_parrafos.addView(parrafo);
			}
		}
		
		// Traza sobre el estado guardado del fragment
		if(savedInstanceState==null){
			Log.i(STWFragmentHTADGCO.TAG, "Fragment recreado con savedInstance no nula");
		}
		
		// The custom font is applied after all views, including the dynamic paragraphs, have been
		// added, so the whole tree gets it.
		STWFontManager.setTipoFuente(toret, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

		// Only the calculator layout has the result views and controls that calcularIfDatos reads,
		// so it runs only for that section. It shows any result already available from restored
		// control values.
		if(seccionMostrando.equals(SECCIONES.CALCULADORA)){
			// Se resuelve el posible cálculo si ya se tuvieran datos
			calcularIfDatos();
		}
		return toret;
	}
	
	/**
	 * Runs on every input change. It reads all controls from scratch, classifies the pressure
	 * pair, computes risk only after a risk or process group has been opened, then shows or hides
	 * each result row.
	 */
	@Override
	public void calcularIfDatos() {
		// The placeholder text is reset to "more data needed" on each call, so a previous warning
		// doesn't stay after the inputs change.
		tx_resultadoPlaceholder.setText(getString(R.string.stw_resultado_mas_datos));
		
		// Si hay algún warning activo no calculo el resultado
		View focus = getActivity().getCurrentFocus();
		// Leaves early, changing nothing but the placeholder text, when the focused view is an
		// EditText directly inside an STWCompound whose validarWarnings() returns true.
		if(focus!=null 
			// Entro en la condición si se trata de un EditText
			&& focus instanceof EditText
			// PRecondción para entrar en el if siguiente
			&& focus.getParent()!=null	
			// Si el EditText está dentro de algún STW Compound y está activo éste
			&& focus.getParent() instanceof STWCompound
			// Valido el compound
			&& ((STWCompound)focus.getParent()).validarWarnings()
				){
			return;
		}else{	
			
			// Switches to the missing-data view first; only a non-null result later switches to
			// the results view.
			super.showVisualizacionFaltanDatos();
			
			// Comienza el cálculo con los datos
			Float sistolica = compoundSistolica.getDatoFloat();
			Float diastolica = compoundDiastolica.getDatoFloat();
			int indiceFinalRiesgo = 0;
			int indiceFinalClasificacion = 0;
			String resultClasificacion = null;
			String resultRiesgo = null;
			String resultRecomendacion = null;
			// Both pressures are required. With one missing, the risk and process headers are
			// shown and no result is produced.
			if( sistolica!=null && diastolica!=null){	
				indiceFinalRiesgo = 3;
				indiceFinalClasificacion = 3;
				// Cálculo del riesgo
				boolean hayRango = false;
				
				// Puede ser que la tad sea mayor que la tas (no procede)
				// Mensaje de que la tad no puede ser mayor que la tas
				if(diastolica>sistolica){
					// When diastolic is above systolic, only the warning text is set. hayRango
					// stays false and all results stay null, so the risk groups get hidden and the
					// result rows aren't touched.
					tx_resultadoPlaceholder.setText(this.getString(R.string.stw_htadgco_warning_tas_tad));
				}
				// Caso en que no se esté en lo que podemos llamar rango de hta
				else if((sistolica<STWConstantes.getCte_hta_sistolica_min_normal())
						|| (diastolica<STWConstantes.getCte_hta_diastolica_min_normal())
				){
					// Below the normal minimums from STWConstantes, only the classification text
					// is produced and the risk groups are hidden.
					hayRango = false;
					resultClasificacion = this.getString(R.string.stw_htadgco_res_clasi0);					
				}
				// Se clasifica la presión arterial según los umbrales de tas y tad
				else{
					hayRango = true;
					// Bands are tested from highest down and either pressure can lift the band.
					// Example: 150/112 gives clasi6, index 5, because 112 >= 110. Example: 135/92
					// gives clasi4, index 3, because 92 >= 90.
					if( (sistolica>=180.0F) 
						||
						(diastolica>=110.0F)
					){
						resultClasificacion = this.getString(R.string.stw_htadgco_res_clasi6);
						indiceFinalClasificacion = 5;
					}else if( (sistolica>=160.0F) 
							||
							(diastolica>=100.0F)
					){
						resultClasificacion = this.getString(R.string.stw_htadgco_res_clasi5);
						indiceFinalClasificacion = 4;
					}else if( (sistolica>=140.0F) 
							||
							(diastolica>=90.0F)
					){
						resultClasificacion = this.getString(R.string.stw_htadgco_res_clasi4);
						indiceFinalClasificacion = 3;
					}else if( (sistolica>=130.0F)
							||
							(diastolica>=85.0F)
					){
						resultClasificacion = this.getString(R.string.stw_htadgco_res_clasi3);
						indiceFinalClasificacion = 2;
					}else if( (sistolica>=120.0F)
							||
							(diastolica>=80.0F)
					){
						resultClasificacion = this.getString(R.string.stw_htadgco_res_clasi2);
						indiceFinalClasificacion = 1;
					}else{
						// Último caso es el de la p/a normal
						hayRango = false;
						// The lowest band gives index 0 and turns hayRango off, so within hayRango
						// the index always falls between 1 and 5.
						resultClasificacion = this.getString(R.string.stw_htadgco_res_clasi1);
						indiceFinalClasificacion = 0;
					}
				}
				
				// In-range classifications show the risk and process headers; each group's content
				// is visible only if its header is still activated.
				if(hayRango){
					// Se muestran los desplegables 2 y 3 de la aplicación
					mostrarGrupoDesplegable(desplegableRiesgo);
					mostrarGrupoDesplegable(desplegableProcesos);
					
					// Solo se calcula el riesgo si ya se ha desplegado alguno de los grupos de factores de riesgo o procesos
					boolean riesgoDesplegado = desplegableRiesgo.getTag()!=null && desplegableRiesgo.getTag() instanceof Boolean 
												&& (Boolean)desplegableRiesgo.getTag();
					// The tag is TRUE only after toggleDesplegar has expanded that header. Within
					// this class nothing sets it back, so once a group is opened, later calls keep
					// computing risk.
					boolean procesosDesplegado = desplegableProcesos.getTag()!=null && desplegableProcesos.getTag() instanceof Boolean 
												&& (Boolean)desplegableProcesos.getTag();
					// Si no está desplegado alguno de los grupos de controles no se ha consultado todavía
					// el número de factores de riesgo
					if(riesgoDesplegado||procesosDesplegado){

						// Four tallies feed the risk matrix: general risk factors, target-organ
						// conditions, a diabetes flag and subclinical findings.
						int factoresRiesgo = 0;
						int danioOrgano = 0;
						boolean diabetes = false;
						int danioSubclinico = 0;

						// Se cuentan los factores de riesgo y procesos en curso
						if(switchVaron.isChecked()) 					{factoresRiesgo++;}
	
						// Varón and mujer each count as one factor; their listeners keep at most
						// one of them on.
						if(switchMujer.isChecked()) 					{factoresRiesgo++;}
	
						if(switchTabaquismo.isChecked()) 				{factoresRiesgo++;}
	
						if(switchAntecedentes.isChecked()) 				{factoresRiesgo++;}
	
						if(switchDislipemia.isChecked()) 				{factoresRiesgo++;}					
	
						if(switchEnfermedadCardio.isChecked()) 			{danioOrgano++;}
	
						if(switchCardiopatia.isChecked()) 				{danioOrgano++;}
	
						if(switchEnfermedadRenal.isChecked()) 			{danioOrgano++;}
						
						if(switchVasculopatia.isChecked()) 				{danioOrgano++;}
	
						if(switchRetinopatia.isChecked()) 				{danioOrgano++;}		
						
						if(switchDiabetes.isChecked()) 					{diabetes = true;}
	
						if(switchHipertrofia.isChecked()) 				{danioSubclinico++;}
	
						if(switchEngrosamiento.isChecked()) 			{danioSubclinico++;}
					
						if(switchMicroalbuminuria.isChecked()) 			{danioSubclinico++;}												
													
						// INICIO Comienza la selección del resultado del riesgo en función de todas estas variables
						
						// Primero el caso sin factores de riesgo, diabetes ni daño orgánico
						if( (factoresRiesgo==0)
							&&(danioOrgano==0)
							&&(diabetes==false)
							&&(danioSubclinico==0)
						){
							// No factors of any kind: bands 1 and 2 give riesgo1; band 3 gives
							// riesgo2; band 4 gives riesgo3; band 5 gives riesgo4.
							switch(indiceFinalClasificacion){
							// Riesgo bajo
								case 1:
									indiceFinalRiesgo = 1;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo1);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom1);
								break;
								// Riesgo bajo
								case 2:
									indiceFinalRiesgo = 1;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo1);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom1);
								break;
								// Riesgo medio
								case 3:
									indiceFinalRiesgo = 2;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo2);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom2);
								break;
								// Riesgo alto
								case 4:
									indiceFinalRiesgo = 3;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo3);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom2);
								break;
								// Riesgo muy alto
								case 5:
									indiceFinalRiesgo = 4;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo4);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom3);
								break;
							}
							
						}else if( ((factoresRiesgo==1) || (factoresRiesgo==2) ) 		// 1 o 2 FR
								  && (danioOrgano==0)
								  && (danioSubclinico==0)
								  && (diabetes==false)
						){
							// One or two general factors only. Example: 165/95 is band 4; with
							// tabaquismo alone this gives riesgo3, recom3 and risk index 3. Note
							// that bands 1 and 2 set index 1 while showing riesgo2.
							switch(indiceFinalClasificacion){
								// Riesgo medio
								case 1:
									indiceFinalRiesgo = 1;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo2);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom2);
								break;
								// Riesgo medio
								case 2:
									indiceFinalRiesgo = 1;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo2);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom2);
								break;
								// Riesgo alto
								case 3:
									indiceFinalRiesgo = 3;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo3);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom3);
								break;
								// Riesgo alto
								case 4:
									indiceFinalRiesgo = 3;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo3);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom3);
								break;
								// Riesgo muy alto
								case 5:
									indiceFinalRiesgo = 5;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo5);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom5);
								break;
							}
						}else if( ((factoresRiesgo>=3) || (diabetes==true) || (danioSubclinico>0) )			// 3 o más o diabetes o al menos un DAÑADO SUBCLÍNICO
								  && (danioOrgano==0)														// y sin daño de órgano diana
						){
							// Three or more factors, diabetes or any subclinical finding, with no
							// organ condition. Example: diabetes alone at 125/82 (band 1) gives
							// riesgo3 with recom2.
							switch(indiceFinalClasificacion){
								// Riesgo alto
								case 1:
									indiceFinalRiesgo = 3;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo3);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom2);
								break;
								// Riesgo muy alto
								case 2:
									indiceFinalRiesgo = 4;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo4);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom4);
								break;
								// Riesgo muy alto
								case 3:
									indiceFinalRiesgo = 4;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo4);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom4);
								break;
								// Riesgo muy alto
								case 4:
									indiceFinalRiesgo = 4;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo4);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom4);
								break;
								// Riesgo muy alto
								case 5:
									indiceFinalRiesgo = 5;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo5);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom5);
								break;
							}
						}else if(danioOrgano>0){			// Al menos 1 daño órgano diana
							// Any organ condition overrides every other count: band 1 gives
							// riesgo4, and bands 2 to 5 give riesgo5. The four branches together
							// cover every combination of counts.
							switch(indiceFinalClasificacion){
								// Riesgo muy alto
								case 1:
									indiceFinalRiesgo = 4;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo4);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom4);
								break;
								// Riesgo muy alto
								case 2:
									indiceFinalRiesgo = 5;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo5);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom5);
								break;
								// Riesgo muy alto
								case 3:
									indiceFinalRiesgo = 5;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo5);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom5);
								break;
								// Riesgo muy alto
								case 4:
									indiceFinalRiesgo = 5;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo5);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom5);
								break;
								// Riesgo muy alto
								case 5:
									indiceFinalRiesgo = 5;
									resultRiesgo = this.getString(R.string.stw_htadgco_res_riesgo5);
									resultRecomendacion = this.getString(R.string.stw_htadgco_res_recom5);
								break;
							}
						}
						// FIN Comienza la selección del resultado del riesgo en función de todas estas variables
					}
				// Se ocultan los desplegables correspondientes a si hay un caso que esté fuera de los rangos
				// en el cálculo de la clasificación
				}else{
					// Out-of-range or invalid pressures hide both headers and their groups without
					// changing their activated state, so they come back as they were.
					ocultarGrupoDesplegable(desplegableRiesgo);
					ocultarGrupoDesplegable(desplegableProcesos);
				}
				
			// Se muestran los desplegables si no se tienen todavía los datos de tensión
			}else{
				// Without both pressures the risk and process headers stay visible, so the user
				// can fill switches before entering pressures.
				mostrarGrupoDesplegable(desplegableRiesgo);
				mostrarGrupoDesplegable(desplegableProcesos);	
			}
			
			// Se muestran los resultados si se ha calculado alguno
			if( (resultClasificacion==null)
				&&(resultRiesgo==null)
				&&(resultRecomendacion==null)
			){
				// No se ha calculado nada por lo que no se muestran los campos de los resultados
			}else{
				// Se muestran todos los campos
				if(resultClasificacion==null){
					// A row whose result is null gets its parent wrapper hidden, so stale text
					// from an earlier run isn't shown. When all three are null, the rows keep
					// their earlier visibility.
					ViewGroup linearWrapper = (ViewGroup)tx_clasificacion.getParent();
					linearWrapper.setVisibility(View.GONE);
				}else{
					tx_clasificacion.setText(resultClasificacion);
					ViewGroup linearWrapper = (ViewGroup)tx_clasificacion.getParent();
					linearWrapper.setVisibility(View.VISIBLE);
				}
				if(resultRiesgo==null){
					ViewGroup linearWrapper = (ViewGroup)tx_riesgo.getParent();
					linearWrapper.setVisibility(View.GONE);
				}else{
					tx_riesgo.setText(resultRiesgo);
					ViewGroup linearWrapper = (ViewGroup)tx_riesgo.getParent();
					linearWrapper.setVisibility(View.VISIBLE);
					// The risk index chooses the background: 1 and 2 share one drawable, 3 to 5
					// have their own, and 0 falls to the default.
					switch(indiceFinalRiesgo){
						// Riesgos 1 y 2
						case 1:
							tx_riesgo.setBackgroundResource(R.drawable.bg_results_hta_riesgos1y2);
						break;
						// Riesgos 1 y 2
						case 2:
							tx_riesgo.setBackgroundResource(R.drawable.bg_results_hta_riesgos1y2);
						break;
						case 3:
							tx_riesgo.setBackgroundResource(R.drawable.bg_results_hta_riesgo3);
						break;
						case 4:
							tx_riesgo.setBackgroundResource(R.drawable.bg_results_hta_riesgo4);
						break;
						case 5:
							tx_riesgo.setBackgroundResource(R.drawable.bg_results_hta_riesgo5);
						break;
						default:
							tx_riesgo.setBackgroundResource(R.drawable.bg_results_hta);
						break;
					}
				}
				if(resultRecomendacion==null){
					ViewGroup linearWrapper = (ViewGroup)tx_recomendacion.getParent();
					linearWrapper.setVisibility(View.GONE);
				}else{
					tx_recomendacion.setText(resultRecomendacion);
					ViewGroup linearWrapper = (ViewGroup)tx_recomendacion.getParent();
					linearWrapper.setVisibility(View.VISIBLE);
				}		
				
				// Switches to the results view only when at least one result text was produced.
				super.showVisualizacionResultados();
			}
		}
		
		
	}
	
	/**
	 * Empty override; this fragment ignores results from activities it starts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/*********************************************************
	 * DINAMISMO DE LOS BOTONES DE CABECERA
	 ********************************************************/
	
	View.OnClickListener listenerToggleDesplegables = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by the three headers; the instanceof check keeps toggleDesplegar limited to
			// Button views.
			if(v instanceof Button){
				toggleDesplegar((Button)v);
			}
		}
	};	
	/**
	 * Hides the header and its following sibling group but leaves the activated flag as it is, so
	 * mostrarGrupoDesplegable can restore it later.
	 */
	private void ocultarGrupoDesplegable(Button cabecera){
	
		cabecera.setVisibility(View.GONE);
		View grupoDesplegable = findGrupoDesplegableDeCabecera(cabecera);
		grupoDesplegable.setVisibility(View.GONE);
		
	}
	/**
	 * Shows the header and sets the group's visibility straight from the activated flag, without
	 * animation.
	 */
	private void mostrarGrupoDesplegable(Button cabecera){
	
		cabecera.setVisibility(View.VISIBLE);
		View grupoDesplegable = findGrupoDesplegableDeCabecera(cabecera);	
		if(cabecera.isActivated()){
			grupoDesplegable.setVisibility(View.VISIBLE);
		}else{
			grupoDesplegable.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Expands or collapses with animation depending on the activated flag. Expanding the risk or
	 * process header also marks it as opened, which allows risk calculation.
	 */
	private void toggleDesplegar(Button cabecera){
		if(cabecera.isActivated()){
			replegarDeCabecera(cabecera);
		}else{
			desplegarDeCabecera(cabecera);	
			if(cabecera.equals(desplegableRiesgo)||
					cabecera.equals(desplegableProcesos)){
				// Se marca que este grupo ya se ha desplegado
				cabecera.setTag(Boolean.TRUE);
			}
		}
	}
	
	/**
	 * Returns the child right after the header in the same parent; the layout must put each group
	 * directly after its header button.
	 */
	private View findGrupoDesplegableDeCabecera(Button cabecera){
		return ((ViewGroup)cabecera.getParent()).getChildAt(
							((ViewGroup)cabecera.getParent()).indexOfChild(cabecera)+1);
	}
	
	/**
	 * Marks the header as activated at once, then slides the group in; the group becomes visible
	 * when the animation starts.
	 */
	private void desplegarDeCabecera(Button cabecera){
		
		if(!cabecera.isActivated()){
			
			// El grupo desplegable/colapsable es siempre el elemento hermano siguiente al botón de cabecera
			final View grupo = findGrupoDesplegableDeCabecera(cabecera);
			
			// Se marca la cabecera como desplegada
			cabecera.setActivated(true);
			// Esta variable contiene el objeto con las animaciones a aplicar a la vista
			final Animation animationSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
			
			// With a null animation the header is still marked activated, but the group's
			// visibility isn't changed here.
			if(animationSlideDown!=null){
				// Resetar
				animationSlideDown.reset();
				// Se anima el grupo si existe
				if(grupo!=null){
					animationSlideDown.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// Hago al view padre visible cuando comienza la animación
							grupo.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							// Clears and resets the animation when it ends, so the same instance
							// can run again cleanly.
							grupo.clearAnimation();
							// Resetar
							animationSlideDown.reset();
						}
					});
					grupo.startAnimation(animationSlideDown);
				}
			}
		}
		
	}
	/**
	 * The activated flag is cleared only when the slide-up ends, so mostrarGrupoDesplegable still
	 * treats the group as expanded while it animates.
	 */
	private void replegarDeCabecera(Button cabecera ){
		
		if(cabecera.isActivated()){
			final View grupo = findGrupoDesplegableDeCabecera(cabecera);
			final Animation animationSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
			if(animationSlideUp!=null){
				// Reseteo
				animationSlideUp.reset();
				// Coloco el lister para coger cuando a terminado la animación
				animationSlideUp.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}			
					@Override
					public void onAnimationRepeat(Animation animation) {}			
					@Override
					public void onAnimationEnd(Animation animation) {
						// Ahora se marca al desplegable como colapsado
						cabecera.setActivated(false);
						// The group is hidden only after the slide-up has finished, so the
						// animation stays visible while it runs.
						grupo.setVisibility(View.GONE);
						grupo.clearAnimation();
						// Resetar
						animationSlideUp.reset();
					}
				});
				grupo.startAnimation(animationSlideUp);
				
			}
		}
		
	}
	

	
}
