package com.cymezo.core.idoctus.views.medicamentos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.db.medicamentos.EpigrafeDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase es la encargada de mostrar las patologías y textos de un
 * epígrafe y de sus epígrafes hijos
 */
public class EpigrafeDefault extends IdoctusFragment {
protected final static String TAG = "EpigrafeDefault";
	private int idMedicamento;
	private int idEpigrafe;
	private boolean isPrincipioActivo;
	private WebView myWebView;
	private String titleEpigrafe = "";
	private String traza = "/Epigrafe";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.idMedicamento = getArguments().getInt("id");
			this.idEpigrafe = getArguments().getInt("id_epigrafe");
			this.isPrincipioActivo = getArguments().getBoolean("is_pa");
			// Must run after idEpigrafe is read, because the path is looked up by that id.
			getPathEpigrafe();

			JSONObject jsonObj = new JSONObject();
			String traza2 = "";

			if (isPrincipioActivo) {
				traza2 = "/PA/Ficha";

				try {
					jsonObj.put("id_pa", idMedicamento);
				} catch (JSONException e) {
				}
			} else {
				traza2 = "/Medicamentos/Ficha";
				try {
					jsonObj.put("id_medicamento", idMedicamento);
				} catch (JSONException e) {
				}
			}
			// traza no longer holds "/Epigrafe" here, because getPathEpigrafe overwrote it. When
			// the looked-up path is empty, no trace is sent at all.
			if (!this.traza.equals("")) {
				String trazaEnviar = traza2 + this.traza + "/Creada";
				sendTrazaScreen(trazaEnviar, jsonObj);
			}
		} catch (Exception e) {
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The same argument keys as in onCreate. Here they are read outside any try, so absent
		// arguments are not swallowed.
		this.idMedicamento = getArguments().getInt("id");
		this.idEpigrafe = getArguments().getInt("id_epigrafe");
		// When no "title" argument is given, the toolbar falls back to the generic information
		// string.
		final String title = getArguments().getString("title", getResources().getString(R.string.ID_0000_informacion));
		this.isPrincipioActivo = getArguments().getBoolean("is_pa");
		View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		setTitleToolbar(title);
		myWebView = (WebView) rootView.findViewById(R.id.webview);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Obtenemos el título del epígrafe padre
		titleEpigrafe = getEpigrafeTitle(idEpigrafe);
		// Consultas de los datos de los epígrafes
		loadEpigrafeData();
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			JSONObject jsonObj = new JSONObject();
			String traza2 = "";
			if (isPrincipioActivo) {
				traza2 = "/PA/Ficha";

				try {
					jsonObj.put("id_pa", idMedicamento);
				} catch (JSONException e) {
				}

			} else {
				traza2 = "/Medicamentos/Ficha";

				try {
					jsonObj.put("id_medicamento", idMedicamento);
				} catch (JSONException e) {
				}

			}
			if (!this.traza.equals("")) {
				String trazaEnviar = traza2 + this.traza + "/Mostrada";
				sendTrazaScreen(trazaEnviar, jsonObj);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Función que extrae el título de un id_epigrafe
	 *
	 * @param id_epigrafe
	 *            Identificador del epígrafe
	 * @return Título del epígrafe
	 */
	private String getEpigrafeTitle(int id_epigrafe) {
		EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
		dataSource.open();
		String title = dataSource.getEpigrafeTitle(id_epigrafe);
		dataSource.close();
		return title;
	}
	/**
	 * Función para obtener los epígrafes hijos de un epígrafe dado
	 *
	 * @return ArrayList con todos los epígrafes hijo.
	 */
	private ArrayList<Epigrafe> getChildEpigrafes() {
		EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
		dataSource.open();
		ArrayList<Epigrafe> listaEpi = dataSource.getEpigrafesChild(idEpigrafe);
		dataSource.close();
		return listaEpi;

	}
	/**
	 * Función para mostrar el cuerpo del texto del Epígrafe.
	 */
	private void loadEpigrafeData() {
		ArrayList<String> listaCabeHTML = new ArrayList<String>();
		listaCabeHTML
				.add("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><body style=\"background-color:#ffffff;\">");
		// Consultamos los epígrafes hijos
		ArrayList<Epigrafe> listaEpigrafes = getChildEpigrafes();

		// In both branches the parent block comes first, as a centred h2 with its own content.
		// Children follow as h4 blocks in data-source order.
		if (listaEpigrafes.size() > 0) {
			listaCabeHTML.addAll(addEpigrafe(idEpigrafe, titleEpigrafe, false));

			for (int i = 0; i < listaEpigrafes.size(); i++) {

				listaCabeHTML.addAll(addEpigrafe(listaEpigrafes.get(i)
						.getIdEpigrafe(), listaEpigrafes.get(i).getTitle(),
						true));
			}
		} else {
			// Mostramos el texto del epígrafe actual
			listaCabeHTML.addAll(addEpigrafe(idEpigrafe, titleEpigrafe, false));
		}

		listaCabeHTML.add("</body></html>");
		String teEPI = "";
		for (String texto : listaCabeHTML) {
			// For example, a parent and two non-empty children give a header, three blocks and the
			// closing tags, joined in list order.
			teEPI += texto;
		}

		myWebView.getSettings().setBuiltInZoomControls(true);
		// Because the base URL is the assets folder, the relative style.css link in the header
		// resolves to the app's bundled stylesheet.
		myWebView.loadDataWithBaseURL("file:///android_asset/", teEPI,
				"text/html", "utf-8", null);

	}

	/**
	 * Función para mostrar el título y la Patología / Texto de un epígrafe.
	 * Un epígrafe hijo sin contenido devuelve una lista vacía.
	 *
	 * @param idEpiPadre
	 *            Identificador del epígrafe
	 * @param title
	 *            Título del epígrafe
	 * @param as_child
	 *            Indica si se tiene que mostrar como padre o hijo
	 * @return ArrayList con los string en HTML que se tiene que crear para cada
	 *         epígrafe
	 */
	private ArrayList<String> addEpigrafe(int idEpiPadre, String title,
			boolean as_child) {
		EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
		dataSource.open();
		ArrayList<String> listaHTML = new ArrayList<String>();

		if (as_child) {
			listaHTML.add("<h4>" + title + "</h4>");
		} else {
			listaHTML.add("<hr><h2 align='center'>" + title + "</h2><hr>");
		}
		listaHTML.add("<div class='contenido'>");
		// Obtenemos los datos para las lista del webSite
		// Comprobar si se quiere devolver un Epígrafe de Medicamento o PA
		boolean isMustMostrado = false;
		if (isPrincipioActivo) {
			ArrayList<String> listA = dataSource.getPatologiaEpigrafePA(idMedicamento, idEpiPadre);


			if (listA.size() > 0) {
				listaHTML.add("<ul>");
				listaHTML.addAll(listA);
				listaHTML.add("</ul>");
				// A single pathology or text line is enough to mark the block as having content.
				isMustMostrado = true;
			}
			// Texto Epígrafe
			ArrayList<String> listaB = dataSource.getTextoEpigrafePa(
					idMedicamento, idEpiPadre);

			for (String texto : listaB) {
				listaHTML.add(texto + "<br/>");
				isMustMostrado = true;
			}
		} else {
			ArrayList<String> listA = dataSource.getPatologiaEpigrafeMedicamento(
					idMedicamento, idEpiPadre);

			if (listA.size() > 0) {
				listaHTML.add("<ul>");
				listaHTML.addAll(listA);
				listaHTML.add("</ul>");
				isMustMostrado = true;
			}
			// Texto Epígrafe
			ArrayList<String> listaB = dataSource.getTextoEpigrafeMed(idMedicamento, idEpiPadre);

			for (String texto : listaB) {
				listaHTML.add(texto + "<br/>");
				isMustMostrado = true;
			}

		}
		listaHTML.add("</div>");
		// Every call opens and closes its own data source, so a parent with n children opens it n
		// + 1 times while the page is built.
		dataSource.close();

		// A child epigraph with neither pathologies nor texts is dropped entirely, heading
		// included. The parent is always kept, even when empty, so the page never lacks its main
		// title.
		if (!isMustMostrado && as_child) {
			listaHTML.clear();

		}

		return listaHTML;
	}
	private void getPathEpigrafe() {
		EpigrafeDataSource eds = new EpigrafeDataSource(getActivity());
		eds.open();

		this.traza = eds.getEpigrafePath(this.idEpigrafe);

		eds.close();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// Inflate the menu items for use in the action bar
		inflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
