/*
 * Lists the commercial presentations of one entity, whose id and kind (active ingredient, medicine
 * or ingredient combination) arrive as fragment arguments. onActivityCreated starts an AsyncTask
 * that shows a blocking progress dialog and runs the kind-specific database query on a worker
 * thread, filling searchList. Back on the UI thread it builds a PresentacionesAdapter and shows or
 * hides the empty view. Country code "MX" switches both the header shown and the query variant
 * used. Tapping a row opens PresentacionDetailLatam with the Medicamento and the host activity's
 * module, and screen traces are sent on creation and on each resume.
 */
package com.cymezo.core.idoctus.views.presentaciones.latam;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.db.presentaciones.PresentacionesDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.tools.OnBackPressedListener;
import com.cymezo.core.idoctus.views.presentaciones.adapter.PresentacionesAdapter;

import java.util.ArrayList;

public class PresentacionesLatamFragment extends IdoctusFragment implements OnBackPressedListener {

    protected static final String TAG = "PresentacionesLatamFragment";
    private ProgressDialog progressDialog;
    /**
     * Holds the running load so onDestroyView can cancel it.
     */
    private loadDataTask loadDataTask;

    private PresentacionesAdapter adapter;
    private ListView lista;
    private LinearLayout noResults;

    /**
     * Lista con los resultados a mostrar
     */
    private ArrayList<Medicamento> searchList = new ArrayList<>();

    /**
     * Id de la entidad que llama a esta vista
     */
    private int entityId = 0;

    /**
     * Tipo de entidad llamante
     */
    public static final int TIPO_PA = 0;
    public static final int TIPO_MED = 1;
    /**
     * Allowed values of the "tipo" argument. Any other value runs no query and leaves searchList
     * empty, so the no-results view is shown.
     */
    public static final int TIPO_COMBI = 8; //Combinaciones pas


    private int tipo = TIPO_PA;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here. Missing keys default to 0, so an absent "tipo" means
        // TIPO_PA.
        entityId = getArguments().getInt("id", 0);
        tipo = getArguments().getInt("tipo", 0);
        // Sent after tipo and entityId are read, because sendTraza uses both to build the path and
        // variable.
        sendTraza("/Creada");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        setHasOptionsMenu(true); //Habilita el uso de menu para este fragmento. La lógica de actions con esta activity no cambian.

        setTitleToolbar(getResources().getString(R.string.ID_2100_presentaciones));

        View rootView = inflater.inflate(R.layout.presentaciones_latam, container, false);
        entityId = getArguments().getInt("id", 0);
        tipo = getArguments().getInt("tipo", 0);

        lista = (ListView) rootView.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is only created when the load finishes. Before that the list has no
                // rows, so no click reaches here while the adapter is null.
                Medicamento med = adapter.getItem(position);

