/*
 * Shows the detail sheet of one medication, selected by the "id" fragment argument and read from
 * local data sources. The sheet has a header with the name and active ingredient names, a list of
 * section rows, and a horizontal strip of buttons mixing per-medication database buttons with
 * fixed interactions, patient advice and notes buttons. onCreate loads the medication,
 * onActivityCreated fills the header, rows and banner (or finishes the activity when no medication
 * was found), and onResume rebuilds the button strip and note state. Section rows are routed by
 * their view id through onClick, strip buttons through clickBotones. The sheet also toggles a
 * favorite and adds the medication to a local interactions list, storing pairwise interaction
 * results.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.ui.IdoctusPdfFragment;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.InteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.LocalInteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.EpigrafeDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.interacciones.InteraccionPrincipioActivo;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.model.entities.medicamentos.IconoFicha;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.notas.NotasVisorActivity;
import com.cymezo.core.idoctus.views.notas.NotesEditorActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Handles clicks on the section rows itself; the button strip uses the separate clickBotones
 * listener.
 */
public class FichaMed extends IdoctusFragment implements OnClickListener{

	// id Botones
	private static final int ID_BTN_DOSIS = 20;
	/**
	 * Fixed button ids 21 to 23 are matched in clickBotones. Database buttons get ids from
	 * ID_BTN_LABORATORIO (24) upward, as 24 plus their index in iconosMed.
	 */
	private static final int ID_BTN_INTERACCIONES = 21;
	private static final int ID_BTN_CONSEJOS = 22;
	private static final int ID_BTN_NOTAS = 23;
	private static final int ID_BTN_LABORATORIO = 24;
	/**
	 * Keys looked up in the iconos map by addBoton and setIconoData to get the icon and label of
	 * each fixed button.
	 */
	private static final String BTN_INTERACCIONES = "interacciones";
	private static final String BTN_NOTAS = "notas";
	private static final String BTN_CONSEJOS = "consejos_paciente";
	// TAGS
	private static final String BTN_DOSIS = "dosis";
	private static final String BTN_LABORATORIO = "laboratorio";

	/**
	 * Read from the "id" argument both in onCreate and again in onCreateView.
	 */
	private int idMedicamento = 0;

	private BannerView banner;

	private TextView nombreMed;
	private TextView nombrePas;
	private LinearLayout epigrafesContainer;
	private LinearLayout botonesScroll;
	private HorizontalScrollView scrollFunc;
	private ImageView btnFuncionalidades;

	/**
	 * Trace name of each database button. clickBotones reads it at index id minus 24 to build the
	 * event path.
	 */
	private ArrayList<String> botones_nombres = new ArrayList<String>();
	/**
	 * Stays null when the medication is not found. onActivityCreated then finishes the activity,
	 * and onResume skips all work.
	 */
	private Medicamento med = null;
	private HashMap<String, IconoFicha> iconos = new HashMap<String, IconoFicha>();

