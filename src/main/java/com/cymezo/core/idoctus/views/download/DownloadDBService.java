/*
 * Downloads a whole database archive through the system DownloadManager and, once the download
 * succeeds and login credentials are stored, asks the user to unpack it. onStartCommand takes the
 * appData map from the intent, registers a completion receiver, deletes old zip files in the
 * installation directory and enqueues the URI, saving the file under the last segment of its path.
 * The receiver ignores downloads whose id differs from lastDownload, checks the status row, writes
 * downloadDB and versionSDcardDB to versionPrefs, posts a notification leading to UnPackActivity
 * and opens the home screen. The service stops itself when the receiver runs, and onDestroy
 * unregisters the receiver.
 */
package com.cymezo.core.idoctus.views.download;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.model.db.alertas.BackupDocalerts;

import java.io.File;
import java.util.HashMap;

/**
 * Descarga en segundo plano el archivo comprimido conteniendo la base de datos y si lo consigue muestra una
 * notificación que abre UnPackActivity.class para desempaquetarla.-
 */
public class DownloadDBService extends Service {

	protected static final String TAG = "DownloadDBService";
	private DownloadManager mgr = null;
	/**
	 * -1 until a download is enqueued; the receiver discards completion broadcasts for any other
	 * id.
	 */
	private long lastDownload = -1L;
	/**
	 * Lets onDestroy unregister only a receiver that was registered, since unregistering an
	 * unregistered receiver throws.
	 */
	private boolean receiverRegistered = false;
    /**
     * Static and replaced on each start; the receiver reads whichever map the latest start stored.
     */
    public static HashMap<String, String> appData = new HashMap<String, String>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            appData = (HashMap<String, String>) intent.getSerializableExtra("appData");
            mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            registerReceiver(onComplete, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;

            deleteOldData();

            // The file name is the part after the last slash, for example "a/b/data.zip" gives
            // "data.zip".
            String[] uriSeparated = appData.get("uri").split("/");
            String parsedUriName = uriSeparated[uriSeparated.length-1];
            //Descargamos base de datos
            Uri uri = Uri.parse(appData.get("uri"));
            File folderDownloads =
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            folderDownloads.mkdirs();

            /*
             * Solo lanzo la descarga si tengo URI
             */
            if (uri != null) {
                DownloadManager.Request req = new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(
                                DownloadManager.Request.NETWORK_MOBILE
                                        | DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(false)
                        .setTitle(getResources().getString(R.string.ID_0000_app_name))
                        .setDescription(getResources().getString(R.string.ID_1200_descarga_bd))
                        .setDestinationInExternalPublicDir(VersionManager.getInstallationDirectory(this),parsedUriName);
                // The id identifies this download when the completion broadcast arrives.
                lastDownload = mgr.enqueue(req);

            } else {
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		if (receiverRegistered) {
			unregisterReceiver(onComplete);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	public boolean isForeground(String myPackage) {
		ActivityManager manager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
		try {
			ComponentName componentInfo = manager.getRunningTasks(1).get(0).topActivity;
			if(componentInfo.getPackageName().equals(myPackage)) return true;
		}catch(Exception e){
			return false;
		}
		return false;
	}


	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			// Every completed download on the device is broadcast, so only this service's id goes
			// further.
			if (downloadId == -1L || downloadId != lastDownload) return;
			boolean downloadOk = false;
			Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(downloadId));
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Only a successful status counts; a failed download or a missing row leaves
					// downloadOk false.
					downloadOk = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
				}
				cursor.close();
			}

			SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			String usernameLogged = loginPreferences.getString("username", null);
			String passwordLogged = loginPreferences.getString("password", null);

			// Without stored credentials the downloaded file stays on disk, but no preference is
			// written and no notification is shown.
			if(downloadOk && usernameLogged!=null && passwordLogged!=null){
				SharedPreferences prefs = getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("downloadDB", true);
				// CheckVersionDBTask reads this key to avoid downloading the same version again.
				prefsEditor.putString("versionSDcardDB", appData.get("versiondb"));
				prefsEditor.commit();
				createNotification(appData);
				NavigationCore navigationCore = new NavigationCore(DownloadDBService.this);
				Intent idoctus = new Intent();
				idoctus.setAction(navigationCore.getPackage()+".HOME_IDOCTUS");
				// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
				idoctus.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(idoctus);

			}

			 // Stops after any matching completion, whether or not the download succeeded.
			 stopSelf();

	     }
	 };

	private void securityDBCopy () {
		BackupDocalerts backupDocalerts = new BackupDocalerts(this);
		backupDocalerts.open();
		backupDocalerts.copyDocalertToLocal();
		backupDocalerts.close();
	}

    /**
     * Borramos los ficheros zip existentes
     */
    private void deleteOldData() {
        // Creates the installation folder under external storage before its zip files are removed,
        // so only the new archive will be in it.
        new File(Environment.getExternalStorageDirectory().getPath() + File.separator + VersionManager.getInstallationDirectory(this)).mkdirs();
        VersionManager.deleteZips(new File(Environment.getExternalStorageDirectory()+ File.separator + VersionManager.getInstallationDirectory(this)));
    }

    private void createNotification(HashMap<String, String> appData) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle(getResources().getString(R.string.ID_0000_app_name))
                        .setContentText(getResources().getString(R.string.ID_0000_bbdd_descargada))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(getResources().getString(R.string.ID_0000_bbdd_descargada_desea_actualizar)))
                        .setOngoing(true)
                        .setAutoCancel(true);
        // UnPackActivity receives the downloaded version and URI as the wsversionDB and uridb
        // extras.
        Intent notificationIntent = new Intent(this, UnPackActivity.class);
        notificationIntent.putExtra("wsversionDB", appData.get("versiondb"));
        notificationIntent.putExtra("uridb", appData.get("uri"));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(notificationIntent);
        // FLAG_UPDATE_CURRENT puts the extras of a newer download into an existing pending intent.
        PendingIntent resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id makes a later notification replace the earlier one.
        mNotifyMgr.notify(18, mBuilder.build());

    }
}
