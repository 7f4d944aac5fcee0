/*
 * Caches quiz challenges ("reto") and their answers, author, author links, speciality/tag/series
 * links and search entries in the shared SQLite database, and reads them back as Challenge, Reto,
 * Author and Especialidad objects. Callers build the object, call open() to obtain the database
 * from DatabaseManager, run the store, update, delete or query methods, and then call close().
 * storeReto is the entry point for writes: it inserts or updates the main row and then delegates
 * to the answer, author and link helpers. Readers map cursor columns onto entities and check that
 * each column exists before reading it, so a query that lacks a column leaves that property at its
 * default. Most read paths catch exceptions and return what they had gathered so far, which may be
 * an empty list or null.
 */
package com.cymezo.android.apps.id2.model.db.reto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cymezo.android.apps.id2.model.entities.reto.Author;
import com.cymezo.android.apps.id2.model.entities.reto.Challenge;
import com.cymezo.android.apps.id2.model.entities.reto.ChallengeAnswer;
import com.cymezo.android.apps.id2.model.entities.reto.Links;
import com.cymezo.android.apps.id2.model.entities.reto.Reto;
import com.cymezo.android.apps.id2.model.rest.RestRetoSource;
import com.cymezo.core.idoctus.common.IdoctusConstants;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.Etiqueta;
import com.cymezo.core.idoctus.model.entities.Serie;

import java.util.ArrayList;
import java.util.List;

public class RetoDataSource {
	// Database fields

	protected static final String TAG = "RetoDataSource";
	/**
	 * Handle used by every data method; it is set only by open(), so it stays null until open()
	 * has been called.
	 */
	private SQLiteDatabase database;
	/**
	 * Shared helper obtained from MySQLiteHelper.getInstance and handed to DatabaseManager.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * Kept for the database version check in getRetoByID and for building RestRetoSource when a
	 * user rating is pushed.
	 */
	private Context context;

	/**
	 * Only prepares the helper and registers it with DatabaseManager; no database is opened here,
	 * so open() must still be called before any read or write.
	 */
	public RetoDataSource(Context context) {
		this.context = context;
		dbHelper = MySQLiteHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
	}

