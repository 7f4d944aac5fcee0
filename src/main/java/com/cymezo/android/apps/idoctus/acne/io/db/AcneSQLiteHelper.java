/*
 * Opens the acne module's SQLite file, acne.db under the directory that
 * DBUtils.getInstallationDirectory returns, through one shared helper. It also publishes the table
 * and column names that the module's data sources splice into their SQL. onCreate defines no
 * tables and onUpgrade only records the new version. The tables and their contents therefore come
 * through createDataBase, which hands the path, the file name and this helper to DBUtils. Data
 * sources get the helper with getInstance and register it with DatabaseManagerAcne before opening
 * a connection.
 */
package com.cymezo.android.apps.idoctus.acne.io.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.model.db.modulos.ModuleSQLiteHelper;

import java.io.IOException;

public class AcneSQLiteHelper extends ModuleSQLiteHelper {

    /**
     * Context given to the constructor; for the shared instance it is the context of the first
     * getInstance call, kept for the helper's whole lifetime.
     */
    final Context mcontext;

    /**
     * Created lazily by getInstance and never reset, so all callers share one helper and one
     * database path.
     */
    private static AcneSQLiteHelper mInstance;

    private static final String DATABASE_NAME = "acne.db";
    /**
     * Passed to the parent constructor; onUpgrade stamps the database with the new value without
     * touching any table.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * TABLAS
     **/
    public static final String TABLE_CABECERA = "cabecera_modulo";
    /**
     * The data sources concatenate these table names directly into SQL strings, so each value must
     * stay a valid SQLite table name exactly as written.
     */
    public static final String TABLE_IMAGENES = "imagenes";
    public static final String TABLE_FAQ_CATEGORIAS = "menu_faq_category";
    public static final String TABLE_VADEMECUM = "menu_vademecum_acne";
    public static final String TABLE_INDICE_NAVEGACION = "indice_navegacion";
    public static final String TABLE_DOCUMENTOS = "documentos";
    public static final String TABLE_RESPUESTAS_EXPERTAS = "respuestas_expertas";

    /**
     * CAMPOS DE TABELA cabecera_modulo
     */
    public static final String COLUMN_CABECERA_TITLE = "title";
    /**
     * Code that uses cabecera_modulo copes with a table that lacks this column: CabeceraDataSource
     * checks for it before reading and retries inserts without it.
     */
    public static final String COLUMN_CABECERA_SUBTITLE = "subtitulo";
    public static final String COLUMN_CABECERA_IMG = "image_url";
    public static final String COLUMN_CABECERA_LINK = "link_content_id";
    public static final String COLUMN_CABECERA_LINK_TYPE = "link_content_type";


    /**
     * CAMPOS DE ACNEIMAGEN
     * */
    public static final String COLUMN_IMAGEN_URL = "imagen_url";
    public static final String COLUMN_IMAGEN_B64 = "imagen_b64";

    /**
     * CAMPOS DE TABELA MENU_FAQ_CATEGORY
     * */
    public static final String COLUMN_FAQ_ID = "id";
    public static final String COLUMN_FAQ_ID_PARENT = "id_menu_padre";
    public static final String COLUMN_FAQ_ID_DOCUMENTO = "id_documento";
    public static final String COLUMN_FAQ_TITULO = "titulo";
    public static final String COLUMN_FAQ_ORDEN = "orden";
    public static final String COLUMN_FAQ_NIVEL = "nivel";

    /**
     * CAMPOS DE TABELA MENU_VADEMECUM
     * */
    public static final String COLUMN_VADEMECUM_ID = "id";
    public static final String COLUMN_VADEMECUM_ID_MENU_PADRE = "id_menu_padre";
    public static final String COLUMN_VADEMECUM_ID_DOCUMENTO = "id_documento";
    public static final String COLUMN_VADEMECUM_TITULO = "titulo";
    public static final String COLUMN_VADEMECUM_ORDEN = "orden";
    public static final String COLUMN_VADEMECUM_NIVEL = "nivel";

    /**
     * CAMPOS TABELA indice_navegacion
     * */
    public static final String COLUMN_INDICE_NIVEL = "id_nivel_2";
    public static final String COLUMN_INDICE_ORDEN = "nivel_2_orden";
    public static final String COLUMN_INDICE_ID_CONTENIDO = "id_contenido";
    public static final String COLUMN_INDICE_TITULO = "nivel_2_titulo";
    public static final String COLUMN_INDICE_TIPO_CONTENIDO = "tipo_contenido";
    public static final String COLUMN_INDICE_ORDEN_CONTENIDO = "orden_contenido";
    public static final String COLUMN_INDICE_TITULO_CONTENIDO = "titulo_contenido";

    /**
     * CAMPOS DE TABELA documentos
     * */
    public static final String COLUMN_DOCUMENTOS_ID = "id_documento";
    public static final String COLUMN_DOCUMENTOS_ID_PARENT = "id_documento_padre";
    public static final String COLUMN_DOCUMENTOS_TITLE = "titulo";
    public static final String COLUMN_DOCUMENTOS_TIPO = "tipo_documento";
    public static final String COLUMN_DOCUMENTOS_ORDEN = "orden_documento";
    public static final String COLUMN_DOCUMENTOS_URL = "url";
    public static final String COLUMN_DOCUMENTOS_DESCARGABLE = "documento_descargable";
    public static final String COLUMN_DOCUMENTOS_ENVIABLE = "enviable_mail";
    public static final String COLUMN_DOCUMENTOS_KEYWORDS = "keywords";

    /**
     * CAMPOS DE TABELA respuestas_expertas
     * */
    public static final String COLUMN_RESPUESTAS_ID = "id";
    public static final String COLUMN_RESPUESTAS_TITULO = "titulo";
    public static final String COLUMN_RESPUESTAS_RESPUESTA = "respuesta";
    public static final String COLUMN_RESPUESTAS_CATEGORIA = "categoria";
    public static final String COLUMN_RESPUESTAS_AUTOR = "autor";
    public static final String COLUMN_RESPUESTAS_BIBLIOGRAFIA = "titulo_bibliografia";
    public static final String COLUMN_RESPUESTAS_URL_BIBLIOGRAFIA = "url_bibliografia";
    public static final String COLUMN_RESPUESTAS_KEYWORDS = "keywords";
    public static final String COLUMN_RESPUESTAS_CHANGED = "changed";

    /**
     * Singleton instance
     */
    public static synchronized AcneSQLiteHelper getInstance(Context mcontext) {
        // Synchronized so that concurrent first calls still build only one helper; once it exists,
        // the context argument of later calls is ignored.
        if (mInstance == null) {
            mInstance = new AcneSQLiteHelper(mcontext);
        }
        return mInstance;
    }

    public AcneSQLiteHelper(Context context) {
        // The name given to the parent is a full path, the installation directory followed by
        // /acne.db, not a bare file name.
        super(context, DBUtils.getInstallationDirectory(context) + "/" + DATABASE_NAME, null, DATABASE_VERSION);
        mcontext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Changes no schema: it sets the stored version to newVersion and calls the empty onCreate, so
     * an existing acne.db keeps its tables and rows across a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.setVersion(newVersion);
        onCreate(db);
    }

    @Override
    public void createDataBase() throws IOException {
        DBUtils.createDataBase(getDatabasePath(), DATABASE_NAME, this);
    }
}
