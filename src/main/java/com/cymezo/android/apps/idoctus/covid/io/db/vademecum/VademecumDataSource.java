/*
 * Reads navigation entries from the app's SQLite database into VademecumIndex lists. The
 * constructor registers the helper singleton with DatabaseManagerCovid. open() takes the database
 * from that manager and close() hands it back, so open() must run before either query method.
 * Without it the database field is null, the query fails into the catch and the result is an empty
 * list. getVademecumIndexZero reads indice_navegacion through cursorToNavIndex, and
 * getVademecumIndexByID reads one parent's children from menu_vademecum_acne through
 * cursorToVademecum.
 */
package com.cymezo.android.apps.idoctus.covid.io.db.vademecum;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.idoctus.covid.io.db.CovidSQLiteHelper;
import com.cymezo.android.apps.idoctus.covid.io.db.DatabaseManagerCovid;
import com.cymezo.android.apps.idoctus.covid.io.model.vademecum.VademecumIndex;
import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.ArrayList;

@SuppressWarnings("all")
public class VademecumDataSource {
    protected static final String TAG = "VademecumDataSource";
    /**
     * Set only by open(); both query methods read it.
     */
    private SQLiteDatabase database;
    private CovidSQLiteHelper dbHelper;

    public VademecumDataSource(Context context) {
        dbHelper = CovidSQLiteHelper.getInstance(context);
        DatabaseManagerCovid.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManagerCovid.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManagerCovid.getInstance().closeDatabase();
    }

    /**
     * Maps a row of indice_navegacion, and the id field receives nivel_2_orden, not a row key.
     * Each column is read only when the cursor has it, so a missing column leaves the field at 0
     * or null. Any exception yields null, which the caller adds to its list as is.
     */
    private VademecumIndex cursorToNavIndex(Cursor cursor) {
        VademecumIndex navHome = new VademecumIndex();
        try {

            if (cursor.getColumnIndex("nivel_2_orden") != -1) {
                navHome.setId(cursor.getInt(cursor.getColumnIndex("nivel_2_orden")));
            }

            if (cursor.getColumnIndex("nivel_3_titulo") != -1) {
                navHome.setTitulo(cursor.getString(cursor.getColumnIndex("nivel_3_titulo")));
            }

            if (cursor.getColumnIndex("tipo_contenido") != -1) {
                navHome.setTipo_contenido(cursor.getString(cursor.getColumnIndex("tipo_contenido")));
            }

            if (cursor.getColumnIndex("id_contenido") != -1) {
                navHome.setId_contenido(cursor.getString(cursor.getColumnIndex("id_contenido")));
            }
            return navHome;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a row of menu_vademecum_acne, copying id, titulo, parent id and document id when
     * present. Missing columns leave their defaults, and an exception yields null.
     */
    private VademecumIndex cursorToVademecum(Cursor cursor) {
        VademecumIndex navHome = new VademecumIndex();
        try {
            if (cursor.getColumnIndex("id") != -1) {
                navHome.setId(cursor.getInt(cursor.getColumnIndex("id")));
            }
            if (cursor.getColumnIndex("titulo") != -1) {
                navHome.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
            }
            if (cursor.getColumnIndex("id_menu_padre") != -1) {
                navHome.setIdParent(cursor.getInt(cursor.getColumnIndex("id_menu_padre")));
            }

            if (cursor.getColumnIndex("id_documento") != -1) {
                navHome.setIdDocumento(cursor.getInt(cursor.getColumnIndex("id_documento")));
            }
            // No column feeds tipo_contenido here, so it is set explicitly and rows from this
            // table never carry null in it.
            navHome.setTipo_contenido("");

            return navHome;
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<VademecumIndex> getVademecumIndexZero() {

        ArrayList<VademecumIndex> navHomeList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come back in orden_contenido order, and the returned list keeps that order.
            String query = "SELECT * FROM indice_navegacion WHERE id_nivel_2 = 7 ORDER BY orden_contenido";
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                // For an empty result moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VademecumIndex v = cursorToNavIndex(cursor);
                    navHomeList.add(v);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getVademecumIndexZero", e);
        } finally {
            // Closes the cursor when an exception skipped the close inside try. The isClosed check
            // avoids a second close on the normal path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return navHomeList;
    }

    public ArrayList<VademecumIndex> getVademecumIndexByID(int id) {
        ArrayList<VademecumIndex> navHomeList = new ArrayList<>();
        // The int parent id goes straight into the SQL text; e.g. id 3 selects rows with
        // id_menu_padre = 3, sorted by orden.
        String query = "SELECT * FROM menu_vademecum_acne WHERE id_menu_padre = " + id + " ORDER BY orden";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VademecumIndex v = cursorToVademecum(cursor);
                    navHomeList.add(v);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
        } catch (Exception e) {
            // On failure the rows mapped before the error are still returned.
            LogIdoctus.e(TAG, "Error en getVademecumIndexByID", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return navHomeList;
    }
}
