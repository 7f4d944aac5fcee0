/*
 * Shows one fragment in R.id.container, chosen by the intent's "epigrafe" extra:
 * EpigrafeAdvertencias, EpigrafePosologia, or EpigrafeDefault for any other value. Each fragment
 * gets the intent's product id, title and is_pa flag under its own key names, and only
 * EpigrafeDefault also gets the epigrafe id. The same intent sets the toolbar title and module
 * style. The stored module string later decides where the toolbar home button goes.
 */
package com.cymezo.android.apps.id2.ui.medicamentos;

import android.os.Bundle;
import android.view.MenuItem;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.BaseIdoctusActivity;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.views.medicamentos.EpigrafeAdvertencias;
import com.cymezo.core.idoctus.views.medicamentos.EpigrafeDefault;
import com.cymezo.core.idoctus.views.medicamentos.EpigrafePosologia;

public class EpigrafeActivity extends BaseIdoctusActivity{
    protected static final String TAG = "EpigrafeActivity";

    /**
     * Null when the intent carries no "modulo". It is a field so that onOptionsItemSelected can
     * read it after onCreate.
     */
    private String modulo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        initializeToolbar();

        // Missing extras give 0 for both ids and true for is_pa. An epigrafe of 0 reaches the
        // default fragment unless 0 equals one of the two constants tested below.
        int id_producto = getIntent().getIntExtra("id",0);
        int id_epigrafe = getIntent().getIntExtra("epigrafe",0);
        String title = getIntent().getStringExtra("title");
        boolean isPa = getIntent().getBooleanExtra("is_pa",true);
        modulo = getIntent().getStringExtra("modulo");

        if (modulo!=null)setModuleStyle(modulo,false);
        if(title != null) setTitleToolbar(title);

        // Guards the whole branch chain, so a fragment is added only on first creation. After
        // recreation the fragment manager restores the existing one, and adding here again would
        // put a second copy in the container.
        if(savedInstanceState == null)
        if(id_epigrafe == Epigrafe.EPI_ADVERTENCIAS)
        {
            Bundle bundleEpigrafeAdvertencia = new Bundle();
            // Key names differ per fragment: upper-case here,
            // ID_MEDICAMENTO/TITTLE/IS_PRINCIPIO_ACTIVO below, lower-case in the default branch. A
            // key changed here must also change wherever that fragment reads its arguments.
            bundleEpigrafeAdvertencia.putInt("ID", id_producto);
            bundleEpigrafeAdvertencia.putString("TITLE", title);
            bundleEpigrafeAdvertencia.putBoolean("IS_PA", isPa);

            EpigrafeAdvertencias epigrafeAdvertencias = new EpigrafeAdvertencias();
            epigrafeAdvertencias.setArguments(bundleEpigrafeAdvertencia);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, epigrafeAdvertencias)
                    .commit();
        }
        else if(id_epigrafe == Epigrafe.EPI_POSOLOGIA)
        {
            Bundle bundlePosologia = new Bundle();
            bundlePosologia.putInt("ID_MEDICAMENTO", id_producto);
            bundlePosologia.putString("TITTLE", title);
            bundlePosologia.putBoolean("IS_PRINCIPIO_ACTIVO", isPa);

            EpigrafePosologia epigrafePosologia = new EpigrafePosologia();
            epigrafePosologia.setArguments(bundlePosologia);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, epigrafePosologia)
                    .commit();
        }
        else
        {
            Bundle bundleDefault = new Bundle();
            bundleDefault.putInt("id", id_producto);
            bundleDefault.putInt("id_epigrafe", id_epigrafe);
            bundleDefault.putString("title", title);
            bundleDefault.putBoolean("is_pa", isPa);

            EpigrafeDefault epigrafeDefault = new EpigrafeDefault();
            epigrafeDefault.setArguments(bundleDefault);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, epigrafeDefault)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.menu_home:
                // A null module goes to the general home screen, and "acne" or "modulo_vacunas" go
                // to their module screens. Any other non-null value navigates nowhere, but the
                // method still returns true.
                if (modulo!= null) {
                    if (modulo.equals("acne")) {
                        navigation.goModuloAcneActivity();
                    } else if (modulo.equals("modulo_vacunas")) {
                        navigation.goModuloVacunasActivity();
                    }
                }else
                {
                    navigation.goHomeActivity();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
