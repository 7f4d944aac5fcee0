/*
 * Shows one expert answer, looked up by the "id" argument, with its author's name and round photo,
 * its category, the quoted question, the answer rendered from HTML, and a list of bibliography
 * entries that each open their URL in a web view. The id is read from the arguments in both
 * onCreate and onCreateView and written into the inherited variables object by setVariables. Views
 * are bound in onCreateView and filled in onActivityCreated, so binding has to happen first. The
 * answer and its bibliography come from two separate short-lived RespuestasExpertasDataSource
 * sessions, and the banner is loaded whether or not an answer was found.
 */
package com.cymezo.android.apps.idoctus.acne.views.respuestas;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.respuestas.RespuestasExpertasDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.Bibliografia;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.CircleTransform;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class RespuestasDetailFragment extends IdoctusFragment {


    protected static final String TAG = "RespuestasDetailFragment";

    private TextView categoria, question, answer, nameAutor;
    private LinearLayout llBiblio;
    private ImageView imgAutor, banner;

    /**
     * Row id of the answer to show, or 0 when the arguments have no "id"; it is used by both
     * data-source lookups and by setVariables.
     */
    private int id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, because getArguments() returns
        // null when none was set. The id and variables are set here before super.onCreate runs.
        id = getArguments().getInt("id", 0);
        setVariables();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.respuestas_detail, container, false);

        // The id is read and stored again here; putting the same key with the same value leaves
        // variables with the same content.
        id = getArguments().getInt("id", 0);

        imgAutor = view.findViewById(R.id.img_author);
        nameAutor = view.findViewById(R.id.name_author);
        categoria = view.findViewById(R.id.categoria);
        question = view.findViewById(R.id.question);
        answer = view.findViewById(R.id.answer);
        llBiblio = view.findViewById(R.id.ll_biblio);
        banner = view.findViewById(R.id.banner);

        setVariables();
        return view;
    }

    /**
     * A JSONException is logged under TAG and any other exception is swallowed, so storing the id
     * never stops the fragment from being created.
     */
    private void setVariables() {
        try {
            variables.put("id", id);
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException en onStart()", e);
        } catch (Exception e) {
            // Any other failure is ignored
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both queries run on the calling thread before any view is filled, and each one opens and
        // closes its own data source.
        final RespuestasExpertas respuestaExperta = getRespuestaExperta();
        final ArrayList<Bibliografia> bibliografias = getBibliografia();

        // When the id matches no answer, the text and image views keep what the layout gave them,
        // and only the banner below is loaded.
        if (respuestaExperta != null) {
            // The bibliography is queried separately and attached to the answer object before
            // anything is displayed.
            respuestaExperta.setBibliographyList(bibliografias);

            nameAutor.setText(respuestaExperta.getAutor().getName());
            categoria.setText(respuestaExperta.getCategory().getName());
            // The title is wrapped in literal double quotes, so a title Qué es shows as "Qué es".
            question.setText("\"" + respuestaExperta.getTitle() + "\"");
            answer.setText(Html.fromHtml(respuestaExperta.getAnswer()));

            // The author image is stored as Base64 text. A null or empty string skips decoding,
            // and the layout's image stays in place.
            if (respuestaExperta.getAutor().getImage() != null
                    && !respuestaExperta.getAutor().getImage().isEmpty()) {
                Bitmap image = Utils.decodeB64(respuestaExperta.getAutor().getImage());

                // A bitmap that fails to decode comes back as null and is ignored. Otherwise it is
                // cropped round by CircleTransform before it is shown.
                if (image != null) {
                    CircleTransform circleTransform = new CircleTransform();
                    image = circleTransform.transform(image);
                    imgAutor.setImageBitmap(image);
                }
            }


            if (bibliografias.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                );

                // Earlier children of the container are removed, so that only the rows built in
                // this loop remain.
                llBiblio.removeAllViews();

                for (int i = 0; i < bibliografias.size(); i++) {
                    // The row is inflated with a null parent, so item_biblio's root layout
                    // parameters are not applied; addView attaches it afterwards.
                    View view = inflater.inflate(R.layout.item_biblio, null);

                    // This final local is captured by the click listener, so each row opens its
                    // own entry's URL rather than the URL of the last entry.
                    final Bibliografia mbib = bibliografias.get(i);

                    TextView name = view.findViewById(R.id.name);

                    name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment fragment;
                            Bundle args = new Bundle();

                            // The web view fragment reads the URL under "link" and a fixed heading
                            // under "title".
                            args.putString("link", mbib.getUrl());
                            args.putString("title", "Más información");

                            fragment = new IdoctusWebviewFragment();

                            fragment.setArguments(args);
                            callbackNavigation.loadFragment(fragment);
                        }
                    });

                    // The row shows the title, two spaces and a coloured "Ver fuente" suffix, and
                    // the whole TextView is the click target.
                    name.setText(Html.fromHtml(bibliografias.get(i).getTitle() + "  <font color='#2b79c2'>Ver fuente</font>"));

                    llBiblio.addView(view);
                }
            }
        }

        AcneDataSource.getBanner(getActivity(), banner);
    }

    /**
     * Opens a data source, fetches the answer for id, closes the source and returns the result;
     * the caller handles a null result.
     */
    private RespuestasExpertas getRespuestaExperta() {
        RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
        ds.open();
        RespuestasExpertas respuesta = ds.getRespuestaByID(id);
        ds.close();

        return respuesta;
    }

    /**
     * Uses the same open, query and close pattern as getRespuestaExperta, returning the
     * bibliography entries for the same id.
     */
    private ArrayList<Bibliografia> getBibliografia() {
        RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
        ds.open();
        ArrayList<Bibliografia> bibliogtafias = ds.getBibliografiaByID(id);
        ds.close();

        return bibliogtafias;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before menu_home is inflated, so only menu_home's items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
