/*
 * Supplies this module's preferences file, zip prefix and name to ModulePreferences, and reports
 * its database file name and title. It decides the installed database version. A static field
 * holds the ContextoVisorTemas that GtamHomeFragment passes to NavigatorVisorTemas on each button
 * tap.
 */
package com.cymezo.android.apps.idoctus.gtam;

import android.content.Context;

import com.cymezo.android.apps.idoctus.gtam.io.db.GtamDataSource;
import com.cymezo.core.idoctus.common.settings.ModulePreferences;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.io.File;

public class GtamPreferences extends ModulePreferences {

	/**
	 * Static, so one value is shared by every caller; it is null until setContextoVisor is called.
	 */
	private static ContextoVisorTemas contextoVT;

	public static final String GTAM_PREFERENCES = "gtamPreferences";
    private static final String BASE_ZIP_NAME = "db-gtam-";
    public static final String DATABASE_NAME = "gtam.db";
    public final static String DB_PATH = "/data/data/com.cymezo.android.apps.idoctus/databases/";

	// Parametros de la aplicación
	public static final String PARAM_APP_NAME = "android_gtam_es";
	public static final String PARAM_MODULO_VERSION = "2.2.0";
	public static final String MODULE_NAME = "gtam";
	public static final String MODULE_TITLE = "TEAM";
	public static final String MODULE_LOGS_PREFIX = "Gtam";

	public GtamPreferences() {
		super(GTAM_PREFERENCES, BASE_ZIP_NAME, MODULE_NAME);
	}

	@Override
	public String getDatabaseName() {
		return DATABASE_NAME;
	}

	@Override
	public String getVersionDB(Context context) {
		String db_path = DBUtils.getInstallationDirectory(context);
		String db = db_path + "/" + DATABASE_NAME;
		File dbFile = new File(db);

		// A version is reported only when gtam.db exists in the installation directory and its
		// navigation-index count is above zero. A missing file or a count of 0 both yield an empty
		// string; otherwise the superclass's stored version is returned.
		if(dbFile.exists()) {
			GtamDataSource source = new GtamDataSource(context);
			source.open();
			int count = source.countIndicesNavegacion();
			source.close();

			if (count == 0) {
				return "";
			} else {
				return super.getVersionDB(context);
			}
		} else {
			return "";
		}
	}

	@Override
	public String getModuleName() {
		return MODULE_TITLE;
	}

	public static void setContextoVisor(ContextoVisorTemas ctx) {
		GtamPreferences.contextoVT = ctx;
	}

	/**
	 * @return the contextoVT
	 */
	public static ContextoVisorTemas getContextoVisor() {
		return contextoVT;
	}

}
