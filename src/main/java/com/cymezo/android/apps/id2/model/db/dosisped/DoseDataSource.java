/*
 * Reads active ingredients from dosisped_pa into ActiveIngredient objects. Results are either one
 * per distinct name, or all rows sharing one cod_act value. As in the sibling data sources, the
 * constructor registers the shared helper with DatabaseManager. open() must be called before
 * either query, because both read the database field that open() sets.
 */
package com.cymezo.android.apps.id2.model.db.dosisped;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.dosisped.ActiveIngredient;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * DoseDAO
 */
public class DoseDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * Columns fetched by getAllActiveIngredientsByCodAct. cursorToActiveIngredient looks up each
     * of these by name, so dropping one here breaks that mapping for this query.
     */
    private String[] allColumns = { "id_pa", "principio_activo", "comentario1", "comentario2", "cod_act" };

    public DoseDataSource(Context context) {
        dbHelper = MySQLiteHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public List<ActiveIngredient> getAllActiveIngredients() {
        List<ActiveIngredient> activeingredients = new ArrayList<ActiveIngredient>();

        // The null column list selects every column, which gives the mapper all the names it
        // reads. Grouping by principio_activo collapses rows that share a name into one. Ordering
        // by the same column sorts the result alphabetically. Which row of a group supplies id_pa
        // and the comments is left to SQLite.
        Cursor cursor = database.query("dosisped_pa", null, null, null, "principio_activo", null, "principio_activo");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ActiveIngredient activeIngredient = cursorToActiveIngredient(cursor);
            activeingredients.add(activeIngredient);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        LogIdoctus.i("DoseDataSource", "Recuperados de base de datos todos los Principios Activos");

        return activeingredients;
    }

    /**
     * cod_act is bound as a string argument. No ORDER BY is given, so rows come back in whatever
     * order SQLite yields them.
     */
    public List<ActiveIngredient> getAllActiveIngredientsByCodAct(int cod_act) {
        List<ActiveIngredient> activeIngredients = new ArrayList<ActiveIngredient>();
        Cursor cursor = database.query("dosisped_pa", allColumns, "cod_act =? ", new String[]
        { Integer.toString(cod_act) }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ActiveIngredient activeIngredient = cursorToActiveIngredient(cursor);
            activeIngredients.add(activeIngredient);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        LogIdoctus.i("DoseDataSource", "getAllActiveIngredientsByCodAct");

        return activeIngredients;
    }

    private ActiveIngredient cursorToActiveIngredient(Cursor cursor) {

        ActiveIngredient activeIngredient = new ActiveIngredient();

        activeIngredient.setId(cursor.getInt(cursor.getColumnIndex("id_pa")));
        activeIngredient.setName(cursor.getString(cursor.getColumnIndex("principio_activo")));

        // Either comment column may be null, and each null is treated as an empty string before
        // joining. For example, "A" and null give "A", and two nulls give "" rather than
        // "nullnull".
        String comment2 = cursor.getString(cursor.getColumnIndex("comentario2"));

        if (comment2 == null) {
            comment2 = "";
        }

        String comment1 = cursor.getString(cursor.getColumnIndex("comentario1"));
        String comment = (comment1 == null ? "" : comment1) + comment2;

        activeIngredient.setComment(comment);
        activeIngredient.setCodAct(cursor.getInt(cursor.getColumnIndex("cod_act")));
        return activeIngredient;
    }
}
