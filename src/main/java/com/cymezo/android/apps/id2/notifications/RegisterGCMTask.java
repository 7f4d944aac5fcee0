/*
 * Sends the device's push token to the backend and saves it with the current app version code once
 * the server answers with success. doInBackground starts the POST, and the outcome arrives through
 * the REST client's JSON response handler. That handler reads the regid field set just before the
 * post. Timeouts are reported as an analytics event, and other failures only go through the
 * handler's default handling.
 */
package com.cymezo.android.apps.id2.notifications;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class RegisterGCMTask extends AsyncTask<String, Void, String> {

	protected static final String TAG = RegisterGCMTask.class.getSimpleName();
	
	/**
	 * Set in sendRegistrationIdToBackend and read later in onSuccess, so one task instance should
	 * carry one token.
	 */
	private String regid;
	private Context context;
	private IdoctusRestClient irc;
	private IdoctusWS idoctusWS;
	private AnalyticsTracks analytics;
	private static final String SENDER_ID = "YOUR_SENDER_ID";
	
	 /**
	  * Initialises the shared REST client with this context before any request is made.
	  */
	 public RegisterGCMTask(Context context) {
		 this.context = context;
		 this.irc = IdoctusRestClient.getInstance();
		 irc.initClient(this.context);
		 this.idoctusWS = new IdoctusWS(this.context);
		 this.analytics = new AnalyticsTracks(context);
	 } 
	
	@Override
	protected String doInBackground(String... token) {
		// Only the first argument is used; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		sendRegistrationIdToBackend(token[0]);
		
		// The result is not used; onPostExecute ignores it.
		return "";
	}
	
	
    private void sendRegistrationIdToBackend(String token) {
        regid = token;
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("type", "android");
        
		// IdoctusWS turns the relative path into the full service URL.
		String url = idoctusWS.getUrlWebService("/services/rest/push_notifications.json");
		
		doSendIDPushRequest(url, params);
    }
    
    protected void doSendIDPushRequest(String url, RequestParams params) {
		irc.post(url, params,
				new JsonHttpResponseHandler() {
			
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogIdoctus.d("GCMidoctus", "status:" + statusCode);
						// Storing happens only on success, so a failed request saves nothing.
						storeRegistrationId(context, regid);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						// Socket and connect timeouts send the same event path with no extra data;
						// other failures send no event.
						if(throwable instanceof SocketTimeoutException){
							analytics.sendTrazaEvent("/Evento/Timeout/push_notifications",
									null);
						} else if(throwable instanceof ConnectTimeoutException) {
							analytics.sendTrazaEvent("/Evento/Timeout/push_notifications",
									null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
										  Throwable throwable) {
						// Failures with a plain text body go only to the default handling; no
						// event is sent.
						super.onFailure(statusCode, headers, responseString, throwable);
					}
			
				});
	}
       
    /**
     * Stores the registration ID together with the app version.
     *
     * @param context   application's context.
     * @param regId     registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Example: versionCode 57 and token T are saved as storeRegistrationId(context, 57, T).
        int appVersion = getAppVersion(context);
        SettingsConstants.storeRegistrationId(context, appVersion, regId);
    }
	
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // A NameNotFoundException becomes an unchecked exception, which would escape from
        // onSuccess.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
	@Override
	protected void onPostExecute(String msg) {
    	// Do nothing.
	}
    
}
