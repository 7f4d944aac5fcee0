/*
 * Shows two tabs that share one ListView: the user's own alerts and the alert specialties.
 * CargarDatosIniciales loads both lists from DocalertsDataSource. If the user's list comes back
 * empty, it starts GetUserDoclaerts, which posts a request to a web service.
 * doRestUpdateMyDocalerts parses the JSON array reply into DocAlert objects, and saveNewDocalerts
 * writes them to the database. GetUserDoclaerts.onPostExecute then rereads the user's alerts.
 * botonSeleccionado is the single refresh point: it styles the tab buttons, records selectedView,
 * rebuilds the matching adapter and sets the empty-state blocks. The fields docalerts,
 * especialidades, selectedView and searchingDocalerts are shared between the fragment and its
 * tasks.
 */
package com.cymezo.core.idoctus.views.docalerts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.alertas.DocAlertParser;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.adapter.DocalertsAdapter;
import com.cymezo.core.idoctus.views.docalerts.adapter.EspecialidadesAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocalertsListFragment extends IdoctusFragment implements View.OnClickListener {

    protected static final String TAG = "DocalertsListFragment";

    private BannerView banner;
    private List<DocAlert> docalerts = new ArrayList<>();
    /**
     * Filled only by CargarDatosIniciales, from getAllEspecsDocAlerts; the remote fetch never
     * changes it.
     */
    private ArrayList<Especialidad> especialidades = new ArrayList<>();
    private LinearLayout llNoResults, llTxtResults, llBotonera;
    private DocalertsAdapter adapterDocalerts;
    private EspecialidadesAdapter adapterEspecialidades;
    private ListView listView;
    /**
     * Set to true when GetUserDoclaerts starts its work and back to false in its onPostExecute;
     * CargarDatosIniciales checks it so that it does not start a second fetch while one is
     * running.
     */
    private boolean searchingDocalerts = false;
    /** The application's context, which the late reply of the remote fetch can still use. */
    private Context appContext;

    /**
     * Holds the resource id of the active tab button; the row click handler, the empty-state logic
     * and the trace path all branch on it. It starts on the user's alerts tab.
     */
    private int selectedView = R.id.boton_mis_alertas;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.docalerts_tabs, container, false);
        // The application context is taken here, while getActivity() is still attached, for the
        // data source and preferences calls made later by the tasks and the HTTP callback.
        appContext = getActivity().getApplicationContext();

        String version = getResources().getString(R.string.ID_3300_titulo_controller);
        boolean isPediatrico = Utils.isIdoctusPediatrico(getActivity());
        // When Utils.isIdoctusPediatrico returns true, a fixed literal replaces the title string
        // resource.
        if (isPediatrico) {
            version = "Actualización Pediatría";
        }
        setTitleToolbar(version);

        ((TextView)view.findViewById(R.id.hint_buscador)).setText(R.string.ID_3200_placeholder_buscador);
        ((LinearLayout)view.findViewById(R.id.ll_buscador)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.goIdoctusBuscadorActivity("/Docalerts", 2);
            }
        });

        //botones de la tabla
        llBotonera = (LinearLayout) view.findViewById(R.id.botonera);

        listView = (ListView) view.findViewById(R.id.lista);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The same position means different things per tab, so selectedView decides which
                // adapter to read.
                if (selectedView == R.id.boton_mis_alertas) {


                    DocAlert item = adapterDocalerts.getItem(position);


                    //Crear el intent que lanza el details activity
                    Intent intent = new Intent(getActivity(), DocalertDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);

                } else if (selectedView == R.id.boton_especialidades) {


                    Especialidad item = adapterEspecialidades.getItem(position);

                    Bundle args = new Bundle();
                    // DocalertsByEspecFragment reads "id" with getInt and "title" with getString.
                    args.putInt("id", item.getId());
                    args.putString("title", item.getEspecialidad());

                    Fragment fragment = new DocalertsByEspecFragment();
                    fragment.setArguments(args);
                    callbackNavigation.loadFragment(fragment);

                }
            }
        });
        // tabla de summary cuando no hay datos en la lista
        llNoResults = (LinearLayout) view.findViewById(R.id.ll_no_results);
        // Starts with the no-results block shown and its text hidden, until botonSeleccionado sets
        // the real state.
        llNoResults.setVisibility(View.VISIBLE);
        llTxtResults = (LinearLayout) view.findViewById(R.id.txt_no_results);
        llTxtResults.setVisibility(View.GONE);

        //Click de los botones
        Button mis_alertas = (Button) view.findViewById(R.id.boton_mis_alertas);
        Button especialidades = (Button) view.findViewById(R.id.boton_especialidades);

        // Both tab buttons go to this fragment's onClick, which tells them apart by view id.
        mis_alertas.setOnClickListener(this);
        especialidades.setOnClickListener(this);

        //Banner
        banner = (BannerView) view.findViewById(R.id.banner_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this load run in parallel, rather than
        // waiting in the serial AsyncTask queue.
        if (docalerts.size() == 0) {
            new CargarDatosIniciales().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Applies the tab kept in selectedView to the lists as they are now, so a recreated view
        // comes back on the tab that was active before.
        botonSeleccionado(selectedView);

        // No extra parameters are sent here, whereas the by-specialty screen adds its id.
        getBanners(this.banner, "/Docalerts/Listado", null);
        if (Utils.isIdoctusPediatrico(getContext())) {
            // Hiding the tab bar leaves only the default tab, the user's alerts, reachable.
            llBotonera.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Borramos el actionbar de la vista previa (si lo hubiera)
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View v) {
        // Each tab click switches the view and also sends a screen trace for the tab just chosen.
        if (v.getId() == R.id.boton_mis_alertas) {
            botonSeleccionado(R.id.boton_mis_alertas);
            sendTrazaTabs();
        } else if (v.getId() == R.id.boton_especialidades) {
            botonSeleccionado(R.id.boton_especialidades);
            sendTrazaTabs();
        }
    }

    /**
     * The buttons are looked up through the activity's view tree, not the fragment's own view.
     * Everything runs inside a catch-all, so an exception part way through leaves the later steps
     * undone without reporting it.
     */
    private void botonSeleccionado(int selected) {

        try {

            Button view = (Button) getActivity().findViewById(selected);

            Button mis_alertas = (Button) getActivity().findViewById(R.id.boton_mis_alertas);
            Button botonEspecialidades = (Button) getActivity().findViewById(R.id.boton_especialidades);

            // Both buttons are reset to the unselected style first, so the highlight that follows
            // ends up on exactly one of them.
            mis_alertas.setBackgroundResource(R.drawable.btn_blue_line_selector);
            botonEspecialidades.setBackgroundResource(R.drawable.btn_blue_line_selector);
            view.setBackgroundResource(R.drawable.background_blue_line);

            // selectedView is updated before the adapter is rebuilt, so row clicks always match
            // the adapter now in place.
            selectedView = selected;
            setAdapterFinder(selected);

            // Empty-state rules: with no alerts on the alerts tab, both the block and its text are
            // shown; with no specialties on the specialties tab, only the block is shown; in every
            // other case both are hidden. For example, 3 alerts and 0 specialties on the alerts
            // tab hides both blocks.
            if (docalerts.size() == 0 && selected == R.id.boton_mis_alertas) {
                llNoResults.setVisibility(View.VISIBLE);
                llTxtResults.setVisibility(View.VISIBLE);
            } else if (especialidades.size() == 0 && selected == R.id.boton_especialidades) {
                llNoResults.setVisibility(View.VISIBLE);
                llTxtResults.setVisibility(View.GONE);
            } else {
                llNoResults.setVisibility(View.GONE);
                llTxtResults.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }


    }

    private void sendTrazaTabs() {
        // Gives "/Docalerts/Lista/Mis alertas" for the alerts tab; any other value of selectedView
        // gives the "Ver todas" suffix.
        String trazaAcceso = "/Docalerts/Lista/";
        if (selectedView == R.id.boton_mis_alertas) {
            trazaAcceso += "Mis alertas";
        } else {
            trazaAcceso += "Ver todas";
        }
        sendTrazaScreen(trazaAcceso, null);
    }

    /**
     * A fresh adapter is made each time because the tasks replace the list references, and an
     * older adapter would still point at the old list.
     */
    private void setAdapterFinder(int selected) {

        if (selected == R.id.boton_mis_alertas) {
            adapterDocalerts = new DocalertsAdapter(getActivity(), R.layout.row_docalert, docalerts);
            listView.setAdapter(this.adapterDocalerts);
            adapterDocalerts.notifyDataSetChanged();

        } else if (selected == R.id.boton_especialidades) {
            adapterEspecialidades = new EspecialidadesAdapter(getActivity(), R.layout.row, especialidades);
            listView.setAdapter(adapterEspecialidades);
            adapterEspecialidades.notifyDataSetChanged();
        }

    }



    ///////////////////////////////////////////////////////////////////////////////////////////
    ///**         PETICIONES AL WS Y BD                                                   **///
    ///////////////////////////////////////////////////////////////////////////////////////////
    protected void doRestUpdateMyDocalerts(String url, RequestParams params) {
        // The call to irc.post passes Utils.TIMEOUT_LONG, and its results arrive through the
        // JsonHttpResponseHandler callbacks below.
        irc.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LogIdoctus.d("REFRESH_DOC", "onSuccess doRestUpdateMyDocalerts");
                ArrayList<DocAlert> testlist = new ArrayList<>();
                try {
                    JSONObject JSONItem;
                    // Each element is parsed on its own: one that throws JSONException is logged
                    // and skipped, and the loop goes on. With 3 elements where the second fails, 2
                    // alerts are saved.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // An element that is not a JSONObject throws ClassCastException, which
                            // the outer catch takes; that stops the loop, but the items parsed
                            // before it are still saved.
                            JSONItem = (JSONObject) response.get(i);
                            testlist.add(DocAlertParser.parseJSON(JSONItem, TAG));
                        } catch (JSONException e) {
                            LogIdoctus.e(TAG, "Error Parseando DocAlert", e);
                        }
                    }
                } catch (Exception e) {
                    LogIdoctus.e("REFRESH_DOC", "Error sincronizando mydocalerts");
                }
                // Runs even after parse errors, so whatever was collected is written, possibly
                // nothing at all.
                saveNewDocalerts(testlist);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogIdoctus.d("REFRESH_DOC", "onFailure");
                // Socket timeouts and connect timeouts send the same analytics event; other
                // failures are only logged.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getMyDocalerts", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getMyDocalerts", null);
                }
            }

        }, Utils.TIMEOUT_LONG);
    }


    /**
     * Opens and closes its own data source for each batch, using appContext, and writes each
     * parsed alert with createOrUpdateDocalert and the value 1. An empty list just opens and
     * closes the database.
     */
    private void saveNewDocalerts(ArrayList<DocAlert> list) {
        DocalertsDataSource datasource = new DocalertsDataSource(appContext);
        datasource.open();
        for (int i = 0; i < list.size(); i++) {
            datasource.createOrUpdateDocalert(list.get(i), 1);
        }
        datasource.close();
        LogIdoctus.d("REFRESH_DOC", "FIn guardar docalerts");
    }


    private class GetUserDoclaerts extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The flag is raised on the worker thread, after CargarDatosIniciales has already
                // checked it on the main thread.
                searchingDocalerts = true;

                // Reads the stored login from the "loginPrefs" preferences; a missing key gives an
                // empty string, which is still sent.
                SharedPreferences prefs = appContext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                String username = prefs.getString("username", "");
                String password_cypher = prefs.getString("password_cypher", "");

                //construir parametros
                RequestParams requestParams = new RequestParams();
                requestParams.put("usermail", username);
                requestParams.put("password", password_cypher);
                // The request asks for at most 200 alerts and names the image style to return.
                requestParams.put("limit", 200);
                requestParams.put("image_style", "noticias_miniatura");

                String urlWS = idoctusWS.getUrlWebService("/services/rest/docalerts/getMyDocalerts.json");
                // When Utils.isIdoctusPediatrico returns true, the parameters are rebuilt from
                // scratch, so only "uid" is sent, and they go to the carousel URL instead of the
                // getMyDocalerts endpoint.
                if (Utils.isIdoctusPediatrico(appContext)) {
                    requestParams = new RequestParams();
                    requestParams.put("uid", SettingsConstants.getUserID(appContext));
                    urlWS = idoctusWS.getWsURLCarrousel();
                }
                doRestUpdateMyDocalerts(urlWS, requestParams);

            } catch (SQLException e) {
                LogIdoctus.e(TAG, "Error en doInBackground");
            } catch (Exception e) {
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            searchingDocalerts = false;
            DocalertsDataSource datasource = new DocalertsDataSource(appContext);
            datasource.open();
            // Rereads the user's alerts from the database on the main thread and reapplies the
            // active tab, so that rows already saved by the fetch appear.
            docalerts = datasource.getAllMyDocAlerts();
            datasource.close();
            botonSeleccionado(selectedView);
        }

    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///**         ASYNC CLASSES                                                             **///
    ///////////////////////////////////////////////////////////////////////////////////////////
    public class CargarDatosIniciales extends AsyncTask<Void, Void, Void> {
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured on the main thread for the data source opened in
            // doInBackground.
            context = getActivity();
            docalerts.clear();
        }

        @Override
        protected Void doInBackground(Void... args) {
            DocalertsDataSource datasource = new DocalertsDataSource(context);
            datasource.open();
            // Both list references are replaced on the worker thread, and botonSeleccionado reads
            // them in onPostExecute.
            docalerts = datasource.getAllMyDocAlerts();
            especialidades = datasource.getAllEspecsDocAlerts();
            datasource.close();


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Both branches refresh the active tab; an empty alerts list also starts the remote
            // fetch, unless searchingDocalerts shows that one is already running.
            if (docalerts.size() > 0) {
                botonSeleccionado(selectedView);
            } else {
                botonSeleccionado(selectedView);
                try {
                    if (!searchingDocalerts) {
                        new GetUserDoclaerts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                }
            }

            // A screen trace for the tab now shown is sent at the end of every initial load.
            sendTrazaTabs();
        }
    }





}
