/*
 * Sends bookmark and unbookmark requests for favourites through the shared IdoctusRestClient, with
 * the caller supplying both the URL and the parameters. doRestBookmarkFavoritos is
 * fire-and-forget: each success overload and the string failure only write a debug log, and
 * nothing is passed back to the caller. Timeouts that arrive through the JSON-object failure
 * callback are reported to analytics, under a path chosen from the URL.
 */
package com.cymezo.core.idoctus.model.rest;

import android.content.Context;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestFavoritosSource {

	
	private IdoctusRestClient irc;
	private Context mcontext;
	private AnalyticsTracks analytics; 
	protected static final String TAG = "FavoritosSource";
	
	public RestFavoritosSource(Context context, IdoctusRestClient restClient) {

		mcontext = context;
		irc = restClient;
		analytics = new AnalyticsTracks(mcontext);
		
	}
	
		
	/**
	 * url is final because the anonymous handler reads it later to pick the analytics path.
	 */
	public void doRestBookmarkFavoritos(final String url, RequestParams params){
	
		
		irc.post(url, params, 
		new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogIdoctus.d("doRestBookmarkFavoritos","onSuccess");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				LogIdoctus.d("doRestBookmarkFavoritos","onSuccess");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				LogIdoctus.d("doRestBookmarkFavoritos","onSuccess");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				LogIdoctus.d("doRestBookmarkFavoritos","onFailure");
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
				// The path defaults to bookmark and switches only when the URL contains
				// "unbookmark". For example, a URL ending in "/unbookmark.json" gives
				// "/Evento/Timeout/unbookmark", while one ending in "/bookmark.json" keeps
				// "/Evento/Timeout/bookmark".
				String destino = "/bookmark";
	    		
	    		if(url.contains("unbookmark")){
	    			destino = "/unbookmark";
	    		}
				if(throwable instanceof SocketTimeoutException){ 
					analytics.sendTrazaEvent("/Evento/Timeout" + destino, null);
	    		}else if(throwable instanceof ConnectTimeoutException){
	    			analytics.sendTrazaEvent("/Evento/Timeout" + destino, null);
	    		}
			}
			
		},5000);
		
	}
	
	
}
