/*
 * Stores access-log rows in the local SQLite table "android_accesslog" and reads them back,
 * deletes them by id range, or counts them. The constructor registers the shared helper with
 * DatabaseManagerLocal, and open() must run before any query method because it is what sets the
 * database field. storeAccessLog flattens a JSONObject into numbered columns nombreN/valorN plus a
 * "si"/"no" flag in "variables". getAllAccessLog rebuilds a JSONObject of at most five pairs from
 * those columns, trimming names and values to 90 characters.
 */
package com.cymezo.core.idoctus.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.analytics.model.AccessLog;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.DatabaseManagerLocal;
import com.cymezo.core.idoctus.model.db.LocalSQLiteHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessLogDataSource {
	protected static final String TAG = "AccessLogDataSource";
	/**
	 * Stays null until open() is called, and close() does not reset it.
	 */
	private SQLiteDatabase database;
	private LocalSQLiteHelper dbHelper;
	
	public AccessLogDataSource(Context context) {
		dbHelper = LocalSQLiteHelper.getInstance(context);
		DatabaseManagerLocal.initializeInstance(dbHelper);
	}
	
	public void open() throws SQLException {
		database = DatabaseManagerLocal.getInstance().openDatabase();
	}
	
	public void close() {
		DatabaseManagerLocal.getInstance().closeDatabase();
	}
	
	/**
	 * BETWEEN includes both ends, so from=3 and to=5 deletes the rows with aid 3, 4 and 5. Errors
	 * are logged, not thrown.
	 */
	public void deleteLogsBetween (long from, long to){
		try{
			String clausulaBorrar = "aid" + " BETWEEN " + from + " AND " + to;
			database.delete("android_accesslog", clausulaBorrar, null);
			LogIdoctus.d(TAG, "Borradas estadisticas de back (" + clausulaBorrar + ")");
		}catch (Exception e){
			LogIdoctus.e(TAG, "error al borrar estadisticas", e);
		}
	}
	
	/**
	 * Rows read before an exception stay in the returned list, because the catch only logs. With
	 * no rows the list comes back empty.
	 */
	public ArrayList<AccessLog> getAllAccessLog() {
		ArrayList<AccessLog> logs = new ArrayList<AccessLog>();

		try {
			Cursor cursor = database.query("android_accesslog", null, null, null, null, null, null);
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				AccessLog accesslog = new AccessLog();
				JSONObject variables = new JSONObject();
				
				accesslog.setAid(cursor.getLong(cursor.getColumnIndex("aid")));
				accesslog.setPath(cursor.getString(cursor.getColumnIndex("path")));
				accesslog.setOrigen(cursor.getString(cursor.getColumnIndex("origen")));
				accesslog.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
				
				String tiene_variables = cursor.getString(cursor.getColumnIndex("variables"));
				// A null "variables" column throws here, which ends the read through the outer
				// catch.
				if (tiene_variables.equals("si")){
					String nombre = "";
					String valor = "";
					int i = 0;
					boolean continuar = true;
					
					// Reads pairs 1 to 5 and stops early when a nombreN or valorN column is
					// missing or a name is null. For example, nombre1="a", valor1="x",
					// nombre2=null gives {"a":"x"}.
					while (continuar && i < 5){
						i++;
						if (cursor.getColumnIndex("nombre" + i) != -1){
							nombre = cursor.getString(cursor.getColumnIndex("nombre" + i));
							// recortamos el nombre hasta 90 caracteres
							if (nombre != null && nombre.length() > 90)
								nombre = nombre.substring(0,90);
						}else{
							continuar = false;
						}
						
						if (cursor.getColumnIndex("valor" + i) != -1){
							valor = cursor.getString(cursor.getColumnIndex("valor" + i));
							// recortamos el valor hasta 90 caracteres
							if (valor != null && valor.length() > 90)
								valor = valor.substring(0,90);
						}else{
							continuar = false;
						}
						
						// org.json's put with a null value removes the name rather than storing
						// it, so a pair with a null value is left out.
						if (continuar)
							if (nombre != null)
								try {
									variables.put(nombre, valor);
								} catch (JSONException e) {
								}
							else
								continuar = false;
					}
					
					accesslog.setVariables(variables);
				}else{
					accesslog.setVariables(null);
				}
				
				logs.add(accesslog);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, 	"error getAllAccessLog", e);
		}
		return logs;
	}
	
	/**
	 * The pairs are numbered from 1 in the order that names() returns them. For example, {"id":7}
	 * becomes nombre1="id", valor1="7" and variables="si", because getString turns non-string
	 * values into text. Null or empty input stores variables="no".
	 */
	public void storeAccessLog(String path, String tipo, long timestamp, JSONObject variables) {
		try {
			ContentValues infoBanner = new ContentValues();
			infoBanner.put("path", path);
			infoBanner.put("origen", tipo);
			infoBanner.put("timestamp", timestamp);
			
			//Añado las variables
			if (variables != null && variables.length() > 0){
				JSONArray listado = variables.names(); //listado de nombres, con este array también se obetienen los valores a partir del nombre y su indice
				String valor;
				for (int i = 0; i < listado.length(); i++) {
					// A pair whose read fails is skipped, so the later pairs keep their original
					// index numbers.
					try {
						valor = variables.getString((String) listado.get(i));
						infoBanner.put("nombre" + (i+1), (String) listado.get(i));
						infoBanner.put("valor" + (i+1), valor);
					} catch (JSONException e) {
					}
				}
				infoBanner.put("variables", "si");
			}else{
				infoBanner.put("variables", "no");
			}
			//FIN - Añado las variables

			long aid = database.insert("android_accesslog", null, infoBanner);
			LogIdoctus.d(TAG, "Guardadas estadisticas de back: " + aid);

		} catch (Exception e) {
			LogIdoctus.e(TAG, 	"error storeAccessLog", e);
		}
	}
	
	/**
	 * Unlike the other methods it has no try/catch, so database errors reach the caller.
	 */
	public int getLocalLogsCount(){
		Cursor cursor = database.rawQuery("SELECT count(*) FROM " + "android_accesslog", null);
		cursor.moveToFirst();
		int count =  cursor.getInt(0);
		cursor.close();
		return count;
	}
	
}
