/*
 * String constants for REST endpoint paths and for the query parameter names that go with them.
 */
package com.cymezo.android.apps.idoctus.acne.io;

public class ModuloApiConstants {

    /**
     * PATH is declared below but is a compile-time constant, so this forward reference still sees
     * "/". For example, URL_BANNER_CABECERA becomes "/services/rest/cabeceras/getCabeceras.json".
     */
    public static final String URL_VERSION_PLUS = ModuloApiConstants.PATH + "services/rest/version/getVersionPlus.json?version=166";
    public static final String URL_BANNER_CABECERA = ModuloApiConstants.PATH + "services/rest/cabeceras/getCabeceras.json";

    public static final String URL_RESPUESTAS_EXPERTAS =  ModuloApiConstants.PATH + "services/rest/faq/getModuleFaq.json";
    public static final String URL_SEND_DOCUMENTO =  ModuloApiConstants.PATH + "services/rest/documents/sendDocumentByMail.json";

    public static final String URL_DOCALERTS_MODULO = ModuloApiConstants.PATH + "services/rest/docalerts/getModuleDocalerts.json";
    /**
     * Changing PATH changes the prefix of every URL_ constant above.
     */
    public static final String PATH = "/";

    /** Parametros para las llamadas a los servicios **/
    public static final String PARAM_VERSION_DB = "versiondb";
    /**
     * Parameter names sent with module requests, together with PARAM_VERSION_DB.
     */
    public static final String PARAM_APP = "app";
    public static final String PARAM_VERSION_APP = "versionapp";
    public static final String PARAM_MODULE = "module";
    public static final String PARAM_ID = "id";
    public static final String PARAM_IMG_STYLE = "image_style";

    /** Enviar docById */
    public static final String PARAM_USER = "usermail";
    public static final String PARAM_PASS = "password";
    public static final String PARAM_DESTINATION = "destination";
}
