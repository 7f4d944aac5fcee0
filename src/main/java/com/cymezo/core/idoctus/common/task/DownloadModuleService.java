/*
 * Keeps a module's local database in step with the server: each start command asks the API for
 * version data using appName, versionAPP and versionDB, and the service stops when the server's
 * database version equals versionDB. When the response carries update entries, it downloads each
 * SQL script in order and hands it to the subclass's executeQueries, advancing the stored version
 * after each success and stopping at the first failure. Otherwise it enqueues the full database
 * zip with the system DownloadManager. The onComplete receiver then matches the finished id
 * against lastDownload, unzips into the external downloads directory and moves the extracted file
 * over the installed database. TAG, appName, versionAPP, versionDB, sentencesFile and
 * modulePreferences are never set here, so the subclass must fill them before the service starts.
 */
package com.cymezo.core.idoctus.common.task;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.settings.ModulePreferences;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.io.IdoctusApiAdapter;
import com.cymezo.core.idoctus.io.entities.UpdateSentences;
import com.cymezo.core.idoctus.io.entities.VersionResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.ByteArrayBuffer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Service de descarga de un modulo iDoctus
 */
public abstract class DownloadModuleService extends Service {
    protected String TAG;
    /**
     * Latest server answer, stored in onNext and read later by startDownload for the URI and by
     * installationDone for the target version.
     */
    protected VersionResponse currentVersionResponse;
    protected ModulePreferences modulePreferences;
    protected String appName;
    protected String versionAPP;
    protected String versionDB;
    /**
     * Name of the extracted database file. unPackDB first sets it to zipName without its
     * extension, then unzippingZipFile overwrites it with each file entry's name.
     */
    String databaseName;
    /**
     * Unique local name for the enqueued zip, built in startDownload. onComplete only accepts a
     * finished download whose local URI contains it.
     */
    String zipName;
    private DownloadManager mgr = null;
    /**
     * DownloadManager id of the current enqueue. It stays 0 until startDownload runs, and
     * onComplete ignores broadcasts for any other id.
     */
    long lastDownload = 0L;
    /**
     * Local path of the finished zip, set by onComplete right before unPackDB reads it.
     */
    private File fileDescargado;
    /**
     * File name inside the installation directory that every downloaded SQL script is written to
     * and read from; the same name is reused for each update entry.
     */
    protected String sentencesFile;

    public DownloadModuleService(){
        this.lastDownload = 0L;
        this.databaseName = "";
        this.zipName = "";
    }

