package com.taldedor.android.threeways.stwidoctus.tools;

/**
 * Constantes de las calculadoras: factores de conversión entre unidades, umbrales de clasificación y límites fuera de
 * los cuales se avisa al usuario de que el dato introducido puede ser incorrecto.<br/>
 * <br/>
 * Los límites de aviso están en la unidad por defecto (la primera) del campo al que se aplican.
 */
public class STWConstantes {

	private STWConstantes() {
	}

	/* ********** Conversiones de unidades ********** */

	/** Conversión HbA1c: mmol/mol = % x pte + resto (pendiente) */
	public static float getCte_conversion_hba1c_pte() {
		return 10.93f;
	}

	/** Conversión HbA1c: mmol/mol = % x pte + resto (término independiente) */
	public static float getCte_conversion_hba1c_resto() {
		return -23.5f;
	}

	/** Glucosa plasmática: factor entre mmol/L y mg/dL */
	public static float getCte_conversion_glucosa_plasmatica() {
		return 18.0f;
	}

	/** Cociente proteínas/creatinina: mg/mmol a mg/mg */
	public static float getCte_conversion_mg_mmol() {
		return 0.00884f;
	}

	/** Porcentaje a tanto por uno */
	public static float getCte_conversion_percent_proportion() {
		return 100f;
	}

	/** Gramos por litro a gramos por decilitro */
	public static float getCte_conversion_g_L_g_dL() {
		return 10f;
	}

	/** Creatinina: mg/dL a µmol/L */
	public static float getCte_conversion_creatinina() {
		return 88.4f;
	}

	/** Bilirrubina: mg/dL a µmol/L */
	public static float getCte_conversion_bilirrubina() {
		return 17.1f;
	}

	/** Colesterol: mg/dL a mmol/L */
	public static float getCte_conversion_colesterol_mg_dl_mmol_l() {
		return 0.02586f;
	}

	/* ********** Hipertensión arterial ********** */

	/** Tensión sistólica mínima por debajo de la cual no se clasifica (mmHg) */
	public static float getCte_hta_sistolica_min_normal() {
		return 90f;
	}

	/** Tensión diastólica mínima por debajo de la cual no se clasifica (mmHg) */
	public static float getCte_hta_diastolica_min_normal() {
		return 60f;
	}

	/* ********** Límites de aviso (warnings) ********** */

	/** Edad (años): mínimo */
	public static Integer getCte_warning_min_edad() {
		return 0;
	}

	/** Edad (años): máximo */
	public static Integer getCte_warning_max_edad() {
		return 120;
	}

	/** Edad para MDRD-4 (años); la fórmula no está validada en menores de 18: mínimo */
	public static Integer getCte_warning_min_edad_mdrd4() {
		return 18;
	}

	/** Edad para MDRD-4 (años); la fórmula no está validada en menores de 18: máximo */
	public static Integer getCte_warning_max_edad_mdrd4() {
		return 120;
	}

	/** Edad para el riesgo cardiovascular de Framingham (años): mínimo */
	public static Integer getCte_warning_min_edad_rcv() {
		return 30;
	}

	/** Edad para el riesgo cardiovascular de Framingham (años): máximo */
	public static Integer getCte_warning_max_edad_rcv() {
		return 74;
	}

	/** Creatinina (mg/dL): mínimo */
	public static Float getCte_warning_min_creatinina() {
		return 0.2f;
	}

	/** Creatinina (mg/dL): máximo */
	public static Float getCte_warning_max_creatinina() {
		return 15f;
	}

	/** Bilirrubina (mg/dL): mínimo */
	public static Float getCte_warning_min_bilirrubina() {
		return 0.1f;
	}

	/** Bilirrubina (mg/dL): máximo */
	public static Float getCte_warning_max_bilirrubina() {
		return 40f;
	}

	/** Albúmina (g/dL): mínimo */
	public static Float getCte_warning_min_albumina() {
		return 1f;
	}

	/** Albúmina (g/dL): máximo */
	public static Float getCte_warning_max_albumina() {
		return 6f;
	}

