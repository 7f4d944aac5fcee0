package com.taldedor.android.stwidoctus.visortemas.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taldedor.android.stwidoctus.visortemas.activities.ActivityBuscador;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityTablas;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityTemas;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

/**
 * Clase para el lanzamiento de las Activities principales.
 *
 */
public class NavigatorVisorTemas {

	/**
	 * Builds navigation Intents from the stored Android context. Every show method sends the DB
	 * context as an int extra and starts the Activity at once.
	 */
	private final Context context;
	private ContextoVisorTemas contextoDB;
	/**
	 * Null means no title was set. In that case the "vt_id_titulo_action_bar" extra is left out
	 * rather than sent with a placeholder value.
	 */
	private Integer tituloActionBar = null;

	private static final boolean D = false;
	private static final String TAG = "NavigatorVisorTemas";
	
	public NavigatorVisorTemas(Context context) {
		super();
		this.context = context;
	}
	
	
	public NavigatorVisorTemas setContextoDB(ContextoVisorTemas contextoDB) {
		this.contextoDB = contextoDB;
		return this;
	}

	public NavigatorVisorTemas setTituloActionBar(int tituloActionBar) {
		this.tituloActionBar = tituloActionBar;
		return this;
	}
	
	/**
	 * Resolved on every call, not cached. A later setContextoDB therefore takes effect. Without
	 * one, this depends on VisorTemasConfig having been initialised with a non-empty list.
	 */
	private ContextoVisorTemas getContextoDBDefinido() {
		if (this.contextoDB == null) {
			// Si no se ha definido el contexto DB, se usa el por defecto
			return VisorTemasConfig.getContextoVisorPorDefecto();
		} else {
			return this.contextoDB;
		}
	}
	
