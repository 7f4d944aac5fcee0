/*
 * Builds a bibliography section whose HTML content is produced once, in the constructor, as a
 * bulleted list of the given items. The remaining Seccion methods return fixed values: id -9, no
 * title or parent, order 999 and level 0. compareTo returns 1 for any argument.
 */
package com.taldedor.android.stwidoctus.visortemas.entidades;

import android.text.TextUtils;

import java.util.ArrayList;

public class SeccionBibliografia implements Seccion, Comparable<Seccion>
{
	private static final String TAG = SeccionBibliografia.class.getSimpleName();
	private static final boolean D = false;

	public static final long ID_SECCION_BIBLIOGRAFIA = -9;

	private final long id_contenido;
	private final ArrayList<ItemBibliografia> items;
	private final String contenido_html;

	public boolean isValidURL(String url)
	{
		return (url.startsWith("http://") || url.startsWith("https://"));
	}

	public SeccionBibliografia(long id_contenido, ArrayList<ItemBibliografia> items)
	{
		this.id_contenido = id_contenido;
		this.items = items;

		// A null or empty list leaves contenido_html null rather than producing an empty
		// "<ul></ul>".
		if (this.items != null && !this.items.isEmpty())
		{
			final StringBuilder afterBuilder = new StringBuilder();
			afterBuilder.append("<ul>");
			for (ItemBibliografia item : items)
			{
				afterBuilder.append("<li>");

				String url = item.getUrl();
				if (!TextUtils.isEmpty(url) && isValidURL(url))
				{
					afterBuilder.append("<a href=\"");
					afterBuilder.append(url);
					afterBuilder.append("\">");
				}

				afterBuilder.append(item.getAnchor());

				if (!TextUtils.isEmpty(url) && isValidURL(url))
				{
					afterBuilder.append("</a>");
				}

				afterBuilder.append("</li>");
			}
			afterBuilder.append("</ul>");

			contenido_html = afterBuilder.toString();
		}
		else
			this.contenido_html = null;
	}

	@Override
	public String getContenido_html()
	{
		return contenido_html;
	}

	@Override
	public long getId_contenido()
	{
		return id_contenido;
	}

	@Override
	public String getSeccion()
	{
		return null;
	}

	@Override
	public ArrayList<SeccionDB> getSubsecciones()
	{
		return null;
	}

	@Override
	public boolean isTarget_blank()
	{
		return true;
	}

	@Override
	public boolean isZoomable()
	{
		return false;
	}

	@Override
	public long getId_seccion()
	{
		return ID_SECCION_BIBLIOGRAFIA;
	}

	@Override
	public Long getParent()
	{
		return null;
	}

	@Override
	public int getOrden()
	{
		return 999;
	}

	@Override
	public int getNivel()
	{
		return 0;
	}

	/**
	 * Because it never returns 0 or a negative value, every comparison ranks this section after
	 * the other section.
	 */
	@Override
	public int compareTo(Seccion seccion)
	{
		return 1;
	}
}
