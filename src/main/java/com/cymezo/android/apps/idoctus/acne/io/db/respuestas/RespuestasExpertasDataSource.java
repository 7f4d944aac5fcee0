/*
 * Reads expert answers, the FAQ menu tree that leads to them, and their bibliography from the acne
 * SQLite database through DatabaseManagerAcne. In menu_faq_category, nivel marks the level,
 * id_menu_padre links a child entry to its parent, and id_documento links an entry to an answer id
 * in respuestas_expertas. The ids chain the queries together: category ids feed getTemasByParentID
 * and hasNextIndex, an entry id feeds getRespuestasByID, and an answer id feeds getRespuestaByID
 * and getBibliografiaByID. open() must precede the queries and close() must follow them. Failures
 * are logged, and each method returns its collected list or its current value.
 */
package com.cymezo.android.apps.idoctus.acne.io.db.respuestas;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.idoctus.acne.io.db.AcneSQLiteHelper;
import com.cymezo.android.apps.idoctus.acne.io.db.DatabaseManagerAcne;
import com.cymezo.android.apps.idoctus.covid.io.model.AutorResponse;
import com.cymezo.android.apps.idoctus.covid.io.model.Bibliografia;
import com.cymezo.android.apps.idoctus.covid.io.model.Categoria;
import com.cymezo.android.apps.idoctus.covid.io.model.FaqCategoria;
import com.cymezo.android.apps.idoctus.covid.io.model.RespuestasExpertas;
import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.ArrayList;

public class RespuestasExpertasDataSource {

  protected static final String TAG = "RespuestasExpertasDataSource";

  // Database fields
  private SQLiteDatabase database;
  private AcneSQLiteHelper dbHelper;

  public RespuestasExpertasDataSource( Context context ) {
      dbHelper = AcneSQLiteHelper.getInstance( context );
      DatabaseManagerAcne.initializeInstance( dbHelper );
  }

  public void open() throws SQLException {
      database = DatabaseManagerAcne.getInstance().openDatabase();
  }

  public void close() {
      DatabaseManagerAcne.getInstance().closeDatabase();
  }

  /**
   * Builds the answer together with its Categoria and AutorResponse from the same flat row. Author
   * and category are always attached, as empty objects when their columns are absent. If any read
   * throws, the whole row maps to null.
   */
  private RespuestasExpertas cursorToRespuestasExpertas(Cursor cursor) {

      RespuestasExpertas response = new RespuestasExpertas();
      Categoria category = new Categoria();
      AutorResponse autor = new AutorResponse();

      try {

          if ( cursor.getColumnIndex( "id" ) != -1 ) {
              response.setId( cursor.getInt( cursor.getColumnIndex( "id" ) ) );
          }

          if ( cursor.getColumnIndex( "titulo" ) != -1 ) {
              response.setTitle( cursor.getString( cursor.getColumnIndex( "titulo" ) ) );
          }

          if ( cursor.getColumnIndex( "respuesta" ) != -1 ) {
              response.setAnswer( cursor.getString( cursor.getColumnIndex( "respuesta" ) ) );
          }

          if (cursor.getColumnIndex("autor") != -1 ) {
              autor.setName(cursor.getString(cursor.getColumnIndex("autor")));
          }

          if (cursor.getColumnIndex("imagen_b64") != -1) {
              autor.setImage(cursor.getString(cursor.getColumnIndex("imagen_b64")));
          }

          if (cursor.getColumnIndex("categoria") != -1){
              category.setName(cursor.getString(cursor.getColumnIndex("categoria")));
          }

          response.setCategory(category);
          response.setAutor(autor);

      } catch ( Exception ignored ) {
          return null;
      }

      return response;
  }

