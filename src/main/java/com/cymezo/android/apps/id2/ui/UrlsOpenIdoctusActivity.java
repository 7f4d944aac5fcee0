/*
 * Routes each URL this activity receives to a screen. onCreate and onNewIntent read the intent
 * data and rewrite an "idp" scheme to "idoctus". Links with that scheme go to manageUrlInterna and
 * all others go to manageUrlExterna. Internal links are matched first by prefix or exact text,
 * then by an "action=" query, and otherwise by a trailing numeric id in urlInternaNewType.
 * External links are parsed by path segments after a check on irc. Most branches load a fragment
 * into the container layout, or start another activity and finish, or fall back to
 * openIdoctusWebview. onBackPressed decides from the fragment list whether to close the activity.
 */
package com.cymezo.android.apps.id2.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.biblioteca.BibliotecaListFragment;
import com.cymezo.android.apps.id2.ui.dosisped.PediatricDosisActivity;
import com.cymezo.android.apps.id2.ui.multimedia.MediaDetailFragment;
import com.cymezo.android.apps.id2.ui.multimedia.aaos.AaosFragment;
import com.cymezo.android.apps.id2.ui.patologias.PatologiaFichaFragment;
import com.cymezo.android.apps.id2.ui.reto.RetoFragment;
import com.cymezo.android.apps.idoctus.acne.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.acne.views.documentacion.DocOnlineFragment;
import com.cymezo.android.apps.idoctus.gtam.GtamPreferences;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.ui.IdoctusPdfFragment;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.indice.IndiceNavegacionDataSource;
import com.cymezo.core.idoctus.model.entities.indice.NavigationIndex;
import com.cymezo.core.idoctus.tools.CoreApp;
import com.cymezo.core.idoctus.tools.OnBackPressedListener;
import com.cymezo.core.idoctus.views.docalerts.DocalertDetailFragment;
import com.cymezo.core.idoctus.views.indice.PaMedListFragment;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;

import java.util.List;

//Actividad comun para abrir todas las URLs de la aplicacion
//Se encarga de abrir en webview embebido, vistas o como ficha
//Ademas de recibir referrers, abre los contenidos correspondientes, asi como validar la suscripcion de la aplicacion
public class UrlsOpenIdoctusActivity extends IdoctusCallbackHelper {
    protected static final String TAG = "UrlsOpenIdoctusActivity";

    /**
     * Values of the action= parameter in internal links. manageUrlInterna compares the text
     * between "action=" and the first "&" against these.
     */
    public static String ACTION_OPEN_URL = "openUrl";
    public static String ACTION_PLAY_VIDEO = "playVideo";
    public static String ACTION_VIEW_CONTENT = "viewContent";

    /**
     * Values of the contentType= parameter read by the viewContent branch. Each one selects a
     * target screen, and a value matching none of them opens the home activity.
     */
    public static String CONTENT_TYPE_PA = "pa";
    public static String CONTENT_TYPE_MD = "medicamento";
    public static String CONTENT_TYPE_MD_CODIGO_NACIONAL = "id_md_unico";
    public static String CONTENT_TYPE_PATOLOGIA = "patologia";
    public static String CONTENT_TYPE_DOCALERT = "docalert";
    public static String CONTENT_TYPE_RETO = "poll";
    public static String CONTENT_TYPE_MULTIMEDIA = "multimedia";
    public static String CONTENT_TYPE_AAOS = "aaos";
    public static String CONTENT_TYPE_AAOS_INDEX = "aaosIndex";
    public static String CONTENT_TYPE_COMBINACIONES = "asociacion";
    public static String CONTENT_TYPE_GRUPO_TERAPEUTICO = "gt";
    public static String CONTENT_TYPE_HERRAMIENTA = "herramienta";
    public static String CONTENT_TYPE_NAV_INDEX = "indiceNavegacion";

