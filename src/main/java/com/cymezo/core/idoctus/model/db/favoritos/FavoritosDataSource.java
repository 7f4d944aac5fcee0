/*
 * Stores and reads favourite marks in the mis_favoritos table through the inherited database
 * handle. Rows are written by createFavorito, switched on or off through their is_on flag by
 * updateFavorito, and removed in bulk by deleteAllFavoritos. Every reader except
 * getFavoritoByTipoId filters on is_on = 1, so an unmarked row stays in the table but drops out of
 * those results. All readers turn rows into entities through cursorToFavorito. Failures are logged
 * and swallowed: list readers return what they gathered so far, single readers return null, and
 * createFavorito returns false.
 */
package com.cymezo.core.idoctus.model.db.favoritos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;

import java.util.ArrayList;
import java.util.List;

public class FavoritosDataSource extends IdoctusLocalDataSource {

	private final static String TAG = "FavoritosDataSource";

	public FavoritosDataSource(Context context) {
		super(context);
	};

	/**
	 * Builds a new data source on every call instead of returning a shared one, so each caller
	 * gets its own object bound to the given context.
	 */
	@Override
	public FavoritosDataSource getInstance(Context context) {

		return new FavoritosDataSource(context);
	}
	
	/**
	 * Inserts one row from the entity's fields without setting the id column, and returns true
	 * only when a row was actually written.
	 */
	public boolean createFavorito(Favorito favorito) {
		boolean guardado = true;
		
		try {
			ContentValues values = new ContentValues();
			values.put("contenido_id", favorito.getId_contenido());
			values.put("contenido_type", favorito.getTipoContenido());
			values.put("contenido_title", favorito.getTitulo());
			values.put("timestamp", favorito.getTimestamp());
			values.put("section", favorito.getSeccion());
			values.put("is_on", favorito.getIsOn());
			values.put("version", favorito.getVersion());
			// With CONFLICT_IGNORE, a row that breaks a table constraint is skipped without an
			// exception and the call returns -1, which the check below turns into false.
			long insertId = database.insertWithOnConflict("mis_favoritos",
					null, values, SQLiteDatabase.CONFLICT_IGNORE);
			
			if (insertId == -1) {
				guardado = false;
				LogIdoctus.i(TAG, "Favorito NO insertado en base de datos");
			}
		} catch (Exception e) {
			guardado = false;
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}
		
		return guardado;
	}
	
	/**
	 * Returns marked favourites of every type except retosemana, sorted by title; an empty list
	 * means nothing matched or the query failed.
	 */
	public List<Favorito> getAllMarkFavoritos() {
		Favorito favorito = null;
		List<Favorito> favoritosList = new ArrayList<Favorito>();
		String selection_favoritos = "is_on =? AND contenido_type !=?";
		String[] selectionArgs_favoritos = { "1", "retosemana" };
		String order_favoritos = "contenido_title ASC";

		try {
			Cursor cursor = database
					.query("mis_favoritos", null, selection_favoritos, selectionArgs_favoritos,
							null, null, order_favoritos);
	
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				favorito = cursorToFavorito(cursor);
				favoritosList.add(favorito);
				cursor.moveToNext();
			}
	
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}
		
