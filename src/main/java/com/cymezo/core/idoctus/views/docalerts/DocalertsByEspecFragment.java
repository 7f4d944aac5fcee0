/*
 * Shows the alerts of one specialty in a list. The specialty id and an optional title come from
 * the fragment arguments. In onActivityCreated the list is bound to an adapter at once, and a
 * CargarDatosIniciales task is started if nothing is loaded yet; that task queries
 * DocalertsDataSource.getDocAlertsByEspec in the background under a progress dialog, then rebinds
 * the adapter. Clicking a row hands a DocalertDetailFragment to callbackNavigation. onCreateView
 * must run before onActivityCreated, because setAdapter uses the ListView that it finds.
 */
package com.cymezo.core.idoctus.views.docalerts;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.adapter.DocalertsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocalertsByEspecFragment extends IdoctusFragment {

    protected static final String TAG = "DocalertsByEspecFragment";
    /**
     * Shared with the inner task: onPreExecute creates and shows it, and onPostExecute dismisses
     * it.
     */
    private ProgressDialog dialog;

    /**
     * The background query replaces this reference rather than filling it, so an adapter built
     * earlier still holds the old list until setAdapter runs again.
     */
    private List<DocAlert> docAlerts = new ArrayList<>();
    private DocalertsAdapter adapter;
    private ListView lista;
    private BannerView banner;
    /**
     * getInt returns 0 when the "id" argument is missing, so the query then runs with 0.
     */
    private int idEspec = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.index_list, container, false);

        // getArguments() must not be null here; DocalertsListFragment always sets "id" and "title"
        // before loading this fragment.
        idEspec = this.getArguments().getInt("id");

        // A caller that leaves out "title" gets the generic title string resource.
        setTitleToolbar(this.getArguments().getString("title", getResources().getString(R.string.ID_3300_titulo_controller)));
        ((TextView) view.findViewById(R.id.hint_buscador)).setText(R.string.ID_3200_placeholder_buscador);
        ((LinearLayout) view.findViewById(R.id.ll_buscador)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigation.goIdoctusBuscadorActivity("/Docalerts", 2);
            }
        });

        lista = (ListView) view.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter installed by the latest setAdapter call, which
                // onActivityCreated sets before any click can arrive.
                DocAlert item = adapter.getItem(position);

                Bundle args = new Bundle();
                args.putInt("id", item.getId());

                Fragment fragment = new DocalertDetailFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);

            }
        });

        //Banner
        banner = (BannerView) view.findViewById(R.id.banner_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment object keeps docAlerts when its view is recreated, for example when coming
        // back from the detail fragment, so a second load is skipped once rows exist.
        if (docAlerts.size() == 0) {
            // Plain execute() queues the task on AsyncTask's serial executor.
            new CargarDatosIniciales().execute();
        }
        // Binds the current list straight away, empty on the first pass, so the ListView has an
        // adapter before the task ends.
        setAdapter();

        HashMap<String, String> params = new HashMap<>();
        params.put("id_especialidad", String.valueOf(idEspec));
        // Unlike the full list screen, the banner request carries the specialty id as
        // "id_especialidad".
        getBanners(this.banner, "/Docalerts/Listado", params);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Borramos el actionbar de la vista previa (si lo hubiera)
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A new adapter is built on every call because the background task swaps the docAlerts
     * reference; notifyDataSetChanged then redraws the rows.
     */
    private void setAdapter() {
        this.adapter = new DocalertsAdapter(getActivity(), R.layout.row_docalert, docAlerts);
        lista.setAdapter(this.adapter);
        adapter.notifyDataSetChanged();
    }


    public class CargarDatosIniciales extends AsyncTask<Void, Void, Void> {
        private FragmentActivity context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured on the main thread so that doInBackground can open the data
            // source with it.
            context = getActivity();
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.ID_0000_cargando);
            dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.onBackPressed();
            dialog.show();
            // Clearing empties the list that the adapter set in onActivityCreated is showing,
            // before the new rows arrive.
            docAlerts.clear();
        }

        @Override
        protected Void doInBackground(Void... args) {
            DocalertsDataSource datasource = new DocalertsDataSource(context);
            datasource.open();
            // Assigned on the worker thread and read in onPostExecute on the main thread, after
            // doInBackground has returned.
            docAlerts = datasource.getDocAlertsByEspec(idEspec);
            datasource.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With zero rows the adapter is not rebuilt, so the list stays bound to the empty list
            // from onActivityCreated.
            if (docAlerts.size() > 0) {
                try {
                    setAdapter();
                } catch (NullPointerException e) {
                }
            }
            // Dismissal runs whatever the query returned, and any exception it throws is swallowed
            // so the task ends quietly.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }


}
