/*
 * Downloads the signed-in user's docalert list from the web service and stores each entry in the
 * local docalert database. doInBackground reads the saved login from preferences and posts it to
 * getMyDocalerts. The JSON array that reaches the handler's onSuccess is parsed entry by entry and
 * passed to saveNewDocalerts. onPostExecute records the sync time and then calls the delegate, if
 * one was set with setServiceDelegate before the task was executed.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.alertas.DocAlertParser;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeMyDocalerts
        extends AsyncTask<Void, Void, Void> {

    private Context mcontext;

    private IdoctusRestClient irc;
    private IdoctusWS idoctusWS;
    protected static final String TAG = "SincronizeMyDocalerts";

    private IdoctusServiceDelegate serviceDelegate;
    private AnalyticsTracks analytics;

    /**
     * The shared REST client is fetched and initialised here with this context. The analytics
     * tracker is also created now, so the failure handler can use it.
     */
    public SincronizeMyDocalerts(Context pcontext) {
        mcontext = pcontext;
        irc = IdoctusRestClient.getInstance();
        irc.initClient(mcontext);
        idoctusWS = new IdoctusWS(mcontext);
        analytics = new AnalyticsTracks(pcontext);
    }

    public void setServiceDelegate(IdoctusServiceDelegate serviceDelegate) {
        this.serviceDelegate = serviceDelegate;
    }

    @Override
    protected Void doInBackground(Void... vparam) {
        try {
            LogIdoctus.d(TAG, "Sincronizamos mydocalerts");
            SharedPreferences prefs = mcontext.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            // Missing credentials fall back to empty strings and are still sent; they do not stop
            // the task.
            String username = prefs.getString("username", "");
            String password = prefs.getString("password_cypher", "");
            RequestParams params = new RequestParams();
            params.put("usermail", username);
            params.put("password", password);
            params.put("limit", 200);
            params.put("image_style", "noticias_miniatura");
            doRestUpdateMyDocalerts(idoctusWS.getUrlWebService("/services/rest/docalerts/getMyDocalerts.json"), params);
        } catch (SQLException sqle) {
            // SQL errors are logged, and any other exception is dropped by the next catch. In both
            // cases onPostExecute still runs.
            LogIdoctus.e(TAG, "Error en doInBackground");
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void param) {
        super.onPostExecute(param);
        try {
            SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            // The timestamp is written on every run, whatever the outcome of the request, because
            // nothing here checks how the handler ended.
            ed.putLong("lastMyDocalertsUpdate", System.currentTimeMillis());
            ed.commit();
            if (serviceDelegate != null) serviceDelegate.didFinishTasks();
        } catch (Exception e) {
        }
    }

    protected void doRestUpdateMyDocalerts(String URL, RequestParams params) {
        // Results are handled in these callbacks, not in doInBackground's return value. The 20000
        // after the handler is passed straight to the client's post call.
        irc.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LogIdoctus.d(TAG, "onSuccess doRestUpdateMyDocalerts");

                ArrayList<DocAlert> docalerts = new ArrayList<DocAlert>();

                try {
                    // A JSONException on one entry is logged and only that entry is skipped. Any
                    // other exception, such as an element that is not a JSONObject, leaves the
                    // loop, but the entries parsed before it are still saved below.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            DocAlert da = DocAlertParser.parseJSON((JSONObject) response.get(i), TAG);
                            docalerts.add(da);
                        } catch (JSONException e) {
                            LogIdoctus.e(TAG, "Error Parseando DocAlert", e);
                        }
                    }
                } catch (Exception e) {
                    LogIdoctus.e(TAG, "Error sincronizando mydocalerts");
                }


                saveNewDocalerts(docalerts);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only socket and connect timeouts are tracked, both under the same event; other
                // failures are ignored.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getMyDocalerts",null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getMyDocalerts",null);
                }
            }
        }, 20000);
    }


    /**
     * Opens one data source for the whole batch and passes each docalert to createOrUpdateDocalert
     * with the flag 1. An empty list just opens and closes the data source.
     */
    private void saveNewDocalerts(ArrayList<DocAlert> docalerts) {
        DocalertsDataSource datasource = new DocalertsDataSource(mcontext);
        datasource.open();

        for (int i = 0; i < docalerts.size(); i++) {
            datasource.createOrUpdateDocalert(docalerts.get(i), 1);
        }

        datasource.close();
    }
}
