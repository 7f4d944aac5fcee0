package com.cymezo.android.apps.id2.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.cymezo.android.apps.id2.R;

public class OpenIdoctusActivity extends BaseIdoctusActivity {
    protected static final String TAG = "OpenIdoctusActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_0000_app_name));

        //Obtenemos la acción y los datos del intent de entrada
        String accion = getIntent().getStringExtra("accion");
        // midata may be absent, so datos can be null. The accion extra is required because
        // loadAccion lowercases it.
        Bundle datos = getIntent().getBundleExtra("midata");

        loadAccion(accion, datos);
    }

    /**
     * Carga el fragment a mostrar en base a la accion indicada
     * @param accion Accion que se va a procesar
     * @param datos Cualquier dato adicional que se requiera pasar al fragment abrir o acción a realizar
     */
    @Override
    public void loadAccion(String accion, Bundle datos)
    {
        // Uses the clean variant: launched modules do not finish this activity and fragments skip
        // the back stack, so back leaves the activity directly.
        super.loadAccionClean(accion, datos);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Jumps to the home screen rather than stepping back.
            case R.id.menu_home:
                //Home
                navigation.goHomeActivity();
                return true;
            case android.R.id.home:
                //Toolbar Home
                onBackPressed();
                return true;
            default:
                //Default Handler
                return super.onOptionsItemSelected(item);
        }
    }
}
