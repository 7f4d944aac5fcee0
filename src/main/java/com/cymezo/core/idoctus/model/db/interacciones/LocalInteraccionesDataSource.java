package com.cymezo.core.idoctus.model.db.interacciones;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccion;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;

import java.util.ArrayList;
import java.util.List;

/**
 * Maneja las interacciones guardadas en la base de datos local.
 */
public class LocalInteraccionesDataSource extends IdoctusLocalDataSource {

    protected static final String TAG = "LocalInteraccionesDataSource";
    /**
     * Projection used only for counting. A single column is enough because only getCount is read.
     */
    private String[] subSelectResultado = {
            "interaccion"
    };

    public LocalInteraccionesDataSource(Context context) {
        super(context);
    }

    /**
     * Maps a local_interacciones row. The is_medicamento column becomes tipoVinculante, and
     * id_combi becomes idCombiPAs.
     */
    private LocalInteraccion cursorToLocalStored(Cursor cursor) {
        LocalInteraccion interaccion = new LocalInteraccion();
        interaccion.setId(cursor.getInt(cursor.getColumnIndex("id")));
        interaccion.setIdVinculante(cursor.getInt(cursor.getColumnIndex("id_vinculante")));
        interaccion.setIdPa(cursor.getInt(cursor.getColumnIndex("id_pa")));
        interaccion.setIdMedicamento(cursor.getInt(cursor.getColumnIndex("id_medicamento")));
        interaccion.setIdCombiPAs(cursor.getInt(cursor.getColumnIndex("id_combi")));
        interaccion.setTipoVinculante(cursor.getInt(cursor.getColumnIndex("is_medicamento")));

        interaccion.setTexto(cursor.getString(cursor.getColumnIndex("texto")));
        interaccion.setSubTexto(cursor.getString(cursor.getColumnIndex("subtexto")));
        interaccion.setTieneAdvertencia(cursor.getInt(cursor.getColumnIndex("tiene_advertencia")));
        interaccion.setAdvertencia(cursor.getString(cursor.getColumnIndex("advertencia")));
        return interaccion;
    }

    private LocalInteraccionResultado cursorToLocalInterraccionResultado(Cursor cursor) {
        LocalInteraccionResultado resultado = new LocalInteraccionResultado();
        resultado.setInteraccion(cursor.getInt(cursor.getColumnIndex("interaccion")));
        resultado.setSeveridad(cursor.getInt(cursor.getColumnIndex("severidad")));
        resultado.setTexto1(cursor.getString(cursor.getColumnIndex("texto1")));
        resultado.setSubtexto1(cursor.getString(cursor.getColumnIndex("subtexto1")));
        resultado.setTexto2(cursor.getString(cursor.getColumnIndex("texto2")));
        resultado.setSubtexto2(cursor.getString(cursor.getColumnIndex("subtexto2")));
        resultado.setId_vinculante(cursor.getInt(cursor.getColumnIndex("id_vinculante")));
        return resultado;
    }

