package com.cymezo.core.idoctus.ads;

import android.content.Context;

import com.cymezo.core.idoctus.model.db.ads.KeywordMatch;
import com.cymezo.core.idoctus.model.db.ads.SearchBannerDataSource;

/**
 * Servicio para la gestion de búsqueda de banners
 */
public class SearchBannerService {

	// Lista de BD de keywords 
    private KeywordMatch[] keywordsSponsorizadas;
	
    
    public SearchBannerService(Context context) {
		SearchBannerDataSource ds = new SearchBannerDataSource(context);
		this.keywordsSponsorizadas = ds.getAllKeywords();
    }
    
	/**
	 * Dado un term devuelve la primera keyword sponsorizada que empieza por él,
	 * si el term alcanza la longitud mínima de esa keyword; en caso contrario null
	 * @param term
	 * @return la keyword sponsorizada completa o null
	 */
	public String checkSearchString(String term) {
		
		String output = null;
		
		for (KeywordMatch keyword : keywordsSponsorizadas) {
			if (keyword.keyword.toLowerCase().startsWith(term.toLowerCase())) {
				if (term.length() >= keyword.len) {
					output = keyword.keyword;
					break;
				}
			}
		}
		
	    return output;
	}
	
}
