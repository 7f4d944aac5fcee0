/*
 * Sends the last stored location from the loginPrefs preferences to the server's saveLocation
 * endpoint, then records the time in versionPrefs and notifies an optional delegate. The response
 * handlers only log, so the server's answer does not change what onPostExecute writes.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Tarea empleada para notificar la localización del usuario
 */
public class PushLocationTask extends AsyncTask<Void, Void, Void> {

    private Context mcontext;
    private IdoctusRestClient irc;
    private IdoctusWS idoctusWS;
    protected NavigationCore navigation;
    private IdoctusServiceDelegate delegate;
    protected static final String TAG = CheckUserBlocked.class.getSimpleName();

    /**
     * Runs on the creating thread: it initialises the shared rest client with this context and
     * builds the navigation and web-service helpers.
     */
    public PushLocationTask(Context context) {
        mcontext = context;
        navigation = new NavigationCore(mcontext);
        irc = IdoctusRestClient.getInstance();
        irc.initClient(mcontext);
        idoctusWS = new IdoctusWS(mcontext);
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences pref = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // Both coordinates fall back to 10 when no location has been stored.
        float lat = pref.getFloat("latitude", 10);
        float lon = pref.getFloat("longitude", 10);

        try {
            final RequestParams parametros = new RequestParams();
            parametros.put("latitude", lat);
            parametros.put("longitude", lon);
            String url = idoctusWS.getUrlWebService("/services/rest/perfilusuario/saveLocation.json");
            // The callbacks only log. Reading result just triggers the logged catch when that
            // field is missing.
            irc.post(url, parametros, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        response.getInt("result");
                    } catch (Exception e) {
                        LogIdoctus.e(TAG, "[NullPointerException]");
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    LogIdoctus.d("doRegenerateSession", "onFailure");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
                    super.onFailure(statusCode, headers, res, throwable);
                    LogIdoctus.d("doRegenerateSession", "onFailure");
                }
            }, 5000);
        } catch (Exception e) {
            LogIdoctus.e(TAG, "[CheckUserBlocked][doInBackground] Error");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        SharedPreferences pref = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The time of the last location update is saved whatever the request outcome.
        editor.putLong("lastLocationUpdate", System.currentTimeMillis());
        editor.commit();
        // The delegate is optional; set it with setServiceDelegate before executing to be told
        // when the task has finished.
        if (delegate != null) {
            delegate.didFinishTasks();
        }
    }

    public void setServiceDelegate(IdoctusServiceDelegate delegate) {
        this.delegate = delegate;
    }
}
