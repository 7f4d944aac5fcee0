/*
 * Applies incremental database updates on a worker thread. For each entry of the filesUpdateDB
 * list, in list order, it downloads the SQL file at the entry's url into a fixed sqlsentences file
 * under the app files directory and runs it through DataSourceDefault. The loop stops at the first
 * failed download or execution. Only when every file succeeded is the last entry's version_destino
 * saved as savedVersionDb with a timestamp, and a notification posted; the service stops itself at
 * the end of the thread in every case.
 */
package com.cymezo.core.idoctus.views.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.model.db.versionado.DataSourceDefault;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Una vez descargado y guardado el archivo de ficheros SQL se ejecutan secuencialmente
 */
public class ExecuteSQLsentencesService extends Service {

	protected static final String TAG = "ExecuteSQLsentencesService";

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so the network and database work runs on a new
		// thread named after startId.
		Thread thread = new Thread("MyService(" + startId + ")") {
			@Override
			public void run() {
				if (intent != null) {
					boolean update_true = false;
					String versiondb="";
					ArrayList<HashMap<String, String>> fileUpdate = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("filesUpdateDB");
					for(int i=0 ;i < fileUpdate.size(); i++){
						HashMap<String, String> versionDB = fileUpdate.get(i);
						String file = versionDB.get("url");
						String[] uriSeparated = file.split("/");
						String parsedUriName = uriSeparated[uriSeparated.length - 1];
						versiondb = versionDB.get("version_destino");
						LogIdoctus.d("EJECUTAR SQL", parsedUriName);
						// The same path downloadFileSQL writes to; deleting it first means the
						// exists check below only sees this iteration's download.
						String sqlPath = getFilesDir() + File.separator + VersionManager.getInstallationDirectory(ExecuteSQLsentencesService.this) + "/sqlsentences";
						new File(sqlPath).delete();
						downloadFileSQL(file, parsedUriName);
						// downloadFileSQL deletes the file on an IOException, so a missing file
						// means the download failed.
						if (!new File(sqlPath).exists()) {
							update_true = false;
							break;
						}
						update_true = executeQueries(sqlPath);
						if (!update_true){
							break;
						}
					}
					// An empty list leaves update_true false, so nothing is saved; after a partial
					// run the files already executed stay applied but savedVersionDb keeps its old
					// value.
					if (update_true) {
						SharedPreferences prefs = getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putString("savedVersionDb", versiondb);
						prefsEditor.putLong("lastDBUpdate", System.currentTimeMillis());
						prefsEditor.commit();

						createNotification(versiondb);
					}
				}
				stopSelf();
			}
		};
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


/**
 * Reads the whole response into memory one byte at a time, in a buffer that starts at 20000 bytes
 * and grows, then overwrites sqlsentences with it; parsedUriName is only used in the log message.
 */
public void downloadFileSQL(String url, String parsedUriName){
	try {
		File file = new File(getFilesDir()+ File.separator + VersionManager.getInstallationDirectory(this));
		if (!file.exists()) {
			file.mkdirs();
		}
		URL newUrl = new URL(url);
		File outputFile = new File(file, "sqlsentences");
		URLConnection connection = newUrl.openConnection();
		InputStream input = connection.getInputStream();
		ByteArrayBuffer baf = new ByteArrayBuffer(20000);
		try {
			BufferedInputStream bis = new BufferedInputStream(input);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte)current);
			}
		} finally {
			input.close();
		}

		FileOutputStream fos = new FileOutputStream(outputFile);
		try {
			fos.write(baf.toByteArray());
			fos.flush();
		} finally {
			fos.close();
		}
	} catch (IOException e) {
		LogIdoctus.d(TAG, "Error downloading " + parsedUriName + ": " + e.getMessage());
		// Removes a partial or old file so the caller's exists check reports the failure.
		new File(getFilesDir() + File.separator + VersionManager.getInstallationDirectory(this), "sqlsentences").delete();
	}
}

	/**
	 * Opens the data source for one file, closes it afterwards, and returns the result of
	 * executeQueriesFromFile.
	 */
	private boolean executeQueries(String uridb){
		DataSourceDefault ds = new DataSourceDefault(this);
		boolean update_true = false;
		ds.open();
		update_true = ds.executeQueriesFromFile(uridb);
		ds.close();
		return update_true;
	}


	private void createNotification (String version) {
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_notification)
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
						.setContentTitle(getResources().getString(R.string.ID_0000_app_name))
						.setContentText(getResources().getString(R.string.ID_0000_base_de_datos_actualizada))
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(getResources().getString(R.string.ID_0000_su_base_datos_se_ha_actualizado_a_la_version) + " " + version))
						.setAutoCancel(true);
		/*
		 * Resultado de la notificación
		 */

		Intent notificationIntent = new Intent();
		// Fixed action string, while DownloadDBService builds its home action from the package
		// name.
		notificationIntent.setAction("com.cymezo.android.apps.idoctus.HOME_IDOCTUS");
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addNextIntent(notificationIntent);

		PendingIntent resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Id 12 differs from the download service's 18, so both notifications can be shown at
		// once.
		mNotifyMgr.notify(12, mBuilder.build());
	}

}
