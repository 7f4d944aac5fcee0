/*
 * Builds the helpers that subclasses reuse in onCreate: REST client, analytics tracker,
 * navigation, user and favourites sources, and web-service helper. Screen traces go out on create
 * and on every resume, but only when TrazasDiccionario maps the concrete subclass's simple name to
 * a non-empty path. onPause and onResume work with the CoreApp application object to start and
 * stop a transition timer and to refresh the session timestamp. Toolbar helpers need a layout
 * containing R.id.toolbar, and the title helpers need a support action bar such as the one
 * initializeToolbar installs.
 */
package com.cymezo.core.idoctus.tools;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.RetrieveBannersPicassoTask;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.analytics.TrazasDiccionario;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.rest.RestFavoritosSource;
import com.cymezo.core.idoctus.model.rest.RestUserSource;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

// Compatibilidad con versiones de android anteriores
public class IdoctusActivity extends AppCompatActivity {
    private static final String TAG =IdoctusActivity.class.getName();

    protected AnalyticsTracks analytics;
    protected IdoctusRestClient irc;
    protected RestUserSource restUser;
    protected RestFavoritosSource favoritosSource;
    protected IdoctusWS idoctusWS;

    protected NavigationCore navigation;
    /**
     * Module key for subclasses; it stays null unless a subclass sets it, and getModulo returns it
     * as is.
     */
    protected String modulo=null;

    /**
     * Extra parameters sent with every screen trace; it stays empty unless a subclass adds entries
     * before a trace fires.
     */
    protected JSONObject variables = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client comes from a shared instance and is initialised with the application context
        // before any of the sources below receive it.
        this.irc=IdoctusRestClient.getInstance();
        this.irc.initClient(this.getApplicationContext());
        this.analytics=new AnalyticsTracks(this);
        this.navigation = new NavigationCore(this);
        this.restUser= new RestUserSource(this, this.irc);
        this.idoctusWS = new IdoctusWS(this);
        this.favoritosSource = new RestFavoritosSource( this,this.irc);

