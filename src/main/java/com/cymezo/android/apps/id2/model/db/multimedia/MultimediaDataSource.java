/*
 * Reads multimedia items and medical specialities from the local database, and narrows items by
 * speciality, format, source, date and sort order. After the constructor registers the shared
 * helper with DatabaseManager, open() must be called to set the database field that every query
 * uses. close() releases it through the manager. Each item query walks its cursor through
 * cursorToItemMedia. The filtrarMultimedias methods that take a list re-read that list's ids with
 * one extra condition or ordering. filtrarMultimediasTOTAL builds a single query from all the
 * criteria at once. Failures inside the query blocks are caught and logged, so callers get an
 * empty or partial list, or null for a single item, instead of an exception.
 */
package com.cymezo.android.apps.id2.model.db.multimedia;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.multimedia.ItemMedia;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;
import com.cymezo.core.idoctus.model.entities.Especialidad;

import java.util.ArrayList;

public class MultimediaDataSource {

    // Database fields
    private SQLiteDatabase database;

    private MySQLiteHelper dbHelper;

    protected static final String TAG = "MultimediaDataSource";

    public MultimediaDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Maps a row of especialidad_mm: the id column becomes the speciality id, and nombre becomes
     * its display name.
     */
    private Especialidad cursorToSpeciality(Cursor cursor) {
        Especialidad especialidad = new Especialidad();
        especialidad.setId(cursor.getInt(cursor.getColumnIndex("id")));
        especialidad.setEspecialidad(cursor.getString(cursor.getColumnIndex("nombre")));
        return especialidad;
    }

