package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.taldedor.android.stwidoctus.visortemas.entidades.Contenido;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.text.Normalizer;

/**
 * Implementación del Adaptador encargado de realizar todas las operaciones con
 * la DB en la tabla que contiene información sobre los contenidos.
 * 
 */
public class BDContenidosAdapter extends DBAdapter {

	private static final String TAG = "BDContenidosAdapter";
	private static final boolean D = false;

	public static final String KEY_ID_CONTENIDO = "id_contenido";
	public static final String KEY_TITULO = "titulo";
	public static final String KEY_IDOCTUS_ID = "iDoctusID";
	public static final String KEY_TITULO_NORMALIZADO = "titulo_normalizado";

	public static final String KEY_ALIAS_ID = "_id";

	public static final String DB_TABLA = "semi_contenido";

	public BDContenidosAdapter(Context contexto, ContextoVisorTemas contextoVt) {
		super(contexto, contextoVt);
	}

	/**
	 * Devuelve el ID de la herramienta asociada al contenido cuyo campo
	 * {@link #KEY_IDOCTUS_ID} tiene el valor {@code idoctusId}.
	 * 
	 * @param idoctusId
	 *            ID usado en iDoctus para representar a la herramienta como un
	 *            contenido.
	 * @return ID de la herramienta asociada; {@code -1} si no se encontró una
	 *         herramienta asociada.
	 */
	public long findHerramientaIdDesdeIdoctus(int idoctusId) {
		// The value -1 means no row matched or the stored id is NULL. Only the first matching row
		// is read.
		long herramientaId = -1;

		Cursor cursor = db.query(DB_TABLA, new String[] { KEY_ID_CONTENIDO },
				KEY_IDOCTUS_ID + "=?",
				new String[] { String.valueOf(idoctusId) }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			if (!cursor.isNull(cursor.getColumnIndexOrThrow(KEY_ID_CONTENIDO))) {
				herramientaId = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(BDContenidosAdapter.KEY_ID_CONTENIDO));
			}

			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		return herramientaId;

	}

	/**
	 * This is the reverse of findHerramientaIdDesdeIdoctus. It returns the iDoctusID stored for a
	 * content id, or -1 when there is no row or the column is NULL.
	 */
	public int findIDoctusId(long herramientaId) {
		int idoctusId = -1;

		Cursor cursor = db.query(DB_TABLA, new String[] { KEY_IDOCTUS_ID },
				KEY_ID_CONTENIDO + "=?",
				new String[] { String.valueOf(herramientaId) }, null, null,
				null);

		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();

			if (!cursor.isNull(cursor.getColumnIndexOrThrow(KEY_IDOCTUS_ID))) {

				idoctusId = cursor.getInt(cursor
						.getColumnIndexOrThrow(KEY_IDOCTUS_ID));
			}

			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		return idoctusId;
	}

