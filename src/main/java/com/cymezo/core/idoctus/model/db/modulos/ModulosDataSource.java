/*
 * Writes and checks module search entries in the buscador_modulos table, linked to modules through
 * the modulos table. createOrUpdateContenidoModulo first asks getContenidoByIdModulo whether a row
 * with the same binding id, type and module name exists, and inserts only when none does; existing
 * rows are left unchanged. createReference resolves the module id by name and stores a normalized
 * upper-case search name next to the display text. All queries use the database handle inherited
 * from IdoctusDataSource.
 */
package com.cymezo.core.idoctus.model.db.modulos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.text.Normalizer;

/**
 * Clase que gestiona los datos referentes al buscador de iDoctus
 */
public class ModulosDataSource extends IdoctusDataSource {
    protected static final String TAG = "ModulosDataSource";

    public ModulosDataSource(Context context) {
        super(context);
    }

    /**
     * Inserta un nuevo contenido en la BBDD de búsqueda de idoctus
     */
    public void createOrUpdateContenidoModulo(LocalContenido localContenido, String nombreModulo) {
        // Any query error counts as not found, so a failed lookup leads to an insert attempt.
        if (!getContenidoByIdModulo(localContenido, nombreModulo)) {
            createReference(localContenido, nombreModulo);
        }
    }

    public void createReference(LocalContenido localContenido, String nombreModulo) {

        //Rellenamos el objeto
        ContentValues values = new ContentValues();
        // getIdModulo returns 0 for an unknown module name, so the row is then stored with id 0.
        values.put("id_modulo", getIdModulo(nombreModulo));
        values.put("nombre_tipo", localContenido.getNombreTipo());
        values.put("nombre_mostrar", localContenido.getDisplayText());
        // Example: "Ácido" decomposes under NFD into "A" plus a combining accent; the non-ASCII
        // accent is stripped and the result upper-cased, giving "ACIDO" for accent-insensitive
        // matching.
        values.put("nombre_buscar", Normalizer.normalize(localContenido.getDisplayText(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase());
        values.put("id_vinculante", localContenido.getIdVinculante());
        values.put("keywords", localContenido.getKeywords());
        values.put("orden", localContenido.getOrden());

        //Insertamos en la tabla..
        database.insertWithOnConflict("buscador_modulos", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    // Devuelve el id del modulo en la base de datos
    public int getIdModulo(String nombreModulo) {
        // Stays 0 when no row matches or the query throws.
        int id_modulo = 0;

        try {
            String sql = "SELECT id_modulo FROM modulos WHERE nombre = ?";

            Cursor cursor = database.rawQuery(sql, new String[]{nombreModulo});
            cursor.moveToFirst();

            if (cursor != null) {
                cursor.moveToFirst();

                // If several modules share the name, the last row read wins.
                while (!cursor.isAfterLast()) {
                    id_modulo = cursor.getInt(cursor.getColumnIndex("id_modulo"));
                    cursor.moveToNext();
                }
                // Cierra el cursor antes de retornar el id
                cursor.close();
            }

        } catch (Exception e) {
            LogIdoctus.e(TAG, "getIdModulo", e);
        }

        return id_modulo;
    }

    public boolean getContenidoByIdModulo(LocalContenido localContenido, String nombreModulo) {
        boolean existeReferencia = false;
        // id_vinculante is concatenated into the SQL text, while the type and module name are
        // bound as parameters.
        String sql = "SELECT id_vinculante FROM buscador_modulos as bm" +
                " INNER JOIN modulos as m on m.id_modulo = bm.id_modulo " +
                " WHERE id_vinculante = " + localContenido.getIdVinculante() +
                " AND nombre_tipo = ?" +
                " AND m.nombre = ?";
        try {
            Cursor cursor = database.rawQuery(sql, new String[]{localContenido.getNombreTipo(), nombreModulo});
            cursor.moveToFirst();
            int size = cursor.getCount();
            if (size > 0) {
                existeReferencia = true;
            } else {
                existeReferencia = false;
            }
            cursor.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "getContenidoByIdModulo", e);
            existeReferencia = false;
        }
        return existeReferencia;
    }
}
