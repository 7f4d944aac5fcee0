package com.taldedor.android.stwidoctus.visortemas.datamanager;

import android.content.Context;
import android.database.Cursor;

import com.taldedor.android.stwidoctus.visortemas.entidades.ItemBibliografia;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.ArrayList;

/**
 * Implementación del Adaptador encargado de realizar todas las operaciones con
 * la DB en la tabla que contiene la bibliografía de los contenidos:
 * <dl>
 * <dd><code>"semi_bibliografia"</code></dd>
 * </dl>
 * Quien lo use debe abrir y cerrar la conexión ({@link #open()} / {@link #close()}).
 */
public class BDBibliografiaAdapter extends DBAdapter {

	private static final String TAG = "BDBibliografiaAdapter";
	private static final boolean D = false;

	public static final String KEY_ID_BIBLIOGRAFIA = "id_bibliografia";
	public static final String KEY_ID_CONTENIDO = "contenido_id_contenido";
	public static final String KEY_ANCHOR = "anchor";
	public static final String KEY_URL = "url";
	public static final String KEY_ORDEN = "orden";

	public static final String DB_TABLA = "semi_bibliografia";

	public BDBibliografiaAdapter(Context contexto, ContextoVisorTemas contextoVt) {
		super(contexto, contextoVt);
	}

	/**
	 * Indica si el contenido tiene alguna referencia bibliográfica.
	 * 
	 * @param idContenido
	 *            ID del contenido.
	 * @return {@code true} si hay al menos una referencia, {@code false} en
	 *         caso contrario o si la consulta falla.
	 */
	public boolean hasItemsBibliografia(long idContenido) {
		Cursor cursor = null;
		try {
			cursor = db.query(DB_TABLA, new String[] { KEY_ID_BIBLIOGRAFIA },
					KEY_ID_CONTENIDO + " = ?",
					new String[] { String.valueOf(idContenido) }, null, null,
					null, "1");
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Obtiene las referencias bibliográficas del contenido, en su orden.
	 * 
	 * @param idContenido
	 *            ID del contenido.
	 * @return Lista de referencias; vacía si no tiene.
	 */
	public ArrayList<ItemBibliografia> retrieveItems(long idContenido) {
		ArrayList<ItemBibliografia> items = new ArrayList<ItemBibliografia>();

		Cursor cursor = db.query(DB_TABLA, new String[] { KEY_ANCHOR, KEY_URL },
				KEY_ID_CONTENIDO + " = ?",
				new String[] { String.valueOf(idContenido) }, null, null,
				KEY_ORDEN + ", " + KEY_ID_BIBLIOGRAFIA);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int indexAnchor = cursor.getColumnIndexOrThrow(KEY_ANCHOR);
					int indexUrl = cursor.getColumnIndexOrThrow(KEY_URL);

					String anchor = cursor.isNull(indexAnchor) ? "" : cursor.getString(indexAnchor);
					String url = cursor.isNull(indexUrl) ? null : cursor.getString(indexUrl);

					items.add(new ItemBibliografia(anchor, url));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return items;
	}
}
