package com.cymezo.core.idoctus.model.db.versionado;

import android.content.Context;

import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.db.versionespruebas.DataSourceInterface;

/**
 * Data source for the first database layout: the plain main database access.
 */
public class DataSourceVersionUno extends IdoctusDataSource {

    public DataSourceVersionUno(Context context) {
        super(context);
    }

    @Override
    public DataSourceInterface getInstance(Context context) {
        return new DataSourceVersionUno(context);
    }
}
