/*
 * Shows the top level of the expert-answers FAQ as a list that can be switched between a category
 * view and an alphabetical topic view, both read from the local database through
 * RespuestasExpertasDataSource. onCreateView wires the views and listeners, then onActivityCreated
 * fills the list with categories and sets up a banner that opens an email composer. Tapping a row
 * queries the database to decide whether to open a nested RespuestasNavFragment, for a sub-level
 * or several answers, or a RespuestasDetailFragment, for a single answer. All navigation goes
 * through the inherited callbackNavigation, and the shared adapter field holds whatever adapter is
 * on the list so row taps resolve against the rows shown.
 */
package com.cymezo.android.apps.idoctus.covid.views.respuestas;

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

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.respuestas.RespuestasExpertasDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.FaqCategoria;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.android.apps.idoctus.covid.views.buscador.BuscadorCovidFragment;
import com.cymezo.android.apps.idoctus.covid.views.respuestas.adapter.FaqCategoriasAdapter;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class RespuestasListFragment extends IdoctusFragment{

    protected static final String TAG = RespuestasListFragment.class.getSimpleName();

    private ListView lista;

    private Button btnSendPregunsta, btnCatgorias, btnAlfabetico;

    /**
     * Records which of the two filter buttons is highlighted; it starts at the categories button
     * and botonActivado updates it.
     */
    private int botonActivo = R.id.boton_categorias;

    private ImageView banner;

    /**
     * Adapter currently attached to lista. It is replaced whenever the filter changes, and
     * clickLista reads rows from it, so it must always be the one set on the list.
     */
    private FaqCategoriasAdapter faqCategoriasAdapter;

    /**
     * Shared by both filter buttons. Each press reloads the list from the database, using a
     * folder-style row layout for categories and a plain row layout for topics, then restyles the
     * buttons.
     */
    private View.OnClickListener buttonsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Starts empty so the variable has a value even if the click comes from neither
            // button; in that case the adapter field keeps its previous value and is simply
            // re-attached.
            ArrayList<FaqCategoria> listaPorTipoFiltro = new ArrayList<FaqCategoria>();
            if(v.equals(btnCatgorias)){
                listaPorTipoFiltro = getFaqCategorias();
                faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row_folder, listaPorTipoFiltro);
            }else if(v.equals(btnAlfabetico)){
                listaPorTipoFiltro = getFaqTemas();
                faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row, listaPorTipoFiltro);
            }
            lista.setAdapter(faqCategoriasAdapter);
            botonActivado(v.getId());
        }
    };

    /**
     * Picks where a tapped row leads. It first asks the database whether the row's id has child
     * index entries; if it does, the next level opens as an index, otherwise the answers stored
     * under that id are loaded and their count chooses the screen.
     */
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FaqCategoria faqCat = faqCategoriasAdapter.getItem(position);
            boolean hasNextIndex = false;
            RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
            // Each query opens and closes its own data source, so no connection stays open between
            // taps.
            dataSource.open();
            hasNextIndex = dataSource.hasNextIndex(faqCat.getId());
            dataSource.close();
            if(hasNextIndex){
                //Cargamos un fragment con un bundle lleno de datos
                Bundle extras = new Bundle();
                extras.putInt("id", faqCat.getId());	//id del padre
                // false puts RespuestasNavFragment in index mode, listing the child entries under
                // this id instead of answers.
                extras.putBoolean("isRespuestas", false);
                //Cargamos el Fragmento con EXTRAS
                Fragment fragment = new RespuestasNavFragment();
                fragment.setArguments(extras);
                callbackNavigation.loadFragment(fragment);
            }else{
                RespuestasExpertasDataSource respuestasdataSource = new RespuestasExpertasDataSource(getActivity());
                respuestasdataSource.open();
                ArrayList<RespuestasExpertas> listaRespuestas = respuestasdataSource.getRespuestasByID(faqCat.getId());
                respuestasdataSource.close();
                // Example: 3 answers under the entry open a RespuestasNavFragment in answer mode
                // listing them, 1 answer skips straight to the detail screen, and 0 answers leave
                // the tap with no effect.
                if(listaRespuestas.size() > 1){
                    //mostrar lista de faq
                    //Cargamos un fragment con un bundle lleno de datos
                    Bundle extras = new Bundle();
                    extras.putInt("id", faqCat.getId());
                    extras.putBoolean("isRespuestas", true);
                    //Cargamos el Fragmento con EXTRAS
                    Fragment fragment = new RespuestasNavFragment();
                    fragment.setArguments(extras);
                    callbackNavigation.loadFragment(fragment);
                }else if(listaRespuestas.size() == 1){
                    //mostrar detalles de FAQ
                    //Cargamos un fragment con un bundle lleno de datos
                    Bundle extras = new Bundle();
                    // The detail screen receives the row's id_faq, not its category id, so a
                    // single answer opens without an intermediate list.
                    extras.putInt("id", faqCat.getId_faq());
                    //Cargamos el Fragmento con EXTRAS
                    Fragment fragment = new RespuestasDetailFragment();
                    fragment.setArguments(extras);
                    callbackNavigation.loadFragment(fragment);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.respuestas_list, container, false);

        TextView hint = (TextView) view.findViewById(R.id.hint_buscador);
        hint.setText(R.string.hint_buscador_respuestas);

        LinearLayout buscador_bg = (LinearLayout) view.findViewById(R.id.buscador);
        buscador_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));

        LinearLayout ll_buscador = (LinearLayout) view.findViewById(R.id.ll_buscador);
        // The search bar opens the shared search screen, tagged with the expert-answers search
        // type so it knows which content to search.
        ll_buscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt("buscar", BuscadorCovidFragment.TYPE_SEARCH_RESPUESTAS);
                Fragment fragment = new BuscadorCovidFragment();
                fragment.setArguments(extras);
                callbackNavigation.loadFragment(fragment);
            }
        });

        lista = (ListView) view.findViewById(R.id.lista);
        lista.setOnItemClickListener(clickLista);

        btnCatgorias = (Button) view.findViewById(R.id.boton_categorias);
        btnAlfabetico = (Button) view.findViewById(R.id.boton_alfabetico);

        btnCatgorias.setOnClickListener(buttonsListener);
        btnAlfabetico.setOnClickListener(buttonsListener);

        // Styles the categories button as active to match the category list that onActivityCreated
        // loads; this call also sends the categories tracking event.
        botonActivado(R.id.boton_categorias);

        btnSendPregunsta = (Button) view.findViewById(R.id.button_enviar_pregunta);
        // The send-question button stays hidden; contacting the expert goes through the banner's
        // click instead.
        btnSendPregunsta.setVisibility(View.GONE);
        banner = (ImageView) view.findViewById(R.id.banner);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists because the data source and adapter both need
        // getActivity(); the first view shown is the category list with folder rows.
        ArrayList<FaqCategoria> listaPorTipoFiltro = getFaqCategorias();
        faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row_folder, listaPorTipoFiltro);
        lista.setAdapter(faqCategoriasAdapter);
        getBannerPregunta();
    }

    /**
     * Looks up banner 3 for this device type in the local database. Its stored image is a Base64
     * string decoded to a bitmap, and the bundled drawable is used when decoding returns null or
     * no banner is found. In both branches the banner is made visible and opens the expert email.
     */
    private void getBannerPregunta(){
        CovidDataSource source = new CovidDataSource(getActivity());
        source.open();
        Banner b = source.getBannerByID(3, getResources().getString(R.string.tipo_device));
        if(b != null){
            Bitmap bannerBitmap = Utils.decodeB64(b.getImageUrl());
            if(bannerBitmap != null)
                banner.setImageBitmap(bannerBitmap);
            else
                banner.setImageResource(R.drawable.banner_respuestas_experto);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMailExperto();
                }
            });
            banner.setVisibility(View.VISIBLE);
        }
        else{
            banner.setImageResource(R.drawable.banner_respuestas_experto);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMailExperto();
                }
            });
            banner.setVisibility(View.VISIBLE);
        }
        // Closed only after the banner data has been read and applied.
        source.close();
    }

    /**
     * Logs a tracking event, then builds a mailto intent with a fixed subject and an HTML body
     * that Html.fromHtml turns into styled text; the chooser lets the user pick the mail app.
     */
    private void sendMailExperto(){
        sendTrazaEvent("/Acne/Respuestas expertas/Evento/Consulta experto", null);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:consulta_experto@correo.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Consulta sobre el tratamiento con isotretinoína oral");
        String info = "<p style='font-size:14px'>" +
                "Solicitud de consulta al Dr. Pedro Gómez Ruiz sobre el tratamiento del acné con isotretinoína oral, quien le contestará a través de la dirección de correo consulta_experto@correo.example.</p>" +
                "<p style='font-size:14px'>Solo se responderán las preguntas relacionadas con dicho tratamiento.</p>" +
                "<p style='font-size:14px'>Servicio facilitado por Farmacéutica Modelo.</p>" +
                "<p style='font-size:14px'>Escriba su consulta a continuación:</p>";
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(info));
        startActivity(Intent.createChooser(intent, "Enviar correo"));
    }

    /**
     * Returns the category-level entries, opening and closing the data source around the single
     * query.
     */
    private ArrayList<FaqCategoria> getFaqCategorias() {
        ArrayList<FaqCategoria> listaRespuestas;
        RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
        dataSource.open();
        listaRespuestas = dataSource.getCategoriasFaqs();
        dataSource.close();
        return listaRespuestas;
    }

    /**
     * Same pattern, but returns the topic entries used by the alphabetical view.
     */
    private ArrayList<FaqCategoria> getFaqTemas() {
        ArrayList<FaqCategoria> listaRespuestas;
        RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
        dataSource.open();
        listaRespuestas = dataSource.getTemasFaqs();
        dataSource.close();
        return listaRespuestas;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host so only the items from menu_home appear while this
        // fragment is visible.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Gives the pressed button the "on" background and white text, resets the other to its
     * selector and normal text colour, stores the choice and sends a tracking event. Any other id
     * changes nothing.
     */
    private void botonActivado(int id) {
        if (id == R.id.boton_categorias) {
            btnCatgorias.setBackgroundResource(R.drawable.btn_ios_line_ini_on);
            btnCatgorias.setTextColor(Color.WHITE);

            btnAlfabetico.setBackgroundResource(R.drawable.btn_ios_fin_selector);
            btnAlfabetico.setTextColor(ContextCompat.getColor(getActivity(), R.color.texto));

            botonActivo = R.id.boton_categorias;

            sendTrazaEvent("/Acne/Respuestas expertas/Evento/Categorias", null);		//TRAZA EVENTO

        }else if (id == R.id.boton_alfabetico) {
            btnAlfabetico.setBackgroundResource(R.drawable.btn_ios_line_fin_on);
            btnAlfabetico.setTextColor(Color.WHITE);

            btnCatgorias.setBackgroundResource(R.drawable.btn_ios_ini_selector);
            btnCatgorias.setTextColor(ContextCompat.getColor(getActivity(), R.color.texto));

            botonActivo = R.id.boton_alfabetico;

            sendTrazaEvent("/Acne/Respuestas expertas/Evento/Temas", null);		//TRAZA EVENTO
        }
    }

}
