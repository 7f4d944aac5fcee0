package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.taldedor.android.stwidoctus.visortemas.entidades.Abreviatura;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.ArrayList;

/**
 * Implementación del Adaptador encargado de realizar todas las operaciones con
 * la DB en la tabla que contiene información sobre las abreviaturas usadas en
 * cada contenido:
 * <dl>
 * <dd><code>"semi_contenido_has_abreviaturas"</code></dd>
 * </dl>
 * 
 */
public class BDContenidosHasAbreviaturasAdapter extends DBAdapter {

	private static final String TAG = "BDContenidosHasAbrAdp";
	private static final boolean D = false;

	public static final String KEY_ALIAS_ID = "_id";

	public static final String KEY_ID_CONTENIDO = "contenido_id_contenido";
	public static final String KEY_ID_ABREVIATURAS = "abreviaturas_id_abreviatura";

	public static final String DB_TABLA = "semi_contenido_has_abreviaturas";

	public BDContenidosHasAbreviaturasAdapter(Context contexto,
			ContextoVisorTemas contextoVt) {
		super(contexto, contextoVt);
	}

	/**
	 * Devuelve la lista de todas las abreviaturas asociadas a un contenido
	 * cuyo {@link BDContenidosAdapter#KEY_ID_CONTENIDO} es {@code idContenido}.
	 * 
	 * @param idContenido
	 *            ID del contenido de donde fueron usadas las abreviaturas
	 *            encontradas.
	 * @return La lista de abreviaturas asociadas al contenido que tiene ID
	 *         {@code idContenido}.
	 */
	public ArrayList<Abreviatura> fetchAbreviaturasDeContenido(long idContenido) {

		// This method opens and closes the DB itself, so the connection is closed on return. It
		// returns an empty list when the content has no abbreviations, and NULL columns become
		// empty strings.
		ArrayList<Abreviatura> listaAbrev = new ArrayList<Abreviatura>();
		String abreviatura;
		String desarrollo;

		open();
		// findAbreviaturasDeContenido relies on the open() call just above.
		Cursor cursor = findAbreviaturasDeContenido(idContenido);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				// These are reset on every row so that a NULL column does not keep the previous
				// row's value.
				abreviatura = "";
				desarrollo = "";

				if (!cursor.isNull(cursor
						.getColumnIndexOrThrow(BDAbreviaturasAdapter.KEY_ABREVIATURA))) {
					abreviatura = cursor
							.getString(cursor
									.getColumnIndexOrThrow(BDAbreviaturasAdapter.KEY_ABREVIATURA));
				}

				if (!cursor.isNull(cursor
						.getColumnIndexOrThrow(BDAbreviaturasAdapter.KEY_DESARROLLO))) {
					desarrollo = cursor
							.getString(cursor
									.getColumnIndexOrThrow(BDAbreviaturasAdapter.KEY_DESARROLLO));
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
	// ***************************** CONSTRUCTORES DEL OBJETO ***********************
	// ******************************************************************************
	// ******************************************************************************

	/**
	 * Obtiene todas las abreviaturas de {@link BDAbreviaturasAdapter#DB_TABLA}
	 * que están asociadas a un contenido cuyo ID en la DB es
	 * {@code idContenido} dentro de la tabla {@link #DB_TABLA}.
	 * 
	 * @param idContenido
	 *            ID del contenido a buscar las abreviaturas usadas.
	 * @return Cursor con todas las abreviaturas encontradas que están
	 *         asignadas al contenido {@code idContenido}. Si no se encuentra
	 *         ninguna, el Cursor estará VACÍO.
	 */
	private Cursor findAbreviaturasDeContenido(long idContenido) {
		// Inner join para devolver las abreviaturas y no los ID's.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// The inner join replaces each linked abbreviation id with its text and expansion. Links
		// to ids missing from semi_abreviaturas are dropped.
		qb.setTables(DB_TABLA
				+ " INNER JOIN "
				+ BDAbreviaturasAdapter.DB_TABLA
				+ " ON "
				+ DB_TABLA
				+ "."
				+ KEY_ID_ABREVIATURAS
				+ " = "
				+ BDAbreviaturasAdapter.DB_TABLA
				+ "."
				+ BDAbreviaturasAdapter.KEY_ID_ABREVIATURAS);

		// DISTINCT keeps one row per abbreviation when the same abbreviation is linked more than
		// once to the same content.
		qb.setDistinct(true);

		// The abbreviation id is aliased as "_id" so the cursor works with CursorAdapter. Rows are
		// sorted by abreviatura, and the caller closes the cursor.
		Cursor mCursor = qb.query(db, new String[] {
				BDAbreviaturasAdapter.DB_TABLA + "."
						+ BDAbreviaturasAdapter.KEY_ID_ABREVIATURAS + " AS "
						+ KEY_ALIAS_ID,
				BDAbreviaturasAdapter.DB_TABLA + "."
						+ BDAbreviaturasAdapter.KEY_ABREVIATURA,
				BDAbreviaturasAdapter.DB_TABLA + "."
						+ BDAbreviaturasAdapter.KEY_DESARROLLO, },

				DB_TABLA + "." + KEY_ID_CONTENIDO + " =?",
				new String[] { String.valueOf(idContenido) }, null, null,

				BDAbreviaturasAdapter.DB_TABLA + "."
						+ BDAbreviaturasAdapter.KEY_ABREVIATURA + " ASC");

		return mCursor;
	}
}
