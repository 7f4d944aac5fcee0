/*
 * Shows the author of a challenge: name, position, health centre, a list of links and a round
 * photo. onCreateView reads the author from the local challenge database using the "retoID"
 * argument and fills in the texts and the links list. Tapping a link opens it in the in-app web
 * view. The photo is set later, in onResume: it is decoded from the stored Base64 text when
 * possible, otherwise it is loaded from the image URL, with a default picture if that load fails.
 * If no author is found, the inflated layout is returned unfilled and no photo is loaded.
 */
package com.cymezo.android.apps.id2.ui.reto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.reto.RetoDataSource;
import com.cymezo.android.apps.id2.model.entities.reto.Author;
import com.cymezo.android.apps.id2.model.entities.reto.Links;
import com.cymezo.android.apps.id2.ui.reto.adapter.LinksAdapter;
import com.cymezo.core.idoctus.common.utils.CircleTransform;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AutorRetoFragment extends IdoctusFragment {

    private ImageView imgAutor;
    private Author autor;
    /**
     * Starts as an empty list so the click listener never reads null. It is replaced by the
     * author's own list, which is the same list the adapter shows, so a click position indexes it
     * directly.
     */
    private List<Links> linksAuthor = new ArrayList<Links>();
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            navigation.goIdoctusWebviewActivity(linksAuthor.get(position).getUrl(),
                    getResources().getString(R.string.ID_0000_mas_informacion));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        int retoID = 0;
        // Without arguments, or without the key, the lookup uses id 0.
        if (getArguments() != null) {
            retoID = getArguments().getInt("retoID", 0);
        }
        View rootView = inflater.inflate(R.layout.author_reto, container, false);
        setTitleToolbar(getResources().getString(R.string.ID_3010_titulo_controller));
        RetoDataSource retoDataSource = new RetoDataSource(getActivity());
        // The data source is opened only for this single query and closed right after it.
        retoDataSource.open();
        autor = retoDataSource.getAuthorByRetoId(retoID);
        retoDataSource.close();

        if (autor != null) {
            // imgAutor is only assigned when an author exists; onResume checks autor before
            // touching it for the same reason.
            imgAutor = (ImageView) rootView.findViewById(R.id.author_image);
            TextView txtAuthorName = (TextView) rootView.findViewById(R.id.author_name);
            TextView txtAuthorCharge = (TextView) rootView.findViewById(R.id.author_charge);
            TextView txtAuthorHealthCenter = (TextView) rootView.findViewById(R.id.author_health_center);

            txtAuthorName.setText(autor.getName());
            txtAuthorCharge.setText(autor.getCharge());
            txtAuthorHealthCenter.setText(autor.getHealthCenter());
            linksAuthor = autor.getLinks();
            LinearLayout cabeceraLinks = (LinearLayout) rootView.findViewById(R.id.cabecera_links);
            // The links header is hidden when the author has no links, leaving just the empty list
            // below it.
            if (linksAuthor.size() > 0) {
                cabeceraLinks.setVisibility(View.VISIBLE);
            } else {
                cabeceraLinks.setVisibility(View.GONE);
            }
            ListView lista = (ListView) rootView.findViewById(R.id.lista);
            lista.setOnItemClickListener(clickLista);
            lista.setAdapter(new LinksAdapter(getActivity(), R.layout.row, linksAuthor));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autor != null) {
            // The photo is picked in order: decoded Base64, then the image URL, then the default
            // drawable. Each choice is cropped to a circle.
            if (autor.getFotoB64() != null && !autor.getFotoB64().isEmpty()) {
                Bitmap src = Utils.decodeB64(autor.getFotoB64());
                // A Base64 string that cannot be decoded falls back to the URL, just like a
                // missing one.
                if (src != null) {
                    Bitmap bitmap = new CircleTransform().transform(src);
                    imgAutor.setImageBitmap(bitmap);
                } else {
                    Picasso.with(getActivity()).load(autor.getImageURL()).transform(new CircleTransform()).into(imgAutor, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // If the URL cannot be loaded, the bundled default user picture is
                            // shown instead.
                            Picasso.with(getActivity()).load(R.drawable.default_user).transform(new CircleTransform()).into(imgAutor);
                        }
                    });
                }
            } else {
                // No stored Base64 photo, so the image is loaded from the URL, with the same
                // default-picture fallback on error.
                Picasso.with(getActivity()).load(autor.getImageURL()).transform(new CircleTransform()).into(imgAutor, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getActivity()).load(R.drawable.default_user).transform(new CircleTransform()).into(imgAutor);
                    }
                });
            }
        }
    }
}
