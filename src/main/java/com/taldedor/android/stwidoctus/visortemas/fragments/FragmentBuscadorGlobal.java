/*
 * Shows a search screen that lists either knowledge areas or contents from a local database,
 * filtered by the text typed in a SearchView. newInstance stores the mode, an optional area id and
 * a keyboard flag as arguments. onCreate reads them and opens one database adapter, which
 * onDestroy closes. onCreateView wires the buttons, search box and list; onActivityCreated sets up
 * the keyboard and loads the first cursor through actualizarCursor, which every text change calls
 * again. Taps on rows or mode buttons are handed to the host activity through NavegadorContenidos,
 * which the host must implement.
 */
package com.taldedor.android.stwidoctus.visortemas.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.activities.NavegadorContenidos;
import com.taldedor.android.stwidoctus.visortemas.datamanager.AreasConocimientoCursorAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDAreasConocimientoAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDContenidosAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.ContenidosCursorAdapter;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBuscadorGlobal extends FragmentBase {

	private static final boolean D = false;

	private static final String TAG = "FragmentBuscadorGlobal";

	/** Clave del argumento que indica si se debe buscar por área de conocimiento *  */
	private static final String ARGUMENTO_BUSCAR_POR_AREAS = "buscar_por_areas";

	/** Clave del argumento que indica si el fragment debe mostrar el teclado *  */
	private static final String ARGUMENTO_SHOW_KEYBOARD = "show_keyboard";

	/** Clave del argumento que almacena la id del área de conocimiento *  */
	private static final String ARGUMENTO_ID_AREA_CONOCIMIENTO = "id_area_conocimiento";

	/**
	 * Created lazily by the first actualizarCursor call and reused afterwards, so that first call
	 * fixes its concrete class; later calls only swap its cursor. onDestroy passes null to
	 * changeCursor, which closes the current cursor.
	 */
	private CursorAdapter cursorAdapter = null;

	ListView lista;

	private SearchView searchView;
	private ViewGroup botonera_buscador;
	private Button btnBuscarPorAreas, btnBuscarVerTodo;

	/**
	 * After onCreate exactly one of these two is non-null, and which one it is decides the list's
	 * click listener in onCreateView.
	 */
	private BDContenidosAdapter ca = null;
	private BDAreasConocimientoAdapter aca = null;

	private ProgressBar procesando;

	/**
	 * When the areas button is selected, a click asks the host for the search screen with the
	 * areas flag off and the last flag set to true.
	 */
	View.OnClickListener searchViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (btnBuscarPorAreas.isSelected()) {
				callbackNavegadorContenidos.showBuscador(null, false, null, true);
			}
		}
	};
	private NavegadorContenidos callbackNavegadorContenidos;
	/**
	 * Defaults to true and is overwritten in onCreate; it is forced to false when Constantes does
	 * not allow searching by area.
	 */
	private boolean isBuscarPorAreas = true;
	
	/**
	 * Listener para cambiar de buscador por área de conocimiento o por término
	 */
	private View.OnClickListener listenerCambiarBuscador = new View.OnClickListener() {
		// Clicking the button that is already selected does nothing; the other button asks the
		// host for the search in its mode, with no area id.
		@Override
		public void onClick(View v) {
			if (!v.isSelected()) {
				if (v.equals(btnBuscarPorAreas)) {
					callbackNavegadorContenidos.showBuscador(null, true, null, false);
				} else if (v.equals(btnBuscarVerTodo)) {
					callbackNavegadorContenidos.showBuscador(null, false, null, false);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener launchContenidoListener = new AdapterView.OnItemClickListener() {
		// The type column is looked up by its table-qualified name, so getColumnIndexOrThrow
		// throws unless the query returns a column with exactly that name. The id argument is the
		// adapter's row id for the tapped row.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			int idx = c.getColumnIndexOrThrow("semi_contenido_has_tipos_contenidos.tipo_contenido");
			int newtipo = c.getInt(idx);
			// The title is read from the row's visible TextView and stays empty if that view is
			// missing.
			String tituloContenido = "";
			View txContenido = view.findViewById(R.id.tx_contenido);
			if (txContenido != null && txContenido instanceof TextView) {
				tituloContenido = ((TextView) txContenido).getText().toString();
			}

			TIPO_CONTENIDO tipoEnum = TIPO_CONTENIDO.newInstance(newtipo);
			// A trace event is sent only for a recognised type; a type outside the four cases
			// sends it with empty params. For example, ALGORITMO with id 42 sends
			// "/Buscador/<title>" with {"id_algoritmo":42}.
			if (tipoEnum != null) {
				JSONObject params = new JSONObject();
				try {
					switch (tipoEnum) {
					case ALGORITMO:
						params.put("id_algoritmo", id);
						break;
					case HERRAMIENTA:
						params.put("id_herramienta", id);
						break;
					case DIAGNOSTICO:
						params.put("id_diagnostico", id);
						break;
					case PATOLOGIA:
						params.put("id_patologia", id);
						break;
					}
				} catch (JSONException e) {
				}
				sendTrazaEvent("/Buscador/" + tituloContenido, params);
			}
			
			// Called whether or not the type was recognised, with the type converted again from
			// the raw int.
			callbackNavegadorContenidos.showContenido(TIPO_CONTENIDO.newInstance(newtipo), id);
		}
	};
	private AdapterView.OnItemClickListener filterAreaConocimientoListener = new AdapterView.OnItemClickListener() {
		// Passes the tapped area's row id to showBuscador in areas mode, so the host can open a
		// search that lists that area's contents.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/*
			 * AQUÍ NAVEGAMOS A LA LISTA DE CONTENIDOS DE LA CATEGORÍA Y LANZAMOS UN FILTER EN ESA LISTA
			 */
			callbackNavegadorContenidos.showBuscador(null, true, id, false);
		}
	};

	/**
	 * The area id is stored only when non-null; every later read uses getLong with -1 as default
	 * and treats values of 0 or less as "no area".
	 */
	public static FragmentBuscadorGlobal newInstance(boolean buscarPorAreas, Long idAreaConocimiento, boolean showKeyboard) {
		FragmentBuscadorGlobal fcl = new FragmentBuscadorGlobal();
		Bundle args = new Bundle();
		args.putBoolean(ARGUMENTO_BUSCAR_POR_AREAS, buscarPorAreas);
		args.putBoolean(ARGUMENTO_SHOW_KEYBOARD, showKeyboard);
		if (idAreaConocimiento != null) {
			args.putLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, idAreaConocimiento);
		}
		fcl.setArguments(args);
		return fcl;
	}
	
	/**
	 * Area mode with the keyboard hidden.
	 */
	public static FragmentBuscadorGlobal newInstanceForArea(Long idAreaConocimiento) {
		return newInstance(true, idAreaConocimiento, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callbackNavegadorContenidos = (NavegadorContenidos) activity;
		} catch (ClassCastException e) {
			Log.w(TAG, "El fragment actual se ha adjuntado a un Activity que no implementa la interface NavegadorContenidos");
			throw e;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are assumed present, as newInstance always sets them.
		Bundle args = getArguments();
		isBuscarPorAreas = args.getBoolean(ARGUMENTO_BUSCAR_POR_AREAS, Boolean.TRUE);
		
		if(!Constantes.isPermiteBusquedaPorAreasDeConocimiento()){
			isBuscarPorAreas = false;
		}

		// Areas mode with an area id lists that area's contents (ca); areas mode without one lists
		// the areas (aca); term mode lists contents (ca).
		if (isBuscarPorAreas) {
			long idAreaConocimiento = args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1);
			if (idAreaConocimiento > 0) {
				ca = new BDContenidosAdapter(getActivity(), getContextoDB());
			} else {
				aca = new BDAreasConocimientoAdapter(getActivity(), getContextoDB());
			}
		} else {
			ca = new BDContenidosAdapter(getActivity(), getContextoDB());
		}
		if (ca != null) {
			ca.open();
		}
		if (aca != null) {
			aca.open();
		}
	}

	@Override
	public void onDestroy() {
		if (cursorAdapter != null) {
			cursorAdapter.changeCursor(null);
		}
		if (ca != null) {
			ca.close();
		}
		if (aca != null) {
			aca.close();
		}
		super.onDestroy();
	}

	@Override
	protected JSONObject findTrazasParams() {
		JSONObject params = new JSONObject();
		try {
			if (isBuscarPorAreas) {
				params.put("Ambito", "Por Áreas de Conocimiento");
				long idAreaConocimiento;
				idAreaConocimiento = getArguments().getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1);
				if (idAreaConocimiento > 0) {
					BDAreasConocimientoAdapter adaptador;
					adaptador = new BDAreasConocimientoAdapter(getActivity(), getContextoDB());
					adaptador.open();
					String areaDeConocimiento = adaptador.findAreaDeConocimiento(idAreaConocimiento);
					adaptador.close();
					if (!TextUtils.isEmpty(areaDeConocimiento)) {
						params.put("Area", areaDeConocimiento);
					}
				}
			} else {
				params.put("Ambito", "VerTodos");
			}
			
		} catch (JSONException e) {
		}
		return params;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Clears any views left in the container before the new layout is inflated into it.
		if (container != null) {
			container.removeAllViews();
		}

		View v = inflater.inflate(R.layout.fragment_buscador_global, container, false);
		searchView = (SearchView) v.findViewById(R.id.searchView);
		procesando = (ProgressBar) v.findViewById(R.id.procesando);

		btnBuscarPorAreas = (Button) v.findViewById(R.id.btn_buscar_por_areas);
		btnBuscarVerTodo = (Button) v.findViewById(R.id.btn_buscar_ver_todo);
		// The button row is taken as the parent of the areas button. In areas mode the search box
		// is hidden, so the list shows without a text field.
		botonera_buscador = (ViewGroup) btnBuscarPorAreas.getParent();
		
		if(!Constantes.isPermiteBusquedaPorAreasDeConocimiento()){
			botonera_buscador.setVisibility(View.GONE);
		}
		else {
			botonera_buscador.setVisibility(View.GONE);
			if (isBuscarPorAreas) {
				searchView.setVisibility(View.GONE);
			} else {
				searchView.setVisibility(View.VISIBLE);
			}
		}

		// Uses the database context's hint resource when it has one, otherwise the default hint.
		String hint = getString(getContextoDB().getHintBuscador() == null ? R.string.vt_buscador_hint : getContextoDB()
				.getHintBuscador());
		searchView.setQueryHint(hint);
		searchView.setOnQueryTextListener(queryTextListener);

		super.initActionBar(v, R.string.vt_buscador_title);

		// Exactly one button ends up selected; actualizarCursor later checks the areas button's
		// selected state to choose its query.
		btnBuscarPorAreas.setSelected(isBuscarPorAreas);
		btnBuscarVerTodo.setSelected(!btnBuscarPorAreas.isSelected());
		btnBuscarVerTodo.setOnClickListener(listenerCambiarBuscador);
		btnBuscarPorAreas.setOnClickListener(listenerCambiarBuscador);

		lista = (ListView) v.findViewById(R.id.lista);

		View indicador_sin_resultados = v.findViewById(R.id.indicador_sin_resultados);
		lista.setVisibility(View.VISIBLE);
		indicador_sin_resultados.setVisibility(View.GONE);

		// The row listener follows whichever database adapter onCreate opened.
		if (ca != null) {
			lista.setOnItemClickListener(launchContenidoListener);
		} else if (aca != null) {
			lista.setOnItemClickListener(filterAreaConocimientoListener);
		}

		FontManager.setTipoFuente(v, FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);
		procesando.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		boolean isBuscarPorAreas = args.getBoolean(ARGUMENTO_BUSCAR_POR_AREAS, Boolean.TRUE);
		boolean showKeyboard = args.getBoolean(ARGUMENTO_SHOW_KEYBOARD, Boolean.FALSE);
		// With an area given, the mode buttons are hidden.
		if (isBuscarPorAreas && args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1) > 0) {
			LinearLayout ll = (LinearLayout) btnBuscarPorAreas.getParent();
			ll.setVisibility(View.GONE);
		}
		/*
		 * CERRAMOS EL TECLADO Y REMOVEMOS EL FOCO DEL SEARCHVIEW SALVO QUE SE PIDA EXPRESAMENTE LO CONTRARIO
		 */
		if (!showKeyboard) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			searchView.clearFocus();
		} else {
			searchView.requestFocus();
		}
		// The cursor is built before the list's adapter is set, so the first call has already
		// created cursorAdapter.
		actualizarCursor();
		lista.setAdapter(cursorAdapter);
	}

	SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		// Submit returns false, leaving it to the SearchView's default handling. Each text change
		// hides the button row and runs the query again at once, returning true to mark the event
		// handled.
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			botonera_buscador.setVisibility(View.GONE);
			actualizarCursor();
			return true;
		}
	};

	/**
	 * Builds a cursor from the current query text, treating a missing SearchView or null text as
	 * empty, and hands it to the shared adapter.
	 */
	private void actualizarCursor() {
		Cursor cursorContenidos;

		String query = null;
		if (searchView != null) {
			CharSequence charSequence = searchView.getQuery();
			if (charSequence != null) {
				query = charSequence.toString();
			}
		}

		Bundle args = getArguments();

		if (TextUtils.isEmpty(query)) {
			// Empty text in areas mode, or any call where an area id was passed, lists that area's
			// contents or the area list instead of running a text search.
			if (btnBuscarPorAreas.isSelected() || args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1) > 0) {
				long idAreaConocimiento = args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1);
				if (idAreaConocimiento > 0) {
					cursorContenidos = ca.findContenidosDeAreasDeConocimiento(idAreaConocimiento);
				} else {
					cursorContenidos = aca.findAreasDeConocimiento();
					if (cursorAdapter == null) {
						cursorAdapter = new AreasConocimientoCursorAdapter(getActivity(), cursorContenidos, 0);
					}
				}
			} else {
				// With no text in contents mode, findContenidos gets a fixed literal in place of
				// user input.
				cursorContenidos = ca.findContenidos("<xrpt5xz");
			}
		} else {
			cursorContenidos = ca.findContenidos(query);
		}
		// In contents mode the first call creates a ContenidosCursorAdapter; later calls swap in
		// the new cursor, and changeCursor closes the old one.
		if (cursorAdapter == null) {
			cursorAdapter = new ContenidosCursorAdapter(getActivity(), cursorContenidos, 0);
		} else {
			cursorAdapter.changeCursor(cursorContenidos);
		}
	}

	/**
	 * Walks the given view's children, recursing into LinearLayout and RelativeLayout children.
	 * TextViews are made non-focusable, so a tap sends a click instead of starting an edit. Every
	 * child, containers included, gets the listener; a view that is not a ViewGroup is left as it
	 * is.
	 */
	public static void setSearchViewOnClickListener(View searchViewIn, View.OnClickListener listener) {

		if (searchViewIn instanceof ViewGroup) {
			int count = ((ViewGroup) searchViewIn).getChildCount();
			for (int y = 0; y < count; y++) {
				View view = ((ViewGroup) searchViewIn).getChildAt(y);
				if (view instanceof LinearLayout || view instanceof RelativeLayout) {
					setSearchViewOnClickListener(view, listener);
				}
				if (view instanceof TextView) {
					TextView tw = ((TextView) view);
					tw.setFocusable(false);
				}
				view.setOnClickListener(listener);
			}
		}
	}
}
