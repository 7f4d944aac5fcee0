/*
 * Loads the specialty and country lists used by registration and submits new user registrations,
 * all as POSTs through the shared IdoctusRestClient. No result is returned to the caller. Instead,
 * each response handler turns its outcome into a system broadcast whose action is one of the
 * ACTION_* constants, so a screen must register a receiver for those actions before starting a
 * request. Parsed lists travel as parcelable list extras, and an "errorMsg" extra is present only
 * in some failure paths. Socket and connect timeouts are also sent to analytics, each request
 * under its own event path.
 */
package com.cymezo.core.idoctus.model.rest;

import android.content.Context;
import android.content.Intent;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.Pais;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestRegistroSource {

    private IdoctusRestClient irc;
    private Context mcontext;
    /**
     * Receivers filter on these actions. Each broadcast is created with a placeholder action
     * ("LoginIntent" or "PaisIntent"), which setAction then replaces with one of these values.
     */
    public static final String ACTION_REGISTRO_ERROR = "com.cymezo.android.apps.idoctus.REGISTRO_ERROR";
    public static final String ACTION_REGISTRO_OK = "com.cymezo.android.apps.idoctus.REGISTRO_OK";
    public static final String ACTION_ESPECIALIDADES_OK = "com.cymezo.android.apps.idoctus.ESPECIALIDADES_OK";
    public static final String ACTION_ESPECIALIDADES_ERROR = "com.cymezo.android.apps.idoctus.ESPECIALIDADES_ERROR";
    public static final String ACTION_PAISES_OK = "com.cymezo.android.apps.idoctus.PAISES_OK";
    public static final String ACTION_PAISES_ERROR = "com.cymezo.android.apps.idoctus.PAISES_ERROR";
    protected static final String TAG = "RestRegistroSource";
    private AnalyticsTracks analytics;

    public RestRegistroSource(Context context, IdoctusRestClient restClient) {
        mcontext = context;
        irc = restClient;
        analytics = new AnalyticsTracks(mcontext);
    }

    /**
     * When itemPrimaria is true, the list gets a leading placeholder entry with id 0 and the text
     * "Especialidad principal". The request passes 20000 as the client's trailing integer
     * argument.
     */
    public void doGetEspecialidadesRequest(final String url, RequestParams param, final boolean itemPrimaria) {

        irc.post(url, param,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        LogIdoctus.d("ESPECIALIDADES","OK");

                        ArrayList<Especialidad> especialidades = new ArrayList<>();
                        // Each array element becomes one Especialidad. An element that throws
                        // JSONException is logged and skipped, and the loop goes on with the rest.
                        for(int i=0; i<response.length();i++){
                            try {
                                if(itemPrimaria){
                                    // The placeholder is added on the first pass only, so it
                                    // appears once, and only when the response has at least one
                                    // element. For example, three records with itemPrimaria true
                                    // give four entries with the placeholder first, while an empty
                                    // array gives an empty list.
                                    if(i==0){
                                        Especialidad especialidad = new Especialidad();
                                        especialidad.setId(0);
                                        especialidad.setEspecialidad("Especialidad principal");
                                        especialidades.add(especialidad);
                                    }
                                }

                                JSONObject jRecord = (JSONObject) response.get(i);
                                Especialidad especialidad = new Especialidad();
                                // getString returns the field's text whether the service sends the
                                // id as a number or as a string, and Integer.valueOf then parses
                                // that text to an int.
                                especialidad.setId(Integer.valueOf(jRecord.getString("id")));
                                especialidad.setEspecialidad(jRecord.getString("especialidad"));
                                especialidades.add(especialidad);

                            }catch (JSONException e) {
                                LogIdoctus.e(TAG, "JSONException", e);
                            }
                        }

                        // setAction overwrites the constructor's action, so only
                        // ACTION_ESPECIALIDADES_OK reaches receivers. The list is sent even when
                        // it is empty.
                        Intent broadcastIntent = new Intent("LoginIntent");
                        broadcastIntent.setAction(ACTION_ESPECIALIDADES_OK);
                        broadcastIntent.putParcelableArrayListExtra("especialidades", especialidades);
                        mcontext.sendBroadcast(broadcastIntent);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LogIdoctus.e("ESPECIALIDADES", "error "+responseString, throwable);

                        Intent broadcastIntent = new Intent("LoginIntent");
                        // Only this failure overload forwards the raw response text as errorMsg.
                        // The JSON failure overloads below send the error action with no message
                        // extra.
                        broadcastIntent.putExtra("errorMsg", responseString);
                        broadcastIntent.setAction(ACTION_ESPECIALIDADES_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LogIdoctus.e("ESPECIALIDADES", "error ", throwable);
                        // Both timeout kinds log the same getEspecialidades event. The error
                        // broadcast that follows is sent for any failure in this overload, timeout
                        // or not.
                        if(throwable instanceof SocketTimeoutException){
                            analytics.sendTrazaEvent("/Evento/Timeout/getEspecialidades", null);
                        }else if(throwable instanceof ConnectTimeoutException){
                            analytics.sendTrazaEvent("/Evento/Timeout/getEspecialidades", null);
                        }
                        Intent broadcastIntent = new Intent("LoginIntent");
                        broadcastIntent.setAction(ACTION_ESPECIALIDADES_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LogIdoctus.e("ESPECIALIDADES", "error ", throwable);
                        Intent broadcastIntent = new Intent("LoginIntent");
                        broadcastIntent.setAction(ACTION_ESPECIALIDADES_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);
                    }

                }, 20000
        );
    }


    /**
     * This post goes through the client's overload that takes no trailing integer argument, unlike
     * the other requests in this class.
     */
    public void doGetPaisesRequest(final String url, RequestParams param) {

        irc.post(url, param,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);

                        ArrayList<Pais> paises = new ArrayList<>();
                        for(int i=0; i<response.length();i++){
                            try {

                                JSONObject jRecord = (JSONObject) response.get(i);
                                Pais pais = new Pais();
                                // The country code comes from the "id" field and is kept as a
                                // string.
                                pais.setCode(jRecord.getString("id"));
                                pais.setNombre(jRecord.getString("nombre"));
                                paises.add(pais);

                            }catch (JSONException e) {
                                LogIdoctus.e(TAG, "JSONException", e);
                            }
                        }

                        // setAction replaces the PaisIntent placeholder with ACTION_PAISES_OK.
                        // None of the country error broadcasts below carries a message extra.
                        Intent broadcastIntent = new Intent("PaisIntent");
                        broadcastIntent.setAction(ACTION_PAISES_OK);
                        broadcastIntent.putParcelableArrayListExtra("paises", paises);
                        mcontext.sendBroadcast(broadcastIntent);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);

                        Intent broadcastIntent = new Intent("PaisIntent");
                        broadcastIntent.setAction(ACTION_PAISES_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if(throwable instanceof SocketTimeoutException){
                            analytics.sendTrazaEvent("/Evento/Timeout/getPaises", null);
                        }else if(throwable instanceof ConnectTimeoutException){
                            analytics.sendTrazaEvent("/Evento/Timeout/getPaises", null);
                        }
                        Intent broadcastIntent = new Intent("PaisIntent");
                        broadcastIntent.setAction(ACTION_PAISES_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Intent broadcastIntent = new Intent("PaisIntent");
                        broadcastIntent.setAction(ACTION_PAISES_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);
                    }

                }
        );
    }

    /**
     * registra un usuario
     *
     * @param url
     * @param param
     */
    public void doUserRegistration(final String url, RequestParams param) {
        // Ordinary registration: with a null tipo, the caller's URL is kept and no tipo parameter
        // is added.
        doUserRegistration(url, param, null);
    }

    public void doUserRegistration(String url, RequestParams param, String tipo) {

        // The consent flag is written into the caller's own RequestParams object, so it stays set
        // on that object after the call.
        param.put("acepta_gdpr", "1");

        // A non-null tipo switches to student registration. The caller's url is discarded and
        // replaced by the student service URL for "MX", with the dominio parameter appended, and
        // tipo is sent along.
        if (tipo != null) {    //registro de estudiantes
            IdoctusWS ws = new IdoctusWS(mcontext);
            url = ws.getUrlWebService("/services/rest/perfilusuario/registroEstudiantes.json", "MX");
            url+="&dominio=_mx";
            param.put("tipo", tipo);
        }

        irc.post(url, param,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // result starts at 0, so a response without a readable "result" field
                        // takes the error branch below.
                        int result = 0;
                        String msg = "";
                        try {
                            // If getInt throws, the messages array is never read and msg stays
                            // empty.
                            result = response.getInt("result");
                            JSONArray messages = response.getJSONArray("messages");
                            // Each pass overwrites msg, so only the last readable message is kept.
                            // For example, messages [{"message":"A"},{"message":"B"}] yield "B".
                            for (int i = 0; i < messages.length(); i++) {
                                try {
                                    JSONObject jRecord = (JSONObject) messages.get(i);
                                    msg = jRecord.getString("message");
                                } catch (JSONException e) {
                                    LogIdoctus.e(TAG, "JSONException", e);
                                }
                            }
                        } catch (JSONException e) {
                            LogIdoctus.e(TAG, "JSONException", e);
                        }

                        // Only a result of 1 counts as success. The message then goes out under
                        // the "mensaje" extra rather than "errorMsg".
                        if (result == 1) {
                            // OK
                            Intent broadcastIntent = new Intent("LoginIntent");
                            broadcastIntent.putExtra("mensaje",msg);
                            broadcastIntent.setAction(ACTION_REGISTRO_OK);
                            mcontext.sendBroadcast(broadcastIntent);
                        } else {
                            //check for error
                            String coderror = "";
                            // If coderror is missing, it keeps the empty string and falls through
                            // to the generic branch.
                            try {
                                coderror = response.getString("coderror");
                            } catch (JSONException e) {
                            }


                            // Both branches send the same ACTION_REGISTRO_ERROR broadcast with msg
                            // as errorMsg, so receivers cannot tell USER_ALREADY_EXIST from other
                            // codes through this intent.
                            if (coderror.equals("USER_ALREADY_EXIST")) {
                                //user already exist
                                Intent broadcastIntent = new Intent("LoginIntent");
                                broadcastIntent.putExtra("errorMsg", msg);
                                broadcastIntent.setAction(ACTION_REGISTRO_ERROR);
                                mcontext.sendBroadcast(broadcastIntent);
                            } else {
                                // Error msg
                                Intent broadcastIntent = new Intent("LoginIntent");
                                broadcastIntent.putExtra("errorMsg", msg);
                                broadcastIntent.setAction(ACTION_REGISTRO_ERROR);
                                mcontext.sendBroadcast(broadcastIntent);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LogIdoctus.e("RestRegistroSource", "handleFailureMessage", throwable);
                        Intent broadcastIntent = new Intent("LoginIntent");
                        // The raw response text becomes the error message here. The JSON failure
                        // overloads below send a fixed Spanish sentence instead.
                        broadcastIntent.putExtra("errorMsg",responseString);
                        broadcastIntent.setAction(ACTION_REGISTRO_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LogIdoctus.e("RestRegistroSource", "onFailure", throwable);
                        Intent broadcastIntent = new Intent("LoginIntent");
                        broadcastIntent.putExtra("errorMsg", "Ha ocurrido un error en el registro");
                        broadcastIntent.setAction(ACTION_REGISTRO_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Timeouts are reported to analytics first. The user still gets the same
                        // fixed error message as in the JSON-array case.
                        if(throwable instanceof SocketTimeoutException){
                            analytics.sendTrazaEvent("/Evento/Timeout/register", null);
                        }else if(throwable instanceof ConnectTimeoutException){
                            analytics.sendTrazaEvent("/Evento/Timeout/register", null);
                        }
                        Intent broadcastIntent = new Intent("LoginIntent");
                        broadcastIntent.putExtra("errorMsg","Ha ocurrido un error en el registro");
                        broadcastIntent.setAction(ACTION_REGISTRO_ERROR);
                        mcontext.sendBroadcast(broadcastIntent);
                    }

                }, 8000
        );
    }


}
