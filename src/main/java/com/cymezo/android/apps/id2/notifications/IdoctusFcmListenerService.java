/*
 * Receives Firebase Cloud Messaging data messages and handles them the same way as the broadcast
 * receiver. The data map is copied into an IdoctusNotification, which is drawn through
 * ShowNotificationTask when the pushNotif preference allows it and it is not of tendarts kind. It
 * is then traced as delivered and followed by a refresh of the stored notifications. Unlike the
 * receiver, no defaults are applied to missing keys.
 */
package com.cymezo.android.apps.id2.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.notifications.IdoctusNotification;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class IdoctusFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = IdoctusFcmListenerService.class.getSimpleName();
    private AnalyticsTracks analytics;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // The base call runs first, then all handling happens synchronously within this callback.
        super.onMessageReceived(message);
        sendNotification(message);
    }

    /**
     * Builds and routes the notification; the overload taking a Context only starts the display
     * task.
     */
    private void sendNotification(RemoteMessage message) {
        LogIdoctus.i("GCMidoctus", "********** onReceive");

        message.getNotification();
        Map<String, String> data = message.getData();

        // Returns before any parsing, display, tracking or fetch when running inside the package
        // with this name.
        if (getPackageName().equals("com.cymezo.android.apps.idoctus.pediatrico")) {
            return;
        }
        analytics = new AnalyticsTracks(this);

        IdoctusNotification idoctusNotification = new IdoctusNotification();
        try {

            // Map.get gives null for absent keys, so title, tid and the other fields may be null
            // here where the receiver would use defaults.
            idoctusNotification.setOrigen(data.get("org"));
            idoctusNotification.setContent(data.get("message"));
            idoctusNotification.setUrl(data.get("url"));
            idoctusNotification.setDeepLink(data.get("deeplink"));
            idoctusNotification.setDl(data.get("dl"));
            idoctusNotification.setTitle(data.get("title"));
            idoctusNotification.setTid(data.get("id"));
            idoctusNotification.setImageUrl(data.get("imageUrl"));

            try {
                // A missing pid makes Integer.valueOf(null) throw NumberFormatException, which is
                // caught, so pid keeps the value IdoctusNotification starts with; the badge below
                // behaves the same way.
                idoctusNotification.setPid(Integer.valueOf(data.get("pid")));
            } catch (Exception ex) {
                LogIdoctus.w(TAG, "Error al obtener el id de la notificacion");
            }
            try {
                idoctusNotification.setBadge(Long.valueOf(data.get("badge")));
            } catch (Exception ex) {
                LogIdoctus.w(TAG, "Error el intentar obtener el badge");
            }

        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al obtener los datos de la notificación. Data: \n" + data.toString());
        }

        SharedPreferences sp = getSharedPreferences(
                "appPreferences", MODE_PRIVATE);
        boolean showPushNotifications = sp.getBoolean("pushNotif", true);
        // The tendarts kind only suppresses drawing from KITKAT on.
        boolean showTendarts = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && idoctusNotification.isTendartsNotification();
        // Example: pushNotif false gives false whatever the kind, so nothing is drawn, but
        // tracking and fetch still run.
        boolean shouldIShowNotification = showPushNotifications && (!showTendarts);

        //Si queremos que se muestren
        if (shouldIShowNotification) {
            LogIdoctus.d(TAG, "Pintando la notificación NOSOTROS!!!");
            sendNotification(this, idoctusNotification);
        }

        String messageStr = data.toString();
        LogIdoctus.i("GCMidoctus", "********** Recibido mensaje: " + messageStr);

        //La traza la enviamos siempre, tengamos o no activadas las notificaciones por configuración
        if (!idoctusNotification.isTendartsNotification()) {
            // Traced by pid for each notification not of tendarts kind, even when drawing was
            // switched off.
            analytics.sendTrazaNotificacionDelivered(idoctusNotification.getPid());
        }
        NotificationsHelper.fetchNotificaciones(this);
    }


    /**
     * Called with the service itself as the context; execute() returns before the notification is
     * shown.
     */
    private void sendNotification(Context context, IdoctusNotification idoctusNotification) {
        // notify manager
        new ShowNotificationTask(context, idoctusNotification).execute();
    }



}
