/*
 * Stores and reads library campaign data in SQLite. After construction, open() sets the database
 * field that both data methods use, and close() releases it through DatabaseManager.
 * bulkInsertBiblioteca takes a BibliotecaWSResult and, in one transaction, replaces the BIBLIOTECA
 * rows of iconos_medicamentos, the documents of each campaign, and each listed icon with its text
 * and Base64 image. getDocumentosBiblioteca reads one campaign's documents back, joined with
 * iconos so that each document carries its icon.
 */
package com.cymezo.android.apps.id2.model.db.biblioteca;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cymezo.android.apps.id2.model.entities.biblioteca.BibliotecaWSResult;
import com.cymezo.android.apps.id2.model.entities.biblioteca.CampanaBiblioteca;
import com.cymezo.android.apps.id2.model.entities.biblioteca.DocumentoBiblioteca;
import com.cymezo.android.apps.id2.model.entities.biblioteca.IconoBiblioteca;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.ImageUtils;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;

import java.util.ArrayList;

public class BibliotecaDataSource {
    protected static final String TAG = "BibliotecaDataSource";

    // Database fields
    protected SQLiteDatabase database;
    protected final MySQLiteHelper dbHelper;

    private Context context;

    /**
     * Crea una nueva instancia de BibliotecaDataSource
     *
     * @param context
     *            El contexto desde donde se realiza la operacion
     * @return La instancia de BibliotecaDataSource
     */
    public BibliotecaDataSource getInstance(final Context context) {
        // An instance method that builds a fresh object on every call rather than returning a
        // shared one.
        return new BibliotecaDataSource(context);
    }


