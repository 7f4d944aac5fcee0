/*
 * Fetches the list of apps from the backend and stores it in the local apps database.
 * doInBackground builds the request parameters and hands them to doRestGetBackApps. Its response
 * handler turns each JSON element into an Apps entity and passes the collected list to
 * saveNewApps, which calls cleanApps with the received ids and then stores each app. onPostExecute
 * records the sync time in versionPrefs and notifies the optional delegate, and socket or connect
 * timeouts are also reported as an analytics event.
 */
package com.cymezo.android.apps.id2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;

import com.cymezo.android.apps.id2.model.db.appskcs.AppsDataSource;
import com.cymezo.android.apps.id2.model.entities.appskcs.Apps;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeApps extends AsyncTask<Void, Void, Void> {

  protected static final String TAG = SincronizeApps.class.getSimpleName();
  private Context mcontext;
  private IdoctusRestClient irc;
  private IdoctusWS idoctusWS;
  private IdoctusServiceDelegate serviceDelegate;
  private AnalyticsTracks analytics;

  /**
   * Takes the shared rest client instance and initialises it with this context before any request
   * is made.
   */
  public SincronizeApps(Context mcontext) {
    this.mcontext = mcontext;
    this.irc = IdoctusRestClient.getInstance();
    this.irc.initClient(mcontext);
    this.idoctusWS = new IdoctusWS(mcontext);
    this.analytics = new AnalyticsTracks(mcontext);
  }

  /**
   * Setter del serviceDelegate
   */
  public void setServiceDelegate(IdoctusServiceDelegate serviceDelegate) {
    this.serviceDelegate = serviceDelegate;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      // IdoctusWS turns the endpoint path into a full URL. The platform and app version are sent
      // as POST parameters.
      String urlBack = idoctusWS.getUrlWebService("/services/rest/general_data/getApps.json");
      RequestParams requestData = new RequestParams();
      requestData.put("platform", "android");
      requestData.put("app_version", "2.4.401");
      LogIdoctus.d(TAG, "Sincronizamos apps con datos: " + requestData.toString());
      doRestGetBackApps(urlBack, requestData);
    } catch (SQLException e) {
      LogIdoctus.e(TAG, "Error en doInBackground");
    } catch (Exception e) {

    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    SharedPreferences sp = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor spe = sp.edit();
    // Stored as epoch milliseconds under lastAppsUpdate.
    spe.putLong("lastAppsUpdate", System.currentTimeMillis());
    spe.commit();
    if (serviceDelegate != null) {
      serviceDelegate.didFinishTasks();
    }
  }

  //Peticion al back para obtener las Apps
  protected void doRestGetBackApps(String urlBack, RequestParams requestData) {
    irc.post(urlBack, requestData, new JsonHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        LogIdoctus.d(TAG, "onSuccess doRestGetBackApps");
        ArrayList<Apps> apps = new ArrayList<Apps>();
        try {
          // Elements are parsed one at a time. A JSONException skips only that element, while any
          // other exception ends the loop but keeps the apps already parsed.
          for (int i = 0; i < response.length(); i++) {
            Apps a = new Apps();
            try {
              JSONObject jsonObject = (JSONObject) response.get(i);
              a.setId(jsonObject.getInt("id"));
              a.setTitle(jsonObject.getString("title"));
              a.setDescription(jsonObject.getString("description"));
              a.setLink(jsonObject.getString("link"));
              a.setInstallLink(jsonObject.getString("install_link"));
              a.setIconUrl(jsonObject.getString("icon"));
              a.setTimestamp(jsonObject.getLong("changed"));
              a.setOrden(jsonObject.getInt("order"));
              a.setZona(jsonObject.getString("zona"));
              // isNull is true both for a missing key and for JSON null, so either case defaults
              // to visible 1. For example, visible set to 0 stores 0, while omitting the key
              // stores 1.
              if (jsonObject.isNull("visible") == false) {
                a.setVisible(jsonObject.getInt("visible"));
              } else {
                a.setVisible(1);
              }
              // The platform is set locally to android, not read from the response.
              a.setPlataforma("android");
              apps.add(a);
            } catch (JSONException jsonexception) {
              LogIdoctus.e(TAG, "JSONException sincronizando apps");
            }
          }
        } catch (Exception e) {
          LogIdoctus.e(TAG, "Error sincronizando apps");
        }
        // Runs even when parsing stopped partway, with whatever was collected, which may be an
        // empty list.
        saveNewApps(apps);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable,
          JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        LogIdoctus.e(TAG, "Error sincronizando apps", throwable);
        // Socket and connect timeouts send the same analytics event. Other failures are only
        // logged.
        if (throwable instanceof SocketTimeoutException) {
          analytics.sendTrazaEvent("/Evento/Timeout/getApps", null);
        } else if (throwable instanceof ConnectTimeoutException) {
          analytics.sendTrazaEvent("/Evento/Timeout/getApps", null);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable,
          JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        LogIdoctus.e(TAG, "Error sincronizando apps", throwable);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
        super.onFailure(statusCode, headers, res, t);
        LogIdoctus.e(TAG, "Error sincronizando apps", t);
      }
    });
  }

  //Guardamos las apps en la base de datos
  private void saveNewApps(ArrayList<Apps> apps) {
    // The data source is opened before any call and closed after the last store.
    AppsDataSource appsDS = new AppsDataSource(mcontext);
    appsDS.open();
    ArrayList<Integer> lista_id = new ArrayList<Integer>();
    for (Apps a : apps) {
      lista_id.add(a.getId());
    }
    // cleanApps receives the ids of every received app before any app is stored. storeApps then
    // writes each app in response order.
    appsDS.cleanApps(lista_id);
    int i = 0;
    for (i = 0; i < apps.size(); i++) {
      appsDS.storeApps(apps.get(i));
    }
    appsDS.close();
  }

}
