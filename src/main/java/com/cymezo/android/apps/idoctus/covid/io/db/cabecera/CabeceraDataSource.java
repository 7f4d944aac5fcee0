/*
 * Stores and reads the COVID module's header banner in the cabecera_modulo table, converting
 * between rows and BannerCabecera objects that carry a nested LinkCabecera. The constructor
 * registers CovidSQLiteHelper with DatabaseManagerCovid, and open() fetches the database from it.
 * Every other method uses that database field, so open() must come first and close() afterwards.
 * bulkInsertCabecera and storeCabecera write rows, getCabecera reads them back, and deleteCabecera
 * empties the table.
 */
package com.cymezo.android.apps.idoctus.covid.io.db.cabecera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cymezo.android.apps.idoctus.covid.io.db.CovidSQLiteHelper;
import com.cymezo.android.apps.idoctus.covid.io.db.DatabaseManagerCovid;
import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.LinkCabecera;
import com.cymezo.core.idoctus.common.LogIdoctus;

/**
 * Acceso a datos de cabecera
 */
public class CabeceraDataSource {

    protected static final String TAG = "CabeceraDataSource";

    // Database fields
    private SQLiteDatabase database;
    private CovidSQLiteHelper dbHelper;

    public CabeceraDataSource(Context context) {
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
     * Each column is copied only if present, so a missing one leaves the banner's or link's field
     * unset. link_content_id becomes the link URL. Any exception while reading makes the whole
     * result null.
     */
    private BannerCabecera cursorToBannerCabecera(Cursor cursor) {
        BannerCabecera banner = new BannerCabecera();
        LinkCabecera link = new LinkCabecera();

        try {
            if (cursor.getColumnIndex("title") != -1) {
                banner.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            }
            if (cursor.getColumnIndex("subtitulo") != -1) {
                banner.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitulo")));
            }
            if (cursor.getColumnIndex("image_url") != -1) {
                banner.setImagen(cursor.getString(cursor.getColumnIndex("image_url")));
            }
            if (cursor.getColumnIndex("link_content_id") != -1) {
                link.setUrl(cursor.getString(cursor.getColumnIndex("link_content_id")));
            }
            if (cursor.getColumnIndex("link_content_type") != -1) {
                link.setType(cursor.getString(cursor.getColumnIndex("link_content_type")));
            }
            banner.setLink(link);
        } catch (Exception ignored) {
            banner = null;
        }
        return banner;
    }

    /**
     * Inserts a single row, without subtitulo, inside a transaction. Only SQLException is caught
     * and logged; other exceptions propagate. Either way the finally block still closes the
     * statement and ends the transaction, which rolls back unless setTransactionSuccessful was
     * reached.
     */
    public void bulkInsertCabecera(BannerCabecera banner) {
        String sql = "INSERT INTO cabecera_modulo (title, image_url, link_content_id, link_content_type) VALUES (?,?,?,?);";
        SQLiteStatement statement = null;
        try {
            database.beginTransaction();
            statement = database.compileStatement(sql);
            statement.bindString(1, banner.getTitle());
            statement.bindString(2, banner.getImagen());
            statement.bindString(3, banner.getLink().getUrl());
            statement.bindString(4, banner.getLink().getType());
            statement.execute();
            statement.clearBindings();
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogIdoctus.e(TAG, "SQLException en bulkInsertCabecera", e);
        } finally {
            if (statement != null) {
                statement.close();
            }
            database.endTransaction();
        }
    }

    /**
     * Writes all five fields, so banner and its link must be non-null.
     */
    public void storeCabecera(BannerCabecera banner) {
        ContentValues values = new ContentValues();
        values.put("title", banner.getTitle());
        values.put("subtitulo", banner.getSubtitle());
        values.put("image_url", banner.getImagen());
        values.put("link_content_id", banner.getLink().getUrl());
        values.put("link_content_type", banner.getLink().getType());

        try {
            database.insertOrThrow("cabecera_modulo", null, values);
        } catch (Exception ignored) {
            values.remove("subtitulo");
            database.insert("cabecera_modulo", null, values);
        }
    }

    /**
     * Returns the banner mapped from the last row read. It returns null if the table is empty, if
     * that row fails to map, or if the query throws.
     */
    public BannerCabecera getCabecera() {
        BannerCabecera banner = null;
        Cursor cursor;
        String sql = "SELECT * FROM cabecera_modulo";
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    banner = cursorToBannerCabecera(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getCabecera", e);
        }
        return banner;
    }

    public void deleteCabecera() {
        try {
            // A null where clause deletes every row in cabecera_modulo.
            database.delete("cabecera_modulo", null, null);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en deleteCabecera", e);
        }
    }
}
