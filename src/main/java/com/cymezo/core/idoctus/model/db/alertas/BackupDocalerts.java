/*
 * Snapshots the alert tables of the external database into copy tables in the local database, and
 * later writes those copies back into the external one. The constructor registers both helpers
 * with their database managers, open() fetches the two database handles that every other method
 * uses, and close() releases them, so calls must run in the order constructor, open(), work,
 * close(). copyDocalertToLocal() fills docalerts_copy and especialidad_has_docalert_copy.
 * restoreDoclaerts() reads them back through getAllDocAlerts() and getAllEspecIdsByDocalert(),
 * reinserts each alert with createDocAlert(), and adds a buscador row through
 * createDocAlertBuscador() when isDocalertInBuscador() finds none.
 */
package com.cymezo.core.idoctus.model.db.alertas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.DatabaseManagerLocal;
import com.cymezo.core.idoctus.model.db.LocalSQLiteHelper;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.alertas.Author;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;

import java.text.Normalizer;
import java.util.ArrayList;

public class BackupDocalerts {

    private static final String TAG = "BackupDocalerts";
    private LocalSQLiteHelper dbHelperLocal;
    private MySQLiteHelper    dbHelperExtern;
    /**
     * Both handles stay null until open() assigns them, and every query and insert method
     * dereferences one of them.
     */
    private SQLiteDatabase    databaseLocal;
    private SQLiteDatabase    databaseExtern;


