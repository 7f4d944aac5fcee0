/*
 * Estimates glomerular filtration rate from serum creatinine, age, sex and race with the
 * four-variable MDRD formula, and shows it in ml/min/1.73 m². The calculator section registers its
 * four input controls in the inherited controles list and wires their callbacks back to this
 * fragment. calcularIfDatos then recomputes from the controls' current values. The other sections
 * show a menu or text paragraphs as in the sibling calculators. The last computed value is exposed
 * through STWReturnValue and is null whenever no valid result exists.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWHombreOMujer;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;
import com.taldedor.android.threeways.stwidoctus.tools.STWReturnValue;

public class STWFragmentMDRD4 extends STWFragmentBase implements STWReturnValue {

    //Controles
    private STWHombreOMujer hombreOMujer;
    /**
     * Its checked state selects the 1.210 race factor in the formula.
     */
    private STWSwitchSiNoCustom switchRaza;
    private STWCompound compoundEdad, compoundCreatinina;
    private TextView tx_resultado, tx_resultado_second_line, tx_interpretacion;
    /**
     * Rounded to two decimals. It is reset to null at the start of every calculation and set again
     * only once a result is computed.
     */
    private Float datoCalculadoToReturn = null;

	/** Logging **/
	private static final String TAG = "STWFragmentMDRD4";
	private final static boolean D = false;
	
	public STWFragmentMDRD4() {
		super(CALCULADORA.MDRD4);
	}

	public static STWFragmentMDRD4 newInstance(SECCIONES seccion) {
		STWFragmentMDRD4 f = new STWFragmentMDRD4();

		if (seccion != null) {
			Bundle args = new Bundle();
			args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
			f.setArguments(args);
		}

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		container.removeAllViews();
		View vistadefragment = null;
		SECCIONES seccionactual;
		try {
			seccionactual = SECCIONES.values()[getSeccionActual()];
		} catch (IndexOutOfBoundsException ex) {
			Log.e(TAG,
					"Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			seccionactual = SECCIONES.CALCULADORA;
		}

		Integer tituloRes = null;
		int[] parrafosRes = {};

		switch (seccionactual) {
		case CALCULADORA:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(
					R.layout.stw_calculadora_mdrd4, container, false);
			
			asignarControlesResultados(vistadefragment);
	        tx_resultado = (TextView) vistadefragment.findViewById(R.id.stw_result_content);
	        tx_resultado_second_line = (TextView) vistadefragment.findViewById(R.id.stw_result_content_second_line);
	        tx_interpretacion = (TextView) vistadefragment.findViewById(R.id.stw_result_interpretacion);
	        
	        hombreOMujer = (STWHombreOMujer)vistadefragment.findViewById(R.id.stw_mdrd4_hombre_mujer);
	        switchRaza = (STWSwitchSiNoCustom)vistadefragment.findViewById(R.id.stw_switch_mdrd4_raza);
	        
			compoundEdad = (STWCompound)vistadefragment.findViewById(R.id.stw_mdrd4_compound_edad);
	        // Gives the age compound the minimum and maximum warning values from STWConstantes;
	        // creatinine gets its own pair below.
	        compoundEdad.setValoresWarning(STWConstantes.getCte_warning_min_edad_mdrd4(), null, STWConstantes.getCte_warning_max_edad_mdrd4(), null);
	        
	        compoundCreatinina = (STWCompound)vistadefragment.findViewById(R.id.stw_mdrd4_compound_creatinina);
	        compoundCreatinina.setValoresWarning(STWConstantes.getCte_warning_min_creatinina(), null, STWConstantes.getCte_warning_max_creatinina(), null);
	        
	        // 1. Agrego elementos a la lista de controles a los cuales afecta esta calculadora
	        controles.add(hombreOMujer);
	        // The controls must be added before the loop below, which wires listeners only to what
	        // controles already holds.
	        controles.add(switchRaza);
	        controles.add(compoundEdad);
	        controles.add(compoundCreatinina);
	        
	        // 2. Seteo listeners (Cuando no difieren entre controles en su comportamiento)
	        for (STWControl control: controles) {
	        	// Compounds and the sex selector get this fragment as their callback, and
	        	// compounds also get the inherited lost-focus listener. The race switch instead
	        	// uses the inherited checked-change listener.
	        	if (control instanceof STWCompound) {
	        		STWCompound compound = (STWCompound) control;
	        		compound.setFragmentCallback(this);
	        		compound.setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
	        	} else if (control instanceof STWSwitchSiNoCustom) {
	        		STWSwitchSiNoCustom switchSiNo = (STWSwitchSiNoCustom) control;
	        		switchSiNo.setOnCheckedChangeListener(listenerCheckedChange);
	        	} else if (control instanceof STWHombreOMujer) {
					((STWHombreOMujer)control).setFragmentCallback(this);
				}
	        }
	        
	        // Tapping the interpretation text jumps straight to this calculator's interpretation
	        // section.
	        tx_interpretacion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callbackNavigation.navegarA(getCalculadora(), SECCIONES.INFO_INTERPRETACION);
				}
			});
	        
			break;
		case INFO_MENU:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_menu,
					container, false);

			Button btnDef = (Button) vistadefragment
					.findViewById(R.id.btn_masinfo_defiinicio);
			Button btnUtil = (Button) vistadefragment
					.findViewById(R.id.btn_masinfo_paraque);
			Button btnRefBibl = (Button) vistadefragment
					.findViewById(R.id.btn_masinfo_enque);
			Button btnIntErpretacion = (Button) vistadefragment
					.findViewById(R.id.btn_masinfo_intepretacion);
			Button btnBiblio = (Button) vistadefragment
					.findViewById(R.id.btn_masinfo_bibliografia);

			View.OnClickListener listenerSubSeccion = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						SECCIONES seccion;
						Integer indexSeccion = Integer.valueOf((String) v
								.getTag());
						if (indexSeccion != null) {
							seccion = SECCIONES.values()[indexSeccion];
							// Same tag rule as the sibling menus: a String tag holding a SECCIONES
							// ordinal; bad tags are silently ignored.
							callbackNavigation.navegarA(STWFragmentMDRD4.this.getCalculadora(),
									seccion);
						}
					} catch (NullPointerException nulEx) {
					} catch (NumberFormatException numberEx) {
					} catch (IndexOutOfBoundsException oobEx) {
					}
				}
			};

			btnDef.setOnClickListener(listenerSubSeccion);
			btnUtil.setOnClickListener(listenerSubSeccion);
			btnRefBibl.setOnClickListener(listenerSubSeccion);
			btnIntErpretacion.setOnClickListener(listenerSubSeccion);
			btnBiblio.setOnClickListener(listenerSubSeccion);

			break;

		case INFO_DEFINICION:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_definicion;
			int[] defipRes = { R.string.stw_mdrd4_info_definicion_p1};
			parrafosRes = defipRes;

			break;

		case INFO_PARA_QUE_SE_USA:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_paraque;

			int[] paraqueRes = { R.string.stw_mdrd4_info_paraque_p1 };
			parrafosRes = paraqueRes;

			break;

		case INFO_EN_QUE_SE_BASA:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_enquesebasa;

			int[] enqueRes = { R.string.stw_mdrd4_info_enque_p1};
			parrafosRes = enqueRes;
			
			break;

		case INFO_INTERPRETACION:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_interpretacion;

			int[] interpretacRes = { R.string.stw_mdrd4_info_interpretacion_p1, R.string.stw_mdrd4_info_interpretacion_p2, R.string.stw_mdrd4_info_interpretacion_p3} ;
			parrafosRes = interpretacRes;

			break;

		case INFO_BIBLIOGRAFIA:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_bibliografia;

			int[] biblioRes = { R.string.stw_mdrd4_info_bibliografia_p1};
			parrafosRes = biblioRes;

			break;
		}

		// Opciones de los navigator
		asignarControlesNavigator(vistadefragment, seccionactual);

		// Anchors para los navigator
		if (navigatorMid != null) {
			// This calculator hides the middle navigator and labels only the left and right ones.
			navigatorMid.setVisibility(View.GONE);
		}
		if (navigatorLeft != null) {
			navigatorLeft.setText(R.string.stw_mdrd4_anchor_left_navigator);
		}
		if (navigatorRight != null) {
			navigatorRight.setText(R.string.stw_mdrd4_anchor_right_navigator);
		}

		// Settear el contenido del layout
		if (tituloRes != null) {
			// Runs only for text sections, the only ones that set tituloRes and inflate the
			// masinfo item layout.
			TextView tvTitulo = (TextView) vistadefragment
					.findViewById(R.id.masinfo_item_title);
			LinearLayout parrafosContainer = (LinearLayout) vistadefragment
					.findViewById(R.id.masinfo_paragraph_container);

			tvTitulo.setText(tituloRes);
			for (int parrafoRes : parrafosRes) {
				TextView tvParrafo = (TextView) inflater.inflate(
						R.layout.stw_masinfo_item_paragraph, parrafosContainer,
						false);
				AddLiksToTextViews(tvParrafo, parrafoRes);
				parrafosContainer.addView(tvParrafo);
			}
		}

		if (savedInstanceState == null) {
			// Initial Setup of the Fragment
			Log.i(TAG, "Fragment recreado con savedInstance no nula");
		}

		STWFontManager.setTipoFuente(vistadefragment, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
		
		// Calculates only in the calculator section, since the input fields are bound only there.
		// Otherwise they would still be null.
		if (seccionactual.equals(SECCIONES.CALCULADORA))
			calcularIfDatos();
		
		return vistadefragment;
	}

	/**
	 * Reads the four controls and writes the result into the result views. It keeps the result
	 * view only when age and creatinine are both present and non-zero.
	 */
	@Override
	public void calcularIfDatos() {
		
		// Cleared first so that every early return below leaves getReturnValue() reporting null.
		datoCalculadoToReturn = null;
		View focusActual = getActivity().getCurrentFocus();
		
		// Skips the calculation if the focused view is an EditText inside an STWCompound whose
		// validarWarnings() returns true. The views keep whatever they already showed.
		if (focusActual != null && focusActual instanceof EditText && 
				focusActual.getParent() instanceof STWCompound &&
				((STWCompound)focusActual.getParent()).validarWarnings())
			return;
		
    	// Switches to the missing-data display before the checks below, so that display stays up
    	// if one of them returns.
    	super.showVisualizacionFaltanDatos();
		
		Integer edad = compoundEdad.getDatoInt();
		Float creatinina = compoundCreatinina.getDatoFloat(); 
		boolean esHombre = this.hombreOMujer.isHombreSelected();
		boolean esAfroamericano = this.switchRaza.isChecked();
		
		// Zero is rejected as well as null, because both powers below have negative exponents and
		// a zero base would give infinity.
		if (edad == null || edad.equals(0) || creatinina == null || creatinina.equals(0.0f))
			return;
		
		// Sex factor is 1.0 for male and 0.742 otherwise. Race factor is 1.210 when the switch is
		// on and 1.000 when it is off.
		float sexo = esHombre ? 1.0f : 0.742f; //Factor sexo
		float raza = esAfroamericano ? 1.210f : 1.000f; //Factor raza negra
		
		// For example, creatinine 1.0 and age 60 give 186 × 1.0 × 60^-0.203, which is about 186 ×
		// 0.4356, or about 81.01.
		double filtradoGlomerular = Math.pow(creatinina.floatValue(), -1.154) * 186.0 * Math.pow(edad.intValue(), -0.203);
		
		tx_resultado.setText(getString(R.string.stw_mdrd4_results_filtrado));
		// Multiplies in both factors and rounds to two decimals by scaling by 100. For example,
		// 81.013 becomes Math.round(8101.3) = 8101, which is 81.01. A female patient in the
		// example gives about 60.11.
		datoCalculadoToReturn = Math.round((float)(filtradoGlomerular*sexo*raza)*100f)/100f;
		// Bolds the number and writes the unit with a superscript 2 via Html.fromHtml.
		tx_resultado_second_line.setText(Html.fromHtml("<b>" + datoCalculadoToReturn + "</b> ml / min / 1,73 m<sup>2</sup>"));

		// Reached only after a value was computed, replacing the missing-data display.
		super.showVisualizacionResultados();
	}
	
	// Para implementar Interface: STWReturnValue
	@Override
	public Number getReturnValue() {
		// Null until a calculation succeeds, and again after any call that returns early.
		return datoCalculadoToReturn;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