	/**
	 * Devuelve un <code>Objeto</code> <code>Contenido</code> con los datos
	 * extraídos desde la DB correspondientes al
	 * <code>Contenido</code> con ID {@code id_contenido}.
	 * 
	 * @param id_contenido
	 *            ID del contenido a buscar.
	 * @param tipo_contenido
	 *            Tipo que se asignará al contenido devuelto.
	 * @return El contenido encontrado o {@code null} si no existe.
	 * @see Contenido
	 */
	public Contenido fetchContenido(long id_contenido, int tipo_contenido) {

		// The type is not read from the DB but taken from tipo_contenido as given. idoctusId is
		// passed to Contenido as null when the column is NULL.
		Contenido contenido = null;

		Cursor cursor = db.query(DB_TABLA, new String[] { KEY_ID_CONTENIDO,
				KEY_TITULO, KEY_IDOCTUS_ID, KEY_TITULO_NORMALIZADO },
				KEY_ID_CONTENIDO + "=?",
				new String[] { String.valueOf(id_contenido) }, null, null,
				null);

		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();

			// Título
			String titulo = cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_TITULO));

			// iDoctusID
			Integer idoctusId = null;

			if (!cursor.isNull(cursor.getColumnIndexOrThrow(KEY_IDOCTUS_ID))) {

				idoctusId = cursor.getInt(cursor
						.getColumnIndexOrThrow(KEY_IDOCTUS_ID));
			}

			contenido = new Contenido(id_contenido, titulo,
					TIPO_CONTENIDO.newInstance(tipo_contenido), idoctusId);

			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contenido;
	}

	/**
	 * Devuelve el título del <code>Contenido</code> asociado a {@code id} o un
	 * String vacío en caso de que no se encuente.
	 * 
	 * @param id
	 *            Contenido cuyo título buscamos.
	 * @return Título del Contenido o un String vacío en otro caso.
	 */
	public String findTitulo(long id) {

		// The empty string is returned only when no row matches. If the row exists with a NULL
		// title, getString returns null.
		String topicTitle = "";

		Cursor cursor = db.query(DB_TABLA, new String[] { KEY_TITULO },
				KEY_ID_CONTENIDO + "=?", new String[] { String.valueOf(id) },
				null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			topicTitle = cursor.getString(cursor
					.getColumnIndexOrThrow(KEY_TITULO));

			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		return topicTitle;
	}

	// ******************************************************************************
	// ******************************************************************************
	// *************************** CONSTRUCTORES DE OBJETOS *************************
	// ******************************************************************************
	// ******************************************************************************

	/**
	 * Obtiene la lista de todos los contenidos de tipo {@code tipo} cuyo título
	 * o etiquetas contienen a {@code textoBusqueda}.
	 * 
	 * @param tipo
	 *            Tipo de contenido que tiene que tener asociado el contenido
	 *            para ser incluido en los resultados.
	 * 
	 * @param textoBusqueda
	 *            Texto a buscar en los atributos de <code>Contenido</code>.
	 * 
	 * @return Cursor con todos los contenidos encontrados que coinciden con el
	 *         filtro. Si no se encuentra ninguno, el <code>Cursor</code> estará
	 *         VACÍO. En cualquier caso se devolverán por columnas:
	 *         <ul>
	 *         <li>{@code "_id"} con el contenido del campo
	 *         {@link BDContenidosAdapter#KEY_ID_CONTENIDO}</li>
	 *         <li>El contenido del campo {@link BDContenidosAdapter#KEY_TITULO}</li>
	 *         <li>El contenido del campo
	 *         {@link BDContenidosAdapter#KEY_IDOCTUS_ID}</li>
	 *         <li>El contenido del campo
	 *         {@link BDContenidosAdapter#KEY_TITULO_NORMALIZADO}</li>
	 *         <li>Una columna <code>"tipo_contenido"</code> con el
	 *         {@code tipo} a buscar</li>
	 *         <li><code>"CASE WHEN titulo_normalizado LIKE &lt;texto_a_buscar&gt;
	 *         THEN 1 ELSE 2 END AS ORDEN_CATEGORIAS"</code></li>
	 *         </ul>
	 */
	public Cursor findContenidosDeTipo(TIPO_CONTENIDO tipo,
			String textoBusqueda) {

		// Normalizamos el texto -> Para así no tener problemas con ñ y letras
		// con acentos.
		String textoBusquedaNormalizado = Normalizer.normalize(textoBusqueda,
				Normalizer.Form.NFD);
		// NFD splits accented letters into a base letter plus a combining mark, and this line
		// drops the marks. For example, "Ñandú" becomes "Nandu". Input with no ASCII letters at
		// all becomes empty, and then the no-filter branch lists every content of the type.
		textoBusquedaNormalizado = textoBusquedaNormalizado.replaceAll(
				"[^\\p{ASCII}]", "");

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Tags are joined only when there is text to match. The joins are LEFT OUTER so that
		// contents without tags can still match by title.
		if (!TextUtils.isEmpty(textoBusquedaNormalizado)) {

			qb.setTables("semi_contenido_has_tipos_contenidos INNER JOIN semi_contenido"
					+ " ON semi_contenido_has_tipos_contenidos.contenido_id_contenido = semi_contenido.id_contenido"
					+ " LEFT OUTER JOIN semi_contenido_has_etiquetas"
					+ " ON semi_contenido.id_contenido = semi_contenido_has_etiquetas.contenido_id_contenido"
					+ " LEFT OUTER JOIN semi_etiquetas"
					+ " ON semi_etiquetas.id_etiquetas = semi_contenido_has_etiquetas.etiquetas_id_etiquetas");
		} else {
			qb.setTables("semi_contenido_has_tipos_contenidos INNER JOIN semi_contenido"
					+ " ON semi_contenido_has_tipos_contenidos.contenido_id_contenido = semi_contenido.id_contenido");
		}
		// Each matching tag adds a row for the same content. DISTINCT collapses them because all
		// projected columns are equal.
		qb.setDistinct(true);

		// The requested type is projected as a constant, so every row reports tipo.getId() as
		// tipo_contenido.
		String[] projection = new String[] {
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_ID_CONTENIDO + " AS "
						+ BDContenidosAdapter.KEY_ALIAS_ID,
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_TITULO,
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_IDOCTUS_ID,
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO,
				String.valueOf(tipo.getId()) + " AS tipo_contenido",
				// Las comillas simples se duplican para que el literal SQL sea válido.
				"CASE WHEN " + BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO
						+ " LIKE '%" + textoBusquedaNormalizado.replace("'", "''")
						+ "%' THEN 1 ELSE 2 END AS ORDEN_CATEGORIAS" };

		// Rows must be sorted with title matches (1) before tag-only matches (2), then
		// alphabetically by normalized title.
		String selection = "semi_contenido_has_tipos_contenidos.tipo_contenido = ?";

		String[] selectionArgs = null;

		if (!TextUtils.isEmpty(textoBusquedaNormalizado)) {

			selection += " AND ("
					+ BDContenidosAdapter.DB_TABLA + "."
					+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO + " LIKE ?"
					+ " OR semi_etiquetas.etiqueta LIKE ?" + ")";

			// The arguments must follow the order of the placeholders: first the type, then the
			// title pattern, then the tag pattern.
			selectionArgs = new String[] { String.valueOf(tipo.getId()),
					"%" + textoBusquedaNormalizado + "%",
					"%" + textoBusquedaNormalizado + "%" };
		} else {
			// With no text, only the type placeholder remains.
			selectionArgs = new String[] { String.valueOf(tipo.getId()) };
		}

		// Generamos la query.
		Cursor mCursor = qb
				.query(db,
						projection,
						selection,
						selectionArgs,
						null,
						null,
						"ORDEN_CATEGORIAS ASC, "
								+ BDContenidosAdapter.DB_TABLA
								+ "."
								+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO
								+ " ASC");

		return mCursor;
	}

	/**
	 * Obtiene todos los contenidos asociados al área de conocimiento
	 * identificada con {@code idAreaConocimiento} en la tabla
	 * {@code semi_contenido_has_areas_conocimiento} y que además tengan un
	 * tipo de contenido asociado en la tabla
	 * {@code semi_contenido_has_tipos_contenidos}.
	 * 
	 * @param idAreaConocimiento
	 *            ID de un área de conocimiento.
	 * @return Cursor que contendrá todos los contenidos que pertenecen al área
	 *         de conocimiento cuyo ID es {@code idAreaConocimiento}. Se añade
	 *         además la columna
	 *         {@code semi_contenido_has_tipos_contenidos.tipo_contenido}.
	 *         Si no se encuentra ninguno, el Cursor estará VACÍO.
	 */
	public Cursor findContenidosDeAreasDeConocimiento(long idAreaConocimiento) {
		// A content linked to several types appears once per type. DISTINCT removes only rows that
		// are identical in every projected column.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(BDContenidosAdapter.DB_TABLA
				+ " INNER JOIN semi_contenido_has_areas_conocimiento"
				+ " ON semi_contenido_has_areas_conocimiento.contenido_id_contenido = "
				+ BDContenidosAdapter.DB_TABLA
				+ "."
				+ BDContenidosAdapter.KEY_ID_CONTENIDO
				+ " INNER JOIN semi_contenido_has_tipos_contenidos"
				+ " ON semi_contenido_has_tipos_contenidos.contenido_id_contenido = "
				+ BDContenidosAdapter.DB_TABLA
				+ "."
				+ BDContenidosAdapter.KEY_ID_CONTENIDO);
		qb.setDistinct(true);

		// Rows are sorted by tipo_contenido only, so the order within one type is left to SQLite.
		Cursor mCursor = qb
				.query(db,
						new String[] {
								BDContenidosAdapter.DB_TABLA
										+ "."
										+ BDContenidosAdapter.KEY_ID_CONTENIDO
										+ " AS " + BDContenidosAdapter.KEY_ALIAS_ID,
								BDContenidosAdapter.DB_TABLA + "."
										+ BDContenidosAdapter.KEY_TITULO,
								BDContenidosAdapter.DB_TABLA + "."
										+ BDContenidosAdapter.KEY_IDOCTUS_ID,

								"semi_contenido_has_tipos_contenidos.tipo_contenido",

						},
						"semi_contenido_has_areas_conocimiento.areas_conocimiento_id_area_conocimiento = ?",
						new String[] { String.valueOf(idAreaConocimiento) },
						null, null,
						"semi_contenido_has_tipos_contenidos.tipo_contenido ASC");

		return mCursor;
	}

	/**
	 * Obtiene todos los contenidos de tipo {@code tipo} que pertenecen al área
	 * de conocimiento cuyo ID es {@code idAreaConocimiento}.
	 * 
	 * @param tipo
	 *            Tipo de los contenidos a buscar.
	 * @param idAreaConocimiento
	 *            ID del área de conocimiento.
	 * @return Cursor con los contenidos encontrados, ordenados
	 *         alfabéticamente por el título normalizado. Se añade además la
	 *         columna {@code semi_contenido_has_tipos_contenidos.tipo_contenido}.
	 *         Si no se encuentra ninguno, el Cursor estará VACÍO.
	 */
	public Cursor findContenidosDeAreasDeConocimientoYTipo(TIPO_CONTENIDO tipo, long idAreaConocimiento) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		qb.setTables(BDContenidosAdapter.DB_TABLA
				+ " INNER JOIN semi_contenido_has_areas_conocimiento"
				+ " ON semi_contenido_has_areas_conocimiento.contenido_id_contenido = "
				+ BDContenidosAdapter.DB_TABLA
				+ "."
				+ BDContenidosAdapter.KEY_ID_CONTENIDO
				+ " INNER JOIN semi_contenido_has_tipos_contenidos"
				+ " ON semi_contenido_has_tipos_contenidos.contenido_id_contenido = "
				+ BDContenidosAdapter.DB_TABLA
				+ "."
				+ BDContenidosAdapter.KEY_ID_CONTENIDO);
		qb.setDistinct(true);

		Cursor mCursor = qb
				.query(db,
						new String[] {
								BDContenidosAdapter.DB_TABLA
										+ "."
										+ BDContenidosAdapter.KEY_ID_CONTENIDO
										+ " AS " + BDContenidosAdapter.KEY_ALIAS_ID,
								BDContenidosAdapter.DB_TABLA + "."
										+ BDContenidosAdapter.KEY_TITULO,
								BDContenidosAdapter.DB_TABLA + "."
										+ BDContenidosAdapter.KEY_IDOCTUS_ID,
								BDContenidosAdapter.DB_TABLA + "."
										+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO,

								"semi_contenido_has_tipos_contenidos.tipo_contenido",

						},
						"semi_contenido_has_areas_conocimiento.areas_conocimiento_id_area_conocimiento = ?"
								+ " AND semi_contenido_has_tipos_contenidos.tipo_contenido = ?",
						new String[] { String.valueOf(idAreaConocimiento), String.valueOf(tipo.getId()) },
						null, null,
						BDContenidosAdapter.DB_TABLA + "." + BDContenidosAdapter.KEY_TITULO_NORMALIZADO + " ASC");

		return mCursor;
	}

	/**
	 * Obtiene todos los contenidos <b>sin delimitar por categorías</b> que
	 * tienen asociado un título o etiquetas que coinciden total o parcialmente
	 * con {@code textoBusqueda}.
	 * 
	 * @param textoBusqueda
	 *            Texto a buscar en el título normalizado y en las etiquetas
	 *            de los contenidos.
	 * @return Cursor con todos los contenidos encontrados que coinciden con el
	 *         filtro, agrupados por contenido y tipo, ordenados de la
	 *         siguiente forma:
	 *         <ol>
	 *         <li>Primero todos los contenidos cuyo título normalizado
	 *         contenga a {@code textoBusqueda}.
	 *         <li>Luego por la columna {@code ORDEN_TIPO}.
	 *         <li>Por último alfabéticamente por el título normalizado.
	 *         </ol>
	 *         En cada fila se añadirán las siguientes columnas:
	 *         <ul>
	 *         <li>{@code "_id"}. ID del Contenido.
	 *         <li>{@code "tipo_contenido"}. Tipo del contenido.
	 *         <li>{@code ORDEN_CATEGORIAS}. 1 si el título normalizado contiene
	 *         el texto buscado; 2 en otro caso.
	 *         <li>{@code ORDEN_TIPO}. Orden de presentación del tipo de
	 *         contenido.
	 *         </ul>
	 */
	public Cursor findContenidos(String textoBusqueda) {

		// Normalizamos el texto -> Para así no tener problemas con ñ y letras
		// con acentos.
		String textoBusquedaNormalizado = Normalizer.normalize(textoBusqueda,
				Normalizer.Form.NFD);
		textoBusquedaNormalizado = textoBusquedaNormalizado.replaceAll(
				"[^\\p{ASCII}]", "");

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if (!TextUtils.isEmpty(textoBusquedaNormalizado)) {

			// With text, the types table is LEFT OUTER joined too. Contents without a type are
			// then dropped by the IS NOT NULL condition in the selection.
			qb.setTables("semi_contenido LEFT OUTER JOIN semi_contenido_has_tipos_contenidos"
					+ " ON semi_contenido.id_contenido = semi_contenido_has_tipos_contenidos.contenido_id_contenido"
					+ " LEFT OUTER JOIN semi_contenido_has_etiquetas"
					+ " ON semi_contenido.id_contenido = semi_contenido_has_etiquetas.contenido_id_contenido"
					+ " LEFT OUTER JOIN semi_etiquetas"
					+ " ON semi_etiquetas.id_etiquetas = semi_contenido_has_etiquetas.etiquetas_id_etiquetas");
		} else {

			// Without text, the inner join already excludes contents with no type.
			// ORDEN_CATEGORIAS is 1 for every row whose title is non-NULL.
			qb.setTables("semi_contenido_has_tipos_contenidos INNER JOIN semi_contenido"
					+ " ON semi_contenido_has_tipos_contenidos.contenido_id_contenido = semi_contenido.id_contenido");
		}

		String[] projection = new String[] {
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_ID_CONTENIDO + " AS "
						+ BDContenidosAdapter.KEY_ALIAS_ID,
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_TITULO,
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_IDOCTUS_ID,
				BDContenidosAdapter.DB_TABLA + "."
						+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO,
				"semi_contenido_has_tipos_contenidos.tipo_contenido",
				// Las comillas simples se duplican para que el literal SQL sea válido.
				"CASE WHEN "
						+ BDContenidosAdapter.DB_TABLA
						+ "."
						+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO
						+ " LIKE '%"
						+ textoBusquedaNormalizado.replace("'", "''")
						+ "%' THEN 1 ELSE 2 END AS ORDEN_CATEGORIAS",
				"CASE WHEN semi_contenido_has_tipos_contenidos.tipo_contenido = 1 THEN 1 "
						+ "WHEN semi_contenido_has_tipos_contenidos.tipo_contenido = 2 THEN 2 "
						+ "WHEN semi_contenido_has_tipos_contenidos.tipo_contenido = 3 THEN 4 "
						+ "WHEN semi_contenido_has_tipos_contenidos.tipo_contenido = 4 THEN 3 "
						+ "END AS ORDEN_TIPO" };

		// Only types below 5 are kept, which covers the CASE branches 1 to 4.
		String selection = "semi_contenido_has_tipos_contenidos.tipo_contenido"
				+ " IS NOT NULL AND "
				+ "semi_contenido_has_tipos_contenidos.tipo_contenido"
				+ " < 5 ";

		// This stays null when there is no text, because the selection then has no placeholders.
		String[] selectionArgs = null;

		if (!TextUtils.isEmpty(textoBusquedaNormalizado)) {
			selection += " AND ("
					+ BDContenidosAdapter.DB_TABLA + "."
					+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO + " LIKE ?"
					+ " OR semi_etiquetas.etiqueta LIKE ?" + ")";

			selectionArgs = new String[] { "%" + textoBusquedaNormalizado + "%",
					"%" + textoBusquedaNormalizado + "%" };
		}

		// No DISTINCT is used here. GROUP BY content id and type gives exactly one row per
		// content/type pair, even when several tags match the text.
		Cursor mCursor = qb
				.query(db,
						projection,
						selection,
						selectionArgs,
						BDContenidosAdapter.DB_TABLA
								+ "."
								+ BDContenidosAdapter.KEY_ID_CONTENIDO
								+ ", "
								+ "semi_contenido_has_tipos_contenidos.tipo_contenido",
						null, "ORDEN_CATEGORIAS ASC, ORDEN_TIPO ASC, "
								+ BDContenidosAdapter.DB_TABLA
								+ "."
								+ BDContenidosAdapter.KEY_TITULO_NORMALIZADO
								+ " ASC");

		return mCursor;
	}
}
