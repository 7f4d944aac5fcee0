/*
 * Shows the warnings of an active ingredient (PA) or a medicine as a list, with an optional alert
 * row at the top. onCreate reads the id and the PA flag from the arguments, loads the tracking
 * path of the warnings section and sends a "Creada" screen trace. onResume sends a "Mostrada"
 * trace built from the same fields. onCreateView must run before onActivityCreated, because the
 * latter fills the ListView that onCreateView finds. onActivityCreated then queries
 * EpigrafeDataSource, assembles the rows and attaches an AdvertenciasAdapter.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.medicamentos.EpigrafeDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.Advertencia;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.medicamentos.adapter.AdvertenciasAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EpigrafeAdvertencias extends IdoctusFragment {

    public static final String BUNDLE_ID = "ID";
    public static final String BUNDLE_TITLE = "TITLE";
    public static final String BUNDLE_IS_PA = "IS_PA";

    private ListView listAdvertencias;
    private AdvertenciasAdapter advertenciasAdapter;

    /**
     * Default trace segment, replaced by getPathEpigrafe in onCreate; if that lookup throws, the
     * outer catch skips the trace and this default is kept for onResume.
     */
    private String traza = "/Advertencias";
    private int id = 0;
    private boolean isPa = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = this.getArguments();
            // A missing key yields 0 for the id and false for the flag; null arguments throw here
            // and the outer catch drops the whole creation trace.
            id = bundle.getInt(BUNDLE_ID);
            isPa = bundle.getBoolean(BUNDLE_IS_PA);
            getPathEpigrafe();

            JSONObject jsonObj = new JSONObject();
            String traza2 = "";

            // Traza de ficha de PA o de medicamento
            if (isPa) {
                traza2 = "/PA/Ficha";

                try {
                    jsonObj.put("id_pa", id);
                } catch (JSONException e) {
                }
            } else {
                traza2 = "/Medicamentos/Ficha";


                try {
                    jsonObj.put("id_medicamento", id);
                } catch (JSONException e) {
                }
            }
            // For example, isPa true with traza "/Advertencias" gives
            // "/PA/Ficha/Advertencias/Creada".
            String trazaEnviar = traza2 + traza  + "/Creada";
            sendTrazaScreen(trazaEnviar, jsonObj);
        } catch (Exception e) {
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.advertencias_list, container, false);
        final String title = getArguments().getString(BUNDLE_TITLE);
        setTitleToolbar(title);

        listAdvertencias = (ListView) rootView.findViewById(R.id.lista);
        // El aviso solo se muestra fuera de España
        LinearLayout ll_disclaimer = (LinearLayout) rootView
                .findViewById(R.id.ll_disclaimer);
        // Case-insensitive, so "es" also hides the disclaimer.
        if (SettingsConstants.getCountryUser(getActivity())
                .equalsIgnoreCase("ES")) {
            ll_disclaimer.setVisibility(View.GONE);
        } else {
            ll_disclaimer.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments are read again here, so the list uses the right id even when onCreate
        // failed silently.
        Bundle bundle = this.getArguments();
        id = bundle.getInt(BUNDLE_ID);
        isPa = bundle.getBoolean(BUNDLE_IS_PA);

        ArrayList<Advertencia> listaAdvertencias = new ArrayList<Advertencia>();
        EpigrafeDataSource eDS = new EpigrafeDataSource(getActivity());
        eDS.open();
        ArrayList<Advertencia> listaAd;
        String alerta;

        if (isPa) {
            listaAd = eDS.getAdvertenciasPA(id);
            alerta = eDS.getTextoAlertaPa(id);
        } else {
            listaAd = eDS.getAdvertenciasMedicamento(id);
            alerta = eDS.getTextoAlertaMedicamento(id);
        }
        eDS.close();

        // A non-empty alert text becomes one synthetic row that is placed before all warnings.
        if (alerta.length() > 0) {
            Advertencia ad = new Advertencia();
            ad.setTexto(alerta);
            ad.setCategoria(AdvertenciasAdapter.CATEGORIA_ALERTA);
            ad.setCabeceraLista(AdvertenciasAdapter.CABECERA_ALERTA);

            listaAdvertencias.add(ad);
        }

        if (listaAd.size() > 0) {
            // Only the first warning gets the warnings header. For example, one alert plus three
            // warnings gives four rows: the alert header on row 0 and the warnings header on row
            // 1.
            listaAd.get(0).setCabeceraLista(AdvertenciasAdapter.CABECERA_ADVERTENCIA);
            listaAdvertencias.addAll(listaAd);
        }
        advertenciasAdapter = new AdvertenciasAdapter(getActivity(),
                R.layout.row_advertencia, listaAdvertencias);

        listAdvertencias.setAdapter(advertenciasAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            JSONObject jsonObj = new JSONObject();
            String traza2 = "";

            // Traza de ficha de PA o de medicamento
            if (isPa) {
                traza2 = "/PA/Ficha";

                try {
                    jsonObj.put("id_pa", id);
                } catch (JSONException e) {
                }
            } else {
                traza2 = "/Medicamentos/Ficha";


                try {
                    jsonObj.put("id_medicamento", id);
                } catch (JSONException e) {
                }
            }
            // Same path as in onCreate but ending in "/Mostrada". It is sent on every resume and
            // depends on id, isPa and traza set earlier.
            String trazaEnviar = traza2 + traza + "/Mostrada";
            sendTrazaScreen(trazaEnviar, jsonObj);
        } catch (Exception e) {
        }
    }
    /**
     * Looks up the path of the fixed warnings section Epigrafe.EPI_ADVERTENCIAS, not of this id,
     * using a data source it opens and closes itself.
     */
    private void getPathEpigrafe(){
        EpigrafeDataSource eds = new EpigrafeDataSource(getActivity());
        eds.open();
        this.traza = eds.getEpigrafePath(Epigrafe.EPI_ADVERTENCIAS);
        eds.close();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first so that the menu holds the menu_home entries plus
        // whatever the superclass adds.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
