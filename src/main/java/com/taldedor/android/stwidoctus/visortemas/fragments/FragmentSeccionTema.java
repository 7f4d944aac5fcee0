/*
 * Shows one section of a topic, or the whole topic, loaded from the local database. onCreate
 * resolves the section from the arguments set by newInstance, and onCreateView picks one of three
 * displays: an expandable list of subsections, one section's HTML, or the full topic assembled in
 * the background by ConstructorTemaCompleto. Both WebView displays get the shared HTML header, an
 * optional modal script with its JavaScript bridge, and Base64-inlined images. The host activity
 * must implement NavegadorArbolSecciones, which is captured in onAttach and used for navigation
 * and action bar text. Background threads send tracking events on creation, on resume and whenever
 * a subsection is expanded.
 */
package com.taldedor.android.stwidoctus.visortemas.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.activities.NavegadorArbolSecciones;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDAbreviaturasAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDBibliografiaAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDContenidosAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDSeccionesAdapter;
import com.taldedor.android.stwidoctus.visortemas.entidades.Contenido;
import com.taldedor.android.stwidoctus.visortemas.entidades.NombreSeccionTema;
import com.taldedor.android.stwidoctus.visortemas.entidades.Seccion;
import com.taldedor.android.stwidoctus.visortemas.entidades.SeccionBibliografia;
import com.taldedor.android.stwidoctus.visortemas.entidades.SeccionDBParaTema;
import com.taldedor.android.stwidoctus.visortemas.entidades.SeccionTemaCompleto;
import com.taldedor.android.stwidoctus.visortemas.entidades.Tema;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;
import com.taldedor.android.stwidoctus.visortemas.tools.Herramientas;
import com.taldedor.android.stwidoctus.visortemas.tools.WebViewClientSemiSeccion;
import com.taldedor.android.stwidoctus.visortemas.tools.WebViewClientSemiTemaCompleto;
import com.taldedor.android.stwidoctus.visortemas.views.WebViewSeccion;
import com.taldedor.android.stwidoctus.visortemas.views.WebViewSeccionDesplegable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the host activity for the action bar title resource, the content type used to fetch
 * the full topic, the topic name in the action bar and navigation to sections that open on their
 * own screen.
 */
public class FragmentSeccionTema extends FragmentBase {

	/**
	 * Debbuging
	 */
	private static final boolean D = false;
	private static final String TAG = "FragmentPatologia";

	/**
	 * Set in onAttach before any view is built, so onCreateView, the click handler and the
	 * background task can call it without a null check.
	 */
	private NavegadorArbolSecciones callbackNavegadorArbolSecciones;

	/**
	 * Both ids go into the arguments bundle, which survives fragment re-creation; onCreate,
	 * onResume, findTrazasParams, onCreateView and itemClicked all read them back under these two
	 * keys.
	 */
	public static FragmentSeccionTema newInstance(Long contenidoId, long idSeccion) {
		FragmentSeccionTema f = new FragmentSeccionTema();

		Bundle args = new Bundle();
		args.putLong("vt_seccionId", idSeccion);
		args.putLong("vt_contenidoId", contenidoId);
		f.setArguments(args);

		return f;
	}

	/**
	 * Stays null only when the section id is the full-topic id, and onCreateView uses that null to
	 * choose the full-topic display; for the bibliography id it holds a SeccionBibliografia.
	 */
	private Seccion seccionActual = null;
	/**
	 * Loaded from the arguments in onCreate and reloaded in onResume; readable from outside
	 * through getIdSeccion.
	 */
	private long idSeccion = 0;
	/**
	 * Being a fragment field, this set outlives the view, so expansions the user made are restored
	 * when onCreateView runs again, as it does after goBack.
	 */
	Set<Long> idsDesplegados = new HashSet<Long>(); // IDs de las secciones que están desplegadas
	private WebViewSeccion webView;

	private TextView actionTitle;
	private TextView breadcrumb;

	/**
	 * Constructor mínimo requerido
	 */
	public FragmentSeccionTema() {
	}

