/*
 * Constant trace paths for analytics: drug, active-ingredient and combination record screens,
 * suffixes and a parameter key, and menus plus a timeout event logged as screens.
 */
package com.cymezo.core.idoctus.analytics;

public class TrazasCte {
	//MEDICAMENTOS
	public static final String FICHA_MED = "/Medicamentos/Ficha";
	public static final String FICHA_PA = "/PA/Ficha";
	public static final String FICHA_COMBINACION = "/Combinacion/Ficha";


	//PARAMETROS
	public static final String PARAM_MOSTRADA = "/Mostrada";
	public static final String PARAM_CREADA = "/Creada";
	/**
	 * Unlike the others, it has no leading slash.
	 */
	public static final String PARAM_FROM = "from";

	//EVENTOS COMO PANTALLAS
	public static final String MENU_PRINCIPAL = "/Principal";
	public static final String MENU_VERTICAL = "/Vertical";
	public static final String MENU_OTROS_ACCESOS = "/Otros";
	public static final String WS_TIMEOUT = "/Evento/Timeout";
}
