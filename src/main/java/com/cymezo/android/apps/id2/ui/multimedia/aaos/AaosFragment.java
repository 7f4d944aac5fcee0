/*
 * Shows one level of the AAOS navigation tree as a list, reading its entries from the local
 * AaosDataSource, and lets the user either go one level deeper or open a video. The "parent"
 * argument picks the level: 0 loads the first level, and any other value loads the children of
 * that id, filtered by the "anyo" argument. Tapping a folder entry pushes a new instance of this
 * fragment with that entry's id, year and title as arguments, so each level lives in its own
 * fragment. Tapping a content entry looks up its video and opens MediaDetail. Screen tracking and
 * the banner slot depend on whether parentID is above 1.
 */
package com.cymezo.android.apps.id2.ui.multimedia.aaos;

import android.content.Intent;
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

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.aaos.AaosDataSource;
import com.cymezo.android.apps.id2.model.entities.aaos.AaosContenido;
import com.cymezo.android.apps.id2.model.entities.aaos.AaosIndex;
import com.cymezo.android.apps.id2.ui.multimedia.MediaDetail;
import com.cymezo.android.apps.id2.ui.multimedia.aaos.adapter.AaosIndexAdapter;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AaosFragment extends IdoctusFragment {

    protected static final String TAG = "AaosFragment";

    /**
     * Entries of the level on show. The data-source query in onCreateView replaces this list, and
     * the adapter shares it by reference, so a click position maps straight to an item here.
     */
    private List<AaosIndex> indexList = new ArrayList<>();
    private AaosIndexAdapter navIndexAdapter;
    private ArrayList<AaosContenido> itemsList = new ArrayList<>();
    private ArrayList<LocalContenido> itemsSearch = new ArrayList<>();

    private BannerView banner;
    /**
     * Banner screen key read in onResume; onCreateView switches it to the contents key when
     * parentID is above 1.
     */
    private String pantallaBanner = "/AAOS/Categorias";

    private ListView listaAAOS;

    /**
     * Id of the parent node whose children are listed, with 0 meaning the root level. Both
     * onCreate and onCreateView read it from the "parent" argument.
     */
    int parentID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            parentID = getArguments().getInt("parent", 0);
            FROM = getArguments().getString("from", "");
        }
        // parentID must be read before setVariables so the tracking payload carries the category
        // id. FROM and variables are fields of the base fragment.
        setVariables();
        super.onCreate(savedInstanceState);
        // Ids 0 and 1 are both tracked as the categories screen; only ids above 1 count as a
        // contents screen.
        if (parentID > 1) {
            sendTrazaScreen(FROM + "/AAOS/Contenidos/Creada", variables);
        } else {
            sendTrazaScreen(FROM + "/AAOS/Categorias/Creada", variables);
        }
    }

    private void setVariables() {
        try {
            // A failed put is swallowed, which leaves the payload without the id.
            variables.put("id_categoria", parentID);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.aaos_activity, container, false);
        setTitleToolbar(getResources().getString(R.string.ID_4010_best_aaos));
        // Emptied before the reload, which then replaces the field with a new list from the data
        // source.
        indexList.clear();
        String anyo = "";

        if (getArguments() != null) {
            parentID = getArguments().getInt("parent", 0);
            // getString without a default gives null when "anyo" is absent, and that null is
            // passed on to the next-level query.
            anyo = getArguments().getString("anyo");
            String title = getArguments().getString("title");
            if (title != null) {
                setTitleToolbar(title);
            }
        }

        ((TextView) view.findViewById(R.id.hint_buscador)).setText(R.string.ID_4000_placeholder_buscador);
        LinearLayout mLLBuscador = view.findViewById(R.id.ll_buscador);
        mLLBuscador.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                navigation.goIdoctusBuscadorActivity("/AAOS", 10);
            }

        });

        // Below the categories level the search bar is hidden and the banner uses the contents
        // screen key.
        if (parentID > 1) {
            pantallaBanner = "/AAOS/Contenidos";
            view.findViewById(R.id.buscador).setVisibility(View.GONE);
        }

        // The query runs here on the UI thread, before the adapter is built.
        if (parentID == 0) {
            getFirstLevel();
        } else {
            getNavigationLevel(parentID, anyo);
        }

        listaAAOS = view.findViewById(R.id.lista_aaos);
        listaAAOS.setOnItemClickListener(listaClikc);

        // With an empty result no adapter is set, so the list shows nothing and no clicks can
        // arrive.
        if (indexList.size() > 0) {
            navIndexAdapter = new AaosIndexAdapter(getActivity(), R.layout.row, indexList);
            listaAAOS.setAdapter(navIndexAdapter);
        }

        banner = view.findViewById(R.id.banner_view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is requested on every resume, using the key chosen in onCreateView.
        getBanners(banner, pantallaBanner, null);

        if (parentID > 1) {
            sendTrazaScreen(FROM + "/AAOS/Contenidos/Mostrada", variables);
        } else {
            sendTrazaScreen(FROM + "/AAOS/Categorias/Mostrada", variables);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so that only the home menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    // metodos extra

    private void getFirstLevel() {
        // Each query opens its own data source and closes it right after, so no connection
        // outlives the call.
        AaosDataSource aaosItem = new AaosDataSource(getActivity());

        aaosItem.open();
        indexList = aaosItem.getAaosFirstLevel();
        aaosItem.close();
    }

    private void getNavigationLevel(int parentId, String anyo) {
        AaosDataSource aaosItem = new AaosDataSource(getActivity());

        aaosItem.open();
        indexList = aaosItem.getAaosNextLevel(parentId, anyo);
        aaosItem.close();
    }

    /**
     * The click handler treats a null result from this lookup as nothing to open.
     */
    private AaosContenido getVideoAAOS(int idNavegacion) {
        AaosDataSource aaosItem = new AaosDataSource(getActivity());

        aaosItem.open();
        AaosContenido contenido = aaosItem.getContenidoVideoAaos(idNavegacion);
        aaosItem.close();
        return contenido;
    }

    // listener
    private AdapterView.OnItemClickListener listaClikc = new AdapterView.OnItemClickListener() {
        // arg2 is the tapped position in indexList.
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            if (indexList.get(arg2).isContenido()) {
                AaosContenido contenidoVideoAaos = getVideoAAOS(indexList.get(arg2).getIdNavegacion());
                if (contenidoVideoAaos != null) {
                    // A null record or a content type of "-1" makes the tap do nothing.
                    if (!contenidoVideoAaos.getTipoContenido().equals("-1")) {
                        Intent mediaDetailIntent = new Intent(getActivity(), MediaDetail.class);
                        mediaDetailIntent.putExtra("id", contenidoVideoAaos.getIdContenido());
                        startActivity(mediaDetailIntent);
                        JSONObject data = new JSONObject();
                        try {
                            data.put("id_video", contenidoVideoAaos.getIdContenido());
                        } catch (JSONException ignored) {
                        }

                        // Tracked without the FROM prefix, unlike the screen events.
                        sendTrazaScreen("/AAOS/Video", data);
                    }
                }
            } else {
                // Open the next navigation level in a new fragment
                Bundle bundle = new Bundle();
                // Example: tapping an entry with id 12 opens a new fragment whose parentID is 12.
                // That fragment's onCreateView loads the children of 12 and tracks itself as a
                // contents screen.
                bundle.putInt("parent", indexList.get(arg2).getId());
                bundle.putString("anyo", indexList.get(arg2).getAnyo());
                bundle.putString("title", indexList.get(arg2).getTitulo());
                Fragment fragment = new AaosFragment();
                fragment.setArguments(bundle);
                callbackNavigation.loadFragment(fragment);
            }
        }
    };
}
