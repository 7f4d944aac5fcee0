package com.cymezo.core.idoctus.model.db.indice;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads laboratories from the database opened by IdoctusDataSource. Each row becomes a NavIndex
 * holding only its id and its name.
 */
public class LaboratorioDataSourcce extends IdoctusDataSource {

    protected static final String TAG = "LaboratorioDataSourcce";

    public LaboratorioDataSourcce(Context context) {
        super(context);
    }

    /**
     * Obtiene una lista de objetos laboratorios registrados en la Base de Datos.
     * @return Una lista de objetos NavIndex con información sobre los laboratorios.
     */
    public List<NavIndex> getLaboratorios() {
        List<NavIndex> laboratorios = new ArrayList<NavIndex>();
        // Any failure is logged and swallowed. The caller gets whatever rows were read before the
        // error, which may be an empty list, and never an exception.
        try {
            String sLaboratorios = "SELECT * FROM laboratorio ORDER BY nombre";
            Cursor cursor = database.rawQuery(sLaboratorios, null);

            // On an empty result, moveToFirst leaves the cursor past the end, so the loop is
            // skipped and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NavIndex staff = cursorToNavIndex(cursor);
                laboratorios.add(staff);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getLaboratorios", e);
        }
        return laboratorios;
    }


    /**
     * Obtiene un laboratorio por su id.
     * @param idLaboratorio Id del laboratorio a recuperar.
     * @return Un objeto NavIndex con los datos del laboratorio.
     */
    public NavIndex getLaboratorioByID(int idLaboratorio) {

        NavIndex laboratorio = null;
        try {
            String sLaboratorio = "SELECT * FROM laboratorio WHERE id = " + idLaboratorio;
            Cursor cursor = database.rawQuery(sLaboratorio, null);
            cursor.moveToFirst();
            // If several rows share the id, the last one read wins. It stays null when nothing
            // matches or the query fails.
            while (!cursor.isAfterLast()) {
                laboratorio = cursorToNavIndex(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getLaboratorioByID", e);
        }
        return laboratorio;
    }

    private NavIndex cursorToNavIndex(Cursor cursor) {
        NavIndex nav = new NavIndex();
        // The id is read as text, so NavIndex carries it as a string even though
        // getLaboratorioByID takes an int.
        nav.setId(cursor.getString(cursor.getColumnIndex("id")));
        nav.setName(cursor.getString(cursor.getColumnIndex("nombre")));
        return nav;
    }

    /**
     * Busca laboratorios en la base de datos por su nombre.
     * @param name Nombre del laboratorio.
     * @return Una lista de objetos NavIndex que hacen match con el nombre del laboratorio.
     */
    public List<NavIndex> searchLaboratorios(String name) {

        List<NavIndex> laboratorios = new ArrayList<NavIndex>();

        try {
            // Wildcards on both sides match the term anywhere in the name, so "lab" becomes
            // "%lab%". A % or _ typed by the user also acts as a wildcard.
            String nameFind = "%" + name + "%";
            String sLaboratorios = "SELECT * FROM laboratorio WHERE nombre LIKE ? ORDER BY nombre";
            Cursor cursor = database.rawQuery(sLaboratorios, new String[]{nameFind});

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NavIndex page = cursorToNavIndex(cursor);
                laboratorios.add(page);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en searchLaboratorios", e);
        }

        return laboratorios;
    }

}
