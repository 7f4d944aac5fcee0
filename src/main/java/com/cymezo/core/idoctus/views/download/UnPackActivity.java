/*
 * Unpacks a downloaded database archive and installs it as the app's database, while a
 * non-cancellable dialog shows progress. onCreate reads the target version and download URI from
 * the launching intent, clears notification 18 and starts UnpackTask. In the background the task
 * derives the archive and database names from the URI and extracts zip archives into the
 * installation directory. Back on the UI thread it renames the extracted file to the installed
 * database path and deletes the archives. It then either records the new version and goes home, or
 * offers a reinstall or a logout. The task's boolean is inverted: true means failure.
 */
package com.cymezo.core.idoctus.views.download;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.account.IdoctusAccountManager;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.DatabaseManager;
import com.cymezo.core.idoctus.model.db.MySQLiteHelper;
import com.cymezo.core.idoctus.model.db.alertas.BackupDocalerts;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UnPackActivity extends IdoctusActivity {

    protected static final String TAG = "UnPackActivity";

    private ProgressDialog dialog;
    private String zipName = "";
    private String wsversionDB = "";
    private String uridb = "";
    /**
     * First set from the URI file name, then overwritten by each extracted zip entry name.
     * onPostExecute uses whichever value is last to find the file to rename.
     */
    private String databaseName = "";
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        //Recuperar parametros intent
        Intent previousIntent = getIntent();
        wsversionDB = previousIntent.getStringExtra("wsversionDB");
        uridb = previousIntent.getStringExtra("uridb");

        //notificar inicio instalación
        Utils.notificarInicioDescargaBBDD(this, wsversionDB);

        //mantener la unidad encendida mientras se instala
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cancelNotification(this, 18);
        new UnpackTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @param context Context from where launch.
     */
    public static void cancelNotification(Context context, int notificationId) {
        // Any exception, for example a null notification service, is swallowed, so a failed cancel
        // never stops onCreate.
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
        }
    }

    private void restoreDBCopy() {
        BackupDocalerts backupDocalerts = new BackupDocalerts(UnPackActivity.this);
        backupDocalerts.open();
        backupDocalerts.restoreDoclaerts();
        backupDocalerts.close();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose to reinstall or to exit. Reinstall
     * blanks savedVersionDb before VersionActivity starts the download again.
     */
    private AlertDialog alertaErrorInstalacion() {
        return new AlertDialog.Builder(this).setTitle(R.string.ID_0000_aviso)
                .setMessage(R.string.ID_1200_instalacion_error).setCancelable(false)
                .setPositiveButton(R.string.ID_1200_reinstalar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Cerrar actividad actual
                        finish();

                        //Indicar prefs de BBDD desconocidas
                        SharedPreferences prefs = getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        prefEditor.putString("savedVersionDb", "");
                        prefEditor.commit();

                        //Lanzar activity de descarga de bbdd
                        Intent intent = new Intent(UnPackActivity.this, VersionActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.ID_1200_salir, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit path sends a logout request, removes the local user data, marks
                        // the session expired and goes to the start screen. restUser, idoctusWS,
                        // irc and navigation are not declared in this class.
                        restUser.doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json"),
                                null);
                        deleteUserData();
                        irc.isExpired(true);
                        irc.setExpired(true);
                        navigation.goStartActivity();
                        finish();
                    }
                }).create();
    }

    private void deleteUserData() {
        LogIdoctus.d("LOGOUT", "deleteUserData");
        SharedPreferences prefs = getSharedPreferences("loginPrefs",
                Context.MODE_PRIVATE);
        // The login is read before the settings are deleted, so deleteIdoctusAccount gets the name
        // that was stored when logout began.
        String login = prefs.getString("username", null);

        SettingsConstants.deletePreferencesData(UnPackActivity.this);
        IdoctusAccountManager.deleteIdoctusAccount(UnPackActivity.this, login);
    }

    public class UnpackTask extends AsyncTask<Void, String, Boolean> {
        /**
         * The archive's size on disk, used as the progress base when an entry does not report its
         * own size.
         */
        long zipSize = 0;

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(UnPackActivity.this);
            dialog.setMessage(getResources().getString(R.string.ID_1200_instalando_bd));

            dialog.setIndeterminate(false);
            // The range 0 to 100 matches the percentages that doInBackground publishes.
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogIdoctus.i(TAG, "UnpackTask: inicio doInBackground");
            // Starts as true, which means error, so a file name that does not contain "zip"
            // reports a failed install.
            boolean resultado = true;

            String[] split = uridb.split("/");
            String fileName = split[split.length - 1];
            // For example, ".../db/idoctus_7.db.zip" gives fileName "idoctus_7.db.zip" and
            // databaseName "idoctus_7". The name must contain a '.', otherwise substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            int posicion = fileName.indexOf(".");
            databaseName = fileName.substring(0, posicion);

            // The archive is expected in the installation directory on external storage, and its
            // contents are extracted into that same directory.
            String zipFile = Environment.getExternalStorageDirectory() + File.separator + VersionManager.getInstallationDirectory(UnPackActivity.this) + File.separator + fileName;
            String locationZip = Environment.getExternalStorageDirectory() + File.separator + VersionManager.getInstallationDirectory(UnPackActivity.this);

            //Borrar Bases de datos descargadas previamente, si existen
            File originalDB = new File(locationZip + File.separator + VersionManager.getDbName());
            if (originalDB.exists()) {
                originalDB.delete();
            }

            try {

                // contains matches "zip" anywhere in the name, not just as the extension.
                if (fileName.contains("zip")) {
                    resultado = unzippingZipFile(zipFile, locationZip);
                }
                // los ficheros bz2 u otros no se descomprimen: resultado queda en true (error)

            } catch (Exception e) {
                LogIdoctus.e(TAG, "Error unzip BD", e);

                //Send Traza Downloaded Error
                JSONObject jParams = new JSONObject();
                try {
                    jParams.put("version_app", "2.4.401");
                    jParams.put("version_db_to_download", wsversionDB);
                    jParams.put("download_url", uridb);
                    jParams.put("downloaded_ok", 0);
                    jParams.put("exception", e.getMessage());
                } catch (JSONException e1) {
                    LogIdoctus.e(TAG, "JSONException en onStart()");
                }
                sendTrazaEvent("/Instalacion/Evento/Descarga/Fin", jParams);
            }

            LogIdoctus.i(TAG, "UnpackTask: fin doInBackground");
            return resultado;
        }

        // Devuelve true si se produce un error al descomprimir
        private boolean unzippingZipFile(String zipFile, String locationZip) {

            // Returns true on failure and false once every entry is written. Any exception while
            // extracting is logged and turned into true instead of being thrown.
            try {
                zipSize = new File(zipFile).length();
                FileInputStream fin = new FileInputStream(zipFile);
                ZipInputStream zin = new ZipInputStream(fin);
                try {
                    ZipEntry ze = null;
                    while ((ze = zin.getNextEntry()) != null) {

                        // Directory entries are skipped; only file entries are written out.
                        if (ze.isDirectory()) {

                        } else {
                            byte[] buffer = new byte[4096];
                            int c;
                            // Each file entry replaces the name, so with several entries the last
                            // one is the file that onPostExecute renames.
                            databaseName = ze.getName();
                            String path = locationZip + File.separator + databaseName;
                            String canonicalBase = new File(locationZip).getCanonicalPath();
                            String canonicalPath = new File(path).getCanonicalPath();
                            // Resolves both paths before comparing them. For example, with base
                            // /sdcard/inst, an entry "../x.db" resolves to /sdcard/x.db, fails the
                            // check and throws, which makes the method return true. The added
                            // separator stops a sibling such as /sdcard/inst2 from passing.
                            if (!canonicalPath.startsWith(canonicalBase + File.separator)) {
                                throw new IOException("Zip entry outside of target directory: " + databaseName);
                            }

                            FileOutputStream fout = new FileOutputStream(path);
                            // Wraps zin without ever closing it, because closing it would also
                            // close zin and end the entry loop. ZipInputStream returns -1 at the
                            // end of each entry, so the read loop stops there.
                            BufferedInputStream is = new BufferedInputStream(zin);
                            BufferedOutputStream os = new BufferedOutputStream(fout, buffer.length);
                            // getSize is -1 when the entry header does not record a size, which
                            // sends progress to the fallback below.
                            int fileSize = (int) ze.getSize();
                            long downloadedSize = 0;

                            try {

                                while ((c = is.read(buffer)) >= 0) {
                                    os.write(buffer, 0, c);
                                    downloadedSize += c;

                                    // For example, 10,000,000 bytes written of 40,000,000 gives
                                    // 100L*10,000,000/40,000,000 = 25. The 100L keeps the product
                                    // in long arithmetic. The fallback divides the compressed
                                    // bytes read from the file channel by zipSize, for example
                                    // 3,000,000 of 12,000,000 gives 25.
                                    int progress = fileSize > 0
                                            ? (int) (100L * downloadedSize / fileSize)
                                            : (int) (100L * fin.getChannel().position() / zipSize);

                                    String progressStr = "" + progress;
                                    // Published after every buffer as a string; onProgressUpdate
                                    // parses it back on the UI thread.
                                    publishProgress(progressStr);
                                }
                                zin.closeEntry();

                            } finally {
                                try {
                                    // Runs even when a read fails, and closing os also closes
                                    // fout. An IOException here is only logged and not rethrown.
                                    os.flush();
                                    os.close();
                                } catch (IOException e) {
                                    LogIdoctus.e("DW_ZIP", "IOException", e);
                                }
                            }

                        }

                    }
                } finally {
                    zin.close();
                    fin.close();
                }

            } catch (Exception e) {
                LogIdoctus.e(TAG, "Error descomprimiendo Zip", e);
                return true;
            }
            return false;
        }

        protected void onProgressUpdate(String... progress) {
            // Converts the published string back to an int to move the bar.
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogIdoctus.i(TAG, "UnpackTask: inicio onPostExecute");
            try {
                // Dismissal is wrapped in a try, so an exception from the dialog does not stop the
                // install steps below.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                //ignore
            }

            //Renombrar DB obtenida al correcto nombre, en la ruta de la base de datos instalada
            File originalDB = new File(DBUtils.getInstalledDatabasePath(UnPackActivity.this));
            // Built from databaseName as the unzip loop left it, or from the URI-derived name if
            // no file entry was extracted.
            File idoctusDB = new File(Environment.getExternalStorageDirectory() + File.separator + VersionManager.getInstallationDirectory(UnPackActivity.this) + File.separator + databaseName);
            if (!result) {
                // Runs only on success; renameTo moves the extracted file to the installed
                // database path.
                idoctusDB.renameTo(originalDB);
            }

            //Borrar archivos Zip
            File installationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + VersionManager.getInstallationDirectory(UnPackActivity.this));
            // The archives are deleted whether the install succeeded or failed, so a reinstall has
            // to download again.
            VersionManager.deleteZips(installationDirectory);

            if (result) {
                try {
                    // If the dialog cannot be shown, the catch falls back to the home screen and
                    // closes this activity.
                    alertaErrorInstalacion().show();
                    LogIdoctus.d(TAG, "Error instalación");
                } catch (Exception e) {
                    LogIdoctus.e(TAG, "Error instalación", e);
                    navigation.goHomeActivity();
                    finish();
                }

            } else {
                //Preparar traza Downloaded
                JSONObject jParams = new JSONObject();
                try {
                    jParams.put("version_app", "2.4.401");
                    jParams.put("version_db_to_download", wsversionDB);
                    jParams.put("download_url", uridb);
                    jParams.put("downloaded_ok", 1);
                    jParams.put("exception", "");
                } catch (JSONException e1) {
                    LogIdoctus.e(TAG, "JSONException en onStart()");
                }

                //Refrescar instancia BBDD
                try {
                    // Reloads the database singletons so later access opens the newly renamed
                    // file; any failure is ignored.
                    MySQLiteHelper.refreshMySQLiteHelperInstance(UnPackActivity.this);
                    DatabaseManager.refresDatabaseManagerInstance();
                } catch (Exception e) {
                    //ignore
                }

                //Enviar Traza Downloaded
                sendTrazaEvent("/Instalacion/Evento/Descarga/Fin", jParams);

                //restablecer preferencias y resetear timers
                SharedPreferences prefs = getSharedPreferences("versionPrefs",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                // Stores the new version both as the saved version and as versionSDcardDB.
                // lastDBUpdate gets the current time, while lastRetosUpdate and lastAppsUpdate are
                // reset to 0 and downloadDB is cleared.
                editor.putString("savedVersionDb", wsversionDB);
                editor.putLong("lastDBUpdate", System.currentTimeMillis());
                editor.putLong("lastRetosUpdate", 0);
                editor.putLong("lastAppsUpdate", 0);
                editor.putBoolean("downloadDB", false);
                editor.putString("versionSDcardDB", wsversionDB);
                editor.commit();

                //redirigir a main
                navigation.goHomeActivity();
                finish();
            }
            LogIdoctus.d(TAG, "UnpackTask: fin onPostExecute");
        }
    }

}