    /**
     * Obtiene los datos de la interaccion que están en la tabla local_interacciones.
     *
     * @return Una lista de objetos LocalInteraccion con los datos necesarios para mostrar los datos de la interaccion.
     */
    public List<LocalInteraccion> getLocalInteracciones() {
        List<LocalInteraccion> localInteracciones = new ArrayList<LocalInteraccion>();
        // Leaves out rows whose is_medicamento is -1 or lower. getLocalInteraccionesExcludeIdPa
        // and getLocalInteraccionesExcludeIdMed, by contrast, read only types 0 and -1.
        String query = "is_medicamento >-1 ";
        Cursor cursor = database.query("local_interacciones", null, query, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalInteraccion interaccion = cursorToLocalStored(cursor);
                localInteracciones.add(interaccion);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return localInteracciones;
    }

    /**
     * Obtiene la interaccion por el id del elemento vinculante al que hace referencia.
     *
     * @param id_interaccion Id del elemento vinculante al que hace referencia.
     * @param is_medicamento Indica el tipo del elemento vinculante.
     * @return Un objeto LocalInteraccion con los datos.
     */
    public LocalInteraccion getLocalInteraccion(int id_interaccion, int is_medicamento) {
        LocalInteraccion interaccion = null;
        // Both numbers are written as quoted literals. If several rows match, the last one read is
        // returned. It is null when none match.
        String sql_query = "SELECT * FROM local_interacciones WHERE id_vinculante = '" + id_interaccion + "' " +
                "AND is_medicamento = '" + is_medicamento + "'";
        Cursor cursor = database.rawQuery(sql_query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                interaccion = cursorToLocalStored(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return interaccion;
    }

    /**
     * Obtiene las interacciones guardadas cuyo id de principio activo no es el pasado por parametros.
     *
     * @param idPa Id del principio activo.
     * @return Una lista de objetos LocalInteraccion.
     */
    public ArrayList<LocalInteraccion> getLocalInteraccionesExcludeIdPa(int idPa) {
        ArrayList<LocalInteraccion> interacciones = new ArrayList<LocalInteraccion>();

        String table = "local_interacciones";
        // Only rows of type 0 or -1 are read. A row whose id_pa is NULL is also left out, because
        // != against NULL is never true in SQL.
        String whereClause = "is_medicamento IN (0, -1) AND id_pa != ?";
        String[] whereArgs = {
                Integer.toString(idPa)
        };

        Cursor cursor = database.query(table, null, whereClause, whereArgs, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalInteraccion interaccion = cursorToLocalStored(cursor);
                interacciones.add(interaccion);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return interacciones;
    }

    /**
     * Obtiene las interacciones guardadas cuyo id de medicamento no es el pasado por parametros.
     *
     * @param idMedicamento Id del medicamento.
     * @return Una lista de objetos LocalInteraccion.
     */
    public ArrayList<LocalInteraccion> getLocalInteraccionesExcludeIdMed(int idMedicamento) {

        ArrayList<LocalInteraccion> interacciones = new ArrayList<LocalInteraccion>();

        String table = "local_interacciones";
        // Same rule as getLocalInteraccionesExcludeIdPa, applied to id_medicamento instead of
        // id_pa.
        String whereClause = "is_medicamento IN (0, -1) AND id_medicamento != ?";
        String[] whereArgs = {
                Integer.toString(idMedicamento)
        };

        Cursor cursor = database.query(table, null, whereClause, whereArgs, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalInteraccion interaccion = cursorToLocalStored(cursor);
                interacciones.add(interaccion);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return interacciones;
    }

    /**
     * Introduce una interacci&oacute;n en la tabla local_interacciones.
     *
     * @param interaccion Objeto LocalInteraccion que contiene la interacci&oacute;n.
     */
    public void storeLocalInteraccion(LocalInteraccion interaccion) {
        ContentValues valuesToStore = new ContentValues();
        valuesToStore.put("id_vinculante", interaccion.getIdVinculante());
        valuesToStore.put("id_pa", interaccion.getIdPa());
        valuesToStore.put("id_medicamento", interaccion.getIdMedicamento());
        valuesToStore.put("id_combi", interaccion.getIdCombiPAs());
        valuesToStore.put("is_medicamento", interaccion.getTipoVinculante());
        valuesToStore.put("texto", interaccion.getTexto());
        valuesToStore.put("subtexto", interaccion.getSubTexto());
        valuesToStore.put("tiene_advertencia", interaccion.getTieneAdvertencia());
        valuesToStore.put("advertencia", interaccion.getAdvertencia());
        // interaccion.getId() is not stored, so the row's id comes from the table rather than from
        // the object.
        database.insert("local_interacciones", null, valuesToStore);
    }

    /**
     * Obtiene los datos de la interaccion que están en la tabla local_interacciones_resultado.
     *
     * @return Una lista de objetos LocalInteraccionResultado ordenada por severidad descendente.
     */
    public List<LocalInteraccionResultado> getInteraccionesResultado() {
        List<LocalInteraccionResultado> interaccionResultados = new ArrayList<LocalInteraccionResultado>();
        // Most severe first. Rows with equal severity have no fixed order.
        Cursor cursor = database.query("local_interacciones_resultado", null, null, null, null, null, "severidad DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalInteraccionResultado localInteraccionResultado = cursorToLocalInterraccionResultado(cursor);
                interaccionResultados.add(localInteraccionResultado);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return interaccionResultados;
    }

    /**
     * Obtiene el n&uacute;mero de interacciones resultado guardadas.
     *
     * @return El tama&ntilde;o de las interacciones resultado
     */
    public int getCountInteraccionesResultado() {
        int size = 0;
        Cursor cursor = database.query("local_interacciones_resultado", subSelectResultado, null, null, null, null, null);
        if (cursor != null) {
            size = cursor.getCount();
            cursor.close();
        }
        return size;
    }

    /**
     * Introduce una interacci&oacute;n resultado en la tabla local_interacciones_resultado.
     *
     * @param interaccionResultado Objeto LocalInteraccionResultado que contiene la interacci&oacute;n resultado.
     */

    public void storeInteraccionesResultado(LocalInteraccionResultado interaccionResultado) {
        ContentValues valuesToStore = new ContentValues();
        valuesToStore.put("interaccion", interaccionResultado.getInteraccion());
        valuesToStore.put("severidad", interaccionResultado.getSeveridad());
        valuesToStore.put("texto1", interaccionResultado.getTexto1());
        valuesToStore.put("subtexto1", interaccionResultado.getSubtexto1());
        valuesToStore.put("texto2", interaccionResultado.getTexto2());
        valuesToStore.put("subtexto2", interaccionResultado.getSubtexto2());
        valuesToStore.put("id_vinculante", interaccionResultado.getId_vinculante());
        database.insert("local_interacciones_resultado", null, valuesToStore);
    }

    /**
     * Inicializa la base de datos local vaciando las tablas de interacciones y de interacciones resultado.
     */
    public void inicializarLocal() {
        // The two deletes are separate statements with no transaction. If the second one fails,
        // the first one stays done.
        database.delete("local_interacciones_resultado", null, null);
        database.delete("local_interacciones", null, null);
    }

    /**
     * Borra todos los datos guardados en la base de datos local.
     */
    public void resetTotal() {
        // Besides the interaction tables, this also clears search history, notes and favourites.
        database.delete("local_interacciones_resultado", null, null);
        database.delete("local_interacciones", null, null);
        database.delete("local_search", null, null);
        database.delete("mis_notas", null, null);
        database.delete("mis_favoritos", null, null);
    }

    /**
     * Elimina la interaccion de la tabla local_interacciones.
     *
     * @param texto_vinculante Texto del principio activo o de la combinación de principios activos a la que se hace referencia.
     */
    public void removeLocalInteracciones(String texto_vinculante) {
        // Exact match on texto. Every row with that text is removed, not just one.
        database.delete("local_interacciones", "texto = ? ", new String[]{texto_vinculante});
    }


    /**
     * Elimina la interacción resultado de la tabla local_interacciones_resultado.
     *
     * @param texto_vinculante Texto del principio activo o de la combinación de principios activos a la que se hace referencia.
     */
    public void removeLocalInteraccionesResultado(String texto_vinculante) {
        String[] whereArgs = {
                texto_vinculante,
                texto_vinculante
        };
        // A result is removed when the text appears on either side of the pair, in texto1 or in
        // texto2.
        database.delete("local_interacciones_resultado", "texto1 = ? OR texto2 = ? ", whereArgs);
    }
}
