package com.taldedor.android.stwidoctus.visortemas.entidades;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Imagen de la tabla semi_media. El campo media guarda la imagen en base64, como texto o como blob con el texto en
 * UTF-8.
 */
public class Imagen
{
	private static final String TAG = Imagen.class.getSimpleName();
	private static final boolean D = false;

	private final long id_media;
	private final String media;
	private final String content_type;
	private final long contenido_id;

	/**
	 * Construye la imagen desde la fila actual del cursor (columnas id_media, media, content_type y contenido_id).
	 *
	 * @throws UnsupportedEncodingException si el blob no se puede leer como texto
	 */
	public Imagen(Cursor c) throws UnsupportedEncodingException
	{
		this.id_media = c.getLong(c.getColumnIndexOrThrow("id_media"));

		int indexMedia = c.getColumnIndexOrThrow("media");
		String b64;
		if (c.isNull(indexMedia))
		{
			b64 = null;
		}
		else if (c.getType(indexMedia) == Cursor.FIELD_TYPE_BLOB)
		{
			b64 = new String(c.getBlob(indexMedia), "UTF-8");
		}
		else
		{
			b64 = c.getString(indexMedia);
		}
		this.media = b64;

		int indexContentType = c.getColumnIndexOrThrow("content_type");
		this.content_type = c.isNull(indexContentType) ? null : c.getString(indexContentType);

		int indexContenido = c.getColumnIndexOrThrow("contenido_id");
		this.contenido_id = c.isNull(indexContenido) ? -1 : c.getLong(indexContenido);
	}

	public long getId_media()
	{
		return id_media;
	}

	/** Imagen en base64, puede ser null */
	public String getMedia()
	{
		return media;
	}

	/**
	 * Decodifica la imagen.
	 *
	 * @return el bitmap, o null si no hay imagen o no se puede decodificar
	 */
	public Bitmap getBitmap()
	{
		if (media == null || media.isEmpty())
		{
			return null;
		}
		try
		{
			byte[] bytes = Base64.decode(media, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
