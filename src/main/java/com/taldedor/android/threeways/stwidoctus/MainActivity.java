/*
 * Hosts the calculator fragments in R.id.container and serves as their STWActivityCallback. On
 * first creation it picks the start screen from the intent. A caller waiting for a result with
 * stw.requestcode 1, 2 or 3 opens MDRD4, CHILD or MELD, and that code is remembered. Otherwise
 * idTool is matched against the IDS_CALCULADORA database ids, and a zero or absent idTool closes
 * the activity. While a code is remembered, back and the home-up button hand the current
 * fragment's value to the caller; otherwise they first step back inside an embedded web view's
 * history.
 */
package com.taldedor.android.threeways.stwidoctus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.taldedor.android.threeways.stwidoctus.calculadoras.STWFragmentBase;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.IDS_CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.enumeraciones.SECCIONES;
import com.taldedor.android.threeways.stwidoctus.tools.STWActivityCallback;
import com.taldedor.android.threeways.stwidoctus.tools.STWReturnValue;
import com.taldedor.android.threeways.stwidoctus.tools.STWWebViewFragment;

public class MainActivity extends IdoctusActivity implements STWActivityCallback {
    //Debugeo
    private static final String TAG = "MainActivity";
    private static final boolean D = false;


    /**
     * Request code of the caller awaiting a result; -1 means the activity was not started for a
     * result, and onCreate only ever sets 1, 2 or 3, which switches back and up into returning a
     * value.
     */
    private int requestCodeToReturn = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initializeToolbar();
        setTitle(R.string.ID_3700_titulo_controller);