  /**
   * Copies only the columns that are present. The id_documento value goes into id_faq, which is
   * the answer id that getRespuestasByID later follows.
   */
  private FaqCategoria cursorToFaqCategoria(Cursor cursor) {
      FaqCategoria faqCategoria = new FaqCategoria();
      try {

        if ( cursor.getColumnIndex( "id" ) != -1 ) {
              faqCategoria.setId( cursor.getInt( cursor.getColumnIndex( "id" ) ) );
          }

        if ( cursor.getColumnIndex( "titulo" ) != -1 ) {
              faqCategoria.setTitulo( cursor.getString( cursor.getColumnIndex( "titulo" ) ) );
          }

        if ( cursor.getColumnIndex( "nivel" ) != -1 ) {
            faqCategoria.setNivel( cursor.getInt( cursor.getColumnIndex( "nivel" ) ) );
          }

        if ( cursor.getColumnIndex( "id_menu_padre" ) != -1 ) {
              faqCategoria.setIdParent( cursor.getInt( cursor.getColumnIndex( "id_menu_padre" ) ) );
          }

        if ( cursor.getColumnIndex( "orden" ) != -1 ) {
            faqCategoria.setOrden( cursor.getInt( cursor.getColumnIndex( "orden" ) ) );
          }

        if ( cursor.getColumnIndex( "id_documento" ) != -1 ) {
            faqCategoria.setId_faq( cursor.getInt( cursor.getColumnIndex( "id_documento" ) ) );
          }

      } catch ( Exception ignored ) {
          return null;
      }

      return faqCategoria;
  }


  public ArrayList< FaqCategoria > getCategoriasFaqs(){

      ArrayList< FaqCategoria > faqList = new ArrayList<>();
      // nivel 1 selects the top-level categories, sorted by orden.
      String query = "SELECT * FROM menu_faq_category WHERE nivel = 1 ORDER BY orden";
      try {

          Cursor cursor = database.rawQuery( query, null );
          if ( cursor != null ) {
              cursor.moveToFirst();
              while ( ! cursor.isAfterLast() ) {
                  faqList.add( cursorToFaqCategoria( cursor ) );
                  cursor.moveToNext();
              }
              cursor.close();
          }
      } catch (Exception ex) {
          LogIdoctus.e(TAG, "Error en getCategoriasFaqs", ex);
      }
      return faqList;
  }


  public ArrayList< FaqCategoria > getTemasFaqs() {

      ArrayList< FaqCategoria > faqList = new ArrayList<>();
      // GROUP BY id keeps one row for each id that the table repeats. Topics are sorted
      // alphabetically by titulo.
      String query = "SELECT * FROM menu_faq_category WHERE nivel = 2 GROUP BY id ORDER BY titulo";
      try {

          Cursor cursor = database.rawQuery( query, null );

          if ( cursor != null ) {
              cursor.moveToFirst();
              while ( ! cursor.isAfterLast() ) {
                  faqList.add( cursorToFaqCategoria( cursor ) );
                  cursor.moveToNext();
              }
              cursor.close();
          }
        } catch ( Exception ex ) {
          LogIdoctus.e(TAG, "Error en getTemasFaqs", ex);
      }

      return faqList;
  }

    public ArrayList< FaqCategoria > getTemasByParentID( int id_padre ){
          ArrayList< FaqCategoria > faqList = new ArrayList<>();
          // Returns the direct children of id_padre, one per id, sorted by orden. It returns an
          // empty list for a leaf entry.
          String query = "SELECT * FROM menu_faq_category WHERE id_menu_padre = " + id_padre + " GROUP BY id ORDER BY orden";
          try {

              Cursor cursor = database.rawQuery( query, null );
              if ( cursor != null ) {
                    cursor.moveToFirst();
                    while ( ! cursor.isAfterLast() ) {
                          faqList.add( cursorToFaqCategoria( cursor ) );
                          cursor.moveToNext();
                      }
                    cursor.close();
              }
          } catch ( Exception ex ) {
            LogIdoctus.e(TAG, "Error en getTemasFaqs", ex);
          }
          return faqList;
    }

