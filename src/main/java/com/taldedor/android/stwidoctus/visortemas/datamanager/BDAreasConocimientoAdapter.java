package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

/**
 * Implementación del Adaptador encargado de realizar todas las operaciones con
 * la DB en la tabla que contiene información sobre las áreas del conocimiento.
 * 
 */
public class BDAreasConocimientoAdapter extends DBAdapter {

	private static final String TAG = "BDAreasConAdapter";
	private static final boolean D = false;

	public static final String KEY_ID_AREA_CONOCIMIENTO = "id_area_conocimiento";
	public static final String KEY_AREA_CONOCIMIENTO = "area_conocimiento";

	public static final String KEY_ALIAS_ID = "_id";

	public static final String DB_TABLA = "semi_areas_conocimiento";

	public BDAreasConocimientoAdapter(Context contexto,
			ContextoVisorTemas contextoVT) {
		super(contexto, contextoVT);
	}

	/**
	 * Obtiene todas las áreas de conocimiento que están almacenadas en la DB y
	 * que tienen un contenido de un {@code tipo} asociado en la DB de la App.
	 * 
	 * @param tipo
	 *            Áreas de conocimiento con un Contenido de este
	 *            {@code tipo} asociado.
	 * 
	 * @return Un Cursor que apuntará a todas las áreas de conocimiento del
	 *         {@code tipo} especificado en caso de que se encuentren. Si no se
	 *         encuentran las áreas de conocimiento, el cursor estará vacío.
	 */
	public Cursor findAreasDeConocimientoDeTipo(TIPO_CONTENIDO tipo) {

		// Unlike the fetch methods, these finders do not call open(). The caller must have opened
		// the DB and must close the returned cursor.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Inner joins only: an area is listed only if at least one content is linked both to that
		// area and to the requested type.
		qb.setTables("semi_contenido INNER JOIN semi_contenido_has_tipos_contenidos"
				+ " ON semi_contenido.id_contenido = semi_contenido_has_tipos_contenidos.contenido_id_contenido"
				+ " INNER JOIN semi_contenido_has_areas_conocimiento"
				+ " ON semi_contenido.id_contenido = semi_contenido_has_areas_conocimiento.contenido_id_contenido"
				+ " INNER JOIN semi_areas_conocimiento"
				+ " ON semi_contenido_has_areas_conocimiento.areas_conocimiento_id_area_conocimiento = semi_areas_conocimiento.id_area_conocimiento");

		// The join yields one row per linked content. For example, three contents of the same type
		// in one area give three identical rows, which DISTINCT collapses into one.
		qb.setDistinct(true);

		// The id is aliased as "_id" because CursorAdapter needs that column to bind rows.
		Cursor mCursor = qb.query(db, new String[] {
				BDAreasConocimientoAdapter.DB_TABLA + "."
						+ BDAreasConocimientoAdapter.KEY_ID_AREA_CONOCIMIENTO
						+ " AS " + BDAreasConocimientoAdapter.KEY_ALIAS_ID,
				BDAreasConocimientoAdapter.DB_TABLA + "."
						+ BDAreasConocimientoAdapter.KEY_AREA_CONOCIMIENTO, },
				"semi_contenido_has_tipos_contenidos.tipo_contenido = ?",
				new String[] { String.valueOf(tipo.getId()) }, null, null,
				BDAreasConocimientoAdapter.KEY_AREA_CONOCIMIENTO + " ASC");

		return mCursor;
	}

	/**
	 * Devuelve un cursor con todas las áreas de conocimiento almacenadas en la
	 * tabla {@link #DB_TABLA}.
	 * 
	 * @return Cursor que apunta a un conjunto de registros de la tabla
	 *         {@link #DB_TABLA} ordenados alfabéticamente y que solo contiene
	 *         las columnas
	 *         {@code _id} y {@link #KEY_AREA_CONOCIMIENTO}.
	 */
	public Cursor findAreasDeConocimiento() {

		// The same "_id" alias is used here so this cursor can feed AreasConocimientoCursorAdapter
		// directly.
		Cursor mCursor = db.query(DB_TABLA, new String[] {
				DB_TABLA + "." + KEY_ID_AREA_CONOCIMIENTO + " AS "
						+ KEY_ALIAS_ID, DB_TABLA + "." + KEY_AREA_CONOCIMIENTO,
				}, null, null, null, null, KEY_AREA_CONOCIMIENTO + " ASC");

		return mCursor;
	}

	/**
	 * Devuelve el nombre del área de conocimiento que tiene el ID
	 * {@code idAreaConocimiento}. Si no hay ningún área de conocimiento
	 * almacenada en la DB que tenga el ID {@code idAreaConocimiento} devuelve
	 * {@code null}.
	 * 
	 * @param idAreaConocimiento
	 *            Id del área de conocimiento a buscar en la DB.
	 * @return Nombre del área de conocimiento con ID {@code idAreaConocimiento}
	 *         si fue encontrada en la DB. En caso contrario, {@code null}.
	 */
	public String findAreaDeConocimiento(long idAreaConocimiento) {

		Cursor cursor = db.query(DB_TABLA, new String[] {
				DB_TABLA + "." + KEY_AREA_CONOCIMIENTO, },
				DB_TABLA + "." + KEY_ID_AREA_CONOCIMIENTO + " = ?",
				new String[] { String.valueOf(idAreaConocimiento) }, null,
				null, null);

		// This stays null when no row matches and also when the stored name is NULL. If several
		// rows match, only the first is read.
		String area = null;

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (!cursor.isNull(cursor.getColumnIndexOrThrow(KEY_AREA_CONOCIMIENTO))) {
				area = cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_AREA_CONOCIMIENTO));
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		return area;
	}
}
