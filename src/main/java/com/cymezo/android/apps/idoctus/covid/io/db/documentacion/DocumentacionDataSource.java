/*
 * Reads document entries for the COVID module from either the main iDoctus database or the COVID
 * database, chosen once in the constructor from typeDB. The constructor initialises the matching
 * database manager, and open() and close() go through that same manager. The query methods use the
 * database that open() hands back, mapping rows through cursorToDocumento or cursorToNavDocs.
 * createBundleForDocument wraps the whole open, read and close sequence for one document and packs
 * the result into a Bundle.
 */
package com.cymezo.android.apps.idoctus.covid.io.db.documentacion;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.cymezo.android.apps.idoctus.covid.io.db.CovidSQLiteHelper;
import com.cymezo.android.apps.idoctus.covid.io.db.DatabaseManagerCovid;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;

import java.util.ArrayList;

/**
 * Acceso a datos de documentación
 */
public class DocumentacionDataSource {

    protected static final String TAG = "DocumentacionDataSource";

    // Database fields
    private SQLiteDatabase database;
    private CovidSQLiteHelper dbHelper;
    private MySQLiteHelper iDoctusDBHelper;
    /**
     * Fixed at construction; it decides which helper and manager open() and close() use.
     */
    private boolean isIdoctusDB = false;

    public DocumentacionDataSource(Context context, String typeDB) {
        // Only the exact string "idoctus" selects the main database. Any other value, including
        // one that differs only in case, selects the COVID database, and a null typeDB throws
        // here.
        isIdoctusDB = typeDB.equals("idoctus");
        if (isIdoctusDB) {
            iDoctusDBHelper = MySQLiteHelper.getInstance(context);
            DatabaseManager.initializeInstance(iDoctusDBHelper);
        } else {
            dbHelper = CovidSQLiteHelper.getInstance(context);
            DatabaseManagerCovid.initializeInstance(dbHelper);
        }
    }

    /**
     * Returns a Bundle with link, id, title and modulo "covid". It returns null when no
     * indice_navegacion row has that id or when mapping the row failed.
     */
    public static Bundle createBundleForDocument(int idDoc, String typeDb, Context context){
        DocumentacionDataSource dataSource = new DocumentacionDataSource(context, typeDb);
        dataSource.open();
        Documento documento = dataSource.getDocumentoById(idDoc);
        dataSource.close();
        if(documento != null){
            Bundle bundle = new Bundle();
            bundle.putString("link", documento.getUrl());
            bundle.putInt("id",documento.getId());
            bundle.putString("title",documento.getTitle());
            bundle.putString("modulo","covid");
            return bundle;
        }
        return null;
    }
    public void open() throws SQLException {
        if (isIdoctusDB)
            database = DatabaseManager.getInstance().openDatabase();
        else
            database = DatabaseManagerCovid.getInstance().openDatabase();
    }

    public void close() {
        if (isIdoctusDB)
            DatabaseManager.getInstance().closeDatabase();
        else
            DatabaseManagerCovid.getInstance().closeDatabase();
    }

    /**
     * A missing column leaves its field at the default. Any exception while reading yields null
     * instead of a partly filled object.
     */
    private Documento cursorToDocumento(Cursor cursor) {
        Documento documento = new Documento();
        try {
            if (cursor.getColumnIndex("id") != -1) {
                documento.setId(cursor.getInt(cursor.getColumnIndex("id")));
            }
            if (cursor.getColumnIndex("titulo") != -1) {
                documento.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
            }
            if (cursor.getColumnIndex("deeplink") != -1) {
                documento.setUrl(cursor.getString(cursor.getColumnIndex("deeplink")));
            }
        } catch (Exception ignored) {
            documento = null;
        }
        return documento;
    }

    // Sin implementar: siempre devuelve null
    private NavIndex cursorToNavDocs(Cursor cursor) {
        return null;
    }

    /**
     * The int id is appended into the SQL text. Rows come in orden_contenido order, and each list
     * entry is whatever cursorToNavDocs returns for that row.
     */
    public ArrayList<NavIndex> getDocumentacionListado(int idIndiceH2) {
        ArrayList<NavIndex> listDoc = new ArrayList<>();
        Cursor cursor;
        String sql = "SELECT * FROM indice_navegacion WHERE id_nivel_2 = " + idIndiceH2  + " ORDER BY orden_contenido";
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    NavIndex navIndex = cursorToNavDocs(cursor);
                    listDoc.add(navIndex);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getDocumentacionListado", e);
        }
        return listDoc;
    }

    /**
     * Returns the children of parentId in orden_documento order. An entry may be null when
     * cursorToDocumento fails for its row, and an error leaves the list with the rows read so far.
     */
    public ArrayList<Documento> getDocumentosByIdParent(int parentId) {
        ArrayList<Documento> listDoc = new ArrayList<>();
        Cursor cursor;
        String sql = "SELECT * FROM documentos WHERE id_documento_padre = " + parentId  + " ORDER BY orden_documento";
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    Documento documento = cursorToDocumento(cursor);
                    listDoc.add(documento);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getCabecera", e);
        }
        return listDoc;
    }

    /**
     * Reads from indice_navegacion, not documentos. If several rows share the id, the last one
     * mapped wins. Null means no row, a mapping failure or a query error.
     */
    public Documento getDocumentoById(int id) {
        Documento documento = null;
        Cursor cursor;
        String sql = "select * from indice_navegacion where id = " + id;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    documento = cursorToDocumento(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getCabecera", e);
        }
        return documento;
    }
}
