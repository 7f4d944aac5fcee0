/*
 * Sends every app trace to several analytics sinks. These are Google Analytics trackers chosen by
 * application package, Amplitude for a filtered set of paths, Firebase, a local access-log table
 * that is posted to a backend in batches, and a second backend format that sorts the path into
 * category, subcategory and detail. Callers build an instance with a Context and call
 * sendTrazaScreen or sendTrazaEvent. Each runs sendTraza for the first-version sinks and local
 * storage, then sendTraza_V2 for classification through Trackeo_Traza_V2 and an immediate post.
 * The trackers, activeModulePrefix and isPushingLogs are static, so every instance in the process
 * shares them. Stored rows go out through pushLogs when canPushLogs allows it, or at once when a
 * notification is opened, and are deleted only after a successful response.
 */
package com.cymezo.core.idoctus.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.cymezo.core.idoctus.analytics.db.AccessLogDataSource;
import com.cymezo.core.idoctus.analytics.model.AccessLog;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracks {
    /**
     * Property IDs handed to newTracker in the constructor. The pediatric build uses
     * TRACKING_ID_PEDIATRIA instead of TRACKING_ID_AND for tracker1.
     */
    public static final String TRACKING_ID_AND = "UA-XXXXXXXX-4";
    public static final String TRACKING_ID_MP = "UA-XXXXXXXX-10";
    public static final String TRACKING_ID_SEMI = "UA-XXXXXXXX-14";
    public static final String TRACKING_ID_PEDIATRIA = "UA-YYYYYYYY-1";
    /**
     * Static and built only once, on the first construction in the process, so later instances
     * reuse these trackers whatever Context they receive.
     */
    private static GoogleAnalytics analytics;
    private static Tracker tracker1;
    private static Tracker tracker2;
    private static Tracker trackerSemi;

    //Traza
    private static final int LOGS_PUSH_DISPATCH_PERIOD_SECONDS = 5;
    /**
     * Used by canPushLogs as a floor: an automatic push needs at least 20 stored rows, so fewer
     * rows stay local until more traces arrive or a notification open forces a push.
     */
    private static final int MAX_LOCAL_LOGS_NUMBER = 20;
    /**
     * Static so that a post started from any instance blocks a second one. pushLogs sets it just
     * before posting and both callbacks clear it.
     */
    private static boolean isPushingLogs = false;
    protected static final String TAG = "AnalyticsTracks";

    private IdoctusWS idoctusWS;
    private Context context;

    // Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * When non-null, sendTraza puts "/" plus this value in front of the path for GA, Amplitude,
     * Firebase and the local log. sendTraza_V2 still receives the caller's unprefixed path,
     * because sendTraza only reassigns its own parameter.
     */
    public static String activeModulePrefix = null;

    /**
     * Chooses whether sendTraza sends a GA screen-view hit or an event hit for the path.
     */
    public enum TipoTraza {
        PAGE_VIEW,
        EVENT
    }

    /**
     * Each construction makes its own IdoctusWS and fetches the Firebase instance. The GA trackers
     * are created only while the static analytics field is still null.
     */
    public AnalyticsTracks(Context context) {
        this.context = context;
        idoctusWS = new IdoctusWS(context);

        // The pediatric check decides tracker1's property only here, on first construction. The
        // build type is therefore fixed for the life of the process.
        if(analytics == null){
            analytics = GoogleAnalytics.getInstance(context);
            if(Utils.isIdoctusPediatrico(context)){
                tracker1 = analytics.newTracker(TRACKING_ID_PEDIATRIA);
            } else{
                tracker1 = analytics.newTracker(TRACKING_ID_AND);
            }
            tracker2 = analytics.newTracker(TRACKING_ID_MP);
            trackerSemi = analytics.newTracker(TRACKING_ID_SEMI);
        }


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The screen path goes through both trace pipelines as PAGE_VIEW. Firebase's current-screen
     * name is also set, but only when the Context is an Activity, because setCurrentScreen needs
     * one.
     */
    public void sendTrazaScreen(String path, JSONObject variables) {

        sendTraza(path, variables, TipoTraza.PAGE_VIEW);
        sendTraza_V2(path, variables, TipoTraza.PAGE_VIEW);

        if(context instanceof Activity){
            mFirebaseAnalytics.setCurrentScreen((Activity) context, path, null);
        }
    }

    /**
     * The same path and variables go through both pipelines as EVENT. sendTraza may change the
     * JSONObject before sendTraza_V2 reads it, as the MPN10 branch in Trackeo_Traza_V2 also adds a
     * key.
     */
    public void sendTrazaEvent(String path, JSONObject variables) {
        sendTraza(path, variables, TipoTraza.EVENT);
        sendTraza_V2(path, variables, TipoTraza.EVENT);

    }

    /**
     * Builds the variables for a favourite toggle and sends them as an event on a fixed path. A
     * JSONException leaves variables partly filled and the event is still sent.
     */
    public void sendTrazaFavAnalytics(String id_contenido, String tipo_contenido, int on_off) {
        JSONObject variables = new JSONObject();
        try{
            variables.put("id_contenido", id_contenido);
            variables.put("tipo_contenido", tipo_contenido);
            variables.put("on_off", on_off);
        }catch (JSONException e){

        }
        sendTrazaEvent("/Favoritos/Evento/AccionFavoritos", variables);
    }

    /**
     * Se dispara cada vez que se entrega una notificaci\u00f3n al dispositivo
     *
     * @param notificationID
     */
    public void sendTrazaNotificacionDelivered(long notificationID) {
        // Only a GA event is sent here. There is no module prefix, no Amplitude or Firebase call,
        // no local row and no V2 post.
        sendEventToAnalytics("/Notification/Delivered/" + notificationID);
    }

    /**
     * Se dispara cuando el usuario abre una notificacion; envia las trazas pendientes
     *
     * @param path
     */
    public void sendTrazaNotificacionOpened(String path) {
        // A notification open pushes straight away without asking canPushLogs, so there is no
        // minimum row count, interval or connectivity check; only a push already in flight holds it back.
        IdoctusRestClient restClient = IdoctusRestClient.getInstance();
        // The shared client is initialised with this Context before use, the same step every path
        // that posts through it takes.
        restClient.initClient(context);
        // This stores the open as a local row first, so it is part of the batch. If saveLocalLog's
        // own canPushLogs check passes, that push sets isPushingLogs, and the next check skips a
        // second push.
        sendTraza(path, null, TipoTraza.EVENT);
        if (!isPushingLogs) {
            pushLogs(restClient);
        }
    }


    /**
     * Runs the first-version pipeline. It applies the module prefix, sends a GA screen or event
     * hit, sends Amplitude and Firebase, and stores a local row that may trigger a batch push.
     * Failures in each sink are caught inside that sink's helper, so one sink failing does not
     * stop the others.
     */
    private void sendTraza(String path, JSONObject variables, TipoTraza tipoTraza) {

        String infoTraza = "Traza iDoctus V1 Path: "+path+"";
        if(variables != null)
            infoTraza += " - Variables: " + variables.toString();

        LogIdoctus.d(TAG, infoTraza);

        // Si hay un modulo activo y el path no lleva su prefijo en la raiz, se le antepone.
        if (activeModulePrefix != null) {
            // Example: with activeModulePrefix "Cardio", "/Home/Creada" becomes
            // "/Cardio/Home/Creada". Because startsWith does the check, a path that already begins
            // with "/Cardio" is left alone.
            String prefix = "/" + activeModulePrefix;
            if (!path.startsWith(prefix)) {
                path = prefix + path;
            }
        }

        //Tracker GA
        if (tipoTraza == TipoTraza.EVENT) {
            // GA trackers take the prefixed path, so their reports differ from the V2 backend,
            // which gets the raw path.
            sendEventToAnalytics(path);
        } else {
            sendScreenToAnalytics(path);
        }

        //Traza Amplitude
        sendTrazaAmplitude(path, variables);

        // Traza Firebase
        sendTrazaFirebase(path, variables);

        //Traza iDoctus
        IdoctusRestClient restClient = IdoctusRestClient.getInstance();
        // The client is set up before saveLocalLog because a push may start from inside it.
        restClient.initClient(context);

        // var collects accent-stripped copies of the variables and is written only to the debug
        // log. The stored row keeps the original variables object.
        JSONObject var = new JSONObject();
        if(variables != null){

            try {
                Iterator<String> keys = variables.keys();
                while(keys.hasNext()){
                    String k = keys.next();
                    // NFD splits accented letters into base letter plus combining mark, and the
                    // regex then drops every non-ASCII character. "Farmacológica" becomes
                    // "Farmacologica", while a non-Latin letter is removed entirely. Any exception
                    // stops the loop and keeps the keys done so far.
                    String variable_normalizado  =  Normalizer.normalize(variables.getString(k), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    var.put(k, variable_normalizado);
                }
            } catch (Exception e) {

            }
        }
        // Stores the row, then may push every stored row to the server if canPushLogs allows it.
        saveLocalLog(restClient, path, variables);

        String pathTrack = path;
        LogIdoctus.d(TAG, var.toString());
        LogIdoctus.d(TAG, pathTrack);
    }

    /**
     * Classifies the unprefixed path and posts it at once when Trackeo_Traza_V2 marks it "SI".
     * Nothing is stored locally, so a failed post is not retried.
     */
    private void sendTraza_V2(String path, JSONObject variables, TipoTraza tipoTraza) {

        //-------------------------------------------
        //CONECCION REST
        IdoctusRestClient restClient = IdoctusRestClient.getInstance();
        restClient.initClient(context);

        JSONObject var = new JSONObject();

        //Trackeo las trazas para guardar categoria subcategoria y detalle del evento
        String[] trackeo;
        String categoria = "";
        String subcategoria = "";
        String detalle = "";
        String SN_SEND = "";
        // The result holds four elements in a fixed order: category, subcategory, detail and the
        // "SI"/"NO" send flag. Callers must read it by index.
        trackeo = Trackeo_Traza_V2(path,variables);
        categoria = trackeo[0];
        subcategoria = trackeo[1];
        detalle = trackeo[2];
        SN_SEND = trackeo[3];
        // Arguments bind by position in envio_trazas_V2: categoria fills its path parameter,
        // subcategoria its categoria parameter and detalle its detalle parameter. The posted JSON
        // therefore carries them under "path", "categoria" and "subcategoria".
        if(SN_SEND.equals("SI")) {

            //proceso borrado de los acentos
            detalle = normaliza_texto(detalle);
            subcategoria = normaliza_texto(subcategoria);

            //------------------------------------------------
            envio_trazas_V2(restClient, categoria, variables, subcategoria, detalle);
            //------------------------------------------------

        }

    }



    /**
     * Maps a raw path to category, subcategory and detail. Paths listed in excepciones return "NO"
     * at once. An exact match in conocidos uses the fixed switch. Otherwise a first segment that
     * matches a generic "/Segment" entry goes through its pattern branch. Anything else returns
     * "NO" with empty strings.
     */
    private String[] Trackeo_Traza_V2(String path, JSONObject variables) {
        String categoria = "";
        String subcategoria = "";
        String detalle = "";
        String SN_SEND = "NO";
        //excepciones: paths que no se envian
        String[] excepciones = new String[] {"/Sponsor/Mostrada","/Principal/Herramientas/Creada","/Herramientas/Categor\u00edas","/PA/Ficha/Mostrada","/Medicamentos/Ficha/Mostrada","/CombinacionPas/Ficha/Mostrada"};
        // One list serves two lookups: full paths are matched exactly, and the single-segment
        // entries at the end, such as "/PA" or "/Notificacion", are matched against "/" plus the
        // first path segment.
        String[] conocidos = new String[] {"/Home/Creada","/Herramientas/Alfabetico","/Herramientas/Listado/Creada","/PA/Ficha/Creada","/PA/Ficha/Cabecera/Actividad farmacologica","/PA/Ficha/Cabecera/ATC","/PA/Ficha/Cabecera/Nombres comerciales","/PA/Presentaciones y precios/Comerciales/Creada"
                ,"/Medicamentos/Ficha/Creada","/Medicamentos/Ficha/Cabecera/Clasificacion ATC","/Medicamentos/Ficha/Cabecera/Actividad farmacologica","/Medicamentos/Ficha/Cabecera/Laboratorio","/Medicamentos/Presentaciones/Presentaciones comerciales/Creada"
                ,"/CombinacionPas/Ficha/Creada","/CombinacionPas/Ficha/Presentaciones y precios/Comerciales/Creada","/Principal/Reto/Retos pasados/Creada","/Reto/Retos pasados/Creada","/Reto/Creada","/Reto/Evento/Enviar respuesta","/Reto/Evento/Ver respuestas"
                ,"/Docalerts/Lista/Mis alertas","/Docalerts/Lista/Ver todas","/Docalerts/Detalle/Creada","/Docalerts/Detalle/Evento/Ver mas info","/Docalerts/Detalle/Evento/Enviar por mail","/Docalerts/Carrusel/Creada"
                ,"/Principal/Interacciones/Creada","/Navegacion/ATC/Creada","/Navegacion/Actividad farmacologica/Creada","/Navegacion/Patologias/Creada","/Navegacion/Laboratorios/Creada","/Principal/Otros accesos/Creada"
                ,"/Banner","/Sponsor","/Herramientas","/PA","/Medicamentos","/Combinacion","/Sobre iDoctus","/Otros","/Evento","/Ads","/Notificacion"};

        Boolean envioClaroPath = true;
        // The match is exact and case-sensitive. "/Sponsor/Mostrada" is excluded, but
        // "/Sponsor/Mostrada/2" is not.
        if(! Arrays.asList(excepciones).contains(path)){
            envioClaroPath = false;
        }
        if(! envioClaroPath){
            //-------------------------------
            String[] partes = path.split("/");
            // Only paths in conocidos reach this switch. A case whose path is not in the list
            // never runs, and a listed path with no case is still sent with empty strings, because
            // SN_SEND is set after the switch.
            if( Arrays.asList(conocidos).contains(path)) {

                switch (path)
                {
                    case "/Home/Creada":
                        categoria = "Home";
                        subcategoria = "Creada";
                        break;
                    case "/Home/Mostrada":
                        categoria = "Home";
                        subcategoria = "Mostrada";
                        break;
                    case "/Herramientas/Alfabetico":
                        categoria = "Herramientas";
                        subcategoria = "Ver todas";
                        break;
                    case "/Herramientas/Listado/Creada":
                        categoria = "Herramientas";
                        subcategoria = "Listado Categoria Especialidades";
                        break;
                    case "/PA/Ficha/Creada":
                        categoria = "PA";
                        subcategoria = "Creada";
                        break;
                    case "/PA/Presentaciones y precios/Comerciales/Creada":
                        categoria = "PA";
                        subcategoria = "Ficha";
                        detalle = "Presentaciones y precios";
                        break;
                    case "/PA/Ficha/Cabecera/Actividad farmacologica":
                        categoria = "PA";
                        subcategoria = "Cabecera";
                        detalle = "Actividad farmacologica";
                        break;
                    case "/PA/Ficha/Cabecera/ATC":
                        categoria = "PA";
                        subcategoria = "Cabecera";
                        detalle = "ATC";
                        break;
                    case "/PA/Ficha/Cabecera/Nombres comerciales":
                        categoria = "PA";
                        subcategoria = "Cabecera";
                        detalle = "Nombres Comerciales";
                        break;
                    case "/Medicamentos/Ficha/Creada":
                        categoria = "Medicamentos";
                        subcategoria = "Creada";
                        break;
                    case "/Medicamentos/Ficha/Cabecera/Actividad farmacologica":
                        categoria = "Medicamentos";
                        subcategoria = "Cabecera";
                        detalle = "Actividad farmacologica";
                        break;
                    case "/Medicamentos/Ficha/Cabecera/Clasificacion ATC":
                        categoria = "Medicamentos";
                        subcategoria = "Cabecera";
                        detalle = "ATC";
                        break;
                    case "/Medicamentos/Ficha/Cabecera/Laboratorio":
                        categoria = "Medicamentos";
                        subcategoria = "Cabecera";
                        detalle = "Laboratorio";
                        break;
                    case "/Medicamentos/Presentaciones/Presentaciones comerciales/Creada":
                        categoria = "Medicamentos";
                        subcategoria = "Ficha";
                        detalle = "Presentaciones y precios";
                        break;
                    case "/CombinacionPas/Ficha/Creada":
                        categoria = "CombinacionPas";
                        subcategoria = "Creada";
                        break;
                    case "/CombinacionPas/Ficha/Presentaciones y precios/Comerciales/Creada":
                        categoria = "CombinacionPas";
                        subcategoria = "Ficha";
                        detalle = "Presentaciones y precios";
                        break;
                    case "/Principal/Reto/Retos pasados/Creada":
                        categoria = "Reto";
                        detalle = "Listado Principal";
                        break;
                    case "/Reto/Retos pasados/Creada":
                        categoria = "Reto";
                        detalle = "Retos pasados";
                        break;
                    case "/Reto/Creada":
                        categoria = "Reto";
                        subcategoria = "Creada";
                        break;
                    case "/Reto/Evento/Enviar respuesta":
                        categoria = "Reto";
                        detalle = "Enviar respuesta";
                        break;
                    case "/Reto/Evento/Ver respuestas":
                        categoria = "Reto";
                        detalle = "Ver respuestas";
                        break;
                    case "/Docalerts/Lista/Mis alertas":
                        categoria = "Docalert";
                        subcategoria = "Listado";
                        detalle = "Mis alertas";
                        break;
                    case "/Docalerts/Lista/Ver todas":
                        categoria = "Docalert";
                        subcategoria = "Listado";
                        detalle = "Ver todas";
                        break;
                    case "/Docalerts/Detalle/Creada":
                        categoria = "Docalert";
                        subcategoria = "Creada";
                        break;
                    case "/Docalerts/Detalle/Evento/Ver mas info":
                        categoria = "Docalert";
                        subcategoria = "Ver mas info";
                        break;
                    case "/Docalerts/Detalle/Evento/Enviar por mail":
                        categoria = "Docalert";
                        detalle = "Enviar por mail";
                        break;
                    case "/Docalerts/Carrusel/Creada":
                        categoria = "Docalert";
                        subcategoria = "Creada";
                        detalle = "Carrusel";
                        break;
                    case "/Principal/Interacciones/Creada":
                        categoria = "Interacciones";
                        subcategoria = "Creada";
                        break;
                    case "/Navegacion/ATC/Creada":
                        categoria = "IndiceNavegacion";
                        subcategoria = "ATC";
                        break;
                    case "/Navegacion/Actividad farmacologica/Creada":
                        categoria = "IndiceNavegacion";
                        subcategoria = "Actividad Farmacologica";
                        break;
                    case "/Navegacion/Patologias/Creada":
                        categoria = "IndiceNavegacion";
                        subcategoria = "Patologias";
                        break;
                    case "/Navegacion/Laboratorios/Creada":
                        categoria = "IndiceNavegacion";
                        subcategoria = "Laboratorios";
                        break;
                    case "/Principal/Otros accesos/Creada":
                        categoria = "Otros Accesos";
                        subcategoria = "Creada";
                        break;

                    //--------------------------------------------------------------
                }

                // Every exact match is sent even when it leaves subcategoria or detalle empty.
                // "/Reto/Creada", for example, sends "Reto" with "Creada" and an empty detail.
                SN_SEND = "SI";
                //--------------------------------------------------------------
            }
            else if( partes.length > 1 && partes[1] != null && Arrays.asList(conocidos).contains("/" + partes[1])) {

                // A leading "/" makes split give an empty first element. "/Banner/Top" splits to
                // ["", "Banner", "Top"], so partes[1] is the first real segment.
                // "/CombinacionPas/x" gives "CombinacionPas", which is not listed, so it returns
                // "NO" unless the path matched exactly above.
                Boolean continuarProceso = true;
                categoria = partes[1];
                // Each branch may replace categoria, fill subcategoria or detalle, or clear
                // continuarProceso so that the path is not sent.
                switch ( "/" + partes[1]) {
                    //--------------------------------------------------------------
                    case "/Banner":
                        subcategoria = "Creada";
                        break;
                    // "/Sponsor/Mostrada" never gets here because it is in excepciones. "/Sponsor"
                    // alone or "/Sponsor/Creada" keeps "Creada", and any other "/Sponsor/..." path
                    // becomes "Patrocinador".
                    case "/Sponsor": //si es Sponsor/pos
                        subcategoria = "Creada";
                        Matcher reg4 = Pattern.compile("/Sponsor/(.*)").matcher(path);
                        reg4.lookingAt();
                        // The decision uses matches(), which needs the whole path to match. The
                        // lookingAt call before it does not change that result.
                        if ( reg4.matches() && !reg4.group(1).equals("Creada")) {
                            subcategoria = "Patrocinador";
                        }
                        break;
                    case "/Herramientas": //si es Herramienta/pos1/pos2
                        continuarProceso = false;
                        // Greedy groups split at the last "/" after a word boundary.
                        // "/Herramientas/Calc/Creada" gives group 1 "Calc" and group 2 "Creada".
                        // "/Herramientas/A/B/Creada" gives group 1 "A/B".
                        Matcher rege = Pattern.compile("/Herramientas/(.*)\\b/(.*)").matcher(path);
                        rege.lookingAt();
                        if ( rege.matches()) {
                            // A nested tool path, whose group 1 contains "/", is rejected even
                            // when its last segment is one of the three accepted names.
                            Boolean salvoInfoCompl = rege.group(1).contains("/");
                            // Only a last segment of "Creada", "Calculadora" or "Informacion
                            // Complementaria" is sent, and that segment becomes the subcategory.
                            if( (rege.group(2).equals("Creada") || rege.group(2).equals("Calculadora") || rege.group(2).equals("Informacion Complementaria") ) && !salvoInfoCompl ) {
                                subcategoria = rege.group(2);
                                continuarProceso = true;
                            }
                        }

                        // MPN10
                        if(path.equals("/Herramientas/MPN10/Evento/Resultado calculo")){
                            // This adds a key to the caller's JSONObject, which later sinks and
                            // the V2 post then see. If variables is null, the exception is
                            // swallowed and the trace is still sent as "Resultado".
                            try {
                                variables.put("nombre_herramienta", "MPN10");
                            } catch (Exception _e) {

                            }
                            continuarProceso = true;
                            subcategoria = "Resultado";
                        }
                        break;
                    case "/PA": //si es PA/pos1/pos2
                        // find() searches within the path, and the greedy group spans all middle
                        // segments. "/PA/Ficha/Posologia/Adultos/Creada" gives detail "Posologia +
                        // Adultos". This pattern is tried first, so a button path ending in
                        // "/Creada" is classified as "Ficha".
                        Matcher re2 = Pattern.compile("/PA/Ficha/(.*)/Creada").matcher(path);
                        if ( re2.find() ) {
                            subcategoria = "Ficha";
                            detalle = re2.group(1).replace("/", " + ");
                        } else {
                            // "/PA/Ficha/Botones/Evento/Herra_Calc" gives detail "Calc". Every
                            // "Herra_" in the captured text is removed, not only a leading one.
                            Matcher re3 = Pattern.compile("/PA/Ficha/Botones/Evento/(.*)").matcher(path);
                            if ( re3.find() ) {
                                subcategoria = "Boton Funcionalidad Avanzada";
                                detalle = re3.group(1).replace("Herra_", "");
                            } else {
                                continuarProceso = false; //no aparece lo que tengo que apreciar
                            }
                        }
                        break;
                    case "/Medicamentos": //si es Medicamentos/pos1/pos2
                        // Same two-step logic as the PA branch, applied to medicine pages.
                        Matcher re8 = Pattern.compile("/Medicamentos/Ficha/(.*)/Creada").matcher(path);
                        if ( re8.find() ) {
                            subcategoria = "Ficha";
                            detalle= re8.group(1).replace("/", " + ");
                        } else {
                            Matcher re9 = Pattern.compile("/Medicamentos/Ficha/Botones/Evento/(.*)").matcher(path);
                            if ( re9.find() ) {
                                subcategoria = "Boton Funcionalidad Avanzada";
                                detalle = re9.group(1).replace("Herra_", "");
                            } else {
                                continuarProceso = false; //no aparece lo que tengo que apreciar
                            }
                        }
                        break;
                    case "/Combinacion": //si es Combinacion/pos1/pos2
                        // Combination paths are only sent for button events. Other
                        // "/Combinacion/..." paths return "NO".
                        Matcher re10 = Pattern.compile("/Combinacion/Ficha/Botones/Evento/(.*)").matcher(path);
                        if ( re10.find() ) {
                            subcategoria = "Boton Funcionalidad Avanzada";
                            detalle = re10.group(1).replace("Herra_", "");
                        } else {
                            continuarProceso = false; //no aparece lo que tengo que apreciar
                        }
                        break;
                    case "/Sobre iDoctus": //si es Sobre iDoctus/pos1/pos2
                        // The middle segments become the subcategory as they are. "/Sobre
                        // iDoctus/Legal/Creada" gives "Legal".
                        Matcher re11 = Pattern.compile("/Sobre iDoctus/(.*)/Creada").matcher(path);
                        if ( re11.find() ) {
                            subcategoria = re11.group(1);
                        } else {
                            continuarProceso = false; //no aparece lo que tengo que apreciar
                        }
                        break;
                    //--------------------------------------------------------------
                    case "/Otros": //si es Otros/pos1/pos2
                        // The category is renamed here to match the fixed "/Principal/Otros
                        // accesos/Creada" mapping, and the middle segments become the subcategory.
                        categoria = "Otros Accesos";
                        Matcher re12 = Pattern.compile("/Otros/(.*)/Creada").matcher(path);
                        if ( re12.find() ) {
                            subcategoria = re12.group(1);
                        } else {

                            continuarProceso = false; //no aparece lo que tengo que apreciar
                        }
                        break;
                    //--------------------------------------------------------------
                    case "/Evento": //si es Evento/pos1/pos2
                        categoria = "Apertura App";
                        // The unescaped dots match any character.
                        // "/Evento/Apertura/com.cymezo.android.apps.idoctus" gives subcategoria
                        // "android.apps.idoctus".
                        Matcher re13 = Pattern.compile("/Evento/Apertura/com.cymezo.(.*)").matcher(path);
                        if ( re13.find() ) {
                            subcategoria = re13.group(1);
                        } else {
                            continuarProceso = false; //no aparece lo que tengo que apreciar
                        }
                        break;
                    case "/Ads": //si es Ads/pos1/pos2
                        // Everything after "/Ads/Buscador/Match/" becomes the subcategory, and any
                        // other "/Ads" path is dropped.
                        categoria = "Ads Buscador";
                        Matcher re15 = Pattern.compile("/Ads/Buscador/Match/(.*)").matcher(path);
                        if ( re15.find() ) {
                            subcategoria = re15.group(1);
                        } else {
                            continuarProceso = false; //no aparece lo que tengo que apreciar
                        }
                        break;
                    case "/Notificacion": //si es Notificacion/pos1/pos2/pos3
                        // \w+ does not match spaces or "/", so the first two segments must be
                        // single words. "/Notificacion/Push/Abierta/123" gives subcategory
                        // "Abierta" and detail "Push | 123".
                        Matcher re14 = Pattern.compile("/Notificacion/(\\w+)/(\\w+)/(.*)").matcher(path);
                        if ( re14.find() ) {
                            subcategoria = re14.group(2);
                            detalle = re14.group(1) + " | " + re14.group(3);
                        } else {
                            continuarProceso = false; //no aparece lo que tengo que apreciar
                        }
                        break;
                    //--------------------------------------------------------------
                }

                // A branch that matched nothing leaves continuarProceso true, as "/Banner" does,
                // so every listed segment is sent unless its branch clears the flag.
                if (continuarProceso){

                    SN_SEND = "SI";
                }

                //--------------------------------------------------------------

            }

        }

        // Index order must stay category, subcategory, detail, flag, because sendTraza_V2 reads
        // the elements by position.
        String[] info = new String[4];
        info[0] = categoria;
        info[1] = subcategoria;
        info[2] = detalle;
        info[3] = SN_SEND;
        return info;

    }


    /**
     * Replaces only the ten acute-accented vowels, upper and lower case. "ñ", "ü" and other marks
     * stay as they are, unlike the NFD strip in sendTraza. Example: "Farmacológica" becomes
     * "Farmacologica".
     */
    public String normaliza_texto(String texto) {

        texto = texto.replace("\u00c1", "A");
        texto = texto.replace("\u00c9", "E");
        texto = texto.replace("\u00cd", "I");
        texto = texto.replace("\u00d3", "O");
        texto = texto.replace("\u00da", "U");
        texto = texto.replace("\u00e1", "a");
        texto = texto.replace("\u00e9", "e");
        texto = texto.replace("\u00ed", "i");
        texto = texto.replace("\u00f3", "o");
        texto = texto.replace("\u00fa", "u");

        return texto;
    }


    /**
     * Builds the single-track body and posts it without waiting. Exceptions are swallowed. A
     * non-success response only reaches the base handler and the trace is not kept anywhere.
     */
    public void envio_trazas_V2(IdoctusRestClient restClient, String path, JSONObject variables, String categoria, String detalle) {

        try {
            // This can return null when building the JSON fails, and that null entity is still
            // passed to post.
            StringEntity jsonLogs = sendToBack_V2(context, path, variables, categoria, detalle);

            idoctusWS.getUrlTrazas_V2();

            // The success log only fires for a JSON array response. A JSON object response goes to
            // a handler callback that is not overridden here.
            restClient.post(context, idoctusWS.getUrlTrazas_V2(), jsonLogs, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    super.onSuccess(statusCode, headers, response);

                    LogIdoctus.d(TAG, "Logs enviados correctamente. Response: " + response.toString());

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Wraps one trace as {"tracks":[{...}]}, the same envelope the batch push uses. It returns
     * null when any step throws.
     */
    public static StringEntity sendToBack_V2(Context ctx, String path, JSONObject variables, String categoria, String detalle) {

        //-------------------------------------------
        JSONArray tracksArray = new JSONArray();
        StringEntity jsonEntity = null;
        JSONObject json = new JSONObject();
        JSONObject inputParams = new JSONObject();
        RequestParams params = new RequestParams();
        // The database version comes from the "versionPrefs" file under "savedVersionDb". A
        // missing value becomes the string "null" through String.valueOf.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);

        try {
            String P_Uid =  SettingsConstants.getUserID(ctx);
            String P_App =  Utils.getAppName(ctx);

            //Traza V1
            json.put("path",path);
            json.put("uid", P_Uid);
            json.put("origen", P_App);
            // Seconds since the epoch, matching the unit saveLocalLog stores.
            long timeStamp = System.currentTimeMillis() / 1000L;
            json.put("timestamp",timeStamp);

            //Traza V2
            String P_Version = sharedPreferences.getString("savedVersionDb", null);
            // The parameter named detalle is written under the "subcategoria" key.
            json.put("categoria",categoria);
            json.put("subcategoria",detalle);
            json.put("versionapp","2.4.401");
            json.put("version_db",String.valueOf(P_Version));
            json.put("version_android",Build.VERSION.RELEASE);
            json.put("modelo_dispositivo",Build.MODEL);
            json.put("tipo_dispositivo","Tablet");



            // The variables key is omitted entirely rather than sent as null when no variables
            // were given.
            if(variables != null) {
                json.put("variables",variables);
            }

            tracksArray.put(json);
            inputParams.put("tracks",tracksArray);

            jsonEntity = new StringEntity(inputParams.toString(), "utf-8");

        } catch (Exception ex) {
            LogIdoctus.e("LogManager", "Exception en sendToBack()", ex);
        }

        return jsonEntity;
    }


    /**
     * Hits depend on the application package name. The first package sends to tracker1 and
     * tracker2 with different custom-dimension layouts, the second sends only to trackerSemi, and
     * any other package sends nothing.
     */
    private void sendScreenToAnalytics(String path) {
        try {
            // setScreenName persists on the tracker, so later hits from the same tracker also
            // carry this screen until it is set again.
            if(Utils.getApplicationName(context).equals("com.cymezo.android.apps.idoctus")){ // idoctus
                tracker1.setScreenName(path);


                tracker2.setScreenName(path);

                // Send a screen view.
                tracker1.send(trackerSetVariablesScreen(true));
                tracker2.send(trackerSetVariablesScreen(false));
            } else if (Utils.getApplicationName(context).equals("com.taldedor.android.stwidoctus.idoctussemi")){ // semi
                trackerSemi.setScreenName(path);

                trackerSemi.send(trackerSetVariablesScreen(true));
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "sendScreenToAnalytics", e);
        }
    }

    /**
     * Uses the same package routing as screen hits, but each hit carries the path as the event
     * action rather than setting the screen name.
     */
    private void sendEventToAnalytics(String path) {
        try {
            if(Utils.getApplicationName(context).equals("com.cymezo.android.apps.idoctus")){ // idoctus
                // Send event.
                tracker1.send(trackerSetVariablesEvent(true, path));
                tracker2.send(trackerSetVariablesEvent(false, path));
            } else if (Utils.getApplicationName(context).equals("com.taldedor.android.stwidoctus.idoctussemi")){ // semi
                trackerSemi.send(trackerSetVariablesEvent(true, path));
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "sendEventToAnalytics", e);
        }
    }

    /**
     * Stores one row of path, app name, epoch seconds and variables, then runs the push check. The
     * check and possible push still run when storing fails.
     */
    private void saveLocalLog(IdoctusRestClient restClient, String path, JSONObject variables) {

        LogIdoctus.d(TAG, "Guardando traza en local");

        // Guarda el acceso en DB local
        AccessLogDataSource aDS = new AccessLogDataSource(context);

        try {
            String P_App =  Utils.getAppName(context);
            aDS.open();
            long timeStamp = System.currentTimeMillis() / 1000L;
            // close is skipped if open or store throws, and the exception is only logged.
            aDS.storeAccessLog(path,P_App, timeStamp,variables);
            aDS.close();
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en saveAccessLog", e);
        }

        // canPushLogs counts rows after this insert, so the twentieth stored trace is the first
        // that can trigger a push.
        if (canPushLogs()) {
            pushLogs(restClient);
        }
    }

    /**
     * Entry point for callers outside the trace flow. It bypasses canPushLogs and isPushingLogs,
     * so it posts even while another push is in flight.
     */
    public void pushLogs() {
        IdoctusRestClient restClient = IdoctusRestClient.getInstance();
        restClient.initClient(context);
        pushLogs(restClient);
    }

    /**
     * Posts every stored row as one batch. On success it deletes that batch's aid range and
     * records the push time; on failure it keeps the rows for a later attempt. An empty table
     * sends nothing and leaves isPushingLogs unchanged.
     */
    public void pushLogs(IdoctusRestClient restClient) {

        LogIdoctus.d(TAG, "Enviando trazas al servidor");



        try {

            //Obtiene la lista de logs guardados en DB
            AccessLogDataSource aDS = new AccessLogDataSource(context);
            aDS.open();
            // The list is final so that the success callback can read its first and last aid after
            // the asynchronous post finishes.
            final ArrayList<AccessLog> listadoLogs = aDS.getAllAccessLog();
            aDS.close();

            if ((listadoLogs != null) && (listadoLogs.size() > 0)) {

                LogIdoctus.d(TAG, "Push de logs almacenados al server");

                //Obtiene los datos de los logs en JSON a partir del listado de logs
                StringEntity jsonLogs = getSavedLogsListEntity(context, listadoLogs);

                // Set before post so that traces logged while the request is pending see it in
                // canPushLogs and do not start another batch.
                isPushingLogs = true;
                restClient.post(context, idoctusWS.getUrlTrazas(), jsonLogs, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        isPushingLogs = false;

                        super.onSuccess(statusCode, headers, response);

                        LogIdoctus.d(TAG, "Logs enviados correctamente. Response: " + response.toString());

                        // Deletion runs from the first to the last aid in the list order. Example:
                        // rows with aid 5 to 24 are sent, then 5..24 are removed, and a row stored
                        // during the request gets a later aid and survives.
                        long fromAID = listadoLogs.get(0).getAid();
                        long toAID = listadoLogs.get(listadoLogs.size()-1).getAid();

                        //Borra los logs enviados
                        AccessLogDataSource aDS = new AccessLogDataSource(context);
                        aDS.open();
                        aDS.deleteLogsBetween(fromAID, toAID);
                        aDS.close();

                        //Actualiza el ultimo push
                        SharedPreferences prefs = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Milliseconds here, while canPushLogs converts the difference to seconds
                        // before comparing it.
                        editor.putLong("backUpdate", System.currentTimeMillis());
                        editor.commit();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        //Even if operation fails
                        isPushingLogs = false;
                        // Rows stay in the table and backUpdate is not updated, so the next trace
                        // that passes the checks resends the same rows plus any new ones.
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            }

        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en sendtoBackSavedAccessLog", e);
        }

    }

    /**
     * Testea las condiciones necesarias para que se pueda hacer un push de logs
     *
     * @return true si las condiciones se cumplen, de lo contrario false
     */
    private boolean canPushLogs() {

        //Obtiene el timestamp actual
        SharedPreferences prefs = context.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
        // A missing key defaults to 0, so the elapsed time is huge and never blocks the first
        // push.
        long lastPush = prefs.getLong("backUpdate", 0);
        long currentTime = System.currentTimeMillis();
        // Integer division truncates: 4,999 ms gives 4 seconds, which is under the 5-second
        // minimum and blocks the push.
        long secondsSinceLastPush = (currentTime - lastPush) / 1000;

        //Obtiene la cantidad de logs locales
        AccessLogDataSource aDS = new AccessLogDataSource(context);
        // The row count is read before the connectivity check, so the database is opened even when
        // offline.
        aDS.open();
        int localLogsCount = aDS.getLocalLogsCount();
        aDS.close();

        // Checks run in a fixed order: connectivity, at least 20 rows, no push in flight, at least
        // 5 seconds since the last success. Only the first failure is logged. Example: online, 25
        // rows, idle and last push 3 s ago gives false.
        if (!Utils.isOnline(context)) {
            LogIdoctus.d(TAG, "No puedo pushear porque no tengo conexion.");
            return false;
        } else if (localLogsCount < MAX_LOCAL_LOGS_NUMBER) {
            LogIdoctus.d(TAG, "No puedo pushear porque no pase el minimo de logs locales: " + localLogsCount + "/" + MAX_LOCAL_LOGS_NUMBER);
            return false;
        } else if (isPushingLogs) {
            LogIdoctus.d(TAG, "No puedo pushear porque estoy haciendo otra llamada.");
            return false;
        } else if (secondsSinceLastPush < LOGS_PUSH_DISPATCH_PERIOD_SECONDS) {
            LogIdoctus.d(TAG, "No puedo pushear porque pasaron " + secondsSinceLastPush + " segundos que es menos que el m\u00ednimo: " + LOGS_PUSH_DISPATCH_PERIOD_SECONDS);
            return false;
        }
        // true only when all four conditions hold.
        return true;
    }


    /**
     * Builds a screen-view hit with seven user settings as custom dimensions. The index layout
     * depends on which property receives it. If reading a setting throws, it returns a bare
     * screen-view hit with no dimensions.
     */
    private Map<String, String> trackerSetVariablesScreen(boolean isAnd) {

        String version, codigoPromocional, especialidad, pais, cohorte, variable1, variable2;

        try {
            version = SettingsConstants.getSavedVersionDB(context);
            codigoPromocional = SettingsConstants.getPromotionalCode(context);
            especialidad = SettingsConstants.getEspecialidad(context);
            pais = SettingsConstants.getCountryUser(context);
            cohorte = SettingsConstants.getCohorte(context);
            variable1 = SettingsConstants.getVariable1(context);
            variable2 = SettingsConstants.getVariable2(context);

            HitBuilders.ScreenViewBuilder b1 = new HitBuilders.ScreenViewBuilder();

            // Layout for tracker1 and trackerSemi: version 2, promo code 3, specialty 4, country
            // 5, cohort 6, variable1 7, variable2 8.
            if (isAnd) {
                return b1.setCustomDimension(2, version)
                        .setCustomDimension(3, codigoPromocional)
                        .setCustomDimension(4, especialidad)
                        .setCustomDimension(5, pais)
                        .setCustomDimension(6, cohorte)
                        .setCustomDimension(7, variable1)
                        .setCustomDimension(8, variable2).build();
            } else {
                // Layout for tracker2: version 1, specialty 2, country 3, cohort 4, variable1 5,
                // variable2 6, promo code 7. Changing either layout changes how the receiving
                // property reads the dimensions.
                return b1.setCustomDimension(1, version)
                        .setCustomDimension(7, codigoPromocional)
                        .setCustomDimension(2, especialidad)
                        .setCustomDimension(3, pais)
                        .setCustomDimension(4, cohorte)
                        .setCustomDimension(5, variable1)
                        .setCustomDimension(6, variable2).build();
            }

        } catch (Exception e) {
            LogIdoctus.e(TAG, "trackerSetVariablesUA", e);
            return new HitBuilders.ScreenViewBuilder().build();
        }
    }
    /**
     * Builds an event hit with category "event", the path as action and the same two dimension
     * layouts as the screen builder.
     */
    private Map<String, String> trackerSetVariablesEvent(boolean isAnd, String path) {

        String version, codigoPromocional, especialidad, pais,cohorte, variable1, variable2;

        try {
            version = SettingsConstants.getSavedVersionDB(context);
            codigoPromocional = SettingsConstants.getPromotionalCode(context);
            especialidad = SettingsConstants.getEspecialidad(context);
            pais = SettingsConstants.getCountryUser(context);
            cohorte = SettingsConstants.getCohorte(context);
            variable1 = SettingsConstants.getVariable1(context);
            variable2 = SettingsConstants.getVariable2(context);

            HitBuilders.EventBuilder b1 = new HitBuilders.EventBuilder();

            // isAnd true means the 2..8 layout used for tracker1 and trackerSemi.
            if (isAnd) {
                return b1.setCategory("event")
                        .setAction(path)
                        .setLabel(null)
                        .setCustomDimension(2, version)
                        .setCustomDimension(3, codigoPromocional)
                        .setCustomDimension(4, especialidad)
                        .setCustomDimension(5, pais)
                        .setCustomDimension(6, cohorte)
                        .setCustomDimension(7, variable1)
                        .setCustomDimension(8, variable2).build();
            } else {
                return b1.setCategory("event")
                        .setAction(path)
                        .setLabel(null)
                        .setCustomDimension(1, version)
                        .setCustomDimension(7, codigoPromocional)
                        .setCustomDimension(2, especialidad)
                        .setCustomDimension(3, pais)
                        .setCustomDimension(4, cohorte)
                        .setCustomDimension(5, variable1)
                        .setCustomDimension(6, variable2).build();
            }

        } catch (Exception e) {
            LogIdoctus.e(TAG, "trackerSetVariablesMP", e);
            // The fallback keeps category and action so the event is still counted, only without
            // dimensions.
            return new HitBuilders.EventBuilder().setCategory("event")
                    .setAction(path).build();
        }
    }


    /**
     * Genera un "payload" con el listado de logs guardados en DB para enviarlos via API
     *
     * @param savedAccessLogs logs guardados en DB
     * @return la entidad JSON, o null si no se pudo generar
     */
    private static StringEntity getSavedLogsListEntity(Context context, ArrayList<AccessLog> savedAccessLogs) {
        // Builds {"tracks":[...]} from the stored rows in list order. It returns null only when
        // creating the StringEntity fails.
        JSONObject inputParams = new JSONObject();
        StringEntity jsonEntity = null;

        JSONArray tracksArray = new JSONArray();

        // Each row becomes its own object. If any put throws, that row is left out of the array,
        // because the object is added only after all fields are set, and the loop goes on.
        for (int i = 0; i < savedAccessLogs.size(); i++) {

            AccessLog acl = savedAccessLogs.get(i);
            JSONObject json = new JSONObject();
            try {

                json.put("path", acl.getPath());
                json.put("origen", acl.getOrigen());
                json.put("timestamp", acl.getTimestamp());
                json.put("app","idoctus");
                json.put("versionapp","2.4.401");

                // Country and user ID are read at push time, not when the row was stored. Rows
                // stored before a change of user or country are sent with the current values.
                String country =  SettingsConstants.getCountryUser(context);
                json.put("country",country);

                String uid = SettingsConstants.getUserID(context);
                json.put("uid",uid);

                if (acl.getVariables() != null) {
                    json.put("variables", acl.getVariables());
                }

                // Stored timestamps are in seconds, as written by saveLocalLog.
                tracksArray.put(json);

            } catch (Exception e) {
                LogIdoctus.e(TAG, "Exception en getSavedLogsListEntity()", e);
            }
        }

        try {
            // put with a non-null JSONArray under a fixed key is not expected to fail, so the
            // exception is ignored.
            inputParams.put("tracks",tracksArray);
        } catch (JSONException e) {
        }

        try {
            // This is the same UTF-8 entity form sendToBack_V2 uses for single tracks.
            jsonEntity = new StringEntity(inputParams.toString(), "utf-8");
        } catch (Exception ex) {
            LogIdoctus.e(TAG, "Exception en getSavedLogsListEntity()", ex);
        }
        return jsonEntity;
    }


    /**
     * Only some traces are sent to Amplitude. A pediatric build sends every path; otherwise only
     * the listed paths, paths containing "covid" in any case, and sponsor sub-paths are sent.
     * Everything else is dropped.
     */
    private void sendTrazaAmplitude(String path, JSONObject variables){
        // Paths in this list are sent as they are. Despite the variable name, a match means send.
        String[] ignoredPaths = new String[]{"/Reto/Creada", "/PA/Ficha/Creada", "/Medicamentos/Ficha/Creada", "/Sponsor"};
        boolean sendTraza = false;

        // The pediatric check comes first, so in that build sponsor paths are not collapsed to
        // "/Sponsor".
        if(Utils.isIdoctusPediatrico(context)){
            sendTraza = true;
        } else if(Arrays.asList(ignoredPaths).contains(path)){
            sendTraza = true;
        } else if(path.toLowerCase().contains("covid")){ // Enviar todas las trazas del coronavirus
            sendTraza = true;
        } else if(path.contains("/Sponsor") && !path.equals("/Sponsor/Mostrada") && !path.equals("/Sponsor/Creada")) {
            // Sponsor sub-paths are collapsed into one event name: "/Sponsor/3" is logged as
            // "/Sponsor" with the original variables. "/Sponsor/Mostrada" and "/Sponsor/Creada"
            // are skipped.
            path = "/Sponsor";
            sendTraza = true;
        }
        // The path may carry the module prefix from sendTraza, so a prefixed path only matches the
        // exact list if the list entry includes that prefix.
        if(sendTraza){
            Amplitude amplitudeInstance = Amplitude.getInstance();
            amplitudeInstance.logEvent(path, variables);
        }
    }

    /**
     * Always logs a custom screen-view event with the path. For specific paths it then logs a
     * standard share or view-item event built from IDs in variables.
     */
    private void sendTrazaFirebase(String path, JSONObject variables){

        try {
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("path",path);
            // Runs for every trace, including events, because this event name does not depend on
            // tipoTraza.
            mFirebaseAnalytics.logEvent("screen_view_idoctus", firebaseBundle);
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al enviar trazas a Firebase");
        }

        // One bundle is shared by the branches below, and at most one branch runs since they test
        // exact paths.
        Bundle firebaseBundle = new Bundle();

        if (path.equals("/Reto/Detalle/Evento/WhatsApp")) { // Compartir retos
            try {
                // A missing key or null variables throws here. The warning is logged and no share
                // event is sent.
                long id_reto = variables.getLong("id_reto");
                firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reto");
                firebaseBundle.putLong(FirebaseAnalytics.Param.CONTENT_ID,id_reto);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, firebaseBundle);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al enviar la traza de compartir retos");
            }
        } else if (path.equals("/Docalerts/Detalle/Evento/WhatsApp")) { // Compartir alertas
            try {
                long id_alerta = variables.getLong("id_alerta");
                firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "docalert");
                firebaseBundle.putLong(FirebaseAnalytics.Param.CONTENT_ID,id_alerta);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, firebaseBundle);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al enviar la traza de compartir alertas");
            }
        } else if (path.equals("/PA/Ficha/Creada")) {
            // Both the ID and the name are needed. If either is missing, nothing is logged for
            // this view, not even a partial bundle.
            try {
                long id_pa = variables.getLong("id_pa");
                String nombre = variables.getString("nombre");

                firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "pa");
                firebaseBundle.putLong(FirebaseAnalytics.Param.ITEM_ID,id_pa);
                firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME,nombre);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al enviar la traza de ver una ficha de PA");
            }
        } else if (path.equals("/Medicamentos/Ficha/Creada")) {
            try {
                long id_medicamento = variables.getLong("id_medicamento");
                String nombre = variables.getString("nombre");

                firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "medicamento");
                firebaseBundle.putLong(FirebaseAnalytics.Param.ITEM_ID,id_medicamento);
                firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME,nombre);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al enviar la traza de ver la ficha de un medicamento");
            }
        } else if (path.equals("/CombinacionPas/Ficha/Creada")) {
            try {
                long id_comb_pas = variables.getLong("id_comb_pas");
                String nombre = variables.getString("nombre");

                firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "combinacion");
                firebaseBundle.putLong(FirebaseAnalytics.Param.ITEM_ID,id_comb_pas);
                firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME,nombre);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al enviar la traza de ver la ficha de una combinacion");
            }
        } else if (path.equals("/Reto/Creada")){
            try {
                long id_reto = variables.getLong("id_reto");

                firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reto");
                firebaseBundle.putLong(FirebaseAnalytics.Param.ITEM_ID,id_reto);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al enviar la traza de ver la ficha p\u00e1gina detalle de un reto");
            }
        } else if (path.equals("/Docalerts/Detalle/Creada") || path.equals("/Docalerts/Carrusel/Creada")){
            try {
                // The detail page and the carousel send the same item shape, so their view-item
                // events cannot be told apart by content type.
                long id_alerta = variables.getLong("id_alerta");

                firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "docalert");
                firebaseBundle.putLong(FirebaseAnalytics.Param.ITEM_ID,id_alerta);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle);
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Error al enviar la traza de ver la p\u00e1gina detalle de un alerta");
            }
        }
    }

}
