package com.taldedor.android.threeways.stwidoctus.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldedor.android.threeways.stwidoctus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adaptador personalizado de Strings para controles de tipo List
 * <p/>
 * Ver {@link android.widget.ArrayAdapter} para ver los datos generales de la clase
 */
public class STWStringArrayAdapter extends ArrayAdapter<String> {

	/** Constante para mostrar los log de la APP */
	private static final boolean D = false;
	/** Tag */
	private static final String TAG = "STWStringArrayAdapter";

	/** Datos de tipo fuente que debe ponerse a la lista */
	private Typeface tipoFuente = null;
	/** Datos del estilo que debe aplicarse a la lista */
	private Integer estiloFuente = null;
	/** Variable que define el hint a seleccionar o null si no quiere definirse ninguno */
	private String hint = null;

	/** Datos iniciales incluidos al adaptador */
	private String[] originalObjects;

	/**
	 * Constructor por defecto del adaptador personalizado
	 *
	 * @param pContext
	 *         Contexto útil para la definición de las listas
	 * @param pTextViewResourceId
	 *         Id del TextView por defecto
	 * @param pLista
	 *         Lista con todos los datos definidos para esta lista
	 */
	public STWStringArrayAdapter(Context pContext, int pTextViewResourceId, List<String> pLista) {
		super(pContext, pTextViewResourceId, pLista);
		// ArrayAdapter works on the given list itself, so the clear() in setHint would empty it.
		// This copy keeps the original items so they can be added back.
		this.originalObjects = new String[pLista.size()];

		int myPosicion = 0;
		for (String myDato : pLista) {
			this.originalObjects[myPosicion] = myDato;
			myPosicion++;
		}
	}

	/**
	 * Constructor por defecto del adaptador personalizado de objetos
	 *
	 * @param pContext
	 *         Contexto en el que se ubica la lista
	 * @param pTextViewResourceId
	 *         Vista interna de la lista
	 * @param pListaDatos
	 *         Lista de objetos cargados para la lista
	 */
	public STWStringArrayAdapter(Context pContext, int pTextViewResourceId, String[] pListaDatos) {
		super(pContext, pTextViewResourceId, new ArrayList<String>(Arrays.asList(pListaDatos)));
		// The array is kept by reference, not copied. Later changes to pListaDatos show up the
		// next time setHint rebuilds the items.
		this.originalObjects = pListaDatos;
	}

	/**
	 * Método sobrecargado que devuelve la vista de un elemento de la lista
	 *
	 * @param pPosicion
	 *         Posición del elemento
	 * @param pConvertView
	 *         Vista interna que está siendo convertida (controles)
	 * @param pParent
	 *         Vista padre que de la que cuelga esta defición
	 */
	@Override
	public View getView(int pPosicion, View pConvertView, ViewGroup pParent) {

		// Cargo la vista y la maqueta tal como ya venía definida
		View myConjunto = super.getView(pPosicion, pConvertView, pParent);

		// Ahora comprobamos si está seleccionado el hint, en caso afirmativo mostramos un color a modo de placeholder
		if ((pPosicion == 0) && (null != this.hint)) {
			((TextView) myConjunto).setTextColor(this.getContext().getResources().getColor(R.color.placeholders));
		} else {
			((TextView) myConjunto).setTextColor(this.getContext().getResources().getColor(R.color.texto));
		}

		// Si se han definido datos de estilo, se los pongo solo la primera vez que se crea la vista
		if (null == pConvertView) {

			// The text color is reset on every call because a recycled row may have shown the hint
			// before. The typeface, though, is applied only to newly inflated views, so a
			// setTypeface call after rows exist does not reach recycled ones.
			if (myConjunto instanceof TextView) {
				if (null != this.tipoFuente) {
					// An estiloFuente set through setTypeface(Typeface, int) stays in force after
					// a later setTypeface(Typeface) call, since that overload leaves the style
					// unchanged.
					if ((null != this.estiloFuente) && (null != this.tipoFuente)) {
						((TextView) myConjunto).setTypeface(this.tipoFuente, this.estiloFuente);
					} else {
						if (null != this.tipoFuente) {
							((TextView) myConjunto).setTypeface(this.tipoFuente);
						}
					}
				}
			}
		}


		return myConjunto;
	}

	/**
	 * Método que devuelve la vista de un elemento de la lista desplegable
	 *
	 * @param pPosicion
	 *         Posición del elemento
	 * @param pConvertView
	 *         Vista interna que está siendo convertida (controles)
	 * @param pParent
	 *         Vista padre que de la que cuelga esta defición
	 */
	@Override
	public View getDropDownView(int pPosicion, View pConvertView, ViewGroup pParent) {

		View myConjunto = super.getDropDownView(pPosicion, pConvertView, pParent);

		// Ahora comprobamos si está seleccionado el hint, en caso afirmativo se desactiva el elemento
		if ((pPosicion == 0) && (null != this.hint)) {
			// Position 0 counts as the hint only while a hint is set. Every row's activated state
			// is set explicitly because rows are recycled between positions.
			myConjunto.setActivated(false);
		} else {
			myConjunto.setActivated(true);
		}


		if (null == pConvertView) {

			if (myConjunto instanceof TextView) {
				if (null != this.tipoFuente) {
					if ((null != this.estiloFuente) && (null != this.tipoFuente)) {
						((TextView) myConjunto).setTypeface(this.tipoFuente, this.estiloFuente);
					} else {
						if (null != this.tipoFuente) {
							((TextView) myConjunto).setTypeface(this.tipoFuente);
						}
					}
				}
			}
		}


		return myConjunto;
	}

	/**
	 * Método que devuelve el hint actual de la lista
	 *
	 * @return Hint a la estructura indicado
	 */
	public String getHint() {
		return this.hint;
	}

	/**
	 * Método que refresca la lista con los datos del hint indicado
	 *
	 * @param pHint
	 *         Hint que se muestra como primer elemento, o null si no se quiere ninguno
	 */
	public void setHint(String pHint) {

		// Items are rebuilt from originalObjects on every call, so a new hint replaces the
		// previous one instead of stacking. A null or empty hint adds no hint row.
		this.clear();
		if (!TextUtils.isEmpty(pHint)) {
			this.add(pHint);
		}
		this.addAll(this.originalObjects);
		this.hint = TextUtils.isEmpty(pHint) ? null : pHint;
		this.notifyDataSetChanged();

		return;
	}

	/**
	 * Método cargado de establecer la propiedad tipo de fuente al adaptador de Strings
	 *
	 * @param pTipoFuente
	 *         Tipo de fuente de datos que se desean setear a los campos
	 */
	public void setTypeface(Typeface pTipoFuente) {
		this.tipoFuente = pTipoFuente;

		return;
	}

	/**
	 * Método cargado de establecer la propiedad tipo de fuente, incluyendo el estilo deseado también para personalizar
	 * los datos
	 *
	 * @param pTipoFuente
	 *         Tipo de fuente de datos que se desean setear a los campos
	 * @param pEstiloFuente
	 *         Estilo de la fuente a setear a los campos
	 */
	public void setTypeface(Typeface pTipoFuente, int pEstiloFuente) {
		this.tipoFuente = pTipoFuente;
		this.estiloFuente = pEstiloFuente;

		return;
	}

	/**
	 * Método cargado de consultar el tipo de fuente de la que dispone el adaptador
	 *
	 * @return Tipo de fuente del adaptador
	 */
	public Typeface getTypeface() {
		return this.tipoFuente;
	}

}
