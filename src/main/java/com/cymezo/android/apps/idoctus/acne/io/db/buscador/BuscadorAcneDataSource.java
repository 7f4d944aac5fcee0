/*
 * Searches the buscador full-text table. getSearch folds accents out of the typed text, turns it
 * into an uppercase prefix MATCH limited to the given content types, and maps each row to a
 * LocalContenido. The constructor registers the shared helper, and open and close get and release
 * the connection through DatabaseManagerAcne, so calls go construct, open, getSearch, close.
 */
package com.cymezo.android.apps.idoctus.acne.io.db.buscador;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.idoctus.acne.io.db.AcneSQLiteHelper;
import com.cymezo.android.apps.idoctus.acne.io.db.DatabaseManagerAcne;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;
import java.util.List;

public class BuscadorAcneDataSource {
    protected static final String TAG = "BuscadorAcneDataSource";

    private AcneSQLiteHelper dbHelper;
    /**
     * Null until open() runs; calling getSearch before that fails inside its try block and returns
     * an empty list.
     */
    private SQLiteDatabase database;


    public BuscadorAcneDataSource(Context context) {
        dbHelper = AcneSQLiteHelper.getInstance(context);
        DatabaseManagerAcne.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManagerAcne.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManagerAcne.getInstance().closeDatabase();
    }

    /**
     * Reads columns by name. A missing required column gives index -1 and makes the getter throw,
     * which getSearch catches. Only url_app is checked first, and it stays unset when absent.
     */
    private LocalContenido cursorToLocalContenido(Cursor cursor) {
        LocalContenido localContenido = new LocalContenido();
        localContenido.setIdVinculante(cursor.getInt(cursor.getColumnIndex("id_vinculante")));
        localContenido.setTipoVinculante(cursor.getInt(cursor.getColumnIndex("tipo")));
        localContenido.setNombreTipo(cursor.getString(cursor.getColumnIndex("nombre_tipo")));
        localContenido.setTexto(cursor.getString(cursor.getColumnIndex("nombre_buscar")));
        localContenido.setDisplayText(cursor.getString(cursor.getColumnIndex("nombre_mostrar")));
        localContenido.setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));
        localContenido.setMostrarKeywords(cursor.getInt(cursor.getColumnIndex("mostrar_keywords")));
        
        if(cursor.getColumnIndex("url_app")!=-1){
            localContenido.setUrlApp(cursor.getString(cursor.getColumnIndex("url_app")));
        }
        
        return localContenido;
    }

    public List<LocalContenido> getSearch(String search, int[] categories) {
        List<LocalContenido> localContenidos = new ArrayList<>();
        
        // Example: "Acné-rosácea" becomes "ACNE ROSACEA*", and the trailing asterisk makes the
        // last word a prefix match. Letters not listed, such as ñ, are kept and only uppercased. A
        // null search throws here, outside the try block.
        String match = search.replaceAll("[áàäÄÁÀâÂãÃ]", "a")
            .replaceAll("[éèëËÉÈêÊ]", "e")
            .replaceAll("[íìïÏÍÌîÎ]", "i")
            .replaceAll("[óòöÖÓÒôÔõÕ]", "o")
            .replaceAll("[úùüÜÚÙûÛ]", "u")
            .replaceAll("[-]", " ")
            .replaceAll("[çÇ]", "c")
            .toUpperCase()+"*";
    
        // Builds the type filter from the ints: {3, 7, 11} gives "IN (3, 7, 11)" and an empty
        // array gives "IN ()". A null array throws before the query runs.
        String queryTypes="IN (";
    
        int i = 1;
        for (int type:categories){
            queryTypes += type;
            if (i < categories.length) {
                queryTypes += ", ";
            }
            i++;
        }
    
        queryTypes += ")";
    
        // Para el tipo 11 se concatenan las keywords de todas las filas agrupadas
        String query = "SELECT id_vinculante, "
            + "tipo, "
            + "nombre_tipo, "
            + "nombre_buscar, "
            + "nombre_mostrar, "
            + "mostrar_keywords, "
            + "orden, "
            + "url_app, "
            + "case tipo when 11 then group_concat(keywords, ' | ') else keywords end as keywords"
            + " FROM " +
            "(SELECT id_vinculante, "
            + "tipo, "
            + "nombre_tipo, "
            + "nombre_buscar, "
            + "nombre_mostrar, "
            + "mostrar_keywords, "
            + "keywords, "
            + "orden, "
            + "url_app"
            + " FROM buscador"
            + " WHERE nombre_buscar MATCH ?"
            + " AND tipo " + queryTypes + " GROUP BY tipo, nombre_mostrar, keywords)" +
                " GROUP BY tipo, nombre_mostrar ORDER BY orden, nombre_mostrar";

        // The inner query removes duplicate rows per type, display name and keywords. The outer
        // query leaves one row per type and display name, ordered by orden and then by display
        // name, and for type 11 joins that group's keywords with ' | '.
        try {
            Cursor cursor;
            cursor = database.rawQuery(query, new String[]{match});

            if (cursor != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // is skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LocalContenido localContenido = cursorToLocalContenido(cursor);
                    localContenidos.add(localContenido);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, such as search text that is not valid MATCH syntax, is only logged;
            // rows collected before the failure are still returned.
            LogIdoctus.e(TAG, "Error en getSearch", e);
        }

        return localContenidos;
    }
}
