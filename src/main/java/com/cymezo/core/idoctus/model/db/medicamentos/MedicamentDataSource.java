/*
 * Reads medicine data from the SQLite database held in the inherited this.database field and maps
 * the rows into Medicamento, IconoFicha, PrincipioActivo and Laboratorio objects, or into plain
 * ids and flags. Each query method builds its SQL by joining the given id into the text, runs
 * rawQuery, steps from moveToFirst until isAfterLast, maps columns by name, and closes the cursor.
 * Lookups that expect one row keep the last row seen, so an empty result leaves their starting
 * value: null, false or 0. Some methods choose their SQL by a database version number read through
 * the stored Context. cursorToMedicament maps only the columns present in a cursor, so queries
 * with different SELECT lists can share it.
 */
package com.cymezo.core.idoctus.model.db.medicamentos;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.IconoFicha;
import com.cymezo.core.idoctus.model.entities.medicamentos.Laboratorio;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance keeps the Context it was built with; the database handle itself comes from
 * IdoctusDataSource.
 */
public class MedicamentDataSource extends IdoctusDataSource {

    protected static final String TAG = "MedicamentDataSource"; //Identificador de logs para la clase

    private String PAS;
    /**
     * Used to read the "versionPrefs" preferences in getBotonesMedicamentos and the database
     * version and user country in getEspeciForIdMdUnico.
     */
    private Context context;

