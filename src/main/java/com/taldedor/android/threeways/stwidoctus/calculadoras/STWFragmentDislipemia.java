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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.controles.STWCombo;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.FARMACOS_DISLIPEMIA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWFontManager;

/**
 * Estados de la calculadora (seccion):
 * 1. Calculadora
 * 2. Objetivos
 * 3. Info menu
 * 4. Info definicion
 * 5. Info para que se usa
 * 6. Info en que se basa
 * 7. Info interpretacion
 * 8. Info bibliografia
 */
public class STWFragmentDislipemia extends STWFragmentBase
{
	// DEBUG
	private static final String	TAG				= "STWFragmentDislipemia";
	private static final boolean D				= false;

	// Almacen de los Botones de Nota
	private ImageButton[] botonesNotas          = new ImageButton[0];
	/**
	 * Refers to the same view as botonesNotas[2] (stw_dislipemia_notas_itinan), so changes here
	 * affect that row's button in the loop.
	 */
	private ImageButton botonITINAN;

	// ui common
	private Button     btnAyuda;

	// AlertDialog customIzada para mostrar la ayuda a la interfaz
	private RelativeLayout alertDialogAyuda     = null;

	// Controles de resultados
	private TextView tx_habitual, tx_ip, tx_itinan, tx_rango, tx_efectos;

	// Control de seleccion de medicamentos
	private STWCombo comboSelectMedicamento;