    /**
     * Each manager must be initialized with its helper here, before open() asks either manager for
     * its instance.
     */
    public BackupDocalerts(Context context){
        dbHelperLocal = LocalSQLiteHelper.getInstance(context);
        DatabaseManagerLocal.initializeInstance(dbHelperLocal);
        dbHelperExtern = MySQLiteHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelperExtern);
    }

    /**
     * databaseLocal receives the copy tables and databaseExtern holds the live docalerts,
     * especialidad_has_docalert and buscador tables.
     */
    public void open() throws SQLException {
        databaseLocal = DatabaseManagerLocal.getInstance().openDatabase();
        databaseExtern = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Hands both databases back to their managers; the fields keep their old references, so open()
     * must run again before further use.
     */
    public void close() {
        DatabaseManagerLocal.getInstance().closeDatabase();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Any existing copy tables are replaced with fresh snapshots of the external tables, taken
     * through ATTACH on the local connection.
     */
    public void copyDocalertToLocal() {

        try {
            // The external file is attached under the alias tempDb so one local statement can read
            // its tables.
            databaseLocal.execSQL("ATTACH DATABASE '"+ databaseExtern.getPath().toString() +"' AS tempDb");

            // Attaching the local file to itself under the alias local lets the statements below
            // name the local schema explicitly.
            databaseLocal.execSQL("ATTACH DATABASE '"+ databaseLocal.getPath().toString() +"' AS local");

            // The old copies are dropped first because CREATE TABLE ... AS fails when the table
            // already exists.
            databaseLocal.execSQL("DROP TABLE IF EXISTS local.docalerts_copy");
            databaseLocal.execSQL("DROP TABLE IF EXISTS local.especialidad_has_docalert_copy");

            // CREATE TABLE AS SELECT copies column names and rows but no primary key, constraints
            // or indexes.
            databaseLocal.execSQL("CREATE TABLE local.docalerts_copy AS SELECT * FROM tempDb.docalerts");
            databaseLocal.execSQL("CREATE TABLE local.especialidad_has_docalert_copy AS SELECT * FROM tempDb.especialidad_has_docalert");

        } catch (Exception e) {
            // Any failure is only logged. The copy steps after the failing one are skipped.
            LogIdoctus.e(TAG, "error copiando tablas", e);
        } finally {
            // Each DETACH has its own try, so a failure to detach one alias, for example because
            // its ATTACH never ran, does not skip the other.
            try { databaseLocal.execSQL("DETACH tempDb"); } catch (Exception ignored) { }
            try { databaseLocal.execSQL("DETACH local"); } catch (Exception ignored) { }
        }

    }



    /**
     * Alerts are processed in orden order. An exception from any alert ends the loop, and the rows
     * already written for earlier alerts remain.
     */
    public void restoreDoclaerts(){

        try {

            ArrayList<DocAlert> alerts = getAllDocAlerts();

            for(int i = 0;i<alerts.size();i++)
            {
                // Rebuilds the specialty list from the link copy, because the docalerts_copy rows
                // carry no specialty data.
                ArrayList<Especialidad> especialidades = getAllEspecIdsByDocalert(alerts.get(i).getId());

                alerts.get(i).setEspecialidades(especialidades);

                // createDocAlert() runs before the buscador check. If the alert id already exists
                // in docalerts, its specialty links are not rewritten.
                createDocAlert(alerts.get(i));

                // Only one buscador row is added per alert id, so a restore repeated over the same
                // copies adds no second row.
                if(!isDocalertInBuscador(alerts.get(i).getId()))
                    createDocAlertBuscador(alerts.get(i));
            }

        }catch (Exception e)
        {
        }

    }


    /**
     * Rows come from the local copy table sorted by orden. If the query or a row mapping fails,
     * the list holds whatever was read before the failure, possibly nothing.
     */
    public ArrayList<DocAlert> getAllDocAlerts() {
        ArrayList<DocAlert> docAlertList = new ArrayList<DocAlert>();

        String query = "SELECT * FROM docalerts_copy ORDER BY orden";

        try {
            Cursor cursor = databaseLocal.rawQuery(query, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DocAlert docAlert = cursorToDocAlert(cursor);
                docAlertList.add(docAlert);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
        }
        return docAlertList;
    }



    /**
     * Maps one row of the current cursor position onto a new DocAlert with its Author carrying
     * only the name.
     */
    private DocAlert cursorToDocAlert(Cursor cursor) {
        DocAlert docAlert  = new DocAlert();
        Author author      = new Author();

        docAlert.setId(cursor.getInt(cursor.getColumnIndex("id")));
        docAlert.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
        docAlert.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
        docAlert.setSource(cursor.getString(cursor.getColumnIndex("fuente")));
        docAlert.setPublishing(cursor.getString(cursor.getColumnIndex("publicacion")));
        docAlert.setContent(cursor.getString(cursor.getColumnIndex("contenido")));
        docAlert.setOriginalTitle(cursor.getString(cursor.getColumnIndex("titulo_original")));
        docAlert.setOriginalLink(cursor.getString(cursor.getColumnIndex("enlace_original")));
        author.setName(cursor.getString(cursor.getColumnIndex("autor")));
        docAlert.setAuthor(author);
        docAlert.setOrder(cursor.getInt(cursor.getColumnIndex("orden")));
        docAlert.setRead(cursor.getInt(cursor.getColumnIndex("leido")));

        // Columns from here on are looked up optionally, so copies taken from tables without them
        // still map. mostrar_boton and is_my_docalert default to 1 when absent, and the others are
        // left unset.
        if(cursor.getColumnIndex("mostrar_boton") != -1)
            docAlert.setShowButton(cursor.getInt(cursor.getColumnIndex("mostrar_boton")));
        else
            docAlert.setShowButton(1);

        if(cursor.getColumnIndex("openaccess") != -1)
            docAlert.setOpenaccess(cursor.getString(cursor.getColumnIndex("openaccess")));

        if(cursor.getColumnIndex("imagen_miniatura") != -1)
            docAlert.setUrlImagenThumb(cursor.getString(cursor.getColumnIndex("imagen_miniatura")));

        if(cursor.getColumnIndex("imagen_ficha") != -1)
            docAlert.setUrlImagen(cursor.getString(cursor.getColumnIndex("imagen_ficha")));

        if(cursor.getColumnIndex("is_my_docalert") != -1)
            docAlert.setIsMyDocalert(cursor.getInt(cursor.getColumnIndex("is_my_docalert")));
        else
            docAlert.setIsMyDocalert(1);

        if(cursor.getColumnIndex("etiquetas") != -1)
            docAlert.setEtiquetasLibres(cursor.getString(cursor.getColumnIndex("etiquetas")));

        if(cursor.getColumnIndex("created") != -1)
            docAlert.setCreated(cursor.getLong(cursor.getColumnIndex("created")));

        if(cursor.getColumnIndex("changed") != -1)
            docAlert.setChanged(cursor.getLong(cursor.getColumnIndex("changed")));

        return docAlert;
    }


    /**
     * Returns Especialidad objects with only the id filled, one per link row for the given alert.
     */
    public ArrayList<Especialidad> getAllEspecIdsByDocalert(int docalertId) {
        ArrayList<Especialidad> especIdList = new ArrayList<Especialidad>();

        String query = "SELECT especialidad_id FROM especialidad_has_docalert_copy WHERE docalert_id = " + docalertId;

        try {
            Cursor cursor = databaseLocal.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Especialidad especialidad = new Especialidad();
                especialidad.setId(cursor.getInt(cursor.getColumnIndex("especialidad_id")));
                especIdList.add(especialidad);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
        }
        return especIdList;
    }


    /**
     * Writes every mapped field back under the same column names that cursorToDocAlert() reads.
     */
    public void createDocAlert(DocAlert alert) {

        ContentValues values = new ContentValues();
        values.put("id",               alert.getId());
        values.put("titulo",           alert.getTitle());
        values.put("autor",            alert.getAuthor().getName());
        values.put("fecha",            alert.getFecha());
        values.put("fuente",           alert.getSource());
        values.put("contenido",        alert.getContent());
        values.put("titulo_original",  alert.getOriginalTitle());
        values.put("enlace_original",  alert.getOriginalLink());
        values.put("publicacion",      alert.getPublishing());
        values.put("openaccess",       alert.getOpenaccess());
        values.put("leido",            alert.isRead());
        values.put("orden",            alert.getOrder());
        values.put("etiquetas",        alert.getEtiquetasLibres());
        values.put("mostrar_boton",    alert.getShowButton());
        values.put("imagen_miniatura", alert.getUrlImagenThumb());
        values.put("imagen_ficha",     alert.getUrlImagen());
        values.put("is_my_docalert",   alert.getIsMyDocalert());
        values.put("created",          alert.getCreated());
        values.put("changed",          alert.getChanged());

        // With CONFLICT_IGNORE an existing id is skipped, and -1 is returned when the row is not
        // inserted.
        long insertId = databaseExtern.insertWithOnConflict("docalerts",
                null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // Specialty links are written only for a newly inserted alert.
        if(insertId > -1)
            createRelationEspecDocAlert(alert);
    }


    /**
     * Inserts one link row per specialty, and duplicate links are ignored. An empty list writes
     * nothing, and any exception stops the remaining links and is logged.
     */
    public void createRelationEspecDocAlert(DocAlert alert) {
        try {
            for (int i = 0; i < alert.getEspecialidades().size(); i++) {

                ContentValues values = new ContentValues();
                values.put("docalert_id",     alert.getId());
                values.put("especialidad_id", alert.getEspecialidades().get(i).getId());

                databaseExtern.insertWithOnConflict(
                        "especialidad_has_docalert",
                        null, values, SQLiteDatabase.CONFLICT_IGNORE);

            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error guardando alertas y especialidades", e);
        }
    }



    public boolean isDocalertInBuscador(int idVinculante) {
        boolean result = false;
        // The tipo value 9 matches the one written by createDocAlertBuscador(), so only rows
        // created for alerts are counted.
        String query =
                "SELECT count(*) " +
                "FROM buscador " +
                "WHERE id_vinculante = " + idVinculante + " " +
                "AND tipo = 9";
        try {
            Cursor cursor = databaseExtern.rawQuery(query, null);
            cursor.moveToFirst();
            // count(*) always yields exactly one row, so this loop reads a single value.
            while (!cursor.isAfterLast()) {
                if (cursor.getInt(0) > 0)
                    result = true;
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }



    /**
     * Builds the buscador row from the alert's id, title and free tags, with fixed values for the
     * other columns.
     */
    public void createDocAlertBuscador(DocAlert docAlert) {
        ContentValues values = new ContentValues();

        values.put("id_vinculante",    docAlert.getId());
        values.put("espeunic",         -1);
        values.put("codact",           -1);
        values.put("tipo",             9);
        values.put("nombre_tipo",      "docalerts");
        // NFD splits accented letters into a base letter plus combining marks, and the regex drops
        // every non-ASCII char, so a title "Cardiología" is stored as "Cardiologia". The title
        // must be non-null, since Normalizer.normalize throws on null.
        values.put("nombre_buscar",
                Normalizer
                        .normalize(docAlert.getTitle(), Normalizer.Form.NFD)
                        .replaceAll("[^\\p{ASCII}]", ""));
        values.put("nombre_mostrar",   docAlert.getTitle());
        values.put("keywords",         docAlert.getEtiquetasLibres());
        values.put("mostrar_keywords", 0);
        values.put("orden",            7);
        values.put("is_sinonimo",      0);
        values.put("url_app",          "");

        databaseExtern.insertWithOnConflict("buscador",
                null, values, SQLiteDatabase.CONFLICT_IGNORE);

    }

}
