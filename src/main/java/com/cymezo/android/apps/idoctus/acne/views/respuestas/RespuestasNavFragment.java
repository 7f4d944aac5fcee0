/*
 * Shows one level below the list screen in one of two modes, chosen by the "isRespuestas"
 * argument: the child topics of the parent "id", or the answers stored under that id. Arguments
 * are read in onCreateView and the list is filled in onActivityCreated, which creates the adapter
 * for the active mode only. The click listener checks the same flag to decide which adapter to
 * read. Tapping an answer opens RespuestasDetailFragment. Tapping a topic opens another
 * RespuestasNavFragment in answers mode when the topic has several answers, or the detail when it
 * has one, so screens stack through callbackNavigation.
 */
package com.cymezo.android.apps.idoctus.acne.views.respuestas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.respuestas.RespuestasExpertasDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.FaqCategoria;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.android.apps.idoctus.acne.views.buscador.BuscadorAcneFragment;
import com.cymezo.android.apps.idoctus.acne.views.respuestas.adapter.FaqCategoriasAdapter;
import com.cymezo.android.apps.idoctus.acne.views.respuestas.adapter.RespuestasAdapter;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class RespuestasNavFragment extends IdoctusFragment {


    protected static final String TAG = "RespuestasNavFragment";

    private ListView lista;
    private RespuestasAdapter respuestasAdapter;
    private FaqCategoriasAdapter faqCategoriasAdapter;
    private ImageView banner;

    /**
     * Parent id from the arguments, or 0 when absent; both setFaqIndex and setFaqResponses query
     * by it.
     */
    int id = 0;
    /**
     * Set once from the arguments. respuestasAdapter is assigned only in answers mode and
     * faqCategoriasAdapter only in index mode, so clickLista must branch on this same flag.
     */
    private boolean isRespuestas = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.respuestas_nav, container, false);

        // The fragment must be created with arguments, because getArguments() returns null
        // otherwise.
        id = getArguments().getInt("id", 0);
        isRespuestas = getArguments().getBoolean("isRespuestas", false);

        ((TextView) view.findViewById(R.id.hint_buscador)).setText(R.string.hint_buscador_respuestas);

        ((LinearLayout) view.findViewById(R.id.buscador))
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAcnePrimary));
        ((LinearLayout) view.findViewById(R.id.ll_buscador)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                Bundle args = new Bundle();

                // The search bar opens BuscadorAcneFragment in answer-search mode, the same way as
                // on the list screen.
                args.putInt("buscar", BuscadorAcneFragment.TYPE_SEARCH_RESPUESTAS);

                fragment = new BuscadorAcneFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);
            }
        });

        lista = (ListView) view.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);

        banner = (ImageView) view.findViewById(R.id.banner);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isRespuestas) {
            setFaqResponses();
        } else {
            setFaqIndex();
        }

        // The banner is loaded in both modes.
        AcneDataSource.getBanner(getActivity(), banner);
    }

    /**
     * Index mode lists the topics whose parent is id, using the plain row layout.
     */
    private void setFaqIndex() {
        ArrayList<FaqCategoria> faqCategorias = getFaqCategorias();
        faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row, faqCategorias);
        lista.setAdapter(faqCategoriasAdapter);
    }

    private ArrayList<FaqCategoria> getFaqCategorias() {
        RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
        ds.open();
        ArrayList<FaqCategoria> temas = ds.getTemasByParentID(id);
        ds.close();

        return temas;
    }

    /**
     * Answers mode lists every answer stored under id, using the same row layout through
     * RespuestasAdapter.
     */
    private void setFaqResponses() {
        ArrayList<RespuestasExpertas> respuestasExpertas = getRespuestas();
        respuestasAdapter = new RespuestasAdapter(getActivity(), R.layout.row, respuestasExpertas);
        lista.setAdapter(respuestasAdapter);
    }

    private ArrayList<RespuestasExpertas> getRespuestas() {
        RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
        ds.open();
        ArrayList<RespuestasExpertas> respuestas = ds.getRespuestasByID(id);
        ds.close();

        return respuestas;
    }

    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int posicion, long id) {

            if (isRespuestas) {
                RespuestasExpertas respuesta = respuestasAdapter.getItem(posicion);

                Fragment fragment;
                Bundle args = new Bundle();

                // An answer row passes its own getId() to the detail screen.
                args.putInt("id", respuesta.getId());

                fragment = new RespuestasDetailFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);
            } else {
                // A topic row is resolved only by its answer count. More than one answer opens a
                // new Nav screen in answers mode for the topic, exactly one opens the detail with
                // getId_faq(), and none does nothing.
                FaqCategoria faqCategoria = faqCategoriasAdapter.getItem(posicion);
                RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
                ds.open();
                ArrayList<RespuestasExpertas> respuestas = ds.getRespuestasByID(faqCategoria.getId());
                ds.close();

                if (respuestas.size() > 1) {
                    Fragment fragment;
                    Bundle args = new Bundle();

                    args.putInt("id", faqCategoria.getId());
                    args.putBoolean("isRespuestas", true);

                    fragment = new RespuestasNavFragment();
                    fragment.setArguments(args);
                    callbackNavigation.loadFragment(fragment);
                } else if (respuestas.size() == 1) {
                    Fragment fragment;
                    Bundle args = new Bundle();

                    args.putInt("id", faqCategoria.getId_faq());

                    fragment = new RespuestasDetailFragment();
                    fragment.setArguments(args);
                    callbackNavigation.loadFragment(fragment);
                }
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only menu_home's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
