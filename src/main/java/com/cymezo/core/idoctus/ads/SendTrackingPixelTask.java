/*
 * Sends one POST to the given click URL on a background thread through the shared REST client, and
 * only logs whether the request succeeded or failed.
 */
package com.cymezo.core.idoctus.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class SendTrackingPixelTask extends AsyncTask<Void, Void, Void> {

    private String clickUrl;
    private IdoctusRestClient irc;

    public SendTrackingPixelTask(Context context, String clickUrl) {
        irc = IdoctusRestClient.getInstance();
        this.clickUrl = clickUrl;
    }

    @Override
    public Void doInBackground(Void... params) {
        // No request parameters are sent. The outcome arrives only in the handler callbacks, which
        // just log, so the task always returns null and reports nothing back to its caller.
        irc.post(this.clickUrl, null, new AsyncHttpResponseHandler() {
        	
            @Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    			LogIdoctus.d("BANNER", "Pixel tracking send");
	    		}
	    		
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	                LogIdoctus.d("BANNER", "Pixel tracking send. Error.");
	    		}
        });
        return null;
    }
}
