/*
 * Loads all saved interaction results and splits them by severity into three lists. They are shown
 * in four tabs, each a ListadoInterraccionesFragment given a "tipo" filter name and its own
 * "lista". The "Todas" fragment is shown first, and actionChangeSeveridad swaps fragments in the
 * same container and sends a screen trace for each tab. The inherited variables object is filled
 * once with the three counts in onCreate and goes with every trace sent here.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.BaseIdoctusActivity;
import com.cymezo.core.idoctus.model.db.interacciones.LocalInteraccionesDataSource;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;

import java.util.ArrayList;

import org.json.JSONException;

public class InteraccionesResultadosActivity extends BaseIdoctusActivity {

    /**
     * Inclusive upper bounds checked in order by orderBySeveridad. For example, 3 is leve, 5 is
     * moderada and 9 is grave; anything above 10 lands in no severity list.
     */
    public static final int MAXIMO_SEVERIDAD_LEVE = 3;
    public static final int MAXIMO_SEVERIDAD_MODERADA = 6;
    public static final int MAXIMO_SEVERIDAD_GRAVE = 10;

    /**
     * Sent to each list fragment as its "tipo" argument.
     */
    public static final String FILTRO_TODAS = "TODAS";
    public static final String FILTRO_LEVES = "LEVES";
    public static final String FILTRO_MODERADAS = "MODERADAS";
    public static final String FILTRO_GRAVES = "GRAVES";

    private Fragment fragmentTodas;
    private Fragment fragmentLeves;
    private Fragment fragmentModeradas;
    private Fragment fragmentGraves;

    /**
     * searchList holds every result and feeds the Todas tab; the other three lists are filled only
     * by orderBySeveridad.
     */
    private ArrayList<LocalInteraccionResultado> searchList = new ArrayList<>();
    private ArrayList<LocalInteraccionResultado> searchLeve = new ArrayList<>();
    private ArrayList<LocalInteraccionResultado> searchModerada = new ArrayList<>();
    private ArrayList<LocalInteraccionResultado> searchGrave = new ArrayList<>();

    private static final String trazaListadoInicio = "/Interacciones/Listado";
    private static final String trazaListadoTodas = "/Interacciones/Listado/Todas";
    private static final String trazaListadoLeves = "/Interacciones/Listado/Leves";
    private static final String trazaListadoModeradas = "/Interacciones/Listado/Moderadas";
    private static final String trazaListadoGraves = "/Interacciones/Listado/Graves";


    protected RelativeLayout alertDialog = null;
    protected RelativeLayout layPadre = null;

    /**
     * Analytics path of the tab last chosen in actionChangeSeveridad. It starts at Todas, matching
     * the fragment committed in onCreate.
     */
    private String tabActivated = trazaListadoTodas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interacciones_resultado_action_tab);
        initializeToolbar();

        // Setup toolbar title
        String title = getResources().getString(R.string.ID_3400_titulo_controller);
        setTitleToolbar(title);

        layPadre = (RelativeLayout) findViewById(R.id.ll_padre);

        LocalInteraccionesDataSource db = new LocalInteraccionesDataSource(this);
        db.open();
        // The results are read once here and never reloaded, so results changed elsewhere appear
        // only when the activity is created again.
        searchList = (ArrayList<LocalInteraccionResultado>) db.getInteraccionesResultado();
        db.close();
        // Must run before the bundles and the analytics counts are built, so the three severity
        // lists are already filled.
        orderBySeveridad();
        Bundle bundle1 = new Bundle();
        bundle1.putString("tipo", FILTRO_TODAS);
        bundle1.putParcelableArrayList("lista", searchList);
        Bundle bundle2 = new Bundle();
        bundle2.putString("tipo", FILTRO_GRAVES);
        bundle2.putParcelableArrayList("lista", searchGrave);
        Bundle bundle3 = new Bundle();
        bundle3.putString("tipo", FILTRO_MODERADAS);
        bundle3.putParcelableArrayList("lista", searchModerada);
        Bundle bundle4 = new Bundle();
        bundle4.putString("tipo", FILTRO_LEVES);
        bundle4.putParcelableArrayList("lista", searchLeve);

        fragmentTodas = new ListadoInterraccionesFragment();
        fragmentTodas.setArguments(bundle1);
        fragmentGraves = new ListadoInterraccionesFragment();
        fragmentGraves.setArguments(bundle2);
        fragmentModeradas = new ListadoInterraccionesFragment();
        fragmentModeradas.setArguments(bundle3);
        fragmentLeves = new ListadoInterraccionesFragment();
        fragmentLeves.setArguments(bundle4);

        // Only Todas is attached at start; the other three fragments are created now but attached
        // only when their tab is chosen.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        transaction.replace(R.id.fragment_container, fragmentTodas);
        transaction.commit();

        try {
            // The counts go into the inherited variables object; the catch only covers failures of
            // the JSON puts.
            variables.put("leves", searchLeve.size());
            variables.put("moderadas", searchModerada.size());
            variables.put("graves", searchGrave.size());
        } catch (JSONException ex) {
            // Nothing to do.
        }
        // Start AnalyticsTracks
        sendTrazaScreen("/Interacciones/Listado/Creada", variables);
    }

    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the first one, which follows the "Creada" trace from
        // onCreate.
        sendTrazaScreen("/Interacciones/Listado/Mostrada", variables);
    }


    /**
     * Compares each result with the bounds in order, so the first matching range wins. Severity 2
     * goes to leve, 5 to moderada, 8 to grave, and 11 to none; negative values fall into leve.
     * Results are appended without clearing the lists, so a second call would add each result
     * again.
     */
    private void orderBySeveridad() {
        for (LocalInteraccionResultado interaccion : searchList) {
            if (interaccion.getSeveridad() <= MAXIMO_SEVERIDAD_LEVE) {
                searchLeve.add(interaccion);
            } else if (interaccion.getSeveridad() <= MAXIMO_SEVERIDAD_MODERADA) {
                searchModerada.add(interaccion);
            } else if (interaccion.getSeveridad() <= MAXIMO_SEVERIDAD_GRAVE) {
                searchGrave.add(interaccion);
            }
        }
    }

    // Control de opciones de menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Navegación en función de las opciones del menú
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar arrow behaves like back, and the home item returns to the home activity
        // through the navigation helper.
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
     * Picks the tab from the tapped view's id. The isResumed check skips a tap on the fragment
     * already on screen, so there is no repeated replace or trace. For any other id, nothing is
     * committed and tabActivated stays as it was.
     */
    public void actionChangeSeveridad(View view) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        if (view.getId() == R.id.boton_leve && !fragmentLeves.isResumed()) {
            transaction.replace(R.id.fragment_container, fragmentLeves);
            transaction.commit();
            sendTrazaScreen(trazaListadoLeves, variables);
            tabActivated = trazaListadoLeves;

        } else if (view.getId() == R.id.boton_moderada && !fragmentModeradas.isResumed()) {
            transaction.replace(R.id.fragment_container, fragmentModeradas);
            transaction.commit();
            sendTrazaScreen(trazaListadoModeradas, variables);
            tabActivated = trazaListadoModeradas;

        } else if (view.getId() == R.id.boton_grave && !fragmentGraves.isResumed()) {
            transaction.replace(R.id.fragment_container, fragmentGraves);
            transaction.commit();
            sendTrazaScreen(trazaListadoGraves, variables);
            tabActivated = trazaListadoGraves;

        } else if (view.getId() == R.id.boton_todas && !fragmentTodas.isResumed()) {
            transaction.replace(R.id.fragment_container, fragmentTodas);
            transaction.commit();
            sendTrazaScreen(trazaListadoTodas, variables);
            tabActivated = trazaListadoTodas;
        }
    }
}
