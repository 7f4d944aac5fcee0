/*
 * Reads document records and navigation-index entries from one of two SQLite databases, chosen by
 * the module name passed to the constructor: "idoctus" uses MySQLiteHelper with DatabaseManager,
 * and any other name uses AcneSQLiteHelper with DatabaseManagerAcne. Callers construct the object,
 * call open() to get the database handle, run query methods, then call close(), as
 * createBundleForDocument does. Each query builds a SQL string, walks the cursor row by row, and
 * maps each row through cursorToDocumento or cursorToNavDocs. A query that fails is logged and
 * returns whatever it had collected up to that point.
 */
package com.cymezo.android.apps.idoctus.acne.io.db.documentacion;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.cymezo.android.apps.idoctus.acne.io.db.AcneSQLiteHelper;
import com.cymezo.android.apps.idoctus.acne.io.db.DatabaseManagerAcne;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;
import com.cymezo.core.idoctus.model.entities.indice.NavIndex;

import java.util.ArrayList;

public class DocumentacionDataSource {

  protected static final String TAG = "DocumentacionDataSource";

  // Database fields
  private SQLiteDatabase database;
  private AcneSQLiteHelper dbHelper;
  /**
   * Set once in the constructor, and read by both open() and close(), so both of them talk to the
   * same manager.
   */
  private boolean isIdoctusDB = false;
  private MySQLiteHelper iDoctusDBHelper;

  public DocumentacionDataSource( Context context, String modulo ) {
        // The assignment inside the condition stores the flag and branches on it in one step.
        // modulo must be non-null or equals throws. For example, "idoctus" selects the core
        // helper, while "acne" or any other string selects the acne helper.
        if ( isIdoctusDB = modulo.equals( "idoctus" ) ) {
              this.iDoctusDBHelper = MySQLiteHelper.getInstance( context );
              DatabaseManager.initializeInstance( iDoctusDBHelper );
        } else {
            this.dbHelper = AcneSQLiteHelper.getInstance( context );
            DatabaseManagerAcne.initializeInstance( dbHelper );
        }
    }

  /**
   * Runs a full open, load and close cycle for one document. It then packs the URL, id, title,
   * share flag and module under the keys "link", "id", "title", "compartir" and "modulo". It
   * returns null when no row has this id.
   */
  public static Bundle createBundleForDocument( int documentId, String modulo, Context context ) {
          DocumentacionDataSource dataSource = new DocumentacionDataSource( context, modulo );
          dataSource.open();
          Documento docu = dataSource.getDocumentoById( documentId );
          // Closing before the Bundle is built causes no harm, because docu was already filled
          // from the cursor.
          dataSource.close();

          if (docu != null) {
                Bundle bundle = new Bundle();
                bundle.putString("link", docu.getUrl());
                bundle.putInt("id", docu.getId());
                bundle.putString("title", docu.getTitle());
                bundle.putInt("compartir", docu.getEnviable());
                bundle.putString("modulo",modulo);
                return bundle;
            }
        return null;
    }


    /**
     * Must run before any query. Until it does, database is null, and rawQuery throws inside each
     * query's try block, so the call is logged and returns an empty result.
     */
    public void open() throws SQLException {
          if ( isIdoctusDB )
              database = DatabaseManager.getInstance().openDatabase();
          else
              database = DatabaseManagerAcne.getInstance().openDatabase();
        }

    public void close() {
          if ( isIdoctusDB )
              DatabaseManager.getInstance().closeDatabase();
          else
              DatabaseManagerAcne.getInstance().closeDatabase();
      }

