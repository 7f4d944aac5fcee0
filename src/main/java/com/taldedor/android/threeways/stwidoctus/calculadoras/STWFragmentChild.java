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
import com.taldedor.android.threeways.stwidoctus.controles.STWCombo;
import com.taldedor.android.threeways.stwidoctus.controles.STWCompound;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchINRCustom;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;
import com.taldedor.android.threeways.stwidoctus.tools.STWReturnValue;

/**
 * Calculadora Clasificación Child-Pugh.
 */
public class STWFragmentChild extends STWFragmentBase implements STWReturnValue
{
	
	/**
	 * Tag de la clase para recuperarlo desde {@link android.util.Log}
	 */
	private final static String TAG = "STWFragmentChild";
	private final static boolean D = false;


	@SuppressWarnings("unused")
	private TextView tx_resultado_1;
	@SuppressWarnings("unused")
	private TextView tx_resultado_2;
	@SuppressWarnings("unused")
	private TextView tx_resultado_3;
	@SuppressWarnings("unused")
	private TextView tx_resultado_4;
	@SuppressWarnings("unused")
	private TextView tx_interpretacion;
	@SuppressWarnings("unused")
	private TextView tx_encefalopatia;
	@SuppressWarnings("unused")
	private STWCombo comboSelectAscitis;
	@SuppressWarnings("unused")
	private STWCombo comboSelectEncefalopatia;
	@SuppressWarnings("unused")
	private STWCompound compoundBilirrubina;
	@SuppressWarnings("unused")
	private STWCompound compoundAlbumina;
	@SuppressWarnings("unused")
	private STWCompound compoundINR;
	@SuppressWarnings("unused")
	private STWCompound compoundTiempo;
	@SuppressWarnings("unused")
	private STWSwitchSiNoCustom switchCirrosis;
	@SuppressWarnings("unused")
	private STWSwitchINRCustom switchINR;
	
	/**
	 * Para el funcionamiento del método {@link #getReturnValue()}<br>
	 * En el ciclo de calculo reflejará en todo momento el valor sobre el que se deberá
	 * realizar el retorno a caller screen en el momento que el caller realize la solicitud.<br>
	 * Si no hay ningún dato el resultado será null por lo que el caller deberá anular su callback
	 */
	private Integer datoCalculadoToReturn = null;


	/**
	 * CTR para instancia del control.<br>
	 * Se utiliza {@link #newInstance(SECCIONES)} para obtenerla con la seccion que se 
	 * desea mostrar.
	 */
	public STWFragmentChild()
	{
		//El CTR informa de qué calculadora es esta seccion.
		super(CALCULADORA.CHILD);
	}

