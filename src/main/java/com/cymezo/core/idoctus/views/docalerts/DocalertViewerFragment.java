/*
 * Base fragment holding the alert, its id and the optional module, which subclasses fill in. It
 * handles the "more info" action: it picks a URL and a title, opens them through the URL
 * dispatcher and sends a tracking event.
 */
package com.cymezo.core.idoctus.views.docalerts;

import android.text.TextUtils;
import android.view.View;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class DocalertViewerFragment extends IdoctusFragment {

    private static final String TAG = DocalertViewerFragment.class.getName();
    protected DocAlert docalert;
    protected int idAlerta;
    protected String module = null;


    protected void onVerMasClicked(View view) {
        String url = docalert.getLinkApp();
        // The in-app link is preferred. When it is empty or the literal "null", the original link
        // is used.
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            url = docalert.getOriginalLink();
        }
        String titulo = getResources().getString(R.string.ID_0000_mas_informacion);

        // The default title comes from a string resource. Any button text other than null or
        // "null" replaces it, and here that includes an empty string.
        if (docalert.getTextoBoton() != null && !docalert.getTextoBoton().equals("null")) {
            titulo = docalert.getTextoBoton();
        }

        // With a module set, it is passed on together with an empty extra argument.
        if (module != null)
            navigation.goIdoctusUrlDispatcher(url, titulo, module,"");
        else
            navigation.goIdoctusUrlDispatcher(url, titulo);

        JSONObject variables = new JSONObject();

        try {
            variables.put("id_alerta", String.valueOf(idAlerta));
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException en onClick()", e);
        }

        sendTrazaEvent("/Docalerts/Detalle/Evento/Ver mas info", variables);
    }
}