    /**
     * Returns true when at least one entry names id_padre as its parent, meaning the menu can go
     * one level deeper. It returns false when there are no children or when the query fails.
     */
    public boolean hasNextIndex( int id_padre ){
          boolean hasNext = false;
          String query = "SELECT * FROM menu_faq_category WHERE id_menu_padre = " + id_padre;
          try {
              Cursor cursor =database.rawQuery( query, null );

            if (cursor != null) {
                cursor.moveToFirst();
                int recordFound = cursor.getCount();
                if (recordFound>0){
                     hasNext=true;
                }
                cursor.close();
            }
        } catch ( Exception ex ) {
          LogIdoctus.e(TAG, "Error en hasNextIndex", ex);
        }
        return hasNext;
    }

    //Obtiene las respuestas expertas asociadas
    //a la entrada de menu_faq_category indicada
  public ArrayList<RespuestasExpertas> getRespuestasByID(int id){

	  ArrayList< RespuestasExpertas > respuestaslist = new ArrayList<>();
// The subquery collects the id_documento values of every row carrying this menu id, and the outer
// query returns the answers with those ids. A menu id repeated across rows can therefore yield
// several answers.
String query = "SELECT * FROM respuestas_expertas WHERE id IN ( " +
	  "SELECT id_documento FROM menu_faq_category WHERE id = " + id + " ORDER BY orden "
	  + ") ";
      try {

          Cursor cursor = database.rawQuery( query, null );
          if ( cursor != null ) {
				cursor.moveToFirst();
				while ( ! cursor.isAfterLast()) {
				    respuestaslist.add( cursorToRespuestasExpertas( cursor ) );
				    cursor.moveToNext();
              }
              cursor.close();
          }
      } catch ( Exception ex ) {
	    LogIdoctus.e(TAG, "Error en getRespuestasByID", ex);
	  }
	  return respuestaslist;
  }

  public RespuestasExpertas getRespuestaByID(int id){

	  RespuestasExpertas response = null;
	  // The inner join adds the image columns, such as imagen_b64, so an answer whose idimagen has
	  // no matching imagenes row returns null. The "res.id AS id" alias adds a column named id
	  // that holds the answer's id, next to the image's own id.
	  String query = "SELECT *, res.id AS id FROM respuestas_expertas as res INNER JOIN imagenes as ima ON res.idimagen = ima.id WHERE res.id = " + id;

      try {

	    Cursor cursor =database.rawQuery( query, null );
	   if ( cursor != null ) {
	       cursor.moveToFirst();
		   while ( ! cursor.isAfterLast() ) {
		       response = cursorToRespuestasExpertas( cursor );
		       cursor.moveToNext();
		   }
		   cursor.close();
		}
      } catch ( Exception ex ) {
          LogIdoctus.e(TAG, "Error en getRespuestaByID", ex);
      }

      return response;
  }

/**
 * Maps each row inline, copying only titulo and url when present. Results are sorted by orden, and
 * the list is empty when the answer has no references.
 */
public ArrayList< Bibliografia > getBibliografiaByID( int respuesta_id ) {
      ArrayList< Bibliografia > biblioList = new ArrayList<>();
      String query = "SELECT * FROM bibliografia_respuestas_expertas WHERE id_respuesta_experta = " + respuesta_id + " ORDER BY orden";

      try {
          Cursor cursor = database.rawQuery( query, null );

          if ( cursor != null ) {
              cursor.moveToFirst();
              while ( ! cursor.isAfterLast() ) {

                  Bibliografia biblio = new Bibliografia();

                  if ( cursor.getColumnIndex( "titulo" ) != -1 ) {
                      biblio.setTitle( cursor.getString( cursor.getColumnIndex( "titulo" ) ) );
                  }

                  if ( cursor.getColumnIndex( "url" ) != -1 ) {
                      biblio.setUrl( cursor.getString( cursor.getColumnIndex( "url" ) ) );
                  }

                  biblioList.add( biblio );
                  cursor.moveToNext();
              }
              cursor.close();
          }
      } catch ( Exception ex ) {
          LogIdoctus.e(TAG, "Error en getBibliografiaByID", ex);
      }
      return biblioList;
  }

}
