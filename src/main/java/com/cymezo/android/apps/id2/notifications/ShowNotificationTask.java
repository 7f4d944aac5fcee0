/*
 * Draws one system notification for an IdoctusNotification. doInBackground downloads the optional
 * image on a worker thread. onPostExecute then builds the notification on the main thread, with a
 * tap intent to IdoctusShowMessageActivity, shows it under the pid as id and updates the launcher
 * badge. Callers create one task per notification and call execute().
 */
package com.cymezo.android.apps.id2.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.notifications.IdoctusNotification;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ShowNotificationTask extends AsyncTask<Void, Void, Bitmap> {

    private static final int COLLAPSE_KEY = 132;

    private static final String TAG = ShowNotificationTask.class.getSimpleName();

    private Context context;
    private NotificationCompat.Builder notification;
    private IdoctusNotification idoctusNotification;


    /**
     * The context is kept until onPostExecute, which uses it for system services, resources and
     * the PendingIntent.
     */
    public ShowNotificationTask(Context context, IdoctusNotification idoctusNotification) {
        this.context = context;
        this.idoctusNotification = idoctusNotification;
        this.notification = new NotificationCompat.Builder(this.context, "idoctus_notification_channel_2");
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Get notification image, if there is one.
        // If there isn't we will return null and the notification will be created without it.
        if (idoctusNotification.getImageUrl() == null)
            return null;

        HttpURLConnection connection = null;
        // Any failure, such as a malformed URL or a network error, returns null, so the
        // notification is still shown, only without a picture.
        try {
            URL url = new URL(idoctusNotification.getImageUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream gives null when the bytes are not an image, which onPostExecute treats
            // like a missing image.
            return BitmapFactory.decodeStream(input);
        } catch (Exception ex) {
            LogIdoctus.w(TAG, "Error al obtener la imagen: " + ex.getStackTrace());
            return null;
        } finally {
            // The connection is still null when the URL or openConnection failed, hence the check.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    @Override
    protected void onPostExecute(Bitmap image) {
        super.onPostExecute(image);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(context, IdoctusShowMessageActivity.class);
        resultIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // These keys must match what IdoctusShowMessageActivity reads: the tid as a String and the
        // pid as an int.
        resultIntent.putExtra("tenDartsNotificationId", idoctusNotification.getTid());
        resultIntent.putExtra("message", idoctusNotification.getContent());
        resultIntent.putExtra("url", idoctusNotification.getUrl());
        resultIntent.putExtra("idNotif", idoctusNotification.getPid());
        // Each notification uses its pid as request code. FLAG_CANCEL_CURRENT therefore replaces
        // only the PendingIntent of a notification with the same pid.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, idoctusNotification.getPid(), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // BigTextStyle shows the full content when the notification is expanded.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "idoctus_notification_channel_2")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(idoctusNotification.getTitle())
                .setContentText(idoctusNotification.getContent())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(idoctusNotification.getContent()))
                .setLights(Color.BLUE, 500, 500)
                .setAutoCancel(true);

        // Below LOLLIPOP the launcher icon is also set as the large icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            notification.setLargeIcon(large_icon);
        }

        // The picture style replaces the big text style only when a bitmap was decoded, and the
        // content moves to the summary line.
        if (idoctusNotification.getImageUrl() != null && image != null) {
            notification.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image).setSummaryText(idoctusNotification.getContent()));
        }

        notification.setColor(context.getResources().getColor(R.color.app_color));
        notification.setContentIntent(resultPendingIntent);
        Notification noti = notification.build();

        // Looks up the framework's "right_icon" view id by name; 0 means not found, and the built
        // notification's contentView may be null.
        int rightIconId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
        if (rightIconId != 0 && noti.contentView != null) {
            // Hide the system's right icon in the notification layout
            noti.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
        }

        // Using the pid as id means a later notification with the same pid replaces this one; in
        // the broadcast receiver a missing pid parses as 0, so those notifications all share id 0.
        notificationManager.notify(idoctusNotification.getPid(), noti);

        //cambiamos el badge del launcher si es el caso
        if (idoctusNotification.getBadge() > 0) {
            ShortcutBadger.applyCount(context, (int) idoctusNotification.getBadge());
        }

    }

}
