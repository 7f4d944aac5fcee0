package com.taldedor.android.stwidoctus.visortemas.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDMediaAdapter;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_DEEPLINK;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Clase para almacenar herramientas de carácter general.
 *
 */
public class Herramientas {
	private static final String TAG = Herramientas.class.getSimpleName();
	private static final boolean D = false;
    
    /**
     * Comprueba si la app está instalada.
     * @param ctx Contexto
     * @param nombrePaquete packageName de la aplicación
     * @return true si la app está instalada, false en otro caso
     */
    public static boolean isAppInstalada(Context ctx, String nombrePaquete) {
        PackageManager pm = ctx.getPackageManager();
        boolean appInstalledOrNot;
        try {
            pm.getPackageInfo(nombrePaquete,PackageManager.GET_ACTIVITIES);
            appInstalledOrNot = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalledOrNot = false;
        }
        return appInstalledOrNot ;
    }
    
    /**
     * Busca en un HTML, secciones y tablas, para reemplazar las imágenes
     * embebidas en el código por imágenes en base64.
     * @param html html que tiene los img embebidos y tiene que dejar todo embebido.
     * @return El mismo html pero ya con todas las imágenes embebidas en base64
     */
    public final static String reemplazarImagenesPorBase64(String html, Context ctx, ContextoVisorTemas ctxBD) {
    	// Añado las imágenes en base64.
		Matcher matcherMediaEmbebido = VisorTemasConfig.getPatronMediaEmbedded().matcher(html);
		// matches() requires the whole html to match the pattern, not just contain it. Group 2
		// must be the scheme and group 3 the image id.
		if (matcherMediaEmbebido.matches() && matcherMediaEmbebido.groupCount() >= 3) {
			// formato del img con recursos embebidos:
			// {SCHEME_DEEPLINK}://media/IDIMAGEN
			String idImg = matcherMediaEmbebido.group(3);
			String schemeDeepLink = matcherMediaEmbebido.group(2);
			// Busco el contexto que corresponde al scheme; si no hay, uso el recibido.
			ContextoVisorTemas ctxScheme = VisorTemasConfig.findContextoPorSchemeDeepLink(ctxBD, schemeDeepLink);
			ContextoVisorTemas ctxMedia = ctxScheme == null ? ctxBD : ctxScheme;

			// parseLong throws NumberFormatException if group 3 is not a decimal long.
			Long idLongImg = Long.parseLong(idImg);
			BDMediaAdapter bdMedia = new BDMediaAdapter(ctx, ctxMedia);
			bdMedia.open();
			String base64 = bdMedia.findBase64Img(idLongImg); 
			bdMedia.close();
			// An empty result ends the whole pass, so later images are also left as references.
			if (TextUtils.isEmpty(base64)) {
				// Sin imagen en base64 se devuelve el html tal cual.
				return html;
			} else {
				// Ahora sustituyo el {SCHEME_DEEPLINK}://media/IDIMAGEN por el base64.
				html = html.replace(schemeDeepLink + TIPO_DEEPLINK.MEDIA.getServer() + idImg, "data:image/png;base64,"
						+ base64);
			}
			
			// Si quedan más imágenes embebidas, se reemplaza la siguiente
			if (VisorTemasConfig.getPatronMediaEmbedded().matcher(html).matches()) {
				// Each call handles one image id, so the recursion depth equals the number of
				// distinct images.
				html = reemplazarImagenesPorBase64(html, ctx, ctxBD);
			}
		}
		
		return html;
    }

    /**
     * Convierte una query (como tal de un uri, move?a=1&b=12) y la parte en un Map donde la clave es
     * el nombre de cada parámetro y el valor es el valor definido para ese parámetro.
     * Ejemplo: Si query es "param1=1&param2=2&param3=pp", entonces devuelve un Map que almacena en 
     * cada campo:
     * 1) param1=1
     * 2) param2=2
     * 3) param3=pp
     * @param query
     * @return null si el parámetro es nulo, en otro caso la colección de parámetros organizados en clave=valor
     */
    public static Map<String, String> getQueryMap(String query) {
    	if (query == null) {
    		return null;
    	} else {
	    	Map<String, String> map = new HashMap<String, String>();
	        // Example: "a=1&b&c=x=y&a=2" gives {a=2, b="", c=x}. A missing value becomes empty,
	        // text after a second '=' is dropped and a repeated key keeps its last value. Nothing
	        // is URL-decoded. An empty query gives one entry with an empty key and value.
	        String[] params = query.split("&");
	        for (String param : params) {
	            String name = param.split("=")[0];
	            String value = "";
	            try {
	            	value = param.split("=")[1];
	            } catch (Exception e) {
	            	// Si fallase, dejamos el parámetro vacío.
	            }
	            map.put(name, value);
	        }
	        return map;
    	}
    }
    
