package com.taldedor.android.stwidoctus.visortemas.entidades;

import android.content.Context;
import android.text.TextUtils;

import com.taldedor.android.stwidoctus.visortemas.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tema
{
	private static final String TAG = Tema.class.getSimpleName();
	private static final boolean D = false;

	private final Contenido contenido;
	private final SeccionBibliografia bibliografia;
	private final List<Seccion> seccionesOrdenadas;
	private final Context context;

	public Tema(SeccionBibliografia bibliografia, Contenido contenido, List<Seccion> secciones, Context context)
	{
		this.bibliografia = bibliografia;
		this.contenido = contenido;
		// findSortedChildren removes every section it places from the given list, so the caller's
		// list is changed.
		this.seccionesOrdenadas = findSortedChildren(secciones, null, 0);
		this.context = context;
	}

	/**
	 * Flattens the tree depth-first: each section is followed by its descendants, and siblings are
	 * sorted with compareTo. nivel is the depth, starting at 0 for sections with no parent.
	 * Sections that are not Comparable, or whose parent is never placed, are left out.
	 */
	private static List<Seccion> findSortedChildren(List<Seccion> secciones, Seccion seccionParent, int nivel)
	{
		List<Comparable<Seccion>> seccionesOrdenadas = new ArrayList<>();

		// Buscamos subsecciones de la sección indicada (null para las generales)
		for (Seccion seccion : secciones)
		{
			if (seccion instanceof Comparable<?>)
			{
				if (seccionParent == null && seccion.getParent() == null) // Secciones generales
				{
					if (seccion instanceof SeccionDBParaTema) ((SeccionDBParaTema) seccion).setNivel(nivel);
					seccionesOrdenadas.add((Comparable<Seccion>) seccion);
				}
				else if (seccionParent != null && seccion.getParent() != null && seccion.getParent().equals(seccionParent.getId_seccion())) // Hijos de la seccion indicada
				{
					if (seccion instanceof SeccionDBParaTema) ((SeccionDBParaTema) seccion).setNivel(nivel);
					seccionesOrdenadas.add((Comparable<Seccion>) seccion);
				}
			}
		}

		// Si no hay hijos
		if (seccionesOrdenadas.isEmpty()) return new ArrayList<>();

		// Ordenar
		Collections.sort((List) seccionesOrdenadas);

		// Volver a guardar como secciones en una lista
		List<Seccion> seccionesTemp = new ArrayList<>();
		for (Comparable<Seccion> seccion : seccionesOrdenadas)
		{
			if (seccion instanceof Seccion) seccionesTemp.add((Seccion) seccion);
		}

		// Quitarle a la lista total estos elementos para limpiar de cara a las subsecciones, y que siempre busquemos en menos elementos
		secciones.removeAll(seccionesTemp);

		// Por cada seccion, añadir a nuestra lista final, y buscar sus hijos, ...
		List<Seccion> arraySeccionesFinal = new ArrayList<>();
		for (Seccion seccion : seccionesTemp)
		{
			arraySeccionesFinal.add(seccion);

			List<Seccion> subsecciones = findSortedChildren(secciones, seccion, nivel + 1);
			if (!subsecciones.isEmpty()) arraySeccionesFinal.addAll(subsecciones);

		}

		return arraySeccionesFinal;
	}

	public String getHtmlCompleto()
	{
		final StringBuilder stringBuilder = new StringBuilder();

		return stringBuilder.toString();
	}

	public String getHtmlBody()
	{
		final StringBuilder stringBuilder = new StringBuilder();

		for (Seccion seccion : seccionesOrdenadas)
		{
			if (seccion.getParent() == null && seccion.getOrden() == 0) continue; // Saltar la sección raíz de orden 0

			// Cabecera de la sección
			stringBuilder.append("<h1");
			// Level 0 gets class "titulo_nivel_parent" and deeper levels get their number, e.g.
			// level 2 gives "titulo_nivel_2".
			if(seccion.getNivel() == 0)
				stringBuilder.append(" class=\"titulo_nivel_parent\">");
			else
				stringBuilder.append(" class=\"titulo_nivel_").append(seccion.getNivel()).append("\">");
			// The bibliography's getSeccion() returns null, so its title comes from a string
			// resource instead.
			if(seccion instanceof SeccionBibliografia)
			{
				stringBuilder.append(context.getString(R.string.vt_biblio));
			}
			else
			{
				stringBuilder.append(seccion.getSeccion());
			}
			stringBuilder.append("</h1>");

			// Cuerpo de la sección
			if (!TextUtils.isEmpty(seccion.getContenido_html()))
			{
				stringBuilder.append("<div");
				stringBuilder.append(" class=\"\">");

				stringBuilder.append(seccion.getContenido_html());
				stringBuilder.append("</div>");
			}

		}

		return stringBuilder.toString();
	}
}
