/*
 * Stores the user's notes in the local mis_notas table, each note tied to a content id and content
 * type. Notes are written one at a time with conflicts ignored, or as a list inside a single
 * transaction; they are updated or deleted by id-and-type pair and read back sorted by title.
 * Every read goes through cursorToNote, which fills only the columns present in the cursor. Read
 * methods log failures and return whatever was collected, an empty list, or null.
 */
package com.cymezo.core.idoctus.model.db.notas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.notas.Nota;

import java.util.ArrayList;
import java.util.List;

public class NotasDataSource extends IdoctusLocalDataSource {

    private static final String TAG = "NotasDataSource";

    public NotasDataSource(Context context) {
        super(context);
    }

    @Override
    public NotasDataSource getInstance(Context ctx) {
        // Returns a new instance on every call rather than a shared one.
        return new NotasDataSource(ctx);
    }


    public void bulkInsertNotes(List<Nota> notes) {
        SQLiteStatement statement = null;
        try {
            String sql = "INSERT INTO mis_notas ("
                    + "contenido_id, "
                    + "contenido_type, "
                    + "titulo, "
                    + "contenido, "
                    + "timestamp) VALUES (?,?,?,?,?);";
            database.beginTransaction();
            // One compiled statement is reused for every note, so the SQL is parsed once per
            // batch.
            statement = database.compileStatement(sql);

            for (Nota nota : notes) {
                statement.bindLong(1, nota.getId_contenido());
                statement.bindString(2, nota.getTipoContenido());
                statement.bindString(3, nota.getTitulo());
                statement.bindString(4, nota.getContenido());
                statement.bindLong(5, nota.getTimestamp());
                statement.execute();
                // Resets the bindings before the next note reuses the statement.
                statement.clearBindings();
            }

            database.setTransactionSuccessful();

        } catch (SQLException e) {
            LogIdoctus.e(TAG, "SQLException en bulkInsertNotes", e);
        } finally {
            // Runs even after an error; because setTransactionSuccessful was then not reached,
            // every insert of the batch is rolled back, not just the failing one.
            database.endTransaction();
            if (statement != null) {
                statement.close();
            }
        }

    }

    public boolean createNote(Nota nota) {
        try {
            ContentValues values = new ContentValues();

            values.put("contenido_id", nota.getId_contenido());
            values.put("contenido_type", nota.getTipoContenido());
            values.put("titulo", nota.getTitulo());
            values.put("contenido", nota.getContenido());
            values.put("timestamp", nota.getTimestamp());


            // With CONFLICT_IGNORE a row breaking a table constraint is skipped and -1 is
            // returned, so createNote reports false.
            long id = database.insertWithOnConflict("mis_notas", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id != -1) {
                return true;
            }
            LogIdoctus.i(TAG, "Nota NO insertado en base de datos");
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en notas", e);
        }
        return false;
    }

    public List<Nota> getAllNotes() {
        List<Nota> notes = new ArrayList<Nota>();
        String[] selectionArgs = {"1"};

        try {
            // Null columns select every column of mis_notas, ordered by title.
            Cursor cursor = database.query("mis_notas", null, null, null, null, null, "titulo ASC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Nota n = cursorToNote(cursor);
                notes.add(n);
                cursor.moveToNext();
            }
            // Hay que asegurarse de cerrar el cursor
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en notas", e);
        }
        return notes;
    }


    private Nota cursorToNote(Cursor cursor) {
        Nota nota = new Nota();
        try {
            // Each column is read only if the cursor has it, so a query returning fewer columns
            // leaves those fields unset.
            if (cursor.getColumnIndex("id") != -1){
                nota.setId(cursor.getInt(cursor.getColumnIndex("id")));
            }
            if (cursor.getColumnIndex("contenido_id") != -1){
                nota.setId_contenido(cursor.getInt(cursor.getColumnIndex("contenido_id")));
            }
            if (cursor.getColumnIndex("contenido_type") != -1){
                nota.setTipoContenido(cursor.getString(cursor.getColumnIndex("contenido_type")));
            }
            if (cursor.getColumnIndex("titulo") != -1){
                nota.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
            }
            if (cursor.getColumnIndex("contenido") != -1){
                nota.setContenido(cursor.getString(cursor.getColumnIndex("contenido")));
            }
            if (cursor.getColumnIndex("timestamp") != -1){
                nota.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            }

        } catch (Exception e) {
            // Any read error drops the partial note; the list readers add this null to their
            // result as is.
            return null;
        }
        return nota;
    }

