/*
 * Shows a product's presentations and prices by adding one fragment to R.id.container, chosen by
 * the "tipo" extra (0, 1 or 8) and the user's country. For "ES", each tipo gets its own fragment.
 * Any other country gets PresentacionesLatamFragment with tipo passed in its arguments. A back
 * press is first offered to the visible fragment, which may consume it through
 * OnBackPressedListener.
 */
package com.cymezo.android.apps.id2.ui.medicamentos;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.BaseIdoctusActivity;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.tools.OnBackPressedListener;
import com.cymezo.core.idoctus.views.presentaciones.PresentacionesCombiFragment;
import com.cymezo.core.idoctus.views.presentaciones.PresentacionesMedFragment;
import com.cymezo.core.idoctus.views.presentaciones.PresentacionesPAFragment;
import com.cymezo.core.idoctus.views.presentaciones.latam.PresentacionesLatamFragment;

import java.util.List;

public class PresentacionesActivity extends BaseIdoctusActivity {
    protected static final String TAG = "PresentacionesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_2100_presentaciones_precios));

        // Missing extras default to id 0 and tipo 0, so an intent without "tipo" takes the
        // principio activo branch. name is forwarded only to the Spanish medicamento fragment.
        int id_producto = getIntent().getIntExtra("id",0);
        int tipo = getIntent().getIntExtra("tipo",0);
        String name = getIntent().getStringExtra("name");
        // modulo is not declared in this class, so this sets the inherited field that the home
        // menu case below reads.
        modulo = getIntent().getStringExtra("modulo");

        if (modulo!=null)setModuleStyle(modulo,false);

        // Only the exact value "ES" selects the tipo-specific fragments. Every other country code
        // gets PresentacionesLatamFragment, with the branch's tipo written as a literal into its
        // arguments (0, 1 or 8).
        String country  = SettingsConstants.getCountryUser(this);

        // tipo 0: principio activo, 1: medicamento, 8: combipack
        if (savedInstanceState == null)
        if (tipo == 0)
        {
            // These branches run only when savedInstanceState is null, because the fragment
            // manager restores the added fragment after recreation. A tipo other than 0, 1 or 8
            // adds no fragment and leaves the container empty.
            if (country.equals("ES")) {
                Bundle bundlePresentacionPA = new Bundle();
                bundlePresentacionPA.putInt("id", id_producto);

                PresentacionesPAFragment presentacionPAFrag = new PresentacionesPAFragment();
                presentacionPAFrag.setArguments(bundlePresentacionPA);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, presentacionPAFrag)
                        .commit();
            }else {
                Bundle bundlePresentacionPA = new Bundle();
                bundlePresentacionPA.putInt("id", id_producto);
                bundlePresentacionPA.putInt("tipo", 0);

                PresentacionesLatamFragment presentacionPA = new PresentacionesLatamFragment();
                presentacionPA.setArguments(bundlePresentacionPA);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, presentacionPA)
                        .commit();
            }
        }
        else if(tipo == 1)
        {
            if (country.equals("ES")) {
                Bundle bundlePresentacionMed = new Bundle();
                bundlePresentacionMed.putInt("id", id_producto);
                bundlePresentacionMed.putString("nameMed", name);

                PresentacionesMedFragment medFrag = new PresentacionesMedFragment();
                medFrag.setArguments(bundlePresentacionMed);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, medFrag)
                        .commit();
            }else {
                Bundle bundlePresentacionPA = new Bundle();
                bundlePresentacionPA.putInt("id", id_producto);

                bundlePresentacionPA.putInt("tipo", 1);

                PresentacionesLatamFragment presentacionMed = new PresentacionesLatamFragment();
                presentacionMed.setArguments(bundlePresentacionPA);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, presentacionMed)
                        .commit();
            }
        }
        else if(tipo == 8)
        {
            if (country.equals("ES")) {
                Bundle bundlePresentacionCombi = new Bundle();
                bundlePresentacionCombi.putInt("id", id_producto);

                PresentacionesCombiFragment combiFrag = new PresentacionesCombiFragment();
                combiFrag.setArguments(bundlePresentacionCombi);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, combiFrag)
                        .commit();
            }else {
                Bundle bundlePresentacionPA = new Bundle();
                bundlePresentacionPA.putInt("id", id_producto);
                bundlePresentacionPA.putInt("tipo", 8);

                PresentacionesLatamFragment presentacionTipo = new PresentacionesLatamFragment();
                presentacionTipo.setArguments(bundlePresentacionPA);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, presentacionTipo)
                        .commit();
            }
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
                // Same rule as the module home handling elsewhere: null goes home, the two known
                // modules go to their screens, and any other value does nothing but still consumes
                // the event.
                if (modulo != null) {
                    if (modulo.equals("acne")) {
                        navigation.goModuloAcneActivity();
                    } else if (modulo.equals("modulo_vacunas")) {
                        navigation.goModuloVacunasActivity();
                    }
                }else navigation.goHomeActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Default back runs at most once, and not at all when the fragment consumes the press.
        // Example: with fragments [hidden A, visible B] and B returning false from its listener,
        // the loop skips A, asks B, then calls super once.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // The first visible fragment may consume the back press
            for (Fragment fragment : fragments) {
                // A null entry stops the search at once and does default back, even if a later
                // fragment is visible.
                if (fragment == null) {
                    super.onBackPressed();
                    return;
                }
                if (fragment.isVisible()) {
                    if(fragment instanceof OnBackPressedListener){
                        if(((OnBackPressedListener)fragment).onBackPressed()){
                            return;
                        }
                    }
                    super.onBackPressed();
                    return;
                }
            }
            // Reached only when no fragment in the list is visible.
            super.onBackPressed();
        }else {
            super.onBackPressed();
        }
    }
}
