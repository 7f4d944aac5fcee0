package com.taldedor.android.stwidoctus.visortemas.entidades;

/**
 * Referencia bibliográfica de un tema: texto (anchor) y url opcional.
 */
public class ItemBibliografia
{
	private final String anchor;
	private final String url;

	public ItemBibliografia(String anchor, String url)
	{
		this.anchor = anchor;
		this.url = url;
	}

	public String getAnchor()
	{
		return anchor;
	}

	public String getUrl()
	{
		return url;
	}
}
