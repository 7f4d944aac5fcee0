package com.taldedor.android.threeways.stwidoctus.enumeraciones;

import android.content.Context;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentARVHepatica;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentARVRenal;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentBase;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentChild;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentCirrosis;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentCribDepresion;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentCribadoNeoplasias;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentDepresion;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentDiabetesDGCO;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentDiabetesTTO;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentDislipemia;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentEfSecundarios;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentHTADGCO;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentHTATTO;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentMDRD4;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentMeld;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentNefropatia;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentNefrotoxicidad;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentOpioides;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentRCV;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentTarIniciar;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentTarPautas;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentVitaminaD;

/**
 * Calculadoras disponibles. Cada una tiene un nombre (título de la action bar y del botón del menú) y sabe crear el
 * fragment que la ejecuta.
 */
public enum CALCULADORA {

	/** Filtrado glomerular estimado (MDRD-4) */
	MDRD4(R.string.stw_titulo_mdrd4),
	/** Clasificación Child-Pugh */
	CHILD(R.string.stw_titulo_child),
	/** Puntuación MELD */
	MELD(R.string.stw_titulo_meld),
	/** Manejo de la cirrosis */
	CIRROSIS(R.string.stw_titulo_cirrosis),
	/** Cribado de depresión */
	CRIBDEPRESION(R.string.stw_titulo_cribdepresion),
	/** Cribado de neoplasias */
	CRIBNEOPLASIAS(R.string.stw_titulo_cribneoplasias),
	/** Depresión: diagnóstico y tratamiento */
	DEPRESION(R.string.stw_titulo_depresion),
	/** Diagnóstico de diabetes */
	DIABETESDGCO(R.string.stw_titulo_diabetesdgco),
	/** Tratamiento de la diabetes */
	DIABETESTTO(R.string.stw_titulo_diabetestto),
	/** Dislipemia y TAR */
	DISLIPEMIA(R.string.stw_titulo_dislipemia),
	/** Efectos secundarios de los antirretrovirales */
	EFSECUNDARIOS(R.string.stw_titulo_efsecundarios),
	/** Diagnóstico de hipertensión arterial */
	HTADGCO(R.string.stw_titulo_htadgco),
	/** Tratamiento de hipertensión arterial */
	HTATTO(R.string.stw_titulo_htatto),
	/** Nefropatía */
	NEFROPATIA(R.string.stw_titulo_nefropatia),
	/** Nefrotoxicidad del TAR */
	NEFROTOXICIDAD(R.string.stw_titulo_nefrotoxicidad),
	/** Opioides y TAR */
	OPIOIDES(R.string.stw_titulo_opioides),
	/** Riesgo cardiovascular */
	RCV(R.string.stw_titulo_rcv),
	/** Cuándo iniciar el TAR */
	TARINICIAR(R.string.stw_titulo_tariniciar),
	/** Pautas de TAR */
	TARPAUTAS(R.string.stw_titulo_tarpautas),
	/** Vitamina D */
	VITAMINAD(R.string.stw_titulo_vitaminad),
	/** Antirretrovirales en insuficiencia hepática */
	ARVHEPA(R.string.stw_titulo_arvhepa),
	/** Antirretrovirales en insuficiencia renal */
	ARVRENAL(R.string.stw_titulo_arvrenal);

	/** Identificador del literal con el nombre de la calculadora */
	private final int idNombre;

	CALCULADORA(int pIdNombre) {
		this.idNombre = pIdNombre;
	}

	/**
	 * Nombre de la calculadora en el idioma actual
	 *
	 * @param pContext
	 *            Contexto necesario para obtener los literales
	 */
	public String getNombre(Context pContext) {
		return pContext.getString(this.idNombre);
	}

	/**
	 * Crea el fragment de esta calculadora mostrando la sección indicada
	 *
	 * @param seccion
	 *            Sección inicial, null para la sección por defecto
	 *
	 * @return Fragment de la calculadora
	 */
	public STWFragmentBase getInstance(SECCIONES seccion) {
		switch (this) {
			case MDRD4:
				return STWFragmentMDRD4.newInstance(seccion);
			case CHILD:
				return STWFragmentChild.newInstance(seccion);
			case MELD:
				return STWFragmentMeld.newInstance(seccion);
			case CIRROSIS:
				return STWFragmentCirrosis.newInstance(seccion);
			case CRIBDEPRESION:
				return STWFragmentCribDepresion.newInstance(seccion);
			case CRIBNEOPLASIAS:
				return STWFragmentCribadoNeoplasias.newInstance(seccion);
			case DEPRESION:
				return STWFragmentDepresion.newInstance(seccion);
			case DIABETESDGCO:
				return STWFragmentDiabetesDGCO.newInstance(seccion);
			case DIABETESTTO:
				return STWFragmentDiabetesTTO.newInstance(seccion);
			case DISLIPEMIA:
				return STWFragmentDislipemia.newInstance(seccion);
			case EFSECUNDARIOS:
				return STWFragmentEfSecundarios.newInstance(seccion);
			case HTADGCO:
				return STWFragmentHTADGCO.newInstance(seccion);
			case HTATTO:
				return STWFragmentHTATTO.newInstance(seccion);
			case NEFROPATIA:
				return STWFragmentNefropatia.newInstance(seccion);
			case NEFROTOXICIDAD:
				return STWFragmentNefrotoxicidad.newInstance(seccion);
			case OPIOIDES:
				return STWFragmentOpioides.newInstance(seccion);
			case RCV:
				return STWFragmentRCV.newInstance(seccion);
			case TARINICIAR:
				return STWFragmentTarIniciar.newInstance(seccion);
			case TARPAUTAS:
				return STWFragmentTarPautas.newInstance(seccion);
			case VITAMINAD:
				return STWFragmentVitaminaD.newInstance(seccion);
			case ARVHEPA:
				return STWFragmentARVHepatica.newInstance(seccion);
			case ARVRENAL:
				return STWFragmentARVRenal.newInstance(seccion);
		}
		return null;
	}
}
