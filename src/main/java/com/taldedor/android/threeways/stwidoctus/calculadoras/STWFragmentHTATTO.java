/*
 * Builds the screen for one section of a calculator fragment that has no numeric result, chosen by
 * the section index the base class holds. The calculator section shows an algorithm diagram:
 * tapping one of three diamonds shows or hides its text, and tapping a treatment block opens an
 * alert with note strings. The menu section navigates to the other sections by button tag, and one
 * section shows a bundled HTML page in a WebView. The text sections fill a shared
 * title-and-paragraphs layout from a string-resource array. Navigator labels and a custom font are
 * applied after any section is built.
 */
package com.taldedor.android.threeways.stwidoctus.calculadoras;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

public class STWFragmentHTATTO extends STWFragmentBase {

	private View rombo1, rombo2, rombo3;
	private View lineaU ,lineaU2 ,lineaVertical; 
	private TextView romboContent1,romboContent2, romboContent3;
	private ScrollView algoritmoScrollView;
	private ImageButton btnMasDatos;
	private TextView btnAntagonista1, btnAntagonista2, btnIECA1, btnIECA2, btnTiazida;

	/** Logging **/
	private static final String TAG = "STWFragmentHTATTO";
	private final static boolean D = false;

	public STWFragmentHTATTO() {
		super(CALCULADORA.HTATTO);
	}

