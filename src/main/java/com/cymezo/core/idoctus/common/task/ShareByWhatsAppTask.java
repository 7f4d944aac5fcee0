/*
 * Asks the backend to share one alert with a phone number by WhatsApp, and shows a toast when the
 * reply says it worked. The constructor sets up the shared REST client and the URL builder.
 * doInBackground then posts the user id, alert id and number with a response handler that sets the
 * compartido flag, and onPostExecute reads that flag. The flag is the only state the handler and
 * onPostExecute share. Any path that does not end in a successful reply with result 1 leaves it
 * false, so nothing is shown.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ShareByWhatsAppTask extends AsyncTask<Void, Void, Void> {
	
	protected static final String TAG = ShareByWhatsAppTask.class.getSimpleName();
	protected NavigationCore navigation; 
	private Context mcontext;
	private IdoctusServiceDelegate delegate;
	
	private IdoctusRestClient irc;
	private IdoctusWS idoctusWS;
	
	private String uid;
	private int docalertId;
	private String phoneNumber;
	/**
	 * Starts false and is written only by the success handler. Failures, timeouts and parse errors
	 * all leave it false.
	 */
	private boolean compartido;

	public ShareByWhatsAppTask(Context context, String uid, int docalertId, String phoneNumber) {
		this.mcontext = context;
		navigation = new NavigationCore(mcontext);
		irc = IdoctusRestClient.getInstance();
		irc.initClient(mcontext);
		idoctusWS = new IdoctusWS(this.mcontext);
		this.uid = uid;
		this.docalertId = docalertId;
		this.phoneNumber = phoneNumber;
	}
	
	public void setServiceDelegate(IdoctusServiceDelegate delegate) {
		this.delegate = delegate; 
	}

	
	@Override
	protected Void doInBackground(Void... voids) {
		try {
			RequestParams params = new RequestParams();
			params.put("user_id", uid);
			params.put("docalert_id", docalertId);
			params.put("phone_number", phoneNumber);
			
			// getUrlWebService builds the full address from this relative path, so only the path
			// is fixed here.
			String urlWebService = idoctusWS.getUrlWebService("/services/rest/docalerts/compartirWhatssap.json");
			irc.post(urlWebService, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Only an integer result of exactly 1 counts as shared. For example,
						// {"result":0} gives false, and a reply with no "result" key throws inside
						// the try, so the flag keeps its earlier value.
						compartido = response.getInt("result") == 1;
					} catch (Exception e) {
						LogIdoctus.e(TAG, "[NullPointerException]");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// This overload and the string overload below only log. Neither touches
					// compartido, so a failed share ends silently with no toast.
					super.onFailure(statusCode, headers, throwable, errorResponse);
					LogIdoctus.d(TAG, "onFailure");
				}
				
				@Override 
				public void onFailure(int statusCode, Header[] headers,	String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					LogIdoctus.d(TAG, "onFailure");
				}
			}, 5000);
			
		} catch (Exception e) {
			// Catches errors thrown while building or posting the request. The task then returns
			// normally, and onPostExecute shows nothing because the flag is still false.
			LogIdoctus.e(TAG, "[doInBackground] Error");
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void voids) {
		// AsyncTask calls onPostExecute on the UI thread, which is where the toast has to be
		// created. The post ran on the synchronous client, so the reply has already been read.
		if (compartido)
			Toast.makeText(mcontext, "Se ha compartido la alerta por Whats App", Toast.LENGTH_SHORT).show();
	}
	
}
