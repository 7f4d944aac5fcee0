/*
 * Holds one shared SQLiteOpenHelper for a SQLite file that already exists on disk, plus the table
 * and column name strings that queries are built from. The first getInstance call resolves which
 * file to open through getDatabasePath and builds the helper. Later calls return that same object
 * until refreshMySQLiteHelperInstance resolves the path again and replaces it. The helper creates
 * no schema: onCreate is empty, and onUpgrade and onDowngrade only stamp the file with
 * DATABASE_VERSION, so every table must already be in the chosen file. Both static entry points
 * lock on the class, so two threads cannot build or swap the shared instance at the same time.
 */
package com.cymezo.core.idoctus.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DBUtils;

import java.io.File;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * The shared helper. It stays null until the first getInstance call, and it is read and
     * written only inside the two static synchronized methods, so both methods see its latest
     * value.
     */
    private static MySQLiteHelper mInstance;

    /**
     * Builds the helper on the first call only. The context is used just then, to resolve the path
     * and to hand to SQLiteOpenHelper. On every later call the argument is ignored, even if it
     * would now resolve a different file, until refreshMySQLiteHelperInstance runs. Building the
     * helper opens nothing yet: SQLiteOpenHelper opens the file, and runs the version handlers
     * below, on the first getReadableDatabase or getWritableDatabase call.
     */
    public static synchronized MySQLiteHelper getInstance(Context context) {
        if (mInstance == null) {
            // The path is fixed when the instance is built, so a file that appears later at a
            // preferred location is not picked up by this instance.
            String databasePath = getDatabasePath(context);
            mInstance = new MySQLiteHelper(context, databasePath );
        }
        return mInstance;
    }

    /**
     * This constructor is public, so code can build a separate helper for any path without
     * touching mInstance. Each such object keeps its own database connection.
     */
    public MySQLiteHelper(Context context, String databasePath) {
        // The name argument receives a full path rather than a bare file name. The null cursor
        // factory makes SQLiteDatabase use its default cursors. Passing DATABASE_VERSION is what
        // makes SQLiteOpenHelper compare the version stored in the file on open.
        super(context, databasePath, null, DATABASE_VERSION);
    }

    /**
     * Refresh database.
     * @param context
     *      Context.
     */
    public static synchronized void refreshMySQLiteHelperInstance(Context context) {
        // Unlike getInstance, this replaces the instance even when one exists, so it is how the
        // app switches to a file that was placed or moved after the first call. Code that already
        // holds the previous helper keeps using it; only getInstance calls made afterwards return
        // the new one.
        String databasePath = getDatabasePath(context);
        // The path goes through the same fallback order as the first build, so the new helper may
        // point at the very same file as before.
        mInstance = new MySQLiteHelper(context, databasePath );
    }

    // Version de base de datos actual.
    public static final int DATABASE_VERSION = 12;

    // Tabla Buscador.
    public static final String TABLE_BUSCADOR = "buscador";
    /**
     * Several constants in this class hold "id", and SQL sees only the string. Which of them a
     * query uses changes nothing; only the table it is paired with decides the column.
     */
    public static final String COLUMN_ID_MEDICAMENTO = "id";
    public static final String COLUMN_NOMBRE_MEDICAMENTO = "nombre";
    public static final String COLUMN_ORDEN_BUSCADOR = "orden";
    /**
     * The string must match the column in the opened file exactly. onCreate builds no table, so a
     * mismatch shows up only as an SQL error when a query runs.
     */
    public static final String COLUMN_IS_MY_DOCALERT = "is_my_docalert";

    // Tabla Puntuación Principio Activo.
    public static final String COLUMN_TIENE_ALERTA_PRINCIPIO_ACTIVO = "tiene_alerta";
    /**
     * This section declares no table constant. Both values equal COLUMN_TIENE_ALERTA and
     * COLUMN_TIENE_ADVERTENCIA in the medicamento section, so either pair produces identical SQL.
     */
    public static final String COLUMN_TIENE_ADVERTENCIA_PRINCIPIO_ACTIVO = "tiene_advertencia";

    // Tabla Modulos.
    public static final String TABLE_MODULOS = "modulos";
    public static final String COLUMN_MOD_ID_MODULO = "id_modulo";
    public static final String COLUMN_MOD_NOMBRE = "nombre";
    /**
     * The same zona string is held by COLUMN_APPS_ZONA, so a query reading modulos and
     * applications together must prefix it with the table name.
     */
    public static final String COLUMN_MOD_ZONA = "zona";

    // Tabla Buscador Modulos.
    public static final String TABLE_BUSCADOR_MODULOS = "buscador_modulos";
    /**
     * orden is also the string for columns in buscador, epigrafepatologia, bibliografia_patologia,
     * applications and other tables. An ORDER BY in a joined query needs the table prefix, or
     * SQLite reports an ambiguous column.
     */
    public static final String COLUMN_BM_ORDEN = "orden";
    /**
     * Same string as COLUMN_MOD_ID_MODULO. A query over both module tables must qualify each side,
     * for example buscador_modulos.id_modulo = modulos.id_modulo.
     */
    public static final String COLUMN_BM_ID_MODULO = "id_modulo";
    public static final String COLUMN_BM_ID_VINCULANTE = "id_vinculante";
    public static final String COLUMN_BM_NOMBRE_TIPO = "nombre_tipo";
    public static final String COLUMN_BM_NOMBRE_MOSTRAR = "nombre_mostrar";
    /**
     * keywords is shared with the herramienta, vacunas and patologia sections; the multimedia
     * table uses a different string for its keyword column.
     */
    public static final String COLUMN_BM_KEYWORDS = "keywords";

    // Columnas de palabras (prefijo BB).
    public static final String COLUMN_BB_ID_PALABRA = "id_palabra";
    public static final String COLUMN_BB_PALABRA = "palabra";
    public static final String COLUMN_BB_PESO = "peso";
    public static final String COLUMN_BB_MIN_CARACTERES = "minimo_caracteres";

    // Tabla Buscador Modulos - Mx_Med_Datosadicionales
    public static final String TABLE_MX_MED_DATOS_ADICIONALES = "mx_med_datosadicionales";
    public static final String COLUMN_MED_MX_REGISTRO = "registro";
    public static final String COLUMN_MED_MX_IPPA = "ippa";
    public static final String COLUMN_MED_MX_IMMS = "imss";
    public static final String COLUMN_MED_MX_TIPO = "tipo";
    public static final String COLUMN_MED_MX_CAUSES = "causes";

    // Tabla Buscador Modulos - DosisPed_Dosis
    public static final String TABLE_DOSISPED_DOSIS = "dosisped_dosis";
    public static final String COLUMN_ID_DOSIS = "id_dosis";
    /**
     * COLUMN_ID_DOSIS and COLUMN_ID_DOSIS_TABLA_INTERMEDIA hold the same string, as do the two
     * id_presentacion constants below. They are interchangeable in SQL; the chosen name only tells
     * a reader which table is meant.
     */
    public static final String COLUMN_ID_DOSIS_TABLA_INTERMEDIA = "id_dosis";
    public static final String COLUMN_ID_PA = "id_pa";
    public static final String COLUMN_ID_PRESENTACION = "id_presentacion";
    public static final String COLUMN_ID_PRESENTACION_TABLA_INTERMEDIA = "id_presentacion";
    public static final String COLUMN_DOSIS_PESO_MIN = "peso_min";
    public static final String COLUMN_DOSES_PESO_MAX = "peso_max";
    public static final String COLUMN_DOSIS_KG = "dosis_kg";
    public static final String COLUMN_DOSIS_TRAMO_PESO = "dosis_tramo_peso";
    public static final String COLUMN_DOSIS_TRAMO_EDAD = "dosis_tramo_edad";

    public static final String TABLE_DOSISPED_PRESENTACION = "dosisped_presentacion";
    public static final String COLUMN_VOLUMEN = "volumen";
    public static final String COLUMN_DOSES_DTD_MIN = "dtd_min";
    public static final String COLUMN_DOSES_DTD_MAX = "dtd_max";
    /**
     * comentario is also the value of COLUMN_COMENTARIO in the vaccine comment section.
     */
    public static final String COLUMN_DOSES_COMENTARIO = "comentario";

    /**
     * No column constants follow this table name in its own section.
     */
    public static final String TABLE_DOSISPED_PA = "dosisped_pa";

    public static final String TABLE_DOSISPED_PRESENTACION_DOSIS = "dosisped_presentacion_dosis";
    /**
     * tipo is also held by COLUMN_MED_MX_TIPO, so both constants produce the same SQL.
     */
    public static final String COLUMN_TIPO = "tipo";

    public static final String TABLE_DOSISPED_FARMACOS_ESPECIALES = "dosisped_farmacos_especiales";
    public static final String COLUMN_FARMACO_ESPECIAL = "farmaco";
    public static final String COLUMN_TEXTO_ESPECIAL = "texto";

    public static final String TABLE_DOSISPED_FARMACOS_INHALADOS = "dosisped_farmacos_inhalados";
    /**
     * dosisped_farmacos_especiales and dosisped_farmacos_inhalados both name their columns farmaco
     * and texto. In a query over both tables, each column needs its table prefix.
     */
    public static final String COLUMN_FARMACO_INHALADO = "farmaco";
    public static final String COLUMN_TEXTO_INHALADO = "texto";
    public static final String COLUMN_UNIDS_VOLUMEN = "unids_volumen";
    public static final String COLUMN_UNIDS_CONCENTRATION = "unids_concentracion";
    public static final String COLUMN_UNIDS_GOTAS = "unids_gotas";
    public static final String COLUMN_EQUIV_GOTAS = "equiv_gotas";

    // Tabla buscador modulos HERRAMIENTAS
    public static final String TABLE_HERRAMIENTA = "herramienta";
    /**
     * The herramienta id and nombre strings repeat those of many other tables, so joins with
     * especialidad_has_herramienta must qualify them.
     */
    public static final String COLUMN_HERRA_ID = "id";
    public static final String COLUMN_HERRA_NAME = "nombre";
    public static final String COLUMN_HERRA_FILENAME = "filename";
    public static final String COLUMN_HERRA_DESCRIPTION = "descripcion";
    public static final String COLUMN_HERRA_NATIVE = "nativo";
    public static final String COLUMN_HERRA_KEYWORDS = "keywords";

    // Tabla especialidad_has_herramienta.
    public static final String TABLE_ESPECIALIDAD_HAS_HERRA = "especialidad_has_herramienta";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_HERRAMIENTA_ID = "herramienta_id";
    /**
     * especialidad_id is also the value of COLUMN_EHD_ESPECIALIDAD_ID in
     * especialidad_has_docalert.
     */
    public static final String COLUMN_ESPECIALIDAD_ID = "especialidad_id";

    // Tabla buscador modulos VACUNAS
    public static final String TABLE_VACUNAS = "vacunas";
    public static final String COLUMN_VACUNA = "vacuna";
    public static final String COLUMN_DESCRIPCION_MEDICAMENTO = "descripcion";
    /**
     * COLUMN_KEYWORDS holds the same string as COLUMN_BM_KEYWORDS, COLUMN_HERRA_KEYWORDS and
     * COLUMN_PATOLOGIA_KEYWORDS.
     */
    public static final String COLUMN_KEYWORDS = "keywords";

    // Tabla Menu Patologia.
    public static final String TABLE_MENU_PATOLOGIA = "menu_patologia";
    public static final String COLUMN_MENU_PATOLOGIA_MLID = "mlid";
    public static final String COLUMN_MENU_PATOLOGIA_PLID = "plid";
    public static final String COLUMN_MENU_PATOLOGIA_LINK_TITLE = "link_title";
    public static final String COLUMN_MENU_PATOLOGIA_DEPTH = "depth";

    // Tabla Menu Link Patologia.
    public static final String TABLE_MENU_LINKS_PATOLOGIA = "menu_links_patologia";
    /**
     * mlid is the same string as COLUMN_MENU_PATOLOGIA_MLID. Queries joining the two menu tables
     * on it must name the table on both sides.
     */
    public static final String COLUMN_MENU_LINKS_PATOLOGIA_MLID = "mlid";
    public static final String COLUMN_MENU_LINKS_PATOLOGIA_PATID = "patid";
    public static final String COLUMN_MENU_LINKS_PATOLOGIA_CODPAT = "codpat";
    public static final String COLUMN_MENU_LINKS_PATOLOGIA_TITLE = "title";

    // Tabla Autor.
    public static final String TABLE_AUTOR = "autor";
    public static final String COLUMN_AUTOR_ID = "id";
    public static final String COLUMN_AUTOR_NOMBRE = "nombre";
    public static final String COLUMN_AUTOR_URL_FOTO = "url_foto";
    public static final String COLUMN_AUTOR_FOTO = "foto";
    public static final String COLUMN_AUTOR_CARGO = "cargo";
    public static final String COLUMN_AUTOR_FILIACION = "filiacion";
    public static final String COLUMN_AUTOR_RETO_ID = "reto_id";
    /**
     * Its string equals the table name autor and COLUMN_MULTIMEDIA_AUTOR. SQLite allows a column
     * to share a table's name; in this code it is the constant name, not the value, that shows
     * which one is meant.
     */
    public static final String COLUMN_AUTOR_DOCALERT = "autor";

    // Tabla Links_Autor
    public static final String TABLE_LINKS_AUTOR = "links_autor";
    public static final String COLUMN_LINKS_AUTOR_ID = "id";
    /**
     * autor_id holds the author's id in links_autor. An author joined to its links therefore needs
     * autor.id matched against links_autor.autor_id, both qualified because links_autor also has
     * an id column.
     */
    public static final String COLUMN_LINKS_AUTOR_AUTOR_ID = "autor_id";
    public static final String COLUMN_LINKS_AUTOR_TITLE = "title";
    public static final String COLUMN_LINKS_AUTOR_URL = "url";

    // Tabla Patologia.
    public static final String TABLE_PATOLOGIA = "patologia";
    public static final String COLUMN_PATOLOGIA_ID = "id";
    public static final String COLUMN_PATOLOGIA_TITLE = "title";
    public static final String COLUMN_PATOLOGIA_DTDVERSION = "dtdversion";
    public static final String COLUMN_PATOLOGIA_KEYWORDS = "keywords";
    public static final String COLUMN_PATOLOGIA_COPYRIGHT = "copyright";
    public static final String COLUMN_PATOLOGIA_AUTORES = "autores";
    public static final String COLUMN_PATOLOGIA_ABSTRACT = "abstract";
    public static final String COLUMN_PATOLOGIA_REFERENCIAS = "referencias";
    public static final String COLUMN_PATOLOGIA_INFORMACIONSOCIEDADES = "informacionsociedades";
    public static final String COLUMN_PATOLOGIA_FUENTE = "fuente";
    public static final String COLUMN_PATOLOGIA_ACTUALIZACIONES = "actualizaciones";
    public static final String COLUMN_PATOLOGIA_TIENEMULTIMEDIA = "tienemultimedia";
    public static final String COLUMN_PATOLOGIA_TIENEBIBLIOGRAFIA = "tienebibliografia";
    public static final String COLUMN_PATOLOGIA_CARATULA_MULTIMEDIA_URL = "caratula_multimedia_url";
    public static final String COLUMN_PATOLOGIA_FECHA_ULTIMA_ACTUALIZACION = "fecha_ultima_actualizacion";

    // Tabla CuadroPatologia.
    public static final String TABLE_CUADROPATOLOGIA = "cuadropatologia";
    public static final String COLUMN_CUADROPATOLOGIA_ID = "id";
    /**
     * patologia_id is the same string in the cuadropatologia, epigrafepatologia,
     * bibliografia_patologia, mediapatologia and keyword_patologia sections.
     */
    public static final String COLUMN_CUADROPATOLOGIA_PATOLOGIA_ID = "patologia_id";
    public static final String COLUMN_CUADROPATOLOGIA_TITLE = "title";
    public static final String COLUMN_CUADROPATOLOGIA_HTML = "html";

    // Tabla EpigrafePatologia.
    public static final String TABLE_EPIGRAFEPATOLOGIA = "epigrafepatologia";
    public static final String COLUMN_EPIGRAFEPATOLOGIA_ID = "id";
    public static final String COLUMN_EPIGRAFEPATOLOGIA_PATOLOGIA_ID = "patologia_id";
    public static final String COLUMN_EPIGRAFEPATOLOGIA_TITLE = "title";
    public static final String COLUMN_EPIGRAFEPATOLOGIA_CONTENT = "content";
    /**
     * parent_id and orden are shared with the AAOS index and other tables, so a self-join or
     * cross-table query on them needs table aliases.
     */
    public static final String COLUMN_EPIGRAFEPATOLOGIA_PARENT_ID = "parent_id";
    public static final String COLUMN_EPIGRAFEPATOLOGIA_ORDEN = "orden";
    public static final String COLUMN_EPIGRAFEPATOLOGIA_TIENE_SUBCAPITULOS = "tiene_subcapitulos";

    // Tabla BibliografiaPatologia.
    public static final String TABLE_BIBLIOGRAFIA_PATOLOGIA = "bibliografia_patologia";
    public static final String COLUMN_BIBLIOGRAFIA_PATOLOGIA_ID = "id";
    public static final String COLUMN_BIBLIOGRAFIA_PATOLOGIA_PATOLOGIA_ID = "patologia_id";
    public static final String COLUMN_BIBLIOGRAFIA_PATOLOGIA_TEXTO = "texto";
    public static final String COLUMN_BIBLIOGRAFIA_PATOLOGIA_ORDEN = "orden";

    // Tabla MediaPatologia.
    public static final String TABLE_MEDIAPATOLOGIA = "mediapatologia";
    public static final String COLUMN_MEDIAPATOLOGIA_ID = "id";
    public static final String COLUMN_MEDIAPATOLOGIA_PATOLOGIA_ID = "patologia_id";
    public static final String COLUMN_MEDIAPATOLOGIA_TIPOMEDIA = "tipomedia";
    public static final String COLUMN_MEDIAPATOLOGIA_MEDIA_URL = "media_url";
    public static final String COLUMN_MEDIAPATOLOGIA_CAPTION = "caption";
    public static final String COLUMN_MEDIAPATOLOGIA_LABEL = "label";
    public static final String COLUMN_MEDIAPATOLOGIA_LINK = "link";
    public static final String COLUMN_MEDIAPATOLOGIA_FIGURE_ID = "figure_id";

    // Tabla KeywordPatologia.
    public static final String TABLE_KEYWORD_PATOLOGIA = "keyword_patologia";
    public static final String COLUMN_KEYWORD_PATOLOGIA_ID = "id";
    public static final String COLUMN_KEYWORD_PATOLOGIA_PATOLOGIA_ID = "patologia_id";
    public static final String COLUMN_KEYWORD_PATOLOGIA_TEXTO = "texto";

    // Tabla Multimedia.
    public static final String TABLE_MULTIMEDIA = "multimedia";
    public static final String COLUMN_MULTIMEDIA_ID = "id";
    public static final String COLUMN_MULTIMEDIA_TITULO = "titulo";
    public static final String COLUMN_MULTIMEDIA_DESCRIPCION = "descripcion";
    public static final String COLUMN_MULTIMEDIA_AUTOR = "autor";
    public static final String COLUMN_MULTIMEDIA_COPYRIGHT = "copyright";
    public static final String COLUMN_MULTIMEDIA_FECHA = "fecha";
    public static final String COLUMN_MULTIMEDIA_FORMATO = "formato";
    public static final String COLUMN_MULTIMEDIA_FUENTES = "fuentes";
    /**
     * This column holds palabras_clave, not keywords, so a query on multimedia must use this
     * constant; COLUMN_KEYWORDS names a column this section does not declare.
     */
    public static final String COLUMN_MULTIMEDIA_KEYWORRDS = "palabras_clave";
    public static final String COLUMN_MULTIMEDIA_COUNT_RECOMENDACIONES = "count_recomendaciones";
    public static final String COLUMN_MULTIMEDIA_COUNT_VISITAS = "count_visitas";
    public static final String COLUMN_MULTIMEDIA_URL_MEDIA = "url_media";
    public static final String COLUMN_MULTIMEDIA_URL_PAGE = "url_page";
    public static final String COLUMN_MULTIMEDIA_URL_THUMB = "url_thumb";
    public static final String COLUMN_MULTIMEDIA_URL_WATERMARK = "url_watermark";

    // Tabla Docalerts.
    public static final String TABLE_DOCALERTS = "docalerts";
    /**
     * The docalerts id shares the string id with many tables. A join through
     * especialidad_has_docalert matches it against docalert_id.
     */
    public static final String COLUMN_ID_DOCALERT = "id";
    public static final String COLUMN_TITLE_DOCALERT = "titulo";
    public static final String COLUMN_CREATED_DOCALERT = "created";
    public static final String COLUMN_CHANGED_DOCALERT = "changed";
    public static final String COLUMN_FUENTE_DOCALERT = "fuente";
    public static final String COLUMN_CONTENIDO_DOCALERT = "contenido";
    public static final String COLUMN_IMG_THUMB_DOCALERT = "imagen_miniatura";
    public static final String COLUMN_IMG_FICHA_DOCALERT = "imagen_ficha";
    public static final String COLUMN_FECHA_DOCALERT = "fecha";
    public static final String COLUMN_TAGS_DOCALERT = "etiquetas";
    public static final String COLUMN_LEIDO_DOCALERT = "leido";
    public static final String COLUMN_ORDER_DOCALERT = "orden";
    public static final String COLUMN_PUBLISHING_DOCALERT = "publicacion";
    public static final String COLUMN_CARRUSEL_DOCALERT = "para_carrousel";
    public static final String COLUMN_ORIGINAL_LINK_DOCALERT = "enlace_original";
    public static final String COLUMN_ORIGINAL_TITLE_DOCALERT = "titulo_original";
    public static final String COLUMN_URL_APP = "url_app";
    public static final String COLUMN_BOTON_APP_DOCALERT = "texto_boton_app_mobile";
    public static final String COLUMN_LINK_APP_DOCALERT = "link_app_mobile";
    public static final String COLUMN_MOSTRAR_BOTON_DOCALERT = "mostrar_boton";
    public static final String COLUMN_OPENACCESS_DOCALERT = "openaccess";

    // Tabla Especialidad_HAs_Docalerts.
    public static final String TABLE_ESPEC_HAS_DOCALERTS = "especialidad_has_docalert";
    /**
     * The two columns of this link table hold different strings from the ids they refer to, so
     * they rarely collide in joins.
     */
    public static final String COLUMN_EHD_ESPECIALIDAD_ID = "especialidad_id";
    public static final String COLUMN_EHD_DOCALERT_ID = "docalert_id";

    // Tabla Especialidad_idoctus.
    public static final String TABLE_ESPECIALIDAD_IDOCTUS = "especialidad_idoctus";
    public static final String COLUMN_ESPECIALIDAD_IDOCTUS_ID = "id";
    public static final String COLUMN_ESPECIALIDAD_IDOCTUS_NAME  = "nombre";

    // Tabla Alerta_Medicamento.
    public static final String TABLE_ALERTA_MEDICAMENTO = "alertamedicamento";
    /**
     * medicamento_id repeats in the alert, safety warning, visado, epigrafe, excipient and
     * agrupacion sections under separate constants with the same value.
     */
    public static final String COLUMN_MEDICAMENTO_ID_ALERTA_MEDICAMENTO = "medicamento_id";
    public static final String COLUMN_ALERTA_ALERTA_MEDICAMENTO = "alerta";

    // Tabla Advertencia_Seguridad_Medicamento.
    public static final String TABLE_ADVERTENCIA_SEGURIDAD_MEDICAMENTO = "advertenciaseguridadmedicamento";
    public static final String COLUMN_ID_ADVERTENCIA_SEGURIDAD_MEDICAMENTO = "id";
    public static final String COLUMN_MEDICAMENTO_ID_ADVERTENCIA_SEGURIDAD_MEDICAMENTO = "medicamento_id";
    public static final String COLUMN_TEXTO_ADVERTENCIA_SEGURIDAD_MEDICAMENTO = "texto";
    public static final String COLUMN_CATEGORIA_ADVERTENCIA_SEGURIDAD_MEDICAMENTO = "categoria";

    // Tabla Texto.
    public static final String TABLE_TEXTO = "texto";
    public static final String COLUMN_ID_TEXTO = "id";
    public static final String COLUMN_TEXTO_TEXTO = "texto";

    // Tabla Alerta_PA.
    public static final String TABLE_ALERTA_PA = "alertapa";
    /**
     * In the alertapa section the generic id column is named COLUMN_ID_PRINCIPIO_ACTIVO, yet it
     * holds just the string id.
     */
    public static final String COLUMN_ID_PRINCIPIO_ACTIVO = "id";
    public static final String COLUMN_PRINCIPIOACTIVO_ID_ALERTA_PA = "principioactivo_id";
    public static final String COLUMN_ALERTA_ALERTA_PA = "alerta";

    // Tabla Advertencia_seguridad_PA.
    public static final String TABLE_ADVERTENCIA_SEGURIDAD_PA = "advertenciaseguridadpa";
    public static final String COLUMN_ID_ADVERTENCIA_SEGURIDAD_PA = "id";
    public static final String COLUMN_PA_ID_ADVERTENCIA_SEGURIDAD_PA = "pa_id";
    public static final String COLUMN_TEXTO_ADVERTENCIA_SEGURIDAD_PA = "texto";
    public static final String COLUMN_CATEGORIA_ADVERTENCIA_SEGURIDAD_PA = "categoria";

    // Tabla Comunidad Autonoma.
    public static final String TABLE_COMUNIDADAUTONOMA = "comunidadautonoma";
    /**
     * comunidadautonoma_id is also the value of the long comunidadautonoma constant in the
     * agrupacion section.
     */
    public static final String COLUMN_COMUNIDAD_ID_VISADO = "comunidadautonoma_id";

    // Tabla Interacción Principio Activo.
    public static final String TABLE_INTERACCION_PRINCIPIO_ACTIVO = "interaccionprincipioactivo";
    public static final String COLUMN_INTERACCION_ID_INTERACCION_PRINCIPIO_ACTIVO = "interaccion";
    public static final String COLUMN_SEVERIDAD_INTERACCION_PRINCIPIO_ACTIVO = "severidad";
    public static final String COLUMN_PA_NOMBRE_INTERACCION_PRINCIPIO_ACTIVO = "pa_nombre";
    /**
     * pa_id and pa_id1, with pa_nombre and pa_nombre1, give one row two separate id and name
     * pairs, so each pair is read from its own column.
     */
    public static final String COLUMN_PA_ID_INTERACCION_PRINCIPIO_ACTIVO = "pa_id";
    public static final String COLUMN_PA_NOMBRE1_INTERACCION_PRINCIPIO_ACTIVO = "pa_nombre1";
    public static final String COLUMN_PA_ID1_INTERACCION_PRINCIPIO_ACTIVO = "pa_id1";
    public static final String COLUMN_DESCRIPCION_INTERACCION_PRINCIPIO_ACTIVO = "descripcion";
    public static final String COLUMN_NOMBRE_INTERACCION_PRINCIPIO_ACTIVO = "nombre";

    // Tabla Ficha Medicamento.
    public static final String TABLE_FICHA_MEDICAMENTO = "ficha_tecnica_medicamento";
    /**
     * This table uses id_medicamento, while most other sections use medicamento_id; a join must
     * pick the string that matches each table.
     */
    public static final String COLUMN_FICHA_MEDICAMENTO_ID = "id_medicamento";
    public static final String COLUMN_FICHA_URL_PDF = "url_pdf";


    // Tabla Visado.
    public static final String TABLE_VISADO = "visado";
    /**
     * Same string as the other medicamento_id constants, so the visado constant can stand in for
     * any of them in SQL.
     */
    public static final String COLUMN_MEDICAMENTO_ID_VISADO = "medicamento_id";

    // Tabla Medicamento.
    public static final String TABLE_MEDICAMENTO = "medicamento";
    public static final String COLUMN_FINANCIADO = "financiado";
    public static final String COLUMN_PRINCIPIO_ACTIVO = "principio_activo";
    public static final String COLUMN_CONCENTRACION_PA = "concentracion_pa";
    public static final String COLUMN_INDUSTRIA = "industria";
    public static final String COLUMN_PRECIO_IVA_INCLUIDO = "precio_iva_incluido";
    public static final String COLUMN_PRECIO_LABORATORIO = "precio_laboratorio";
    public static final String COLUMN_COD_NACIONAL = "codigo_nacional";
    public static final String COLUMN_NOMBRE_BUSCAR = "nombre_buscar";
    public static final String COLUMN_PRINCIPIO_ACTIVO_COMENTARIO_1 = "comentario1";
    public static final String COLUMN_PRINCIPIO_ACTIVO_COMENTARIO_2 = "comentario2";
    /**
     * These two strings equal the ones in the principio activo scoring section.
     */
    public static final String COLUMN_TIENE_ALERTA = "tiene_alerta";
    public static final String COLUMN_TIENE_ADVERTENCIA = "tiene_advertencia";
    public static final String COLUMN_ID_LABORATORIO = "laboratorio_id";
    public static final String COLUMN_IMAGEN_ESTATICA = "imagen_estatica";
    public static final String COLUMN_COLOR_PASTILLA = "color_pastilla";
    public static final String COLUMN_PAIS_ORIGEN = "pais_origen";
    public static final String COLUMN_USO_HOSPITALARIO = "uso_hospitalario";

    // Otras columnas.
    public static final String COLUMN_NOMBRE = "nombre";
    /**
     * These shared names repeat strings already declared per table, such as nombre and orden, and
     * add others not tied to one section.
     */
    public static final String COLUMN_ORDEN = "orden";
    public static final String COLUMN_ADMINISTRACION = "administracion";
    public static final String COLUMN_CODACT = "codact";
    public static final String COLUMN_COD_ACT = "cod_act";
    public static final String COLUMN_COD_AUTO = "codauto";
    public static final String COLUMN_COMERCIAL = "comercial";
    public static final String COLUMN_IS_SINONIMO = "is_sinonimo";
    public static final String COLUMN_MOSTRAR_KEYWORDS = "mostrar_keywords";

    // Tabla Comunidad Autonoma, Medicamento has Financiado.
    public static final String TABLE_MEDICAMENTO_HAS_AGRUPACIONHOMOGENEA_HAS_COMUNIDADAUTONOMA = "medicamento_has_agrupacionhomogenea_has_comunidadautonoma";
    /**
     * This column holds the same string as COLUMN_COMUNIDAD_ID_VISADO.
     */
    public static final String COLUMN_COMUNIDADAUTONOMA_ID_MEDICAMENTO_HAS_AGRUPACIONHOMOGENEA_HAS_COMUNIDADAUTONOMA = "comunidadautonoma_id";
    public static final String COLUMN_MEDICAMENTO_FINANCIADOR_MEDICAMENTO_HAS_AGRUPACIONHOMOGENEA_HAS_COMUNIDADAUTONOMA = "medicamento_financiado";
    public static final String COLUMN_MEDICAMENTO_ID_MEDICAMENTO_HAS_AGRUPACIONHOMOGENEA_HAS_COMUNIDADAUTONOMA = "medicamento_id";
    public static final String COLUMN_IS_PRECIO_INFERIOR_MEDICAMENTO_HAS_AGRUPACIONHOMOGENEA_HAS_COMUNIDADAUTONOMA = "is_precio_inferior";

    // Tabla Medicamento has Principio Activo.
    public static final String TABLE_MEDICAMENTO_HAS_PRINCIPIOACTIVO = "medicamento_has_principioactivo";
    /**
     * id_vinculante is also the value of COLUMN_BM_ID_VINCULANTE.
     */
    public static final String COLUMN_ID_VINCULANTE = "id_vinculante";
    public static final String COLUMN_MEDICAMNETO_ID_MEDICAMENTO_HAS_PRINCIPIOACTIVO = "medicamento_id";
    public static final String COLUMN_PRINCIPIO_ACTIVO_ID_MEDICAMENTO_HAS_PRINCIPIOACTIVO = "principioactivo_id";
    public static final String COLUMN_CANTIDAD_MEDICAMENTO_HAS_PRINCIPIOACTIVO = "cantidad";
    public static final String COLUMN_FINANCIADO_MEDICAMENTO_HAS_PRINCIPIOACTIVO = "financiado";
    public static final String COLUMN_UNIDAD_MEDICAMENTO_HAS_PRINCIPIOACTIVO = "unidad";

    // Tabla Principio Activo.
    public static final String TABLE_PRINCIPIO_ACTIVO = "pa";
    /**
     * The table string for this section is pa. nombre is shared by many tables, so joins with pa
     * need prefixes.
     */
    public static final String COLUMN_NOMBRE_PRINCIPIO_ACTIVO = "nombre";
    /**
     * nombre_mostrar and nombre_tipo equal COLUMN_BM_NOMBRE_MOSTRAR and COLUMN_BM_NOMBRE_TIPO.
     */
    public static final String COLUMN_NOMBRE_MOSTRAR = "nombre_mostrar";
    public static final String COLUMN_NOMBRE_TIPO = "nombre_tipo";
    public static final String COLUMN_FILTRO_EMBARAZO = "filtro_embarazo";
    public static final String COLUMN_FILTRO_INSUFICIENCIA_RENAL = "filtro_insuficienciarenal";
    public static final String COLUMN_FILTRO_INSUFICIENCIA_HEPATICA = "filtro_insuficienciahepatica";
    public static final String COLUMN_FILTRO_LACTANCIA = "filtro_lactancia";

    // Tabla Principio Activo Has Epigrafes.
    public static final String TABLE_PRINCIPIO_ACTIVO_HAS_EPIGRAFE = "principioactivo_has_epigrafe";
    public static final String COLUMN_EPIGRAFE_ID_PRINCIPIO_ACTIVO_HAS_EPIGRAFE = "epigrafe_id";
    public static final String COLUMN_PRINCIPIO_ACTIVO_ID_PRINCIPIO_ACTIVO_HAS_EPIGRAFE = "principioactivo_id";
    public static final String COLUMN_TEXTO_ID_PRINCIPIO_ACTIVO_HAS_EPIGRAFEE = "texto_id";
    public static final String COLUMN_ORDEN_PRINCIPIO_ACTIVO_HAS_EPIGRAFE = "orden";

    // Tabla Laboratorios.
    public static final String TABLE_LABORATORIO = "laboratorio";
    public static final String COLUMN_LAB_ID = "id";
    public static final String COLUMN_LAB_NAME  = "nombre";
    public static final String COLUMN_LAB_URL  = "url";
    /**
     * pais_origen is also the value of COLUMN_PAIS_ORIGEN in the medicamento section.
     */
    public static final String COLUMN_PAIS_ORIGEN_PRINCIPIO_ACTIVO = "pais_origen";

    // Columna Espeunic.
    public static final String COLUMN_ESPEUNIC = "espeunic";

    // Tabla Patolo Epigrafe Medicamento.
    public static final String TABLE_PATOLO_EPIGRAFE_MEDICAMENTO = "patolo_epigrafe_medicamento";
    /**
     * This column holds patologia, the same string as the patologia table name; SQL tells them
     * apart only by their position in the query.
     */
    public static final String COLUMN_PATOLOGIA_PATOLO_EPIGRAFE_MEDICAMENTO = "patologia";
    public static final String COLUMN_MEDICAMENTO_ID_PATOLO_EPIGRAFE_MEDICAMENTO = "medicamento_id";
    public static final String COLUMN_EPIGRAFE_ID_PATOLO_EPIGRAFE_MEDICAMENTO = "epigrafe_id";

    // Tabla Patolo Epigrafe Principio Activo.
    public static final String TABLE_PATOLO_EPIGRAFE_PRINCIPIOACTIVO = "patolo_epigrafe_principioactivo";
    /**
     * Same string as COLUMN_PATOLOGIA_PATOLO_EPIGRAFE_MEDICAMENTO.
     */
    public static final String COLUMN_PATOLOGIA_PATOLO_EPIGRAFE_PRINCIPIOACTIVO = "patologia";
    public static final String COLUMN_PRINCIPIOACTIVO_ID_PATOLO_EPIGRAFE_PRINCIPIOACTIVO = "principioactivo_id";
    public static final String COLUMN_EPIGRAFE_ID_PATOLO_EPIGRAFE_PRINCIPIOACTIVO = "epigrafe_id";

    // Tabla Medicamento has Epigrafe.
    public static final String TABLE_MEDICAMENTO_HAS_EPIGRAFE = "medicamento_has_epigrafe";
    public static final String COLUMN_MEDICAMENTO_ID_MEDICAMENTO_HAS_EPIGRAFE = "medicamento_id";
    public static final String COLUMN_EPIGRAFE_ID_MEDICAMENTO_HAS_EPIGRAFE = "epigrafe_id";
    public static final String COLUMN_TEXTO_ID_MEDICAMENTO_HAS_EPIGRAFE = "texto_id";
    public static final String COLUMN_ORDEN_ID_MEDICAMENTO_HAS_EPIGRAFE = "orden";

    // Tabla Applications.
    public static final String TABLE_APPLICATIONS = "applications";
    public static final String COLUMN_APPS_ID = "id";
    public static final String COLUMN_APPS_TITLE = "title";
    public static final String COLUMN_APPS_ZONA = "zona";
    public static final String COLUMN_APPS_ICON = "icon";
    public static final String COLUMN_APPS_DESCRIPTION = "description";
    public static final String COLUMN_APPS_INSTALL_LINK = "install_link";
    public static final String COLUMN_APPS_LINK = "link";
    public static final String COLUMN_APPS_PLATAFORMA = "plataforma";
    public static final String COLUMN_APPS_CHANGED = "changed";
    public static final String COLUMN_APPS_VISIBLE = "visible";
    public static final String COLUMN_APPS_ORDEN = "orden";

    // Tabla Excipiente.
    public static final String TABLE_EXCIPIENTE = "exipiente";
    /**
     * The strings here are exipiente, medicamento_has_exipiente and exipiente_id. Queries work
     * only while these match the names in the file, so renaming a constant is harmless but
     * changing its string is not.
     */
    public static final String COLUMN_ID_EXCIPIENTE = "id";
    public static final String COLUMN_NOMBRE_EXCIPIENTE = "nombre";

    // Tabla Medicamento has Excipiente.
    public static final String TABLE_MEDICAMENTO_HAS_EXCIPIENTE = "medicamento_has_exipiente";
    public static final String COLUMN_EXCIPIENTE_ID_MEDICAMENTO_HAS_EXCIPIENTE = "exipiente_id";
    public static final String COLUMN_MEDICAMNETO_ID_MEDICAMENTO_HAS_EXCIPIENTE = "medicamento_id";

    // Tabla Reto_PRofesional.
    public static final String TABLE_RETO = "reto";
    public static final String COLUMN_RETO_ID = "id";
    public static final String COLUMN_RETO_ID_PATROCINADOR = "id_campana";
    public static final String COLUMN_RETO_TXT_PATROCINADOR = "texto_reto_1";
    public static final String COLUMN_RETO_DETALLE = "detalle";
    public static final String COLUMN_RETO_URL_IMAGEN = "url_imagen";
    public static final String COLUMN_RETO_IMG_THUMB = "image_thumb";
    public static final String COLUMN_RETO_IMG_THUMB_RETINA = "image_thumb_retina";
    public static final String COLUMN_RETO_URL_THUMB = "url_thumb";
    public static final String COLUMN_RETO_URL_THUMB_RETINA = "url_thumb_retina";
    public static final String COLUMN_RETO_PREGUNTA = "pregunta";
    public static final String COLUMN_RETO_VER_MAS_INFO_TXT = "ver_mas_info_texto";
    public static final String COLUMN_RETO_VER_MAS_INFO_TXT_BOTON = "ver_mas_info_texto_boton";
    public static final String COLUMN_RETO_VER_MAS_INFO_URL = "ver_mas_info_url";
    public static final String COLUMN_RETO_EXPLICACION = "explicacion";
    public static final String COLUMN_RETO_BIBLIOGRAFIA = "bibliografia";
    public static final String COLUMN_RETO_TOTAL_RESPUESTAS = "total_respuestas";
    public static final String COLUMN_RETO_VALORACION_USUARIO = "valoracion_usuario";
    public static final String COLUMN_RETO_VALORACION = "valoracion";
    public static final String COLUMN_RETO_MOSTRAR_VALORACION = "mostrar_valoracion";
    public static final String COLUMN_RETO_CANTIDAD_VALORACIONES = "cantidad_valoraciones";
    public static final String COLUMN_RETO_CREATED = "created";
    public static final String COLUMN_RETO_CHANGED = "changed";

    // Tabla Respuesta_Reto.
    public static final String TABLE_RESPUESTA = "respuesta";
    public static final String COLUMN_RESPUESTA_ID = "id";
    public static final String COLUMN_RESPUESTA_TAG = "etiqueta";
    public static final String COLUMN_RESPUESTA_CORRECTA = "correcta";
    public static final String COLUMN_RESPUESTA_NUM = "num_respuestas";
    /**
     * reto_id is also the value of COLUMN_AUTOR_RETO_ID in the autor section.
     */
    public static final String COLUMN_RESPUESTA_RETO_ID = "reto_id";

    // Tabla Indice Aaos.
    public static final String TABLE_INDICE_AAOS = "indice_navegacion_aaos";
    public static final String COLUMN_INDICE_AAOS_ID = "id";
    public static final String COLUMN_INDICE_AAOS_TITULO = "titulo";
    /**
     * parent_id is also the value of COLUMN_EPIGRAFEPATOLOGIA_PARENT_ID.
     */
    public static final String COLUMN_INDICE_AAOS_PARENT_ID = "parent_id";
    public static final String COLUMN_INDICE_AAOS_NIVEL = "nivel";

    // Tabla Contenidos Aaos.
    public static final String TABLE_CONTENIDOS_AAOS = "contenidos_aaos";
    public static final String COLUMN_CONTENIDOS_AAOS_ID = "id";
    public static final String COLUMN_CONTENIDOS_AAOS_NOMBRE = "nombre_contenido";
    public static final String COLUMN_CONTENIDOS_AAOS_URL = "url_contenido";
    public static final String COLUMN_CONTENIDOS_AAOS_TIPO = "tipo_contenido";

    // Tabla Vacunas Calendarios.
    public static final String TABLE_VACUNAS_CALENDARIO = "vacunas_calendario";
    public static final String COLUMN_VACUNA_CALENDARIO = "vacuna";
    /**
     * vacunas_calendario shares idvacuna and idedad with vacunas_edades, and idcomentario with
     * vacunas_comentario. COLUMN_ID_VACUNA_CALENDARIO and COLUMN_ID_VACUNA hold the same string.
     */
    public static final String COLUMN_ID_VACUNA_CALENDARIO = "idvacuna";
    public static final String COLUMN_ID_EDAD_CALENDARIO = "idedad";
    public static final String COLUMN_ID_COMENTARIO_CALENDARIO = "idcomentario";

    // Tabla Vacunas Edades.
    public static final String TABLE_VACUNAS_EDADES = "vacunas_edades";
    public static final String COLUMN_ID_VACUNA = "idvacuna";
    public static final String COLUMN_EDAD = "edad";
    public static final String COLUMN_ID_EDAD = "idedad";

    // Tabla Vacunas Comentario.
    public static final String TABLE_VACUNAS_COMENTARIO = "vacunas_comentario";
    public static final String COLUMN_ID_COMENTARIO = "idcomentario";
    /**
     * comentario equals COLUMN_DOSES_COMENTARIO in the dosing presentation section.
     */
    public static final String COLUMN_COMENTARIO = "comentario";

    /**
     * Picks which database file the helper opens: the context-based installed path when that file
     * exists, else the public Downloads path when that one exists, else the old path.
     */
    private static String getDatabasePath( Context context ) {
        // The context-based path is tried first. If that file exists it is kept, and the second
        // check only re-tests the same path.
        String databasePath = DBUtils.getInstalledDatabasePath(context);
        File file = new File(databasePath);
        // File.exists returns false both when a file is missing and when its presence cannot be
        // determined, so an unreadable location also falls through to the next candidate.
        if (!file.exists()) {
            databasePath = DBUtils.getInstalledDatabasePath();
        }
        // This tests whichever path survived the first step. Only when both the context path and
        // the Downloads path are missing does the old path win. For example, with neither file
        // present, the result is getInstalledDatabasePathOld.
        if (!new File(databasePath).exists()) {
            // The old path is returned without an existence check. If it is missing too,
            // SQLiteOpenHelper would start a new database there on open. Because onCreate adds
            // nothing, queries against the table constants would then find no tables.
            databasePath = DBUtils.getInstalledDatabasePathOld(context);
        }
        return databasePath;
    }

    /**
     * SQLiteOpenHelper calls this only when the opened file reports version 0, as a newly made
     * file does. It is left empty, so this class creates none of the tables named above, and the
     * helper then stores DATABASE_VERSION in the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Runs when the file's stored version is below DATABASE_VERSION, inside the transaction
     * SQLiteOpenHelper opens for the version change. Example: a file at version 11 gives
     * onUpgrade(db, 11, 12). The warning is logged, the version becomes 12 and the empty onCreate
     * runs, so the next open sees 12 and skips this method. The statements here touch no table;
     * only the version number changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogIdoctus.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // SQLiteOpenHelper also writes newVersion after this method returns, so the file ends at
        // the same version either way.
        db.setVersion(newVersion);
        // Calling the empty onCreate has no effect now. Any statements later added to onCreate
        // would also run on every upgrade, against a file that already holds tables.
        onCreate(db);
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws an SQLiteException when
     * the file's version is above DATABASE_VERSION. Here such a file is restamped and opened
     * instead; for example, a version 13 file is set to 12.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.setVersion(newVersion);
        // As in onUpgrade, any table statements later placed in onCreate would also run here, on a
        // file that already has its tables.
        onCreate(db);
    }
}