	/**
	 * Stores the section's enum ordinal, so the saved value depends on SECCIONES declaration
	 * order. A null section leaves the fragment with no arguments at all.
	 */
	public static STWFragmentHTATTO newInstance(SECCIONES seccion) {
		STWFragmentHTATTO f = new STWFragmentHTATTO();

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

		// Clears whatever the container already holds before this fragment's view is inflated for
		// it.
		container.removeAllViews();
		View vistadefragment = null;
		SECCIONES seccionactual;
		try {
			// An index outside the enum, negative or too large, throws
			// ArrayIndexOutOfBoundsException. The catch below handles it, so a bad stored index
			// opens the calculator section instead of crashing.
			seccionactual = SECCIONES.values()[getSeccionActual()];
		} catch (IndexOutOfBoundsException ex) {
			Log.e(TAG,
					"Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			seccionactual = SECCIONES.CALCULADORA;
		}

		// These stay null and empty unless a text section sets them; only then is the
		// title-and-paragraphs block after the switch run.
		Integer tituloRes = null;
		int[] parrafosRes = {};

		switch (seccionactual) {
		case CALCULADORA:
			// Every section here passes false except INFO_EN_QUE_SE_BASA, which passes true for
			// the WebView page.
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(
					R.layout.stw_calculadora_htatto, container, false);

			// Inicialización de controles
			algoritmoScrollView = (ScrollView) vistadefragment.findViewById(R.id.stw_algoritmo_scrollview);
			btnAntagonista1 = (TextView) vistadefragment.findViewById(R.id.htatto_bloque4);
			btnAntagonista2 = (TextView) vistadefragment.findViewById(R.id.htatto_bloque8);
			btnIECA1 = (TextView) vistadefragment.findViewById(R.id.htatto_bloque3);
			btnIECA2 = (TextView) vistadefragment.findViewById(R.id.htatto_bloque7);
			btnTiazida = (TextView) vistadefragment.findViewById(R.id.htatto_bloque9);

			romboContent1 = (TextView) vistadefragment.findViewById(R.id.htatto_rombocontent1);
			romboContent2 = (TextView) vistadefragment.findViewById(R.id.htatto_rombocontent2);
			romboContent3 = (TextView) vistadefragment.findViewById(R.id.htatto_rombocontent3);
			rombo1 = vistadefragment.findViewById(R.id.htatto_rombo1);
			rombo2 = vistadefragment.findViewById(R.id.htatto_rombo2);
			rombo3 = vistadefragment.findViewById(R.id.htatto_rombo3);
			btnMasDatos = (ImageButton)vistadefragment.findViewById(R.id.stw_htatto_notas);
			lineaU= vistadefragment.findViewById(R.id.htatto_lineau);
			lineaU2= vistadefragment.findViewById(R.id.htatto_lineau2);
			lineaVertical= vistadefragment.findViewById(R.id.htatto_lineavert);

			// bringToFront moves a view to the end of its parent's child list, so later calls draw
			// on top. Siblings end up stacked in this order: treatment blocks, then diamonds, then
			// diamond texts, then the two plain blocks.
			btnAntagonista1.bringToFront();
			btnAntagonista2.bringToFront();
			btnIECA1.bringToFront();
			btnIECA2.bringToFront();
			btnTiazida.bringToFront();

			rombo1.bringToFront();
			rombo2.bringToFront();
			rombo3.bringToFront();

			romboContent1.bringToFront();
			romboContent2.bringToFront();
			romboContent3.bringToFront();

			TextView bloque5 = (TextView)vistadefragment.findViewById(R.id.htatto_bloque5);
			TextView bloque6 = (TextView)vistadefragment.findViewById(R.id.htatto_bloque6);
			
			bloque5.bringToFront();
			bloque6.bringToFront();
			
			// The diamond texts start hidden, so the first tap on each diamond shows its text.
			romboContent1.setVisibility(View.GONE);
			romboContent2.setVisibility(View.GONE);
			romboContent3.setVisibility(View.GONE);

			// Each diamond toggles only its own text, so the three can be open at the same time.
			rombo1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							toggleRombo(romboContent1);
						}
					});
			rombo2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							toggleRombo(romboContent2);
						}
					});
			rombo3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							toggleRombo(romboContent3);
						}
					});
			// Shows the single note string in an alert with no title.
			btnMasDatos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				      String nota1 = getString(R.string.stw_htatto_nota_1);      
				      String mensaje = ""+nota1;
				      showAlertDialog(null, mensaje);
				}
			});
			
			// The two antagonist blocks share one listener and the two IECA blocks share another,
			// so each pair shows the same alert.
			btnAntagonista1.setOnClickListener(listenerAntagonista);
			btnAntagonista2.setOnClickListener(listenerAntagonista);
			btnIECA1.setOnClickListener(listenerIECA);
			btnIECA2.setOnClickListener(listenerIECA);
			btnTiazida.setOnClickListener(listenerTiazida);
			
			break;

		case OBJETIVO:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(
					R.layout.stw_calculadora_htatto_objetivo, container, false);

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

			// Each menu button's tag must be a String holding a SECCIONES ordinal. For example, a
			// tag of "2" navigates to SECCIONES.values()[2] for this calculator.
			View.OnClickListener listenerSubSeccion = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						SECCIONES seccion;
						// A tag that does not parse as a number, or an index outside the enum,
						// lands in one of the empty catches below. The click then does nothing.
						Integer indexSeccion = Integer.valueOf((String) v
								.getTag());
						if (indexSeccion != null) {
							seccion = SECCIONES.values()[indexSeccion];
							callbackNavigation.navegarA(
									STWFragmentHTATTO.this.getCalculadora(),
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
			int[] defipRes = { R.string.stw_htatto_info_definicion_p1 };
			parrafosRes = defipRes;

			break;

		case INFO_PARA_QUE_SE_USA:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_paraque;

			int[] paraqueRes = { R.string.stw_htatto_info_paraque_p1 };
			parrafosRes = paraqueRes;

			break;

		case INFO_EN_QUE_SE_BASA:
			// Passes true here, the only section that does, while the zoomable HTML page is shown.
			callbackNavigation.setOrientacionForzada(true);
			vistadefragment = inflater.inflate(R.layout.stw_webview_embedded,
					container, false);

			WebView webview = (WebView) vistadefragment
					.findViewById(R.id.webview);
			webview.setWebChromeClient(new WebChromeClient());
			WebSettings settings = webview.getSettings();
			// Overview mode together with a wide viewport starts the page zoomed out to its full
			// width, and zoom controls let the user enlarge it.
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			// Clears the WebView cache before loading, so an edited asset page is not served from
			// a stale copy.
			webview.clearCache(true);
			webview.loadUrl("file:///android_asset/html/htatto/STW_hta_enquesebasa.html");

			break;

		case INFO_INTERPRETACION:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_interpretacion;

			int[] interpretacRes = {
					R.string.stw_htatto_info_interpretacion_p1,
					R.string.stw_htatto_info_interpretacion_p2,
					R.string.stw_htatto_info_interpretacion_p3 };
			parrafosRes = interpretacRes;

			break;

		case INFO_BIBLIOGRAFIA:
			callbackNavigation.setOrientacionForzada(false);
			vistadefragment = inflater.inflate(R.layout.stw_masinfo_item,
					container, false);
			tituloRes = R.string.stw_masinfo_bibliografia;

			int[] biblioRes = { R.string.stw_htatto_info_bibliografia_p1 };
			parrafosRes = biblioRes;

			break;
		}

		// Opciones de los navigator
		asignarControlesNavigator(vistadefragment, seccionactual);

		// Anchors para los navigator
		if (navigatorMid != null) {
			// The navigator views may be absent in a given layout, so each label is set only when
			// its field is non-null. This fragment gives all three the same labels in every
			// section.
			navigatorMid.setText(R.string.stw_htatto_anchor_mid_navigator);
		}
		if (navigatorLeft != null) {
			navigatorLeft.setText(R.string.stw_htatto_anchor_left_navigator);
		}
		if (navigatorRight != null) {
			navigatorRight.setText(R.string.stw_htatto_anchor_right_navigator);
		}

		// Settear el contenido del layout
		if (tituloRes != null) {
			// Only the masinfo item layout has these two views, which is why this block runs only
			// when a text section set tituloRes.
			TextView tvTitulo = (TextView) vistadefragment
					.findViewById(R.id.masinfo_item_title);
			LinearLayout parrafosContainer = (LinearLayout) vistadefragment
					.findViewById(R.id.masinfo_paragraph_container);

			tvTitulo.setText(tituloRes);
			// Each paragraph gets a freshly inflated view, passed to AddLiksToTextViews with its
			// string id and then appended. The output order is the array order.
			for (int parrafoRes : parrafosRes) {
				TextView tvParrafo = (TextView) inflater.inflate(
						R.layout.stw_masinfo_item_paragraph, parrafosContainer,
						false);
				AddLiksToTextViews(tvParrafo, parrafoRes);
				parrafosContainer.addView(tvParrafo);
			}
		}

		// Only logs; no setup depends on the saved state.
		if (savedInstanceState == null) {
			// Initial Setup of the Fragment
			Log.i(TAG, "Fragment recreado con savedInstance no nula");
		}

		// Applied last, so the font also reaches the paragraph views added just above.
		STWFontManager.setTipoFuente(vistadefragment,
				STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

		return vistadefragment;
	}

	/**
	 * Switches VISIBLE to GONE and GONE to VISIBLE. A view that is INVISIBLE is left unchanged.
	 */
	private void toggleRombo(View v) {
		if (v.getVisibility() == View.VISIBLE)
			v.setVisibility(View.GONE);
		else {
			if (v.getVisibility() == View.GONE)
				v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Left empty: this fragment has no inputs to calculate from.
	 */
	@Override
	public void calcularIfDatos() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Field initialisers run when the fragment is constructed, so these listeners exist before
	 * onCreateView attaches them to the blocks.
	 */
	View.OnClickListener listenerIECA = new View.OnClickListener() {

        public void onClick(View v) {
            String nota1 = getString(R.string.stw_htatto_ieca_1);
            String mensaje = ""+nota1;
            showAlertDialog(null, mensaje);
        }
    };

    View.OnClickListener listenerAntagonista = new View.OnClickListener() {

        public void onClick(View v) {
            String nota1 = getString(R.string.stw_htatto_antagonista_1);
            String nota2 = getString(R.string.stw_htatto_antagonista_2);
            // Joins the two antagonist notes with a <br> tag between them into one alert message.
            String mensaje = ""+nota1 + "<br>" + nota2;
            showAlertDialog(null, mensaje);
        }
    };
    
    View.OnClickListener listenerTiazida = new View.OnClickListener() {
        public void onClick(View v) {
            String nota1 = getString(R.string.stw_htatto_tiazida_1);
            String mensaje = ""+nota1;
            showAlertDialog(null, mensaje);
        }
    };
}