    /**
     * Copies a column only when the result set contains it, because getColumnIndex returns -1 for
     * an absent column. Fields whose columns are missing keep Documento's defaults. Any exception,
     * such as a type mismatch, turns the whole row into null, and callers add that null to their
     * lists as it is.
     */
    private Documento cursorToDocumento(Cursor cursor) {
        Documento document = new Documento();
        try {
              if ( cursor.getColumnIndex( "id_documento" ) != -1 ) {
                    document.setId( cursor.getInt( cursor.getColumnIndex( "id_documento" ) ) );
                }

              if ( cursor.getColumnIndex( "id_documento_padre" ) != -1 ) {
                    document.setParentId( cursor.getInt( cursor.getColumnIndex( "id_documento_padre" ) ) );
                }

              if ( cursor.getColumnIndex( "titulo" ) != -1 ) {
                    document.setTitle( cursor.getString( cursor.getColumnIndex( "titulo" ) ) );
                }

              if ( cursor.getColumnIndex( "url" ) != -1 ) {
                    document.setUrl( cursor.getString( cursor.getColumnIndex( "url" ) ) );
                }

              if ( cursor.getColumnIndex( "tipo_documento" ) != -1 ) {
                    document.setType( cursor.getString( cursor.getColumnIndex( "tipo_documento" ) ) );
                }

              if ( cursor.getColumnIndex( "documento_descargable" ) != -1 ) {
                    document.setDescargable( cursor.getInt( cursor.getColumnIndex( "documento_descargable" ) ) );
                }

              if ( cursor.getColumnIndex( "enviable_mail" ) != -1 ) {
                    document.setEnviable( cursor.getInt( cursor.getColumnIndex( "enviable_mail" ) ) );
                }

              if ( cursor.getColumnIndex( "orden_documento" ) != -1 ) {
                    document.setOrden( cursor.getInt( cursor.getColumnIndex( "orden_documento" ) ) );
                }
            } catch ( Exception ignored ) {
              return null;
            }
        return document;
    }



    /**
     * Uses the same column-presence pattern for indice_navegacion rows. Here the id is read as a
     * string, not an int.
     */
    private NavIndex cursorToNavDocs(Cursor cursor) {
        NavIndex doc = new NavIndex();
        try {
              if ( cursor.getColumnIndex( "id_contenido" ) != -1 ) {
                    doc.setId( cursor.getString( cursor.getColumnIndex( "id_contenido" ) ) );
                }

              if ( cursor.getColumnIndex( "titulo_contenido" ) != -1 ) {
                    doc.setName( cursor.getString( cursor.getColumnIndex( "titulo_contenido" ) ) );
                }

              if ( cursor.getColumnIndex( "tipo_contenido" ) != -1 ) {
                    doc.setTipo( cursor.getString( cursor.getColumnIndex( "tipo_contenido" ) ) );
                }

            } catch ( Exception ignored ) {
              return null;
            }
        return doc;
    }


    /**
     * Returns the index entries of one level-2 section, sorted by orden_contenido. It returns an
     * empty list when nothing matches.
     */
    public ArrayList< NavIndex > getDocumentacionListado( int nivel2 ) {
        ArrayList< NavIndex > docList = new ArrayList<>();
        String query = "SELECT * FROM indice_navegacion WHERE id_nivel_2 = " + nivel2 + " ORDER BY orden_contenido";

          try {
              Cursor cursor = database.rawQuery( query, null );
              if ( cursor != null ) {
                  // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body
                  // never runs.
                  cursor.moveToFirst();
                  while ( ! cursor.isAfterLast() ) {
                      docList.add( cursorToNavDocs( cursor ) );
                      cursor.moveToNext();
                  }
                  cursor.close();
              }
            } catch ( Exception ex ) {
              LogIdoctus.e( TAG, "Error en getDocumentacionListado", ex );
            }

          return docList;
    }


    /**
     * Lists the child documents of parentId, sorted by orden_documento. It returns an empty list
     * when there are none.
     */
    public ArrayList< Documento > getDocumentosByIdParent( int parentId ) {
          ArrayList< Documento > docList = new ArrayList<>();
          String query = "SELECT * FROM documentos WHERE id_documento_padre = " + parentId + " ORDER BY orden_documento";

          try {
              Cursor cursor = database.rawQuery( query, null );
              if ( cursor != null ) {
                  cursor.moveToFirst();
                  while ( ! cursor.isAfterLast() ) {
                      docList.add( cursorToDocumento( cursor ) );
                      cursor.moveToNext();
                  }
                  cursor.close();
              }
          } catch ( Exception ex ) {
              LogIdoctus.e( TAG, "Error en getCabecera", ex );
          }

        return docList;
    }

    public Documento getDocumentoById( int id ) {
          String query = "SELECT * FROM documentos WHERE id_documento = " + id;
          Documento doc = null;

          try {
              Cursor cursor = database.rawQuery( query, null );

              if ( cursor != null ) {
                  cursor.moveToFirst();
                  while ( ! cursor.isAfterLast() ) {
                      // doc is overwritten on every row, so if several rows share the id, the last
                      // one wins; with zero rows the method returns null.
                      doc = cursorToDocumento( cursor );
                      cursor.moveToNext();
                  }
                  cursor.close();
              }
          } catch ( Exception ex ) {
              LogIdoctus.e( TAG, "Error en getCabecera", ex );
          }

          return doc;
    }

}
