package com.cymezo.android.apps.idoctus.gtam.io.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DBUtils;

/**
 * Access to the GTAM module database (topic viewer schema). Call open() before any query and
 * close() when done.
 */
public class GtamDataSource {

    protected static final String TAG = "GtamDataSource";

    /** Navigation index of the topic viewer: an installed database has rows in it. */
    private static final String TABLE_INDICES_NAVEGACION = "indices_navegacion";

    private GtamSQLiteHelper dbHelper;

    private SQLiteDatabase database;

    /**
     * Also hands the shared helper to DatabaseManagerGtam. Only the first data source's call has
     * any effect there.
     */
    public GtamDataSource(Context context) {
        this.dbHelper = GtamSQLiteHelper.getInstance(context);
        DatabaseManagerGtam.initializeInstance(this.dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManagerGtam.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManagerGtam.getInstance().closeDatabase();
    }

    /**
     * Number of rows of the navigation index; 0 when the table is missing or can't be read.
     */
    public int countIndicesNavegacion() {
        int count = 0;
        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE_INDICES_NAVEGACION, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en countIndicesNavegacion", e);
        }
        return count;
    }

    /**
     * Runs the SQL statements of the given file (one per line) on the module database.
     */
    public void executeQueriesFromFile(String fileFolder) throws Exception {
        DBUtils.executeQueriesFromFile(fileFolder, database);
    }
}
