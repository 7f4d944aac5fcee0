/*
 * Loads every palabras_esponsorizadas row into KeywordMatch objects, mapping palabra to keyword
 * and minimo_caracteres to len. getAllKeywords opens the database itself before the query and
 * closes it afterwards.
 */
package com.cymezo.core.idoctus.model.db.ads;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;

import java.util.ArrayList;
import java.util.List;

public class SearchBannerDataSource extends IdoctusDataSource {
	public SearchBannerDataSource(Context context) {
		super(context);
	}

	private KeywordMatch cursorToKeywordMatch(Cursor cursor) {
		KeywordMatch keywordMatch = new KeywordMatch();
		keywordMatch.keyword = cursor.getString(cursor.getColumnIndex("palabra"));
		keywordMatch.len = cursor.getInt(cursor.getColumnIndex("minimo_caracteres"));
		return keywordMatch;
	}

	/**
	 * Returns an empty array when the database version is below 219000 or when any exception
	 * occurs. It never returns null.
	 */
	public KeywordMatch[] getAllKeywords() {
		List<KeywordMatch> keywords = new ArrayList<>();
		// Older databases have no sponsored keywords table
		if(VersionManager.getVersionDB(0, context)<219000)
			return keywords.toArray(new KeywordMatch[0]);

		try {
			open();
			// Ascending peso puts the lowest-weight keywords first in the returned array.
			Cursor cursor = database.rawQuery("SELECT * FROM  palabras_esponsorizadas order by peso asc", null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				KeywordMatch keywordMatch = cursorToKeywordMatch(cursor);
				keywords.add(keywordMatch);
				cursor.moveToNext();
			}
			cursor.close();
			close();
		} catch (Exception e) {
			return new KeywordMatch[0];
		}
		return keywords.toArray(new KeywordMatch[0]);
	}
}
