/*
 * Holds the library's shared static configuration: the list of defined contexts, filled by
 * inicializar and read by every lookup below, plus a flag remembering the user's answer about
 * launching iDoctus. inicializar must run first with a non-empty list, because the default context
 * is the first entry. The media link pattern is built lazily from the contexts present on its
 * first call.
 */
package com.taldedor.android.stwidoctus.visortemas.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDConfiguracionAdapter;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_DEEPLINK;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Clase con información de configuración usada para el funcionamiento (accesible desde
 * cualquier Activity de la librería)
 * 
 */
public class VisorTemasConfig {
	
	private static final List<ContextoVisorTemas> CONTEXTOS_DEFINIDOS = new ArrayList<ContextoVisorTemas>();

	private static final boolean D = false;
	private static final String TAG = "VisorTemasConfig";
	
	/**
	 * null means not asked yet; after the user answers, true or false stays for the rest of the
	 * process.
	 */
	public static Boolean hasConfirmedQuiereIrAIdoctus = null;	// Se usa para solicitar confirmación sobre lanzar la app iDoctus

	
	private static Pattern PATRON_MEDIA_EMBEDDED = null;

	public static String getDBPath(Context context) {
		return DBUtils.getInstallationDirectory(context) + "/";
	}
	
	/**
	 * Takes the first defined context, so it throws if the list is empty.
	 */
	public static final ContextoVisorTemas getContextoVisorPorDefecto()  {
		return CONTEXTOS_DEFINIDOS.iterator().next();
	}


	/**
	 * The id is a list position: with three contexts, ids 0 to 2 return that entry, while -1 or 3
	 * return the first.
	 */
	public static ContextoVisorTemas getContextoPorId(int id) {
		if (id >= 0 && id < CONTEXTOS_DEFINIDOS.size()) {
			return CONTEXTOS_DEFINIDOS.get(id);
		} else {
			return getContextoVisorPorDefecto();
		}
	}
	
	public static List<ContextoVisorTemas> getContextosDefinidos() {
		return CONTEXTOS_DEFINIDOS;
	}

	public static void inicializar(Context context, List<? extends ContextoVisorTemas> contextos) {
		CONTEXTOS_DEFINIDOS.clear();
		CONTEXTOS_DEFINIDOS.addAll(contextos);
		
		for (ContextoVisorTemas contextoDb : CONTEXTOS_DEFINIDOS) {
			BDConfiguracionAdapter dbContenidosHelper = new BDConfiguracionAdapter(context, contextoDb);
			// Only a database that initialises is opened, and it is closed again once its CSS has
			// been read.
			if (dbContenidosHelper.inicializar() == true) {
				dbContenidosHelper.open();
				// Leo el CSS para los contenidos. Si está vacío no se modifica
				String customCSS = dbContenidosHelper.retrieveCSS();
				// An empty or null CSS keeps whatever CSS the context already had.
				if (!TextUtils.isEmpty(customCSS)) {
					Constantes.setCustomCSS(contextoDb, customCSS);
				}
				dbContenidosHelper.close();
			} else {
				Log.w(TAG, "Atención, error en la inicialización de la base de datos para el contexto " + contextoDb.name());
			}
		}
	}

	
	public static final Pattern getPatronMediaEmbedded() {
		if (PATRON_MEDIA_EMBEDDED == null) {
			StringBuilder sbPatron = new StringBuilder("^.*((");
			boolean firstDeepLink = true;
			Set<String> deepLinksMinusculas = new HashSet<String>();
			// Se construye el patrón con todos los esquemas de deep link distintos
			for (ContextoVisorTemas contextoDb : CONTEXTOS_DEFINIDOS) {
				// Schemes are deduplicated ignoring case; the first spelling seen is the one
				// added.
				if (deepLinksMinusculas.add(contextoDb.getDeepLinkScheme().toLowerCase())) {
					if (firstDeepLink) {
						firstDeepLink = false;
					} else {
						sbPatron.append("|");
					}
					sbPatron.append(contextoDb.getDeepLinkScheme());
				}
			}
			sbPatron.append(")").append(TIPO_DEEPLINK.MEDIA.getServer()).append("(\\d+)).*$");

			// DOTALL lets the leading and trailing .* cross line breaks in multi-line HTML.
			PATRON_MEDIA_EMBEDDED = Pattern.compile(sbPatron.toString(), Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
		}		
		return PATRON_MEDIA_EMBEDDED;
	}

	/**
	 * The base context is checked first, then the list in order, ignoring case; null means no
	 * scheme matched.
	 */
	public static final ContextoVisorTemas findContextoPorSchemeDeepLink(ContextoVisorTemas contextoBase, String deeplinkScheme) {
		if (contextoBase != null && contextoBase.getDeepLinkScheme().equalsIgnoreCase(deeplinkScheme)) {
			return contextoBase;
		} else {
			for (ContextoVisorTemas contextoDb : CONTEXTOS_DEFINIDOS) {
				if (contextoDb.getDeepLinkScheme().equalsIgnoreCase(deeplinkScheme)) {
					return contextoDb;
				}
			}
		}
		return null;
	}

}
