package com.taldedor.android.stwidoctus.visortemas;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferencias propias del visor de temas. Guarda la última url desde la que se descargó una base de datos de
 * temas (pantalla ActivityPreferencias).
 */
public class Preferences {

    private static final String TAG = "Preferences";
    private static final boolean D = false;

    /** Fichero de preferencias del visor */
    public static final String VT_PREFERENCES = "vtPreferences";
    /** Clave de la url de descarga de la base de datos */
    private static final String KEY_URL_DESCARGA = "vt_url_descarga";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(VT_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Url de descarga de la base de datos. Si nunca se ha guardado ninguna se devuelve la ruta por defecto
     * ({@link Constantes#getRutaDescargaBdDefecto()}).
     *
     * @return la url, puede ser null
     */
    public static String getUrlDescarga(Context context) {
        return getPreferences(context).getString(KEY_URL_DESCARGA, Constantes.getRutaDescargaBdDefecto());
    }

    /**
     * Guarda la url de descarga de la base de datos.
     */
    public static void setUrlDescarga(Context context, String url) {
        getPreferences(context).edit().putString(KEY_URL_DESCARGA, url).apply();
    }
}
