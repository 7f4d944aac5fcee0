/*
 * Stores alerts in a local SQLite database and reads them back. The bulk inserts write rows into
 * the docalerts table and their specialty links into especialidad_has_docalert, each batch in its
 * own transaction. The read methods turn rows back into DocAlert objects through cursorToDocAlert.
 * All methods work on the database handle inherited from IdoctusLocalDataSource. The read flag in
 * docalerts is the state shared by the mark methods, the unread count and the tiered query that
 * builds the alerts module list of at most five.
 */
package com.cymezo.core.idoctus.model.db.alertas;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.alertas.Author;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedList;

public class DocalertLocalDataSource extends IdoctusLocalDataSource{

	private final static String TAG = "DocalertLocalDataSource";

	public DocalertLocalDataSource(Context ctx) {
		super(ctx);
	}
	
	

	/**
	 * Insertar todas las alertas
	 * @param alertas
	 */
	public void bulkInsertAlertas(LinkedList<DocAlert> alertas){
		SQLiteStatement insertStmt = null;
		try{
			String sqlQuery = "INSERT INTO docalerts (" +
					"id, title, " +
					"creation_date, source, " +
					"publishing, content, " +
					"original_title, original_link, " +
					"author, open_access, " +
					"link_app_mobile, texto_boton_app_mobile, " +
					"read, orden, " +
					"patrocinado, texto_patrocinado, " +
					"search_text, " +
					"etiquetas_libres, " +
					"user_alerts, imagen_estatica, " +
					"imagen_ficha) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?);";
			database.beginTransaction();
			// One compiled statement is reused for every alert, and clearBindings after each
			// execute resets the 21 placeholders before the next alert is bound.
			insertStmt  = database.compileStatement(sqlQuery);
			
			for (DocAlert docAlert : alertas) {

				insertStmt.bindLong(1, docAlert.getId());
				// Android's bindString throws on a null value, so the title and the other string
				// getters bound here must return non-null strings.
				insertStmt.bindString(2, docAlert.getTitle());
				insertStmt.bindString(3, docAlert.getFecha());
				insertStmt.bindString(4, docAlert.getSource());
				insertStmt.bindString(5, docAlert.getPublishing());
				insertStmt.bindString(6, docAlert.getContent());
				insertStmt.bindString(7, docAlert.getOriginalTitle());
				insertStmt.bindString(8, docAlert.getOriginalLink());
				insertStmt.bindString(9, docAlert.getAuthor().getName());
				insertStmt.bindString(10, docAlert.getOpenaccess());
				insertStmt.bindString(11, docAlert.getLinkApp());
				insertStmt.bindString(12, docAlert.getTextoBoton());
				insertStmt.bindLong(13, docAlert.isRead());
				insertStmt.bindLong(14, docAlert.getOrder());
				insertStmt.bindLong(15, docAlert.getPatrocinado());//patrocinado
				insertStmt.bindString(16, docAlert.getTextoPatrocinador());//texto patrocinado
				// NFD splits accented letters into a base letter plus a combining mark, and the
				// regex then strips the marks, so "Cardiología" becomes "Cardiologia" and then
				// "CARDIOLOGIA".
				String normalizedTitle = Normalizer.normalize(docAlert.getTitle(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toUpperCase();
				insertStmt.bindString(17, normalizedTitle);//texto de busqueda: titulo sin acentos y en mayusculas
				insertStmt.bindString(18, docAlert.getEtiquetasLibres());//etiquetas libres
				// The user_alerts column is written as 1 for every inserted alert, so each of them
				// matches the user_alerts = 1 filters in the read queries below.
				insertStmt.bindLong(19, 1);//estado
				insertStmt.bindString(20, docAlert.getImagenEstatica());//imagen estatica
				insertStmt.bindString(21, docAlert.getUrlImagen());//imagen ficha
			
				insertStmt.execute();
				insertStmt.clearBindings();	
			}
			// Without this call, endTransaction rolls back every row of this batch, which is what
			// happens when an SQLException stops the loop.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			LogIdoctus.e(TAG, "SQLException en bulkInsertAlertas", e);
		} finally {
			database.endTransaction();
			if (insertStmt != null)
				insertStmt.close();
			LogIdoctus.d(TAG, "Insertadas alertas");
		}
		// Runs after the alert transaction has ended and uses a second transaction, so the links
		// are written even when the alert rows were rolled back.
		bulkInsertEspecialidadAlertas(alertas);
	}
	
	public void deleteAllDocAlerts() {
		try {
			// The two deletes are not wrapped in a transaction; if the second one fails after the
			// first succeeded, the alerts are gone while their links remain, and the error is only
			// logged.
			database.delete("docalerts", null, null);
			database.delete("especialidad_has_docalert", null, null);
			LogIdoctus.i(TAG, "Eliminadas de base de datos todas las Docalerts");
		} catch (Exception e) {
			LogIdoctus.e(TAG, "error al borrar docalerts", e);
		}
	}

	/**
	 * metodo para insertar las especialidades de una DocAlert en la tabla `especialidad_has_docalert`
	 * @param alertas
	 */
	public void bulkInsertEspecialidadAlertas(LinkedList<DocAlert> alertas){
		SQLiteStatement insertStmt = null;
		try{
			String sqlQuery = "INSERT INTO especialidad_has_docalert (" +
					"id_docalert, " +
					"id_especialidad) VALUES (?,?);";
			database.beginTransaction();
			insertStmt  = database.compileStatement(sqlQuery);
			
			for (DocAlert docAlert : alertas) {
				// An alert with an empty specialty list adds no rows, and one (alert id, specialty
				// id) pair is written per list entry, duplicates included.
				for(int i=0; i<docAlert.getEspecialidades().size(); i++){
					insertStmt.bindLong(1, docAlert.getId());
					insertStmt.bindLong(2, docAlert.getEspecialidades().get(i).getId());
				
					insertStmt.execute();
					insertStmt.clearBindings();	
				}
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			LogIdoctus.e(TAG, "SQLException en bulkInsertEspecialidadAlertas", e);
		} finally {
			database.endTransaction();
			if (insertStmt != null)
				insertStmt.close();
		}
	}
	
	/**
	 * devuelve las alertas que salen en el módulo de alertas (max 5):<br>
	 * - primero las patrocinadas no leidas, en orden aleatorio<br>
	 * - si no llegamos a 5 completamos con las no leidas no patrocinadas, ordenadas por orden ASC<br>
	 * - si aun no llegamos a 5 completamos con las leidas, ordenadas tb por orden ASC
	 */
	@SuppressLint("Range") public LinkedList<DocAlert> getAllDocAlertsQueries() {
		LinkedList<DocAlert> docalerts = new LinkedList<DocAlert>();
		// k counts sponsored unread alerts and j counts unread alerts whose patrocinado is
		// negative; j stays 0 when the second tier is skipped, so the third tier then sees k
		// alone.
		int k=0;
		int j=0;
		String selectQuery = "SELECT * FROM docalerts " +
				"WHERE patrocinado > 0 " +
				"AND read = 0 " +
				"AND user_alerts = 1 " +
				"ORDER BY random()";
		
		Cursor c = database.rawQuery(selectQuery, null);
		c.moveToFirst();
		while(!c.isAfterLast()){
			DocAlert docalert = cursorToDocAlert(c);
			docalerts.add(docalert);
			c.moveToNext();
		}
		// k holds every sponsored match, so it can exceed 5; the surplus is cut off at the end of
		// the method.
		k= c.getCount();
		
		c.close();
		
		if(k<5){			
			// The inner query picks the 5-k unread alerts with the lowest orden whose patrocinado
			// is below zero, and the outer ORDER BY random() shuffles only that chosen subset.
			// Rows with patrocinado = 0 match neither this tier nor the first. Example: k = 2
			// gives LIMIT 0, 3.
			String selectQuery2 = "SELECT * FROM docalerts " +
					"WHERE id IN ( " +
							"SELECT id " +
							"FROM docalerts " +
							"WHERE read = 0 " +
							"AND patrocinado < 0 " +
							"AND user_alerts = 1 " +
							"ORDER BY orden " +
							"LIMIT 0, "+(5-k)+" ) "+
							"AND user_alerts = 1 " +
					"ORDER BY random()";
			
			Cursor c2 = database.rawQuery(selectQuery2, null);
			c2.moveToFirst();
			while(!c2.isAfterLast()){
				DocAlert docalert = cursorToDocAlert(c2);
				docalerts.add(docalert);
				c2.moveToNext();
			}
			j=c2.getCount();
			
			c2.close();
		}
		
		if(j+k<5){			
			// Fills the remaining 5-k-j slots with read alerts of lowest orden, shuffled the same
			// way; with k = 2 and j = 1 the limit is 2.
			String selectQuery3 = "SELECT * FROM docalerts " +
					"WHERE id IN ( " +
							"SELECT id " +
							"FROM docalerts " +
							"WHERE read = 1 " +
							"AND user_alerts = 1 " +
							"ORDER BY orden " +
							"LIMIT 0, "+(5-k-j)+" ) "+
							"AND user_alerts = 1 " +
					"ORDER BY random()";
			Cursor c3 = database.rawQuery(selectQuery3, null);
			c3.moveToFirst();
			while(!c3.isAfterLast()){
				DocAlert docalert = cursorToDocAlert(c3);
				docalerts.add(docalert);
				c3.moveToNext();
			}
			
			c3.close();
		}
		
		// Specialties are loaded for every collected alert, including any that the trimming below
		// then removes.
		for(int i=0; i<docalerts.size(); i++){
			ArrayList<Especialidad> especialidades = getEspecDocalertById(docalerts.get(i).getId());
			docalerts.get(i).setEspecialidades(especialidades);
		} 
		// Removes elements from the tail down to index 5 and keeps the first five. With 7
		// sponsored alerts, indices 6 and 5 are removed, so only sponsored alerts remain.
		if(docalerts.size()>5){
			for(int i=(docalerts.size()-1); i>4; i--){
				docalerts.remove(i);
			}
		}  
		return docalerts;
	}
	
	/**
	 * devuelve las urls de imagen de las alertas que se usan para el carrousel (patrocinadas o del usuario)
	 */
	@SuppressLint("Range") public ArrayList<String> getCarrouselDocalertsImageUrls() {
		ArrayList<String> docalerts = new ArrayList<String>();
		String selectQuery = "SELECT * FROM docalerts " +
				"WHERE patrocinado > 0 " +
				"OR user_alerts = 1";
		
		// Each matching row is fully mapped, but only its image URL is kept, which is the
		// imagen_ficha value after cursorToDocAlert has rewritten it.
		Cursor c = database.rawQuery(selectQuery, null);
		c.moveToFirst();
		while(!c.isAfterLast()){
			DocAlert docalert = cursorToDocAlert(c);
			docalerts.add(docalert.getUrlImagen());
			c.moveToNext();
		}
		
		c.close();
		return docalerts;
	}
	
	
	/**
	 * metodo para crear una DocAlert a partir de un cursor con todos los campos del DocAlert
	 * @param c
	 * @return docalert
	 */
	@SuppressLint("Range") private DocAlert cursorToDocAlert(Cursor c) {
		// The search_text, etiquetas_libres and user_alerts columns are not read back, and
		// especialidades are left unset; getAllDocAlertsQueries fills them separately through
		// getEspecDocalertById.
		DocAlert docalert = new DocAlert();
		Author auth = new Author();
		docalert.setId(c.getInt(c.getColumnIndex("id")));
		docalert.setTitle(c.getString(c.getColumnIndex("title")));
		docalert.setFecha(c.getString(c.getColumnIndex("creation_date")));
		docalert.setSource(c.getString(c.getColumnIndex("source")));
		docalert.setPublishing(c.getString(c.getColumnIndex("publishing")));
		docalert.setContent(c.getString(c.getColumnIndex("content")));
		docalert.setOriginalTitle(c.getString(c.getColumnIndex("original_title")));
		docalert.setOriginalLink(c.getString(c.getColumnIndex("original_link")));
		auth.setName(c.getString(c.getColumnIndex("author")));
		docalert.setAuthor(auth);
		docalert.setOrder(c.getInt(c.getColumnIndex("orden")));
		docalert.setRead(c.getInt(c.getColumnIndex("read")));
		docalert.setLinkApp(c.getString(c.getColumnIndex("link_app_mobile")));
		docalert.setTextoBoton(c.getString(c.getColumnIndex("texto_boton_app_mobile")));
		
		docalert.setShowButton(1);//siempre se muestra el boton
		
		// getColumnIndex returns -1 for a column the cursor lacks, so these optional fields are
		// only set when the query projected them; the fields above are read without that check.
		if(c.getColumnIndex("open_access")!= -1)
			docalert.setOpenaccess(c.getString(c.getColumnIndex("open_access")));
		
		if(c.getColumnIndex("patrocinado")!= -1)
			docalert.setPatrocinado(c.getInt(c.getColumnIndex("patrocinado")));
		
		if(c.getColumnIndex("texto_patrocinado")!= -1)
			docalert.setTextoPatrocinador(c.getString(c.getColumnIndex("texto_patrocinado")));
		
		if(c.getColumnIndex("imagen_ficha")!= -1){
			docalert.setUrlImagen(c.getString(c.getColumnIndex("imagen_ficha")));
			// Swaps a path segment to point at the larger image, so
			// ".../noticias_imagen_listado/a.jpg" becomes ".../large/a.jpg".
			docalert.setUrlImagen(docalert.getUrlImagen().replace("noticias_imagen_listado", "large"));
		}
		
		if(c.getColumnIndex("imagen_estatica")!= -1)
			docalert.setImagenEstatica(c.getString(c.getColumnIndex("imagen_estatica")));
		
		
		return docalert;
	}
	
	/**
	 * devuelve la DocAlert con el id que se le pasa
	 * @param id
	 */
	@SuppressLint("Range") public DocAlert getDocAlertById(int id){
		String querySelect = "SELECT * FROM docalerts " +
				"WHERE id = "+id;
		try {
			Cursor c = database.rawQuery(querySelect, null);
			c.moveToFirst();
			DocAlert docalert = null;
			// If several rows share the id, the last one wins; with no row, null is returned, as
			// it is when any exception is caught.
			while(!c.isAfterLast()){
				docalert=cursorToDocAlert(c);
				c.moveToNext();
			}
			c.close();
			return docalert;
		} catch (Exception e) {
			LogIdoctus.e(TAG, "getDocAlertById", e);
			return null;
		}
	}
	
	/**
	 * marca una alerta como leida
	 * @param id
	 */
	public void markAsRead(int id){
		try {
			ContentValues values = new ContentValues();
			values.put("read", 1);
			// update returns the number of rows changed, not an id: it is the count of rows with
			// this id, and 0 when none exists.
			int updateId = database.update("docalerts", values, "id = "+id, null);
			LogIdoctus.d(TAG, "Actualizada alerta como leida: "+updateId);
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en markAsRead", e);
		}
	}
	
	/**
	 * marca todas las alertas como leidas
	 */
	public void markAllAsNotRead(){
		try {
			ContentValues values = new ContentValues();
			// Sets read to 1 on every row of docalerts, and the log reports how many rows changed.
			values.put("read", 1);
			int updateId = database.update("docalerts", values, null, null);
			LogIdoctus.d(TAG, "alertas como no leidas: "+updateId);
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en markAllAsNotRead", e);
		}
	}
	
	/**
	 * devuelve cuantas de las docalerts que se le pasan no estan leidas
	 */
	public int getCountDocAlertNoRead(LinkedList<DocAlert> docalerts){
		// Builds the IN list from the ids, so ids 4, 9 and 12 give "IN (4, 9, 12)". The separator
		// is skipped after the last id by comparing the 1-based position i with the list size.
		String idDoc = "IN (";
		int i=1;
		for (DocAlert doc : docalerts){
			idDoc=idDoc+doc.getId();
			if(i<docalerts.size())
				idDoc=idDoc+", ";
			i++;
		}
		idDoc=idDoc+")";
		String querySelect = "SELECT * FROM docalerts " +
				"WHERE id "+idDoc+" "+
				"AND read = 0";
		try {
			Cursor c = database.rawQuery(querySelect, null);
			c.moveToFirst();
			// getCount is the number of matching unread rows; an empty input list and a failed
			// query both end with 0.
			int counter = c.getCount();
			c.close();
			return counter;
		} catch (Exception e) {
			LogIdoctus.e(TAG, "getCountDocAlertNoRead", e);
			return 0;
		}
	}
	
	/**
	 * devuelve las especialidades que tiene una docalert de acuerdo a su id
	 * @param id_docalert
	 */
	@SuppressLint("Range") public ArrayList<Especialidad> getEspecDocalertById(int id_docalert) {
		ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();
		String selectQuery = "SELECT id_especialidad " +
				"FROM especialidad_has_docalert " +
				"WHERE id_docalert = "+id_docalert;
		// Only the id of each specialty is filled in. If the query fails, the error is logged and
		// the list gathered so far is returned, which may be empty.
		try {
			Cursor c = database.rawQuery(selectQuery, null);
			c.moveToFirst();
			while(!c.isAfterLast()){
				Especialidad especialidad = new Especialidad();
				especialidad.setId(c.getInt(c.getColumnIndex("id_especialidad")));

				especialidades.add(especialidad);
				c.moveToNext();
			}
			c.close();
		}catch (Exception e) {
			LogIdoctus.e(TAG, "getEspecDocalertById", e);
		}
		
		return especialidades;
	}
	
	
}
