package com.cymezo.core.idoctus.model.db.medicamentos;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.Advertencia;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.model.entities.medicamentos.IconoFicha;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * Clase para consultar todo lo relacionado con los epigrafes de medicamentos y principios activos.
 */
public class EpigrafeDataSource extends IdoctusDataSource {
    protected static final String TAG = "EpigrafeDataSource";

    /**
     * Kept to read the stored DB version from the "versionPrefs" preferences when choosing between
     * query variants.
     */
    private Context context;
    /***
     * Constructor por defecto.
     */
    public EpigrafeDataSource(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the pathologies of an epigraph for an active ingredient as HTML list items ordered
     * by name. There is no version check, and query errors reach the caller.
     */
    public ArrayList<String> getPatologiaEpigrafePA(int idPa, int epigrafeId) {
        ArrayList<String> patoEpi = new ArrayList<>();
        // Because of the LEFT JOIN, a pato row whose id_patologia has no patolo row concatenates
        // '<li>' with NULL. In SQLite that makes the whole value NULL, so a null entry is added to
        // the list.
        String consulta ="SELECT '<li>' || p.nombre || '</li>' "
                                + "FROM patolo_epigrafe_principioactivo AS pato "
                                + "LEFT JOIN patolo AS p ON p.id = pato.id_patologia "
                                + "WHERE epigrafe_id = " + epigrafeId + " AND principioactivo_id = " + idPa + " "
                                + "ORDER BY p.nombre";

        Cursor c = database.rawQuery(consulta, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()){
            patoEpi.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        return patoEpi;
    }

    /**
     * Returns the pathologies of an epigraph for a medication as HTML list items ordered by name.
     * From DB version 210001 only rows with mostrar_epigrafe = 1 are included. Query errors reach
     * the caller.
     */
    public ArrayList<String> getPatologiaEpigrafeMedicamento(int idMedicamento, int epigrafeId) {
        ArrayList<String> patoEpis = new ArrayList<>();
        int version = 210001;
        try {
            // A missing preference reads as "0", so version becomes 0 and the older query without
            // mostrar_epigrafe is used. The 210001 default remains only when reading or parsing
            // the value throws, and then the newer query runs.
            version = Integer.parseInt(context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb","0"));
        } catch (Exception e) {}

        // The same NULL result applies here to pato rows without a matching patolo row.
        String consulta ="SELECT '<li>' || p.nombre || '</li>' "
                                + "FROM patolo_epigrafe_medicamento AS pato "
                                + "LEFT JOIN patolo AS p ON p.id = pato.id_patologia "
                                + "WHERE epigrafe_id = " + epigrafeId + " AND medicamento_id = " + idMedicamento + " AND mostrar_epigrafe = 1 "
                                + "ORDER BY p.nombre";

        // Las versiones anteriores de la BD no tienen la columna mostrar_epigrafe
        if (version < 210001)
            consulta ="SELECT '<li>' || p.nombre || '</li>' "+
                    "FROM patolo_epigrafe_medicamento AS pato " +
                    "LEFT JOIN patolo AS p ON p.id = pato.id_patologia "+
                    "WHERE epigrafe_id = "+epigrafeId+" AND " +
                    "medicamento_id = "+idMedicamento+" " +
                    "ORDER BY p.nombre";

        Cursor c = database.rawQuery(consulta, null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            patoEpis.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        return patoEpis;
    }


    /***
     * Devuelve todos los textos relacionados con un epigrafe y un medicamento.
     * Según la versión de la BD guardada se usa una consulta u otra: las anteriores
     * a 200030 no ordenan por peso.
     * @param idMedicamento identificador del medicamento.
     * @param epigrafeId identificador del epigrafe.
     * @return Devuelve los textos que se muestran en cada epigrafe del medicamento.
     */
    public ArrayList<String> getTextoEpigrafeMed(int idMedicamento, int epigrafeId) {

        ArrayList<String> textosEpiFicha = new ArrayList<>();
        int version = 200030;
        try {
            // A missing preference parses as 0 and selects the query without peso. The 200030
            // default survives only when reading or parsing fails.
            version = Integer.parseInt(context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb","0"));
        }catch (Exception e) {}
        // Any failure is swallowed. The list then holds the rows read before the error, or
        // nothing.
        try {
            // peso only breaks ties between texts that share the same orden.
            String consulta = "SELECT texto.texto FROM medicamento_has_epigrafe " +
                    "INNER JOIN texto on medicamento_has_epigrafe.texto_id = texto.id " +
                    "WHERE medicamento_has_epigrafe.epigrafe_id = " + epigrafeId + " AND medicamento_has_epigrafe.medicamento_id = " + idMedicamento +
                    " ORDER BY medicamento_has_epigrafe.orden, medicamento_has_epigrafe.peso";

            if (version < 200030)
                consulta = "SELECT texto.texto FROM medicamento_has_epigrafe " +
                        "INNER JOIN texto on medicamento_has_epigrafe.texto_id = texto.id " +
                        "WHERE medicamento_has_epigrafe.epigrafe_id = " + epigrafeId + " AND medicamento_has_epigrafe.medicamento_id = " + idMedicamento +
                        " ORDER BY medicamento_has_epigrafe.orden";

            Cursor c = database.rawQuery(consulta, null);
            c.moveToFirst();
            while (!c.isAfterLast()){
                textosEpiFicha.add(c.getString(0));
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) { }
        return textosEpiFicha;
    }

    /***
     * Devuelve todos los textos relacionados con un epigrafe y un principio activo.
     * Según la versión de la BD guardada se usa una consulta u otra: las anteriores
     * a 200030 no ordenan por peso.
     * @param epigrafeId identificador del epigrafe.
     * @param idPa identificador del PA.
     * @return Devuelve los textos que se muestran en cada epigrafe del PA.
     */
    public ArrayList<String> getTextoEpigrafePa(int idPa, int epigrafeId) {

        ArrayList<String> textosEpiFicha = new ArrayList<>();
        int version = 200030;
        try {
            // As in getTextoEpigrafeMed, a missing preference gives version 0 and the older
            // ordering. Only a failed read keeps 200030.
            version = Integer.parseInt(context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE).getString("savedVersionDb","0"));
        }catch (Exception e) {}
        // Failures are swallowed and return an empty or partly filled list.
        try {
            // peso only breaks ties between texts that share the same orden.
            String consulta = "SELECT texto.texto FROM principioactivo_has_epigrafe " +
                    "INNER JOIN texto on principioactivo_has_epigrafe.texto_id = texto.id " +
                    "WHERE principioactivo_has_epigrafe.epigrafe_id = " + epigrafeId + " AND principioactivo_has_epigrafe.principioactivo_id = " + idPa +
                    " ORDER BY principioactivo_has_epigrafe.orden, principioactivo_has_epigrafe.peso";

            if (version < 200030)
                consulta = "SELECT texto.texto FROM principioactivo_has_epigrafe " +
                            "INNER JOIN texto on principioactivo_has_epigrafe.texto_id = texto.id " +
                            "WHERE principioactivo_has_epigrafe.epigrafe_id = " + epigrafeId + " AND principioactivo_has_epigrafe.principioactivo_id = " + idPa +
                            " ORDER BY principioactivo_has_epigrafe.orden";

            Cursor c = database.rawQuery(consulta, null);
            c.moveToFirst();
            while (!c.isAfterLast()){
                textosEpiFicha.add(c.getString(0));
                c.moveToNext();
            }
            c.close();
        }catch (Exception e) {}
        return textosEpiFicha;
    }

    /***
     * Obtenemos todos los iconos de tablas de ficha de medicamentos posibles.
     * @return Devuelve todos los iconos del sistema, indexados por su contenido.
     */
    public HashMap<String, IconoFicha> getIconosFichaMedicamentos(){
        HashMap<String, IconoFicha> cosicas = new HashMap<>();
        String consulta = "SELECT * FROM iconos_ficha_medicamentos";
        Cursor cursor = database.rawQuery(consulta, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            // Keyed by contenido, so a repeated contenido keeps the last row read, and a NULL
            // contenido becomes a null key.
            cosicas.put(cursor.getString(cursor.getColumnIndex("contenido")), cursorToIconoFicha(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return cosicas;
    }

    /**
     * Convierte un cursor en una clase de tipo IconoFicha.
     * @param cursor cursor posicionado en la fila a convertir.
     * @return Devuelve un objeto tipo IconoFicha.
     */
    private IconoFicha cursorToIconoFicha(Cursor cursor) {
        IconoFicha iconoFicha = new IconoFicha();

        // Each column is copied only when the cursor has it, so a SELECT without it leaves that
        // field at IconoFicha's default.
        if (cursor.getColumnIndex("contenido") != -1)
            iconoFicha.setContenido(cursor.getString(cursor.getColumnIndex("contenido")));
        if (cursor.getColumnIndex("icono") != -1)
            iconoFicha.setIcono(cursor.getString(cursor.getColumnIndex("icono")));
        if (cursor.getColumnIndex("icono_disabled") != -1)
            iconoFicha.setIconoActivo(cursor.getString(cursor.getColumnIndex("icono_disabled")));
        if (cursor.getColumnIndex("texto_icono") != -1)
            iconoFicha.setTexto(cursor.getString(cursor.getColumnIndex("texto_icono")));

        return iconoFicha;
    }

    /***
     * Devuelve el nombre de un epigrafe.
     * @param epigrafeId identificador del epigrafe.
     * @return Devuelve el nombre del epígrafe.
     */
    public String getEpigrafeTitle(int epigrafeId) {
        String nombre = "";
        String consulta = "SELECT descripcion FROM epigrafe WHERE id = " + epigrafeId;
        Cursor c = database.rawQuery(consulta, null);
        c.moveToFirst();
        // If no row matches, "" is returned. If several rows match, the last one read wins.
        while (!c.isAfterLast()){
            nombre = c.getString(c.getColumnIndex("descripcion"));
            c.moveToNext();
        }
        c.close();

        return nombre;
    }

    /***
     * Devuelve los epigrafes principales de la tabla de epigrafes.
     * @return Devuelve los epigrafes sin padre, ordenados.
     */
    public ArrayList<Epigrafe> getEpigrafesMain() {
        ArrayList<Epigrafe> epigrafes = new ArrayList<>();

        // parent_id = -1 marks a top-level epigraph. Its children are read with getEpigrafesChild.
        String consulta = "SELECT * FROM epigrafe WHERE parent_id = -1 ORDER BY orden";
        Cursor cursor = database.rawQuery(consulta, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            epigrafes.add(cursorToEpigrafe(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return epigrafes;
    }

    /***
     * Obtiene los epigrafes principales visibles de un medicamento, sin el de consejos al paciente (id 8).
     * @param idMed identificador del medicamento.
     * @return Devuelve los epigrafes principales del medicamento.
     */
    public ArrayList<Epigrafe> getEpigrafesMainByMedID(int idMed) {
        ArrayList<Epigrafe> epigrafes = new ArrayList<>();

        // The join yields one row per linked text, and GROUP BY e.id collapses them so each
        // epigraph appears once. Epigraph 8 is left out here and reported only through
        // getEpigrafesConsejosPacienteByMedId.
        String consulta = "SELECT * FROM epigrafe as e INNER JOIN medicamento_has_epigrafe as mhe " +
                "ON e.id = mhe.epigrafe_id WHERE mhe.medicamento_id = " + idMed + " AND e.parent_id = -1 " +
                "AND e.visible_app = 1 AND e.id != 8 GROUP BY e.id ORDER BY orden";

        Cursor cursor = database.rawQuery(consulta, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            epigrafes.add(cursorToEpigrafe(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return epigrafes;
    }

    /***
     * Obtiene los epigrafes principales visibles de un PA, sin el de consejos al paciente (id 8).
     * @param idPa identificador del PA.
     * @return Devuelve los epigrafes principales del PA.
     */
    public ArrayList<Epigrafe> getEpigrafesMainByPaId(int idPa) {
        ArrayList<Epigrafe> epigrafes = new ArrayList<>();

        // One row per linked text is collapsed by GROUP BY e.id. Epigraph 8 is reported only
        // through getEpigrafesConsejosPacienteByPaId.
        String consulta = "SELECT * FROM epigrafe as e INNER JOIN principioactivo_has_epigrafe as phe " +
                "ON e.id = phe.epigrafe_id WHERE phe.principioactivo_id = " + idPa + " AND e.parent_id = -1 " +
                "AND e.visible_app = 1 AND e.id != 8 GROUP BY e.id ORDER BY orden";

        Cursor cursor = database.rawQuery(consulta, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            epigrafes.add(cursorToEpigrafe(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return epigrafes;
    }

    /**
     * Returns true when the PA has at least one row for epigraph 8. Unlike getEpigrafesMainByPaId,
     * it does not check parent_id or visible_app.
     */
    public boolean getEpigrafesConsejosPacienteByPaId(int idPa) {
        boolean existeDireccion = false;

        String consulta = "SELECT * FROM epigrafe as e INNER JOIN principioactivo_has_epigrafe as phe " +
                "ON e.id = phe.epigrafe_id WHERE phe.principioactivo_id = " + idPa + " " +
                "AND e.id = 8 GROUP BY e.id ORDER BY orden";

        Cursor cursor = database.rawQuery(consulta, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            existeDireccion = true;
            cursor.moveToNext();
        }
        cursor.close();

        return existeDireccion;
    }

    /**
     * Returns true when the medication has at least one row for epigraph 8. parent_id and
     * visible_app are not checked.
     */
    public boolean getEpigrafesConsejosPacienteByMedId(int idMedicamento) {
        boolean existeDireccion = false;

        String consulta = "SELECT * FROM epigrafe as e INNER JOIN medicamento_has_epigrafe as mhe " +
                "ON e.id = mhe.epigrafe_id WHERE mhe.medicamento_id = " + idMedicamento + " " +
                "AND e.id = 8 GROUP BY e.id ORDER BY orden";

        Cursor cursor = database.rawQuery(consulta, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            existeDireccion = true;
            cursor.moveToNext();
        }
        cursor.close();

        return existeDireccion;
    }

    /***
     * Obtiene los epigrafes hijos de un epigrafe.
     * @param epigrafeId identificador del epigrafe.
     * @return Devuelve los epigrafes hijos.
     */
    public ArrayList<Epigrafe> getEpigrafesChild(int epigrafeId) {
        ArrayList<Epigrafe> epigrafes = new ArrayList<>();

        String consulta = "SELECT * FROM epigrafe WHERE parent_id = "+epigrafeId+" ORDER BY orden";
        Cursor cursor = database.rawQuery(consulta, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            epigrafes.add(cursorToEpigrafe(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return epigrafes;
    }

    /***
     * Devuelve la ruta del epígrafe.
     * @param epigrafeId identificador del epígrafe.
     * @return Devuelve la ruta del epígrafe.
     */
    public String getEpigrafePath(int epigrafeId) {
        String path = "";
        // Failures are swallowed and return "", the same as when no row matches.
        try{
            String consulta = "SELECT path FROM epigrafe WHERE id = " + epigrafeId;
            Cursor cursor = database.rawQuery(consulta, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                path = cursor.getString(cursor.getColumnIndex("path"));
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e) {}

        return path;
    }

    /**
     * Función que devuelve un objeto tipo Epigrafe a partir de un cursor
     * procedente de una consulta a la BD.
     * @param cursor
     *            proporcionado por la base de datos.
     * @return Devuelve un epigrafe formateado.
     */
    private Epigrafe cursorToEpigrafe(Cursor cursor) {

        Epigrafe epigrafe = new Epigrafe();

        // Only columns present in the cursor are copied, so both plain and joined SELECT * results
        // convert.
        if (cursor.getColumnIndex("id") != -1)
            epigrafe.setIdEpigrafe(cursor.getInt(cursor.getColumnIndex("id")));
        if (cursor.getColumnIndex("descripcion") != -1)
            epigrafe.setTitle(cursor.getString(cursor.getColumnIndex("descripcion")));
        if (cursor.getColumnIndex("parent_id") != -1)
            epigrafe.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
        if (cursor.getColumnIndex("path") != -1)
            epigrafe.setPath(cursor.getString(cursor.getColumnIndex("path")));

        return epigrafe;
    }

    /***
     * Devuelve las alertas de un medicamento.
     * @param idMedicamento identificador del medicamento.
     * @return Devuelve las alertas del medicamento separadas por saltos de línea.
     */
    public String getTextoAlertaMedicamento(int idMedicamento) {
        String alerta = "";

        // Unlike the other queries in this class, the id is passed as a bound argument.
        Cursor c1 = database.query("alertamedicamento", new String[]{"alerta"}, "medicamento_id = ?", new String[]{Integer.toString(idMedicamento)}, null, null, null);
        if (c1 != null) {
            c1.moveToFirst();
            int pat = 0;
            while(!c1.isAfterLast()){
                // Rows are joined with "\n", so alerts "A" and "B" give "A\nB". With no rows the
                // empty string is returned.
                if (pat > 0)
                    alerta += "\n"+c1.getString(0);
                else
                    alerta = c1.getString(0);
                c1.moveToNext();
                pat++;
            }
            c1.close();
        }
        return alerta;
    }

    /**
     * Devuelve alertas (separadas por saltos de línea) de las alertas relacionadas al PA
     * @param idPrinPa  Id del PA al que obtendremos las alertas.
     * @return  Devuelve todas las alertas separadas por saltos de línea.
     */
    public String getTextoAlertaPa(int idPrinPa) {
        String alerta = "";
        Cursor c1 = database.query("alertapa", new String[]{"alerta"}, "principioactivo_id = ?", new String[]{Integer.toString(idPrinPa)}, null, null, null);
        if (c1 != null) {
            c1.moveToFirst();
            int pat = 0;
            while(!c1.isAfterLast()){
                // Same joining as getTextoAlertaMedicamento: "A" and "B" give "A\nB", and no rows
                // give "".
                if (pat > 0)
                    alerta += "\n"+c1.getString(0);
                else
                    alerta = c1.getString(0);
                c1.moveToNext();
                pat++;
            }
            c1.close();
        }
        return alerta;
    }

    /***
     * Devuelve las advertencias de seguridad de un medicamento.
     * @param idMedicamento identificador del medicamento.
     * @return Devuelve una lista con el texto y la categoria de cada advertencia.
     */
    public ArrayList<Advertencia> getAdvertenciasMedicamento(int idMedicamento) {
        ArrayList<Advertencia> listAdvertencias = new ArrayList<>();
        // Unlike getAdvertenciasPA, failures here are not caught and reach the caller.
        int version = VersionManager.getVersionDB(0, context);
        String query="";
        // Desde la versión 229001 la categoria está en una tabla aparte
        if (version < 229001){
            query = "select  texto, categoria from advertenciaseguridadmedicamento " +
                    "where medicamento_id = " + idMedicamento;
        }
        else {
            // The inner join drops warnings whose id_categoria has no row in
            // categorias_advertencias_seguridad. Before 229001 the category is read from the
            // categoria column of the same table.
            query = "select texto, c.categoria from advertenciaseguridadmedicamento as a " +
                    "inner join categorias_advertencias_seguridad as c on c.id_categoria = a.id_categoria " +
                    "where a.medicamento_id = " + idMedicamento;
        }
        Cursor c = database.rawQuery(query, null);
        if (c != null) {
            c.moveToFirst();
            while(!c.isAfterLast()){
                Advertencia advertencia = new Advertencia();
                advertencia.setTexto(c.getString(0));
                advertencia.setCategoria(c.getString(1));
                listAdvertencias.add(advertencia);
                c.moveToNext();
            }
            c.close();
        }

        return listAdvertencias;
    }

    /***
     * Devuelve las advertencias de seguridad de un PA.
     * @param idPrinPa identificador del PA.
     * @return Devuelve una lista con el texto y la categoria de cada advertencia.
     */
    public ArrayList<Advertencia> getAdvertenciasPA(int idPrinPa) {
        ArrayList<Advertencia> listAdvertencias = new ArrayList<>();

        try{
            int version = VersionManager.getVersionDB(0, context);
            String query="";
            // Desde la versión 229001 la categoria está en una tabla aparte
            if (version < 229001){
                query = "select  texto, categoria from advertenciaseguridadpa where pa_id = " + idPrinPa;
            }
            else {
                // Warnings without a matching category row are dropped by the inner join.
                query = "select texto, c.categoria from advertenciaseguridadpa as a inner join categorias_advertencias_seguridad as c " +
                        "on c.id_categoria = a.id_categoria where a.pa_id = " + idPrinPa;
            }
            Cursor c = database.rawQuery(query, null);
            if (c != null) {
                c.moveToFirst();
                while(!c.isAfterLast()){
                    Advertencia advertencia = new Advertencia();
                    advertencia.setTexto(c.getString(0));
                    advertencia.setCategoria(c.getString(1));
                    listAdvertencias.add(advertencia);
                    c.moveToNext();
                }
                c.close();
            }
        }catch (Exception e){
            // Failures are only logged. The list returned holds whatever was read before the
            // error, possibly nothing.
            LogIdoctus.w(TAG, "Error al obtener las advertencias del PA.");
        }

        return listAdvertencias;
    }

}
