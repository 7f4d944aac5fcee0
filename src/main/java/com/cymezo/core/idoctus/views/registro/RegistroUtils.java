/*
 * Shows an in-layout overlay, not a system dialog, inside a caller-given RelativeLayout when an
 * e-mail is already registered. Each of its three click handlers removes the overlay first. Two of
 * them then open the login screen with the e-mail; the recovery one also passes "recoverPassword".
 * Nothing happens when act or layPadre is null.
 */
package com.cymezo.core.idoctus.views.registro;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;

/**
 * Helpers shared by the registration screens.
 */
public class RegistroUtils {

    /**
     * Overlay (added to layPadre) telling that the e-mail is already registered, offering to log in
     * with it or to recover its password. A tap outside the box closes it.
     */
    public void dialogoEmailYaExistente(final Activity act, final RelativeLayout layPadre, final String email) {
        if (act == null || layPadre == null) {
            return;
        }
        // Inflated with layPadre only for layout params and not attached, because addView at the
        // end attaches it once all listeners are set.
        final RelativeLayout overlay = (RelativeLayout) LayoutInflater.from(act)
                .inflate(R.layout.alert_dialog_email_existente, layPadre, false);
        TextView contenido = overlay.findViewById(R.id.contenido);
        // The e-mail fills the placeholder of the formatted string resource.
        contenido.setText(act.getString(R.string.ID_0200_email_ya_registrado, email));

        final NavigationCore navigation = new NavigationCore(act);
        Button acceder = overlay.findViewById(R.id.btn_acceder);
        acceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layPadre.removeView(overlay);
                navigation.goLoginActivity(email, null);
            }
        });
        Button recuperar = overlay.findViewById(R.id.btn_recuperar);
        recuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layPadre.removeView(overlay);
                navigation.goLoginActivity(email, "recoverPassword");
            }
        });
        // Buttons handle their own taps, so this listener fires for taps elsewhere on the overlay.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layPadre.removeView(overlay);
            }
        });
        layPadre.addView(overlay);
    }
}
