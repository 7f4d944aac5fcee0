package com.taldedor.android.stwidoctus.visortemas.tools;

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
 * Clase con herramientas para manejar la fuentes personalizadas de la aplicación y
 * aplicarlas en las vistas.
 *
 */
public class FontManager {
	private static final String TAG = FontManager.class.getSimpleName();
	private static final boolean D = false;
	
	/**
	 * Listado de fuentes personalizadas para las vistas de la aplicación.
	 *
	 */
	public static enum FuentesPersonalizadas {
		/**
		 * Paths are relative to the assets folder, as Typeface.createFromAsset expects. The order
		 * is regular, bold, oblique, bold oblique.
		 */
		FUENTE_AVANT_GARDE("visortemas/fonts/ITCAvantGardeStd-Bk.otf",
				"visortemas/fonts/ITCAvantGardeStd-Bold.otf",
				"visortemas/fonts/ITCAvantGardeStd-BkObl.otf",
				"visortemas/fonts/ITCAvantGardeStd-BoldObl.otf");
		
		private final String rutaRegular;
		private final String rutaBold;
		private final String rutaItalic;
		private final String rutaBoldItalic;
		
		private FuentesPersonalizadas(String rutaRegular, String rutaBold,
				String rutaItalic, String rutaBoldItalic) {
			this.rutaRegular = rutaRegular;
			this.rutaBold = rutaBold;
			this.rutaItalic = rutaItalic;
			this.rutaBoldItalic = rutaBoldItalic;
		}
	}
	
	/**
	 * Holds the four style variants of one font. Any of them may be null.
	 */
	private static class ConjuntoTypeFaces {
		private final Typeface fuenteRegular;
		private final Typeface fuenteBold;
		private final Typeface fuenteItalic;
		private final Typeface fuenteBoldItalic;
		
		private ConjuntoTypeFaces(Typeface fuenteRegular, Typeface fuenteBold, Typeface fuenteItalic, Typeface fuenteBoldItalic) {
			this.fuenteRegular = fuenteRegular;
			this.fuenteBold = fuenteBold;
			this.fuenteItalic = fuenteItalic;
			this.fuenteBoldItalic = fuenteBoldItalic;
		}

		public Typeface getFuenteRegular() {
			return fuenteRegular;
		}
	
		public Typeface getFuenteBold() {
			return fuenteBold;
		}
	
		public Typeface getFuenteItalic() {
			return fuenteItalic;
		}
	
		public Typeface getFuenteBoldItalic() {
			return fuenteBoldItalic;
		}
	}
	
	// colección con las fuentes personalizables ya cargadas en memoria
	private static final Map<FuentesPersonalizadas, ConjuntoTypeFaces> fuentes = new HashMap<FontManager.FuentesPersonalizadas, FontManager.ConjuntoTypeFaces>();
	
