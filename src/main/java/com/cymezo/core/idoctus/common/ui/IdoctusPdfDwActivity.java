/*
 * Downloads the PDF at the URL in the "link" intent extra into a "pdfs" folder on external
 * storage, then shows it in a PDFView with a page counter. onCreate reads the extras and binds the
 * views, and onResume starts a DownloadPdf task. The task shows a blocking spinner, writes the
 * file on a worker thread, and on the UI thread either reports an error or passes the path to the
 * PDFView. The two listeners share the activity's dialog and counter fields: they dismiss the
 * spinner and update the counter. The file is named after the URL's last path segment, so a file
 * already stored under that name is shown without a new request.
 */
package com.cymezo.core.idoctus.common.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IdoctusPdfDwActivity extends IdoctusActivity {

    protected static final String TAG = "IdoctusPdfDwActivity";

    /**
     * Null stops onResume from starting any download and shows an error toast instead.
     */
    private String link;
    private PDFView pdfview;
    private TextView numPag;
    /**
     * Created by the task's onPreExecute. On success the load listener dismisses it; on failure
     * onPostExecute does.
     */
    private ProgressDialog dialog;
    /**
     * Last task started, kept so onResume can tell whether one is still pending or running.
     */
    private DownloadPdf downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        initializeToolbar();

        link = getIntent().getStringExtra("link");

        String title = getIntent().getStringExtra("title");
        if (title != null)
            setTitleToolbar(title);

        numPag = findViewById(R.id.num_pag);
        pdfview = findViewById(R.id.pdfview);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (link != null) {
            // onResume runs each time the activity comes back to the foreground, so a new task
            // starts every time unless one is still running. A file that is already on disk is
            // reused rather than fetched again.
            if (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
                downloadTask = new DownloadPdf(this);
                downloadTask.execute(link);
            }
        } else
            Toast.makeText(this, "Ha ocurrido un error en la carga del pdf", Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (id == R.id.menu_home) {
            navigation.goHomeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * PDFView calls this once the document is parsed. It ends the spinner the task started and
     * sets the counter to "1/12" for a twelve-page file. Exceptions are swallowed so a detached
     * dialog or missing view cannot crash the callback.
     */
    OnLoadCompleteListener completo = new OnLoadCompleteListener() {
        @Override
        public void loadComplete(int nbPages) {

            if (dialog != null)
                try {
                    dialog.dismiss();
                } catch (Exception e) {}

            try {
                numPag.setText("1/" + nbPages);
            } catch (Exception e) {
            }

        }
    };

    /**
     * Writes the page and page count exactly as the library reports them, for example "3/12".
     */
    OnPageChangeListener paginaListener = new OnPageChangeListener() {

        @Override
        public void onPageChanged(int page, int pageCount) {

            try {
                numPag.setText(page + "/" + pageCount);
            } catch (Exception e) {
            }

        }
    };


    /**
     * Background Async Task to download file
     */
    class DownloadPdf extends AsyncTask<String, Void, String> {

        /**
         * A 1 MiB buffer, so each read can move up to that many bytes from the response to the
         * file.
         */
        private static final int MEGABYTE = 1024 * 1024;

        private String sdcardPath;
        private Context context;


        public DownloadPdf(Context context) {
            this.context = context;
            // Resolved once per task; doInBackground builds the "pdfs" folder under this path.
            this.sdcardPath = Environment.getExternalStorageDirectory().getPath();
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage("Descargando ...\nEspere por favor");
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so back does not close it; it stays until the load listener or the
            // error branch dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            String linkPdf;
            String[] sep = f_url[0].split("/");
            linkPdf = sep[sep.length -1];

            // The trailing "/" lets the file name be appended directly below.
            String pdfPath = sdcardPath + File.separator + "pdfs/";

            File folder = new File(pdfPath);

            // The mkdirs result is not checked; if the folder is missing, opening the output
            // stream throws and the failure branch returns an empty path.
            if(!folder.exists())
                folder.mkdirs();

            pdfPath = pdfPath + linkPdf;

            File file = new File(pdfPath);
            // The network is used only when no file of that name exists; an existing file goes
            // straight to the return.
            if(!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {}

                HttpURLConnection con = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(f_url[0]);
                    con = (HttpURLConnection) url.openConnection();
                    con.connect();

                    is = con.getInputStream();
                    fos = new FileOutputStream(file);
                    con.getContentLength();
                    byte[] buffer = new byte[MEGABYTE];

                    int len = 0;
                    // read returns -1 at end of stream, so the loop stops there, and each pass
                    // writes only the len bytes actually read.
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }

                    fos.close();
                } catch (FileNotFoundException | MalformedURLException e1) {
                    // drop the incomplete file so it is not taken as downloaded next time
                    file.delete();
                    // The empty string is the failure signal that onPostExecute checks.
                    pdfPath = "";
                } catch (IOException e2) {
                    file.delete();
                    pdfPath = "";
                } catch (Exception e3) {
                    file.delete();
                    pdfPath = "";
                } finally {
                    // Runs on every path, including after the explicit close on success; errors
                    // while closing are ignored.
                    if (is != null)
                        try { is.close(); } catch (IOException e) {}
                    if (fos != null)
                        try { fos.close(); } catch (IOException e) {}
                    if (con != null)
                        con.disconnect();
                }
            }
            // Full file path on success or when the file already existed, empty string after any
            // failure.
            return pdfPath;
        }

        /**
         * After completing background task shows the pdf, or dismisses the dialog on error
         **/
        @Override
        protected void onPostExecute(String fileUrl) {
            super.onPostExecute(fileUrl);

            // On failure nothing else will dismiss the spinner, so it is closed here before the
            // toast.
            if (fileUrl.isEmpty()) {
                if (dialog != null)
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}
                Toast.makeText(context, "Error al abrir el pdf", Toast.LENGTH_LONG).show();
            }
            else {
                // On success the spinner stays up; the completo listener dismisses it once PDFView
                // has parsed the file.
                pdfview.fromFile(new File(fileUrl)).defaultPage(1).enableSwipe(true).onLoad(completo).onPageChange(paginaListener).load();
            }
        }
    }
}