	/**
	 * Takes the database from the shared DatabaseManager instance rather than from dbHelper
	 * directly, so it must be paired with close() on the same manager.
	 */
	public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
        DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Inserts a challenge that is not yet cached, or refreshes one that is, and then always
	 * rewrites its rating columns and its speciality, tag and series link rows. The existence
	 * check goes through getRetoByID, which returns null when no row has this id. A new challenge
	 * gets answers, author, links and one search row per tag. An existing one is fully updated
	 * only when the incoming changed value is larger. Otherwise only its sponsorship columns are
	 * rewritten. An existing challenge therefore returns -1.
	 */
	public long storeReto(Challenge challenge) {
		// Comprobamos si ya tenemos el reto o no
		Challenge saved = getRetoByID(challenge.getId());
		// Stays -1 on the update path; on the insert path it ends up holding the rowid of the last
		// insert run, which is the last buscador row when the challenge has any tags.
		long rowid = -1;
		if (saved == null) {
			// pedimos las imagenes del reto para guardarlas como base64
			try {
				// Thumbnail and author photo are downloaded and embedded as base64 so they can be
				// shown from the cache; any failure is swallowed and the challenge keeps whatever
				// image fields it already had.
				String imgThumb = Utils.saveImagesInBase64(challenge
						.getThumbnailURL());
				String imgAvatar = Utils.saveImagesInBase64(challenge
						.getAuthor().getImageURL());
				challenge.setThumbnailImage(imgThumb);
				challenge.getAuthor().setFotoB64(imgAvatar);
			} catch (Exception e) {
				//Do nothing.
			}
			// Column set matches updateReto apart from id, which is only written on insert; a new
			// column must be added in both places.
			ContentValues values = new ContentValues();
			values.put("id", challenge.getId());
			values.put("pregunta", challenge.getQuestion());
			values.put("url_imagen", challenge.getImageURL());
			values.put("url_thumb", challenge.getThumbnailURL());
			values.put("detalle", challenge.getDetail());
			values.put("explicacion", challenge.getExplanation());
			values.put("bibliografia", challenge.getBibliografia());
			values.put("ver_mas_info_texto", challenge.getVerMasInfoTxt());
			values.put("ver_mas_info_url", challenge.getVerMasInfoUrl());
			values.put("ver_mas_info_texto_boton", challenge.getVerMasInfoBtn());
			values.put("total_respuestas", challenge.getTotalAnswers());
			values.put("created", challenge.getCreated());
			values.put("changed", challenge.getChanged());
			values.put("image_thumb", challenge.getThumbnailImage());
			values.put("id_campana", challenge.getPatrocinado());
			values.put("texto_reto_1", challenge.getTextoPatrocinador());
			values.put("reto_externo", challenge.getReto_externo());
			values.put("url_externa", challenge.getUrl_externa());

			// insertOrThrow, unlike insert, throws on a constraint failure, and nothing in this
			// method catches it, so the exception leaves storeReto before answers, author or link
			// tables are written.
			rowid = database.insertOrThrow("reto", null, values);

			if (rowid > -1) {
				// El reto se ha guardado
				LogIdoctus.d("CACHE_RETOS", "Reto guardado, rowid: " + rowid);

				// guardamos las respuestas y el autor
				for (ChallengeAnswer answer : challenge.getAnswers()) {
					storeRespuestas(answer, challenge.getId());
				}
				// The author row is stored under the challenge id, and storeAutor also uses that
				// id as the author id for its links.
				storeAutor(challenge.getAuthor(), challenge.getId());

			} else {
				// El reto no se ha guardado
				LogIdoctus.d("CACHE_RETOS", "Reto no guardado, rowid: " + rowid);
			}

			// Guardamos las keywords en la tabla buscador
			List<Etiqueta> etiquetas = challenge.getEtiquetas();
			// Search rows are added only on first insert, never on update, so tags added to a
			// challenge later get no new buscador entry here.
			for (Etiqueta etiqueta : etiquetas) {
				ContentValues values_buscador = new ContentValues();

				values_buscador.put("id_vinculante", etiqueta.getId());
				// Fixed markers for a tag search entry: no speciality or activity, type 7, order
				// 6, and a deep link that opens the challenge list for that tag.
				values_buscador.put("espeunic", -1);
				values_buscador.put("codact", -1);
				values_buscador.put("tipo", 7);
				values_buscador.put("nombre_tipo", "keyword_reto");
				// Stored uppercase and without Spanish accents so searches can match regardless of
				// case or accents, for example "Cardiología" becomes "CARDIOLOGIA".
				values_buscador.put("nombre_buscar", normaliza_texto(etiqueta.getNombre()));
				values_buscador.put("nombre_mostrar", "Reto en " + etiqueta.getNombre());
				values_buscador.put("keywords", "0");
				values_buscador.put("mostrar_keywords", "0");
				values_buscador.put("orden", 6);
				values_buscador.put("url_app", "idoctus://retos/etiqueta/" + etiqueta.getId());
				values_buscador.put("is_sinonimo", 0);

				rowid = database.insertOrThrow("buscador", null, values_buscador);
			}

		} else {
			// El reto ya existe, hay que revisar la fecha de actualizacion
			if (saved.getChanged() < challenge.getChanged()) {
				// Nueva versión del reto, actualizamos
				// pedimos las imagenes del reto para guardarlas como base64
				try {
					// Same best-effort image embedding as on insert, done before updateReto so the
					// new base64 thumbnail is written with the rest of the row.
					String imgThumb = Utils.saveImagesInBase64(challenge
							.getThumbnailURL());
					String imgAvatar = Utils.saveImagesInBase64(challenge
							.getAuthor().getImageURL());
					challenge.setThumbnailImage(imgThumb);
					challenge.getAuthor().setFotoB64(imgAvatar);
				} catch (Exception e) {
					//Do nothing.
				}

				// Reached only when the cached changed value is strictly smaller, for example
				// cached 100 and incoming 120; equal values take the sponsorship-only branch.
				updateReto(challenge);
			} else {
				// La versión no ha cambiado, no hay que actualizar, pero puede
				// tener patrocinado nuevo
				ContentValues values_patrocinado = new ContentValues();
				// Even an unchanged challenge may have gained or lost a sponsoring campaign, so
				// these two columns are refreshed on every store.
				values_patrocinado.put("id_campana", challenge.getPatrocinado());
				values_patrocinado.put("texto_reto_1",
						challenge.getTextoPatrocinador());
				String args[] = { String.valueOf(challenge.getId()) };
				database.update("reto", values_patrocinado, "id=?", args);
			}
		}

		// Actualizar las valoraciones y si debemos mostrarlas
		try {
			// Runs on both the insert and update paths because ratings change independently of the
			// challenge content; a failure is only logged so that the link tables below are still
			// rewritten.
			ContentValues values_valoracion = new ContentValues();
			values_valoracion.put("valoracion", challenge.getValoracion());
			values_valoracion.put("valoracion_usuario", challenge.getValoracionUsuario());
			values_valoracion.put("cantidad_valoraciones", challenge.getCantidadValoraciones());
			// Stored as the text "1" or "0"; readers compare getInt with 1, which SQLite converts
			// from the text value.
			values_valoracion.put("mostrar_valoracion", challenge.mostrarValoracion() ? "1" : "0");
			String args2[] = { String.valueOf(challenge.getId()) };
			database.update("reto", values_valoracion, "id=?", args2);
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error al actualizar los datos de valoraciones del reto.");
		}

		// especialidades
		String id_retoStr = String.valueOf(challenge.getId());
		// whereClause and whereArgs are shared by the three delete-and-reinsert blocks below, each
		// keyed by id_reto.
		String whereClause = "id_reto = ?";
		String[] whereArgs = {id_retoStr};
		try {
			// Delete then reinsert makes the table mirror the current list exactly; an empty list
			// leaves the challenge with no specialities.
			database.delete("reto_especialidad", whereClause, whereArgs);
			for (Especialidad especialidad : challenge.getEspecialidades()) {
				ContentValues values = new ContentValues();
				values.put("id_especialidad", especialidad.getId());
				values.put("id_reto", challenge.getId());
				database.insert("reto_especialidad", null, values);
			}
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error al actualizar las especialidades del reto");
		}


		// etiquetas
		try {
			// Same replace pattern for tags; its own try block keeps a failure here from stopping
			// the series rewrite.
			database.delete("reto_etiqueta", whereClause, whereArgs);
			for (Etiqueta etiqueta : challenge.getEtiquetas()) {
				ContentValues values = new ContentValues();
				values.put("id_etiqueta", etiqueta.getId());
				values.put("id_reto", challenge.getId());
				database.insert("reto_etiqueta", null, values);
			}
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error al actualizar las etiquetas del reto");
		}


		// series
		try {
			// Same replace pattern for series, which getRetoByID reads back only on newer database
			// versions.
			database.delete("reto_serie", whereClause, whereArgs);

			for (Serie serie : challenge.getSeries()) {
				ContentValues values = new ContentValues();
				values.put("id_serie", serie.getId());
				values.put("id_reto", challenge.getId());
				database.insert("reto_serie", null, values);
			}
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error al actualizar las series del reto");
		}

		return rowid;
	}

