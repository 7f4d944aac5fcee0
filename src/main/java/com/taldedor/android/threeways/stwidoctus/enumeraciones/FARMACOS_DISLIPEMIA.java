package com.taldedor.android.threeways.stwidoctus.enumeraciones;

import com.taldedor.android.threeways.stwidoctus.R;

/**
 * Fármacos hipolipemiantes de la calculadora de dislipemia. Cada fármaco da los literales de sus cinco filas de
 * resultado (dosis habitual, dosis con IP, dosis con ITINAN, rango de dosis y efectos secundarios) y, para cada fila,
 * la nota que la acompaña (null si no tiene).<br/>
 * <br/>
 * IMPORTANTE: el ordinal es la posición en el combo stw_dislipemia_select_medicamento (array stw_dislipemia_farmacos),
 * así que ambos deben seguir el mismo orden.
 */
public enum FARMACOS_DISLIPEMIA {
	ATORVASTATINA(R.string.stw_dislipemia_atorvastatina_habitual, R.string.stw_dislipemia_atorvastatina_ip, R.string.stw_dislipemia_atorvastatina_itinan,
			R.string.stw_dislipemia_atorvastatina_rango, R.string.stw_dislipemia_atorvastatina_efectos,
			new Integer[]{null, R.string.stw_dislipemia_nota_ip_dosis_baja, R.string.stw_dislipemia_nota_itinan_reduce, null, R.string.stw_dislipemia_nota_efectos_estatinas}),
	FLUVASTATINA(R.string.stw_dislipemia_fluvastatina_habitual, R.string.stw_dislipemia_fluvastatina_ip, R.string.stw_dislipemia_fluvastatina_itinan,
			R.string.stw_dislipemia_fluvastatina_rango, R.string.stw_dislipemia_fluvastatina_efectos,
			new Integer[]{null, null, R.string.stw_dislipemia_nota_itinan_reduce, null, R.string.stw_dislipemia_nota_efectos_estatinas}),
	LOVASTATINA(R.string.stw_dislipemia_lovastatina_habitual, R.string.stw_dislipemia_lovastatina_ip, R.string.stw_dislipemia_lovastatina_itinan,
			R.string.stw_dislipemia_lovastatina_rango, R.string.stw_dislipemia_lovastatina_efectos,
			new Integer[]{null, R.string.stw_dislipemia_nota_ip_contraindicada, R.string.stw_dislipemia_nota_itinan_reduce, null, R.string.stw_dislipemia_nota_efectos_estatinas}),
	PITAVASTATINA(R.string.stw_dislipemia_pitavastatina_habitual, R.string.stw_dislipemia_pitavastatina_ip, R.string.stw_dislipemia_pitavastatina_itinan,
			R.string.stw_dislipemia_pitavastatina_rango, R.string.stw_dislipemia_pitavastatina_efectos,
			new Integer[]{null, null, null, null, R.string.stw_dislipemia_nota_efectos_estatinas}),
	PRAVASTATINA(R.string.stw_dislipemia_pravastatina_habitual, R.string.stw_dislipemia_pravastatina_ip, R.string.stw_dislipemia_pravastatina_itinan,
			R.string.stw_dislipemia_pravastatina_rango, R.string.stw_dislipemia_pravastatina_efectos,
			new Integer[]{null, R.string.stw_dislipemia_nota_ip_darunavir, R.string.stw_dislipemia_nota_itinan_reduce, null, R.string.stw_dislipemia_nota_efectos_estatinas}),
	ROSUVASTATINA(R.string.stw_dislipemia_rosuvastatina_habitual, R.string.stw_dislipemia_rosuvastatina_ip, R.string.stw_dislipemia_rosuvastatina_itinan,
			R.string.stw_dislipemia_rosuvastatina_rango, R.string.stw_dislipemia_rosuvastatina_efectos,
			new Integer[]{null, R.string.stw_dislipemia_nota_ip_dosis_baja, null, null, R.string.stw_dislipemia_nota_efectos_estatinas}),
	SIMVASTATINA(R.string.stw_dislipemia_simvastatina_habitual, R.string.stw_dislipemia_simvastatina_ip, R.string.stw_dislipemia_simvastatina_itinan,
			R.string.stw_dislipemia_simvastatina_rango, R.string.stw_dislipemia_simvastatina_efectos,
			new Integer[]{null, R.string.stw_dislipemia_nota_ip_contraindicada, R.string.stw_dislipemia_nota_itinan_reduce, null, R.string.stw_dislipemia_nota_efectos_estatinas}),
	EZETIMIBA(R.string.stw_dislipemia_ezetimiba_habitual, R.string.stw_dislipemia_ezetimiba_ip, R.string.stw_dislipemia_ezetimiba_itinan,
			R.string.stw_dislipemia_ezetimiba_rango, R.string.stw_dislipemia_ezetimiba_efectos,
			new Integer[]{R.string.stw_dislipemia_nota_ezetimiba, null, null, null, null}),
	FENOFIBRATO(R.string.stw_dislipemia_fenofibrato_habitual, R.string.stw_dislipemia_fenofibrato_ip, R.string.stw_dislipemia_fenofibrato_itinan,
			R.string.stw_dislipemia_fenofibrato_rango, R.string.stw_dislipemia_fenofibrato_efectos,
			new Integer[]{null, null, null, null, R.string.stw_dislipemia_nota_efectos_fibratos}),
	GEMFIBROZILO(R.string.stw_dislipemia_gemfibrozilo_habitual, R.string.stw_dislipemia_gemfibrozilo_ip, R.string.stw_dislipemia_gemfibrozilo_itinan,
			R.string.stw_dislipemia_gemfibrozilo_rango, R.string.stw_dislipemia_gemfibrozilo_efectos,
			new Integer[]{null, R.string.stw_dislipemia_nota_ip_gemfibrozilo, null, null, R.string.stw_dislipemia_nota_efectos_fibratos});

	private final int idDosisHabitual;
	private final int idDosisIP;
	private final int idDosisITINAN;
	private final int idRango;
	private final int idEfectosSecundarios;
	/** Literal de la nota de cada fila (índice 0 = fila 1), null si la fila no tiene nota */
	private final Integer[] idNotas;

	FARMACOS_DISLIPEMIA(int pIdDosisHabitual, int pIdDosisIP, int pIdDosisITINAN, int pIdRango,
						int pIdEfectosSecundarios, Integer[] pIdNotas) {
		this.idDosisHabitual = pIdDosisHabitual;
		this.idDosisIP = pIdDosisIP;
		this.idDosisITINAN = pIdDosisITINAN;
		this.idRango = pIdRango;
		this.idEfectosSecundarios = pIdEfectosSecundarios;
		this.idNotas = pIdNotas;
	}

	public int getIdDosisHabitual() {
		return this.idDosisHabitual;
	}

	public int getIdDosisIP() {
		return this.idDosisIP;
	}

	public int getIdDosisITINAN() {
		return this.idDosisITINAN;
	}

	public int getIdRango() {
		return this.idRango;
	}

	public int getIdEfectosSecundarios() {
		return this.idEfectosSecundarios;
	}

	/**
	 * Nota asociada a una fila de resultados
	 *
	 * @param fila
	 *            1 dosis habitual, 2 dosis con IP, 3 dosis con ITINAN, 4 rango, 5 efectos secundarios
	 *
	 * @return Identificador del literal de la nota, null si la fila no tiene nota o no existe
	 */
	public Integer getIdTipoNota(int fila) {
		if (fila < 1 || fila > this.idNotas.length) {
			return null;
		}
		return this.idNotas[fila - 1];
	}
}
