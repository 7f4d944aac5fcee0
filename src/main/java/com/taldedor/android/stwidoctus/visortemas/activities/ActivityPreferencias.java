/*
 * Lets the user enter a remote database URL and downloads it over the current database file, then
 * shows the new content. The click listener checks the URL, saves it as a preference and starts
 * DownloadTask. DownloadTask streams the body into a temporary file, renames it onto the database
 * path, reads a CSS value from the new database and stores it as the custom CSS for this database
 * context. On success it opens the search screen. The ProgressDialog built in onCreate is shared
 * with DownloadTask, and RefreshDBVersion fills the version label each time the activity is
 * created.
 */
package com.taldedor.android.stwidoctus.visortemas.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.Preferences;
import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDConfiguracionAdapter;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityPreferencias extends ActivityBase {

    // Debugging
    private static final String TAG = "ActivityPreferencias";
    private static final boolean D = false;

    /**
     * Holds the download URL. It is prefilled from the saved preference and read again on every
     * button click.
     */
    private EditText inputUbicacionRemota;

    private Button btnDescargar;

    private TextView version_text;

    /**
     * Configured once in onCreate and not cancelable by the user. DownloadTask shows it, switches
     * it to a percentage bar and dismisses it.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferencias);

        inputUbicacionRemota = (EditText) findViewById(R.id.input_ubicacion_remota);
        btnDescargar = (Button) findViewById(R.id.btn_descargar_bd);

        version_text = (TextView) findViewById(R.id.version_text);

        // Only a non-null stored URL is copied in, so otherwise the field keeps its layout
        // default.
        String url = Preferences.getUrlDescarga(this);
        if (url != null) {
            inputUbicacionRemota.setText(url);
        }

        btnDescargar.setOnClickListener(listenerIniciarDescarga);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.vt_prefs_progreso));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        // Runs on every creation, so the label shows the version stored in the currently installed
        // database.
        final RefreshDBVersion refreshTask = new RefreshDBVersion(this);
        refreshTask.execute();
    }

    /**
     * Downloads the URL given as the first execute argument. It returns null on success or an
     * error text, which onPostExecute shows in a toast.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private final Context context;
        private final ContextoVisorTemas ctxDb;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context, ContextoVisorTemas ctxDb) {
            this.context = context;
            this.ctxDb = ctxDb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first progress update switches the dialog from indeterminate to a 0 to 100
            // scale. When the length is unknown no update is ever published, so the bar stays
            // indeterminate.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(String... arg0) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(arg0[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "El servidor devolvió HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The body goes to the database path plus ".tmp" and is renamed onto the database
                // name only after the whole stream is read. A failed or partial transfer therefore
                // leaves the existing database file untouched.
                final String dbPath = VisorTemasConfig.getDBPath(context) + ctxDb.getDbName();
                final File tmpFile = new File(dbPath + ".tmp");
                output = new FileOutputStream(tmpFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // Example: 2048000 of 4096000 bytes gives 2048000 * 100 / 4096000 = 50.
                        // total is a long, so multiplying by 100 does not overflow for large
                        // files.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                output.close();
                output = null;
                // A failed rename becomes an IOException carrying the target path, which the catch
                // below returns as the error text.
                if (!tmpFile.renameTo(new File(dbPath))) {
                    throw new IOException(dbPath);
                }

                // The CSS is read from the newly installed database. The inner finally closes the
                // adapter even if retrieval throws.
                BDConfiguracionAdapter configuracionAdapter = new BDConfiguracionAdapter(context, ctxDb);
                configuracionAdapter.open();
                String css;
                try {
                    css = configuracionAdapter.retrieveCSS();
                } finally {
                    configuracionAdapter.close();
                }
                // A null or empty CSS clears any previous custom CSS for this database context by
                // storing null.
                if (!TextUtils.isEmpty(css)) {
                    Constantes.setCustomCSS(ctxDb, css);
                } else {
                    Constantes.setCustomCSS(ctxDb, null);
                }

            } catch (Exception e) {
                // Any failure, including a malformed URL or a database error, is reported as the
                // exception's toString.
                return e.toString();
            } finally {
                // Closes the streams on early returns and on exceptions as well. Close errors are
                // ignored so the connection is still disconnected.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            if (result != null)
                Toast.makeText(context, getString(R.string.vt_prefs_error_descarga) + result, Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(context, getString(R.string.vt_prefs_descarga_ok), Toast.LENGTH_LONG).show();

                // On success opens the search screen for pathology content in the same database
                // context, passed as the enum ordinal, then finishes this activity.
                Intent i = new Intent(ActivityPreferencias.this, ActivityBuscador.class);
                Bundle bundle = new Bundle();
                bundle.putInt("vt_tipoContenidoId", TIPO_CONTENIDO.PATOLOGIA.getId());
                bundle.putInt("vt_contextoDB", ctxDb.ordinal());

                i.putExtras(bundle);
                startActivity(i);
                finish();
            }
        }
    }
    /**
     * Accepts only non-empty text ending in ".db", and the check is case-sensitive. A path ending
     * in "temas.db" starts a download, while "temas.DB" or "temas.zip" shows the invalid-URL
     * toast.
     */
    private View.OnClickListener listenerIniciarDescarga = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = inputUbicacionRemota.getText().toString();
            if (!TextUtils.isEmpty(url) && url.endsWith(".db")) {
                // The URL is saved before the download starts, so it is kept even if the download
                // fails.
                Preferences.setUrlDescarga(ActivityPreferencias.this, url);

                final ContextoVisorTemas ctxDb = getContextoDB();

                final DownloadTask downloadTask = new DownloadTask(ActivityPreferencias.this, ctxDb);
                downloadTask.execute(url);

                // Cancelling the dialog cancels the task with interruption. The task checks
                // isCancelled between reads and then stops without writing further.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadTask.cancel(true);
                    }
                });
            } else {
                Toast.makeText(ActivityPreferencias.this, R.string.vt_prefs_url_invalida, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }

    /**
     * Reads the version from the configuration database of the activity's contextoDB on a
     * background thread. The label is cleared first and stays empty when the version is null or
     * empty.
     */
    public class RefreshDBVersion extends AsyncTask<Void, Void, String> {
        private Context context;

        public RefreshDBVersion(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            version_text.setText("");
        }

        @Override
        protected String doInBackground(Void... params) {
            BDConfiguracionAdapter mDbHelper = new BDConfiguracionAdapter(context, contextoDB);
            mDbHelper.open();
            String version = mDbHelper.retriveVersion();
            mDbHelper.close();
            return version;
        }

        @Override
        protected void onPostExecute(String versionRaw) {
            if (!TextUtils.isEmpty(versionRaw))
                version_text.setText(versionRaw);
        }
    }
}
