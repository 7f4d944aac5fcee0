/*
 * Stores and reads sponsor records in the local "patrocinador" table, keyed by the sponsor's name
 * held in the id column. savePatrocinador replaces the row for a name, getPatrocinadorByNombre
 * turns matching rows back into ItemLoginPatrocinador objects through cursorToPatrocinador, and
 * deleteAllPatrocinadores empties the table. Every method works on the database handle inherited
 * from IdoctusLocalDataSource.
 */
package com.cymezo.core.idoctus.model.db.patrocinadores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.user.ItemLoginPatrocinador;

public class PatrocinadoresDataSource extends IdoctusLocalDataSource {
    private static final String TAG = "PatrocinadoresDataSource";
    public PatrocinadoresDataSource(Context context) {
        super(context);
    }

    /**
     * Returns true once the delete and insert calls finish without throwing. Any exception is
     * logged with the logo URL and gives false.
     */
    public boolean savePatrocinador(ItemLoginPatrocinador patrocinador) {
        LogIdoctus.d(TAG, "Descargando la imagen alojada en: " + patrocinador.getUrlLogotipo2());
        try {
            ContentValues values = new ContentValues();
            values.put("link_pagina_inicio", patrocinador.getLinkPaginaInicio());
            values.put("id", patrocinador.getNombre());
            values.put("texto", patrocinador.getTexto2());
            values.put("url_logotipo", patrocinador.getUrlLogotipo2());
            values.put("image_b64", patrocinador.getB64Data());
            // Removes any earlier row with the same name first, so saving a name twice replaces
            // the old row instead of adding a second one.
            database.delete("patrocinador", "id = ?", new String[]{patrocinador.getNombre()});
            database.insertWithOnConflict("patrocinador", null, values, SQLiteDatabase.CONFLICT_FAIL);
            LogIdoctus.d(TAG, "Guardado el patrocinador (" + patrocinador.getUrlLogotipo2() + ")");
            return true;
        } catch (Exception ex) {
            LogIdoctus.e(TAG, "Error al intentar guardar la imagen de la docalert" +
                    " alojada en: " + patrocinador.getUrlLogotipo2());
            return false;
        }
    }

    /**
     * Returns null when no row matches or the query throws. If several rows match, each is mapped
     * in turn and the last one is returned.
     */
    public ItemLoginPatrocinador getPatrocinadorByNombre(String id) {
        ItemLoginPatrocinador imagen = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM patrocinador WHERE id = ?", new String[]{id});
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                imagen = cursorToPatrocinador(cursor);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } catch (Exception ex) {
            LogIdoctus.e(TAG, "No hay imagen",ex);
            if (cursor != null) {
                cursor.close();
            }
        }
        return imagen;
    }

    /**
     * Passing a null where clause deletes every row in the table.
     */
    public void deleteAllPatrocinadores() {
        database.delete("patrocinador", null, null);
    }

    /**
     * Looks up each column by name, mirroring the columns savePatrocinador writes, so the id
     * column goes back into nombre.
     */
    private ItemLoginPatrocinador cursorToPatrocinador(Cursor cursor) {
        ItemLoginPatrocinador patrocinador = new ItemLoginPatrocinador();
        patrocinador.setNombre(cursor.getString(cursor.getColumnIndex("id")));
        patrocinador.setLinkPaginaInicio(cursor.getString(cursor.getColumnIndex("link_pagina_inicio")));
        patrocinador.setTexto2(cursor.getString(cursor.getColumnIndex("texto")));
        patrocinador.setUrlLogotipo2(cursor.getString(cursor.getColumnIndex("url_logotipo")));
        patrocinador.setB64Data(cursor.getString(cursor.getColumnIndex("image_b64")));
        return patrocinador;
    }
}
