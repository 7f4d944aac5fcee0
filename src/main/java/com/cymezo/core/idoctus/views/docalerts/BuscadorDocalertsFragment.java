/*
 * Searches doc alerts as the user types and opens the detail of a tapped result. Typing, through a
 * DelayedTextWatcher, calls mostrarBusqueda, which queries DocalertsDataSource (filtered by module
 * when a "module" argument was given), replaces searchList and installs a new DocalertsAdapter.
 * Clearing the text empties the list and shows the "no results" info text. A tap passes the
 * alert's id and the module to DocalertDetailFragment and sends a trace event. The module argument
 * also tints the search bar and decides whether Cancel closes the activity.
 */
package com.cymezo.core.idoctus.views.docalerts;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DelayedTextWatcher;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.adapter.DocalertsAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscadorDocalertsFragment extends IdoctusFragment {

    protected static final String TAG = "BuscadorDocalertsFragment";

    private EditText textoBuscado;
    private DocalertsAdapter docalertAdapter;
    private ListView listSearch;
    /**
     * Replaced by a new list on each search, not refilled; the adapter built in setAdapterFinder
     * holds the list that was current at that moment.
     */
    private ArrayList<DocAlert> searchList = new ArrayList<>();
    private TextView textoInfo;
    /**
     * Becomes true after the first search and never resets; it gates row lookup in
     * getLocalContenidoDeVista.
     */
    private boolean searchedView;
    /**
     * Last text actually queried, used to skip repeat queries for the same string.
     */
    private String textoAnterior = "";
    /**
     * Null means the screen was opened outside a module; it then uses the default colours,
     * unfiltered queries and a Cancel button that finishes the activity.
     */
    private String modulo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendTrazaScreen("/Docalerts/Buscador/Creada", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.search_docalerts, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_1100_titulo_controller));

        if(getArguments() != null){
            modulo = getArguments().getString("module");
        }

        listSearch = rootView.findViewById(R.id.listSearch);
        listSearch.setClickable(true);
        // docalertAdapter is still null on the first creation, so the list starts with no adapter
        // until a search runs.
        listSearch.setAdapter(this.docalertAdapter);
        listSearch.setOnScrollListener(this.scrollListener);

        textoInfo = rootView.findViewById(R.id.texto_info_busqueda);
        textoInfo.setVisibility(View.GONE);

        textoBuscado = rootView.findViewById(R.id.texto_buscado);

        RelativeLayout relBuscador = rootView.findViewById(R.id.rel_buscador);
        Button cancelButton = rootView.findViewById(R.id.boton_cancel);

        // Only "acne", "modulo_vacunas" and "covid" change colours; other module values keep the
        // layout defaults but still filter queries and keep Cancel from closing the screen.
        if(modulo != null){
            if(modulo.equals("acne")) {
                relBuscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAcnePrimary));
            }else if(modulo.equals("modulo_vacunas")) {
                relBuscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorVacunasPrimary));
            }else if(modulo.equals("covid")){
                relBuscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));
                cancelButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // se borra texto y, fuera de un módulo, se cierra pantalla
                textoBuscado.setText("");
                if(modulo == null) {
                    getActivity().finish();
                }
            }
        });

        establecerAcciones();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        textoBuscado.requestFocus();
        InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the forced keyboard opens for the search box each time the
        // fragment resumes.
        inputMethod.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        sendTrazaScreen("/Docalerts/Buscador/Mostrada", null);
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change in scroll state moves focus to the list and hides the keyboard, so
            // scrolling the results dismisses typing.
            textoBuscado.clearFocus();
            view.requestFocus();
            hideSoftKeyboard(getActivity());
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private void establecerAcciones() {
        textoBuscado
                .addTextChangedListener(new DelayedTextWatcher(300) {

                    @Override
                    public void afterTextChangedDelayed(Editable s) {
                        LogIdoctus.d("INPUT_BUSCADOR", "text changed: " + s.toString());
                        LogIdoctus.d("INPUT_BUSCADOR", "text anterior: " + textoAnterior);
                        int length = s.toString().length();
                        // Non-empty text queries the database only when it differs from the last
                        // queried text. The empty branch resets textoAnterior.
                        if (length >= 1) {
                            // Typing "ab", then "abc", then back to "ab" queries three times; a
                            // callback carrying the same string as the last query does nothing.
                            if (!textoAnterior.equals(s.toString())) {
                                mostrarBusqueda(s.toString());
                                textoAnterior = s.toString();
                            }
                        } else if (length == 0) {
                            searchList.clear();
                            if (docalertAdapter != null) {
                                docalertAdapter.notifyDataSetChanged();
                            }
                            // Resetting this lets the same text be searched again after the box
                            // was cleared.
                            textoAnterior = "";
                            textoInfo(searchList);
                        }

                    }
                });

        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                hideSoftKeyboard(getActivity());
                // The row position indexes searchList directly, so the adapter must be showing
                // that same list in the same order.
                DocAlert localContenido = getLocalContenidoDeVista(arg2);

                Bundle bundle = new Bundle();
                bundle.putInt("id", localContenido.getId());
                if(modulo != null){
                    bundle.putString("module", modulo);
                }

                DocalertDetailFragment detailFragment = new DocalertDetailFragment();
                detailFragment.setArguments(bundle);
                // The module is forwarded so the detail screen runs in the same module as the
                // search.
                callbackNavigation.loadFragment(detailFragment);

                // Se envía la traza
                JSONObject propiedades = new JSONObject();
                try {
                    propiedades.put("id_vinculante", localContenido.getId());
                    propiedades.put("tipo_vinculante", 9);
                    // The trace carries the alert id, the fixed tipo_vinculante 9 and the text in
                    // the box at tap time.
                    propiedades.put("query_string", textoBuscado.getText().toString());
                } catch (JSONException e) {
                    // No hago nada
                }
                // The event is sent even if building the properties failed part way, carrying
                // whatever was added.
                sendTrazaEvent("/Docalerts/Buscador/Evento/Buscar", propiedades);
            }
        });
    }


    /**
     * Returns null until a search has run; before that the list holds no rows to tap.
     */
    private DocAlert getLocalContenidoDeVista(int pos) {
        DocAlert m = null;
        if (searchedView)
            m = searchList.get(pos);
        return m;
    }

    /**
     * Linear scan returning the index of the first item whose idVinculante and displayText both
     * match, or -1 for a null or empty list or no match.
     */
    private int findLocalContenido(ArrayList<LocalContenido> searchList, LocalContenido localContenido) {
        int lifilter = -1;
        boolean encontrado = false;
        if (searchList != null && searchList.size() > 0) {
            for (int i = 0; !encontrado && i < searchList.size(); i++) {
                LocalContenido lc = searchList.get(i);
                if (lc.getIdVinculante() == localContenido.getIdVinculante() && lc.getDisplayText().equals(localContenido.getDisplayText())) {
                    encontrado = true;
                    lifilter = i;
                }
            }
        }
        return lifilter;
    }

    private void setAdapterFinder() {
        // A new adapter is created for each search because searchList points to a new list after
        // every query.
        this.docalertAdapter = new DocalertsAdapter(getActivity(), R.layout.row_docalert, searchList);
        textoInfo(searchList);
        listSearch.setAdapter(this.docalertAdapter);
    }

    private void textoInfo(ArrayList<DocAlert> searchList) {
        // A null or empty result shows the info text at wrap-content height; otherwise it is
        // hidden and collapsed to height 0 so it takes no space.
        if (searchList == null || searchList.size() == 0) {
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

    private void mostrarBusqueda(String inputStr) {
        searchedView = true;

        DocalertsDataSource docalertsDataSource = new DocalertsDataSource(getActivity());
        try {
            docalertsDataSource.open();
            // With modulo "acne" and input "abc" this runs getSearchModuleDocalerts("abc",
            // "acne"); without a module, getSearchDocalerts("abc").
            if(modulo != null){
                searchList = docalertsDataSource.getSearchModuleDocalerts(inputStr, modulo);
            }else{
                searchList = docalertsDataSource.getSearchDocalerts(inputStr);
            }
        } catch (Exception e) {
            // On failure searchList keeps its previous contents, and the adapter below is rebuilt
            // from them.
            LogIdoctus.e(TAG, "Error:" + e.getCause(), e);
        }
        // The adapter is rebuilt before close(), and runs whether or not the query succeeded.
        setAdapterFinder();
        docalertsDataSource.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Initialize menu
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
