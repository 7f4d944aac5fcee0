package com.cymezo.core.idoctus.views.download;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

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
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.modulos.ModuleDonwloader;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase principal del proceso de descarga en dos pasos:
 * -Codigo principal en startDownload()
 * -Codigo secundario en doInBackground() de la clase privada DownloadFile extends AsyncTask
 */
public class DownloadActivity extends IdoctusActivity {

	private static final String TAG = "DownloadActivity";
	
	/**
	 * The polling thread switches to DownloadFile once more than this many seconds have passed
	 * with zero bytes received, that is, from the 11th second on.
	 */
	private static final Long waitSecondsBeforeAlternativeDownload = 10L;

	public static final String PREFIX_NOMBRE_DESCARGA = "iDoctusUpdateDB";
	
	/** Espacio mínimo libre que deberemos encontrar para permitir la descarga de la BD */
	public static final long MAX_MB = 350L;
	public static final long SIZE_MB = 1024L * 1024L;
	public static final long SIZE_KB = 1024L;

	private static int crashMode = 0;

	private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	// Datos de la descarga y su progreso
	private DownloadManager mgr = null;
	private long lastDownload = -1L;
	private ProgressBar progressBar;
	private TextView txtInfoTitle;
	private TextView txtInfoContenido;
	private TextView txtInfoDw;
	private TextView txtProgressDw;
	private String installationDirectoryPath;
	private String unzippedDatabasePath;
	private String installedDatabasePath;
	private String zipName = "";
	private String databaseName = "";
	private boolean sendTrazaInicioDw = false;
	private boolean sendTrazaMedDw = false;
	private boolean sendTrazaFinDw = false;
	private TextView txtTutorial;
	private TextView txtLogout;
	/**
	 * When true, the unpack shows a retry text and builds a progress entry for every chunk.
	 */
	private boolean isReintento = false;

	// Datos de los dialogos mostrados
	private Dialog dialogPrimerLocation;
	private AlertDialog alertDialog;

	// Datos del archivo descargado
	private File fileDescargado;
	/**
	 * This holds the running unpack task, so a later completion can cancel it before starting a
	 * new one.
	 */
	private AsyncTask<Void, String, Boolean> mTask;

