/*
 * Turns an incoming broadcast's extras into an IdoctusNotification, decides from a stored
 * preference and the notification's kind whether to draw it, and then records delivery and
 * refreshes the stored notifications. Parsing, display, tracking and refresh run in that order
 * inside onReceive. Drawing is handed to ShowNotificationTask, which loads any image off the main
 * thread before showing it.
 */
package com.cymezo.android.apps.id2.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.notifications.IdoctusNotification;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;

public class IdoctusBroadcastReceiver extends BroadcastReceiver {

	protected static final String TAG = IdoctusBroadcastReceiver.class.getSimpleName();
	private AnalyticsTracks analytics;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogIdoctus.i("GCMidoctus", "********** onReceive");
		// Returns before any parsing, display, tracking or fetch when running inside the package
		// with this name.
		if (context.getPackageName().equals("com.cymezo.android.apps.idoctus.pediatrico")) {
			return;
		}
		// Created again on every broadcast, so each onReceive works with a tracker bound to its
		// own context.
		analytics = new AnalyticsTracks(context);

		Bundle extras = intent.getExtras();
		IdoctusNotification idoctusNotification = new IdoctusNotification();
		try {

            idoctusNotification.setOrigen(extras.getString("org"));
            idoctusNotification.setContent(extras.getString("message"));
            idoctusNotification.setUrl(extras.getString("url"));
            idoctusNotification.setDeepLink(extras.getString("deeplink"));
            idoctusNotification.setDl(extras.getString("dl"));
            // Missing keys fall back to defaults here: the title to a fixed text and the tid to
            // "-1", which IdoctusShowMessageActivity reads as a notification to mark as read on
            // the server.
            idoctusNotification.setTitle(extras.getString("title", "Notificación iDoctus"));
            idoctusNotification.setTid(extras.getString("id", "-1"));
            idoctusNotification.setImageUrl(extras.getString("imageUrl"));

            try {
                // Each number has its own try, so a bad value such as pid "abc" only leaves that
                // field unset and still lets the badge be parsed.
                idoctusNotification.setPid(Integer.valueOf(extras.getString("pid", "0")));
            } catch (Exception ex) {
                LogIdoctus.w(TAG, "Error al obtener el id de la notificacion");
            }
            try {
                idoctusNotification.setBadge(Long.valueOf(extras.getString("badge", "0")));
            } catch (Exception ex) {
                LogIdoctus.w(TAG, "Error el intentar obtener el badge");
            }

		} catch (Exception e) {
			LogIdoctus.w(TAG, "Error al obtener los datos de la notificación. \n" + extras.toString());
		}

		SharedPreferences sp = context.getSharedPreferences(
				"appPreferences", Context.MODE_PRIVATE);
		boolean showPushNotifications = sp.getBoolean("pushNotif", true);
		// The kind only counts from KITKAT on; on older versions such a notification is drawn like
		// any other.
		boolean showTendarts = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && idoctusNotification.isTendartsNotification();
		// Example: pushNotif true and a tendarts notification on KITKAT or later gives false, so
		// nothing is drawn, but the trace check and fetch below still run.
		boolean shouldIShowNotification = showPushNotifications && (!showTendarts);

		//Si queremos que se muestren
		if (shouldIShowNotification) {
			LogIdoctus.d(TAG, "Pintando la notificación NOSOTROS!!!");
			sendNotification(context, idoctusNotification);
		}

		String message = extras.toString();
		LogIdoctus.i("GCMidoctus", "********** Recibido mensaje: " + message);

		//La traza la enviamos siempre, tengamos o no activadas las notificaciones por configuración
		if (!idoctusNotification.isTendartsNotification()) {
			// Delivery is traced by pid for each notification not of tendarts kind, whatever the
			// pushNotif setting.
			analytics.sendTrazaNotificacionDelivered(idoctusNotification.getPid());
		}
		// Runs for every broadcast that passed the package check, drawn or not.
		NotificationsHelper.fetchNotificaciones(context);

	}


	/**
	 * execute() returns at once; the notification appears only after the image step of the task
	 * has finished.
	 */
	private void sendNotification(Context context, IdoctusNotification idoctusNotification) {
		// notify manager
		new ShowNotificationTask(context, idoctusNotification).execute();
	}
}
