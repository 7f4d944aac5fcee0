/*
 * Runs full-text searches against the buscador and buscador_modulos tables and turns each result
 * row into a LocalContenido. Both public queries normalise the user's text the same way: accented
 * vowels and ç become plain letters, hyphens become spaces, the rest goes to upper case, and a
 * trailing * lets MATCH treat the last term as a prefix. getSearch filters by a list of type
 * codes, while getSearchModulos filters by one module id chosen from a source name. Both pass
 * every row to cursorToLocalContenido, which copies only the columns the query returned.
 */
package com.cymezo.core.idoctus.model.db.buscador;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;
import java.util.List;

public class BuscadorDataSource extends IdoctusDataSource {

    protected static final String TAG = "BuscadorDataSource";

    public BuscadorDataSource(Context context) {
        super(context);
    }

    /**
     * Builds an entity from the cursor's current row without moving the cursor. Each column is
     * guarded because getColumnIndex returns -1 when the query did not select it, and the two
     * queries select different columns; fields for absent columns are left unset.
     */
    private LocalContenido cursorToLocalContenido(Cursor cursor) {

        LocalContenido localContenido = new LocalContenido();

        if (cursor.getColumnIndex("id_vinculante") != -1)
            localContenido.setIdVinculante(cursor.getInt(cursor.getColumnIndex("id_vinculante")));

        if (cursor.getColumnIndex("tipo") != -1)
            localContenido.setTipoVinculante(cursor.getInt(cursor.getColumnIndex("tipo")));

        if (cursor.getColumnIndex("nombre_tipo") != -1)
            localContenido.setNombreTipo(cursor.getString(cursor.getColumnIndex("nombre_tipo")));

        if (cursor.getColumnIndex("nombre_buscar") != -1)
            localContenido.setTexto(cursor.getString(cursor.getColumnIndex("nombre_buscar")));

        if (cursor.getColumnIndex("nombre_mostrar") != -1)
            localContenido.setDisplayText(cursor.getString(cursor.getColumnIndex("nombre_mostrar")));

        if (cursor.getColumnIndex("keywords") != -1)
            localContenido.setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));

        if (cursor.getColumnIndex("mostrar_keywords") != -1)
            localContenido.setMostrarKeywords(cursor.getInt(cursor.getColumnIndex("mostrar_keywords")));

        if (cursor.getColumnIndex("url_app") != -1)
            localContenido.setUrlApp(cursor.getString(cursor.getColumnIndex("url_app")));

        // When depplink is present its value also goes through setUrlApp, replacing any url_app
        // read above; of the queries here only getSearchModulos selects depplink.
        if (cursor.getColumnIndex("depplink") != -1)
            localContenido.setUrlApp(cursor.getString(cursor.getColumnIndex("depplink")));

        if (cursor.getColumnIndex("icono") != -1)
            localContenido.setIcono(cursor.getString(cursor.getColumnIndex("icono")));

        return localContenido;
    }

    /**
     * textSearch and values must be non-null, since normalising and the loop run outside the try.
     * A failing query is logged and the method returns the rows collected so far.
     */
    public List<LocalContenido> getSearch(String textSearch, int[] values) {

        List<LocalContenido> contenidoList = new ArrayList<>();

        String search = textSearch.replaceAll("[áàäÄÁÀâÂãÃ]", "a");
        search = search.replaceAll("[éèëËÉÈêÊ]", "e");
        search = search.replaceAll("[íìïÏÍÌîÎ]", "i");
        search = search.replaceAll("[óòöÖÓÒôÔõÕ]", "o");
        search = search.replaceAll("[úùüÜÚÙûÛ]", "u");
        // For example, "Gripe-Vacunación" ends as "GRIPE VACUNACION*", so the hyphenated parts are
        // matched as separate terms.
        search = search.replaceAll("-", " ");
        search = search.replaceAll("[çÇ]", "c");
        search = search.toUpperCase();
        search = search + "*";

        String[] args = new String[]{search};
        int cont = 1;
        String s = "IN (";
        // A comma follows every number but the last, so {3, 7, 11} gives "IN (3, 7, 11)"; an empty
        // array gives "IN ()", which SQLite treats as matching no rows.
        for (int value : values) {
            s += value;
            if (cont < values.length)
                s = s + ", ";

            cont++;
        }

        s += ")";

        // The inner query drops rows that repeat type, shown name and keywords. The outer query
        // merges rows per type and shown name, joining the distinct keywords with " | " for type
        // 11 and keeping one row's keywords for any other type.
        String query = "SELECT id_vinculante, tipo, nombre_buscar, nombre_mostrar, mostrar_keywords, orden, url_app, case tipo when 11 then group_concat(keywords, ' | ') else keywords end as keywords FROM (" +
                "SELECT id_vinculante, tipo, nombre_buscar, nombre_mostrar, mostrar_keywords, keywords, orden, url_app FROM buscador WHERE nombre_buscar MATCH ? AND tipo " + s +
                " GROUP BY tipo, nombre_mostrar, keywords) GROUP BY tipo, nombre_mostrar ORDER BY orden, nombre_mostrar";
        try {
            Cursor cursor = database.rawQuery(query, args);
            if (cursor != null) {
                try {
                    // On an empty cursor isAfterLast is already true, so nothing is added; the
                    // finally closes the cursor even if mapping a row throws.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        LocalContenido contenido = cursorToLocalContenido(cursor);
                        contenidoList.add(contenido);
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getSearch", e);
        }
        return contenidoList;
    }

    public List<LocalContenido> getSearchModulos(String textSearch, String source) {
        List<LocalContenido> contenidoList = new ArrayList<>();

        String search = textSearch.replaceAll("[áàäÄÁÀâÂãÃ]", "a");
        search = search.replaceAll("[éèëËÉÈêÊ]", "e");
        search = search.replaceAll("[íìïÏÍÌîÎ]", "i");
        search = search.replaceAll("[óòöÖÓÒôÔõÕ]", "o");
        search = search.replaceAll("[úùüÜÚÙûÛ]", "u");
        search = search.replaceAll("-", " ");
        search = search.replaceAll("[çÇ]", "c");
        search = search.toUpperCase();
        search = search + "*";

        // An unrecognised source keeps -1, so the query runs with id_modulo = -1. source must be
        // non-null because equals is called on it before the try.
        String id_modulo = "-1";
        if (source.equals("modulo_vacunas")) {
            id_modulo = "3";
        }else if (source.equals("gtam")) {
            id_modulo = "100";
        }else if (source.equals("covid")) {
            id_modulo = "10";
        }

        // group_concat uses SQLite's default comma separator, joining the keywords of all rows
        // that share a linked id and type name. orden is selected for sorting only;
        // cursorToLocalContenido does not read it.
        String query = "SELECT bm.orden, bm.id_vinculante, bm.nombre_tipo, bm.nombre_mostrar, bm.nombre_buscar, group_concat(bm.keywords) AS keywords, icono, depplink FROM buscador_modulos AS bm WHERE bm.nombre_buscar MATCH ? AND bm.id_modulo = "+id_modulo+" GROUP BY bm.id_vinculante, bm.nombre_tipo ";
        // Module 10 is sorted by shown name, every other module by orden.
        if("10".equals(id_modulo)){
            query += " ORDER BY bm.nombre_mostrar";
        }else {
            query += " ORDER BY orden";
        }

        String[] args = new String[]{search};

        try {
            Cursor cursor = database.rawQuery(query, args);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        LocalContenido contenido = cursorToLocalContenido(cursor);
                        contenidoList.add(contenido);
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getSearch", e);
        }

        return contenidoList;
    }
}