    public void deleteNota(int idContenido, String tipoContenido) {
        // idContenido is concatenated into the clause and only the type is bound; every note with
        // that id and type pair is removed.
        String where = "contenido_id = " + idContenido + " AND " +
                "contenido_type = ?";
        String[] whereArgs = {tipoContenido};
        database.delete("mis_notas", where, whereArgs);
    }

    public void deleteAllNotas(){
        try {
            database.delete("mis_notas",null, null);
        } catch (Exception e) {
            LogIdoctus.e(TAG,"Error en deleteAllNotas",e);
        }
    }

    public void updateNota(int idContenido, String tipoContenido, String contenido) {

        String where = "contenido_id = " + idContenido + " AND " +
                "contenido_type = ?";
        String[] whereArgs = {tipoContenido};

        try {
            ContentValues values = new ContentValues();

            // Only the content and the timestamp change, the timestamp becoming the current time
            // in milliseconds.
            values.put("timestamp", System.currentTimeMillis());
            values.put("contenido", contenido);

            database.update("mis_notas", values, where, whereArgs);

        } catch (Exception e) {
            LogIdoctus.e(TAG,"Error en updateNota",e);
        }
    }

    /**
     * Same read loop as getAllNotes, filtered to one content type.
     */
    public List<Nota> getNoteByType(String tipoContenido) {

        List<Nota> notas = new ArrayList<Nota>();

        String where = "contenido_type =?" ;
        String[] whereArgs = {tipoContenido};
        try {

            Cursor cursor = database.query("mis_notas", null, where, whereArgs, null, null, "titulo ASC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Nota n = cursorToNote(cursor);
                notas.add(n);
                cursor.moveToNext();
            }
            // Hay que asegurarse de cerrar el cursor
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG,"Error en getNoteByType",e);
        }

        return notas;

    }

    public List<Nota> getNoteByTypes(String tipoContenido, String tipoContenido2) {

        List<Nota> notas = new ArrayList<Nota>();

        // A note matches if it has either type; passing the same type twice behaves like
        // getNoteByType.
        String where = "contenido_type =? OR " + "contenido_type =?" ;
        String[] whereArgs = {tipoContenido, tipoContenido2};
        try {

            Cursor cursor = database.query("mis_notas", null, where, whereArgs, null, null, "titulo ASC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Nota n = cursorToNote(cursor);
                notas.add(n);
                cursor.moveToNext();
            }
            // Hay que asegurarse de cerrar el cursor
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG,"Error en getNoteByTypes",e);
        }

        return notas;

    }

    public List<Nota> getNoteByTypesMedPaCombi() {

        List<Nota> notas = new ArrayList<Nota>();

        String where = "contenido_type =? OR " + "contenido_type =? OR " + "contenido_type =?" ;
        // A fixed set of three type strings is queried together.
        String[] whereArgs = {"medicamento", "pa", "combinacion"};
        try {

            Cursor cursor = database.query("mis_notas", null, where, whereArgs, null, null, "titulo ASC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Nota n = cursorToNote(cursor);
                notas.add(n);
                cursor.moveToNext();
            }
            // Hay que asegurarse de cerrar el cursor
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG,"Error en getNoteByTypesMedPaCombi",e);
        }

        return notas;

    }

    public Nota getNoteByTipoId(String tipo, long id) {

        Nota nota = new Nota();
        String where = "contenido_id =? AND " + "contenido_type =?" ;
        // Unlike deleteNota and updateNota, the id here is bound as a string parameter.
        String[] whereArgs = {String.valueOf(id), tipo};
        try {

            Cursor cursor = database.query("mis_notas", null, where, whereArgs, null, null, null);

            // RECOGE LA NOTA
            cursor.moveToFirst();
            // Only the first matching row is read; with no match, reading the empty cursor throws
            // inside cursorToNote, which then returns null.
            nota = cursorToNote(cursor);

            // Hay que asegurarse de cerrar el cursor
            cursor.close();
            return nota;

        } catch (Exception e) {
            LogIdoctus.e(TAG,"getNoteByTipoId",e);
            // Query failures also give null, so callers cannot tell a missing note from an error.
            return null;
        }
    }
}
