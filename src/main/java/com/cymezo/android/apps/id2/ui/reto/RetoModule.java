package com.cymezo.android.apps.id2.ui.reto;

import android.content.Context;
import android.os.Bundle;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.reto.RetoDataSource;
import com.cymezo.android.apps.id2.model.entities.reto.Challenge;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.tools.IdoctusCallback;

/**
 * Entry points of the challenges module: opens one challenge (RetoFragment) or the challenge
 * library (ListadoRetosFragment) filtered by specialty, series or keyword. The argument keys match
 * the ones those fragments read: "retoID" (int), "filterType", "filterIds" (long), "excludeId"
 * (long) and "title".
 */
public final class RetoModule {

    private static final String TAG = "RetoModule";

    public static final String FILTER_ESPECIALIDAD = "ESPECIALIDAD";
    public static final String FILTER_ETIQUETA = "ETIQUETA";
    public static final String FILTER_SERIE = "SERIE";

    private RetoModule() {
    }

    /**
     * The full challenges section (tabs and search) is offered in every build except the
     * pediatric one.
     */
    public static boolean isRetoEnabled(Context context) {
        return !Utils.isIdoctusPediatrico(context);
    }

    /**
     * Opens the challenge with that id (0 = the latest one). A stored challenge marked as external
     * (reto_externo "1"/"true" with a url_externa) is opened in the web view instead.
     */
    public static void openRetoWithId(Context context, IdoctusCallback callback, int retoId) {
        if (retoId > 0 && context != null) {
            try {
                RetoDataSource ds = new RetoDataSource(context);
                ds.open();
                Challenge challenge = ds.getRetoByID(retoId);
                ds.close();
                if (challenge != null && isExterno(challenge.getReto_externo())
                        && challenge.getUrl_externa() != null && !challenge.getUrl_externa().trim().isEmpty()) {
                    new NavigationCore(context).goIdoctusWebviewActivity(challenge.getUrl_externa(),
                            context.getResources().getString(R.string.ID_3000_titulo_controller));
                    return;
                }
            } catch (Exception e) {
                LogIdoctus.w(TAG, "No se pudo comprobar si el reto es externo");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("retoID", retoId);
        RetoFragment fragment = new RetoFragment();
        fragment.setArguments(bundle);
        callback.loadFragment(fragment);
    }

    public static void openListadoRetosWithEspecialidad(Context context, IdoctusCallback callback, Especialidad especialidad) {
        openListado(callback, FILTER_ESPECIALIDAD, especialidad.getId(), -1, especialidad.getEspecialidad());
    }

    /**
     * Lists the challenges of the series, leaving out the one being shown.
     */
    public static void openListadoRetosWithSerie(Context context, IdoctusCallback callback, long serieId, int excludeRetoId) {
        String title = context != null ? context.getResources().getString(R.string.ID_3100_biblioteca_de_retos) : "";
        openListado(callback, FILTER_SERIE, serieId, excludeRetoId, title);
    }

    public static void openListadoRetosWithEtiqueta(Context context, IdoctusCallback callback, long filterId, String title) {
        openListado(callback, FILTER_ETIQUETA, filterId, -1, title);
    }

    private static void openListado(IdoctusCallback callback, String filterType, long filterIds, long excludeId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("filterType", filterType);
        bundle.putLong("filterIds", filterIds);
        bundle.putLong("excludeId", excludeId);
        bundle.putString("title", title);
        ListadoRetosFragment fragment = new ListadoRetosFragment();
        fragment.setArguments(bundle);
        callback.loadFragment(fragment);
    }

    private static boolean isExterno(String retoExterno) {
        return retoExterno != null && (retoExterno.equals("1") || retoExterno.equalsIgnoreCase("true"));
    }
}
