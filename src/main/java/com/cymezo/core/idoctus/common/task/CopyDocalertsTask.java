/*
 * Parses a JSON array of alerts into DocAlert objects and stores them in two local tables.
 * doInBackground numbers each parsed alert by its position, passes the list to
 * DocalertsDataSource.createIfNotExist, then bulk-inserts the same list through
 * DocalertLocalDataSource and returns it. onPreExecute and onPostExecute only log.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.alertas.DocAlertParser;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.model.db.alertas.DocalertsDataSource;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyDocalertsTask extends AsyncTask<JSONArray, Void, LinkedList<DocAlert>> {

    private static final String TAG = "CopyDocalertsTask";
    private Context context;

    public CopyDocalertsTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        LogIdoctus.d(TAG, "UpdateDocalertsTask.onPreExecute");
        super.onPreExecute();
    }

    @Override
    protected LinkedList<DocAlert> doInBackground(JSONArray... params) {
        LogIdoctus.d(TAG, "UpdateDocalertsTask.doInBackground");
        LinkedList<DocAlert> alertas = new LinkedList<DocAlert>();
        try {
            // This source is opened before parsing starts but is only used after the alerts have
            // been written to DocalertsDataSource.
            DocalertLocalDataSource dsFav = new DocalertLocalDataSource(context);
            dsFav.open();

            // Only the first argument passed to execute is read. If none is passed, params[0]
            // throws, the outer catch logs it, and an empty list is returned.
            JSONArray localDocalertsJson = params[0];
            for (int i = 0; i < localDocalertsJson.length(); i++) {
                try {
                    JSONObject alertasJSON = (JSONObject) localDocalertsJson.get(i);
                    DocAlert alerta = DocAlertParser.parseJSON(alertasJSON, TAG);
                    // The order is 1-based and follows the array index, so the third element gets
                    // 3. An element that fails to parse is skipped, which leaves a gap in the
                    // numbering for the elements after it.
                    alerta.setOrder(i+1);
                    alertas.add(alerta);
                } catch (JSONException e) {
                    LogIdoctus.e(TAG, "JSONException" , e);
                } catch (Exception e){
                    LogIdoctus.e(TAG, "Exception" , e);
                }
            }

            DocalertsDataSource dsDocAlerts = new DocalertsDataSource(context);
            dsDocAlerts.open();
            // The same list goes to both data sources: first to this one, then to the bulk insert
            // below.
            dsDocAlerts.createIfNotExist(alertas, 1);
            dsDocAlerts.close();

            dsFav.bulkInsertAlertas(alertas);
            dsFav.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error abriendo BD" , e);
        }
        // Returns whatever was parsed, even when a database step failed and the outer catch
        // handled it.
        return alertas;
    }

    @Override
    protected void onPostExecute(LinkedList<DocAlert> result) {
        LogIdoctus.d(TAG, "UpdateDocalertsTask.onPostExecute");
        super.onPostExecute(result);
    }

}
