/*
 * Defines the vaccines SQLite database: its file location, its schema version, and the table and
 * column names that the data source builds its SQL from. One helper is shared through getInstance.
 * The file sits under the installation directory from DBUtils rather than the default database
 * folder. onCreate creates no tables, and createDataBase hands the file creation to DBUtils.
 */
package com.cymezo.android.apps.idoctus.vacunas.io.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.model.db.modulos.ModuleSQLiteHelper;

import java.io.IOException;

public class VacunasSQLiteHelper extends ModuleSQLiteHelper {

    private static final String DATABASE_NAME = "vacunas.db";
    public static final int DATABASE_VERSION = 2;

    // Tablas especificas
    public static final String TABLE_CABECERA = "cabecera_modulo";
    public static final String TABLE_INDICE_NAVEGACION = "indice_navegacion";

    public static final String COLUMN_CABECERA_TITLE = "title";
    public static final String COLUMN_CABECERA_IMG = "image_url";
    public static final String COLUMN_CABECERA_LINK = "link_content_id";
    public static final String COLUMN_CABECERA_LINK_TYPE = "link_content_type";

    public static final String COLUMN_INDICE_TITULO = "nivel_2_titulo";
    public static final String COLUMN_INDICE_ORDEN = "nivel_2_orden";
    public static final String COLUMN_INDICE_TIPO_CONTENIDO = "tipo_contenido";
    public static final String COLUMN_INDICE_TITULO_CONTENIDO = "titulo_contenido";
    public static final String COLUMN_INDICE_ORDEN_CONTENIDO = "orden_contenido";
    public static final String COLUMN_INDICE_ID_CONTENIDO = "id_contenido";
    /**
     * This column is the grouping key for the home menu query, giving one entry per second-level
     * section.
     */
    public static final String COLUMN_INDICE_NIVEL = "id_nivel_2";

    final Context mcontext;
    private static VacunasSQLiteHelper mInstance = null;

    /**
     * This method is synchronized, so concurrent callers get the same helper. The Context from the
     * first call is kept and later ones are ignored.
     */
    public static synchronized VacunasSQLiteHelper getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new VacunasSQLiteHelper(ctx);
        }

        return mInstance;
    }

    public VacunasSQLiteHelper(Context ctx) {
        // The full path is passed as the name. For example, the installation directory "/data/x"
        // gives "/data/x/vacunas.db".
        super (ctx, DBUtils.getInstallationDirectory(ctx) + "/" + DATABASE_NAME, null, DATABASE_VERSION);
        this.mcontext = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The new version is stamped and the empty onCreate runs, so an upgrade changes no tables.
        db.setVersion(newVersion);
        onCreate(db);
    }

    @Override
    public void createDataBase() throws IOException {
        DBUtils.createDataBase(getDatabasePath(), DATABASE_NAME, this);
    }

}
