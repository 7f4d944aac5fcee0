package com.taldedor.android.stwidoctus.visortemas.entidades;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Sección usada para montar el tema completo. Se construye desde BDSeccionesAdapter.retrieveSeccionesDelTema, que
 * trae _id, parent, seccion, contenido_html, id_contenido y orden; target_blank e is_zoomable se leen solo si el
 * cursor los trae (false en otro caso). El nivel lo asigna Tema al ordenar el árbol.
 */
public class SeccionDBParaTema implements Seccion, Comparable<Seccion>
{
	private static final String TAG = SeccionDBParaTema.class.getSimpleName();
	private static final boolean D = false;

	private final long id_seccion;
	private final Long parent;
	private final String seccion;
	private final String contenido_html;
	private final long id_contenido;
	private final int orden;
	private final boolean target_blank;
	private final boolean zoomable;
	private int nivel = 0;

	public SeccionDBParaTema(Cursor c)
	{
		this.id_seccion = c.getLong(c.getColumnIndexOrThrow("_id"));

		int indexParent = c.getColumnIndexOrThrow("parent");
		this.parent = c.isNull(indexParent) ? null : c.getLong(indexParent);

		this.seccion = c.getString(c.getColumnIndexOrThrow("seccion"));

		int indexHtml = c.getColumnIndexOrThrow("contenido_html");
		this.contenido_html = c.isNull(indexHtml) ? null : c.getString(indexHtml);

		this.id_contenido = c.getLong(c.getColumnIndexOrThrow("id_contenido"));
		this.orden = c.getInt(c.getColumnIndexOrThrow("orden"));

		int indexTargetBlank = c.getColumnIndex("target_blank");
		this.target_blank = indexTargetBlank >= 0 && !c.isNull(indexTargetBlank) && c.getInt(indexTargetBlank) == 1;

		int indexZoomable = c.getColumnIndex("is_zoomable");
		this.zoomable = indexZoomable >= 0 && !c.isNull(indexZoomable) && c.getInt(indexZoomable) == 1;
	}

	public void setNivel(int nivel)
	{
		this.nivel = nivel;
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
		return null;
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
		return nivel;
	}

	/**
	 * Ordena por el campo orden.
	 */
	@Override
	public int compareTo(Seccion seccion)
	{
		return Integer.compare(getOrden(), seccion.getOrden());
	}
}
