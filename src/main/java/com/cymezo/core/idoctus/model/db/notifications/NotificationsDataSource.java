package com.cymezo.core.idoctus.model.db.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;

import java.util.ArrayList;

public class NotificationsDataSource extends IdoctusDataSource{

    protected static final String TAG = NotificationsDataSource.class.getSimpleName();

    public NotificationsDataSource(Context context) {
        super(context);
    }

    public void clearTable() {
        LogIdoctus.d(TAG, "Eliminando notificaciones");
        try {
            database.delete("notificaciones", null, null);
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al eliminar la tabla de notificaciones.");
        }
    }

    /**
     * An empty list leaves the existing rows untouched. Otherwise the table is wiped and refilled
     * from the list.
     */
    public void storeNotifications (ArrayList<IdoctusNotification> notifications) {
        LogIdoctus.d(TAG, "Guardando notificaciones");
        if (notifications.size() > 0) {
            clearTable();
        }
        // Each insert runs on its own and a failing one is only logged, so the table can end with
        // fewer rows than the list.
        for (IdoctusNotification notification : notifications) {
            storeNotification(notification);
        }
    }

    public void storeNotification (IdoctusNotification notification) {
        ContentValues values = new ContentValues();
        values.put("id", notification.getPid());
        values.put("titulo", notification.getTitle());
        values.put("contenido", notification.getContent());
        values.put("url_imagen", notification.getImageUrl());
        values.put("link", notification.getDeepLink());
        // Stored as "1" or "0" so the pending count query can match leido = 0.
        values.put("leido", notification.isLeido() ? "1" : "0");
        values.put("timestamp", notification.getTimestamp());
        // Every row is inserted with pushed set to "0".
        values.put("pushed", "0");

        try {
            long id = database.insert("notificaciones", null, values);
            LogIdoctus.d(TAG, "ID: "+id+" - "+notification.getTitle());
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error al insertar la notificación.");
        }


    }

    public int getPendingNotificationsNumber () {
        int num = 0;
        try {
            // Any query error yields 0 rather than an exception.
            Cursor c = database.rawQuery("SELECT count(*) FROM notificaciones WHERE leido = 0", null);
            c.moveToFirst();
            num = c.getInt(0);
            c.close();
        } catch (Exception e) {}
        return num;
    }

    public boolean hayNotificaciones () {
        int num = 0;
        try {
            // Any query error makes this report that there are no notifications.
            Cursor c = database.rawQuery("SELECT count(*) FROM notificaciones", null);
            c.moveToFirst();
            num = c.getInt(0);
            c.close();
        } catch (Exception e) {}
        return num > 0 ? true:false;
    }
}