    /**
     * Title handed to every web or PDF fragment. It is set only in onCreate, so an activity reused
     * through onNewIntent keeps the first intent's title.
     */
    private String title="";

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);


        setContentView(R.layout.activity_container);

        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_0000_app_name));

        // A missing extra and an empty extra both fall back to the generic string. The null check
        // must come first, because isEmpty() on null would throw.
        title = getIntent().getStringExtra("title");
        if (title==null)
            title = getResources().getString(R.string.ID_0000_mas_informacion);
        if (title.isEmpty())
            title = getResources().getString(R.string.ID_0000_mas_informacion);

        // Stored in the inherited field so that urlInternaNewType and the home menu item can route
        // back into the same module later. A null value leaves the default style.
        modulo = getIntent().getStringExtra("modulo");
        if (modulo != null)
            setModuleStyle(modulo, true);


        String urlDefinitiva = null;
        // getData() and getScheme() are dereferenced without checks, so the activity must be
        // started with a data URI that has a scheme.
        Uri uri = getIntent().getData();
        String scheme = uri.getScheme().toLowerCase();

        urlDefinitiva = uri.toString();
        if(scheme.equals("idp")){
            urlDefinitiva = "idoctus" + urlDefinitiva.substring(scheme.length());
            scheme = "idoctus";
        }

        if(scheme.equals("idoctus"))//url interna
            manageUrlInterna(urlDefinitiva);
        else //url externa
            manageUrlExterna(getIntent());

        // Only the exact value "land" forces landscape, and any other value leaves the orientation
        // unchanged. This runs after routing, so it is also reached when a branch has already
        // called finish().
        String orientacion = getIntent().getStringExtra("orientation");
        if (orientacion != null && orientacion.equals("land"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        LogIdoctus.d(TAG, "Abriendo url: "+urlDefinitiva);
    }

    /**
     * Gestiona una nueva URL en caso de que la actividad este abierta, en lugar de abrir un nuevo webview
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent){
        // Repeats onCreate's scheme handling for the new intent. It never calls setIntent, so
        // getIntent() and the title, modulo and orientation values still come from the first
        // intent.
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        String schema = uri.getScheme().toLowerCase();
        String urlInterna = uri.toString();
        if (schema.equals("idp")){
            urlInterna = "idoctus" + urlInterna.substring(schema.length());
            schema = "idoctus";
        }
        if (schema.equals("idoctus"))
            manageUrlInterna(urlInterna);
        else
            manageUrlExterna(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from activities this screen
        // launched.
        InterstitialActivity.notifyActivityOnPause();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Gestiona una URL abierta desde dentro de la aplicacion
     * @param url
     */
    private void manageUrlInterna(String url){
        Bundle bundle;
        //Si tiene http, abre el webview embebido
        if (url.startsWith("http")){
            openIdoctusWebview(url);
            return;
        }
        if (url.startsWith("idoctus://biblioteca/medicamento")){
            String[] vectorUrl = url.split("/");
            String campanaId = "";
            if (vectorUrl.length >= 5){
                campanaId = vectorUrl[4];
            }
            Bundle datosFragmento = new Bundle();
            datosFragmento.putString("campanaId", campanaId);
            Fragment fragment = new BibliotecaListFragment();
            fragment.setArguments(datosFragmento);
            loadFragment(fragment);
            return;
        }
        // Index 4 holds the navigation-index id here, as above. This branch sits outside the try
        // below, so a non-numeric id throws out of the method. With fewer than five segments it
        // returns without loading anything or finishing.
        if (url.startsWith("idoctus://gtam/indice_navegacion")){
            String[] vectorUrl = url.split("/");
            if (vectorUrl.length >= 5){
                String indiceNavegacionId = vectorUrl[4];
                ContextoVisorTemas contextoVisor = GtamPreferences.getContextoVisor();
                NavigatorVisorTemas navigator = new NavigatorVisorTemas(this);
                navigator.setContextoDB(contextoVisor);
                navigator.showListaContenidosPorIndiceNavegacion(Long.parseLong(indiceNavegacionId));
                // The viewer is launched from this activity and then finish() closes this one, so
                // going back skips it.
                finish();
            }
            return;
        }
        //iDoctus://covid -> Reabre el modulo covid si es preciso
        if(url.equals("idoctus://covid/home")){
            navigation.goModuloCovidActivity();
            finish();
            return;
        }
        //iDoctus://vacunas -> Reabre el modulo vacunas si es preciso
        if(url.equals("iDoctus://vacunas/home")){
            Intent vacunasIntent = new Intent(Intent.ACTION_VIEW);
            vacunasIntent.setData(Uri.parse("iDoctus://vacunas/home"));
            startActivity(vacunasIntent);
            finish();
            return;
        }
        // Both profile links are compared after lower-casing, so any capitalisation matches.
        // Neither branch finishes, so this activity stays under the profile screen.
        if(url.toLowerCase().equals("idoctus://perfil/editarespecialidadprincipal")){
            navigation.goPerfil(this, "editarEspecialidadPrincipal");
            return;
        }
        if(url.toLowerCase().equals("idoctus://perfil")){
            navigation.goPerfil(this, null);
            return;
        }
        if(!url.contains("action=")){
            urlInternaNewType(url);
            return;
        }

        String action = null;
        String remainingUrl;
        try{
            int init = url.indexOf("action=");
            int end = url.indexOf("&");
            action = url.substring(init+7, end);
            if(action.equals(ACTION_PLAY_VIDEO)){
                init = url.indexOf("url=");
                remainingUrl = url.substring(init+4);
                Intent vacunasIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(remainingUrl));
                startActivity(vacunasIntent);
                finish();
            }else if(action.equals(ACTION_OPEN_URL) || action.equals(ACTION_OPEN_URL.toLowerCase())){
                boolean embedded = true;
                // "target=out" is searched in the whole string, including the part after "url=".
                // When present, the link goes to an external app and this activity finishes;
                // otherwise it opens in the embedded viewer.
                if(url.indexOf("target=out") != -1)
                    embedded = false;

                init = url.indexOf("url=");
                remainingUrl = url.substring(init+4);
                if(embedded)
                    openIdoctusWebview(remainingUrl);
                else{
                    Intent vacunasIntent = new Intent(Intent.ACTION_VIEW);
                    vacunasIntent.setData(Uri.parse(remainingUrl));
                    startActivity(vacunasIntent);
                    finish();
                }
            }else if(action.equals(ACTION_VIEW_CONTENT)){
                // contentType ends at the first "&" after it, so another parameter must follow it.
                // For "...action=viewContent&contentType=pa&contentId=25" this gives "pa", and
                // contentId is everything after the 10-character key: "25".
                init = url.indexOf("contentType=");
                end = url.indexOf("&", init);

                String contentType = url.substring(init+12, end);
                init = url.indexOf("contentId=");
                if (init == -1)
                    init = url.indexOf("contentld=");

                String contentId = url.substring(init+10);

                // The numeric content types parse contentId with Integer.valueOf. A non-numeric id
                // throws NumberFormatException, which the catch below handles by closing the
                // activity.
                if(contentType.equals(CONTENT_TYPE_PA)){ //url de PA
                    navigation.goFichaPA(this, Integer.valueOf(contentId));
                }else if(contentType.equals(CONTENT_TYPE_COMBINACIONES)){ //url de combinaciones de PA
                    navigation.goFichaCombiPA(this, Integer.valueOf(contentId));
                }else if(contentType.equals(CONTENT_TYPE_MD)){ //url de MD
                    navigation.goFichaMed(this, Integer.valueOf(contentId));
                }else if (contentType.equals(CONTENT_TYPE_MD_CODIGO_NACIONAL)){
                    navigation.goFichaMedByEspecod(this, Integer.valueOf(contentId));
                } else if(contentType.equals(CONTENT_TYPE_PATOLOGIA)) { //url de patologia
                    bundle = new Bundle();
                    // Stored with putLong, unlike the int "id" used by the docalert, multimedia
                    // and AAOS fragments.
                    bundle.putLong("id", Integer.valueOf(contentId).intValue());
                    bundle.putString("titulo", "Patologia");
                    Fragment fragment = new PatologiaFichaFragment();
                    fragment.setArguments(bundle);
                    loadFragment(fragment);
                }else if(contentType.equals(CONTENT_TYPE_GRUPO_TERAPEUTICO)){ //url de grupos terapeuticos
                    // contentId is the whole URL tail and may carry extra parameters. Without
                    // "tipoListado=" or "filtroLab=" it is used whole as the ATC code.
                    if (!contentId.contains("tipoListado=") && !contentId.contains("filtroLab=")){
                        IndiceNavegacionDataSource indiceDS = new IndiceNavegacionDataSource(this);
                        indiceDS.open();
                        NavigationIndex objIndice = indiceDS.getNavigationIndexByATC(contentId);
                        indiceDS.close();

                        // getTipo() is read with no null check on the returned object. A null type
                        // counts as not found, and this opens the home activity without finishing.
                        if (objIndice.getTipo() != null) { // si lo ha encontrado
                            bundle = new Bundle();
                            bundle.putString("tipo", objIndice.getTipo());
                            bundle.putString("nivel", objIndice.getNivel());
                            bundle.putString("parent", objIndice.getParent_id());
                            bundle.putString("id", objIndice.getId());
                            bundle.putString("title", objIndice.getName());

                            Fragment fragment = new PaMedListFragment();
                            fragment.setArguments(bundle);
                            loadFragment(fragment);
                        } else { //si no lo ha encontrado -> lo manda a la home
                            navigation.goHomeActivity();
                        }

                    } else {
                        // For example, "A02&tipoListado=2&filtroLab=5" gives ATC "A02",
                        // tipoListado "2" and filtroLab "5". Absent parameters stay as empty
                        // strings, and unrecognised pieces are ignored.
                        String[] vectorIdConFiltros = contentId.split("&");
                        LogIdoctus.d(TAG, vectorIdConFiltros[0]);
                        String idATC = vectorIdConFiltros[0];
                        String filtroLab = "";
                        String tipoListado = "";
                        for (int i=1; i<vectorIdConFiltros.length; i++){
                            String cadena = vectorIdConFiltros[i];
                            if(cadena.contains("tipoListado=")){
                                tipoListado = cadena.substring(cadena.indexOf("=")+1);
                            } else if (cadena.contains("filtroLab=")){
                                filtroLab = cadena.substring(cadena.indexOf("=")+1);
                            }
                        }

                        IndiceNavegacionDataSource indiceDS = new IndiceNavegacionDataSource(this);
                        indiceDS.open();
                        NavigationIndex objIndice2 = indiceDS.getNavigationIndexByATC(idATC);
                        indiceDS.close();

                        if (objIndice2.getTipo() != null){  //si lo ha encontrado
                            bundle = new Bundle();
                            bundle.putString("tipo", objIndice2.getTipo());
                            bundle.putString("nivel", objIndice2.getNivel());
                            bundle.putString("parent", objIndice2.getParent_id());
                            bundle.putString("id", objIndice2.getId());
                            bundle.putString("title", objIndice2.getName());
                            // Only this branch passes the list type and lab filter. The other
                            // index branches omit both keys.
                            bundle.putString("tipo_lista", tipoListado);
                            bundle.putString("filtro_lab", filtroLab);

                            Fragment fragment = new PaMedListFragment();
                            fragment.setArguments(bundle);
                            loadFragment(fragment);
                        } else {    //si no lo ha encontrado -> lo manda a la home
                            navigation.goHomeActivity();
                        }
                    }
                }else if(contentType.equals(CONTENT_TYPE_NAV_INDEX)){ //url de indiceNavegacion
                    // Same lookup and not-found rule as the therapeutic-group branch, but keyed by
                    // index id, using the whole contentId.
                    IndiceNavegacionDataSource indiceDS = new IndiceNavegacionDataSource(this);
                    indiceDS.open();
                    NavigationIndex objIndice = indiceDS.getNavigationIndexById(contentId);
                    indiceDS.close();

                    if (objIndice.getTipo() != null) { // si lo ha encontrado
                        bundle = new Bundle();
                        bundle.putString("tipo", objIndice.getTipo());
                        bundle.putString("nivel", objIndice.getNivel());
                        bundle.putString("parent", objIndice.getParent_id());
                        bundle.putString("id", objIndice.getId());
                        bundle.putString("title", objIndice.getName());

                        Fragment fragment = new PaMedListFragment();
                        fragment.setArguments(bundle);
                        loadFragment(fragment);
                    } else { //si no lo ha encontrado -> lo manda a la home
                        navigation.goHomeActivity();
                    }
                }else if(contentType.equals(CONTENT_TYPE_DOCALERT)){ // url de docalert
                    bundle = new Bundle();
                    bundle.putInt("id", Integer.valueOf(contentId));
                    Fragment fragment = new DocalertDetailFragment();
                    fragment.setArguments(bundle);
                    loadFragment(fragment);
                }else if(contentType.equals(CONTENT_TYPE_RETO)){
                    bundle = new Bundle();
                    bundle.putInt("retoID", Integer.valueOf(contentId));
                    Fragment fragment = new RetoFragment();
                    fragment.setArguments(bundle);
                    loadFragment(fragment);
                }else if(contentType.equals(CONTENT_TYPE_MULTIMEDIA)){
                    bundle = new Bundle();
                    bundle.putInt("id", Integer.valueOf(contentId));
                    Fragment fragment = new MediaDetailFragment();
                    fragment.setArguments(bundle);
                    loadFragment(fragment);
                }else if(contentType.equals(CONTENT_TYPE_AAOS)){
                    // AAOS items open the same detail fragment as multimedia, with the same "id"
                    // key.
                    bundle = new Bundle();
                    bundle.putInt("id", Integer.valueOf(contentId));
                    Fragment fragment = new MediaDetailFragment();
                    fragment.setArguments(bundle);
                    loadFragment(fragment);
                }else if(contentType.equals(CONTENT_TYPE_AAOS_INDEX)){
                    // The index screen takes no arguments, so contentId is ignored.
                    Fragment fragment = new AaosFragment();
                    loadFragment(fragment);
                }else if(contentType.equals(CONTENT_TYPE_HERRAMIENTA)){
                    // Tools open only when the "herramientas" code-protected area reports 1. Any
                    // other value shows an alert and leaves this activity open. The pediatric dose
                    // id goes to its own screen with argument 0.
                    if(SettingsConstants.getAccesoZonaCodigo(this, "herramientas")== 1){
                        int herramientaId = Integer.valueOf(contentId);
                        if (herramientaId == PediatricDosisActivity.ID_PED_DOSIS){
                            navigation.goPediatricDosis(0);
                            finish();
                        }else {
                            navigation.goHerramientaActivity(herramientaId);
                            finish();
                        }
                    }else{
                        Utils.alerta(R.string.ID_4500_necesita_codigo,this);
                    }
                }else {
                    // An unknown content type or action opens the home activity but does not
                    // finish this one.
                    navigation.goHomeActivity();
                }
            }else{
                navigation.goHomeActivity();
            }
        } catch (Exception e) {
            // Any failure inside the try is logged: a missing delimiter, a non-numeric id, a
            // lookup or a startActivity error. The application's go-to-url flag is then cleared
            // and the activity closes.
            LogIdoctus.e("openAppLink", "Error en openAppLink", e);
            ((CoreApp) this.getApplication()).setGoToUrl(false);
            finish();
        }
    }

    private void urlInternaNewType(String url){
        Bundle data; String action = null; String newUrl;
        int id=-1;

        String sId = url.substring(url.lastIndexOf("/") + 1);
        try {
            id = Integer.valueOf(sId);
            data = new Bundle();
            data.putInt("id", id);
            action =  url.substring(0, url.lastIndexOf("/"));
            action = action.replace("iDoctus://", "idoctus://");

            // Every branch in the try returns, so the code after the catch runs only when
            // NumberFormatException is thrown.
            if(action.equals("idoctus://asociaciones")){
                navigation.goFichaCombiPA(this, id);
                return;
            }
            else if(action.equals("idoctus://herramientas")){
                // When a module is set it is passed along with the tool id. Both paths finish this
                // activity.
                if (modulo != null) {
                    navigation.goHerramientaActivityFromModulo(id, modulo);
                    finish();
                }else{
                    navigation.goHerramientaActivity(id);
                    finish();
                }
                return;
            }
            else if (action.equals("idoctus://patologias/detalle")){
                // The same key is overwritten with a long, so this screen receives "id" as a long
                // rather than the int put above.
                data.putLong("id", id);
                loadAccion(action, data);
                return;
            }
            else if(action.toLowerCase().startsWith("idoctus://documentos/")){
                openDocumentLink(url);
                return;
            }
            else {
                // The action is compared with a string resource. For that screen, "retoID" is
                // added alongside "id".
                if (action.equals(getString(R.string.accion_retos))) data.putInt("retoID", id);
                loadAccion(action, data);
                return;
            }
        } catch (NumberFormatException e) {
            //Si el ultimo segmento no es un id se usa la url completa; si fallo despues, la accion ya extraida
            // (in the lower-case spelling the screens' actions are matched in, as for ids above)
            newUrl = (action != null ? action : url).replace("iDoctus://", "idoctus://");
        }

        // This id-less link is sent to the pathology detail screen with a fixed long id of 1.
        // Every other non-numeric link goes to loadAccion without data.
        if(newUrl.equals("idoctus://manejo_vih")){
            data = new Bundle();
            data.putLong("id", 1);
            loadAccion("idoctus://patologias/detalle", data);
        }
        else {
            loadAccion(newUrl, null, true, false);
        }
    }

    /**
     * Abre un enlace de acceso directo a un documento (tipo "idoctus://documentos/{tipo}/{idSource}")
     * en el fragmento de documentacion online
     * @param url
     */
    private void openDocumentLink(String url) {
        int begin = 21;
        int end = url.lastIndexOf("/");
        String tipoDoc = url.substring(begin, end);

        String remainingUrl = url.substring(end+1);
        Integer idSource = Integer.valueOf(remainingUrl);
        Bundle data = DocumentacionDataSource.createBundleForDocument(idSource,tipoDoc,this); //Crea la informacion del documento
        // When no bundle is built, nothing is loaded and the activity stays open.
        if (data!=null) {
            Fragment fragment = new DocOnlineFragment();
            fragment.setArguments(data);
            loadFragment(fragment);
        }
    }

    /**
     * Sets the application's go-to-url flag before any parsing. The error path below clears it
     * again.
     */
    private void manageUrlExterna(Intent intent){
        ((CoreApp)this.getApplication()).setGoToUrl(true);
        // Links are handled only while irc.isExpired(false) returns false. Otherwise the login
        // screen opens and this activity finishes.
        if(!irc.isExpired(false)){ //si el tiempo es correcto
            try {
                Uri uri = intent.getData();
                String urlExterna = uri.toString();

                // Segment 0 is skipped, and segment 1 is the type. For example, path "/x/pa/42"
                // gives ["x", "pa", "42"], which means type "pa" and id 42.
                List<String> paths = uri.getPathSegments();
                if (paths.size() > 1) { //si es una url compleja
                    Bundle bundle;
                    String tipo = paths.get(1).toLowerCase();
                    if (tipo.equals("alertas")) {
                        // For alerts, segment 2 is the subtype and segment 3 the id. Missing
                        // segments throw an index error, which the catch below handles.
                        tipo = paths.get(2).toLowerCase();
                        if (tipo.equals("cientificas")) {
                            int id = Integer.valueOf(paths.get(3));
                            bundle = new Bundle();
                            bundle.putInt("id", id);
                            Fragment fragment = new DocalertDetailFragment();
                            fragment.setArguments(bundle);
                            loadFragment(fragment);
                        }else{
                            // Alerts that are not scientific open the full link string in the
                            // embedded viewer.
                            openIdoctusWebview(intent.getDataString());
                        }
                    }else if(tipo.equals("multimedia")){
                        int id = Integer.valueOf(paths.get(2));
                        bundle = new Bundle();
                        bundle.putInt("id", id);
                        Fragment fragment = new MediaDetailFragment();
                        fragment.setArguments(bundle);
                        loadFragment(fragment);
                    } else if (tipo.equals("reto")) {
                        int id = Integer.valueOf(paths.get(2));
                        bundle = new Bundle();
                        bundle.putInt("retoID", id);
                        Fragment fragment = new RetoFragment();
                        fragment.setArguments(bundle);
                        loadFragment(fragment);

                    } else if(tipo.equals("pa")){
                        int idPA = Integer.valueOf(paths.get(2));
                        navigation.goFichaPA(this, Integer.valueOf(idPA));
                    }else if(tipo.equals("md")){
                        int idMD = Integer.valueOf(paths.get(2));
                        navigation.goFichaMed(this, Integer.valueOf(idMD));
                    }  else if(tipo.equals("patologia")) {
                        int id = Integer.valueOf(paths.get(2));
                        bundle = new Bundle();
                        bundle.putLong("id", Integer.valueOf(id).intValue());
                        bundle.putString("titulo", "Patologia");
                        Fragment fragment = new PatologiaFichaFragment();
                        fragment.setArguments(bundle);
                        loadFragment(fragment);
                    } else if (tipo.equals("herramienta")) {
                        // Same access-code rule and pediatric-dose split as the internal tool
                        // links.
                        if(SettingsConstants.getAccesoZonaCodigo(this, "herramientas")== 1){
                            int herramientaId = Integer.valueOf(paths.get(2));
                            if (herramientaId == PediatricDosisActivity.ID_PED_DOSIS){
                                navigation.goPediatricDosis(0);
                                finish();
                            }else {
                                navigation.goHerramientaActivity(herramientaId);
                                finish();
                            }
                        }else{
                            Utils.alerta(R.string.ID_4500_necesita_codigo,this);
                        }
                    }
                    else{
                        // Unrecognised types, and paths with at most one segment (below), open the
                        // whole link through openUrlExterna.
                        openUrlExterna(urlExterna);
                    }
                }
                else{
                    String urlExternaKK = intent.getDataString();
                    openUrlExterna(urlExternaKK);
                }

            } catch(Exception e){
                // Logs the error, clears the go-to-url flag and closes the activity, as
                // manageUrlInterna does.
                LogIdoctus.e(TAG, "Error en url", e);
                ((CoreApp)this.getApplication()).setGoToUrl(false);
                finish();
            }
        }
        else
        {
            navigation.goLoginActivity(true);
            finish();
        }
    }

    /**
     * Se abre una URL externa: puede ser embebida, o en dispositivo
     */
    private void openUrlExterna(String url){
        // Any URL containing this host opens the store URI from VersionManager, not the URL
        // itself. If no app can handle it, startActivity throws before finish() and the link opens
        // embedded instead.
        if(url.contains("play.google.com")){
            try {
                openIdoctusMarket();
            } catch (ActivityNotFoundException ex) {
                openIdoctusWebview(url);
            }
        }else{
            openIdoctusWebview(url);
        }
    }

    /**
     * Abre la web en el webview embebido en fragmento destacado
     */
    private void openIdoctusWebview(String url) {
        Bundle bundle;
        if (url.endsWith(".pdf") || url.contains(".pdf")){//Los enlaces a pdf se abren en el visor de pdf
            bundle = new Bundle();
            bundle.putString("link", url);
            bundle.putString("title", title);
            Fragment fragment = new IdoctusPdfFragment();
            fragment.setArguments(bundle);
            loadFragment(fragment);
        }else{
            bundle = new Bundle();
            bundle.putString("link", url);
            bundle.putString("title", title);
            Fragment fragment = new IdoctusWebviewFragment();
            fragment.setArguments(bundle);
            loadFragment(fragment);
        }

    }

    /**
     * Abre iDoctus en Google Play
     */
    private void openIdoctusMarket() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse(VersionManager.getMarketUri()));
        this.startActivity(goToMarket);
        finish();
    }

    /*******************
     *  Gestion menu   *
     ******************/
    @Override
    public void onBackPressed(){
        // A single fragment, a null entry, or a visible fragment at index 0 closes the activity.
        // Otherwise the first visible fragment gets the press: it consumes it by returning true,
        // or else the default back handling runs.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null){
            if (list.size() == 1) {
                finish();
                getSupportFragmentManager().popBackStack();
                return;
            }
            // If no fragment is visible, the loop ends without action and the press does nothing.
            for (int i = 0; i < list.size(); i++) {
                Fragment fragment = list.get(i);
                if (fragment == null){ //que se cierre la actividad
                    finish();
                    getSupportFragmentManager().popBackStack();
                    return;
                }

                if (fragment.isVisible() && i == 0) { //que se cierre la actividad
                    finish();
                    getSupportFragmentManager().popBackStack();
                    return;
                }
                if (fragment.isVisible()) {
                    if (fragment instanceof OnBackPressedListener) {
                        if (((OnBackPressedListener) fragment).onBackPressed())
                            return;
                        super.onBackPressed();
                        return;
                    }else {
                        super.onBackPressed();
                        return;
                    }
                }
            }
        }
        else{
            finish();
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves exactly like back after hiding the keyboard. The home item opens the module
        // home for "acne" or "modulo_vacunas", and the main home when there is no module. Any
        // other module value does nothing but still consumes the click.
        switch(item.getItemId()){
            case android.R.id.home:
                hideSoftKeyboard(this);
                onBackPressed();
                return true;
            case R.id.menu_home:
                hideSoftKeyboard(this);
                if (modulo != null){
                    if(modulo.equals("acne") )
                        navigation.goModuloAcneActivity();
                    else if(modulo.equals("modulo_vacunas") )
                        navigation.goModuloVacunasActivity();
                }else {
                    navigation.goHomeActivity();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
