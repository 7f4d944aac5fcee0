/*
 * Reads and writes the vaccines home data: a navigation index and a header banner. The constructor
 * shares the singleton helper with DatabaseManagerVacunas. open must be called before any query,
 * because every method uses the database field it sets, and close hands the connection back to the
 * manager. Cursor helpers map rows to NavHome and BannerCabecera, copying only the columns the
 * cursor has. There are two ways to write a banner: a transactional prepared insert and a
 * ContentValues insert.
 */
package com.cymezo.android.apps.idoctus.vacunas.io.db.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cymezo.android.apps.idoctus.vacunas.io.db.DatabaseManagerVacunas;
import com.cymezo.android.apps.idoctus.vacunas.io.db.VacunasSQLiteHelper;
import com.cymezo.android.apps.idoctus.covid.io.model.BannerCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.LinkCabecera;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DBUtils;

import java.util.ArrayList;

public class HomeVacunasDataSource {

    protected static final String TAG = "HomeVacunasDataSource";

    private Context mcontext;
    private VacunasSQLiteHelper dbHelper;

    private SQLiteDatabase database;

    public HomeVacunasDataSource(Context context) {
        this.dbHelper = VacunasSQLiteHelper.getInstance(context);
        // Only the first helper passed ever reaches the manager. Here it is always the same
        // singleton.
        DatabaseManagerVacunas.initializeInstance(this.dbHelper);
        this.mcontext = context;
    }

    public void open() throws SQLException {
        // This must run before any other method here. Otherwise database stays null and every
        // query fails.
        database = DatabaseManagerVacunas.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManagerVacunas.getInstance().closeDatabase();
    }

