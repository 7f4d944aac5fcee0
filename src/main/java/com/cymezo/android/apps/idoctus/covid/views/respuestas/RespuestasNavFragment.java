/*
 * Shows one nested level of the expert-answers FAQ, driven by two arguments: "id", the parent
 * entry, and "isRespuestas", the mode. In index mode it lists the child entries of that id; in
 * answers mode it lists the answers stored under it. Tapping an answer opens its detail screen.
 * Tapping an index entry counts the answers under it and opens either another instance of this
 * fragment in answers mode or the detail screen. onCreateView reads the arguments before
 * onActivityCreated fills the list, and that order is required.
 */
package com.cymezo.android.apps.idoctus.covid.views.respuestas;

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

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.respuestas.RespuestasExpertasDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.FaqCategoria;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.android.apps.idoctus.covid.views.buscador.BuscadorCovidFragment;
import com.cymezo.android.apps.idoctus.covid.views.respuestas.adapter.FaqCategoriasAdapter;
import com.cymezo.android.apps.idoctus.covid.views.respuestas.adapter.RespuestasAdapter;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class RespuestasNavFragment extends IdoctusFragment {

    protected static final String TAG = RespuestasNavFragment.class.getSimpleName();

    /**
     * Parent id from the arguments, 0 if absent. Inside clickLista the onItemClick parameter named
     * id hides this field.
     */
    int id = 0;
    private boolean isRespuestas = false;
    private ListView lista;
    private RespuestasAdapter respuestasAdapter;
    private FaqCategoriasAdapter faqCategoriasAdapter;
    private ImageView banner;

    /**
     * The adapter read depends on the mode: answers mode uses respuestasAdapter, index mode uses
     * faqCategoriasAdapter. onActivityCreated creates only the matching one, so the flag must not
     * change afterwards.
     */
    private AdapterView.OnItemClickListener clickLista = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(isRespuestas){
                RespuestasExpertas resp = respuestasAdapter.getItem(position);
                //mostrar detalles de FAQ
                //Cargamos un fragment con un bundle lleno de datos
                Bundle extras = new Bundle();
                // The detail screen gets the answer's own id.
                extras.putInt("id", resp.getId());
                //Cargamos el Fragmento con EXTRAS
                Fragment fragment = new RespuestasDetailFragment();
                fragment.setArguments(extras);
                callbackNavigation.loadFragment(fragment);
            }else{
                FaqCategoria faqCat = faqCategoriasAdapter.getItem(position);
                RespuestasExpertasDataSource respuestasdataSource = new RespuestasExpertasDataSource(getActivity());
                respuestasdataSource.open();
                ArrayList<RespuestasExpertas> listaRespuestas = respuestasdataSource.getRespuestasByID(faqCat.getId());
                respuestasdataSource.close();
                // Same count rule as the top-level list: more than one answer opens an answers
                // list, exactly one opens the detail via id_faq, and none does nothing. No
                // sub-index check is made here, so a tap at this level leads only to answers or to
                // nothing.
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
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.respuestas_nav, container, false);
        // Arguments are expected here; every navigation path in these files supplies both keys.
        Bundle arguments = getArguments();
        id = arguments.getInt("id", 0);
        isRespuestas =  getArguments().getBoolean("isRespuestas", false);

        TextView hint = (TextView) view.findViewById(R.id.hint_buscador);
        hint.setText(R.string.hint_buscador_respuestas);

        LinearLayout buscador_bg = (LinearLayout) view.findViewById(R.id.buscador);
        buscador_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCovidPrimary));

        LinearLayout ll_buscador = (LinearLayout) view.findViewById(R.id.ll_buscador);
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

        banner = (ImageView) view.findViewById(R.id.banner);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The mode read in onCreateView selects which list and adapter to build.
        if(isRespuestas)
            setFaqResponses();
        else
            setFaqIndex();
        // The banner is filled by a shared static helper on CovidDataSource.
        CovidDataSource.getBanner(getActivity(), banner);
    }

    private void setFaqIndex() {
        ArrayList<FaqCategoria> listaFaqCategoria = getFaqCategorias();
        // Child entries use the plain row layout, not the folder layout of the top level.
        faqCategoriasAdapter = new FaqCategoriasAdapter(getActivity(), R.layout.row, listaFaqCategoria);
        lista.setAdapter(faqCategoriasAdapter);
    }

    private ArrayList<FaqCategoria> getFaqCategorias() {
        ArrayList<FaqCategoria> listaRespuestas;
        RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
        dataSource.open();
        // Loads the children whose parent is id.
        listaRespuestas = dataSource.getTemasByParentID(id);
        dataSource.close();
        return listaRespuestas;
    }

    private void setFaqResponses() {
        ArrayList<RespuestasExpertas> listaRespuestas = getRespuestas();
        // Answers use the same plain row layout through their own adapter type.
        respuestasAdapter = new RespuestasAdapter(getActivity(), R.layout.row, listaRespuestas);
        lista.setAdapter(respuestasAdapter);
    }

    private ArrayList<RespuestasExpertas> getRespuestas() {
        ArrayList<RespuestasExpertas> listaRespuestas;
        RespuestasExpertasDataSource dataSource = new RespuestasExpertasDataSource(getActivity());
        dataSource.open();
        listaRespuestas = dataSource.getRespuestasByID(id);
        dataSource.close();
        return listaRespuestas;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the host so only menu_home's items show for this fragment.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
