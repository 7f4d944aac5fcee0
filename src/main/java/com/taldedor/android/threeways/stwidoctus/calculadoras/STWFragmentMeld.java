/*
 * Builds either a liver score calculator or one of its information pages, picking the section from
 * an index returned by getSeccionActual. In the calculator section it binds numeric compound
 * inputs and yes/no switches, adds them to the inherited controles list and attaches listeners so
 * edits and toggles rerun calcularIfDatos. calcularIfDatos reads age, creatinine, bilirubin and
 * INR, clamps them or applies a fixed pediatric score, then writes the score and a risk percentage
 * into the result views. The score is also kept for getReturnValue. Information sections fill a
 * generic layout with a title and paragraph string resources, or show a local HTML asset in a
 * zoomable web view.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.taldedor.android.threeways.stwidoctus.tools.STWReturnValue;

public class STWFragmentMeld extends STWFragmentBase implements STWReturnValue{

	private static final boolean D = false;
	/**
	 * Log tag used for the section lookup error and the saved-state message in onCreateView.
	 */
	private static final String TAG = "STWFragmentMeld";
	
	private TextView tx_resultado_1;
	private TextView tx_resultado_2;
	private TextView tx_interpretacion;
	
	private STWCompound compoundEdad;
	private STWCompound compoundCreatinina;
	private STWCompound compoundBilirrubina;
	private STWCompound compoundINR;
	private STWSwitchSiNoCustom switchDializado;
	private STWSwitchSiNoCustom switchTrastornos;
	private STWSwitchSiNoCustom switchAcidemia;
	private STWSwitchSiNoCustom switchHepatoblastoma;
	
	/**
	 * Score from the last complete calculation, or null. calcularIfDatos resets it on every run,
	 * so an early return never leaves a stale score for getReturnValue.
	 */
	private Integer datoCalculadoToReturn = null;
	/**
	 * Holds the pediatric exception switches; calcularIfDatos shows it only for ages 12 to 17.
	 */
	private LinearLayout grupo_meld_excepcion;

	public STWFragmentMeld(){
		super(CALCULADORA.MELD);
	}
	
	/**
	 * Stores the section's ordinal under "stw_arg_seccion_mostrando" rather than the enum itself.
	 * A null section leaves the fragment with no arguments.
	 */
	public static STWFragmentMeld newInstance(SECCIONES seccion_inicial) {
		STWFragmentMeld fragment = new STWFragmentMeld();
		if(seccion_inicial != null){
	        Bundle args = new Bundle();
	        args.putInt("stw_arg_seccion_mostrando", seccion_inicial.ordinal());
	        fragment.setArguments(args);
		}
        return fragment;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Clears whatever the container already shows before a new section is inflated, since
		// inflation below does not attach to the container.
		container.removeAllViews();
		SECCIONES seccion_actual;
		try{
			// The stored index is turned back into a constant by position. An out-of-range index
			// raises ArrayIndexOutOfBoundsException, a subclass of the caught type, and falls back
			// to the calculator.
			seccion_actual = SECCIONES.values()[getSeccionActual()];
		}catch(IndexOutOfBoundsException e){
			Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			seccion_actual = SECCIONES.CALCULADORA;
		}
		// A title of 0 marks a section that is not a text page; the title and paragraph block
		// after the switch is skipped for it.
		int titulo_item = 0;
	    int[] parrafos_item = new int[]{};
		
		View rootview = null;

		switch (seccion_actual) {
		case CALCULADORA:
			// Every section passes false here except INFO_INTERPRETACION, which passes true.
			callbackNavigation.setOrientacionForzada(false);
			rootview = inflater.inflate(R.layout.stw_calculadora_meld, container, false);
			
			//Se asignan los controles de resultados.
			asignarControlesResultados(rootview);
			
			//Se recuperan los componentes
			grupo_meld_excepcion = (LinearLayout) rootview.findViewById(R.id.grupo_meld_excepcion);
			tx_resultado_1 = (TextView) rootview.findViewById(R.id.stw_result_1);
			tx_resultado_2 = (TextView) rootview.findViewById(R.id.stw_result_2);
			tx_interpretacion = (TextView) rootview.findViewById(R.id.stw_result_interpretacion);

			switchDializado = (STWSwitchSiNoCustom) rootview.findViewById(R.id.stw_switch_meld_dializado);
			switchTrastornos = (STWSwitchSiNoCustom) rootview.findViewById(R.id.stw_switch_meld_trastornos);
			switchAcidemia = (STWSwitchSiNoCustom) rootview.findViewById(R.id.stw_switch_meld_acidemia);
			switchHepatoblastoma = (STWSwitchSiNoCustom) rootview.findViewById(R.id.stw_switch_meld_hepatoblastoma);

			compoundBilirrubina = ((STWCompound) rootview.findViewById(R.id.stw_meld_compound_bilirrubina));
			// The first and third warning arguments come from STWConstantes limits; the other two
			// are left null. Age only gets a first argument of 12.
			compoundBilirrubina.setValoresWarning(STWConstantes.getCte_warning_min_bilirrubina(), null,STWConstantes.getCte_warning_max_bilirrubina(), null);
			
			compoundEdad = ((STWCompound) rootview.findViewById(R.id.stw_meld_compound_edad));
			compoundEdad.setValoresWarning(12, null, null, null);
			
			compoundINR = ((STWCompound) rootview.findViewById(R.id.stw_meld_compound_inr));
			compoundINR.setValoresWarning(STWConstantes.getCte_warning_min_inr(), null,STWConstantes.getCte_warning_max_inr(), null);
			
			compoundCreatinina = ((STWCompound) rootview.findViewById(R.id.stw_meld_compound_creatinina));
			compoundCreatinina.setValoresWarning(STWConstantes.getCte_warning_min_creatinina(), null,STWConstantes.getCte_warning_max_creatinina(), null);

			//Se añaden a la lista de interacción.
			controles.add(switchDializado);
			controles.add(switchTrastornos);
			controles.add(switchAcidemia);
			controles.add(switchHepatoblastoma);
			controles.add(compoundBilirrubina);
			controles.add(compoundEdad);
			controles.add(compoundINR);
			controles.add(compoundCreatinina);
			
			// Compounds get this fragment as callback and a focus-lost listener. The trastornos,
			// acidemia and hepatoblastoma switches get listenerCheckedChangeMeld, which also shows
			// an alert. The dialysis switch gets the inherited listenerCheckedChange.
			for (STWControl control : controles) {
				if(control instanceof STWCompound){
					STWCompound compound = (STWCompound) control;
					compound.setFragmentCallback(this);
					compound.setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
				}else if(control instanceof STWSwitchSiNoCustom){
					if (control.equals(switchTrastornos) || control.equals(switchHepatoblastoma) || control.equals(switchAcidemia)) {
						(( STWSwitchSiNoCustom )control).setOnCheckedChangeListener(listenerCheckedChangeMeld);
					} else {
						(( STWSwitchSiNoCustom )control).setOnCheckedChangeListener(listenerCheckedChange);
					}
				}				
			}
			
			// Tapping the interpretation text opens the section with the embedded HTML results
			// page.
			tx_interpretacion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callbackNavigation.navegarA(getCalculadora(), SECCIONES.INFO_INTERPRETACION);					
				}
			});
			break;

		case INFO_MENU:
			callbackNavigation.setOrientacionForzada(false);
			rootview = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
			
			//Se recuperan los componentes
			Button btn_definicion = (Button) rootview.findViewById(R.id.btn_masinfo_defiinicio);
			Button btn_paraque = (Button) rootview.findViewById(R.id.btn_masinfo_paraque);
			Button btn_enque = (Button) rootview.findViewById(R.id.btn_masinfo_enque);
			Button btn_intepretacion = (Button) rootview.findViewById(R.id.btn_masinfo_intepretacion);
			Button btn_bibliografia = (Button) rootview.findViewById(R.id.btn_masinfo_bibliografia);
			
			// Each button's tag holds a section ordinal as a string. A null or non-numeric tag
			// raises NumberFormatException, and an out-of-range ordinal raises an index exception;
			// all are swallowed, so the tap does nothing.
			View.OnClickListener onClickListenerLocal = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						Integer nombre_seccion_index = Integer.valueOf((String) view.getTag());
						if(nombre_seccion_index != null){
							SECCIONES seccion = SECCIONES.values()[nombre_seccion_index];
							callbackNavigation.navegarA(getCalculadora(), seccion);
						}
					}catch(NullPointerException e){
						//Nada
					}catch(NumberFormatException e){
						//Nada
					}catch(IndexOutOfBoundsException e){
						//Nada
					}					
				}
			};

			btn_definicion.setOnClickListener(onClickListenerLocal);
			btn_paraque.setOnClickListener(onClickListenerLocal);
			btn_enque.setOnClickListener(onClickListenerLocal);
			btn_intepretacion.setOnClickListener(onClickListenerLocal);
			btn_bibliografia.setOnClickListener(onClickListenerLocal);


			break;
		// Text sections only choose a title and paragraph ids here; the views are filled after the
		// switch.
		case INFO_DEFINICION:
			callbackNavigation.setOrientacionForzada(false);
			rootview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
			titulo_item = R.string.stw_masinfo_definicion;
			parrafos_item = new int[]{ R.string.stw_meld_info_definicion_p1, R.string.stw_meld_info_definicion_p2 };
			break;

		case INFO_PARA_QUE_SE_USA:
			callbackNavigation.setOrientacionForzada(false);
			rootview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
			titulo_item = R.string.stw_masinfo_paraque;
			parrafos_item = new int[]{ R.string.stw_meld_info_paraque_p1, R.string.stw_meld_info_paraque_p2, R.string.stw_meld_info_paraque_p3, R.string.stw_meld_info_paraque_p4, R.string.stw_meld_info_paraque_p5, R.string.stw_meld_info_paraque_p6, R.string.stw_meld_info_paraque_p7 };
			break;
			
		case INFO_EN_QUE_SE_BASA:
			callbackNavigation.setOrientacionForzada(false);
			rootview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
			titulo_item = R.string.stw_masinfo_enquesebasa;
			parrafos_item = new int[]{ R.string.stw_meld_info_enque_p1 };
			break;
			
		case INFO_INTERPRETACION:
			callbackNavigation.setOrientacionForzada(true);
			// Overview mode plus wide viewport make the page start zoomed out to fit, and built-in
			// zoom controls let the user enlarge it.
			rootview = inflater.inflate(R.layout.stw_webview_embedded, container, false);
			// add a chrome client and the zoom controls
			WebView webview =  (WebView) rootview.findViewById(R.id.webview);
			webview.setWebChromeClient(new WebChromeClient());
			WebSettings webSettings = webview.getSettings();
			webSettings.setLoadWithOverviewMode(true);
	        webSettings.setUseWideViewPort(true);
			webview.getSettings().setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webview.loadUrl("file:///android_asset/html/meld/MELD_resultados.html");
			break;
			
		case INFO_BIBLIOGRAFIA:
			callbackNavigation.setOrientacionForzada(false);
			rootview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
			titulo_item = R.string.stw_masinfo_bibliografia;
			parrafos_item = new int[]{ R.string.stw_meld_info_bibliografia_p1 };
			break;
			
		default:
			break;
		}
		
		// Runs for every section. The middle navigator is hidden, and the side ones get
		// calculator-specific labels.
		asignarControlesNavigator(rootview, seccion_actual);

		if(navigatorMid != null){
			navigatorMid.setVisibility(View.GONE);
		}
		
		if(navigatorLeft != null){
			navigatorLeft.setText(R.string.stw_meld_anchor_left_navigator);
		}
		
		if(navigatorRight != null){
			navigatorRight.setText(R.string.stw_meld_anchor_right_navigator);
		}

		// Each paragraph id gets its own inflated TextView, which AddLiksToTextViews fills before
		// it is added to the container, in array order.
		if(titulo_item != 0){
			
			TextView titulo = (TextView) rootview.findViewById(R.id.masinfo_item_title);
			LinearLayout parrafos = (LinearLayout) rootview.findViewById(R.id.masinfo_paragraph_container);

			//Ponemos el título
			titulo.setText(titulo_item);
			
			//Ponemos los párrafos.
			for (int parrafo_item : parrafos_item) {
				
				TextView txParrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, parrafos, false);
				 AddLiksToTextViews(txParrafo, parrafo_item);
				
				parrafos.addView(txParrafo);
			}
		}
		
	     if (savedInstanceState != null) {
	     		/*INSTANCIA RECUPERADA*/
	     		Log.i(TAG, "Fragment recreado con savedInstance no nula");
	     }

	     // The font is applied after the paragraphs are added, so the inflated paragraph views
	     // receive it too.
	     STWFontManager.setTipoFuente(rootview, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
	     
	     //Se calcula el resultado
	     if(seccion_actual.equals(SECCIONES.CALCULADORA)){
	    	 // The result area matches the current inputs as soon as the view is built, without
	    	 // waiting for a change event.
	    	 calcularIfDatos();
	     }
		return rootview;
	}

	/*
	 * Este método ejecuta el cálculo del MELD si se disponen de datos suficientes
	 * y ejecuta showVisualizacionResultados en caso de que haya datos suficientes.
	 */
	@Override
	public void calcularIfDatos(){
		datoCalculadoToReturn = null;
		// If the focused field is an EditText inside a compound whose validarWarnings returns
		// true, the run stops. The display is left unchanged, and the returned score stays null.
		View view = getActivity().getCurrentFocus();
		if(view != null && view instanceof EditText && view.getParent() instanceof STWCompound){
			STWCompound compoundFocused = (STWCompound) view.getParent();
			if(compoundFocused.validarWarnings()){
				//Si tienen valores warnings, no se procede.
				return;
			}
		}
		
		// The missing-data state is shown first, so every early return below leaves it visible.
		super.showVisualizacionFaltanDatos();

		//MELD = (0,957 * ln(creatinina en mg/dl)) +(0,378 * ln(bilirrubina total en mg/dl)) +(1,120 * ln(INR))+0,643 x 10
		
		Integer puntuacionInt = null;
		
		Integer edad = compoundEdad.getDatoInt();
		Float creatinina = compoundCreatinina.getDatoFloat();
		Float bilirrubina = compoundBilirrubina.getDatoFloat();
		Float INR = compoundINR.getDatoFloat();
		
		// A missing or zero age stops before the exception group's visibility is updated.
		if(edad == null || edad.equals(0) ){
			return;
		}

		boolean dialisis = false;
		boolean excepcionTrastornos = false;
		boolean excepcionAcidemia = false;
		boolean excepcionHepatoblastoma = false;
		// Only ages 12 to 17 show the exception group and read its switches. Outside that range
		// they count as unchecked, even if left on.
		if((edad < 18) && (edad > 11)){
			grupo_meld_excepcion.setVisibility(View.VISIBLE);
			excepcionTrastornos =  switchTrastornos.isChecked();
			excepcionAcidemia =  switchAcidemia.isChecked();
			excepcionHepatoblastoma =  switchHepatoblastoma.isChecked();
		}else
			grupo_meld_excepcion.setVisibility(View.GONE);
		// Any missing or zero lab value stops here, with the missing-data state still shown.
		if((creatinina == null || creatinina.equals(0.0f)) || (bilirrubina == null || bilirrubina.equals(0.0f)) || (INR == null || INR.equals(0.0f))){
			//Si no hay algún valor se sale
			return;
		}else{
			float resultado = 0.0f;
			// The pediatric exceptions give a fixed 30, which is also the value returned.
			if(excepcionTrastornos || excepcionAcidemia || excepcionHepatoblastoma){
				puntuacionInt = 30;
				datoCalculadoToReturn = puntuacionInt;
			}else{
				dialisis = switchDializado.isChecked();
				//Controles de 1.0 mínimos. Y alguno pensado para dializados.
				edad = (edad >= 1) ? edad : 1;
				// Creatinine is clamped to 1.0–4.0, and bilirubin and INR are raised to at least
				// 1.0, so every logarithm below is zero or positive. Dialysis then forces
				// creatinine to 4.0.
				creatinina = (creatinina < 1.0f) ? 1.0f : ((creatinina > 4.0f) ? 4.0f : creatinina);
				bilirrubina = (bilirrubina < 1.0f) ? 1.0f : bilirrubina;
				INR = (INR < 1.0f) ? 1.0f : INR;
				
				//Para dializados la fórmula establece que la creatinina es de 4.0
				if(dialisis) creatinina = 4.000000f;
				
				// Example: bilirubin 2, INR 1.5, creatinine 1.2 gives 0.693×3.78 + 0.405×11.2 +
				// 0.182×9.57 + 6.43 ≈ 15.336.
				resultado = (float) (Math.log(bilirrubina)*3.78+Math.log(INR)*11.2+Math.log(creatinina)*9.57+6.43);
				// The value is truncated to two decimals, then rounded up: 15.336 → 1533 → 15.33 →
				// 16.
				puntuacionInt = (int) Math.ceil((int) (resultado * 100.0f) / 100.0f);
				
				datoCalculadoToReturn = puntuacionInt;
			}

			StringBuilder mensaje_puntuacion = new StringBuilder();
			StringBuilder mensaje_riesgo = new StringBuilder();
			// Bold tags are markup rendered by Html.fromHtml below, not shown as literal text.
			mensaje_puntuacion.append(getString(R.string.stw_meld_results_puntuacion) + ": <b>" + puntuacionInt + "</b>");
			mensaje_riesgo.append(getString(R.string.stw_meld_results_riesgo));
			mensaje_riesgo.append(": ");
			Float percentage = null;
			
			
			// Bands: 0–9 → 1.9, 10–19 → 6.0, 20–29 → 19.6, 30–39 → 52.6, 40–1000 → 71.3. The fixed
			// exception score of 30 lands on 52.6, and the example 16 lands on 6.0. Outside 0–1000
			// no percentage is appended.
			if(puntuacionInt >=0 && puntuacionInt <= 9){
				percentage = 1.9f;
			}
			else{
				if(puntuacionInt > 9 && puntuacionInt <= 19){
					percentage = 6.0f;
				}
				else{
					if(puntuacionInt > 19 && puntuacionInt <= 29){
						percentage = 19.6f;
					}
					else{
						if(puntuacionInt > 29 && puntuacionInt <= 39){
							percentage = 52.6f;
						}
						else{
							if(puntuacionInt > 39 && puntuacionInt <= 1000){
								percentage = 71.3f;
							}
						}
					}
				}
			}
			if(percentage != null){
				mensaje_riesgo.append("<b>").append(percentage).append(" %</b>");
			}
			
			
			tx_resultado_1.setText(Html.fromHtml(mensaje_puntuacion.toString()));
			tx_resultado_2.setText(Html.fromHtml(mensaje_riesgo.toString()));
			// Both result texts are set before the results area replaces the missing-data state.
			super.showVisualizacionResultados();
		}
	}

	/**
	 * Used only for the three pediatric exception switches. It recalculates first, so the score
	 * already reflects the toggle, then shows the stw_meld_menores alert whenever a switch is
	 * turned on.
	 */
	protected CompoundButton.OnCheckedChangeListener listenerCheckedChangeMeld = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			calcularIfDatos();
			if(isChecked){
				showAlertDialog(null, getString(R.string.stw_meld_menores));
			}
        }
    };
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public Number getReturnValue() {
		return datoCalculadoToReturn;
	}
	
}
