/*
 * Reads acne vademecum menu entries from the shared SQLite database and turns each row into a
 * VademecumIndex. The constructor registers the helper with DatabaseManagerAcne, open() stores the
 * database handle, and close() releases it through the same manager. Callers must call open()
 * before either query, because both queries use that handle. Each query walks its cursor through a
 * private mapper and returns a list that is empty or partial if the query throws.
 */
package com.cymezo.android.apps.idoctus.acne.io.db.vademecum;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.idoctus.acne.io.db.AcneSQLiteHelper;
import com.cymezo.android.apps.idoctus.acne.io.db.DatabaseManagerAcne;
import com.cymezo.android.apps.idoctus.covid.io.model.vademecum.VademecumIndex;
import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.ArrayList;

public class VademecumDataSource {

    protected static final String TAG = "VademecumDataSource";

    // Database fields
    private SQLiteDatabase database;
    private AcneSQLiteHelper dbHelper;

    public VademecumDataSource(Context context) {
        // The helper is shared through getInstance, so every data source built from a context
        // works against the same DatabaseManagerAcne instance.
        dbHelper = AcneSQLiteHelper.getInstance(context);
        DatabaseManagerAcne.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {

        // Until this runs, database is null. A query made before open() throws inside its try
        // block, gets logged, and returns an empty list.
        database = DatabaseManagerAcne.getInstance()
                .openDatabase();
    }

    public void close() {

        DatabaseManagerAcne.getInstance().closeDatabase();
    }

    /**
     * Maps a navigation row: the id comes from nivel_2_orden and each missing column is skipped,
     * leaving that field at its default. Any read failure yields null, which the caller still adds
     * to the list.
     */
    private VademecumIndex cursorToNavIndex(Cursor cursor) {
        VademecumIndex navindex = new VademecumIndex();
        try {
            if (cursor.getColumnIndex("nivel_2_orden") != -1) {
                navindex.setId(cursor.getInt(cursor.getColumnIndex("nivel_2_orden")));
            }

            if (cursor.getColumnIndex("nivel_3_titulo") != -1) {
                navindex.setTitulo(cursor.getString(cursor.getColumnIndex("nivel_3_titulo")));
            }
            if (cursor.getColumnIndex("tipo_contenido") != -1) {
                navindex.setTipo_contenido(cursor.getString(cursor.getColumnIndex("tipo_contenido")));
            }
            if (cursor.getColumnIndex("id_contenido") != -1) {
                navindex.setId_contenido(cursor.getString(cursor.getColumnIndex("id_contenido")));
            }
        } catch (Exception e) {
            navindex = null;
        }

        return navindex;
    }

    /**
     * Maps a menu row, including its parent menu and document ids. As in cursorToNavIndex, a
     * failure returns null rather than a partly filled object.
     */
    private VademecumIndex cursorToVademecum(Cursor cursor) {
        VademecumIndex vademindex = new VademecumIndex();
        try {
            if (cursor.getColumnIndex("id") != -1) {
                vademindex.setId(cursor.getInt(cursor.getColumnIndex("id")));
            }

            if (cursor.getColumnIndex("titulo") != -1) {
                vademindex.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
            }

            if (cursor.getColumnIndex("id_menu_padre") != -1) {
                vademindex.setIdParent(cursor.getInt(cursor.getColumnIndex("id_menu_padre")));
            }

            if (cursor.getColumnIndex("id_documento") != -1) {
                vademindex.setIdDocumento(cursor.getInt(cursor.getColumnIndex("id_documento")));
            }

            vademindex.setTipo_contenido("");

        } catch (Exception e) {
            vademindex = null;
        }

        return vademindex;
    }

    public ArrayList<VademecumIndex> getVademecumIndexZero() {

        ArrayList<VademecumIndex> vademlist = new ArrayList<VademecumIndex>();
        // Rows come back sorted by orden_contenido, so list order matches display order.
        String query = "SELECT * FROM indice_navegacion " + "WHERE id_nivel_2 = 7 " + "ORDER BY orden_contenido";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                // On an empty result, isAfterLast is already true after moveToFirst, so the loop
                // never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VademecumIndex navindex = cursorToNavIndex(cursor);
                    vademlist.add(navindex);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getVademecumIndexZero", e);
        } finally {
            // Closes the cursor only when an exception skipped the close inside the try block.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return vademlist;
    }

    public ArrayList<VademecumIndex> getVademecumIndexByID(int vademIndex_id) {

        ArrayList<VademecumIndex> vademlist = new ArrayList<VademecumIndex>();
        // Returns the children of the given parent menu, sorted by orden; the int id is
        // concatenated directly into the SQL text.
        String query = "SELECT * FROM menu_vademecum_acne WHERE id_menu_padre = " + vademIndex_id + " ORDER BY orden";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VademecumIndex vademdx = cursorToVademecum(cursor);
                    vademlist.add(vademdx);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getVademecumIndexByID", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return vademlist;
    }

}