	/**
	 * Replaces only the ten accented vowels á é í ó ú in both cases and then uppercases; other
	 * characters such as ñ or ü are left as they are and only change case, so "España" gives
	 * "ESPAÑA".
	 */
	private String normaliza_texto(String str) {
		str = str.replace("Á", "A");
		str = str.replace("É", "E");
		str = str.replace("Í", "I");
		str = str.replace("Ó", "O");
		str = str.replace("Ú", "U");

		str = str.replace("á", "a");
		str = str.replace("é", "e");
		str = str.replace("í", "i");
		str = str.replace("ó", "o");
		str = str.replace("ú", "u");

		return str.toUpperCase();
	}


	/**
	 * Insertamos las respuestas de cada reto
	 * 
	 * @param answer
	 */
	public void storeRespuestas(ChallengeAnswer answer, int retoId) {
		// Plain insert with no existence check, so it is meant for answers not yet stored;
		// updateRespuestas calls it only after an update has matched no row.
		ContentValues values = new ContentValues();
		values.put("id", answer.getId());
		values.put("etiqueta", answer.getTag());
		values.put("num_respuestas", answer.getNumResponses());
		values.put("correcta", answer.isCorrect());
		values.put("reto_id", retoId);
		database.insert("respuesta", null, values);
	}

	/**
	 * Insertamos el autor de cada reto
	 * 
	 * @param author
	 * @param retoId
	 */
	public void storeAutor(Author author, int retoId) {
		ContentValues values = new ContentValues();
		// The author row reuses the challenge id as its own id, so getAuthorByRetoId later returns
		// an author whose id equals the challenge id.
		values.put("id", retoId);
		values.put("nombre", author.getName());
		values.put("cargo", author.getCharge());
		values.put("filiacion", author.getHealthCenter());
		values.put("url_foto", author.getImageURL());
		values.put("reto_id", retoId);
		// Links are stored only when the author row was inserted; insert returns -1 on failure
		// instead of throwing.
		long row = database.insert("autor", null, values);
		if (row > -1) {
			// ha insertado
			for (Links link : author.getLinks()) {
				storeLinksAutor(link, retoId);
			}
		}
	}

	/**
	 * Writes autor_id into both the id and autor_id columns; getLinksAuthorById and the link
	 * deletes select on autor_id.
	 */
	public void storeLinksAutor(Links link, long autor_id) {
		ContentValues values = new ContentValues();
		values.put("url", link.getUrl());
		values.put("title", link.getTitle());
		values.put("id", autor_id);
		values.put("autor_id", autor_id);
		long row = database.insert("links_autor", null, values);
		LogIdoctus.d(TAG, "Guardados links: " + row);
	}

	/**
	 * Actualizamos todos los campos del reto y de las tablas correlacionadas.
	 * 
	 * @param challenge
	 */
	public void updateReto(Challenge challenge) {
		// Rewrites every content column except id and leaves rating columns and link tables to
		// storeReto; answers and author are then updated one by one.
		LogIdoctus.d("CACHE_RETOS", "El reto se ha actualizado");
		ContentValues values = new ContentValues();
		values.put("pregunta", challenge.getQuestion());
		values.put("url_imagen", challenge.getImageURL());
		values.put("url_thumb", challenge.getThumbnailURL());
		values.put("detalle", challenge.getDetail());
		values.put("explicacion", challenge.getExplanation());
		values.put("bibliografia", challenge.getBibliografia());
		values.put("ver_mas_info_texto", challenge.getVerMasInfoTxt());
		values.put("ver_mas_info_url", challenge.getVerMasInfoUrl());
		values.put("ver_mas_info_texto_boton", challenge.getVerMasInfoBtn());
		values.put("total_respuestas", challenge.getTotalAnswers());
		values.put("created", challenge.getCreated());
		values.put("changed", challenge.getChanged());
		values.put("image_thumb", challenge.getThumbnailImage());
		values.put("id_campana", challenge.getPatrocinado());
		values.put("texto_reto_1", challenge.getTextoPatrocinador());
		values.put("reto_externo", challenge.getReto_externo());
		values.put("url_externa", challenge.getUrl_externa());
		String args[] = { String.valueOf(challenge.getId()) };
		// Keyed by challenge id; if no row matches, nothing is written and no error is raised.
		database.update("reto", values, "id=?", args);

		// actualizamos las respuestas
		for (ChallengeAnswer answer : challenge.getAnswers()) {
			updateRespuestas(answer, challenge.getId());
		}

		// actualizamos el autor
		updateAutor(challenge.getAuthor(), challenge.getId());

	}

