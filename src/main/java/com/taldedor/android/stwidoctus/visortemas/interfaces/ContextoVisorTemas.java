package com.taldedor.android.stwidoctus.visortemas.interfaces;

/**
 * Contexto (biblioteca de temas) con el que trabaja el visor: su base de datos, su tema visual, su hoja de estilos,
 * su pantalla de inicio y su esquema de deep links. La implementan enums de la aplicación (VT_CONTEXTOS), por eso
 * incluye name() y ordinal().
 */
public interface ContextoVisorTemas
{
	/** Nombre del fichero de la base de datos */
	String getDbName();

	/** Versión de la base de datos empaquetada en assets; null o vacío si no hay copia empaquetada */
	String getVersionPackedDB();

	/** Versión de esquema de la base de datos */
	int getDbVersion();

	/** Estilo (R.style) a aplicar a las pantallas del visor, o -1 para el tema por defecto */
	int getIdTema();

	/** Fichero CSS propio del contexto en visortemas/html/, o null para el CSS por defecto */
	String getEstilo_css();

	/** Acción del Intent que abre la pantalla de inicio del módulo */
	String getIntentHome();

	/** Esquema de los deep links del contexto, p. ej. "idoctussemi://" */
	String getDeepLinkScheme();

	/** Literal (R.string) con el texto de ayuda del buscador, o null */
	Integer getHintBuscador();

	/** Literal (R.string) con el título de la action bar de los temas, o null */
	Integer getIdTituloActionBarTema();

	/** Nombre de la constante (lo da el enum que implementa la interface) */
	String name();

	/** Ordinal de la constante (lo da el enum que implementa la interface) */
	int ordinal();
}
