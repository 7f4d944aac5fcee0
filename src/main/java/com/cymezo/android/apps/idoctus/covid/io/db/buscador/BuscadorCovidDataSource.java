/*
 * Searches the local COVID database's indice_navegacion table for searchable entries whose
 * etiquetas contain a normalised form of the user's text, and turns each row into a
 * LocalContenido. The constructor registers the shared CovidSQLiteHelper with
 * DatabaseManagerCovid, and open() takes the database from that manager. getSearch reads through
 * that database, so open() must come before getSearch and close() should follow. Each row of the
 * result passes through cursorToLocalContenido.
 */
package com.cymezo.android.apps.idoctus.covid.io.db.buscador;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.idoctus.covid.io.db.CovidSQLiteHelper;
import com.cymezo.android.apps.idoctus.covid.io.db.DatabaseManagerCovid;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;

import java.util.ArrayList;
import java.util.List;

/**
 * Consulta en la base de datos local del módulo COVID (indice_covid).
 * Busca por etiquetas con el término normalizado (sin acentos ni guiones).
 */
public class BuscadorCovidDataSource {

    protected static final String TAG = "BuscadorCovidDataSource";

    /**
     * Null until open() runs. getSearch uses it directly, so a call before open() throws inside
     * getSearch's catch and returns an empty list.
     */
    private SQLiteDatabase database;
    private CovidSQLiteHelper dbHelper;

    public BuscadorCovidDataSource(Context context) {
        dbHelper = CovidSQLiteHelper.getInstance(context);
        DatabaseManagerCovid.initializeInstance(dbHelper);
    }

    public void open() throws SQLException {
        database = DatabaseManagerCovid.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManagerCovid.getInstance().closeDatabase();
    }

    /**
     * id_vinculante, nombre_tipo, nombre_buscar, nombre_mostrar and mostrar_keywords are read
     * unconditionally, so the query must alias them. url_app, depplink and icono are optional
     * because getColumnIndex returns -1 when a column is absent.
     */
    private LocalContenido cursorToLocalContenido(Cursor cursor) {
        LocalContenido contenido = new LocalContenido();
        contenido.setIdVinculante(cursor.getInt(cursor.getColumnIndex("id_vinculante")));
        contenido.setNombreTipo(cursor.getString(cursor.getColumnIndex("nombre_tipo")));
        contenido.setTexto(cursor.getString(cursor.getColumnIndex("nombre_buscar")));
        contenido.setDisplayText(cursor.getString(cursor.getColumnIndex("nombre_mostrar")));
        contenido.setMostrarKeywords(cursor.getInt(cursor.getColumnIndex("mostrar_keywords")));
        if (cursor.getColumnIndex("url_app") != -1) {
            contenido.setUrlApp(cursor.getString(cursor.getColumnIndex("url_app")));
        }
        // When a depplink column is present, its value replaces whatever url_app set.
        if (cursor.getColumnIndex("depplink") != -1) {
            contenido.setUrlApp(cursor.getString(cursor.getColumnIndex("depplink")));
        }
        if (cursor.getColumnIndex("icono") != -1) {
            contenido.setIcono(cursor.getString(cursor.getColumnIndex("icono")));
        }
        // Hyphens become underscores, so "icon-herramientas" becomes "icon_herramientas", which is
        // then renamed to "ic_covid_herramientas".
        if (contenido.getIcono() != null) {
            contenido.setIcono(contenido.getIcono().replace("-","_"));
            if (contenido.getIcono().equals("icon_herramientas")) contenido.setIcono("ic_covid_herramientas");
        }
        return contenido;
    }

    public List<LocalContenido> getSearch(String texto) {
        List<LocalContenido> listado = new ArrayList<LocalContenido>();
        // Folds accented vowels of either case to plain lowercase vowels, ç and Ç to c, and
        // hyphens to spaces, so "Ácido-fólico" becomes "acido folico". Other characters keep their
        // case.
        texto = texto.replaceAll("[áàäÄÁÀâÂãÃ]","a").replaceAll("[éèëËÉÈêÊ]","e").replaceAll("[íìïÏÍÌîÎ]","i").replaceAll("[óòöÖÓÒôÔõÕ]","o").replaceAll("[úùüÜÚÙûÛ]","u").replaceAll("-"," ").replaceAll("[çÇ]","c");
        String textoMayusculas = texto.toUpperCase() + "*";
        // Rows whose tipo_contenido is 'alerta' are excluded. The CASE ranks the listed types 0 to
        // 7, with patologia first and url last, and titles break ties. Unlisted types get NULL,
        // which SQLite sorts before the others.
        String sql = "SELECT id AS id_vinculante, 'indice_covid' AS nombre_tipo, tipo_contenido, titulo AS nombre_buscar, titulo AS nombre_mostrar, 0 AS mostrar_keywords, orden AS orden, deeplink AS url_app, icono AS icono FROM indice_navegacion WHERE buscable = 1 AND tipo_contenido NOT IN ('alerta') AND etiquetas LIKE ? ORDER BY CASE tipo_contenido WHEN 'patologia' THEN 0 WHEN 'herramienta' THEN 1 WHEN 'pa' THEN 2 WHEN 'combinacion' THEN 3 WHEN 'pdf' THEN 4 WHEN 'infografia' THEN 5 WHEN 'video' THEN 6 WHEN 'url' THEN 7 END, titulo";
        try {
            // The term is bound as a parameter wrapped in %, so it matches anywhere inside
            // etiquetas: "acido folico" matches "x acido folico y". Any exception is logged and
            // the rows gathered so far are returned.
            Cursor cursor = database.rawQuery(sql, new String[]{"%" + texto + "%"});
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    LocalContenido contenido = cursorToLocalContenido(cursor);
                    listado.add(contenido);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getSearch", e);
        }
        return listado;
    }

}
