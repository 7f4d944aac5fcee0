package com.cymezo.android.apps.idoctus.acne;

import android.content.Context;

import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.settings.ModulePreferences;
import com.cymezo.core.idoctus.common.utils.DBUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Acne-module preferences. Stored under "acnePreferences", with "db-acne-" as the zip prefix. The
 * module name is the access zone key "acne".
 */
public class AcnePreferences extends ModulePreferences {

    /** Module name to show */
    public static final String MODULE_TITLE = "Acné";
    /** Module name prefix to show in Logs for Analytics */
    public static final String MODULE_LOGS_PREFIX = "Acne";
    /** Access zone key and module name sent to the web services */
    public static final String MODULE_NAME = "acne";
    private static final String BASE_ZIP_NAME = "db-acne-";
    public static final String ACNE_PREFERENCES = "acnePreferences";
    public static final String PARAM_MODULO_VERSION = "2.1.2";
    public static final String PARAM_APP_NAME = "android_acne_es";
    public static final String DATABASE_NAME = "acne.db";

    public AcnePreferences() {
        super(ACNE_PREFERENCES, BASE_ZIP_NAME, MODULE_NAME);
    }

    /**
     * A missing database file, or one whose home menu is empty, counts as not installed and gives
     * "". Otherwise the stored version is returned.
     */
    @Override
    public String getVersionDB(Context context) {

        String dbFullPath = DBUtils.getInstallationDirectory(context) + "/" + DATABASE_NAME;
        if (!new File(dbFullPath).exists()) {
            return "";
        }

        AcneDataSource dataSource = new AcneDataSource(context);
        dataSource.open();
        ArrayList<NavHome> home = dataSource.getMenuHome();
        dataSource.close();
        if (home.size() == 0) {
            return "";
        }

        return super.getVersionDB(context);
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    public String getModuleName() {
        return MODULE_TITLE;
    }
}
