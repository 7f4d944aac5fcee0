/*
 * Pulls the user's notes from the web service and inserts the ones not yet stored locally, each
 * with a title taken from the local search-title table. doInBackground sets up the shared REST
 * client and posts to getNotas. onSuccess maps each entry's content_id and content_type to local
 * values with getIDfromString and getTipoFromString, skips unknown types and collects new notes
 * for a single bulk insert. onPostExecute stamps lastNotasUpdate and notifies the delegate.
 * sendToCloud and doRestSendNote post a single note to setNota.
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
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.db.notas.SearchTitleDataSource;
import com.cymezo.core.idoctus.model.entities.buscador.LocalContenido;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizeNotes
        extends AsyncTask<Boolean, Void, Void> {

    private Context mcontext;

    private IdoctusRestClient irc;
    /**
     * Optional; when it is left null, onPostExecute skips the notification.
     */
    private IdoctusServiceDelegate serviceDelegate;

    private IdoctusWS idoctusWS;
    protected static final String TAG = "SincronizeNotes";

    private AnalyticsTracks analytics;

    public SincronizeNotes(Context pcontext) {
        mcontext = pcontext;
        idoctusWS = new IdoctusWS(mcontext);
        analytics = new AnalyticsTracks(pcontext);
    }

    public void setServiceDelegate(IdoctusServiceDelegate serviceDelegate) {
        this.serviceDelegate = serviceDelegate;
    }

    @Override
    protected Void doInBackground(Boolean... vparam) {
        // The client is fetched and initialised here rather than in the constructor.
        // doRestGetBackNotes and doRestSendNote would find irc null if called before this task has
        // run.
        irc = IdoctusRestClient.getInstance();
        irc.initClient(mcontext);
        try {
            LogIdoctus.d(TAG, "Sincronizamos notas");
            // Null params, so the request carries no fields of its own.
            doRestGetBackNotes(idoctusWS.getUrlWebService("/services/rest/notas/getNotas"), null);
        } catch (SQLException sqle) {
            // SQL errors are logged and other exceptions are dropped; onPostExecute runs
            // afterwards either way.
            LogIdoctus.e(TAG, "Error en SQL");
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Void param) {
        super.onPostExecute(param);
        SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // Stamped on every run, whatever the outcome of the request.
        ed.putLong("lastNotasUpdate", System.currentTimeMillis());
        ed.commit();
        if (serviceDelegate != null) serviceDelegate.didFinishTasks();
    }

    protected void doRestGetBackNotes(String URL, RequestParams params) {
        irc.post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                LogIdoctus.d(TAG, "onSuccess doRestGetBackNotes");

                // Both data sources are opened inside the try but closed after it, so they are
                // closed even when the loop or the bulk insert throws.
                NotasDataSource notasDataSource = new NotasDataSource(mcontext);
                SearchTitleDataSource searchTitleDataSource = new SearchTitleDataSource(mcontext);
                String tipoContenido = "";
                String id = "";

                try {
                    notasDataSource.open();
                    searchTitleDataSource.open();

                    List<Nota> notasToSave = new ArrayList<>();

                    // A bad entry, such as one with a missing key or a non-object element, is
                    // logged and skipped without stopping the rest of the array.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject info = null;
                            info = (JSONObject) response.get(i);

                            id = info.getString("content_id");
                            tipoContenido = info.getString("content_type");

                            //Arreglamos el ID. Puede ser letras (IDES especiales) o numerico
                            int arregloId = getIDfromString(id);

                            // Unknown content types give -1 and the entry is dropped, so notes of
                            // types not mapped in getTipoFromString are never stored.
                            int tipoId = getTipoFromString(tipoContenido);
                            if (tipoId > -1) {

                                // The lookup takes the raw content_type string together with the
                                // fixed numeric id, not tipoId. Only notes it does not find are
                                // added; existing notes are left unchanged.
                                Nota nota = notasDataSource.getNoteByTipoId(tipoContenido, arregloId);
                                if (nota == null) { //Si esa nota no existe la insertamos
                                    Nota nuevaNota = new Nota();
                                    nuevaNota.setId_contenido(arregloId);
                                    // The stored time is the moment of this sync; no time is read
                                    // from the response.
                                    nuevaNota.setTimestamp(System.currentTimeMillis());
                                    nuevaNota.setTipoContenido(tipoContenido);
                                    nuevaNota.setContenido(info.getString("texto"));
                                    // The title is looked up by numeric id and tipoId. For
                                    // example, content_id "vacunas" with type "herramientas" looks
                                    // up id 205 with HERRAMIENTAS.
                                    nuevaNota.setTitulo(searchTitleDataSource.getTitulo(arregloId, tipoId));
                                    notasToSave.add(nuevaNota);
                                }
                            }
                        } catch (JSONException e) {
                            LogIdoctus.e(TAG, "JSONException en doRestGetBackNotes()", e);
                        } catch (Exception e) {
                            LogIdoctus.e(TAG, "Exception en doRestGetBackNotes()", e);
                        }
                    }

                    // All new notes are written in one call after the loop, and an empty list is
                    // still passed when nothing is new.
                    notasDataSource.bulkInsertNotes(notasToSave);
                } catch (Exception e) {
                    LogIdoctus.e(TAG, "Error sincronizando notas");
                }

                notasDataSource.close();
                searchTitleDataSource.close();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getNotas", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getNotas", null);
                }
            }
        });
    }


    /**
     * Maps a server content-type string to a LocalContenido constant. "herra_html5" and
     * "herramientas" both give HERRAMIENTAS. Any other value, or null (its NullPointerException is
     * caught), gives -1.
     */
    private int getTipoFromString(String cadenaTipo) {
        int tipo = -1;

        try {
            if (cadenaTipo.equals("pa")) {
                tipo = LocalContenido.PRINCIPIO_ACTIVO;
            } else if (cadenaTipo.equals("combinacion")) {
                tipo = LocalContenido.COMBINACION_PAS;
            } else if (cadenaTipo.equals("medicamento")) {
                tipo = LocalContenido.MEDICAMENTO;
            } else if (cadenaTipo.equals("patologia")) {
                tipo = LocalContenido.PATOLOGIA;
            } else if (cadenaTipo.equals("multimedia")) {
                tipo = LocalContenido.MULTIMEDIA;
            } else if (cadenaTipo.equals("herra_html5")) {
                tipo = LocalContenido.HERRAMIENTAS;
            } else if (cadenaTipo.equals("herramientas")) {
                tipo = LocalContenido.HERRAMIENTAS;
            }
        } catch (Exception e) {

        }

        return tipo;
    }


    /**
     * Turns content_id into an int. The five named ids map to fixed numbers, so "morficos" gives
     * 204. Any other string is parsed as a number, so "57" gives 57. A non-numeric or null id
     * leaves 0 because the exception is caught.
     */
    private int getIDfromString(String id) {
        int arregloId = 0;
        try {
            if (id.equals("anticoagulantes")) {
                arregloId = 202;
            } else if (id.equals("corticoides")) {
                arregloId = 203;
            } else if (id.equals("dosis-pediatricas")) {
                arregloId = 206;
            } else if (id.equals("morficos")) {
                arregloId = 204;
            } else if (id.equals("vacunas")) {
                arregloId = 205;
            } else {
                arregloId = Integer.valueOf(id).intValue();
            }
        } catch (Exception e) {

        }
        return arregloId;
    }


    /**
     * Sends one note's type, id and text to setNota. The id goes out in its numeric form, so a
     * special id such as anticoagulantes is sent as "202", not by its name.
     */
    private void sendToCloud(Nota nota) {
        RequestParams params = new RequestParams();
        params.put("content_type", nota.getTipoContenido());
        params.put("content_id", String.valueOf(nota.getId_contenido()));
        params.put("texto", nota.getContenido());
        doRestSendNote(idoctusWS.getUrlWebService("/services/rest/notas/setNota"), params);
    }

    private void doRestSendNote(String URL, RequestParams params) {
        // The success callbacks and the plain-string failure callback only log. The JSON failure
        // callback reports socket and connect timeouts under the setNota event. Utils.TIMEOUT is
        // passed straight to post.
        irc.post(URL, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogIdoctus.d("doRestSendNote", "onSuccess");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        LogIdoctus.d("doRestSendNote", "onSuccess");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LogIdoctus.d("doRestSendNote", "onFailure");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (throwable instanceof SocketTimeoutException) {
                            analytics.sendTrazaEvent("/Evento/Timeout/setNota", null);
                        } else if (throwable instanceof ConnectTimeoutException) {
                            analytics.sendTrazaEvent("/Evento/Timeout/setNota", null);
                        }
                    }
                }
                , Utils.TIMEOUT);
    }

}
