/*
 * Keeps per-module database state in a private SharedPreferences file named by preferenceName: the
 * database version string and the time of the last database check. Subclasses supply the module
 * and database names through the abstract getters. It also returns the public Downloads directory
 * path, and decides whether a module is enabled from an access code looked up by moduleName.
 */
package com.cymezo.core.idoctus.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public abstract class ModulePreferences {
    protected String preferenceName;
    protected String baseZipName;
    protected String moduleName;
    public static final String MODULE_PREF_VERSION_DB = "versionDB";
    public static final String MODULE_PREF_LAST_DB_CHECK = "lastDBcheck";

    public ModulePreferences(String preferenceName, String baseZipName, String moduleName){
        this.preferenceName=preferenceName;
        this.baseZipName=baseZipName;
        this.moduleName=moduleName;
    }

    public abstract String getModuleName();

    public abstract String getDatabaseName();

    public void setVersionDB(Context context, String versionDb) {
        // Each module uses its own preferenceName file, so the shared key
        // names do not collide.
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MODULE_PREF_VERSION_DB, versionDb);
        // commit writes synchronously, so the new version is stored before the method returns.
        editor.commit();
    }

    public void setLastDBcheck(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores wall-clock milliseconds since the epoch at the moment of the call.
        editor.putLong(MODULE_PREF_LAST_DB_CHECK, System.currentTimeMillis());
        editor.commit();
    }

    public String getVersionDB(Context context) {
        SharedPreferences oSetting = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Returns an empty string when no version has been saved yet.
        return  oSetting.getString(MODULE_PREF_VERSION_DB,"");
    }

    public String getDownloadDirectory() {
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs creates the folder when absent; the path is returned either way.
        f.mkdirs();
        return f.getPath();
    }

    public boolean isModuleEnabled(Context c) {
        // Only an access code of exactly 1 counts as enabled.
        return SettingsConstants.getAccesoZonaCodigo(c, moduleName) ==1;
    }
}
