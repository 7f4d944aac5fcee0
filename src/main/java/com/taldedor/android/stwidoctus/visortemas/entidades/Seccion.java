package com.taldedor.android.stwidoctus.visortemas.entidades;

import java.util.ArrayList;

/**
 * Sección de un tema. Puede venir de la tabla semi_secciones (SeccionDB, SeccionDBParaTema) o construirse
 * aparte (SeccionBibliografia, SeccionTemaCompleto).
 */
public interface Seccion
{
	/** HTML del cuerpo de la sección, puede ser null */
	String getContenido_html();

	/** ID del contenido (tema) al que pertenece la sección */
	long getId_contenido();

	/** Título de la sección */
	String getSeccion();

	/** Subsecciones cargadas, null si no se cargaron o no tiene */
	ArrayList<SeccionDB> getSubsecciones();

	/** Si la sección se abre en una pantalla propia en lugar de desplegarse en el índice */
	boolean isTarget_blank();

	/** Si el contenido de la sección admite zoom */
	boolean isZoomable();

	long getId_seccion();

	/** ID de la sección padre, null para las secciones generales */
	Long getParent();

	int getOrden();

	/** Profundidad de la sección en el árbol del tema, 0 para las generales */
	int getNivel();
}
