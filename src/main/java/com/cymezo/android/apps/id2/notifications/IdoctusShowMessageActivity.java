/*
 * Handles a tap on a drawn notification. It reads the extras set by ShowNotificationTask, opens
 * the URL through the base activity's navigation or goes home, and marks the notification as read
 * on the server when it is not a tendarts one. It always finishes itself in onResume, so its
 * layout is shown only briefly.
 */
package com.cymezo.android.apps.id2.notifications;

import android.os.Bundle;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.db.notifications.RestNotificationsSource;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

public class IdoctusShowMessageActivity extends IdoctusActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            getIntent().getStringExtra("message");
            String url = getIntent().getStringExtra("url");
            // idNotif was put as an int, so it is read with getIntExtra and gives -1 when absent.
            String idNotif = Integer.toString(getIntent().getIntExtra("idNotif", -1));
            // The tid travels as a String (ShowNotificationTask); an absent one counts as "-1".
            String tenDartsNotificationId = getIntent().getStringExtra("tenDartsNotificationId");
            if (tenDartsNotificationId == null) tenDartsNotificationId = "-1";

            String idContenido = "";
            String clase = "";

            // A null url throws here; the empty catch then skips navigation and markAsRead, and
            // finish() still runs.
            if (url.startsWith("http") && url.length() > 7) {
                // Substring tests run in this order, so a URL holding both "alertas" and "reto" is
                // classed as an alert.
                if (url.contains("alertas")) {
                    clase = "/Docalerts/";
                    try {
                        String substr = "cientificas/";
                        int posSubstr = url.lastIndexOf(substr);
                        // Takes the text after the last marker: ".../alertas/cientificas/123"
                        // gives "123" and clase "/Docalerts/123". Without the marker, lastIndexOf
                        // gives -1 and the cut starts one before the marker length; if that is
                        // past the end, idContenido stays empty.
                        idContenido = url.substring(posSubstr + substr.length());
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                    clase = clase + idContenido;
                } else if (url.contains("herramienta")) {
                    clase = "/Herramienta/";
                    try {
                        String substr = "herramienta/";
                        int posSubstr = url.lastIndexOf(substr);
                        idContenido = url.substring(posSubstr + substr.length());
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                    clase = clase + idContenido;
                } else if (url.contains("reto")) {
                    clase = "/Reto/";
                    try {
                        String substr = "reto/";
                        int posSubstr = url.lastIndexOf(substr);
                        idContenido = url.substring(posSubstr + substr.length());
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                    clase = clase + idContenido;
                } else {
                    clase = "/UrlExterna";
                }
                navigation.goIdoctusUrlDispatcher(url, "");
            } else {
                // Both spellings of the scheme go to the dispatcher; any other non-web value opens
                // the home screen.
                if (url.contains("iDoctus://") || url.contains("idoctus://")) {
                    clase = "/UrlInterna";
                    navigation.goIdoctusUrlDispatcher(url, "");
                } else {
                    navigation.goHomeActivity();
                }
            }
            // Example: idNotif 42 with the alert above gives "/Notification/42/Docalerts/123".
            clase = "/Notification/" + idNotif + clase;

            if ("-1".equals(tenDartsNotificationId)) {
                RestNotificationsSource nSource = new RestNotificationsSource(this);
                // idNotif came from an int, so parseInt cannot fail here; -1 is sent when no pid
                // extra was present.
                nSource.markAsRead(Integer.parseInt(idNotif), false);
            } else {
                LogIdoctus.d("IdoctusShowMessageActivity", "Notification Id: " + tenDartsNotificationId);
            }

        } catch (Exception ex) {
        }

        // Outside the try, so the activity closes even after an exception.
        finish();
    }


}
