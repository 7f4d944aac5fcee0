package com.taldedor.android.stwidoctus.visortemas.entidades;

/**
 * Abreviatura usada en los contenidos junto con su desarrollo (tabla semi_abreviaturas).
 */
public class Abreviatura
{
	private final String abreviatura;
	private final String desarrollo;

	public Abreviatura(String abreviatura, String desarrollo)
	{
		this.abreviatura = abreviatura;
		this.desarrollo = desarrollo;
	}

	public String getAbreviatura()
	{
		return abreviatura;
	}

	public String getDesarrollo()
	{
		return desarrollo;
	}
}
