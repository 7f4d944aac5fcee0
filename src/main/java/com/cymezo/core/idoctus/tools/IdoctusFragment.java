package com.cymezo.core.idoctus.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.RetrieveBannersPicassoTask;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.analytics.TrazasDiccionario;
import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.IdoctusRestClient;
import com.cymezo.core.idoctus.model.rest.RestFavoritosSource;
import com.cymezo.core.idoctus.views.download.UnPackActivity;
import com.cymezo.core.idoctus.views.download.VersionActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdoctusFragment extends Fragment{

    public static final String TAG=IdoctusFragment.class.getName();

    public NavigationCore navigation;
    protected AnalyticsTracks analytics;
    /**
     * The single overlay shared by all show methods; it is null whenever none is shown.
     */
    protected RelativeLayout alertDialog=null;
    /**
     * Container that the overlay is added to; it is found in onActivityCreated and every show
     * method needs it.
     */
    protected RelativeLayout layPadre=null;
    protected IdoctusCallback callbackNavigation;
    /**
     * Prefix for trace paths, read from the "from" argument; it is empty when there are no
     * arguments.
     */
    protected String FROM="";
    protected RestFavoritosSource favoritosSource;
    protected IdoctusRestClient irc;
    protected IdoctusWS idoctusWS;

    /**
     * Extra trace parameters; onCreate may add one key for mapped tool screens.
     */
    protected JSONObject variables = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.irc=IdoctusRestClient.getInstance();
        this.irc.initClient(getActivity().getApplicationContext());
        this.analytics=new AnalyticsTracks(getActivity());
        this.navigation = new NavigationCore(getActivity());
        this.favoritosSource = new RestFavoritosSource( getActivity(),this.irc);
        this.idoctusWS = new IdoctusWS(getActivity());

        // This must run before the trace below so that the prefix is available.
        updateFROM();

        // Gestionar trazas
        if (!TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName()).equals("")) {
            String clave ="";
            String valor = "";

            // Picks one extra trace parameter by trace path; any other path adds none.
            switch(TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName())){
                // Trazas de dosis pediatricas
                case "/Herramientas/Dosis pediatrica":
                    clave="nombre_herramienta";
                    valor="Dosis pediatricas";
                    break;
                case "/Herramientas/Listado":
                    clave = "id_especialidad_seleccionada";
                    // This branch needs arguments; with none, getArguments() returns null and this
                    // line throws.
                    valor = this.getArguments().getString("title");
                    break;
            }

            if(clave!="") {
                try {
                    variables.put(clave, valor);
                } catch (JSONException e) { }
            }
            // With FROM empty and the path "/Herramientas/Dosis pediatrica", the trace sent is
            // "/Herramientas/Dosis pediatrica/Creada", with variables {"nombre_herramienta":
            // "Dosis pediatricas"}.
            String traza= TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName())+"/Creada";


            this.sendTrazaScreen(FROM+traza, this.variables);
        }

    }

    /**
     * Fills FROM only while it is null or empty, so once a value has been read, later calls keep
     * it. A missing "from" key gives an empty string.
     */
    private void updateFROM(){
        if((FROM == null)||(FROM.equals(""))) {
            if (this.getArguments()!=null){
                FROM=this.getArguments().getString("from","");
            }else
                FROM="";
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The failed cast is rethrown after logging, so attaching to a host that does not
        // implement IdoctusCallback fails at once.
        try{
            callbackNavigation = (IdoctusCallback) context;
        }catch(ClassCastException e){
            LogIdoctus.w(TAG, "El fragment actual se ha adjuntado a un Activity que no implementa la interface IdoctusCallback");
            throw e;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // findViewById returns null when the id is absent, and a view that is not a
            // RelativeLayout throws ClassCastException, which is logged. In either case layPadre
            // ends up unusable for the dialogs.
            layPadre= (RelativeLayout) getActivity().findViewById(R.id.relative_padre);
        }catch(Exception e){
            LogIdoctus.e("ERROR","No se ha encontrado el layout padre",e);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Read again here; the value only changes while FROM is still empty.
        updateFROM();

        if (!TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName()).equals("")) {
            String traza= TrazasDiccionario.getTrazaFromClassName(this.getClass().getSimpleName())+"/Mostrada";
            this.sendTrazaScreen(FROM+traza, this.variables);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any overlay that is showing when the fragment pauses. When none is shown,
        // alertDialog is null and the exception is swallowed.
        try{
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog=null;
        }catch(Exception e){}

    }


    // Toolbar
    protected void setTitleToolbar(String title){
        // The host must be an IdoctusActivity; this call reaches its protected method because both
        // classes are in the same package.
        IdoctusActivity activity = (IdoctusActivity) getActivity();
        activity.setTitleToolbar(title);
    }

    protected void setTitleToolbarHome(String title){
        IdoctusActivity activity = (IdoctusActivity) getActivity();
        activity.setTitleToolbarHome(title);
    }

    protected void setToolbarColor(int color){
        IdoctusActivity activity = (IdoctusActivity) getActivity();
        activity.setToolbarColor(color);
    }


    // Metodos de ayuda
    protected void getBanners(View layoutbanner, String zoneName, HashMap<String,String> map){

        // Uses the same parameter order as the activity version, and a null map becomes an empty
        // one.
        Object[] objeto = new Object[]{layoutbanner, zoneName,map==null?new HashMap<String,String>():map};
        try {
            if (Utils.isOnline(getActivity())) {
                RetrieveBannersPicassoTask rbt = new RetrieveBannersPicassoTask(getActivity());
                rbt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objeto);
            }
        }catch(Exception e){ LogIdoctus.w(TAG,"Error al buscar banners!");}
    }

    protected void getBanners(View layoutbanner, String zoneName){

        Object[] objeto = new Object[]{layoutbanner, zoneName,new HashMap<String,String>()};
        try {
            // Starts the task without a connectivity check, unlike the overload above.
            RetrieveBannersPicassoTask rbt = new RetrieveBannersPicassoTask(getActivity());
            rbt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objeto);
        }catch(Exception e){ LogIdoctus.w(TAG,"Error al buscar banners!");}
    }


    //Metodos de analytics
    protected void sendTrazaScreen(String traza, JSONObject variables){
        // There is no catch here, unlike the activity version, so analytics errors propagate into
        // onCreate or onResume.
        this.analytics.sendTrazaScreen(traza,variables);
    }

    public void sendTrazaEvent(String traza, JSONObject variables){
        this.analytics.sendTrazaEvent(traza,variables);
    }




    // Modales
    protected void showAlertDialog(String title, String msg){
        // An existing overlay is reused whatever layout it was inflated from; only when it is null
        // is a new one inflated.
        if(alertDialog==null) {
            alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_bottom, null);
        }
        TextView txt= (TextView) alertDialog.findViewById(R.id.alert_dialog_text);
        TextView txttitle= (TextView) alertDialog.findViewById(R.id.alert_dialog_title);
        // An empty title hides both the title view and the separator.
        if(!TextUtils.isEmpty(title)) {
            txttitle.setText(title);
        }else{
            txttitle.setVisibility(View.GONE);
            alertDialog.findViewById(R.id.separador).setVisibility(View.GONE);
        }
        // An empty message leaves the text view's current content; a non-empty one is parsed as
        // HTML.
        if(!TextUtils.isEmpty(msg)){
            txt.setText(Html.fromHtml(msg));
        }
        // Tapping anywhere on the overlay dismisses it.
        alertDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog=null;
            }
        });

        // Adding a view that already has a parent throws, so the overlay is added only when it is
        // detached.
        if(alertDialog.getParent()==null) {
            layPadre.addView(alertDialog);
        }

        // The top padding pushes the content a third of the way down the container: a 1200 px
        // container gives 400 px. Before the first layout the height is 0, so no extra padding is
        // added.
        int height = layPadre.getHeight();
        alertDialog.setPadding(alertDialog.getPaddingLeft(),height/3,alertDialog.getPaddingRight(),alertDialog.getPaddingBottom());

    }

    /**
     * Mandatory database update overlay. It wires only the OK button and sets no tap-to-dismiss
     * listener of its own.
     */
    protected void showBBDObligatoriaDialog(final boolean descargadaBBDD, final String wsVersionDb, final String uriDB)
    {
        if(alertDialog==null) {
            alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_update_bd_bottom, null);
        }

        Button btnPositive = (Button) alertDialog.findViewById(R.id.btn_ok);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Lanzar actividad para la descarga

                if(descargadaBBDD) {
                    // Already downloaded: close the overlay and pass the version and URI to
                    // UnPackActivity under the keys "wsversionDB" and "uridb".
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                    Intent intent = new Intent((getActivity()), UnPackActivity.class);
                    intent.putExtra("wsversionDB", wsVersionDb);
                    intent.putExtra("uridb", uriDB);
                    startActivity(intent);

                }else{
                    // Not downloaded: when online, the stored database version is cleared and
                    // VersionActivity replaces this activity. When offline, the activity simply
                    // finishes with the overlay still attached.
                    if(Utils.isOnline(getActivity())) {

                        alertDialog.removeAllViews();
                        layPadre.removeView(alertDialog);
                        alertDialog = null;

                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("versionPrefs",Context.MODE_PRIVATE).edit();

                        editor.putString( "savedVersionDb", "");
                        // commit writes synchronously, so the empty value is stored before
                        // VersionActivity starts.
                        editor.commit();

                        startActivity(new Intent(getActivity(), VersionActivity.class));
                        getActivity().finish();
                    }else{
                        getActivity().finish();
                    }

                }
            }
        });

        if(alertDialog.getParent()==null) {
            layPadre.addView(alertDialog);
        }

        int height = layPadre.getHeight();
        alertDialog.setPadding(alertDialog.getPaddingLeft(),height/3,alertDialog.getPaddingRight(),alertDialog.getPaddingBottom());
    }

    /**
     * Optional update overlay: OK sends a trace and closes before acting, Cancel sends a trace and
     * closes, and a tap elsewhere on the overlay closes it without a trace.
     */
    protected void showBBDOpcionalDialog(final boolean descargadaBBDD, final String wsVersionDb, final String uriDB){
        if(alertDialog==null) {
            alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_update_opcional_bd_bottom, null);
        }

        Button btnPositive = (Button) alertDialog.findViewById(R.id.btn_ok);
        Button btnNegative = (Button) alertDialog.findViewById(R.id.btn_cancel);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                IdoctusFragment.this.sendTrazaEvent("/Actualizacion/Popup/Aceptar",null);

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;

                // Downloaded goes to UnPackActivity. Otherwise, when online, VersionActivity
                // replaces this activity. When offline and not downloaded, the overlay only
                // closes.
                if(descargadaBBDD) {

                    //Lanzar actividad para la descarga e instalacion de la nueva BBDD
                    Intent intent = new Intent((getActivity()), UnPackActivity.class);
                    intent.putExtra("wsversionDB", wsVersionDb);
                    intent.putExtra("uridb", uriDB);
                    startActivity(intent);

                }else if(Utils.isOnline(getActivity())){
                   //Lanzar actividad Version Activity
                   startActivity(new Intent((getActivity()), VersionActivity.class));
                   getActivity().finish();
                }


            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                IdoctusFragment.this.sendTrazaEvent("/Actualizacion/Popup/Cancelar",null);

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog=null;
            }
        });

        alertDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog=null;
            }
        });

        if(alertDialog.getParent()==null) {
            layPadre.addView(alertDialog);
        }

        int height = layPadre.getHeight();
        alertDialog.setPadding(alertDialog.getPaddingLeft(),height/3,alertDialog.getPaddingRight(),alertDialog.getPaddingBottom());

    }

    protected void hideSoftKeyboard(Activity act){
        try {
            InputMethodManager inputManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e){}
    }

    public void urlInternaNewType(IdoctusCallback callback, String url, Bundle bundle){

        String resultado = url.substring(url.lastIndexOf("/")+1); //idoctus://herramientas/1
        try {
            Integer objectId = Integer.valueOf(resultado);
            // Only reached when the segment parsed, so url is shortened only in the numeric case.
            url = url.substring(0,url.lastIndexOf("/"));
            if(url.equals("idoctus://herramientas")){
                bundle.putInt("id",objectId);
                navigation.goHerramientaActivity(objectId);
            }else if(url.equals("idoctus://patologias/detalle")){
                // Patologia ids are stored as long and tool ids as int; any other base is passed
                // on with the shortened url and no id.
                bundle.putLong("id",objectId);
                callback.loadAccion(url, bundle);
            }else if(url.equals("idoctus://patologias")){
                bundle.putLong("id",objectId);
                callback.loadAccion(url, bundle);
            }
            else{
                callback.loadAccion(url, bundle);

            }
        } catch (NumberFormatException e) {
            // La url no termina en un id numerico
            if(url.equals("idoctus://manejo_vih")){
                bundle.putLong("id",1);
                callback.loadAccion("idoctus://patologias/detalle", bundle);
            }else{
                callback.loadAccion(url, bundle);
            }
        }
    }

}
