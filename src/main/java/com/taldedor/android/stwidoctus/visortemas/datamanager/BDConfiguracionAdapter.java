package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;

import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

/**
 * Implementación del Adaptador encargado de leer la configuración guardada en
 * la DB de contenidos, tabla clave/valor:
 * <dl>
 * <dd><code>"semi_configuracion"</code></dd>
 * </dl>
 * Claves usadas: {@link #CLAVE_CSS} (CSS propio de los contenidos) y
 * {@link #CLAVE_VERSION} (versión de la DB). Quien lo use debe abrir y cerrar
 * la conexión ({@link #open()} / {@link #close()}).
 */
public class BDConfiguracionAdapter extends DBAdapter {

	private static final String TAG = "BDConfiguracionAdapter";
	private static final boolean D = false;

	public static final String KEY_CLAVE = "clave";
	public static final String KEY_VALOR = "valor";

	public static final String DB_TABLA = "semi_configuracion";

	public static final String CLAVE_CSS = "css";
	public static final String CLAVE_VERSION = "version";

	public BDConfiguracionAdapter(Context contexto, ContextoVisorTemas contextoVt) {
		super(contexto, contextoVt);
	}

	/**
	 * @return el CSS propio de los contenidos, o null si no hay
	 */
	public String retrieveCSS() {
		return retrieveValor(CLAVE_CSS);
	}

	/**
	 * @return la versión de la DB de contenidos, o null si no consta
	 */
	public String retriveVersion() {
		return retrieveValor(CLAVE_VERSION);
	}

	/**
	 * Lee el valor de una clave. Si la tabla no existe o la clave no está, se
	 * devuelve null.
	 */
	private String retrieveValor(String clave) {
		Cursor cursor = null;
		try {
			cursor = db.query(DB_TABLA, new String[] { KEY_VALOR }, KEY_CLAVE
					+ " = ?", new String[] { clave }, null, null, null);
			if (cursor != null && cursor.moveToFirst()
					&& !cursor.isNull(cursor.getColumnIndexOrThrow(KEY_VALOR))) {
				return cursor.getString(cursor.getColumnIndexOrThrow(KEY_VALOR));
			}
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