        // Runs only on a fresh start; after recreation the fragment manager restores the fragment
        // that was shown.
        if (savedInstanceState == null) {

            //Lanzada para recibir resultado ?
            int requestCode = (getIntent().getExtras() != null) ? getIntent().getExtras().getInt("stw.requestcode", -1) : -1;
            // getCallingActivity is non-null only for startActivityForResult launches; codes 1 to
            // 3 open the matching calculator and return early, while any other code falls through
            // to the idTool path below.
            if (getCallingActivity() != null && requestCode >= 0) {
                switch (requestCode) {
                    case 1:
                        requestCodeToReturn = requestCode;
                        navegarA(CALCULADORA.MDRD4, null);
                        return;
                    case 2:
                        requestCodeToReturn = requestCode;
                        navegarA(CALCULADORA.CHILD, null);
                        return;
                    case 3:
                        requestCodeToReturn = requestCode;
                        navegarA(CALCULADORA.MELD, null);
                        return;
                }
            }


            // A missing or zero idTool closes the activity at once, since there is no screen to
            // show.
            int idTool = (getIntent().getExtras() != null) ? getIntent().getExtras().getInt("idTool", 0) : 0;

            if (idTool == 0) {
                this.finish();
            } else {
                goHerramientaByID(idTool);

            }


        }
    }

    /**
     * Scans IDS_CALCULADORA for the first entry whose database id equals idTool and opens its
     * calculator without a back-stack entry; with no match nothing is added and the container
     * stays empty.
     */
    private void goHerramientaByID(int idTool) {

        IDS_CALCULADORA calculadora;
        for (int ind = 0; ind < IDS_CALCULADORA.values().length; ind++) {

            calculadora = IDS_CALCULADORA.values()[ind];

            if (idTool == calculadora.getIdBBDD()) {
                navegarAnohistory(calculadora.getCAL(), null);
                break;
            }
        }
    }

    /**
     * Same add-or-replace as navegarA but without addToBackStack, so back from this first screen
     * finishes the activity instead of returning to an empty container.
     */
    public void navegarAnohistory(CALCULADORA calculadora, SECCIONES seccion) {

        if (calculadora == null) {
            return;
        }


        STWFragmentBase fragment = null;

        //Reciclar o instanciar el fragment
        fragment = calculadora.getInstance(seccion);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The container's current fragment decides between replace and add; add is used only while
        // the container is still empty.
        Fragment reused = getSupportFragmentManager().findFragmentById(R.id.container);

        if (reused != null) {
            //Se ha reciclado
            transaction.replace(R.id.container, fragment);
        } else {
            //Primera vez que se instancia
            transaction.add(R.id.container, fragment);
        }
        transaction.commit();
    }

    // ********** Métodos de la interfaz STWActivityCallBack **********

    @Override
    public void navegarA(CALCULADORA calculadora, SECCIONES seccion) {
        if (calculadora == null) {
            return;
        }


        STWFragmentBase fragmentDestino = null;

        //Reciclar o instanciar el fragment
        fragmentDestino = calculadora.getInstance(seccion);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment reused = getSupportFragmentManager().findFragmentById(R.id.container);

        if (reused != null) {
            //Se ha reciclado
            transaction.replace(R.id.container, fragmentDestino);
        } else {
            //Primera vez que se instancia
            transaction.add(R.id.container, fragmentDestino);
        }
        // Recording the transaction lets back pop to the previous calculator or menu instead of
        // leaving the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void navegarAWebView(String url) {

        // The URL travels in the fragment's arguments, so it survives recreation.
        STWFragmentWebViewEmbedded fragmentDestino = STWFragmentWebViewEmbedded.newInstance(url);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment reused = getSupportFragmentManager().findFragmentById(R.id.container);

        if (reused != null) {
            //Se ha reciclado
            transaction.replace(R.id.container, fragmentDestino);
        } else {
            //Primera vez que se instancia
            transaction.add(R.id.container, fragmentDestino);
        }
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the superclass handling only when the container holds an STWFragmentBase;
        // otherwise they are dropped.
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (curFragment != null && curFragment instanceof STWFragmentBase) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setOrientacionForzada(boolean activada) {
        // true locks landscape and false locks portrait; setOrientacionSensor releases the lock so
        // the screen follows the device.
        if (activada) {
            //Forzar orientacion horizontal
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //Forzar orientacion vertical
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void setOrientacionSensor() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public boolean hasToReturnValue() {
        return requestCodeToReturn >= 0;

    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // In result mode back always tries to return the current value first; returnDatoCalculado
        // finishes only when the fragment implements STWReturnValue, and otherwise control falls
        // to the default handling. Without a pending result, a web view with history consumes the
        // key by going back one page.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (hasToReturnValue()) {

                returnDatoCalculado();

            } else {
                Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (curFragment != null && curFragment instanceof STWWebViewFragment) {
                    STWWebViewFragment webViewFragment = (STWWebViewFragment) curFragment;
                    if (webViewFragment.canGoBack()) {
                        // Si estamos navegando en una url:
                        // Pulsar en el botón de retroceso carga la página anterior del WebView.
                        webViewFragment.goBack();
                        return true;
                    }
                }
            }


        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (hasToReturnValue()) {

                returnDatoCalculado();

            } else {
                Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (curFragment != null && curFragment instanceof STWWebViewFragment) {
                    STWWebViewFragment webViewFragment = (STWWebViewFragment) curFragment;
                    if (webViewFragment.canGoBack()) {
                        // Si estamos navegando en una url:
                        // Pulsar en el botón de retroceso carga la página anterior del WebView.
                        webViewFragment.goBack();
                        return true;
                    }

                }
            }

            // Every case not handled above pops the back stack or, when the stack is empty, closes
            // the activity.
            super.onBackPressed();
            return true;
        }
        if (id == R.id.menu_home) {
            navigation.goHomeActivity();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void returnDatoCalculado() {

        if (!hasToReturnValue()) {
            return;
        }


        // Only a fragment implementing STWReturnValue can supply a value; for any other fragment
        // the method returns without setting a result.
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (curFragment != null && curFragment instanceof STWReturnValue) {
            Number calculo = ((STWReturnValue) curFragment).getReturnValue();
            // Hides the soft keyboard of the focused view, if there is one, before the activity
            // finishes.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // A null value from the fragment is reported to the caller as RESULT_CANCELED.
            if (calculo == null) {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            } else {
                Intent intent = new Intent();
                // Each request code writes its own extra: 2 and 3 send truncated ints, so 7.8
                // becomes 7, while 1 sends a float, so 7.8 stays 7.8; only 1 to 3 reach here, as
                // onCreate stores no other code.
                switch (requestCodeToReturn) {
                    case 2:
                        intent.putExtra("stw.childpugh.result", calculo.intValue());
                        break;
                    case 3:
                        intent.putExtra("stw.meld.result", calculo.intValue());
                        break;
                    case 1:
                        intent.putExtra("stw.mdrd4.result", calculo.floatValue());
                        break;
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
