/*
 * Downloads challenges from a web service by HTTP POST through the shared IdoctusRestClient, turns
 * their JSON into Challenge objects and keeps them in the local RetoDataSource database. A
 * single-challenge request stores the parsed challenge and then broadcasts ACTION_RETO_OK with it,
 * or broadcasts ACTION_RETO_ERROR when parsing or the request fails. A list request parses each
 * array element on its own and then syncs the cache: cached challenges missing from the download
 * are deleted and every downloaded one is stored. A failed list request writes 0 to
 * "lastRetosUpdate" in the "versionPrefs" preferences. pushValoracionUsuario posts a user rating
 * and does nothing with the reply.
 */
package com.cymezo.android.apps.id2.model.rest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cymezo.android.apps.id2.model.db.reto.RetoDataSource;
import com.cymezo.android.apps.id2.model.entities.reto.Author;
import com.cymezo.android.apps.id2.model.entities.reto.Challenge;
import com.cymezo.android.apps.id2.model.entities.reto.ChallengeAnswer;
import com.cymezo.android.apps.id2.model.entities.reto.Links;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.Etiqueta;
import com.cymezo.core.idoctus.model.entities.Serie;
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

/**
 * Clase Model de la aplicación según el patrón MVC.
 * Gestion de datos remotos. REST
 *
 */

public class RestRetoSource {
    /**
     * Used by most log lines; the list download and cache sync log under the separate tag
     * "CACHE_RETOS".
     */
    private static final String TAG = "RestRetoSource";

    // Referencia al contexto de la aplicación
    private Context mcontext;

    // Referencia al IRC con la configuración por defecto
    private IdoctusRestClient irc;

    // Analytics
    private AnalyticsTracks analytics;

    // Intent para notificar al activity la recepción de retos
    public final static String ACTION_RETO_OK = "com.cymezo.android.apps.idoctus.RETO_OK";
    /**
     * Both actions go on intents built as new Intent("RetoIntent"), but setAction then replaces
     * that action, so receivers must filter on these two strings.
     */
    public final static String ACTION_RETO_ERROR = "com.cymezo.android.apps.idoctus.RETO_ERROR";

    // ************************** CONSTRUCTOR **************************

    public RestRetoSource(Context context, IdoctusRestClient irc) {
        // Kept for the object's lifetime, because the asynchronous callbacks later need it for
        // broadcasts, shared preferences and database access.
        this.mcontext = context;
        this.irc = irc;

        // Instanciar el servicio de analítica
        analytics = new AnalyticsTracks(context);
    }

    // ************************** MÉTODOS PÚBLICOS **************************