	/**
	 * Saves the user's score locally first and then sends it to the server through a freshly built
	 * RestRetoSource, so the cache reflects the score whether or not the push succeeds.
	 */
	public void updateValoracionUsuario(long challengeId, double score) {
		ContentValues values = new ContentValues();
		values.put("valoracion_usuario", score);
		String args[] = {challengeId + ""};
		int rows = database.update("reto", values, "id = ?", args);
		LogIdoctus.d(TAG, "Result update reto: " + rows);

		// Enviamos la valoración al servidor.
		IdoctusRestClient idcClient = IdoctusRestClient.getInstance();
		RestRetoSource retosSource = new RestRetoSource(context, idcClient);
		retosSource.pushValoracionUsuario(challengeId, score);
	}

	/**
	 * Actualizamos las respuestas del reto con Id
	 * 
	 * @param answer
	 * @param retoId
	 */
	public void updateRespuestas(ChallengeAnswer answer, int retoId) {
		ContentValues values = new ContentValues();
		values.put("etiqueta", answer.getTag());
		values.put("num_respuestas", answer.getNumResponses());
		values.put("correcta", answer.isCorrect());
		String args[] = { String.valueOf(retoId), String.valueOf(answer.getId()) };
		// Acts as an upsert: update returns the number of matched rows, and 0 means this answer id
		// is new for the challenge, so it is inserted instead.
		if (database.update("respuesta", values, "reto_id=? AND id=?", args) == 0) {
			storeRespuestas(answer, retoId);
		}
	}

	/**
	 * Actualiza el autor del reto de ID
	 * 
	 * @param author
	 * @param retoId
	 */
	public void updateAutor(Author author, int retoId) {
		ContentValues values = new ContentValues();
		values.put("nombre", author.getName());
		values.put("cargo", author.getCharge());
		values.put("filiacion", author.getHealthCenter());
		values.put("url_foto", author.getImageURL());
		String args[] = { String.valueOf(retoId) };
		// Updates by reto_id; when no author row exists, nothing is inserted here.
		database.update("autor", values, "reto_id=?", args);
		// actualizamos los links del autor que tuviera
		int idAutor = getAuthorByRetoId(retoId).getId();
		// The author id is read back from the table, so links are replaced under the id actually
		// stored, which for rows written by storeAutor is the challenge id.
		if (idAutor > -1) {
			// borramos los links actuales
			database.delete("links_autor", "autor_id = " + idAutor, null);
			// Old links were deleted just above, so the stored set ends up equal to the incoming
			// list.
			for (Links link : author.getLinks()) {
				storeLinksAutor(link, idAutor);
			}
		}
	}

	/**
	 * Removes the challenge row, its answers, its author and that author's links; specialities,
	 * tags, series and search rows are left in place.
	 */
	public void deleteRetoByID(int reto_id) {
		String whereClause = "id = ? ";
		String[] whereArgs = {String.valueOf(reto_id)};
		// borramos el reto con ese id
		database.delete("reto", whereClause, whereArgs);
		// Borramos las respuestas que tuviera ese
		database.delete("respuesta", "reto_id = ? ", whereArgs);
		// borramos el autor y sus links
		Author author = getAuthorByRetoId(reto_id);
		// The author was read before this delete because its id is needed to remove the links
		// afterwards; reversing the order would lose that id.
		database.delete("autor", "reto_id = ? ", whereArgs);
		database.delete("links_autor", "autor_id = " + author.getId(), null);
	}

