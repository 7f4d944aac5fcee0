/*
 * Reads drug-interaction rows from the interaccionprincipioactivo table and turns each row into an
 * InteraccionPrincipioActivo. Every public query builds its SQL text, walks the cursor from first
 * row to last, maps each row with one of two private mappers, then closes the cursor and returns
 * the list. The queries by pair and by interaction id also build an HTML description column from
 * the texto table. The query over a list of active ingredients uses the second mapper, which
 * reorders the two ingredient ids in each row to follow the caller's list.
 */
package com.cymezo.core.idoctus.model.db.interacciones;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.interacciones.InteraccionPrincipioActivo;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;

import java.util.ArrayList;

public class InteraccionesDataSource extends IdoctusDataSource {

    protected static final String TAG = "InteraccionesDataSource";

    public InteraccionesDataSource(Context context) {
        super(context);
    }

    /**
     * Copies the row's columns one to one, keeping the pa_id1 and pa_id order that the table
     * stores.
     */
    private InteraccionPrincipioActivo cursorToInteraccionPrincipioActivo(Cursor cursor) {
        InteraccionPrincipioActivo interaccion = new InteraccionPrincipioActivo();
        interaccion.setId(cursor.getInt(cursor.getColumnIndex("interaccion")));
        interaccion.setPaId1(cursor.getInt(cursor.getColumnIndex("pa_id1")));
        interaccion.setPaNombre1(cursor.getString(cursor.getColumnIndex("pa_nombre1")));
        interaccion.setPaId(cursor.getInt(cursor.getColumnIndex("pa_id")));
        interaccion.setPaNombre(cursor.getString(cursor.getColumnIndex("pa_nombre")));
        interaccion.setSeveridad(cursor.getInt(cursor.getColumnIndex("severidad")));
        interaccion.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        // getColumnIndex returns -1 when the query did not select the column, so results from the
        // two getAll queries, which omit descripcion, keep the entity's default description.
        if (cursor.getColumnIndex("descripcion") != -1) {
            interaccion.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
        }
        return interaccion;
    }

    /**
     * Like the mapper above, but it may swap the two ingredients so that, of the ids in the row,
     * the one found earlier in paIds ends up in pa_id and the other in pa_id1.
     */
    private InteraccionPrincipioActivo cursorToInteraccionPrincipioActivo(Cursor cursor, ArrayList<Integer> paIds) {

        boolean desordenado = false;

        int pa_id1 = cursor.getInt(cursor.getColumnIndex("pa_id1"));
        String pa_nombre1 = cursor.getString(cursor.getColumnIndex("pa_nombre1"));
        int pa_id = cursor.getInt(cursor.getColumnIndex("pa_id"));
        String pa_nombre = cursor.getString(cursor.getColumnIndex("pa_nombre"));

        // Scans paIds in caller order and stops at the first match with either id, so only the
        // earliest listed ingredient of the row decides the order; Integer elements are unboxed
        // for the comparison with int.
        for (int i = 0; i < paIds.size(); i++) {
            if (paIds.get(i) == pa_id1) {
                desordenado = true;
                break;
            } else if (paIds.get(i) == pa_id) {
                break;
            }
        }

        // Example: paIds [5, 9] and a row with pa_id1=5 and pa_id=9: 5 matches pa_id1 first, so
        // after the swap pa_id1=9 and pa_id=5. A row with pa_id1=9 and pa_id=5 stops on pa_id, is
        // not swapped and gives the same result.
        if (desordenado) {
            int tmp_id = pa_id1;
            pa_id1 = pa_id;
            pa_id = tmp_id;

            String tmp_nombre = pa_nombre1;
            pa_nombre1 = pa_nombre;
            pa_nombre = tmp_nombre;
        }

        InteraccionPrincipioActivo interaccion = new InteraccionPrincipioActivo();
        interaccion.setId(cursor.getInt(cursor.getColumnIndex("interaccion")));
        interaccion.setPaId1(pa_id1);
        interaccion.setPaNombre1(pa_nombre1);
        interaccion.setPaId(pa_id);
        interaccion.setPaNombre(pa_nombre);
        interaccion.setSeveridad(cursor.getInt(cursor.getColumnIndex("severidad")));
        interaccion.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        if (cursor.getColumnIndex("descripcion") != -1) {
            interaccion.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
        }
        return interaccion;
    }

    /**
     * Finds the interactions between two ingredients in either stored order, with pa1_id as pa_id1
     * or as pa_id. SQL evaluates AND before OR, so the WHERE clause reads as two complete pairs.
     */
    public ArrayList<InteraccionPrincipioActivo> getInteraccionPrincipioActivo(int pa1_id, int pa2_id) {

        ArrayList<InteraccionPrincipioActivo> interacciones = new ArrayList<InteraccionPrincipioActivo>();
        // The descripcion column joins labelled sections for EFECTO, IMPORTANCIA, MECANISMO,
        // EVIDENCIAS and REFERENCIAS. Each non-null column adds its label, the text looked up in
        // texto and two line breaks; a null column adds an empty string.
        String sqlInteraccion = "SELECT interaccion, pa_id, pa_id1, pa_nombre, pa_nombre1, severidad, nombre, case when i.EFECTO is not NULL then 'EFECTO: <br />' || ((select texto from texto where id = i.EFECTO) || '<br /><br />') else '' end || case when i.IMPORTANCIA is not NULL then 'IMPORTANCIA: <br />' || ((select texto from texto where id = i.IMPORTANCIA) || '<br /><br />') else '' end || case when i.MECANISMO is not NULL then 'MECANISMO : <br />' || ((select texto from texto where id = i.MECANISMO ) || '<br /><br />') else '' end || case when i.EVIDENCIAS is not NULL then 'EVIDENCIAS : <br />' || ((select texto from texto where id = i.EVIDENCIAS ) || '<br /><br />') else '' end || case when i.REFERENCIAS is not NULL then 'REFERENCIAS : <br />' || ((select texto from texto where id = i.REFERENCIAS ) || '<br /><br />') else '' end as descripcion, pa_id, pa_id1 FROM interaccionprincipioactivo as i WHERE pa_id = " + pa2_id + " AND pa_id1 = " + pa1_id + " OR pa_id = " + pa1_id + " AND pa_id1 = " + pa2_id + " ORDER BY nombre DESC";
        Cursor cursor = database.rawQuery(sqlInteraccion, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            InteraccionPrincipioActivo interaccion = cursorToInteraccionPrincipioActivo(cursor);
            interacciones.add(interaccion);
            cursor.moveToNext();
        }
        cursor.close();
        return interacciones;
    }

