package com.cymezo.core.idoctus.model.db.notifications;

import android.content.Context;

import com.cymezo.core.idoctus.common.IdoctusServiceDelegate;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the notifications REST endpoints and mirrors the returned list into the local table.
 */
public class RestNotificationsSource {

    private static final String TAG = RestNotificationsSource.class.getSimpleName();
    private IdoctusServiceDelegate delegate;

    private Context mcontext;
    //Rest Client
    private IdoctusRestClient irc;
    private IdoctusWS idoctusWS;

    public RestNotificationsSource(Context context){
        mcontext = context;
        irc = IdoctusRestClient.getInstance();
        // The client is always initialised with the application context, not with the context
        // passed in.
        irc.initClient(mcontext.getApplicationContext());
        idoctusWS = new IdoctusWS(mcontext);
    }

    public void setDelegate (IdoctusServiceDelegate delegate) {
        this.delegate = delegate;
    }

    public void doRestNotificacionesRequestAsync (boolean fromBuzon) {
        String endPoint = "/services/rest/notificaciones/getNotifications.json";

        String strFromBuzon = fromBuzon ? "1" : "0";

        String url = idoctusWS.getUrlWebService(endPoint);

        RequestParams rq = new RequestParams();
        rq.put("uid", SettingsConstants.getUserID(mcontext));
        rq.put("origen", Utils.getAppName(mcontext));
        rq.put("dispositivo", "android");
        // "1" marks a request made when opening the box, and "0" marks a background refresh.
        rq.put("from_buzon", strFromBuzon);

        irc.post(url, rq, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // A bare array response is only logged. Nothing is stored and the badge is not
                // changed here.
                if (response.length() > 0) {
                    LogIdoctus.d(TAG, "Notificaciones recibidas: "+response.length());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ArrayList<IdoctusNotification> notifications = new ArrayList<IdoctusNotification>();

                // Número de notificaciones pendientes
                int pendingCount = 0;

                try {
                    // A missing "result" key or any bad field ends the loop. Notifications parsed
                    // before the error are then discarded, so the local table is left as it was.
                    JSONArray jNotifications = response.getJSONArray("result");
                    for (int i = 0; i < jNotifications.length(); i++) {
                        JSONObject jNotification = jNotifications.getJSONObject(i);
                        IdoctusNotification notification = new IdoctusNotification();
                        notification.setPid(jNotification.getInt("id_notificacion"));
                        notification.setTitle(jNotification.getString("titulo"));
                        notification.setContent(jNotification.getString("contenido"));
                        notification.setImageUrl(jNotification.getString("url_imagen"));
                        // Only leido == 1 counts as read. Any other number is treated as pending.
                        notification.setLeido(jNotification.getInt("leido") == 1 ? true:false);
                        notification.setDeepLink(jNotification.getString("urlandroid"));
                        notification.setTimestamp(jNotification.getInt("fecha_envio"));

                        notifications.add(notification);

                        if (!notification.isLeido()) {
                            pendingCount++;
                        }
                    }
                } catch(JSONException e) {
                    LogIdoctus.w(TAG, "Error al obtener el json de notificaciones.");
                    return;
                }
                LogIdoctus.d(TAG, "Notificaciones parseadas: "+notifications.size());
                // Guardar notificaciones en la base de datos
                if (notifications.size() > 0) {
                    NotificationsDataSource notificationsDataSource = new NotificationsDataSource(mcontext);
                    notificationsDataSource.open();
                    notificationsDataSource.storeNotifications(notifications);
                    notificationsDataSource.close();
                }

                // Pintar el badge del número de notificaciones pendientes
                ShortcutBadger.applyCount(mcontext, pendingCount);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }

            @Override
            public void onFinish() {
                if (delegate != null) {
                    delegate.didFinishTasks();
                }
                NotificationsHelper.updateBadgeNumber(mcontext);
            }
        });
    }

    public void markAsRead (int pid, boolean fromBuzon) {
        // Only informs the server. The local leido column and the badge are not updated here.
        String endPoint = "/services/rest/notificaciones/markAsRead.json";

        String strFromBuzon = fromBuzon ? "1" : "0";

        String url = idoctusWS.getUrlWebService(endPoint);

        RequestParams rq = new RequestParams();
        // The id is sent as a string, and the server's responses are not acted on.
        rq.put("id_notificacion", String.valueOf(pid));
        rq.put("uid", SettingsConstants.getUserID(mcontext));
        rq.put("origen", Utils.getAppName(mcontext));
        rq.put("dispositivo", "android");
        rq.put("from_buzon", strFromBuzon);

        irc.post(url, rq, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }
        });
    }
}
