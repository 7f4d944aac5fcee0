package com.taldedor.android.stwidoctus.visortemas.enumeraciones;

/**
 * Tipos de deep link del visor de temas. El servidor es el texto que sigue al esquema del contexto
 * (p. ej. "idoctussemi://tabla/12"); lo que queda tras él es el parámetro del enlace (normalmente un ID numérico).
 * <br/>
 * Se recorren en orden de declaración y gana el primero cuyo servidor sea prefijo del enlace, así que ningún servidor
 * puede ser prefijo de otro declarado después.
 */
public enum TIPO_DEEPLINK
{
	/** Contenido todavía no disponible */
	PROXIMO("proximo"),
	/** Imagen: {SCHEME}imagen/IDCONTENIDO */
	IMAGEN("imagen/"),
	/** Patología: {SCHEME}patologia/IDCONTENIDO */
	PATOLOGIA("patologia/"),
	/** Tabla: {SCHEME}tabla/IDCONTENIDO */
	TABLA("tabla/"),
	/** Vídeo en streaming: {SCHEME}videostream/URL */
	VIDEOSTREAM("videostream/"),
	/** Imagen embebida en el HTML: {SCHEME}media/IDMEDIA */
	MEDIA("media/");

	private final String server;

	TIPO_DEEPLINK(String server)
	{
		this.server = server;
	}

	public String getServer()
	{
		return server;
	}
}
