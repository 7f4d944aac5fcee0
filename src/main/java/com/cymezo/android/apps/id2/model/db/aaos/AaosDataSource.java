/*
 * Reads the AAOS navigation index and its contents from the app's shared SQLite database and maps
 * each row to an AaosIndex or AaosContenido. The constructor registers the shared helper with
 * DatabaseManager. Callers must call open before any query, because the queries read the database
 * field it sets, and call close afterwards. The index is a tree: getAaosFirstLevel returns rows
 * with parent_id 0, and getAaosNextLevel returns one node's children for a given year, both
 * ordered by orden. Content lookups filter contenidos_aaos by tipo_contenido, and query errors are
 * logged and produce an empty list or null.
 */
package com.cymezo.android.apps.id2.model.db.aaos;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.aaos.AaosContenido;
import com.cymezo.android.apps.id2.model.entities.aaos.AaosIndex;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class AaosDataSource {

    protected static final String TAG = "AaosDataSource";

    /**
     * Null until open() runs, and read by every query.
     */
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;


    public AaosDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
        // Hands the helper to the process-wide DatabaseManager so open and close can go through
        // DatabaseManager.getInstance().
        DatabaseManager.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Closes through DatabaseManager and leaves the database field holding its old reference.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * If open was not called, the null database throws inside the try, and after logging an empty
     * list is returned.
     */
    public List<AaosIndex> getAaosFirstLevel() {
        List<AaosIndex> aaosIndices = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM indice_navegacion_aaos WHERE parent_id = 0 ORDER BY orden", null);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AaosIndex atcIndex = cursorToAaosIndex(cursor);
                aaosIndices.add(atcIndex);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en query getATCIndex", e);
        }

        return aaosIndices;
    }

    /**
     * Unlike the first level, children are also filtered by anyo, so one node can have different
     * children per year; a null year is bound as the text "null", which matches no row whose anyo
     * is NULL.
     */
    public List<AaosIndex> getAaosNextLevel(int parent_id, String year) {
        List<AaosIndex> aaosIndices = new ArrayList<>();
        String query = "SELECT * FROM indice_navegacion_aaos WHERE parent_id = " + parent_id + " AND anyo = ? ORDER BY orden";
        try {
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(year)});

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AaosIndex aaosIndex = cursorToAaosIndex(cursor);
                aaosIndices.add(aaosIndex);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en query getATCIndex", e);
        }
        return aaosIndices;
    }

    /**
     * Each column is read only if the result set has it, so this mapper accepts any SELECT on the
     * table; absent columns are left unset on the AaosIndex.
     */
    private AaosIndex cursorToAaosIndex(Cursor cursor) {
        AaosIndex aaosIndex = new AaosIndex();
        if (cursor.getColumnIndex("id") != -1) {
            aaosIndex.setId(cursor.getInt(cursor.getColumnIndex("id")));
        }
        if (cursor.getColumnIndex("id_navegacion_aaos") != -1) {
            aaosIndex.setIdNavegacion(cursor.getInt(cursor.getColumnIndex("id_navegacion_aaos")));
        }
        if (cursor.getColumnIndex("nivel") != -1) {
            aaosIndex.setNivel(cursor.getInt(cursor.getColumnIndex("nivel")));
        }
        if (cursor.getColumnIndex("titulo") != -1) {
            aaosIndex.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        }
        if (cursor.getColumnIndex("parent_id") != -1) {
            aaosIndex.setParent_id(cursor.getInt(cursor.getColumnIndex("parent_id")));
        }
        if (cursor.getColumnIndex("orden") != -1) {
            aaosIndex.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
        }
        if (cursor.getColumnIndex("anyo") != -1) {
            aaosIndex.setAnyo(cursor.getString(cursor.getColumnIndex("anyo")));
        }
        // A row at nivel 2 is flagged as holding content, and a row at any other level is not; for
        // example, a nivel 1 row gets contenido false.
        if(aaosIndex.getNivel() == 2){
            aaosIndex.setContenido(true);
        }else{
            aaosIndex.setContenido(false);
        }

        return aaosIndex;
    }

    /**
     * Looks up a video by navigation node id; if several video/mp4 rows match, each overwrites the
     * last, so the final row read wins, and no match or an error gives null.
     */
    public AaosContenido getContenidoVideoAaos(int idNavegacion) {
        AaosContenido aaosContenido = null;
        String query = "SELECT * FROM contenidos_aaos WHERE id_navegacion_aaos = " + idNavegacion + " AND tipo_contenido = ?";
        try {
            String[] re = {"video/mp4"};
            Cursor cursor = database.rawQuery(query, re);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                aaosContenido = cursorToAaosContenido(cursor);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en query getATCIndex", e);
            aaosContenido = null;
        }
        return aaosContenido;
    }

    /**
     * Same lookup as getContenidoVideoAaos but keyed by id_contenido instead of the navigation
     * node id.
     */
    public AaosContenido getContenidoVideoAaosFromNodo(int id_contenido) {
        AaosContenido aaosContenido = null;
        String query = "SELECT * FROM contenidos_aaos WHERE id_contenido = " + id_contenido + " AND tipo_contenido = ?";
        try {
            String[] re = {"video/mp4"};
            Cursor cursor = database.rawQuery(query, re);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                aaosContenido = cursorToAaosContenido(cursor);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en query getATCIndex", e);
            aaosContenido = null;
        }
        return aaosContenido;
    }

    /**
     * Collects every pdf row for the content id in the order SQLite returns them, since the query
     * has no ORDER BY; no match or an error gives an empty list.
     */
    public ArrayList<AaosContenido> getContenidoAdicionalFromIdContenido(int id_contenido) {
        ArrayList<AaosContenido> listadoAaosContenidoAdicional = new ArrayList<AaosContenido>();
        String query = "SELECT * FROM contenidos_aaos WHERE id_contenido = " + id_contenido + " AND tipo_contenido = ?";
        try {
            String[] re = {"pdf"};
            Cursor cursor = database.rawQuery(query, re);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AaosContenido aaosContenido = cursorToAaosContenido(cursor);
                listadoAaosContenidoAdicional.add(aaosContenido);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en query getATCIndex", e);
        }
        return listadoAaosContenidoAdicional;
    }

    /**
     * Uses the same optional-column pattern as cursorToAaosIndex; titulo fills nombre and
     * desccripcion fills descripcion, so these names must match the table's columns exactly.
     */
    private AaosContenido cursorToAaosContenido(Cursor cursor) {
        AaosContenido aaosContenido = new AaosContenido();
        if (cursor.getColumnIndex("id") != -1) {
            aaosContenido.setId(cursor.getInt(cursor.getColumnIndex("id")));
        }
        if (cursor.getColumnIndex("id_navegacion_aaos") != -1) {
            aaosContenido.setIdNavegacionAAOS(cursor.getInt(cursor.getColumnIndex("id_navegacion_aaos")));
        }
        if (cursor.getColumnIndex("id_contenido") != -1) {
            aaosContenido.setIdContenido(cursor.getInt(cursor.getColumnIndex("id_contenido")));
        }
        if (cursor.getColumnIndex("titulo") != -1) {
            aaosContenido.setNombre(cursor.getString(cursor.getColumnIndex("titulo")));
        }
        if (cursor.getColumnIndex("desccripcion") != -1) {
            aaosContenido.setDescripcion(cursor.getString(cursor.getColumnIndex("desccripcion")));
        }
        if (cursor.getColumnIndex("url_contenido_adicional") != -1) {
            aaosContenido.setUrlContenidoAdd(cursor.getString(cursor.getColumnIndex("url_contenido_adicional")));
        }

        if (cursor.getColumnIndex("url_contenido_mobile1") != -1) {
            aaosContenido.setUrlMobile1(cursor.getString(cursor.getColumnIndex("url_contenido_mobile1")));
        }

        if (cursor.getColumnIndex("url_contenido_mobile2") != -1) {
            aaosContenido.setUrlMobile2(cursor.getString(cursor.getColumnIndex("url_contenido_mobile2")));
        }

        if (cursor.getColumnIndex("tipo_contenido") != -1) {
            aaosContenido.setTipoContenido(cursor.getString(cursor.getColumnIndex("tipo_contenido")));
        }

        if (cursor.getColumnIndex("fuente") != -1) {
            aaosContenido.setFuente(cursor.getString(cursor.getColumnIndex("fuente")));
        }
        if (cursor.getColumnIndex("autor") != -1) {
            aaosContenido.setAutor(cursor.getString(cursor.getColumnIndex("autor")));
        }
        if (cursor.getColumnIndex("copyright") != -1) {
            aaosContenido.setCopyright(cursor.getString(cursor.getColumnIndex("copyright")));
        }
        if (cursor.getColumnIndex("palabras_clave") != -1) {
            aaosContenido.setPalabras_clave(cursor.getString(cursor.getColumnIndex("palabras_clave")));
        }

        return aaosContenido;
    }

}
