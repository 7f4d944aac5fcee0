/*
 * Holds the topic viewer's fixed flags and strings, each exposed through a static getter. It also
 * keeps one mutable static map that stores a CSS string per viewer context. setCustomCSS must run
 * for a context before getCustomCSS returns anything other than null for it.
 */
package com.taldedor.android.stwidoctus.visortemas;

import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.HashMap;
import java.util.Map;

public class Constantes {

    public static final boolean DEBUG = false;
    /* Solo enviaremos trazas cuando estemos en debug */
    public static final boolean TRAZAS_ONLY_DEBUG = false;
    private static final boolean D = false;
    private static final String TAG = "Constantes";
	
    // CUSTOM CSS por contexto
    private static final Map<ContextoVisorTemas, String> customCSS = new HashMap<ContextoVisorTemas, String>();
    /**
     * Replaces any CSS already stored for the same context; the map is a plain HashMap with no
     * synchronization.
     */
    public static void setCustomCSS(ContextoVisorTemas contextoDB, String variableCSS) {
    	customCSS.put(contextoDB, variableCSS);
    }
    /**
     * Returns null for a context that was never set.
     */
    public static String getCustomCSS(ContextoVisorTemas contextoDB) {
    	return customCSS.get(contextoDB);
    }

	/**
	 * Returned unchanged by the getter below; nothing in this class lets it change at run time.
	 */
	private static final String RUTA_DESCARGA_BD_DEFECTO = "http://192.168.1.78/vih_test_css.db";

	// Ruta de descarga
	public static String getRutaDescargaBdDefecto() {
		return RUTA_DESCARGA_BD_DEFECTO;
	}

    private static final String IDOCTUS_PACKAGE = "com.cymezo.android.apps.idoctus";
    public static String getIdoctusPackage() { return IDOCTUS_PACKAGE; }
    private static final boolean SOLICITAR_CONFIRMACION_IR_IDOCTUS = false;
    public static boolean isSolicitarConfirmacionIrIdoctus() { return SOLICITAR_CONFIRMACION_IR_IDOCTUS; }
    private static final boolean MUESTRA_ABREVIATURAS = false;
    public static boolean isMuestraAbreviaturas() { return MUESTRA_ABREVIATURAS; }
    private static final boolean PERMITE_BUSQUEDA_POR_AREAS_DE_CONOCIMIENTO = true;
    public static boolean isPermiteBusquedaPorAreasDeConocimiento() { return PERMITE_BUSQUEDA_POR_AREAS_DE_CONOCIMIENTO; }
    /**
     * DEEPLINK_SEMI_PROXIMAMENTE is DEEPLINK_VISOR_PROTOCOL followed by a host part, so both links
     * share one scheme.
     */
    private static final String DEEPLINK_SEMI_PROXIMAMENTE = "iDoctusSEMI://proximo";
    public static String getDeeplinkSemiProximamente() { return DEEPLINK_SEMI_PROXIMAMENTE; }
	private static final String DEEPLINK_VISOR_PROTOCOL = "iDoctusSEMI://";
	public static String getDeeplinkVisorProtocol() { return DEEPLINK_VISOR_PROTOCOL; }
	private static final String DEEPLINK_IDOCTUS = "iDoctus://";
	public static String getDeeplinkIdoctus() { return DEEPLINK_IDOCTUS; }
	
}
