/*
 * Sends login, logout and password-reminder POSTs through the shared IdoctusRestClient and turns
 * each asynchronous JSON response into an Android broadcast that other components can listen for.
 * Each public method gives the client an anonymous JsonHttpResponseHandler whose overloads cover
 * object bodies, array bodies and failures. Login and reminder outcomes become LOGIN_OK/KO or
 * REMEMBER_PASS_OK/KO intents carrying extras such as response, errorMsg, errorCode or isUser.
 * Logout broadcasts nothing and only updates the client's expired state on success. Socket and
 * connect timeouts are also recorded as analytics events, with one event path per call.
 */
package com.cymezo.core.idoctus.model.rest;

import android.content.Context;
import android.content.Intent;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para gestionar las llamadas al REST
 *
 */
public class RestUserSource {

    /**
     * Action strings that receivers filter on; a login OK carries the raw body in the "response"
     * extra, while a login KO carries "errorMsg" and "errorCode".
     */
    public final static String ACTION_LOGIN_OK = "com.cymezo.android.apps.idoctus.LOGIN_OK";
    public final static String ACTION_LOGIN_KO = "com.cymezo.android.apps.idoctus.LOGIN_KO";
    /**
     * A reminder OK carries the boolean extra "isUser"; a reminder KO carries no extras.
     */
    public final static String ACTION_REMEMBER_PASS_OK = "com.cymezo.android.apps.idoctus.REMEMBER_PASS_OK";
    public final static String ACTION_REMEMBER_PASS_KO = "com.cymezo.android.apps.idoctus.REMEMBER_PASS_KO";

    /**
     * Status codes the login failure handlers compare against. A 401 is reported as an unknown
     * user and a 403 as a wrong password. ERROR_OTHER is sent as errorCode for every other
     * outcome, including an error inside a 2xx body, whatever status actually arrived.
     */
    private static final int ERROR_USUARIO = 401;
    private static final int ERROR_PASS = 403;
    private static final int ERROR_OTHER = 500;

    protected final static String TAG = "RestUserSource";
    /**
     * Context used both to read string resources and to send every broadcast; it is held for as
     * long as this object lives.
     */
    private Context mcontext;
    private IdoctusRestClient irc;
    private IdoctusWS idoctusWS;
    private AnalyticsTracks analytics;

    /**
     * Constructor del RestUserSource
     *
     * @param context  Context
     * @param irc      RestClient
     */
    public RestUserSource(Context context, IdoctusRestClient irc) {
        mcontext = context;
        this.irc = irc;
        idoctusWS = new IdoctusWS(context);
        // Used only to record timeout events in the failure handlers.
        analytics = new AnalyticsTracks(context);
    }

    /**
     * Método para realizar un POST al webservice con una llamada de LOGIN
     *
     * @param _path     URL sin dominio al WS para realizar la llamada.
     * @param _email    email identificado par saberlo al devolver la llamada.
     * @param data      Parámetros con el JSON generado para la llamada a LOGIN.
     */
    public void doRestLoginRequest(String _path, final String _email, RequestParams data) {

        // The login call passes Utils.TIMEOUT_LONG as an extra argument, which the logout and
        // reminder calls do not. Callbacks run later, so this method returns before any broadcast
        // is sent.
        irc.post(_path, data, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogIdoctus.d("LOGIN_WS", "first login onSuccess");

                // A 2xx object counts as a successful login only when "error" is absent or JSON
                // null, and the whole body is then forwarded as a string for the receiver to
                // parse. Otherwise the server's own error text is broadcast with ERROR_OTHER.
                if (response.isNull("error")) {
                    final Intent intent = new Intent("LoginIntent");
                    intent.setAction(ACTION_LOGIN_OK);
                    intent.setPackage(mcontext.getPackageName());
                    intent.putExtra("response", response.toString());
                    mcontext.sendBroadcast(intent);
                } else {
                    try {
                        Intent intent = new Intent("LoginIntent");
                        intent.putExtra("errorMsg", response.getString("error"));
                        intent.putExtra("errorCode", ERROR_OTHER);
                        intent.setAction(ACTION_LOGIN_KO);
                        mcontext.sendBroadcast(intent);
                    } catch (JSONException e) {
                    }
                }

            }

            // A 2xx array body is not accepted as a login answer, so it is reported with the
            // generic unknown-error message.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LogIdoctus.d("LOGIN_WS", "first login onSuccess");
                final Intent intent = new Intent("LoginIntent");
                intent.putExtra("errorMsg", mcontext.getResources().getString(R.string.ID_0320_error_desconocido));
                intent.putExtra("errorCode", ERROR_OTHER);
                intent.setAction(ACTION_LOGIN_KO);
                mcontext.sendBroadcast(intent);
            }