    /**
     * Handles DownloadManager completion broadcasts while registered, acting only on the id stored
     * in lastDownload. The success path finishes through installationDone; the other branches
     * unregister this receiver and stop the service themselves.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            long referenceId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

            if (lastDownload == referenceId) {
                LogIdoctus.d(TAG, "download complete " + referenceId);

                try {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // Looks up the DownloadManager row for the completed id, which at this point
                    // equals lastDownload.
                    query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    Cursor c = manager.query(query);

                    if (c.moveToFirst() && c.getCount() > 0) {
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // Accepts only the file this service named: the local URI must contain
                        // zipName and end in .zip.
                        if (uri != null && uri.contains(zipName) && uri.endsWith(".zip")) {
                            if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                fileDescargado = new File(Uri.parse(uri).getPath());

                                // unPackDB returns true on error, and that flag goes straight to
                                // installationDone, which also unregisters the receiver and stops
                                // the service.
                                boolean hasError = unPackDB();
                                installationDone(hasError);
                            } else {
                                c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                                unregisterReceiver(onComplete);
                                stopSelf();
                            }
                        } else {
                            unregisterReceiver(onComplete);
                            stopSelf();
                        }

                    } else {
                        unregisterReceiver(onComplete);
                        stopSelf();
                    }
                    c.close();
                } catch (Exception e) {
                    LogIdoctus.w(TAG, "Exception en DownloadManager.ACTION_DOWNLOAD_COMPLETE");
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers a fresh version check; the return value is Service's
        // default for these arguments.
        callGetVersionPlus();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Requests version data on a new thread and handles it on the main thread. onNext picks SQL
     * updates, a full database download, or stopping when nothing changed or no network is
     * available; onError stops the service.
     */
    public void callGetVersionPlus() {
        IdoctusApiAdapter.getVersionPlus(appName, versionAPP, versionDB).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).unsubscribeOn(Schedulers.io()).
                subscribe(new Subscriber<VersionResponse>() {
                    @Override
                    public void onCompleted() {
                        // Called when the observable has no more data to emit
                        LogIdoctus.d(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Called when the observable encounters an error
                        LogIdoctus.e(TAG, "onError", e);
                        stopSelf();
                    }

                    @Override
                    public void onNext(VersionResponse currentVersionResponse) {
                        LogIdoctus.d(TAG, "onNext " + currentVersionResponse.getUri());
                        DownloadModuleService.this.currentVersionResponse = currentVersionResponse;

                        //comprobamos si hay cambios en la versión de la bbdd del servidor y en el dispositivo
                        if (!versionDB.equals(currentVersionResponse.getVersiondb())) {
                            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

                            // A non-empty update list selects the incremental SQL path; a null or
                            // empty list falls back to downloading the whole database.
                            boolean hasRemoteQueries = currentVersionResponse.getUpdate() != null && currentVersionResponse.getUpdate().size() > 0;
                            if (hasRemoteQueries) {
                                // Si existen sentencias para actualizar la BD, ejecutamos
                                if (Utils.isOnline(DownloadModuleService.this)) {
                                    LogIdoctus.d(TAG, "actualizacion por sentencias SQL");
                                    final ArrayList<UpdateSentences> update = currentVersionResponse.getUpdate();
                                    // off the main thread: the SQL files are fetched over the network
                                    new Thread(() -> {
                                        // stopSelf follows whether every script succeeded or one
                                        // failed; the boolean result is not consulted.
                                        executeSQLsentences(update);
                                        stopSelf();
                                    }).start();
                                } else {
                                    stopSelf();
                                }
                            } else {
                                // no existen sentencias para actualizar la BD, descargamos BBDD
                                if (activeNetwork != null) {
                                    // Only Wi-Fi and mobile networks start the download, and the
                                    // request itself is limited to those two types with roaming
                                    // disallowed.
                                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                                        startDownload();
                                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                                        startDownload();
                                    }
                                } else {
                                    stopSelf();
                                }
                            }
                        } else {
                            // Server and device report the same database version, so there is
                            // nothing to update.
                            stopSelf();
                        }
                    }
                });
    }

    /**
     * Ejecuta sentencias SQL recibidas
     */
    private boolean executeSQLsentences(ArrayList<UpdateSentences> update) {

        // Stays false for an empty list. For a non-empty list it reports whether the last script
        // attempted succeeded.
        boolean sentencesOK = false;
        for (int i = 0; i < update.size(); i++) {

            UpdateSentences sentence = update.get(i);
            String fileUrl = sentence.getUrl();
            String[] urlPath = fileUrl.split("/");
            // The last URL segment, e.g. .../updates/v3.sql gives v3.sql. downloadFileSQL receives
            // it but always writes to sentencesFile.
            String fileName = urlPath[urlPath.length - 1];

            File sqlFile = new File(getFilesDir() + VersionManager.getInstallationDirectory(this) + File.separator + sentencesFile);
            // Removing the previous script first means a failed download leaves no file, so the
            // exists() check below fails instead of re-running an older script.
            sqlFile.delete();
            downloadFileSQL(fileUrl, fileName);
            sentencesOK = sqlFile.exists() && executeQueries(getFilesDir() + VersionManager.getInstallationDirectory(this) + File.separator + sentencesFile);
            if (!sentencesOK) {
                break;
            } else {
                // The version is advanced per script, so after a failure the stored version
                // matches the last script that succeeded.
                modulePreferences.setVersionDB(this, sentence.getVersionDestino());
                modulePreferences.setLastDBcheck(this);
            }
        }
        return sentencesOK;
    }

    /**
     * Subclass hook that runs the SQL file at the given path and returns whether it succeeded;
     * false stops executeSQLsentences.
     */
    protected abstract boolean executeQueries(String sqlFile);

    /**
     * Descarga del servidor el fichero de sentencias SQL
     */
    public void downloadFileSQL(String fileUrl, String fileName) {
        // Reads the whole response into memory one byte at a time through the buffered stream. The
        // buffer starts at 20000 bytes and grows as needed, then is written to sentencesFile. On
        // IOException any partial file is deleted, so the caller finds no file.
        try {
            File rootFile, dwnload;
            rootFile = new File(getFilesDir() + VersionManager.getInstallationDirectory(this));
            // Creates the installation directory on first use so that FileOutputStream can open
            // the target.
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            URL url = new URL(fileUrl);

            dwnload = new File(rootFile, sentencesFile);
            URLConnection c = url.openConnection();

            InputStream imageStream = c.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(imageStream);

            ByteArrayBuffer baf = new ByteArrayBuffer(20000);
            int current = 0;

            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }
            FileOutputStream fos = new FileOutputStream(dwnload);
            try {
                fos.write(baf.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            LogIdoctus.e(TAG, "Error descargando fichero SQL", e);
            new File(getFilesDir() + VersionManager.getInstallationDirectory(this), sentencesFile).delete();
        }



    }


    /**
     * Inicia la descarga del zip de la bbdd
     */
    private void startDownload() {
        mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The receiver is registered before enqueueing so that the completion broadcast cannot be
        // missed.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        deleteOldData();
        String[] path = currentVersionResponse.getUri().split("/");
        // Adding the current millis keeps each enqueued file distinct and gives onComplete a
        // unique substring to match.
        zipName = "moduleUpdateDB" + System.currentTimeMillis() + ".zip";

        Uri uri = Uri.parse(currentVersionResponse.getUri());
        DownloadManager.Request request = new DownloadManager.Request(uri).
                setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).
                setAllowedOverRoaming(false)
                .setTitle(appName)
                .setDescription(getResources().getString(R.string.ID_1200_descarga_bd))
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, zipName);

        // enqueue returns the id that onComplete compares against.
        lastDownload = mgr.enqueue(request);

        LogIdoctus.d(TAG, "id download -> " + lastDownload);

    }

    private void deleteOldData() {

        deleteZips();

    }

    /**
     * Metodo que se llama cuando has terminado
     */
    private void installationDone(Boolean fallo) {
        // Stays false when fallo is true, so either an unpack error or a failed rename leads to
        // the error branch.
        boolean result = false;

        // databaseName here is the entry name left by unzippingZipFile, so this is the extracted
        // database in the downloads directory.
        File db = new File(getDownloadDirectory() + "/" + databaseName);
        if (!fallo) {
            File dbAntigua = new File(getInstallDirectory() + "/" + modulePreferences.getDatabaseName());
            if (dbAntigua.exists()) {
                // The old database is removed first because File.renameTo is not guaranteed to
                // replace an existing file.
                dbAntigua.delete();
            }
            result = db.renameTo(new File(getInstallDirectory() + "/" + modulePreferences.getDatabaseName()));
        }

        deleteZips();
        if (fallo || !result) {
            LogIdoctus.d(TAG, "Ha ocurrido un error en BBDD");

        } else {
            LogIdoctus.d(TAG, "Todo correcto");
            // Version and last-check time are stored only after the new file is in place.
            modulePreferences.setVersionDB(this, currentVersionResponse.getVersiondb());
            modulePreferences.setLastDBcheck(this);
            Utils.showCustomToast(getResources().getString(R.string.ID_1210_bbdd_actualizada) +
                    modulePreferences.getModuleName() + " v:" + currentVersionResponse.getVersiondb(), this);
        }
        // Ends the download path for both outcomes.
        unregisterReceiver(onComplete);
        stopSelf();
    }


    /**
     * Descomprime la bbdd descargada; devuelve true si ha habido un error
     */
    private boolean unPackDB() {
        // Strips the extension, e.g. moduleUpdateDB123.zip becomes moduleUpdateDB123. This is only
        // a default that extraction replaces with the real entry name.
        int posGuion = zipName.indexOf(".");
        databaseName = zipName.substring(0, posGuion);
        String pathDB = fileDescargado.getPath();
        // Starts as an error. Only a successful unzip clears it; an exception leaves it true.
        boolean response = true;
        try {
            if (zipName.contains("zip")) {
                response = unzippingZipFile(pathDB, getDownloadDirectory() + "/");
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error unzip BD", e);
        }

        return response;
    }

    /**
     * Descomprime el zip en el directorio indicado; devuelve true si ha habido un error
     */
    private boolean unzippingZipFile(String _zipFile, String _targetLocation) {
        // Stays false (success) unless opening or reading the archive throws.
        boolean response = false;
        FileInputStream fin;
        ZipInputStream zin;
        try {
            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
        } catch (Exception e1) {
            LogIdoctus.e(TAG, "Error descomprimiendo Zip", e1);
            return true;
        }
        try {
            try {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {

                    if (!ze.isDirectory()) {

                        // se descartan entradas que salgan del directorio de destino
                        File target = new File(_targetLocation + ze.getName());
                        // An entry named ../x.db resolves outside the downloads directory and
                        // fails this prefix test. Appending the separator also rejects a sibling
                        // directory whose name merely starts with the target's name.
                        if (!target.getCanonicalPath().startsWith(new File(_targetLocation).getCanonicalPath() + File.separator)) {
                            continue;
                        }

                        byte[] buffer = new byte[4096];
                        // Each extracted file overwrites databaseName, so with several entries
                        // installationDone moves only the last one written.
                        databaseName = ze.getName();
                        FileOutputStream fout = new FileOutputStream(_targetLocation + databaseName);
                        // Wraps the shared ZipInputStream, whose reads return -1 at the end of the
                        // current entry, so the copy loop stops at each entry's end.
                        BufferedInputStream in = new BufferedInputStream(zin);
                        BufferedOutputStream out = new BufferedOutputStream(fout, buffer.length);
                        long unZipFileSize = ze.getSize();
                        try {
                            int len = 0;
                            while ((len = in.read(buffer)) >= 0) {
                                out.write(buffer, 0, len);
                            }
                            zin.closeEntry();
                        } finally {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                LogIdoctus.e(TAG, "IOException", e);
                            }
                        }
                    }

                }
            } finally {
                // Closing both streams in finally releases the archive even when an entry fails.
                zin.close();
                fin.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error descomprimiendo Zip", e);
            return true;
        }
        return response;
    }

    /**
     * Metodo que devuelve el directorio donde se instala la bbdd.
     */
    private String getInstallDirectory() {
        return DBUtils.getInstallationDirectory(this);
    }

    /**
     * Metodo que devuelve el directorio donde se descargan los zips.
     */
    private String getDownloadDirectory() {
        // The app-specific external downloads directory, where startDownload tells DownloadManager
        // to save the zip, so extraction writes next to it.
        return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
    }

    private void deleteZips() {
    }

}