    /**
     * Realiza la llamada al WS.
     * @param url   El URL al que preguntar
     * @param rp    Parametros POST que pide el WS
     */
    public void doRestChallengeByID(String url, RequestParams rp) {
        // The request is asynchronous: this method returns at once and the outcome arrives later
        // through one of the overridden callbacks below.
        irc.post(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The null check that follows chooses the branch: getRetoFromJsonObject returns
                // null when any required field is missing or has the wrong type.
                super.onSuccess(statusCode, headers, response);

                //Extraemos los datos del JSONObject
                Challenge challenge = getRetoFromJsonObject(response);

                //Si la descarga se produce sin errores, creamos el reto.
                if (challenge != null) {

                    //Guardamos en BDD local la información descargada.
                    RetoDataSource rds = new RetoDataSource(mcontext);
                    // The challenge is written and the database closed before the broadcast, so a
                    // receiver that reads the database already finds it.
                    rds.open();
                    rds.storeReto(challenge);
                    rds.close();

                    //Notificamos la recepción del reto mediante un Intent
                    Intent i = new Intent("RetoIntent");
                    i.setAction(ACTION_RETO_OK);
                    // The challenge travels as an intent extra, so Challenge must be a type
                    // putExtra accepts, such as Serializable or Parcelable.
                    i.putExtra("reto", challenge);
                    mcontext.sendBroadcast(i);

                } else {

                    //Enviamos la acción para que se comuniquen error al usuario
                    Intent i = new Intent("RetoIntent");
                    // The error broadcast carries no extras; receivers only learn that the request
                    // failed.
                    i.setAction(ACTION_RETO_ERROR);
                    mcontext.sendBroadcast(i);

                }
            }

            // Called when the error body parses as a JSON object. Read and connect timeouts log
            // the same analytics path, and every cause ends in the error broadcast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // Traza de analítica
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getReto", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getReto", null);
                }

                // Enviamos acción para que se comunique error al usuario
                Intent i = new Intent("RetoIntent");
                i.setAction(ACTION_RETO_ERROR);
                mcontext.sendBroadcast(i);
            }

            // Covers error bodies that parse as a JSON array; it broadcasts the same error but
            // sends no analytics event.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

                    //Enviamos la acción para que se comuniquen error al usuario
                    Intent i = new Intent("RetoIntent");
                    i.setAction(ACTION_RETO_ERROR);
                    mcontext.sendBroadcast(i);

            }

            // Covers error bodies that are not JSON, or no body at all. The throwable is logged,
            // then the same error broadcast is sent.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                super.onFailure(statusCode, headers, responseString, throwable);
                LogIdoctus.e(TAG, "handleFailureMessage!", throwable);

                //Enviamos la acción para que se comuniquen error al usuario
                Intent i = new Intent("RetoIntent");
                i.setAction(ACTION_RETO_ERROR);
                mcontext.sendBroadcast(i);

            }

        }, 5000);

    }

    /**
     * Realiza la llamada al WS para pedir una lista de retos.
     * @param url   El URL al que preguntar
     * @param rp    Parametros POST que pide el WS
     */
    public void doRestChallengesRequest(String url, RequestParams rp) {

        // Only the JSONArray success overload is overridden, so parsing and saving run only when
        // the body is a top-level array.
        irc.post(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                //Extraemos los datos del JSONArray
                ArrayList<Challenge> challenges = new ArrayList<Challenge>();

                LogIdoctus.d("CACHE_RETOS","INICIO de descarga de retos");

                // Each element is parsed independently: a null result or a caught exception drops
                // only that element. For example, with 10 elements where 2 lack required fields, 8
                // are saved. An empty array reaches the sync with an empty list, which deletes
                // every cached challenge.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jReto = (JSONObject) response.get(i);
                        Challenge challenge = getRetoFromJsonObject(jReto);
                        if(challenge!=null) challenges.add(challenge);
                    } catch (Exception e) {
                        LogIdoctus.w(TAG, "No se pudo descargar el reto.");
                    }
                }

                //Guardamos en BDD local la información descargada.
                saveChallengesinDB(challenges);

            }

            // On failure no cache change is made. Setting "lastRetosUpdate" to 0 clears the time
            // stored for the last list download.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getRetos", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getRetos", null);
                }

                //Ponemos a 0 la fecha de la última llamada a getRetos.
                SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // commit() writes synchronously before returning; its boolean result is ignored
                // here.
                editor.putLong("lastRetosUpdate", 0).commit();
            }

            // The non-JSON failure path sends no analytics event, but it resets the same
            // timestamp.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogIdoctus.e(TAG, "handleFailureMessage!", throwable);

                //Ponemos a 0 la fecha de la última llamada a getRetos.
                SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastRetosUpdate", 0).commit();
            }

        });
    }


    // ************************** MÉTODOS PRIVADOS **************************

    private void saveChallengesinDB(ArrayList<Challenge> challenges) {

        LogIdoctus.d("CACHE_RETOS","Retos descargados: "+challenges.size());

        RetoDataSource rds = new RetoDataSource(mcontext);
        // One open connection serves the whole sync. The close at the end sits outside the try, so
        // it still runs after a caught exception.
        rds.open();

        // An exception here stops the sync partway: later deletions or stores are skipped, and
        // what was already written stays written.
        try {

        //Sacamos los retos en la cache
        List<Challenge> retosCache = rds.getAllRetos();

        //Comprobamos si existen en la lista nueva, si no están los eliminamos
        for(Challenge retoCache : retosCache){
            // A cached challenge is deleted unless some downloaded challenge has the same id.
            // Example: cache ids {1,2,3} and download {2,3,4} delete 1, then the loop below stores
            // 2, 3 and 4.
            boolean borrar = true;
            for(Challenge retoDescargado : challenges){
                if(retoDescargado.getId()==retoCache.getId()){
                    borrar = false;
                    break;
                }
            }
            if(borrar) rds.deleteRetoByID(retoCache.getId());
        }

        //Si hemos descargado algún reto
        if(challenges.size()>0) {

            // storeReto is called for every downloaded challenge, whether or not it is already
            // cached, so cached copies get the downloaded values.
            for(Challenge reto : challenges){

                //Insertamos o actualizamos según está descargado o no
                rds.storeReto(reto);

            }

        }

        } catch(Exception e){
            LogIdoctus.e(TAG, "Error al guardar el reto. ", e);
        }

        rds.close();

        LogIdoctus.d("CACHE_RETOS","FIN de descarga de retos");

    }

    /**
     * Obtiene el reto desde el JSONObject devuelto por el WS
     */
    private Challenge getRetoFromJsonObject(JSONObject response) {
        // Required fields are read outside inner try blocks, so a JSONException from any of them
        // (id, pregunta, imagenURL, thumbURL, detalle, explicacion, totalRespuestas, respuestas,
        // respuestaCorrecta, autor and its four fields, each answer's fields) returns null.
        // Optional fields have their own catches.
        try {

            // El reto descargado
            Challenge challenge = new Challenge();

            // Lista de respuestas del reto
            ArrayList<ChallengeAnswer> answers = new ArrayList<>();

            // Objeto Autor
            Author author = new Author();

            // Lista de links del Autor
            List<Links> links = new ArrayList<>();

            // *** RETO ***
            challenge.setId(response.getInt("id"));
            challenge.setQuestion(response.getString("pregunta"));
            challenge.setImageURL(response.getString("imagenURL"));
            challenge.setThumbnailURL(response.getString("thumbURL"));
            challenge.setDetail(response.getString("detalle"));
            challenge.setExplanation(response.getString("explicacion"));
            challenge.setTotalAnswers(response.getInt("totalRespuestas"));

            // isNull is true both for a missing key and for JSON null, so either case stores an
            // empty string.
            if (!response.isNull("bibliografia"))
                challenge.setBibliografia(response.getString("bibliografia"));
            else
                challenge.setBibliografia("");

            // Both timestamps share one try: if "changed" is missing, "created" is not read
            // either, and both keep the Challenge defaults.
            try {
                challenge.setChanged(response.getLong("changed"));
                challenge.setCreated(response.getLong("created"));
            } catch (JSONException e) {
                //Campo opcional, se ignora si no existe.
            }

            // The three fields share one try and are read in order. A missing "verMasInfoUrl"
            // leaves the text set but the button text unset.
            try {
                //Campos de ver_mas_info
                challenge.setVerMasInfoTxt(response.getString("verMasInfoTexto"));
                challenge.setVerMasInfoUrl(response.getString("verMasInfoUrl"));
                challenge.setVerMasInfoBtn(response.getString("verMasInfoTextoBoton"));
            } catch (JSONException e) {
                //Campo opcional, se ignora si no existe.
            }

            // Id campaña
            if (!response.isNull("id_campana"))
                challenge.setPatrocinado(response.getInt("id_campana"));
            else
                challenge.setPatrocinado(-1);

            // Texto patrocinador
            try {

                // When "texto_reto_1" is missing, the literal string "null" is stored rather than
                // a Java null.
                challenge.setTextoPatrocinador(response.getString("texto_reto_1"));

            } catch(JSONException e) {

                challenge.setTextoPatrocinador("null");

            }

            // *** RESPUESTA CORRECTA ***

            JSONArray respuestasCorrectas = response.getJSONArray("respuestas");
            // The correct answer id comes from a separate nested object. Each answer in
            // "respuestas" is then flagged 1 if its id matches and 0 otherwise.
            JSONObject objectoRespuestaCorrecta = response.getJSONObject("respuestaCorrecta");
            int respuestaCorrectaId = objectoRespuestaCorrecta.getInt("respuestaId");

            for (int i = 0; i < respuestasCorrectas.length(); i++) {

                JSONObject r = (JSONObject) respuestasCorrectas.get(i);

                ChallengeAnswer a = new ChallengeAnswer();

                int respuestaActualId = r.getInt("respuestaId");
                a.setId(respuestaActualId);
                a.setTag(r.getString("etiqueta"));
                a.setNumResponses(r.getInt("numRespuestas"));

                // Example: respuestaId 7 with answers 5, 7 and 9 gives flags 0, 1, 0. If no id
                // matches, all flags are 0; if ids repeat, each match is flagged.
                if(respuestaCorrectaId==respuestaActualId){
                    a.setCorrect(1);
                } else {
                    a.setCorrect(0);
                }

                answers.add(a);

            }

            // Añadimos al reto la lista de respuestas
            challenge.setAnswers(answers);


            // *** AUTOR ***

            // Obtenemos el objeto JSON del autor
            JSONObject oAuthor = response.getJSONObject("autor");

            // Nombre del autor
            author.setName(oAuthor.getString("nombre"));

            // URL imagen del autor
            author.setImageURL(oAuthor.getString("url_foto"));

            // Cargo
            author.setCharge(oAuthor.getString("cargo"));

            // Filiación o centro sanitario
            author.setHealthCenter(oAuthor.getString("filiacion"));

            // Links are optional. If one entry fails, the warning is logged and links parsed
            // before it are kept, so three links with a bad second one keep only the first.
            try {
                // Obtenemos las URLS del autor
                JSONArray arrayLinks = oAuthor.getJSONArray("links");

                for (int i = 0; i < arrayLinks.length(); i++) {

                    JSONObject l = (JSONObject) arrayLinks.get(i);

                    Links link = new Links();
                    link.setUrl(l.getString("url"));
                    link.setTitle(l.getString("title"));

                    links.add(link);

                }

            } catch (Exception e) {

                LogIdoctus.w(TAG, "Error al obtener los links del autor");

            }

            // Set even when empty, so the author always gets a list, never null.
            author.setLinks(links);

            // Añadimos el objeto autor al reto
            challenge.setAuthor(author);


            // ********** NUEVOS CAMPOS 2019 **********

            try {

                // *** RETO ***

                challenge.setMostrarValoracion(response.getInt("mostrar_valoracion") == 1);

                // The four rating reads share the outer try. If any of them fails, control jumps
                // to the outer catch, skipping specialties, series and keywords below, while the
                // values set before the failure stay.
                challenge.setCantidadValoraciones(response.getInt("cantidad_valoraciones"));
                challenge.setValoracion(response.getDouble("valoracion"));
                challenge.setValoracionUsuario(response.getDouble("valoracion_usuario"));

                // *** ESPECIALIDADES ***

                try {

                    // Specialties are appended to the list the challenge already holds. A bad
                    // entry ends this loop but keeps earlier entries and does not stop series or
                    // keywords.
                    JSONArray arrayEspecialidades = response.getJSONArray("especialidades");
                    for ( int i = 0; i < arrayEspecialidades.length(); i++) {

                        JSONObject oEspecialidad = (JSONObject) arrayEspecialidades.get(i);

                        Especialidad e = new Especialidad();
                        e.setId(oEspecialidad.getInt("id"));
                        e.setEspecialidad(oEspecialidad.getString("nombre"));

                        challenge.getEspecialidades().add(e);

                    }

                } catch (Exception e) {

                    LogIdoctus.w(TAG, "Error al obtener la especialidad");

                }

                // *** SERIES ***

                try {

                    // Series follow the same rule: entries before a failing one are kept, and the
                    // keyword parsing still runs.
                    JSONArray arraySeries = response.getJSONArray("series");
                    for ( int i = 0; i < arraySeries.length(); i++) {

                        JSONObject oSerie = (JSONObject) arraySeries.get(i);

                        Serie s = new Serie();
                        s.setId(oSerie.getInt("id"));
                        s.setNombre(oSerie.getString("nombre"));

                        challenge.getSeries().add(s);

                    }

                } catch (Exception e) {

                    LogIdoctus.w(TAG, "Error al obtener la serie");

                }

                try {

                    // *** KEYWORDS ***

                    JSONArray arrayKeywords = response.getJSONArray("keywords");
                    // Each keyword is parsed into an Etiqueta with id and name and appended to the
                    // challenge's tag list. A failing entry keeps the earlier ones.
                    for ( int i = 0; i < arrayKeywords.length(); i++) {

                        JSONObject oKeyword = (JSONObject) arrayKeywords.get(i);

                        Etiqueta e = new Etiqueta();
                        e.setId(oKeyword.getInt("id"));
                        e.setNombre(oKeyword.getString("nombre"));

                        challenge.getEtiquetas().add(e);

                    }

                } catch (Exception e) {

                    LogIdoctus.w(TAG, "Error al obtener las etiquetas");

                }

            } catch (Exception e) {

                LogIdoctus.w(TAG, "Error al obtener los campos 2019");

            }

            // Absent or unreadable, the external challenge field keeps its Challenge default.
            try {

                // *** RETO EXTERNO ***
                challenge.setReto_externo(response.getString("reto_externo"));

            } catch (Exception e) {

                //Campo no encontrado, lo ignoramos.

            }

            // The external URL is optional in the same way and does not affect whether the
            // challenge is returned.
            try {

                // *** URL EXT ***
                challenge.setUrl_externa(response.getString("url_externa"));

            } catch (Exception e) {

                //Campo no encontrado, lo ignoramos.

            }

            // LOG
            if(challenge.getId()==24038){
                LogIdoctus.w(TAG, "Este es el que quiero");
            }

            // Debug summary of the optional fields, useful for seeing which optional blocks were
            // parsed.
            LogIdoctus.d(TAG, "Valoracion: "+challenge.getValoracion()+
                    ", valoracion usuario: "+challenge.getValoracionUsuario()+
                    ", cantidad valoraciones: "+challenge.getCantidadValoraciones()+
                    ", mostrar valoracion: "+challenge.mostrarValoracion() +
                    ", especialidades: "+challenge.getEspecialidades().size()+
                    ", series: "+challenge.getSeries().size() +
                    ", reto_externo: "+challenge.getReto_externo() +
                    ", url_externa: "+challenge.getUrl_externa()
            );

            return challenge;

        } catch(JSONException e){
            // Only JSONException is caught. Callers treat the null as a failed parse: the single
            // request broadcasts an error and the list request skips the element.
            LogIdoctus.e(TAG, "JSONException en onSuccess()", e);
            return null;
        }
    }

    /**
     * Valoración por parte del usuario
     * @param idReto        Id del reto valorado
     * @param valoracion    Valoración dada por el usuario
     */
    public void pushValoracionUsuario(long idReto, double valoracion){

        // The service path is turned into a full URL by IdoctusWS using the context.
        String url = new IdoctusWS(mcontext).getUrlWebService("/services/rest/retosemana/valorarReto.json");

        RequestParams rp = new RequestParams();
        // Every parameter is sent as a string; the rating uses Double's text form, so 4.5 is sent
        // as "4.5".
        rp.put("uid", String.valueOf(SettingsConstants.getUserID(mcontext)));
        rp.put("id_reto", String.valueOf(idReto));
        rp.put("valoracion", String.valueOf(valoracion));

        // The rating is sent and its result is not used: the overrides only call super, so nothing
        // is retried, stored locally or broadcast.
        irc.post(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });


    }

}