	/**
	 * Muestra la pantalla principal del contexto; si no tiene una definida o no se puede resolver,
	 * se muestra el Buscador de la biblioteca.
	 */
	public void showHome() {
        Intent intent = null;
		// The home action comes from the context. An empty or null action means the Buscador is
		// used.
		String homeIntentAction = getContextoDBDefinido().getIntentHome();
		if (TextUtils.isEmpty(homeIntentAction)) {
			// Por defecto se utiliza el Buscador de la biblioteca como pantalla principal
			intent = new Intent(context, ActivityBuscador.class);
		} else {
			intent = new Intent();
			intent.setAction(homeIntentAction);
			// resolveActivity returns null when nothing installed handles the action. Falling back
			// here keeps startActivity from throwing ActivityNotFoundException.
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				// Por defecto se utiliza el Buscador de la biblioteca como pantalla principal
				intent = new Intent(context, ActivityBuscador.class);
			}
		}
		Bundle bundle = new Bundle();
		// Only the ordinal travels in the extras. The receiving side has to turn this int back
		// into a context using the same ordering.
		bundle.putInt("vt_contextoDB", getContextoDBDefinido().ordinal());
		if (tituloActionBar != null) {
			bundle.putInt("vt_id_titulo_action_bar", tituloActionBar);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Abre el Buscador de la biblioteca.
	 */
	public void showBuscadorGlobal() {
        Intent intent = new Intent(context, ActivityBuscador.class);
		Bundle bundle = new Bundle();
		bundle.putInt("vt_contextoDB", getContextoDBDefinido().ordinal());
		if (tituloActionBar != null) {
			bundle.putInt("vt_id_titulo_action_bar", tituloActionBar);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Muestra en el Buscador la lista de contenidos del tipo indicado.
	 */
	public void showListaDeContenidosDeTipo(TIPO_CONTENIDO tipoContenido) {
        Intent intent = new Intent(context, ActivityBuscador.class);
		Bundle bundle = new Bundle();
		bundle.putInt("vt_contextoDB", getContextoDBDefinido().ordinal());
		// tipoContenido must not be null, because getId() is called on it directly.
		bundle.putInt("vt_tipoContenidoId", tipoContenido.getId());
		if (tituloActionBar != null) {
			bundle.putInt("vt_id_titulo_action_bar", tituloActionBar);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Muestra la lista de contenidos asociados al área de conocimiento indicada.
	 */
	public void showListaContenidosPorAreadeConocimiento(long idContenidoAreasConocimiento) {
		Intent intent = new Intent(context, ActivityBuscador.class);
		Bundle bundle = new Bundle();
		bundle.putInt("vt_contextoDB", getContextoDBDefinido().ordinal());
		// Stored with putLong, so the receiver must read it as a long. Reading it as an int finds
		// nothing under this key.
		bundle.putLong("vt_id_area_conocimiento_show", idContenidoAreasConocimiento);
		if (tituloActionBar != null) {
			bundle.putInt("vt_id_titulo_action_bar", tituloActionBar);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Muestra la lista de contenidos asociados al índice de navegación indicado.
	 */
	public void showListaContenidosPorIndiceNavegacion(long idIndiceNavegacion) {
		Intent intent = new Intent(context, ActivityBuscador.class);
		Bundle bundle = new Bundle();
		bundle.putInt("vt_contextoDB", getContextoDBDefinido().ordinal());
		bundle.putLong("vt_id_indice_navegacion_show", idIndiceNavegacion);
		if (tituloActionBar != null) {
			bundle.putInt("vt_id_titulo_action_bar", tituloActionBar);
		}
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Lanza la ActivityTemas presentando el contenido indicado.
	 * @param tipoContenido
	 * @param contenidoId
	 */
	public void showContenido(TIPO_CONTENIDO tipoContenido, long contenidoId) {
		Bundle bundle = new Bundle();
		bundle.putLong("vt_contenidoId", contenidoId);
		bundle.putInt("vt_tipoContenidoId", tipoContenido.getId());
		bundle.putInt("vt_contextoDB", getContextoDBDefinido().ordinal());
		if (tituloActionBar != null) {
			bundle.putInt("vt_id_titulo_action_bar", tituloActionBar);
		}
        Intent intent = new Intent(context, ActivityTemas.class);
        intent.putExtras(bundle);
        context.startActivity(intent);		
	}

	/**
	 * Lanza la ActivityTablas presentando la tabla indicada. Si se ha seleccionado la búsqueda contextual,
	 * se podrá navegar dentro de las tablas del contenido presentado.
	 * @param idTabla
	 * @param tipoContenidoShowing El tipo de contenido seleccionado desde el que se ha pulsado el enlace en la tabla.
	 * En caso de que sea una búsqueda no contextual, se enviará 'null'.
	 * @param contenidoIdShowing El id del contenido seleccionado desde el que se ha pulsado el enlace en la tabla. 
	 * También se presentará como origen de la búsqueda contextual de tablas.
	 * En caso de que sea una búsqueda no contextual, se enviará 'null'.
	 * @param seccionIdShowing El id de la sección seleccionada, situada debajo del 'contenidoIdShowing'.
	 */
	public void showTabla(long idTabla, Integer tipoContenidoShowing, Long contenidoIdShowing, Long seccionIdShowing) {
		Bundle bundle = new Bundle();
		// The table id goes under the same "vt_contenidoId" key that showContenido uses for a
		// content id. The originating content goes separately under "vt_contenidoIdOrigen".
		bundle.putLong("vt_contenidoId", idTabla);
		bundle.putInt("vt_contextoDB", getContextoDBDefinido().ordinal());
		// Null arguments leave their keys out entirely. A non-contextual table search is told
		// apart by those keys being absent, not by a sentinel value.
		if (tipoContenidoShowing != null) {
			bundle.putInt("vt_tipoContenidoId", tipoContenidoShowing);
		}
		if (contenidoIdShowing != null) {
			bundle.putLong("vt_contenidoIdOrigen", contenidoIdShowing);
		}
		if (seccionIdShowing != null) {
			bundle.putLong("vt_seccionIdOrigen", seccionIdShowing);
		}
		if (tituloActionBar != null) {
			bundle.putInt("vt_id_titulo_action_bar", tituloActionBar);
		}
        Intent intent = new Intent(context, ActivityTablas.class);
        intent.putExtras(bundle);
		context.startActivity(intent);
	}

}