	/**
	 * Obtener instancia con argumentos.
	 * @param seccion
	 * @return InstanceClass
	 */
	public static STWFragmentChild newInstance(SECCIONES seccion){
    	STWFragmentChild myFragment = new STWFragmentChild();
    	if (seccion != null){
	        Bundle args = new Bundle();
	        // The section is stored by its ordinal, so reordering SECCIONES changes which section
	        // existing arguments point to. A null section stores no arguments at all.
	        args.putInt("stw_arg_seccion_mostrando", (seccion.ordinal()));
	        myFragment.setArguments(args);
    	}
        return myFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		// Views already in the container are removed so only this section's view remains.
		container.removeAllViews();
		
		//Seccion actual es la que define el layout a cargar
		SECCIONES seccionActual = null;
		try{
			// An ordinal outside the enum falls back to the calculator section instead of failing.
			seccionActual = SECCIONES.values()[getSeccionActual()];
		}
		catch(IndexOutOfBoundsException exOob){
			Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			seccionActual = SECCIONES.CALCULADORA;
		}
		
		View selectedview = null;
		Integer resourceTitulo = null;
		// This starts as an empty array so the paragraph loop below is skipped for sections that
		// do not set paragraphs.
		int[] resourcesParagraphs = new int[]{};
		
		//Se rellena vista según sección
		switch (seccionActual) {
			case CALCULADORA:
				callbackNavigation.setOrientacionForzada(false);
				selectedview = inflater.inflate(R.layout.stw_calculadora_child, container, false);
				asignarControlesResultados(selectedview);
				tx_resultado_1 = (TextView) selectedview.findViewById(R.id.stw_result_1);
				tx_resultado_2 = (TextView) selectedview.findViewById(R.id.stw_result_2);
				tx_resultado_3 = (TextView) selectedview.findViewById(R.id.stw_result_3);
				tx_resultado_4 = (TextView) selectedview.findViewById(R.id.stw_result_4);
				tx_interpretacion = (TextView) selectedview.findViewById(R.id.stw_result_interpretacion);
				tx_encefalopatia = (TextView) selectedview.findViewById(R.id.stw_child_txt_encefalopatia);
				
				//referencias a controles
				comboSelectAscitis = (STWCombo) selectedview.findViewById(R.id.stw_child_select_ascitis);
				comboSelectEncefalopatia = (STWCombo) selectedview.findViewById(R.id.stw_child_select_encefalopatia);
				switchCirrosis = (STWSwitchSiNoCustom) selectedview.findViewById(R.id.stw_switch_child_cirrosis);
				switchINR = (STWSwitchINRCustom) selectedview.findViewById(R.id.stw_switch_child_inr_tiempo);
				compoundBilirrubina = (STWCompound)selectedview.findViewById(R.id.stw_child_compound_bilirrubina);
				compoundBilirrubina.setValoresWarning(
						STWConstantes.getCte_warning_min_bilirrubina(),
						null,
						STWConstantes.getCte_warning_max_bilirrubina(),
						null);
				compoundAlbumina = (STWCompound)selectedview.findViewById(R.id.stw_child_compound_albumina);
				compoundAlbumina.setValoresWarning(
						STWConstantes.getCte_warning_min_albumina(),
						null,
						STWConstantes.getCte_warning_max_albumina(),
						null);
				compoundINR = (STWCompound)selectedview.findViewById(R.id.stw_child_compound_inr);
				compoundINR.setValoresWarning(
						STWConstantes.getCte_warning_min_inr(),
						null,
						STWConstantes.getCte_warning_max_inr(),
						null);
				compoundTiempo = (STWCompound)selectedview.findViewById(R.id.stw_child_compound_tiempo);
				compoundTiempo.setValoresWarning(
						STWConstantes.getCte_warning_min_tiempo_protombina(),
						null,
						STWConstantes.getCte_warning_max_tiempo_protombina(),
						null);
				
				//Rellenar array de controles para poder obtener el resto de controles si fuese necesario
				//y para poder añadir a cada control e mismo listener
				controles.add(comboSelectAscitis);
				controles.add(comboSelectEncefalopatia);
				controles.add(switchCirrosis);
				controles.add(compoundBilirrubina);
				controles.add(compoundAlbumina);
				controles.add(compoundINR);
				controles.add(compoundTiempo);
			
				//configurar listener
				for(STWControl stwControl : controles){
					
					// Listeners are chosen by control type. A control that matches none of these
					// types gets no listener.
					if (stwControl instanceof STWCompound){
						
						((STWCompound)stwControl).setFragmentCallback(this);
						((STWCompound)stwControl).setFocoPerdidoListener(cambioDeFocoEnCompoundsListener);
					}
					else if (stwControl instanceof STWCombo){
						
						((STWCombo)stwControl).setOnItemSelectedListener(listenerSTWComboChangeListener);
					}
					else if (stwControl instanceof STWSwitchSiNoCustom){
						
						((STWSwitchSiNoCustom)stwControl).setOnCheckedChangeListener(listenerCheckedChange);
					}					
				}
				//Agregar listener al dato INR/Tiempo Protombina
				switchINR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// Only one of INR or tiempo de protombina is visible at a time, and it
						// matches the field that calcularIfDatos reads for the same switch state.
						if(isChecked){
							//Ocultar/mostrar controles
							compoundTiempo.setVisibility(View.GONE);
							compoundINR.setVisibility(View.VISIBLE);
							
							//recalcular
							calcularIfDatos();
						}
						else{
							//Ocultar/mostrar controles
							compoundTiempo.setVisibility(View.VISIBLE);
							compoundINR.setVisibility(View.GONE);
							
							//recalcular 
							calcularIfDatos();
						}
					}
				});
				//inicializar
				if(switchINR.isChecked()){
					//Ocultar/mostrar controles
					compoundTiempo.setVisibility(View.GONE);
					compoundINR.setVisibility(View.VISIBLE);
				}
				else{
					//Ocultar/mostrar controles
					compoundTiempo.setVisibility(View.VISIBLE);
					compoundINR.setVisibility(View.GONE);
				}

				//Añadir listener a la etiqueta de resultado de la interpretación
				tx_interpretacion.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						callbackNavigation.navegarA(getCalculadora(), SECCIONES.INFO_INTERPRETACION);
					}
				});
				
				//Añadir accion al texto grado encefalopatia. La info del grado
				tx_encefalopatia.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						String grado1 = getString(R.string.stw_child_grado1);
						String grado2 = getString(R.string.stw_child_grado2);
						String grado3 = getString(R.string.stw_child_grado3);
						String grado4 = getString(R.string.stw_child_grado4);
						
						// The four grade texts are joined with <br> so each one shows on its own
						// line.
						STWFragmentChild.super.showAlertDialog(null,
								grado1 + "<br>" +
								grado2 + "<br>" +
								grado3 + "<br>" +
								grado4);
					}
				});
				
				break;
				
			case INFO_MENU:
				callbackNavigation.setOrientacionForzada(false);
				selectedview = inflater.inflate(R.layout.stw_masinfo_menu, container, false);
				Button btnDefInicio = (Button)selectedview.findViewById(R.id.btn_masinfo_defiinicio);
				Button btnParaQue = (Button)selectedview.findViewById(R.id.btn_masinfo_paraque);
				Button btnEnQue = (Button)selectedview.findViewById(R.id.btn_masinfo_enque);
				Button btnInterpretacion = (Button)selectedview.findViewById(R.id.btn_masinfo_intepretacion);
				Button btnBibliografia = (Button)selectedview.findViewById(R.id.btn_masinfo_bibliografia);

				View.OnClickListener clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						try{
							// The button's tag holds a section ordinal as a string. A missing tag,
							// a non-numeric tag or an out-of-range tag is swallowed, and the
							// button then does nothing.
							String seccionStr = (String)v.getTag();
							Integer seccionInt = Integer.valueOf(seccionStr);
							//El tag del botón indica el ordinal de la sección a mostrar
							if (seccionInt != null){
								SECCIONES seccionSolicitada = SECCIONES.values()[seccionInt];
								callbackNavigation.navegarA(getCalculadora(), seccionSolicitada);
							}
						}
						catch (NumberFormatException nfe){}
						catch (NullPointerException npe){}
						catch (IndexOutOfBoundsException iob){}
					}
				};
				
				btnDefInicio.setOnClickListener(clickListener);
				btnParaQue.setOnClickListener(clickListener);
				btnEnQue.setOnClickListener(clickListener);
				btnInterpretacion.setOnClickListener(clickListener);
				btnBibliografia.setOnClickListener(clickListener);
				
				break;
			case INFO_DEFINICION:
				callbackNavigation.setOrientacionForzada(false);
				selectedview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				resourceTitulo = R.string.stw_masinfo_definicion;
				resourcesParagraphs = new int[]{
						R.string.stw_child_info_definicion_p1
				};
				break;
				
			case INFO_PARA_QUE_SE_USA:
				callbackNavigation.setOrientacionForzada(false);
				selectedview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				resourceTitulo = R.string.stw_masinfo_paraque;
				resourcesParagraphs = new int[]{
						R.string.stw_child_info_paraque_p1
				};
				
				break;
			case INFO_EN_QUE_SE_BASA:
				// Only the two web view sections pass true here. All other sections pass false.
				callbackNavigation.setOrientacionForzada(true);
				selectedview = inflater.inflate( R.layout.stw_webview_embedded, container, false);
				WebView webview = (WebView) selectedview.findViewById(R.id.webview);
				  
				webview.setWebChromeClient(new WebChromeClient());
			
				WebSettings webSettings = webview.getSettings();
		
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);    
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
		
				// Only this web view clears its cache before loading.
				webview.clearCache(true);
				
				webview.loadUrl("file:///android_asset/html/child/child_Pugh_enquesebasa.html");
				break;
			case INFO_INTERPRETACION:
				callbackNavigation.setOrientacionForzada(true);
				selectedview = inflater.inflate( R.layout.stw_webview_embedded, container, false);
				WebView webview_2 = (WebView) selectedview.findViewById(R.id.webview);
				  
				webview_2.setWebChromeClient(new WebChromeClient());
			
				WebSettings webSettings_2 = webview_2.getSettings();
		
				webSettings_2.setLoadWithOverviewMode(true);
				webSettings_2.setUseWideViewPort(true);    
				webSettings_2.setSupportZoom(true);
				webSettings_2.setBuiltInZoomControls(true);
		
				webview_2.loadUrl("file:///android_asset/html/child/child_Pugh_resultados.html");
				break;
			case INFO_BIBLIOGRAFIA:
				callbackNavigation.setOrientacionForzada(false);
				selectedview = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				resourceTitulo = R.string.stw_masinfo_bibliografia;
				resourcesParagraphs = new int[]{
						R.string.stw_child_info_bibliografia_p1
				};
				
				break;
			default:
				break;
		}
		
		//Fijar el comportamiento de los botones de navegación que 
		//podrá seguir y configurlos
		//La decisión de qué controles serán necesarios según la seccion es de cada página que 
		//extenderá de esta.
		asignarControlesNavigator(selectedview, seccionActual);

		//Ocultar el botón central de navegación
		if (navigatorMid != null){
			navigatorMid.setVisibility(View.GONE);
		}
		
		if (navigatorLeft != null){
			navigatorLeft.setText(R.string.stw_child_anchor_left_navigator);
		}
		if (navigatorRight != null){
			navigatorRight.setText(R.string.stw_child_anchor_right_navigator);
		}

		//Diferentes tratamientos según seccion
		switch(seccionActual){
			case CALCULADORA:
				
				break;
			default:
				
				// Info sections fill the title and paragraphs of stw_masinfo_item. The web view
				// and menu sections set neither, so both steps are skipped for them.
				if (resourceTitulo != null){
					((TextView) selectedview.findViewById(R.id.masinfo_item_title)).setText(resourceTitulo);
				}
				
				if (resourcesParagraphs.length > 0){
					LinearLayout viewContainer = (LinearLayout)selectedview.findViewById(R.id.masinfo_paragraph_container);
					
					for(int counter = 0; counter < resourcesParagraphs.length; counter++){
						int paragraph = resourcesParagraphs[counter];
						
						TextView tv = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, 
								viewContainer, false);
						AddLiksToTextViews(tv, paragraph);
						viewContainer.addView(tv);
					}
				}
				break;
		}		

		if(savedInstanceState == null) {
			Log.i(TAG, "Fragment recreado con savedInstance no nula");
		}

		//cargar tipo de fuente
		STWFontManager.setTipoFuente(selectedview, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);
		
		return selectedview;
	}
	
	/**
	 * Lógica de negocio.<br>
	 * Si se puede calcular se calcula automáticamente y se muestran los resultados,
	 * de lo contrario se muestra en pantalla la advertencia de datos pendientes.
	 */
	@Override
	public void calcularIfDatos(){
		
		//Fijar a vacío tanto el valor a devolver como descartar cualquier aviso que se estuviese visualizando
		datoCalculadoToReturn = null;
		
		//Evitar que al perder foco se dispare el evento
		View vActiva = getActivity().getCurrentFocus();
		
		//si se está editando el campo de un compound
		//y la validación contra los warnings devuelve true,
		//Dejar lo que hubiera.
		if(vActiva != null && vActiva instanceof EditText &&
			vActiva.getParent() instanceof STWCompound){
				
				STWCompound parent = (STWCompound)vActiva.getParent(); 
				boolean valid = parent.validarWarnings();
				
				// While the user is typing in a compound whose value passes its warning limits,
				// the screen keeps whatever it showed before and nothing is recalculated.
				if (valid){
	
					return;
				}
		}
		
		//Limpiar el warning del dato pendiente del compound
		super.showVisualizacionFaltanDatos();
		
		//recoger valores
		boolean isCirrosis = switchCirrosis.isChecked();
		boolean isProtombinaInr = switchINR.isChecked();
		Float dBilirrubina = compoundBilirrubina.getDatoFloat();
		Float dAlbumina = compoundAlbumina.getDatoFloat();
	
		int sumatorioCalculo = 0;
		// The combo position maps to points by adding 2, so position 0 scores 2 and position 1
		// scores 3. Reordering the combo items changes the score.
		int selectAscitis = comboSelectAscitis.getPosicionSeleccionada() + 2; //Empieza en 0, el valor base es +2 puntos
		int selectEncefalopatia = comboSelectEncefalopatia.getPosicionSeleccionada() + 2; //Empieza en 0, el valor base es +2 puntos
		 
		
		// Bilirrubina and albúmina are both required, and 0 counts as missing. If either is
		// missing nothing is shown and the return value stays null. Example in non-cirrhosis mode:
		// bilirrubina 1.5 gives 1, albúmina 3.0 gives 2, INR 2.0 gives 2, and both combos at
		// position 0 give 2+2. The total is 9, which is grade B.
		if(dBilirrubina != null  && (dBilirrubina.equals(0f) == false) && dAlbumina != null  && (dAlbumina.equals(0f) == false)){
			
			// The cirrosis switch selects between two bilirrubina scales. Each scale gives 1 to 3
			// points.
			if(isCirrosis)
			{
				//Bilirrubina
				if(dBilirrubina <= 4F){
					sumatorioCalculo += 1;
				}
				else if(dBilirrubina > 4F && dBilirrubina <= 10F){
					sumatorioCalculo += 2;
				}
				else if(dBilirrubina > 10F){
					sumatorioCalculo += 3;
				}
			}
			else
			{
				//Bilirrubina
				if(dBilirrubina < 2F){
					sumatorioCalculo += 1;
				}
				else if(dBilirrubina >= 2F && dBilirrubina <= 3F){
					sumatorioCalculo += 2;
				}
				else if(dBilirrubina > 3F){
					sumatorioCalculo += 3;
				}
			}
			
			//Albumina
			if(dAlbumina > 3.5F){
				sumatorioCalculo += 1;
			}
			else if(dAlbumina >= 2.8F && dAlbumina <= 3.5F){
				sumatorioCalculo += 2;
			}
			else if(dAlbumina < 2.8F){
				sumatorioCalculo += 3;
			}
			
			//INR/Tiempo
			if(isProtombinaInr)
			{
				Float dInr = compoundINR.getDatoFloat();  
				// Only the field matching the switch is read, so a value typed into the hidden
				// field is ignored. A missing or zero value here aborts with the pending-data view
				// already shown.
				if (dInr == null || dInr.equals(0f)){
					return;
				}
				
				if(dInr < 1.7F){
					sumatorioCalculo += 1;
				}
				else if(dInr >= 1.7F && dInr <= 2.3F){
					sumatorioCalculo += 2;
				}
				else if(dInr > 2.3F){
					sumatorioCalculo += 3;
				}					
			}
			else
			{
				Float dTiempoProtombina = compoundTiempo.getDatoFloat();
				if (dTiempoProtombina == null || dTiempoProtombina.equals(0f)){
					return;
				}
				
				if(dTiempoProtombina > 50F){
					sumatorioCalculo += 1;
				}
				else if(dTiempoProtombina >= 30F && dTiempoProtombina <= 50F){
					sumatorioCalculo += 2;
				}
				else if(dTiempoProtombina < 30F){
					sumatorioCalculo += 3;
				}				
			}
			
			//add resultados combos
			sumatorioCalculo += (selectAscitis + selectEncefalopatia); 		
			
			//actualizar el valor a devolver: dato calculado
			datoCalculadoToReturn = sumatorioCalculo;
			
			StringBuilder texto_total = new StringBuilder();
			StringBuilder texto_grado = new StringBuilder();
			StringBuilder texto_sup1 = new StringBuilder();
			StringBuilder texto_sup2 = new StringBuilder();
			
			texto_total.append(getString(R.string.stw_child_results_total) + ": " + sumatorioCalculo);
			texto_sup1.append(getString(R.string.stw_child_results_sup1) + ": ");
			texto_sup2.append(getString(R.string.stw_child_results_sup2) + ": ");
			
			// The total score decides the grade: below 7 is A, 7 to 9 is B, and 10 or more is C.
			// The two percentages are fixed per grade.
			if(sumatorioCalculo < 7){
				texto_grado.append(getString(R.string.stw_child_results_A));
				
				texto_sup1.append("<b>100 %</b>");
				texto_sup2.append("<b>85 %</b>");
				
				
			}
			else if(sumatorioCalculo >= 7 && sumatorioCalculo <= 9){
				texto_grado.append(getString(R.string.stw_child_results_B));
				
				texto_sup1.append("<b>81 %</b>");
				texto_sup2.append("<b>57 %</b>");

			}
			else
			{
				texto_grado.append(getString(R.string.stw_child_results_C));
				
				texto_sup1.append("<b>45 %</b>");
				texto_sup2.append("<b>35 %</b>");
			}
	
			// The result texts go through Html.fromHtml so the <b> tags around the percentages
			// render as bold.
			tx_resultado_1.setText(Html.fromHtml(texto_total.toString()));
			tx_resultado_2.setText(Html.fromHtml(texto_grado.toString()));
			tx_resultado_3.setText(Html.fromHtml(texto_sup1.toString()));
			tx_resultado_4.setText(Html.fromHtml(texto_sup2.toString()));
			
			//pintar pantalla resultados
			super.showVisualizacionResultados();
		}
	}
	
	/**
	 * Returns null until a complete calculation has succeeded, which tells the caller to drop its
	 * callback.
	 */
	@Override
	public Number getReturnValue() {
		
		return datoCalculadoToReturn;
	}

	/**
	 * Left empty because the result is already held in memory by the calculation callback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Ignorar dado que el dato está ya en memoria por el callback que
		//evaluó las condiciones
		
	}

}
