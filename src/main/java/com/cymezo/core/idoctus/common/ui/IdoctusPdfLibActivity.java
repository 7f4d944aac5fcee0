/*
 * Shows a PDF bundled in the app's assets in a PDFView, with a loading dialog and a page counter.
 * onCreate reads the "link", "title", "modulo" and "orientation" extras, shows the dialog and
 * binds the views. onResume turns the link into an asset name and starts the load once, guarded by
 * cargado. The load listener closes the dialog and sets the counter, the page listener keeps the
 * counter current, and onDestroy closes the dialog if the activity ends first.
 */
package com.cymezo.core.idoctus.common.ui;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class IdoctusPdfLibActivity extends IdoctusActivity {

    protected static final String  TAG = IdoctusPdfLibActivity.class.getSimpleName();

    private String link;
    private PDFView pdfview;
    private TextView numPag;
    private ProgressDialog dialog;
    /**
     * Set once a load has started, so later onResume calls do not reload the document.
     */
    private boolean cargado;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf);
        initializeToolbar();

        link = getIntent().getStringExtra("link");

        String title = getIntent().getStringExtra("title");
        if (title != null)
            setTitleToolbar(title);

        String modulo = getIntent().getStringExtra("modulo");
        if (modulo != null)
            setModuleStyle(modulo, true);

        dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.ID_0000_cargando);
        dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.onBackPressed();
        dialog.show();

        numPag = findViewById(R.id.num_pag);
        pdfview = findViewById(R.id.pdfview);

        String orientation = getIntent().getStringExtra("orientation");
        // Only the exact value "land" forces landscape; any other value, or none, keeps the
        // default orientation.
        if (orientation != null)
            if (orientation.equals("land"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog shown in onCreate is left to the load listener or to onDestroy.
        if (cargado)
            return;

        try {
            int index = link.indexOf("file:///android_asset/");
            String cacheFileName = link.substring(index + "file:///android_asset/".length());

            // Errors creating the cache folder are only logged and do not stop the asset load
            // below.
            try {
                File cacheFile = new File(getCacheDir(), cacheFileName + "-pdfview.pdf");
                cacheFile.getParentFile().mkdirs();
            } catch (Exception e) {
                LogIdoctus.e(TAG, "error pdf", e);
            }

            pdfview.fromAsset(cacheFileName)
                    .defaultPage(1)
                    .enableSwipe(true)
                    .onLoad(completo)
                    .onPageChange(paginaListener).load();
            // Set only after load() returns, so if anything above throws, cargado stays false and
            // the next onResume tries again.
            cargado = true;
        } catch (Exception e) {
            // Closes the dialog because the load listener will not run for a load that never
            // started.
            if (dialog != null)
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {}

            Toast.makeText(this, "Ha ocurrido un error en la carga del pdf", Toast.LENGTH_LONG).show();

            LogIdoctus.e(TAG, "error pdf", e);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is still showing if the PDF never finished loading, so it is closed before
        // the activity goes away.
        if (dialog != null)
            try {
                dialog.dismiss();
            } catch (Exception ignored) {}
        super.onDestroy();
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
     * Runs once PDFView has parsed the asset. It closes the dialog shown in onCreate and sets the
     * counter, for example "1/8" for eight pages. Exceptions are swallowed.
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
     * Writes the page and page count as the library reports them; exceptions from the view are
     * ignored.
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

}
