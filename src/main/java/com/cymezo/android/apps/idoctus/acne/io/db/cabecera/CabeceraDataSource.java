/*
 * Stores and reads the module header banner in cabecera_modulo, using the connection that open
 * gets from DatabaseManagerAcne after the constructor registers the shared AcneSQLiteHelper. The
 * two insert methods add rows, deleteCabecera empties the table, and getCabecera maps rows back to
 * a BannerCabecera with its LinkCabecera. Reads check for each column and storeCabecera falls back
 * without the subtitle, so the table may lack subtitulo. The data methods need open to have run,
 * and close should follow.
 */
package com.cymezo.android.apps.idoctus.acne.io.db.cabecera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cymezo.android.apps.idoctus.acne.io.db.AcneSQLiteHelper;
import com.cymezo.android.apps.idoctus.acne.io.db.DatabaseManagerAcne;
import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.LinkCabecera;
import com.cymezo.core.idoctus.common.LogIdoctus;

public class CabeceraDataSource {
    protected static final String TAG = CabeceraDataSource.class.getSimpleName();

    private AcneSQLiteHelper dbHelper;
    /**
     * Null until open(); the read and delete methods then fail inside their try blocks, while the
     * insert methods throw to the caller.
     */
    private SQLiteDatabase database;


    public CabeceraDataSource(Context context) {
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
     * Copies only the columns present in the row, so a table without subtitulo still maps. The
     * link object is always attached, empty when both link columns are missing. Any exception
     * returns null instead of a partial banner.
     */
    private BannerCabecera cursorToBannerCabecera(Cursor cursor) {
        BannerCabecera cabecera = new BannerCabecera();
        LinkCabecera link = new LinkCabecera();

        try {

            if(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_TITLE)!=-1){
                cabecera.setTitle(cursor.getString(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_TITLE)));
            }
            if(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_SUBTITLE)!=-1){
                cabecera.setSubtitle(cursor.getString(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_SUBTITLE)));
            }
            if(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_IMG)!=-1) {
                cabecera.setImagen(cursor.getString(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_IMG)));
            }
            if(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_LINK)!=-1) {
                link.setUrl(cursor.getString(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_LINK)));
            }
            if(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_LINK_TYPE)!=-1) {
                link.setType(cursor.getString(cursor.getColumnIndex(AcneSQLiteHelper.COLUMN_CABECERA_LINK_TYPE)));
            }
            cabecera.setLink(link);

        } catch (Exception ex) {
            return null;
        }
        return cabecera;
    }

    /**
     * Inserta elemento de la tabla Cabecera Modulo
     *
     * @param cabecera contenido a insertar en la tabla
     */
    public void bulkInsertCabecera(BannerCabecera cabecera) {
        // Inserts one row without the subtitle in its own transaction. Only SQLException is
        // caught, so a null title, image or link field (IllegalArgumentException from bindString)
        // or a null link (NullPointerException) skips the success mark; the row is rolled back and
        // the exception reaches the caller.
        SQLiteStatement l_oSQLStatementINSERT = null;
        try {
            String l_sqlINSERT = "INSERT INTO " + AcneSQLiteHelper.TABLE_CABECERA + " (" +
                    AcneSQLiteHelper.COLUMN_CABECERA_TITLE + ", " +
                    AcneSQLiteHelper.COLUMN_CABECERA_IMG + ", " +
                    AcneSQLiteHelper.COLUMN_CABECERA_LINK + ", " +
                    AcneSQLiteHelper.COLUMN_CABECERA_LINK_TYPE + ") VALUES (?,?,?,?);";

            database.beginTransaction();
            l_oSQLStatementINSERT = database.compileStatement(l_sqlINSERT);
            l_oSQLStatementINSERT.bindString(1, cabecera.getTitle());
            l_oSQLStatementINSERT.bindString(2, cabecera.getImagen());
            l_oSQLStatementINSERT.bindString(3, cabecera.getLink().getUrl());
            l_oSQLStatementINSERT.bindString(4, cabecera.getLink().getType());

            l_oSQLStatementINSERT.execute();
            l_oSQLStatementINSERT.clearBindings();

            // endTransaction in the finally block commits only when this line was reached;
            // otherwise it rolls the insert back.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogIdoctus.e(TAG, "SQLException en bulkInsertCabecera", e);
        } finally {
            database.endTransaction();
            if (l_oSQLStatementINSERT != null) {
                l_oSQLStatementINSERT.close();
            }
        }
    }

    /**
     * Inserta elemento de la tabla Cabecera Modulo
     *
     * @param cabecera contenido a insertar en la tabla
     */
    public void storeCabecera(BannerCabecera cabecera) {
        // Unlike bindString, ContentValues accepts null fields and stores them as NULL; only a
        // null banner or link throws here.
        ContentValues values = new ContentValues();
        values.put(AcneSQLiteHelper.COLUMN_CABECERA_TITLE, cabecera.getTitle());
        values.put(AcneSQLiteHelper.COLUMN_CABECERA_SUBTITLE, cabecera.getSubtitle());
        values.put(AcneSQLiteHelper.COLUMN_CABECERA_IMG, cabecera.getImagen());
        values.put(AcneSQLiteHelper.COLUMN_CABECERA_LINK, cabecera.getLink().getUrl());
        values.put(AcneSQLiteHelper.COLUMN_CABECERA_LINK_TYPE, cabecera.getLink().getType());
        //Insertamos (si estamos contentando insertar subtitulo se controlará con la excepción)
        try {
            // Any exception from insertOrThrow, not only a missing subtitulo column, triggers one
            // retry without the subtitle. That retry uses insert, which returns -1 instead of
            // throwing, so a second failure is not reported to the caller.
            database.insertOrThrow(AcneSQLiteHelper.TABLE_CABECERA, null, values);
        } catch (Exception e) {
            //lo eliminamos y probamos con los campos restantes
            values.remove(AcneSQLiteHelper.COLUMN_CABECERA_SUBTITLE);
            database.insert(AcneSQLiteHelper.TABLE_CABECERA, null, values);
        }
    }

    /**
     * Busca el elemento de la tabla Cabecera Modulo
     *
     * @return BannerCabecera
     */
    public BannerCabecera getCabecera(){
        // Walks every row and keeps the last one mapped; an empty table, or an error such as
        // calling before open, returns null.
        BannerCabecera cabecera = null;
        try {
            Cursor cursor;
            String query = "SELECT * FROM " + AcneSQLiteHelper.TABLE_CABECERA;

            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    cabecera = cursorToBannerCabecera(cursor);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }

        } catch (Exception ex) {
            LogIdoctus.e(TAG, "Error en getCabecera", ex);
        }
        return cabecera;
    }

    /**
     * Deletes every row because no where clause is given; failures are logged and not rethrown.
     */
    public void deleteCabecera(){
        try {
            database.delete(AcneSQLiteHelper.TABLE_CABECERA, null, null);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en deleteCabecera", e);
        }
    }

}
