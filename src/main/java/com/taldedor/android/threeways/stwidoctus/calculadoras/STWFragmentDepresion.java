/*
 * Builds the view for whichever section its arguments select. The sections are a form of ten
 * yes/no switches, a menu of information buttons, text pages built from string resources, or
 * bundled HTML pages shown in a WebView. In the form, each switch is stored in a field and added
 * to the inherited controles list, then given the inherited change listener. calcularIfDatos reads
 * the switches to choose the grade and recommendation texts. Two clickable headers each expand or
 * collapse the panel placed after them, with slide animations, and use the header's activated flag
 * as the open state. Sections travel as enum ordinals, both in the factory arguments and in the
 * menu buttons' tags.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWSwitchSiNoCustom;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWControl;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

public class STWFragmentDepresion  extends STWFragmentBase {
	private static final boolean D = false;
	/** Debugging tag. */
	@SuppressWarnings("unused")
	private static final String TAG = "STWFragmentDepresion";

	/**
	 * Buttons that show the main and the additional note texts in the inherited alert dialog.
	 */
	private ImageButton botonNotaPrincipales, botonNotaAdicionales;

	/** Paneles desplegables  **/
	private RelativeLayout cabeceraDesplegablePrincipales,cabeceraDesplegableAdicionales;

	/** Resultados */
	private TextView tx_grado,tx_recomendacion;

	/** Controles globales de la clase. */
	private STWSwitchSiNoCustom switchEstadoAnimico,switchPerdidaInteres,switchPlacer,switchPeso,switchInsomnio;
	private STWSwitchSiNoCustom switchPensar,switchCansancio,switchCulpa,switchConcentracion,switchSuicida;

	/** Constructores */
	public STWFragmentDepresion(){
		// Passes CALCULADORA.DEPRESION to STWFragmentBase, which keeps it as this fragment's
		// calculator.
		super(CALCULADORA.DEPRESION);
	}

	/**
	 * Factoria. Se obtiene una instancia del fragment de cada seccion.
	 */
	public static STWFragmentDepresion newInstance(SECCIONES seccion) {
		STWFragmentDepresion fragment = new STWFragmentDepresion();
		// When seccion is null the fragment gets no arguments bundle at all.
		if(seccion != null){
			Bundle args = new Bundle();
			// The ordinal is stored instead of the enum, so this depends on SECCIONES keeping its
			// declaration order; onCreateView maps it back through values().
			args.putInt("stw_arg_seccion_mostrando",seccion.ordinal());
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Empties the container before the new view is built; every inflate call below passes
		// false, so inflate itself attaches nothing to the container.
		container.removeAllViews();
		SECCIONES seccionActual = null;

		try{
			// An ordinal outside the enum throws ArrayIndexOutOfBoundsException, a subclass of the
			// caught type, and the calculator form is used instead.
			seccionActual = SECCIONES.values()[super.getSeccionActual()];
		}catch(IndexOutOfBoundsException e){
			Log.e(TAG,"Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			seccionActual = SECCIONES.CALCULADORA;
		}

		// Defaults for the shared text block further down: tituloMasInfo stays null unless a
		// section fills it, so that block runs only for the definition, purpose and bibliography
		// sections.
		int[] arrayFormatoParrafosInfo = {};
		Integer tituloMasInfo    = null;
		View viewLayout = null;

		switch(seccionActual){
		case CALCULADORA:
			// The orientation flag is false here and in the text sections, and true only in the
			// two WebView sections.
			callbackNavigation.setOrientacionForzada(false);
			viewLayout = inflater.inflate(R.layout.stw_calculadora_depresion,container, false);
			asignarControlesResultados(viewLayout);

			//Botones de notas
			botonNotaPrincipales = (ImageButton)viewLayout.findViewById(R.id.stw_depresion_nota1);
			botonNotaAdicionales = (ImageButton)viewLayout.findViewById(R.id.stw_depresion_nota2);

			// Each note button reads its string resource at click time and shows it with a null
			// title.
			botonNotaPrincipales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String textoNota = STWFragmentDepresion.this.getString(R.string.stw_depresion_nota_principales_tx);
					STWFragmentDepresion.super.showAlertDialog(null, ""+textoNota);
				}
			});

			botonNotaAdicionales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String textoNota = STWFragmentDepresion.this.getString(R.string.stw_depresion_nota_adicionales_tx);
					STWFragmentDepresion.super.showAlertDialog(null, ""+textoNota);
				}
			});


			tx_grado            = (TextView)viewLayout.findViewById(R.id.stw_depresion_grado_tx);
			tx_recomendacion    = (TextView)viewLayout.findViewById(R.id.stw_depresion_recomendacion_tx);

			//Desplegables
			cabeceraDesplegablePrincipales     = (RelativeLayout)viewLayout.findViewById(R.id.stw_depresion_desplegable_principales);
			cabeceraDesplegableAdicionales     = (RelativeLayout)viewLayout.findViewById(R.id.stw_depresion_desplegable_adicionales);

			// Each switch is kept in a field for calcularIfDatos and also added to controles,
			// which the loop below walks to attach the change listener.
			switchEstadoAnimico             = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_estado_animico);
			controles.add(switchEstadoAnimico);
			switchPerdidaInteres            = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_interes);
			controles.add(switchPerdidaInteres);
			switchPlacer                    = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_placer);
			controles.add(switchPlacer);
			switchPeso                      = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_cambio_peso);
			controles.add(switchPeso);
			switchInsomnio             = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_insomnio);
			controles.add(switchInsomnio);
			switchPensar             = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_pensar);
			controles.add(switchPensar);
			switchCansancio      = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_cansancio);
			controles.add(switchCansancio);
			switchCulpa            = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_culpa);
			controles.add(switchCulpa);
			switchConcentracion             = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_concentracion);
			controles.add(switchConcentracion);
			switchSuicida               = (STWSwitchSiNoCustom)viewLayout.findViewById(R.id.stw_switch_depresion_suicida);
			controles.add(switchSuicida);

			//Eventos para los paneles desplegables
			cabeceraDesplegablePrincipales.setOnClickListener(listenerToggleDesplegables);
			cabeceraDesplegableAdicionales.setOnClickListener(listenerToggleDesplegables);

			// Both headers start with activated false; toggling the first one then expands its
			// panel through desplegarDeCabecera, while the second panel is left as the layout
			// defines it.
			cabeceraDesplegablePrincipales.setActivated(false);
			toggleDesplegar(cabeceraDesplegablePrincipales);
			cabeceraDesplegableAdicionales.setActivated(false);

			//Asignación de eventos.
			for(STWControl control: controles) {
				// Only STWSwitchSiNoCustom entries of controles get listenerCheckedChange, a
				// listener from the base class.
				if (control instanceof STWSwitchSiNoCustom) {
					((STWSwitchSiNoCustom) control).setOnCheckedChangeListener(listenerCheckedChange);
				}
			}

			break;
		case INFO_MENU:
			callbackNavigation.setOrientacionForzada(false);
			viewLayout 		= inflater.inflate(R.layout.stw_masinfo_menu,container, false);
			final Button btnDefinicion	= (Button)viewLayout.findViewById(R.id.btn_masinfo_defiinicio);
			final Button btnParaQue		= (Button)viewLayout.findViewById(R.id.btn_masinfo_paraque);
			final Button btnEnQue		= (Button)viewLayout.findViewById(R.id.btn_masinfo_enque);
			final Button btnIntepretacion = (Button)viewLayout.findViewById(R.id.btn_masinfo_intepretacion);
			final Button btnBibliografia			= (Button)viewLayout.findViewById(R.id.btn_masinfo_bibliografia);

			// The interpretation button's parent row is hidden and that button gets no listener,
			// so only the other four entries are usable.
			LinearLayout viewPadreIntepretacion = (LinearLayout)btnIntepretacion.getParent();
			viewPadreIntepretacion.setVisibility(View.GONE);

			// Each button's tag holds a SECCIONES ordinal as text: a tag of "3" navigates to
			// SECCIONES.values()[3] for this calculator. A missing tag, non-numeric text or an
			// out-of-range ordinal throws one of the caught exceptions and is swallowed, so the
			// click does nothing.
			View.OnClickListener listenerMenu = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						Integer idSeccionNavegar = null;
						String dataSeccionNavegacion = (String)v.getTag();
						idSeccionNavegar = Integer.valueOf(dataSeccionNavegacion);
						if(idSeccionNavegar != null){
							SECCIONES seccionNavegar = SECCIONES.values()[idSeccionNavegar];
							callbackNavigation.navegarA(getCalculadora(), seccionNavegar);
						}
					}catch(NullPointerException | NumberFormatException | IndexOutOfBoundsException e){
					}
				}
			};
			btnDefinicion.setOnClickListener(listenerMenu);
			btnParaQue.setOnClickListener(listenerMenu);
			btnEnQue.setOnClickListener(listenerMenu);
			btnBibliografia.setOnClickListener(listenerMenu);
			break;
		case INFO_DEFINICION:
			callbackNavigation.setOrientacionForzada(false);
			viewLayout 		= inflater.inflate(R.layout.stw_masinfo_item,container, false);
			tituloMasInfo = R.string.stw_masinfo_definicion;
			arrayFormatoParrafosInfo = new int[]{R.string.stw_depresion_info_definicion_p1};
			break;
		case INFO_PARA_QUE_SE_USA:
			callbackNavigation.setOrientacionForzada(false);
			viewLayout 		= inflater.inflate(R.layout.stw_masinfo_item,container, false);
			tituloMasInfo = R.string.stw_masinfo_paraque;
			arrayFormatoParrafosInfo = new int[]{R.string.stw_depresion_info_paraque_p1};
			break;
		case INFO_EN_QUE_SE_BASA:
			callbackNavigation.setOrientacionForzada(true);
			// Overview mode with a wide viewport fits the page to the screen width, and zoom is
			// enabled with built-in controls; clearCache(true) also drops disk-cached files before
			// the bundled asset loads.
			viewLayout  = inflater.inflate(R.layout.stw_webview_embedded,container, false);
			WebView webViewInterpretacion = (WebView)viewLayout.findViewById(R.id.webview);
			webViewInterpretacion.setWebChromeClient(new WebChromeClient());
			WebSettings settings = webViewInterpretacion.getSettings();
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			webViewInterpretacion.clearCache(true);
			webViewInterpretacion.loadUrl("file:///android_asset/html/depresion/depresion_dx_tto_enquesebasa.html");
			break;
		case INFO_BIBLIOGRAFIA:
			callbackNavigation.setOrientacionForzada(false);
			viewLayout 		= inflater.inflate(R.layout.stw_masinfo_item,container, false);
			tituloMasInfo = R.string.stw_masinfo_bibliografia;
			arrayFormatoParrafosInfo = new int[]{R.string.stw_depresion_info_bibliografia_p1};
			break;
		case OBJETIVO:
			callbackNavigation.setOrientacionForzada(true);
			// Same WebView setup as the previous section, except the cache is not cleared here.
			viewLayout  = inflater.inflate(R.layout.stw_webview_embedded,container, false);
			WebView webViewIntro = (WebView)viewLayout.findViewById(R.id.webview);
			webViewIntro.setWebChromeClient(new WebChromeClient());
			webViewIntro.getSettings().setLoadWithOverviewMode(true);
			webViewIntro.getSettings().setUseWideViewPort(true);
			webViewIntro.getSettings().setSupportZoom(true);
			webViewIntro.getSettings().setBuiltInZoomControls(true);
			webViewIntro.loadUrl("file:///android_asset/html/depresion/depresion_tto_farmacologico.html");
			break;
		}

		// Runs after the switch for every section, so viewLayout is expected to hold the inflated
		// layout by this point.
		asignarControlesNavigator(viewLayout,seccionActual);

		/*************************************************************************/
		/** Controles comunes para secciones de información                     **/
		/*************************************************************************/
		if(navigatorMid != null){
			navigatorMid.setText(R.string.stw_depresion_anchor_mid_navigator);
		}

		if(navigatorLeft != null){
			navigatorLeft.setText(R.string.stw_depresion_anchor_left_navigator);
		}

		if(navigatorRight != null){
			navigatorRight.setText(R.string.stw_depresion_anchor_right_navigator);
		}

		if(tituloMasInfo != null){
			TextView tituloItem 			= (TextView)viewLayout.findViewById(R.id.masinfo_item_title);
			LinearLayout contenedorParrafos = (LinearLayout)viewLayout.findViewById(R.id.masinfo_paragraph_container);
			tituloItem.setText(tituloMasInfo);

			// One paragraph view is inflated per string id and linked through AddLiksToTextViews;
			// inflating with attachToRoot false and then calling addView adds each paragraph
			// exactly once.
			for(int parrafoInfo : arrayFormatoParrafosInfo){
				TextView textParrafoInfo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph,contenedorParrafos, false);
				AddLiksToTextViews(textParrafoInfo, parrafoInfo);
				contenedorParrafos.addView(textParrafoInfo);
			}
		}

		if(savedInstanceState == null){
			Log.i(TAG,"Fragment recreado con savedInstance no nula");
		}
		/******
		 * Establecer la fuente en la vista cargada al final de todo
		 */
		STWFontManager.setTipoFuente(viewLayout, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

		// Only the form section assigns the switch fields that calcularIfDatos reads, so the call
		// is limited to that section.
		if(seccionActual.equals(SECCIONES.CALCULADORA)){
			calcularIfDatos();// Forzamos el cálculo por si ya existían datos.
		}
		return viewLayout;
	}

	/**
	 * Starts by showing the missing-data state and switches to results only when at least one of
	 * the first three switches is on; otherwise the fragment stays in that state. It needs the
	 * switch and result fields set by the CALCULADORA branch of onCreateView.
	 */
	@Override
	public void calcularIfDatos() {
		super.showVisualizacionFaltanDatos();

		int cont=0;
		if(switchEstadoAnimico.isChecked()){cont++;}
		if(switchPerdidaInteres.isChecked()){cont++;}
		if(switchPlacer.isChecked()){cont++;}

		// The seven further switches are counted only past this gate. Example: two of the first
		// three on (cont 2) and five further ones on gives cont2 = 5, which selects the caso4
		// texts.
		if(cont>=1){
			int cont2=0;
			if(switchPeso.isChecked()){cont2++;}
			if(switchInsomnio.isChecked()){cont2++;}
			if(switchPensar.isChecked()){cont2++;}
			if(switchCansancio.isChecked()){cont2++;}
			if(switchCulpa.isChecked()){cont2++;}
			if(switchConcentracion.isChecked()){cont2++;}
			if(switchSuicida.isChecked()){cont2++;}

			StringBuilder sb = new StringBuilder();
			StringBuilder bf = new StringBuilder();

			// Bands for cont2: 0 to 3 gives caso2, exactly 4 gives caso3, 5 or 6 gives caso4, and
			// the final else can only be 7, giving caso5.
			if(cont2<4){
				sb.append(getString(R.string.stw_depresion_caso2_grado));
				bf.append(getString(R.string.stw_depresion_caso2_recomendacion));
			}else if(cont2==4){
				sb.append(getString(R.string.stw_depresion_caso3_grado));
				// Lines are joined with <br> so Html.fromHtml renders them on separate lines; the
				// last line gets none, which avoids a trailing break.
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion1)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion2)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion3)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto1)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto2)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto3)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto4)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto5));
			}else if(cont2==5 || cont2==6){
				sb.append(getString(R.string.stw_depresion_caso4_grado));
				bf.append(getString(R.string.stw_depresion_caso4_recomendacion1)).append("<br>");
				// This band reuses the five caso3 expert lines after its own first recommendation
				// line.
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto1)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto2)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto3)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto4)).append("<br>");
				bf.append(getString(R.string.stw_depresion_caso3_recomendacion_experto5));
			}else {
				sb.append(getString(R.string.stw_depresion_caso5_grado));
				bf.append(getString(R.string.stw_depresion_caso5_recomendacion));
			}
			// The grade is set as plain text, while the recommendation passes through
			// Html.fromHtml so its markup is rendered.
			tx_grado.setText(sb.toString());
			tx_recomendacion.setText(Html.fromHtml(bf.toString()));
			super.showVisualizacionResultados();
		}
	}

	/**
	 * The header's activated flag is the open state: true means expanded, so it collapses; false
	 * means it expands.
	 */
	private void toggleDesplegar(RelativeLayout cabecera){
		if(cabecera.isActivated()){
			replegarDeCabecera(cabecera);
		}else{
			desplegarDeCabecera(cabecera);
		}
	}

	private View findGrupoDesplegableDeCabecera(RelativeLayout cabecera){
		// Returns the sibling placed right after the header in its parent, so the layout must put
		// each panel directly after its header; for a header that is the last child, getChildAt
		// returns null.
		return ((ViewGroup)cabecera.getParent()).getChildAt(((ViewGroup)cabecera.getParent()).indexOfChild(cabecera)+1);
	}

	private void desplegarDeCabecera(RelativeLayout cabecera){
		// Does nothing if the header is already activated. Otherwise it marks the header activated
		// at once, before the animation runs, and makes the panel visible when the slide-down
		// starts.
		if(!cabecera.isActivated()){
			final View grupo = findGrupoDesplegableDeCabecera(cabecera);

			cabecera.setActivated(true);
			final Animation animacion = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

			if(animacion != null){
				animacion.reset();
				if (grupo != null) {
					animacion.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							grupo.setVisibility(View.VISIBLE);
						}

						public void onAnimationRepeat(Animation animation) {}

						public void onAnimationEnd(Animation animation) {
							// Clearing and resetting at the end leaves the panel without an
							// attached animation, so a later toggle can start a fresh one.
							grupo.clearAnimation();
							animacion.reset();
						}
					});
					grupo.startAnimation(animacion);
				}
			}
		}
	}

	private void replegarDeCabecera(final RelativeLayout cabecera){
		// Unlike expanding, the activated flag is cleared and the panel hidden only when the
		// slide-up ends, so during the animation the header still reads as open.
		if(cabecera.isActivated()){
			final View grupo = findGrupoDesplegableDeCabecera(cabecera);
			final Animation animacion = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

			if(animacion != null){
				animacion.reset();
				animacion.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						cabecera.setActivated(false);
						grupo.setVisibility(View.GONE);
						grupo.clearAnimation();
						animacion.reset();
					}
				});
				grupo.startAnimation(animacion);
			}
		}
	}

	/**
	 * Empty override: activity results delivered to this fragment are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Gestor para expandir o contraer los paneles desplegables
	 */
	View.OnClickListener listenerToggleDesplegables = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both headers share this listener; clicks on views of any other type are ignored.
			if(v instanceof RelativeLayout){
				toggleDesplegar((RelativeLayout)v);
			}
		}
	};
}
