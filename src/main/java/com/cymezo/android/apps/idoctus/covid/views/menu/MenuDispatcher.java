/*
 * Routes a tapped COVID menu entry to its destination. openNavigateMenu does nothing unless the
 * entry is navigable and has a deeplink. Index deeplinks open a nested ModuleMenuFragment keyed by
 * the entry id. Every other entry first sends a "/Covid/Detalle" screen trace and is then sent, by
 * content type or deeplink prefix, to one of these: an external URL, the alerts fragment, a tool
 * screen, the pathology viewer, a document detail fragment or the generic URL dispatcher.
 * ModuleMenuFragment calls this from its list clicks, so the two alternate as the user goes down
 * nested menus.
 */
package com.cymezo.android.apps.idoctus.covid.views.menu;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.idoctus.covid.CovidPreferences;
import com.cymezo.android.apps.idoctus.covid.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.android.apps.idoctus.covid.views.docalerts.DocalertsCovidFragment;
import com.cymezo.android.apps.idoctus.covid.views.documentacion.CovidDetailFragment;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.tools.IdoctusCallback;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;

import org.json.JSONObject;

public class MenuDispatcher {
    private static final String TAG = MenuDispatcher.class.getSimpleName();

    public static void openNavigateMenu(NavigationCore navigation, IdoctusCallback callbackNavigation, NavHome navHome, Context context) {
        if (navHome.isNavegable()) {
            if (navHome.getDeeplink() != null) {
                // This check comes before the trace below, so index entries send no
                // "/Covid/Detalle" trace; the ModuleMenuFragment they open sends its own.
                if (navHome.getDeeplink().startsWith("idoctus://covid/indice/")) {
                    Bundle args = new Bundle();
                    // ModuleMenuFragment reads this key in onCreateView to load the entry and its
                    // children, so the key name must match there.
                    args.putLong("parentId", navHome.getId());
                    ModuleMenuFragment menuEnf = new ModuleMenuFragment();
                    menuEnf.setArguments(args);
                    callbackNavigation.loadFragment(menuEnf);
                } else {
                    AnalyticsTracks analytics = new AnalyticsTracks(context);
                    JSONObject variables = new JSONObject();
                    try {
                        variables.put("id", navHome.getId());
                        variables.put("nombre", navHome.getTitulo());
                        variables.put("tipo_contenido", navHome.getTipoContenido());
                    } catch (Exception e) {
                        LogIdoctus.w(TAG, "Error al crear las variables para la traza");
                    }
                    analytics.sendTrazaScreen("/Covid/Detalle", variables);

                    // The content type is tested before any deeplink, so a "video" entry always
                    // opens externally, whatever its deeplink holds.
                    if ("video".equals(navHome.getTipoContenido())) {
                        navigation.goIdoctusUrlDispatcher("idoctus://action=openUrl&target=out&url=" + navHome.getDeeplink());
                    } else if (navHome.getDeeplink().equals("idoctus://docalerts/module/covid")) {
                        callbackNavigation.loadFragment(new DocalertsCovidFragment());
                    } else if (navHome.getDeeplink().startsWith("idoctus://herramientas/")) {
                        String[] arrayFragmentar = navHome.getDeeplink().split("/");
                        if (arrayFragmentar.length > 3) {
                            int herramientaId = Integer.parseInt(arrayFragmentar[3]);
                            navigation.goHerramientaActivityFromModulo(herramientaId, "covid", "", navHome.getTitulo());
                        }
                    } else if (navHome.getDeeplink().startsWith("idoctus://covid/patologia/")) {
                        String[] arrayFragmentar = navHome.getDeeplink().split("/");
                        if (arrayFragmentar.length > 4) {
                            int patologiaId = Integer.parseInt(arrayFragmentar[4]);

                            NavigatorVisorTemas visorTemas = new NavigatorVisorTemas(context);
                            visorTemas.setContextoDB(CovidPreferences.getContextoVisor())
                                    .showContenido(TIPO_CONTENIDO.PATOLOGIA, patologiaId);


                        }
                    } else if ("infografia".equals(navHome.getTipoContenido())
                            || "pdf".equals(navHome.getTipoContenido())
                            || "url".equals(navHome.getTipoContenido())) {
                        // Infographics, PDFs and URLs reach this branch only when their deeplink
                        // matched none of the prefixes above; the bundle is built from the entry
                        // id under the "covid" module.
                        Bundle args = DocumentacionDataSource.createBundleForDocument(navHome.getId(),
                                "covid", context);
                        Fragment newFragment = new CovidDetailFragment();
                        newFragment.setArguments(args);

                        callbackNavigation.loadFragment( newFragment);
                    } else {
                        // Any other deeplink is handed unchanged to the app-wide URL dispatcher.
                        navigation.goIdoctusUrlDispatcher(navHome.getDeeplink());
                    }
                }
            }
        }
    }
}
