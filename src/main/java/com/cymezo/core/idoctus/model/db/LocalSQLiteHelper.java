/*
 * Defines the on-device SQLite database file local.db. It holds the table and column names as
 * public constants for the rest of the app, the CREATE statement for each table, and the create
 * and upgrade hooks that Android's SQLiteOpenHelper calls. Callers get one shared helper through
 * getInstance and open the database from it. The first open of a new file runs onCreate, and an
 * open against a file whose stored version is lower than DATABASE_VERSION runs onUpgrade.
 * onUpgrade drops a fixed group of tables and then reruns onCreate, so those tables return empty
 * with the current schema, while mis_notas, mis_favoritos, ox_local_stat, imagenes, the
 * especialidad link tables and patrocinador keep their rows and the columns they already had.
 */
package com.cymezo.core.idoctus.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Apart from the single shared instance, every field is a static constant, so callers read table
 * and column names straight from the class without needing a helper object.
 */
public class LocalSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Shared helper handed out by getInstance; null until the first call, then reused for the rest
     * of the process.
     */
    private static LocalSQLiteHelper mInstance = null;
	/**
	 * File name that SQLiteOpenHelper opens, or creates, in the app's private databases directory.
	 */
	private static final String DATABASE_NAME = "local.db";
	/**
	 * Schema version passed to SQLiteOpenHelper. A device whose stored version is lower gets
	 * onUpgrade on its next open, so raising this number is how schema changes reach existing
	 * installs. A stored version higher than this takes the downgrade path instead, which
	 * SQLiteOpenHelper rejects by default with an exception.
	 */
	public static final int DATABASE_VERSION = 38;

    /**
     * Synchronized so that two threads calling at once cannot both see null and each build a
     * helper. Only the context from the first call is kept; the argument of every later call is
     * ignored.
     */
    public static synchronized LocalSQLiteHelper getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new LocalSQLiteHelper(context);
        }

        // Returns the same object on every call after the first.
        return mInstance;
    }


	

	// DOCALERTS TABLE
	// -----------------------------------------------------
	public static final String TABLE_DOCALERTS 				= "docalerts";
	/**
	 * Server id of the alert. The table declares it not null and unique, so inserting a second row
	 * with the same id fails the constraint unless the insert uses a replace or ignore conflict
	 * policy.
	 */
	public static final String COLUMN_ID_DOCALERT       	= "id";
	public static final String COLUMN_TITLE_DOCALERT        = "title";
	public static final String COLUMN_CREATION_DATE_DOCALERT= "creation_date";
	public static final String COLUMN_SOURCE_DOCALERT       = "source";
	public static final String COLUMN_PUBLISHING_DOCALERT   = "publishing";
	public static final String COLUMN_CONTENT_DOCALERT      = "content";
	public static final String COLUMN_ORIGINAL_TITLE_DOCALERT= "original_title";
	public static final String COLUMN_ORIGINAL_LINK_DOCALERT= "original_link";
	public static final String COLUMN_AUTHOR_DOCALERT       = "author";
	/**
	 * The stored column is named orden rather than order; ORDER is a reserved word in SQL and
	 * would need quoting as a column name.
	 */
	public static final String COLUMN_ORDER_DOCALERT        = "orden";
	/**
	 * Declared integer in the table, because SQLite has no boolean type; read state is stored as a
	 * number.
	 */
	public static final String COLUMN_READ_DOCALERT         = "read";
	public static final String COLUMN_OPEN_ACCESS_DOCALERT  = "open_access";
	public static final String COLUMN_LINK_APP_DOCALERT     = "link_app_mobile";
	public static final String COLUMN_BOTON_APP_DOCALERT    = "texto_boton_app_mobile";
	public static final String COLUMN_PATROCINADO_DOCALERT  = "patrocinado";
	public static final String COLUMN_TEXTO_PATROCINADOR_DOCALERT= "texto_patrocinado";
	public static final String COLUMN_SEARCH_TEXT_DOCALERT  = "search_text";
	public static final String COLUMN_ETIQUETAS_LIBRES_DOCALERT  = "etiquetas_libres";
	public static final String COLUMN_USER_DOCALERT         = "user_alerts";

	public static final String TABLE_DOCALERTS_COPY     = "docalerts_copy";

	// DOCALERTS (DC)
	// -----------------------------------------------------
	public static final String COLUMN_DC_ID                 = "id";
	public static final String COLUMN_DC_TITULO             = "titulo";
	public static final String COLUMN_DC_TITULO_ORIGINAL    = "titulo_original";
	public static final String COLUMN_DC_FECHA              = "fecha";
	public static final String COLUMN_DC_FUENTE             = "fuente";
	public static final String COLUMN_DC_PUBLICACION        = "publicacion";
	public static final String COLUMN_DC_CONTENIDO          = "contenido";
	public static final String COLUMN_DC_ENLACE_ORIGINAL    = "enlace_original";
	public static final String COLUMN_DC_AUTOR              = "autor";
	public static final String COLUMN_DC_ORDEN              = "orden";
	public static final String COLUMN_DC_LEIDO              = "leido";
	public static final String COLUMN_DC_OPENACCESS         = "openaccess";
	public static final String COLUMN_DC_MOSTRAR_BOTON      = "mostrar_boton";
	public static final String COLUMN_DC_ETIQUETAS          = "etiquetas";
	public static final String COLUMN_DC_IS_MY_DOCALERT     = "is_my_docalert";
	public static final String COLUMN_DC_IMAGEN_FICHA       = "imagen_ficha";
	public static final String COLUMN_DC_IMAGEN_MINIATURA   = "imagen_miniatura";
	public static final String COLUMN_DC_PARA_CARRUSEL      = "para_carrousel";
	public static final String COLUMN_DC_CREATED            = "created";
	public static final String COLUMN_DC_CHANGED            = "changed";


	
	/**
	 * The column named rowid is declared integer primary key, which SQLite treats as an alias for
	 * the table's built-in row id; autoincrement stops ids from being reused after deletes. The
	 * last two columns are written as literals. imagen_estatica gets 0 when an insert leaves it
	 * out, and imagen_ficha has the same name as COLUMN_DC_IMAGEN_FICHA.
	 */
	private static final String DATABASE_CREATE_TABLE_DOCALERTS =
			"create table if not exists "
			+ TABLE_DOCALERTS
			+ " ("
			+ "rowid integer primary key autoincrement"
            + ", " + COLUMN_ID_DOCALERT            + " integer not null unique"
            + ", " + COLUMN_TITLE_DOCALERT         + " text"
			+ ", " + COLUMN_CREATION_DATE_DOCALERT + " text"
			+ ", " + COLUMN_SOURCE_DOCALERT        + " text"
			+ ", " + COLUMN_PUBLISHING_DOCALERT    + " text"
            + ", " + COLUMN_CONTENT_DOCALERT       + " text"
			+ ", " + COLUMN_ORIGINAL_TITLE_DOCALERT+ " text"
			+ ", " + COLUMN_ORIGINAL_LINK_DOCALERT + " text"
			+ ", " + COLUMN_AUTHOR_DOCALERT        + " text"
			+ ", " + COLUMN_ORDER_DOCALERT         + " integer"
			+ ", " + COLUMN_READ_DOCALERT          + " integer"
			+ ", " + COLUMN_OPEN_ACCESS_DOCALERT   + " text"
			+ ", " + COLUMN_LINK_APP_DOCALERT      + " text"
			+ ", " + COLUMN_BOTON_APP_DOCALERT     + " text"
			+ ", " + COLUMN_PATROCINADO_DOCALERT   + " integer"
			+ ", " + COLUMN_TEXTO_PATROCINADOR_DOCALERT + " text"
			+ ", " + COLUMN_SEARCH_TEXT_DOCALERT   + " text"
			+ ", " + COLUMN_ETIQUETAS_LIBRES_DOCALERT      + " text"
			+ ", " + COLUMN_USER_DOCALERT          + " integer"
            + ", " + "imagen_estatica"             + " INT NOT NULL DEFAULT 0"
			+ ", " + "imagen_ficha"                + " text "
			+ ");";
	
	
	
	// NOTIFICACIONES
	// -----------------------------------------------
	public static final String TABLE_NOTIFICACIONES ="notificaciones";
	public static final String COLUMN_NOTIF_ID = "id_notif";
	public static final String COLUMN_NOTIF_TIPO_CONTENIDO = "tipo_contenido";
	public static final String COLUMN_NOTIF_TITULO = "titulo";
	public static final String COLUMN_NOTIF_CONTENIDO = "contenido";
	
	/**
	 * Uses the same layout as the cache tables: an autoincrement rowid key, with id_notif required
	 * but not unique, so the same notification id can be stored in two rows.
	 */
	private static final String DATABASE_CREATE_TABLE_NOTIFICACIONES =
			"create table if not exists "
			+ TABLE_NOTIFICACIONES
			+ " ("
			+ "rowid integer primary key autoincrement"
            + ", " + COLUMN_NOTIF_ID                + " integer not null"
            + ", " + COLUMN_NOTIF_TITULO            + " text"
			+ ", " + COLUMN_NOTIF_CONTENIDO         + " text"
			+ ", " + COLUMN_NOTIF_TIPO_CONTENIDO    + " text"
			+ ");";

	
	// NOTICIAS PATROCINADOR
	// -----------------------------------------------
	public static final String TABLE_NOTICIAS ="noticias_patrocinador";
	public static final String COLUMN_NOTICIAS_ID = "nid";
	public static final String COLUMN_NOTICIAS_FECHA_CREACION = "fecha_creacion";
	public static final String COLUMN_NOTICIAS_TITULO = "titulo";
	public static final String COLUMN_NOTICIAS_RESUMEN = "resumen_noticia";
	public static final String COLUMN_NOTICIAS_CONTENIDO = "body";
	public static final String COLUMN_NOTICIAS_IMAGEN = "resumen_imagen";
	public static final String COLUMN_NOTICIAS_LINK_APP = "boton_ver_mas_link";
	public static final String COLUMN_NOTICIAS_BOTON_APP = "boton_ver_mas_texto";
	public static final String COLUMN_NOTICIAS_URL_PDF = "url";
	
	
	
	// MIS NOTAS
	// -----------------------------------------------
	public static final String TABLE_NOTAS ="mis_notas";
	/**
	 * Matches the id primary key written literally in DATABASE_CREATE_TABLE_NOTAS, so renaming one
	 * without the other would break lookups that use this constant.
	 */
	public static final String COLUMN_NOTAS_ID = "id";
	public static final String COLUMN_NOTAS_CONTENIDO_ID = "contenido_id";
	public static final String COLUMN_NOTAS_CONTENIDO_TYPE = "contenido_type";
	public static final String COLUMN_NOTAS_TITLE = "titulo";
	public static final String COLUMN_NOTAS_CONTENT = "contenido";
	public static final String COLUMN_NOTAS_TIMESTAMP = "timestamp";
	
	
	/**
	 * Every column except timestamp is not null, so an insert that lacks contenido_id,
	 * contenido_type, titulo or contenido fails. onUpgrade does not drop mis_notas, so its rows
	 * survive version changes. Because of if not exists, a changed definition here takes effect
	 * only where the table is created for the first time.
	 */
	private static final String DATABASE_CREATE_TABLE_NOTAS =
			"create table if not exists "
			+ TABLE_NOTAS
			+ "("
			+ "id integer primary key autoincrement"
            + ", " + COLUMN_NOTAS_CONTENIDO_ID  + " integer not null"
            + ", " + COLUMN_NOTAS_CONTENIDO_TYPE + " text not null"
			+ ", " + COLUMN_NOTAS_TITLE         + " text not null"
			+ ", " + COLUMN_NOTAS_CONTENT       + " text not null"
			+ ", " + COLUMN_NOTAS_TIMESTAMP     + " integer"
			+ ");";

	
	
	// MIS FAVORITOS
	// -----------------------------------------------
	public static final String TABLE_FAVORITOS ="mis_favoritos";
	public static final String COLUMN_FAVORITOS_ID = "id";
	public static final String COLUMN_FAV_SECTION = "section";
	public static final String COLUMN_FAV_CONTENIDO_ID = "contenido_id";
	public static final String COLUMN_FAV_CONTENIDO_TYPE = "contenido_type";
	public static final String COLUMN_FAV_CONTENIDO_TITLE = "contenido_title";
	/**
	 * Integer column declared not null with no default, so every insert must supply it explicitly.
	 */
	public static final String COLUMN_FAV_IS_ON = "is_on";
	public static final String COLUMN_FAV_TIMESTAMP = "timestamp";
	public static final String COLUMN_FAV_VERSION = "version";
	
	/**
	 * Like mis_notas, this table is kept across upgrades, so a column added to this statement
	 * appears only where the table does not yet exist. section, contenido_id, contenido_type,
	 * contenido_title and is_on are all required.
	 */
	private static final String DATABASE_CREATE_TABLE_FAVORITOS =
			"create table if not exists "
			+ TABLE_FAVORITOS
			+ "("
			+ "id integer primary key autoincrement"
            + ", " + COLUMN_FAV_SECTION + " text not null"
			+ ", " + COLUMN_FAV_CONTENIDO_ID + " integer not null"
			+ ", " + COLUMN_FAV_CONTENIDO_TYPE + " text not null"
			+ ", " + COLUMN_FAV_CONTENIDO_TITLE + " text not null"
			+ ", " + COLUMN_FAV_IS_ON + " integer not null"
			+ ", " + COLUMN_FAV_TIMESTAMP + " integer"
			+ ", " + COLUMN_FAV_VERSION + " integer"
			+ ");";

    // OX STATS BANNERS
	// -----------------------------------------------
	public static final String TABLE_STATS_BANNERS = "ox_local_stat";
	/**
	 * Matches the stat_id key that the create statement below writes literally.
	 */
	public static final String COLUMN_BANNERS_STAT_ID = "stat_id";
	public static final String COLUMN_BANNERS_TIMESTAMP = "timestamp";
	public static final String COLUMN_BANNERS_ZONE = "zone_name";
	public static final String COLUMN_BANNERS_ID = "banner_id";
    
    /**
     * All three data columns are not null, so each row needs a timestamp, a zone name and a banner
     * id. onUpgrade leaves this table in place, so its rows persist across versions.
     */
    private static final String DATABASE_CREATE_TABLE_STATS_BANNERS =
	    	"create table if not exists "
	    	+ TABLE_STATS_BANNERS
	    	+ " ("
	    	+ "stat_id integer primary key autoincrement"
	    	+ ", " + COLUMN_BANNERS_TIMESTAMP + " integer not null"
	    	+ ", " + COLUMN_BANNERS_ZONE + " text not null"
	    	+ ", " + COLUMN_BANNERS_ID + " integer not null"
			+ ");";
    
    // BANNER
  	// -----------------------------------------------  	
  	public final static String TABLE_BANNER = "banner";
  	public final static String COLUMN_BANNER_ID = "banner_id";
  	public final static String COLUMN_BANNER_IMAGE_URL = "image_url";
  	public final static String COLUMN_BANNER_CLICK_URL = "click_url";
  	/**
  	 * The stored column is named click. It is integer and not null, so every banner row must
  	 * supply a value.
  	 */
  	public final static String COLUMN_BANNER_ALLOW_CLICK = "click";
  	public final static String COLUMN_BANNER_TITLE = "title";
  	/**
  	 * Text column that keeps the image data inline in the banner row rather than in a separate
  	 * file.
  	 */
  	public final static String COLUMN_BANNER_B64_DATA = "b64data";
  	public final static String COLUMN_BANNER_ZONE = "zone";
  	
  	/**
  	 * banner_id is required but not unique, so the same banner_id may appear in several rows with
  	 * different zone values. onUpgrade drops and recreates this table, so its rows are lost when
  	 * the version rises.
  	 */
  	private static final String DATABASE_CREATE_TABLE_BANNER =
  			"create table if not exists "
   			+ TABLE_BANNER
   			+ " ("
   			+ "rowid integer primary key autoincrement" 
   			+ ", " + COLUMN_BANNER_ID + " integer not null" 
   			+ ", " + COLUMN_BANNER_IMAGE_URL + " text" 
   			+ ", " + COLUMN_BANNER_CLICK_URL + " text" 
   			+ ", " + COLUMN_BANNER_ALLOW_CLICK + " integer not null" 
   			+ ", " + COLUMN_BANNER_TITLE + " text" 
   			+ ", " + COLUMN_BANNER_B64_DATA + " text" 
   			+ ", " + COLUMN_BANNER_ZONE + " text" 
   			+ ");";
   
  	 
  	
  	// ANDROID_ACCESSLOG
  	// -----------------------------------------------
  	public static final String TABLE_ACCESSLOG = "android_accesslog";
  	public static final String COLUMN_ACCESSLOG_PATH = "path";
  	public static final String COLUMN_ACCESSLOG_UID = "uid";
  	public static final String COLUMN_ACCESSLOG_ORIGEN = "origen";
  	public static final String COLUMN_ACCESSLOG_TIMESTAMP = "timestamp";
  	/**
  	 * Matches the aid autoincrement key that the create statement writes literally.
  	 */
  	public static final String COLUMN_ACCESSLOG_AID = "aid";
  	
  	
  	
  	/**
  	 * path is the only not null column. The eight nombreN and valorN pairs and variables are
  	 * spelled as literals here and must stay in step with the COLUMN_ACCESSLOG constants declared
  	 * after this string. onUpgrade drops this table, so any stored log rows are gone once
  	 * DATABASE_VERSION rises.
  	 */
  	private static final String DATABASE_CREATE_TABLE_ACCESSLOG =
	    	"create table if not exists "
	    	+ TABLE_ACCESSLOG
	    	+ " ("
	    	+ "aid integer primary key autoincrement" 
	    	+ ", " + COLUMN_ACCESSLOG_PATH + " text not null"
	    	+ ", " + COLUMN_ACCESSLOG_UID + " integer"
	    	+ ", " + COLUMN_ACCESSLOG_ORIGEN + " text"
	    	+ ", " + COLUMN_ACCESSLOG_TIMESTAMP + " integer"
	    	+ ", nombre1 text, valor1 text"
	    	+ ", nombre2 text, valor2 text"
	    	+ ", nombre3 text, valor3 text"
	    	+ ", nombre4 text, valor4 text"
	    	+ ", nombre5 text, valor5 text"
	    	+ ", nombre6 text, valor6 text"
	    	+ ", nombre7 text, valor7 text"
	    	+ ", nombre8 text, valor8 text"
	    	+ ", variables text"
            + ");";
  	
	/**
	 * Names for the literal pair columns above; for example, nombre3 and valor3 hold the third
	 * name and value pair of a row.
	 */
	public static final String COLUMN_ACCESSLOG_NOMBRE1 = "nombre1";
	public static final String COLUMN_ACCESSLOG_VALOR1 = "valor1";
	public static final String COLUMN_ACCESSLOG_NOMBRE2 = "nombre2";
	public static final String COLUMN_ACCESSLOG_VALOR2 = "valor2";
	public static final String COLUMN_ACCESSLOG_NOMBRE3 = "nombre3";
	public static final String COLUMN_ACCESSLOG_VALOR3 = "valor3";
	public static final String COLUMN_ACCESSLOG_NOMBRE4 = "nombre4";
	public static final String COLUMN_ACCESSLOG_VALOR4 = "valor4";
	public static final String COLUMN_ACCESSLOG_NOMBRE5 = "nombre5";
	public static final String COLUMN_ACCESSLOG_VALOR5 = "valor5";
	public static final String COLUMN_ACCESSLOG_NOMBRE6 = "nombre6";
	public static final String COLUMN_ACCESSLOG_VALOR6 = "valor6";
	public static final String COLUMN_ACCESSLOG_NOMBRE7 = "nombre7";
	public static final String COLUMN_ACCESSLOG_VALOR7 = "valor7";
	public static final String COLUMN_ACCESSLOG_NOMBRE8 = "nombre8";
	public static final String COLUMN_ACCESSLOG_VALOR8 = "valor8";
	public static final String COLUMN_ACCESSLOG_VARIABLES = "variables";
	
	public static final String TABLE_LOCAL_SEARCH = "local_search";
	public static final String COLUMN_ID_VINCULANTE_LOCAL_SEARCH = "idvinculante";
	public static final String COLUMN_TIPO_VINCULANTE_LOCAL_SEARCH = "tipovinculante";
	public static final String COLUMN_DISPLAY_TEXT_LOCAL_SEARCH = "display_text";
	public static final String COLUMN_ORDEN_LOCAL_SEARCH = "orden";
	public static final String COLUMN_TIENE_ALERTA_LOCAL_SEARCH = "tiene_alerta";
	public static final String COLUMN_TIENE_ADVERTENCIA_LOCAL_SEARCH = "tiene_advertencia";
	public static final String COLUMN_URL_APP_LOCAL_SEARCH = "url_app";
	public static final String COLUMN_KEYWORDS_LOCAL_SEARCH = "keywords";
	public static final String COLUMN_SHOW_KEYWORDS_LOCAL_SEARCH = "mostrar_keywords";
	
	
	public static final String TABLE_LOCAL_INTERACCIONES = "local_interacciones";
	public static final String COLUMN_ID_LOCAL_INTERACCIONES = "id";
	public static final String COLUMN_ID_VINCULANTE_LOCAL_INTERACCIONES = "id_vinculante";
	public static final String COLUMN_ID_PA_LOCAL_INTERACCIONES = "id_pa";
	public static final String COLUMN_ID_MEDICAMENTO_LOCAL_INTERACCIONES = "id_medicamento";
	public static final String COLUMN_ID_COMBI_LOCAL_INTERACCIONES = "id_combi";
	public static final String COLUMN_IS_MEDICAMENTO_LOCAL_INTERACCIONES = "is_medicamento";
	public static final String COLUMN_TEXTO_LOCAL_INTERACCIONES = "texto";
	public static final String COLUMN_SUBTEXTO_LOCAL_INTERACCIONES = "subtexto";
	public static final String COLUMN_TIENE_ADVERTENCIA_LOCAL_INTERACCIONES = "tiene_advertencia";
	public static final String COLUMN_ADVERTENCIA_LOCAL_INTERACCIONES = "advertencia";
	
	public static final String TABLE_LOCAL_INTERACCIONES_RESULTADO = "local_interacciones_resultado";
	public static final String COLUMN_INTERACCION_LOCAL_INTERACCIONES_RESULTADO = "interaccion";
	public static final String COLUMN_SEVERIDAD_LOCAL_INTERACCIONES_RESULTADO = "severidad";
	public static final String COLUMN_TEXTO1_LOCAL_INTERACCIONES_RESULTADO = "texto1";
	public static final String COLUMN_SUBTEXTO1_LOCAL_INTERACCIONES_RESULTADO = "subtexto1";
	public static final String COLUMN_TEXTO2_LOCAL_INTERACCIONES_RESULTADO = "texto2";
	public static final String COLUMN_SUBTEXTO2_LOCAL_INTERACCIONES_RESULTADO = "subtexto2";
	public static final String COLUMN_ID_VINCULANTE_LOCAL_INTERACCIONES_RESULTADO = "id_vinculante";
	
	public static final String TABLE_IMAGENES = "imagenes";
	public static final String COLUMN_IMAGEN_ID = "id";
	public static final String COLUMN_IMAGEN_URL = "url";
	public static final String COLUMN_IMAGEN_FORMATO = "formato";
	
	/**
	 * idvinculante, tipovinculante and orden are not null, while the flag, text, url and keyword
	 * columns may be left empty. onUpgrade drops and rebuilds this table, so it is empty after
	 * every version change.
	 */
	private static final String DATABASE_CREATE_TABLE_LOCAL_SEARCH =
			"create table if not exists "
			+ TABLE_LOCAL_SEARCH
			+ " ("
			+ "rowid integer primary key autoincrement" 
			+ ", " + COLUMN_ID_VINCULANTE_LOCAL_SEARCH + " integer not null" 
			+ ", " + COLUMN_TIPO_VINCULANTE_LOCAL_SEARCH + " integer not null" 
			+ ", " + COLUMN_DISPLAY_TEXT_LOCAL_SEARCH + " text" 
			+ ", " + COLUMN_ORDEN_LOCAL_SEARCH + " integer not null" 
			+ ", " + COLUMN_TIENE_ALERTA_LOCAL_SEARCH + " integer" 
			+ ", " + COLUMN_TIENE_ADVERTENCIA_LOCAL_SEARCH + " integer" 
			+ ", " + COLUMN_URL_APP_LOCAL_SEARCH + " text" 
			+ ", " + COLUMN_KEYWORDS_LOCAL_SEARCH + " text"
			+ ", " + COLUMN_SHOW_KEYWORDS_LOCAL_SEARCH + " integer"
			+ ");";
	
	/**
	 * Only the autoincrement id is constrained; every other column accepts null. onUpgrade drops
	 * and rebuilds this table, so it starts empty after a version change.
	 */
	private static final String DATABASE_CREATE_TABLE_LOCAL_INTERACCIONES =
			"create table if not exists "
			+ TABLE_LOCAL_INTERACCIONES
			+ " ("
			+ "id integer primary key autoincrement" 
			+ ", " + COLUMN_ID_VINCULANTE_LOCAL_INTERACCIONES + " integer" 
			+ ", " + COLUMN_ID_PA_LOCAL_INTERACCIONES + " integer" 
			+ ", " + COLUMN_ID_MEDICAMENTO_LOCAL_INTERACCIONES + " integer" 
			+ ", " + COLUMN_ID_COMBI_LOCAL_INTERACCIONES + " integer" 
			+ ", " + COLUMN_IS_MEDICAMENTO_LOCAL_INTERACCIONES + " integer" 
			+ ", " + COLUMN_TEXTO_LOCAL_INTERACCIONES + " text" 
			+ ", " + COLUMN_SUBTEXTO_LOCAL_INTERACCIONES + " text" 
			+ ", " + COLUMN_TIENE_ADVERTENCIA_LOCAL_INTERACCIONES + " integer" 
			+ ", " + COLUMN_ADVERTENCIA_LOCAL_INTERACCIONES + " text"
			+ ");";
	
	/**
	 * interaccion is the only required column. Like the search and interaction tables before it,
	 * this table is rebuilt empty on upgrade.
	 */
	private static final String DATABASE_CREATE_TABLE_LOCAL_INTERACCIONES_RESULTADO =
			"create table if not exists "
			+ TABLE_LOCAL_INTERACCIONES_RESULTADO
			+ " ("
			+ "rowid integer primary key autoincrement" 
			+ ", " + COLUMN_INTERACCION_LOCAL_INTERACCIONES_RESULTADO + " integer not null" 
			+ ", " + COLUMN_SEVERIDAD_LOCAL_INTERACCIONES_RESULTADO + " integer" 
			+ ", " + COLUMN_TEXTO1_LOCAL_INTERACCIONES_RESULTADO + " text" 
			+ ", " + COLUMN_SUBTEXTO1_LOCAL_INTERACCIONES_RESULTADO + " text" 
			+ ", " + COLUMN_TEXTO2_LOCAL_INTERACCIONES_RESULTADO + " text" 
			+ ", " + COLUMN_SUBTEXTO2_LOCAL_INTERACCIONES_RESULTADO + " text" 
			+ ", " + COLUMN_ID_VINCULANTE_LOCAL_INTERACCIONES_RESULTADO + " integer"
			+ ");";
	
	
	/**
	 * id is not null but not unique, so repeated image ids are allowed. onUpgrade does not drop
	 * this table, so its rows stay across versions.
	 */
	private static final String DATABASE_CREATE_TABLE_IMAGENES =
			"create table if not exists "
			+ TABLE_IMAGENES
			+ " ("
			+ "rowid integer primary key autoincrement" 
			+ ", " + COLUMN_IMAGEN_ID + " integer not null" 
			+ ", " + COLUMN_IMAGEN_URL + " text" 
			+ ", " + COLUMN_IMAGEN_FORMATO + " text"
			+ ");";

    // IMAGENES_DOCALERTS TABLE
    // -----------------------------------
    private static final String DATABASE_CREATE_TABLE_IMAGENES_DOCALERTS =
                    "CREATE TABLE "
                    + "imagenes_docalerts"
                    + " ("
                    + "url" + " TEXT"
                    + ", " + "b64_data" + " TEXT"
                    + ")";
    	
	
	// Relaciones entre imagenes/docalerts y especialidades
	public static final String TABLE_ESPECIALIDAD_HAS_IMAGEN = "especialidad_has_imagen";
	public static final String COLUMN_EHI_ID_IMAGEN = "id_imagen";
	public static final String COLUMN_EHI_ID_ESPECIALIDAD = "id_especialidad";
	public static final String TABLE_ESPECIALIDAD_HAS_DOCALERT = "especialidad_has_docalert";
	public static final String COLUMN_EHD_ID_DOCALERT = "id_docalert";
	public static final String COLUMN_EHD_ID_ESPECIALIDAD = "id_especialidad";
	
	/**
	 * Plain link rows with both ids required. There is no uniqueness constraint, so the same pair
	 * can be inserted twice and readers will see it twice.
	 */
	private static final String DATABASE_CREATE_TABLE_ESPECIALIDAD_HAS_IMAGEN =
			"create table if not exists "
			+ TABLE_ESPECIALIDAD_HAS_IMAGEN
			+ " ("
			+ "rowid integer primary key autoincrement"
			+ ", " + COLUMN_EHI_ID_IMAGEN + " integer not null"
			+ ", " + COLUMN_EHI_ID_ESPECIALIDAD + " integer not null"
			+ ");";

	/**
	 * Same shape, but linking docalerts ids to especialidad ids. This table is kept across
	 * upgrades even though the docalerts table is dropped and refilled, and no foreign key ties
	 * the two together.
	 */
	private static final String DATABASE_CREATE_TABLE_ESPECIALIDAD_HAS_DOCALERT =
			"create table if not exists "
			+ TABLE_ESPECIALIDAD_HAS_DOCALERT
			+ " ("
			+ "rowid integer primary key autoincrement"
			+ ", " + COLUMN_EHD_ID_DOCALERT + " integer not null"
			+ ", " + COLUMN_EHD_ID_ESPECIALIDAD + " integer not null"
			+ ");";
    
    // PATROCINADOR
  	// -----------------------------------------------  	
  	public final static String TABLE_PATROCINADOR = "patrocinador";
  	/**
  	 * The column this constant names is id, typed TEXT.
  	 */
  	public final static String COLUMN_PATROCINADOR_NOMBRE = "id";
  	public final static String COLUMN_PATROCINADOR_URL_LOGOTIPO = "url_logotipo";
  	public final static String COLUMN_PATROCINADOR_LINK_PAGINA_INICIO = "link_pagina_inicio";
  	public final static String COLUMN_PATROCINADOR_TEXTO = "texto";
  	public final static String COLUMN_PATROCINADOR_TIPO_PATROCINADOR = "tipo_patrocinador";
  	/**
  	 * Declared not null with default 0, so a row inserted without an order value gets 0.
  	 */
  	public final static String COLUMN_PATROCINADOR_ORDEN = "orden";
  	public final static String COLUMN_PATROCINADOR_IMAGE_B64 = "image_b64";
  	
  	/**
  	 * No primary key column is declared, so SQLite's hidden rowid is the only row identity and
  	 * repeated id values are allowed. onUpgrade leaves this table untouched.
  	 */
  	private static final String DATABASE_CREATE_TABLE_PATROCINADOR =
  			  "CREATE TABLE IF NOT EXISTS "
   			+ TABLE_PATROCINADOR
   			+ " ("
   			+ COLUMN_PATROCINADOR_NOMBRE + " TEXT"
   			+ ", " + COLUMN_PATROCINADOR_URL_LOGOTIPO + " TEXT"
   			+ ", " + COLUMN_PATROCINADOR_TEXTO + " TEXT"
   			+ ", " + COLUMN_PATROCINADOR_LINK_PAGINA_INICIO + " TEXT"
   			+ ", " + COLUMN_PATROCINADOR_TIPO_PATROCINADOR + " TEXT"
   			+ ", " + COLUMN_PATROCINADOR_ORDEN 	+ " INTEGER NOT NULL DEFAULT 0"
   			+ ", " + COLUMN_PATROCINADOR_IMAGE_B64 + " TEXT"
   					+ ");";
   			
  	
    /**
     * Passes a null cursor factory, so SQLite's default cursors are used. The file is not opened
     * until getReadableDatabase or getWritableDatabase is first called.
     */
    public LocalSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    
    /**
     * Runs once, when local.db has no stored version yet. SQLiteOpenHelper wraps it in a
     * transaction, so a failing statement leaves no partial schema and the next open tries again
     * from scratch.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    	// No table declares a foreign key, so the order of these statements does not affect
    	// creation.
    	database.execSQL(DATABASE_CREATE_TABLE_NOTAS);
    	database.execSQL(DATABASE_CREATE_TABLE_DOCALERTS);
    	database.execSQL(DATABASE_CREATE_TABLE_FAVORITOS);
    	database.execSQL(DATABASE_CREATE_TABLE_STATS_BANNERS);
    	database.execSQL(DATABASE_CREATE_TABLE_BANNER);
    	database.execSQL(DATABASE_CREATE_TABLE_ACCESSLOG);
    	database.execSQL(DATABASE_CREATE_TABLE_LOCAL_SEARCH);
    	database.execSQL(DATABASE_CREATE_TABLE_LOCAL_INTERACCIONES);
    	database.execSQL(DATABASE_CREATE_TABLE_LOCAL_INTERACCIONES_RESULTADO);
    	database.execSQL(DATABASE_CREATE_TABLE_IMAGENES);
        // This statement alone lacks if not exists, so it succeeds only when imagenes_docalerts is
        // absent: on a new database, or after onUpgrade has dropped it.
        database.execSQL(DATABASE_CREATE_TABLE_IMAGENES_DOCALERTS);
    	database.execSQL(DATABASE_CREATE_TABLE_ESPECIALIDAD_HAS_IMAGEN);
    	database.execSQL(DATABASE_CREATE_TABLE_ESPECIALIDAD_HAS_DOCALERT);
		database.execSQL(DATABASE_CREATE_TABLE_PATROCINADOR);
	}
    
    /**
     * oldVersion is never read, so the upgrade path does not depend on it: moving from 1 to 38 or
     * from 37 to 38 runs the same drops and rebuild. Like onCreate, this runs inside the
     * transaction that SQLiteOpenHelper opens.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	// Dropping discards every row. The onCreate call at the end recreates the seven dropped
    	// tables empty, using the current definitions.
    	database.execSQL( "DROP TABLE IF EXISTS " + TABLE_DOCALERTS );
		// This drop is required because the matching create statement has no if not exists.
		// Without it, onCreate would fail on a table that already exists, and the whole upgrade
		// would roll back.
		database.execSQL("DROP TABLE IF EXISTS " + "imagenes_docalerts");
    	database.execSQL( "DROP TABLE IF EXISTS " + TABLE_BANNER );
    	database.execSQL( "DROP TABLE IF EXISTS " + TABLE_ACCESSLOG );
    	database.execSQL( "DROP TABLE IF EXISTS " + TABLE_LOCAL_SEARCH );
    	database.execSQL( "DROP TABLE IF EXISTS " + TABLE_LOCAL_INTERACCIONES );
    	database.execSQL( "DROP TABLE IF EXISTS " + TABLE_LOCAL_INTERACCIONES_RESULTADO );
    	// Writes newVersion into the database before the rebuild. SQLiteOpenHelper also records
    	// the new version once this method returns without error.
    	database.setVersion(newVersion);		
    	// Reuses the creation path. The tables dropped above are built fresh, while the if not
    	// exists statements leave the other tables, and their rows, untouched.
    	onCreate(database);
    }

    
}
