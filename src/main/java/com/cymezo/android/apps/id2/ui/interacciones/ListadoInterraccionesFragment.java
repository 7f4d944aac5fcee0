/*
 * Shows the computed interaction results passed in through the fragment arguments, and highlights
 * the severity filter button named by the "tipo" argument. Views are bound in onCreateView, and
 * the list and adapter are built in onActivityCreated from the "lista" argument. onResume, which
 * runs after both, restyles the four filter buttons, which are looked up in the host activity's
 * layout. The user's country changes the screen: outside ES a disclaimer is shown, and in BR
 * severity is hidden and rows cannot be tapped.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.interacciones.adapter.InteraccionesResultadoAdapter;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;

public class ListadoInterraccionesFragment extends IdoctusFragment {

    private ArrayList<LocalInteraccionResultado> searchList;
    private InteraccionesResultadoAdapter interaccionesAdapter;

    private ListView listSearch;
    private TextView textoInfo;
    private String tipo;

    /**
     * Método de creación de la vista
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.interacciones_resultado_fragment, container, false);

        this.textoInfo = (TextView) v.findViewById(R.id.texto_info);
        this.listSearch = (ListView) v.findViewById(R.id.list_search);

        TextView disclaimer = (TextView) v.findViewById(R.id.disclaimer);
        // The disclaimer is only ever made visible here, never hidden.
        if (!SettingsConstants.getCountryUser(getActivity()).equals("ES")) {
            disclaimer.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments has to return a bundle here. The list may be null or empty, a case
        // textoInfo handles by showing the no-results text.
        this.searchList = bundle.getParcelableArrayList("lista");
        this.tipo = bundle.getString("tipo");
        boolean ocultarSeveridad = (SettingsConstants.getCountryUser(getActivity()).equals("BR"));
        // The third argument turns the severity display off for BR users.
        interaccionesAdapter = new InteraccionesResultadoAdapter(getActivity(), searchList,!ocultarSeveridad);
        this.listSearch.setAdapter(interaccionesAdapter);

        establecerAcciones();
        this.textoInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // tipo has already been read in onActivityCreated by the time onResume runs. An unknown
        // value leaves all four buttons as they were.
        if (tipo.equals("TODAS")) {
            this.botonSeleccionado(R.id.boton_todas);
        } else if (tipo.equals("GRAVES")) {
            this.botonSeleccionado(R.id.boton_grave);
        } else if (tipo.equals("MODERADAS")) {
            this.botonSeleccionado(R.id.boton_moderada);
        } else if (tipo.equals("LEVES")) {
            this.botonSeleccionado(R.id.boton_leve);
        }
    }

    /**
     * Resets all four buttons to their normal selector background and app-colour text, then gives
     * the chosen one its own background and white text. The lookups go through getActivity(), so
     * the buttons must exist in the host activity's view tree.
     */
    private void botonSeleccionado(int boton) {
        Button botonSeleccionado = (Button) getActivity().findViewById(boton);

        Button leve = (Button) getActivity().findViewById(R.id.boton_leve);
        leve.setBackgroundResource(R.drawable.botonera_ios_leve_selector);
        leve.setTextColor(getResources().getColor(R.color.app_color));

        Button moderada = (Button) getActivity().findViewById(R.id.boton_moderada);
        moderada.setBackgroundResource(R.drawable.botonera_ios_moderada_selector);
        moderada.setTextColor(getResources().getColor(R.color.app_color));

        Button grave = (Button) getActivity().findViewById(R.id.boton_grave);
        grave.setBackgroundResource(R.drawable.botonera_ios_grave_selector);
        grave.setTextColor(getResources().getColor(R.color.app_color));

        Button todas = (Button) getActivity().findViewById(R.id.boton_todas);
        todas.setBackgroundResource(R.drawable.botonera_ios_todas_selector);
        todas.setTextColor(getResources().getColor(R.color.app_color));

        if (boton == R.id.boton_todas) {
            botonSeleccionado.setBackgroundResource(R.drawable.background_interacc_inicio);

        } else if (boton == R.id.boton_leve) {
            botonSeleccionado.setBackgroundResource(R.drawable.background_interacc_final);

        } else if (boton == R.id.boton_moderada) {
            botonSeleccionado.setBackgroundResource(R.drawable.background_interacc_moderado);

        } else if (boton == R.id.boton_grave) {
            botonSeleccionado.setBackgroundResource(R.drawable.background_interacc_grave);

        }
        botonSeleccionado.setTextColor(Color.WHITE);
    }

    /**
     * Establecer a cada elemento la accion a realizar cuando sea pulsado, y
     * establecer textos.
     */
    private void establecerAcciones() {

        // In BR no click listener is set, so tapping a row does nothing.
        if (!SettingsConstants.getCountryUser(getActivity()).equals("BR")) {

            this.listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position,
                                        long arg3) {
                    // Only the interaction id is passed to the detail screen, under the
                    // "interaccion" extra.
                    int idInteraccion = searchList.get(position).getInteraccion();

                    Intent intent = new Intent(getActivity(),
                            InteraccionDescripcionActivity.class);
                    intent.putExtra("interaccion", idInteraccion);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows the info text at wrap height when the list is null or empty. Otherwise the text is
     * made invisible and its height is set to zero, so it takes up no space.
     */
    private void textoInfo() {
        if (searchList == null || searchList.size() == 0) {
            textoInfo.setVisibility(TextView.VISIBLE);
            ViewGroup.LayoutParams mParams = textoInfo.getLayoutParams();
            mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textoInfo.setLayoutParams(mParams);
        } else {
            textoInfo.setVisibility(TextView.INVISIBLE);
            ViewGroup.LayoutParams mParams = textoInfo.getLayoutParams();
            mParams.height = 0;
            textoInfo.setLayoutParams(mParams);
        }
    }

}
