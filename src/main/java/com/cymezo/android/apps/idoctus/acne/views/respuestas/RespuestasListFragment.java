/*
 * Shows the top level of the expert-answers browser: a list of FAQ categories or, after a toggle,
 * of topics, along with a search bar and a banner that opens an email chooser. Both lists use
 * FaqCategoriasAdapter, with row_folder for categories and row for topics. Every switch replaces
 * the faqCategoriasAdapter field and sets it on the list, and the item click listener reads items
 * through that field. A click first asks the data source whether the entry has child index rows.
 * Entries with children or several answers push a RespuestasNavFragment, and an entry with a
 * single answer goes straight to RespuestasDetailFragment.
 */
package com.cymezo.android.apps.idoctus.acne.views.respuestas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class RespuestasListFragment extends IdoctusFragment {


    protected static final String TAG = "RespuestasListFragment";

    /**
     * The send-question button is looked up only to be hidden; the two others form a segmented
     * toggle between categories and topics.
     */
    private Button btnSendPregunsta, btnCatgorias, btnAlfabetico;
    private ListView lista;
    private ImageView banner;

    /**
     * Resource id of the highlighted toggle button. It starts on categories and is updated by
     * botonActivado.
     */
    private int botonActivo = R.id.boton_categorias;
    /**
     * The adapter currently on lista. clickLista looks items up through this field, so it must be
     * reassigned together with every setAdapter call.
     */
    private FaqCategoriasAdapter faqCategoriasAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.respuestas_list, container, false);

        ((TextView) view.findViewById(R.id.hint_buscador)).setText(R.string.hint_buscador_respuestas);

        ((LinearLayout) view.findViewById(R.id.buscador))
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAcnePrimary));
        ((LinearLayout) view.findViewById(R.id.ll_buscador)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                Bundle args = new Bundle();

                // Tapping the search bar opens BuscadorAcneFragment with "buscar" set to
                // TYPE_SEARCH_RESPUESTAS, through the host's callbackNavigation.
                args.putInt("buscar", BuscadorAcneFragment.TYPE_SEARCH_RESPUESTAS);

                fragment = new BuscadorAcneFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);
            }
        });

        lista = (ListView) view.findViewById(R.id.lista);
        // clickLista and buttonsListener are field initializers, so they are already assigned when
        // onCreateView runs.
        lista.setOnItemClickListener(clickLista);

        btnCatgorias = (Button) view.findViewById(R.id.boton_categorias);
        btnAlfabetico = (Button) view.findViewById(R.id.boton_alfabetico);
        btnCatgorias.setOnClickListener(buttonsListener);
        btnAlfabetico.setOnClickListener(buttonsListener);

        // Categories is the starting mode, which matches the adapter set in onActivityCreated.
        // This call also sends the Categorias tracking event every time the view is created.
        botonActivado(R.id.boton_categorias);

        btnSendPregunsta = (Button) view.findViewById(R.id.button_enviar_pregunta);
        // The send-question button stays hidden, and the email request is reached through the
        // banner instead.
        btnSendPregunsta.setVisibility(View.GONE);

        banner = (ImageView) view.findViewById(R.id.banner);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first fill uses categories with row_folder rows, which agrees with the button
        // highlighted in onCreateView.
        ArrayList<FaqCategoria> faqCategorias = getFaqCategorias();
        faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row_folder, faqCategorias);
        lista.setAdapter(faqCategoriasAdapter);

        getBannerPregunta();
    }

    /**
     * Looks up banner record 3 for the device type given by R.string.tipo_device. Both branches
     * show the banner and make a tap open the email chooser. The image is the record's image
     * string decoded by Utils.decodeB64, or the bundled banner_respuestas_experto when there is no
     * record or decoding returns null. The data source stays open until both views are set.
     */
    private void getBannerPregunta() {
        AcneDataSource ds = new AcneDataSource(getActivity());
        ds.open();
        Banner b = ds.getBannerByID(3, getResources().getString(R.string.tipo_device));
        if (b != null) {
            Bitmap image = Utils.decodeB64(b.getImageUrl());

            if (image != null) {
                banner.setImageBitmap(image);
            } else {
                banner.setImageResource(R.drawable.banner_respuestas_experto);
            }

            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMailExperto();
                }
            });

            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setImageResource(R.drawable.banner_respuestas_experto);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMailExperto();
                }
            });
            banner.setVisibility(View.VISIBLE);
        }

        ds.close();
    }

    /**
     * Sends a tracking event, then builds an ACTION_SENDTO mailto intent with a fixed subject and
     * body. createChooser lets the user pick which mail app handles it.
     */
    private void sendMailExperto() {
        sendTrazaEvent("/Acne/Respuestas expertas/Evento/Consulta experto", null);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:consultas@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Consulta sobre el tratamiento con isotretinoína oral");

        // The body is four paragraphs of 14px text, and the last one invites the user to write
        // below it. Html.fromHtml turns the markup into styled text for EXTRA_TEXT.
        String html = "<p style='font-size:14px'>" +
                "Solicitud de consulta al Dr. Juan Pérez Gómez sobre el tratamiento del acné con " +
                "isotretinoína oral, quien le contestará a través de la dirección de " +
                "correo consultas@mail.example.</p>";

        html += "<p style='font-size:14px'>" +
                "Solo se responderán las preguntas relacionadas con dicho tratamiento.</p>";

        html += "<p style='font-size:14px'>" +
                "Servicio facilitado por Laboratorios Ejemplo.</p>";

        html += "<p style='font-size:14px'>" +
                "Escriba su consulta a continuación:</p>";

        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

        startActivity(Intent.createChooser(emailIntent, "Enviar correo"));
    }

    /**
     * Top-level categories, fetched with the same open, query and close pattern used throughout
     * these screens.
     */
    private ArrayList<FaqCategoria> getFaqCategorias() {
        RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
        ds.open();
        ArrayList<FaqCategoria> faqCategorias = ds.getCategoriasFaqs();
        ds.close();

        return faqCategorias;
    }

    /**
     * Topics for the alphabetical toggle, returned as FaqCategoria items so the same adapter type
     * can show them.
     */
    private ArrayList<FaqCategoria> getFaqTemas() {
        RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
        ds.open();
        ArrayList<FaqCategoria> faqCategorias = ds.getTemasFaqs();
        ds.close();

        return faqCategorias;
    }

    /**
     * Each tap reloads from the data source, even when the tapped button is already active.
     * Categories use the row_folder layout and topics use row.
     */
    private View.OnClickListener buttonsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            ArrayList<FaqCategoria> array = new ArrayList<FaqCategoria>();

            if (v.equals(btnCatgorias)) {
                array = getFaqCategorias();
                faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row_folder, array);
            } else if (v.equals(btnAlfabetico)) {
                array = getFaqTemas();
                faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row, array);
            }

            // For a view that is neither button, the previous adapter is set again unchanged.
            lista.setAdapter(faqCategoriasAdapter);

            // Highlighting is driven by the clicked view's id, so botonActivado must test the same
            // ids as the branches above.
            int id = v.getId();
            botonActivado(id);
        }
    };

    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int posicion, long id) {

            // The item comes from whichever adapter is current, so a given position means a
            // category or a topic depending on the active toggle.
            FaqCategoria faqCategoria = faqCategoriasAdapter.getItem(posicion);
            boolean hasMore = false;
            RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
            dataSource.open();

            // If the entry has child index rows, the next screen is RespuestasNavFragment in index
            // mode (isRespuestas false) for the same id.
            hasMore = dataSource.hasNextIndex(faqCategoria.getId());

            dataSource.close();

            if (hasMore) {
                Fragment fragment;
                Bundle args = new Bundle();

                args.putInt("id", faqCategoria.getId());
                args.putBoolean("isRespuestas", false);

                fragment = new RespuestasNavFragment();
                fragment.setArguments(args);
                callbackNavigation.loadFragment(fragment);
            } else {
                RespuestasExpertasDataSource ds = new RespuestasExpertasDataSource(getActivity());
                ds.open();
                // Without children, the choice depends on the answer count: more than one opens
                // the Nav screen in answers mode, and exactly one opens the detail. For example,
                // an entry with 3 answers goes to the list and an entry with 1 goes to the detail.
                // With zero answers the click does nothing.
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

                    // The detail screen receives getId_faq() here, not getId(), as its "id".
                    args.putInt("id", faqCategoria.getId_faq());

                    fragment = new RespuestasDetailFragment();
                    fragment.setArguments(args);
                    callbackNavigation.loadFragment(fragment);
                }

            }
        }
    };

    /**
     * Gives the active button the "_on" drawable and white text, and gives the other its selector
     * drawable and R.color.texto text. It then records botonActivo and sends one tracking event
     * per mode. Any other id changes nothing.
     */
    private void botonActivado(int id) {
        if (id == R.id.boton_categorias) {
            btnCatgorias.setBackgroundResource(R.drawable.btn_ios_line_ini_on);
            btnCatgorias.setTextColor(Color.WHITE);
            btnAlfabetico.setBackgroundResource(R.drawable.btn_ios_fin_selector);
            btnAlfabetico.setTextColor(ContextCompat.getColor(getActivity(), R.color.texto));
            botonActivo = R.id.boton_categorias;

            sendTrazaEvent("/Acne/Respuestas expertas/Evento/Categorias", null);
        } else if (id == R.id.boton_alfabetico) {
            btnAlfabetico.setBackgroundResource(R.drawable.btn_ios_line_fin_on);
            btnAlfabetico.setTextColor(Color.WHITE);
            btnCatgorias.setBackgroundResource(R.drawable.btn_ios_ini_selector);
            btnCatgorias.setTextColor(ContextCompat.getColor(getActivity(), R.color.texto));
            botonActivo = R.id.boton_alfabetico;

            sendTrazaEvent("/Acne/Respuestas expertas/Evento/Temas", null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only menu_home's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