    /**
     * Returns the rows sharing one interaction id, with the same HTML description as the query by
     * pair.
     */
    public ArrayList<InteraccionPrincipioActivo> getInteraccionPrincipioActivoByIdInteraccion(int id) {

        ArrayList<InteraccionPrincipioActivo> interacciones = new ArrayList<InteraccionPrincipioActivo>();
        String sqlInteraccion = "SELECT interaccion, pa_nombre, pa_nombre1, severidad, nombre, case when i.EFECTO is not NULL then 'EFECTO: <br />' || ((select texto from texto where id = i.EFECTO) || '<br /><br />') else '' end || case  when i.IMPORTANCIA is not NULL then 'IMPORTANCIA: <br />' || ((select texto from texto where id = i.IMPORTANCIA) || '<br /><br />') else '' end || case  when i.MECANISMO is not NULL then 'MECANISMO : <br />' || ((select texto from texto where id = i.MECANISMO ) || '<br /><br />') else '' end || case  when i.EVIDENCIAS is not NULL then 'EVIDENCIAS : <br />' || ((select texto from texto where id = i.EVIDENCIAS ) || '<br /><br />') else '' end || case  when i.REFERENCIAS is not NULL then 'REFERENCIAS : <br />' || ((select texto from texto where id = i.REFERENCIAS ) || '<br /><br />') else '' end as descripcion, pa_id, pa_id1 FROM interaccionprincipioactivo as i where interaccion = " + id;
        Cursor cursor = database.rawQuery(sqlInteraccion, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            InteraccionPrincipioActivo interaccion = cursorToInteraccionPrincipioActivo(cursor);
            interacciones.add(interaccion);
            cursor.moveToNext();
        }
        cursor.close();
        return interacciones;
    }

    /**
     * Lists every interaction in which the ingredient appears on either side, most severe first;
     * rows keep their stored order, so the given ingredient may be in pa_id or in pa_id1.
     */
    public ArrayList<InteraccionPrincipioActivo> getAllInteraccionesPrincipioActivo(int pa_id) {

        ArrayList<InteraccionPrincipioActivo> interacciones = new ArrayList<InteraccionPrincipioActivo>();
        String sqlInteraccion = "SELECT interaccion, pa_id, pa_id1, pa_nombre, pa_nombre1, severidad, nombre FROM interaccionprincipioactivo WHERE pa_id = " + pa_id + " OR pa_id1 = " + pa_id + " ORDER BY severidad DESC, pa_nombre1 ASC";
        Cursor cursor = database.rawQuery(sqlInteraccion, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            InteraccionPrincipioActivo interaccion = cursorToInteraccionPrincipioActivo(cursor);
            interacciones.add(interaccion);
            cursor.moveToNext();
        }
        cursor.close();
        return interacciones;
    }

    /**
     * Fetches the interactions that touch any of the given ingredients, most severe first, and
     * orders each pair by the position of its ingredients in principiosActivos.
     */
    public ArrayList<InteraccionPrincipioActivo> getAllInteraccionesPrincipiosActivos(ArrayList<PrincipioActivo> principiosActivos) {

        ArrayList<InteraccionPrincipioActivo> interacciones = new ArrayList<InteraccionPrincipioActivo>();
        ArrayList<String> paIds_str = new ArrayList<String>();
        ArrayList<Integer> paIds = new ArrayList<Integer>();
        int pos = 1;
        // Builds the IN list by hand: pos counts the ingredients appended so far, so a comma
        // follows every id but the last; for ids 5 and 9 the text becomes "IN (5, 9)".
        String sql_in = "IN (";

        for (PrincipioActivo pa : principiosActivos) {

            paIds.add(pa.getId());
            paIds_str.add(Integer.toString(pa.getId()));
            sql_in += pa.getId();

            if (pos < principiosActivos.size()) {
                sql_in += ", ";
            }

            pos++;
        }

        sql_in += ")";

        String sqlInteraccion = "SELECT interaccion, pa_id, pa_id1, pa_nombre, pa_nombre1, severidad, nombre FROM interaccionprincipioactivo as i WHERE pa_id " + sql_in + " OR pa_id1 " + sql_in + " ORDER BY severidad DESC, pa_nombre1 ASC";
        Cursor cursor = database.rawQuery(sqlInteraccion, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Passes paIds in the same order as principiosActivos, so that order decides which
            // ingredient of each pair ends up in pa_id.
            InteraccionPrincipioActivo interaccion = cursorToInteraccionPrincipioActivo(cursor, paIds);
            interacciones.add(interaccion);
            cursor.moveToNext();
        }
        cursor.close();
        return interacciones;
    }
}
