/*
 * Lists the doc alerts stored locally for the "covid" module and navigates from them. The list is
 * read from DocalertsDataSource on a background AsyncTask while a progress dialog is shown. The
 * fragment then rebuilds its adapter on the main thread with the loaded list. Tapping the search
 * bar opens BuscadorDocalertsFragment, and tapping a row opens DocalertDetailFragment for that
 * alert's id, both through callbackNavigation with module "covid". A banner view is also filled
 * for the listing path.
 */
package com.cymezo.android.apps.idoctus.covid.views.docalerts;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.BuscadorDocalertsFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.docalerts.adapter.DocalertsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Controller del listado de doc alerts
 *
 */
public class DocalertsCovidFragment extends IdoctusFragment {

    protected static final String TAG = "DocalertsCovidFragment";

    private DocalertsAdapter adapter;
    /**
     * Shared between the main thread and the loader task. doInBackground replaces this reference
     * with a new list instead of filling the existing one.
     */
    private List<DocAlert> docAlerts = new ArrayList<>();
    private ListView lista;
    private BannerView banner;
    /**
     * Created by the task's onPreExecute and dismissed in onPostExecute, so it exists only while a
     * load is running.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.index_list, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_3300_titulo_controller));

        TextView hintBuscador = (TextView)view.findViewById(R.id.hint_buscador);
        hintBuscador.setText(R.string.ID_3200_placeholder_buscador);

        LinearLayout llbuscador = (LinearLayout) view.findViewById(R.id.buscador);
        llbuscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));

        LinearLayout linearBuscador = (LinearLayout) view.findViewById(R.id.ll_buscador);
        linearBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The search screen receives only the module name; no current query is passed.
                args.putString("module", "covid");

                Fragment fragment = new BuscadorDocalertsFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);
            }
        });

        lista = (ListView) view.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is rebuilt after loading, so the position indexes the list the user
                // currently sees.
                DocAlert docAlert = adapter.getItem(position);
                Bundle args = new Bundle();
                args.putInt("id", docAlert.getId());
                args.putString("module", "covid");

                //vamos al detalle
                Fragment fragment = new DocalertDetailFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);
            }
        });

        banner = (BannerView)view.findViewById(R.id.banner_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The load runs only when the list is empty. A fragment that already holds alerts, for
        // example when its view is recreated, keeps them without querying again.
        if (docAlerts.size()==0) new CargarDatosIniciales().execute();
        // The adapter is attached at once, possibly with an empty list, so the ListView has an
        // adapter while the background load is still running.
        setAdapter();

        HashMap<String, String> params = new HashMap<>();
        params.put("modulo", "covid");
        // The banner is requested with a listing path and modulo=covid as extra parameters.
        getBanners(banner, "/Docalerts/Listado", params);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setAdapter() {
        // A new adapter is built on every call, wrapping whichever list object docAlerts refers to
        // at that moment.
        adapter = new DocalertsAdapter(getActivity(), R.layout.row_docalert, docAlerts);
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The steps run in AsyncTask order: onPreExecute on the main thread, the database read off it,
     * and onPostExecute back on the main thread.
     */
    public class CargarDatosIniciales extends AsyncTask<Void, Void, Void> {
        private FragmentActivity context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured here on the main thread so the background step can open the
            // data source with it.
            context = getActivity();
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.ID_0000_cargando);
            dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.onBackPressed();
            dialog.show();
            // This empties the list the current adapter already shows, before the reload begins.
            docAlerts.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DocalertsDataSource db = new DocalertsDataSource(context);
            db.open();
            // The query returns a new list for module "covid". The adapter attached earlier still
            // points at the old, now empty list.
            docAlerts = db.getAllDocAlertsModulo("covid");
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is rebuilt only when rows were found. A NullPointerException raised
            // while rebuilding is swallowed. With no results, the emptied list stays on screen.
            if (docAlerts.size() > 0){
                try {
                    setAdapter();
                } catch (NullPointerException ex) {
                }
            }
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // The dialog's window is already gone with its activity.
            }
        }
    }
}
