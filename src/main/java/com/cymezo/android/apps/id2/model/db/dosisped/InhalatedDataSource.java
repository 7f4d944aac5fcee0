/*
 * Reads every inhaled-drug row, with its name and dosing text, from the local SQLite database into
 * InhalatedDrug objects. The constructor registers the shared helper with DatabaseManager. open
 * then fetches the database from the manager into the database field, and getAllInhalatedDrugs
 * queries through that field. So open must run before the query, and close releases the database
 * through the same manager afterwards.
 */
package com.cymezo.android.apps.id2.model.db.dosisped;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.dosisped.InhalatedDrug;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * InhalatedDrugDAO over dosisped_farmacos_inhalados.
 */
public class InhalatedDataSource {

    protected static final String TAG = "InhalatedDataSource";

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    public InhalatedDataSource(Context context) {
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
     * All drugs sorted by name. A query error is logged and the rows read so far (possibly none)
     * are returned, never null.
     */
    public List<InhalatedDrug> getAllInhalatedDrugs() {
        List<InhalatedDrug> drugs = new ArrayList<InhalatedDrug>();
        try {
            // If open was never called, database is null here; the resulting exception is caught
            // below, logged, and an empty list is returned.
            Cursor cursor = database.rawQuery("SELECT farmaco, texto FROM dosisped_farmacos_inhalados ORDER BY farmaco", null);
            if (cursor != null) {
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop body never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    InhalatedDrug drug = new InhalatedDrug();
                    // Columns are looked up by name on each row, so the order of farmaco and texto
                    // in the SELECT does not matter.
                    drug.setDrug(cursor.getString(cursor.getColumnIndex("farmaco")));
                    drug.setText(cursor.getString(cursor.getColumnIndex("texto")));
                    drugs.add(drug);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getAllInhalatedDrugs", e);
        }
        return drugs;
    }
}
