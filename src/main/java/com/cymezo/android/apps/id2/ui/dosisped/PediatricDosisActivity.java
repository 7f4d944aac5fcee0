/*
 * Hosts three pediatric dose views (usual, inhaled and special doses) in separate containers of
 * one layout and shows one at a time through three tab buttons. onCreate loads the active
 * ingredient whose id arrives in the "pa" extra. Each onResume rebuilds all three fragments, hands
 * that ingredient to the usual-doses fragment only, and resets the screen to the usual-doses tab.
 * The isFav flag is read from the local favorites table when the menu is built and flipped on each
 * tap, keeping the local row, an analytics event and a REST bookmark call in step.
 */
package com.cymezo.android.apps.id2.ui.dosisped;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.BaseIdoctusActivity;
import com.cymezo.android.apps.id2.ui.dosisped.fragment.DCFragment;
import com.cymezo.android.apps.id2.ui.dosisped.fragment.IDFragment;
import com.cymezo.android.apps.id2.ui.dosisped.fragment.SDFragment;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.favoritos.FavoritosDataSource;
import com.cymezo.core.idoctus.model.db.medicamentos.PrincipioActivoDataSource;
import com.cymezo.core.idoctus.model.entities.favoritos.Favorito;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.loopj.android.http.RequestParams;

public class PediatricDosisActivity extends BaseIdoctusActivity {

    /**
     * Numeric content id under which this tool is stored as a favorite in the "herramientas"
     * section and reported to analytics.
     */
    public static final int ID_PED_DOSIS=206;

    protected static final String TAG = "PediatricDosisActivity";

    private PrincipioActivo pa;