        // getSimpleName gives the runtime subclass name, so each subclass is looked up separately;
        // a mapped path P produces the screen trace P + "/Creada".
        if(!TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName()).equals("")){
            this.sendTrazaScreen(TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName())+"/Creada", this.variables);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first, so a newly opened screen sends both
        // "/Creada" and "/Mostrada" for the same path.
        if (!TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName()).equals("")) {
            this.sendTrazaScreen(TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName()) + "/Mostrada", this.variables);
        }

        // The cast throws ClassCastException if the Application object is not a CoreApp.
        CoreApp mMyApp = (CoreApp) this.getApplication();
        // wasInBackground is read before the timer started in onPause is stopped; when it is set,
        // the session timestamp is refreshed.
        if (mMyApp.wasInBackground) {
            LogIdoctus.d(TAG, "****- RESUME -****");
            SettingsConstants.setSessionTimestamp(this);
        }
        mMyApp.stopActivityTransitionTimer();
    }

    /**
     * Starts the application-level timer that onResume stops; because CoreApp is shared, a pause
     * here can pair with a resume in another IdoctusActivity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((CoreApp) this.getApplication()).startActivityTransitionTimer();
        LogIdoctus.d(TAG, "****- PAUSE -****");
    }

    /**
     * Any exception while installing the toolbar is swallowed, and the activity is left without
     * the up button.
     */
    protected void initializeToolbar(){
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar skip the setup entirely.
        if(toolbar !=null) {
            try {
                this.setSupportActionBar(toolbar);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setHomeButtonEnabled(true);
            }catch(Exception e){}
        }
    }

    // BRANDINIG iDoctus
    protected void setTitle(String title){
        // getSupportActionBar is null unless a support toolbar was installed, as initializeToolbar
        // does, or the theme supplies an action bar.
        this.getSupportActionBar().setTitle(title);
    }

    /**
     * Shows the title in R.id.toolbar_title and blanks R.id.toolbar_home and the action bar's own
     * title, so only one title text is visible. The title is parsed as HTML. A null title or a
     * missing toolbar_title changes nothing.
     */
    protected void setTitleToolbar(String title){
        final TextView textView = (TextView) findViewById(R.id.toolbar_title);
        final TextView tvHome = (TextView) findViewById(R.id.toolbar_home);
        if ((textView != null)&&(title!=null)) {
            textView.setText(Html.fromHtml(title));
            // Selecting the view lets a marquee-ellipsized title scroll.
            textView.setSelected(true);
            if(tvHome!=null){
                tvHome.setText("");
            }
            this.getSupportActionBar().setTitle("");
        }
    }

    /**
     * Mirror of setTitleToolbar: the text goes to R.id.toolbar_home and toolbar_title is cleared.
     * The guard checks toolbar_title, so without that view nothing changes even when toolbar_home
     * exists.
     */
    protected void setTitleToolbarHome(String title){
        final TextView textView = (TextView) findViewById(R.id.toolbar_title);
        final TextView tvHome = (TextView) findViewById(R.id.toolbar_home);
        if ((textView != null)&&(title!=null)) {
            if(tvHome!=null){
                tvHome.setText(title);
                tvHome.setSelected(true);
            }
            textView.setText("");
            this.getSupportActionBar().setTitle("");
        }
    }

    /**
     * Recolours the status bar and toolbar for the module keys "acne", "modulo_vacunas", "covid"
     * and "semi"; null or any other key leaves the window untouched. changeTitle puts the module
     * title into the home title slot for the first three keys only, while "semi" changes just the
     * toolbar colour.
     */
    protected void setModuleStyle(String module, boolean changeTitle){
        if(module != null) {
            if (module.equals("acne")) {

                // setStatusBarColor exists only from API 21, and it takes effect only when
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent status flag is
                // cleared, hence the two flag calls first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = this.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAcnePrimaryDark));
                }

                // There is no null check here, so the layout must contain R.id.toolbar or this
                // line throws.
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAcnePrimary));


                if(changeTitle) {
                    String modulotitle = this.getResources().getString(R.string.modulo_acne_title);
                    this.setTitleToolbarHome(modulotitle);
                }

            }else if(module.equals("modulo_vacunas")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = this.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorVacunasPrimaryDark));
                }

                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorVacunasPrimary));

                if(changeTitle) {
                    String title = this.getResources().getString(R.string.modulo_vacunas_title);
                    this.setTitleToolbarHome(title);
                }

            }else if(module.equals("covid")){

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = this.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // The covid branch uses the same colour for both the status bar and the
                    // toolbar, whereas the other branches use a darker variant for the status bar.
                    window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorCovidPrimary));
                }

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCovidPrimary));

                if(changeTitle) {
                    String modulotitle = "COVID-19";
                    this.setTitleToolbarHome(modulotitle);
                }
            }else if(module.equals("semi")) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSemiPrimary));
            }
        }
    }

    public String getModulo(){
        return this.modulo;
    }

    /**
     * Unlike setModuleStyle, this method tolerates layouts without a toolbar.
     */
    protected void setToolbarColor(int color){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null){
            toolbar.setBackgroundColor(color);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // Inicializar la fuente por defecto
            super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
        }catch(Exception e){}


    }


    // Metodos de ayuda
    protected void getBanners(View layoutbanner, String zoneName, HashMap<String,String> map){
        // A null map becomes an empty one, so the task always gets three params in this order:
        // view, zoneName, map. The thread pool lets banner loads run in parallel instead of queuing
        // behind other AsyncTasks. Nothing starts when offline.
        Object[] objeto = new Object[]{layoutbanner, zoneName,map==null?new HashMap<String,String>():map};
        // Exceptions from the connectivity check or from starting the task are logged and
        // swallowed, so a banner failure does not break the screen.
        try {
            if (Utils.isOnline(this)) {
                RetrieveBannersPicassoTask rbt = new RetrieveBannersPicassoTask(this);
                rbt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objeto);

            }
        }catch(Exception e){ LogIdoctus.w(TAG,"Error al buscar banners!");}
    }

    /**
     * Always passes an empty map and, unlike the three-argument version, starts the task without
     * checking connectivity.
     */
    protected void getBanners(View layoutbanner, String zoneName){
        Object[] objeto = new Object[]{layoutbanner, zoneName,new HashMap<String,String>()};
        try {
            RetrieveBannersPicassoTask rbt = new RetrieveBannersPicassoTask(this);
            rbt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objeto);
        }catch(Exception e){ LogIdoctus.w(TAG,"Error al buscar banners!");}

    }

    //Metodos de analytics
    protected void sendTrazaScreen(String traza, JSONObject variables){

        // Analytics errors are logged and dropped, so the onCreate and onResume callbacks do not
        // fail because of tracking.
        try{
            this.analytics.sendTrazaScreen(traza,variables);
        }catch(Exception e){
            LogIdoctus.e(TAG, "Error al enviar trazas a analytics"+e);
        }


    }

    protected void sendTrazaEvent(String traza, JSONObject variables){
        Utils.sendTrazaEvent(traza,variables,this.analytics);
    }

    protected void sendTrazaEventException(String traza,Exception e){
        Utils.sendTrazaEventException(traza,e,this.analytics);
    }

    /**
     * act may be a different activity from this one. If nothing has focus, getCurrentFocus returns
     * null; the resulting exception is swallowed and the keyboard is left as it is.
     */
    protected void hideSoftKeyboard(Activity act){
        try {
            InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){}
    }


}
