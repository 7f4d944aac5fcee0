/*
 * Holds the per-region constants for the app: minimum database versions, short app codes, version
 * strings and the name prefixes of downloaded database zips. Its static helpers do four things:
 * read the saved database version from shared preferences, resolve the public downloads folder,
 * delete zips whose names match the known prefixes, and expose the database file name and store
 * URI. The helpers keep no state of their own. getVersionDB reads the same
 * "versionPrefs"/"savedVersionDb" preference that ModuleOpener checks before opening a module.
 */
package com.cymezo.core.idoctus.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class VersionManager {
    /**
     * Minimum database version per region, held as a single integer so it can be compared directly
     * against the parsed value of "savedVersionDb".
     */
    public static final int MIN_BD_VERSION_ESPANA = 235001;
    public static final int MIN_BD_VERSION_MEXICO = 236001;
    public static final int MIN_BD_VERSION_COLOMBIA = 236001;
    public static final int MIN_BD_VERSION_BRASIL = 236001;
    public static final int MIN_BD_VERSION_INTERNACIONAL = 236001;
    public static final String APP_NAME_SHORT_MEXICO = "MXGP";
    public static final String APP_NAME_SHORT_MEXICO_DVLP = "MXGD";
    /**
     * The BASE_ZIP_NAME_* prefixes are private and exist only for the prefix matching in
     * deleteZips.
     */
    private static final String BASE_ZIP_NAME_MX = "db-mx-";
    public static final String APP_NAME_SHORT_COLOMBIA = "COGP";
    public static final String APP_NAME_SHORT_COLOMBIA_DVLP = "COGD";
    private static final String BASE_ZIP_NAME_CO = "db-co-";
    public static final String APP_NAME_SHORT_ESPANA = "ESGP";
    public static final String APP_NAME_SHORT_ESPANA_DVLP = "ESGD";
    private static final String BASE_ZIP_NAME_ES = "db-es-";
    public static final String APP_NAME_SHORT_BRASIL = "BRGP";
    public static final String APP_NAME_SHORT_BRASIL_DVLP = "BRGD";
    private static final String BASE_ZIP_NAME_BR = "db-br-";
    public static final String APP_NAME_SHORT_INTERNACIONAL = "INTGP";
    public static final String APP_NAME_SHORT_INTERNACIONAL_DVLP = "INTGD";
    private static final String BASE_ZIP_NAME_INT = "db-int-";
    private static final String BASE_ZIP_NAME_SEMI = "db-semi-";
    private static final String MARKET_URI = "market://details?id=com.cymezo.android.apps.idoctus";
    private static final int DEFAULT_MIN_BD_VERSION = 236001;
    public final static String APP_VERSION_GLOBAL = "2.4.401";
    public static final String APP_VERSION = "166";
    public static final String DEFAULT_APP_VERSION = "2.4.4";
    public static final String APP_VERSION_ESPANA = "2.4.4";
    public static final String APP_VERSION_MEXICO = "2.4.4";
    public static final String APP_VERSION_COLOMBIA = "2.4.4";
    public static final String APP_VERSION_BRASIL = "2.4.4";
    public static final String APP_VERSION_INTERNACIONAL = "2.4.4";
    public static final String _APP_NAME_ESPANA = "ANDROID_ESPANA_GRATUITA";
    public static final String _APP_NAME_MEXICO = "ANDROID_MEXICO_GRATUITA";
    public static final String _APP_NAME_COLOMBIA = "ANDROID_COLOMBIA_GRATUITA";
    public static final String _APP_NAME_BRASIL = "ANDROID_BRASIL_GRATUITA";
    public static final String _APP_NAME_INTERNACIONAL = "ANDROID_INTERNACIONAL_GRATUITA";
    private static final String BASE_ZIP_NAME_SEMI_ID = "iDoctusSEMI";
    private static final String DB_NAME = "db.db";
    private static final String TAG = "VersionManager";

    public VersionManager() {
        super();
    }

    /**
     * The argument is both the fallback and the result on failure. With no saved key, its string
     * form is parsed back, so 236001 returns 236001. A saved "237001" returns 237001. A saved
     * non-numeric value makes parseInt throw before versionDB is reassigned, so the catch returns
     * the argument unchanged.
     */
    public static int getVersionDB(int versionDB, Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            String ver = prefs.getString("savedVersionDb", Integer.toString(versionDB));
            versionDB = Integer.parseInt(ver);
        } catch (Exception e) {
            return versionDB;
        }
        return versionDB;
    }

    /**
     * Returns only the directory name constant, not an absolute path; getDownloadDirectory is the
     * one that resolves a full path on external storage.
     */
    public static String getInstallationDirectory(Context context) {
        return Environment.DIRECTORY_DOWNLOADS;
    }

    public static String getDownloadDirectory() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs creates the folder when it is missing and does nothing when it already exists;
        // its boolean result is not checked, and the path is returned in both cases.
        file.mkdirs();
        return file.getPath();
    }

    /**
     * Returns false when the folder does not exist or is empty, or when any exception is thrown.
     * For example, list() returns null for a non-directory and the dereference is caught. It
     * returns true after the scan whether or not each delete succeeded. Only top-level entries
     * starting with one of the seven prefixes are removed: "db-mx-x.zip" goes, "notes.txt" stays.
     */
    public static boolean deleteZips(final File zipFolder) {
        try {
            if (zipFolder.exists() && zipFolder.list().length > 0) {
                File[] listaArchivos = zipFolder.listFiles();
                // listFiles can still return null if the folder changes after the list() check;
                // that case counts as success.
                if (listaArchivos == null) return true;
                for (int i = 0; i < listaArchivos.length; i++) {
                    String archivoActual = listaArchivos[i].getName();
                    if (archivoActual.startsWith(VersionManager.BASE_ZIP_NAME_ES) || archivoActual.startsWith(VersionManager.BASE_ZIP_NAME_MX) || archivoActual.startsWith(VersionManager.BASE_ZIP_NAME_CO) || archivoActual.startsWith(VersionManager.BASE_ZIP_NAME_BR) || archivoActual.startsWith(BASE_ZIP_NAME_INT) ||
                            archivoActual.startsWith(VersionManager.BASE_ZIP_NAME_SEMI) || archivoActual.startsWith(VersionManager.BASE_ZIP_NAME_SEMI_ID)) {
                        listaArchivos[i].delete();
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getDbName() {
        return DB_NAME;
    }

    public static String getMarketUri() {
        return MARKET_URI;
    }
}
