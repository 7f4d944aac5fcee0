/*
 * Base activity for the topic viewer. It reads which database context to use from the launching
 * intent and applies that context's theme. Subclasses must call super.onCreate before relying on
 * contextoDB; until then it holds the default from VisorTemasConfig. It also creates the analytics
 * tracker lazily on first request.
 */
package com.taldedor.android.stwidoctus.visortemas.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasConfig;

public class ActivityBase extends AppCompatActivity {
    public static final String ARG_CONTENIDO_ID = "vt_contenidoId";
    public static final String ARG_SECCION_ID = "vt_seccionId";
    public static final String ARG_TIPO_CONTENIDO_ID = "vt_tipoContenidoId";
    public static final String ARG_HERRAMIENTA_ID = "vt_herramientaId";
    public static final String ARG_QUERY_STRING = "vt_queryString";

    public static final String ARG_CONTENIDO_ID_ORIGEN = "vt_contenidoIdOrigen";
    public static final String ARG_SECCION_ID_ORIGEN = "vt_seccionIdOrigen";

    public static final String ARG_CONTEXTO_DB = "vt_contextoDB";
    public static final String ARG_ID_STRING_TITULO_ACTIONBAR = "vt_id_titulo_action_bar";

    private static final String TAG = "ActivityBase";
    private static final boolean D = false;

    protected AnalyticsTracks analytics;

    /**
     * Kept as the context whenever the launching intent carries no extras at all.
     */
    protected ContextoVisorTemas contextoDB=VisorTemasConfig.getContextoVisorPorDefecto();

    /**
     * Creates the tracker on the first call and returns the same instance on every later call.
     */
    public AnalyticsTracks getAnalytics() {
        if (analytics==null)
            analytics = new AnalyticsTracks(this);

        return analytics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing ARG_CONTEXTO_DB reads as 0, and whatever getContextoPorId returns for it,
            // possibly null, replaces the default.
            contextoDB=VisorTemasConfig.getContextoPorId(bundle.getInt(ARG_CONTEXTO_DB, 0));
            if(contextoDB!=null && contextoDB.getIdTema()>0){
                // Runs before any subclass calls setContentView, so the theme applies to the
                // inflated layout; theme ids of 0 or below are skipped.
                setTheme(contextoDB.getIdTema());
            }
        }

    }

    public ContextoVisorTemas getContextoDB() {
        return contextoDB;
    }
}