	private HashMap<String, String> appData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_download);
		initializeToolbar();

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		setTitleToolbar(getResources().getString(R.string.ID_1200_titulo_controller));

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		txtInfoDw = (TextView) findViewById(R.id.txt_info_dw);
		txtProgressDw = (TextView) findViewById(R.id.txt_progress_dw);
		txtInfoTitle = (TextView) findViewById(R.id.txt_info_elemento_title);
		txtInfoContenido = (TextView) findViewById(R.id.txt_info_elemento);
		txtTutorial = (TextView) findViewById(R.id.txt_tutorial);
		txtTutorial.setPaintFlags(txtTutorial.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(DownloadActivity.this, WalkthroughActivity.class));
			}
		});
		if (Utils.isIdoctusPediatrico(this))
		{
			txtTutorial.setVisibility(View.GONE);
		}
		txtLogout = (TextView) findViewById(R.id.logout);
		txtLogout.setPaintFlags(txtTutorial.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtLogout.setVisibility(View.GONE);
		txtLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String urlDoLogout = idoctusWS.getUrlWebService("/services/rest/user/logout.json");
				restUser.doRestLogoutRequest(urlDoLogout, null);

				deleteUserData();

				//Indicamos que la sesion ha caducado
				irc.isExpired(true);
				irc.setExpired(true);

				navigation.goStartActivity();
				finish();
			}
		});

		this.installationDirectoryPath = DBUtils.getInstallationDirectory(this);
		this.unzippedDatabasePath = DBUtils.getUnzippedDatabasePath(this);
		this.installedDatabasePath = DBUtils.getInstalledDatabasePath(this);
		// Se registra el receiver para recibir el aviso de descarga completada a través de la API del DownloadManager
		this.mgr = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
		// Registered before the early return for an ongoing download, so onDestroy always has a
		// matching registration to unregister.
		this.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// The launching intent must carry this map with "versiondb" and "uri". Without it, the
		// next statement throws.
		this.appData = (HashMap<String, String>) getIntent().getSerializableExtra ("appData");
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Notificar que se va a iniciar una descarga
		Utils.notificarInicioDescargaBBDD(this, this.appData.get("versiondb"));

		// Lógica de compobación de si ha de lanzarse o no la descarga.
		// -> Cabecera: si en este momento ya se está descargando el archivo que queremos descargar
		//   no seguimos con el proceso de descarga ni lanzamos tampoco la tarea AsyncTask para
		//   desempaquetar el archivo.
		// -> Cuerpo: comprobamos si existe ya una descarga DownloadManager de uno de estos archivos
		//   pendiente, en curso o en pausa
		boolean isDescarganduseArchivo = false;
		try {
			DownloadManager.Query q = new DownloadManager.Query();
			// The statuses are bit flags, so a single query covers pending, running and paused
			// downloads.
			q.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
			Cursor c = this.mgr.query(q);
			String uri;
			while(c.moveToNext()){
				// The local URI can be null, for example while a download is still pending, so it
				// is checked before matching.
				uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				// Downloads are recognised by the name pattern built in startDownload,
				// PREFIX_NOMBRE_DESCARGA plus a timestamp plus ".zip".
				if(uri!=null && uri.contains(PREFIX_NOMBRE_DESCARGA) && uri.endsWith(".zip")) {
					isDescarganduseArchivo = true;
					break;
				}
			}
		} catch (Exception e) {
			LogIdoctus.w(TAG, "Error al lanzar el query para obtener el estado anterior de la descarga.");
		}
		if(isDescarganduseArchivo) {
			Log.i(TAG, "NO se ha lanzado el proceso de descarga porque ya se estaba descargando el archivo");
			Toast.makeText(this, "Descarga no iniciada porque ya se está descargando", Toast.LENGTH_LONG).show();
			// The screen stays open without a progress thread or receiver-driven unzip for this
			// instance. Only the completion broadcast can still move things forward.
			return;
		}

		if (espacioEnSD()) {
			this.startDownload();
		} else {
			this.alertDialog = this.alertaSinEspacioEnSD(R.string.ID_1200_espacio_sd);
			this.alertDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Se desregistra el receiver de notificación de descarga completada
		this.unregisterReceiver(onComplete);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			if(this.mTask!=null && this.mTask.getStatus() == AsyncTask.Status.RUNNING) {
				// La tarea de descompresión en curso no se interrumpe
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Comprueba el permiso de almacenamiento; si no se tiene, muestra el diálogo previo a la petición
	 *
	 * @return true si se tiene permiso por parte del usuario para acceder al almacenamiento, false en caso contrario
	 */
	public boolean haveStoragePermission() {
		// Below API 23, storage permission is granted at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasPermission = checkSelfPermission(WRITE_EXTERNAL_STORAGE_PERMISSION);
			if (hasPermission == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				// Returns false after showing the dialog. The download is resumed from
				// onRequestPermissionsResult.
				this.showPrePermissionDialog();
				return false;
			}
		} else {
			return true;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Traza del resultado de la petición de permisos
		JSONObject jsonVariablesEvento = new JSONObject();
		try {
			jsonVariablesEvento.put("requestCode", requestCode);
			jsonVariablesEvento.put("permissions", Arrays.toString(permissions));
			jsonVariablesEvento.put("grantResults", Arrays.toString(grantResults));
		}
		catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException en onStart()");
		}
		this.sendTrazaEvent("/Instalacion/Evento/onRequestPermissionsResult", jsonVariablesEvento);
		
		// Only one permission is requested, so only the first result is checked. An empty result
		// array falls through to startDownload, which checks the permission again.
		if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			// A false rationale after a denial means the user chose not to be asked again, so the
			// only way forward is the app settings screen.
			boolean doShowRequestPermissionRational = this.shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE_PERMISSION);
			if (!doShowRequestPermissionRational) {// Change to the setting and manual assignment request
				Log.d(TAG, "No tiene permisos nunca más!!!");
				this.alertaSinPermisos_nuncaMas().show();
			} else if (WRITE_EXTERNAL_STORAGE_PERMISSION.equals(WRITE_EXTERNAL_STORAGE_PERMISSION)) {
				Log.d(TAG, "No tiene permisos!!!");
				this.alertaSinPermisos().show();
			}
		} else {
			this.startDownload();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result, including the return from the settings screen opened with request code 1,
		// retries the download. startDownload checks the permission again first.
		this.startDownload();
	}

	/**
	 * Metodo principal para el lazamiento de la descarga.
	 */
	public void startDownload() {
		// startDownload is entered again from the permission callbacks and dialogs, so everything
		// below must tolerate running more than once.
		if (!this.haveStoragePermission()) {
			return;
		}

		File folder = new File(this.installationDirectoryPath);
		if (new File(installedDatabasePath).exists())
			securityDBCopy();
		// Only db.db and db.db-journal directly in this folder are removed. Subfolders and other
		// files stay.
		DownloadActivity.deleteDirectoryContent(folder);
		folder.mkdirs();

		// Borrar anteriores zips por si hubo un fallo en la copia/renombrado/borrado y
		// quedó un zip que no se procesó
		VersionManager.deleteZips(folder);
		
		this.txtInfoDw.setText(R.string.ID_1200_descargando_bd);

		final String uriText = appData.get("uri");
		Uri uri = Uri.parse(appData.get("uri"));
		// The timestamp makes each name unique, for example iDoctusUpdateDB<millis>.zip. onCreate
		// and onComplete depend on this prefix and suffix to find their own downloads.
		this.zipName = PREFIX_NOMBRE_DESCARGA+System.currentTimeMillis() + ".zip";

		File folderDescargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (!folderDescargas.exists()) {
			folderDescargas.mkdirs();
		}

		// Traza de inicio de descarga
		JSONObject jsonVariables = new JSONObject();
		try {
			jsonVariables.put("version_app", "2.4.401");
			jsonVariables.put("version_db_to_download", appData.get("versiondb"));
			jsonVariables.put("version_android", Build.VERSION.SDK_INT);
			jsonVariables.put("download_url", appData.get("uri"));
			jsonVariables.put("tipo_dispositivo", Build.MODEL);
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException en onStart()");
		} catch (Exception e) {
		}
		this.sendTrazaEvent("/Instalacion/Evento/Descarga/Inicio", jsonVariables);

		// Lanzamos la descarga
		this.lastDownload = mgr.enqueue(new DownloadManager.Request(uri).setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false).setTitle(getResources().getString(R.string.ID_0000_app_name)).setDescription(getResources().getString(R.string.ID_1200_descarga_bd))
				.setDestinationInExternalFilesDir(this, VersionManager.getInstallationDirectory(this), this.zipName)
		);

		// Hilo que gestiona el progreso de descarga
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop ends when the status becomes STATUS_SUCCESSFUL, when the entry is gone,
				// or when the stall or failure rule below applies.
				Long startSeconds = System.currentTimeMillis() / 1000L;
				Long lastSecond = 0L;
				boolean downloading = true;
				while (downloading) {
					try {
						DownloadManager.Query q = new DownloadManager.Query();
						q.setFilterById(lastDownload);

						Cursor cursor = mgr.query(q);
						if (!cursor.moveToFirst()) {
							cursor.close();
							downloading = false;
							continue;
						}
						int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						if (status == DownloadManager.STATUS_SUCCESSFUL) {
							downloading = false;
						}

						// Punto de entrada en el buffer de la descarga alternativa
						boolean goToAlternativeDownloadIfCAstPossible = false;

						int dl_progress;
						// The total size is 0 until the server reports it. Progress stays 0 in
						// that case, which avoids a division by zero.
						if (bytesTotal == 0) {
							dl_progress = 0;
							JSONObject variablesTrazaProblemaTotalSize = new JSONObject();
							try {
								variablesTrazaProblemaTotalSize.put("bytes_downloaded", bytesDownloaded);
							} catch (Exception e) {
							}
						} else {
							// The 100L literal makes the multiplication long, so bytesDownloaded *
							// 100 does not overflow int for files above about 21 MB. Example:
							// 52,428,800 of 209,715,200 bytes gives 25.
							dl_progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
						}

						Long timeSpend = System.currentTimeMillis()/1000L - startSeconds;
						if (timeSpend != lastSecond) {
							LogIdoctus.d(TAG, "Segundos que han pasado: " + timeSpend + " - Bytes: " + bytesDownloaded);
							lastSecond = timeSpend;
						}
						// Procedemos a la descarga alternativa con buffer si corresponde
						if ((lastSecond > waitSecondsBeforeAlternativeDownload && bytesDownloaded == 0) || status == DownloadManager.STATUS_FAILED) {
							LogIdoctus.d(TAG, "NOS VAMOS A LA DESCARGA CON BUFFER!!!!");
							downloading = false;
							goToAlternativeDownloadIfCAstPossible = true;
						}

						// These are copied into final locals so the Runnable for the UI thread can
						// capture them.
						final boolean goToAlternativeDownload = goToAlternativeDownloadIfCAstPossible;
						final int dl_progress_holder = dl_progress;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(dl_progress_holder);
								txtProgressDw.setText(dl_progress_holder + "/" + progressBar.getMax());
								txtInfoTitle.setText(R.string.ID_1200_descargando);
								// At 100, the text is left as it was while sendTrazaFinDw is
								// false.
								if (dl_progress_holder > 99 && !sendTrazaFinDw) {
									;
								} else if (dl_progress_holder > 75) {
									// The bands are 76–100, 51–75, 26–50 and 0–25.
									txtInfoContenido.setText(R.string.ID_0510_actualizacion_cientifica);
								} else if (dl_progress_holder > 50) {
									txtInfoContenido.setText(R.string.ID_1200_calculadoras);
								} else if (dl_progress_holder > 25) {
									txtInfoContenido.setText(R.string.ID_0510_interacciones);
								} else {
									txtInfoContenido.setText(R.string.ID_1200_medicamentos);
								}

								if (goToAlternativeDownload) {
									LogIdoctus.d(TAG, "NOS VAMOS A LA DESCARGA CON BUFFER!!!! SIIII");
									goToAlternativeDownload();
								}
							}
						});
						cursor.close();
					} catch (Exception e) {
						// An exception only sends a trace, and the loop polls again.
						sendTrazaEventException("/Instalacion/Evento/Error/Descarga/Downloading", e);
					}
				}
			}
		}).start();

		// Informamos al LogIdoctus del id del proceso de descarga en curso
		LogIdoctus.d("DownloadProcessService", "Ppal id download -> " + this.lastDownload);

		// Actualizamos los módulos correspondientes a la descarga
		ModuleDonwloader.updateModules(this);

		// Walkthrough
		if (!Utils.isIdoctusPediatrico(this)) {
			SharedPreferences appPrefs = this.getSharedPreferences("appPreferences", MODE_PRIVATE);
			int walkthrough_seen = appPrefs.getInt("walkthrough_seen", 0);
			// The counter is only read here. This screen never increments it.
			if (walkthrough_seen < 1) {
				this.startActivity(new Intent(this, WalkthroughActivity.class));
			}
		}
	}

	/**
	 * Realiza una descarga alternativa de la BD cuando la descarga del DownloadManager no avanza o falla
	 */
	private void goToAlternativeDownload() {
		// Deshacemos la descarga anterior del DownloadManager
		this.mgr.remove(this.lastDownload);
		// Re-Lanzamos la descarga alternativa
		final String uriText = appData.get("uri");
		new DownloadFile().execute(uriText);
	}

	/**
	 * BroadcastReceiver que recibirá el aviso de descarga completada
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				try {
					DownloadManager.Query q = new DownloadManager.Query();
					// Defaults to 0 when the extra is missing. The id is not compared with
					// lastDownload; the name filter below decides instead.
					q.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
					DownloadManager mDm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor c = mDm.query(q);
					if (c.moveToFirst() && c.getCount() > 0) {
						String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						if(uri!=null && uri.contains(PREFIX_NOMBRE_DESCARGA) && uri.endsWith(".zip")) {
							int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
							if (status == DownloadManager.STATUS_SUCCESSFUL) {
								// The local URI is a file URI, so its path is the zip's location
								// on disk.
								DownloadActivity.this.fileDescargado = new File(Uri.parse(uri).getPath());
								excecuteUnZipTask();
							} else {
								int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
							}
						}
					}
				}
				catch (Exception e) {
					LogIdoctus.w(TAG, "Exception en DownloadManager.ACTION_DOWNLOAD_COMPLETE");
					// Si llega una excepción al DownloadManager.ACTION_DOWNLOAD_COMPLETE, pasamos a la descarga alternativa
					goToAlternativeDownload();
				}
			}
		}
	};

	/**
	 * Hace una copia de seguridad local de los docalerts
	 */
	private void securityDBCopy() {
		try {
			BackupDocalerts dbBackup = new BackupDocalerts(this);
			dbBackup.open();
			dbBackup.copyDocalertToLocal();
			dbBackup.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Borra los archivos db.db y db.db-journal de un directorio (NO RECURSIVO! usar con cuidado)
	 * 
	 * @param directory Directorio a vaciar
	 */
	public static boolean deleteDirectoryContent(File directory) {
		// This method always returns true. A missing folder, or one that cannot be listed, is
		// treated as already empty.
		String filename;
		if (directory.exists()) {
			File[] files = directory.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					filename = files[i].getName();
					if (filename.equals("db.db") || filename.equals("db.db-journal")) {
						if (files[i].delete()) {
							LogIdoctus.d(TAG, "[deleteDirectoryContent] Borrado el archivo: " + files[i].getAbsolutePath());
						} else {
							LogIdoctus.d(TAG, "[deleteDirectoryContent] PROBLEMA al borrar el archivo: " + files[i].getAbsolutePath());
						}
					} else {
						LogIdoctus.d(TAG, "[deleteDirectoryContent] No nos interesa: " + files[i].getAbsolutePath());
					}
				}
			}
		}
		return true;
	}

	/**
	 * Alerta de espacio insuficiente
	 */
	private AlertDialog alertaSinEspacioEnSD(int mensaje) {
		// The dialog cannot be dismissed. Accepting sends the user to the home screen without
		// finishing this activity.
		return new AlertDialog.Builder(this).setTitle(R.string.ID_0000_aviso).setMessage(mensaje).setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DownloadActivity.this.startActivity(startMain);
			}
		}).setCancelable(false).create();
	}

	/**
	 * Alerta de permisos de almacenamiento denegados
	 */
	private AlertDialog alertaSinPermisos() {
		this.sendTrazaEvent("/Instalacion/Evento/alertaSinPermisos", null);
		return new AlertDialog.Builder(this).setTitle(R.string.ID_0000_aviso).setMessage("iDoctus necesita que habilite los permisos de Almacenamiento para poder descargar la base de datos. \n\nSi no acepta los permisos no podrá utilizar la app iDoctus").setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DownloadActivity.this.sendTrazaEvent("/Instalacion/Evento/alertaSinPermisos/Aceptar", null);
				// Accepting retries the whole download, which checks the permission again first.
				startDownload();
			}
		}).setCancelable(false).create();
	}

	/**
	 * Alerta de permisos de almacenamiento denegados de forma permanente; lleva a los ajustes de la app
	 */
	private AlertDialog alertaSinPermisos_nuncaMas() {
		this.sendTrazaEvent("/Instalacion/Evento/alertaSinPermisos_nuncaMas", null);
		return new AlertDialog.Builder(this).setTitle(R.string.ID_0000_aviso).setMessage("iDoctus necesita que habilite los permisos de Almacenamiento para poder descargar la base de datos. \n\n Para poder habilitarlos pulse el botón de Aceptar, opción de Permisos y habilite la opción de Almacenamiento.\n\n").setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DownloadActivity.this.sendTrazaEvent("/Instalacion/Evento/alertaSinPermisos_nuncaMas/Aceptar", null);

				Intent goto_setting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				DownloadActivity.this.startActivityForResult(goto_setting.setData(Uri.fromParts("package", getPackageName(), null)), 1);
			}
		}).setCancelable(false).create();
	}

	/**
	 * Alerta de error en la instalación de la BD
	 */
	private AlertDialog alertaErrorInstalacion() {
		// "Reinstalar" restarts through VersionActivity. The negative button logs the user out and
		// wipes local user data.
		return new AlertDialog.Builder(this).setTitle(R.string.ID_0000_aviso).setMessage(R.string.ID_1200_instalacion_error).setCancelable(false).setPositiveButton(R.string.ID_1200_reinstalar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Reiniciamos el proceso de instalación de iDoctus (se pasa por la actividad de Version)
                DownloadActivity.this.finish();
                Intent i = new Intent(DownloadActivity.this, VersionActivity.class);
                DownloadActivity.this.startActivity(i);

                // Traza de reinstalar
				DownloadActivity.this.sendTrazaEvent("/Instalacion/Evento/ErrorInstalacion/Reinstalar", null);
            }
        }).setNegativeButton(R.string.ID_1200_salir, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
				// Traza de cancel
				DownloadActivity.this.sendTrazaEvent("/Instalacion/Evento/ErrorInstalacion/Cancel", null);

                String urlDoLogout = idoctusWS.getUrlWebService("/services/rest/user/logout.json");
                restUser.doRestLogoutRequest(urlDoLogout, null);

                deleteUserData();

                //Indicamos que la sesion ha caducado
                irc.isExpired(true);
                irc.setExpired(true);

                navigation.goStartActivity();

                finish();
            }
        }).create();
    }
    
    /**
     * Borra de forma absoluta la cuenta de usuario en el dispositivo actual:
     * <li>- Borrado de los datos que no están asociados al usuario (SharedPreferences)</li>
     * <li>- Borrado de las notas y los favoritos (por si el caso restauran del backup anterior)</li>
     * <li>- Borrado de la cuenta del AccountManager</li> 
     */
	private void deleteUserData() {
		LogIdoctus.d("LOGOUT", "deleteUserData");
		SharedPreferences loginSP = this.getSharedPreferences("loginPrefs", MODE_PRIVATE);
		// The username is read first, because the account is deleted by that name after the
		// preference data has been removed.
		String username = loginSP.getString("username", null);

		SettingsConstants.deletePreferencesData(this);
		// Failures clearing notes or favourites are ignored, so the account deletion below still
		// runs.
		try {			
			NotasDataSource notasDSource;
			notasDSource = new NotasDataSource(this);
			notasDSource.open();
			notasDSource.deleteAllNotas();
			notasDSource.close();
			FavoritosDataSource favDSource;
			favDSource = new FavoritosDataSource(this);
			favDSource.open();
			favDSource.deleteAllFavoritos();
			favDSource.close();
		} catch (Exception e) {
			
		}
		IdoctusAccountManager.deleteIdoctusAccount(this, username);
	}

	/**
	 * Lanza el proceso de descompresión del archivo recien descargado. Cancela primero (si lo tuviera) un UnpackTask anterior.
	 */
	private void excecuteUnZipTask() {
		// Only a RUNNING task is cancelled. The unzip loops check isCancelled() between entries
		// and between chunks.
		if(this.mTask!=null && this.mTask.getStatus()==AsyncTask.Status.RUNNING) {
			this.mTask.cancel(true);
			this.mTask = null;
		}
		// Callers must set fileDescargado before this, because the task reads it in
		// doInBackground.
		this.mTask = new UnpackTask().execute();
	}

	/** 
	 *  Recupera la copia de seguridad de los docalerts
	 */
	private void restoreDBCopy() {
		try {
			BackupDocalerts dbBackup = new BackupDocalerts(this);
			dbBackup.open();
			dbBackup.restoreDoclaerts();
			dbBackup.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Comprueba que haya espacio suficiente en el dispositivo para soportar la
	 * base de datos.
	 * 
	 * @return true si hay más de MAX_MB megas disponibles
	 */
	private boolean espacioEnSD() {
		try {
			// Space is measured on the external storage root.
			StatFs fsinfo = new StatFs(Environment.getExternalStorageDirectory().getPath());
			final double megasDisponibles;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Blocks times block size is computed in long and divided by SIZE_MB with integer
				// division, so the megabytes are whole before becoming a double. Example:
				// 367,001,600 free bytes gives exactly 350, which does not pass the
				// strictly-greater check against MAX_MB.
				megasDisponibles = fsinfo.getAvailableBlocksLong() * fsinfo.getBlockSizeLong() / SIZE_MB;
			} else {
				double bytesDisponibles = fsinfo.getAvailableBlocks() * (double) fsinfo.getBlockSize();
				megasDisponibles = bytesDisponibles / SIZE_MB;
			}
			
			LogIdoctus.d("MB_BBDD", "Megas disponibles :" + megasDisponibles);
			try {
				JSONObject jsonEvento = new JSONObject();
				try {
					jsonEvento.put("espacio_sd", megasDisponibles + "Mb");
				}
				catch (JSONException e) {
					LogIdoctus.e(TAG, "JSONException formateando la traza:" + e);
				}
				this.sendTrazaEvent("/Instalacion/Evento/Memoria", jsonEvento);
			}
			catch (Exception e) {
				LogIdoctus.e(TAG, "Error enviando la traza:" + e);
			}
			
			// This needs strictly more than MAX_MB. Any exception while measuring counts as not
			// enough space.
			return megasDisponibles > MAX_MB;
		}
		catch (Exception e) {
			LogIdoctus.e(TAG, "Error calculando tamaño:" + e);
		}

		return false;
	}

	/**
	 * Muestra el diálogo previo a la petición del permiso de almacenamiento
	 */
	private void showPrePermissionDialog() {
		// Only the first call builds the dialog. Later calls show the existing dialog again.
		if (this.dialogPrimerLocation == null) {
			this.dialogPrimerLocation = new Dialog(this, R.style.Theme_Dialog);
			this.dialogPrimerLocation.setContentView(R.layout.dialog_primer_location);
			this.dialogPrimerLocation.setCanceledOnTouchOutside(false);

			TextView txtTitulo = (TextView) this.dialogPrimerLocation.findViewById(R.id.titulo);
			TextView txtContenido = (TextView) this.dialogPrimerLocation.findViewById(R.id.contenido);
			Button btnLuego = (Button) this.dialogPrimerLocation.findViewById(R.id.btnLuego);
			Button btnPermitir = (Button) this.dialogPrimerLocation.findViewById(R.id.btnPermitir);

			txtTitulo.setText("Permiso para descargar la base de datos.");
			txtContenido.setText("iDoctus necesita acceder al almacenamiento de su dispositivo para guardar la base de datos y así permitir el funcionamiento correcto de la aplicación incluso cuando la cobertura sea limitada");
			btnPermitir.setText("Aceptar");
			btnLuego.setVisibility(View.GONE);
			btnPermitir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialogPrimerLocation.dismiss();
					LogIdoctus.d(TAG, "Pedimos permisos");
					// Request code 1 is the same one used for the settings screen.
					// onRequestPermissionsResult does not tell them apart.
					ActivityCompat.requestPermissions(DownloadActivity.this, new String[]{WRITE_EXTERNAL_STORAGE_PERMISSION}, 1);
				}
			});
			this.dialogPrimerLocation.show();
		} else {
			this.dialogPrimerLocation.show();
		}
	}

	// ---------------------------------------- CLASE ASYNC PARA LA
	// DESCOMPRESION ----------------------------------------------

	/**
	 * Tarea Asyncrona para la descompresion del archivo recien descargado.
	 * 
	 * @return onPostExecute Si se produce una excepción devuelve true. False en otro caso.
	 */
	public class UnpackTask extends AsyncTask<Void, String, Boolean> {

		private final long CHECK_INTERVAL = 10*1000L; // 10s
		private long lastChecked = 0;
		long zipSize =0;

		private String progressPrev = "";
		private String progressNow = "";

		public UnpackTask() {
			super();
		}
		
		protected void onPreExecute() {
			if (isReintento){
				txtInfoDw.setText("Reintentando instalación");
			}else{
				txtInfoDw.setText(R.string.ID_1200_instalando_bd);
			}
			progressBar.setProgress(0);
			txtProgressDw.setText("0/" + progressBar.getMax());
		}

		@Override
		protected Boolean doInBackground(Void... p) {
			LogIdoctus.i(TAG, "UnpackTask: inicio doInBackground");
			boolean fallo = false;

			try {

				String zipPath = fileDescargado.getPath();
				String installationDirectory = installationDirectoryPath;
				File f = new File(unzippedDatabasePath);
				File fo = new File(installedDatabasePath);
				// Both the extracted file and the installed database are removed before
				// extraction. From here on, a failed unzip leaves no installed database in place.
				if (f.exists())
					f.delete();

				if (fo.exists())
					fo.delete();

				try {
					// unzippingZipFile catches its own exceptions and returns true on failure, so
					// this catch is reached only in rare cases.
					fallo = unzippingZipFile(zipPath, installationDirectory);
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error unzip BD", e);
					fallo = true;

					// Traza del fin de descarga con error
					JSONObject jsonVariables = new JSONObject();
					try {
						jsonVariables.put("version_app", "2.4.401");
						jsonVariables.put("version_db_to_download", appData.get("versiondb"));
						jsonVariables.put("download_url", appData.get("uri"));
						jsonVariables.put("downloaded_ok", 0);
						jsonVariables.put("exception", e.getMessage());
					} catch (JSONException ex) {
					}
					sendTrazaEvent("/Instalacion/Evento/Error/Descarga/Fin", jsonVariables);
				}

				LogIdoctus.i(TAG, "UnpackTask: fin doInBackground");
			} catch (Exception e) {
				LogIdoctus.d(TAG, "Error: " + e.getMessage());
			}

			// The result is inverted: true means the unzip failed, and onPostExecute shows the
			// installation error in that case.
			return fallo;
		}

		/**
		 * Descomprime el zip descargado en el directorio destino con el nombre de la BD
		 *
		 * @param file ruta del zip
		 * @param destino directorio destino
		 * @return true si se produce un error, false en otro caso
		 */
		private boolean unzippingZipFile(String file, String destino) {

			try {
				lastChecked = System.currentTimeMillis();
				zipSize = new File(file).length();
				FileInputStream fis = new FileInputStream(file);

				ZipInputStream zin = new ZipInputStream(fis);
				ZipEntry ze = null;
				try {
					// Every non-directory entry is written to the same file,
					// VersionManager.getDbName(), so with several entries only the last one
					// survives. databaseName keeps the name of the last entry read.
					while ((ze = zin.getNextEntry()) != null && !this.isCancelled()) {
						if (ze.isDirectory()) {
							// no script for directories
						} else {
							byte[] buffer = new byte[4096];
							databaseName = ze.getName();
							FileOutputStream fout = new FileOutputStream(destino + File.separator + VersionManager.getDbName());
							// This wrapper is not closed, because closing it would also close zin
							// and end the loop over entries. ZipInputStream returns -1 at the end
							// of each entry, so the buffer cannot read into the next one.
							BufferedInputStream zis = new BufferedInputStream(zin);
							BufferedOutputStream out = new BufferedOutputStream(fout);
							try {
								int readBytes;
								long descomprimidos = 0;
								int progress;
								int zipSizeHolder;

								// getSize() is -1 when the archive does not record the size; the
								// progress then follows the position read in the zip file.
								zipSizeHolder= (int) ze.getSize();
								System.currentTimeMillis();
								while ((readBytes = zis.read(buffer, 0, 4096)) >= 0 && !this.isCancelled()) {
									System.currentTimeMillis();
									out.write(buffer, 0, readBytes);
									System.currentTimeMillis();
									descomprimidos += readBytes;

									// Progress is published once per 4096-byte chunk. Example:
									// 40,000 bytes written of a 160,000-byte entry gives 25.
									progress = zipSizeHolder > 0
											? (int) ((descomprimidos * 100L) / zipSizeHolder)
											: (int) (100L * fis.getChannel().position() / zipSize);
									this.publishProgress("" + progress);

									System.currentTimeMillis();

									System.currentTimeMillis();

									// Chequeo del tiempo empleado en cada progreso
									if (DownloadActivity.this.isReintento) {
										try {
											JSONObject jsonDescomprimiendo = new JSONObject();
											jsonDescomprimiendo.put("progreso", progress);
										} catch (Exception e) {
										}
									}
								}
								// Closes the entry so that getNextEntry moves on to the next one.
								zin.closeEntry();
							} finally {
								try {
									out.flush();
									out.close();
								} catch (IOException e) {
									LogIdoctus.e("DW_ZIP","IOException",e);
								}
							}
						}
					}
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error descomprimiendo Zip", e);
					return true;
				}finally {
					zin.close();
					fis.close();
				}
				return false;
			} catch (Exception e) {
				LogIdoctus.e(TAG, "Error descomprimiendo Zip", e);
				return true;
			}
		}

		protected void onProgressUpdate(String... progress) {
			progressBar.setProgress(Integer.parseInt(progress[0]));
			txtProgressDw.setText(Integer.parseInt(progress[0]) + "/" + progressBar.getMax());
			txtInfoTitle.setText(R.string.ID_1200_instalando);

			try {
				if (Integer.parseInt(progress[0]) > 75) {
					txtInfoContenido
							.setText(R.string.ID_0510_actualizacion_cientifica);
				} else if (Integer.parseInt(progress[0]) > 50) {
					txtInfoContenido.setText(R.string.ID_1200_calculadoras);
				} else if (Integer.parseInt(progress[0]) > 25) {
					txtInfoContenido.setText(R.string.ID_0510_interacciones);
				} else {
					txtInfoContenido.setText(R.string.ID_1200_medicamentos);
				}

				progressNow = progress[0];
			} catch (Exception e) {
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogIdoctus.i(TAG, "UnpackTask: inicio onPostExecute");
			// True means the unzip failed.
			if (result) {
				try {
					// If the dialog cannot be shown, the code falls back to the welcome screen for
					// the semi package, or to logout for all others.
					alertaErrorInstalacion().show();
				} catch (Exception e) {
					LogIdoctus.e(TAG, "Error instalacion", e);
					String currentPackage = navigation.getPackage();
					if (currentPackage.equals("com.taldedor.android.stwidoctus.idoctussemi")) {
						navigation.goSemiBienvenida();
						finish();
					} else {
						try {
							sendTrazaEvent("/Instalacion/Evento/ErrorInstalacion", null);
						} catch (Exception e2) {
						}
						String urlDoLogout = idoctusWS.getUrlWebService("/services/rest/user/logout.json");
						restUser.doRestLogoutRequest(urlDoLogout, null);

						deleteUserData();

						// Indicamos que la sesion ha caducado
						irc.isExpired(true);
						irc.setExpired(true);

						navigation.goStartActivity();

						finish();
					}
				}
			} else {
				// Cambio del nombre de la BD
				File f = new File(unzippedDatabasePath);
				File fo = new File(installedDatabasePath);

				// Moves the extracted file to the path the app opens. This has to happen before
				// the helper and manager refresh below, so the refreshed instances open the new
				// file.
				f.renameTo(fo);

				// Se borran los archivos zip descargados
				VersionManager.deleteZips(new File(DownloadActivity.this.installationDirectoryPath));

				// Traza del fin de descarga
				JSONObject jsonVariables = new JSONObject();
				try {
					jsonVariables.put("version_app", "2.4.401");
					jsonVariables.put("version_db_to_download", appData.get("versiondb"));
					jsonVariables.put("download_url", appData.get("uri"));
					jsonVariables.put("downloaded_ok", 1);
				} catch (JSONException e) {
					LogIdoctus.e(TAG, "JSONException en onStart()");
				}

				/************ Refresh MySQLiteHelper instance **************/
				try {
					// Runs after the rename so that new database instances do not keep pointing at
					// the old file.
					MySQLiteHelper.refreshMySQLiteHelperInstance(DownloadActivity.this);
					DatabaseManager.refresDatabaseManagerInstance();
				} catch (Exception e) {
					sendTrazaEventException("/Instalacion/Evento/Error/RefreshDabaseManagerInstance", e);
				}
				restoreDBCopy();
				sendTrazaEvent("/Instalacion/Evento/Descarga/Fin", jsonVariables);

				/*********** Actualización de la versión descargada *************/
				SharedPreferences versionPrefs = getSharedPreferences("versionPrefs", MODE_PRIVATE);
				SharedPreferences.Editor versionEditor = versionPrefs.edit();
                versionEditor.putString("savedVersionDb", appData.get("versiondb"));
                // Marcamos la hora de actualización para la siguiente descarga
                versionEditor.putLong("lastDBUpdate", System.currentTimeMillis());
                // Recordamos resetear la hora del retos
                versionEditor.putLong("lastRetosUpdate", 0);
                // Resetear la hora de la seccion de Apps
                versionEditor.putLong("lastAppsUpdate", 0);
                // Ya no necesitamos descargar
                versionEditor.putBoolean("downloadDB", false);
                // Copia de la versión descargada para soporte y debug
                versionEditor.putString("versionSDcardDB", appData.get("versiondb"));

				// commit() writes synchronously, so the new version and downloadDB=false are
				// stored before the navigation and finish() below.
				versionEditor.commit();

				// With crashMode at 30, the newly installed database is moved aside under a
				// suffixed name.
				if (crashMode == 30) {
					// Le añadimos el sufijo TODO-REMOVE! al archivo de BBDD para tener una copia
					File o = new File(Environment.getExternalStorageDirectory() + VersionManager.getInstallationDirectory(DownloadActivity.this) + File.separator + databaseName + "TODO-REMOVE!");
					fo.renameTo(o);
				}

				String currentPackage = navigation.getPackage();
				if (currentPackage.equals("com.taldedor.android.stwidoctus.idoctussemi")) {
					navigation.goSemiBienvenida();
				} else {
					navigation.goHomeActivityRefresh();
				}
				finish();
			}
			LogIdoctus.d(TAG, "UnpackTask: fin onPostExecute");
		}
	}

    /**
     * This is left empty so the back key cannot leave the download or the installation.
     */
    @Override
    public void onBackPressed() {
        // Durante la descarga no se permite volver atrás
    }

    private class DownloadFile extends AsyncTask<String, String, String> {
		/**
		 * The file name is fixed when the task is created, and every fallback run creates a new
		 * task.
		 */
		final String nombreFicheroDestino = PREFIX_NOMBRE_DESCARGA+System.currentTimeMillis() + ".zip";

        private String fileName;
        private String folder;
        private ProgressDialog progressDialog;
        private boolean isDownloaded;

		private JSONObject variablesTrazaDescargaAlternativa;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(DownloadActivity.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();

			// Traza para la descarca alternativa con buffer
			this.variablesTrazaDescargaAlternativa = new JSONObject();
			try {
				this.variablesTrazaDescargaAlternativa.put("version_app", "2.4.401");
				this.variablesTrazaDescargaAlternativa.put("version_db_to_download", appData.get("versiondb"));
				this.variablesTrazaDescargaAlternativa.put("version_android", Build.VERSION.SDK_INT);
				this.variablesTrazaDescargaAlternativa.put("download_url", appData.get("uri"));
				this.variablesTrazaDescargaAlternativa.put("tipo_dispositivo", Build.MODEL);
			}
			catch (JSONException e) {
				LogIdoctus.e(TAG, "JSONException en onStart()");
			} catch (Exception e) {
			}
        }

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				// Traza de descarga alternativa iniciada
				DownloadActivity.this.sendTrazaScreen("/Descarga/Alternativa/Inicio", variablesTrazaDescargaAlternativa);

				// Creamos el objeto URL con la url del zip
				URL url = new URL(f_url[0]);
				fileName = this.nombreFicheroDestino;

				// Abrimos la conexion
				URLConnection connection = url.openConnection();
				// The connection only supplies the content length. The body is read through a
				// separate stream opened from url.
				connection.connect();

				// Recuperamos el directorio padre (si no existiera, se
				// lo generamos)
				File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if (!baseDir.exists()) {
					baseDir.mkdirs();
				}

				this.folder = DownloadActivity.this.installationDirectoryPath;
				File folder = new File(this.folder);
				deleteDirectoryContent(folder);
				folder.mkdirs();

				File zipFolder = new File(folder.getAbsolutePath());
				if (!zipFolder.exists()) {
					zipFolder.mkdirs();
				}

				// Obtenemos el tamaño del destino de la descarga pasado
				// por su tamaño
				int fileLength = connection.getContentLength();
				// Bajamos el contenido
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				try {
					// Lo prepraramos para volcar a nuestro fichero destino
					OutputStream output = new FileOutputStream(this.folder + "/" + fileName);
					try {
						// Buffer temporal
						byte data[] = new byte[1024];

						// Para mantener el progreso
						long total = 0;

						// Escribimos en el fichero destino
						while ((count = input.read(data)) != -1) {
							total += count;

							// Pasamos el progreso a nuestro diálogo
							publishProgress("" + (int) ((total * 100) / fileLength));
							output.write(data, 0, count);
						}

						// Cerramos flujos de datos
						output.flush();
					} finally {
						output.close();
					}
				} finally {
					input.close();
				}

				// Traza de descarga alternativa finalizada
				DownloadActivity.this.sendTrazaScreen("/Descarga/Alternativa/Fin", variablesTrazaDescargaAlternativa);

				// The folder and the name are joined without a separator. onPostExecute does not
				// read this message.
				return "Downloaded at: " + this.folder + this.fileName;

			} catch (Exception e) {
				// Metemos los detalles de la excepción la traza de finalización con error
				this.variablesTrazaDescargaAlternativa = new JSONObject();
				try {
					this.variablesTrazaDescargaAlternativa.put("exception", e.getMessage());
				}
				catch (Exception ee) {
				}
				DownloadActivity.this.sendTrazaScreen("/Descarga/Alternativa/Error", this.variablesTrazaDescargaAlternativa);

				Log.e("Error: ", e.getMessage());
			}

			// Even after an error, onPostExecute passes the expected path to the unpack task. A
			// missing or partial file then leads to the installation error dialog.
			return "Something went wrong";
		}

        @Override
        protected void onProgressUpdate(String... values) {
            this.progressDialog.setProgress(Integer.parseInt(values[0]));
        }

		@Override
        protected void onPostExecute(String message) {
            // The dialog is dismissed only while the activity is still alive.
            if (!isFinishing()) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }
            }

            // fileDescargado must be set before excecuteUnZipTask, because UnpackTask reads it.
            fileDescargado = new File(folder + "/" + fileName);
            excecuteUnZipTask();
        }
    }
}