    /**
     * Mirrors whether the favorite row is marked; refreshed in onCreateOptionsMenu and toggled in
     * onOptionsItemSelected.
     */
    private boolean isFav = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pediatric_dosis);

        // Inicializar el idoctusToolbar
        initializeToolbar();

        setTitleToolbar(getResources().getString(R.string.ID_3814_titulo_controller));

        // PASAR PRINCIPIO ACTIVO
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent.
        int paId = intent.getIntExtra("pa",0);

        // CARGA PRINCIPIO ACTIVO
        PrincipioActivoDataSource paSource = new PrincipioActivoDataSource(this);
        // The data source is opened only for this single lookup and closed right after it.
        paSource.open();
        pa = paSource.getPrincipioActivoById(paId);
        paSource.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back to the screen replaces the fragments with
        // new instances and always returns to the usual-doses tab. The null view is acceptable
        // because that handler hides the keyboard using the current focus rather than its
        // argument.
        setFragments();
        actionDosisPediatricas(null);
    }

    private void setFragments() {

        // FRAGMENTO DE LAS DOSIS HABITUALES
        Bundle bundle = new Bundle();
        // Only the usual-doses fragment receives the ingredient; the inhaled and special fragments
        // are created without arguments.
        bundle.putParcelable("pa",pa);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DCFragment fragment = new DCFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.fragment_container,fragment );
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // which plain commit would.
        ft.commitAllowingStateLoss();

        // FRAGMENTO DE LAS DOSIS PARA INHALADAS
        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.replace(R.id.fragment_container_inha, new IDFragment());
        ft1.commitAllowingStateLoss();

        // FRAGMENTO DE LAS DOSIS ESPECIALES
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        ft2.replace(R.id.fragment_container_espec,new SDFragment());
        ft2.commitAllowingStateLoss();

    }

    private void botonSeleccionado(int boton) {
        // The id must belong to a Button in this layout for the cast to succeed.
        Button b = (Button) findViewById(boton);

        // All three buttons are reset to the selector first, so only the chosen one ends up with
        // the highlighted background.
        findViewById(R.id.boton_pediatricas).setBackgroundResource(R.drawable.btn_blue_line_selector);
        findViewById(R.id.boton_inhaladas).setBackgroundResource(R.drawable.btn_blue_line_selector);
        findViewById(R.id.boton_especiales).setBackgroundResource(R.drawable.btn_blue_line_selector);
        b.setBackgroundResource(R.drawable.background_blue_line);
    }

    public void actionDosisPediatricas( View v ){
        botonSeleccionado(R.id.boton_pediatricas);
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_container_inha).setVisibility(View.GONE);
        findViewById(R.id.fragment_container_espec).setVisibility(View.GONE);
        // getCurrentFocus returns null when nothing has focus; the resulting NullPointerException
        // is swallowed by the catch, leaving the keyboard as it is.
        try {
            ((InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // SI NO SE ESCRIBE DA FALLO, ASI QUE LA ACTIVIDADESTA DENTRO DE UN TRY/CATCH
        }
    }

    public void actionDosisInhaladas( View v ){
        botonSeleccionado(R.id.boton_inhaladas);
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        findViewById(R.id.fragment_container_inha).setVisibility(View.VISIBLE);
        findViewById(R.id.fragment_container_espec).setVisibility(View.GONE);
        // Here the clicked view supplies the window token, so a null view also ends in the catch.
        try {
            ((InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        } catch (Exception e) {
            // SI NO SE ESCRIBE DA FALLO, ASI QUE LA ACTIVIDAD ESTA DENTRO DE UN TRY/CATCH
        }
    }

    public void actionDosisEspeciales( View v ){
        botonSeleccionado(R.id.boton_especiales);
        findViewById(R.id.fragment_container).setVisibility(View.GONE);
        findViewById(R.id.fragment_container_inha).setVisibility(View.GONE);
        findViewById(R.id.fragment_container_espec).setVisibility(View.VISIBLE);
        try {
            ((InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        } catch (Exception e) {
            // SI NO SE ESCRIBE DA FALLO, ASI QUE LA ACTIVIDAD ESTA DENTRO DE UN TRY/CATCH
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Esto no es una busqueda, es el menu de cabecera como siempre.
        getMenuInflater().inflate(R.menu.menu_home_favoritos, menu);

        MenuItem fav = menu.findItem(R.id.menu_favoritos);
        // Re-read from the database whenever the menu is built, so a change made elsewhere shows
        // up here.
        isFav = thisIsFavorito();
        if (isFav)
            fav.setIcon(R.drawable.ic_menu_favorito_activo);

        // In the pediatric edition the star is hidden, although isFav is still computed.
        if (Utils.isIdoctusPediatrico(this)) {
            fav.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        } else if (id == R.id.menu_home) {
            navigation.goHomeActivity();
            return true;
        } else if (id == R.id.menu_favoritos) {

            FavoritosDataSource datasource = new FavoritosDataSource( this );
            datasource.open();

            // Unmarking only sets the row's flag to 0 and keeps the row, then updates the icon,
            // analytics and the server.
            if (isFav) {
                datasource.updateFavorito(ID_PED_DOSIS, "herramientas", 0);
                item.setIcon(R.drawable.ic_menu_favorito);
                isFav = false;
                analytics.sendTrazaFavAnalytics(String.valueOf(ID_PED_DOSIS), "herramientas", 0);

                RequestParams rp = new RequestParams();
                // The server identifies this tool by a text id, not by ID_PED_DOSIS.
                rp.put("nid", "dosis-pediatricas");
                rp.put("type", "herramientas");

                favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/unbookmark"), rp);

            } else {
                // A row left behind by an earlier unmark is found here and re-flagged with 1
                // instead of being inserted a second time.
                if (null == datasource.getFavoritoByTipoId("herramientas", ID_PED_DOSIS)) {
                    Favorito f = new Favorito();
                    f.setId_contenido(ID_PED_DOSIS);
                    f.setIsOn(1);
                    f.setSeccion("herramientas");
                    f.setTimestamp(System.currentTimeMillis());
                    f.setTipoContenido("herramientas");
                    f.setTitulo(getResources().getString(R.string.ID_3814_titulo_controller));
                    try {
                        // The stored version is the app's versionCode; if the package lookup
                        // fails, a fixed value is stored instead.
                        f.setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        LogIdoctus.e("PediatricDosis", "error");
                        f.setVersion(55);
                    }
                    datasource.createFavorito( f );

                } else datasource.updateFavorito(ID_PED_DOSIS, "herramientas", 1);
                // The icon, flag, analytics and server call follow in the same way for a newly
                // created row and for a re-flagged one.
                item.setIcon(R.drawable.ic_menu_favorito_activo);
                isFav = true;
                analytics.sendTrazaFavAnalytics(String.valueOf(ID_PED_DOSIS), "herramientas", 1);

                RequestParams rp = new RequestParams();
                rp.put("nid", "dosis-pediatricas");
                rp.put("type", "herramientas");
                favoritosSource.doRestBookmarkFavoritos(idoctusWS.getUrlWebService("/services/rest/favoritos/bookmark"), rp);
            }
            // Closed after either branch, so the data source stays open only for the duration of
            // the toggle.
            datasource.close();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when a marked favorite row exists for this tool's id in "herramientas".
     */
    private boolean thisIsFavorito() {
        FavoritosDataSource datasource = new FavoritosDataSource( this );
        datasource.open();
        Favorito f = datasource.getFavoritoMarkByTipoId("herramientas", ID_PED_DOSIS);
        datasource.close();
        if (f != null) return true;
        else return false;
    }

}
