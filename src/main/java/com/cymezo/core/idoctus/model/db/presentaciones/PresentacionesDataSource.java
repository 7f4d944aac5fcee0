/*
 * Reads medicament, active-ingredient link, excipient, community and technical-sheet data through
 * the database handle inherited from IdoctusDataSource, and turns the rows into entity lists.
 * Every public method has the same shape: it builds a SQL string or query call, walks the cursor
 * from moveToFirst until isAfterLast, maps each row, closes the cursor and returns the result.
 * Methods that return ids produce lists in the form that getMedicamentosByComunidad accepts, and
 * that method expands them into priced Medicamento rows. Two private mappers,
 * cursorToMedicamentPrecio and cursorToMedicamento, copy only the columns a query actually
 * returned, which lets queries of different shapes share them.
 */
package com.cymezo.core.idoctus.model.db.presentaciones;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.Excipiente;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.presentaciones.ComunidadAutonoma;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PresentacionesDataSource extends IdoctusDataSource {
    protected final static String TAG = PresentacionesDataSource.class.getSimpleName();


    public PresentacionesDataSource(Context context) {
        super(context);
    }

    /**
     * Builds a new data source for the given context on every call instead of handing back a
     * shared one.
     */
    @Override
    public PresentacionesDataSource getInstance(Context context) { return new PresentacionesDataSource(context); }

    /**
     * Collects every medicamento_id linked to the given principioactivo_id, one entry per link
     * row, in no declared order.
     */
    public ArrayList<Integer> getMedicamentsIdsByIdPA(int id) {
        ArrayList<Integer> idMedicamentos = new ArrayList<>();
        String query = "SELECT medicamento_id " +
                "FROM medicamento_has_principioactivo " +
                "WHERE principioactivo_id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        // When the result is empty, moveToFirst leaves the cursor past the end, so the loop body
        // never runs and the list stays empty; the other loops in this class rely on the same
        // behaviour.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Integer idMedicamento = cursor.getInt(0);
            idMedicamentos.add(idMedicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return idMedicamentos;
    }

    /**
     * Returns the ids of all medicaments whose nombre equals name, which is bound as a selection
     * argument, ordered by descripcion.
     */
    public ArrayList<Integer> getIdsMedicamentByName(String name){
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor cursor = database.query("medicamento",
                new String[]{"id"},
                "nombre = ? ", new String[]{name},
                null, null, "descripcion");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Builds priced Medicamento rows for the given ids as seen in community comunidadId, using the
     * regional flags and funding where a community row exists and the medicament's own values
     * otherwise.
     */
    public ArrayList<Medicamento> getMedicamentosByComunidad(ArrayList<Integer> idsMedicamentos, int comunidadId) {
        ArrayList<Medicamento> medicamentos = new ArrayList<Medicamento>();
        // Builds the IN list by hand. For [3, 7] the loop appends 3 and ", " (count 1 < 2), then 7
        // with no comma, and the closing step gives "(3, 7) ". An empty list gives "() ".
        String ids = "(";
        int count = 1;
        for (Integer id : idsMedicamentos) {
            ids += id;
            if (count < idsMedicamentos.size()) {
                ids += ", ";
            }
            count++;
        }

        ids += ") ";

        // Rows with regional data for the community, plus the plain medicament rows; grouping keeps one per medicament
        String query = "SELECT * FROM ( " +
                "    SELECT * FROM ( " +
                "        SELECT mac.medicamento_id, m.nombre, m.descripcion, m.precio_iva_incluido as medicamento_precio_iva_incluido, m.comercial, mac.medicamento_financiado AS financiado, mac.is_precio_inferior, m.codigo_nacional, m.precio_laboratorio, m.uso_hospitalario, f.nombre as formacorta " +
                "        FROM medicamento_has_agrupacionhomogenea_has_comunidadautonoma mac " +
                "        LEFT JOIN medicamento as m on m.id = mac.medicamento_id " +
                "        LEFT JOIN formafarmaceutica as f ON f.id = m.formafarmaceutica_id  " +
                "        WHERE mac.comunidadautonoma_id = "+ comunidadId + " AND medicamento_id IN "+ids+
                "        ORDER BY mac.comunidadautonoma_id, mac.medicamento_id " +
                "        ) " +
                "    UNION " +
                "		SELECT medicamento.id, medicamento.nombre, medicamento.descripcion, medicamento.precio_iva_incluido, medicamento.comercial, medicamento.financiado, 0, medicamento.codigo_nacional, medicamento.precio_laboratorio, medicamento.uso_hospitalario, f.nombre as formacorta " +
                "		FROM medicamento " +
                "       LEFT JOIN formafarmaceutica as f ON f.id = medicamento.formafarmaceutica_id " +
                "		WHERE medicamento.id IN "+ids+
                "    ) " +
                "GROUP BY medicamento_id " +
                "ORDER BY comercial, is_precio_inferior desc, nombre, descripcion " ;
        // The union takes its column names from the first SELECT, so the plain medicament branch
        // needs no aliases and still yields medicamento_id, financiado and is_precio_inferior for
        // grouping and mapping. That branch fixes is_precio_inferior to 0. The final ORDER BY
        // sorts by comercial, then puts rows flagged is_precio_inferior ahead of unflagged ones,
        // then sorts by name and description.
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Uses the price mapper because this query exposes medicamento_id and
            // medicamento_precio_iva_incluido rather than the id and precio_iva_incluido columns
            // that cursorToMedicamento reads.
            Medicamento medicamento = cursorToMedicamentPrecio(cursor) ;
            medicamentos.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentos;
    }

    /**
     * Maps a row from getMedicamentosByComunidad. Each setter runs only when its column exists in
     * the cursor, so an absent column leaves that Medicamento field at its default.
     */
    private Medicamento cursorToMedicamentPrecio(Cursor cursor) {
        Medicamento medicamento = new Medicamento();
        if (cursor.getColumnIndex("medicamento_id") != -1 )
            medicamento.setId( cursor.getInt(cursor.getColumnIndex("medicamento_id")) );
        if (cursor.getColumnIndex("nombre") != -1 )
            medicamento.setName( cursor.getString(cursor.getColumnIndex("nombre")) );
        if (cursor.getColumnIndex("formacorta") != -1 )
            medicamento.setShortForm( cursor.getString(cursor.getColumnIndex("formacorta")) );
        if (cursor.getColumnIndex("comercial") != -1 )
            medicamento.setCommercial( cursor.getInt(cursor.getColumnIndex("comercial")) );
        if (cursor.getColumnIndex("financiado") != -1 )
            medicamento.setFunded( cursor.getInt(cursor.getColumnIndex("financiado")) );

        // Turns prices into strings with at least one integer digit and exactly two decimals: 12.5
        // becomes "12.50" and 0.456 becomes "0.46".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        if (cursor.getColumnIndex("medicamento_precio_iva_incluido") != -1 )
            medicamento.setPriceWithIva( decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("medicamento_precio_iva_incluido"))) );
        if (cursor.getColumnIndex("descripcion") != -1 )
            medicamento.setDescription( cursor.getString(cursor.getColumnIndex("descripcion")) );
        if (cursor.getColumnIndex("precio_laboratorio") != -1 )
            medicamento.setPriceLaboratorio( decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("precio_laboratorio"))) );

        if (cursor.getColumnIndex("uso_hospitalario") != -1 )
            medicamento.setIsUsoHospitalario(cursor.getInt(cursor.getColumnIndex("uso_hospitalario")));
        if (cursor.getColumnIndex("codigo_nacional") != -1 )
            medicamento.setCodeNacional(cursor.getString(cursor.getColumnIndex("codigo_nacional")));
        if (cursor.getColumnIndex("is_precio_inferior") != -1 )
            medicamento.setIsPrecioMenor(cursor.getInt(cursor.getColumnIndex("is_precio_inferior")));

        return medicamento;
    }

    /**
     * Loads every comunidadautonoma row as an id/nombre pair, with no ORDER BY. Both columns are
     * read without a presence check, so the table must contain them.
     */
    public List<ComunidadAutonoma> getAllComunidadAutonoma() {
        List<ComunidadAutonoma> comunidadAutonomas = new ArrayList<ComunidadAutonoma>();
        Cursor cursor = database.query(
                "comunidadautonoma", null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ComunidadAutonoma comunidad = new ComunidadAutonoma();
            comunidad.setId( cursor.getInt(cursor.getColumnIndex("id")) );
            comunidad.setNombre( cursor.getString(cursor.getColumnIndex("nombre")) );

            comunidadAutonomas.add(comunidad);
            cursor.moveToNext();
        }
        cursor.close();
        return comunidadAutonomas;
    }


    /**
     * Lists the active-ingredient links of one medicament with financiado, unidad and cantidad.
     * The pa table is joined through the WHERE clause to supply the ingredient name, and rows are
     * ordered by that name, then by cantidad.
     */
    public ArrayList<MedicamentPA> getMedicamentConcentraciones(int id) {
        ArrayList<MedicamentPA> medicamentsPA = new ArrayList<>();
        String query = "SELECT  " +
                "\tmedicamento_has_principioactivo.principioactivo_id,  " +
                "\tmedicamento_has_principioactivo.financiado,  " +
                "\tmedicamento_has_principioactivo.unidad,  " +
                "\tmedicamento_has_principioactivo.cantidad, " +
                "pa.nombre " +
                " FROM medicamento_has_principioactivo, pa " +
                " WHERE medicamento_has_principioactivo.medicamento_id = " + id + " AND" +
                "\tmedicamento_has_principioactivo.principioactivo_id = pa.id " +
                " ORDER BY pa.nombre, medicamento_has_principioactivo.cantidad";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            MedicamentPA medicamentPA = cursorToMedicamentPA(cursor);
            medicamentsPA.add(medicamentPA);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentsPA;
    }

    /**
     * Unlike the Medicamento mappers, reads every column without checking it exists, so the query
     * must supply principioactivo_id, financiado, unidad, cantidad and nombre.
     */
    private MedicamentPA cursorToMedicamentPA(Cursor cursor) {
        MedicamentPA medicamentPA = new MedicamentPA();

        medicamentPA.setIdPrincipioActivo(cursor.getInt(cursor.getColumnIndex("principioactivo_id")) );
        medicamentPA.setFinanciado(cursor.getInt(cursor.getColumnIndex("financiado")) );

        // A unit that comes back null is stored as the string "0".
        if (cursor.getString(cursor.getColumnIndex("unidad")) == null)
            medicamentPA.setUnidad(String.valueOf(0));
        else
            medicamentPA.setUnidad(cursor.getString(cursor.getColumnIndex("unidad")) );

        String cantidad = cursor.getString(cursor.getColumnIndex("cantidad"));
        // A null amount is replaced by "0.0", so the parse below never sees null.
        if (cantidad == null)
            cantidad = new Float(0.0f).toString();
        // Strip trailing zeros and a dangling decimal point
        Float tempCantidad = new Float(Float.parseFloat(cantidad));
        // Going through Float normalises the text before trimming: "2.50" parses to 2.5 and stays
        // "2.5", and "500" prints as "500.0" and loses ".0" to give "500". The $ anchor keeps
        // zeros before the point, so "10.0" gives "10", not "1". A non-numeric amount makes
        // parseFloat throw NumberFormatException.
        String cantidadSting = tempCantidad.toString().replaceAll("\\.?0*$", "");
        medicamentPA.setCantidad(cantidadSting);
        medicamentPA.setNombre(cursor.getString(cursor.getColumnIndex("nombre")) );
        return medicamentPA;
    }

    /**
     * Returns the excipients of one medicament sorted by name. The two tables are joined through
     * the selection clause, and grouping on id and nombre collapses repeated link rows into one
     * entry per excipient.
     */
    public ArrayList<Excipiente> getExcipientesById(int id){
        ArrayList<Excipiente> excipientes = new ArrayList<>();
        Cursor cursor = database.query("exipiente, medicamento_has_exipiente",
                new String[]{"exipiente.id, exipiente.nombre"},
                "exipiente.id = medicamento_has_exipiente.exipiente_id AND medicamento_has_exipiente.medicamento_id = ? ", new String[]{Integer.toString(id)},
                "exipiente.id, exipiente.nombre",null,"exipiente.nombre");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Excipiente exipiente = new Excipiente();
            // The column array holds one string that lists both columns, so the values are read by
            // position 0 and 1 rather than by name.
            exipiente.setId(cursor.getInt(0));
            exipiente.setNombre(cursor.getString(1));
            excipientes.add(exipiente);
            cursor.moveToNext();
        }
        cursor.close();
        return excipientes;
    }

    /**
     * Finds medicaments that contain every active ingredient of association id. The inner query
     * keeps one row per medicament name and ingredient, limited to the association's ingredients.
     * The outer query keeps the names whose row count equals the association's row count in
     * asociaciones_pas. With members {5, 9}, a name linked to both yields 2 rows and is kept,
     * while a name linked only to 5 yields 1 and is dropped. Extra ingredients outside the
     * association do not exclude a name.
     */
    public ArrayList<Integer> getMedicamentsIdsFromCombinacionPAs(int id) {
        ArrayList<Integer> idMedicamentos = new ArrayList<>();
        String query = "select id from " +
                "(select  m.id, m.nombre, ma.principioactivo_id " +
                "from medicamento_has_principioactivo as ma " +
                "inner join medicamento as m on m.id = ma.medicamento_id " +
                "where ma.principioactivo_id in (select id_pa from asociaciones_pas where id_asociacion = " + id + ")" +
                " group by m.nombre, ma.principioactivo_id) Med " +
                "group by nombre " +
                "having count(*) = (select count(*) from asociaciones_pas where id_asociacion = " + id + ")";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // id is a bare column of the outer name group, so one id from each qualifying name's
            // rows is returned.
            Integer idMedicamento = cursor.getInt(cursor.getColumnIndex("id"));
            idMedicamentos.add(idMedicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return idMedicamentos;
    }

    /**
     * Returns the url_pdf of the technical-sheet row for the medicament. With several rows the
     * loop overwrites cadena, so the last row read wins; with none, the empty string is returned.
     */
    public String getUrlFichaTecnicaById(int id_medicamento) {
        String cadena = "";
        String[] array = {String.valueOf(id_medicamento)};
        Cursor cursor = database.query("ficha_tecnica_medicamento", null, "id_medicamento=?", array, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String image = cursor.getString(cursor.getColumnIndex("url_pdf"));
            cadena = image;
            cursor.moveToNext();
        }
        cursor.close();
        return cadena;
    }

    /**
     * Returns one Medicamento per distinct name and description among the medicaments linked to
     * the ingredient, sorted by both. In SQLite, a bare column selected beside min() takes its
     * value from the row holding the minimum, so each group's id column carries its smallest id,
     * and cursorToMedicamento reads that column by the name id.
     */
    public ArrayList<Medicamento> getMedicamentosByIdPA(int id) {
        ArrayList<Medicamento> medicamentos = new ArrayList<>();

        String query = "SELECT min(medicamento.id), medicamento.id, medicamento.nombre, f.nombre as formacorta, medicamento.comercial, medicamento.financiado, " +
                "medicamento.laboratorio_id, medicamento.precio_iva_incluido, medicamento.descripcion, " +
                "medicamento.tiene_alerta, medicamento.tiene_advertencia, medicamento.pais_origen, medicamento.uso_hospitalario FROM medicamento LEFT JOIN formafarmaceutica as f ON f.id = medicamento.formafarmaceutica_id WHERE medicamento.id IN ( " +
                "SELECT medicamento_id FROM medicamento_has_principioactivo " +
                "WHERE principioactivo_id = " + id + " ) " +
                "GROUP BY medicamento.nombre, medicamento.descripcion ORDER BY medicamento.nombre, medicamento.descripcion";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Medicamento medicamento = cursorToMedicamento(cursor);
            medicamentos.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentos;
    }

    /**
     * Uses the same grouping as getMedicamentosByIdPA, restricted to medicaments whose nombre
     * equals idnombre, which is bound as a query argument.
     */
    public ArrayList<Medicamento> getMedicamentosByNombreMedicamento(String idnombre) {
        ArrayList<Medicamento> medicamentos = new ArrayList<>();
        String[] array = {idnombre};
        // Any exception during the query or the mapping is swallowed, and the method returns
        // whatever rows were added before it, possibly none.
        try{
            String query = "SELECT min(medicamento.id), medicamento.id, medicamento.nombre, f.nombre as formacorta, medicamento.comercial, medicamento.financiado, " +
                    "medicamento.laboratorio_id, medicamento.precio_iva_incluido, medicamento.descripcion, " +
                    "medicamento.tiene_alerta, medicamento.tiene_advertencia, medicamento.pais_origen, medicamento.uso_hospitalario FROM medicamento LEFT JOIN formafarmaceutica as f ON f.id = medicamento.formafarmaceutica_id WHERE medicamento.id IN ( " +
                    "SELECT id FROM medicamento " +
                    "WHERE nombre = ? ) " +
                    "GROUP BY medicamento.nombre, medicamento.descripcion ORDER BY medicamento.nombre, medicamento.descripcion";

            Cursor cursor = database.rawQuery(query, array);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Medicamento medicamento = cursorToMedicamento(cursor);
                medicamentos.add(medicamento);
                cursor.moveToNext();
            }
            cursor.close();
        }catch(Exception e){

        }

        return medicamentos;
    }

    /**
     * Works like getMedicamentsIdsFromCombinacionPAs but groups on name and description, so each
     * presentation of a name must cover all the ingredients on its own. It returns id, nombre,
     * comercial and descripcion, set directly rather than through cursorToMedicamento.
     */
    public ArrayList<Medicamento> getPresentacionesFromCombinacionPAsLatam(int idAsociacion) {
        ArrayList<Medicamento> medicamentos = new ArrayList<>();
        String query = "select id, nombre, comercial, descripcion from " +
                "(select  m.id, m.nombre, m.comercial, m.descripcion, ma.principioactivo_id " +
                "from medicamento_has_principioactivo as ma " +
                "inner join medicamento as m on m.id = ma.medicamento_id " +
                "where ma.principioactivo_id in (select id_pa from asociaciones_pas where id_asociacion = " + idAsociacion + ")" +
                " group by m.nombre, m.descripcion, ma.principioactivo_id) Med " +
                "group by nombre, descripcion " +
                "having count(*) = (select count(*) from asociaciones_pas where id_asociacion = " + idAsociacion + ")";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Medicamento medicamento = new Medicamento();
            medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
            medicamento.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")));
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));

            medicamentos.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentos;
    }

    /**
     * Variant of getMedicamentosByIdPA that also takes tipo, causes, imss, registro and ippa from
     * mx_med_datosadicionales, matched on espeunic. The LEFT JOIN keeps medicaments that have no
     * row there, with those columns null.
     */
    public ArrayList<Medicamento> getMedicamentosByIdPAMx(int id) {
        ArrayList<Medicamento> medicamentos = new ArrayList<>();
        String query = "SELECT min(medicamento.id), medicamento.id, medicamento.nombre, f.nombre as formacorta, medicamento.comercial, medicamento.financiado," +
                " medicamento.laboratorio_id, medicamento.precio_iva_incluido, medicamento.descripcion," +
                " medicamento.tiene_alerta, medicamento.tiene_advertencia, medicamento.pais_origen, medicamento.uso_hospitalario, mxmda.tipo, mxmda.causes, mxmda.imss, mxmda.registro, mxmda.ippa FROM medicamento" +
                " LEFT JOIN formafarmaceutica as f ON f.id = medicamento.formafarmaceutica_id" +
                " LEFT JOIN mx_med_datosadicionales as mxmda ON medicamento.id = mxmda.espeunic WHERE medicamento.id IN ( " +
                "SELECT medicamento_id FROM medicamento_has_principioactivo " +
                "WHERE principioactivo_id = " + id + " ) " +
                "GROUP BY medicamento.nombre, medicamento.descripcion ORDER BY medicamento.nombre, medicamento.descripcion";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Medicamento medicamento = cursorToMedicamento(cursor);
            medicamentos.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentos;
    }

    /**
     * Name-based counterpart of getMedicamentosByIdPAMx. Unlike getMedicamentosByNombreMedicamento
     * it has no try/catch, so query errors reach the caller.
     */
    public ArrayList<Medicamento> getMedicamentosByNombreMedicamentoMX(String idnombre) {
        ArrayList<Medicamento> medicamentos = new ArrayList<>();
        String[] array = {idnombre};
        String query = "SELECT min(medicamento.id), medicamento.id, medicamento.nombre, f.nombre as formacorta," +
                " medicamento.comercial, medicamento.financiado, medicamento.laboratorio_id, medicamento.precio_iva_incluido, medicamento.descripcion," +
                " medicamento.tiene_alerta, medicamento.tiene_advertencia, medicamento.pais_origen, medicamento.uso_hospitalario, mxmda.tipo, mxmda.causes, mxmda.imss, mxmda.registro, mxmda.ippa" +
                " FROM medicamento" +
                " LEFT JOIN formafarmaceutica as f ON f.id = medicamento.formafarmaceutica_id" +
                " LEFT JOIN mx_med_datosadicionales as mxmda ON medicamento.id = mxmda.espeunic WHERE medicamento.id IN (" +
                " SELECT id FROM medicamento" +
                " WHERE nombre = ? )" +
                " GROUP BY medicamento.nombre, medicamento.descripcion ORDER BY medicamento.nombre, medicamento.descripcion";

        Cursor cursor = database.rawQuery(query, array);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Medicamento medicamento = cursorToMedicamento(cursor);
            medicamentos.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentos;
    }

    /**
     * Combination search like getPresentacionesFromCombinacionPAsLatam, but the inner join to
     * mx_med_datosadicionales drops any medicament without a row there before counting. Such a
     * medicament never qualifies, even if it has every ingredient.
     */
    public ArrayList<Medicamento> getPresentacionesFromCombinacionPAsMX(int idAsociacion) {
        ArrayList<Medicamento> medicamentos = new ArrayList<>();
        String query = "select id, nombre, comercial, descripcion, tipo, registro, ippa, causes, imss from " +
                "(select  m.id, m.nombre, m.comercial, m.descripcion, mx.tipo, mx.registro, mx.ippa, mx.causes, mx.imss, ma.principioactivo_id " +
                "from medicamento_has_principioactivo as ma " +
                "inner join medicamento as m on m.id = ma.medicamento_id " +
                "inner join mx_med_datosadicionales as mx on mx.espeunic = ma.medicamento_id " +
                "where ma.principioactivo_id in (select id_pa from asociaciones_pas where id_asociacion = " + idAsociacion + ")" +
                " group by m.nombre, m.descripcion, ma.principioactivo_id) Med group by nombre, descripcion " +
                "having count(*) = (select count(*) from asociaciones_pas where id_asociacion = " + idAsociacion + ")";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Medicamento medicamento = new Medicamento();
            medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
            medicamento.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")));
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));
            if (cursor.getColumnIndex("tipo") != -1)
                medicamento.setType(cursor.getInt(cursor.getColumnIndex("tipo")));
            if (cursor.getColumnIndex("registro") != -1)
                medicamento.setRegistro(cursor.getString(cursor.getColumnIndex("registro")));
            if (cursor.getColumnIndex("ippa") != -1)
                medicamento.setIppa(cursor.getString(cursor.getColumnIndex("ippa")));
            if (cursor.getColumnIndex("causes") != -1)
                medicamento.setCauses(cursor.getInt(cursor.getColumnIndex("causes")));
            if (cursor.getColumnIndex("imss") != -1)
                medicamento.setImms(cursor.getInt(cursor.getColumnIndex("imss")));

            medicamentos.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentos;
    }

    /**
     * Shared mapper for the ingredient- and name-based listings. id and nombre are read without a
     * presence check, so every caller's query must return columns with exactly those names. Every
     * other field, including tipo, registro, ippa, causes and imss, which only the Mx queries
     * select, is set only when its column is present.
     */
    private Medicamento cursorToMedicamento(Cursor cursor) {
        Medicamento medicamento = new Medicamento();
        medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
        medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
        if (cursor.getColumnIndex("formacorta") != -1)
            medicamento.setShortForm(cursor.getString(cursor.getColumnIndex("formacorta")));
        if (cursor.getColumnIndex("comercial") != -1)
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));
        if (cursor.getColumnIndex("financiado") != -1)
            medicamento.setFunded(cursor.getInt(cursor.getColumnIndex("financiado")));
        if (cursor.getColumnIndex("industria") != -1)
            medicamento.setIndustry(cursor.getString(cursor.getColumnIndex("industria")));
        if (cursor.getColumnIndex("laboratorio_id") != -1)
            medicamento.setIdLaboratory(cursor.getInt(cursor.getColumnIndex("laboratorio_id")));

        // Applies the same "#0.00" formatting as cursorToMedicamentPrecio to precio_iva_incluido
        // and precio_laboratorio.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        if (cursor.getColumnIndex("precio_iva_incluido") != -1)
            medicamento.setPriceWithIva(decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("precio_iva_incluido"))));
        if (cursor.getColumnIndex("descripcion") != -1)
            medicamento.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")));
        if (cursor.getColumnIndex("tiene_advertencia") != -1)
            medicamento.setHasWarning(cursor.getInt(cursor.getColumnIndex("tiene_advertencia")));
        if (cursor.getColumnIndex("tiene_alerta") != -1)
            medicamento.setHasAlert(cursor.getInt(cursor.getColumnIndex("tiene_alerta")));
        if (cursor.getColumnIndex("pais_origen") != -1)
            medicamento.setPaisOrigen(cursor.getString(cursor.getColumnIndex("pais_origen")));
        if (cursor.getColumnIndex("precio_laboratorio") != -1)
            medicamento.setPriceLaboratorio( decimalFormat.format(cursor.getFloat(cursor.getColumnIndex("precio_laboratorio"))) );

        if (cursor.getColumnIndex("uso_hospitalario") != -1 )
            medicamento.setIsUsoHospitalario(cursor.getInt(cursor.getColumnIndex("uso_hospitalario")));
        if (cursor.getColumnIndex("codigo_nacional") != -1 )
            medicamento.setCodeNacional(cursor.getString(cursor.getColumnIndex("codigo_nacional")));

        if (cursor.getColumnIndex("tipo") != -1)
            medicamento.setType(cursor.getInt(cursor.getColumnIndex("tipo")));
        if (cursor.getColumnIndex("registro") != -1)
            medicamento.setRegistro(cursor.getString(cursor.getColumnIndex("registro")));
        if (cursor.getColumnIndex("ippa") != -1)
            medicamento.setIppa(cursor.getString(cursor.getColumnIndex("ippa")));
        if (cursor.getColumnIndex("causes") != -1)
            medicamento.setCauses(cursor.getInt(cursor.getColumnIndex("causes")));
        if (cursor.getColumnIndex("imss") != -1)
            medicamento.setImms(cursor.getInt(cursor.getColumnIndex("imss")));
        return medicamento;
    }
}
