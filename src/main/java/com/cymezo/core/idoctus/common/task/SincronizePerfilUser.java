/*
 * Fetches the signed-in user's profile from the web service, stores its fields through
 * SettingsConstants and starts a download of the profile photo. The Context arrives as the first
 * execute argument. From it, doInBackground builds the client, the analytics tracker and the
 * request (user id plus app_gdpr=1) before posting to getPerfil. All storing happens in the
 * handler's onSuccess. Socket and connect timeouts are reported to analytics.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizePerfilUser
        extends AsyncTask<Context, Void, Void> {

    private Context mcontext;

    private IdoctusRestClient irc;
    protected static final String TAG = "SincronizePerfilUser";

    private AnalyticsTracks analytics;

    @Override
    protected Void doInBackground(Context... vparams) {
        // execute must receive at least one argument, and the first one must be the Context.
        // Calling execute() with no arguments throws ArrayIndexOutOfBoundsException here.
        mcontext = vparams[0];
        irc = IdoctusRestClient.getInstance();
        irc.initClient(mcontext);

        IdoctusWS idoctusWS = new IdoctusWS(mcontext);
        // Created before the request so onFailure can report timeouts.
        analytics = new AnalyticsTracks(mcontext);
        try {
            RequestParams params = new RequestParams();
            params.put("uid", SettingsConstants.getUserID(mcontext));
            params.put("app_gdpr", "1");

            doGetPerfilRequest(idoctusWS.getUrlWebService("/services/rest/perfilusuario/getPerfil"), params);

        } catch (Exception e) {
            // A failure while building or posting the request is only logged; nothing is saved.
            LogIdoctus.e(TAG, "Error sincronizando el perfil");
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void param) {
        super.onPostExecute(param);

    }


    protected void doGetPerfilRequest(String URL, RequestParams params) {

        irc.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The fields read with plain getters (foto, especialidades, especialidad_pais,
                // created, variable1, variable2) are required. If any is missing, the
                // JSONException skips everything below, so no profile data or photo is saved.
                try {
                    String photo = response.getString("foto");
                    JSONArray json_Especialidades = response.getJSONArray("especialidades");
                    int tid = 0;
                    // Only the first speciality is used. tid stays 0 when the array is empty or
                    // its tid is null, so [{"tid":null}] gives 0.
                    if (json_Especialidades.length() > 0) {
                        JSONObject tjson = (JSONObject) json_Especialidades.get(0);
                        if(!tjson.isNull("tid"))tid=tjson.getInt("tid");
                    }

                    JSONArray json_EspecialidadPais = response.getJSONArray("especialidad_pais");
                    String nombre_Especialidad_Pais = "";
                    int tid_Especialidad_Pais = 0;
                    // Same rule for the country speciality, except that "especialidad" is required
                    // once the array has an element.
                    if (json_EspecialidadPais.length() > 0) {
                        JSONObject tjson = (JSONObject) json_EspecialidadPais.get(0);
                        nombre_Especialidad_Pais = tjson.getString("especialidad");
                        if(!tjson.isNull("tid"))tid_Especialidad_Pais=tjson.getInt("tid");
                    }

                    String fecha = response.getString("created");

                    String zona = response.getString("variable1");
                    String centro = response.getString("variable2");

                    // Each of the three fields below is read in its own try, so a missing or
                    // malformed value falls back to a default instead of dropping the whole
                    // profile.
                    boolean politicaGDPR;
                    try {
                        politicaGDPR = response.getBoolean("politica_gdpr");
                    } catch (Exception e) {
                        LogIdoctus.e(TAG, "Error al obtener el campo 'politica_gdpr'");
                        politicaGDPR = false;
                    }

                    boolean puedePrescribir;
                    try {
                        // Only the integer 1 means true; 0, 2 or a missing field all give false.
                        puedePrescribir = (response.getInt("puede_prescribir") == 1);
                    } catch (Exception e) {
                        LogIdoctus.e(TAG, "Error al obtener el campo 'politica_gdpr'");
                        puedePrescribir = false;
                    }

                    String country;
                    try {
                        country = response.getString("pais");
                        // Stored in upper case, so "es" becomes "ES"; a missing pais gives an
                        // empty string.
                        country = (country != null) ? country.toUpperCase() : country;
                    } catch (Exception e) {
                        country = "";
                        LogIdoctus.e(TAG, "Error al obtener el campo 'country'");
                    }

                    SettingsConstants.setPerfilData(mcontext, nombre_Especialidad_Pais, tid_Especialidad_Pais, tid, fecha, zona, centro, politicaGDPR, puedePrescribir ,country);

                    SettingsConstants.setPhotoUser(mcontext, photo);

                    // Any file already saved under the name derived from the photo value is
                    // deleted before SaveImagenTask is started.
                    File file = mcontext.getFileStreamPath(Utils.getFileName(photo));
                    if (file.exists()) {
                        file.delete();
                    }

                    ArrayList<String> urls = new ArrayList<>();
                    ArrayList<String> fileNames = new ArrayList<>();
                    urls.add(photo);
                    fileNames.add(Utils.getFileName(photo));
                    // SaveImagenTask receives two parallel lists, URLs and file names, whose
                    // positions match; here each list holds one element.
                    Object[] taskParams = {urls, fileNames};
                    new SaveImagenTask(mcontext).execute(taskParams);
                } catch (JSONException e) {
                    LogIdoctus.e(TAG, "JSONException en onSuccess()", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // Both kinds of timeout are reported under the same getPerfil event; other
                // failures are not tracked.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getPerfil", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getPerfil", null);
                }
            }
        }, 5000);

    }


}
