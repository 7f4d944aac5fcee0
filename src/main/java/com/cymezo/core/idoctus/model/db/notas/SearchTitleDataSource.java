/*
 * Looks up the display title of a search entry in the buscador table by binding id and type,
 * returning an empty string when none is found.
 */
package com.cymezo.core.idoctus.model.db.notas;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

/**
 * Clase que gestiona los datos referentes al buscador de iDoctus
 */
public class SearchTitleDataSource extends IdoctusDataSource {
    protected static final String TAG = "SearchTitleDataSource";

    public SearchTitleDataSource(Context context) {
        super(context);
    }


    public String getTitulo(int idVinculante, int tipo) {

        String titulo = "";
        // Rows are grouped by display name and ordered by orden; the first row after ordering
        // supplies the title.
        String sql = "SELECT nombre_mostrar FROM buscador WHERE id_vinculante = " + idVinculante + " AND tipo  = " + tipo + " GROUP BY nombre_mostrar ORDER BY orden";
        // For active ingredients, synonym rows are excluded with is_sinonimo=0, so a synonym is
        // not picked as the title.
        if(tipo==LocalContenido.PRINCIPIO_ACTIVO)
            sql = "SELECT nombre_mostrar FROM buscador WHERE id_vinculante = " + idVinculante + " AND tipo  = " + tipo + " AND is_sinonimo=0 " + "GROUP BY nombre_mostrar ORDER BY orden";
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // With no match, reading the empty cursor throws; the cursor is still closed,
                    // the error is logged and the empty default is returned.
                    titulo = cursor.getString(cursor.getColumnIndex("nombre_mostrar"));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getTitulo");
        }


        return titulo;
    }

}
