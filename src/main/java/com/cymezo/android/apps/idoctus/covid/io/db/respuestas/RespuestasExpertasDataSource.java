/*
 * Reads the expert-answer FAQ from the shared Covid SQLite database: menu categories and topics
 * from menu_faq_category, answers from respuestas_expertas, and each answer's bibliography. A
 * caller constructs the source, calls open to set the database field, runs queries and then calls
 * close. Two private mappers turn rows into FaqCategoria and RespuestasExpertas objects,
 * tolerating absent columns and returning null when a read throws, and the list methods that use
 * them add those results without filtering. Each public query logs its exceptions and returns what
 * it has, so errors surface as empty lists, false or null.
 */
package com.cymezo.android.apps.idoctus.covid.io.db.respuestas;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.idoctus.covid.io.db.CovidSQLiteHelper;
import com.cymezo.android.apps.idoctus.covid.io.db.DatabaseManagerCovid;
import com.cymezo.android.apps.idoctus.covid.io.model.AutorResponse;
import com.cymezo.android.apps.idoctus.covid.io.model.Bibliografia;
import com.cymezo.android.apps.idoctus.covid.io.model.Categoria;
import com.cymezo.android.apps.idoctus.covid.io.model.FaqCategoria;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.ArrayList;

/**
 * DataSource: Manejo de la base de Datos
 */
public class RespuestasExpertasDataSource {
    protected static final String TAG = "RespuestasExpertasDataSource";
    // Database fields
    private SQLiteDatabase database;
    /**
     * Registered with DatabaseManagerCovid in the constructor; queries go through the database
     * field set by open.
     */
    private CovidSQLiteHelper dbHelper;

    /**
     * Only registers the helper, so open must run before any query or the database field is still
     * null.
     */
    public RespuestasExpertasDataSource(Context context) {
        dbHelper = CovidSQLiteHelper.getInstance(context);
        DatabaseManagerCovid.initializeInstance(dbHelper);
    }

    /**
     * Assigns the database that every query method reads.
     */
    public void open() throws SQLException {
        database = DatabaseManagerCovid.getInstance().openDatabase();
    }

    /**
     * Hands the release to DatabaseManagerCovid; the database field keeps its reference
     * afterwards.
     */
    public void close() {
        DatabaseManagerCovid.getInstance().closeDatabase();
    }

