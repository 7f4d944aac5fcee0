/*
 * Pages through a set of alerts with swipe gestures, using a ViewPager fed by
 * DocalertPagerAdapter. The adapter gets the alert ids and image ids passed in the "ids" and
 * "imgids" intent extras. Every page selection marks that alert as read through
 * DocalertLocalDataSource and sends a trace event. When the pager opens on page 0, the screen
 * trace is sent by hand instead. The activity also acts as the IdoctusCallback, placing fragments
 * requested through loadFragment into R.id.container.
 */
package com.cymezo.core.idoctus.views.docalerts;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.alertas.DocalertLocalDataSource;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusCallback;
import com.cymezo.core.idoctus.views.docalerts.adapter.DocalertPagerAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Permite visualizar docalerts incorporando swipe gestures
 *
 */
public class DocalertsViewActivity extends IdoctusActivity implements IdoctusCallback {

    protected static final String TAG = "DocalertsViewActivity";
    /**
     * Read from the "ids" extra; the pager takes the same list as idsImagenes, and a page index
     * reads this list.
     */
    private ArrayList<Integer> idsDocalerts = new ArrayList<Integer>();
    private ArrayList<Integer> idsImagenes = new ArrayList<Integer>();

    /**
     * The index of the last page shown, updated at start-up and after each successful selection
     * handler.
     */
    int pageOld = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docalert_viewpager);

        // Inicializamos el toolbar personalizado
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_3300_titulo_controller));

        boolean isPediatrico = Utils.isIdoctusPediatrico(this);
        if (isPediatrico) {
            setTitleToolbar("Actualización Pediatría");
        }

        idsDocalerts = getIntent().getIntegerArrayListExtra("ids");
        // With no "current" extra the pager opens on the first alert.
        int current = getIntent().getIntExtra("current", 0);
        idsImagenes = getIntent().getIntegerArrayListExtra("imgids");


        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new DocalertPagerAdapter(this, getSupportFragmentManager(), idsDocalerts, idsImagenes));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

                try {
                    // A data source is opened and closed on every page change, so each swipe marks
                    // exactly one alert as read.
                    DocalertLocalDataSource datasource = new DocalertLocalDataSource(DocalertsViewActivity.this);
                    datasource.open();
                    datasource.markAsRead(idsDocalerts.get(position));
                    datasource.close();

                    //Traza evento
                    JSONObject param = new JSONObject();
                    // A failure to build the parameters leaves them empty, but the event is still
                    // sent.
                    try {
                        param.put("id_alerta", idsDocalerts.get(position));
                    } catch (Exception e) {
                    }
                    sendTrazaEvent("/Docalerts/Carrusel/Creada", param);
                    pageOld = position;
                } catch (Exception e) {
                    Log.e(TAG, "Error marking docalert as read or sending trace", e);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With an empty id list the pager is not positioned and no trace is sent.
        if (idsDocalerts.size() > 0) {
            pager.setCurrentItem(current);
            // A fresh ViewPager already sits on item 0, so setCurrentItem(0) fires no
            // onPageSelected; this branch sends the screen trace that would otherwise be missing
            // for the first alert.
            if (current == 0) {
                //Traza del metodo
                JSONObject param = new JSONObject();
                try {
                    param.put("id_alerta", idsDocalerts.get(current));
                } catch (Exception e) {
                }
                sendTrazaScreen("/Docalerts/Interior/Mostrada", param);
            }
            pageOld = current;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Borramos el actionbar de la vista previa (si lo hubiera)
        menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            //we going back
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment replaces whatever already fills the container, or is added if the container
        // is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            transaction.replace(R.id.container, fragment);
        } else {
            transaction.add(R.id.container, fragment);
        }
        // Putting the transaction on the back stack lets the back button return to the previous
        // content.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void loadAccion(String accion, Bundle args) {

    }


}
