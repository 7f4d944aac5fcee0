package com.taldedor.android.threeways.stwidoctus.enumeraciones;

/**
 * Antirretrovirales de la calculadora de dosificación en insuficiencia hepática.<br/>
 * <br/>
 * IMPORTANTE: el ordinal es la posición en el combo stw_arvhepa_select_arv (array stw_arvhepa_arvs), así que ambos
 * deben seguir el mismo orden.
 */
public enum ARVS_HEPA {
	ABACAVIR,
	ATAZANAVIR,
	DARUNAVIR,
	DELAVIRDINA,
	DIDANOSINA,
	DOLUTEGRAVIR,
	EFAVIRENZ,
	EFAVIRENZ_TENOFOVIR_E,
	ELVITEGRAVIR,
	EMTRICITABINA,
	ENFUVIRTIDE,
	ESTAVUDINA,
	ETRAVIRINA,
	FOSAMPRENAVIR,
	INDINAVIR,
	LAMIVUDINA,
	LOPINAVIR_RITONAVIR,
	MARAVIROC,
	NELFINAVIR,
	NEVIRAPINA,
	RALTEGRAVIR,
	RILPIVIRINA,
	SAQUINAVIR,
	TENOFOVIR,
	TENOFOVIR_EMTRICITABINA,
	TIPRANAVIR,
	ZIDOVUDINA
}
