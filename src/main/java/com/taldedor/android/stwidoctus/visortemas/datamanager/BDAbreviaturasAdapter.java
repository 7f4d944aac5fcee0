package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;

import com.taldedor.android.stwidoctus.visortemas.entidades.Abreviatura;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.ArrayList;

/**
 * Implementación del Adaptador encargado de realizar todas las operaciones con
 * la DB en la tabla que contiene información sobre las abreviaturas usadas en
 * los contenidos:
 * <dl>
 * <dd><code>"semi_abreviaturas"</code></dd>
 * </dl>
 * 
 */
public class BDAbreviaturasAdapter extends DBAdapter {

	private static final String TAG = "BDAbreviaturasAdapter";
	private static final boolean D = false;

	public static final String KEY_ID_ABREVIATURAS = "id_abreviatura";
	public static final String KEY_ABREVIATURA = "abreviatura";
	public static final String KEY_DESARROLLO = "desarrollo";

	public static final String DB_TABLA = "semi_abreviaturas";

	public BDAbreviaturasAdapter(Context contexto, ContextoVisorTemas contextoVt) {
		super(contexto, contextoVt);
	}

	/**
	 * Comprueba si en la DB de la App están guardadas las abreviaturas. Para
	 * ello se consulta el campo {@link #KEY_ABREVIATURA} y se comprueba que se
	 * tiene más de 0 registros.
	 * 
	 * @return {@code true} si existe la información de las abreviaturas en la
	 *         DB de la App. {@code false} en caso contrario o si la consulta
	 *         falla.
	 */
	public boolean hasAbreviaturas() {
		// This method opens and closes the DB itself. Any exception thrown while opening or
		// querying yields false, and the finally block still closes the cursor and the DB.
		Cursor cursor = null;
		try {

			open();

			// Only the row count is needed, so a single column is enough.
			String[] columnas = { KEY_ABREVIATURA };

			cursor = db.query(DB_TABLA, columnas, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			close();
		}

		return false;
	}

	/**
	 * Obtiene todas las abreviaturas que están guardadas en la DB de la App.
	 * 
	 * @return La lista de todas las abreviaturas encontradas.
	 */
	public ArrayList<Abreviatura> fetchTodasLasAbreviaturas() {

		// This method opens and closes the DB itself, so the connection is closed on return. It
		// returns an empty list when the table has no rows, and NULL columns become empty strings.
		ArrayList<Abreviatura> listaAbrev = new ArrayList<Abreviatura>();
		String abreviatura;
		String desarrollo;

		open();
		Cursor cursor = findTodasLasAbreviaturas();

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				// These are reset on every row so that a NULL column does not keep the previous
				// row's value.
				abreviatura = "";
				desarrollo = "";

				if (!cursor.isNull(cursor
						.getColumnIndexOrThrow(KEY_ABREVIATURA))) {
					abreviatura = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_ABREVIATURA));
				}

				if (!cursor.isNull(cursor.getColumnIndexOrThrow(KEY_DESARROLLO))) {
					desarrollo = cursor.getString(cursor
							.getColumnIndexOrThrow(KEY_DESARROLLO));
				}

				Abreviatura ab_actual = new Abreviatura(abreviatura, desarrollo);

				listaAbrev.add(ab_actual);

				cursor.moveToNext();
			}

			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		close();

		return listaAbrev;
	}

	// ******************************************************************************
	// ******************************************************************************
	// *************************** CONSTRUCTORES DE OBJETOS *************************
	// ******************************************************************************
	// ******************************************************************************

	/**
	 * Devuelve un cursor con todas las abreviaturas que están almacenadas en la
	 * tabla {@link #DB_TABLA}.
	 * 
	 * @return Cursor que apunta a un conjunto de registros de la tabla
	 *         {@link #DB_TABLA} ordenados alfabéticamente. Si no se encuentran
	 *         registros, el cursor podría ser {@code null} o vacío.
	 */
	private Cursor findTodasLasAbreviaturas() {
		// The DB must already be open. Rows are sorted by abreviatura, and the caller closes the
		// cursor.
		String[] columnas = { KEY_ABREVIATURA, KEY_DESARROLLO };

		Cursor mCursor = db.query(DB_TABLA, columnas, null, null, null,
				null, BDAbreviaturasAdapter.KEY_ABREVIATURA);

		return mCursor;
	}
}