	/**
	 * Aplica la fuente personalizable a la vista según el estilo que tuviera
	 * @param view View sobre la que aplicar la fuente personalizable. Si se le pasa un 
	 * 		ViewGroup la aplica en "cascada" a las vistas que contenga. Si se le
	 * 		pasa cualquier otro tipo de vista, esta se encarga de cambiarle la fuente. De momento
	 * 		se contemplan Button, TextView, EditText y Switch.
	 * @param fuente Fuente personalizada que se aplica.
	 */
	public static void setTipoFuente(View view, FuentesPersonalizadas fuente) {
		// A null view or font does nothing. ViewGroup children are walked depth first, and a
		// ViewGroup itself never gets a typeface.
		if (view == null || fuente == null) {
			return;
		} else if (view instanceof ViewGroup) {
			// Si la vista es un ViewGroup, iteramos por todas sus vistas para aplicar
			// la fuente personalizada.
			ViewGroup viewPadre = (ViewGroup) view;
			for (int i = 0; i < viewPadre.getChildCount(); i++) {
				setTipoFuente(viewPadre.getChildAt(i), fuente);
			}
		} else {
			ConjuntoTypeFaces tipoFuente = getFont(view.getContext(), fuente);
			if (tipoFuente == null) {
				// Si la fuente no se pudo cargar no hago modificaciones en la View.
				return;
			} else if (view instanceof Button) {
				Button boton = (Button) view;
		        // Recupero el tipo de fuente actual del Button y aplico el cambio sobre la fuente
		        // original pero manteniendo el estilo actual (bold, italic...).
				if (boton.getTypeface() != null && boton.getTypeface().getStyle() != Typeface.NORMAL) {
					if (boton.getTypeface().getStyle() == Typeface.BOLD) {
						if (tipoFuente.getFuenteBold() != null) {
							boton.setTypeface(tipoFuente.getFuenteBold(), Typeface.BOLD);
						}
					} else if (boton.getTypeface().getStyle() == Typeface.ITALIC) {
						if (tipoFuente.getFuenteItalic() != null) {
							boton.setTypeface(tipoFuente.getFuenteItalic(), Typeface.ITALIC);
						}
					} else if (boton.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
						if (tipoFuente.getFuenteBoldItalic() != null) {
							boton.setTypeface(tipoFuente.getFuenteBoldItalic(), Typeface.BOLD_ITALIC);
						}
					}
				} else {
					// A null typeface and the NORMAL style both take the regular variant.
					if (tipoFuente.getFuenteRegular() != null) {
						boton.setTypeface(tipoFuente.getFuenteRegular());
					}
				}
			} else if (view instanceof TextView) {
				TextView tv = (TextView) view;
		        // Recupero el tipo de fuente actual del TextView y aplico el cambio sobre la fuente
		        //original pero manteniendo el estilo actual (bold, italic...).
				if (tv.getTypeface() != null && tv.getTypeface().getStyle() != Typeface.NORMAL) {
					if (tv.getTypeface().getStyle() == Typeface.BOLD) {
						if (tipoFuente.getFuenteBold() != null) {
							tv.setTypeface(tipoFuente.getFuenteBold(), Typeface.BOLD);
						}
					} else if (tv.getTypeface().getStyle() == Typeface.ITALIC) {
						if (tipoFuente.getFuenteItalic() != null) {
							tv.setTypeface(tipoFuente.getFuenteItalic(), Typeface.ITALIC);
						}
					} else if (tv.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
						if (tipoFuente.getFuenteBoldItalic() != null) {
							tv.setTypeface(tipoFuente.getFuenteBoldItalic(), Typeface.BOLD_ITALIC);
						}
					}
				} else {
					if (tipoFuente.getFuenteRegular() != null) {
						tv.setTypeface(tipoFuente.getFuenteRegular());
					}
				}
			} else if (view instanceof EditText) {
				EditText et = (EditText) view;
		        // Recupero el tipo de fuente actual del EditText y aplico el cambio sobre la fuente
		        //original pero manteniendo el estilo actual (bold, italic...).
				if (et.getTypeface() != null && et.getTypeface().getStyle() != Typeface.NORMAL) {
					if (et.getTypeface().getStyle() == Typeface.BOLD) {
						if (tipoFuente.getFuenteBold() != null) {
							et.setTypeface(tipoFuente.getFuenteBold(), Typeface.BOLD);
						}
					} else if (et.getTypeface().getStyle() == Typeface.ITALIC) {
						if (tipoFuente.getFuenteItalic() != null) {
							et.setTypeface(tipoFuente.getFuenteItalic(), Typeface.ITALIC);
						}
					} else if (et.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
						if (tipoFuente.getFuenteBoldItalic() != null) {
							et.setTypeface(tipoFuente.getFuenteBoldItalic(), Typeface.BOLD_ITALIC);
						}
					}
				} else {
					if (tipoFuente.getFuenteRegular() != null) {
						et.setTypeface(tipoFuente.getFuenteRegular());
					}
				}
			} else if (view instanceof Switch) {
				Switch swi = (Switch) view;
		        // Recupero el tipo de fuente actual del Switch y aplico el cambio sobre la fuente
		        //original pero manteniendo el estilo actual (bold, italic...).
				if (swi.getTypeface() != null && swi.getTypeface().getStyle() != Typeface.NORMAL) {
					if (swi.getTypeface().getStyle() == Typeface.BOLD) {
						if (tipoFuente.getFuenteBold() != null) {
							swi.setTypeface(tipoFuente.getFuenteBold(), Typeface.BOLD);
						}
					} else if (swi.getTypeface().getStyle() == Typeface.ITALIC) {
						if (tipoFuente.getFuenteItalic() != null) {
							swi.setTypeface(tipoFuente.getFuenteItalic(), Typeface.ITALIC);
						}
					} else if (swi.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
						if (tipoFuente.getFuenteBoldItalic() != null) {
							swi.setTypeface(tipoFuente.getFuenteBoldItalic(), Typeface.BOLD_ITALIC);
						}
					}
				} else {
					if (tipoFuente.getFuenteRegular() != null) {
						swi.setTypeface(tipoFuente.getFuenteRegular());
					}
				}
			}
		}
	}

	/**
	 * Devuelve el ConjuntoTypeFaces con todos los estilos para una fuente que se
	 * hubiera indicado en la ENUM FuentesPersonalizadas. Si se tuviera en memoria la usa, si no
	 * la carga de los assets
	 * @param context
	 * @param fuente
	 * @return NULL Si no se pudo cargar la fuente, en otro caso
	 * 		devuelve las fuentes cargadas 
	 */
	private static ConjuntoTypeFaces getFont(Context context, FuentesPersonalizadas fuente) {
		if (fuente == null || context == null) {
			Log.d(TAG, "Solicitud de recuperaci\u00f3n de una fuente pero sin definir la fuente o el contexto");
			return null;
		} else {
			// fuentes.get cannot tell a missing key from a stored null. A set that failed to load
			// is therefore loaded again on every call.
			ConjuntoTypeFaces tipoFuente = fuentes.get(fuente);
			if (tipoFuente == null) {
				switch (fuente) {
				case FUENTE_AVANT_GARDE:
					Typeface fuenteRegular = Typeface.createFromAsset(context.getAssets(), FuentesPersonalizadas.FUENTE_AVANT_GARDE.rutaRegular);
					Typeface fuenteBold = Typeface.createFromAsset(context.getAssets(), FuentesPersonalizadas.FUENTE_AVANT_GARDE.rutaBold);
					Typeface fuenteItalic = Typeface.createFromAsset(context.getAssets(), FuentesPersonalizadas.FUENTE_AVANT_GARDE.rutaItalic);
					Typeface fuenteBoldItalic = Typeface.createFromAsset(context.getAssets(), FuentesPersonalizadas.FUENTE_AVANT_GARDE.rutaBoldItalic);
					
					// Solo creo el conjunto si se ha cargado al menos una de las fuentes
					if (fuenteRegular != null || fuenteBold != null || fuenteItalic != null || fuenteBoldItalic != null) {
						tipoFuente = new ConjuntoTypeFaces(fuenteRegular, fuenteBold, fuenteItalic, fuenteBoldItalic);
					}
					break;
				// This is reached for any enum constant without a case above. A new constant needs
				// its own case, otherwise null is returned for it.
				default:
					Log.w(TAG, "No se ha definido la ruta para cargar la fuente de tipo " + fuente.toString());
					break;
				}
				
				// Ahora incluyo la fuente en la colección para no tener que volver a cargarla.
				fuentes.put(fuente, tipoFuente);
			}
			return tipoFuente;
		}
	}
}