	/**
	 * Main sections of the sheet. Each one becomes a clickable row whose view id is the section
	 * id.
	 */
	ArrayList<Epigrafe> epigrafes = new ArrayList<Epigrafe>();
	/**
	 * Buttons loaded for this medication, replaced on each setBotones call. It is indexed the same
	 * way as botones_nombres.
	 */
	private ArrayList<IconoFicha> iconosMed = new ArrayList<IconoFicha>();
	/**
	 * Refreshed by checkNotes. It decides whether the notes button shows its active icon and
	 * whether a tap opens the note viewer or the editor.
	 */
	private boolean hasNote = false;
	/**
	 * Set when the options menu is built and flipped on every favorites tap. It chooses between
	 * unbookmarking and bookmarking.
	 */
	private boolean isFav = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The medication is loaded and the tracking variables filled before the superclass
		// onCreate runs.
		idMedicamento = getArguments().getInt("id");
		getMedicamento();
		setVariables();
		super.onCreate(savedInstanceState);
	}
	private void setVariables()
	{
		// Any JSONException is swallowed, which can leave variables partly filled. The name is
		// added only when the medication exists.
		try {
			variables.put("id_medicamento", idMedicamento);
			if(med != null){
				variables.put("nombre", med.getName());
			}
		} 
		catch (JSONException e) {
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu is called and the favorites item appears.
		setHasOptionsMenu(true);
		idMedicamento = getArguments().getInt("id");
		View view = inflater.inflate(R.layout.ficha_pa, container, false);

		setTitleToolbar(getResources().getString(R.string.ID_2100_medicamento));

		RelativeLayout cabecera = (RelativeLayout) view.findViewById(R.id.cabecera);
		// Tapping the header opens FichaDorsoMed for the same medication id.
		cabecera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putInt("id", idMedicamento);
				Fragment fichaDorso = new FichaDorsoMed();
				fichaDorso.setArguments(args);
				callbackNavigation.loadFragment(fichaDorso);
			}
		});

		epigrafesContainer = (LinearLayout) view.findViewById(R.id.container_epigrafes);
		botonesScroll = (LinearLayout) view.findViewById(R.id.botonesScroll);
		nombreMed = (TextView) view.findViewById(R.id.title);
		nombrePas = (TextView) view.findViewById(R.id.subtitle);
		scrollFunc = (HorizontalScrollView) view.findViewById(R.id.scroll_func);
		btnFuncionalidades = (ImageView) view.findViewById(R.id.btn_funcionalidades);
		btnFuncionalidades.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the button strip, swapping the arrow image to match the new state.
				if (scrollFunc.isShown()) {
					scrollFunc.setVisibility(View.GONE);
					btnFuncionalidades.setImageResource(R.drawable.flecha_desplegar_up);
				} else {
					scrollFunc.setVisibility(View.VISIBLE);
					btnFuncionalidades.setImageResource(R.drawable.flecha_desplegar);
				}
			}
		});
		banner = (BannerView) view.findViewById(R.id.banner_view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cargar datos
		if (med != null) {
			// getDataIconos must fill iconos before setBotones, which runs later in onResume,
			// looks up the fixed button icons. getEpigrafesData must run before setEpigrafes draws
			// the rows.
			gestionCabecera();
			getDataIconos();
			getEpigrafesData();

			setEpigrafes();
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("id_medicamento", String.valueOf(med.getId()));
			// Requests the banner for this sheet, passing the medication id as a parameter.
			getBanners(banner, "/Ficha/Medicamento",values);

		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (med != null) {
			// Runs on every resume, so returning from the note editor updates the notes button
			// state.
			checkNotes();
			setBotones();
		}
	}
	//----------------------- DATOS GLOBALES -------------------------


	private void getMedicamento() {
		// Opens the data source, queries by idMedicamento and closes it again. The result may be
		// null, which the lifecycle methods check.
		MedicamentDataSource MedicamentDS = new MedicamentDataSource(getActivity());
		MedicamentDS.open();
		med = MedicamentDS.getMedicamentById(idMedicamento);
		MedicamentDS.close();
	}

	private void gestionCabecera() {
		nombreMed.setText(med.getName());
		MedicamentDataSource ph = new MedicamentDataSource(getActivity());
		ph.open();
		String ptxt = "";
		// Joins ingredient names with ", ". For example, ingredients A and B give "A, B"; no
		// ingredients give an empty subtitle.
		ArrayList<PrincipioActivo> pas = ph.getPrincipiosActivosMedicamento(med.getId());
		ph.close();
		int c = 0;
		for (PrincipioActivo pa : pas) {
			if (c > 0) {
				ptxt += ", " + pa.getNombre();
			} else {
				ptxt = pa.getNombre();
			}
			c++;
		}
		nombrePas.setText(ptxt);
	}

	private void getDataIconos() {
		iconos.clear();
		EpigrafeDataSource myMD = new EpigrafeDataSource(getActivity());
		myMD.open();
		// Replaces the map with the one returned by the data source. The clear above only empties
		// the previous map.
		iconos = myMD.getIconosFichaMedicamentos();
		myMD.close();
	}

	private void getEpigrafesData() {
		EpigrafeDataSource myMD = new EpigrafeDataSource(getActivity());
		myMD.open();
		epigrafes = myMD.getEpigrafesMainByMedID(idMedicamento);
		myMD.close();
	}

	/**
	 * Removes only the first section with that id. The rows on screen change only when
	 * setEpigrafes is called again.
	 */
	private void deleteEpigrafe(int id_epigrafe) {
		for (int i = 0; i < epigrafes.size(); i++) {
			if (epigrafes.get(i).getIdEpigrafe() == id_epigrafe) {
				epigrafes.remove(i);
				break;
			}
		}
	}

	private void setEpigrafes() {
		// Clears the container first, so redrawing does not duplicate rows.
		epigrafesContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < epigrafes.size(); i++) {
			addEpigrafe(inflater, epigrafes.get(i).getTitle(), epigrafes.get(i).getIdEpigrafe());
		}
	}

	private View addEpigrafe(LayoutInflater inflater, String texto, int id) {
		// Each row is followed by a separator. Its view id becomes the section id, which onClick
		// uses to route the tap.
		View view = inflater.inflate(R.layout.row_epigrafe, null);
		TextView epigrafeTitle = ((TextView) view.findViewById(R.id.TextView01));
		epigrafeTitle.setText(texto);
		epigrafesContainer.addView(view);
		View lineaSep = inflater.inflate(R.layout.line_separator, null);
		epigrafesContainer.addView(lineaSep);
		view.setId(id);
		view.setOnClickListener(this);

		// The warnings row shows its warning and alert images only when the medication's flags
		// equal 1. Presentation rows get a highlight background only for users whose country is
		// MX.
		if (id == Epigrafe.EPI_ADVERTENCIAS) {
			ImageView adver = (ImageView) view.findViewById(R.id.advertencia);
			ImageView aviso = (ImageView) view.findViewById(R.id.aviso);
			if (med.getHasWarning() == 1) {
				adver.setVisibility(View.VISIBLE);
			}
			if (med.getHasAlert() == 1) {
				aviso.setVisibility(View.VISIBLE);
			}
		}
		else if((id == Epigrafe.EPI_PRESENTACIONES || id == Epigrafe.EPI_PRESENTACIONES_PRECIOS) && SettingsConstants.getCountryUser(getActivity()).equals("MX")){
			view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.idoctus_blue_20));
		}
		return view;
	}

	private void setBotones() {
		// The strip is cleared and rebuilt from the database on every resume.
		botonesScroll.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		MedicamentDataSource myMD = new MedicamentDataSource(getActivity());
		myMD.open();
		iconosMed = myMD.getBotonesMedicamentos(med.getId());
		myMD.close();

		// Fixed buttons are inserted once, just before the first database button with orden above
		// 0. If no such button exists, they go at the end. For example, orders 0, 0, 2 give db0,
		// db1, the fixed buttons, then db2; with no database buttons, only the fixed ones appear.
		boolean botonesFijos = false;
		if (iconosMed.size() > 0) {
			for (int i = 0; i < iconosMed.size(); i++) {
				IconoFicha buton = iconosMed.get(i);
				if (buton.getOrden() > 0 && !botonesFijos) {
					// Añadimos botones fijos
					setBotonesFijos();
					botonesFijos = true;
				}
				View btn = inflater.inflate(R.layout.boton_ficha, botonesScroll, false);
				ImageView icono = (ImageView) btn.findViewById(R.id.imagen_ficha);
				TextView texto = (TextView) btn.findViewById(R.id.texto_ficha);

				// The base64 icon is decoded only when non-empty. An empty string or a failed
				// decode keeps the layout's default image.
				if (!buton.getIcono().isEmpty()) {
					Bitmap bimap = Utils.decodeB64(buton.getIcono());
					if (bimap != null) {
						icono.setImageBitmap(bimap);
					}
				}
				texto.setText(buton.getTexto());
				botonesScroll.addView(btn);
				View line = inflater.inflate(R.layout.line_separator_v, null);
				botonesScroll.addView(line);
				botones_nombres.add(buton.getnombreTraza());
				// The id equals 24 plus i. For example, the third button (i = 2) gets 26, and
				// clickBotones subtracts 24 to find index 2 again.
				btn.setId(23 + i + 1);
				btn.setOnClickListener(clickBotones);
			}
			if (!botonesFijos) {
				// Añadimos botones fijos al final
				setBotonesFijos();
			}
		}
		else {
			// Añadimos botones fijos
			setBotonesFijos();

		}
	}

	private void setBotonesFijos() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Interacciones
		addBoton(inflater, BTN_INTERACCIONES, ID_BTN_INTERACCIONES, checkInteracciones());

		// Consejos
		EpigrafeDataSource t_epigrafes = new EpigrafeDataSource(getActivity());
		t_epigrafes.open();
		// The patient advice button is added only when advice sections exist for this medication.
		boolean exist_consejos_paciente = t_epigrafes.getEpigrafesConsejosPacienteByMedId(med.getId());
		t_epigrafes.close();
		if (exist_consejos_paciente) {
			addBoton(inflater, BTN_CONSEJOS, ID_BTN_CONSEJOS, false);
		}
		// Fin Consejos

		// Notas
		checkNotes();
		// checkNotes has just refreshed hasNote, so the notes icon matches the stored note.
		addBoton(inflater, BTN_NOTAS, ID_BTN_NOTAS, hasNote);

	}

	/**
	 * Inflates one fixed button into the strip, followed by a vertical separator. The given id is
	 * what clickBotones matches on.
	 */
	private void addBoton(LayoutInflater inflater, String nombreIcono, int id, boolean preselected) {
		View btn = inflater.inflate(R.layout.boton_ficha, botonesScroll, false);
		// Añade los datos
		setIconoData(nombreIcono, (ImageView) btn.findViewById(R.id.imagen_ficha), (TextView) btn.findViewById(R.id.texto_ficha), preselected);
		botonesScroll.addView(btn);
		View line = inflater.inflate(R.layout.line_separator_v, null);
		botonesScroll.addView(line);
		btn.setId(id);
		btn.setOnClickListener(clickBotones);
	}

	private void setIconoData(String nombreIcono, ImageView iconoImg, TextView textoBtn, boolean preselected) {
		try {
			// If the name is missing from iconos, or any other step throws, the exception is
			// swallowed. The button then keeps the layout's default image and text.
			IconoFicha icono = iconos.get(nombreIcono);
			String iconoStr = preselected ? icono.getIconoActivo() : icono.getIcono();
			if (!iconoStr.isEmpty()) {
				Bitmap bimap = Utils.decodeB64(iconoStr);
				if (bimap != null) {
					iconoImg.setImageBitmap(bimap);
				}
			}
			textoBtn.setText(icono.getTexto());

		} catch (Exception e) {
		}
	}

	private boolean checkInteracciones() {
		boolean res = false;
		LocalInteraccionesDataSource localInteract = new LocalInteraccionesDataSource(getActivity());
		localInteract.open();
		// Returns true only when a stored entry for this medication is found. addToInteracciones
		// uses the same lookup.
		LocalInteraccion lminteract = localInteract.getLocalInteraccion(med.getId(), 1);
		localInteract.close();
		if (lminteract != null) {
			res = true;
		}
		return res;
	}

	private void checkNotes() {
		// hasNote follows whether a note of type "medicamento" exists for this id. If an exception
		// occurs, the previous value is kept.
		try {
			NotasDataSource noteDS = new NotasDataSource(getActivity());
			noteDS.open();
			Nota note = noteDS.getNoteByTipoId("medicamento", med.getId());
			noteDS.close();
			if (note != null) {
				hasNote = true;
			} else {
				hasNote = false;
			}
		} catch (Exception e) {
		}
	}

	//----------------------- CLICK BOTONES --------------------------
	private OnClickListener clickBotones = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes on the view id set in addBoton or setBotones. Every branch refreshes
			// variables before sending its trace event.
			int idTipo = v.getId();
			if (idTipo == ID_BTN_INTERACCIONES) {
				setVariables();
				sendTrazaEvent("/Medicamentos/Ficha/Botones/Evento"+"/Interacciones", variables);
				addToInteracciones();
			} else if (idTipo == ID_BTN_CONSEJOS) {
				setVariables();
				sendTrazaEvent("/Medicamentos/Ficha/Botones/Evento"+"/Consejos al paciente", variables);
				String modulo = ((IdoctusActivity) getActivity()).getModulo();
				// Opens the section screen for this medication with the fixed section number 8.
				navigation.goEpigrafeActivity(med.getId(), 8, med.getName(), false, modulo);
			} else if (idTipo == ID_BTN_NOTAS) {
				setVariables();
				sendTrazaEvent("/Medicamentos/Ficha/Botones/Evento"+"/Notas", variables);
				// An existing note opens the viewer, flagged with has_ficha. Otherwise the editor
				// opens to create a note with the same content fields.
				if (hasNote) {
					Bundle data = new Bundle();
					data.putInt("content_id", med.getId());
					data.putString("content_type", "medicamento");
					data.putString("content_title", med.getName());
					data.putBoolean("has_ficha", true);

					Intent viewer = new Intent(getActivity(), NotasVisorActivity.class);
					viewer.putExtras(data);
					startActivity(viewer);

				} else {
					Bundle data = new Bundle();
					data.putInt("content_id", med.getId());
					data.putString("content_type", "medicamento");
					data.putString("content_title", med.getName());

					Intent viewer = new Intent(getActivity(), NotesEditorActivity.class);
					viewer.putExtras(data);
					startActivity(viewer);
				}
			}
			else if(idTipo >= ID_BTN_LABORATORIO){

				setVariables();

				// Index into botones_nombres and iconosMed. For example, id 26 gives position 2.
				int posicion = idTipo - ID_BTN_LABORATORIO;
				String botonesTag = "/"+botones_nombres.get(posicion);
				sendTrazaEvent("/Medicamentos/Ficha/Botones/Evento"+botonesTag, variables);

				String modulo = ((IdoctusActivity) getActivity()).getModulo();
				if(posicion < iconosMed.size()) {
					IconoFicha boton = iconosMed.get(posicion);
					int tipo = boton.getTipo();
					Fragment fr;
					Bundle data;
					// Types 0 and 2 open the content link in a web view, type 1 in the PDF
					// fragment, and type 3 through the URL dispatcher. Any other type only sends
					// the trace event.
					if (tipo == 0 || tipo == 2) {
						data = new Bundle();
						data.putString("link", boton.getContenido());
						data.putString("title", boton.getTextoCabecera());
						fr = new IdoctusWebviewFragment();
						fr.setArguments(data);
						callbackNavigation.loadFragment(fr);

					} else if (tipo == 1) {
						data = new Bundle();
						data.putString("link", boton.getContenido());
						data.putString("title", boton.getTextoCabecera());
						fr = new IdoctusPdfFragment();
						fr.setArguments(data);
						callbackNavigation.loadFragment(fr);

					} else if (tipo == 3) {
						navigation.goIdoctusUrlDispatcher(boton.getContenido(), "", modulo, "");
					}
				}

			}
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		String modulo= ((IdoctusActivity) getActivity()).getModulo();
		// Interactions rows build the results list locally, presentation rows open the
		// presentations screen, and every other row (warnings and dosage included) opens the
		// generic section screen.
		if (id == Epigrafe.EPI_ADVERTENCIAS) {
			navigation.goEpigrafeActivity(med.getId(), id, med.getName(), false, modulo);
		}
		else if (id == Epigrafe.EPI_POSOLOGIA) {
			navigation.goEpigrafeActivity(med.getId(), id, med.getName(), false, modulo);
		}
		else if (id == Epigrafe.EPI_INTERACCIONES) {
			setInteraccionesMedicamento(med.getId());
		}
		else if (id == Epigrafe.EPI_PRESENTACIONES || id == Epigrafe.EPI_PRESENTACIONES_PRECIOS) {
			navigation.goPresentacionesActivity(med.getId(), 1, med.getName(), modulo);
		}
		else {
			navigation.goEpigrafeActivity(med.getId(), id, med.getName(), false, modulo);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first avoids duplicate items from other menus. The favorites icon turns active
		// when a favorite mark exists.
		menu.clear();
		inflater.inflate(R.menu.menu_home_favoritos, menu);
		isFav = thisIsFavorito();
		if (isFav) {
			menu.findItem(R.id.menu_favoritos).setIcon(R.drawable.ic_menu_favorito_activo);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	private boolean thisIsFavorito() {
		FavoritosDataSource favdb = new FavoritosDataSource(getActivity());
		favdb.open();
		Favorito fav = favdb.getFavoritoMarkByTipoId("medicamento", med.getId());
		favdb.close();
		return fav != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_favoritos) {
			FavoritosDataSource favdb = new FavoritosDataSource(getActivity());
			favdb.open();
			// Unmarking sets the local favorite to 0, sends analytics and calls the REST
			// unbookmark. Marking reactivates an existing row or creates a new one, then sends
			// analytics and the REST bookmark. The data source is closed after either branch.
			if (isFav) {// quitar de favoritos
				isFav = false;
				// actualizar estado de favorito
				favdb.updateFavorito(med.getId(), "medicamento", 0);
				item.setIcon(R.drawable.ic_menu_favorito);
				analytics.sendTrazaFavAnalytics(String.valueOf(med.getId()), "MedCom", 0);
				// rest unbookmark favoritos
				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(med.getId()));
				params.put("type", "medicamento");
				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), params);
			} else {// enviar datos de favoritos
				isFav = true;
				Favorito favorito = favdb.getFavoritoByTipoId("medicamento", med.getId());
				if (favorito == null) {
					favorito = new Favorito();
					favorito.setId_contenido(med.getId());
					favorito.setIsOn(1);
					favorito.setSeccion("medicamento");
					favorito.setTimestamp(System.currentTimeMillis());
					favorito.setTipoContenido("medicamento");
					favorito.setTitulo(med.getName());
					try {
						// Stores the installed app's version code with the new favorite. If the
						// package is not found, a fixed value is stored instead.
						favorito.setVersion(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						LogIdoctus.e(TAG, "error");
						favorito.setVersion(89);
					}
					favdb.createFavorito(favorito);
				} else {
					favdb.updateFavorito(med.getId(), "medicamento", 1);
				}
				item.setIcon(R.drawable.ic_menu_favorito_activo);
				// rest bookmark favoritos
				analytics.sendTrazaFavAnalytics(String.valueOf(med.getId()), "MedCom", 1);

				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(med.getId()));
				params.put("type", "medicamento");
				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), params);
			}
			favdb.close();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void addToInteracciones() {

		// si ya esta, solo se avisa
		LocalInteraccionesDataSource localInteraccionesDataSource = new LocalInteraccionesDataSource(getActivity());
		localInteraccionesDataSource.open();
		// If the medication is already stored, only an alert is shown and nothing is recomputed.
		LocalInteraccion lminteract = localInteraccionesDataSource.getLocalInteraccion(med.getId(), 1);
		localInteraccionesDataSource.close();
		if (lminteract == null) {
			// The medication's own origin is replaced by the one derived from its ingredients
			// whenever it has any.
			String paisDeOrigen = med.getPaisOrigen();
			MedicamentDataSource MedicamentDataSource = new MedicamentDataSource(getActivity());
			MedicamentDataSource.open();
			ArrayList<PrincipioActivo> lpas = MedicamentDataSource.getPrincipiosActivosMedicamento(med.getId());
			if (lpas.size() > 0) {
				paisDeOrigen = getOrigenfromPAs(lpas);
			}
			MedicamentDataSource.close();

			// For origins MX, CO or BR, a warning dialog is shown and the medication is not added.
			// Otherwise it is stored, results are computed and the interactions screen opens.
			if (paisDeOrigen.equals("MX") || paisDeOrigen.equals("CO") || paisDeOrigen.equals("BR")) {
				lanzarAlertaMX("medicamento");
			} else {
				gestionarInterracciones();
				// Abrimos las interacciones
				callbackNavigation.loadAccion("idoctus://interacciones", null);
			}

		} else {
			Utils.alerta(R.string.ID_2120_añadido_interacciones, getActivity());
		}

	}

	public void lanzarAlertaMX(String tipo) {
		// Inserts the element type into the localized warning text. The accept button only
		// dismisses the dialog.
		String msg = String.format(getResources().getString(R.string.ID_3400_alerta_elemento_no_aemps), tipo);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.ID_0000_aviso).setMessage(msg).setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void gestionarInterracciones() {
		LocalInteraccionesDataSource localInteraccionesDataSource = new LocalInteraccionesDataSource(getActivity());
		localInteraccionesDataSource.open();
		// CREAMOS LA ENTRADA DEL MEDICAMENTO
		LocalInteraccion localInteraccion = Medicamento.toLocalInteracion(med, 0, "");

		// COMPROBANTES CUANTOS PRINCIPIOS ACTIVOS TIENE
		ArrayList<PrincipioActivo> lpas = null;
		// For type 1, each non-null ingredient is stored as its own entry and their names become
		// the subtext. c counts only non-null items, so nulls add no stray comma; for example, [A,
		// null, B] gives "A, B". For type 0, the single ingredient id comes from the entry itself.
		if (localInteraccion.getTipoVinculante() == 1) {
			MedicamentDataSource medHandler = new MedicamentDataSource(getActivity());
			medHandler.open();
			String texto = "";
			ArrayList<PrincipioActivo> input = medHandler.getPrincipiosActivosMedicamentoParaInteracciones(localInteraccion.getIdMedicamento());
			medHandler.close();
			lpas = new ArrayList<PrincipioActivo>();
			int c = 1;
			for (PrincipioActivo pa : input) {
				if (pa != null) {
					lpas.add(pa);
					if (c > 1) {
						texto += ", " + pa.getNombre();
					} else {
						texto = pa.getNombre();
					}
					c++;
				}
			}

			localInteraccion.setSubTexto(texto);

			for (PrincipioActivo pa : lpas) {
				LocalInteraccion interaccionPa = LocalInteraccion.toLocalInteracion(localInteraccion, pa);
				localInteraccionesDataSource.storeLocalInteraccion(interaccionPa);
			}

		} else if (localInteraccion.getTipoVinculante() == 0) {
			lpas = new ArrayList<PrincipioActivo>();
			PrincipioActivo pa = new PrincipioActivo();
			pa.setId(localInteraccion.getIdPa());
			lpas.add(pa);
		}
		// The medication entry is stored before the calculation, and the calculation only reads
		// entries other than this medication or ingredient.
		localInteraccionesDataSource.storeLocalInteraccion(localInteraccion);
		localInteraccionesDataSource.close();
		calculoInteracciones(localInteraccion, lpas);
	}

	private void calculoInteracciones(LocalInteraccion lpamed, ArrayList<PrincipioActivo> lpas) {
		LocalInteraccionesDataSource localInteraccionesDataSource = new LocalInteraccionesDataSource(getActivity());
		localInteraccionesDataSource.open();
		ArrayList<LocalInteraccion> listam = null;
		// Excludes entries of this same medication (type 1) or this same ingredient (type 0), so
		// an item is not paired with itself.
		if (lpamed.getTipoVinculante() == 1) {
			listam = localInteraccionesDataSource.getLocalInteraccionesExcludeIdMed(lpamed.getIdMedicamento());
		} else if (lpamed.getTipoVinculante() == 0) {
			listam = localInteraccionesDataSource.getLocalInteraccionesExcludeIdPa(lpamed.getIdPa());

		}

		InteraccionesDataSource interaccionesDataSource = new InteraccionesDataSource(getActivity());
		interaccionesDataSource.open();

		// Each other stored entry is checked against each ingredient. For example, 3 entries and 2
		// ingredients give up to 6 lookups, and for each pair that has any interaction only the
		// first match is stored.
		for (LocalInteraccion lma : listam) {
			// iterar por cada principio activo
			for (PrincipioActivo pa : lpas) {
				ArrayList<InteraccionPrincipioActivo> iapas = interaccionesDataSource.getInteraccionPrincipioActivo(pa.getId(), lma.getIdPa());
				if (iapas != null && iapas.size() > 0) {

					LocalInteraccionResultado pair = new LocalInteraccionResultado();
					pair.setInteraccion(iapas.get(0).getId());
					pair.setSeveridad(iapas.get(0).getSeveridad());
					pair.setTexto1(lpamed.getTexto());
					pair.setSubtexto1(pa.getNombre());
					pair.setTexto2(lma.getTexto());
					pair.setSubtexto2(lma.getSubTexto());

					// Local inteacciones vinculantes
					if (lpamed.getTipoVinculante() == 1) {
						pair.setId_vinculante(lpamed.getIdMedicamento());
					} else {
						pair.setId_vinculante(lpamed.getIdPa());
					}
					localInteraccionesDataSource.storeInteraccionesResultado(pair);

				}
			}
		}
		interaccionesDataSource.close();
		localInteraccionesDataSource.close();
	}