	/** INR: mínimo */
	public static Float getCte_warning_min_inr() {
		return 0.5f;
	}

	/** INR: máximo */
	public static Float getCte_warning_max_inr() {
		return 10f;
	}

	/** Tiempo de protrombina (%): mínimo */
	public static Float getCte_warning_min_tiempo_protombina() {
		return 10f;
	}

	/** Tiempo de protrombina (%): máximo */
	public static Float getCte_warning_max_tiempo_protombina() {
		return 150f;
	}

	/** Glucosa basal (mg/dL): mínimo */
	public static Float getCte_warning_min_glucosa_basal() {
		return 40f;
	}

	/** Glucosa basal (mg/dL): máximo */
	public static Float getCte_warning_max_glucosa_basal() {
		return 600f;
	}

	/** Glucosa a las 2 h de la sobrecarga oral (mg/dL): mínimo */
	public static Float getCte_warning_min_tolerancia_glucosa_2h() {
		return 40f;
	}

	/** Glucosa a las 2 h de la sobrecarga oral (mg/dL): máximo */
	public static Float getCte_warning_max_tolerancia_glucosa_2h() {
		return 800f;
	}

	/** Hemoglobina glicosilada (%): mínimo */
	public static Float getCte_warning_min_hemoglobina_glicosilada() {
		return 3f;
	}

	/** Hemoglobina glicosilada (%): máximo */
	public static Float getCte_warning_max_hemoglobina_glicosilada() {
		return 20f;
	}

	/** Tensión arterial sistólica (mmHg): mínimo */
	public static Float getCte_warning_min_tas() {
		return 60f;
	}

	/** Tensión arterial sistólica (mmHg): máximo */
	public static Float getCte_warning_max_tas() {
		return 260f;
	}

	/** Tensión arterial diastólica (mmHg): mínimo */
	public static Float getCte_warning_min_tad() {
		return 30f;
	}

	/** Tensión arterial diastólica (mmHg): máximo */
	public static Float getCte_warning_max_tad() {
		return 160f;
	}

	/** Filtrado glomerular (ml/min): mínimo */
	public static Float getCte_warning_min_filtrado_glomerular() {
		return 0f;
	}

	/** Filtrado glomerular (ml/min): máximo */
	public static Float getCte_warning_max_filtrado_glomerular() {
		return 200f;
	}

	/** Puntuación Child-Pugh: mínimo */
	public static Integer getCte_warning_min_child_pugh() {
		return 5;
	}

	/** Puntuación Child-Pugh: máximo */
	public static Integer getCte_warning_max_child_pugh() {
		return 15;
	}

	/** Colesterol total para el riesgo cardiovascular (mg/dL): mínimo */
	public static Float getCte_warning_min_colesterol_total_rcv() {
		return 100f;
	}

	/** Colesterol total para el riesgo cardiovascular (mg/dL): máximo */
	public static Float getCte_warning_max_colesterol_total_rcv() {
		return 400f;
	}

	/** Colesterol HDL para el riesgo cardiovascular (mg/dL): mínimo */
	public static Float getCte_warning_min_colesterol_hdl_rcv() {
		return 20f;
	}

	/** Colesterol HDL para el riesgo cardiovascular (mg/dL): máximo */
	public static Float getCte_warning_max_colesterol_hdl_rcv() {
		return 100f;
	}

	/** Tensión sistólica para el riesgo cardiovascular (mmHg): mínimo */
	public static Float getCte_warning_min_sistolica_rcv() {
		return 90f;
	}

	/** Tensión sistólica para el riesgo cardiovascular (mmHg): máximo */
	public static Float getCte_warning_max_sistolica_rcv() {
		return 200f;
	}

	/** Filtrado glomerular en nefropatía (ml/min): máximo */
	public static Float getCte_warning_max_filtrado_glomerular_nefropatia() {
		return 200f;
	}

	/** Cociente proteínas/creatinina (mg/mmol): máximo */
	public static Float getCte_warning_max_cociente_proteinas_creatinina() {
		return 5000f;
	}
}
