/*
 * Builds web-service URLs from the user's country code, read from SettingsConstants through the
 * stored Context. getDominiobyCountryPro turns a code into a domain, with BASE_URL_PRO as the
 * fallback. getUrlWebService then appends the relative path and the version query from
 * getVersionApp.
 */
package com.cymezo.core.idoctus.common;

import android.content.Context;

import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;

public class IdoctusWS{

	private Context context;

	public IdoctusWS(Context context){
		this.context = context;
	}
	
	
	
	/**
	 * Gives the first-generation tracking URL with the version query.
	 */
	public String getUrlTrazas(){
		return getUrlWebService(IdoctusConstants.TRACKING_ANDROID);
	}

	/**
	 * For example, country "co" and path "/x" give COLOMBIA_URL_PRO + "/x?version=166".
	 */
	public String getUrlWebService(String url) {
		String result = getDominiobyCountryPro(SettingsConstants.getCountryUser(context));
		result += url + getVersionApp(false);
		return result;
	}
	
	/**
	 * Same join as getUrlWebService but with no version query.
	 */
	private String getUrlWebServiceNoVersion(String url) {
		String result = getDominiobyCountryPro(SettingsConstants.getCountryUser(context));
		result += url;
		return result;
	}

	public String getWsURLCarrousel(){
		String result = "";
		if (Utils.isIdoctusPediatrico(context) == true){
			result = getUrlWebService(IdoctusConstants.DOCALERTS_CARROUSEL_PEDIATRICO_URL_JSON);
			// Removes the query that getUrlWebService added, leaving the bare paediatric URL.
			result = result.replace("?version=166", "");
		}else{
			result = getUrlWebService(IdoctusConstants.DOCALERTS_CARROUSEL_URL_JSON);
		}


		return result;
	}

	/**
	 * Uses the given country code instead of the stored one, and null falls back to BASE_URL_PRO.
	 */
	public String getUrlWebService(String url, String pais) {
		String result = getDominiobyCountryPro(pais);
		result += url + getVersionApp(false);
		return result;
	}

	public String getBaseUrl(){
		String result = "";
		String pais = SettingsConstants.getCountryUser(context);
		// Needs a non-null country. Here the match is exact and case-sensitive, so "es" goes to
		// getDominiobyCountryPro.
		if (pais.equals(IdoctusConstants.ESPANA_CODE)) {
			result = "http://es.clinicportal.example";
		} else {
			result = getDominiobyCountryPro(pais);
		}
		return result;
	}

	public static final boolean isPro = true;

	/**
	 * Matching ignores case, and any other value, including ES or null, gives BASE_URL_PRO.
	 */
	private String getDominiobyCountryPro(String pais) {
		String result = IdoctusConstants.BASE_URL_PRO;

		if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.MEXICO_CODE))
			result = IdoctusConstants.MEXICO_URL_PRO;
		else if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.COLOMBIA_CODE))
			result = IdoctusConstants.COLOMBIA_URL_PRO;
		else if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.BRASIL_CODE))
			result = IdoctusConstants.BRASIL_URL_PRO;
		else if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.INTERNACIONAL_CODE))
			result = IdoctusConstants.INT_URL_PRO;

		return result;
	}
	

	/**
	 *	Dominio para DVLP	 
	 */
	private String getDominiobyCountryDvlp(String pais) {
		// The branches mirror the PRO version, but all DVLP domains are the same.
		String result = IdoctusConstants.BASE_URL_DVLP;

		if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.MEXICO_CODE))
			result = IdoctusConstants.MEXICO_URL_DVLP;
		else if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.COLOMBIA_CODE))
			result = IdoctusConstants.COLOMBIA_URL_DVLP;
		else if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.BRASIL_CODE))
			result = IdoctusConstants.BRASIL_URL_DVLP;
		else if (pais != null && pais.equalsIgnoreCase(IdoctusConstants.INTERNACIONAL_CODE))
			result = IdoctusConstants.INT_URL_DVLP;

		return result;
	}

	/**
	 * hasName picks "&" for URLs that already have a query and "?" otherwise. Every caller shown
	 * passes false.
	 */
	private String getVersionApp(boolean hasName) {
		String result = "?version=166";
		if (hasName)
			result = "&version=166";
		
		return result;
	}
	
	
	/* ***********************
	 *    NUEVO WS TRAZAS
	 * ***********************/

	public String getUrlTrazas_V2(){
		// Returns the full URL as it is, with no country domain and no version query.
		return IdoctusConstants.TRACKING_ANDROID_V2;
	}
}
