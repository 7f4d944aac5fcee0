/*
 * Builds the detail screen for one active ingredient whose id arrives in the fragment arguments.
 * onCreateView loads the ingredient record, onResume fills a flat row list (a header row, then
 * item rows, for each section) and a click on an item row opens the matching index or medicine
 * screen. The ingredient loaded by getPA is shared state that every later step reads, so it must
 * be in place before onResume and the options menu run. The favourite button in the toolbar reads
 * the stored mark when the menu is built, then toggles it in the local database, in analytics and
 * on the remote bookmark service.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.PrincipioActivoDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentDetail;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.indice.PaMedListFragment;
import com.cymezo.core.idoctus.views.medicamentos.adapter.FichaDorsoAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pantalla de ficha de un principio activo. Lista con sus clasificaciones y sus medicamentos asociados.
 */
public class FichaDorsoPA extends IdoctusFragment {

    private ListView lista;
    /**
     * Set by getPA in onCreateView; each section builder, the click handler and the favourite
     * logic read its id or name.
     */
    private PrincipioActivo pa;
    private int paId = 0;
    /**
     * Rows shown by the list, in display order. The click handler indexes it by the clicked
     * position, so it must be the same list handed to the adapter. It survives view recreation,
     * which is why onResume only fills it when it is empty.
     */
    private ArrayList<MedicamentDetail> listGeneral = new ArrayList<MedicamentDetail>();
    /**
     * Cached favourite state, set when the menu is built and flipped on each toggle so the next
     * tap knows which way to go.
     */
    private boolean isFav = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id must be read before setVariables runs, since that method copies it into the
        // inherited variables object under id_pa; a missing argument gives 0.
        paId = getArguments().getInt("id");
        setVariables();
        super.onCreate(savedInstanceState);

    }

    private void setVariables
            () {

        // A JSONException here is swallowed, leaving id_pa absent.
        try {
            variables.put("id_pa", paId);
        } catch (JSONException ignored) {}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment supply the favourites menu through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        paId = getArguments().getInt("id");

        View rootView = inflater.inflate(R.layout.ficha_dorso, container, false);
        // Loads pa before the title is set, because the title line reads its name.
        getPA();

        setTitleToolbar(pa.getNombre());

        lista = (ListView) rootView.findViewById(R.id.lista);

        lista.setOnItemClickListener(clickLista);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Builds rows only the first time. When the user returns to this screen the kept list is
        // reused; rebuilding it would append every section again, since getDataPA only adds.
        if (listGeneral.size() == 0) {

            getDataPA();
        }

        // A new adapter is attached on every resume, backed by the same listGeneral.
        FichaDorsoAdapter adapter = new FichaDorsoAdapter(getActivity(), R.layout.row_epigrafe, listGeneral);
        lista.setAdapter(adapter);
    }

    /**
     * Obtenemos el principio activo a partir de su id
     */

    private void getPA() {

        // Opens the data source for this single lookup and closes it straight after; every data
        // source in this class follows the same open, query, close pattern.
        PrincipioActivoDataSource datasource = new PrincipioActivoDataSource(getActivity());
        datasource.open();
        pa = datasource.getPrincipioActivoById(paId);
        datasource.close();

    }

    /**
     * Appends the sections in a fixed order: ATC, pharmacological activity, commercial names,
     * generics. For example, with two activity classes, three commercial names and generics
     * available in ES, it adds 2 + 3 + 4 + 2 = 11 rows.
     */
    private void getDataPA() {


        ArrayList<MedicamentDetail> clasATC = getClasificacionATC();
        ArrayList<MedicamentDetail> espAF = getClasificacionEspAF();
        ArrayList<MedicamentDetail> nomCom = getNombresComerciales();
        ArrayList<MedicamentDetail> gen = getGenerico();

        // The null and size checks skip empty sections; only the commercial-name and generic
        // builders can return an empty list, since the first two always add a header and one row.
        if (clasATC != null && clasATC.size() > 0) {
            listGeneral.addAll(clasATC);
        }
        if (espAF != null && espAF.size() > 0) {
            listGeneral.addAll(espAF);
        }
        if (nomCom != null && nomCom.size() > 0) {
            listGeneral.addAll(nomCom);
        }
        if (gen != null && gen.size() > 0) {
            listGeneral.addAll(gen);
        }

    }

    private ArrayList<MedicamentDetail> getClasificacionATC() {

        ArrayList<MedicamentDetail> listaATC = new ArrayList<MedicamentDetail>();

        IndiceNavegacionDataSource indice = new IndiceNavegacionDataSource(getActivity());
        indice.open();
        // A null result means no ATC entry for this ingredient and selects the placeholder branch
        // below.
        NavigationIndex atc = indice.getATCIndexbyPaId(pa.getId(), 0);
        indice.close();
        // CLASIFICACION ATC
        if (atc != null) {

            MedicamentDetail itemCab = new MedicamentDetail();
            itemCab.setIsCabecera(true);
            itemCab.setCabecera(getResources().getString(R.string.ID_2200_clasificacion_atc));

            listaATC.add(itemCab);

            MedicamentDetail itemMed = new MedicamentDetail();
            // Shows the name with the code in brackets, and keeps the parent and code so a click
            // can open that ATC level.
            itemMed.setTexto(atc.getName() + " (" + atc.getId() + ")");
            itemMed.setTipo("atc");
            itemMed.setIdParent(atc.getParent_id());
            itemMed.setIdATC(atc.getId());
            itemMed.setIsCabecera(false);

            listaATC.add(itemMed);
        } else {

            MedicamentDetail itemCab = new MedicamentDetail();
            itemCab.setIsCabecera(true);
            itemCab.setCabecera(getResources().getString(R.string.ID_2200_clasificacion_atc));

            listaATC.add(itemCab);

            MedicamentDetail itemMed = new MedicamentDetail();
            itemMed.setTexto(getResources().getString(R.string.ID_2200_sin_clasificacion_atc));
            itemMed.setTipo("atc");
            // This placeholder never sets an ATC id; the click handler only navigates when that id
            // is not null.
            itemMed.setIdParent("");
            itemMed.setIsCabecera(false);

            listaATC.add(itemMed);
        }

        return listaATC;
    }


    private ArrayList<MedicamentDetail> getClasificacionEspAF() {

        ArrayList<MedicamentDetail> listaEspAF = new ArrayList<MedicamentDetail>();

        // The query takes a list, so the single ingredient is wrapped in one.
        List<PrincipioActivo> listaPas = new ArrayList<PrincipioActivo>();
        listaPas.add(pa);

        IndiceNavegacionDataSource indice = new IndiceNavegacionDataSource(getActivity());
        indice.open();
        List<NavigationIndex> indi = indice.getActividadFarmabyPas(listaPas);
        indice.close();

        // CLASIFICACION ESP AF
        if (indi.size() > 0) {
            MedicamentDetail itemMed;
            // cont is 0 only on the first pass, so the section header is added once, just before
            // the first item.
            int cont = 0;
            for (NavigationIndex i : indi) {
                itemMed = new MedicamentDetail();

                if (cont == 0) {
                    MedicamentDetail itemCab = new MedicamentDetail();
                    itemCab.setIsCabecera(true);
                    itemCab.setCabecera(getResources().getString(R.string.ID_2200_clasificaciones_actividad_farmacologica));
                    listaEspAF.add(itemCab);
                }

                itemMed.setTexto(i.getName());
                itemMed.setTipo("categoria");
                // Activity rows need a non-empty parent, because the click handler ignores
                // category rows whose parent is empty; the placeholder below sets it empty, so
                // taps on it are ignored.
                itemMed.setIdParent("xx");
                itemMed.setIdATC(i.getId());
                itemMed.setIsCabecera(false);
                cont++;
                listaEspAF.add(itemMed);

            }
        } else {

            MedicamentDetail itemCab = new MedicamentDetail();
            itemCab.setIsCabecera(true);
            itemCab.setCabecera(getResources().getString(R.string.ID_2200_clasificaciones_actividad_farmacologica));
            listaEspAF.add(itemCab);

            MedicamentDetail itemMed = new MedicamentDetail();
            itemMed.setTexto(getResources().getString(R.string.ID_2200_sin_actividad_farmacologica));
            itemMed.setTipo("categoria");
            itemMed.setIdParent("");
            itemMed.setIsCabecera(false);

            listaEspAF.add(itemMed);
        }

        return listaEspAF;
    }


    private ArrayList<MedicamentDetail> getNombresComerciales() {

        ArrayList<MedicamentDetail> listaNomC = new ArrayList<MedicamentDetail>();


        MedicamentDataSource med = new MedicamentDataSource(getActivity());
        med.open();
        // With no commercial medicines the loop never runs and the whole section, header included,
        // is left out.
        List<Medicamento> medi = med.getCommercialMedicamentsByPaId(pa.getId());
        med.close();

        int cont = 0;
        MedicamentDetail itemMed;
        for (Medicamento m : medi) {
            itemMed = new MedicamentDetail();

            if (cont == 0) {
                MedicamentDetail itemCab = new MedicamentDetail();
                itemCab.setIsCabecera(true);
                itemCab.setCabecera(getResources().getString(R.string.ID_2200_nombres_comerciales));
                listaNomC.add(itemCab);
            }


            itemMed.setTexto(m.getName());
            itemMed.setTipo("medicamento");
            itemMed.setId(m.getId());
            itemMed.setIsCabecera(false);
            cont++;

            listaNomC.add(itemMed);
        }


        return listaNomC;
    }

    /**
     * Builds the generics section only when the user's country setting equals ES, ignoring case,
     * and the ingredient has generics; otherwise it returns an empty list.
     */
    private ArrayList<MedicamentDetail> getGenerico() {

        ArrayList<MedicamentDetail> list = new ArrayList<MedicamentDetail>();

        // genericos
        if (SettingsConstants.getCountryUser(getActivity()).equalsIgnoreCase("ES")) {

            PrincipioActivoDataSource pact = new PrincipioActivoDataSource(getActivity());
            pact.open();
            boolean tieneGenericos = pact.paHasGenericos(pa.getId());
            pact.close();

            if (tieneGenericos) {
                MedicamentDetail itemCab = new MedicamentDetail();
                itemCab.setIsCabecera(true);
                itemCab.setCabecera(getResources().getString(R.string.ID_2200_disponibilidad_genericos));
                list.add(itemCab);

                MedicamentDetail itemMed = new MedicamentDetail();
                itemMed.setTipo("generico");
                itemMed.setId(pa.getId());
                // The row text is the fixed literal "Si"; its type generico matches none of the
                // click handler's branches, so tapping it does nothing.
                itemMed.setTexto("Si");
                itemMed.setIsCabecera(false);

                list.add(itemMed);
            }

        }
        return list;
    }


    /**
     * Branches on the row's tipo and ignores header rows and rows of other types. Each navigation
     * is followed by a screen trace carrying the ingredient id and the target id.
     */
    private ListView.OnItemClickListener clickLista = new ListView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!listGeneral.get(position).isCabecera()) {

                String tipo = listGeneral.get(position).getTipo();

                // Category rows with an empty parent are the no-activity placeholder and are not
                // clickable.
                if (tipo.equals("categoria") && !listGeneral.get(position).getIdParent().equals("")) {
                    //Clasificacion como actividad farmacológica
                    Bundle extras = new Bundle();
                    extras.putString("tipo", "esp-af-ficha");
                    extras.putString("nivel", "2");
                    extras.putString("parent", listGeneral.get(position).getIdParent());
                    extras.putString("id", listGeneral.get(position).getIdATC());
                    extras.putString("title", listGeneral.get(position).getTexto());

                    Fragment fra = new PaMedListFragment();
                    fra.setArguments(extras);

                    callbackNavigation.loadFragment(fra);

                    JSONObject props = new JSONObject();
                    try {
                        props.put("id_pa", pa.getId());
                        props.put("id_indice_medicamentos", listGeneral.get(position).getIdATC());

                    } catch (JSONException e) {

                    }

                    sendTrazaScreen("/PA/Ficha/Cabecera/Actividad farmacologica", props);

                } else if (tipo.equals("medicamento")) {

                    // Commercial-name rows carry the medicine id set in getNombresComerciales.
                    navigation.goFichaMed(callbackNavigation, listGeneral.get(position).getId());

                    JSONObject props = new JSONObject();
                    try {
                        props.put("id_pa", pa.getId());
                        props.put("id_medicamento", listGeneral.get(position).getId());

                    } catch (JSONException e) {

                    }

                    sendTrazaScreen("/PA/Ficha/Cabecera/Nombres comerciales", props);

                } else if (tipo.equals("atc")) {

                    // Clasificacion ATC
                    if (listGeneral.get(position).getIdATC() != null) {

                        // Opens the ATC index at level 4 with the stored parent and code.
                        Bundle extras = new Bundle();
                        extras.putString("tipo", "atc");
                        extras.putString("nivel", "4");
                        extras.putString("parent", listGeneral.get(position).getIdParent());
                        extras.putString("id", listGeneral.get(position).getIdATC());
                        extras.putString("title", listGeneral.get(position).getTexto());

                        Fragment fra = new PaMedListFragment();
                        fra.setArguments(extras);


                        callbackNavigation.loadFragment(fra);

                        JSONObject props = new JSONObject();
                        try {
                            props.put("id_pa", pa.getId());
                            props.put("id_indice_medicamentos", listGeneral.get(position).getIdATC());

                        } catch (JSONException e) {

                        }

                        sendTrazaScreen("/PA/Ficha/Cabecera/ATC", props);

                    }

                }


            }
        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so only this screen's items remain after inflating.
        menu.clear();
        inflater.inflate(R.menu.menu_home_favoritos, menu);

        MenuItem menuitem;
        // Reads the stored mark each time the menu is built, which brings isFav into line with the
        // database before any toggle.
        isFav = thisIsFavorito();

        if (isFav) {
            menuitem = menu.findItem(R.id.menu_favoritos);
            menuitem.setIcon(R.drawable.ic_menu_favorito_activo);
        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Any failure, including a null pa, returns false, so the menu shows the inactive icon.
     */
    private boolean thisIsFavorito() {
        try {
            FavoritosDataSource fav = new FavoritosDataSource(getActivity());
            fav.open();
            Favorito favorito = fav.getFavoritoMarkByTipoId("principio activo", pa.getId());
            fav.close();

            return favorito != null;
        } catch (Exception e) {

            return false;
        }

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == R.id.menu_favoritos) {

            FavoritosDataSource favori = new FavoritosDataSource(getActivity());
            favori.open();

            // Toggles based on the cached isFav, not on a fresh query.
            if (isFav) {
                isFav = false;
                // Unmarking keeps the row and sets its flag to 0, then reports the change to
                // analytics and to the unbookmark endpoint.
                favori.updateFavorito(pa.getId(), "principio activo", 0);
                item.setIcon(R.drawable.ic_menu_favorito);
                analytics.sendTrazaFavAnalytics(String.valueOf(pa.getId()), "PA", 0);
                RequestParams params = new RequestParams();
                params.put("nid", String.valueOf(pa.getId()));
                params.put("type", "principio activo");
                favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), params);
            } else {
                isFav = true;
                // An existing row, active or not, is reactivated with flag 1; a new one is created
                // only when none exists.
                Favorito fav = favori.getFavoritoByTipoId("principio activo", pa.getId());

                if (fav == null) {
                    fav = new Favorito();
                    fav.setId_contenido(pa.getId());
                    fav.setIsOn(1);
                    fav.setSeccion("principio activo");
                    fav.setTimestamp(System.currentTimeMillis());
                    fav.setTipoContenido("principio activo");
                    fav.setTitulo(pa.getNombre());


                    try {
                        // The favourite records the app's version code; if the package lookup
                        // fails, a fixed fallback is stored instead.
                        fav.setVersion(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);

                    } catch (PackageManager.NameNotFoundException e) {
                        LogIdoctus.e(TAG, "error");
                        fav.setVersion(89);

                    }

                    favori.createFavorito(fav);

                } else {
                    favori.updateFavorito(pa.getId(), "principio activo", 1);

                }


                item.setIcon(R.drawable.ic_menu_favorito_activo);
                analytics.sendTrazaFavAnalytics(String.valueOf(pa.getId()), "PA", 1);

                RequestParams params = new RequestParams();
                params.put("nid", String.valueOf(pa.getId()));
                params.put("type", "principio activo");
                favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), params);

            }

            // Closed after both branches, so the data source stays open for the whole toggle.
            favori.close();
            return true;
        }
        // Other menu items are passed to the parent fragment.
        return (super.onOptionsItemSelected(item));
    }

}
