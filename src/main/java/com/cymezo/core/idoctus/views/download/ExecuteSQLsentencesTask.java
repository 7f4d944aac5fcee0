/*
 * Applies SQL hotfixes to the local database on a background thread. doInBackground walks a list
 * of maps that each hold a "url" and a "version_destino" key. For each map it downloads the script
 * into one fixed file under the app's external files directory and runs that file through
 * DataSourceDefault, and it stops at the first missing file or failed run. versionDB carries the
 * target version from doInBackground to onPostExecute, which after full success stores it in the
 * "versionPrefs" preferences with a timestamp and posts a notification.
 */
package com.cymezo.core.idoctus.views.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.model.db.versionado.DataSourceDefault;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class ExecuteSQLsentencesTask extends AsyncTask<ArrayList<HashMap<String, String>>, Void, Boolean> {
    protected static final String TAG = "ExecuteSQLsentencesTask";
    private Context mcontext;
    private NavigationCore navigation;
    /**
     * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute;
     * it stays empty if no script finishes.
     */
    private String versionDB = "";

    public ExecuteSQLsentencesTask(Context context) {
        mcontext = context;
        navigation = new NavigationCore(mcontext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(ArrayList<HashMap<String, String>>... listaSQLupgrades) {
        boolean bDBupgrade = false;
        // Only the first list passed to execute is processed; any further lists are ignored.
        ArrayList<HashMap<String, String>> listaConsultasSQL = listaSQLupgrades[0];

        Log.d("EJECUTAR SQL", "iniciando....");
        // An empty list skips the loop and returns false, so nothing is saved and no notification
        // is posted.
        for (int i = 0; i < listaConsultasSQL.size(); i++) {
            HashMap<String, String> consultaSQL = listaConsultasSQL.get(i);
            String sQueryUrl = consultaSQL.get("url");
            String[] split = sQueryUrl.split("/");
            // For example, ".../fixes/upgrade_12.sql" gives "upgrade_12.sql". The name is only
            // logged, because the download always writes to the fixed name "sqlsentences".
            String sQueryFileName = split[split.length - 1];
            LogIdoctus.d("EJECUTAR SQL", sQueryFileName);
            downloadFileSQL(sQueryUrl, sQueryFileName);
            // downloadFileSQL deletes the fixed file on any IOException, so a missing file here
            // means this entry's download failed. A script left over from an earlier entry
            // therefore never runs again.
            if (!new File(mcontext.getExternalFilesDir(null).toString() + "/hotfixes/sqlsentences").exists()) {
                bDBupgrade = false;
                break;
            }
            // Every entry overwrites the same file, so scripts run strictly in list order and one
            // at a time.
            bDBupgrade = executeQueries(mcontext.getExternalFilesDir(null).toString() + "/hotfixes/sqlsentences");
            if (!bDBupgrade) {
                break;
            }
            // Set only after the script succeeds. If a later entry fails, the loop returns false
            // and onPostExecute records nothing, not even the versions already applied.
            versionDB = consultaSQL.get("version_destino");
        }
        return bDBupgrade;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // True only when every entry downloaded and ran successfully.
        if (result) {
            //actualizar versión
            SharedPreferences prefs = mcontext.getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("savedVersionDb", versionDB);
            editor.putLong("lastDBUpdate", System.currentTimeMillis());
            editor.commit();

            createNotification(versionDB);
        }
    }

    /**
     * Download files from WebServer
     *
     * @param fileUrl
     * @param sQueryFileName
     */
    public void downloadFileSQL(String fileUrl, String sQueryFileName) {
        // The whole response is gathered in memory before the output file is opened. The
        // ByteArrayBuffer starts at 20000 bytes and grows as needed, so a read failure never
        // leaves a half-written script.
        try {
            //obtener ruta instalacion
            String sInstallationDirectory = mcontext.getExternalFilesDir(null).toString() + "/hotfixes";
            File directory = new File(sInstallationDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            URL url = new URL(fileUrl);
            // Always the same file name, whatever the URL, which is why doInBackground can check
            // and run it by a fixed path.
            File file = new File(directory, "sqlsentences");
            URLConnection urlConnection = url.openConnection();
            ByteArrayBuffer baf = new ByteArrayBuffer(20000);
            try (InputStream inputStream = urlConnection.getInputStream();
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
                int current = 0;
                while ((current = bufferedInputStream.read()) != -1) {
                    baf.append((byte) current);
                }
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(baf.toByteArray());
                fos.flush();
            }

        } catch (IOException e) {
            new File(mcontext.getExternalFilesDir(null).toString() + "/hotfixes", "sqlsentences").delete();
        }
    }

    /**
     * Execute SQL
     *
     * @return true on success
     * @throws java.io.UnsupportedEncodingException
     */
    private boolean executeQueries(InputStream inputStream) throws UnsupportedEncodingException {
        // Execute all statements of the input stream
        DataSourceDefault dataSource = new DataSourceDefault(mcontext);
        dataSource.open();
        boolean result = dataSource.executeQueriesFromFile(inputStream);
        dataSource.close();
        return result;

    }

    /**
     * Execute SQL
     *
     * @param srtUrl
     * @return true on success
     */
    private boolean executeQueries(String srtUrl) {
        // Execute all statements of the input stream
        DataSourceDefault dataSource = new DataSourceDefault(mcontext);
        // A new DataSourceDefault is opened for each script. Its boolean result is returned
        // unchanged and decides whether the loop in doInBackground goes on.
        dataSource.open();
        boolean result = dataSource.executeQueriesFromFile(srtUrl);
        dataSource.close();
        return result;

    }

    private void createNotification(String version) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mcontext)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(mcontext.getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle(mcontext.getResources().getString(R.string.ID_0000_app_name))
                .setContentText(mcontext.getResources().getString(R.string.ID_0000_base_de_datos_actualizada))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mcontext.getResources().getString(R.string.ID_0000_su_base_datos_se_ha_actualizado_a_la_version) + " " + version))
                .setAutoCancel(true);

        // Creates an explicit intent for an Activity
        Intent resultIntent = new Intent();
        // An implicit intent resolved by its action string. TaskStackBuilder wraps it as the only
        // entry in the back stack.
        resultIntent.setAction("com.cymezo.android.apps.idoctus.HOME_IDOCTUS");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mcontext);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated notifications reuse one
        // PendingIntent and update it instead of creating a new one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(12, mBuilder.build());
    }

}