            // The library picks a failure overload by how the error body parsed: as an array, as
            // an object, or as plain text. All three map 401 and 403 the same way, so receivers
            // see the same codes whatever the body's shape.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogIdoctus.d("LOGIN_WS", "first login onFailure");

                // For a 401, the email given to doRestLoginRequest is formatted into the resource
                // string, so the message names the address that was not found.
                if (statusCode == ERROR_USUARIO) { // Usuario no existe
                    // Creamos mensaje con el email
                    String errorMsg = mcontext.getString(R.string.ID_0320_error_email, _email);
                    final Intent intent = new Intent("LoginIntent");
                    intent.putExtra("errorMsg", errorMsg);
                    intent.putExtra("errorCode", ERROR_USUARIO);
                    intent.setAction(ACTION_LOGIN_KO);
                    intent.setPackage(mcontext.getPackageName());
                    mcontext.sendBroadcast(intent);

                } else if (statusCode == ERROR_PASS) { // Password no coincide
                    final Intent intent = new Intent("LoginIntent");
                    intent.putExtra("errorMsg", mcontext.getResources().getString(R.string.ID_0320_error_pass));
                    intent.putExtra("errorCode", ERROR_PASS);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);
                } else {
                    // Any other status falls back to the generic message. Unlike the object and
                    // text variants, this array variant records no timeout event.
                    final Intent intent = new Intent("LoginIntent");
                    intent.putExtra("errorMsg", mcontext.getResources().getString(R.string.ID_0320_error_desconocido));
                    intent.putExtra("errorCode", ERROR_OTHER);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogIdoctus.d("LOGIN_WS", "first login onFailure");

                if (statusCode == ERROR_USUARIO) { // Usuario no existe
                    // Creamos mensaje con el email
                    String errorMsg = mcontext.getString(R.string.ID_0320_error_email, _email);
                    final Intent intent = new Intent("LoginIntent");
                    intent.setPackage(mcontext.getPackageName());
                    intent.putExtra("errorMsg", errorMsg);
                    intent.putExtra("errorCode", ERROR_USUARIO);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);

                } else if (statusCode == ERROR_PASS) { // Password no coincide
                    final Intent intent = new Intent("LoginIntent");
                    intent.putExtra("errorMsg", mcontext.getResources().getString(R.string.ID_0320_error_pass));
                    intent.putExtra("errorCode", ERROR_PASS);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);
                } else {

                    // Both timeout exception types record the same login timeout event, and then
                    // the generic error is still broadcast, so the receiver is always told the
                    // attempt failed.
                    if(throwable instanceof SocketTimeoutException){
                        analytics.sendTrazaEvent("/Evento/Timeout/login", null);
                    } else if (throwable instanceof ConnectTimeoutException) {
                        analytics.sendTrazaEvent("/Evento/Timeout/login", null);
                    }
                    final Intent intent = new Intent("LoginIntent");
                    intent.putExtra("errorMsg", mcontext.getResources().getString(R.string.ID_0320_error_desconocido));
                    intent.putExtra("errorCode", ERROR_OTHER);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);
                }

            }

            // Used when the error body is not JSON. It applies the same status mapping and timeout
            // tracking as the object variant.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogIdoctus.d("LOGIN_WS", "first login onFailure");

                if (statusCode == ERROR_USUARIO) { // Usuario no existe
                    // Creamos mensaje con el email
                    String errorMsg = mcontext.getString(R.string.ID_0320_error_email, _email);
                    final Intent intent = new Intent("LoginIntent");
                    intent.setPackage(mcontext.getPackageName());
                    intent.putExtra("errorMsg", errorMsg);
                    intent.putExtra("errorCode", ERROR_USUARIO);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);

                } else if (statusCode == ERROR_PASS) { // Password no coincide
                    final Intent intent = new Intent("LoginIntent");
                    intent.putExtra("errorMsg", mcontext.getResources().getString(R.string.ID_0320_error_pass));
                    intent.putExtra("errorCode", ERROR_PASS);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);
                } else {

                    if(throwable instanceof SocketTimeoutException){
                        analytics.sendTrazaEvent("/Evento/Timeout/login", null);
                    } else if (throwable instanceof ConnectTimeoutException) {
                        analytics.sendTrazaEvent("/Evento/Timeout/login", null);
                    }
                    final Intent intent = new Intent("LoginIntent");
                    intent.putExtra("errorMsg", mcontext.getResources().getString(R.string.ID_0320_error_desconocido));
                    intent.putExtra("errorCode", ERROR_OTHER);
                    intent.setAction(ACTION_LOGIN_KO);
                    mcontext.sendBroadcast(intent);
                }
            }
        },Utils.TIMEOUT_LONG);
    }

    /*
     * OTROS //////////////////////////////////////////////////////////////////
     */

    /**
     * Método para realizar un POST al webservice con una llamada de LOGOUT
     *
     * @param _path     URL sin dominio al WS para realizar la llamada.
     * @param data      Parámetros con el JSON generado para la llamada a LOGOUT.
     */
    public void doRestLogoutRequest(String _path, final RequestParams data) {

        // Only success with either body shape and failure with an object body are overridden.
        // Failures with an array or text body go to the base handler, so logout failures never
        // broadcast anything.
        irc.post(_path, data, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Both calls on the shared client run only after the server accepts the logout. A
                // failed logout leaves the client's expired state untouched.
                super.onSuccess(statusCode, headers, response);
                // Ya no estamos logueados
                irc.isExpired(true);
                irc.setExpired(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Ya no estamos logueados
                irc.isExpired(true);
                irc.setExpired(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Timeouts are recorded under the logout path; other failures are ignored.
                if(throwable instanceof SocketTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/logout", null);
                }
            }

        });
    }


    /**
     * Método para realizar un POST al webservice para recordar la contraseña
     *
     * @param _path     URL sin dominio al WS para realizar la llamada.
     * @param data      Parametros a enviar con el email del usuario
     */
    public void doRestRestorePasswordRequest(String _path, RequestParams data) {

        // Only an array body on success yields REMEMBER_PASS_OK. An object body on success is left
        // to the base handler, so no broadcast is sent for it.
        irc.post(_path, data, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // The first array element decides isUser, and it stays 0 when the array is empty
                // or its first element cannot be read as an int. For example, [3] gives true,
                // while [0] or [] gives false.
                int user = 0;

                try {
                    user = response.getInt(0);
                }
                catch (JSONException e) {
                }

                final Intent intent = new Intent("RememberIntent");
                intent.setAction(ACTION_REMEMBER_PASS_OK);
                intent.putExtra("isUser", user > 0);
                mcontext.sendBroadcast(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                final Intent intent = new Intent("RememberIntent");
                intent.setAction(ACTION_REMEMBER_PASS_KO);
                mcontext.sendBroadcast(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only this object-body failure variant also records a reminder timeout event.
                if(throwable instanceof SocketTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/restorepassword", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/restorepassword", null);
                }
                final Intent intent = new Intent("RememberIntent");
                intent.setAction(ACTION_REMEMBER_PASS_KO);
                mcontext.sendBroadcast(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                final Intent intent = new Intent("RememberIntent");
                intent.setAction(ACTION_REMEMBER_PASS_KO);
                mcontext.sendBroadcast(intent);
            }
        });
    }

}
