package com.taldedor.android.threeways.stwidoctus.enumeraciones;

/**
 * Antirretrovirales de la calculadora de efectos secundarios.<br/>
 * <br/>
 * IMPORTANTE: el ordinal es la posición en el combo stw_efsecundarios_select_arv (array stw_efsecundarios_arvs), así
 * que ambos deben seguir el mismo orden.
 */
public enum ARVS_EFECTOS_SECUNDARIOS {
	ABACAVIR,
	ATAZANAVIR,
	DARUNAVIR,
	DIDANOSINA,
	EFAVIRENZ,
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
	TENOFOVIR_DISOPROXIL_FUMARATO,
	TIPRANAVIR,
	ZIDOVUDINA
}