	public long getIdSeccion() {
		return idSeccion;
	}

	/**
	 * Rethrowing the ClassCastException makes attaching to an activity without the navigation
	 * interface fail at once instead of later with a null callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callbackNavegadorArbolSecciones = (NavegadorArbolSecciones) activity;
		} catch (ClassCastException e) {
			Log.w(TAG, "El fragment actual se ha adjuntado a un Activity que no implementa la interface NavegadorArbolSecciones");
			throw e;
		}
	}

	/**
	 * Loads seccionActual synchronously so it is ready before onCreateView, then starts a thread
	 * that reports the creation event without blocking the UI.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		idSeccion = args.getLong("vt_seccionId");
		final Long idContenido = args.getLong("vt_contenidoId");

		JSONObject trazasParams = new JSONObject();
		// The bibliography is built from its item list rather than read as a section row; the
		// full-topic id skips both branches and leaves seccionActual null.
		if(idSeccion == SeccionBibliografia.ID_SECCION_BIBLIOGRAFIA) {
			BDBibliografiaAdapter mDbHelper = new BDBibliografiaAdapter(getActivity(), getContextoDB());
			mDbHelper.open();
			seccionActual = new SeccionBibliografia(idContenido, mDbHelper.retrieveItems(idContenido));
			mDbHelper.close();
		} else if (idSeccion != SeccionTemaCompleto.ID_SECCION_TEMA_COMPLETO) { // si no se usa el Tema completo
			// Each adapter is opened and closed around a single query, so no database handle is
			// held across lifecycle calls.
			BDSeccionesAdapter mDbHelper = new BDSeccionesAdapter(getActivity(), getContextoDB());
			mDbHelper.open();
			seccionActual = mDbHelper.retrieveSeccion(idSeccion);
			mDbHelper.close();
			String seccion = seccionActual.getSeccion();

			
		}
		
		// The adapter is built here, as the thread may run after the fragment is detached.
		final BDSeccionesAdapter seccionesAdapter = new BDSeccionesAdapter(getActivity(), getContextoDB());
		// The thread reads seccionActual, which onCreate has already filled in before start() is
		// called, so the parent walk sees the loaded section.
		Thread t = new Thread() {

			@Override
			public void run() {
				JSONObject trazasParams = new JSONObject();
				int nivel = 1;
				// The two special ids have no database row, so fixed labels stand in for the
				// section name in the event path.
				final String seccion = (idSeccion == SeccionBibliografia.ID_SECCION_BIBLIOGRAFIA) ? "bibliografia" : ((idSeccion == SeccionTemaCompleto.ID_SECCION_TEMA_COMPLETO) ? "tema completo" : seccionActual.getSeccion());
				if(idSeccion == SeccionBibliografia.ID_SECCION_BIBLIOGRAFIA || idSeccion == SeccionTemaCompleto.ID_SECCION_TEMA_COMPLETO) {
					// ignorar nivel
				} else {
					BDSeccionesAdapter mDbHelper = seccionesAdapter;
					mDbHelper.open();
					Long idParent = seccionActual.getParent();
					// The depth is the number of ancestors plus one, capped at 15. For example, a
					// section whose parent has no parent gives nivel 2: one step sets idParent to
					// the grandparent, which is null, and the loop stops.
					while(idParent != null && nivel < 15) {
						Seccion section = mDbHelper.retrieveSeccion(idParent);
						idParent = section.getParent();
						nivel++;
					}
					mDbHelper.close();
				}
				try {
					trazasParams.put("id_patologia", idContenido);
					// Top-level sections (nivel 1, or the two special ids, which never leave nivel
					// at 1 otherwise) are reported as id_epigrafe; deeper ones as id_subepigrafe.
					// A JSONException simply leaves the parameter out.
					if(nivel < 2) {
						if(idSeccion == SeccionBibliografia.ID_SECCION_BIBLIOGRAFIA) {
							trazasParams.put("id_epigrafe", "bibliografia");
						} else if (idSeccion == SeccionTemaCompleto.ID_SECCION_TEMA_COMPLETO) {
							trazasParams.put("id_epigrafe", "tema completo");
						} else {
							trazasParams.put("id_epigrafe", idSeccion);
						}
					} else {
						trazasParams.put("id_subepigrafe", idSeccion);
					}
				} catch (JSONException e) {
				}
				// The path combines the depth and the section name, for example
				// "/Patología/Epígrafe/2/Dosis/Creada" for a second-level section called Dosis.
				sendTrazaEvent(
						"/Patología/Epígrafe/"+nivel+"/"+seccion+"/Creada", 
						trazasParams);
			}
		};
		t.start();
	}

	/**
	 * Repeats the depth calculation of onCreate on each resume, so a screen view is reported every
	 * time the fragment comes back to the foreground, not only on creation.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Bundle args = getArguments();
		idSeccion = args.getLong("vt_seccionId");
		final Long idContenido = args.getLong("vt_contenidoId");

		// The adapter is built here, as the thread may run after the fragment is detached.
		final BDSeccionesAdapter seccionesAdapter = new BDSeccionesAdapter(getActivity(), getContextoDB());
		Thread t = new Thread() {

			@Override
			public void run() {
				JSONObject trazasParams = new JSONObject();
				int nivel = 1;
				final String seccion = (idSeccion == SeccionBibliografia.ID_SECCION_BIBLIOGRAFIA) ? "bibliografia" : ((idSeccion == SeccionTemaCompleto.ID_SECCION_TEMA_COMPLETO) ? "tema completo" : seccionActual.getSeccion());
				if(idSeccion == SeccionBibliografia.ID_SECCION_BIBLIOGRAFIA || idSeccion == SeccionTemaCompleto.ID_SECCION_TEMA_COMPLETO) {
					// ignorar nivel
				} else {
					BDSeccionesAdapter mDbHelper = seccionesAdapter;
					mDbHelper.open();
					Long idParent = seccionActual.getParent();
					while(idParent != null && nivel < 15) {
						Seccion section = mDbHelper.retrieveSeccion(idParent);
						idParent = section.getParent();
						nivel++;
					}
					mDbHelper.close();
				}
				try {
					trazasParams.put("id_patologia", idContenido);
					if(nivel < 2) {
						if(idSeccion == SeccionBibliografia.ID_SECCION_BIBLIOGRAFIA) {
							trazasParams.put("id_epigrafe", "bibliografia");
						} else if (idSeccion == SeccionTemaCompleto.ID_SECCION_TEMA_COMPLETO) {
							trazasParams.put("id_epigrafe", "tema completo");
						} else {
							trazasParams.put("id_epigrafe", idSeccion);
						}
					} else {
						trazasParams.put("id_subepigrafe", idSeccion);
					}
				} catch (JSONException e) {
				}
				// Unlike onCreate, this reports a screen view rather than an event, and the path
				// ends in "//Mostrada".
				sendTrazaScreen(
						"/Patología/Epígrafe/"+nivel+"/"+seccion+"//Mostrada", 
						trazasParams);
			}
		};
		t.start();
	}
	
	/**
	 * Builds the Tema and Seccion names for the base class's tracking from the arguments, querying
	 * the database on the calling thread.
	 */
	@Override
	protected JSONObject findTrazasParams() {
		JSONObject trazasParams = new JSONObject();
		try {
			Bundle args = getArguments();
			long idSeccionArgument = args.getLong("vt_seccionId", -999); // Valor por defecto -999 por si no hay seccionId
			// The -999 default marks a fragment with no section id; in that case an empty JSON
			// object is returned.
			if(idSeccionArgument > -999) {
				// Valores para secciones cero
				String nombreSeccion = null;
				// The id is narrowed to int only for the switch; any other value leaves
				// nombreSeccion null and sends the lookup to the database.
				switch((int) idSeccionArgument) {
				case -99: // Tema completo
					nombreSeccion = getString(R.string.vt_tema_completo);
					break;
				case -9: // Bibliografía
					nombreSeccion = getString(R.string.vt_biblio);
					break;
				}
				
				NombreSeccionTema nombres = null;
				// Regular sections get both the topic title and the section name from a single
				// query on the sections table.
				if(nombreSeccion == null) {
					// Se busca titulo y nombre seccion en BBDD
					BDSeccionesAdapter mDbHelper = new BDSeccionesAdapter(getActivity(), getContextoDB());
					mDbHelper.open();
					// Se buscan los títulos en BD
					nombres = mDbHelper.retrieveNombreSeccionTema(idSeccionArgument);
					mDbHelper.close();
				} else {
					// Para secciones cero: se busca el título del tema en BBDD 
					long idContenidoActual = args.getLong("vt_contenidoId", -1);
					// For the two fixed sections only the topic title needs a query, and the
					// section name comes from string resources.
					if(idContenidoActual > -1) {
						BDContenidosAdapter mDbHelper = new BDContenidosAdapter(getActivity(), getContextoDB());
						mDbHelper.open();
						String titulo = mDbHelper.findTitulo(idContenidoActual);
						nombres = new NombreSeccionTema(nombreSeccion, titulo);
						mDbHelper.close();
					}  else {
						// Si no existe el ID del contenido (no debería ocurrir) el título del tema se deja en blanco y el de la sección será ¡nombreSeccion! 
						trazasParams.put("Seccion", nombreSeccion);
					}
				}
				
				// Null when the lookup found nothing or the content id was missing; then only the
				// fallback Seccion value, if any, is returned.
				if(nombres != null) { 
					trazasParams.put("Tema", nombres.getTema());
					trazasParams.put("Seccion", nombres.getSeccion());
				}
			} // Else: Activity no tenía argumentos para carga inicial
		} catch (JSONException e) {
		}
		return trazasParams;
	}

