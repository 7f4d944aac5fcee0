/*
 * Base for module database helpers: it stores the installation directory plus a trailing slash as
 * the database path and leaves createDataBase to subclasses, which ModuleDataBaseManager calls
 * before opening.
 */
package com.cymezo.core.idoctus.model.db.modulos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymezo.core.idoctus.common.utils.DBUtils;

import java.io.IOException;

public abstract class ModuleSQLiteHelper extends SQLiteOpenHelper {

    private String databasePath;

    public ModuleSQLiteHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, dbName, factory, dbVersion);
        databasePath = DBUtils.getInstallationDirectory(context) + "/";
    }

    protected String getDatabasePath() {
        return databasePath;
    }

    public abstract void createDataBase() throws IOException;
}
