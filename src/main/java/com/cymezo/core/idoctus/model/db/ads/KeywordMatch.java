/*
 * Holds one sponsored keyword and the minimum character count read with it.
 */
package com.cymezo.core.idoctus.model.db.ads;

public class KeywordMatch {
	public String keyword;
	public int len;
}
