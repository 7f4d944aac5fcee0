/*
 * Builds the about screen when the view is created. loadItems reads the legal items from the
 * configuration data source, and each item gets an inflated row whose title and content are
 * rendered from HTML with tappable links. The no-results label is visible only when no row was
 * added, which includes a failed read, because loadItems then returns an empty list. The options
 * menu is replaced by the home menu.
 */
package com.cymezo.core.idoctus.views.about;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.about.ConfiguracionDataSource;
import com.cymezo.core.idoctus.model.entities.about.ItemLegal;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

/**
 * "Sobre iDoctus": the about/legal texts of the configuracion table, one title and its HTML text
 * after another.
 */
public class AboutUsFragment extends IdoctusFragment {

    private static final String TAG = "AboutUsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        setTitleToolbar(getResources().getString(R.string.pantalla_sobre_idoctus));

        LinearLayout lista = (LinearLayout) root.findViewById(R.id.lista_legal);
        for (ItemLegal item : loadItems()) {
            // Passing lista with attachToRoot false lets the row's layout params resolve against
            // the LinearLayout, while addView attaches the row explicitly.
            View row = inflater.inflate(R.layout.row_item_legal, lista, false);
            TextView titulo = (TextView) row.findViewById(R.id.titulo);
            TextView contenido = (TextView) row.findViewById(R.id.contenido);
            titulo.setText(item.getTitulo() != null ? Html.fromHtml(item.getTitulo()) : "");
            contenido.setText(item.getContenido() != null ? Html.fromHtml(item.getContenido()) : "");
            // Without LinkMovementMethod, the links in the HTML content would be displayed but
            // would not respond to taps.
            contenido.setMovementMethod(LinkMovementMethod.getInstance());
            lista.addView(row);
        }
        root.findViewById(R.id.txt_no_results).setVisibility(lista.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        return root;
    }

    private ArrayList<ItemLegal> loadItems() {
        try {
            ConfiguracionDataSource dataSource = new ConfiguracionDataSource(getActivity());
            dataSource.open();
            ArrayList<ItemLegal> items = dataSource.getItemsLegalFromConfiguracion();
            dataSource.close();
            return items;
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Sin textos legales: " + e);
            return new ArrayList<>();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items contributed by the activity, so only the home menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
