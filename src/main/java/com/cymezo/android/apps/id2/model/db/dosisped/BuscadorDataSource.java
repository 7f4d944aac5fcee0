/*
 * Searches the dosisped_pa table for active-ingredient rows whose search_text contains a user's
 * query, and turns each matching row into a SearchItem. The constructor registers the shared
 * MySQLiteHelper with DatabaseManager. open() then takes the database from that manager, and
 * getSearch reads from it, so open() must run before getSearch. close() calls the manager's
 * closeDatabase when the caller is done.
 */
package com.cymezo.android.apps.id2.model.db.dosisped;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.dosisped.SearchItem;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;

public class BuscadorDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    protected static final String TAG = "BuscadorDataSource";

    public BuscadorDataSource(Context context) {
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
     * Folds the query before matching. Accented vowels and cedillas become plain letters, hyphens
     * become spaces, and the result is upper-cased and wrapped in % wildcards, so "Ácido-fólico"
     * becomes "%ACIDO FOLICO%". Any exception is logged, and the list collected up to that point
     * is returned.
     */
    public ArrayList<SearchItem> getSearch(String search) {
        ArrayList<SearchItem> itemsList = new ArrayList<SearchItem>();

        // parse text ( accents and uppercase )
        search = search.replaceAll("[àáäÄÁÀâÂãÃ]", "a").replaceAll("[éèëËÉÈêÊ]", "e").replaceAll("[íìïÏÍÌîÎ]", "i").replaceAll("[óòöÖÓÒôÔõÕ]", "o").replaceAll("[úùüÜÚÙûÛ]", "u").replaceAll("-", " ").replaceAll("[çÇ]", "c");
        search = search.toUpperCase();
        search = "%" + search + "%";

        // The LIKE pattern is bound as a parameter, not spliced into the SQL text.
        String[] selectionArgs = { search };

        try {
            String sql = "SELECT id_pa, cod_act, search_text, principio_activo FROM dosisped_pa" + " WHERE search_text LIKE ? ORDER BY search_text";

            Cursor cursor = database.rawQuery(sql, selectionArgs);

            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    SearchItem item = cursorToSearchItem(cursor);
                    itemsList.add(item);
                    cursor.moveToNext();
                }

                // cerramos cursor
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getSearch", e);
        }

        return itemsList;
    }

    private SearchItem cursorToSearchItem(Cursor cursor) {
        SearchItem item = new SearchItem();
        item.setId(cursor.getInt(cursor.getColumnIndex("id_pa")));
        item.setSearchName(cursor.getString(cursor.getColumnIndex("search_text")));
        item.setDisplayName(cursor.getString(cursor.getColumnIndex("principio_activo")));
        // Every item built here gets tipo 0.
        item.setTipo(0);
        return item;
    }
}
