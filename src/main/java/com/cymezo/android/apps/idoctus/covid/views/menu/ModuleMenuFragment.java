/*
 * Shows one level of the COVID menu as a list. onCreateView loads the entry whose id arrives as
 * "parentId", titles the toolbar with it, sends a "/Covid/Menu" screen trace and hides the search
 * bar. onActivityCreated then fills the list with that entry's children and requests banners for
 * the same entry. A tapped child goes to MenuDispatcher, which can open another ModuleMenuFragment
 * one level deeper.
 */
package com.cymezo.android.apps.idoctus.covid.views.menu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class ModuleMenuFragment extends IdoctusFragment {
    protected static final String TAG = ModuleMenuFragment.class.getSimpleName();

    private ModuleMenuAdapter adapter;
    private ListView lista;
    private ProgressDialog dialog;
    private NavHome itemMenu;
    private String path ="/Covid/Menu";
    private BannerView banner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.index_list, container, false);

        // The fragment must be created with arguments; a missing key gives Bundle's default of 0.
        Long parentId = getArguments().getLong("parentId");
        CovidDataSource dataSource = new CovidDataSource(getActivity());
        // The data source is opened for this one query and closed straight after; itemMenu keeps
        // the result for onActivityCreated and setAdapter.
        dataSource.open();
        itemMenu = dataSource.getMenuWithParentId(parentId);
        dataSource.close();

        setTitleToolbar(itemMenu.getTitulo());

        LinearLayout search = (LinearLayout) v.findViewById(R.id.buscador);
        JSONObject variables = new JSONObject();
        try {
            variables.put("id", itemMenu.getId());
            variables.put("nombre", itemMenu.getTitulo());
            variables.put("tipo_contenido", itemMenu.getTipoContenido());
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al crear las variables para la traza");
        }
        analytics.sendTrazaScreen(path, variables);
        search.setVisibility(View.GONE);
        lista = (ListView) v.findViewById(R.id.lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // adapter is assigned in onActivityCreated, after this listener is set, so taps
                // reach it only once the list has that adapter.
                NavHome item = adapter.getItem(position);
                MenuDispatcher.openNavigateMenu(navigation, callbackNavigation, item, getActivity());
            }
        });
        banner = (BannerView) v.findViewById(R.id.banner_view);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
        // These are the same three values as the screen trace, here sent as strings in a map for
        // getBanners.
        HashMap<String, String> variables = new HashMap<>();
        variables.put("id",String.valueOf(itemMenu.getId()));
        variables.put("nombre",itemMenu.getTitulo());
        variables.put("tipo_contenido",itemMenu.getTipoContenido());
        getBanners(banner, path, variables);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so only menu_home's entries are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setAdapter() {
        // The layout id passed here is not what the rows use; the adapter's getView picks each
        // row's layout itself.
        adapter = new ModuleMenuAdapter(this.getActivity(), R.layout.row_buscador, itemMenu.getHijos());
        lista.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
