package com.cymezo.android.apps.idoctus.covid.io.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.model.db.modulos.ModuleSQLiteHelper;

import java.io.IOException;

/** 
 * SQLite Helper para el Módulo COVID. Esta clase se encarga de gestionar 
 * la base de datos del Módulo COVID.
 * <p>
 * Extiende de ModuleSQLiteHelper.
 */
public class CovidSQLiteHelper extends ModuleSQLiteHelper {
    // Versión de la Base de Datos.
    public static final int DATABASE_VERSION = 2;
    /**
     * This is the Context passed at construction, held for the lifetime of the helper.
     */
    final Context mcontext;
    private static CovidSQLiteHelper mInstance = null;

    private static final String DATABASE_NAME = "covid.db";

    /**
     * Synchronized, so concurrent first calls create only one helper. Only the first caller's
     * Context is used, and later ones are ignored.
     */
    public static synchronized CovidSQLiteHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new CovidSQLiteHelper(ctx);
        }
        return mInstance;
    }


    /**
     * Constructor. La BBDD se ubica en el directorio de instalación del módulo.
     * @param context es el contexto de ejecución del módulo.
     */
    public CovidSQLiteHelper(Context context) {
        // The file name is joined to the module's installation directory, giving a full path like
        // "<installDir>/covid.db" instead of a bare name.
        super(context, DBUtils.getInstallationDirectory(context) + "/" + DATABASE_NAME, null,
                DATABASE_VERSION);
        this.mcontext = context;
    }

    /**
     * The helper itself creates no tables here.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    /**
     * The version is only stamped, and the empty onCreate runs. No existing table or row is
     * altered or dropped when DATABASE_VERSION goes up.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.setVersion(newVersion);
        onCreate(db);
    }


    /**Crea la base de datos del modulo.
     */
    @Override
    public void createDataBase() throws IOException {
        // Passes both the full path from getDatabasePath and the bare DATABASE_NAME.
        DBUtils.createDataBase(getDatabasePath(), DATABASE_NAME, this);
    }

    // Definicion de las tablas de la BBDD ////
    // Tablas del navegador
    public static final String TABLE_INDICE_NAVEGACION = "indice_navegacion";
    /**
     * Queries reach this table only through the string value, so the constant's value and the name
     * used in the downloaded SQL must agree exactly.
     */
    public static final String TABLE_VADEMECUM = "menu_vademecum_acne";
    public static final String TABLE_FAQ_CATEGORIAS = "menu_faq_category";

    // Tablas de texto
    public static final String TABLE_RESPUESTAS_EXPERTAS = "respuestas_expertas";
    public static final String TABLE_DOCUMENTOS = "documentos";

    // Tablas de imagenes
    public static final String TABLE_IMAGENES = "imagenes";

    //Tabla cabecera
    public static final String TABLE_CABECERA = "cabecera_modulo";

    // Columnas de la tabla cabecera.
    public static final String COLUMN_CABECERA_TITLE = "title";
    /**
     * Column names mix languages ("title" next to "subtitulo"), so they must be used exactly as
     * written.
     */
    public static final String COLUMN_CABECERA_SUBTITLE = "subtitulo";
    public static final String COLUMN_CABECERA_IMG = "image_url";
    public static final String COLUMN_CABECERA_LINK_TYPE = "link_content_type";
    public static final String COLUMN_CABECERA_LINK = "link_content_id";

    // Columnas de la tabla "indice_navegacion" :
    public static final String COLUMN_INDICE_ID = "id"; // integer, Es el identificador de esta fila en la base de datos.
    /**
     * Several tables share the column names "id", "titulo" and "keywords". A query joining them
     * must qualify each column with its table.
     */
    public static final String COLUMN_INDICE_TITULO = "titulo"; // text, Texto que aparecerá en el título del elemento del índice.
    public static final String COLUMN_INDICE_SUBTITULO = "subtitulo"; // text, (nulable), subtítulo que aparece en el elemento (son líneas de texto adicionales bajo el título y más discretas).
    public static final String COLUMN_INDICE_ICONO = "icono"; // text, (nulable), Identifica al icono que aparece a la izquierda del elemento del índice.
    public static final String COLUMN_INDICE_TIPO_FILA = "tipo_fila"; // integer, determina el tipo de fila del índice (para especificar los elementos de media altura del final de la página, por ejemplo)
    public static final String COLUMN_INDICE_TIPO_CONTENIDO = "tipo_contenido";// text, indica el tipo de contenido al que apunta el elemento del índice (respuesta, imagen, documento, índice).
    public static final String COLUMN_INDICE_DEEPLINK = "deeplink"; // text, identificador del contenido al que apunta el elemento del índice (tipo_contenido debe indicar si apunta a un índice, a una imagen, etc.)
    public static final String COLUMN_INDICE_NAVEGABLE = "navegable"; // 0 1, determina si este elemento del índice está en primer plano (navegable en este momento y, al pulsarlo, llevará las acciones configuradas) o en segundo plano (aún no está desbloqueado).


    // Columnas de la tabla respuestas_expertas :
    public static final String COLUMN_RESPUESTAS_ID = "id"; // integer, especifica el identificador único en la Base de Datos de esta respuesta
    public static final String COLUMN_RESPUESTAS_TITULO = "titulo"; // text, es el título del apartado, que debe aparecer en el header
    public static final String COLUMN_RESPUESTAS_AUTOR = "autor"; // text, (null).
    public static final String COLUMN_RESPUESTAS_CATEGORIA = "categoria";// text, indica el cid de categoría al que pertenece, en el establecido por el servidor y coincidente con el que exista en la tabla autores
    public static final String COLUMN_RESPUESTAS_RESPUESTA = "respuesta"; // es el modelo html de la respuesta, incluyendo el título en texto plano, autor, categoria y resumen, etc.
    public static final String COLUMN_RESPUESTAS_KEYWORDS = "keywords"; // text, (null), especifica las keywords relacionadas con esta respuesta para las búsquedas
    public static final String COLUMN_RESPUESTAS_CHANGED = "changed"; // text, Especifica la fecha de creación de la respuesta
    public static final String COLUMN_RESPUESTAS_BIBLIOGRAFIA = "titulo_bibliografia";
    public static final String COLUMN_RESPUESTAS_URL_BIBLIOGRAFIA = "url_bibliografia";

    // Columnas de la tabla vademecum

    public static final String COLUMN_VADEMECUM_ID = "id";
    public static final String COLUMN_VADEMECUM_ID_DOCUMENTO = "id_documento";
    public static final String COLUMN_VADEMECUM_TITULO = "titulo";
    public static final String COLUMN_VADEMECUM_ORDEN = "orden";
    public static final String COLUMN_VADEMECUM_NIVEL = "nivel";
    public static final String COLUMN_VADEMECUM_ID_MENU_PADRE = "id_menu_padre";

    // Columnas de la tabla imagenes :
    // (url, imagen_b64).

    public static final String COLUMN_IMAGEN_URL = "imagen_url"; // text, Identifica la imagen (el Nombre de fichero).
    /**
     * Images are stored as base64 text, which takes about 4/3 of the raw size. For example, a
     * 30,000-byte image becomes a 40,000-character value.
     */
    public static final String COLUMN_IMAGEN_B64 = "imagen_b64"; // text, imagen codificada en b64.

    // Columnas de la tabla documentos :

    public static final String COLUMN_DOCUMENTOS_ID = "id"; // integer, especifica el identificador único en la Base de Datos de este documento
    public static final String COLUMN_DOCUMENTOS_TITLE = "titulo"; // text, es el título del apartado, que debe aparecer en el header
    /**
     * This constant maps to the column "deeplink", the same name used in indice_navegacion.
     */
    public static final String COLUMN_DOCUMENTOS_URL = "deeplink"; // text, URL al documento.
    public static final String COLUMN_DOCUMENTOS_KEYWORDS = "keywords"; // text, (null), especifica las keywords relacionadas con este documento para las búsquedas
    public static final String COLUMN_DOCUMENTOS_TIPO = "tipo_documento"; // integer, indica que tipo de documento es para saber como se va a mostrar: 1 respuesta_expertas , 2 explicacion vademecum , 3 fotos vademecum
    public static final String COLUMN_DOCUMENTOS_ORDEN = "orden_documento"; // integer, que nos permite ordenar los documentos posicionados así. Van desde 0..n.
    public static final String COLUMN_DOCUMENTOS_DESCARGABLE = "documento_descargable"; // integer, Que indica un 1 que el documento se puede descargar; y 0 si no
    public static final String COLUMN_DOCUMENTOS_ENVIABLE = "enviable_mail"; // integer, Que indica un 1 que el documento se puede enviar por mail; y 0 si no
    public static final String COLUMN_DOCUMENTOS_ID_PARENT = "id_documento_padre"; // integer, que indica que este documento es un texto asociado a una imagen que a la vez es mostrada a través de documento. Si está a null es una respuesta normal; si estuviera a un id sería un texto relacionado con la imagen con el id del documento indicado.
    // Columnas de la tabla menu_faq_category

    public static final String COLUMN_FAQ_ID = "id";
    /**
     * The FAQ menu uses the same layout as the vademecum menu (id_menu_padre, id_documento,
     * titulo, orden, nivel), so a tree query written for one also fits the other.
     */
    public static final String COLUMN_FAQ_ID_PARENT = "id_menu_padre";
    public static final String COLUMN_FAQ_ID_DOCUMENTO= "id_documento";
    public static final String COLUMN_FAQ_TITULO= "titulo";
    public static final String COLUMN_FAQ_ORDEN = "orden";
    public static final String COLUMN_FAQ_NIVEL = "nivel";


}
