/*
 * Opens two contact channels. The first composes a support email through an app chooser, adding
 * the app version and any saved database version as small grey HTML text. The second shows the
 * configured website inside the app's web-view fragment, which is handed to a callback. Both
 * methods return after the debug log, doing nothing else, when either argument is null.
 */
package com.cymezo.core.idoctus.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.tools.IdoctusCallback;

public class ContactUtils {

    private static final String TAG = ContactUtils.class.getSimpleName();

    public static void sendMailSoporte(NavigationCore navigationCore, Context context) {

        LogIdoctus.d(TAG, "Enviar mail");

        if(navigationCore == null || context == null) return;
        String emailSoporte = "soporte@support.example";
        String packageId = navigationCore.getPackage();
        // One specific package id switches the recipient address; every other package keeps the
        // default one.
        if(packageId.equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            emailSoporte = "enguardia@support.example";
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:" + emailSoporte));
        email.putExtra(Intent.EXTRA_SUBJECT, "Soporte");

        String versionStr = "";
        // When the stored country is empty, a fixed version string replaces the Utils lookup.
        String country = SettingsConstants.getCountryUser(context);
        // Se comprueba si se ha recibido el país
        if(!country.isEmpty())
            versionStr = Utils.getAppVersion(context, country);
        else
            versionStr = "v2.4.401";
        String messageBody = "<br /><p style='color:#cccccc;font-size:10px'><font size='1' color='#cccccc'>Versión aplicación: "+versionStr+"</font></p>";
        // Se comprueba si se grabó la versión de base de datos
        SharedPreferences preferences = context.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
        // The database version line is added only when a non-empty value is stored under this key
        // in versionPrefs.
        String dbVersion = preferences.getString("savedVersionDb", "");
        if(!dbVersion.isEmpty()) {
            messageBody += "<p style='color:#cccccc;font-size:10px'><font size='1' color='#cccccc'>Versión base de datos: "+dbVersion+"</font></p>";
        }
        // fromHtml turns the markup into styled text, so the mail body carries formatting rather
        // than raw tags.
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBody));
        // NEW_TASK lets startActivity succeed when the given context is not an Activity.
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(email, "Seleccione un cliente de email:"));
    }

    public static void openWeb(IdoctusCallback callback, Context context)  {

        LogIdoctus.d(TAG, "Abrir web");

        if(callback == null || context == null) return;
        // URL and title come from string resources and travel as fragment arguments under the keys
        // link and title.
        String webUrl = context.getResources().getString(R.string.ID_0000_web);
        Bundle bundle = new Bundle();
        bundle.putString("link", webUrl);
        bundle.putString("title", context.getResources().getString(R.string.ID_0000_app_name));
        Fragment fragment = new IdoctusWebviewFragment();
        fragment.setArguments(bundle);
        callback.loadFragment(fragment);
    }

}
