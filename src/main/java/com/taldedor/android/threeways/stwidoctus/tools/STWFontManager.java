package com.taldedor.android.threeways.stwidoctus.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase que da soporte para personalizar las tipografías en toda la APP<br/>
 * <br/>
 * Cada tipografía se carga una única vez y se guarda para reutilizarla en toda la aplicación<br/>
 * <br/>
 * Los tipos específicos de fuente deben ser recogidos en el propio enum<br/>
 * <br/>
 */
public class STWFontManager {

	/** Constante para mostrar los log de la APP */
	private static final boolean D = false;
	/** Tag */
	private static final String TAG = "STWFontManager";

	/** Lista de fuentes, la clave será el tipo de enum que se genere para la fuente */
	private static final Map<FuentesPersonalizadas, ConjuntoTypeFaces> fuentes = new HashMap<FuentesPersonalizadas,
			ConjuntoTypeFaces>();

	/**
	 * Each constant lists four asset paths read by getFont. A new constant also needs a case in
	 * getFont's switch, or the default branch only logs a warning and nothing is loaded.
	 */
	public enum FuentesPersonalizadas {
		/** Fuente próxima Nova */
		FUENTE_PROXIMA_NOVA("fonts/ProximaNova-Regular.otf", "fonts/ProximaNova-Bold.otf", "fonts/ProximaNova-RegularItalic.otf",
				"fonts/ProximaNova-BoldIt.otf");

		/**
		 * Paths are relative to the assets folder, as Typeface.createFromAsset expects.
		 */
		private final String rutaRegular;
		private final String rutaBold;
		private final String rutaItalic;
		private final String rutaBoldItalic;

		/**
		 * Constructor del enum
		 *
		 * @param pRutaRegular
		 *            Ruta al fichero con la información de la fuente tipografía Regular
		 * @param pRutaBold
		 *            Ruta al fichero con la información de la fuente tipografía Bold
		 * @param pRutaItalic
		 *            Ruta al fichero con la información de la fuente tipografía Italica
		 * @param pRutaBoldItalic
		 *            Ruta al fichero con la información de la fuente tipografía Bold Italic
		 */
		FuentesPersonalizadas(String pRutaRegular, String pRutaBold, String pRutaItalic, String pRutaBoldItalic) {
			this.rutaRegular = pRutaRegular;
			this.rutaBold = pRutaBold;
			this.rutaItalic = pRutaItalic;
			this.rutaBoldItalic = pRutaBoldItalic;
		}

	}


	/**
	 * Contenedor de instancias de Tipografías según el tipo de fuente a emplear
	 */
	private static class ConjuntoTypeFaces {
		/**
		 * Any of the four may be null. setTipoFuente then skips that style and keeps the view's
		 * current typeface.
		 */
		private final Typeface fuenteRegular;
		private final Typeface fuenteBold;
		private final Typeface fuenteItalic;
		private final Typeface fuenteBoldItalic;

		/**
		 * Constructor del contenedor de instancias de la aplicación
		 *
		 * @param pFuenteRegular
		 *            Fuente con los datos para Regular
		 * @param pFuenteBold
		 *            Fuente con los datos para Bold
		 * @param pFuenteItalic
		 *            Fuente con los datos para Itálica
		 * @param pFuenteBoldItalic
		 *            Fuente con los datos para Bolditálica
		 */
		private ConjuntoTypeFaces(Typeface pFuenteRegular, Typeface pFuenteBold, Typeface pFuenteItalic,
		                          Typeface pFuenteBoldItalic) {
			this.fuenteRegular = pFuenteRegular;
			this.fuenteBold = pFuenteBold;
			this.fuenteItalic = pFuenteItalic;
			this.fuenteBoldItalic = pFuenteBoldItalic;
		}

		public Typeface getFuenteRegular() {
			return this.fuenteRegular;
		}

		public Typeface getFuenteBold() {
			return this.fuenteBold;
		}

		public Typeface getFuenteItalic() {
			return this.fuenteItalic;
		}

		public Typeface getFuenteBoldItalic() {
			return this.fuenteBoldItalic;
		}
	}


