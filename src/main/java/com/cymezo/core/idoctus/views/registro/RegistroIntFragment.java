/*
 * Adds a country of residence to the inherited second registration step and sends it to the "INT"
 * host. The constructor sets dominio, the inherited view gets its country row shown, and a tap on
 * that row opens a chooser built from the country list. The list is requested once the activity
 * exists, and again on any tap while it is still empty. Replies arrive as broadcasts to onPaises,
 * which replaces the list. The country picked in the dialog is what getPaisRegistro returns, with
 * dominio as the fallback before any pick.
 */
package com.cymezo.core.idoctus.views.registro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.IdoctusConstants;
import com.cymezo.core.idoctus.model.entities.Pais;
import com.cymezo.core.idoctus.model.rest.RestRegistroSource;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * Second registration step for the international site: as Colombia's (name, year, cédula,
 * speciality; on the INT host) plus the country of residence, picked from getPaises.
 */
public class RegistroIntFragment extends RegistroCoFragment {

    /**
     * Filled only by onPaises on a success broadcast. An empty list means no reply yet, or a reply
     * with an empty or missing extra.
     */
    private final ArrayList<Pais> paises = new ArrayList<>();
    /**
     * Null until the user picks an entry in dialogPaises.
     */
    private Pais paisSeleccionado;
    private TextView txtUserPais;

    public RegistroIntFragment() {
        // Read by requestPaises to build the request URL and by getPaisRegistro as the value used
        // before a pick.
        dominio = "INT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitleToolbar("Registro Internacional");
        // Makes the country row visible; the rest of the view comes from the parent's
        // onCreateView.
        rootView.findViewById(R.id.ll_pais).setVisibility(View.VISIBLE);
        txtUserPais = rootView.findViewById(R.id.txt_user_pais);
        rootView.findViewById(R.id.rl_select_pais).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity());
                // While the list is empty a tap only sends a new request. The dialog opens on a
                // later tap, after onPaises has filled the list.
                if (paises.isEmpty()) {
                    requestPaises();
                } else {
                    dialogPaises();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered with the view, so a reply that comes while the app is in the background
        // still fills the list.
        ContextCompat.registerReceiver(getActivity(), onPaises, new IntentFilter(RestRegistroSource.ACTION_PAISES_OK), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Same receiver for both actions, but onPaises acts only on the OK one, so an error leaves
        // the list unchanged.
        ContextCompat.registerReceiver(getActivity(), onPaises, new IntentFilter(RestRegistroSource.ACTION_PAISES_ERROR), ContextCompat.RECEIVER_NOT_EXPORTED);
        requestPaises();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // One unregister call drops both filter registrations. The catch absorbs the exception
            // thrown when the receiver was never registered, such as a view destroyed before
            // onActivityCreated ran.
            getActivity().unregisterReceiver(onPaises);
        } catch (Exception ignored) {
        }
    }

    /** The chosen country of residence; the site's code until one is chosen. */
    @Override
    protected String getPaisRegistro() {
        // For example, "INT" before any pick, or the picked country's code after one.
        return paisSeleccionado != null ? paisSeleccionado.getCode() : dominio;
    }

    private void requestPaises() {
        RequestParams params = new RequestParams();
        params.put("version", "166");
        new RestRegistroSource(getActivity(), irc).doGetPaisesRequest(
                idoctusWS.getUrlWebService(IdoctusConstants.REGISTER_PAISES_URL, dominio), params);
    }

    private final BroadcastReceiver onPaises = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RestRegistroSource.ACTION_PAISES_OK.equals(intent.getAction())) {
                ArrayList<Pais> recibidos = intent.getParcelableArrayListExtra("paises");
                // Clearing first makes a repeated reply replace the list instead of appending to
                // it. A null extra leaves the list empty, so the next tap requests it again.
                paises.clear();
                if (recibidos != null) {
                    paises.addAll(recibidos);
                }
            }
        }
    };

    private void dialogPaises() {
        // Built in the same order as paises, so the dialog's "which" index points at the matching
        // country.
        String[] nombres = new String[paises.size()];
        for (int i = 0; i < paises.size(); i++) {
            nombres[i] = paises.get(i).getNombre();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ID_0200_pais)
                .setItems(nombres, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecks every entry first, so only the chosen country carries the
                        // checked flag.
                        for (Pais pais : paises) {
                            pais.setChecked(false);
                        }
                        paisSeleccionado = paises.get(which);
                        paisSeleccionado.setChecked(true);
                        txtUserPais.setText(paisSeleccionado.getNombre());
                    }
                })
                .show();
    }
}
