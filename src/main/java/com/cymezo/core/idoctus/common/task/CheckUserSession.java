/*
 * Refreshes the user's server session in the background. doInBackground reads uid and username
 * from loginPrefs and fills appName and appVersion from the app info. It then posts these,
 * together with the device type and API key, to the regenerateSession service through
 * doRegenerateSession. The response handler only logs, except that a timeout failure also sends an
 * analytics event. onPostExecute records the check time in versionPrefs and notifies the delegate
 * if one is set.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class CheckUserSession extends AsyncTask<Void, Void, Void> {

    protected final static String TAG = "CheckUserSession";
    private Context mcontext;
    private IdoctusRestClient irc;
    private IdoctusWS idoctusWS;
    private IdoctusServiceDelegate delegate;

    private AnalyticsTracks analytics;

    /**
     * Both fields start empty and are set by getDataByCountry on each doInBackground run, before
     * the request parameters are built.
     */
    private String appName = "";
    private String appVersion = "";

    public CheckUserSession(Context context) {
        mcontext = context;
        irc = IdoctusRestClient.getInstance();
        irc.initClient(this.mcontext);
        idoctusWS = new IdoctusWS(mcontext);

        analytics = new AnalyticsTracks(mcontext);
    }

    public void setDelegate(IdoctusServiceDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences loginPreferences = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        String uid = loginPreferences.getString("uid", "");
        String username = loginPreferences.getString("username", "");

        // This must run before the parameters below are built, because they read appName and
        // appVersion.
        getDataByCountry();

        try {
            RequestParams rp = new RequestParams();
            rp.put("uid", uid);
            rp.put("apiKey", "YOUR_API_KEY");
            rp.put("dispositivo", "ANDROID");
            rp.put("versionapp", appVersion);
            rp.put("appname", appName);
            // The stored username is sent as the email field; missing uid or username values go
            // out as empty strings.
            rp.put("email", username);
            String serviceName = "/services/rest/session/regenerateSession.json";
            String url = idoctusWS.getUrlWebService(serviceName);
            doRegenerateSession(url, rp);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en CheckUserSession");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

		/* Store long */
        SharedPreferences versionPreferences = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = versionPreferences.edit();
        // Written on every run, whatever the request returned. The key differs from
        // CheckUserBlocked's lastUserBlockedUpdate, so the two checks keep separate timestamps in
        // versionPrefs.
        editor.putLong("lastCheckSession", System.currentTimeMillis());
        editor.commit();

        if (delegate != null) {
            delegate.didFinishTasks();
        }
    }

    private void getDataByCountry() {
        this.appName = Utils.getAppName(this.mcontext);
        this.appVersion = Utils.getAppVersion(this.mcontext);
    }

    /**
     * Protected, so a subclass can override how the request is sent. The handler and the value 5 *
     * 1000 = 5000 are passed to irc.post together with the URL and parameters.
     */
    protected void doRegenerateSession(String url, RequestParams rp) {
        irc.post(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    LogIdoctus.d("doRegenerateSession", "onSuccess");
                } catch (NullPointerException ex) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogIdoctus.d("doRegenerateSession", "onFailure");
                // Socket timeouts and connect timeouts report the same analytics event path, and
                // any other failure is only logged. Only this overload, which carries a JSON error
                // body, sends the event; the String-body overload below does not.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/regenerateSession", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/regenerateSession", null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                super.onFailure(statusCode, headers, res, throwable);
                LogIdoctus.d("doRegenerateSession", "onFailure");
            }
        }, 5 * 1000);
    }
}
