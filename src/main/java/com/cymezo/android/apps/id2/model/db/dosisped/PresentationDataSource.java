/*
 * Loads two things: the presentations of one active ingredient from dosisped_presentacion, and the
 * dosing rules linked to one presentation through the dosisped_presentacion_dosis link table. Each
 * Presentation from getAllPresentations carries the id_presentacion value that
 * getDosesDataWithPresentationId filters on. Both queries read the database field, so open() must
 * run first. Each cursor row becomes an entity through a private mapper that looks columns up by
 * name.
 */
package com.cymezo.android.apps.id2.model.db.dosisped;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.dosisped.Dose;
import com.cymezo.android.apps.id2.model.entities.dosisped.Presentation;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * PresentationDAO
 */
public class PresentationDataSource {

    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;

    public PresentationDataSource(Context context) {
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
     * Rows are sorted first by the administracion text, then by ascending concentration. An id_pa
     * with no presentations gives an empty list.
     */
    public List<Presentation> getAllPresentations(int id_pa) {
        List<Presentation> presentations = new ArrayList<Presentation>();
        String[] selectionArgs = { String.valueOf(id_pa) };

        Cursor cursor = database.query("dosisped_presentacion", null, "id_pa=?", selectionArgs, null, null, "administracion, concentracion_pa");

        // Get the data cursor and move to the first row
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Presentation presentation = cursorToPresentation(cursor);
            presentations.add(presentation);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return presentations;
    }

    /**
     * The query starts from the link table, so each presentation-dose pair becomes one row, with
     * left joins pulling in the dose and presentation columns. The WHERE test uses the
     * id_presentation alias, which is dosisped_presentacion.id_presentacion. As a result, only
     * link rows whose presentation row exists can match. Rows are sorted by minimum age. The id is
     * an int, so it is appended straight into the SQL text.
     */
    public List<Dose> getDosesDataWithPresentationId(int id_presentation) {
        List<Dose> doses = new ArrayList<Dose>();

        // JOIN works
        String sql = "SELECT dosisped_presentacion.id_presentacion as id_presentation, dosisped_presentacion_dosis.id_dosis as id_doses_intermediate, dosisped_presentacion_dosis.id_presentacion as id_presentation_intermediate, dosisped_dosis.id_dosis as id_dosis, "
                + "edad_min, edad_max, peso_min, peso_max, dtd_min, dtd_max, unids_dtd, intervalo_min, intervalo_max, unids_intervalo, dosis_tramo_edad, dosis_tramo_peso, dosis_kg, "
                + "dosis_situacion_especial, situacion_especial, precaucion_uso, comentario, comentario_sin_dosificacion FROM dosisped_presentacion_dosis LEFT JOIN dosisped_dosis ON dosisped_presentacion_dosis.id_dosis = dosisped_dosis.id_dosis "
                + "LEFT JOIN dosisped_presentacion ON dosisped_presentacion_dosis.id_presentacion = dosisped_presentacion.id_presentacion WHERE id_presentation = " + id_presentation + " order by edad_min";

        Cursor cursor = database.rawQuery(sql, null);

        // Get the data cursor and move to the first row
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Dose dose = cursorToDose(cursor);
            doses.add(dose);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return doses;
    }

    private Presentation cursorToPresentation(Cursor cursor) {
        Presentation presentation = new Presentation();
        // Every column name read here exists because getAllPresentations passes a null column
        // list, which selects all columns of dosisped_presentacion.
        presentation.setIdPresentation(cursor.getInt(cursor.getColumnIndex("id_presentacion")));
        presentation.setConcentration(cursor.getFloat(cursor.getColumnIndex("concentracion_pa")));
        presentation.setConcentrationUnit(cursor.getString(cursor.getColumnIndex("unids_concentracion")));
        presentation.setVolume(cursor.getFloat(cursor.getColumnIndex("volumen")));
        presentation.setVolumeUnit(cursor.getString(cursor.getColumnIndex("unids_volumen")));
        presentation.setAdministration(cursor.getString(cursor.getColumnIndex("administracion")));
        presentation.setGotasEquiv(cursor.getInt(cursor.getColumnIndex("equiv_gotas")));
        presentation.setGotasUnit(cursor.getString(cursor.getColumnIndex("unids_gotas")));

        return presentation;
    }

    private Dose cursorToDose(Cursor cursor) {

        Dose dose = new Dose();

        // id_dosis is the dose table's column. The link table's copy is exposed separately as
        // id_doses_intermediate.
        dose.setIdDose(cursor.getInt(cursor.getColumnIndex("id_dosis")));

        // Ages and the daily-dose range are read as floats. Weights, intervals and the per-bracket
        // dose fields are read as ints.
        dose.setMinAge(cursor.getFloat(cursor.getColumnIndex("edad_min")));
        dose.setMaxAge(cursor.getFloat(cursor.getColumnIndex("edad_max")));
        dose.setMinWeight(cursor.getInt(cursor.getColumnIndex("peso_min")));
        dose.setMaxWeight(cursor.getInt(cursor.getColumnIndex("peso_max")));

        dose.setMinDtd(cursor.getFloat(cursor.getColumnIndex("dtd_min")));
        dose.setMaxDtd(cursor.getFloat(cursor.getColumnIndex("dtd_max")));
        dose.setUnitsDtd(cursor.getString(cursor.getColumnIndex("unids_dtd")));

        dose.setMinInterval(cursor.getInt(cursor.getColumnIndex("intervalo_min")));
        dose.setMaxInterval(cursor.getInt(cursor.getColumnIndex("intervalo_max")));
        dose.setUnitsInterval(cursor.getString(cursor.getColumnIndex("unids_intervalo")));

        dose.setDoseTramoAge(cursor.getInt(cursor.getColumnIndex("dosis_tramo_edad")));
        dose.setDoseTramoKg(cursor.getInt(cursor.getColumnIndex("dosis_tramo_peso")));
        dose.setDoseKg(cursor.getInt(cursor.getColumnIndex("dosis_kg")));
        dose.setSpecialSituationDose(cursor.getInt(cursor.getColumnIndex("dosis_situacion_especial")));

        dose.setSpecialSituation(cursor.getString(cursor.getColumnIndex("situacion_especial")));
        dose.setCautionUse(cursor.getString(cursor.getColumnIndex("precaucion_uso")));
        dose.setCommentary(cursor.getString(cursor.getColumnIndex("comentario")));

        // id_presentation is the alias for the presentation table's id, the same value the query
        // filtered on.
        dose.setIdPresentation(cursor.getInt(cursor.getColumnIndex("id_presentation")));
        
        // chequeamos si tiene comentarioSinDosis
        if (cursor.getColumnIndex("comentario_sin_dosificacion") != -1) {
            dose.setCommentarioSinDosis(cursor.getString(cursor.getColumnIndex("comentario_sin_dosificacion")));
        }

        return dose;
    }
}