    /**
     * Returns every speciality sorted by name. If the query fails, the error is logged and the
     * list gathered so far is returned.
     */
    public ArrayList<Especialidad> getAllEspecialidades() {
        ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM especialidad_mm ORDER BY nombre", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Especialidad especialidad = cursorToSpeciality(cursor);
                especialidades.add(especialidad);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay especialidades", e);
        }
        return especialidades;
    }

    /**
     * Reads each multimedia column by name, so the cursor must come from a query that includes all
     * of them. The SELECT * queries in this class supply them. fecha is kept as the stored string,
     * not parsed.
     */
    private ItemMedia cursorToItemMedia(Cursor cursor) {
        ItemMedia itemMedia = new ItemMedia();
        itemMedia.setId(cursor.getInt(cursor.getColumnIndex("id")));
        itemMedia.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        itemMedia.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
        itemMedia.setFormato(cursor.getString(cursor.getColumnIndex("formato")));
        itemMedia.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
        itemMedia.setPalabras_clave(cursor.getString(cursor.getColumnIndex("palabras_clave")));
        itemMedia.setFuentes(cursor.getString(cursor.getColumnIndex("fuentes")));
        itemMedia.setAutor(cursor.getString(cursor.getColumnIndex("autor")));
        itemMedia.setCopyright(cursor.getString(cursor.getColumnIndex("copyright")));
        itemMedia.setCount_visitas(cursor.getInt(cursor.getColumnIndex("count_visitas")));
        itemMedia.setUrl_page(cursor.getString(cursor.getColumnIndex("url_page")));
        itemMedia.setUrl_media(cursor.getString(cursor.getColumnIndex("url_media")));
        itemMedia.setUrl_thumb(cursor.getString(cursor.getColumnIndex("url_thumb")));
        itemMedia.setUrl_watermark(cursor.getString(cursor.getColumnIndex("url_watermark")));
        return itemMedia;
    }

    /**
     * The inner join keeps only items linked to the given speciality id through
     * especialidad_has_multimedia. Results are sorted newest first by fecha as stored. The int id
     * is appended directly into the SQL text.
     */
    public ArrayList<ItemMedia> getAllMediasByEspecialidades(int id) {
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();

        String sql = "SELECT * FROM multimedia as mu " + "INNER JOIN especialidad_has_multimedia as ehm " + "ON ehm.multimedia_id = " + "mu.id " + "WHERE ehm.especialidad_id = " + id
                + " ORDER BY fecha DESC";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay medias", e);
        }
        return itemMedias;
    }

    /**
     * Returns null when no row has that id. The loop overwrites itemMedia on each row, so if
     * several rows matched, the last one would be returned.
     */
    public ItemMedia getMediaById(int id) {
        ItemMedia itemMedia = null;

        String sql = "SELECT * FROM multimedia WHERE id = " + id;

        try {
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                itemMedia = cursorToItemMedia(cursor);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }
        return itemMedia;
    }

    /**
     * Relations are stored as pairs in either order. The first sub-select takes the second member
     * of every multimedia-to-multimedia pair whose first member is this id, and the second
     * sub-select does the reverse. UNION merges the two without duplicates before the IN test. For
     * example, pairs (5, 9) and (12, 5) make item 5 related to items 9 and 12.
     */
    public ArrayList<ItemMedia> getContenidoRelacionado(int id){
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();

        String sql = "SELECT * FROM multimedia WHERE id IN (" + "SELECT id_contenido2 FROM contenido_relacionado WHERE tipo_contenido1 = 'multimedia' AND tipo_contenido2 = 'multimedia' AND id_contenido1 = " + id + " UNION " +
                "SELECT id_contenido1 FROM contenido_relacionado WHERE tipo_contenido1 = 'multimedia' AND tipo_contenido2 = 'multimedia' AND id_contenido2 = " + id + ")";

        try {
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }
        return itemMedias;
    }

    /**
     * Same join as getAllMediasByEspecialidades but without an ORDER BY, so rows come in whatever
     * order SQLite yields.
     */
    public ArrayList<ItemMedia> filtrarMultimediasEspecialidad(int especialidad) {
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();

        String sql = "SELECT * FROM multimedia as mu " + "INNER JOIN especialidad_has_multimedia as ehm " + "ON ehm.multimedia_id = " + "mu.id " + "WHERE "
                + "ehm.especialidad_id =  " + especialidad;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }
        return itemMedias;
    }

    /**
     * Builds an SQL id list from the given items and re-reads those rows, keeping only those whose
     * formato equals the bound argument. The count check keeps the comma off the first id, so ids
     * 3, 7 and 9 give "(3, 7, 9)". An empty input list yields "()", which SQLite accepts and which
     * matches no row. The result follows the database's row order, not the input list's order.
     */
    public ArrayList<ItemMedia> filtrarMultimediasFormato(ArrayList<ItemMedia> multimedias, String formato) {
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();

        String ids_multimedias_especialidad = "(";
        int count = 0;
        for (ItemMedia im : multimedias) {
            if (count == 0)
                ids_multimedias_especialidad += im.getId();
            else
                ids_multimedias_especialidad += ", " + im.getId();

            count++;
        }
        ids_multimedias_especialidad += ")";

        String sql = "SELECT * FROM multimedia WHERE " + "id IN " + ids_multimedias_especialidad + " AND formato = ?";
        try {
            Cursor cursor = database.rawQuery(sql, new String[] { formato });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }
        return itemMedias;
    }

    /**
     * Same id-list approach as filtrarMultimediasFormato, keeping items whose fuentes equals
     * procedencia exactly.
     */
    public ArrayList<ItemMedia> filtrarMultimediasProcedencia(ArrayList<ItemMedia> multimedias, String procedencia) {
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();

        String ids_multimedias_especialidad = "(";
        int count = 0;
        for (ItemMedia im : multimedias) {
            if (count == 0)
                ids_multimedias_especialidad += im.getId();
            else
                ids_multimedias_especialidad += ", " + im.getId();

            count++;
        }
        ids_multimedias_especialidad += ")";

        String sql = "SELECT * FROM multimedia WHERE " + "id IN " + ids_multimedias_especialidad + " AND fuentes = ?";
        try {
            Cursor cursor = database.rawQuery(sql, new String[] { procedencia });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }
        return itemMedias;
    }

    /**
     * Same id-list approach, keeping items whose stored fecha SQLite evaluates as greater than or
     * equal to the bound fecha value.
     */
    public ArrayList<ItemMedia> filtrarMultimediasFecha(ArrayList<ItemMedia> multimedias, String fecha) {
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();

        String ids_multimedias_especialidad = "(";
        int count = 0;
        for (ItemMedia im : multimedias) {
            if (count == 0)
                ids_multimedias_especialidad += im.getId();
            else
                ids_multimedias_especialidad += ", " + im.getId();

            count++;
        }
        ids_multimedias_especialidad += ")";

        String sql = "SELECT * FROM multimedia WHERE " + "id IN " + ids_multimedias_especialidad + " AND fecha >= ?";
        try {
            Cursor cursor = database.rawQuery(sql, new String[] { fecha });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }
        return itemMedias;
    }

    /**
     * Re-reads the listed items and sorts them by verPor. verPor is placed as-is after ORDER BY,
     * so it must be a column name or sort expression such as "fecha DESC".
     */
    public ArrayList<ItemMedia> filtrarMultimediasVerPor(ArrayList<ItemMedia> multimedias, String verPor) {
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();

        String ids_multimedias_especialidad = "(";
        int count = 0;
        for (ItemMedia im : multimedias) {
            if (count == 0)
                ids_multimedias_especialidad += im.getId();
            else
                ids_multimedias_especialidad += ", " + im.getId();

            count++;
        }
        ids_multimedias_especialidad += ")";

        String sql = "SELECT * FROM multimedia WHERE " + "id IN " + ids_multimedias_especialidad + " ORDER BY " + verPor;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }
        return itemMedias;
    }

    /**
     * Assembles one query from whichever criteria are set. An especialidad of 0 means no
     * speciality filter, and an empty string switches off formato, procedencia, fecha or verPor.
     * The string arguments must be non-null, because each is tested with equals. The nested
     * branches only decide which condition opens the WHERE clause and which follow with AND. Each
     * condition adds its value to args as it adds its ?, so the placeholders and values stay
     * aligned. For example, especialidad 0, formato "video" and a fecha F give "WHERE mu.formato =
     * ? AND mu.fecha >= ?" with args [video, F].
     */
    public ArrayList<ItemMedia> filtrarMultimediasTOTAL(int especialidad, String formato, String procedencia, String fecha, String verPor) {
        ArrayList<ItemMedia> itemMedias = new ArrayList<ItemMedia>();
        // values bound to the "?" placeholders, in order
        ArrayList<String> args = new ArrayList<String>();
        // Kept unchanged when especialidad is 0 and every filter is empty, which returns all
        // multimedia rows.
        String sql = "SELECT * FROM multimedia as mu ";
        if (especialidad != 0) {
            // With a speciality, its join condition opens the WHERE clause, so each later filter
            // only needs to append AND.
            sql = "SELECT * FROM multimedia as mu " + "INNER JOIN especialidad_has_multimedia as ehm " + "ON ehm.multimedia_id = " + "mu.id " + "WHERE " + "ehm."
                    + "especialidad_id =  " + especialidad;

            if (!formato.equals("")) {
                sql += " AND " + "mu.formato = ?";
                args.add(formato);
            }
            if (!procedencia.equals("")) {
                sql += " AND " + "mu.fuentes = ?";
                args.add(procedencia);
            }
            if (!fecha.equals("")) {
                sql += " AND " + "mu.fecha >= ?";
                args.add(fecha);
            }

        }
        else {
            if (!formato.equals("")) {
                sql = "SELECT * FROM multimedia as mu " + " WHERE " + "mu.formato = ?";
                args.add(formato);
                if (!procedencia.equals("")) {
                    sql += " AND " + "mu.fuentes = ?";
                    args.add(procedencia);
                }
                if (!fecha.equals("")) {
                    sql += " AND " + "mu.fecha >= ?";
                    args.add(fecha);
                }
            }
            else {
                if (!procedencia.equals("")) {
                    sql = "SELECT * FROM multimedia as mu " + " WHERE " + "mu.fuentes = ?";
                    args.add(procedencia);
                    if (!fecha.equals("")) {
                        sql += " AND " + "mu.fecha >= ?";
                        args.add(fecha);
                    }
                }
                else {
                    if (!fecha.equals("")) {
                        sql = "SELECT * FROM multimedia as mu " + " WHERE " + "mu.fecha >= ?";
                        args.add(fecha);
                    }
                }
            }
        }

        // verPor is appended as-is as the ORDER BY expression, after all WHERE conditions.
        if (!verPor.equals(""))
            sql += " ORDER BY " + verPor;

        try {
            // When no filter was added, args gives an empty array, which matches a statement with
            // no placeholders.
            Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ItemMedia itemMedia = cursorToItemMedia(cursor);
                itemMedias.add(itemMedia);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "No hay media", e);
        }

        return itemMedias;
    }
}
