package com.cymezo.android.apps.id2.model.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymezo.android.apps.id2.model.db.biblioteca.BibliotecaDataSource;
import com.cymezo.android.apps.id2.model.entities.biblioteca.BibliotecaWSResult;
import com.cymezo.android.apps.id2.model.entities.biblioteca.CampanaBiblioteca;
import com.cymezo.android.apps.id2.model.entities.biblioteca.DocumentoBiblioteca;
import com.cymezo.android.apps.id2.model.entities.biblioteca.IconoBiblioteca;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts to the library web service and writes the parsed campaigns and icons into the local
 * database. Nothing is returned to the caller, so the only visible effects are database rows and
 * the versionPrefs entry.
 */
public class RestBibliotecaSource {
    private static final String TAG = "RestBibliotecaSource";

    // Referencia al contexto de la aplicación
    private Context mcontext;

    // Referencia al IRC con la configuración por defecto
    private IdoctusRestClient irc;

    // Analytics
    private AnalyticsTracks analytics;

    // ************************** CONSTRUCTOR **************************

    public RestBibliotecaSource(Context context, IdoctusRestClient irc) {
        this.mcontext = context;
        this.irc = irc;

        // Instanciar el servicio de analítica
        analytics = new AnalyticsTracks(context);
    }

    // ************************** MÉTODOS PÚBLICOS **************************

    /**
     * Realiza la llamada al WS de la biblioteca y guarda el resultado en la BDD local.
     * @param url   El URL al que preguntar
     * @param rp    Parametros POST que pide el WS
     */
    public void doRestBibliotecaRequest(String url, RequestParams rp) {
        // The request runs asynchronously, so this method returns before any callback runs.
        // Callers cannot tell whether the save happened.
        irc.post(url, rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                LogIdoctus.d(TAG, "[doRestBibliotecaRequest] Llamada al WS");

                // Any exception from parsing or saving is only logged. The downloaded data is
                // dropped and no failure path or preference reset runs.
                try {
                    //Detectamos la estructura del JSON
                    BibliotecaWSResult CampanasBiblioteca = getBibliotecaResultFromJsonObject(response);
                    //Guardamos en BDD local la información descargada.
                    saveBibliotecaInDB(CampanasBiblioteca);
                } catch (Exception e) {
                    LogIdoctus.w(TAG, "[doRestBibliotecaRequest] Error en la llamada al WS");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Only socket and connect timeouts send an analytics event. Every other failure
                // skips analytics but still resets the timestamp below.
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getDocumentos", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getDocumentos", null);
                }

                //Ponemos a 0 la fecha de la última llamada a getDocumentos.
                SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // commit() writes synchronously and returns whether it succeeded; that result is
                // ignored here.
                editor.putLong("lastBibliotecaUpdate", 0).commit();
            }

            // Failures whose body is plain text are logged and reset the same timestamp, but send
            // no analytics event.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                LogIdoctus.e(TAG, "handleFailureMessage!", throwable);

