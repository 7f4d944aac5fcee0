/*
 * Shows one section of a calculator, chosen by the ordinal passed in the fragment arguments: the
 * calculator form, a more-info menu, short text pages, two asset web pages, or a management page.
 * In the calculator section, two STWCompound inputs for glomerular filtration and the
 * protein/creatinine ratio are added to the inherited controles list and given a focus-lost
 * listener. calcularIfDatos then sorts the two values into one of three message sets and renders
 * them as HTML in the second result line. onActivityResult takes a filtration value returned by
 * the MDRD4 calculator and writes it into the filtration input after a short delay.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

public class STWFragmentNefropatia extends STWFragmentBase {
	private static final String TAG = "STWFragmentNefropatia";
	private static final boolean D = false;

	
	// Datos de entrada
	private STWCompound compoundFiltradoGlomerular;
	private STWCompound compoundCociente;
	
	// Caja de texto con info del resultado
	private TextView tx_resultado_second_line;
	
	// Caja de texto con acceso a info de manejo de enfermedad asociada a VIH positivo
	private TextView tx_manejo_vih;
	
	// Botón para invocar calculadora MDRD4.
	private ImageButton btnLaunchCalculadoraExterna;


	/**
	 * The base class gets the NEFROPATIA identifier, and every navegarA call here passes
	 * getCalculadora() back to callbackNavigation alongside the target section.
	 */
	public STWFragmentNefropatia() {
		super(CALCULADORA.NEFROPATIA);
	}


	/**
	 * The section is stored as its enum ordinal under "stw_arg_seccion_mostrando". A null section
	 * leaves the arguments unset, so which section is shown then depends on the base class's
	 * getSeccionActual.
	 */
	public static STWFragmentNefropatia newInstance(SECCIONES seccion) {
		STWFragmentNefropatia fragment = new STWFragmentNefropatia();
		if (seccion != null) {
			Bundle args = new Bundle();
			args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View rootView = null;
		SECCIONES seccionMostrada = null;
		int[] paragraphs = new int[]{};
		Integer info_title = null;
		
		// Clears any views already in the container before the new section's layout is inflated
		// into it.
		container.removeAllViews();
		
		// An ordinal outside the SECCIONES range, for example negative or equal to
		// values().length, throws ArrayIndexOutOfBoundsException, which is caught here so the
		// calculator section is used instead.
		try {
			seccionMostrada = SECCIONES.values()[getSeccionActual()];
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			seccionMostrada = SECCIONES.CALCULADORA;
		}
		
		// Each case inflates its own layout and sets the orientation policy. info_title and
		// paragraphs are set only by the plain text pages and are used after the switch.
		switch (seccionMostrada) {
			case CALCULADORA: {
				
				callbackNavigation.setOrientacionForzada(false);
				rootView = inflater.inflate(R.layout.stw_calculadora_nefropatia, container, false);
				asignarControlesResultados(rootView);
				tx_resultado_second_line = (TextView) rootView.findViewById(R.id.stw_result_content_second_line);


				// Obtener referencia a elementos
				tx_manejo_vih = (TextView) rootView.findViewById(R.id.stw_nefropatia_manejo_vih);
				btnLaunchCalculadoraExterna = (ImageButton) rootView.findViewById(R.id.stw_nefropatia_btn_launch_calc);
				
				// Control de entrada del filtrado glomerular
				compoundFiltradoGlomerular = (STWCompound) rootView.findViewById(R.id.stw_nefropatia_compound_filtrado_glomerular);
				compoundFiltradoGlomerular.setFragmentCallback(STWFragmentNefropatia.this);
				compoundFiltradoGlomerular.setValoresWarning(null, null, STWConstantes.getCte_warning_max_filtrado_glomerular_nefropatia(), null);
				// Registering the compound in controles is what lets the loop below attach the
				// focus-lost listener to it.
				controles.add(compoundFiltradoGlomerular);
				
				// Control de entrada del cociente proteínas/creatinina
				compoundCociente = (STWCompound) rootView.findViewById(R.id.stw_nefropatia_compound_cociente);
				compoundCociente.setFragmentCallback(STWFragmentNefropatia.this);
				compoundCociente.setValoresWarning(null, null, STWConstantes.getCte_warning_max_cociente_proteinas_creatinina(), null);
				controles.add(compoundCociente);
				

				// Listeners
				btnLaunchCalculadoraExterna.setOnClickListener(listenerLaunchCalculadoraMDRD4);
				
				// Only STWCompound controls get the listener, so any other STWControl in the list
				// is left alone.
				for (STWControl control : controles) {
					if (control instanceof STWCompound) ((STWCompound) control).setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
				}

				tx_manejo_vih.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Invocar segunda sección de la calculadora.
						callbackNavigation.navegarA(getCalculadora(), SECCIONES.MANEJO_NEFROPATIAS);
					}
				});
				
				break;
			}
	
			
			case INFO_MENU: {
				callbackNavigation.setOrientacionForzada(false);
				rootView = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
				Button btn_definicion = (Button) rootView.findViewById(R.id.btn_masinfo_defiinicio);
                Button btn_para_que = (Button) rootView.findViewById(R.id.btn_masinfo_paraque);
                Button btn_en_que = (Button) rootView.findViewById(R.id.btn_masinfo_enque);
                Button btn_intepretacion = (Button) rootView.findViewById(R.id.btn_masinfo_intepretacion);
                Button btn_bibliografia = (Button) rootView.findViewById(R.id.btn_masinfo_bibliografia);
                
                View.OnClickListener listener_btns_menu = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Each menu button's tag holds the target section ordinal as a string.
							// A missing tag, a non-numeric tag or an out-of-range ordinal lands in
							// one of the empty catch blocks, so the click does nothing.
							Integer seccion_ordinal = Integer.valueOf((String) v.getTag());
							if (seccion_ordinal != null) {
								SECCIONES s = SECCIONES.values()[seccion_ordinal];
								callbackNavigation.navegarA(getCalculadora(), s);
							}
						} catch (NullPointerException e) {
							;
						} catch (NumberFormatException e) {
							;
						} catch (IndexOutOfBoundsException e) {
							;
						}

					}
				}; 
                
				btn_definicion.setOnClickListener(listener_btns_menu);
				btn_para_que.setOnClickListener(listener_btns_menu);
				btn_en_que.setOnClickListener(listener_btns_menu);
				btn_intepretacion.setOnClickListener(listener_btns_menu);
				btn_bibliografia.setOnClickListener(listener_btns_menu);
				break;
			}
			
			
			// The text pages share the stw_masinfo_item layout and only supply a title and
			// paragraph string ids.
			case INFO_DEFINICION: {
				callbackNavigation.setOrientacionForzada(false);
				rootView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				info_title = R.string.stw_masinfo_definicion;
				paragraphs = new int[]{R.string.stw_nefropatia_info_definicion_p1};
				break;
			}
				
			
			case INFO_PARA_QUE_SE_USA: {
				callbackNavigation.setOrientacionForzada(false);
				rootView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				info_title = R.string.stw_masinfo_paraque;
				paragraphs = new int[]{R.string.stw_nefropatia_info_paraque_p1};
				break;
			}
				
			
			case INFO_EN_QUE_SE_BASA: {
				// This page forces orientation with true and clears the WebView cache, including
				// disk files, before loading the bundled HTML. Wide viewport, overview mode and
				// zoom let the user fit the page and zoom in.
				callbackNavigation.setOrientacionForzada(true);
				rootView = inflater.inflate(R.layout.stw_webview_embedded, container, false);
				WebView webview = (WebView) rootView.findViewById(R.id.webview);
				webview.setWebChromeClient(new WebChromeClient());

				WebSettings webSettings = webview.getSettings();
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);

				webview.clearCache(true);
				webview.loadUrl("file:///android_asset/html/nefropatia/nefropatia_enquesebasa.html");
				break;
			}
				
			
			case INFO_INTERPRETACION: {
				// Unlike the other sections, this page uses sensor-driven orientation instead of
				// setOrientacionForzada.
				callbackNavigation.setOrientacionSensor();
				rootView = inflater.inflate(R.layout.stw_webview_embedded, container, false);
				WebView webview = (WebView) rootView.findViewById(R.id.webview);
				webview.setWebChromeClient(new WebChromeClient());

				WebSettings webSettings = webview.getSettings();
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);

				webview.loadUrl("file:///android_asset/html/nefropatia/nefropatia_resultados.html");
				break;
			}
				
			
			case INFO_BIBLIOGRAFIA: {
				callbackNavigation.setOrientacionForzada(false);
				rootView = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				info_title = R.string.stw_masinfo_bibliografia;
				paragraphs = new int[]{R.string.stw_nefropatia_info_bibliografia_p1};
				break;
			}

			case MANEJO_NEFROPATIAS: {
				// Establecer política de orientación.
				callbackNavigation.setOrientacionForzada(false);
				// The management page is a static layout, with no controls wired here.
				rootView = inflater.inflate(R.layout.stw_calculadora_nefropatia_manejo_vih, container, false);
			}
		}
		
		// Asignar controles navigators si corresponde.
		asignarControlesNavigator(rootView, seccionMostrada);
		
		// Ajustes de los navigators
		if (navigatorMid != null) navigatorMid.setVisibility(View.GONE);
		if (navigatorLeft != null) navigatorLeft.setText(R.string.stw_nefropatia_anchor_left_navigator);
		if (navigatorRight != null) navigatorRight.setText(R.string.stw_nefropatia_anchor_right_navigator);
		
		// For the text pages, each paragraph id is inflated into its own TextView and passed to
		// AddLiksToTextViews before being appended in array order.
		if (info_title != null) {
			TextView tv_info_title = (TextView) rootView.findViewById(R.id.masinfo_item_title);;
			LinearLayout layout_content = (LinearLayout) rootView.findViewById(R.id.masinfo_paragraph_container);
			tv_info_title.setText(info_title);
			for (int sRId : paragraphs) {
				TextView parrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, layout_content, false);
				AddLiksToTextViews(parrafo, sRId);
				layout_content.addView(parrafo);
			}
		}

		if (savedInstance != null) {
			Log.i(TAG, "Fragment recreado con savedInstance no nula");
		}

		STWFontManager.setTipoFuente(rootView, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
		
		// Calculating right away means that if both inputs already hold values when the form is
		// built, a result is shown without waiting for a focus change.
		if (seccionMostrada.equals(SECCIONES.CALCULADORA)) calcularIfDatos();

		return rootView;
	}

		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Configurar los resultados de la calc. MDRD4.
			case 1: {
				// Only request code 1, the MDRD4 calculator, is handled.
				if (resultCode == Activity.RESULT_OK) {
					// Se obtiene el resultado desde el Intent
					final float valor =	data.getFloatExtra("stw.mdrd4.result", -1f);
					// A missing extra yields the -1 default, and any negative value is ignored, so
					// only values of zero or more reach the input.
					if (valor >= 0) {
						// Asigna el resultado en el Compound del filtrado glomerular
						new Handler().postDelayed(new Runnable() {
		
							@Override
							public void run() {
								compoundFiltradoGlomerular.setValor(valor);
							}
						}, 500);
					}
				}
				break;
			}
		}
	}
	
	
	@Override
	public void calcularIfDatos() {
		// If the focused view is an EditText directly inside an STWCompound and that compound's
		// validarWarnings returns true, the calculation is skipped for now.
		View v = getActivity().getCurrentFocus();
		if (v != null && v instanceof EditText && v.getParent() instanceof STWCompound) {
			if (((STWCompound) v.getParent()).validarWarnings()) return;
		}
		// The missing-data view is shown first and is replaced by results only when both inputs
		// have non-null values.
		super.showVisualizacionFaltanDatos();
		if (compoundFiltradoGlomerular.hasDato() && compoundCociente.hasDato()) {
			Float filtradoGlomerular = compoundFiltradoGlomerular.getDatoFloat();
			Float cociente = compoundCociente.getDatoFloat();

			if (filtradoGlomerular != null && cociente != null) {				
				// Calcular
				StringBuilder stringRes = new StringBuilder();

				// Example: filtration 75 with ratio 30 gives only the regular follow-up message.
				// With filtration exactly 60 and ratio 49, this branch is still taken.
				if (filtradoGlomerular >= 60 && cociente < 50) {
					// Si el resultado es una recomendación de seguimiento regular, mostrar sólo este primer mensaje.
					stringRes.append(getString(R.string.stw_nefropatia_seguimiento_regular));
				} else {
					
					// Case 3 covers filtration below 30 with any ratio, or filtration from 30 up
					// to but not including 60 with a ratio above 100. Example: filtration 45 with
					// ratio 120 gives case 3. Filtration 45 with ratio 100 gives case 2, and so
					// does filtration 75 with ratio 60, because both conditions here fail.
					if (filtradoGlomerular < 30 || (cociente > 100 && filtradoGlomerular >= 30 && filtradoGlomerular < 60)) {
						// Mostrar caso 3
						stringRes.append(getString(R.string.stw_nefropatia_caso3p1));
						// The parts are joined with <br> tags so that Html.fromHtml shows each one
						// on its own line.
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso3p2));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso3p3));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso3p4));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso3p5));
						
					} else {
						// Mostrar caso 2
						stringRes.append(getString(R.string.stw_nefropatia_caso2p1));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p2));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p3));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p4));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p5));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p6));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p7));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p8));
						stringRes.append("<br>");
						stringRes.append(getString(R.string.stw_nefropatia_caso2p9));
					}
				}
				
				super.showVisualizacionResultados();
				// An empty message string hides the second line and clears its text instead of
				// leaving an earlier result visible.
				if (stringRes.length() > 0) {
					tx_resultado_second_line.setText(Html.fromHtml(stringRes.toString()));
					tx_resultado_second_line.setVisibility(View.VISIBLE);
				} else {
					tx_resultado_second_line.setText("");
					tx_resultado_second_line.setVisibility(View.GONE);
				}
			}
		}
	}
}
