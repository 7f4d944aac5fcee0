/*
 * Shows the vaccine module's document alerts as a list and lets the user open the search screen or
 * a single alert's detail through callbackNavigation. Both targets receive the module key
 * "modulo_vacunas" in their arguments. onCreateView wires the views. onActivityCreated then starts
 * CargarDatosIniciales when nothing is loaded, binds the adapter and requests banners. The task
 * reads the module's alerts from DocalertsDataSource off the main thread and rebinds the list.
 * When the database returns no alerts, it starts a module synchronisation instead.
 */
package com.cymezo.android.apps.idoctus.vacunas.views.docalerts;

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

import com.cymezo.android.apps.idoctus.vacunas.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.task.SincronizeDocalertsModulo;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.BuscadorDocalertsFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.docalerts.adapter.DocalertsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocalertsVacunasFragment extends IdoctusFragment {

    protected static final String TAG = DocalertsVacunasFragment.class.getSimpleName();

    /**
     * Shared between the adapter and the background task, which clears it and then replaces it
     * with the list read from the database.
     */
    private List<DocAlert> docAlerts = new ArrayList<>();

    private DocalertsAdapter adapter;
    private ListView lista;
    private BannerView banner;
    private ProgressDialog dialog;

    public DocalertsVacunasFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.index_list, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_3300_titulo_controller));

        final TextView hintBuscador = (TextView) rootView.findViewById(R.id.hint_buscador);
        hintBuscador.setText(R.string.ID_3200_placeholder_buscador);

        final LinearLayout fondoBuscador = (LinearLayout) rootView.findViewById(R.id.buscador);
        fondoBuscador.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorVacunasPrimary));

        final LinearLayout buscador = (LinearLayout) rootView.findViewById(R.id.ll_buscador);
        // Tapping the search bar area opens BuscadorDocalertsFragment scoped to the vaccine module
        // rather than filtering this list in place.
        buscador.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("module", "modulo_vacunas");

                Fragment fragment = new BuscadorDocalertsFragment();
                fragment.setArguments(bundle);

                callbackNavigation.loadFragment(fragment);
            }

        });

        lista = (ListView) rootView.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter resolves the tapped position, so only the alert id and module are
                // passed on and DocalertDetailFragment loads the rest itself.
                DocAlert alert = adapter.getItem(position);
                int docalert_id = alert.getId();

                Bundle bundle = new Bundle();
                bundle.putInt("id", docalert_id);
                bundle.putString("module", "modulo_vacunas");

                Fragment fragment = new DocalertDetailFragment();
                fragment.setArguments(bundle);

                callbackNavigation.loadFragment(fragment);
            }
        });

        banner = (BannerView) rootView.findViewById(R.id.banner_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Loading runs only while the list is empty, so a view recreated on the same fragment
        // instance reuses the alerts already held in memory.
        if (docAlerts.size() == 0) new CargarDatosIniciales().execute();

        // Binds the current, possibly empty, list at once. The task rebinds it later because
        // doInBackground swaps in a different list object.
        setAdapter();

        HashMap<String, String> extras = new HashMap<>();
        extras.put("modulo", "modulo_vacunas");

        // Banners are requested for the "/Docalerts/Listado" slot, with the module passed as an
        // extra.
        getBanners(banner, "/Docalerts/Listado", extras);

    }

    /* ------------------------------------------------------------------------ */
    /* Menus
    /* ------------------------------------------------------------------------ */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first keeps items added by the activity or earlier fragments from piling up
        // alongside menu_home.
        menu.clear();

        inflater.inflate(R.menu.menu_home, menu);

        //Call super :
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds a new adapter over whatever list docAlerts refers to now. This is needed after each
     * reassignment, since an older adapter keeps pointing at the replaced list.
     */
    private void setAdapter() {
        adapter = new DocalertsAdapter(getActivity(), R.layout.row_docalert, docAlerts);
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class CargarDatosIniciales extends AsyncTask<Void, Void, Void> {

        private FragmentActivity context;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            context = getActivity();
            // The dialog is stored in the fragment field so that onPostExecute can dismiss it.
            dialog = new ProgressDialog(context);
            dialog.setTitle(R.string.ID_0000_cargando);
            dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.onBackPressed();
            dialog.show();

            // Clearing on the main thread empties the list the bound adapter is still showing
            // before the background read starts.
            docAlerts.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {

            DocalertsDataSource controller = new DocalertsDataSource(context);
            controller.open();

            // Replaces the reference instead of filling the existing list, so the bound adapter
            // does not see these rows until setAdapter runs.
            docAlerts = controller.getAllDocAlertsModulo("modulo_vacunas");

            controller.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            // A non-empty result is shown directly. An empty one means the local database has no
            // alerts for the module, so a synchronisation is started on the thread pool.
            if (docAlerts.size() > 0) {
                try {
                    setAdapter();
                }catch (NullPointerException e) {

                }
            } else {
                try {
                    new SincronizeDocalertsModulo(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "modulo_vacunas");
                } catch (Exception e) {

                }
            }

            try {
                // The dialog is dismissed on both branches, including after a sync is merely
                // started.
                if (dialog.isShowing()) dialog.dismiss();
            } catch (Exception e) {

            }

        }

    }

}
