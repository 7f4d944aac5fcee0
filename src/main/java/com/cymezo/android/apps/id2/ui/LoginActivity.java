/*
 * Hosts LoginFragment in the container. It forwards the intent's isLogin flag, optional
 * credentials and defaultAction to the fragment as arguments, together with CODE_APP. The toolbar
 * title comes from a string resource, replaced by a fixed pediatric title in that variant. The
 * fragment is added only on first creation, because after recreation the fragment manager restores
 * the earlier one. The toolbar up arrow acts as back.
 */
package com.cymezo.android.apps.id2.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.views.home.LoginFragment;

/**
 * Esta activity se muestra y administra los procesos de login (ingreso de usuario).
 */
public class LoginActivity extends BaseIdoctusActivity {

    /**
     * Passed to LoginFragment as the "code_app" argument.
     */
    public static final String CODE_APP = "";

    protected static final String TAG = "LoginActivity";

    //FLAGS
    private boolean isLogin = false;

    //FIELDS
    private String username = null;

    private String password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_0300_acceso_idoctus));
        if(Utils.isIdoctusPediatrico(this)){
            setTitleToolbar("Acceso a iDoctus Pediatría");
        }

        // Defaults to false when the intent carries no "isLogin" extra.
        isLogin = getIntent().getBooleanExtra("isLogin", false);

        username = getIntent().getStringExtra("usermail");
        password = getIntent().getStringExtra("userpass");
        String defaultAction = getIntent().getStringExtra("defaultAction");

        Bundle bundle = new Bundle();
        bundle.putBoolean("isLogin", isLogin);
        bundle.putString("code_app", CODE_APP);
        bundle.putString("defaultAction", defaultAction);

        // Each credential is added only when the intent carried it.
        if(username != null){
            bundle.putString("usermail", username);
        }
        if(password != null){
            bundle.putString("userpass", password);
        }

        //Cargar el fragment
        Fragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        if (savedInstanceState == null)
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment).commit();

        // Runs on every onCreate, recreation included, after the fragment transaction is set up.
        InterstitialActivity.notifyClear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }
}
