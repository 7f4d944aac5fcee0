/*
 * Reads a tool name from the herramienta table and checks whether a content id is listed in
 * contenidos_aaos, both through the inherited database handle, logging failures instead of
 * throwing.
 */
package com.cymezo.core.idoctus.model.db.favoritos;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;

public class ToolNameDataSource extends IdoctusDataSource {
	protected final static String TAG = "ToolNameDataSource";

	public ToolNameDataSource(Context context) {
		super(context);
	}

	/**
	 * Returns the nombre of the last row read with this id, or an empty string when no row matches
	 * or the query fails.
	 */
	public String getToolNameaById(int id){
		String name ="";

		try {
			Cursor cursor = database
					.query("herramienta", null, "id = "+id, null,
							null, null, null);
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				name = cursor.getString(cursor
						.getColumnIndex("nombre"));
				cursor.moveToNext();
			}
			
			// Make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "exception en getToolNameaById", e);
		}
		return name;
	}

	/** Comprueba si un id es contenido AAOS*/
	public int isAAOSContent(int idContenido){
		// Becomes 1 as soon as any row in contenidos_aaos has this id, and stays 0 otherwise or on
		// failure.
		int isAAOS = 0;

		String query_herramientas = "SELECT id_contenido from contenidos_aaos WHERE id_contenido = "+idContenido;
		try {
			Cursor cursor = database.rawQuery(query_herramientas, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cursor.getInt(cursor.getColumnIndex("id_contenido"));
				isAAOS = 1;
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "exception en isAAOSContent", e);
		}
		return isAAOS;
	}
}