	/**
	 * Crea una instancia de esta calculadora con la seccion inicial indicada
	 *
	 * @param seccion seccion inicial, puede ser null
	 * @return instancia de esta clase a mostrar
	 */
	public static STWFragmentDislipemia newInstance(SECCIONES seccion)
	{
		// With a null seccion no arguments are set, so the starting section is whatever
		// getSeccionActual reports without them.
		STWFragmentDislipemia fragment = new STWFragmentDislipemia();

		if (seccion != null)
		{
			// Pasamos la seccion de inicio en los argumentos del fragment
			Bundle args = new Bundle();
			// The section is stored by ordinal, so reordering SECCIONES changes which section
			// these arguments open.
			args.putInt("stw_arg_seccion_mostrando", seccion.ordinal());
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * Identifies this fragment to the base class as the DISLIPEMIA calculator.
	 */
	public STWFragmentDislipemia() { super(CALCULADORA.DISLIPEMIA); }

	View.OnClickListener listenerLaunchAyuda = new View.OnClickListener()
	{

		@Override
		public void onClick(View botonPulsado)
		{
			if (alertDialogAyuda == null)
			{
				// Inflated with no parent because it is added by hand to the fragment's root,
				// which must be a RelativeLayout for the casts below.
				LayoutInflater inflater = getActivity().getLayoutInflater();
				alertDialogAyuda = (RelativeLayout) inflater.inflate(R.layout.stw_alert_dialog_ayuda_dislipemia, null);
			}

			// Cambiamos el tipo de fuente al layout de alertDialog
			STWFontManager.setTipoFuente
					(
							alertDialogAyuda ,
							STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA
					);

			// Tapping anywhere on the overlay removes it from the fragment's root view.
			alertDialogAyuda.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((RelativeLayout) getView()).removeView(alertDialogAyuda);
					// Cleared so the next help click inflates a new layout instead of reusing this
					// one.
					alertDialogAyuda = null;
				}
			});

			((RelativeLayout)getView()).addView(alertDialogAyuda);
		}
	};

	/**
	 * Infla el layout de la seccion actual
	 *
	 * Asigna los controles y listeners que usa esta calculadora para recibir eventos y gestionarlos
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// A non-null idTituloInfo after the switch means the section uses stw_masinfo_item and
		// gets its title and paragraphs filled in below.
		Integer idTituloInfo = null;
		int[] idParrafoInfo = null;
		View view = null;

		// Limpiamos el container de la vista
		container.removeAllViews();

		// Obtenemos la seccion a asignar seccion por defecto
		SECCIONES seccionInflada ;
		try
		{
			// An ordinal outside SECCIONES falls back to CALCULADORA instead of failing.
			seccionInflada = SECCIONES.values()[getSeccionActual()];
		}
		catch (IndexOutOfBoundsException e)
		{
			Log.e(TAG, "Sección solicitada no encontrada en el enum de secciones. Se recupera la sección por defecto");
			// Se recupera la seccion por defecto
			seccionInflada = SECCIONES.CALCULADORA;
		}

		// Every case sets the orientation before inflating; only INFO_EN_QUE_SE_BASA passes true.
		switch (seccionInflada)
		{
			case CALCULADORA:

				// Forzamos modo portrait
				callbackNavigation.setOrientacionForzada(false);
				// Creacion de una nueva instancia de la vista
				view = inflater.inflate(R.layout.stw_calculadora_dislipemia, container, false);
				// Asignamos los controles resultados
				asignarControlesResultados(view);

				// Mapeamos controles

				// UI Common
				btnAyuda = (Button)		view.findViewById(R.id.stw_dislipemia_btn_ayuda);

				// Controles de resultados
				tx_habitual	=	(TextView)	view.findViewById(R.id.stw_dislipemia_tx_habitual);
				tx_ip		=	(TextView)	view.findViewById(R.id.stw_dislipemia_tx_ip);
				tx_itinan	=	(TextView)	view.findViewById(R.id.stw_dislipemia_tx_itinan);
				tx_rango	=	(TextView)	view.findViewById(R.id.stw_dislipemia_tx_rango);
				tx_efectos	=	(TextView)	view.findViewById(R.id.stw_dislipemia_tx_efectos);

				// Encolamos los botones de nota para posterior gestion
				botonesNotas = new ImageButton[] {
						(ImageButton)view.findViewById(R.id.stw_dislipemia_notas_habitual),
						(ImageButton)view.findViewById(R.id.stw_dislipemia_notas_ip),
						(ImageButton)view.findViewById(R.id.stw_dislipemia_notas_itinan),
						(ImageButton)view.findViewById(R.id.stw_dislipemia_notas_rango),
						(ImageButton)view.findViewById(R.id.stw_dislipemia_notas_efectos)
				};

				// Obtenemos el boton de ITINAN para gestion posterior
				botonITINAN = (ImageButton)view.findViewById(R.id.stw_dislipemia_notas_itinan);

				// Controles particulares de la calculadora
				comboSelectMedicamento = (STWCombo)view.findViewById(R.id.stw_dislipemia_select_medicamento);
				// Lo anadimos a la cola de combos para posterior gestion
				controles.add(comboSelectMedicamento);

				// Aignamos el listener de vuelta al padre a nuestro combo
				comboSelectMedicamento.setOnItemSelectedListener(listenerSTWComboChangeListener);

				btnAyuda.setOnClickListener(listenerLaunchAyuda);

				break;

			case OBJETIVO:
				// Forzamos modo portrait
				callbackNavigation.setOrientacionForzada(false);
				view = inflater.inflate(R.layout.stw_calculadora_dislipemia_objetivo, container, false);
				break;

			case INFO_MENU:

				// Forzamos modo portrait
				callbackNavigation.setOrientacionForzada(false);
				// Creacion de una nueva instancia de la vista
				view = inflater.inflate(R.layout.stw_masinfo_menu, container, false);

				// Mapeamos controles
				Button botonDefinicion	= (Button)view.findViewById(R.id.btn_masinfo_defiinicio);
				Button botonParaqueSeUsa= (Button)view.findViewById(R.id.btn_masinfo_paraque);
				Button botonEnqueSeBasa	= (Button)view.findViewById(R.id.btn_masinfo_enque);
				Button botonInterpreta	= (Button)view.findViewById(R.id.btn_masinfo_intepretacion);
				Button botonBibliografia= (Button)view.findViewById(R.id.btn_masinfo_bibliografia);
				// Creamos un nuestro listener para los clicks de los botones del menu
				View.OnClickListener listener = new View.OnClickListener()
				{
					@Override
					public void onClick(View boton)
					{
						try
						{
							// Manejamos el recuperar la seccion a partir de su ordinal
							Integer ordinalDeSeccion = Integer.valueOf((String)boton.getTag());
							if (ordinalDeSeccion != null)
							{
								SECCIONES seccion = SECCIONES.values()[ordinalDeSeccion];
								// LLamamos al callback para que gestione el cambio a dichas secciones
								callbackNavigation.navegarA(getCalculadora(), seccion);
							}
						}
						catch (NullPointerException npe) { }
						catch (NumberFormatException nfe) { }
						catch (IndexOutOfBoundsException iobe) { }
					}
				};

				// Activamos la escucha de los botones
				botonDefinicion	    .setOnClickListener(listener);
				botonParaqueSeUsa   .setOnClickListener(listener);
				botonEnqueSeBasa    .setOnClickListener(listener);
				botonInterpreta     .setOnClickListener(listener);
				botonBibliografia   .setOnClickListener(listener);

				break;

			case INFO_DEFINICION:

				// Forzamos modo portrait
				callbackNavigation.setOrientacionForzada(false);
				// Creacion de una nueva instancia de la vista
				view = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				// Asignamos el id recurso del titulo y del contenido
				idTituloInfo       = R.string.stw_masinfo_definicion;
				// Each id becomes one paragraph view, added in array order.
				idParrafoInfo      = new int[] { R.string.stw_dislipemia_info_definicion_p1};

				break;

			case INFO_PARA_QUE_SE_USA:

				// Forzamos modo portrait
				callbackNavigation.setOrientacionForzada(false);
				// Creacion de una nueva instancia de la vista
				view = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				// Asignamos el id recurso del titulo y del contenido
				idTituloInfo       = R.string.stw_masinfo_paraque;
				idParrafoInfo      = new int[] { R.string.stw_dislipemia_info_paraque_p1 };

				break;

			case INFO_EN_QUE_SE_BASA:

				// Forzamos modo landscape
				callbackNavigation.setOrientacionForzada(true);
				// Creacion de una nueva instancia de la vista
				view = inflater.inflate(R.layout.stw_webview_embedded, container, false);

				// Obtenemos el control WebView del layout inflado
				WebView webview = (WebView)view.findViewById(R.id.webview);
				// Asignamos un WebChromeClient
				WebChromeClient client = new WebChromeClient();
				webview.setWebChromeClient(client);
				// Cambiamos los ajustes de visusalizacion (vista general, zoom...)
				WebSettings webSettings = webview.getSettings();
				// Together with the wide viewport, the page starts zoomed out to fit the screen
				// width.
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				// Limpiamos la cache
				webview.clearCache(true);
				// Hacemos la llamada de carga del webview
				webview.loadUrl("file:///android_asset/html/dislipemia/STW_lipidos_enquesebasa.html");

				break;

			case INFO_INTERPRETACION:

				// Forzamos modo portrait
				callbackNavigation.setOrientacionForzada(false);
				// Creacion de una nueva instancia de la vista
				view = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				// Asignamos el id recurso del titulo
				idTituloInfo       = R.string.stw_masinfo_interpretacion;
				// Asignamos el id del texto a usar
				idParrafoInfo      = new int[]
						{
								R.string.stw_dislipemia_info_interpretacion_p1  ,
								R.string.stw_dislipemia_info_interpretacion_p2  ,
								R.string.stw_dislipemia_info_interpretacion_p3  ,
								R.string.stw_dislipemia_info_interpretacion_p4
						};

				break;

			case INFO_BIBLIOGRAFIA:

				// Forzamos modo portrait
				callbackNavigation.setOrientacionForzada(false);
				// Creacion de una nueva instancia de la vista
				view = inflater.inflate(R.layout.stw_masinfo_item, container, false);
				// Asignamos el id recurso del titulo y del contenido
				idTituloInfo       = R.string.stw_masinfo_bibliografia;
				idParrafoInfo      = new int[] { R.string.stw_dislipemia_info_bibliografia_p1 };

				break;
		}

		// Mapeamos todos los controles del Navigator siempre
		asignarControlesNavigator(view, seccionInflada);

		// Asignamos el texto de los controles
		if (navigatorLeft != null) navigatorLeft.setText(R.string.stw_dislipemia_anchor_left_navigator);
		// The navigator controls may be absent in a section's layout, so each is checked before
		// setting its text.
		if (navigatorRight != null) navigatorRight.setText(R.string.stw_dislipemia_anchor_right_navigator);
		if (navigatorMid != null) navigatorMid.setText(R.string.stw_dislipemia_anchor_mid_navigator);

		// Preguntamos si algun texto que mostrar
		if (idTituloInfo != null)
		{
			// Tratamiento comun para todas las vistas que usan el stw_masinfo_item especialmente
			// con el campo de texto
			TextView masinfo_item_title = (TextView)view.findViewById(R.id.masinfo_item_title);
			LinearLayout parrafosContainer = (LinearLayout) view.findViewById(R.id.masinfo_paragraph_container);

			// Seteamos el titulo
			masinfo_item_title.setText(idTituloInfo);
			// Cargamos los parrafos si existen y no es null
			if (idParrafoInfo != null && idParrafoInfo.length > 0)
				for (int idParrafo : idParrafoInfo)
				{
					// Creamos una instancia nueva del TextView campo de texto del parrafo del Layout
					TextView parrafo = (TextView) inflater.inflate(R.layout.stw_masinfo_item_paragraph, parrafosContainer, false);
					// Asignamos los listener y hacemos las anclas en caso de que existan
					AddLiksToTextViews(parrafo, idParrafo);
					// Anadimos al container el parrafo creado
					parrafosContainer.addView(parrafo);
				}
		}

		if (savedInstanceState == null)
		{
			Log.i(TAG, "Fragment recreado con savedInstance no nula");
		}

		// Asignamos el tipo de fuentes
		STWFontManager.setTipoFuente(view, STWFontManager.FuentesPersonalizadas.FUENTE_PROXIMA_NOVA);

		return view;
	}

	View.OnClickListener listenerClickNotas = new View.OnClickListener()
	{

		@Override
		public void onClick(View boton)
		{
			Object tag = boton.getTag();
			if (tag != null)
			{
				try
				{
					if (tag instanceof Integer)
					{
						// The tag holds a string resource id set in calcularIfDatos; a bad id
						// throws here and is swallowed, so no dialog appears.
						String texto = getString(((Integer) tag));
						// Llamada al padre para lanzar el dialogo
						STWFragmentDislipemia.super.showAlertDialog(null, texto);
					}
				}
				catch (Exception ex)
				{
				}

			}
		}
	};

	@Override
	public void calcularIfDatos()
	{
		// Por defecto mostramos el mensaje de faltan datos
		super.showVisualizacionFaltanDatos();
		// Solo si hay hay ya un dato de farmaco seleccionado mostramos resultado
		if (comboSelectMedicamento.hasDato())
		{
			// Conteneo del farmaco a usar
			FARMACOS_DISLIPEMIA farmacoSeleccionado;
			// Any return from here on leaves the missing-data view shown at the start of this
			// method.
			try
			{
				// The combo position is used as the FARMACOS_DISLIPEMIA ordinal, so the combo
				// entries must follow the enum's declaration order.
				farmacoSeleccionado = FARMACOS_DISLIPEMIA.values()[comboSelectMedicamento.getPosicionSeleccionada()];
			}
			catch (IndexOutOfBoundsException ioobe)
			{
				Log.e(TAG, "Seleccionado un Fármaco que está fuera de los límites de la enumeración: " + comboSelectMedicamento.getPosicionSeleccionada() + ". Salimos con mensaje de faltan datos.");
				// Salimos del metodo
				return;
			}

			// Asociamos texto a los campos de resultado
			tx_habitual.setText		(farmacoSeleccionado.getIdDosisHabitual());
			// The getId... methods return string resource ids, passed straight to setText.
			tx_ip.setText			(farmacoSeleccionado.getIdDosisIP());
			// The result text views are only set when a drug is selected, so the missing-data view
			// covers them otherwise.
			tx_itinan.setText		(farmacoSeleccionado.getIdDosisITINAN());
			tx_rango.setText		(farmacoSeleccionado.getIdRango());
			tx_efectos.setText		(farmacoSeleccionado.getIdEfectosSecundarios());

			// Presentation[Layout]Logic: Comprabamos que resultados/fila se muestran con su relativo boton de notas
			// con un for, ya que ambos estan en arrays con una correspondencia uno a uno por indice.
			for	(int i = 0 ; i < botonesNotas.length ; i++)
			{
				// Comprobamos si hay notas para la fila relativa del boton, si devuelve null
				// es que no hay nota y procedemos a ocultar el boton. En caso de que hay nota, mostramos
				// el boton para que el usuario pueda acceder a la ayuda contextual de la fila del resultado
				if (farmacoSeleccionado.getIdTipoNota(i+1) == null)
				{
					// Reseteamos el boton para que no quede asignado el tag o listener aunque este invisible
					botonesNotas[i].setVisibility(View.INVISIBLE);
					botonesNotas[i].setTag(null);
					botonesNotas[i].setOnClickListener(null);
				}
				else
				{
					// Asociamos el tipo de la nota a su tag y hacemos visible su boton y con un listener funcional
					botonesNotas[i].setVisibility(View.VISIBLE);
					// Rows are numbered from 1 while the array starts at 0, so index 0 (habitual)
					// asks for note 1 and index 4 (efectos) for note 5; botonesNotas must stay in
					// that row order.
					botonesNotas[i].setTag(farmacoSeleccionado.getIdTipoNota(i+1));

					// Ajustamos escucha de los botones
					botonesNotas[i].setOnClickListener(listenerClickNotas);

					// Caso particular en el que el elemento seleccionado es la Ezetima: ocultamos Notas ITINAN
					if (farmacoSeleccionado.equals(FARMACOS_DISLIPEMIA.EZETIMIBA))
					{
						// Reseteamos el botonITINAN para que no quede asignado el tag o listener aunque este invisible
						botonITINAN.setVisibility(View.INVISIBLE);
						botonITINAN.setTag(null);
						botonITINAN.setOnClickListener(null);
					}
				}
			}
			// Hacemos la llamada de mostrar resultados de STWFragmentBase
			super.showVisualizacionResultados();
		}
		else
		{
			Log.e(TAG, "No hay dato de Fármaco seleccionado: " + comboSelectMedicamento.getPosicionSeleccionada() + ". Salimos con mensaje de faltan datos.");
			// Salimos del metodo
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
