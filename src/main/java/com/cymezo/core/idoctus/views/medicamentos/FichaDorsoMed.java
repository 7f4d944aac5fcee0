/*
 * Shows the reverse side of a drug's card as a single list with up to four sections: active
 * ingredients, ATC classification, pharmacological-activity classification and laboratory. Each
 * row can be tapped to navigate, and the drug can be toggled as a favourite. onCreate and
 * onCreateView read the drug id from the arguments and load the Medicamento. onResume builds
 * listGeneral from the database when it is empty and binds it to the ListView through
 * FichaDorsoAdapter. The click listener routes on each row's tipo to an index list, an ingredient
 * card or a laboratory list, then sends a screen trace. The options menu reads and writes the
 * local favourite mark and posts a bookmark or unbookmark request to the web service.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.model.entities.medicamentos.Laboratorio;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentDetail;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.LabMedListFragment;
import com.cymezo.core.idoctus.views.indice.PaMedListFragment;
import com.cymezo.core.idoctus.views.medicamentos.adapter.FichaDorsoAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FichaDorsoMed extends IdoctusFragment {

	/**
	 * Drug id from the fragment arguments under "id"; it stays 0 until onCreate reads it.
	 */
	private int id = 0;
	/**
	 * Set in onCreateView by getMedicamento; onResume, the click handler and the menu methods all
	 * call med.getId() or med.getName(), so they depend on this lookup having run first.
	 */
	private Medicamento med = null;

	private ListView lista;
	/**
	 * Flat list of rows for the adapter, with header rows (isCabecera) each followed by their
	 * entries; the click listener uses the ListView position directly as an index into it.
	 */
	private ArrayList<MedicamentDetail> listGeneral = new ArrayList<>();
	/**
	 * Active ingredients of the drug, loaded first in getDataMedicamento because the ATC and
	 * pharmacological-activity queries both take this list as input.
	 */
	private ArrayList<PrincipioActivo> lPAs = new ArrayList<>();
	// indica si esta activo el favorito
	private boolean isFav = false;

	/**
	 * Header rows are ignored. A "categoria" row with a non-empty parent opens PaMedListFragment
	 * at level 2 with type "esp-af-ficha". "pa" and "combinacion" rows open the single or
	 * combination ingredient card. An "atc" row with an ATC id opens PaMedListFragment at the
	 * row's own level. A "laboratorio" row opens LabMedListFragment. The placeholder rows for a
	 * missing classification have parent "" or set no ATC id, so tapping them does nothing.
	 */
	private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> a, View v, int position, long id) {
			if (!listGeneral.get(position).isCabecera()) {
				// Real pharmacological-activity entries always get parent "xx" in
				// getClasificacionEspAF, so this test only excludes the placeholder row whose
				// parent is "".
				if (listGeneral.get(position).getTipo().equals("categoria") &&
						!listGeneral.get(position).getIdParent().equals("")) {
					Bundle paqueteS = new Bundle();
					paqueteS.putString("tipo", "esp-af-ficha");
					paqueteS.putString("nivel", "2");
					paqueteS.putString("parent", listGeneral.get(position).getIdParent());
					paqueteS.putString("id", listGeneral.get(position).getIdATC());
					paqueteS.putString("title", listGeneral.get(position).getTexto());

					PaMedListFragment fPAs = new PaMedListFragment();
					fPAs.setArguments(paqueteS);
					callbackNavigation.loadFragment(fPAs);

					JSONObject variablesTraza = new JSONObject();

					// A failed put is swallowed, so the trace below is still sent with whatever
					// keys were added.
					try {
						variablesTraza.put("id_indice_medicamentos", listGeneral.get(position).getIdATC());
						variablesTraza.put("id_medicamento", med.getId());
					} catch (JSONException e) {
					}

					sendTrazaScreen("/Medicamentos/Ficha/Cabecera/Actividad farmacologica",
									variablesTraza);
				}
				else {
					// These tipo values come from PrincipioActivo.getTipo() in
					// getPrincipiosActivos, and the row id is the ingredient id.
					if (listGeneral.get(position).getTipo().equals("pa")
							|| listGeneral.get(position).getTipo().equals("combinacion")) {
						if (listGeneral.get(position).getTipo().equals("pa")) {
							navigation.goFichaPA(callbackNavigation,
													listGeneral.get(position).getId());
						}
						else {
							navigation.goFichaCombiPA(callbackNavigation,
														listGeneral.get(position).getId());
						}
					}
					else if (listGeneral.get(position).getTipo().equals("atc")) {
						// The ATC placeholder row never calls setIdATC, so this check is what
						// keeps it from opening a list.
						if (listGeneral.get(position).getIdATC() != null) {
							Bundle paqueteS = new Bundle();
							paqueteS.putString("tipo", "atc");
							// The level comes from the index entry, so the list opens at that
							// entry's depth rather than a fixed level.
							paqueteS.putString("nivel", listGeneral.get(position).getNivel());
							paqueteS.putString("parent", listGeneral.get(position).getIdParent());
							paqueteS.putString("id", listGeneral.get(position).getIdATC());
							paqueteS.putString("title", listGeneral.get(position).getTexto());

							PaMedListFragment fPAs = new PaMedListFragment();
							fPAs.setArguments(paqueteS);
							callbackNavigation.loadFragment(fPAs);

							JSONObject variablesTraza = new JSONObject();

							try {
								variablesTraza.put("id_indice_medicamentos",
										listGeneral.get(position).getIdATC());
								variablesTraza.put("id_medicamento", med.getId());
							} catch (JSONException e) {
							}

							sendTrazaScreen("/Medicamentos/Ficha/Cabecera/Clasificacion ATC",
											variablesTraza);
						}
					}
					else if (listGeneral.get(position).getTipo().equals("laboratorio")) {
						Bundle paqueteS = new Bundle();
						// The laboratory id travels as an int here, unlike the string ids in the
						// other branches; the trace converts it with String.valueOf.
						paqueteS.putInt("id", listGeneral.get(position).getId());
						paqueteS.putString("nombrelab", listGeneral.get(position).getTexto());

						LabMedListFragment fragmentLab = new LabMedListFragment();
						fragmentLab.setArguments(paqueteS);
						callbackNavigation.loadFragment(fragmentLab);

						JSONObject variablesTraza = new JSONObject();

						try {
							variablesTraza.put("id_indice_medicamentos",
									String.valueOf(listGeneral.get(position).getId()));
							variablesTraza.put("id_medicamento", med.getId());
						} catch (JSONException e) {
						}

						sendTrazaScreen("/Medicamentos/Ficha/Cabecera/Laboratorio",
										variablesTraza);
					}
				}
			}
		}

	};

	/**
	 * Stores the drug id in variables before super.onCreate, so the value is already there when
	 * the base class's onCreate runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		id = getArguments().getInt("id");
		setVariables();

		super.onCreate(savedInstanceState);
	}

	/**
	 * variables is inherited from the base fragment; a JSONException is ignored and simply leaves
	 * the key unset.
	 */
	private void setVariables(){
		try {
			variables.put("id_medicamento", id);
		} catch (JSONException e) {
		}
	}

	/**
	 * Enables the options menu, re-reads the id and loads med synchronously before the toolbar
	 * title is set from its name.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		id = getArguments().getInt("id");

		View v = inflater.inflate(R.layout.ficha_dorso, container, false);

		getMedicamento();

		setTitleToolbar(med.getName());

		lista = (ListView) v.findViewById(R.id.lista);
		lista.setOnItemClickListener(clickLista);

		return v;
	}

	/**
	 * Rows are loaded only while listGeneral is empty, so returning to this fragment reuses them
	 * instead of appending a second copy. A new adapter is set each time because onCreateView may
	 * have created a new ListView.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (listGeneral.size() == 0) {
			getDataMedicamento();
		}

		FichaDorsoAdapter adapter = new FichaDorsoAdapter(getActivity(), R.layout.row_epigrafe, listGeneral);
		lista.setAdapter(adapter);
	}

	private void getMedicamento() {
		MedicamentDataSource dataSource = new MedicamentDataSource(getActivity());
		dataSource.open();
		med = dataSource.getMedicamentById(id);
		dataSource.close();
	}

	/**
	 * Append order fixes display order: ingredients, ATC, pharmacological activity, laboratory.
	 * lPAs must be assigned before the classification helpers run. For users whose country is "ES"
	 * the ATC entry is looked up per drug; otherwise it is derived from the ingredients. The data
	 * source stays open until the end because getLaboratorio reuses it.
	 */
	private void getDataMedicamento() {
		MedicamentDataSource dataSource = new MedicamentDataSource(getActivity());
		dataSource.open();

		lPAs = dataSource.getPrincipiosActivosMedicamento(med.getId());

		ArrayList<MedicamentDetail> listATC;

		if (SettingsConstants.getCountryUser(getActivity()).equals("ES")) {
			listATC = getClasificacionATCes();
		}
		else {
			listATC = getClasificacionATC();
		}

		ArrayList<MedicamentDetail> listEspAF = getClasificacionEspAF();
		ArrayList<MedicamentDetail> listPAs = getPrincipiosActivos();
		ArrayList<MedicamentDetail> listLabs = getLaboratorio(dataSource);

		// getPrincipiosActivos returns an empty list when the drug has no ingredients, and then
		// that section gets no header at all. The ATC and activity helpers always return at least
		// a header plus a placeholder row.
		if (listPAs != null && listPAs.size() > 0) {
			listGeneral.addAll(listPAs);
		}

		if (listATC != null && listATC.size() > 0) {
			listGeneral.addAll(listATC);
		}

		if (listEspAF != null && listEspAF.size() > 0) {
			listGeneral.addAll(listEspAF);
		}

		if (listLabs != null && listLabs.size() > 0) {
			listGeneral.addAll(listLabs);
		}

		dataSource.close();
	}

	/**
	 * Adds the section header once, before the first entry (cont == 0), then one "atc" row per
	 * index entry whose text is name plus id in brackets, e.g. name "X" with id "A01" gives "X
	 * (A01)". Parent, level and ATC id are kept for navigation.
	 */
	private ArrayList<MedicamentDetail> getClasificacionATC() {
		ArrayList<MedicamentDetail> epigrafes = new ArrayList<>();
		IndiceNavegacionDataSource dataSource = new IndiceNavegacionDataSource(getActivity());
		dataSource.open();
		List<NavigationIndex> lIndiceATC = dataSource.getATCIndexbyPas(lPAs, 0);
		dataSource.close();

		if (lIndiceATC.size() > 0) {
			int cont = 0;
			for (NavigationIndex oIndice : lIndiceATC) {
				MedicamentDetail epigrafeDetail = new MedicamentDetail();

				if (cont == 0) {
					MedicamentDetail cabeceraDetail = new MedicamentDetail();
					cabeceraDetail.setIsCabecera(true);
					cabeceraDetail.setCabecera(getResources()
												.getString(R.string.ID_2200_clasificacion_atc));
					epigrafes.add(cabeceraDetail);
				}

				epigrafeDetail.setTexto(oIndice.getName() + " (" + oIndice.getId() + ")");
				epigrafeDetail.setTipo("atc");
				epigrafeDetail.setNivel(oIndice.getNivel());
				epigrafeDetail.setIdParent(oIndice.getParent_id());
				epigrafeDetail.setIdATC(oIndice.getId());
				epigrafeDetail.setIsCabecera(false);

				cont++;

				epigrafes.add(epigrafeDetail);
			}
		}
		else {
			MedicamentDetail ficha = new MedicamentDetail();
			ficha.setIsCabecera(true);
			ficha.setCabecera(getResources().getString(R.string.ID_2200_clasificacion_atc));

			epigrafes.add(ficha);

			MedicamentDetail epigrafeDetail = new MedicamentDetail();
			epigrafeDetail.setTexto(getResources().getString(R.string.ID_2200_sin_clasificacion_atc));
			epigrafeDetail.setTipo("atc");
			epigrafeDetail.setIdParent("");
			epigrafeDetail.setIsCabecera(false);

			epigrafes.add(epigrafeDetail);
		}

		return epigrafes;
	}

	/**
	 * The same row layout as getClasificacionATC, but it uses a single index entry looked up by
	 * drug id. A null result yields the header and placeholder rows.
	 */
	private ArrayList<MedicamentDetail> getClasificacionATCes() {
		ArrayList<MedicamentDetail> epigrafes = new ArrayList<>();
		IndiceNavegacionDataSource dataSource = new IndiceNavegacionDataSource(getActivity());
		dataSource.open();
		NavigationIndex oIndice = dataSource.getATCIndexbyMedId(med.getId());
		dataSource.close();

		if (oIndice != null) {
			MedicamentDetail cabeceraDetail = new MedicamentDetail();
			cabeceraDetail.setIsCabecera(true);
			cabeceraDetail.setCabecera(getResources().getString(R.string.ID_2200_clasificacion_atc));

			epigrafes.add(cabeceraDetail);

			MedicamentDetail epigrafeDetail = new MedicamentDetail();
			epigrafeDetail.setIsCabecera(false);
			epigrafeDetail.setTexto(oIndice.getName() + " (" + oIndice.getId() + ")");
			epigrafeDetail.setTipo("atc");
			epigrafeDetail.setNivel(oIndice.getNivel());
			epigrafeDetail.setIdParent(oIndice.getParent_id());
			epigrafeDetail.setIdATC(oIndice.getId());

			epigrafes.add(epigrafeDetail);
		}
		else {
			MedicamentDetail ficha = new MedicamentDetail();
			ficha.setIsCabecera(true);
			ficha.setCabecera(getResources().getString(R.string.ID_2200_clasificacion_atc));

			epigrafes.add(ficha);

			MedicamentDetail epigrafeDetail = new MedicamentDetail();
			epigrafeDetail.setIsCabecera(false);
			epigrafeDetail.setTexto(getResources().getString(R.string.ID_2200_sin_clasificacion_atc));
			epigrafeDetail.setTipo("atc");
			epigrafeDetail.setIdParent("");

			epigrafes.add(epigrafeDetail);
		}

		return epigrafes;
	}

	/**
	 * Each entry becomes a "categoria" row with fixed parent "xx", which makes it navigable in the
	 * click handler; the index id is stored in the ATC-id field and passed on as the "id"
	 * argument.
	 */
	private ArrayList<MedicamentDetail> getClasificacionEspAF() {
		ArrayList<MedicamentDetail> epigrafes = new ArrayList<>();
		IndiceNavegacionDataSource dataSource = new IndiceNavegacionDataSource(getActivity());
		dataSource.open();
		List<NavigationIndex> lIndiceAF = dataSource.getActividadFarmabyPas(lPAs);
		dataSource.close();

		if (lIndiceAF.size() > 0) {
			int cont = 0;
			for (NavigationIndex oIndice : lIndiceAF) {
				MedicamentDetail epigrafeDetail = new MedicamentDetail();

				if (cont == 0) {
					MedicamentDetail cabeceraDetail = new MedicamentDetail();
					cabeceraDetail.setIsCabecera(true);
					cabeceraDetail.setCabecera(getResources()
							.getString(R.string.ID_2200_clasificaciones_actividad_farmacologica));
					epigrafes.add(cabeceraDetail);
				}

				epigrafeDetail.setTexto(oIndice.getName());
				epigrafeDetail.setTipo("categoria");
				epigrafeDetail.setIdParent("xx");
				epigrafeDetail.setIdATC(oIndice.getId());
				epigrafeDetail.setIsCabecera(false);

				cont++;

				epigrafes.add(epigrafeDetail);
			}
		}
		else {
			MedicamentDetail ficha = new MedicamentDetail();
			ficha.setIsCabecera(true);
			ficha.setCabecera(getResources()
										.getString(R.string.ID_2200_clasificaciones_actividad_farmacologica));

			epigrafes.add(ficha);

			MedicamentDetail epigrafeDetail = new MedicamentDetail();
			epigrafeDetail.setTexto(getResources()
					.getString(R.string.ID_2200_sin_actividad_farmacologica));
			epigrafeDetail.setTipo("categoria");
			epigrafeDetail.setIdParent("");
			epigrafeDetail.setIsCabecera(false);

			epigrafes.add(epigrafeDetail);
		}

		return epigrafes;
	}

	/**
	 * Builds one row per active ingredient, preceded by a single header row. The row's tipo is
	 * copied from the ingredient and later decides which card opens on a tap.
	 */
	private ArrayList<MedicamentDetail> getPrincipiosActivos() {
		ArrayList<MedicamentDetail> epigrafes = new ArrayList<>();
		int cont = 0;
		String epigrafe, tipo;
		// This local id shadows the field and holds each ingredient's id in turn.
		int id;

		for (PrincipioActivo oPA : lPAs) {
			MedicamentDetail epigrafeDetail = new MedicamentDetail();

			if (cont == 0) {
				MedicamentDetail cabeceraDetail = new MedicamentDetail();
				cabeceraDetail.setIsCabecera(true);
				cabeceraDetail.setCabecera(getResources().getString(R.string.ID_2200_principios_activos));
				epigrafes.add(cabeceraDetail);
			}

			epigrafe = oPA.getNombre();
			tipo = oPA.getTipo();
			id = oPA.getId();

			epigrafeDetail.setTexto(epigrafe);
			epigrafeDetail.setTipo(tipo);
			epigrafeDetail.setId(id);
			epigrafeDetail.setIsCabecera(false);

			cont++;

			epigrafes.add(epigrafeDetail);
		}

		return epigrafes;
	}

	/**
	 * Looks up the drug's laboratory through the caller's already open data source. A null result
	 * gives an empty list, so the section is left out.
	 */
	private ArrayList<MedicamentDetail> getLaboratorio(MedicamentDataSource dataSource) {
		ArrayList<MedicamentDetail> listaLab = new ArrayList<>();

		Laboratorio laboratorio = dataSource.getLaboratorioById(med.getIdLaboratory());
		if (laboratorio != null) {
			MedicamentDetail labDetail = new MedicamentDetail();
			labDetail.setIsCabecera(true);
			labDetail.setCabecera(getResources().getString(R.string.ID_2200_laboratorio));

			listaLab.add(labDetail);

			MedicamentDetail laboratorioDetail = new MedicamentDetail();
			laboratorioDetail.setTipo("laboratorio");
			laboratorioDetail.setId(laboratorio.getId());
			laboratorioDetail.setTexto(laboratorio.getNombre());
			laboratorioDetail.setIsCabecera(false);

			listaLab.add(laboratorioDetail);
		}

		return listaLab;
	}

	// -------------------------------------------------------------------------
	// BARRA DE ACCIONES / FAVORITOS
	// -------------------------------------------------------------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already in the menu before this fragment's favourites
		// menu is inflated.
		menu.clear();
		inflater.inflate(R.menu.menu_home_favoritos, menu);

		// isFav is refreshed from the database each time the menu is built, and
		// onOptionsItemSelected toggles from this value.
		isFav = thisIsFavorito();

		if (isFav) {
			menu.findItem(R.id.menu_favoritos)
					.setIcon(R.drawable.ic_menu_favorito_activo);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	private boolean thisIsFavorito(){
		FavoritosDataSource datasource = new FavoritosDataSource(getActivity());
		datasource.open();
		Favorito favorito = datasource.getFavoritoMarkByTipoId("medicamento", med.getId());
		datasource.close();

		return favorito != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggles the favourite. Turning it off updates the stored mark to 0 rather than deleting
		// the row. Turning it on creates the row if none exists, otherwise sets the mark to 1.
		// Both branches then swap the icon, send an analytics event and post to the bookmark or
		// unbookmark endpoint.
		if (item.getItemId() == R.id.menu_favoritos) {
			FavoritosDataSource datasource = new FavoritosDataSource(getActivity());
			datasource.open();

			if (isFav) {
				isFav = false;

				//Quita el marcado y actualiza el favorito
				datasource.updateFavorito(med.getId(), "medicamento", 0);
				item.setIcon(R.drawable.ic_menu_favorito);

				analytics.sendTrazaFavAnalytics(String.valueOf(med.getId()), "MedCom", 0);

				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(med.getId()));
				params.put("type", "medicamento");

				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), params);
			}
			else {
				isFav = true;

				// A row can already exist from an earlier unmark, since unmarking only updates it;
				// in that case it is reactivated instead of a second one being created.
				if (datasource.getFavoritoByTipoId("medicamento", med.getId()) == null) {
					Favorito favorito = new Favorito();
					favorito.setId_contenido(med.getId());
					favorito.setIsOn(1);
					favorito.setSeccion("medicamento");
					favorito.setTimestamp(System.currentTimeMillis());
					favorito.setTipoContenido("medicamento");
					favorito.setTitulo(med.getName());

					// The record stores the app's versionCode. If the package lookup throws
					// NameNotFoundException, a fixed fallback value is stored instead.
					try {
						favorito.setVersion(getActivity().getPackageManager()
								.getPackageInfo(getActivity().getPackageName(), 0).versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						LogIdoctus.e(TAG, "error");
						favorito.setVersion(89);
					}

					datasource.createFavorito(favorito);
				}
				else {
					datasource.updateFavorito(med.getId(), "medicamento", 1);
				}

				item.setIcon(R.drawable.ic_menu_favorito_activo);

				analytics.sendTrazaFavAnalytics(String.valueOf(med.getId()), "MedCom", 1);

				RequestParams params = new RequestParams();
				params.put("nid", String.valueOf(med.getId()));
				params.put("type", "medicamento");

				favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), params);
			}

			// Closed after either branch; returning true marks the favourites item as handled.
			datasource.close();

			return true;
		}

		// Any other menu item is left to the base fragment.
		return super.onOptionsItemSelected(item);
	}
}
