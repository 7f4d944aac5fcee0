/*
 * Data source over the local database, built the same way as IdoctusDataSource but with
 * LocalSQLiteHelper and DatabaseManagerLocal. The constructor registers the helper, open stores
 * the shared handle in database, and close releases it. Unlike IdoctusDataSource, no Context is
 * kept.
 */
package com.cymezo.core.idoctus.model.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.model.db.versionespruebas.DataSourceInterface;

public class IdoctusLocalDataSource implements DataSourceInterface {

    protected LocalSQLiteHelper dbHelper;
    protected SQLiteDatabase database;

    /**
     * Builds a new data source on each call.
     */
    public DataSourceInterface getInstance(Context context) {
        return new IdoctusLocalDataSource(context);
    }

    public IdoctusLocalDataSource(Context context) {
        this.dbHelper = LocalSQLiteHelper.getInstance(context);
        DatabaseManagerLocal.initializeInstance(dbHelper);
    }

    /**
     * Pair each call with close so the manager's open count stays balanced.
     */
    public void open() throws SQLException {
        database = DatabaseManagerLocal.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManagerLocal.getInstance().closeDatabase();
    }
}
