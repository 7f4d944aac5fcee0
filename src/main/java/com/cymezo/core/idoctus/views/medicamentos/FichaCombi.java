/*
 * Shows the sheet for one combination of active ingredients, loaded by the "id" argument, and its
 * action buttons. onCreate loads the combination. onActivityCreated loads the button icon map,
 * fills the active-ingredient list (which also fills pas), then the header, which needs pas, so
 * that order must be kept. onResume rebuilds the button strip. The interactions button stores
 * local interaction entries for the combination and its ingredients, then computes stored results
 * against entries already present.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.ui.IdoctusPdfFragment;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.interacciones.InteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.interacciones.LocalInteraccionesDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.EpigrafeDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.PrincipioActivoDataSource;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.entities.interacciones.InteraccionPrincipioActivo;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;
import com.cymezo.core.idoctus.model.entities.medicamentos.CombinacionPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.model.entities.medicamentos.IconoFicha;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.notas.NotasVisorActivity;
import com.cymezo.core.idoctus.views.notas.NotesEditorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class FichaCombi extends IdoctusFragment implements View.OnClickListener {

	private final static String BTN_INTERACCIONES = "interacciones";
	private final static String BTN_NOTAS = "notas";

	private TextView nombreCombi, marcas;
	private LinearLayout epigrafesContainer, botonesScroll;
	private CombinacionPA combi;
	private ArrayList<String> botones_nombres = new ArrayList<String>();
	private int idCombi = 0;
	private ArrayList<PrincipioActivo> pas = new ArrayList<PrincipioActivo>();
	private HashMap<String, IconoFicha> iconos = new HashMap<String, IconoFicha>();
	ArrayList<Epigrafe> epigrafes = new ArrayList<Epigrafe>();
	private ArrayList<IconoFicha> iconosCombinaciones = new ArrayList<IconoFicha>();
	boolean hasNote = false;

	/**
	 * Fixed button ids stay below ID_BTN_LABORATORIO, so the click handler can tell them apart
	 * from database buttons.
	 */
	private static final int ID_BTN_INTERACCIONES = 21;
	private static final int ID_BTN_NOTAS = 23;
	// Buttons loaded from the database get ids starting at this value
	private static final int ID_BTN_LABORATORIO = 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Loaded before super.onCreate so getCombiPA and setVariables already have the id and the
		// combination.
		idCombi = getArguments().getInt("id");

		getCombiPA();
		setVariables();

		super.onCreate(savedInstanceState);
	}

	/**
	 * Fills the shared tracking variables sent with every trace event; the name is added only once
	 * the combination exists, and a JSONException is ignored so tracking never blocks the screen.
	 */
	private void setVariables(){
		try {
			variables.put("id_comb_pas", idCombi);

			if (combi != null) {
				variables.put("nombre", combi.getNombre());
			}
		}catch (JSONException e){

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		// Read again here so the header click listener below captures the same id that was used to
		// load the combination.
		idCombi = getArguments().getInt("id");

		View view = inflater.inflate(R.layout.ficha_pa, container, false);

		setTitleToolbar(getResources().getString(R.string.ID_2100_titulo_combinacion));
		((RelativeLayout) view.findViewById(R.id.cabecera))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle bundle = new Bundle();
						bundle.putInt("id", idCombi);

						Fragment fragment = new FichaDorsoCombi();
						fragment.setArguments(bundle);

						callbackNavigation.loadFragment(fragment);
					}
				});

		epigrafesContainer = (LinearLayout) view
				.findViewById(R.id.container_epigrafes);
		botonesScroll = (LinearLayout) view.findViewById(R.id.botonesScroll);

		nombreCombi = (TextView) view.findViewById(R.id.title);
		marcas = (TextView) view.findViewById(R.id.subtitle);

		((ImageView)view.findViewById(R.id.btn_funcionalidades)).setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// combi stays null when the lookup by id finds nothing; the hosting activity is then
		// closed instead of drawing an empty sheet.
		if (combi != null) {
			getDataIconos();
			gestionLinkPas();
			gestionCabecera();

		} else {
			getActivity().finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (combi != null) {
			// Refreshed on each resume so a note created or deleted in the notes screens is
			// reflected in the notes button.
			checkNotes();
			setBotones();
		}
	}

	private void getCombiPA() {

		PrincipioActivoDataSource db = new PrincipioActivoDataSource(
				getActivity());
		db.open();
		combi = db.getCombinacionPAsById(idCombi);
		db.close();
	}

	/**
	 * Joins the commercial names with ", ", e.g. ["A", "B", "C"] gives "A, B, C"; with no matches
	 * the subtitle is empty. Must run after gestionLinkPas, because the query uses pas.
	 */
	private void gestionCabecera() {

		nombreCombi.setText(combi.getNombre());

		PrincipioActivoDataSource db = new PrincipioActivoDataSource(
				getActivity());
		db.open();

		List<Medicamento> comerciales = db
				.getMedicamentsComercialesFromCombinacionPAs(pas);
		db.close();

		int j = 0;
		String cadena = "";
		for (Medicamento comercial : comerciales) {

			if (j > 0) {
				cadena = cadena + ", " + comercial.getName();
			} else {
				cadena = comercial.getName();
			}
			j++;
		}

		marcas.setText(cadena);
	}

	/**
	 * Loads the combination's ingredients into pas, adds one tappable row per ingredient, then one
	 * presentations row, and finally stores the collected ingredient ids on the combination.
	 */
	private void gestionLinkPas() {

		final ArrayList<Integer> ids_paises = new ArrayList<Integer>();

		PrincipioActivoDataSource db = new PrincipioActivoDataSource(
				getActivity());
		db.open();
		pas = db.getPAsFromCombinacionPAs(combi.getId());
		db.close();

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Cleared first so rebuilding the list does not duplicate rows.
		epigrafesContainer.removeAllViews();

		for (int item = 0; item < pas.size(); item++) {

			final PrincipioActivo pa = pas.get(item);
			ids_paises.add(pa.getId());

			View theInflatedView = inflater
					.inflate(R.layout.row_epigrafe_pa, null);
			View v = inflater.inflate(R.layout.line_separator, null);
			TextView pais = (TextView) theInflatedView.findViewById(R.id.TextView01);
			pais.setText(pa.getNombre());

			theInflatedView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Each row's listener captures its own final pa, so tapping opens that
					// ingredient's sheet.
					navigation.goFichaPA(callbackNavigation, pa.getId() );
				}
			});
			epigrafesContainer.addView(theInflatedView);
			epigrafesContainer.addView(v);
		}

		int epigrafe = Epigrafe.EPI_PRESENTACIONES_PRECIOS;
		String title = getResources().getString(R.string.ID_2100_presentaciones);
		// When the user's country setting is "ES" the row gets the presentations-and-prices title;
		// the row id and its action are the same either way.
		if(SettingsConstants.getCountryUser(getActivity()).equals("ES")){
			title = getResources().getString(R.string.ID_2100_presentaciones_precios);
		}

		addEpigrafe(inflater, title, epigrafe);

		combi.setIdsPas(ids_paises);
	}

	/**
	 * The view id set here is the epigrafe constant, and the fragment itself is the listener, so
	 * onClick below decides the action by that id.
	 */
	private View addEpigrafe(LayoutInflater inflater, String texto, int id) {
		View theInflatedView = inflater.inflate(R.layout.row_epigrafe, null);
		TextView pais = (TextView) theInflatedView.findViewById(R.id.TextView01);
		pais.setText(texto);
		epigrafesContainer.addView(theInflatedView);

		View v = inflater.inflate(R.layout.line_separator, null);
		epigrafesContainer.addView(v);

		theInflatedView.setId(id);
		theInflatedView.setOnClickListener(this);

		return theInflatedView;
	}

	/**
	 * The map is keyed by button name; setIconoData looks up BTN_INTERACCIONES and BTN_NOTAS in
	 * it, so it must be loaded before the buttons are built.
	 */
	private void getDataIconos() {

		iconos.clear();

		EpigrafeDataSource db = new EpigrafeDataSource(getActivity());
		db.open();
		iconos = db.getIconosFichaMedicamentos();
		db.close();
	}

	/**
	 * Builds the button strip from the combination's stored buttons, inserting the two fixed
	 * buttons before the first stored button whose orden is above zero. Example: ordens [0, 0, 3,
	 * 5] give stored 0, stored 1, fixed, stored 2, stored 3; if no orden is positive the fixed
	 * buttons go last, and with no stored buttons only the fixed ones appear.
	 */
	private void setBotones() {
		botonesScroll.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		PrincipioActivoDataSource dbcombis = new PrincipioActivoDataSource(
				getActivity());
		dbcombis.open();

		iconosCombinaciones = dbcombis.getBotonesCombinaciones(combi.getId());
		dbcombis.close();

		if (iconosCombinaciones.size() > 0) {

			boolean setInd = false;
			IconoFicha iconoMed;

			for (int item = 0; item < iconosCombinaciones.size(); item++) {

				iconoMed = iconosCombinaciones.get(item);

				if (iconoMed.getOrden() > 0) {

					// setInd ensures the fixed buttons are inserted once, even when several stored
					// buttons have a positive orden.
					if (!setInd) {
						setBotonesFijos();
						setInd = true;
					}
				}

				View view = inflater.inflate(R.layout.boton_ficha,
						botonesScroll, false);

				ImageView img = (ImageView) view
						.findViewById(R.id.imagen_ficha);
				TextView titulo = (TextView) view.findViewById(R.id.texto_ficha);

				// An empty icon string skips decoding, and a failed decode leaves the layout's
				// default image.
				if (!iconoMed.getIcono().isEmpty()) {
					Bitmap image = Utils.decodeB64(iconoMed.getIcono());
					if (image != null) {
						img.setImageBitmap(image);
					}
				}
				titulo.setText(iconoMed.getTexto());

				botonesScroll.addView(view);

				View v = inflater.inflate(R.layout.line_separator_v, null);
				botonesScroll.addView(v);

				// Appended in the same order as iconosCombinaciones, so a click's position indexes
				// both lists.
				botones_nombres.add(iconoMed.getnombreTraza());

				// Stored button at index 2 gets id 26; the click handler subtracts
				// ID_BTN_LABORATORIO to get back index 2.
				view.setId(item + ID_BTN_LABORATORIO);

				view.setOnClickListener(clickBotones);

			}

			if (!setInd) {
				setBotonesFijos();
			}
		} else {
			setBotonesFijos();
		}
	}

	/**
	 * The interactions button shows its active icon when the combination is already in the local
	 * interactions list; notes state is refreshed right before the notes button is added.
	 */
	private void setBotonesFijos() {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		addBoton(inflater, BTN_INTERACCIONES, ID_BTN_INTERACCIONES,checkInteracciones());
		checkNotes();
		addBoton(inflater, BTN_NOTAS, ID_BTN_NOTAS, hasNote);
	}

	private void addBoton(LayoutInflater inflater, String name, int id,boolean active) {

		View view = inflater.inflate(R.layout.boton_ficha, botonesScroll,false);

		ImageView img = (ImageView) view.findViewById(R.id.imagen_ficha);
		TextView titulo = (TextView) view.findViewById(R.id.texto_ficha);

		setIconoData(name, img, titulo, active);

		botonesScroll.addView(view);

		View v = inflater.inflate(R.layout.line_separator_v, null);
		botonesScroll.addView(v);

		view.setId(id);
		view.setOnClickListener(clickBotones);
	}

	/**
	 * Chooses the active or the normal icon for the named fixed button. If no icon is stored under
	 * the name, the lookup yields null and the resulting exception is caught, leaving the button's
	 * image and text at the layout defaults.
	 */
	private void setIconoData(String icono, ImageView img, TextView titulo, boolean active) {

		try {
			IconoFicha iconoData = iconos.get(icono);

			Bitmap image;
			String iconImage = "";
			if (active) {
				iconImage = iconoData.getIconoActivo();
			} else {
				iconImage = iconoData.getIcono();
			}

			if (!iconImage.isEmpty()) {
				image = Utils.decodeB64(iconImage);
				if (image != null) {
					img.setImageBitmap(image);
				}
			}

			titulo.setText(iconoData.getTexto());
		} catch (Exception e){

		}

	}

	/**
	 * Shared by fixed and stored buttons; each branch refreshes the tracking variables and sends a
	 * trace event before acting.
	 */
	private View.OnClickListener clickBotones = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			if (id == ID_BTN_INTERACCIONES) {
				setVariables();

				sendTrazaEvent("/Combinacion/Ficha/Botones/Evento" + "/Interacciones", variables);
				addToInteracciones();

			} else if(id == ID_BTN_NOTAS){
				setVariables();

				sendTrazaEvent("/Combinacion/Ficha/Botones/Evento" + "/Notas", variables);
				// With an existing note the viewer opens, flagged as coming from a sheet;
				// otherwise the editor opens to create one for this combination.
				if (hasNote) {

					Bundle extras = new Bundle();
					extras.putInt(
							"content_id",
							combi.getId());
					extras.putString(
							"content_type",
							"combinacion");
					extras.putString(
							"content_title",
							combi.getNombre());
					extras.putBoolean("has_ficha",
							true);

					Intent nota = new Intent(getActivity(),
							NotasVisorActivity.class);
					nota.putExtras(extras);
					startActivity(nota);
				} else {
					Bundle extras = new Bundle();
					extras.putInt(
							"content_id",
							combi.getId());
					extras.putString(
							"content_type",
							"combinacion");
					extras.putString(
							"content_title",
							combi.getNombre());

					Intent nota = new Intent(getActivity(),
							NotesEditorActivity.class);
					nota.putExtras(extras);
					startActivity(nota);
				}

			} else if(id >= ID_BTN_LABORATORIO) {
				setVariables();
				int posicion = id - ID_BTN_LABORATORIO;
				// Trace suffix is the stored button's trace name, e.g.
				// "/Combinacion/Ficha/Botones/Evento/" plus that name.
				String traza = "/"+botones_nombres.get(posicion);
				sendTrazaEvent("/Combinacion/Ficha/Botones/Evento" + traza, variables);

				String nombreMod = ((IdoctusActivity)getActivity()).getModulo();

				if(posicion < iconosCombinaciones.size()){
					IconoFicha btn = iconosCombinaciones.get(posicion);
					int type = btn.getTipo();
					// Types 0 and 2 open the content in a web view, 1 in the PDF viewer, and 3
					// through the URL dispatcher; any other type only sends the trace event.
					switch (type){
						case 0:
						case 2:

							Bundle extras = new Bundle();
							extras.putString("link", btn.getContenido());
							extras.putString("title", btn.getTextoCabecera());

							Fragment fragment = new IdoctusWebviewFragment();
							fragment.setArguments(extras);

							callbackNavigation.loadFragment(fragment);
							break;

						case 1:
							extras = new Bundle();
							extras.putString("link",
									btn.getContenido());
							extras.putString("title",
									btn.getTextoCabecera());
							fragment = new IdoctusPdfFragment();
							fragment.setArguments(extras);
							callbackNavigation.loadFragment(fragment);
							break;
						case 3:
							navigation.goIdoctusUrlDispatcher(btn.getContenido(), "", nombreMod, "");
							break;
					}
				}
			}
		}
	};

	/**
	 * True only when a local interaction entry exists for this combination under tipo 8; any
	 * failure while querying counts as not added.
	 */
	private boolean checkInteracciones() {
		LocalInteraccion interaccion = null;
		boolean isOk = false;

		try {

			LocalInteraccionesDataSource db = new LocalInteraccionesDataSource(
					getActivity());
			db.open();

			interaccion = db.getLocalInteraccion(combi.getId(), 8);
			db.close();

			if (interaccion != null) {

				isOk = true;
			}
		} catch (Exception e) {
			isOk = false;
		}

		return isOk;
	}

	/**
	 * If the query throws, hasNote keeps its previous value.
	 */
	private void checkNotes() {
		try {

			NotasDataSource db = new NotasDataSource(getActivity());
			db.open();

			Nota nota = db.getNoteByTipoId("combinacion",
					combi.getId());
			db.close();

			if (nota != null) {
				hasNote = true;
			} else {
				hasNote = false;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		int resourceId = v.getId();

		// Both presentations ids open the same presentations screen, with tipo 8 and the
		// combination id.
		switch (resourceId) {

			case Epigrafe.EPI_PRESENTACIONES_PRECIOS:
			case Epigrafe.EPI_PRESENTACIONES:
				String nombreMod = ((IdoctusActivity)getActivity()).getModulo();
				navigation.goPresentacionesActivity(combi.getId(), 8, "", nombreMod);
				break;

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

		// Cleared first so the home menu items are not added on top of entries from a previous
		// screen.
		menu.clear();
		menuInflater.inflate(R.menu.menu_home, menu);

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * Adds the combination only when it is not stored yet, then opens the interactions screen; if
	 * already present, only an alert is shown, so no duplicate entries are created.
	 */
	private void addToInteracciones() {

		LocalInteraccionesDataSource db = new LocalInteraccionesDataSource(getActivity());
		db.open();

		LocalInteraccion li = db.getLocalInteraccion(combi.getId(), 8);
		db.close();

		if (li == null) {
			gestionarInterracciones();

			callbackNavigation.loadAccion("idoctus://interacciones", null);
		} else {

			Utils.alerta(R.string.ID_2120_añadido_interacciones, getActivity());

		}

	}

	/**
	 * The combination entry's subtext joins the non-null ingredient names, e.g. "X, Y"; one
	 * derived entry per ingredient is stored first, then the combination entry itself, then
	 * results are computed.
	 */
	private void gestionarInterracciones() {

		LocalInteraccionesDataSource db_inter = new LocalInteraccionesDataSource(
				getActivity());
		db_inter.open();

		LocalInteraccion local = CombinacionPA.toLocalInteracion(combi, 0, "");

		if(local.getTipoVinculante()==8){
			String subtexto="";
			int j =1;
			for (PrincipioActivo d : pas) {

				if(d != null) {

					if (j > 1) {
						subtexto = subtexto + ", " + d.getNombre();
					} else {
						subtexto = d.getNombre();
					}
					j++;
				}
			}

			local.setSubTexto(subtexto);

			for (PrincipioActivo pa : pas) {
				db_inter.storeLocalInteraccion(LocalInteraccion.toLocalInteracion(local, pa));
			}
		}

		db_inter.storeLocalInteraccion(local);
		db_inter.close();

		calculoInteracciones(local, pas);

	}

	/**
	 * Compares every ingredient of the new entry against every existing local entry, e.g. 3
	 * existing entries and 2 ingredients give 6 lookups. The existing entries are loaded excluding
	 * the new one by its kind: medicine id for tipo 1, ingredient id for tipo 0, combination id
	 * for tipo 8.
	 */
	private void calculoInteracciones(LocalInteraccion localFicha, ArrayList<PrincipioActivo> pas2) {

		LocalInteraccionesDataSource db_inter = new LocalInteraccionesDataSource(
				getActivity());
		db_inter.open();

		ArrayList<LocalInteraccion> local = null;

		if (localFicha.getTipoVinculante() == 1) {
			local = db_inter.getLocalInteraccionesExcludeIdMed(localFicha.getIdMedicamento());
		} else if (localFicha.getTipoVinculante() == 0) {
			local = db_inter.getLocalInteraccionesExcludeIdPa(localFicha.getIdPa());
		} else if (localFicha.getTipoVinculante() == 8) {
			local = db_inter
					.getLocalInteraccionesExcludeIdMed(localFicha.getIdCombiPAs());
		}

		InteraccionesDataSource db_inter_pass = new InteraccionesDataSource(
				getActivity());
		db_inter_pass.open();

		for (LocalInteraccion localExistente : local) {

			for (PrincipioActivo pa : pas2) {

				// Looks up interactions between this ingredient and the existing entry's
				// ingredient id.
				ArrayList<InteraccionPrincipioActivo> inters = db_inter_pass
						.getInteraccionPrincipioActivo(pa.getId(),
								localExistente.getIdPa());

				if (inters != null && inters.size() > 0) {

					// Only the first interaction found is stored; texts and subtexts name both
					// sides so the result can be shown as a pair.
					LocalInteraccionResultado localResultado = new LocalInteraccionResultado();
					localResultado.setInteraccion(inters.get(0).getId());
					localResultado.setSeveridad(inters.get(0).getSeveridad());
					localResultado.setTexto1(localFicha.getTexto());
					localResultado.setSubtexto1(pa.getNombre());

					localResultado.setTexto2(localExistente.getTexto());
					localResultado.setSubtexto2(localExistente.getSubTexto());

					// For a combination the result is linked by combination id, otherwise by
					// ingredient id.
					if(localFicha.getTipoVinculante()==8){
						localResultado.setId_vinculante(localFicha.getIdCombiPAs());
					}else{
						localResultado.setId_vinculante(localFicha.getIdPa());
					}

					db_inter.storeInteraccionesResultado(localResultado);
				}
			}
		}

		db_inter_pass.close();
		db_inter.close();

	}
}
