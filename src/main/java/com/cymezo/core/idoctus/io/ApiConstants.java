/*
 * Holds the base URL, endpoint paths and form-field names used by the Retrofit annotations in
 * IdoctusApiService and by the ad client built in IdoctusApiAdapter. Each path is relative and is
 * joined to the base URL of the Retrofit instance that calls it.
 */
package com.cymezo.core.idoctus.io;

public class ApiConstants {

    public static final String URL_BASE_OPENX = "https://ads01.banner-service.example";

    /**
     * The version query parameter is built into the path, so it travels in the query string while
     * the other values go in the form body.
     */
    public static final String URL_VERSION_DB = "/services/rest/version/getVersionPlus?version=166";
    public static final String URL_ADS_PRO = "/www/delivery/ws/get_banner.php";

    public static final String URL_FAV = "/services/rest/favoritos/bookmark";
    public static final String URL_UN_FAV = "/services/rest/favoritos/unbookmark";

    public static final String PARAM_VERSION_APP = "versionapp";
    public static final String PARAM_VERSION_DB = "versiondb";
    public static final String PARAM_APP = "app";

    public static final String PARAM_ADS_AFFILIATE = "affiliate_name";
    public static final String PARAM_ADS_ZONE = "zone_name";
    public static final String PARAM_ADS_UID = "uid";
    public static final String PARAM_ADS_OS = "os";
    public static final String PARAM_ADS_WIDTH = "w";
}
