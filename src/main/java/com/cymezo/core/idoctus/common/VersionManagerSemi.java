/*
 * Constants for the "semi" variant, with no methods or state. Each regional app name and app
 * version is an alias of the Spain value, so editing that one literal changes every region. The
 * minimum database versions repeat the same number as separate literals. The short codes repeat
 * the literals of VersionManager but are declared independently, so editing one class leaves the
 * other unchanged.
 */
package com.cymezo.core.idoctus.common;

public class VersionManagerSemi {

    public static final String APP_VERSION = "166";
    public final static String APPNAME_SEMI_ESPANA = "android_semi_espana";
    /**
     * These aliases are compile-time constants, so callers in other classes embed the value and
     * must be recompiled to see a change.
     */
    public final static String APPNAME_SEMI_MEXICO = APPNAME_SEMI_ESPANA;
    public final static String APPNAME_SEMI_COLOMBIA = APPNAME_SEMI_ESPANA;
    public final static String APPNAME_SEMI_BRASIL = APPNAME_SEMI_ESPANA;
    public final static String APPNAME_SEMI_INTERNACIONAL = APPNAME_SEMI_ESPANA;
    /**
     * Unlike the names and versions, each region's minimum is its own literal, so raising one
     * leaves the others untouched.
     */
    public final static int MIN_BD_VERSION_SEMI_ESPANA = 104001;
    public final static int MIN_BD_VERSION_SEMI_MEXICO = 104001;
    public final static int MIN_BD_VERSION_SEMI_COLOMBIA = 104001;
    public final static int MIN_BD_VERSION_SEMI_BRASIL = 104001;
    public final static int MIN_BD_VERSION_SEMI_INTERNACIONAL = 104001;
    public final static String APP_VERSION_SEMI_ESPANA = "1.0.4";
    public final static String APP_VERSION_SEMI_MEXICO = APP_VERSION_SEMI_ESPANA;
    public final static String APP_VERSION_SEMI_COLOMBIA = APP_VERSION_SEMI_ESPANA;
    public final static String APP_VERSION_SEMI_BRASIL = APP_VERSION_SEMI_ESPANA;
    public final static String APP_VERSION_SEMI_INTERNACIONAL = APP_VERSION_SEMI_ESPANA;

    // Cods para canonical names
    public final static String APP_NAME_SHORT_SEMI_MEXICO = "MXGP";
    /**
     * Same values as VersionManager's APP_NAME_SHORT_* fields, but a separate declaration;
     * changing them here does not affect that class.
     */
    public final static String APP_NAME_SHORT_SEMI_MEXICO_DVLP = "MXGD";
    public final static String APP_NAME_SHORT_SEMI_COLOMBIA = "COGP";
    public final static String APP_NAME_SHORT_SEMI_COLOMBIA_DVLP = "COGD";
    public final static String APP_NAME_SHORT_SEMI_ESPANA = "ESGP";
    public final static String APP_NAME_SHORT_SEMI_ESPANA_DVLP = "ESGD";
    public final static String APP_NAME_SHORT_SEMI_BRASIL = "BRGP";
    public final static String APP_NAME_SHORT_SEMI_BRASIL_DVLP = "BRGD";
    public final static String APP_NAME_SHORT_SEMI_INTERNACIONAL = "INTGP";
    public final static String APP_NAME_SHORT_SEMI_INTERNACIONAL_DVLP = "INTGD";

}