                //Ponemos a 0 la fecha de la última llamada a getDocumentos.
                SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastBibliotecaUpdate", 0).commit();
            }

        });
    }


    // ************************** MÉTODOS PRIVADOS **************************

    private void saveBibliotecaInDB(BibliotecaWSResult CampanasBiblioteca) {

        LogIdoctus.d(TAG, "Campañas descargadas: "+CampanasBiblioteca.getCampanas().size()+" - Iconos descargados: "+CampanasBiblioteca.getIconos().size());

        // If bulkInsertBiblioteca throws, close() is skipped and the exception reaches the catch
        // in onSuccess.
        BibliotecaDataSource bds = new BibliotecaDataSource(mcontext);
        bds.open();
        bds.bulkInsertBiblioteca(CampanasBiblioteca);
        bds.close();

    }

    /**
     * Obtiene el arraylist de campanas y iconos desde el JSONObject devuelto por el WS.
     */
    private BibliotecaWSResult getBibliotecaResultFromJsonObject(JSONObject response) {

        // Campañas y iconos devueltos
        BibliotecaWSResult bibliotecaWSResult = new BibliotecaWSResult();

        // The campaign list is attached to the result before the first JSON read, so a missing
        // campanas key still leaves an empty list. The icon list is attached only after the
        // campaign loop, so a failure before that means setIconos is never called.
        try {

            // ***** 1.- CAMPAÑAS ******

            LogIdoctus.d(TAG,"[getBibliotecaResultFromJsonObject] Parseamos campanas");

            // Lista de campañas devuelta por el WS
            ArrayList<CampanaBiblioteca> campanas = new ArrayList<CampanaBiblioteca>();

            // Guardo la lista de campañas en el resultado
            bibliotecaWSResult.setCampanas(campanas);

            // Obtenemos el array de campañas del response en JSON
            JSONArray arrayCampanas = response.getJSONArray("campanas");

            // Bucle de campañas
            for (int i = 0; i < arrayCampanas.length(); i++) {

                // Each campaign is parsed inside its own try. A malformed entry is logged and
                // dropped, and the remaining campaigns are still read.
                try {

                    // A non-object entry throws ClassCastException here, which the per-campaign
                    // catch handles like any other bad entry.
                    JSONObject jCampana = (JSONObject) arrayCampanas.get(i);

                    CampanaBiblioteca campana = new CampanaBiblioteca();
                    // Every field is required, and getString throws for a missing key. Numeric
                    // values are converted to their text form.
                    campana.setId_campana(jCampana.getString("id_campana"));
                    campana.setId_icono(jCampana.getString("id_icono"));
                    campana.setId_texto_icono(jCampana.getString("id_texto_icono"));
                    campana.setId_texto_cabecera(jCampana.getString("id_texto_cabecera"));
                    campana.setTipo(jCampana.getString("tipo"));
                    campana.setUrl(jCampana.getString("url"));
                    campana.setOrden(jCampana.getString("orden"));
                    campana.setTipo_icono_trazas(jCampana.getString("tipo_icono_trazas"));
                    campana.setFecha_inicio(jCampana.getString("fecha_inicio"));
                    campana.setFecha_fin(jCampana.getString("fecha_fin"));

                    // 2.- DOCUMENTOS ---------------

                    // Lista de documentos
                    ArrayList<DocumentoBiblioteca> documentos = new ArrayList<DocumentoBiblioteca>();

                    // Guardo la lista de documentos en la campaña
                    campana.setDocumentos(documentos);

                    // Obtenemos el array de documentos
                    JSONArray arrayDocumentos = jCampana.getJSONArray("documentos");

                    // Documents have no try of their own. A missing documentos key or one bad
                    // document drops the whole campaign.
                    for (int j = 0; j < arrayDocumentos.length(); j++) {

                        JSONObject jDocumento = arrayDocumentos.getJSONObject(j);

                        // Creamos la entidad con las propiedades recuperadas
                        DocumentoBiblioteca documento = new DocumentoBiblioteca();
                        documento.setId_documento(jDocumento.getString("id_documento"));
                        documento.setTitle(jDocumento.getString("title"));
                        documento.setUrl(jDocumento.getString("url"));
                        documento.setId_icono(jDocumento.getString("id_icono"));
                        documento.setBoton_compartir(jDocumento.getString("boton_compartir"));
                        documento.setTexto_boton_compartir(jDocumento.getString("texto_boton_compartir"));

                        // Lo añadimos a la lista de documentos
                        documentos.add(documento);

                    }

                    // 3.- ESPECIALIDADES Y SUBESPECIALIDADES ---------------

                    ArrayList<String> especialidades = new ArrayList<String>();

                    // Obtenemos el array de especialidades
                    JSONArray arrayEspecialidades = jCampana.getJSONArray("espeunic");

                    // espeunic entries are read as strings, so numbers arrive as their text form.
                    for (int k = 0; k < arrayEspecialidades.length(); k++) {

                        String esp = arrayEspecialidades.getString(k);

                        // Lo añadimos a la lista de especialidades
                        especialidades.add(esp);

                    }

                    // The campaign is added only after documents and specialities have all parsed,
                    // so the list never holds a half-built campaign.
                    campana.setEspeunic(especialidades);

                    // Añadimos la campaña a la lista
                    campanas.add(campana);

                } catch (Exception e) {

                    LogIdoctus.w(TAG, "No se pudo descargar el reto.");

                }
            }

            // ***** 4.- ICONOS ******

            // Lista de iconos devuelta por el WS
            ArrayList<IconoBiblioteca> iconos = new ArrayList<IconoBiblioteca>();

            // Guardo la lista de iconos en el resultado
            bibliotecaWSResult.setIconos(iconos);

            // Obtenemos el array de Iconos del response en JSON
            JSONArray arrayIconos = response.getJSONArray("iconos");

            // Bucle de iconos
            for (int l = 0; l < arrayIconos.length(); l++) {

                try {

                    JSONObject jIcono = (JSONObject) arrayIconos.get(l);

                    IconoBiblioteca icono = new IconoBiblioteca();
                    icono.setId_icono(jIcono.getString("id_icono"));
                    icono.setUrl(jIcono.getString("url"));
                    icono.setTexto_icono(jIcono.getString("texto_icono"));
                    iconos.add(icono);

                } catch (Exception e) {

                    LogIdoctus.w(TAG, "No se pudo descargar el reto.");

                }
            }

        } catch (Exception e) {

            // A missing top-level array ends parsing here, but the partly filled result is still
            // returned and saved by onSuccess.
            LogIdoctus.w(TAG,"[getBibliotecaResultFromJsonObject] ERROR al parsear campanas");

        }

        try {

            LogIdoctus.d(TAG,"[getBibliotecaResultFromJsonObject] Parseamos iconos");

        } catch (Exception e) {

            LogIdoctus.w(TAG,"[getBibliotecaResultFromJsonObject] ERROR al parsear iconos");

        }

        // Retornamos el resultado
        return bibliotecaWSResult;

    }

}
