/*
 * Fetches the user's docalerts from the carousel web service and hands any returned records to
 * CopyDocalertsTask, which runs on a background thread pool. doRestDocalertRequestAsync builds the
 * POST parameters from the saved login preferences, or from the user ID alone in the pediatric
 * edition, and sends them through the shared IdoctusRestClient. A failure either flags the client
 * as expired or reports a timeout to analytics. Whatever the outcome, onFinish tells the optional
 * delegate that the work is done, so setDelegate must be called before the request completes for
 * the caller to hear about it.
 */
package com.cymezo.core.idoctus.model.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.CopyDocalertsTask;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

public class RestDocalertSource {
	
	private Context mcontext;
	private IdoctusRestClient irc;
	private AnalyticsTracks analytics;
	private IdoctusWS idoctusWS;
	private IdoctusServiceDelegate delegate;
	private static final String TAG = "RestDocalertSource";
	
	
	public RestDocalertSource(Context context, IdoctusRestClient restClient, IdoctusWS idoctusWS){
		mcontext = context;
		irc = restClient;
		analytics = new AnalyticsTracks(mcontext);
		this.idoctusWS = idoctusWS;
	}
	
	public void setDelegate(IdoctusServiceDelegate delegate){
		this.delegate = delegate;
	}
	
	public void doRestDocalertRequestAsync(){
		String url = idoctusWS.getWsURLCarrousel();
		// Both values come from the private "loginPrefs" store. A missing key yields an empty
		// string, so the request is still sent, with blank credentials.
		SharedPreferences sharedPrefs = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		String username = sharedPrefs.getString("username","");
        String pass = sharedPrefs.getString("password_cypher","");
		RequestParams param = new RequestParams();
		param.put("usermail", username);
		param.put("password", pass);
		//En la edicion pediatrica el usuario se identifica solo por su userID
		if(Utils.isIdoctusPediatrico(mcontext)){
			// A fresh RequestParams replaces the one built above, so the pediatric request carries
			// only uid and never the mail or password.
			param = new RequestParams();
			param.put("uid", SettingsConstants.getUserID(mcontext));
		}
		irc.post(url, param, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				// An empty array starts no copy task. Otherwise the whole array is passed as the
				// task's single varargs argument.
				if(response.length() > 0){
					new CopyDocalertsTask(mcontext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
				}
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				try {
					LogIdoctus.e("DocAlerts", "handleFailureMessage!", throwable);
					// Only HttpResponseException marks the client as expired. Any other error on
					// this path is just logged.
					if (throwable instanceof HttpResponseException){
						irc.isExpired(true);
					}
				} catch (Exception e) {

				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
				// Socket and connect timeouts both send the same analytics event. Other errors
				// arriving through this overload are not reported.
				if(throwable instanceof SocketTimeoutException){ 
					analytics.sendTrazaEvent("/Evento/Timeout/getUpdateMyDocalerts", null);
	    		}else if(throwable instanceof ConnectTimeoutException){
	    			analytics.sendTrazaEvent("/Evento/Timeout/getUpdateMyDocalerts", null);
	    		}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFinish() {
				// The loopj handler calls onFinish after success and failure alike, so the
				// delegate is notified once per request. The call is skipped when no delegate was
				// set.
				if(delegate != null) delegate.didFinishTasks();
			}
		}
		);

	}

}
