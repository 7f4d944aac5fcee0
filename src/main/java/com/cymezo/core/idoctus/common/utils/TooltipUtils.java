/*
 * Tracks whether each one-off tooltip has been shown, stored as boolean flags in the loginPrefs
 * preferences file under the constants below. mostrarTooltip tells whether to show a tooltip.
 * setTooltipMostrado records it and sends an analytics screen trace for the three known keys.
 * clearAll resets those three flags so the tooltips show again.
 */
package com.cymezo.core.idoctus.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;

public class TooltipUtils {

    public static final String TOOLTIP_BUZON_NOTIFICACIONES = "TOOLTIP_BUZON_NOTIFICACIONES_MOSTRADO";
    public static final String TOOLTIP_WHATSAPP_DOCALERTS = "TOOLTIP_WHATSAPP_DOCALERTS_MOSTRADO";
    public static final String TOOLTIP_WHATSAPP_RETO = "TOOLTIP_WHATSAPP_RETO_MOSTRADO";

    /**
     * Returns true when the flag is absent or false; a null context returns false, so nothing is
     * shown.
     */
    public static boolean mostrarTooltip(Context context, String tooltipKey) {

        // Se carga el tooltip si no se ha cargado antes
        if(context != null) {
            SharedPreferences preferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            return !preferences.getBoolean(tooltipKey, false);
        }

        return false;
    }

    public static void setTooltipMostrado(Context context, String tooltipKey) {

        if(context != null) {

            SharedPreferences preferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(tooltipKey, true);
            // commit writes to disk synchronously before the analytics trace is sent.
            editor.commit();
            sendTrazaTooltip(context, tooltipKey);
        }
    }

    public static void clearAll(Context context) {

        // context must be non-null here, since this method has no guard.
        SharedPreferences preferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Se borran los valores
        editor.putBoolean(TOOLTIP_BUZON_NOTIFICACIONES, false);
        editor.putBoolean(TOOLTIP_WHATSAPP_DOCALERTS, false);
        editor.putBoolean(TOOLTIP_WHATSAPP_RETO, false);
        editor.commit();
    }

    private static void sendTrazaTooltip(Context context, String tooltipKey) {

        String screen = null;

        // Keys other than the three constants map to no screen, so no trace is sent.
        if(tooltipKey.equals(TOOLTIP_BUZON_NOTIFICACIONES)) {
            screen = "/Tooltip/Notificaciones";
        } else if(tooltipKey.equals(TOOLTIP_WHATSAPP_DOCALERTS)) {
            screen = "/Tooltip/Docalert";
        } else if(tooltipKey.equals(TOOLTIP_WHATSAPP_RETO)) {
            screen = "/Tooltip/Reto";
        }

        if(screen != null) {
            new AnalyticsTracks(context).sendTrazaScreen(screen, null);
        }
    }
}
