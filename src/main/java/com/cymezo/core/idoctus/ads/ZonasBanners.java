/*
 * Holds the zone path strings that name pages and areas of the app, grouped into pages, tools,
 * multimedia and other zones; the class holds only constants.
 */
package com.cymezo.core.idoctus.ads;

public class ZonasBanners {

	//PAGINAS
	public static final String HOME = "/Home";
	/**
	 * Several names here match constants in TrazasCte but their values differ. For example,
	 * FICHA_MED is /Ficha/Medicamento here and /Medicamentos/Ficha in TrazasCte.
	 */
	public static final String FAVORITOS = "/Favoritos";
	public static final String DOCALERT = "/FichaAlertaView";
	public static final String DOCALERT_LISTADO = "/Docalerts/Listado";
	public static final String RETO_LISTADO = "/RetoDeLaSemana/Listado";
	public static final String BUSCADOR = "/Buscador";
	public static final String FICHA_MED = "/Ficha/Medicamento";
	public static final String NOTAS = "/Notas";
	public static final String FICHA_PA = "/Ficha/PrincipioActivo";
	public static final String CONFIGURACION = "/Configuracion";
	public static final String INTERACCIONES = "/Interacciones";
	public static final String PRESENTACIONES_MEDICAMENTO = "/Presentaciones/Medicamento";
	public static final String PRESENTACIONES_PA = "/Presentaciones/PrincipioActivo";
	public static final String PRESENTACIONES_COMBINACION = "/Presentaciones/Combinacion";
	public static final String SPONSOR = "/Sponsor";
	public static final String RETO = "/RetoDeLaSemana";
	public static final String INDICE_MED = "/IndiceMedicamentos";
	public static final String PAT_LISTADO = "/Patologias/Listado";
	public static final String PAT_FICHA = "/Patologias/Ficha";
	public static final String PAT_CATEGORIA = "/Patologias/Categoria";
	public static final String GTAM_HOME = "/Gtam/Home";
	public static final String KNOWLEDGE_CENTERS_LISTADO = "/KnowledgeCenters/Listado";
	public static final String AAOS_CATEGORIAS = "/AAOS/Categorias";
	public static final String AAOS_CONTENIDOS = "/AAOS/Contenidos";	
	/**
	 * VACUNAS_HOME and the tool constant VACUNAS are distinct paths, one under /Vacunas and one
	 * under /Herramientas.
	 */
	public static final String VACUNAS_HOME = "/Vacunas/Home";

	public static final String HERR_LISTADO = "/Herramientas/ListadoHerramientas";
	/**
	 * Unlike every other constant in this class, HERR_HTML ends with a slash, and it is exactly
	 * the prefix shared by the tool zones around it.
	 */
	public static final String HERR_HTML = "/Herramientas/";	
	public static final String CORTICOIDES = "/Herramientas/Corticoides";	
	public static final String ANTICOAGULANTES = "/Herramientas/Anticoagulantes";
	public static final String MORFICOS = "/Herramientas/Morficos";
	public static final String DOSISPED = "/Herramientas/DosisPediatrica";	
	public static final String VACUNAS = "/Herramientas/Vacunas";
	
	/**
	 * Multimedia zones share the /Multimedia/ prefix and differ only in the last segment.
	 */
	public static final String MM_LISTADO_MEDIAS = "/Multimedia/ListadoMedias";
	public static final String MM_LISTADO_ESPECIALIDAD = "/Multimedia/ListadoEspecialidades";
	public static final String MM_VER_MEDIA = "/Multimedia/VerMedia";
	
	//OTRAS zonas
	public static final String OTROS_ACCESOS = "/OtrosAccesos";
	public static final String CARROUSEL = "/Carrousel";
}
