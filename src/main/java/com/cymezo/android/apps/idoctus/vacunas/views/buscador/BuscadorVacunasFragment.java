/*
 * Runs the vaccines-module search screen, where typed text queries the local content database and
 * a tapped result opens the matching screen. Each onResume clears the query and the results,
 * attaches a fresh text watcher and row-click handler, and forces the keyboard open. Once the
 * watcher's delay has passed, mostrarBusqueda replaces searchList with database results. It then
 * calls setAdapterFinder, which builds a new adapter over that list and shows the info text when
 * the list is empty. A row tap chooses where to go by the result's type name and then sends a
 * tracking event with the id, the type and the current query.
 */
package com.cymezo.android.apps.idoctus.vacunas.views.buscador;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.vacunas.R;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.android.apps.idoctus.vacunas.views.buscador.adapter.BuscadorVacunasAdapter;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DelayedTextWatcher;
import com.cymezo.core.idoctus.model.db.buscador.BuscadorDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuscadorVacunasFragment extends IdoctusFragment {

	private int indexOlder;
	private int ordenMax;
	private EditText textoBuscado;
	/**
	 * Rows currently shown; mostrarBusqueda replaces the list object itself, so a new adapter must
	 * be built after each search instead of notifying the old one.
	 */
	private ArrayList<LocalContenido> searchList = new ArrayList<LocalContenido>();
	private ListView listSearch;
	/**
	 * Set to true by the first search; until then getLocalContenidoDeVista returns null for any
	 * position.
	 */
	private boolean searchedView;
	protected static final String TAG = "BuscadorVacunasFragment";
	private static final int MAX_RESULTS_STORED = 10;
	private BuscadorVacunasAdapter searchAdapter;
	private TextView textoInfo;
	private DelayedTextWatcher textWatcher;

	public static final int TIPOLOGIA_MEDICAMENTO = 1;
	public static final int TIPOLOGIA_HERRAMIENTAS = 4;
	public static final int TIPOLOGIA_DOCALERTS = 9;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.search_simple, container, false);
		String tituloBuscador = this.getResources().getString(R.string.ID_1100_titulo_controller);
		setTitleToolbar(tituloBuscador);

		RelativeLayout layoutBuscador = (RelativeLayout)view.findViewById(R.id.rel_buscador);
		layoutBuscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorVacunasPrimary));

		listSearch = (ListView) view.findViewById(R.id.listSearch);
		listSearch.setClickable(true);
		// The adapter set here is replaced in onResume through setAdapterFinder.
		listSearch.setAdapter(searchAdapter);
		listSearch.setOnScrollListener(scrollListener);

		textoInfo = (TextView) view.findViewById(R.id.texto_info_busqueda);

		textoBuscado = (EditText) view.findViewById(R.id.texto_buscado);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Listeners are attached before the field is cleared; the watcher's length check keeps the
		// empty text from starting a search.
		establecerAcciones();
		textoBuscado.setText("");
		searchList.clear();
		setAdapterFinder();
		textoBuscado.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// SHOW_FORCED opens the keyboard as soon as the screen resumes, without waiting for a tap
		// on the field.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		super.onResume();
	}

	private void establecerAcciones() {
		// The previous watcher is removed so that repeated resumes do not stack listeners, which
		// would run the search once per listener for each edit.
		if (textWatcher != null) {
			textoBuscado.removeTextChangedListener(textWatcher);
		}
		textWatcher = new DelayedTextWatcher(300L) {

			@Override
			public void afterTextChangedDelayed(Editable s) {
				int i = s.toString().length();
				// Only non-empty text searches, so clearing the field by hand leaves the last
				// results on screen.
				if (i >= 1) {
					mostrarBusqueda(s.toString());
				}

			}

		};
		textoBuscado.addTextChangedListener(textWatcher);

		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				hideSoftKeyboard(getActivity());

				// The position indexes searchList directly because the adapter is built over that
				// same list.
				LocalContenido localContenido = getLocalContenidoDeVista(position);
				// Abrir el contenido según su tipo
				if (localContenido.getNombreTipo().equals("medicamento")) {
					navigation.goFichaMed(callbackNavigation,
							localContenido.getIdVinculante());
				} else if (localContenido.getNombreTipo().equals("principio_activo")) {
					navigation.goFichaPA(callbackNavigation,
							localContenido.getIdVinculante());
				} else if (localContenido.getNombreTipo().equals("herramientas")) {
					navigation.goHerramientaActivityFromModulo(localContenido.getIdVinculante(), "modulo_vacunas");
				} else if (localContenido.getNombreTipo().equals("patologias_v2")) {
					new NavigatorVisorTemas(getActivity())
							.setContextoDB(VacunasPreferences.getContextoVisor())
							.showContenido(TIPO_CONTENIDO.PATOLOGIA, localContenido.getIdVinculante());
				} else if (localContenido.getNombreTipo().equals("docalerts")) {
					// Docalerts open as a fragment inside the host, with the id and the module
					// name passed as arguments.
					Bundle mArgs = new Bundle();
					mArgs.putInt("id", localContenido.getIdVinculante());
					mArgs.putString("module", "modulo_vacunas");

					Fragment docalertDetailFragment = new DocalertDetailFragment();
					docalertDetailFragment.setArguments(mArgs);

					callbackNavigation.loadFragment(docalertDetailFragment);
				}

				// Any failure in put is swallowed, so the event is still sent, possibly with fewer
				// fields.
				JSONObject param = new JSONObject();
				try {
					param.put("id_vinculante",
							localContenido.getIdVinculante());
					param.put("tipo_vinculante",
							localContenido.getNombreTipo());
					param.put("query_string", textoBuscado.getText().toString());
				} catch (Exception e) { }
				sendTrazaEvent( "/Vacunas/Home/Buscador/Evento/Buscar", param);
			}
		};

		listSearch.setOnItemClickListener(onItemClickListener);
	}

	private LocalContenido getLocalContenidoDeVista(int position) {
		if (searchedView) {
			return searchList.get(position);
		} else
			return null;

	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every change of scroll state moves focus from the field to the list and hides the
			// keyboard, leaving the results readable.
			textoBuscado.clearFocus();
            view.requestFocus();
			hideSoftKeyboard(getActivity());
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};



	/**
	 * Linear scan for the first element with the same idVinculante and equal display text; returns
	 * its index, or -1 for a null list, an empty list or no match. Example: items (5,"A"),(7,"B")
	 * and item (7,"B") give 1.
	 */
	private int findLocalContenido(ArrayList<LocalContenido> items,
			LocalContenido item) {
		int index = -1;
		if (items != null && items.size() > 0) {
			int encontrado = 0;
			index = -1;
			// Setting encontrado to 1 ends the loop at the first match.
			for (int i = 0; encontrado == 0 && i < items.size(); i++) {
				LocalContenido itemTemporal = items.get(i);
				if (itemTemporal.getIdVinculante() == item.getIdVinculante()
						&& itemTemporal.getDisplayText().equals(
								item.getDisplayText())) {
					encontrado = 1;
					index = i;
				}
			}

		}

		return index;
	}

	private void setAdapterFinder() {
		// A new adapter is needed each time because searchList may be a new list object after a
		// search.
		searchAdapter = new BuscadorVacunasAdapter(getActivity(), searchList);
		textoInfo(searchList);
		listSearch.setAdapter(searchAdapter);
	}

	private void textoInfo(ArrayList<LocalContenido> items) {
		// A null or empty list shows the info text at its natural height; otherwise the text is
		// hidden and given a height of 0, so it takes no space above the list.
		if (items == null || items.size() == 0) {
			textoInfo.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = textoInfo.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			textoInfo.setLayoutParams(params);
		} else {
			textoInfo.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams params = textoInfo.getLayoutParams();
			params.height = 0;
			textoInfo.setLayoutParams(params);
		}
	}

	private void mostrarBusqueda(String texto) {
		searchedView = true;

		// A new data source is opened for each search and closed only after the adapter has been
		// refreshed.
		BuscadorDataSource ds = new BuscadorDataSource(getActivity());
		try {
			ds.open();
			searchList = (ArrayList<LocalContenido>) ds.getSearchModulos(texto, "modulo_vacunas");

		} catch (Exception e) {
			// On failure searchList keeps its previous contents, and those are displayed again.
			LogIdoctus.e(TAG, "Error:" + e.getCause(), e);
		}

		setAdapterFinder();
		ds.close();
	}
}