    /**
     * The titulo_contenido and orden_contenido columns are not read. Any exception makes this
     * return null, and getMenuHome adds that null to its list unchanged.
     */
    private NavHome cursorToNavHome(Cursor cursor) {
        NavHome navHome = new NavHome();
        int index;
        try {
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_INDICE_TITULO)) != -1) {
                navHome.setTitulo(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_INDICE_ORDEN)) != -1) {
                navHome.setOrden(cursor.getInt(index));
            }
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_INDICE_TIPO_CONTENIDO)) != -1) {
                navHome.setTipoContenido(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_INDICE_ID_CONTENIDO)) != -1) {
                navHome.setIdContenido(cursor.getString(index));
            }
        } catch (Exception e) {
            return null;
        }
        return navHome;
    }

    public ArrayList<NavHome> getMenuHome() {
        ArrayList<NavHome> menuHome = new ArrayList<NavHome>();
        try {
            // GROUP BY id_nivel_2 keeps one row per section, and ORDER BY nivel_2_orden sorts the
            // sections. For example, five content rows spread over two sections give two menu
            // entries. SQLite picks which row of each group fills the other columns.
            String sql = "SELECT * FROM " + VacunasSQLiteHelper.TABLE_INDICE_NAVEGACION + " GROUP BY " + VacunasSQLiteHelper.COLUMN_INDICE_NIVEL
                    + " ORDER BY " + VacunasSQLiteHelper.COLUMN_INDICE_ORDEN;
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                // On an empty result the cursor is already after the last row, so the loop is
                // skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    menuHome.add(cursorToNavHome(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // The error is only logged, and the entries collected before the failure are still
            // returned.
            LogIdoctus.e(TAG, "Error en getMenuHome", e);
        }
        return menuHome;
    }

    /**
     * A LinkCabecera is always attached, even when neither link column is present, so getLink is
     * never null on a banner built here.
     */
    private BannerCabecera cursorToBannerCabecera(Cursor cursor) {
        BannerCabecera cabecera = new BannerCabecera();
        LinkCabecera linkCabecera = new LinkCabecera();
        int index = -1;
        try {
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_CABECERA_TITLE)) != -1) {
                cabecera.setTitle(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_CABECERA_IMG)) != -1) {
                cabecera.setImagen(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_CABECERA_LINK)) != -1) {
                linkCabecera.setUrl(cursor.getString(index));
            }
            if ((index = cursor.getColumnIndex(VacunasSQLiteHelper.COLUMN_CABECERA_LINK_TYPE)) != -1) {
                linkCabecera.setType(cursor.getString(index));
            }
            cabecera.setLink(linkCabecera);
        } catch (Exception e) {
            return null;
        }
        return cabecera;
    }

    /**
     * Inserts one banner inside a transaction, with posFecha stepping through bind positions 1 to
     * 4 in column order. The title, image, link, url and type must all be non-null, because
     * bindString rejects null and getLink is dereferenced.
     */
    public void bulkInsertCabecera(BannerCabecera cabecera){
        int posFecha = 1;
        SQLiteStatement statement = null;
        try {
            String sql = "INSERT INTO " + VacunasSQLiteHelper.TABLE_CABECERA + " (" + VacunasSQLiteHelper.COLUMN_CABECERA_TITLE +
                            ", " + VacunasSQLiteHelper.COLUMN_CABECERA_IMG + ", " + VacunasSQLiteHelper.COLUMN_CABECERA_LINK +
                            ", " + VacunasSQLiteHelper.COLUMN_CABECERA_LINK_TYPE + ") VALUES (?,?,?,?);";
            database.beginTransaction();
            statement = database.compileStatement(sql);
            statement.bindString(posFecha++, cabecera.getTitle());
            statement.bindString(posFecha++, cabecera.getImagen());
            statement.bindString(posFecha++, cabecera.getLink().getUrl());
            statement.bindString(posFecha++, cabecera.getLink().getType());
            statement.execute();
            statement.clearBindings();
            // Without this mark, the endTransaction call in finally rolls the insert back.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            LogIdoctus.e(TAG, "SQLException en bulkInsertCabecera", e);
        } finally {
            if (statement != null) {
                statement.close();
            }
            // This runs on every path, so the transaction begun above is always closed, including
            // after a logged SQLException.
            database.endTransaction();
        }
    }

    /**
     * Unlike bulkInsertCabecera, this accepts a banner without a link by leaving both link columns
     * out. It runs without an explicit transaction.
     */
    public void storeCabecera(BannerCabecera cabecera) {
        ContentValues values = new ContentValues();
        values.put(VacunasSQLiteHelper.COLUMN_CABECERA_TITLE, cabecera.getTitle());
        values.put(VacunasSQLiteHelper.COLUMN_CABECERA_IMG, cabecera.getImagen());
        if(cabecera.getLink() != null){
            values.put(VacunasSQLiteHelper.COLUMN_CABECERA_LINK, cabecera.getLink().getUrl());
            values.put(VacunasSQLiteHelper.COLUMN_CABECERA_LINK_TYPE, cabecera.getLink().getType());
        }
        // Existing rows are kept, so repeated stores add rows rather than replace them.
        database.insert(VacunasSQLiteHelper.TABLE_CABECERA, null, values);
        LogIdoctus.d(TAG, "guardada cabecera");
    }

    public BannerCabecera getCabecera() {
        BannerCabecera cabecera = null;
        try {
            String sql = "SELECT * FROM " + VacunasSQLiteHelper.TABLE_CABECERA;
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Each row overwrites the previous result. With three rows, the one read last is
                // returned, and with no rows the result stays null.
                while (!cursor.isAfterLast()) {
                    cabecera = cursorToBannerCabecera(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getCabecera", e);
        }
        return cabecera;
    }

    public void deleteCabecera() {
        try {
            // A null where clause removes every row in the banner table.
            database.delete(VacunasSQLiteHelper.TABLE_CABECERA, null, null);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en deleteCabecera", e);
        }
    }

    public void executeQueriesFromFile(String fileFolder) throws Exception{
        // The open database and the folder are handed to DBUtils. Any exception propagates to the
        // caller.
        DBUtils.executeQueriesFromFile(fileFolder, database);
    }

}
