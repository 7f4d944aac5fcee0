/*
 * Builds an immutable section from the cursor's current row, looking up each column by name, so a
 * missing column makes getColumnIndexOrThrow throw IllegalArgumentException. The parent and HTML
 * columns may be NULL, and the flag columns are read as integers. Subsections come from the caller
 * rather than from the cursor.
 */
package com.taldedor.android.stwidoctus.visortemas.entidades;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Sección leída de la tabla semi_secciones. El cursor debe traer las columnas _id, parent, seccion,
 * contenido_html, id_contenido, orden, target_blank e is_zoomable.
 */
public class SeccionDB implements Seccion
{
	private static final String TAG = SeccionDB.class.getSimpleName();
	private static final boolean D = false;

	private final long id_seccion;
	private final Long parent;
	private final String seccion;
	private final String contenido_html;
	private final long id_contenido;
	private final int orden;
	private final boolean target_blank;
	private final boolean zoomable;
	private final ArrayList<SeccionDB> subsecciones;

	/**
	 * @param c cursor posicionado en la fila de la sección
	 * @param subsecciones subsecciones ya cargadas, o null
	 */
	public SeccionDB(Cursor c, ArrayList<SeccionDB> subsecciones)
	{
		// Reads only the row the cursor already points at and never moves the cursor, so the
		// caller must position it first.
		this.id_seccion = c.getLong(c.getColumnIndexOrThrow("_id"));

		int indexParent = c.getColumnIndexOrThrow("parent");
		// Stored as a boxed Long so that a NULL parent stays null instead of depending on what
		// getLong returns for NULL.
		this.parent = c.isNull(indexParent) ? null : c.getLong(indexParent);

		this.seccion = c.getString(c.getColumnIndexOrThrow("seccion"));

		int indexHtml = c.getColumnIndexOrThrow("contenido_html");
		this.contenido_html = c.isNull(indexHtml) ? null : c.getString(indexHtml);

		this.id_contenido = c.getLong(c.getColumnIndexOrThrow("id_contenido"));
		this.orden = c.getInt(c.getColumnIndexOrThrow("orden"));
		// Only the value 1 counts as true, so 0, 2 or any other integer gives false.
		this.target_blank = c.getInt(c.getColumnIndexOrThrow("target_blank")) == 1;
		this.zoomable = c.getInt(c.getColumnIndexOrThrow("is_zoomable")) == 1;

		// The list reference is kept as given, and null means no subsections were loaded.
		this.subsecciones = subsecciones;
	}

	@Override
	public String getContenido_html()
	{
		return contenido_html;
	}

	@Override
	public long getId_contenido()
	{
		return id_contenido;
	}

	@Override
	public String getSeccion()
	{
		return seccion;
	}

	@Override
	public ArrayList<SeccionDB> getSubsecciones()
	{
		return subsecciones;
	}

	@Override
	public boolean isTarget_blank()
	{
		return target_blank;
	}

	@Override
	public boolean isZoomable()
	{
		return zoomable;
	}

	@Override
	public long getId_seccion()
	{
		return id_seccion;
	}

	@Override
	public Long getParent()
	{
		return parent;
	}

	@Override
	public int getOrden()
	{
		return orden;
	}

	@Override
	public int getNivel()
	{
		// Always 0, whatever the parent, because this class has no setter for the level, unlike
		// SeccionDBParaTema.
		return 0;
	}
}
