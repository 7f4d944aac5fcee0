/*
 * Maps a numeric version to a DataSourceInterface built from an Android Context; callers choose
 * the version through the two public constants.
 */
package com.cymezo.core.idoctus.model.db.versionespruebas;

import android.content.Context;

import com.cymezo.core.idoctus.model.db.versionado.DataSourceVersionUno;

public class DataSourceFactory {

    public static final int DATASOURCE_V1 = 1;
    public static final int DATASOURCE_V2 = 2;

    public static DataSourceInterface getInstance(int version, Context context){

        switch (version){

            case DATASOURCE_V1:
                return new DataSourceVersionUno(context);

            case DATASOURCE_V2:
                return new DataSourceVersionUno(context);

            // Any other version returns null rather than throwing, so callers must check the
            // result.
            default:
                return null;
        }
    }
}
