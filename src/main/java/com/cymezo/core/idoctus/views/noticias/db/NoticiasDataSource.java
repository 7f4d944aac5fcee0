/*
 * Stores and reads sponsor news in the noticias_patrocinador SQLite table through the database
 * handle inherited from IdoctusDataSource. A whole list is written in one transaction with a
 * single compiled insert, the table can be emptied in one call, and rows are read back either all
 * together, newest first, or one at a time by nid. Every read maps its cursor rows to Noticia
 * objects through cursorToNoticia.
 */
package com.cymezo.core.idoctus.views.noticias.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.views.noticias.model.Noticia;

import java.util.ArrayList;

public class NoticiasDataSource extends IdoctusDataSource {
	 
	private static final String TAG = "NoticiasDataSource";
	
    public NoticiasDataSource (Context context){	    	
    	super(context);
    	this.context = context;
    }
    
	/***
	 * Función que inserta una lista de noticias en la BBDD de forma rápida
	 * @param noticias
	 */
	public void bulkInsertNoticias (ArrayList<Noticia> noticias) {
		// Starts as null so the finally block closes the statement only if compiling it succeeded.
		SQLiteStatement statement = null;
		try{
		    String sql = "INSERT INTO noticias_patrocinador (nid, titulo, body, resumen_noticia, resumen_imagen, fecha_creacion, "
		    		+           "boton_ver_mas_link, boton_ver_mas_texto, url) VALUES (?,?,?,?,?,?,?,?,?);";
		   
		    // All rows share one transaction: it is committed only if setTransactionSuccessful is
		    // reached, so an SQLException partway through the loop makes endTransaction roll back
		    // every row already inserted.
		    database.beginTransaction();
		    statement = database.compileStatement(sql);
		    // The one compiled statement is reused for each row, with placeholders 1 to 9 bound in
		    // the same order as the column list.
		    for (Noticia noticia: noticias) {
		    	statement.bindLong(1, noticia.getId());
		    	statement.bindString(2, noticia.getTitle());
		    	statement.bindString(3, noticia.getContent());
		    	statement.bindString(4, noticia.getResume());
		    	statement.bindString(5, noticia.getImage());
		    	statement.bindLong(6, noticia.getCreationDate());
		    	statement.bindString(7, noticia.getLinkApp());
		    	statement.bindString(8, noticia.getTextoBoton());
		    	// bindString throws IllegalArgumentException for a null value; that is not caught
		    	// here, so the finally block still ends the transaction without committing and the
		    	// exception reaches the caller.
		    	statement.bindString(9, noticia.getUrlPdf());
		    	
		    	statement.execute();
		    	statement.clearBindings();    //Only really needed if some of your columns don't contain values
		    }
		    database.setTransactionSuccessful();
		    
		} catch (SQLException e) {
			LogIdoctus.e(TAG, "SQLException en bulkInsertNoticias", e);

		} finally {
		    if (statement != null) {
		    	statement.close();
		    }
		    // Runs on every path, so the transaction opened above is always closed.
		    database.endTransaction();
		} 
		
		
	}
	
	/***
	 * Método que elimina TODAS las noticias de la tabla de la BBDD
	 */
	public void deleteAllNoticias () {
		try { 
			// A null where clause deletes every row; any error is logged and not passed on.
			database.delete("noticias_patrocinador", null, null);	
		} catch (Exception ex) {
			LogIdoctus.e(TAG, "error al borrar noticias" , ex);
		}
	}
	
	/***
	 * Obtiene la lista de todas las noticias
	 * @return
	 */
 	public ArrayList<Noticia> getAllNoticias() {
 		ArrayList<Noticia> noticias = new ArrayList<Noticia>();
 		
		// Null columns select all of them, ordered by fecha_creacion descending. On an empty table
		// moveToFirst leaves the cursor after the last row, so an empty list is returned.
		Cursor cursor = database.query("noticias_patrocinador", null, null, null, null, null, "fecha_creacion DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Noticia noticia = cursorToNoticia(cursor);
			noticias.add(noticia);
			cursor.moveToNext();
		}
		cursor.close();
		return noticias;
	}
	
	/***
	 * Obtiene los datos de una noticia por su ID
	 * @param nid
	 * @return
	 */
	public Noticia getNoticiaById(int nid) {
		
		Noticia noticia = null;
		
		// nid is an int, so the concatenated text holds only digits. The loop keeps the last
		// matching row, and the result is null when no row matches or when the query throws.
		String sql = "SELECT * FROM noticias_patrocinador"
		+ " WHERE nid = " +nid;
		
		try {
			Cursor cursor = database.rawQuery(sql, null);
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				noticia = cursorToNoticia(cursor);
				cursor.moveToNext();
			}
			
			cursor.close();	
		} catch (Exception e) {
			LogIdoctus.e(TAG, "No hay alertas", e);
			return null;
		}
			
		return noticia;
		
	}
	
 	/**
	 * Convierte las columnas de un cursor en objeto de la clase Noticia 
	 * @param cursor
	 * @return Objeto Noticia 
	 */
 	private Noticia cursorToNoticia(Cursor cursor) {
 		
 		// Each field is set only when its column is present in the cursor (getColumnIndex returns
 		// -1 otherwise), so a projection without a column leaves that field at Noticia's default.
 		Noticia noticia = new Noticia();
 		
 		if (cursor.getColumnIndex("nid") != -1)
 			noticia.setId(cursor.getInt(cursor.getColumnIndex("nid")));
 		
 		if (cursor.getColumnIndex("titulo") != -1)
 			noticia.setTitle(cursor.getString(cursor.getColumnIndex("titulo")));
 		
 		if (cursor.getColumnIndex("body") != -1)	
 			noticia.setContent(cursor.getString(cursor.getColumnIndex("body")));
 		
 		if (cursor.getColumnIndex("resumen_noticia") != -1)	
 			noticia.setResume(cursor.getString(cursor.getColumnIndex("resumen_noticia")));
 		
 		if (cursor.getColumnIndex("resumen_imagen") != -1)	
 			noticia.setImage(cursor.getString(cursor.getColumnIndex("resumen_imagen")));
 		
 		if (cursor.getColumnIndex("fecha_creacion") != -1)	
 			noticia.setCreationDate(cursor.getLong(cursor.getColumnIndex("fecha_creacion")));
 		
 		if (cursor.getColumnIndex("boton_ver_mas_link") != -1)	
 			noticia.setLinkApp(cursor.getString(cursor.getColumnIndex("boton_ver_mas_link")));
 		
 		if (cursor.getColumnIndex("boton_ver_mas_texto") != -1)	
 			noticia.setTextoBoton(cursor.getString(cursor.getColumnIndex("boton_ver_mas_texto")));
 		
 		if (cursor.getColumnIndex("url") != -1)	
 			noticia.setUrlPdf(cursor.getString(cursor.getColumnIndex("url")));
 		
		
		return noticia;
	}

}