	/**
	 * @return List with all cached challenges
	 */
	public ArrayList<Challenge> getAllRetos() {
		ArrayList<Challenge> retos = new ArrayList<Challenge>();
		try {
			// Whole table ordered by campaign first and then newest; only the summary fields read
			// below are mapped onto each Challenge.
			Cursor cursor = database.query(
					"reto",
					null, 
					null, 
					null, 
					null, 
					null,
					"id_campana DESC, created DESC");
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned.
			cursor.moveToFirst();

			Challenge challenge;
			while (!cursor.isAfterLast()) {
				challenge = new Challenge();

				try {
					if (cursor.getColumnIndex("id") != -1) {
						challenge.setId(cursor.getInt(cursor
								.getColumnIndex("id")));
					}
					if (cursor.getColumnIndex("url_thumb") != -1) {
						challenge.setThumbnailURL(cursor.getString(cursor
								.getColumnIndex("url_thumb")));
					}
					if (cursor.getColumnIndex("image_thumb") != -1) {
						challenge.setThumbnailImage(cursor.getString(cursor
								.getColumnIndex("image_thumb")));
					}
					if (cursor.getColumnIndex("created") != -1) {
						challenge.setCreated(cursor.getInt(cursor
								.getColumnIndex("created")));
					}
					if (cursor.getColumnIndex("cantidad_valoraciones") != -1) {
						challenge.setCantidadValoraciones(cursor.getInt(cursor
								.getColumnIndex("cantidad_valoraciones")));
					}
					if (cursor.getColumnIndex("valoracion") != -1) {
						challenge.setValoracion(cursor.getDouble(cursor
								.getColumnIndex("valoracion")));
					}
					if (cursor.getColumnIndex("valoracion_usuario") != -1) {
						challenge.setValoracionUsuario(cursor.getDouble(cursor
								.getColumnIndex("valoracion_usuario")));
					}
					if (cursor.getColumnIndex("mostrar_valoracion") != -1) {
						challenge.setMostrarValoracion(cursor.getInt(cursor
								.getColumnIndex("mostrar_valoracion")) == 1);
					}
					if (cursor.getColumnIndex("reto_externo") != -1) {
						challenge.setReto_externo(cursor.getString(cursor
								.getColumnIndex("reto_externo")));
					}
					if (cursor.getColumnIndex("url_externa") != -1) {
						challenge.setUrl_externa(cursor.getString(cursor
								.getColumnIndex("url_externa")));
					}
				} catch (Exception e) {
					// A read error on one row still adds the partly filled challenge, so the list
					// keeps one entry per row.
					LogIdoctus.w(TAG, "Error al obtener los retos");
				}
				retos.add(challenge);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "error en getAllRetos", e);
		}
		return retos;
	}

