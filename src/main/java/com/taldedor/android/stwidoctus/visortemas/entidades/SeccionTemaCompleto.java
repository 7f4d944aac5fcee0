/*
 * Represents a whole-topic section with the fixed id -99 that carries only the content id given to
 * its constructor. Every other accessor returns a constant: no title, subsections or parent, empty
 * HTML, order -1 and level 0.
 */
package com.taldedor.android.stwidoctus.visortemas.entidades;

import java.util.ArrayList;

public class SeccionTemaCompleto implements Seccion
{
	private static final String TAG = SeccionTemaCompleto.class.getSimpleName();
	private static final boolean D = false;

	public static final long ID_SECCION_TEMA_COMPLETO = -99;

	private final long id_contenido;

	public SeccionTemaCompleto(long id_contenido)
	{
		this.id_contenido = id_contenido;
	}

	@Override
	public long getId_contenido()
	{
		return id_contenido;
	}

	@Override
	public String getSeccion()
	{
		return null;
	}

	@Override
	public ArrayList<SeccionDB> getSubsecciones()
	{
		return null;
	}

	@Override
	public boolean isTarget_blank()
	{
		return true;
	}

	/**
	 * Returns an empty string rather than null, so the content is present but blank.
	 */
	@Override
	public String getContenido_html()
	{
		return "";
	}

	@Override
	public boolean isZoomable()
	{
		return false;
	}

	@Override
	public long getId_seccion()
	{
		return ID_SECCION_TEMA_COMPLETO;
	}

	@Override
	public Long getParent()
	{
		return null;
	}

	@Override
	public int getOrden()
	{
		return -1;
	}

	@Override
	public int getNivel()
	{
		return 0;
	}
}
