package com.taldedor.android.stwidoctus.visortemas.entidades;

/**
 * Nombre de una sección junto con el título del tema al que pertenece.
 */
public class NombreSeccionTema
{
	private final String seccion;
	private final String tema;

	public NombreSeccionTema(String seccion, String tema)
	{
		this.seccion = seccion;
		this.tema = tema;
	}

	public String getSeccion()
	{
		return seccion;
	}

	public String getTema()
	{
		return tema;
	}
}
