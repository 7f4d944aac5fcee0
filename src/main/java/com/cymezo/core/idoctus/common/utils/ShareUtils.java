/*
 * Composes share texts and sends them as plain text to one fixed messaging-app package via
 * ACTION_SEND. The three builders share a COVID knowledge item with its title and link, recommend
 * the app's COVID module with country-dependent wording, or share a scientific alert link built
 * from the web-service base URL. All three end in shareByWhatsApp, which shows a toast when the
 * intent cannot be started.
 */
package com.cymezo.core.idoctus.common.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;

public class ShareUtils {

    /**
     * Público
     */
    public static void shareCovid(Context context, String title, String url) {

        String msg = "Centro de Conocimiento iDoctus COVID-19" +
                "\n\n" +
                "*[TITULO]*" +
                "\n\n" +
                "_Compartido desde iDoctus - Descárgalo aquí:_ short.example/app" +
                "\n\n" +
                "[URL]";
        // title and url must be non-null before trim and replace. Example: a title of "  Guía "
        // becomes *Guía*, inside the template's asterisks.
        msg = msg.replace("[TITULO]", title.trim());
        msg = msg.replace("[URL]", url.trim());

        shareByWhatsApp(context, msg);
    }

    /**
     * Público
     */
    public static void shareModuloCovid(Context context) {

        String country = SettingsConstants.getCountryUser(context);

        String msg = "";
        // Only the exact value ES picks the first text; any other country, including empty or
        // null, gets the second.
        if("ES".equals(country)) {
            msg = "Te recomiendo la aplicación médica profesional *iDoctus*." +
                    "\n\n" +
                    "Además, ahora incorpora un módulo específico sobre el manejo del COVID-19, con información y herramientas muy útiles en consulta.";
        } else {
            msg = "Te recomiendo la aplicación médica profesional *iDoctus*." +
                    "\n\n" +
                    "Ahora incorpora un módulo recopilando las experiencias de España en el manejo del COVID-19";
        }
        msg += "\n\nhttps://covid.portal.example/";

        shareByWhatsApp(context, msg);
    }

    /**
     * Público
     */
    public static void shareDocalert(Context context, DocAlert docAlert) {

        // The alert id is appended to the public alert path, and campaign query parameters are
        // then added for the shared link.
        String url = new IdoctusWS(context).getBaseUrl() + "/public/alertas/cientificas/" + docAlert.getId();
        String urlOrigin = url + "/?utm_source=app&utm_medium=whatsapp&utm_campaign=none";

        String msg = "Actualización científica iDoctus" +
                "\n\n" +
                "*" + docAlert.getTitle().trim() + "*" +
                "\n";
        // The publishing line is optional, while getTitle must return non-null because it is
        // trimmed directly.
        if(docAlert.getPublishing() != null) {
            msg += "_" + docAlert.getPublishing().trim() + "_" + "\n\n";
        }
        msg += "_Compartido desde iDoctus - Descárgalo aquí:_ short.example/app" +
                "\n\n";
        msg += urlOrigin;

        shareByWhatsApp(context, msg);
    }
    public static void shareByWhatsApp(Context context, String msg) {

        try {
            Intent smsIntent = new Intent();
            smsIntent.setAction(Intent.ACTION_SEND);
            smsIntent.putExtra(Intent.EXTRA_TEXT, msg);
            smsIntent.setType("text/plain");
            // setPackage restricts the intent to one app; if that app is missing, startActivity
            // throws ActivityNotFoundException and the catch shows a toast.
            smsIntent.setPackage("com.whatsapp");
            context.startActivity(smsIntent);
        } catch (Exception e) {
            // The toast path casts context to AppCompatActivity, so callers must pass an activity
            // of that type.
            Toast.makeText((((AppCompatActivity)context).getApplicationContext()), context.getResources().getString(R.string.ID_4400_compartir_no_whatsapp), Toast.LENGTH_LONG).show();
        }
    }
}