    /**
     * Maps a row into a RespuestasExpertas whose category and author are always new objects, even
     * when none of their columns are present. The autor column fills the author name, imagen_b64
     * the author image and categoria the category name; any exception gives null.
     */
    private RespuestasExpertas cursorToRespuestasExpertas(Cursor cursor) {
        RespuestasExpertas respuesta;
        try {
            respuesta = new RespuestasExpertas();
            Categoria categoria = new Categoria();
            AutorResponse autor = new AutorResponse();

            int columnIndex = cursor.getColumnIndex("id");
            if (columnIndex != -1) {
                respuesta.setId(cursor.getInt(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("titulo");
            if (columnIndex != -1) {
                respuesta.setTitle(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("respuesta");
            if (columnIndex != -1) {
                respuesta.setAnswer(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("autor");
            if (columnIndex != -1) {
                autor.setName(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("imagen_b64");
            if (columnIndex != -1) {
                autor.setImage(cursor.getString(columnIndex));
            }

            columnIndex = cursor.getColumnIndex("categoria");
            if (columnIndex != -1) {
                categoria.setName(cursor.getString(columnIndex));
            }

            respuesta.setCategory(categoria);
            respuesta.setAutor(autor);

        } catch (Exception e) {
            return null;
        }

        return respuesta;
    }

    /**
     * To FaqCategoria object
     */
    private FaqCategoria cursorToFaqCategoria(Cursor cursor) {
        // Copies each present column into a new FaqCategoria: id_menu_padre becomes the parent id,
        // and id_documento, the same column the subquery in getRespuestasByID reads, goes to
        // setId_faq. Any exception gives null.
        FaqCategoria faq;
        try {
            faq = new FaqCategoria();

            int columnIndex = cursor.getColumnIndex("id");
            if (columnIndex != -1) {
                int id = cursor.getInt(columnIndex);
                faq.setId(id);
            }

            columnIndex = cursor.getColumnIndex("titulo");
            if (columnIndex != -1) {
                String titulo = cursor.getString(columnIndex);
                faq.setTitulo(titulo);
            }

            columnIndex = cursor.getColumnIndex("nivel");
            if (columnIndex != -1) {
                int nivel = cursor.getInt(columnIndex);
                faq.setNivel(nivel);
            }

            columnIndex = cursor.getColumnIndex("id_menu_padre");
            if (columnIndex != -1) {
                int id_menu_padre = cursor.getInt(columnIndex);
                faq.setIdParent(id_menu_padre);
            }

            columnIndex = cursor.getColumnIndex("orden");
            if (columnIndex != -1) {
                int orden = cursor.getInt(columnIndex);
                faq.setOrden(orden);
            }

            columnIndex = cursor.getColumnIndex("id_documento");
            if (columnIndex != -1) {
                int id_documento = cursor.getInt(columnIndex);
                faq.setId_faq(id_documento);
            }

        } catch (Exception e) {
            return null;
        }

        return faq;
    }

    /**
     * @return Returns array donde se menu Faq con el primer nivel de categorias
     */
    public ArrayList<FaqCategoria> getCategoriasFaqs() {
        ArrayList<FaqCategoria> faqCategoriaList = new ArrayList<>();
        // First-level categories, nivel 1, in orden order; a row that fails to map is added as
        // null.
        String sqlQuery = "SELECT * FROM menu_faq_category WHERE nivel = 1 ORDER BY orden";
        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FaqCategoria faq = cursorToFaqCategoria(cursor);
                    faqCategoriaList.add(faq);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getCategoriasFaqs", e);
        }

        return faqCategoriaList;
    }

    /**
     * @return Returns array donde se menu Faq con el segundo nivel de temas
     */
    public ArrayList<FaqCategoria> getTemasFaqs() {
        ArrayList<FaqCategoria> faqCategoriaList = new ArrayList<>();
        // GROUP BY id keeps one row per id when several level-2 rows share it, and these topics
        // are sorted by title rather than by orden.
        String sqlQuery = "SELECT * FROM menu_faq_category WHERE nivel = 2 GROUP BY id ORDER BY titulo";
        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FaqCategoria faq = cursorToFaqCategoria(cursor);
                    faqCategoriaList.add(faq);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getTemasFaqs", e);
        }

        return faqCategoriaList;
    }

    /**
     * Returns the entries whose id_menu_padre is parentId, one row per id, in orden order; an
     * empty list means either no children or a query error.
     */
    public ArrayList<FaqCategoria> getTemasByParentID(int parentId) {
        ArrayList<FaqCategoria> faqCategoriaList = new ArrayList<>();
        String sqlQuery = "SELECT * FROM menu_faq_category WHERE id_menu_padre = "+parentId+" GROUP BY id ORDER BY orden";
        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FaqCategoria faq = cursorToFaqCategoria(cursor);
                    faqCategoriaList.add(faq);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getTemasFaqs", e);
        }

        return faqCategoriaList;
    }

    /**
     * True when at least one menu_faq_category row has faqId as its parent; a query error also
     * yields false.
     */
    public boolean hasNextIndex(int faqId) {
        boolean exist = false;
        String sqlQuery = "SELECT * FROM menu_faq_category WHERE id_menu_padre = "+faqId;
        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // getCount gives the full row total whatever the cursor position, so the
                // moveToFirst before it does not change the result.
                int total = cursor.getCount();
                if (total > 0) {
                    exist = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en hasNextIndex", e);
        }
        return exist;
    }

    /**
     * Collects the answers whose ids appear as id_documento on the menu_faq_category rows with the
     * given id, so one menu entry can link several answers; a row that fails to map is added as
     * null.
     */
    public  ArrayList<RespuestasExpertas> getRespuestasByID(int id) {
        ArrayList<RespuestasExpertas> respuestasExpertas = new ArrayList<>();

        String sqlQuery = "SELECT * FROM respuestas_expertas WHERE id " +
                "IN ( SELECT id_documento FROM menu_faq_category WHERE id = "+ id + " ORDER BY orden ) ";

        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    RespuestasExpertas re = cursorToRespuestasExpertas(cursor);
                    respuestasExpertas.add(re);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getRespuestasByID", e);
        }
        return respuestasExpertas;
    }

    public  RespuestasExpertas getRespuestaByID(int id) {
        RespuestasExpertas re = null;

        // The INNER JOIN drops an answer whose idimagen has no matching imagenes row, so such an
        // answer returns null. res.id AS id puts the answer's own id under the name id, because
        // imagenes also has an id column.
        String sqlQuery = "SELECT *, res.id AS id FROM respuestas_expertas as res " +
                "INNER JOIN imagenes as ima " +
                "ON res.idimagen = ima.id " +
                "WHERE res.id = "+ id;

        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // If several rows come back for the id, the last one is returned.
                while (!cursor.isAfterLast()) {
                    re = cursorToRespuestasExpertas(cursor);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();

            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getRespuestaByID", e);
        }
        return re;
    }

    /**
     * Returns the title and url of each bibliography row for the answer, in orden order. An absent
     * column leaves that field unset, and every row is added, so the list holds one entry per row
     * read before any error.
     */
    public  ArrayList<Bibliografia> getBibliografiaByID(int id_respuesta_expertas) {
        ArrayList<Bibliografia> bibliografiaArrayList = new ArrayList<>();
        String sqlQuery = "SELECT * FROM bibliografia_respuestas_expertas WHERE id_respuesta_experta = "+ id_respuesta_expertas + " ORDER BY orden";

        try {
            Cursor cursor = database.rawQuery(sqlQuery, null);
            if (cursor != null) {
                Bibliografia bibliography;
                int columnIndex;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    bibliography = new Bibliografia();

                    columnIndex = cursor.getColumnIndex("titulo");
                    if (columnIndex != -1) {
                        bibliography.setTitle(cursor.getString(columnIndex));
                    }
                    columnIndex = cursor.getColumnIndex("url");
                    if (columnIndex != -1) {
                        bibliography.setUrl(cursor.getString(columnIndex));
                    }

                    bibliografiaArrayList.add(bibliography);
                    cursor.moveToNext();
                }
                // make sure to close the cursor
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getBibliografiaByID", e);
        }

        return bibliografiaArrayList;
    }

}
