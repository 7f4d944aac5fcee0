/*
 * Keeps a history of chosen search results in the local_search table, with one new row per store
 * call. storeSearchLocal inserts, the updateSearchLocal overloads rewrite existing rows, and both
 * readers map rows back through cursorToLocalSearch. The timestamp passed in is saved as orden and
 * both readers sort on it descending, so the most recent entries come first.
 */
package com.cymezo.core.idoctus.model.db.buscador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;

public class HistoricoBuscadorDataSource extends IdoctusLocalDataSource {

    protected static final String TAG = "HistoricoBuscadorDataSource";

    public HistoricoBuscadorDataSource(Context context) {
        super(context);
    }

    /**
     * Inserts a new row on each call, even when a row with the same idvinculante exists;
     * getLocalSearch later collapses such duplicates by grouping on idvinculante, and
     * updateSearchLocal refreshes an existing entry instead.
     */
    public void storeSearchLocal(LocalContenido localContenido, int timestamp) {
        ContentValues values = new ContentValues();

        values.put("idvinculante", localContenido.getIdVinculante());
        values.put("tipovinculante", localContenido.getTipoVinculante());
        values.put("display_text", localContenido.getDisplayText());
        values.put("orden", timestamp);
        values.put("tiene_alerta", localContenido.getTieneAlerta());
        values.put("tiene_advertencia", localContenido.getTieneAdvertencia());
        values.put("keywords", localContenido.getKeywords());
        values.put("url_app", localContenido.getUrlApp());

        database.insert("local_search", null, values);
    }

    /**
     * Rewrites every row whose idvinculante equals the entity's id, including duplicates left by
     * repeated inserts, and moves them all to the given timestamp.
     */
    public void updateSearchLocal(LocalContenido localContenido, int timestamp) {

        ContentValues values = new ContentValues();

        values.put("idvinculante", localContenido.getIdVinculante());
        values.put("tipovinculante", localContenido.getTipoVinculante());
        values.put("display_text", localContenido.getDisplayText());
        values.put("orden", timestamp);
        values.put("tiene_alerta", localContenido.getTieneAlerta());
        values.put("tiene_advertencia", localContenido.getTieneAdvertencia());
        values.put("keywords", localContenido.getKeywords());
        values.put("url_app", localContenido.getUrlApp());

        String selection = "idvinculante = ? ";

        String[] selectionArgs = {Integer.toString(localContenido.getIdVinculante())};

        database.update("local_search", values, selection, selectionArgs);
    }

    /**
     * Selects rows by temporalId rather than by the entity's id, and also writes the entity's id
     * into idvinculante. Rows saved under a temporary id therefore take the real one: with
     * temporalId -1 and entity id 42, rows holding -1 end up holding 42.
     */
    public void updateSearchLocal(int temporalId, LocalContenido localContenido, int timestamp) {

        ContentValues values = new ContentValues();

        values.put("idvinculante", localContenido.getIdVinculante());
        values.put("tipovinculante", localContenido.getTipoVinculante());
        values.put("display_text", localContenido.getDisplayText());
        values.put("orden", timestamp);
        values.put("tiene_alerta", localContenido.getTieneAlerta());
        values.put("tiene_advertencia", localContenido.getTieneAdvertencia());
        values.put("keywords", localContenido.getKeywords());
        values.put("url_app", localContenido.getUrlApp());

        String selection = "idvinculante = ? ";

        String[] selectionArgs = {Integer.toString(temporalId)};

        database.update("local_search", values, selection, selectionArgs);
    }

    public ArrayList<LocalContenido> getLocalSearch() {
        ArrayList<LocalContenido> localContenidos = new ArrayList<>();

        // With SELECT * and GROUP BY idvinculante SQLite returns one row per id, taking the other
        // columns from one row of that group. ORDER BY orden DESC puts the newest timestamps
        // first.
        String sql = "SELECT * FROM local_search GROUP BY idvinculante ORDER BY orden DESC";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalContenido local = cursorToLocalSearch(cursor);
                localContenidos.add(local);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return localContenidos;
    }

    /**
     * Reads every column except url_app without a check, so the cursor must come from
     * local_search. url_app is read only when getColumnIndex returns a positive index.
     */
    private LocalContenido cursorToLocalSearch(Cursor cursor) {

        LocalContenido localContenido = new LocalContenido();

        localContenido.setIdVinculante(cursor.getInt(cursor.getColumnIndex("idvinculante")));
        localContenido.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
        localContenido.setTipoVinculante(cursor.getInt(cursor.getColumnIndex("tipovinculante")));
        localContenido.setDisplayText(cursor.getString(cursor.getColumnIndex("display_text")));
        localContenido.setTieneAlerta(cursor.getInt(cursor.getColumnIndex("tiene_alerta")));
        localContenido.setTieneAdvertencia(cursor.getInt(cursor.getColumnIndex("tiene_advertencia")));
        localContenido.setKeywords(cursor.getString(cursor.getColumnIndex("keywords")));

        if (cursor.getColumnIndex("url_app") > 0)
            localContenido.setUrlApp(cursor.getString(cursor.getColumnIndex("url_app")));

        return localContenido;
    }

    /**
     * Builds the same IN list as getSearch in BuscadorDataSource, so {2, 5} gives "IN (2, 5)".
     * Grouping on display_text keeps one entry per shown text, even across different idvinculante
     * values.
     */
    public ArrayList<LocalContenido> getLocalSearchByTipo(int[] values) {
        ArrayList<LocalContenido> localContenidos = new ArrayList<>();

        String s = "IN (";
        int cont = 1;
        for (int value : values) {
            s += value;
            if (cont < values.length)
                s = s + ", ";

            cont++;
        }

        s += ")";

        String sql = "SELECT * FROM local_search WHERE tipovinculante " + s + " GROUP BY display_text ORDER BY orden desc";
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalContenido local = cursorToLocalSearch(cursor);
                localContenidos.add(local);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return localContenidos;
    }

}
