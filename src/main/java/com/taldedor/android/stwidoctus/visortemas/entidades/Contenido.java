package com.taldedor.android.stwidoctus.visortemas.entidades;

import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;

/**
 * Contenido (tema) de la tabla semi_contenido con el tipo con el que se está mostrando.
 */
public class Contenido
{
	private final long id;
	private final String titulo;
	private final TIPO_CONTENIDO tipo;
	/** ID del contenido en iDoctus, null si no tiene */
	private final Integer idoctusId;

	public Contenido(long id, String titulo, TIPO_CONTENIDO tipo, Integer idoctusId)
	{
		this.id = id;
		this.titulo = titulo;
		this.tipo = tipo;
		this.idoctusId = idoctusId;
	}

	public long getId()
	{
		return id;
	}

	public String getTitulo()
	{
		return titulo;
	}

	public TIPO_CONTENIDO getTipo()
	{
		return tipo;
	}
}
