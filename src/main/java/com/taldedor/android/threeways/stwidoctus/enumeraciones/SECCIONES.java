package com.taldedor.android.threeways.stwidoctus.enumeraciones;

/**
 * Secciones que puede mostrar el fragment de una calculadora.<br/>
 * <br/>
 * IMPORTANTE: el orden de las constantes es significativo. El ordinal se guarda en los argumentos del fragment
 * ("stw_arg_seccion_mostrando", 0 por defecto = CALCULADORA) y los botones del layout stw_masinfo_menu llevan en su
 * android:tag el ordinal de la sección a la que navegan ("3" definición ... "7" bibliografía).
 */
public enum SECCIONES {

	/** 0. Calculadora */
	CALCULADORA,
	/** 1. Objetivos */
	OBJETIVO,
	/** 2. Menú de más información */
	INFO_MENU,
	/** 3. Definición */
	INFO_DEFINICION,
	/** 4. Para qué se usa */
	INFO_PARA_QUE_SE_USA,
	/** 5. En qué se basa */
	INFO_EN_QUE_SE_BASA,
	/** 6. Interpretación */
	INFO_INTERPRETACION,
	/** 7. Bibliografía */
	INFO_BIBLIOGRAFIA,

	/* Secciones propias de algunas calculadoras */

	/** Nefropatía: manejo de las nefropatías en el paciente VIH */
	MANEJO_NEFROPATIAS,
	/** Cribado de depresión: población a cribar */
	DEPRESION_POBLACION,
	/** Cribado de depresión: cómo detectarla */
	DEPRESION_DETECTAR,
	/** Cirrosis: analgesia */
	CIRROSIS_ANALGESIA,
	/** Cirrosis: ascitis */
	CIRROSIS_ASCITIS,
	/** Cirrosis: carcinoma hepatocelular */
	CIRROSIS_CARCINOMA,
	/** Cirrosis: encefalopatía hepática */
	CIRROSIS_ENCEFALOPATIA,
	/** Cirrosis: hiponatremia */
	CIRROSIS_HIPONATREMIA,
	/** Cirrosis: nutrición */
	CIRROSIS_NUTRICION,
	/** Cirrosis: síndrome hepatorrenal */
	CIRROSIS_SINDROME,
	/** Cirrosis: trasplante hepático */
	CIRROSIS_TRANSPLANTE,
	/** Cirrosis: varices esofágicas */
	CIRROSIS_VARICES
}