    public MedicamentDataSource(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public MedicamentDataSource getInstance(Context context) {
        // Builds a new data source on every call rather than returning this instance.
        return new MedicamentDataSource(context);
    }

    public Medicamento getMedicamentById(int id) {
        // The LEFT JOIN keeps a medicine that has no dosage form; formacorta is then null. No
        // industria column is selected, so cursorToMedicament leaves that field unset on this
        // path.
        String query = "SELECT medicamento.id, medicamento.nombre, f.nombre as formacorta, " +
                "medicamento.codigo_nacional, medicamento.comercial, medicamento.financiado, " +
                "medicamento.laboratorio_id, " +
                "medicamento.precio_iva_incluido, medicamento.precio_iva_no_incluido, " +
                "medicamento.precio_laboratorio, " +
                "medicamento.descripcion, medicamento.tiene_alerta, " +
                "medicamento.tiene_advertencia, medicamento.pais_origen, medicamento.uso_hospitalario " +
                "FROM medicamento " +
                "LEFT JOIN formafarmaceutica as f ON f.id = medicamento.formafarmaceutica_id " +
                "WHERE medicamento.id = " + id;
        Cursor cursor = this.database.rawQuery(query, null);
        cursor.moveToFirst();
        Medicamento medicamento = null;
        // On an empty cursor, isAfterLast is already true, so the loop is skipped and null is
        // returned for an unknown id. If several rows come back, the last one wins.
        while (!cursor.isAfterLast()) {
            medicamento = cursorToMedicament(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamento;
    }

    public ArrayList<IconoFicha> getBotonesMedicamentos(int idMedicamento){
        ArrayList<IconoFicha> iconos = new ArrayList<IconoFicha>();
        // Stays 0 when the preference is missing or not numeric, which selects the oldest query
        // form below.
        int versionDb = 0;
        try {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            String databaseVersion = sharedPreferences
                    .getString("savedVersionDb", "0");
            versionDb = Integer.parseInt(databaseVersion);
        } catch (Exception e) {
            // Si no se puede leer la versión de la base de datos se mantiene 0
        }

        // La consulta depende de la versión de la base de datos
        String query = "SELECT i.tipo, i.url, ico.icono, txtcab.texto_cabecera, txtico.texto, i.orden " +
                "FROM iconos_medicamentos as i " +
                "LEFT JOIN iconos as ico ON ico.id_icono = i.id_icono " +
                "LEFT JOIN textos_iconos_medicamentos as txtico ON txtico.id_texto_icono = i.id_texto_icono " +
                "LEFT JOIN textos_cabecera_iconos_medicamentos as txtcab ON txtcab.id_texto_cabecera = i.id_texto_cabecera " +
                "WHERE i.espeunic = " + idMedicamento +" ORDER BY i.orden";

        // Version ranges pick the SQL: below 212001 the older form reads icon text from
        // iconos_medicamentos itself; from 212001 to 224000 the default query above is used; from
        // 224001 to 243000 it adds tipo_icono_trazas; above 243000 it also filters by date.
        // Example: 230000 is not below 212001 and not above 243000, but it is above 224000, so the
        // third form runs.
        if(versionDb < 212001) {
            // Starts from medicamento with a LEFT JOIN, so a medicine with no icons still gives
            // one row, with a null icono, which the loop skips. This form has no orden or
            // tipo_icono_trazas column.
            query = "SELECT i.icono as icono, i.tipo as tipo, i.url as url, i.texto_icono as texto, i.texto_cabecera as texto_cabecera FROM medicamento" +
                    " LEFT JOIN iconos_medicamentos as i ON i.espeunic = medicamento.id " +
                    "WHERE medicamento.id = " + idMedicamento;
        }else if(versionDb > 243000) {
            // Seconds since the epoch, compared with fecha_inicio and fecha_fin. A row is shown
            // when both bounds are -1, or when the time lies strictly between them. Example: with
            // bounds 100 and 200, time 150 shows the row and time 200 hides it.
            long timestamp = System.currentTimeMillis()/ 1000;
            query = "SELECT i.tipo, i.url, ico.icono, i.tipo_icono_trazas, txtcab.texto_cabecera, " +
                    "txtico.texto, i.orden FROM iconos_medicamentos AS i " +
                    "LEFT JOIN iconos AS ico ON ico.id_icono = i.id_icono " +
                    "LEFT JOIN textos_iconos_medicamentos AS txtico ON txtico.id_texto_icono = i.id_texto_icono " +
                    "LEFT JOIN textos_cabecera_iconos_medicamentos AS txtcab " +
                    "ON txtcab.id_texto_cabecera = i.id_texto_cabecera WHERE i.espeunic = " +
                    idMedicamento +" " +
                    "AND( (i.fecha_inicio = - 1 AND i.fecha_fin = - 1) OR " +
                    "(i.fecha_inicio < "+timestamp +" AND i.fecha_fin > "+timestamp+")) " +
                        "ORDER BY i.orden";
        }else if(versionDb > 224000) {
            query = "SELECT i.tipo, i.url, ico.icono, txtcab.texto_cabecera, txtico.texto, i.orden, tipo_icono_trazas " +
                    "FROM iconos_medicamentos as i " +
                    "LEFT JOIN iconos as ico ON ico.id_icono = i.id_icono " +
                    "LEFT JOIN textos_iconos_medicamentos as txtico ON txtico.id_texto_icono = i.id_texto_icono " +
                    "LEFT JOIN textos_cabecera_iconos_medicamentos as txtcab ON txtcab.id_texto_cabecera = i.id_texto_cabecera " +
                    "WHERE i.espeunic = " + idMedicamento +" ORDER BY i.orden";
        }
        Cursor cursor = this.database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String icono = cursor.getString(cursor.getColumnIndex("icono"));
            // Rows with no icon are dropped. This covers the empty row from the oldest query and
            // icon ids with no match in the iconos table.
            if (icono != null) {
                IconoFicha iconoFicha = new IconoFicha();
                iconoFicha.setContenido(cursor.getString(cursor.getColumnIndex("url")));
                iconoFicha.setIcono(cursor.getString(cursor.getColumnIndex("icono")));
                iconoFicha.setTexto(cursor.getString(cursor.getColumnIndex("texto")));
                iconoFicha.setTextoCabecera(cursor.getString(cursor.getColumnIndex("texto_cabecera")));
                iconoFicha.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
                // Only the two newest query forms select this column. Otherwise nombreTraza is
                // left unset.
                if(cursor.getColumnIndex("tipo_icono_trazas") != -1){
                    iconoFicha.setNombreTraza(cursor.getString(cursor.getColumnIndex("tipo_icono_trazas")));
                }
                // Only the oldest query lacks orden. There, -1 marks the icon as unordered.
                if (cursor.getColumnIndex("orden") != -1) {
                    iconoFicha.setOrden(cursor.getInt(cursor.getColumnIndex("orden")));
                }else{
                    iconoFicha.setOrden(-1);
                }
                try{
                    // A link containing "biblioteca" overrides the tipo read from the row with 3.
                    // The null check keeps icons without a link from being tested.
                    if ( iconoFicha.getContenido()!= null && iconoFicha.getContenido().contains("biblioteca")) {
                        iconoFicha.setTipo(3);
                    }
                }catch (Exception e){
                    LogIdoctus.d(TAG,"Error al obtener el deeplink");
                }
                iconos.add(iconoFicha);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return iconos;
    }

    /**
     * Obtiene los medicamentos comerciales mediante el principio activo al que pertenece
     *
     * @param paId ID del principio activo
     * @return la lista con los medicamentos comerciales del principio activo. La lista está vacía
     * si no se han encontrado medicamentos con la misma
     */
    public List<Medicamento> getCommercialMedicamentsByPaId(int paId) {
        List<Medicamento> medicamentos = new ArrayList<Medicamento>();
        // GROUP BY nombre folds medicines with the same name into one entry. Next to min(), SQLite
        // takes the bare id column from the row holding the minimum. Example: ids 12 and 7 with
        // the same name give one entry with id 7. Only rows with comercial = 1 are kept, and the
        // result is ordered by name.
        String query = "SELECT min(medicamento.id), medicamento.id, medicamento.nombre " +
                "FROM medicamento " +
                "WHERE medicamento.id IN ( SELECT medicamento_has_principioactivo.medicamento_id " +
                "FROM medicamento_has_principioactivo " +
                "WHERE medicamento_has_principioactivo.principioactivo_id = " + paId + " ) " +
                "AND medicamento.comercial = 1 " +
                "GROUP BY medicamento.nombre " +
                "ORDER BY medicamento.nombre";
        Cursor cursor = this.database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Medicamento medicamento = new Medicamento();
            medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
            medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
            medicamentos.add(medicamento);
            cursor.moveToNext();
        }
        cursor.close();
        return medicamentos;
    }

    public boolean isVisado(int idMedicamento, int idCCAA) {
        boolean result = false;
        // The ids are joined straight into the selection string, so no selection arguments are
        // passed.
        String where = "medicamento_id" + "=" + idMedicamento + " AND " +
                "comunidadautonoma_id" + "=" + idCCAA;

        try {
            Cursor c = this.database.query("medicamento_has_agrupacionhomogenea_has_comunidadautonoma",
                    new String[]{"medicamento_financiado"},
                    where, null, null, null, null);

            c.moveToFirst();
            // With several matching rows, only the last one's medicamento_financiado decides:
            // nonzero gives true. No row, or any exception, returns false.
            while (!c.isAfterLast()) {
                int visado = c.getInt(0);
                if (visado == 0){
                    result = false;
                }else{
                    result = true;
                }
                c.moveToNext();
            }
            c.close();

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en isVisado", e);
        }

        return result;
    }

    /**
     * Obtiene los principios activos asociados a un medicamento
     *
     * @param idMedicamento ID del medicamento
     * @return Array con los principios activos asociados al medicamento. El array esta vacio si no
     * se han encontrado principios activos asociados al medicamento.
     */
    public ArrayList<PrincipioActivo> getPrincipiosActivosMedicamentoParaInteracciones(int idMedicamento) {
        ArrayList<PrincipioActivo> lista = new ArrayList<PrincipioActivo>();
        // The INNER JOIN drops links whose ingredient id has no row in pa. Every row gets the
        // literal tipo 'pa', which the other ingredient query also uses for single ingredients.
        String query = "SELECT pa.id, pa.nombre, pa.pais_origen, 'pa' AS tipo " +
                "FROM medicamento_has_principioactivo INNER JOIN pa " +
                "ON medicamento_has_principioactivo.principioactivo_id=pa.id " +
                "WHERE medicamento_has_principioactivo.medicamento_id = " + idMedicamento + " " +
                "ORDER BY pa.nombre";
        Cursor cursor = this.database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PrincipioActivo pa = new PrincipioActivo();
            pa.setId(cursor.getInt(cursor.getColumnIndex("id")));
            pa.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
            pa.setPaisOrigen(cursor.getString(cursor.getColumnIndex("pais_origen")));
            pa.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
            lista.add(pa);
            cursor.moveToNext();
        }
        cursor.close();
        return lista;
    }

    /**
     * Obtiene los principios activos/combinaciones de un medicamento
     * @param idMedicamento ID del medicamento
     * @return Lista de objetos PrincipioActivo que representan los pa y combinaciones del medicamento
     */
    public ArrayList<PrincipioActivo> getPrincipiosActivosMedicamento(int idMedicamento) {
        ArrayList<PrincipioActivo> lista = new ArrayList<>();

        // The first branch looks at each asociacion linked to the medicine's ingredients and
        // counts how many of those ingredients belong to it (n_pas). It keeps only asociaciones
        // whose full member count equals n_pas, then picks the one whose name has the most '/'
        // characters (limit 1), with tipo 'combinacion'. The second branch repeats that choice and
        // lists the medicine's ingredients that are not members of it, as tipo 'pa'. Example:
        // ingredients A, B and C with a full asociacion "A/B" give "A/B" plus C. With no full
        // asociacion, every ingredient is listed.
        String query = "select * from (" +
                "select * from (" +
                "select " +
                "id_asociacion as id, " +
                "nombre_combinacion as nombre, " +
                "'combinacion' as tipo, " +
                "pais_origen  " +
                "from (" +
                "select *, " +
                "count(*) as n_pas, " +
                "group_concat(id) as pas, " +
                "pais_origen from (" +
                "select " +
                "mp.medicamento_id, " +
                "p.id, " +
                "p.nombre as nombre_pa, " +
                "a.id_asociacion, " +
                "a.nombre as nombre_combinacion, " +
                "p.pais_origen  " +
                "from medicamento_has_principioactivo as mp inner join pa as p on p.id = mp.principioactivo_id inner join asociaciones_pas as ap on ap.id_pa = p.id " +
                "inner join asociaciones as a on a.id_asociacion = ap.id_asociacion where  mp.medicamento_id = " + idMedicamento + " group by mp.medicamento_id, p.id, a.id_asociacion" +
                " ) Pas_combinacion " +
                "group by medicamento_id, " +
                "id_asociacion " +
                ") as combinaciones where n_pas =(select count(*) from asociaciones_pas where id_asociacion = combinaciones.id_asociacion) group by medicamento_id, id" +
                " order by length(nombre)-length(replace(nombre,'/','')) desc limit 1" +
                ") K " +
                "UNION ALL " +
                "select id, nombre, 'pa' as tipo, p.pais_origen from medicamento_has_principioactivo as c inner " +
                "join pa as p on p.id = c.principioactivo_id where c.medicamento_id = "+idMedicamento+" " +
                "and p.id not in ( " +
                "select id_pa from " +
                "(select * from ( " +
                "select *, " +
                "count(*) as n_pas " +
                "from (" +
                "select " +
                "mp.medicamento_id, " +
                "p.id, " +
                "p.nombre as nombre_pa, " +
                "a.id_asociacion, " +
                "a.nombre as nombre_combinacion " +
                "from medicamento_has_principioactivo as mp inner join pa as p on p.id = mp.principioactivo_id inner join " +
                "asociaciones_pas as ap on ap.id_pa = p.id inner join asociaciones as a on a.id_asociacion = ap.id_asociacion " +
                "where  mp.medicamento_id = "+idMedicamento+" group by mp.medicamento_id, p.id, a.id_asociacion" +
                " ) Pas_combinacion group by medicamento_id, " +
                "id_asociacion " +
                ") as combinaciones where n_pas =(select count(*) from asociaciones_pas where id_asociacion = combinaciones.id_asociacion) group by medicamento_id, id order by length(nombre_combinacion)-length(replace(nombre_combinacion,'/','')) desc limit 1" +
                ") PAS inner join asociaciones_pas as ppa on ppa.id_asociacion = PAS.id_asociacion)" +
                ") PRINCIPIOS_ACTIVOS order by nombre";
        Cursor cursor = this.database.rawQuery(query, null);
        cursor.moveToFirst();
        // Both branches produce the same four columns. For a 'combinacion' row, id is an
        // asociacion id; for a 'pa' row, it is an ingredient id.
        while (!cursor.isAfterLast()) {
            PrincipioActivo pa = new PrincipioActivo();
            pa.setId(cursor.getInt(cursor.getColumnIndex("id")));
            pa.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
            pa.setPaisOrigen(cursor.getString(cursor.getColumnIndex("pais_origen")));
            pa.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
            lista.add(pa);
            cursor.moveToNext();
        }
        cursor.close();
        return lista;
    }

    /**
     * Obtiene la información de un laboratorio - nombre, URL, etc. - a partir de su ID
     *
     * @param id ID del laboratorio
     * @return Objeto tipo Laboratorio con los datos del laboratorio. Null si no se encuentran datos.
     */
    public Laboratorio getLaboratorioById(int id) {

        String query = "SELECT id, nombre, url  FROM laboratorio WHERE id = " + id;
        Cursor cursor = this.database.rawQuery(query, null);
        cursor.moveToFirst();
        Laboratorio laboratorio = null;
        // Keeps the last matching row; the id is normally unique, so at most one is expected.
        while (!cursor.isAfterLast()) {
            laboratorio = new Laboratorio();
            laboratorio.setId(cursor.getInt(cursor.getColumnIndex("id")));
            laboratorio.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
            laboratorio.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            cursor.moveToNext();
        }
        cursor.close();
        return laboratorio;
    }

    /**
     * Reads id and nombre without checking, so the cursor must contain those columns. Every other
     * field is set only when its column exists, and is otherwise left at the entity's default.
     */
    protected Medicamento cursorToMedicament(Cursor cursor) {
        Medicamento medicamento = new Medicamento();
        medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
        medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));

        if (cursor.getColumnIndex("formacorta") != -1) {
            medicamento.setShortForm(cursor.getString(cursor.getColumnIndex("formacorta")));
        }
        if (cursor.getColumnIndex("comercial") != -1) {
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));
        }
        if (cursor.getColumnIndex("financiado") != -1) {
            medicamento.setFunded(cursor.getInt(cursor.getColumnIndex("financiado")));
        }
        if (cursor.getColumnIndex("industria") != -1) {
            medicamento.setIndustry(cursor.getString(cursor.getColumnIndex("industria")));
        }
        if (cursor.getColumnIndex("laboratorio_id") != -1) {
            medicamento.setIdLaboratory(cursor.getInt(cursor.getColumnIndex("laboratorio_id")));
        }
        // Prices are turned into text with two decimals, such as 3.5 → "3.50" and 12.345 → "12.35"
        // (HALF_EVEN rounding). DecimalFormat uses the default locale's symbols, so the decimal
        // separator can be a comma.
        DecimalFormat df = new DecimalFormat("#0.00");
        if (cursor.getColumnIndex("precio_iva_incluido") != -1) {
            medicamento.setPriceWithIva(df.format(cursor.getFloat(cursor.getColumnIndex("precio_iva_incluido"))));
        }
        if (cursor.getColumnIndex("descripcion") != -1) {
            medicamento.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")));
        }

        if (cursor.getColumnIndex("tiene_advertencia") != -1) {
            medicamento.setHasWarning(cursor.getInt(cursor.getColumnIndex("tiene_advertencia")));
        }
        if (cursor.getColumnIndex("tiene_alerta") != -1) {
            medicamento.setHasAlert(cursor.getInt(cursor.getColumnIndex("tiene_alerta")));
        }
        if (cursor.getColumnIndex("pais_origen") != -1) {
            medicamento.setPaisOrigen(cursor.getString(cursor.getColumnIndex("pais_origen")));
        }

        if(cursor.getColumnIndex("precio_laboratorio") != -1){
            medicamento.setPriceLaboratorio(df.format(cursor.getFloat(cursor.getColumnIndex("precio_laboratorio"))));
        }

        if (cursor.getColumnIndex("uso_hospitalario") != -1) {
            medicamento.setIsUsoHospitalario(cursor.getInt(cursor.getColumnIndex("uso_hospitalario")));
        }

        if (cursor.getColumnIndex("codigo_nacional") != -1) {
            medicamento.setCodeNacional(cursor.getString(cursor.getColumnIndex("codigo_nacional")));
        }

        return medicamento;
    }


    /**
     * Unlike cursorToMedicament, every column is optional here, including id and nombre. It also
     * maps tipo, registro, ippa, causes and imss (stored through setImms), but not formacorta,
     * precio_laboratorio, uso_hospitalario or codigo_nacional.
     */
    private Medicamento cursorToMedicamentMx(Cursor cursor) {
        Medicamento medicamento = new Medicamento();
        if (cursor.getColumnIndex("id") != -1) {
            medicamento.setId(cursor.getInt(cursor.getColumnIndex("id")));
        }
        if (cursor.getColumnIndex("nombre") != -1) {
            medicamento.setName(cursor.getString(cursor.getColumnIndex("nombre")));
        }
        if (cursor.getColumnIndex("comercial") != -1) {
            medicamento.setCommercial(cursor.getInt(cursor.getColumnIndex("comercial")));
        }
        if (cursor.getColumnIndex("financiado") != -1) {
            medicamento.setFunded(cursor.getInt(cursor.getColumnIndex("financiado")));
        }
        if (cursor.getColumnIndex("industria") != -1) {
            medicamento.setIndustry(cursor.getString(cursor.getColumnIndex("industria")));
        }
        if (cursor.getColumnIndex("laboratorio_id") != -1) {
            medicamento.setIdLaboratory(cursor.getInt(cursor.getColumnIndex("laboratorio_id")));
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        if (cursor.getColumnIndex("precio_iva_incluido") != -1) {
            medicamento.setPriceWithIva(df.format(cursor.getFloat(cursor.getColumnIndex("precio_iva_incluido"))));
        }
        if (cursor.getColumnIndex("descripcion") != -1) {
            medicamento.setDescription(cursor.getString(cursor.getColumnIndex("descripcion")));
        }

        if (cursor.getColumnIndex("tiene_advertencia") != -1) {
            medicamento.setHasWarning(cursor.getInt(cursor.getColumnIndex("tiene_advertencia")));
        }
        if (cursor.getColumnIndex("tiene_alerta") != -1) {
            medicamento.setHasAlert(cursor.getInt(cursor.getColumnIndex("tiene_alerta")));
        }

        if (cursor.getColumnIndex("tipo") != -1) {
            medicamento.setType(cursor.getInt(cursor.getColumnIndex("tipo")));
        }

        if (cursor.getColumnIndex("registro") != -1) {
            medicamento.setRegistro(cursor.getString(cursor.getColumnIndex("registro")));
        }
        if (cursor.getColumnIndex("ippa") != -1) {
            medicamento.setIppa(cursor.getString(cursor.getColumnIndex("ippa")));
        }

        if (cursor.getColumnIndex("causes") != -1) {
            medicamento.setCauses(cursor.getInt(cursor.getColumnIndex("causes")));
        }
        if (cursor.getColumnIndex("imss") != -1) {
            medicamento.setImms(cursor.getInt(cursor.getColumnIndex("imss")));
        }

        if (cursor.getColumnIndex("pais_origen") != -1) {
            medicamento.setPaisOrigen(cursor.getString(cursor.getColumnIndex("pais_origen")));
        }

        return medicamento;
    }


    public boolean tieneFicha(int idMedicamento) {
       String query = "SELECT tiene_ficha FROM medicamento " +
                "WHERE id = " + idMedicamento;
        boolean tieneFicha = false;
        try {
            Cursor cursor = this.database.rawQuery(query,null);
            cursor.moveToFirst();
            // The last row decides: a nonzero tiene_ficha gives true. An unknown id or any
            // exception gives false.
            while (!cursor.isAfterLast()) {
                int tieneFichaInt = cursor.getInt(0);
                if (tieneFichaInt == 0) {
                    tieneFicha = false;
                } else {
                    tieneFicha = true;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            tieneFicha = false;
        }
        return tieneFicha;
    }

    public int getIdCombinacion(int idMedicamento) {
        int idCombinacion = 0;
        // Puts the medicine's ingredients in groups by the asociacion each belongs to. A group
        // passes only when it has more than one ingredient, the medicine's total ingredient count
        // equals the asociacion's member count, and the concatenated id lists match. Example:
        // ingredients 4 and 9 with asociacion 30 whose members are 4 and 9 give counts 2 = 2, and
        // 30 is returned when the lists match.
        String query =  "select principioactivo_id, id_asociacion, count(*) as num_pas from medicamento_has_principioactivo as mp left join asociaciones_pas " +
                "as ap on ap.id_pa = mp.principioactivo_id where medicamento_id = "+ idMedicamento+" group by medicamento_id,  id_asociacion having " +
                "num_pas > 1 and (select count(*) from medicamento_has_principioactivo where medicamento_id = mp.medicamento_id) = (select count(*) from " +
                "asociaciones_pas where id_asociacion = ap.id_asociacion) and group_concat(principioactivo_id) = (select group_concat(id_pa ) from " +
                "asociaciones_pas where id_asociacion  = ap.id_asociacion group by id_asociacion)";

        try {
            Cursor cursor = this.database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 1 is id_asociacion. The last passing group wins; with none, or on an
                // exception, 0 is returned.
                idCombinacion = cursor.getInt(1);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            idCombinacion = 0;
        }
        return idCombinacion;
    }

    public int getIdFisrtPAbyMedId(int medId) {
        int idPA = 0;
        // An ingredient with at least one epigrafe outside 6, 500 and 668 appears with peso 10,
        // and every ingredient also appears with peso 1. The ordering therefore prefers such
        // ingredients, then sorts by name. Example: "Beta" with epigrafe 12 beats "Alfa", whose
        // only epigrafe is 6. With no ingredients, or on an exception, 0 is returned.
        String query =  "select * from (" +
                "SELECT pa.id, nombre, 10 as peso " +
                "FROM medicamento_has_principioactivo AS m INNER JOIN pa " +
                "on pa.id = m.principioactivo_id inner join principioactivo_has_epigrafe as pe " +
                "on pe.principioactivo_id = pa.id and epigrafe_id not in (6,500,668) " +
                "WHERE medicamento_id = " + medId +" " +
                "group by pa.id " +
                "UNION ALL " +
                "SELECT pa.id, nombre, 1 as peso " +
                "FROM medicamento_has_principioactivo AS m INNER JOIN pa " +
                "on pa.id = m.principioactivo_id " +
                "WHERE medicamento_id = " + medId +" group by pa.id) Pas order by peso desc , nombre limit 1";
        try {
            Cursor cursor = this.database.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                idPA = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            idPA = 0;
        }

        return idPA;
    }

    public int getEspeciForIdMdUnico(int codigo) {
        int idEspeciResult = 0;
        String query;
        int version = VersionManager.getVersionDB(0, this.context);
        Log.d(TAG, "Version de BBDD: " + version);
        // Below 220000, the code is treated as a codigo_nacional. For "ES" or "INT", the lookup
        // returns the smallest id among medicines that share that code's name. Any other country
        // gets the code back unchanged, without a query.
        if (version < 220000) {
            String localeDevice = SettingsConstants.getCountryUser(this.context);
            if(localeDevice.equals("ES") || localeDevice.equals("INT")) {
                query = "select min(id) from medicamento where nombre = (select nombre from medicamento where codigo_nacional = " + codigo + ")";
            }else{
                return codigo;
            }

        }else{
            // From 220000 on, the code is matched against id_md_unico and the smallest matching id
            // is returned.
            query = "select min(id) from medicamento where id_md_unico = " + codigo;
        }
        try {
            Cursor cursor = this.database.rawQuery(query, null);
            cursor.moveToFirst();
            // An aggregate with no GROUP BY always yields exactly one row, so the first row is
            // read without an isAfterLast check. A failure is logged, and 0 is returned.
            idEspeciResult = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Error al recuperar especi para el id_md_unico " + codigo, e);
        }
        return idEspeciResult;
    }
}