    /**
     * Registers the shared helper with DatabaseManager; nothing is opened until open() runs.
     */
    public BibliotecaDataSource(final Context context) {
        this.context = context;
        dbHelper = MySQLiteHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    /**
     * Must run before getDocumentosBiblioteca or bulkInsertBiblioteca, because both use the
     * database field it assigns.
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Copies only the columns present in the row; icono comes from the joined iconos table rather
     * than from documentos_campanas. Any exception returns null, and getDocumentosBiblioteca adds
     * that null to its list as is.
     */
    private DocumentoBiblioteca cursorToDocumento(final Cursor cursor) {
        final DocumentoBiblioteca documento = new DocumentoBiblioteca();

        try {
            if (cursor.getColumnIndex("id_documento") != -1)
                documento.setId_documento(cursor.getString(cursor.getColumnIndex("id_documento")));
            if (cursor.getColumnIndex("icono") != -1)
                documento.setIconB64(cursor.getString(cursor.getColumnIndex("icono")));
            if (cursor.getColumnIndex("uri") != -1 )
                documento.setUrl(cursor.getString(cursor.getColumnIndex("uri")));
            if (cursor.getColumnIndex("titulo_documento") != -1)
                documento.setTitle(cursor.getString(cursor.getColumnIndex("titulo_documento")));
            if (cursor.getColumnIndex("boton_compartir") != -1)
                documento.setBoton_compartir(cursor.getString(cursor.getColumnIndex("boton_compartir")));
            if (cursor.getColumnIndex("texto_boton_compartir") != -1)
                documento.setTexto_boton_compartir(cursor.getString(cursor.getColumnIndex("texto_boton_compartir")));
            return documento;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the documents whose id_campana matches, in the order SQLite yields them. Failures
     * are logged and whatever was read before the failure is returned.
     */
    public ArrayList<DocumentoBiblioteca> getDocumentosBiblioteca(String id_campana) {
        final ArrayList<DocumentoBiblioteca> listaDocumentos = new ArrayList<>();

        // Para mostrar el icono hacemos LEFT JOIN con la tabla iconos

        final String query = "select d.*, ico.icono from documentos_campanas AS d LEFT JOIN iconos AS ico ON "+
                "ico.id_icono = d.id_icono"+
                " where id_campana = ?";
        final String[] args = {String.valueOf(id_campana)};
        try {
            final Cursor cursor = database.rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final DocumentoBiblioteca documento = cursorToDocumento(cursor);
                listaDocumentos.add(documento);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG,"Error en getDocumentosBiblioteca", e);
        }
        return listaDocumentos;
    }


    public void bulkInsertBiblioteca(final BibliotecaWSResult bibliotecaWSResult) {
        try {

            // Every delete and insert below runs inside this one transaction, so the BIBLIOTECA
            // rows are wiped and rewritten as a single unit.
            database.beginTransaction();

            // Primero hay que borrar TODOS de "biblioteca"
            database.delete("iconos_medicamentos", "tipo_icono_trazas = ?", new String[]{"BIBLIOTECA"});

            // Each campaign writes one iconos_medicamentos row per espeunic code, all sharing the
            // campaign's icon, text, type, url, order and dates. A campaign with two codes and
            // three documents writes two rows there and three in documentos_campanas.
            for (CampanaBiblioteca campana : bibliotecaWSResult.getCampanas()) {

                SQLiteStatement stmt;
                // CampanaBiblioteca --> IconoMedicamento
                for (String item : campana.getEspeunic()) {
                    stmt = database.compileStatement(
                            "INSERT INTO iconos_medicamentos (espeunic, id_icono, id_texto_icono, id_texto_cabecera, tipo, url, orden, tipo_icono_trazas, fecha_inicio, fecha_fin) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    // Bind indices 1 to 10 follow the column list of the INSERT above, so any
                    // change to one must be matched in the other.
                    stmt.bindString(1, item);
                    stmt.bindString(2, campana.getId_icono());
                    stmt.bindString(3, campana.getId_texto_icono());
                    stmt.bindString(4, campana.getId_texto_cabecera());
                    stmt.bindString(5, campana.getTipo());
                    stmt.bindString(6, campana.getUrl());
                    stmt.bindString(7, campana.getOrden());
                    stmt.bindString(8, campana.getTipo_icono_trazas());
                    stmt.bindString(9, campana.getFecha_inicio());
                    stmt.bindString(10, campana.getFecha_fin());
                    stmt.execute();
                    stmt.clearBindings();
                    stmt.close();
                }

                // Borramos primero de "documentos_campanas"
                database.delete("documentos_campanas", "id_campana = ?", new String[]{campana.getId_campana()});

                        // The campaign's old documents were deleted just above, so running again
                        // with the same campaign replaces its documents rather than duplicating
                        // them.
                        for (DocumentoBiblioteca item : campana.getDocumentos()) {
                            stmt = database.compileStatement("INSERT INTO documentos_campanas (id_campana, id_documento, titulo_documento, uri, id_icono, boton_compartir, texto_boton_compartir) VALUES (?, ?, ?, ?, ?, ?, ?)");
                            stmt.bindString(1, campana.getId_campana());
                            stmt.bindString(2, item.getId_documento());
                            stmt.bindString(3, item.getTitle());
                            stmt.bindString(4, item.getUrl());
                            stmt.bindString(5, item.getId_icono());
                            stmt.bindString(6, item.getBoton_compartir());
                            stmt.bindString(7, item.getTexto_boton_compartir());
                            stmt.execute();
                            stmt.clearBindings();
                            stmt.close();
                        }
            }

            // Each icon is replaced: its iconos row and its textos_iconos_medicamentos row, both
            // keyed by id_icono, are deleted before the new text and image are inserted.
            for (IconoBiblioteca item : bibliotecaWSResult.getIconos()) {
                // Borramos primero el icono y su texto
                database.delete("iconos", "id_icono = ?", new String[]{item.getId_icono()});
                database.delete("textos_iconos_medicamentos", "id_texto_icono = ?", new String[]{item.getId_icono()});
                SQLiteStatement stmt;
                stmt = database.compileStatement(
                        "INSERT INTO textos_iconos_medicamentos (id_texto_icono, texto) VALUES (?, ?)");

                stmt.bindString(1, item.getId_icono());
                stmt.bindString(2, item.getTexto_icono());
                stmt.execute();
                stmt.clearBindings();
                stmt.close();

                // The image is fetched from the icon URL and converted to Base64 while the
                // transaction is still open.
                String iconBase64 = ImageUtils.getBase64FromGIF(item.getUrl());
                final SQLiteStatement stmt2 = database.compileStatement("INSERT INTO iconos (id_icono, icono) VALUES (?, ?)");
                stmt2.bindString(1, item.getId_icono());
                stmt2.bindString(2, iconBase64);
                stmt2.execute();
                stmt2.clearBindings();
                stmt2.close();

            }
            // Marks the work for commit; it is reached only if nothing in the try block threw.
            database.setTransactionSuccessful();
        }
        catch (SQLException e) {
            LogIdoctus.e(TAG, "SQLException en bulkInsertAlertas", e);
        }
        finally {
            // Runs on every path and commits only if setTransactionSuccessful was reached. A
            // caught SQLException therefore rolls back everything, including the initial delete,
            // and the DONE message is logged even after a rollback.
            database.endTransaction();
            LogIdoctus.d(TAG, "Insert biblioteca documentos DONE");
        }
    }

}
