/*
 * Read-only lookups over the app's SQLite medicines database for active ingredients, their
 * combinations ("asociaciones"), the icon buttons shown on their records, and the medicines that
 * contain them. Each public method builds its SQL (mostly by pasting int ids into the string),
 * runs it on the inherited database field, and walks the cursor from the first row until it is
 * past the last. It maps each row into a fresh entity, then closes the cursor. The two icon-button
 * methods first read a stored database version from the "versionPrefs" SharedPreferences and
 * return an empty list when that version is below their threshold. Apart from the inherited
 * context and database, the methods share no state and need no particular call order.
 */
package com.cymezo.core.idoctus.model.db.medicamentos;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.CombinacionPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.IconoFicha;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;

import java.util.ArrayList;
import java.util.List;

public class PrincipioActivoDataSource extends IdoctusDataSource
{
    /**
     * Log tag passed to LogIdoctus.e by getPrincipioActivoById and getCombinacionPAsById.
     */
    protected final static String TAG = "PrincipioActivoDataSource";

    /**
     * The superclass receives the context; the context and database fields used by every query
     * below come from it.
     */
    public PrincipioActivoDataSource(Context context) {
        super(context);
    }

    /**
     * Returns the ingredient whose pa.id equals paID, or null when no row matches or the query
     * throws; the exception is logged and not rethrown.
     */
    public PrincipioActivo getPrincipioActivoById(int paID)
    {
        PrincipioActivo mPrincipioActivo = null;
        String query = "SELECT pa.id, pa.nombre, pa.filtro_embarazo, pa.filtro_lactancia, pa.filtro_insuficienciarenal, pa.filtro_insuficienciahepatica, pa.tiene_alerta, pa.tiene_advertencia, pa.pais_origen FROM pa where pa.id = " + paID;

        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            PrincipioActivo leido = null;
            // Every matching row is mapped in turn and only the last one is kept, so if several
            // rows share an id the final row wins.
            while (!cursor.isAfterLast()) {
                leido = cursorToPrincipioActivo(cursor);
                cursor.moveToNext();
            }
            cursor.close();
            mPrincipioActivo = leido;
        }catch(Exception e) {
            LogIdoctus.e(TAG, "Error getPrincipioActivoById");
        }
        return mPrincipioActivo;
    }

    /**
     * Builds the icon buttons for an ingredient code, ordered by i.orden, and skips any row whose
     * LEFT JOIN found no icon.
     */
    public ArrayList<IconoFicha> getBotonesPas(int codAct)
    {
        int savedVersion;

        ArrayList<IconoFicha> mLista = new ArrayList<>();

        try {
            // A missing key falls back to "0", and a stored value that is not an integer makes
            // parseInt throw, which the catch also turns into 0, so either case yields an empty
            // list.
            SharedPreferences prefs = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            String savedVersionDb = prefs.getString("savedVersionDb", "0");
            savedVersion = Integer.parseInt(savedVersionDb);
        } catch(Exception x) {savedVersion = 0;}

        // Below version 224000 no query runs and the empty list is returned; for example, a stored
        // "223999" gives [].
        if (savedVersion >= 224000)
        {
            String query = "SELECT i.tipo, i.url, ico.icono, txtcab.texto_cabecera, txtico.texto, i.orden, tipo_icono_trazas FROM iconos_pas as i LEFT JOIN iconos as ico ON ico.id_icono = i.id_icono LEFT JOIN textos_iconos_medicamentos as txtico ON txtico.id_texto_icono = i.id_texto_icono LEFT JOIN textos_cabecera_iconos_medicamentos as txtcab ON txtcab.id_texto_cabecera = i.id_texto_cabecera WHERE i.codact = " + codAct + " ORDER BY i.orden";
            if (savedVersion < 224000)
                query = "SELECT i.tipo, i.url, ico.icono, txtcab.texto_cabecera, txtico.texto, i.orden FROM iconos_pas as i LEFT JOIN iconos as ico ON ico.id_icono = i.id_icono LEFT JOIN textos_iconos_medicamentos as txtico ON txtico.id_texto_icono = i.id_texto_icono LEFT JOIN textos_cabecera_iconos_medicamentos as txtcab ON txtcab.id_texto_cabecera = i.id_texto_cabecera WHERE i.codact = " + codAct + " ORDER BY i.orden";

            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // With LEFT JOINs, an iconos_pas row with no matching iconos row has a null icono
                // column; such rows are dropped and never reach the list.
                if (cursor.getString(cursor.getColumnIndex("icono")) != null) {

                    IconoFicha mIcono = new IconoFicha();
                    mIcono.setContenido(cursor.getString(cursor.getColumnIndex("url")));
                    mIcono.setIcono(cursor.getString(cursor.getColumnIndex("icono")));
                    mIcono.setTexto(cursor.getString(cursor.getColumnIndex("texto")));
                    mIcono.setTextoCabecera(cursor.getString(cursor.getColumnIndex("texto_cabecera")));
                    // tipo is read with getInt, so a NULL tipo becomes 0 under Android's cursor
                    // conversion.
                    mIcono.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));

                    /**
                     * La columna tipo_icono_trazas sólo se lee con versiones de BD posteriores a 224000.
                     */
                    if (savedVersion > 224000)
                        mIcono.setNombreTraza(cursor.getString(cursor.getColumnIndex("tipo_icono_trazas")));

                    /**
                     * Si no existe la columna orden se usa -1
                     */
                    if (cursor.getColumnIndex("orden") != -1)
                        mIcono.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
                    else
                        mIcono.setOrden(-1);

                    // Only rows that passed the icono check are added, so the list can be shorter
                    // than the number of cursor rows.
                    mLista.add(mIcono);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return mLista;
    }

    /**
     * Same mapping as getBotonesPas, but it reads iconos_combinaciones filtered by codaso and
     * needs a stored version of at least 224100.
     */
    public ArrayList<IconoFicha> getBotonesCombinaciones(int codAso) {

        int savedVersion;

        ArrayList<IconoFicha> mLista = new ArrayList<>();

        try {
            SharedPreferences prefs = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            String savedVersionDb = prefs.getString("savedVersionDb", "0");
            savedVersion = Integer.parseInt(savedVersionDb);
        } catch(Exception x) {savedVersion = 0;}

        // The threshold here is higher than for ingredient icons, so a stored version of 224050
        // gives ingredient buttons but an empty list for combinations.
        if (savedVersion >= 224100)
        {
            String query = "SELECT i.tipo, i.url, ico.icono, txtcab.texto_cabecera, txtico.texto, i.orden, tipo_icono_trazas FROM iconos_combinaciones as i LEFT JOIN iconos as ico ON ico.id_icono = i.id_icono LEFT JOIN textos_iconos_medicamentos as txtico ON txtico.id_texto_icono = i.id_texto_icono LEFT JOIN textos_cabecera_iconos_medicamentos as txtcab ON txtcab.id_texto_cabecera = i.id_texto_cabecera WHERE i.codaso = " + codAso + " ORDER BY i.orden";

            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                if (cursor.getString(cursor.getColumnIndex("icono")) != null) {

                    IconoFicha mIcono = new IconoFicha();
                    mIcono.setContenido(cursor.getString(cursor.getColumnIndex("url")));
                    mIcono.setIcono(cursor.getString(cursor.getColumnIndex("icono")));
                    mIcono.setTexto(cursor.getString(cursor.getColumnIndex("texto")));
                    mIcono.setTextoCabecera(cursor.getString(cursor.getColumnIndex("texto_cabecera")));
                    mIcono.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
                    // Unlike getBotonesPas, the trace name is read on every row, because any
                    // version that reaches this point already passed the 224100 check.
                    mIcono.setNombreTraza(cursor.getString(cursor.getColumnIndex("tipo_icono_trazas")));

                    /**
                     * Si no existe la columna orden se usa -1
                     */
                    if (cursor.getColumnIndex("orden") != -1)
                        mIcono.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
                    else
                        mIcono.setOrden(-1);

                    mLista.add(mIcono);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return mLista;
    }

    /**
     * Ver si existen genericos para el PA
     */
    public boolean paHasGenericos(int principioActivoID)
    {
        // Selects only medicines with comercial = 0 linked to the given ingredient through the
        // join table.
        String query = "SELECT m.id FROM medicamento as m INNER JOIN medicamento_has_principioactivo as mhp ON mhp.medicamento_id = m.id WHERE mhp.principioactivo_id = " + principioActivoID + " AND m.comercial = 0";

        boolean hayGenericos = false;
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            // The answer is true when at least one such row exists; the row contents are never
            // read.
            if (cursor.getCount() > 0) {
                hayGenericos = true;
            }
            cursor.close();
        } catch (Exception e)
        {

        }

        // A failed query is silently swallowed, so errors and "no generics" both return false.
        return hayGenericos;
    }

    /**
     * Devuelve la lista de PAs asociados a una combinación de PAs
     */
    public ArrayList<PrincipioActivo> getPAsFromCombinacionPAs(int combinacionID) {
        // Lists the ingredients (id and name only) linked to one combination through
        // asociaciones_pas, in whatever order SQLite returns them.
        PrincipioActivo mPrincipioActivo;
        ArrayList<PrincipioActivo> mLista = new ArrayList<>();

        String query = "SELECT a.id_asociacion, p.id, p.nombre FROM asociaciones AS a INNER JOIN asociaciones_pas AS ap ON a.id_asociacion = ap.id_asociacion INNER JOIN pa AS p ON p.id = ap.id_pa WHERE a.id_asociacion = " + combinacionID;

        // No try/catch here, so a query failure propagates to the caller as an exception.
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            mPrincipioActivo = new PrincipioActivo();
            mPrincipioActivo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            mPrincipioActivo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));

            mLista.add(mPrincipioActivo);
            cursor.moveToNext();
        }
        cursor.close();

        return mLista;
    }


    /**
     * Maps the cursor's current row without moving it; the cursor must carry all nine columns
     * named below, as the query in getPrincipioActivoById does, otherwise getColumnIndex returns
     * -1.
     */
    private PrincipioActivo cursorToPrincipioActivo(Cursor cursor) {

        PrincipioActivo mPrincipioActivo = new PrincipioActivo();

        mPrincipioActivo.setId(cursor.getInt(cursor.getColumnIndex("id")));
        mPrincipioActivo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        mPrincipioActivo.setFiltroEmbarazo(cursor.getInt(cursor.getColumnIndex("filtro_embarazo")));
        mPrincipioActivo.setFiltroLactancia(cursor.getInt(cursor.getColumnIndex("filtro_lactancia")));
        mPrincipioActivo.setFiltroInsuficienciaRenal(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciarenal")));
        mPrincipioActivo.setFiltroInsuficienciaHepatica(cursor.getInt(cursor.getColumnIndex("filtro_insuficienciahepatica")));
        mPrincipioActivo.setTieneAlerta(cursor.getInt(cursor.getColumnIndex("tiene_alerta")));
        mPrincipioActivo.setTieneAdvertencia(cursor.getInt(cursor.getColumnIndex("tiene_advertencia")));
        mPrincipioActivo.setPaisOrigen(cursor.getString(cursor.getColumnIndex("pais_origen")));

        return mPrincipioActivo;
    }


    /**
     * Returns the combination whose id_asociacion matches, keeping the last row if several match,
     * or null when none match or the query fails (the failure is logged).
     */
    public CombinacionPA getCombinacionPAsById(int combinacionID)
    {
        CombinacionPA mCombinacionPA = null;
        String query = "SELECT id_asociacion, nombre FROM asociaciones WHERE id_asociacion = " + combinacionID;

        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            CombinacionPA leida = null;
            while (!cursor.isAfterLast()) {
                leida = new CombinacionPA();
                leida.setId(cursor.getInt(cursor.getColumnIndex("id_asociacion")));
                leida.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
                cursor.moveToNext();
            }
            cursor.close();
            mCombinacionPA = leida;
        }catch(Exception e) {
            LogIdoctus.e(TAG, "Error getCombinacionPAsById");
        }
        return mCombinacionPA;
    }

    /**
     * Finds medicines whose number of linked ingredient rows within the combination's codes equals
     * the combination's ingredient count, sorted by name; errors are logged and the list built so
     * far is returned.
     */
    public List<Medicamento> getAllMedfromAsociacion(int iIdAsociacion)
    {
        List<Medicamento> result = new ArrayList<>();

        // The HAVING clause compares per-medicine matches with the size of the combination. For
        // example, if combination 7 has two ingredients, a medicine linked to both gives count 2
        // and is kept, while one linked to only one of them gives 1 and is dropped.
        String query = "select m.id, m.nombre, m.comercial from medicamento_has_principioactivo as mp inner join medicamento as m on m.id = mp.medicamento_id where principioactivo_id in (select codact from asociaciones_pas as ap inner join pa as p on p.id_pa = ap.id_pa where ap.id_asociacion = " + iIdAsociacion + ") group by medicamento_id having count() = (select count() from asociaciones_pas where id_asociacion=" + iIdAsociacion + ") order by nombre";
        try {
            Cursor cursor = database.rawQuery(query, null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                Medicamento medicamento = new Medicamento();
                medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
                medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
                medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));

                result.add(medicamento);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e)
        {
            LogIdoctus.e("", "error en getAllMedfromAsociacion()", e);
        }

        return result;
    }

    /**
     * Returns one row per medicine name that covers every ingredient of the given combination;
     * failures propagate to the caller.
     */
    public List<Medicamento> getMedicamentsComercialesFromCombinacionID(int iCombinacionID){

        List<Medicamento> result = new ArrayList<>();

        // The innermost query replaces each medicine's id with the smallest id sharing its name
        // and groups by name, combination and ingredient. The middle query counts those
        // ingredients per name and combination and keeps names whose count reaches the
        // combination's ingredient total. The outer filter then keeps only the requested
        // combination. The comercial column is passed through, not filtered.
        String sql = "select id, nombre, comercial from ( select *, count(*) as Pas from ( select (select min(id) from medicamento where nombre = m.nombre) as id, nombre, id_asociacion, comercial from medicamento_has_principioactivo as ma INNER JOIN medicamento AS m ON m.id = ma.medicamento_id inner join asociaciones_pas as ap on ap.id_pa = ma.principioactivo_id where ma.principioactivo_id IN  (select id_pa from asociaciones_pas where id_asociacion = ap.id_asociacion) group by m.nombre, ap.id_asociacion, ap.id_pa )as Combinaciones group by nombre, id_asociacion having Pas >= (select count(*) from asociaciones_pas where id_asociacion = Combinaciones.id_asociacion) ) as asociaciones where id_asociacion = " + iCombinacionID;

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Medicamento medicamento = new Medicamento();
            medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));

            result.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    /**
     * Returns commercial medicines (comercial = 1), one row per name, that are linked to more than
     * one of the given ingredients.
     */
    public List<Medicamento> getMedicamentsComercialesFromCombinacionPAs(List<PrincipioActivo> asl_pa){

        List<Medicamento> result = new ArrayList<>();

        // Builds the SQL IN list from the ingredient ids. For ids 5 and 8 the result is "(5, 8)",
        // and an empty list gives "()".
        String pas = "(";
        boolean primero = true;
        for (PrincipioActivo pa: asl_pa) {
            if (primero){
                pas += pa.getId();
            } else {
                pas += ", " + pa.getId();
            }
            primero = false;
        }
        pas += ")";

        // The inner query keeps one row per (name, ingredient) with the lowest id for that name.
        // The outer HAVING count(*) > 1 keeps names linked to at least two of the listed
        // ingredients, not necessarily all of them; with ids 5, 8 and 9, a name linked to 5 and 9
        // still qualifies.
        String sql = "SELECT id, nombre, comercial FROM (SELECT min(m.id) as id, m.nombre, m.comercial, ma.principioactivo_id FROM medicamento_has_principioactivo AS ma INNER JOIN medicamento AS m ON m.id = ma.medicamento_id WHERE ma.principioactivo_id IN " + pas + " AND m.comercial = 1 GROUP BY m.nombre, ma.principioactivo_id) Med GROUP BY nombre HAVING count(*) >1";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Medicamento medicamento = new Medicamento();
            medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));

            result.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();

        return result;

    }

    /**
     * Generic counterpart of the method above, selecting comercial = 0 rows with the same "more
     * than one listed ingredient" rule.
     */
    public List<Medicamento> getMedicamentsGenericosFromCombinacionPAs(List<PrincipioActivo> asl_pa){

        List<Medicamento> result = new ArrayList<>();

        // Same IN-list construction as in the commercial variant, e.g. ids 3, 4 give "(3, 4)".
        String pas = "(";
        boolean primero = true;
        for (PrincipioActivo pa: asl_pa) {
            if (primero){
                pas += pa.getId();
            } else {
                pas += ", " + pa.getId();
            }
            primero = false;
        }
        pas += ")";

        // m.id is not aggregated here, so SQLite fills it from one row of each name group, unlike
        // the min(m.id) used in the commercial query.
        String sql = "SELECT id, nombre, comercial FROM (SELECT m.id, m.nombre, m.comercial, ma.principioactivo_id FROM medicamento_has_principioactivo AS ma INNER JOIN medicamento AS m ON m.id = ma.medicamento_id WHERE ma.principioactivo_id IN " + pas + " AND m.comercial = 0 GROUP BY m.nombre, ma.principioactivo_id) Med GROUP BY nombre HAVING count(*) >1";

        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            Medicamento medicamento = new Medicamento();
            medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));

            result.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();

        return result;

    }

    // Indica si hay alguna fila en dosisped_pa para el cod_act dado
    public boolean getAllActiveIngredientsByCodAct(int iIdComponente){
        boolean result = false;
        // Uses a bound selection argument rather than string concatenation, and selects every
        // column although none is read.
        Cursor cursor = database.query("dosisped_pa", null,
                "cod_act =? ", new String[]{Integer.toString(iIdComponente)}, null, null, null);
        cursor.moveToFirst();
        // The loop only flips result to true while stepping through the rows, so the outcome
        // equals "cursor has at least one row"; an empty table for that code returns false.
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
            result = true;
        }
        cursor.close();
        return result;
    }
}