                Intent intent = new Intent(getActivity(), PresentacionDetailLatam.class);
                // PresentacionDetailLatam reads this as a parcelable extra under "medicamento",
                // and reads the module under "modulo".
                intent.putExtra("medicamento", med);
                // The host activity must be an IdoctusActivity, otherwise this cast throws
                // ClassCastException.
                IdoctusActivity mainactivity = (IdoctusActivity) getActivity();
                intent.putExtra("modulo", mainactivity.getModulo());
                startActivity(intent);
            }
        });

        noResults = (LinearLayout) rootView.findViewById(R.id.no_results);

        String countryCode = SettingsConstants.getCountryUser(getActivity());
        // Mexico shows its own header, matching the Mexico row layout with its type column; other
        // countries show the generic header.
        if(countryCode.equals("MX")) {
            rootView.findViewById(R.id.cabecera_latam).setVisibility(View.GONE);
            rootView.findViewById(R.id.cabecera_mx).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.cabecera_latam).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cabecera_mx).setVisibility(View.GONE);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new task is created each time this runs, replacing the reference so that onDestroyView
        // cancels the latest one.
        loadDataTask = new loadDataTask();
        loadDataTask.execute();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the view goes ends without onPostExecute, and its dialog
        // goes with the view.
        loadDataTask.cancel(false);
        // Guarded because the dialog exists only after onPreExecute, and onPostExecute may already
        // have dismissed it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendTraza("/Mostrada");
    }

    private void sendTraza(String name) {
        // The active-ingredient path with key "id" is kept only when tipo matches none of the
        // three constants.
        String path="/PA/Presentaciones y precios/Comerciales/";
        String varName="id";

        if (tipo == TIPO_PA) {
            path="/PA/Presentaciones y precios/Comerciales/";
            varName="id_pa";
        } else if(tipo == TIPO_MED) {
            path="/Medicamentos/Presentaciones/Presentaciones comerciales/";
            varName="id_medicamento";
        } else if(tipo == TIPO_COMBI) {
            path="/Combinaci\u00f3nPas/Ficha/Presentaciones y precios/Comerciales/";
            varName="id_combinacion";
        }

        try {
            // Any exception from storing the id in the shared variables is ignored, so the screen
            // trace is still sent.
            variables.put(varName, entityId);
        } catch (Exception e) {
            //nothing
        }
        // The path and name are joined as they are. For example, TIPO_MED on resume sends
        // "/Medicamentos/Presentaciones/Presentaciones comerciales/" followed by "/Mostrada".
        sendTrazaScreen(path+name, variables);
    }



    @Override
    public boolean onBackPressed() {
        // Returns true when an overlay was open and has been removed, consuming the back press;
        // false leaves back handling to the caller.
        if (alertDialog != null) {
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
            return true;
        }
        return false;
    }

    /**
     * Recoge los datos de BD
     */
    private void loadDataPA() {
        //Bucar en la lista los medicamentos que tengan id el buscado
        PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
        // Each loader runs on the background thread from doInBackground, opening its data source
        // and closing it once the list is fetched.
        datasource.open();

        String countryCode = SettingsConstants.getCountryUser(getActivity());
        if(countryCode.equals("MX")) {
            // Here entityId is an active-ingredient id.
            searchList = datasource.getMedicamentosByIdPAMx(entityId);
        }else{
            searchList = datasource.getMedicamentosByIdPA(entityId);
        }

        datasource.close();
    }

    /**
     * Resolves entityId to a medicine first, then lists presentations matched by that medicine's
     * name rather than by id.
     */
    private void loadDataMedicamento() {
        //Bucar en la lista los medicamentos que tengan id el buscado
        MedicamentDataSource datasource_medicament = new MedicamentDataSource(getActivity());
        datasource_medicament.open();
        Medicamento medicamentoInfo = datasource_medicament.getMedicamentById(entityId);

        PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
        datasource.open();

        String countryCode = SettingsConstants.getCountryUser(getActivity());
        if(countryCode.equals("MX")) {
            searchList = datasource.getMedicamentosByNombreMedicamentoMX(medicamentoInfo.getName());
        }else{
            searchList = datasource.getMedicamentosByNombreMedicamento(medicamentoInfo.getName());
        }

        datasource.close();
        // Both sources stay open until the name query is done, then close in reverse order of
        // opening.
        datasource_medicament.close();
    }

    /**
     * Here entityId is a combination id.
     */
    private void loadDataCombinacionPA() {
        //Bucar en la lista los medicamentos que tengan id en presentacion_combinacion_pa que corresponde a la combinacion pas seleccionada
        PresentacionesDataSource datasource = new PresentacionesDataSource(getActivity());
        datasource.open();

        String countryCode = SettingsConstants.getCountryUser(getActivity());
        if(countryCode.equals("MX")) {
            searchList = datasource.getPresentacionesFromCombinacionPAsMX(entityId);
        }else{
            searchList = datasource.getPresentacionesFromCombinacionPAsLatam(entityId);
        }

        datasource.close();
    }

    private void setAdapterFinder() {
        //Asignarlos al adaptador
        adapter = new PresentacionesAdapter(getActivity(), R.layout.row, searchList, false);
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The no-results view shows only when the query returned an empty list.
        if (searchList.size() > 0) {
            noResults.setVisibility(View.GONE);
        } else {
            noResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread. As a result the dialog and views are touched only on the UI thread, while the query
     * writes searchList in the background.
     */
    private class loadDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(
                    getActivity(),
                    "",
                    getResources().getString(R.string.ID_0000_cargando));
            // Back cannot dismiss the dialog, so the user waits until onPostExecute or
            // onDestroyView closes it.
            progressDialog.setCancelable(false);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (tipo == TIPO_PA) {
                loadDataPA();
            } else if(tipo == TIPO_MED) {
                loadDataMedicamento();
            } else if(tipo == TIPO_COMBI) {
                loadDataCombinacionPA();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // AsyncTask skips onPostExecute after cancel, so a load cancelled in onDestroyView
            // never reaches this line to bind lista and noResults.
            setAdapterFinder();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only the home menu is shown for this fragment.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
