/*
 * Replaces getMedicamentById with a query that also LEFT JOINs iconos_medicamentos, maps the rows
 * with the inherited cursorToMedicament, and logs the requested id. Every other lookup comes from
 * MedicamentDataSource.
 */
package com.cymezo.core.idoctus.model.db.medicamentos;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;

public class MedicamentDataSourceVdos extends MedicamentDataSource {

    /**
     * Hides the parent's TAG with the same text. Methods inherited from the parent still log with
     * the parent's field.
     */
    protected static final String TAG = "MedicamentDataSource"; //Identificador de logs para la clase

    public MedicamentDataSourceVdos(Context context) {
        super(context);
    }



    @Override
    public Medicamento getMedicamentById(int id) {
        // Because of the icon LEFT JOIN, a medicine with several icon rows gives one row per icon.
        // Each row carries the same medicine columns. The icon columns and tiene_formafarmaceutica
        // are selected, but cursorToMedicament reads none of them.
        String query = "SELECT medicamento.id, medicamento.nombre, f.nombre as formacorta, " +
                "medicamento.codigo_nacional, medicamento.comercial, medicamento.financiado, " +
                "medicamento.laboratorio_id, " +
                "medicamento.precio_iva_incluido, medicamento.precio_iva_no_incluido, " +
                "medicamento.precio_laboratorio, " +
                "medicamento.descripcion, medicamento.tiene_alerta, " +
                "medicamento.tiene_advertencia, medicamento.pais_origen, medicamento.uso_hospitalario, tiene_formafarmaceutica, " +
                "i.icono as icono, i.tipo as tipo, i.url as url, i.texto_icono as texto_icono, i.texto_cabecera as texto_cabecera " +
                "FROM medicamento " +
                "LEFT JOIN formafarmaceutica as f ON f.id = medicamento.formafarmaceutica_id " +
                "LEFT JOIN iconos_medicamentos as i ON i.espeunic = medicamento.id " +
                "WHERE medicamento.id = " + id;
        Cursor cursor = this.database.rawQuery(query, null);
        cursor.moveToFirst();
        Medicamento medicamento = null;
        // The last row's mapping is kept; an unknown id returns null, yet the info log below is
        // still written.
        while (!cursor.isAfterLast()) {
            medicamento = cursorToMedicament(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        LogIdoctus.i(TAG, "Recuperado de base de datos el medicamento con id: " + id);
        return medicamento;
    }


}
