package com.cymezo.core.idoctus.model.db.versionespruebas;

import android.content.Context;
import android.database.SQLException;

/**
 * A database access object that is opened before use and closed after it.
 */
public interface DataSourceInterface {

    DataSourceInterface getInstance(Context context);

    void open() throws SQLException;

    void close();
}