		return favoritosList;
	}

	/**
	 * Copies each column the cursor has into a new Favorito and skips columns absent from the
	 * result set. Any read error, including reading from an empty cursor, makes it return null,
	 * and the list readers add that null as it is.
	 */
	private Favorito cursorToFavorito(Cursor cursor) {
		Favorito favorito = new Favorito();

		try {
			if (cursor.getColumnIndex("id") != -1) {
				favorito.setId(cursor.getInt(cursor.getColumnIndex("id")));
			}
			if (cursor.getColumnIndex("contenido_id") != -1) {
				favorito.setId_contenido(cursor.getInt(cursor.getColumnIndex("contenido_id")));
			}
			if (cursor.getColumnIndex("contenido_title") != -1) {
				favorito.setTitulo(cursor.getString(cursor.getColumnIndex("contenido_title")));
			}
			if (cursor.getColumnIndex("contenido_type") != -1) {
				favorito.setTipoContenido(cursor.getString(cursor.getColumnIndex("contenido_type")));
			}
			if (cursor.getColumnIndex("section") != -1) {
				favorito.setSeccion(cursor.getString(cursor.getColumnIndex("section")));
			}
			if (cursor.getColumnIndex("timestamp") != -1) {
				favorito.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
			}
			if (cursor.getColumnIndex("is_on") != -1) {
				favorito.setIsOn(cursor.getInt(cursor.getColumnIndex("is_on")));
			}
			if (cursor.getColumnIndex("version") != -1) {
				favorito.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
			}
		} catch (Exception e) {
			return null;
		}

		return favorito;
	}
	
	/**
	 * Removes every row, marked or not, because a null where clause deletes the whole table.
	 */
	public void deleteAllFavoritos() {
		try {
			database.delete("mis_favoritos", null, null);
			LogIdoctus.i(TAG, "Todos los favoritos borrados de base de datos");
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}
	}
	
	/**
	 * Sets is_on and stamps the current time on the row of this contenido_id and contenido_type.
	 * When no row matches, nothing changes and the same message is still logged.
	 */
	public void updateFavorito(int idContenido, String tipo, int isOn){
		
		try {
			ContentValues values = new ContentValues();
			
			// The stored timestamp becomes the time of this update, not a value carried by any
			// entity.
			values.put("timestamp", System.currentTimeMillis());
			values.put("is_on",  isOn);
			
			// The int id is concatenated into the SQL while the type is bound as a parameter;
			// every row matching both is updated.
			database.update("mis_favoritos", values, "contenido_id = "+idContenido+" AND contenido_type = ?", new String[] { tipo });
			LogIdoctus.i(TAG, "Favorito actualizado en base de datos");
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}
	}

	/**
	 * Looks up the row for this type and id whatever its is_on value. With no match,
	 * cursorToFavorito fails on the empty cursor and null comes back; with several matches only
	 * the first row is returned.
	 */
	public Favorito getFavoritoByTipoId(String tipo, long id) {
		Favorito favorito = new Favorito();
		String selection = "contenido_id =? AND contenido_type =?";
		String[] selectionArgs = { String.valueOf(id), tipo };
		try {
			Cursor cursor = database.query("mis_favoritos", null, selection, selectionArgs, null, null, null);

			cursor.moveToFirst();
			favorito = cursorToFavorito(cursor);
			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, "No hay favorito", e);
			return null;
		}
		return favorito;
	}

	/**
	 * Same lookup restricted to rows with is_on = 1, so an unmarked favourite yields null just
	 * like a missing one.
	 */
	public Favorito getFavoritoMarkByTipoId(String tipo, long id) {
		Favorito favorito = new Favorito();
		String selection = "contenido_id =? AND contenido_type =? AND is_on =?";
		String[] selectionArgs = { String.valueOf(id), tipo, "1" };
		try {
			Cursor cursor = database.query("mis_favoritos", null, selection, selectionArgs, null, null, null);

			cursor.moveToFirst();
			favorito = cursorToFavorito(cursor);
			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, "No hay favorito", e);
			return null;
		}
		return favorito;
	}

	/**
	 * Accepts either of two types for the same id among marked rows; if both types have a marked
	 * row, the first row the query yields is returned.
	 */
	public Favorito getFavoritoMarkByTipesId(String tipo1, String tipo2, long id) {
		Favorito favorito = new Favorito();
		String selection = "contenido_id =? AND (contenido_type =? OR contenido_type =? ) AND is_on =?";
		String[] selectionArgs = { String.valueOf(id), tipo1, tipo2, "1" };
		try {
			Cursor cursor = database.query("mis_favoritos", null, selection, selectionArgs, null, null, null);
			
			cursor.moveToFirst();
			favorito = cursorToFavorito(cursor);
			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, "No hay favorito", e);
			return null;
		}
		return favorito;
	}

	/**
	 * Marked favourites of one type, sorted by title.
	 */
	public List<Favorito> getFavoritosByType(String tipo) {
		Favorito favorito = null;
		List<Favorito> favoritosList = new ArrayList<Favorito>();
		String selection_favoritos = "contenido_type =? AND is_on =?";
		String[] selectionArgs_favoritos = { tipo, "1" };
		String order_favoritos = "contenido_title ASC";

		try {
			Cursor cursor = database.query("mis_favoritos", null, selection_favoritos, selectionArgs_favoritos, null, null, order_favoritos);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				favorito = cursorToFavorito(cursor);
				favoritosList.add(favorito);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}
		return favoritosList;
	}

	/**
	 * Marked favourites of either of two types, sorted by title; passing the same type twice gives
	 * the same rows as getFavoritosByType(String).
	 */
	public List<Favorito> getFavoritosByTypes(String tipo1, String tipo2) {
		Favorito favorito = null;
		List<Favorito> favoritosList = new ArrayList<>();
		String selection_favoritos = "is_on =? AND (contenido_type =? OR contenido_type =? )";
		String[] selectionArgs_favoritos = { "1", tipo1, tipo2 };
		String order_favoritos = "contenido_title ASC";

		try {
			Cursor cursor = database.query("mis_favoritos", null, selection_favoritos, selectionArgs_favoritos, null, null, order_favoritos);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				favorito = cursorToFavorito(cursor);
				favoritosList.add(favorito);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}
		return favoritosList;
	}

	/**
	 * Extends the two-type query to any number of types with an IN clause that has one placeholder
	 * per list element.
	 */
	public List<Favorito> getFavoritosByType(ArrayList<String> tipos){
		Favorito favorito = null;
		List<Favorito> favoritosList = new ArrayList<Favorito>();

		// Un parámetro por tipo dentro del IN
		String tiposContenidos = "(";
		// The arguments are built outside the try, so a null list throws to the caller instead of
		// being logged.
		String[] selectionArgs_favoritos = new String[tipos.size()];
		int i=0;
		// Example: ["a", "b"] yields "( ? , ? )" with arguments {"a", "b"}; only the first element
		// gets no leading comma.
		for(String tipo : tipos){
			if(i == 0){
				tiposContenidos+= " ? ";
			} else{
				tiposContenidos+= ", ? ";
			}
			selectionArgs_favoritos[i] = tipo;
			i++;
		}
		tiposContenidos+=")";


		// Only placeholders are spliced into the SQL; the type values themselves are bound through
		// selectionArgs.
		String query_favoritos = "SELECT * FROM mis_favoritos WHERE contenido_type IN "+tiposContenidos+" AND is_on = 1 ORDER BY contenido_title";

		try {
			Cursor cursor = database.rawQuery(query_favoritos, selectionArgs_favoritos);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				favorito = cursorToFavorito(cursor);
				favoritosList.add(favorito);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}

		return favoritosList;
	}

	/**
	 * Marked favourites whose section matches, sorted by title.
	 */
	public List<Favorito> getFavoritosBySeccion(String seccion) {
		Favorito favorito = null;
		List<Favorito> favoritosList = new ArrayList<Favorito>();
		String selection_favoritos = "section =? AND is_on =?";
		String[] selectionArgs_favoritos = { seccion, "1" };
		String order_favoritos = "contenido_title ASC";

		try {
			Cursor cursor = database.query("mis_favoritos", null, selection_favoritos, selectionArgs_favoritos, null, null, order_favoritos);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				favorito = cursorToFavorito(cursor);
				favoritosList.add(favorito);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error en favoritos", e);
		}
		return favoritosList;
	}
	
}
