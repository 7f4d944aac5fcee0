/*
 * Shows one screen of an antiretroviral dosing calculator for liver impairment, picking the screen
 * from a stored section index: a menu of information links, text paragraph pages, an HTML page in
 * a WebView, or the calculator itself. newInstance stores the section ordinal in the arguments,
 * and onCreateView maps the current section back to a SECCIONES value, inflates the matching
 * layout and wires its controls. In the calculator, calcularIfDatos reads the drug chosen in
 * comboSelectARV and, for drugs whose advice depends on it, the integer score in
 * compoundChildPugh. It then writes up to two result lines and an optional extra message shown
 * through btnMasDatos. onActivityResult takes a score computed by another activity and puts it in
 * the compound half a second later.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCombo;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.ARVS_HEPA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

//******************** ARVHEPATICA ********************
public class STWFragmentARVHepatica extends STWFragmentBase {

	private static final String TAG = "STWFragmentARVHepatica";
	private static final boolean D = false;

	/**
	 * Container of the score input; calcularIfDatos hides it for drugs with fixed advice and shows
	 * it when the advice depends on the score or no valid drug is selected.
	 */
	private RelativeLayout grupoChildPugh;
	/**
	 * First result line, set on every calculation that reaches the results view; the second line
	 * below is hidden when the chosen case has no second message.
	 */
	private TextView tx_resultado;
	private TextView tx_resultado_second_line;

	/**
	 * Drug selector; its selected position is used directly as an index into ARVS_HEPA.values(),
	 * so the item order in the combo must follow the enum order.
	 */
	private STWCombo comboSelectARV;

	/**
	 * Integer score input, read in calcularIfDatos and filled from another activity's result in
	 * onActivityResult.
	 */
	private STWCompound compoundChildPugh;

	/**
	 * Visible only when the last completed calculation produced an alert message; its click
	 * listener is replaced or removed on every completed calculation.
	 */
	private ImageButton btnMasDatos;
	private ImageButton btnLaunchCalculadoraExterna;

	/**
	 * Passes the calculator identifier to the base class; Android needs this public no-argument
	 * constructor to recreate the fragment.
	 */
	public STWFragmentARVHepatica() {
		super(CALCULADORA.ARVHEPA);
	}

	/**
	 * Stores the section as its enum ordinal under the argument key; with a null section no
	 * arguments bundle is set at all.
	 */
	public static STWFragmentARVHepatica newInstance(SECCIONES seccion) {
        STWFragmentARVHepatica fragment = new STWFragmentARVHepatica();
        if (seccion != null) {
	        Bundle args = new Bundle();
	        args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
	        fragment.setArguments(args);
        }
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears whatever the container holds before the new layout is inflated; each layout below
		// is inflated with attachToRoot false and handed back to the framework to attach.
		container.removeAllViews();

		//Hay que obtener que sección toca mostrar y en función de esta se inflará un xml u otro
		// y se asignarán ciertas propiedades
		SECCIONES seccionMostrar;
		try {
			// The stored value is an ordinal, so any value outside 0 to values().length - 1,
			// negatives included, throws and falls back to the calculator section.
			seccionMostrar = SECCIONES.values()[getSeccionActual()];
		} catch (IndexOutOfBoundsException exc) {
			Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			seccionMostrar = SECCIONES.CALCULADORA;
		}

		View v = null;
		Integer tituloId = null; //Ponemos null por que a veces no se le asigna título
		int[] parrafos = new int[0]; //ponemos el array vacío a propósito, para cuando no haya nada
		switch (seccionMostrar) {
			case INFO_MENU:
				this.callbackNavigation.setOrientacionForzada(false);
				v = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
				final Button btnDefinicion = (Button) v.findViewById(R.id.btn_masinfo_defiinicio);
				Button btnParaQue = (Button) v.findViewById(R.id.btn_masinfo_paraque);
				Button btnEnQue = (Button) v.findViewById(R.id.btn_masinfo_enque);
				Button btnInterpretacion = (Button) v.findViewById(R.id.btn_masinfo_intepretacion);
				Button btnBibliografia = (Button) v.findViewById(R.id.btn_masinfo_bibliografia);
				// Each menu button carries its target section as a string tag holding a SECCIONES
				// ordinal; a tag "3" navigates to SECCIONES.values()[3] of this same calculator.
				// Missing, non-numeric or out-of-range tags are swallowed below, so such a tap
				// does nothing.
				View.OnClickListener listenerBtnMenuMasInfo = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Integer numSeccion = Integer.valueOf((String) v.getTag());
							if (numSeccion != null) {
								SECCIONES seccionAIr = SECCIONES.values()[numSeccion];
								callbackNavigation.navegarA(getCalculadora(), seccionAIr);
							}
						} catch (NullPointerException npe) {
							//Tag ausente: se ignora la pulsación
						} catch (NumberFormatException nfe) {
							//Tag no numérico: se ignora la pulsación
						} catch (IndexOutOfBoundsException ioobe) {
							//Si llega a saltar por aquí es que hay un fallo en el mapeo del tag con la sección correspondiente
						}
					}
				};
				btnDefinicion.setOnClickListener(listenerBtnMenuMasInfo);
				btnParaQue.setOnClickListener(listenerBtnMenuMasInfo);
				btnEnQue.setOnClickListener(listenerBtnMenuMasInfo);
				btnInterpretacion.setOnClickListener(listenerBtnMenuMasInfo);
				btnBibliografia.setOnClickListener(listenerBtnMenuMasInfo);
				break;
			case INFO_DEFINICION:
				this.callbackNavigation.setOrientacionForzada(false);
				v = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				tituloId = R.string.stw_masinfo_definicion;
				int[] definicionParrafos = {R.string.stw_arvhepa_info_definicion_p1};
				parrafos = definicionParrafos;
				break;
			case INFO_PARA_QUE_SE_USA:
				this.callbackNavigation.setOrientacionForzada(false);
				v = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				tituloId = R.string.stw_masinfo_paraque;
				int[] paraQueParrafos = {R.string.stw_arvhepa_info_paraque_p1};
				parrafos = paraQueParrafos;
				break;
			case INFO_EN_QUE_SE_BASA:
				// This is the only section that passes true to setOrientacionForzada; every other
				// section passes false.
				this.callbackNavigation.setOrientacionForzada(true);
				v = inflater.inflate(R.layout.stw_webview_embedded, container, false);
				final WebView wvEnQueSeBasa = (WebView) v.findViewById(R.id.webview);
				wvEnQueSeBasa.setWebChromeClient(new WebChromeClient());
				WebSettings webset = wvEnQueSeBasa.getSettings();
				// Overview mode together with a wide viewport fits the page width to the screen,
				// and zoom is enabled with the built-in controls so the page can be enlarged.
				webset.setLoadWithOverviewMode(true);
				webset.setUseWideViewPort(true);
				webset.setSupportZoom(true);
				webset.setBuiltInZoomControls(true);
				// The cache, disk files included, is cleared before loading, so the bundled asset
				// HTML is read anew each time this section is built.
				wvEnQueSeBasa.clearCache(true);
				final String urlHtmlEnQueSeBasa = "file:///android_asset/html/arvhepa/STW_ih_enquesebasa.html";
				wvEnQueSeBasa.loadUrl(urlHtmlEnQueSeBasa);
				break;
			case INFO_INTERPRETACION:
				this.callbackNavigation.setOrientacionForzada(false);
				v = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				tituloId = R.string.stw_masinfo_interpretacion;
				int[] interpretacionParrafos = {R.string.stw_arvhepa_info_interpretacion_p1};
				parrafos = interpretacionParrafos;
				break;
			case INFO_BIBLIOGRAFIA:
				this.callbackNavigation.setOrientacionForzada(false);
				v = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				tituloId = R.string.stw_masinfo_bibliografia;
				int[] bibliografiaParrafos = {R.string.stw_arvhepa_info_bibliografia_p1};
				parrafos = bibliografiaParrafos;
				break;
			case CALCULADORA:
				this.callbackNavigation.setOrientacionForzada(false);
				v = inflater.inflate(R.layout.stw_calculadora_arvhepa, container, false);

				//Referencias a los controles de datos:
				this.asignarControlesResultados(v);

				// These fields are assigned only in this branch, and calcularIfDatos dereferences
				// them, so the calculation depends on this section having been inflated.
				this.grupoChildPugh = (RelativeLayout) v.findViewById(R.id.stw_arvhepa_grupo_child_pugh);
				this.tx_resultado = (TextView) v.findViewById(R.id.stw_result_content);
				this.tx_resultado_second_line = (TextView) v.findViewById(R.id.stw_result_content_second_line);
				this.btnMasDatos = (ImageButton)v.findViewById(R.id.stw_btn_mas_datos);
				this.btnLaunchCalculadoraExterna = (ImageButton)v.findViewById(R.id.stw_arvhepa_btn_launch_calc);

				this.comboSelectARV = (STWCombo) v.findViewById(R.id.stw_arvhepa_select_arv);
				// controles is shared with the base class; each input added here is also reached
				// by the focus-listener loop below.
				this.controles.add(this.comboSelectARV);
				this.compoundChildPugh = (STWCompound) v.findViewById(R.id.stw_arvhepa_compound_child_pugh);
				this.compoundChildPugh.setFragmentCallback(this);

				//warnings de child-pugh:
				this.compoundChildPugh.setValoresWarning(STWConstantes.getCte_warning_min_child_pugh(), null, STWConstantes.getCte_warning_max_child_pugh(), null);
				this.controles.add(this.compoundChildPugh);

				comboSelectARV.setOnItemSelectedListener(listenerSTWComboChangeListener);
				btnLaunchCalculadoraExterna.setOnClickListener(listenerLaunchCalculadoraChildPugh);

				// Runs after both inputs are added to controles, so each STWCompound in the list,
				// compoundChildPugh included, gets the focus-lost listener.
				for (STWControl control : this.controles) {
					if (control instanceof STWCompound) ((STWCompound) control).setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
				}
				break;
			default:
				break;
		}

		//Asigno botones del navigator que procedan
		this.asignarControlesNavigator(v, seccionMostrar);

		// Personalizar vistas
		if(this.navigatorMid != null) this.navigatorMid.setVisibility(View.GONE);
		// The middle navigator button is hidden and the side ones relabelled; the null checks
		// cover screens where these controls are not set.
		if(this.navigatorLeft != null) this.navigatorLeft.setText(R.string.stw_arvhepa_anchor_left_navigator);
		if(this.navigatorRight != null) this.navigatorRight.setText(R.string.stw_arvhepa_anchor_right_navigator);

		//Según sea o no una pantalla de más información habrá que modificar ciertos controles comunes a todas ellas
		if (tituloId != null)  {
			//es un informativo, asignamos a los controles comunes su valor:
			final TextView titulo = (TextView)v.findViewById(R.id.masinfo_item_title);
			// tituloId is set only by the four sections that inflate stw_masinfo_item, so these
			// views come from that layout.
			final LinearLayout containerParrafos = (LinearLayout)v.findViewById(R.id.masinfo_paragraph_container);
			titulo.setText(tituloId);
			if (parrafos != null && parrafos.length > 0) {
				for (int i = 0, l = parrafos.length; i < l; i++) {
					int parrafoId = parrafos[i];
					// Each paragraph is inflated with the container as parent for its layout
					// parameters but not attached, then added in array order; every section here
					// passes one id, so one TextView is added.
					final TextView parrafo = (TextView)inflater.inflate(R.layout.stw_masinfo_item_paragraph, containerParrafos, false);
					AddLiksToTextViews(parrafo, parrafoId);
					containerParrafos.addView(parrafo);
				}
			}

		}

		if (savedInstanceState == null) {
			Log.i(TAG, "Fragment recreado con savedInstance no nula");
		}

		//Aplica las fuentes personalizadas, si procede
		STWFontManager.setTipoFuente(v, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
		// Fonts are applied after the paragraphs are added, so those TextViews are already inside
		// v when setTipoFuente runs.
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled; the score comes back as the int extra
		// stw.childpugh.result, with -1 as the default when it is absent, and any negative value
		// is ignored.
		switch (requestCode) {
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					//Comprobar si en los datos que se nos devuelven está el resultado del calculo de cirhosis
					int mcResultCalculo = data.getIntExtra("stw.childpugh.result", -1);
					// compoundChildPugh is null unless the calculator section has been inflated,
					// in which case the returned score is dropped.
					if (mcResultCalculo >= 0 && compoundChildPugh != null) {
						//Colocamos el resultado del calculo en el compound
						//Pero, como se modifica un compound cuando cambian el resto de campos, entonces hay que hacerlo
						//medio segundo después de 'cerrada' esta llamada de respuesta
						final int finalMcResultCalculo = mcResultCalculo;
						// The Handler is bound to the looper of the calling thread, which is the
						// main thread for this callback, so run() updates the view there after 500
						// ms, reading the field at that moment.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								compoundChildPugh.setValor(finalMcResultCalculo);
							}
						},500);

					}
				}
				break;
		}
	}

	@Override
	public void calcularIfDatos() {
		boolean datosOk;
		// If the focused view is an EditText inside an STWCompound and its warning check returns
		// true, no calculation is done on this call; a false result carries on to the calculation.
		View underFocus = this.getActivity().getCurrentFocus();
		if (underFocus != null && underFocus instanceof EditText) {
			if (underFocus.getParent() instanceof STWCompound) {
				datosOk = ((STWCompound) underFocus.getParent()).validarWarnings();
				if (datosOk) return; //Si validarWarnings devuelve true, salimos
			}
		}

		//Establecer si hay datos o no:
		super.showVisualizacionFaltanDatos();

		// The missing-data view is shown before every check, so each early return below leaves it
		// in place; only a finished calculation switches to the results view.
		if (!comboSelectARV.hasDato()) {
			Log.e(TAG, "No hay dato de ARV seleccionado: " + this.comboSelectARV.getPosicionSeleccionada() + ". Salimos con mensaje de faltan datos.");
			this.grupoChildPugh.setVisibility(View.VISIBLE);
			return;
		} else {
			ARVS_HEPA arvSeleccionado;
			try {
				// The combo position indexes the enum directly; a position past the end falls back
				// to the missing-data state with the score group visible.
				arvSeleccionado = ARVS_HEPA.values()[comboSelectARV.getPosicionSeleccionada()];
			} catch (IndexOutOfBoundsException e) {
				Log.e(TAG, "Seleccionado un ARV que está fuera de los límites de la enumeración: " + this.comboSelectARV.getPosicionSeleccionada() + ". Salimos con mensaje de faltan datos.");
				this.grupoChildPugh.setVisibility(View.VISIBLE);
				return;
			}

			// Three messages are built per call: the first result line, an optional second line
			// and an optional alert text; an empty builder means its line or button is hidden.
			final StringBuilder mensajeResultado = new StringBuilder();
			final StringBuilder mensajeSecondLine = new StringBuilder();
			final StringBuilder mensajeMostrarAlertDialog = new StringBuilder();
			// The first five groups give fixed advice that does not depend on the score, so the
			// score group is hidden and no score is read.
			if (arvSeleccionado.equals(ARVS_HEPA.DIDANOSINA) || arvSeleccionado.equals(ARVS_HEPA.ESTAVUDINA)) {
				this.grupoChildPugh.setVisibility(View.GONE);
				mensajeResultado.append(getString(R.string.stw_arvhepa_results_contraindicada));
				mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_contraindicada_2));
			} else if (arvSeleccionado.equals(ARVS_HEPA.EMTRICITABINA) || arvSeleccionado.equals(ARVS_HEPA.LAMIVUDINA) ||
					   arvSeleccionado.equals(ARVS_HEPA.TENOFOVIR) || arvSeleccionado.equals(ARVS_HEPA.TENOFOVIR_EMTRICITABINA) || arvSeleccionado.equals(ARVS_HEPA.ENFUVIRTIDE) ||
					   arvSeleccionado.equals(ARVS_HEPA.RALTEGRAVIR)) {
				// These drugs get only the no-adjustment text, with no second line and no alert
				// message.
				this.grupoChildPugh.setVisibility(View.GONE);
				mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
			} else if (arvSeleccionado.equals(ARVS_HEPA.DELAVIRDINA) || arvSeleccionado.equals(ARVS_HEPA.EFAVIRENZ_TENOFOVIR_E) || arvSeleccionado.equals(ARVS_HEPA.LOPINAVIR_RITONAVIR)) {
				this.grupoChildPugh.setVisibility(View.GONE);
				mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_dosis_recomendada));
				mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_utilizar_precaucion_insuficiencia));
			} else if (arvSeleccionado.equals(ARVS_HEPA.EFAVIRENZ)) {
				this.grupoChildPugh.setVisibility(View.GONE);
				mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis_simple));
				mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_utilizar_precaucion_insuficiencia));
			} else if (arvSeleccionado.equals(ARVS_HEPA.MARAVIROC)) {
				this.grupoChildPugh.setVisibility(View.GONE);
				mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_dosis_recomendada));
				mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_probable_concentracion_aumenta));
			} else {
				// The remaining drugs need the score; a missing or negative value returns with the
				// missing-data view still shown.
				this.grupoChildPugh.setVisibility(View.VISIBLE);
				Integer dato = compoundChildPugh.getDatoInt();
				if (dato == null || dato < 0) {
					Log.e(TAG, "No hay dato de child-pugh. Salimos con mensaje de faltan datos.");
					return;
				}

				// Each case splits the integer score into inclusive bands, either 5–6 and 7–15 or
				// 5–9 and 10–15, with 7–9 split out for ATAZANAVIR and FOSAMPRENAVIR; any value
				// outside 5 to 15 produces the no-results text. For example, ABACAVIR with a score
				// of 7 matches dato > 6 && dato <= 15 and shows the contraindicated text with no
				// second line.
				switch (arvSeleccionado) {
					case ABACAVIR:
						if (dato >= 5 && dato <= 6) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_usar_200));
							mensajeSecondLine.append(getString(R.string.stw_arvhepa_usar_200_2));
						} else if (dato > 6 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_contraindicada));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case ATAZANAVIR:
						if (dato >= 5 && dato <= 6) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_usar_con_precaucion));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else if (dato > 6 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_potenciar));
							mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_potenciar2));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_se_recomienda_uso));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case DARUNAVIR:
						if (dato >= 5 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
							mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_usar_con_precaucion));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_se_recomienda_uso));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case ELVITEGRAVIR:
						if (dato >= 5 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_estudiado));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case DOLUTEGRAVIR:
						if (dato >= 5 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_datos));
							mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_no_datos2));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case SAQUINAVIR:
						if (dato >= 5 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_usar_con_precaucion));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_contraindicada));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case TIPRANAVIR:
						if (dato >= 5 && dato <= 6) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_usar_con_precaucion));
						} else if (dato > 6 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_contraindicada));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case NEVIRAPINA:
						if (dato >= 5 && dato <= 6) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else if (dato > 6 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_contraindicada));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case NELFINAVIR:
						if (dato >= 5 && dato <= 6) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
						} else if (dato > 6 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_se_recomienda_uso));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case RILPIVIRINA:
						if (dato >= 5 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
							mensajeSecondLine.append(getString(R.string.stw_arvhepa_results_utilizar_precaucion_insuficiencia_moderada));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_se_recomienda_uso));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case ETRAVIRINA:
						if (dato >= 5 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_ajustar_dosis));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_se_recomienda_uso));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case INDINAVIR:
						if (dato >= 5 && dato <= 9) {
							// This dose is a literal string, not a string resource, so it is not
							// translated with the other texts.
							mensajeResultado.append("600 mg/8 h");
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_no_estudiado));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					case FOSAMPRENAVIR:
						// Each band builds two lines in the first message, joined by a newline; a
						// score of 8 gives lines ending in " 700 mg/12h" and " 450 mg c/12 +
						// ritonavir 100 mg/24h".
						if (dato >= 5 && dato <= 6) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_fosampre1));
							mensajeResultado.append(" 700 mg/12h");
							mensajeResultado.append("\n");
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_fosampre2));
							mensajeResultado.append(" 700 mg c/12 + ritonavir 100 mg/24h");
						} else if (dato > 6 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_fosampre1));
							mensajeResultado.append(" 700 mg/12h");
							mensajeResultado.append("\n");
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_fosampre2));
							mensajeResultado.append(" 450 mg c/12 + ritonavir 100 mg/24h");
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_fosampre1));
							mensajeResultado.append(" 350 mg/12h");
							mensajeResultado.append("\n");
							mensajeResultado.append(getString(R.string.stw_arvhepa_results_fosampre2));
							mensajeResultado.append(" 300 mg c/12 + ritonavir 100 mg/24h");
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
					// A drug that reaches this switch without its own case leaves all three
					// messages empty, so an empty result line is shown; ZIDOVUDINA still matches
					// its own label even though it is written after default.
					default:
						break;
					case ZIDOVUDINA:
						if (dato >= 5 && dato <= 9) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_usar_puede_ser));
							mensajeMostrarAlertDialog.append(getString(R.string.stw_arvhepa_results_ficha_tecnica));
						} else if (dato > 9 && dato <= 15) {
							mensajeResultado.append(getString(R.string.stw_arvhepa_usar_reducir_dosis));
						} else {
							mensajeResultado.append(getString(R.string.stw_resultado_no_hay_resultados));
						}
						break;
				}
			}

			//Tras ensamblar los mensajes a mostrar, los mostramos:
			//Mostrar cuadro de resultados (antes oculto):
			super.showVisualizacionResultados();
			// Reached only once a drug is resolved and, where needed, a score is read.
			tx_resultado.setText(mensajeResultado.toString());
			// The second line is cleared as well as hidden, so text from an earlier calculation
			// does not stay in the view.
			if (mensajeSecondLine.length() > 0) {
				tx_resultado_second_line.setText(mensajeSecondLine.toString());
				tx_resultado_second_line.setVisibility(View.VISIBLE);
			} else {
				tx_resultado_second_line.setText("");
				tx_resultado_second_line.setVisibility(View.GONE);
			}

			// The listener captures this call's builder, so the dialog shows the message of the
			// last calculation that reached this point.
			if (mensajeMostrarAlertDialog.length() > 0) {
				btnMasDatos.setVisibility(View.VISIBLE);
				btnMasDatos.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//Lanzamos un diálogo para visualizar el mensaje:
						STWFragmentARVHepatica.super.showAlertDialog(null, mensajeMostrarAlertDialog.toString());
					}
				});
			} else {
				// Removing the listener also drops the reference to the previous calculation's
				// message.
				btnMasDatos.setVisibility(View.GONE);
				btnMasDatos.setOnClickListener(null);
			}

		}

	}
}