	/**
	 * Método cargado de seleccionar el tipo de fuente al elemento View indicado
	 *
	 * @param pElemento
	 *            View sobre la que se desea aplicar los cambios de tipo de fuente
	 *            Se puede indicar elementos tipo STWControl
	 * @param pTipoFuente
	 *            Tipo de fuente específico para el elemento indicado
	 */
	public static void setTipoFuente(View pElemento, FuentesPersonalizadas pTipoFuente) {

		// Primero compruebo que el elemento y la fuente no sea nulo
		if ((null == pElemento) || (null == pTipoFuente)) {
			return;
		}

		// Primero comprobamos si el elemento indicado es de la instancia STWControl, si lo es llamo directamente al
		// control en lugar de hacer los chequeos uno a uno
		if (pElemento instanceof STWControl) {
			// Checked before ViewGroup, so an STWControl gets a font directly and is never walked
			// as a ViewGroup.
			STWFontManager.ConjuntoTypeFaces myFuencitas = STWFontManager.getFont(pElemento.getContext(), pTipoFuente);

			// Ahora compruebo el estilo en el que está el typeface
			if ((null == ((STWControl) pElemento).getTypeface()) || (((STWControl) pElemento).getTypeface().getStyle() == Typeface.NORMAL)) {
				// Si la fuente es regular, la podemos setear directamente
				if (null != myFuencitas.getFuenteRegular()) {
					((STWControl) pElemento).setTypeface(myFuencitas.getFuenteRegular());
				}
			} else {
				// The view's current style picks the face. No typeface or NORMAL gets Regular,
				// BOLD gets Bold, ITALIC gets Italic and BOLD_ITALIC gets BoldItalic. A style
				// whose face is null, or any other style value, leaves the typeface as it was.
				if (((STWControl) pElemento).getTypeface().getStyle() == Typeface.BOLD) {
					if (null != myFuencitas.getFuenteBold()) {
						((STWControl) pElemento).setTypeface(myFuencitas.getFuenteBold(), Typeface.BOLD);
					}
				} else {
					if (((STWControl) pElemento).getTypeface().getStyle() == Typeface.ITALIC) {
						if (null != myFuencitas.getFuenteItalic()) {
							((STWControl) pElemento).setTypeface(myFuencitas.getFuenteItalic(), Typeface.ITALIC);
						}
					} else {
						if (((STWControl) pElemento).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
							if (null != myFuencitas.getFuenteBoldItalic()) {
								((STWControl) pElemento).setTypeface(myFuencitas.getFuenteBoldItalic(), Typeface
										.BOLD_ITALIC);
							}
						}
					}
				}
			}

			return;
		}


		// Si el elemento es un layout o viewgroup, hay que recorrerse todos sus hijos para ponerle la fuente
		if (pElemento instanceof ViewGroup) {

			// Walks every descendant depth-first. The font set is loaded on the first leaf, and
			// later leaves take it from the cache.
			for (int i = 0; i < ((ViewGroup) pElemento).getChildCount(); i++) {
				STWFontManager.setTipoFuente(((ViewGroup) pElemento).getChildAt(i), pTipoFuente);
			}

			// A ViewGroup returns here, so only leaves and STWControl instances ever receive a
			// typeface.
			return;
		}


		// El elemento a tratar lo voy a devolver con el tipo de fuente que haya definido para cada elemento
		// Los tratamientos son diferente para cada tipo de instancia
		STWFontManager.ConjuntoTypeFaces myFuentes = STWFontManager.getFont(pElemento.getContext(), pTipoFuente);
		// With no context or no loaded faces, the view is left untouched.
		if (null == myFuentes) {
			return;
		}

		// Button is a TextView subclass, so it has to be tested before TextView to reach this
		// branch.
		if (pElemento instanceof Button) {

			// Ahora compruebo el estilo en el que está el typeface
			if ((null == ((Button) pElemento).getTypeface()) || (((Button) pElemento).getTypeface().getStyle() == Typeface.NORMAL)) {
				// Si la fuente es regular, la podemos setear directamente
				if (null != myFuentes.getFuenteRegular()) {
					((Button) pElemento).setTypeface(myFuentes.getFuenteRegular());
				}
			} else {
				if (((Button) pElemento).getTypeface().getStyle() == Typeface.BOLD) {
					if (null != myFuentes.getFuenteBold()) {
						((Button) pElemento).setTypeface(myFuentes.getFuenteBold(), Typeface.BOLD);
					}
				} else {
					if (((Button) pElemento).getTypeface().getStyle() == Typeface.ITALIC) {
						if (null != myFuentes.getFuenteItalic()) {
							((Button) pElemento).setTypeface(myFuentes.getFuenteItalic(), Typeface.ITALIC);
						}
					} else {
						if (((Button) pElemento).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
							if (null != myFuentes.getFuenteBoldItalic()) {
								((Button) pElemento).setTypeface(myFuentes.getFuenteBoldItalic(), Typeface
										.BOLD_ITALIC);
							}
						}
					}
				}
			}

		} else {
			// Catches every TextView that is not a Button.
			if (pElemento instanceof TextView) {
				// Ahora compruebo el estilo en el que está el typeface
				if ((null == ((TextView) pElemento).getTypeface()) || (((TextView) pElemento).getTypeface().getStyle() == Typeface.NORMAL)) {
					// Si la fuente es regular, la podemos setear directamente
					if (null != myFuentes.getFuenteRegular()) {
						((TextView) pElemento).setTypeface(myFuentes.getFuenteRegular());
					}
				} else {
					if (((TextView) pElemento).getTypeface().getStyle() == Typeface.BOLD) {
						if (null != myFuentes.getFuenteBold()) {
							((TextView) pElemento).setTypeface(myFuentes.getFuenteBold(), Typeface.BOLD);
						}
					} else {
						if (((TextView) pElemento).getTypeface().getStyle() == Typeface.ITALIC) {
							if (null != myFuentes.getFuenteItalic()) {
								((TextView) pElemento).setTypeface(myFuentes.getFuenteItalic(), Typeface.ITALIC);
							}
						} else {
							if (((TextView) pElemento).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
								if (null != myFuentes.getFuenteBoldItalic()) {
									((TextView) pElemento).setTypeface(myFuentes.getFuenteBoldItalic(), Typeface
											.BOLD_ITALIC);
								}
							}
						}
					}
				}
			} else {
				if (pElemento instanceof EditText) {
					// Ahora compruebo el estilo en el que está el typeface
					if ((null == ((EditText) pElemento).getTypeface()) || (((EditText) pElemento).getTypeface().getStyle() == Typeface.NORMAL)) {
						// Si la fuente es regular, la podemos setear directamente
						if (null != myFuentes.getFuenteRegular()) {
							((EditText) pElemento).setTypeface(myFuentes.getFuenteRegular());
						}
					} else {
						if (((EditText) pElemento).getTypeface().getStyle() == Typeface.BOLD) {
							if (null != myFuentes.getFuenteBold()) {
								((EditText) pElemento).setTypeface(myFuentes.getFuenteBold(), Typeface.BOLD);
							}
						} else {
							if (((EditText) pElemento).getTypeface().getStyle() == Typeface.ITALIC) {
								if (null != myFuentes.getFuenteItalic()) {
									((EditText) pElemento).setTypeface(myFuentes.getFuenteItalic(), Typeface.ITALIC);
								}
							} else {
								if (((EditText) pElemento).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
									if (null != myFuentes.getFuenteBoldItalic()) {
										((EditText) pElemento).setTypeface(myFuentes.getFuenteBoldItalic(), Typeface
												.BOLD_ITALIC);
									}
								}
							}
						}
					}
				} else {
					if (pElemento instanceof Switch) {
						// Ahora compruebo el estilo en el que está el typeface
						if ((null == ((Switch) pElemento).getTypeface()) || (((Switch) pElemento).getTypeface().getStyle() == Typeface.NORMAL)) {
							// Si la fuente es regular, la podemos setear directamente
							if (null != myFuentes.getFuenteRegular()) {
								((Switch) pElemento).setTypeface(myFuentes.getFuenteRegular());
							}
						} else {
							if (((Switch) pElemento).getTypeface().getStyle() == Typeface.BOLD) {
								if (null != myFuentes.getFuenteBold()) {
									((Switch) pElemento).setTypeface(myFuentes.getFuenteBold(), Typeface.BOLD);
								}
							} else {
								if (((Switch) pElemento).getTypeface().getStyle() == Typeface.ITALIC) {
									if (null != myFuentes.getFuenteItalic()) {
										((Switch) pElemento).setTypeface(myFuentes.getFuenteItalic(), Typeface.ITALIC);
									}
								} else {
									if (((Switch) pElemento).getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
										if (null != myFuentes.getFuenteBoldItalic()) {
											((Switch) pElemento).setTypeface(myFuentes.getFuenteBoldItalic(), Typeface
													.BOLD_ITALIC);
										}
									}
								}
							}
						}
					}
				}
			}
		}


		// Views that are not STWControl, ViewGroup or a TextView of some kind reach this point
		// unchanged.
		return;
	}

