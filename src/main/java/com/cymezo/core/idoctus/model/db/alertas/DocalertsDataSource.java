package com.cymezo.core.idoctus.model.db.alertas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.alertas.Author;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads and writes the docalerts table together with its search rows in buscador and its specialty
 * links in especialidad_has_docalert. The is_my_docalert column is 1 for alerts that came from
 * sync and 0 otherwise, and several queries filter on it.
 */
public class DocalertsDataSource extends IdoctusDataSource {
    protected static final String TAG = DocalertsDataSource.class.getCanonicalName();

    protected Context context;

    public DocalertsDataSource(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Dada una lista de DocAlerts los almacena en la tabla DocAlerts si aún no existen en BD
     * @param docalerts lista de DocAlerts
     */
    public void createIfNotExist(LinkedList<DocAlert> docalerts, int isMyDocalert){
        // Ids are checked one at a time and existing rows are never updated. If the list repeats
        // an id, the first entry is inserted and the later ones are found in the database and
        // skipped.
        for(DocAlert docalert : docalerts) {
            // A read error also yields null here, so a failed lookup leads to an insert attempt.
            // CONFLICT_IGNORE absorbs that attempt if the row already exists.
            DocAlert docalertFromDB = getDocAlertById(docalert.getId());
            if (docalertFromDB == null) {
                createDocAlert(docalert, isMyDocalert);
            }
        }
    }

    public void createDocalertIfNotExist(DocAlert docalert, int isMyDocalert){
        DocAlert docalertFromDB = getDocAlertById(docalert.getId());
        if(docalertFromDB == null) {
            createDocAlert(docalert, isMyDocalert);
        }
    }

    public void createOrUpdateDocalert(DocAlert docalert, int isMyDocalert){
        DocAlert docalertFromDB = getDocAlertById(docalert.getId());

        //En principio pondremos la isMyDocalert asignada si dicha docalert es recibida de sincronización. En cualquier otro caso ponemos que no son de sync
        if(docalertFromDB == null) {
            createDocAlert(docalert, isMyDocalert);
        }else{
            //Para actualizarla sólo pondremos a isMyDocalert = 1 para todas las Docalerts que sean de sincronización , pero no para aquellas que se acaben de recibir de push y no estén en BBDD porque cuando se sincronicen se pondrá ahí
            int newIsMyDocalert = isMyDocalert != 1 ?  docalertFromDB.getIsMyDocalert() : isMyDocalert;
            updateDocAlert(docalert, newIsMyDocalert);
        }


    }

    /**
     * Inserta un DocAlert en la BD
     * @param docalert
     */
    public void createDocAlert(DocAlert docalert, int isMyDocalert){
        ContentValues contentValues = docAlertToVales(docalert, isMyDocalert);
        // With CONFLICT_IGNORE an insert that hits an existing key returns -1. The search row and
        // specialty links are therefore written only for a newly inserted alert.
        long result = database.insertWithOnConflict("docalerts", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        if(result > -1){
            //Insertamos en buscador
            createDocAlertBuscador(docalert);
            //Insertamos en alertas has especialidad
            createRelationEspecDocAlert(docalert);
        }
    }

    /**
     * Actualiza una docalert en la BD
     * @param docalert
     * @param isMyDocalert
     */
    public void updateDocAlert(DocAlert docalert, int isMyDocalert){
        ContentValues contentValues = docAlertToVales(docalert, isMyDocalert);
        String[] args = new String[]{String.valueOf(docalert.getId())};
        long result = database.update("docalerts", contentValues, "id=?", args);
        if(result > -1){
            updateDocAlertBuscador(docalert);
            updateRelationEspecDocAlert(docalert);
        }
    }

    /**
     * Devuelve el contentValues con el DocAlert
     * @param docalert
     * @return ContentValues
     */
    private ContentValues docAlertToVales(DocAlert docalert, int isMyDocalert) {
        ContentValues cv = new ContentValues();
        cv.put("id", docalert.getId());
        cv.put("titulo", docalert.getTitle());
        // getAuthor() must not be null, otherwise building the values throws a
        // NullPointerException before anything is written.
        cv.put("autor", docalert.getAuthor().getName());
        cv.put("fecha", docalert.getFecha());
        cv.put("fuente", docalert.getSource());
        cv.put("contenido", docalert.getContent());
        cv.put("titulo_original", docalert.getOriginalTitle());
        cv.put("enlace_original", docalert.getOriginalLink());
        cv.put("publicacion", docalert.getPublishing());
        cv.put("openaccess", docalert.getOpenaccess());
        cv.put("leido", docalert.isRead());
        cv.put("orden", docalert.getOrder());
        cv.put("etiquetas", docalert.getEtiquetasLibres());
        cv.put("mostrar_boton", docalert.getShowButton());
        cv.put("imagen_miniatura", docalert.getUrlImagenThumb());
        cv.put("imagen_ficha", docalert.getUrlImagen());

        cv.put("is_my_docalert", isMyDocalert);

        cv.put("created", docalert.getCreated());
        cv.put("changed", docalert.getChanged());

        // These columns only exist from schema version 216000. Putting an unknown column into the
        // values would make the insert or update fail on older schemas.
        if (VersionManager.getVersionDB(0, context) >= 216000) {
            cv.put("link_app_mobile", docalert.getLinkApp());
            cv.put("texto_boton_app_mobile", docalert.getTextoBoton());
        }

        // Same rule for imagen_estatica, which exists from schema version 222000.
        if (VersionManager.getVersionDB(0, context) >= 222000) {
            cv.put("imagen_estatica", docalert.getImagenEstatica());
        }

        return cv;
    }


    /**
     * Inserta una relación de especialidad y DocAlert en la BD
     *
     * @param alerta
     */
    public void createRelationEspecDocAlert(DocAlert alerta) {
        ContentValues contentValues;
        try {
            // A null specialty list throws here and is only logged, so the alert row stays without
            // links. An empty list writes no links. Rows that conflict with existing ones are
            // skipped by CONFLICT_IGNORE.
            for (int i = 0; i < alerta.getEspecialidades().size(); i++) {
                contentValues = new ContentValues();
                contentValues.put("docalert_id", alerta.getId());
                contentValues.put("especialidad_id", alerta.getEspecialidades().get(i).getId());
                database.insertWithOnConflict("especialidad_has_docalert", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error guardando alertas y especialidades", e);
        }
    }

    /**
     * Actualiza una relación de una especialidad y un DocAlert en la BD
     *
     * @param alerta
     */
    public void updateRelationEspecDocAlert(DocAlert alerta) {
        ContentValues contentValues;

        //Eliminamos la existente
        try{
            String [] args = new String[]{String.valueOf(alerta.getId())};
            // The old links are deleted first, so specialties dropped from the alert disappear. A
            // failed delete is swallowed and the inserts below still run on top of the old rows.
            database.delete("especialidad_has_docalert", "docalert_id=?", args);
        }catch(Exception e){}

        //Creamos la nueva
        try {
            for (int i = 0; i < alerta.getEspecialidades().size(); i++) {
                contentValues = new ContentValues();
                contentValues.put("docalert_id", alerta.getId());
                contentValues.put("especialidad_id", alerta.getEspecialidades().get(i).getId());
                database.insertWithOnConflict("especialidad_has_docalert", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error updateRelationEspecDocAlert", e);
        }
    }

    /**
     * Crea una DocAlert en el buscador para su futura consulta
     *
     * @param docalert
     */
    public void createDocAlertBuscador(DocAlert docalert) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id_vinculante", docalert.getId());
        contentValues.put("espeunic", -1);

        contentValues.put("codact", -1);

        contentValues.put("tipo",  9);
        contentValues.put("nombre_tipo",  "docalerts");


        // NFD splits accented letters into a base letter and combining marks, and the regex drops
        // every non-ASCII char before uppercasing. For example, "Ñandú" becomes "NANDU". Letters
        // with no ASCII base are removed entirely. The search methods uppercase their query to
        // match this stored form.
        contentValues.put("nombre_buscar",  Normalizer.normalize(docalert.getTitle(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase());
        contentValues.put("nombre_mostrar",  docalert.getTitle());
        contentValues.put("keywords", docalert.getEtiquetasLibres());
        contentValues.put("mostrar_keywords", 0);

        contentValues.put("orden", 7);

        contentValues.put("is_sinonimo", 0);
        contentValues.put("url_app", "");


        database.insertWithOnConflict("buscador", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Actualiza una DocAlert en el buscador
     *
     * @param docalert
     */
    public void updateDocAlertBuscador(DocAlert docalert) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("espeunic", -1);

        contentValues.put("codact", -1);

        contentValues.put("tipo", 9);
        contentValues.put("nombre_tipo", "docalerts");
        contentValues.put("nombre_buscar", Normalizer.normalize(docalert.getTitle(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""));
        contentValues.put("nombre_mostrar", docalert.getTitle());
        contentValues.put("keywords", docalert.getEtiquetasLibres());
        contentValues.put("mostrar_keywords", 0);

        contentValues.put("orden", 7);

        contentValues.put("is_sinonimo", 0);
        contentValues.put("url_app", "");

        String[] args = new String[]{String.valueOf(docalert.getId())};
        // The row is matched by id_vinculante. update returns the number of rows changed, so 0
        // means this alert has no search row yet.
        long result = database.update("buscador", contentValues, "id_vinculante=" + docalert.getId(), null);

        //Si no existía en el buscador se crea
        if(result < 1){
            createDocAlertBuscador(docalert);
        }
    }

    /**
     * Marca todas las Docalert como no sincronizadas (is_my_docalert = 0)
     *
     */
    public void updateDocAlertMyDocalertstoZero(){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_my_docalert", 0);

            // A null where clause touches every row in the table. Any error is swallowed and
            // leaves the flags unchanged.
            database.update("docalerts", contentValues, null, null);
        }catch (Exception e){

        }

    }

    /**
     * Obtiene el timestamp:changed más grande de las docalerts
     *
     * @return
     */
    public long getMaxTimestamp(){
        long changed = 0;
        try {
            // Only non-sync rows (is_my_docalert = 0) count. MAX on an empty set still returns one
            // row holding NULL, so the loop runs once. Any exception returns 0.
            String query = "SELECT MAX(changed) FROM docalerts WHERE is_my_docalert = 0";
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                changed = cursor.getLong(0);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e){
            changed = 0;
            LogIdoctus.e(TAG, "getMaxTimestamp", e);
        }

        return changed;
    }

    /**
     * Obtiene un Docalert por id
     * @param id
     * @return Docalert
     */
    public DocAlert getDocAlertById(int id) {
        DocAlert docalert = null;
        // The id is an int, so only digits are spliced into the SQL. If several rows matched, the
        // last one read would win. Callers treat null as "not stored", and null is also returned
        // on any query error.
        String query = "SELECT * FROM docalerts WHERE id = " + id;

        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                docalert = cursorToDocAlert(cursor);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            docalert = null;
            LogIdoctus.e(TAG, "getDocAlertById", e);
        }
        return docalert;
    }

    /**
     * Devuelve una lista de las especialidades que tienen alguna DocAlert relacionada
     * @return Lista de especialidades
     */
    public ArrayList<Especialidad> getAllEspecsDocAlerts() {
        ArrayList<Especialidad> especialidades = new ArrayList<>();

        try {
            // Only specialties with at least one link row are returned, sorted by nombre. On
            // error, whatever was read before the failure is returned.
            String query = "SELECT * FROM especialidad WHERE id" +
                    " IN (SELECT especialidad_id FROM especialidad_has_docalert)";
            query += " ORDER BY nombre";

            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Especialidad espec = new Especialidad();
                espec.setId(cursor.getInt(cursor.getColumnIndex("id")));
                espec.setEspecialidad(cursor.getString(cursor.getColumnIndex("nombre")));
                especialidades.add(espec);

                cursor.moveToNext();
            }

            // Close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "getAllEspecsDocAlerts", e);
        }
        return especialidades;
    }

    /**
     * Obtiene las DocAlerts de sincronización, o todas en iDoctus pediátrico, ordenadas por fecha descendente
     * @return Lista de DocAlerts
     */
    public List<DocAlert> getAllMyDocAlerts() {
        List<DocAlert> docalerts = new ArrayList<DocAlert>();

        String query = "";
        // The pediatric variant ignores the sync flag and returns every stored alert.
        if(Utils.isIdoctusPediatrico(context)) {
            query = "SELECT * FROM docalerts";
        }else{
            query = "SELECT * FROM docalerts WHERE is_my_docalert = 1";
        }
        query += " ORDER BY fecha DESC";

        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                DocAlert docalert = cursorToDocAlert(cursor);
                docalerts.add(docalert);

                cursor.moveToNext();
            }

            // Close the cursor
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "getAllMyDocAlerts", e);
        }
        return docalerts;
    }

    /**
     * Devuelve una lista de DocAlerts con la especialidad dada
     * @param especialidadId, id de la especialidad
     * @return Lista de DocAlerts
     */
    public List<DocAlert> getDocAlertsByEspec(int especialidadId) {
        List<DocAlert> docalerts = new ArrayList<DocAlert>();

        String query = "SELECT * FROM docalerts WHERE id";
        query += " IN (SELECT docalert_id FROM especialidad_has_docalert"
                +  " WHERE especialidad_id = " + especialidadId + ")";
        query += " ORDER BY fecha DESC" ;

        // This method has no try block, so a query error propagates to the caller instead of
        // returning an empty list.
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            DocAlert docalert = cursorToDocAlert(cursor);
            docalerts.add(docalert);
            cursor.moveToNext();
        }

        // Close the cursor
        cursor.close();
        return docalerts;
    }

    /**
     * Convierte un cursor en un DocAlert
     *
     * @param cursor
     * @return un objeto DocAlert con los datos del cursor
     */
    private DocAlert cursorToDocAlert(Cursor cursor) {
        DocAlert docalert = new DocAlert();
        Author author = new Author();

        docalert.setId(cursor.getInt(cursor.getColumnIndex("id")));
        docalert.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
        docalert.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
        docalert.setSource(cursor.getString(cursor.getColumnIndex("fuente")));
        docalert.setPublishing(cursor.getString(cursor.getColumnIndex("publicacion")));
        docalert.setContent(cursor.getString(cursor.getColumnIndex("contenido")));
        docalert.setOriginalTitle(cursor.getString(cursor.getColumnIndex("titulo_original")));
        docalert.setOriginalLink(cursor.getString(cursor.getColumnIndex("enlace_original")));

        author.setName(cursor.getString(cursor.getColumnIndex("autor")));
        docalert.setAuthor(author);

        docalert.setOrder(cursor.getInt(cursor.getColumnIndex("orden")));

        docalert.setRead(cursor.getInt(cursor.getColumnIndex("leido")));

        //Campos de botón de enlace en la descarga
        try {
            docalert.setLinkApp(cursor.getString(cursor.getColumnIndexOrThrow("link_app_mobile")));
            docalert.setTextoBoton(cursor.getString(cursor.getColumnIndexOrThrow("texto_boton_app_mobile")));
        }catch (IllegalArgumentException e){
            //El campo aún no existe en esta versión de BBDD
        }

        //Comprobamos si la columna existe en este momento. Si no existe no la parseamos y se pone el campo a 1 por defecto.
        if(cursor.getColumnIndex("mostrar_boton") != -1) {
            docalert.setShowButton(cursor.getInt(cursor.getColumnIndex("mostrar_boton")));
        }else{
            docalert.setShowButton(1);
        }

        //Estas columnas sólo se comprueban si existen
        if(cursor.getColumnIndex("openaccess") != -1) {
            docalert.setOpenaccess(cursor.getString(cursor.getColumnIndex("openaccess")));
        }
        if(cursor.getColumnIndex("imagen_miniatura") != -1) {
            docalert.setUrlImagenThumb(cursor.getString(cursor.getColumnIndex("imagen_miniatura")));
        }
        if(cursor.getColumnIndex("imagen_ficha") != -1) {
            docalert.setUrlImagen(cursor.getString(cursor.getColumnIndex("imagen_ficha")));
        }
        if(cursor.getColumnIndex("is_my_docalert") != -1) {
            docalert.setIsMyDocalert(cursor.getInt(cursor.getColumnIndex("is_my_docalert")));
        }

        //La columna puede no existir en versiones antiguas de BBDD
        if (cursor.getColumnIndex("imagen_estatica") != -1) {
            docalert.setImagenEstatica(cursor.getString(cursor.getColumnIndex("imagen_estatica")));
        }

        return docalert;
    }

    /**
     * Obtiene las 5 últimas DocAlerts de sincronización, completando con las más recientes si no hay suficientes.
     *
     * @return lista DocAlert
     */
    public LinkedList<DocAlert> getAllDocAlertsDefault() {
        // Creamos la consulta
        LinkedList<DocAlert> docalerts = new LinkedList<DocAlert>();
        String query;
        Cursor cursor;
        try {
            query = "SELECT * FROM docalerts";

            // "LIMIT 0, 5" means offset 0 and at most 5 rows.
            query += " WHERE is_my_docalert = 1 ORDER BY fecha DESC LIMIT 0, 5";

            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            // Rellenamos el resultado con
            while (!cursor.isAfterLast()) {
                docalerts.add(cursorToDocAlert(cursor));
                cursor.moveToNext();
            }
            // Cerramos el cursor
            cursor.close();


            // For example, with 3 sync alerts the limit is 2, and the second query takes the 2
            // newest non-sync rows. That query skips rows already read as sync alerts. The list
            // never exceeds 5 but holds fewer when the table has fewer rows.
            if (docalerts.size() < 5) {
                int limit = 5 - docalerts.size();

                query = "SELECT * FROM docalerts";

                query += " WHERE is_my_docalert != 1 ORDER BY fecha DESC LIMIT 0, " + limit;
                cursor = database.rawQuery(query, null);
                cursor.moveToFirst();

                // Rellenamos el resultado con
                while (!cursor.isAfterLast()) {
                    docalerts.add(cursorToDocAlert(cursor));
                    cursor.moveToNext();
                }
                // Cerramos el cursor
                cursor.close();
            }

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error getAllDocAlertsDefault", e);
        }
        return docalerts;
    }

    /**
     * Obtiene todas las noticias que coinciden con la búsqueda.
     *
     * @return lista Docalert
     */
    public ArrayList<DocAlert> getSearchDocalerts(String query) {
        // Creamos la consulta
        ArrayList<DocAlert> docalerts = new ArrayList<>();

        //Reemplaza los acentos y la ç por las respectivas sin acentos
        query = query.replaceAll("[áàäÄÁÀâÂãÃ]", "a")
                .replaceAll("[éèëËÉÈêÊ]", "e")
                .replaceAll("[íìïÏÍÌîÎ]", "i")
                .replaceAll("[óòöÖÓÒôÔõÕ]", "o")
                .replaceAll("[úùüÜÚÙûÛ]", "u")
                .replaceAll("-", " ")
                .replaceAll("[çÇ]", "c");

        //Pasamos a mayusculas para comprobación
        query = query.toUpperCase();

        //Añadimos un * para la búsqueda por prefijo de fts3
        query = query + "*";

        // The accent replacement above runs outside the try, so a null query throws to the caller.
        // For example, "ácido-fólico" becomes "ACIDO FOLICO*". FTS3 then requires the token ACIDO
        // and any token starting with FOLICO; only the last word gets prefix matching.
        try {
            // The search text is bound through ?, so it is not spliced into the SQL, though MATCH
            // still reads FTS operators inside it. tipo = 9 is the value createDocAlertBuscador
            // writes. GROUP BY nombre_mostrar collapses alerts with identical titles into a single
            // result.
            String selection = "SELECT d.id, d.titulo, d.fuente, d.publicacion, d.imagen_miniatura FROM buscador as b inner join docalerts as d on d.id = b.id_vinculante " +
                    "WHERE b.nombre_buscar MATCH ? " +
                    "AND tipo = 9 " +
                    "GROUP BY b.nombre_mostrar";

            //Argumento de la query de búsqueda
            String[] selectionArgs = {query};

            Cursor cursor = database.rawQuery(selection, selectionArgs);
            if (cursor != null) {
                cursor.moveToFirst();

                // Rellenamos el resultado con
                while (!cursor.isAfterLast()) {
                    DocAlert docalert = new DocAlert();
                    docalert.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    docalert.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
                    docalert.setSource(cursor.getString(cursor.getColumnIndex("fuente")));
                    docalert.setPublishing(cursor.getString(cursor.getColumnIndex("publicacion")));
                    docalert.setUrlImagenThumb(cursor.getString(cursor.getColumnIndex("imagen_miniatura")));

                    docalerts.add(docalert);

                    cursor.moveToNext();
                }
                // Cerramos el cursor
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getSearchDocalerts", e);
        }
        return docalerts;
    }

    /**
     * Obtiene todas las DocAlerts del módulo dado que coinciden con la búsqueda.
     *
     * @return lista DocAlert
     */
    public ArrayList<DocAlert> getSearchModuleDocalerts(String query, String modulo) {
        // Creamos la consulta
        ArrayList<DocAlert> docalerts = new ArrayList<>();

        //Reemplaza los acentos y la ç por las respectivas sin acentos
        query = query.replaceAll("[áàäÄÁÀâÂãÃ]", "a")
                .replaceAll("[éèëËÉÈêÊ]", "e")
                .replaceAll("[íìïÏÍÌîÎ]", "i")
                .replaceAll("[óòöÖÓÒôÔõÕ]", "o")
                .replaceAll("[úùüÜÚÙûÛ]", "u")
                .replaceAll("-", " ")
                .replaceAll("[çÇ]", "c");

        //Pasamos a mayusculas para comprobación
        query = query.toUpperCase();

        //Añadimos un * para la búsqueda por prefijo de fts3
        query = query + "*";

        try {
            // Module filtering joins buscador_modulos to modulos by module name and keeps only
            // rows whose nombre_tipo is 'docalerts'. Results are grouped by title as in
            // getSearchDocalerts.
            String selection = "SELECT bm.id_vinculante, bm.nombre_mostrar, d.publicacion, d.imagen_miniatura " +
                    "FROM buscador_modulos as bm " +
                    "INNER JOIN docalerts as d on d.id = bm.id_vinculante " +
                    "INNER JOIN modulos as m on m.id_modulo = bm.id_modulo " +
                    "WHERE bm.nombre_buscar MATCH ? " +
                    "AND bm.nombre_tipo = 'docalerts' " +
                    "AND m.nombre = ? " +
                    "GROUP BY bm.nombre_mostrar";

            //Argumentos: la query de búsqueda y el nombre del módulo
            String[] selectionArgs = {query, String.valueOf(modulo)};

            Cursor cursor = database.rawQuery(selection, selectionArgs);

            if (cursor != null) {
                cursor.moveToFirst();
                // Rellenamos el resultado con
                while (!cursor.isAfterLast()) {
                    DocAlert docalert = new DocAlert();
                    docalert.setId(cursor.getInt(cursor.getColumnIndex("id_vinculante")));
                    docalert.setTitle(cursor.getString(cursor.getColumnIndex("nombre_mostrar")));
                    docalert.setPublishing(cursor.getString(cursor.getColumnIndex("publicacion")));
                    docalert.setUrlImagenThumb(cursor.getString(cursor.getColumnIndex("imagen_miniatura")));

                    docalerts.add(docalert);

                    cursor.moveToNext();
                }
                // Cerramos el cursor
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getSearchModuleDocalerts", e);
        }
        return docalerts;
    }

    /**
     * Obtiene los DocAlerts filtrando por el módulo que tiene añadido.
     *
     * @return lista DocAlert
     */
    public ArrayList<DocAlert> getAllDocAlertsModulo(String filtroModulo) {
        // Creamos la consulta
        ArrayList<DocAlert> docalerts = new ArrayList<>();
        String query;
        Cursor cursor;

        // The module name is bound as a parameter, and a null name becomes the text "null" as
        // above. There is no try block here, so query errors reach the caller.
        query = "SELECT * FROM docalerts WHERE id" +
                " IN (SELECT id_vinculante FROM buscador_modulos as bm INNER JOIN modulos" +
                " as m on m.id_modulo = bm.id_modulo WHERE nombre_tipo = 'docalerts' " +
                "AND m.nombre = ?) ORDER BY fecha DESC";


        cursor = database.rawQuery(query, new String[]{String.valueOf(filtroModulo)});
        cursor.moveToFirst();

        // Rellenamos el resultado con
        while (!cursor.isAfterLast()) {
            docalerts.add(cursorToDocAlert(cursor));
            cursor.moveToNext();
        }

        // Cerramos el cursor
        cursor.close();

        return docalerts;
    }
}