//----------------------  ACTIVITYS INTERACCIONES  --------------------------//
//
private void setInteraccionesMedicamento(int id_comp) {
	String modulo = ((IdoctusActivity) getActivity()).getModulo();
	// CREO LA CABECERA
	LocalInteraccionResultado cabecera = getTextoEpigrafeMedicamento(id_comp, 6, true);

	// VINCULOS
	MedicamentDataSource mMedicamentDataSource = new MedicamentDataSource(getActivity());
	mMedicamentDataSource.open();
	ArrayList<PrincipioActivo> lpas = mMedicamentDataSource.getPrincipiosActivosMedicamentoParaInteracciones(id_comp);
	mMedicamentDataSource.close();
	InteraccionesDataSource interaccionesSource = new InteraccionesDataSource(getActivity());
	interaccionesSource.open();
	ArrayList<InteraccionPrincipioActivo> referencias = interaccionesSource.getAllInteraccionesPrincipiosActivos(lpas);
	interaccionesSource.close();

	// Results open when there are references or a header. Otherwise the no-information screen
	// opens with the derived origin.
	if ((referencias != null && referencias.size() != 0) || cabecera != null) {
		ArrayList<LocalInteraccionResultado> pares = new ArrayList<LocalInteraccionResultado>();
		if (cabecera != null) {
			pares.add(cabecera);
		}
		//AÑADIR CABECERA A INTERACCIONES
		if (!SettingsConstants.getCountryUser(getActivity()).equals("ES")) {
			if (referencias.size() > 0) {
				LocalInteraccionResultado col_cab = new LocalInteraccionResultado();
				col_cab.setSeveridad(-1);
				col_cab.setId_vinculante(med.getId());
				col_cab.setCabeceraLista(3);
				pares.add(col_cab);
			}
		}
		// One row per reference, pairing this medication and its ingredient name with the other
		// ingredient.
		for (InteraccionPrincipioActivo referencia : referencias) {
			LocalInteraccionResultado pair = new LocalInteraccionResultado();
			pair.setInteraccion(referencia.getId());
			pair.setSeveridad(referencia.getSeveridad());
			pair.setTexto1(med.getName());
			pair.setSubtexto1(referencia.getPaNombre());
			pair.setTexto2(referencia.getPaNombre1());
			pares.add(pair);
		}
		navigation.goMedicamentoInteraccionesResultsActivity(id_comp, true, pares, modulo);
	} else {
		String paisDeOrigen = med.getPaisOrigen();
		if (lpas.size() > 0) {
			paisDeOrigen = getOrigenfromPAs(lpas);
		}
		navigation.goInteraccionesNoInfoActivity(paisDeOrigen, modulo);

	}

}
	/**
	 * Returns a marker row (severity -1, list header 1) only when the medication has interaction
	 * section text; otherwise it returns null.
	 */
	private LocalInteraccionResultado getTextoEpigrafeMedicamento(int id, int tipo, boolean is_co) {
		LocalInteraccionResultado cabecera = null;

		EpigrafeDataSource epigrafeSource = new EpigrafeDataSource(getActivity());
		epigrafeSource.open();
		ArrayList<String> lcih = epigrafeSource.getTextoEpigrafeMed(id, Epigrafe.EPI_INTERACCIONES);
		epigrafeSource.close();
		if (lcih != null && lcih.size() > 0) {
			cabecera = new LocalInteraccionResultado();
			cabecera.setSeveridad(-1);
			cabecera.setId_vinculante(med.getId());
			cabecera.setCabeceraLista(1);
		}
		return cabecera;
	}

	/**
	 * Requires a non-empty list, because the single-origin case reads pas.get(0); both callers
	 * check the size first. Only the first ingredient of each distinct origin is kept, keyed by
	 * id.
	 */
	private String getOrigenfromPAs(ArrayList<PrincipioActivo> pas) {
		String posibleOrigen = "";
		Map<String, String> contieneOrigen = new HashMap<String, String>();
		for (PrincipioActivo pa : pas) {
			String origenPa = pa.getPaisOrigen();
			if (!contieneOrigen.containsValue(origenPa)) {
				contieneOrigen.put(String.valueOf(pa.getId()), origenPa);
			}
		}

		// With several distinct origins, the result is "MIX" when ES is among them and "MX"
		// otherwise. For example, ES and MX give "MIX", CO and BR give "MX", and ES with ES gives
		// "ES".
		if (contieneOrigen.size() > 1) {
			if (contieneOrigen.containsValue("ES")) {
				posibleOrigen = "MIX";
			} else {
				posibleOrigen = "MX";
			}
		} else {
			posibleOrigen = contieneOrigen.get(String.valueOf(pas.get(0).getId()));
		}
		return posibleOrigen;
	}

}
