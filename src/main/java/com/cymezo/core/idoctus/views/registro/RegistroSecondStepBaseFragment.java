package com.cymezo.core.idoctus.views.registro;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Second registration step of a country (name, speciality...). The subclass sets {@link #dominio}
 * (country code of the host the registration goes to) and the e-mail/password of step one.
 */
public abstract class RegistroSecondStepBaseFragment extends IdoctusFragment {

    protected static final String TAG = "RegistroSecondStep";

    /** E-mail and password chosen in step one (RegistroDatosFragment). */
    protected String usermail;
    protected String userpass;
    /** Country code: ES, CO, BR, INT, MX. */
    protected String dominio = "ES";

    /**
     * Fills the layout's terms-of-service notice (R.id.txt_terminos) with a link to the terms page.
     * Layouts without it are left alone.
     */
    protected void renderTerminosServicio(View root) {
        View view = root.findViewById(R.id.txt_terminos);
        if (!(view instanceof TextView)) {
            return;
        }
        TextView terminos = (TextView) view;
        String link = getResources().getString(R.string.ID_0000_terminos);
        String texto = getResources().getString(R.string.ID_4200_terminos_del_servicio);
        terminos.setText(Html.fromHtml("<a href=\"" + link + "\">" + texto + "</a>"));
        terminos.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The server accepted the registration: log the sign-up and go to the login screen with the
     * new credentials, which logs in at once. The registration screen is closed.
     */
    protected void didRegisteredOk() {
        try {
            Bundle data = new Bundle();
            data.putString("method", "android-" + dominio);
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SIGN_UP, data);
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al enviar la traza de registro");
        }
        sendTrazaEvent("/Registro/Evento/Registro OK", null);
        navigation.goLoginActivity(true, usermail, userpass, true);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