	/**
	 * Devuelve el lista de retos filtrada por ETIQUETA, ESPECIALIDAD, o SERIE
	 *
	 * @param filtro
	 * @param id_filtro
	 * @return
	 */
	public ArrayList<Reto> getAllRetosAndAutors(String filtro, long id_filtro) {
		ArrayList<Reto> retos = new ArrayList<Reto>();

		try {
			// One row per challenge, with its author and the response count of its correct answer;
			// the WHERE on res.correcta drops challenges that have no answer marked correct.
			String sql = "SELECT r.*, res.num_respuestas, a.nombre, a.cargo, a.filiacion FROM reto as r " +
					"LEFT JOIN autor as a ON a.reto_id =r.id " +
					"LEFT JOIN respuesta as res ON res.reto_id=r.id " +
					"WHERE res.correcta = 1 ";
			String[] selectionArgs = null;
			// A null filtro throws here and ends in the outer catch with an empty list; any value
			// other than the three names applies no filter.
			if (filtro.equals("ESPECIALIDAD")) {
				sql += " AND r.id IN (select id_reto from reto_especialidad where id_especialidad = ?)";
				selectionArgs = new String[] { String.valueOf(id_filtro) };
			} else if (filtro.equals("ETIQUETA")) {
				sql += " AND r.id IN (select id_reto from reto_etiqueta where id_etiqueta = ?)";
				selectionArgs = new String[] { String.valueOf(id_filtro) };
			} else if (filtro.equals("SERIE")) {
				sql += " AND r.id IN (select id_reto from reto_serie where id_serie IN (?))";
				selectionArgs = new String[] { String.valueOf(id_filtro) };
			}
			// GROUP BY collapses the joined rows to one per challenge; the ordering matches
			// getAllRetos, sponsored first and then newest.
			sql += " GROUP BY r.id ORDER BY r.id_campana desc, created DESC";

			Cursor cursor = database.rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			int counter = 0;
			while (!cursor.isAfterLast()) {
				// Layout values per position: the first row gets version 2 and destacado 2; later
				// rows get 2 and 2 when id_campana is above 0, otherwise 1 and 1.
				int destacado = 2;
				int version = 2;
				if (counter != 0) {
					if (cursor.getInt(cursor.getColumnIndex("id_campana")) > 0) {
						destacado = 2;
					} else {
						destacado = 1;
						version = 1;
					}
				}
				Reto reto = new Reto(version, destacado, counter);

				Author author = new Author();
				ArrayList<ChallengeAnswer> answers = new ArrayList<ChallengeAnswer>();

				try {
					if (cursor.getColumnIndex("id") != -1) {
						reto.setId(cursor.getInt(cursor.getColumnIndex("id")));
					}
					if (cursor.getColumnIndex("url_thumb") != -1) {
						reto.setThumbnailURL(cursor.getString(cursor.getColumnIndex("url_thumb")));
					}
					if (cursor.getColumnIndex("image_thumb") != -1) {
						reto.setThumbnailImage(cursor.getString(cursor.getColumnIndex("image_thumb")));
					}
					if (cursor.getColumnIndex("url_imagen") != -1) {
						reto.setImageURL(cursor.getString(cursor.getColumnIndex("url_imagen")));
					}
					if (cursor.getColumnIndex("created") != -1) {
						reto.setCreated(cursor.getInt(cursor.getColumnIndex("created")));
					}
					if (cursor.getColumnIndex("total_respuestas") != -1) {
						reto.setTotalAnswers(cursor.getInt(cursor.getColumnIndex("total_respuestas")));
					}
					if (cursor.getColumnIndex("id_campana") != -1) {
						reto.setPatrocinado(cursor.getInt(cursor.getColumnIndex("id_campana")));

						// The first row's sponsorship is overwritten with 5 whatever its campaign
						// id was, so callers can tell the lead item apart.
						if (counter == 0) {
							// El primer reto se marca con un tipo propio
							reto.setPatrocinado(5);
						}
					}

					// Each Reto carries a single answer holding the correct answer's response
					// count, marked correct with 1.
					ChallengeAnswer answer = new ChallengeAnswer();
					if (cursor.getColumnIndex("num_respuestas") != -1) {
						answer.setNumResponses(cursor.getInt(cursor.getColumnIndex("num_respuestas")));
						answer.setCorrect(1);
					}
					answers.add(answer);

					if (cursor.getColumnIndex("nombre") != -1) {
						author.setName(cursor.getString(cursor.getColumnIndex("nombre")));
					}
					if (cursor.getColumnIndex("cargo") != -1) {
						author.setCharge(cursor.getString(cursor.getColumnIndex("cargo")));
					}
					if (cursor.getColumnIndex("filiacion") != -1) {
						author.setHealthCenter(cursor.getString(cursor.getColumnIndex("filiacion")));
					}

					if (cursor.getColumnIndex("cantidad_valoraciones") != -1) {
						reto.setCantidadValoraciones(cursor.getInt(cursor.getColumnIndex("cantidad_valoraciones")));
					}
					if (cursor.getColumnIndex("valoracion") != -1) {
						reto.setValoracion(cursor.getDouble(cursor.getColumnIndex("valoracion")));
					}
					if (cursor.getColumnIndex("valoracion_usuario") != -1) {
						reto.setValoracionUsuario(cursor.getDouble(cursor.getColumnIndex("valoracion_usuario")));
					}
					if (cursor.getColumnIndex("mostrar_valoracion") != -1) {
						reto.setMostrarValoracion(cursor.getInt(cursor.getColumnIndex("mostrar_valoracion")) == 1);
					}
					if (cursor.getColumnIndex("reto_externo") != -1) {
						reto.setReto_externo(cursor.getString(cursor.getColumnIndex("reto_externo")));
					}
					if (cursor.getColumnIndex("url_externa") != -1) {
						reto.setUrl_externa(cursor.getString(cursor.getColumnIndex("url_externa")));
					}
				} catch (Exception e) {
					LogIdoctus.w(TAG, "Error al obtener los retos");
				}
				// Author and answer list are attached even when a read failed, so every Reto has
				// non-null author and answers.
				reto.setAuthor(author);
				reto.setAnswers(answers);
				retos.add(reto);
				cursor.moveToNext();
				counter++;
			}
			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "error en getAllRetos", e);
		}
		return retos;
	}

	/**
	 * Returns the first challenge in the same order as the lists, with answers and author loaded;
	 * null when the table is empty or any error occurs.
	 */
	public Challenge getLastReto() {
		Challenge challenge = null;
		try {
			// LIMIT 1 means the loop runs at most once; it only ensures chall stays null on an
			// empty result.
			Cursor cursor = database.rawQuery(
					"SELECT * FROM reto ORDER BY id_campana DESC, created DESC LIMIT 1",
					null);
			cursor.moveToFirst();
			Challenge chall = null;
			while (!cursor.isAfterLast()) {
				chall = cursorToChallenge(cursor);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
			// cursorToChallenge returns null on a read error, which this check also covers.
			if (chall != null) {
				// Obtenemos las respuestas
				List<ChallengeAnswer> respuestas = getRespuestasByRetoId(chall
						.getId());
				// Obtenemos el autor
				Author author = getAuthorByRetoId(chall.getId());
				chall.setAnswers(respuestas);
				chall.setAuthor(author);
			}
			challenge = chall;
		} catch (Exception e) {
			// Do nothing.
		}
		return challenge;
	}

	/**
	 * @param id
	 *            del reto buscado
	 * @return reto con esa id, null si no lo ha encontrado
	 */
	public Challenge getRetoByID(int id) {
		// Starts as an empty Challenge that is replaced by the mapped row or set to null when no
		// row matches; storeReto relies on that null to choose insert.
		Challenge challenge = new Challenge();
		String args[] = { String.valueOf(id) };
		try {
			Cursor cursor = database.query("reto", null, "id =?", args, null,
					null, null);
			cursor.moveToFirst();

			// If several rows shared the id, only the last one would be kept.
			while (!cursor.isAfterLast()) {
				challenge = cursorToChallenge(cursor);
				cursor.moveToNext();
			}

			// getCount is read after the loop, so answers and author are loaded only when a row
			// was found.
			if (cursor.getCount() > 0) {
				// Obtenemos las respuestas
				List<ChallengeAnswer> respuestas = getRespuestasByRetoId(id);
				// Obtenemos el autor
				Author author = getAuthorByRetoId(id);
				challenge.setAnswers(respuestas);
				challenge.setAuthor(author);
			} else {
				challenge = null;
			}
			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			// Do nothing.
		}


		// The reto_serie table is read only when the stored database version is at least
		// VERSION_RETOS_2019; errors in this step are logged and the challenge is returned without
		// series.
		int version = VersionManager.getVersionDB(0, context);
		if (version >= IdoctusConstants.VERSION_RETOS_2019) {
			//Obtenemos las series de ese reto
			try {
				String[] datos = {String.valueOf(id)};
				Cursor cursorSeries = database.rawQuery("SELECT id_serie FROM reto_serie WHERE id_reto = ?",
						datos);
				cursorSeries.moveToFirst();
				while (!cursorSeries.isAfterLast()) {
					if (cursorSeries.getColumnIndex("id_serie") != -1) {
						Serie serie = new Serie();
						serie.setId(cursorSeries.getInt(cursorSeries.getColumnIndex("id_serie")));
						challenge.getSeries().add(serie);
					}
					cursorSeries.moveToNext();
				}
				// make sure to close the cursor
				cursorSeries.close();
			} catch (Exception e) {
				LogIdoctus.e(TAG, "Error al obtener las series del reto");
			}
		}

		return challenge;
	}

	/**
	 * Maps every column of a reto row that is present; changed is read as a long and the others as
	 * int, double or string. Any exception makes it return null rather than a partly filled
	 * object.
	 */
	private Challenge cursorToChallenge(Cursor cursor) {
		try {
			Challenge challenge = new Challenge();
			if (cursor.getColumnIndex("id") != -1)
				challenge.setId(cursor.getInt(cursor.getColumnIndex("id")));
			if (cursor.getColumnIndex("pregunta") != -1)
				challenge.setQuestion(cursor.getString(cursor
						.getColumnIndex("pregunta")));
			if (cursor.getColumnIndex("url_imagen") != -1)
				challenge.setImageURL(cursor.getString(cursor
						.getColumnIndex("url_imagen")));
			if (cursor.getColumnIndex("url_thumb") != -1)
				challenge.setThumbnailURL(cursor.getString(cursor
						.getColumnIndex("url_thumb")));
			if (cursor.getColumnIndex("detalle") != -1)
				challenge.setDetail(cursor.getString(cursor
						.getColumnIndex("detalle")));
			if (cursor.getColumnIndex("explicacion") != -1)
				challenge.setExplanation(cursor.getString(cursor
						.getColumnIndex("explicacion")));
			if (cursor.getColumnIndex("ver_mas_info_texto") != -1)
				challenge.setVerMasInfoTxt(cursor.getString(cursor
						.getColumnIndex("ver_mas_info_texto")));
			if (cursor.getColumnIndex("ver_mas_info_url") != -1)
				challenge.setVerMasInfoUrl(cursor.getString(cursor
						.getColumnIndex("ver_mas_info_url")));
			if (cursor.getColumnIndex("ver_mas_info_texto_boton") != -1)
				challenge.setVerMasInfoBtn(cursor.getString(cursor
						.getColumnIndex("ver_mas_info_texto_boton")));
			if (cursor.getColumnIndex("total_respuestas") != -1)
				challenge.setTotalAnswers(cursor.getInt(cursor
						.getColumnIndex("total_respuestas")));
			if (cursor.getColumnIndex("created") != -1)
				challenge.setCreated(cursor.getInt(cursor
						.getColumnIndex("created")));
			if (cursor.getColumnIndex("image_thumb") != -1)
				challenge.setThumbnailImage(cursor.getString(cursor
						.getColumnIndex("image_thumb")));
			if (cursor.getColumnIndex("changed") != -1)
				challenge.setChanged(cursor.getLong(cursor
						.getColumnIndex("changed")));
			if (cursor.getColumnIndex("id_campana") != -1)
				challenge.setPatrocinado(cursor.getInt(cursor
						.getColumnIndex("id_campana")));
			if (cursor.getColumnIndex("texto_reto_1") != -1)
				challenge.setTextoPatrocinador(cursor.getString(cursor
						.getColumnIndex("texto_reto_1")));
			if (cursor.getColumnIndex("bibliografia") != -1)
				challenge.setBibliografia(cursor.getString(cursor
						.getColumnIndex("bibliografia")));
			if (cursor.getColumnIndex("cantidad_valoraciones") != -1)
				challenge.setCantidadValoraciones(cursor.getInt(cursor
						.getColumnIndex("cantidad_valoraciones")));
			if (cursor.getColumnIndex("valoracion") != -1)
				challenge.setValoracion(cursor.getDouble(cursor
						.getColumnIndex("valoracion")));
			if (cursor.getColumnIndex("valoracion_usuario") != -1)
				challenge.setValoracionUsuario(cursor.getDouble(cursor
						.getColumnIndex("valoracion_usuario")));
			if (cursor.getColumnIndex("mostrar_valoracion") != -1)
				challenge.setMostrarValoracion(cursor.getInt(cursor
						.getColumnIndex("mostrar_valoracion")) == 1);
			if (cursor.getColumnIndex("reto_externo") != -1)
				challenge.setReto_externo(cursor.getString(cursor
						.getColumnIndex("reto_externo")));
			if (cursor.getColumnIndex("url_externa") != -1)
				challenge.setUrl_externa(cursor.getString(cursor
						.getColumnIndex("url_externa")));
			return challenge;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Obtiene las respuestas a ese reto segun su ID
	 * 
	 * @param retoId
	 * @return
	 */
	public List<ChallengeAnswer> getRespuestasByRetoId(int retoId) {
		List<ChallengeAnswer> respuestas = new ArrayList<ChallengeAnswer>();

		String args[] = { String.valueOf(retoId) };
		try {
			// Grouped by id, so repeated rows for one answer id come back once.
			Cursor cursorRespuestas = database.query("respuesta", null,
					"reto_id =?", args, "id", null, null);
			cursorRespuestas.moveToFirst();
			while (!cursorRespuestas.isAfterLast()) {
				ChallengeAnswer r = cursorToChallengeAnswer(cursorRespuestas);
				respuestas.add(r);
				cursorRespuestas.moveToNext();
			}
			// make sure to close the cursor
			cursorRespuestas.close();
		} catch (Exception e) {
			// Do nothing.
		}
		return respuestas;
	}

	/**
	 * Returns null on any read error; getRespuestasByRetoId adds that null to its list as it is.
	 */
	private ChallengeAnswer cursorToChallengeAnswer(Cursor cursor) {
		try {
			ChallengeAnswer respuestas = new ChallengeAnswer();
			if (cursor.getColumnIndex("id") != -1)
				respuestas.setId(cursor.getInt(cursor.getColumnIndex("id")));
			if (cursor.getColumnIndex("etiqueta") != -1)
				respuestas.setTag(cursor.getString(cursor
						.getColumnIndex("etiqueta")));
			if (cursor.getColumnIndex("num_respuestas") != -1)
				respuestas.setNumResponses(cursor.getInt(cursor
						.getColumnIndex("num_respuestas")));
			if (cursor.getColumnIndex("correcta") != -1)
				respuestas.setCorrect(cursor.getInt(cursor
						.getColumnIndex("correcta")));
			return respuestas;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns an empty Author when no row matches; with several matching rows the last one wins.
	 * Links are then fetched by the author's id.
	 */
	public Author getAuthorByRetoId(int retoId) {
		Author author = new Author();
		String args[] = { String.valueOf(retoId) };
		try {
			Cursor cursor = database.query("autor", null, "reto_id =?", args,
					null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				author = cursorToAuthor(cursor);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
			// obtenemos los links
			List<Links> links = getLinksAuthorById(author.getId());
			// Links are attached only when the lookup above completed without an exception.
			author.setLinks(links);
		} catch (Exception e) {
			// Do nothing.
		}
		return author;
	}

	/**
	 * Reads id, name, position, affiliation and photo URL; links are added by getAuthorByRetoId.
	 */
	private Author cursorToAuthor(Cursor cursor) {
		try {
			Author author = new Author();
			if (cursor.getColumnIndex("id") != -1)
				author.setId(cursor.getInt(cursor.getColumnIndex("id")));
			if (cursor.getColumnIndex("nombre") != -1)
				author.setName(cursor.getString(cursor.getColumnIndex("nombre")));
			if (cursor.getColumnIndex("cargo") != -1)
				author.setCharge(cursor.getString(cursor.getColumnIndex("cargo")));
			if (cursor.getColumnIndex("filiacion") != -1)
				author.setHealthCenter(cursor.getString(cursor
						.getColumnIndex("filiacion")));
			if (cursor.getColumnIndex("url_foto") != -1)
				author.setImageURL(cursor
                        .getString(cursor.getColumnIndex("url_foto")));
			return author;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Obtenemos las urls de la biografia de ese autor
	 * 
	 * @param authorId
	 * @return
	 */
	public List<Links> getLinksAuthorById(int authorId) {
		List<Links> links = new ArrayList<Links>();
		String args[] = { String.valueOf(authorId) };
		try {
			// Grouped by url, so duplicate links of the same author come back once.
			Cursor cursor = database.query("links_autor", null, "autor_id =?",
					args, "url", null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Links aux = cursorToLinks(cursor);
				links.add(aux);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			// Do nothing
		}
		return links;
	}

	/**
	 * Null url or title values are skipped, leaving whatever defaults Links has for those fields.
	 */
	private Links cursorToLinks(Cursor cursor) {
		try {
			Links links = new Links();
			if (cursor.getColumnIndex("url") != -1 && cursor.getString(cursor
					.getColumnIndex("url")) != null)
				links.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			if (cursor.getColumnIndex("title") != -1 && cursor.getString(cursor
					.getColumnIndex("title")) != null)
				links.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			return links;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Devuelve un ArrayList con todas las especialidades que pueden tener retos
	 *
	 * @return
	 */
	public ArrayList<Especialidad> getEspecialidades() {
		ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();
		try {
			// Only specialities linked to at least one challenge appear, one per speciality and
			// sorted by name; an error is logged and the list gathered so far is returned.
			String query = "select e.* from reto_especialidad as r "
					+ "inner join especialidad as e on r.id_especialidad = e.id "
					+ "group by id_especialidad " + "having count(id_reto) > 0 "
					+ "order by nombre";

			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			Especialidad especialidad;
			while (!cursor.isAfterLast()) {
				especialidad = new Especialidad();
				especialidad.setId(cursor.getInt(cursor.getColumnIndex("id")));
				especialidad.setEspecialidad(cursor.getString(cursor
						.getColumnIndex("nombre")));
				especialidades.add(especialidad);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error al obtener las especialidades", e);
		}
		return especialidades;
	}

}
