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
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityBase;
import com.taldedor.android.stwidoctus.visortemas.activities.NavegadorContenidos;
import com.taldedor.android.stwidoctus.visortemas.datamanager.AreasConocimientoCursorAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDAreasConocimientoAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDContenidosAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDIndicesNavegacionAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.ContenidosCursorAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.IndicesNavegacionCursorAdapter;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.FontManager;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasDeeplinkDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBuscadorParticular extends FragmentBase {

	private static final String TAG = "FragmentBuscadorTemas";
	private static final boolean D = false;

	private static final String ARGUMENTO_BUSCAR_POR_AREAS = "buscar_por_areas";
	private static final String ARGUMENTO_BUSCAR_POR_INDICE = "buscar_por_indice";
	private static final String ARGUMENTO_ID_AREA_CONOCIMIENTO = "id_area_conocimiento";
	private static final String ARGUMENTO_ID_INDICE_NAVEGACION = "id_indice_navegacion";
	private static final String ARGUMENTO_SHOW_KEYBOARD = "show_keyboard";

	private NavegadorContenidos callbackNavegadorContenidos;

	private BDContenidosAdapter ca = null;
	private BDAreasConocimientoAdapter aca = null;
	private BDIndicesNavegacionAdapter ina = null;

	// Adaptador que permite obtener los valores de las áreas de conocimiento
	// (si ca == null), o las áreas de conocimiento de un tipo de contenido
	// específico. Esto último hasta que se transforma ca en el adaptador con
	// los contenidos de una determinada área de conocimiento
	private CursorAdapter cursorAdapter = null;
	private Button btnBuscarPorAreas;
	private Button btnBuscarVerTodo;
	// Nos guardamos la botonera a la que pertenecen ambos
	// botones para poder ocultarla o mostrarla al escribir
	// en el buscador
	private ViewGroup botonera_buscador;

	ListView lista;

	private boolean isBuscarPorAreas = true;

	private ProgressBar procesando;

	private SearchView searchView;

	public static FragmentBuscadorParticular newInstance(int tipo_contenido,
			boolean buscar_por_areas, Long area_conocimiento,
			boolean buscar_por_indice, Long indice_navegacion,
			boolean showKeyboard) {
		FragmentBuscadorParticular f = new FragmentBuscadorParticular();

		Bundle args = new Bundle();
		args.putInt("vt_tipoContenidoId", tipo_contenido);
		args.putBoolean(ARGUMENTO_BUSCAR_POR_AREAS, buscar_por_areas);
		args.putBoolean(ARGUMENTO_BUSCAR_POR_INDICE, buscar_por_indice);
		args.putBoolean(ARGUMENTO_SHOW_KEYBOARD, showKeyboard);
		
		// Absent ids are simply not stored; every reader falls back to -1.
		if (area_conocimiento != null)
			args.putLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, area_conocimiento);
		if (indice_navegacion != null)
			args.putLong(ARGUMENTO_ID_INDICE_NAVEGACION, indice_navegacion);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callbackNavegadorContenidos = (NavegadorContenidos) activity;
		} catch (ClassCastException e) {
			Log.w(TAG,
					"El fragment actual se ha adjuntado a un Activity que no implementa la interface NavegadorContenidos");
			// Rethrown so that attaching to an activity without NavegadorContenidos fails at once
			// instead of on the first click.
			throw e;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		isBuscarPorAreas = args.getBoolean(ARGUMENTO_BUSCAR_POR_AREAS, true);
		if (!Constantes.isPermiteBusquedaPorAreasDeConocimiento())
			isBuscarPorAreas = false;

		// Defaults to true, so when the areas search is off and this argument is absent, the index
		// source is chosen rather than contents.
		boolean buscarPorIndice = args.getBoolean(ARGUMENTO_BUSCAR_POR_INDICE,true);
		// Exactly one data source is opened here. Areas allowed with an area id above 0 gives ca
		// (contents of that area). Areas allowed with no area id gives aca (the list of areas).
		// Otherwise an index search gives ina, and anything else gives ca. The list's click
		// listener and actualizarCursor both depend on which one is non-null.
		if (isBuscarPorAreas) {

			long idAreaConocimiento = args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1);

			if (idAreaConocimiento > 0) {
				ca = new BDContenidosAdapter(getActivity(), getContextoDB());
			} else {
				aca = new BDAreasConocimientoAdapter(getActivity(), getContextoDB());
			}
		} else {
			if (buscarPorIndice) {
				ina = new BDIndicesNavegacionAdapter(getActivity(),	getContextoDB());
			} else {
				ca = new BDContenidosAdapter(getActivity(), getContextoDB());
			}
		}
		if (ca != null)
			ca.open();
		if (aca != null)
			aca.open();
		if (ina != null)
			ina.open();
		
		TIPO_CONTENIDO tipoContenido = null;
		try{
			tipoContenido = TIPO_CONTENIDO.newInstance(args.getInt("vt_tipoContenidoId"));
		}catch (Exception e) {}
		
		if(tipoContenido!=null)
			sendTrazaEvent(tipoContenido.getPathTraza() + "/Creada", new JSONObject());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears whatever the container already shows before this view is added to it.
		if (container != null)
			container.removeAllViews();

		Bundle args = getArguments();

		View v = inflater.inflate(R.layout.fragment_buscador_temas, container,false);

		btnBuscarPorAreas = (Button) v.findViewById(R.id.btn_buscar_por_areas);
		btnBuscarVerTodo = (Button) v.findViewById(R.id.btn_buscar_ver_todo);
		botonera_buscador = (ViewGroup) btnBuscarPorAreas.getParent();
		searchView = (SearchView) v.findViewById(R.id.searchView);
		procesando = (ProgressBar) v.findViewById(R.id.procesando);

		TIPO_CONTENIDO tipoContenido = TIPO_CONTENIDO.newInstance(args.getInt("vt_tipoContenidoId"));

		searchView.setQueryHint(getString(tipoContenido.getIdHintBuscador()));
		searchView.setOnQueryTextListener(queryTextListener);
		if(tipoContenido == TIPO_CONTENIDO.INDICE_NAVEGACION){
			//En el caso de indices de navegacion no es necesario el searchview
			//de momento en los indices realmente buscar tiene el mismo efecto que buscar por area
			searchView.setVisibility(View.GONE);
		}

		super.initActionBar(v, tipoContenido.getIdTitleActionBar());

		btnBuscarPorAreas.setSelected(isBuscarPorAreas);
		// Keeps exactly one of the two buttons selected.
		btnBuscarVerTodo.setSelected(!btnBuscarPorAreas.isSelected());

		btnBuscarVerTodo.setOnClickListener(listenerCambiarBuscador);

		btnBuscarPorAreas.setOnClickListener(listenerCambiarBuscador);

		/**
		 * Vamos a crear el listview e indicarle que al hacer clic sobre los
		 * elementos llame al listener adecuado (definidos en esta misma clase).
		 */

		lista = (ListView) v.findViewById(R.id.lista);
		
		View indicadorSinResultados = v.findViewById(R.id.indicador_sin_resultados);
		lista.setVisibility(View.VISIBLE);
		indicadorSinResultados.setVisibility(View.GONE);
		// The indicator is shown automatically whenever the adapter is empty.
		lista.setEmptyView(indicadorSinResultados);

		// Ahora se pueden definir distintos OnItemClickListener para el caso
		// en el que se muestren contenidos (ca != null), areas de conocimiento
		// (aca != null) o indices de navegacion (ina != null)
		if (ca != null)
			lista.setOnItemClickListener(launchContenidoListener);
		else if (aca != null)
			lista.setOnItemClickListener(filterAreaConocimientoListener);
		else if (ina != null)
			lista.setOnItemClickListener(launchIndicesNavegacionListener);

		// Cambia tipografia
		FontManager.setTipoFuente(v, FontManager.FuentesPersonalizadas.FUENTE_AVANT_GARDE);
		
		boolean showKeyboard = args.getBoolean(ARGUMENTO_SHOW_KEYBOARD, false); 
		// The keyboard is hidden unless the caller asked for it.
		if(!showKeyboard){
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0); 		
		}
		// Ocultamos porque en particular no nos interesa
		procesando.setVisibility(View.GONE);
		
		return v;
	}

	@Override
	protected JSONObject findTrazasParams() {
		
		JSONObject params = new JSONObject();
		try {
			if (isBuscarPorAreas) {
				params.put("Ambito", "Por \u00c1reas de Conocimiento");
				
				long idArea = getArguments().getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1);
				if(idArea > 0){
					// A separate adapter is opened just to look up the area name, then closed. The
					// area is added only when a name is found.
					BDAreasConocimientoAdapter adapter = new BDAreasConocimientoAdapter(getActivity(), getContextoDB());
					adapter.open();
					String areaConocimiento = adapter.findAreaDeConocimiento(idArea);
					adapter.close();
					if (!TextUtils.isEmpty(areaConocimiento)) {
						params.put("Area", areaConocimiento);
					}
				}
				
			}else
				params.put("Ambito", "VerTodos");
			if (getArguments() != null) {
				Integer codigoTipoContenido = getArguments().getInt("vt_tipoContenidoId");
				
				if(codigoTipoContenido!=null){
					TIPO_CONTENIDO tipoContenido = null;
					tipoContenido = TIPO_CONTENIDO.newInstance(codigoTipoContenido);
					if (tipoContenido != null)
						params.put("TipoContenido", getString(tipoContenido.getIdTitleActionBar()));
				}
			}
		} catch (JSONException e) {}
		return params;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Bundle args = getArguments();
		
		boolean showKeyboard = args.getBoolean(ARGUMENTO_SHOW_KEYBOARD, false); 
		
		// Without a keyboard request the search box loses focus and cannot regain it. With one, it
		// is expanded and given focus.
		if(!showKeyboard){
			searchView.clearFocus();
			searchView.setFocusable(false);
		}else{
			searchView.setFocusable(true);
			searchView.setIconified(false);
			searchView.requestFocusFromTouch();
		}
		
		// Re-read from the arguments on every resume.
		isBuscarPorAreas = args.getBoolean(ARGUMENTO_BUSCAR_POR_AREAS, true);
		if (!Constantes.isPermiteBusquedaPorAreasDeConocimiento())
			isBuscarPorAreas = false;

		if (isBuscarPorAreas) {
			try {
				long idAreaConocimiento = args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1);
				// The screen trace is sent only for the top level of the areas search, not for a
				// specific area.
				if (idAreaConocimiento < 0) {
					TIPO_CONTENIDO tipoContenido = TIPO_CONTENIDO.newInstance(args.getInt("vt_tipoContenidoId"));
					if (tipoContenido != null)
						sendTrazaScreen(tipoContenido.getPathTraza()+ "/Mostrada", null);
				}
			} catch (Exception e) {}
		}

	}

	@Override
	public void onDestroy() {
		if (cursorAdapter != null)
			cursorAdapter.changeCursor(null);
		if (ca != null)
			ca.close();
		if (aca != null)
			aca.close();
		if (ina != null)
			ina.close();
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle args = getArguments();

		// Boton buscar por area
		boolean buscarPorAreas = args.getBoolean(ARGUMENTO_BUSCAR_POR_AREAS,	true);
		boolean showKeyboard = args.getBoolean(ARGUMENTO_SHOW_KEYBOARD, false); 
		

		// OJO que puede que se pueda añadir más condiciones para mostrar opción
		// de BUSCAR POR ÁREAS por tipo de contenido
		if (!Constantes.isPermiteBusquedaPorAreasDeConocimiento())
			buscarPorAreas = false;
		
		// El truco está en controlar mediante un listener en la botonera que
		// estamos pinchando sobre el searchview o no
		if (buscarPorAreas) {
			// Si la búsqueda no se hace sobre una área en concreto
			long idAreaConocimiento = args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO,-1);
			// With a specific area chosen, the whole button bar is hidden. Without one, taps on
			// the search box are intercepted so the user moves to a plain search.
			if (idAreaConocimiento <= 0) {
				setSearchViewOnClickListener(searchView, searchViewClickListener);
			} else {
				LinearLayout ll = (LinearLayout) btnBuscarPorAreas.getParent();
				ll.setVisibility(View.GONE);
			}
		}

		// Runs after onCreateView, so the buttons and the search view already exist when the first
		// cursor is built.
		actualizarCursor();
		lista.setAdapter(cursorAdapter);
	}

	/**
	 * Fills or swaps the list cursor from the current query and arguments. A non-empty query
	 * always searches contents through ca. With an empty query, the branch follows which button is
	 * selected rather than isBuscarPorAreas, so onCreateView must have run first. Exceptions are
	 * swallowed and leave the list as it was.
	 */
	private void actualizarCursor() {

		try {

			String filtroBusqueda = null;
			if (searchView != null) {
				CharSequence cs = searchView.getQuery();
				filtroBusqueda = (cs != null) ? cs.toString() : null;
			}

			// Utilizamos el CursorAdapter para vincular el cursor de datos con el ListView 
			Cursor cursor = null;

			Bundle args = getArguments();
			
			int codigoTipoContenido = args.getInt("vt_tipoContenidoId");

			if (!TextUtils.isEmpty(filtroBusqueda)) {
				cursor = ca.findContenidosDeTipo(TIPO_CONTENIDO.newInstance(codigoTipoContenido), filtroBusqueda);
			} else {

				long idIndiceNavegacion = args.getLong(ARGUMENTO_ID_INDICE_NAVEGACION, -1);

				if (btnBuscarPorAreas.isSelected()) {
					long idAreaConocimiento = args.getLong(ARGUMENTO_ID_AREA_CONOCIMIENTO, -1);

					// Las areas de conocimiento no se muestran en un
					// cursor de contenidos al uso y necesitamos de un
					// cursor propio o del BDAdapter adecuado
					if(idAreaConocimiento > 0){
						cursor = ca.findContenidosDeAreasDeConocimientoYTipo(TIPO_CONTENIDO.newInstance(codigoTipoContenido), idAreaConocimiento);
					}else{
						cursor = aca.findAreasDeConocimientoDeTipo(TIPO_CONTENIDO.newInstance(codigoTipoContenido));
						
						if(cursorAdapter==null)
							cursorAdapter = new AreasConocimientoCursorAdapter(getActivity(), cursor, 0);
					}
					
				} else {
					if(idIndiceNavegacion > 0){
						cursor = ina.findContenidosDeIndiceNavegacion(idIndiceNavegacion);

						
						if(cursorAdapter==null)
							cursorAdapter = new IndicesNavegacionCursorAdapter(getActivity(), cursor, 0);
						
					}else{
						cursor = ca.findContenidosDeTipo(TIPO_CONTENIDO.newInstance(codigoTipoContenido), filtroBusqueda);	
					}
					
				}
			}
			// The first call fixes the adapter type for the life of the fragment: areas, index or
			// contents, depending on which branch ran. Later calls only swap the cursor with
			// changeCursor, which also closes the previous cursor.
			if(cursorAdapter==null)
				cursorAdapter = new ContenidosCursorAdapter(getActivity(), cursor, 0);
			else
				cursorAdapter.changeCursor(cursor);

		} catch (Exception e) {}
	}

	/**
	 * Walks the search view's children, recursing only into LinearLayout and RelativeLayout. Every
	 * child, nested containers included, gets the listener. TextViews are made non-focusable, so a
	 * tap reaches the listener instead of starting text entry.
	 */
	public static void setSearchViewOnClickListener(View v,
			View.OnClickListener listener) {
		if (v instanceof ViewGroup) {
			// Asigna el listener a todas las vistas hijas, recorriendo los layouts anidados
			int childCount = ((ViewGroup) v).getChildCount();
			for (int ii = 0; ii < childCount; ii++) {
				View childView = ((ViewGroup) v).getChildAt(ii);
				if ((childView instanceof LinearLayout)
						|| (childView instanceof RelativeLayout))
					setSearchViewOnClickListener(childView, listener);
				if (childView instanceof TextView) {
					TextView tv = (TextView) childView;
					tv.setFocusable(false);
				}
				childView.setOnClickListener(listener);
			}

		}
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// /////////// EVENTOS DEL FRAGMENT
	//
	// ////////////////////////////////////////////////////////////////////////
	View.OnClickListener searchViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only in the areas mode is a tap on the search box turned into a new buscador for the
			// same content type. It opens without areas and without an area id, and it asks for
			// the keyboard.
			if (btnBuscarPorAreas.isSelected()) {
				
				Bundle args = getArguments();
				int codigoTipoContenido = args.getInt("vt_tipoContenidoId");
				
				callbackNavegadorContenidos.showBuscador(TIPO_CONTENIDO.newInstance(codigoTipoContenido), false, null, true);
			}
		}
	};

	/**
	 * Metodo que se utiliza para cambiar entre buscadores Basicamente lo que
	 * hace es cambiar cual de los botones esta pintado. Se utiliza para cambiar
	 * entre el buscador por areas o entre el buscador ver todo
	 */
	private View.OnClickListener listenerCambiarBuscador = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Tapping the button that is already selected does nothing. Otherwise the mode is not
			// toggled in place; a new buscador is requested with the areas flag set to match the
			// tapped button.
			if (!v.isSelected()) {
				if (v.equals(btnBuscarPorAreas)) {
					Bundle args = getArguments();
					int codigoTipoContenido = args.getInt("vt_tipoContenidoId");
					callbackNavegadorContenidos.showBuscador(
							TIPO_CONTENIDO.newInstance(codigoTipoContenido), true, null, false);

				} else if (v.equals(btnBuscarVerTodo)) {

					Bundle args = getArguments();
					int codigoTipoContenido = args.getInt("vt_tipoContenidoId");
					
					TIPO_CONTENIDO tipoContenido = TIPO_CONTENIDO.newInstance(args.getInt("vt_tipoContenidoId"));
					
					sendTrazaScreen(tipoContenido.getPathTraza()+"/VerTodos",null);
					
					callbackNavegadorContenidos.showBuscador(
							TIPO_CONTENIDO.newInstance(codigoTipoContenido), false, null, false);
				}
			}
		}
	};

	/**
	 * Listener que se encarga de llamar al metodo para que arranque el contenido clickado
	 */
	private AdapterView.OnItemClickListener launchContenidoListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Bundle args = getArguments();
			int codigoTipoContenido = args.getInt("vt_tipoContenidoId");

			String titulo = "";
			
			// The title for the trace comes from the row's text; it stays empty if the row has no
			// such view.
			View t = view.findViewById(R.id.tx_contenido);
			if(t!=null && t instanceof TextView){
				titulo = ((TextView)t).getText().toString();
			}
			
			TIPO_CONTENIDO tipoContenido = TIPO_CONTENIDO.newInstance(codigoTipoContenido);
			if(tipoContenido!=null){
				isBuscarPorAreas = args.getBoolean(ARGUMENTO_BUSCAR_POR_AREAS, Boolean.TRUE); 
				if (!Constantes.isPermiteBusquedaPorAreasDeConocimiento())
					isBuscarPorAreas = false;
				
				JSONObject jo = new JSONObject();
				
				try{
					// The row id is logged under a key that depends on the content type. Any other
					// type sends an empty object.
					switch (tipoContenido) {
					case ALGORITMO:
						jo.put("id_algoritmo", id);
						break;
					case DIAGNOSTICO:
						jo.put("id_diagnostico", id);
						break;
					case HERRAMIENTA:
						jo.put("id_herramienta", id);
						break;
					case PATOLOGIA:
						jo.put("id_patologia", id);
						break;
					default:
						break;
					}
				}catch (JSONException e) {}
				
				// The event path records which mode the item was chosen from.
				if(isBuscarPorAreas)
					sendTrazaEvent(tipoContenido.getPathTraza()+"/PorArea/"+titulo,jo);
				else
					sendTrazaEvent(tipoContenido.getPathTraza()+"/Todos/"+titulo,jo);
			}
			
			TIPO_CONTENIDO tc = TIPO_CONTENIDO.newInstance(codigoTipoContenido);
			
			callbackNavegadorContenidos.showContenido(tc, id);
		}
	};

	/**
	 * Listener que despacha el link del elemento clickado o, si no lo tiene,
	 * muestra el indice de navegacion correspondiente
	 */
	private AdapterView.OnItemClickListener launchIndicesNavegacionListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Object tag = view.getTag();
			
			// A row whose tag is a non-empty String is treated as a link and dispatched, and no
			// index is opened. Rows without one open the nested index, passing the row id as the
			// index id.
			if(tag instanceof String){
				String link = (String)tag;
				if(!TextUtils.isEmpty(link)){
					//Tenemos que dar la opción de que el item tenga un link al cual deba dirigirnos
					ContextoVisorTemas db = ((ActivityBase) getActivity()).getContextoDB();
					
					VisorTemasDeeplinkDispatcher dispatcher = new VisorTemasDeeplinkDispatcher();
			 		dispatcher.despacharLink(db, getActivity(), link, null);
					
					return;
				}
			}
			
			TIPO_CONTENIDO tipo = TIPO_CONTENIDO.INDICE_NAVEGACION;
			callbackNavegadorContenidos.showBuscador(tipo, false, id, false);
		}
	};

	/**
	 * Listener que muestra los contenidos del area de conocimiento clickada
	 */
	private AdapterView.OnItemClickListener filterAreaConocimientoListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Bundle args = getArguments();
			int codigoTipoContenido = args.getInt("vt_tipoContenidoId");
			
			String area = "";
			
			View t = view.findViewById(R.id.tx_contenido);
			if(t!=null && t instanceof TextView){
				area = ((TextView)t).getText().toString();
			}
			
			TIPO_CONTENIDO tipoContenido = TIPO_CONTENIDO.newInstance(codigoTipoContenido);
			if(tipoContenido!=null)
				sendTrazaScreen(tipoContenido.getPathTraza()+"/Area/"+area,new JSONObject());
				
			// The clicked row id is passed on as the area id, so the next buscador lists the
			// contents of that area.
			callbackNavegadorContenidos.showBuscador(
					TIPO_CONTENIDO.newInstance(codigoTipoContenido), true, id, false);
		}
	};

	
	// // SEARCH VIEW
	SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String newText) {
			// Returning false lets the SearchView run its default submit action; filtering already
			// happens on each change.
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			//En el caso de que puedan haber botones para los filtros en el searchView
			if (showBotoneraBuscador && Constantes.isPermiteBusquedaPorAreasDeConocimiento()) {
				// Si se está buscando por área no ocultamos los
				// botones de áreas
				if (!isBuscarPorAreas && botonera_buscador.getVisibility() == View.VISIBLE && !newText.isEmpty()) {
					botonera_buscador.setVisibility(View.GONE);
				} else {
					if (newText.isEmpty() && botonera_buscador.getVisibility() != View.VISIBLE) {
						botonera_buscador.setVisibility(View.VISIBLE);

					}
				}
			}
			// The list is refreshed on every keystroke. Returning true marks the change as
			// handled.
			actualizarCursor();
			return true;
		}
	};
	private boolean showBotoneraBuscador = true;
	
	public static FragmentBuscadorParticular newInstanceForIndice(Long idIndiceNavegacion){
		// The -1 area id is stored, so readers see it as no area, the same as their -1 default.
		// The areas flag is false and the index flag is true, so onCreate opens ina.
		FragmentBuscadorParticular f = FragmentBuscadorParticular.newInstance(TIPO_CONTENIDO.INDICE_NAVEGACION.getId(),false, -1L, true, idIndiceNavegacion,false);
		// This flag is set on the instance only and is not part of the arguments Bundle.
		f.showBotoneraBuscador = false;
		return f;
	}
	
}
