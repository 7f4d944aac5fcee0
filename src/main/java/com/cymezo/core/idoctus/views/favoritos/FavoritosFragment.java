/*
 * Shows the bookmarked items stored in the local favoritos database in a swipeable list, and opens
 * the screen that matches each item's content type when it is tapped. Each load reads the
 * database, builds a new FavoritosAdapter and puts it on the list, so the adapter field always
 * points to the rows on screen. Removing one item by swipe, or all items through the options menu,
 * first updates the database, then sends an unbookmark request for each item, then reloads the
 * list and the filter options. A filter overlay, inflated into a parent layout, lets the user pick
 * content types, and the choices are kept in the shared filtrosFav list until the next reload
 * resets them.
 */
package com.cymezo.core.idoctus.views.favoritos;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.SincronizeFavoritos;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.favoritos.FavoritoFiltro;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.favoritos.adapter.FavoritosAdapter;
import com.cymezo.core.idoctus.views.favoritos.adapter.FavoritosFiltroAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritosFragment extends IdoctusFragment {
    protected static final String TAG = "FavoritosFragment";
    private LinearLayout txtNoResults;
    private SwipeMenuListView listaFavoritos;
    private FavoritosAdapter adapter;
    private BannerView banner;

    /**
     * Picks the target screen by comparing the row's tipoContenido with fixed strings, exactly and
     * case-sensitively; a type that matches no branch, such as retosemana, does nothing. Position
     * i is read from the current adapter, which each reload replaces.
     */
    AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            Favorito fav = adapter.getItem(i);
            String tipoContent = fav.getTipoContenido();
            if (tipoContent.equals("principio activo")) {
                navigation.goFichaPA(callbackNavigation, fav.getId_contenido());
            } else if (tipoContent.equals("medicamento")) {
                navigation.goFichaMed(callbackNavigation, fav.getId_contenido());
            } else if (tipoContent.equals("patologia")) {

                // Patologia detail takes the id as a long under "id", while the docalert and
                // multimedia branches below store it as an int.
                Bundle bundle = new Bundle();
                bundle.putLong("id", fav.getId_contenido());
                bundle.putString("titulo", fav.getTitulo());
                callbackNavigation.loadAccion("idoctus://patologias/detalle", bundle);

            } else if (tipoContent.equals("docalert")) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", fav.getId_contenido());

                DocalertDetailFragment docalert = new DocalertDetailFragment();
                docalert.setArguments(bundle);

                callbackNavigation.loadFragment(docalert);
            } else if ((tipoContent.equals("multimedia")) || (tipoContent.equals("aaos"))) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", fav.getId_contenido());
                callbackNavigation.loadAccion("idoctus://multimedia/detalle", bundle);
            } else if (tipoContent.equals("herramientas")) {
                // Comprobar Código acceso
                if (SettingsConstants.getAccesoZonaCodigo(getActivity(), "herramientas") == 1) {
                    // Herramienta asociada
                    int id_herramienta = fav.getId_contenido();
                    // Id 206 goes to goPediatricDosis(0), and every other tool id goes to the
                    // generic tool activity. The herra_html5 branch below repeats this logic and
                    // checks the same herramientas access code.
                    if (id_herramienta == 206) {
                        navigation.goPediatricDosis(0);
                    } else {
                        navigation.goHerramientaActivity(id_herramienta);
                    }
                } else {
                    // El usuario no tiene acceso a la zona
                    Utils.alerta(R.string.ID_4500_necesita_codigo, getActivity());
                }
            } else if (tipoContent.equals("herra_html5")) {
                // Comprobar Código acceso
                if (SettingsConstants.getAccesoZonaCodigo(getActivity(), "herramientas") == 1) {
                    // Herramienta asociada
                    int id_herramienta = fav.getId_contenido();
                    if (id_herramienta == 206) {
                        navigation.goPediatricDosis(0);
                    } else {
                        navigation.goHerramientaActivity(id_herramienta);
                    }
                } else {
                    // El usuario no tiene acceso a la zona
                    Utils.alerta(R.string.ID_4500_necesita_codigo, getActivity());
                }
            } else if (tipoContent.equals("retosemana")) {
                // Sin acción para este tipo
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this flag Android never calls onCreateOptionsMenu for this fragment, and the
        // delete-all menu would not appear.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.favoritos_list,
                container, false);

        setTitleToolbar(getResources().getString(R.string.ID_0510_favoritos));

        txtNoResults = rootView.findViewById(R.id.no_results);
        listaFavoritos = rootView.findViewById(R.id.favoritos_lista);
        listaFavoritos.setOnItemClickListener(clickLista);
        // The creator field is set when the fragment object is built, so it is already non-null
        // when onCreateView runs.
        listaFavoritos.setMenuCreator(creator);

        // listener menu on swipelistview
        listaFavoritos.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds a single delete item to each row, so index 0 is the only action
                // handled here.
                if (index == 0) {
                    Favorito fav = adapter.getItem(position);

                    // Actualizamos BBDD
                    FavoritosDataSource ds = new FavoritosDataSource(getActivity());
                    // The local row is updated before the web call, so the reload below shows the
                    // removal whether or not the request succeeds.
                    ds.open();
                    ds.updateFavorito(fav.getId_contenido(), fav.getTipoContenido(), 0);
                    ds.close();

                    // WS
                    RequestParams rp = new RequestParams();
                    // The server request names the item by its content id (nid) and its content
                    // type.
                    rp.put("nid", String.valueOf(fav.getId_contenido()));
                    rp.put("type", fav.getTipoContenido());
                    favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), rp);

                    // The list reloads with every marked favourite, so any type filter in use is
                    // dropped after a swipe delete. loadDatafilter also clears the selections in
                    // the filter list.
                    loadData();
                    loadDatafilter();

                    // This notifies the new adapter that loadData just created, not the one the
                    // row was taken from.
                    adapter.notifyDataSetChanged();

                    sendTrazaEvent("/Favoritos/Evento/Borrar", null);

                }
                return false;
            }
        });
        // set swipe direction
        listaFavoritos.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);


        banner = rootView.findViewById(R.id.banner_view);

        Button btnFiltrar = rootView.findViewById(R.id.btn_filtrar);
        btnFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtener los banner
        getBanners(banner, "/Favoritos",null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up bookmark changes made on detail screens. It also
        // resets any active filter whenever the fragment returns to the foreground.
        loadData();

        loadDatafilter();

    }

    /**
     * Builds the full list of marked favourites and swaps in a new adapter, so callers do not need
     * to clear the old one.
     */
    private void loadData() {
        FavoritosDataSource fds = new FavoritosDataSource(getActivity());
        fds.open();
        // Cargar lista de favoritos marcados
        List<Favorito> listaFavoritosBD = fds.getAllMarkFavoritos();

        adapter = new FavoritosAdapter(getActivity(), R.layout.row_favorito, listaFavoritosBD);
        listaFavoritos.setAdapter(adapter);
        fds.close();

        // An empty list shows the no-results view and, only when the device is online, starts a
        // sync of favourites. A non-empty list never triggers a sync from here.
        if (listaFavoritosBD.size() > 0) {
            txtNoResults.setVisibility(View.GONE);
        } else {
            txtNoResults.setVisibility(View.VISIBLE);
            // Sincronize Mis Favoritos
            if (Utils.isOnline(getActivity())) {
                SincronizeFavoritos st = new SincronizeFavoritos(getActivity());
                // THREAD_POOL_EXECUTOR lets the sync task run in parallel with other AsyncTasks
                // instead of waiting on the default serial executor. The false argument is passed
                // straight to the task.
                st.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            }
        }

    }

    //--------------------------------------//
    //          MENU PRINCIPAL               //
    //--------------------------------------//

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or by other fragments, so the toolbar
        // shows only the home/delete menu.
        menu.clear();
        inflater.inflate(R.menu.menu_home_delete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // OPCION BORRAR
            case R.id.menu_borrar:
                alertaBorrarFavoritos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation in a two-button dialog before removing every favourite, both locally
     * and on the server.
     */
    protected void alertaBorrarFavoritos() {

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_dos_boton);
        TextView texto = dialog.findViewById(R.id.contenido);
        texto.setText(R.string.ID_1300_desea_eliminar_todos);

        Button botonaceptar = dialog.findViewById(R.id.boton_ok);
        botonaceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Actualizamos BBDD
                FavoritosDataSource ds = new FavoritosDataSource(getActivity());
                ds.open();
                // The marked favourites are read before the delete, because once the local rows
                // are gone the loop below would have no ids or types to send.
                List<Favorito> todosFavoritos = ds.getAllMarkFavoritos();
                ds.deleteAllFavoritos();
                ds.close();

                // Lo eliminamos en WS
                for (int x = 0; x < todosFavoritos.size(); x++) {
                    Favorito fav = todosFavoritos.get(x);
                    // WS
                    RequestParams rp = new RequestParams();
                    rp.put("nid", String.valueOf(fav.getId_contenido()));
                    rp.put("type", fav.getTipoContenido());
                    favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), rp);
                }

                loadData();
                loadDatafilter();

                adapter.notifyDataSetChanged();

                // The dialog is closed only after the list has been reloaded.
                dialog.cancel();
                sendTrazaEvent("/Favoritos/Evento/Borrar todos", null);
            }
        });

        Button botoncancelar = dialog.findViewById(R.id.boton_cancel);
        botoncancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    //--------------------------------------//
    //          ALERTA FILTROS               //
    //--------------------------------------//

    protected void showFilterDialog() {
        // Any exception while building the overlay is caught here, and the overlay is then not
        // shown.
        try{

            layPadre = getActivity().findViewById(R.id.relative_padre);

            // An overlay that is still on screen is reused. Each close path sets alertDialog to
            // null, so the next open inflates a fresh one.
            if (alertDialog == null) {
                alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_filtros_favoritos, null);
            }

            ListView listaFiltros = alertDialog.findViewById(R.id.filtros_list);
            listaFiltros.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // This local adapter hides the field of the same name. The Filtrar handler reads the
            // selected flags from filtrosFav, the same list passed to this adapter.
            final FavoritosFiltroAdapter adapter = new FavoritosFiltroAdapter(getActivity(), filtrosFav);
            listaFiltros.setAdapter(adapter);

            Button btnFiltrar = alertDialog.findViewById(R.id.btn_filtrar);
            btnFiltrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject jsonTraza = new JSONObject();

                    ArrayList<String> listaCheck = new ArrayList<>();
                    int count = 0;
                    //Recorre las lista para obtener los elementos marcados
                    for (FavoritoFiltro filter : filtrosFav) {
                        if (filter.isSelected()){
                            listaCheck.add(filter.getValue());
                            if(filter.getValue().equals("herramientas")){
                                // Choosing herramientas also matches herra_html5 favourites, the
                                // same way the click handler treats both types alike.
                                listaCheck.add("herra_html5");
                            }
                            count++;
                            try {
                                jsonTraza.put("filtro_"+count, filter.getName());
                            } catch (JSONException e) {}
                        }
                    }

                    // Shows only favourites whose type is in listaCheck. Unlike a full reload,
                    // this does not reset the selections in filtrosFav.
                    loadDataFiltro(listaCheck);

                    // Cerrar Dialog
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;

                    sendTrazaEvent("/Favoritos/Filtrar/Evento/Filtrar", jsonTraza);

                }
            });

            Button btnLimpiarFiltros = alertDialog.findViewById(R.id.btn_limpiar);
            btnLimpiarFiltros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing resets every selection to false and reloads the full list, with the
                    // same side effects as a resume.
                    loadDatafilter();
                    loadData();

                    // Cerrar Dialog
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;

                    sendTrazaEvent("/Favoritos/Filtrar/Evento/Limpiar Filtro", null);

                }
            });

            // listener para la sombra
            alertDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar Dialog
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                }
            });

            layPadre.addView(alertDialog);
            // The parent is already laid out, so its height is real. The content is pushed down by
            // a third of that height; for example, a parent 1200 px tall gives 400 px of top
            // padding.
            int size = layPadre.getHeight();
            alertDialog.setPadding(alertDialog.getPaddingLeft(), size / 3, alertDialog.getPaddingRight(),
                    alertDialog.getPaddingBottom());

            sendTrazaScreen("/Favoritos/Filtros", null);
        }catch(Exception e){
        }

    }

    /**
     * Works like loadData but queries only the given types. An empty result shows the no-results
     * view and never starts a sync.
     */
    private void loadDataFiltro(ArrayList<String> listaFiltro){

        FavoritosDataSource fds = new FavoritosDataSource(getActivity());
        fds.open();
        // Cargar lista de favoritos de los tipos filtrados
        List<Favorito> listaFavoritosBD = fds.getFavoritosByType(listaFiltro);

        adapter = new FavoritosAdapter(getActivity(), R.layout.row_favorito, listaFavoritosBD);
        listaFavoritos.setAdapter(adapter);
        fds.close();

        if (listaFavoritosBD.size() > 0) {
            txtNoResults.setVisibility(View.GONE);
        } else {
            txtNoResults.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the filter options from two parallel string arrays read by the same index, with
     * every option unselected. The values array must have at least as many entries as the names
     * array. Clearing the list in place keeps the same object that filter adapters hold.
     */
    private void loadDatafilter(){
        filtrosFav.clear();

        String[] listaName = getResources().getStringArray(R.array.filtro_favoritos);
        String[] listaValues = getResources().getStringArray(R.array.filtro_favoritos_values);
        for (int n = 0; n < listaName.length; n++) {
            FavoritoFiltro filter = new FavoritoFiltro();
            filter.setName(listaName[n]);
            filter.setValue(listaValues[n]);
            filter.setSelected(false);
            filtrosFav.add(filter);
        }
    }


    /**
     * Declared after the methods, but still set when the fragment is built, before onCreateView or
     * onResume can use it.
     */
    private ArrayList<FavoritoFiltro> filtrosFav = new ArrayList<>();

    // create a MenuCreator
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        // Runs once for each row's swipe menu and adds a single delete item, index 0, which
        // matches the check in onMenuItemClick. Its 90 dp width is converted to pixels for the
        // current screen density.
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(Utils.dp2px(getActivity(), 90.0F));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_menu_papelera);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };
}
