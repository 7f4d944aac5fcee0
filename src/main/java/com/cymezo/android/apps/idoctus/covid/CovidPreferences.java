/*
 * Module settings for the COVID module, built on ModulePreferences with its own preference file,
 * zip name prefix and module name. getVersionDB reports a version only when the database file
 * exists and its home menu has rows; in any other case it returns an empty string. A static
 * ContextoVisorTemas is kept so other code can set and read it.
 */
package com.cymezo.android.apps.idoctus.covid;

import android.content.Context;

import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.settings.ModulePreferences;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.io.File;
import java.util.ArrayList;

public class CovidPreferences extends ModulePreferences {

    public static final String MODULE_TITLE = "COVID-19";
    public static final String MODULE_NAME = "covid";
    private static final String BASE_ZIP_NAME = "db-covid-";
    public static final String COVID_PREFERENCES = "covidPreferences";
    public static final String COVID_PREF_VERSION_DB = "covidVersionDB";
    public static final String PARAM_MODULO_VERSION = "2.3.5";
    public static final String PARAM_APP_NAME = "android_covid_es";
    public static final String DATABASE_NAME = "covid.db";
    public static final String DB_PATH = "/data/data/com.cymezo.android.apps.idoctus/databases/";

    /**
     * Static, so every instance shares one visor context until setContextoVisor replaces it.
     */
    private static ContextoVisorTemas contextoVT;

    public CovidPreferences() {
        super(COVID_PREFERENCES, BASE_ZIP_NAME, MODULE_NAME);
    }

    @Override
    public String getVersionDB(Context context) {

        String DB_FULL_PATH = DBUtils.getInstallationDirectory(context) + "/" + DATABASE_NAME;
        // A missing database file gives an empty version without opening the data source.
        if (!new File(DB_FULL_PATH).exists()) {
            return "";
        }

        CovidDataSource dataSource = new CovidDataSource(context);
        dataSource.open();
        ArrayList<NavHome> home = dataSource.getMenuHome();
        dataSource.close();
        // A database whose home menu is empty is treated as not installed and also gives an empty
        // version.
        if (home.size() == 0) {
            return "";
        }

        // The superclass value is used when it is non-empty. Otherwise the method falls back to
        // the covidVersionDB key in this module's private shared preferences, which defaults to an
        // empty string.
        String version = super.getVersionDB(context);
        if (version.isEmpty()) {
            return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                    .getString(COVID_PREF_VERSION_DB, "");
        } else {
            return version;
        }
    }

    public static void setContextoVisor(ContextoVisorTemas contextoVT) {
        CovidPreferences.contextoVT = contextoVT;
    }

    public static ContextoVisorTemas getContextoVisor() {
        return contextoVT;
    }

    @Override
    public String getDatabaseName() {
        return DATABASE_NAME;
    }

    @Override
    public String getModuleName() {
        // Returns the display title MODULE_TITLE, not the lowercase MODULE_NAME given to the
        // superclass.
        return MODULE_TITLE;
    }
}
