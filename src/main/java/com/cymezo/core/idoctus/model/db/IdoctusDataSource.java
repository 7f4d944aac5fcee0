/*
 * Data source over the main database. The constructor fetches the MySQLiteHelper instance and
 * registers it with DatabaseManager, so open and close go through that shared reference count.
 * After open, the protected database field holds the shared handle.
 */
package com.cymezo.core.idoctus.model.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.model.db.versionespruebas.DataSourceInterface;

public class IdoctusDataSource implements DataSourceInterface{

    protected MySQLiteHelper dbHelper;
    protected SQLiteDatabase database;
    protected Context context;


    /**
     * Builds a new data source on each call rather than returning a cached one.
     */
    public DataSourceInterface getInstance(Context context){
        return new IdoctusDataSource(context);
    }

    public IdoctusDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
        this.context = context;
    }


    /**
     * database can be null if opening failed; each open needs a matching close to keep the count
     * balanced.
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }


    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