	/**
	 * Método que devuelve el tipo de fuente solicitado, cargándolo la primera vez que se pide
	 *
	 * @param pContexto
	 *            Contexto desde el que se realiza la llamada a la instancia de la fuente, por lo tanto si es null
	 *            no podrá cargar la fuente
	 * @param pTipoFuente
	 *            Tipo de fuente que desea devolverse
	 *
	 * @return Conjunto de tipografías
	 */
	private static STWFontManager.ConjuntoTypeFaces getFont(Context pContexto, FuentesPersonalizadas pTipoFuente) {

		// Primero comprobamos que no sea null en ninguno de los campos
		if ((null == pTipoFuente) || (null == pContexto)) {
			// setTipoFuente passes pElemento.getContext(). A null here returns null without
			// touching the cache.
			Log.d(TAG, "Solicitud de recuperación de una fuente pero sin definir la fuente o el contexto");

			return null;
		}

		// Busco cual es el tipo de fuente que me han solicitado
		ConjuntoTypeFaces myConjuntoFuentes = STWFontManager.fuentes.get(pTipoFuente);

		// Cache miss. The map is static, so once a load succeeds each font is read from assets
		// only once and is shared by every caller.
		if (null == myConjuntoFuentes) {
			// Aún no está cargada la fuente, entonces la cargo y luego la incluyo a la lista de fuentes cargadas

			// Las tipografías deberán definirse en el siguiente switch, y luego se crea la lista con las tipografías
			// cargadas en la clase ConjuntoTypeFaces
			switch (pTipoFuente) {
				case FUENTE_PROXIMA_NOVA: {

					Typeface myFuenteRegular = Typeface.createFromAsset(pContexto.getAssets(), FuentesPersonalizadas
							.FUENTE_PROXIMA_NOVA.rutaRegular);
					Typeface myFuenteBold = Typeface.createFromAsset(pContexto.getAssets(), FuentesPersonalizadas
							.FUENTE_PROXIMA_NOVA.rutaBold);
					Typeface myFuenteItalic = Typeface.createFromAsset(pContexto.getAssets(), FuentesPersonalizadas
							.FUENTE_PROXIMA_NOVA.rutaItalic);
					Typeface myFuenteBoldItalic = Typeface.createFromAsset(pContexto.getAssets(), FuentesPersonalizadas
							.FUENTE_PROXIMA_NOVA.rutaBoldItalic);

					// The set is built if at least one face loaded. The others stay null, and
					// setTipoFuente skips their styles.
					if ((null != myFuenteRegular)
							|| (null != myFuenteBold)
							|| (null != myFuenteItalic)
							|| (null != myFuenteBoldItalic)) {
						myConjuntoFuentes = new ConjuntoTypeFaces(myFuenteRegular, myFuenteBold, myFuenteItalic,
								myFuenteBoldItalic);
					}
				}
				break;

				default: {
					Log.w(TAG, "No se ha definido la ruta para cargar la fuente de tipo " + pTipoFuente.toString());
				}
			}

			// Stored even when null. HashMap.get then still returns null, so the next request
			// tries to load from assets again.
			STWFontManager.fuentes.put(pTipoFuente, myConjuntoFuentes);
		}


		return myConjuntoFuentes;
	}

}