    /**
     * Construye la query (clave=valor separados por &) a partir de un Map de parámetros.
     * @param params
     * @return null si el parámetro es nulo, en otro caso la query
     */
    public static String getQueryString(Map<String, String> params) {
    	if (params == null) {
    		return null;
    	} else {
	        final StringBuilder result = new StringBuilder();
	        // HashMap iteration order applies, so parameters need not come out in the order they
	        // went in. Keys and values are not encoded, and a null value is written as "null".
	        for(Map.Entry<String, String> entry : params.entrySet()) {
	            if(result.length() > 0) result.append('&');
	            result.append(entry.getKey());
	            result.append('=');
	            result.append(entry.getValue());
	        }
	        return result.toString();
    	}
    }
	    
	/**
	 * Devuelve un código html con:
	 * 1) la etiqueta html abierta.
	 * 2) la etiqueta head (la abre y la cierra)
	 * 3) la etiqueta meta charset
	 * 4) la etiqueta meta con el viewport configurado
	 * 5) la etiqueta link para cargar la hoja de estilo, o el css personalizado en línea
	 * 6) Incluye las librerías jquery y jquery-stickyheader en caso de que se indique
	 * 		que se muestre la cabecera sticky.
	 * 7) Incluye el js con los algoritmos solo en el caso de que se indique.
	 * 8) la etiqueta body abierta.
	 * @param ctx Contexto
	 * @param ctxDatabase Contexto del que se obtiene la hoja de estilo a usar.
	 * @param userScalable true si el usuario puede hacer zoom.
	 * @param isSticky true si soporta la cabecera sticky y hace falta jquery-stickyheader.
	 * @param isAlgorithm true si tiene algo que ver con algoritmos (se carga algoritmos.js en ese caso)
	 * @return String con las cabeceras html.
	 */
	public final static String constructCabeceraHtml(Context ctx, ContextoVisorTemas ctxDatabase, boolean userScalable, boolean isSticky, boolean isAlgorithm) {
		StringBuilder sbHtml = new StringBuilder();
		sbHtml.append("<html><head><meta charset=\"UTF-8\">");
		sbHtml.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=");
		if (userScalable) {
			sbHtml.append("yes\">");
		} else {
			sbHtml.append("no\">");
		}
		// Inserto el css personalizado o, si no hay, la hoja de estilo de la app
		if (TextUtils.isEmpty(Constantes.getCustomCSS(ctxDatabase))) {
			sbHtml.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
			if (TextUtils.isEmpty(ctxDatabase.getEstilo_css())) {
				sbHtml.append("idoctusStyle.css");
			} else {
				sbHtml.append(ctxDatabase.getEstilo_css());
			}
			sbHtml.append("\">");
		} else {
			sbHtml.append("<style>");
			sbHtml.append(Constantes.getCustomCSS(ctxDatabase));
			sbHtml.append("</style>");
		}
		
		// Librerías js que se cargan en el head.
		if (isAlgorithm || isSticky) {
			// Cargo la librería jquery
			sbHtml.append("<script src=\"jquery-3.4.1.min.js\"></script>");
			if (isSticky) {
				sbHtml.append("<script src=\"jquery.stickyheader.js\"></script>");
			}
			if (isAlgorithm) {
				sbHtml.append("<script src=\"algoritmos.js\"></script>");
			}
		}
		
		sbHtml.append("</head><body>");
			
		// The full header is logged at info level on every call.
		Log.i(TAG, sbHtml.toString());
		return sbHtml.toString();
	}
}
