/*
 * Shows the user's knowledge centers as a list split into a "my centers" section and an "other
 * centers" section, and routes each tap to an in-app module, the browser or an external app.
 * onCreateView starts a background sync, inflates the list and wires the click handler. onResume
 * fills appsList from the local database through loadData and setHeaders, but only while appsList
 * is empty, and then binds a new KcsAdapter to it on every resume. Header rows are Apps objects
 * with the header flag set, stored in the same appsList, so a tapped position indexes the same
 * list the fragment built.
 */
package com.cymezo.android.apps.id2.ui.appskcs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.common.SincronizeApps;
import com.cymezo.android.apps.id2.model.db.appskcs.AppsDataSource;
import com.cymezo.android.apps.id2.model.entities.appskcs.Apps;
import com.cymezo.android.apps.id2.ui.appskcs.adapter.KcsAdapter;
import com.cymezo.android.apps.idoctus.vacunas.VacunasPreferences;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.user.ItemLoginCodigos;
import com.cymezo.core.idoctus.model.entities.user.Zona;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppskcsListFragment extends IdoctusFragment {

    protected static final String TAG = "AppskcsListFragment";
    private BannerView banner;

    private KcsAdapter adapter;

    private ListView lista;
    /**
     * Kept as a field so it survives across resumes; the adapter holds a reference to this same
     * list rather than a copy.
     */
    private ArrayList<Apps> appsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        try {
            // The thread pool executor lets the sync run in parallel with other AsyncTasks instead
            // of waiting on the default serial executor; a failure to start it is swallowed so the
            // list still builds.
            SincronizeApps sa = new SincronizeApps(getActivity());
            sa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {

        }

        View rootView = inflater.inflate(R.layout.appskcs_view, container,
                false);

        setTitleToolbar(getResources().getString(R.string.ID_4500_titulo_controller));
        lista = (ListView) rootView.findViewById(R.id.list_apps);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position,
                                    long id) {

                // Read through the adapter, which indexes the same appsList, so the position
                // matches what is drawn, header rows included.
                Apps item = AppskcsListFragment.this.adapter.getItem(position);

                try {

                    // Análisis de los knowledge centers
                    if (item.getTitle().toLowerCase().contains("faes")) {
                        sendTrazaEvent("/Home/ListadoKnowledgeCenters/FaesFarma/Click", null);
                    }
                    // The constant comes first so an item with a null zone gives false instead of
                    // throwing.
                    if ("kc_lilly".equals(item.getZona())) {
                        sendTrazaEvent("/Home/ListadoKnowledgeCenters/LillyAR/Click", null);
                    }

                    // A lowercased copy is used so the scheme checks ignore case. The original
                    // string is what gets opened or navigated.
                    String link = item.getLink();
                    String linkLower = link.toLowerCase();

                    // Links with the app's own scheme are dispatched by the item's zone; all other
                    // links are dispatched by their prefix.
                    if (linkLower.startsWith("idoctus://")) {

                        String zona = "";

                        // Gated zones open only when the stored access code is exactly 1;
                        // otherwise the zone's own text is shown, or the generic no-access message
                        // when that text is empty.
                        if (item.getZona().equals("aaos")) {
                            // Comprobamos si tenemos accesoa la zona
                            zona = "aaos";
                            if (SettingsConstants.getAccesoZonaCodigo(getActivity(), zona) == 1) {
                                callbackNavigation.loadAccion(link, null);
                            } else {
                                String textoZona = SettingsConstants.getTextoZona(getActivity(), zona);
                                if (textoZona.equals("")) {
                                    Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                                } else {
                                    Utils.alerta(textoZona, getActivity());
                                }
                            }

                        } else if (item.getZona().equals("manejo_vih")) {
                            // Comprobamos si tenemos accesoa la zona
                            zona = "manejo_vih";
                            if (SettingsConstants.getAccesoZonaCodigo(getActivity(), zona) == 1) {
                                // This zone goes through urlInternaNewType with an empty Bundle,
                                // not through loadAccion like aaos.
                                urlInternaNewType(callbackNavigation, link, new Bundle());
                            } else {
                                String textoZona = SettingsConstants.getTextoZona(getActivity(), zona);
                                if (textoZona.equals("")) {
                                    Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                                } else {
                                    Utils.alerta(textoZona, getActivity());
                                }
                            }

                        } else if (item.getZona().equals("acne")) {

                            // Comprobamos si tenemos accesoa la zona
                            zona = "acne";
                            if (SettingsConstants.getAccesoZonaCodigo(getActivity(), zona) == 1) {

                                navigation.goModuloAcneActivity();
                            } else {
                                String textoZona = SettingsConstants.getTextoZona(getActivity(), zona);
                                if (textoZona.equals("")) {
                                    Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                                } else {
                                    Utils.alerta(textoZona, getActivity());
                                }
                            }

                        } else if (item.getZona().equals("modulo_vacunas")) {

                            // Comprobamos si el módulo está habilitado
                            zona = "modulo_vacunas";
                            // Vaccines are gated by the module-enabled flag rather than by the
                            // zone access code, but the refusal message still comes from the zone
                            // text.
                            VacunasPreferences vacunasPreferences = new VacunasPreferences();

                            if (vacunasPreferences.isModuleEnabled(getActivity())) {
                                navigation.goModuloVacunasActivity();
                            } else {
                                String textoZona = SettingsConstants.getTextoZona(getActivity(), zona);
                                if (textoZona.equals("")) {
                                    Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, getActivity());
                                } else {
                                    Utils.alerta(textoZona, getActivity());
                                }
                            }

                        } else if (item.getZona().equals("gtam")) {
                            // This zone opens with no access check.
                            navigation.goModuloGtamActivity();
                        } else {
                            String url = link.replaceAll("(?i)openurl", "openUrl");
                            callbackNavigation.loadAccion(url, null);
                        }



                    } else if (linkLower.startsWith("http")) {
                        // Si es una direccion web la abrimos en el navegador
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The original link is parsed, not the lowercased copy, so case-sensitive
                        // paths and queries stay intact; the "http" prefix also matches "https".
                        i.setData(Uri.parse(link));
                        startActivity(i);
                    } else {
                        // Any other link is treated as an app identifier; the trace records
                        // "Apertura" or "Store" depending on whether the app is installed when
                        // checked, after the open attempt.
                        Utils.openAPP(getActivity(), link);
                        if (Utils.appIsInstalled(getActivity(), link)) {
                            sendTrazaEvent("/Evento/Apertura/" + link, null);
                        } else {
                            sendTrazaEvent("/Evento/Store/" + link, null);
                        }

                    }

                } catch (Exception e) {
                }
            }
        });

        // Stored because the banner request is made later, in onActivityCreated.
        banner = (BannerView) rootView.findViewById(R.id.banner_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getBanners(banner, "/KnowledgeCenters/Listado", null);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading once keeps the database read and the "Visto" analytics in setHeaders from
        // repeating on every resume.
        if (appsList.size() == 0) {
            loadData();
        }

        setAdapter();
    }

    private void loadData() {
        AppsDataSource datasource = new AppsDataSource(getActivity());
        // The data source is opened just for this single query and closed before the rows are
        // grouped.
        datasource.open();
        ArrayList<Apps> list = datasource.getAllApps();
        datasource.close();
        setHeaders(list);
    }



    /**
     * Toca dividir los Apps en Cabeceras : Mis centros y otros centros.
     * En otros centros solo incluimos los visible = 1.
     */
    private void setHeaders(final ArrayList<Apps> list) {

        // Cleared first so a rebuild does not append a second copy of the sections.
        appsList.clear();

        ArrayList<Apps> misApps = new ArrayList<Apps>();
        ArrayList<Apps> otrosApps = new ArrayList<Apps>();

        //Cogemos los códigos
        String patrocinadores = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE)
                .getString("patrocinadores", "");
        // If the preference is missing or is not valid JSON, the default-constructed codes are
        // used.
        ItemLoginCodigos codigos = new ItemLoginCodigos();
        try {
            JSONObject obj = new JSONObject(patrocinadores);
            codigos = new ItemLoginCodigos(obj);
        } catch (JSONException e) {
        }
        ArrayList<Zona> mis_zonas = codigos.getMzonas();

        // Primero asignamos los mis centros
        for (int j = 0; j < mis_zonas.size(); j++) {
            Zona z = mis_zonas.get(j);

            for (int i = 0; i < list.size(); i++) {
                String zona = list.get(i).getZona();

                // Only the first app whose zone matches is considered; the break runs whether or
                // not access is 1, so an app in a denied zone is skipped here and may still appear
                // under other centers if it is visible.
                if (z.getName().equals(zona)) {
                    if (z.getAcceso() == 1) {
                        // Análisis
                        Apps apps = list.get(i);

                        if (apps.getTitle().toLowerCase().contains("faes")) {
                            sendTrazaEvent("/Home/ListadoKnowledgeCenters/FaesFarma/Visto", null);
                        }
                        if ("kc_lilly".equals(apps.getZona())) {
                            sendTrazaEvent("/Home/ListadoKnowledgeCenters/LillyAR/Visto", null);
                        }

                        misApps.add(list.get(i));

                    }
                    break;
                }
            }
        }

        // Ahora, los de otros centros son el resto, solo incluiremos
        // visible=1
        if (misApps.size() > 0) {
            // For each app, scans misApps and stops at a matching id; an app is added only when
            // the scan reaches the last entry without a match and the app is visible. With misApps
            // ids [3, 7], a visible app 5 fails at j=0, reaches j=1 and is added; app 7 matches at
            // j=1 and breaks before the add check.
            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i).getId();
                for (int j = 0; j < misApps.size(); j++) {

                    if (id == misApps.get(j).getId()) {
                        break;
                    }

                    if ((j == misApps.size() - 1) && (list.get(i).getVisible() == 1)) {
                        otrosApps.add(list.get(i));
                    }
                }
            }
        } else {

            // With no own centers, every visible app is listed under other centers.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getVisible() == 1) {
                    otrosApps.add(list.get(i));
                }
            }
        }

        // Ahora cabecera mis apps:
        if (misApps.size() > 0) {
            // A header row is an Apps with only the flag and title set; each section and its
            // header are added only when the section is not empty.
            Apps cabecera = new Apps();
            cabecera.setIsCabecera(true);
            cabecera.setTitle(getResources().getString(R.string.ID_4500_mis_centros));
            appsList.add(cabecera);
            appsList.addAll(misApps);
        }

        // Ahora cabecera otros apps:
        if (otrosApps.size() > 0) {

            Apps cabecera = new Apps();
            cabecera.setIsCabecera(true);
            cabecera.setTitle(getResources().getString(R.string.ID_4500_otros_centros));
            appsList.add(cabecera);
            appsList.addAll(otrosApps);
        }

    }

    private void setAdapter() {
        // A new adapter is built on each resume, but it wraps the same appsList instance.
        adapter = new KcsAdapter(getActivity(), R.layout.row_apps, appsList);


        lista.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the entries from menu_home, whatever was already in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
