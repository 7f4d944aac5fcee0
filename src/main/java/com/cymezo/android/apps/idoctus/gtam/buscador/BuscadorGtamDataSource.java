/*
 * Runs a full-text search over the buscador table of the GTAM SQLite database and turns each
 * result row into a LocalContenido. The constructor gets the shared GtamSQLiteHelper and hands it
 * to DatabaseManagerGtam. open() must run before getSearch so that database is set, and close()
 * gives the connection back through the same manager. getSearch normalizes the query text, builds
 * an IN list from the requested types, runs a two-level grouped query and converts each row with
 * cursorToLocalContenido.
 */
package com.cymezo.android.apps.idoctus.gtam.buscador;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.idoctus.gtam.io.db.DatabaseManagerGtam;
import com.cymezo.android.apps.idoctus.gtam.io.db.GtamSQLiteHelper;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;
import java.util.List;

public class BuscadorGtamDataSource {
    protected static final String TAG = "BuscadorAcneDataSource";
    // Database fields
    private SQLiteDatabase database;
    private GtamSQLiteHelper dbHelper;

    public BuscadorGtamDataSource(Context context) {
        dbHelper = GtamSQLiteHelper.getInstance(context);
        // The manager must hold the helper before getInstance() is called in open() and close().
        DatabaseManagerGtam.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManagerGtam.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManagerGtam.getInstance().closeDatabase();
    }

    /**
     * Reads columns by name. url_app is the only column checked for presence; every other column
     * is expected in the cursor.
     */
    private LocalContenido cursorToLocalContenido(Cursor cursor) {
        LocalContenido contenido = new LocalContenido();
        contenido.setIdVinculante(cursor.getInt(cursor.getColumnIndex("id_vinculante")));
        contenido.setTipoVinculante(cursor.getInt(cursor.getColumnIndex("tipo")));
        contenido.setNombreTipo(cursor.getString(cursor.getColumnIndex("nombre_tipo")));
        contenido.setTexto(cursor.getString(cursor.getColumnIndex("nombre_buscar")));
        contenido.setDisplayText(cursor.getString(cursor.getColumnIndex("nombre_mostrar")));
        contenido.setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));
        contenido.setMostrarKeywords(cursor.getInt(cursor.getColumnIndex("mostrar_keywords")));
        // When the cursor has no url_app column, getColumnIndex returns -1 and the url stays unset
        // on the entity.
        int indexAlerta = cursor.getColumnIndex("url_app");
        if(indexAlerta!=-1){
            contenido.setUrlApp(cursor.getString(cursor.getColumnIndex("url_app")));
        }
        return contenido;
    }

    public List<LocalContenido> getSearch(String texto, int[] tiposBusqueda) {
        List<LocalContenido> list = new ArrayList<LocalContenido>();

        // Replaces accented vowels and ç with plain lowercase letters and turns hyphens into
        // spaces. It then uppercases the text and appends '*' so MATCH treats the last term as a
        // prefix. For example, "Acné-grave" becomes "Acne grave" and then "ACNE GRAVE*".
        texto = texto.replaceAll("[áàäÄÁÀâÂãÃ]", "a");
        texto = texto.replaceAll("[éèëËÉÈêÊ]", "e");
        texto = texto.replaceAll("[íìïÏÍÌîÎ]", "i");
        texto = texto.replaceAll("[óòöÖÓÒôÔõÕ]", "o");
        texto = texto.replaceAll("[úùüÜÚÙûÛ]", "u");
        texto = texto.replaceAll("[-]", " ");
        texto = texto.replaceAll("[çÇ]", "c");
        texto = texto.toUpperCase()+"*";

        // Builds a literal list such as "IN (1, 4, 9)". The index counter leaves out the comma
        // after the last element, and an empty array gives "IN ()". The types are concatenated
        // into the SQL, while the search text is bound as a parameter.
        String whereClause = "IN (";

        int index = 1;
        for (int tipo : tiposBusqueda) {
            whereClause = whereClause + tipo;
            if (index < tiposBusqueda.length) {
                whereClause = whereClause + ", ";
            }
            index++;
        }

        whereClause = whereClause + ")";

        try {
            // The inner query groups by tipo, nombre_mostrar and keywords to drop duplicate rows.
            // The outer query groups by tipo and nombre_mostrar, so each display name appears once
            // per type. For tipo 11, the keywords of the collapsed rows are joined with " | ",
            // while other types keep a single keywords value. Rows come back ordered by orden and
            // then by name.
            Cursor cursor =
                    database.rawQuery(
                            "SELECT id_vinculante, tipo, nombre_tipo, nombre_buscar, nombre_mostrar, mostrar_keywords, orden, url_app, " +
                                    "case tipo when 11 then group_concat(keywords, ' | ') else keywords end as keywords FROM (" +
                                    "SELECT id_vinculante, tipo, nombre_tipo, nombre_buscar, nombre_mostrar, mostrar_keywords, keywords, orden, url_app" +
                                    " FROM buscador WHERE nombre_buscar MATCH ? AND tipo " + whereClause +
                                    " GROUP BY tipo, nombre_mostrar, keywords" +
                                    ") GROUP BY tipo, nombre_mostrar" +
                                    " ORDER BY orden, nombre_mostrar", new String[]{
                                    texto});


            if (cursor != null) {
                // On an empty cursor isAfterLast() is already true after moveToFirst(), so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LocalContenido contenido = cursorToLocalContenido(cursor);
                    list.add(contenido);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getSearch", e);
        }

        return list;
    }
}