	/**
	 * The display depends on seccionActual: a non-empty subsection list gives the expandable list,
	 * a null section gives the full topic, and any other section is shown in the single WebView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Clearing the container first ensures that the view inflated here is the only content
		// shown inside it.
		if(container != null) { 
			container.removeAllViews();
		}
		
		View rootView = inflater.inflate(R.layout.fragment_seccion_tema,
				container, false);

		breadcrumb = (TextView) rootView.findViewById(R.id.breadcrumb);
		// Matches the three cases of onCreate: null means the full topic, a SeccionBibliografia
		// shows the bibliography label, and otherwise the section's own name is used.
		if (seccionActual == null) {
			breadcrumb.setText(R.string.vt_tema_completo);
		} else if (seccionActual instanceof SeccionBibliografia) {
			breadcrumb.setText(R.string.vt_biblio);
		} else {
			breadcrumb.setText(seccionActual.getSeccion());
		}
		breadcrumb.setSelected(true);

		actionTitle = (TextView) rootView.findViewById(R.id.action_title);

		final LinearLayout listaLayout = (LinearLayout) rootView
				.findViewById(R.id.lista);

		webView = (WebViewSeccion) rootView
				.findViewById(R.id.webViewSeccion);

		initActionBar(rootView, callbackNavegadorArbolSecciones.getResIdTituloActionBar());
		
		// mostrar actionbar icon abbr
		BDAbreviaturasAdapter mDbHelper = new BDAbreviaturasAdapter(getActivity(), getContextoDB());
		boolean mostrarAbbr = mDbHelper.hasAbreviaturas();
		if (Constantes.isMuestraAbreviaturas() && mostrarAbbr) {
			actionAbbr.setVisibility(View.VISIBLE);
		} else {
			actionAbbr.setVisibility(View.INVISIBLE);
		}

		// List mode: the main WebView is hidden and each subsection gets its own row with a title,
		// an icon and an inline WebView that can be expanded.
		if (seccionActual != null && seccionActual.getSubsecciones() != null
				&& !seccionActual.getSubsecciones().isEmpty()) { // listar las
																	// subsecciones
			webView.setVisibility(View.GONE);
			for (Seccion seccion : seccionActual.getSubsecciones()) {
				final RelativeLayout item = (RelativeLayout) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.list_item_desplegable, null);
				final TextView textView = (TextView) item
						.findViewById(android.R.id.text1);
				final ImageView imageView = (ImageView) item
						.findViewById(R.id.icon);
				final WebViewSeccionDesplegable webViewDespleg = (WebViewSeccionDesplegable) item
						.findViewById(R.id.webViewDesplegable);
				final LinearLayout webViewContainer = (LinearLayout) item
						.findViewById(R.id.webViewContainer);
				webViewDespleg.setZoomable(seccion.isZoomable());

				// Subsections with HTML content get the final-section icon; those without get the
				// plain section icon. Each icon is resolved through a theme attribute, with a
				// fallback drawable.
				if (seccion.getContenido_html() != null) {
					imageView
							.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_seccion_final, R.drawable.menta_ic_seccion_final));
				} else {
					imageView
							.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_seccion,  R.drawable.menta_ic_seccion));
				}

				// Sections that open elsewhere get no inline WebView; a tap on them is handed to
				// the activity in itemClicked.
				if (seccion.isTarget_blank()) {
					webViewContainer.setVisibility(View.GONE);
				} else {
					WebViewClientSemiSeccion wvClientSemiSeccion = new WebViewClientSemiSeccion(getContextoDB());
					wvClientSemiSeccion.setCallbackFragment(this);
					wvClientSemiSeccion
							.setCallbackActivityTema(callbackNavegadorArbolSecciones);
					webViewDespleg.setWebViewClient(wvClientSemiSeccion);
					
					StringBuilder sb = new StringBuilder();
					sb.append(Herramientas.constructCabeceraHtml(getActivity(), getContextoDB(), seccion.isZoomable(), false, true));
					
					if (seccion.getContenido_html() != null) {
						sb.append(seccion.getContenido_html());
					}
					String html = sb.toString();
					// The script and the "Android" bridge are added only when the page uses modal
					// targets; the script intercepts clicks on those elements and passes the
					// target element's inner HTML to the native modal.
					if(html.contains("data-idoctus-modaltarget")) {
						sb.append("<script>");
						sb.append("function showNativeModal(html){Android.showNativeModal(html);}");
						sb.append("$(document).ready(function(ev){$('[data-idoctus-modaltarget]').off('click').on('click',function(ev){ev.preventDefault();var _id=$(this).attr('data-idoctus-modaltarget');var content=$('#'+_id).html();showNativeModal(content);});});");
						sb.append("</script>");
						webViewDespleg.addJavascriptInterface(new FragmentBase.WebAppInterface(getActivity()), "Android");
					}
					// The closing tags go after the optional script so that the script stays
					// inside the body opened by the header.
					html = sb.append("</body></html>").toString();
					// Images are inlined as Base64 before loading, so the page needs no separate
					// image files at display time.
					html = Herramientas.reemplazarImagenesPorBase64(html, getActivity(), getContextoDB());
					// The asset base URL lets relative references in the header, such as the
					// scripts the modal code calls, load from the app's bundled HTML folder.
					webViewDespleg.loadDataWithBaseURL(
							"file:///android_asset/visortemas/html/", 
							html,
							"text/html",
							"UTF-8", null);
					// A row starts expanded if the user had expanded it before this view was
					// rebuilt, or if its title is exactly "Tratamiento empírico".
					if (idsDesplegados.contains(seccion.getId_seccion())
							|| seccion.getSeccion().equals(
									"Tratamiento empírico")) {
						webViewContainer.setVisibility(View.VISIBLE);
					} else {
						webViewContainer.setVisibility(View.GONE);
					}
				}
				textView.setText(seccion.getSeccion());
				listaLayout.addView(item);
				// Each listener captures its own row and subsection, so a tap only toggles that
				// row.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						itemClicked(item, seccion);
					}
				});
			}

			listaLayout.setVisibility(View.VISIBLE);

		} else {
			// Single-section mode: the list is hidden, and zoom and content come from the current
			// section.
			if (seccionActual != null) {

				webView.setVisibility(View.VISIBLE);
				listaLayout.setVisibility(View.GONE);
				
				WebViewClientSemiSeccion wvClientSemiSec = new WebViewClientSemiSeccion(getContextoDB());
				wvClientSemiSec.setCallbackFragment(this);
				wvClientSemiSec
						.setCallbackActivityTema(callbackNavegadorArbolSecciones);
				webView.setWebViewClient(wvClientSemiSec);
				
				// zoom sólo si la sección lo permite
				webView.setZoomable(seccionActual.isZoomable());
				
				StringBuilder sb = new StringBuilder();
				sb.append(Herramientas.constructCabeceraHtml(getActivity(), getContextoDB(), seccionActual.isZoomable(), false, true));
				
				if (seccionActual.getContenido_html() != null) {
					sb.append(seccionActual.getContenido_html());
				}

				String html = sb.toString();
				// Pages with modal dialogs hide the abbreviations icon, even if it was made
				// visible above.
				if(html.contains("data-idoctus-modaltarget")) {
					if(actionAbbr != null) {
						// No mostrar icono de abreviaturas en pantallas donde exista un dialog modal (para evitar conflicto con lista de abreviaturas)
						actionAbbr.setVisibility(View.GONE);
					}
					sb.append("<script>");
					sb.append("function showNativeModal(html){Android.showNativeModal(html);}");
					sb.append("$(document).ready(function(ev){$('[data-idoctus-modaltarget]').off('click').on('click',function(ev){ev.preventDefault();var _id=$(this).attr('data-idoctus-modaltarget');var content=$('#'+_id).html();showNativeModal(content);});});");
					sb.append("</script>");
					webView.addJavascriptInterface(new FragmentBase.WebAppInterface(getActivity()), "Android");
				}
				html = sb.append("</body></html>").toString();
				html = Herramientas.reemplazarImagenesPorBase64(html, getActivity(), getContextoDB());
				webView.loadDataWithBaseURL(
						"file:///android_asset/visortemas/html/", 
						html,
						"text/html",
						"UTF-8", null);
			} else { // mostrar todo el tema completo
				// Full-topic mode: zoom is always on, and the HTML is filled in later by the
				// background task; until then the WebView has no content loaded.
				webView.setVisibility(View.VISIBLE);
				listaLayout.setVisibility(View.GONE);

				WebViewClientSemiTemaCompleto wvClientSemiTemaCompleto = new WebViewClientSemiTemaCompleto(getContextoDB());
				wvClientSemiTemaCompleto.setCallbackFragment(this);
				wvClientSemiTemaCompleto
						.setCallbackActivityTema(callbackNavegadorArbolSecciones);
				webView.setWebViewClient(wvClientSemiTemaCompleto);

				webView.setZoomable(true);

				Bundle args = getArguments();
				Long idContenidoActual = args.getLong("vt_contenidoId");

				// Receives the activity as its Context for the database adapters, together with
				// the topic id taken from the arguments.
				ConstructorTemaCompleto constructor = new ConstructorTemaCompleto(
						getActivity(), idContenidoActual);
				constructor.execute();
			}
		}

		// Both branches make the same call, so the activity sets the action bar title even when
		// the content id is missing and -1 is passed.
		long id_contenido = getArguments().getLong("vt_contenidoId", -1);
		if (id_contenido > 0) {
			callbackNavegadorArbolSecciones
					.ponerNombreTemaActionBar(id_contenido, actionTitle);
		} else { // no existe el contenido
			callbackNavegadorArbolSecciones
					.ponerNombreTemaActionBar(id_contenido, actionTitle);
		}


		// Applied last, so the rows added in list mode also get the custom font.
		FontManager.setTipoFuente(rootView, FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);
		
		return rootView;
	}

	/**
	 * Método que se invoca al pulsar sobre uno de los elementos del listado
	 * @param item
	 * @param seccion
	 */
	private void itemClicked(View item, Seccion seccion) {
		// Toggles a row inline, or, for sections that open elsewhere, asks the activity to show
		// them; only expanding sends a tracking event.
		long idSeccionActual = seccion.getId_seccion();
		if (seccion.isTarget_blank()) { // Sección de tipo link externo
			callbackNavegadorArbolSecciones.showSeccion(idSeccionActual);
		} else { // Sección con contenido(+opcionales subsecciones) que se despliega inline
			LinearLayout webViewContainer = (LinearLayout) item
					.findViewById(R.id.webViewContainer);
			// A row counts as expanded if its id is in idsDesplegados or its container is visible;
			// this covers rows that start open because of their title.
			ImageView imageView = (ImageView) item.findViewById(R.id.chevron);
			// idsDesplegados or a visible container marks expanded state. The container visibility and
			// the chevron icon follow it on each toggle.
			if (idsDesplegados.contains(idSeccionActual) || webViewContainer.getVisibility() == View.VISIBLE) {
				idsDesplegados.remove(idSeccionActual);
				webViewContainer.setVisibility(View.GONE);
				imageView
						.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_arrow_right, R.drawable.menta_ic_arrow_right));
			} else {
				idsDesplegados.add(idSeccionActual);
				webViewContainer.setVisibility(View.VISIBLE);
				imageView
						.setImageResource(findResourceIdParaContextoDB(R.attr.vt_icono_arrow_down, R.drawable.menta_ic_arrow_down));
				
				// Traza desplegado
				final Bundle args = getArguments();
				final long idContenido = args.getLong("vt_contenidoId", -1);
				// Tracking needs the content id, so with the -1 default nothing is sent.
				if(idContenido > -1) {
					TextView textView = (TextView) item.findViewById(android.R.id.text1);
					final String nombreEpigrafe = textView.getText().toString();
					
					JSONObject trazasParams = new JSONObject();
					// The adapter is built here, as the thread may run after the fragment is detached.
					final BDSeccionesAdapter seccionesAdapter = new BDSeccionesAdapter(getActivity(), getContextoDB());
					Thread t = new Thread() {
	
						@Override
						public void run() {
							JSONObject trazasParams = new JSONObject();
	
							BDSeccionesAdapter mDbHelper = seccionesAdapter;
							mDbHelper.open();
							// The depth walk starts from the parent of the fragment's own section,
							// not from the row that was tapped, and it is capped at 15 in the same
							// way as in onCreate.
							Long idParent = seccionActual.getParent();
							int nivel = 1;
							while(idParent != null && nivel < 15) {
								Seccion section = mDbHelper.retrieveSeccion(idParent);
								idParent = section.getParent();
								nivel++;
							}
							mDbHelper.close();
	
							try {
								trazasParams.put("id_patologia", idContenido);
								if(nivel < 2) {
									trazasParams.put("id_epigrafe", idSeccionActual);
								} else {
									trazasParams.put("id_subepigrafe", idSeccionActual);
								}
							} catch (JSONException e) {
							}
							sendTrazaScreen(
									"/Patología/Epígrafe/"+nivel+"/"+nombreEpigrafe+"/Desplegado", 
									trazasParams);
						}
					};
					t.start();
				}
			}
			// Changing the container visibility alters the row height, so a new layout pass is
			// requested.
			item.requestLayout();
		}

	}

	/**
	 * Clase para construir el tema completo en segundo plano
	 */
	private class ConstructorTemaCompleto extends
			AsyncTask<Void, Void, String> {

		/**
		 * Kept as fields so that doInBackground does not depend on getActivity, which can be null
		 * by the time the task runs.
		 */
		private final Context context;
		private final long temaContentId;

		public ConstructorTemaCompleto(Context context, long temaContentId) {
			this.context = context;
			this.temaContentId = temaContentId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread. It gathers the topic content, the bibliography and the top-level
		 * sections, then lets Tema assemble the body HTML that onPostExecute wraps.
		 */
		@Override
		protected String doInBackground(Void... params) {

			// Recuperar el contenido del tema
			BDContenidosAdapter mDbHelper = new BDContenidosAdapter(context, getContextoDB());
			mDbHelper.open();
			Contenido seccionContenido = mDbHelper.fetchContenido(temaContentId, callbackNavegadorArbolSecciones.getTipoContenidoShowing());
			mDbHelper.close();

			// Recuperar la bibliografía del tema
			BDBibliografiaAdapter bibliografiaMDbHelper = new BDBibliografiaAdapter(context, getContextoDB());
			bibliografiaMDbHelper.open();
			SeccionBibliografia bibliografia = new SeccionBibliografia(temaContentId, bibliografiaMDbHelper.retrieveItems(temaContentId));
			bibliografiaMDbHelper.close();

			// Recuperar las secciones del tema
			BDSeccionesAdapter mDbHelperSections = new BDSeccionesAdapter(context, getContextoDB());
			mDbHelperSections.open();

			List<Seccion> secciones = new ArrayList<Seccion>();
			Seccion section;
			// Recuperamos las secciones que no sean subsecciones
			Cursor cursor = mDbHelperSections.retrieveSeccionesDelTema(temaContentId);
			// The cursor is walked from the first row until after the last one, and it is closed
			// on both paths, including when it holds no rows.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!(cursor.isAfterLast())) {
					section = new SeccionDBParaTema(cursor);
					secciones.add(section);
					cursor.moveToNext();
				}
				cursor.close();
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
			mDbHelperSections.close();
			
			// Added after the database sections, so the bibliography is the last section in the
			// assembled topic.
			secciones.add(bibliografia);

			// Recuperar datos del tema y montar el HTML
			Tema tema = new Tema(bibliografia, seccionContenido, secciones, context);

			return tema.getHtmlBody();
		}

		@Override
		protected void onPostExecute(String html) {
			super.onPostExecute(html);
			// If the fragment has been detached while the task ran, it returns without building
			// the page, since the header and image helpers need the activity.
			if (getActivity() == null) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(Herramientas.constructCabeceraHtml(getActivity(), getContextoDB(), true, false, true));
			sb.append(html);
			
			// Unlike the other display modes, the full topic always gets the modal script and the
			// bridge, and always hides the abbreviations icon, without checking the HTML for modal
			// targets.
			if(actionAbbr != null) {
				actionAbbr.setVisibility(View.GONE);
			}
			sb.append("<script>");
			sb.append("function showNativeModal(html){Android.showNativeModal(html);}");
			sb.append("$(document).ready(function(ev){$('[data-idoctus-modaltarget]').off('click').on('click',function(ev){ev.preventDefault();var _id=$(this).attr('data-idoctus-modaltarget');var content=$('#'+_id).html();showNativeModal(content);});});");
			sb.append("</script>");
			webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
			
			html = sb.append("</body></html>").toString();
			html = Herramientas.reemplazarImagenesPorBase64(html, getActivity(), getContextoDB());
			webView.loadDataWithBaseURL(
					"file:///android_asset/visortemas/html/", 
					html,
					"text/html",
					"UTF-8", null);
		}
	}

	/**
	 * Determina si se puede navegar hacia atrás dentro del WebView.
	 * 
	 * @return boolean
	 */
	public boolean canGoBack() {
		// Se comprueba que el webView existe, esté visible y se pueda navegar.
		if (webView != null && webView.getVisibility() == View.VISIBLE
				&& webView.canGoBack()) {
			// List mode hides the main WebView, so back navigation is only handled here in
			// single-section and full-topic modes.
			return true;
		}
		return false;
	}

	/**
	 * Recarga el fragment para volver a mostrar el contenido inicial del
	 * WebView.
	 */
	public void goBack() {
		// Detaching and reattaching the fragment rebuilds its view, which runs onCreateView again
		// and reloads the initial HTML instead of stepping back through the WebView history.
		if (webView != null && webView.getVisibility() == View.VISIBLE) {

			// cargar el fragment de forma manual para poner el contenido en el webview
			getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();

		}
	}

}
