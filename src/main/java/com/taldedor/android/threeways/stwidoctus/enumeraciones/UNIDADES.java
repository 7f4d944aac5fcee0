package com.taldedor.android.threeways.stwidoctus.enumeraciones;

import android.content.Context;
import android.util.Log;

import com.taldedor.android.threeways.stwidoctus.R;
import com.taldedor.android.threeways.stwidoctus.tools.STWConstantes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Enum de unidades soportadas por la aplicación<br/>
 * <br/>
 * {@link #ML_MIN}<br/>
 * {@link #MG_DL}<br/>
 * {@link #PERCENT}<br/>
 * {@link #MMOL_MOL}<br/>
 * {@link #ADIMENSIONAL_ENTERO}<br/>
 * {@link #ADIMENSIONAL_1_DECIMAL}<br/>
 * {@link #MM_HG}<br/>
 */
public enum UNIDADES {

	/** Unidades de mililitros por minuto */
	ML_MIN(1 << 0, R.string.stw_unit_ml_min, "0.##"),
	/** Unidades de miligramos por decilitro (mg/dL) */
	MG_DL(1 << 1, R.string.stw_unit_mg_dL, "0.##"),
	/** Unidades de micromol por litro */
	UMOL_L(1 << 2, R.string.stw_unit_umol_l, "0.##"),
	/** Unidades de porcentaje */
	PERCENT(1 << 3, R.string.stw_unit_percent, "0.#"),
	/** Unidades de mmol / mol */
	MMOL_MOL(1 << 4, R.string.stw_unit_mmol_mol, "0"),
	/** Unidades de años */
	YEARS(1 << 5, R.string.stw_unit_years, "0"),
	/** Unidades adimensionales de números enteros */
	ADIMENSIONAL_ENTERO(1 << 6, -1, "0"),
	/** Unidades adimensionales de números con un decimal */
	ADIMENSIONAL_1_DECIMAL(1 << 7, -1, "0.#"),
	/** Unidades de milímetros de mercurio */
	MM_HG(1 << 8, R.string.stw_unit_mmHg, "0.##"),
	/** Unidades de mg / mmol */
	MG_MMOL(1 << 9, R.string.stw_unit_mg_mmol, "0.##"),
	/** Unidades de mg / mg */
	MG_MG(1 << 10, R.string.stw_unit_mg_mg, "0.##"),
	/** Unidades de células */
	CEL_UL(1 << 11, R.string.stw_unit_cel_ul, "0"),
	/** Unidades en gramos por decilitro (g/dL) */
	G_DL(1 << 12, R.string.stw_unit_g_dL, "0.##"),
	/** Unidades en gramos por litro (g/L) */
	G_L(1 << 13, R.string.stw_unit_g_L, "0.##"),
	/** Unidades tanto por 1 */
	PROP(1 << 14, R.string.stw_unit_prop, "0.##"),
	/** Unidades específicas para creatinina */
	UMOL_L_CREATININA(1 << 15, R.string.stw_unit_umol_l, "0.##"),
	/** Unidades específicas para bilirrubina */
	UMOL_L_BILIRRUBINA(1 << 16, R.string.stw_unit_umol_l, "0.##"),
	/** Unidades específicas para colesterol */
	UMOL_L_COLESTEROL(1 << 17, R.string.stw_unit_umol_l, "0.##");

	/**
	 * Single-bit flag from 1 << 0 to 1 << 17. Several units are selected by OR-ing these, so a new
	 * constant needs an unused bit no higher than 1 << 30.
	 */
	private final int mascara;
	/**
	 * Negative for the dimensionless units, which have no label. The three UMOL_L_* variants share
	 * the UMOL_L label and differ only in the conversion factors convertir applies.
	 */
	private final int idLiteral;
	private final DecimalFormat formatoNumerico;

	/**
	 * Constructor privado
	 *
	 * @param pMascara
	 *            Valor de la máscara
	 * @param pIdLiteral
	 *            Identificador del literal a usar
	 * @param pFormatoNumerico
	 *            Valor del formato numérico a usar
	 */
	UNIDADES(int pMascara, int pIdLiteral, String pFormatoNumerico) {
		this.mascara = pMascara;
		this.idLiteral = pIdLiteral;
		// Each constant builds one DecimalFormat, and getFormatoNumerico hands out that same
		// instance. With "0.##", 3.456 prints "3.46" and 2.0 prints "2". With "0", no decimals are
		// shown.
		this.formatoNumerico = new DecimalFormat(pFormatoNumerico);
	}

	/**
	 * Método que devuelve el literal del enum
	 *
	 * @param pContext
	 *            Contexto necesario para obtener los datos de multidioma
	 *
	 * @return El texto pedido, null en caso de que se haya pedido como adimensional
	 */
	public String getLiteral(Context pContext) {
		// ADIMENSIONAL_ENTERO and ADIMENSIONAL_1_DECIMAL end here, so callers must handle null
		// instead of a label.
		if (this.idLiteral < 0) {
			return null;
		}

		return pContext.getString(this.idLiteral);
	}

	/**
	 * Método que devuelve el formato numérico a emplear para mostrar el valor base de la unidad
	 *
	 * @return Formato numérico a emplear para la unidad en cuestión
	 */
	public DecimalFormat getFormatoNumerico() {
		return this.formatoNumerico;
	}

	/**
	 * Método que convierte una cantidad desde unas unidades origen hacia unas unidades destino<br/>
	 * Sólo se convierten los pares de unidades tabulados
	 *
	 * @param pUnidades
	 *            Unidades origen
	 * @param pUnidadesDestino
	 *            Unidades destino
	 * @param pCantidad
	 *            Cantidad que se quiere convertir
	 *
	 * @return Cantidad convertida a las unidades destino, null si no está tabulado la conversión
	 */
	public static final Number convertir(UNIDADES pUnidades, UNIDADES pUnidadesDestino, Number pCantidad) {

		// A null argument returns null without the warning logged for an untabulated pair. Every
		// branch below uses floatValue(), so double or long input loses precision and the result
		// is a Float.
		if ((null == pUnidades) || (null == pUnidadesDestino) || (null == pCantidad)) {
			return null;
		}

		// Chequeo las distintas unidades que sí puedo convertir, el resto devuelve null
		if (pUnidades.equals(PERCENT) && pUnidadesDestino.equals(MMOL_MOL)) {
			// mmol/mol = percent × pte + resto. The next branch is the exact inverse, (value −
			// resto) / pte, so a round trip returns the start value up to float rounding.
			return (pCantidad.floatValue() * STWConstantes.getCte_conversion_hba1c_pte()) + STWConstantes
					.getCte_conversion_hba1c_resto();
		}

		if (pUnidades.equals(MMOL_MOL) && pUnidadesDestino.equals(PERCENT)) {
			return (pCantidad.floatValue() - STWConstantes.getCte_conversion_hba1c_resto()) / STWConstantes
					.getCte_conversion_hba1c_pte();
		}

		// Glucose uses the plain UMOL_L. Its constant is per mmol/L, so µmol/L is first taken to
		// mmol/L: 7000 µmol/L is 126 mg/dL.
		if (pUnidades.equals(UMOL_L) && pUnidadesDestino.equals(MG_DL)) {
			return pCantidad.floatValue() * STWConstantes.getCte_conversion_glucosa_plasmatica() / 1000f;
		}

		if (pUnidades.equals(MG_DL) && pUnidadesDestino.equals(UMOL_L)) {
			return pCantidad.floatValue() / STWConstantes.getCte_conversion_glucosa_plasmatica() * 1000f;
		}

		if (pUnidades.equals(MG_MMOL) && pUnidadesDestino.equals(MG_MG)) {
			return pCantidad.floatValue() * STWConstantes.getCte_conversion_mg_mmol();
		}

		if (pUnidades.equals(MG_MG) && pUnidadesDestino.equals(MG_MMOL)) {
			return pCantidad.floatValue() / STWConstantes.getCte_conversion_mg_mmol();
		}

		// Percent to proportion divides by the constant, and proportion to percent multiplies by
		// it.
		if (pUnidades.equals(PERCENT) && pUnidadesDestino.equals(PROP)) {
			return pCantidad.floatValue() / STWConstantes.getCte_conversion_percent_proportion();
		}

		if (pUnidades.equals(PROP) && pUnidadesDestino.equals(PERCENT)) {
			return pCantidad.floatValue() * STWConstantes.getCte_conversion_percent_proportion();
		}

		if (pUnidades.equals(G_L) && pUnidadesDestino.equals(G_DL)) {
			return pCantidad.floatValue() / STWConstantes.getCte_conversion_g_L_g_dL();
		}

		if (pUnidades.equals(G_DL) && pUnidadesDestino.equals(G_L)) {
			return pCantidad.floatValue() * STWConstantes.getCte_conversion_g_L_g_dL();
		}

		if (pUnidades.equals(UMOL_L_CREATININA) && pUnidadesDestino.equals(MG_DL)) {
			return pCantidad.floatValue() / STWConstantes.getCte_conversion_creatinina();
		}

		if (pUnidades.equals(MG_DL) && pUnidadesDestino.equals(UMOL_L_CREATININA)) {
			return pCantidad.floatValue() * STWConstantes.getCte_conversion_creatinina();
		}

		if (pUnidades.equals(UMOL_L_BILIRRUBINA) && pUnidadesDestino.equals(MG_DL)) {
			return pCantidad.floatValue() / STWConstantes.getCte_conversion_bilirrubina();
		}

		if (pUnidades.equals(MG_DL) && pUnidadesDestino.equals(UMOL_L_BILIRRUBINA)) {
			return pCantidad.floatValue() * STWConstantes.getCte_conversion_bilirrubina();
		}

		if (pUnidades.equals(UMOL_L_COLESTEROL) && pUnidadesDestino.equals(MG_DL)) {
			return pCantidad.floatValue() / STWConstantes.getCte_conversion_colesterol_mg_dl_mmol_l();
		}

		if (pUnidades.equals(MG_DL) && pUnidadesDestino.equals(UMOL_L_COLESTEROL)) {
			return pCantidad.floatValue() * STWConstantes.getCte_conversion_colesterol_mg_dl_mmol_l();
		}

		// Also reached when source and destination are the same unit, because identical pairs are
		// not tabulated.
		Log.w("UNIDADES", "No se puede realizar la conversión solicitada porque no está tabulada");

		return null;
	}

	/**
	 * Método que retorna la lista de unidades ordenada según la máscara
	 *
	 * @param pMascara
	 *            Máscara con las unidades que se quieren incluir en el conjunto
	 *
	 * @return Lista de unidades según la máscara
	 */
	public static final List<UNIDADES> getEnumSet(int pMascara) {

		// A TreeSet of enum constants sorts them in declaration order, which here also matches
		// ascending mask bits.
		SortedSet<UNIDADES> mySet = new TreeSet<>();
		for (UNIDADES myDato : UNIDADES.values()) {
			// A unit is kept only when all bits of its mask are set in pMascara. Each mask is a
			// single bit, so (1 << 1) | (1 << 3) = 10 gives [MG_DL, PERCENT], 0 gives an empty
			// list and -1 gives every unit.
			if ((pMascara & myDato.mascara) == myDato.mascara) {
				mySet.add(myDato);
			}
		}

		return new ArrayList<UNIDADES>(mySet);
	}

}
