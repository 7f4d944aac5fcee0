/*
 * Turns navigation requests into Android intents. Most targets use an implicit intent whose action
 * is the running package name, a dot, and an action suffix, so each app that ships this class
 * reaches its own screens; a few flows instead build fragments and hand them to an
 * IdoctusCallback. The package name is read from the Context once, in the constructor, and the
 * same Context is used for every start, preference read and database open. Almost every
 * startActivity call is wrapped so that an unresolved intent is silently dropped, sometimes with a
 * log line. URL dispatch picks a target package from the link and opens a dialer for tel
 * destinations. When that target is another app that is not installed, it opens the store listing
 * instead of dispatching.
 */
package com.cymezo.core.idoctus.common.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.ads.SendTrackingPixelTask;
import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.model.entities.ads.Banner;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;
import com.cymezo.core.idoctus.tools.IdoctusCallback;
import com.cymezo.core.idoctus.views.medicamentos.FichaCombi;
import com.cymezo.core.idoctus.views.medicamentos.FichaMed;
import com.cymezo.core.idoctus.views.medicamentos.FichaPA;
import com.cymezo.core.idoctus.views.noticias.ui.fragment.NoticiasFragment;
import com.cymezo.core.idoctus.views.perfil.PerfilUsuario;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the context and package name captured at construction, so one instance can
 * serve many navigations from the same screen.
 */
public class NavigationCore implements Navigation {

    /**
     * Only read by sendTrazaScreen, so it must be assigned, by a subclass or caller, before that
     * method runs.
     */
    protected AnalyticsTracks analytics;
    /**
     * Running package name, for example the pediatric build's package, prefixed to every action
     * suffix below; set by the constructor and read directly by most methods rather than through
     * getPackage.
     */
    private String PACKAGE;
    /**
     * Used to start activities and reach system services; the methods that cast it to Activity
     * need an Activity here.
     */
    private Context context;
    private static final String TAG = NavigationCore.class.getSimpleName();
    /**
     * Package names of the sibling apps; openIdoctusApp uses PACKAGE_IDOCTUS to find a launch
     * intent or build a store URI.
     */
    public static final String PACKAGE_IDOCTUS = "com.cymezo.android.apps.idoctus";
    public static final String PACKAGE_PEDIATRIA = "com.cymezo.android.apps.idoctus.pediatrico";
    public static final String PACKAGE_PLUS = "com.cymezo.android.apps.idoctus.plus";
    public static final String PACKAGE_SEMI = "com.taldedor.android.stwidoctus.idoctussemi";

    public static final String PACKAGE_KCVIH = "com.cymezo.android.apps.kcvih";
    /**
     * Scheme prefixes; LINK_PEDIATRICO is matched against the lower-cased URL in
     * goIdoctusUrlDispatcher to route a link to the pediatric package.
     */
    public static final String LINK_PEDIATRICO = "idp://";
    public static final String LINK_KCVIH = "kcvih://";
    public static final String LINK_SEMI = "semi://";

    /**
     * Complete in-app deep links using the lower-case scheme that navigateBanner and the
     * dispatcher recognise.
     */
    public static final String LINK_AAOS = "idoctus://aaos/inicio";
    public static final String LINK_PRUEBAS_DIAGNOSTICAS = "idoctus://pruebasLaboratorio/inicio";
    public static final String LINK_COVID = "idoctus://covid/home";
    public static final String LINK_ACNE = "idoctus://acne";
    public static final String LINK_VACUNAS = "idoctus://vacunas";
    public static final String LINK_GTAM = "idoctus://gtam";
    public static final String LINK_MANEJO_VIH = "idoctus://manejo_vih";

    /**
     * Action suffixes: the full action is PACKAGE + "." + suffix, so ACTION_START in the main app
     * becomes "com.cymezo.android.apps.idoctus.START".
     */
    public static final String ACTION_BASE = "BASE";
    public static final String ACTION_START = "START";
    public static final String ACTION_LOGIN = "LOGIN";
    public static final String ACTION_CODE_EXPIRE = "CODE_EXPIRE";

    //SEMI
    public static final String ACTION_BIENVENIDA_SEMI = "BIENVENIDA";
    /**
     * The stored value differs from the constant name, so receivers must filter on "COMPRAS" and,
     * for the welcome action, on "BIENVENIDA".
     */
    public static final String ACTION_COMPRAS_SEMI = "COMPRAS";
    public static final String ACTION_HOME_SEMI = "HOME_SEMI";

    //BEGIN IDOCTUS
    public static final String ACTION_HOME_IDOCTUS = "HOME_IDOCTUS";
    /**
     * ACTION_EPIGRAFE resolves to the "EPIGRAFE_DEFAULT" suffix, not "EPIGRAFE".
     */
    public static final String ACTION_BUSCADOR = "BUSCADOR";
    public static final String ACTION_EPIGRAFE = "EPIGRAFE_DEFAULT";
    public static final String ACTION_PRESENTACIONES = "PRESENTACIONES";
    public static final String ACTION_WEBVIEW = "VER_WEBVIEW";
    public static final String ACTION_PDF_DW_LIB = "VER_PDF_DW_LIB";
    public static final String ACTION_PDF = "VER_PDF";
    public static final String ACTION_PDF_ASSETS = "VER_PDF_ASSETS";
    public static final String ACTION_INTERACCIONES_MEDICAMENTO = "INTERACCIONES_MEDICAMENTO";
    public static final String ACTION_INTERACCIONES_NO_INFO = "INTERACCIONES_NO_INFO";
    public static final String ACTION_PEDIATRIC_DOSIS = "PEDIATRIC_DOSIS";
    public static final String ACTION_HERRAMIENTA = "HERRAMIENTA";
    public static final String ACTION_URL_DISPATCHER = "URL_DISPATCHER";
    public static final String ACTION_HERRAMIENTA_VIH = "HERRAMIENTA_VIH";
    public static final String ACTION_MODULO_VACUNAS = "MODULO_VACUNAS";
    public static final String ACTION_PATOLOGIA_VACUNAS = "MODULO_PAT_VACUNAS";
    public static final String ACTION_MODULO_COVID = "COVID";
    public static final String ACTION_MODULO_ACNE = "ACNE";
    public static final String ACTION_MODULO_GTAM = "GTAM";
    public static final String ACTION_OPEN_CLEAN = "OPEN_CLEAN";

    /**
     * Returns the package captured by the constructor; the main app's package is only a fallback
     * when the field is still null.
     */
    public String getPackage() {
        if (PACKAGE == null) {
            PACKAGE = "com.cymezo.android.apps.idoctus";
        }
        return PACKAGE;
    }

    /**
     * Captures the package name once, so later action strings match the filters declared by the
     * app that created this object.
     */
    public NavigationCore(Context context) {
        this.context = context;
        PACKAGE = context.getPackageName();
    }

    /**
     * Unlike the refresh variant, this restricts resolution to the current package, so another app
     * declaring the same action is not offered.
     */
    public void goHomeActivity() {
        try {
            // Actions are namespaced by the running package, e.g.
            // "com.cymezo.android.apps.kcvih.HOME_IDOCTUS" in that app. Each app must declare a
            // filter for every action it wants to receive.
            String p = this.PACKAGE + "." + ACTION_HOME_IDOCTUS;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * Same home action with a boolean "refresh" extra set to true, which the receiving home screen
     * can read to reload its content.
     */
    public void goHomeActivityRefresh() {
        try {
            String p = this.PACKAGE + "." + ACTION_HOME_IDOCTUS;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("refresh", true);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Opens the login screen; isLogin is forwarded under "isLogin" for the receiver to pick the
     * login or sign-up mode.
     */
    @Override
    public void goLoginActivity(boolean isLogin) {
        try {
            String p = this.PACKAGE + "." + ACTION_LOGIN;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("isLogin", isLogin);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK together with CLEAR_TASK discards every activity of the existing
     * task, so Back from login cannot return to screens left behind.
     */
    public void goLoginActivityClearStack(boolean isLogin) {
        try {
            String p = this.PACKAGE + "." + ACTION_LOGIN;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("isLogin", isLogin);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Forwards prefilled credentials and a registration flag as extras, and pins the intent to
     * this package like goHomeActivity.
     */
    @Override
    public void goLoginActivity(boolean isLogin, String userMail, String userPass, boolean isRegistro) {
        try {
            String p = this.PACKAGE + "." + ACTION_LOGIN;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.setPackage(context.getPackageName());
            intent.putExtra("isLogin", isLogin);
            intent.putExtra("usermail", userMail);
            intent.putExtra("userpass", userPass);
            intent.putExtra("isRegistro", isRegistro);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Variant that passes only the mail and a defaultAction string; isLogin is not set, so the
     * receiver sees its own default for that extra.
     */
    public void goLoginActivity(String userMail, String defaultAction) {
        try {
            String p = this.PACKAGE + "." + ACTION_LOGIN;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("usermail", userMail);
            intent.putExtra("defaultAction", defaultAction);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Goes to the start screen on top of the current task.
     */
    @Override
    public void goStartActivity() {
        try {
            String p = this.PACKAGE + "." + ACTION_START;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Same start action with the task cleared, like goLoginActivityClearStack.
     */
    public void goStartActivityClearStack() {
        try {
            String p = this.PACKAGE + "." + ACTION_START;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * screen and buscar are passed unchanged under the same keys for the search screen to read.
     */
    public void goIdoctusBuscadorActivity(String screen, int buscar) {
        try {
            String p1 = this.PACKAGE + "." + ACTION_BUSCADOR;
            Intent intent = new Intent();
            intent.setAction(p1);
            intent.putExtra("screen", screen);
            intent.putExtra("buscar", buscar);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Precondition: context must be an Activity, because after starting it casts to Activity for
     * the fade transition; a ClassCastException there is not the exception caught below.
     */
    public void goEpigrafeActivity(int id, int epigrafe, String titulo, boolean pa) {
        try {
            String p = this.PACKAGE + "." + ACTION_EPIGRAFE;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("id", id);
            intent.putExtra("epigrafe", epigrafe);
            intent.putExtra("title", titulo);
            intent.putExtra("is_pa", pa);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Same as the four-argument version plus the "modulo" extra, with the same Activity
     * precondition for the fade transition.
     */
    public void goEpigrafeActivity(int id, int epigrafe, String titulo, boolean pa, String modulo) {
        try {
            String p = this.PACKAGE + "." + ACTION_EPIGRAFE;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("id", id);
            intent.putExtra("epigrafe", epigrafe);
            intent.putExtra("title", titulo);
            intent.putExtra("is_pa", pa);
            intent.putExtra("modulo", modulo);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * The epigrafa argument travels under "tipo" and titulo under "name", unlike the epigraph
     * screen's "epigrafe" and "title" keys; also needs an Activity context.
     */
    public void goPresentacionesActivity(int id, int epigrafa, String titulo, String modulo) {
        try {
            String p = this.PACKAGE + "." + ACTION_PRESENTACIONES;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("id", id);
            intent.putExtra("tipo", epigrafa);
            intent.putExtra("name", titulo);
            intent.putExtra("modulo", modulo);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Entry point with an empty title, chained to the four-argument dispatcher with modulo and
     * orientation both null.
     */
    public void goIdoctusUrlDispatcher(String idUrl) {
        goIdoctusUrlDispatcher(idUrl, "");
    }

    /**
     * Delegates with a null orientation, so no "orientation" extra is added.
     */
    public void goIdoctusUrlDispatcher(String idUrl, String title) {
        goIdoctusUrlDispatcherOrientation(idUrl, title, null);
    }

    /*******Metodo encargado de manejar las URL que vienen parseadas desde el banner, hay validaciones especiales para banner****/
    public void navigateBanner(Banner banner){

        // Both values come from the banner unchanged; url must be non-null because the checks
        // below call contains on it.
        String url = banner.getTargetUrl();
        String title = banner.getTitle();
        try {
            // Hides the soft keyboard before leaving the screen; any failure, such as a null
            // current focus or a non-Activity context, is ignored so navigation still happens.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            final boolean isOpen = imm.isAcceptingText();
            if (isOpen) {
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

        // Navigation is done first; the tracking request below only runs once the dispatcher
        // returns.
        goIdoctusUrlDispatcher(url,title);


        // Only in-app scheme links, in either casing, send the tracking pixel for the banner's
        // original click URL; other links skip it.
        if((url.contains("iDoctus://")||url.contains("idoctus://"))){
            SendTrackingPixelTask sendRequestTracking_task = new SendTrackingPixelTask(context, banner.getOriginalClickUrl());
            sendRequestTracking_task.doInBackground();
        }
    }

    /**
     * Adds orientation but passes a null modulo to the full dispatcher.
     */
    public void goIdoctusUrlDispatcherOrientation(String idUrl, String title, String orientation) {
        goIdoctusUrlDispatcher(idUrl, title, null, orientation);
    }

    /**
     * Central link router. It checks for a tel destination, then chooses a target package, checks
     * it is installed, and finally sends an URL_DISPATCHER action for that package with the link
     * as the intent data.
     */
    public void goIdoctusUrlDispatcher(String idUrl, String title, String modulo, String orientation) {
        try {
            // Default target is the main app's package whichever app is running; only the
            // pediatric rules below change it.
            String targetPackage = "com.cymezo.android.apps.idoctus";
            boolean navigate = true;
            String idUrlLower = idUrl.toLowerCase();
            if (idUrlLower.contains("oadest=tel")) {
                // "oadest" is six characters and the "=" adds one, so +7 starts just after
                // "oadest="; for "x?oadest=tel:123" the substring is "tel:123".
                int indexTel = idUrlLower.indexOf(("oadest")) + 7;

                   idUrlLower = idUrlLower.substring(indexTel, idUrlLower.length());
                   LogIdoctus.d(TAG, idUrlLower);
                // ACTION_DIAL only fills the dialer with the number; the user still has to place
                // the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse(idUrlLower));
                context.startActivity(intent);
                return;
            }

            //Enlaces del iDoctus pediatrico.
            if (idUrlLower.contains(LINK_PEDIATRICO)) {
                // Any URL containing the pediatric scheme goes to the pediatric package, wherever
                // it appears in the string.
                targetPackage = "com.cymezo.android.apps.idoctus.pediatrico";
            } else {

                // In the pediatric app, web links (anything starting with "http") are also kept in
                // the pediatric package instead of the main one.
                if (Utils.isIdoctusPediatrico(context) && idUrlLower.startsWith("http")) {
                    targetPackage = "com.cymezo.android.apps.idoctus.pediatrico";
                }
            }

            // When the target package is neither this app nor installed, the store listing of the
            // package targetPackage names is opened, and nothing is dispatched.
            if (!targetPackage.equals(context.getPackageName())) { //Si targetPackage no es la app actual y no esta instalada, vamos a la tienda.
                // Only reached when the target differs from the running app; when the target is
                // installed, navigate stays true and the intent is sent to that other package.
                if (!Utils.appIsInstalled(context, targetPackage)) {
                    Utils.openAppInPlayStore(context, targetPackage);
                    navigate = false;
                }
            }

            // The store listing has already been opened, so the link itself is dropped.
            if (!navigate) {
                return;
            }


            // Only this exact mixed-case link is rewritten to the lower-case scheme; other
            // mixed-case links are dispatched as received.
            if (idUrl.equals("iDoctus://covid/home")) {
                idUrl = "idoctus://covid/home";
            }
            Intent intent = new Intent();
            // The action uses targetPackage, not PACKAGE, so a link can be handed to a sibling
            // app's dispatcher.
            intent.setAction(targetPackage + "." + ACTION_URL_DISPATCHER);
            intent.setData(Uri.parse(idUrl));
            intent.putExtra("title", title);

            // modulo and orientation are optional; when null their extras are left out entirely
            // rather than stored as null.
            if (modulo != null) {
                intent.putExtra("modulo", modulo);
            }

            if (orientation != null) {

                intent.putExtra("orientation", orientation);
            }

            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
            // Unlike most methods here, a missing dispatcher is logged, which helps when a sibling
            // app lacks the URL_DISPATCHER filter.
            LogIdoctus.d("error", "not found", anlogin);
        }
    }

    /**
     * Opens the in-app web view with the link and title extras; no package restriction is set.
     */
    public void goIdoctusWebviewActivity(String link, String title) {
        try {
            String p = this.PACKAGE + "." + ACTION_WEBVIEW;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Same web view action plus the "modulo" extra.
     */
    public void goIdoctusWebviewActivity(String link, String title, String modulo) {
        try {
            String p = this.PACKAGE + "." + ACTION_WEBVIEW;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            intent.putExtra("modulo", modulo);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Opens the PDF viewer action with link and title; the loading strategy belongs to the
     * receiving activity.
     */
    public void goIdoctusPdfActivity(String link, String title) {
        try {
            String p = this.PACKAGE + "." + ACTION_PDF;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * The action suffix is written inline here rather than kept as a constant; texto_compartir is
     * sent under "texto_boton_compartir", not under its parameter name.
     */
    public void goBibliotecaDetailActivity(String link, String title, String documentId, String boton_compartir, String texto_compartir) {

        try {
            String p = this.PACKAGE + ".BIBLIOTECA_DETAIL";
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            intent.putExtra("documentId", documentId);
            intent.putExtra("boton_compartir", boton_compartir);
            intent.putExtra("texto_boton_compartir", texto_compartir);

            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Same PDF action with the "modulo" extra added.
     */
    public void goIdoctusPdfActivity(String link, String title, String modulo) {
        try {
            String p = this.PACKAGE + "." + ACTION_PDF;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            intent.putExtra("modulo", modulo);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Assets variant; orientation is always put, even when null, unlike the dispatcher, which
     * omits null values.
     */
    public void goIdoctusPdfAssetsActivity(String link, String title, String orientation) {
        try {
            String p = this.PACKAGE + "." + ACTION_PDF_ASSETS;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            intent.putExtra("orientation", orientation);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Same assets action with both "modulo" and "orientation" extras.
     */
    public void goIdoctusPdfAssetsActivity(String link, String title, String modulo, String orientation) {
        try {
            String p = this.PACKAGE + "." + ACTION_PDF_ASSETS;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            intent.putExtra("modulo", modulo);
            intent.putExtra("orientation", orientation);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Sends link and title to the VER_PDF_DW_LIB action, a separate suffix from the other PDF
     * viewers.
     */
    public void goIdoctusPdfDwLibActivity(String link, String title) {
        try {
            String p = this.PACKAGE + "." + ACTION_PDF_DW_LIB;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("link", link); //Pasamos el link,
            intent.putExtra("title", title); //Pasamos el title.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Forwards a free-form accion string and a Bundle payload to the OPEN_CLEAN action; the
     * receiver decides how to read midata.
     */
    public void goIdoctusOpenClean(String accion, Bundle midata) {
        try {
            String p = this.PACKAGE + "." + ACTION_OPEN_CLEAN;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("accion", accion);
            intent.putExtra("midata", midata);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }


    /**
     * HERRAMIENTA_VIH
     * **/

    public void goHerramientaVIHActivity(int idTool) {
        // idTool is the only extra and is read by the HIV tool screen under "idTool".
        try {
            String p = this.PACKAGE + "." + ACTION_HERRAMIENTA_VIH;
            Intent intent = new Intent();
            intent.setAction(p);

            intent.putExtra("idTool", idTool); //Pasamos el ID de la herramienta.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Parameterless module entries: each just builds the package-prefixed action for its module.
     */
    public void goModuloVacunasActivity() {
        try {
            String p = this.PACKAGE + "." + ACTION_MODULO_VACUNAS;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {

        }
    }

    /**
     * Opens the vaccine pathologies screen through its own suffix, MODULO_PAT_VACUNAS.
     */
    public void goPatologiasVacunasActivity() {
        try {
            String p = this.PACKAGE + "." + ACTION_PATOLOGIA_VACUNAS;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Opens the COVID module through the COVID action suffix.
     */
    public void goModuloCovidActivity() {
        try {
            String p = this.PACKAGE + "." + ACTION_MODULO_COVID;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {

        }
    }

    /**
     * Opens the acne module through the ACNE action suffix.
     */
    public void goModuloAcneActivity() {
        try {
            String p = this.PACKAGE + "." + ACTION_MODULO_ACNE;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {

        }
    }


    /**
     * Of these module entries, only GTAM logs a missing activity.
     */
    public void goModuloGtamActivity() {
        try {
            String p = this.PACKAGE + "." + ACTION_MODULO_GTAM;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anloginGTAM) {
            LogIdoctus.d(TAG, "Error abriend módulo GTAM", anloginGTAM);
        }
    }

    /**
     * Gated screen: reads the prescribing flag from the "loginPrefs" preferences before opening
     * the lab tests module.
     */
    public void goModuloPruebasLaboratorio() {

        // The default is true, so users with no stored "puede_prescribir"
        // value are let through. Only an explicit false shows the notice and stops navigation.
        boolean validacionProfesional = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getBoolean("puede_prescribir", true);


        if (!validacionProfesional) {

            // The Activity-based AlertDialog needs a context that can show windows; the dialog has
            // no buttons, so the user dismisses it with Back or by tapping outside.
            AlertDialog alertDialog1 = new AlertDialog.Builder(
                    context)
                    .setTitle(R.string.ID_0000_aviso)
                    .setMessage("Restringido a profesionales médicos con titulación validada. Envienos foto de su cedula profesional a soporte@app.example para actualizar su identificación.").create();

            alertDialog1.show();

            // Returns so the restricted screen is never started for a user flagged as not allowed.
            return;

        }
        try {
            // The main app's package is written inline instead of PACKAGE, so this action string
            // is the same whichever app is running.
            String p = "com.cymezo.android.apps.idoctus" + ".PRUEBAS_LABORATORIO";
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anloginPruebasLaboratorio) {
            LogIdoctus.d(TAG, "Error abriendo módulo PRUEBAS_LABORATORIO", anloginPruebasLaboratorio);
        }
    }

    /**
     * Opening the notifications inbox is delegated entirely to NotificationsHelper, with no intent
     * built here.
     */
    public void goNotificacionesHome() {

        NotificationsHelper notificationHelper = new NotificationsHelper(context);
        notificationHelper.openBuzonNotificaciones();
    }


    /**
     * The country code travels under the "pais" key.
     */
    public void goInteraccionesNoInfoActivity(String countryCode, String modulo) {
        try {
            String p = this.PACKAGE + "." + ACTION_INTERACCIONES_NO_INFO;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("pais", countryCode);
            intent.putExtra("modulo", modulo);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anlogin) {
        }
    }

    /**
     * The list is sent through the Serializable overload of putExtra, because ArrayList is
     * Serializable, so each LocalInteraccionResultado must also be serializable to cross the
     * intent.
     */
    public void goMedicamentoInteraccionesResultsActivity(int id, boolean isMed,
                                                          ArrayList<LocalInteraccionResultado> interaccionResultados, String modulo) {
        try {
            String p = this.PACKAGE + "." + ACTION_INTERACCIONES_MEDICAMENTO;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("idMedicamento", id);
            intent.putExtra("isMedicamento", isMed);
            intent.putExtra("lista", interaccionResultados);
            intent.putExtra("modulo", modulo);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anlogin) {
        }
    }

    /**
     * idPlace is sent under the "pa" key; setPackage keeps the dosage screen inside this app.
     */
    public void goPediatricDosis(int idPlace) {
        try {
            String p = this.PACKAGE + "." + ACTION_PEDIATRIC_DOSIS;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.setPackage(context.getPackageName());
            intent.putExtra("pa", idPlace);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }
    }

    /**
     * Tool screen restricted to this package; the tool id is put under "id".
     */
    public void goHerramientaActivity(int toolId) {

        try {
            String p = this.PACKAGE + "." + ACTION_HERRAMIENTA;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.setPackage(context.getPackageName());
            intent.putExtra("id", toolId);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }

    }

    /**
     * Module variants of the tool screen add "modulo" and, below, "page", "title" and banner
     * extras; these variants do not restrict the package.
     */
    public void goHerramientaActivityFromModulo(int toolId, String modulo) {
        try {
            String p = this.PACKAGE + "." + ACTION_HERRAMIENTA;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("id", toolId);
            intent.putExtra("modulo", modulo);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }

    }

    /**
     * Same tool action with the page and title extras added.
     */
    public void goHerramientaActivityFromModulo(int toolId, String modulo, String page, String title) {
        try {
            String p = this.PACKAGE + "." + ACTION_HERRAMIENTA;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("id", toolId);
            intent.putExtra("modulo", modulo);
            intent.putExtra("page", page);
            intent.putExtra("title", title);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }

    }


    /**
     * Same tool action with banner image and banner click values added as extras.
     */
    public void goHerramientaActivityFromModuloBanner(int toolId, String modulo, String page, String title, String banner_img, String banner_click) {
        try {
            String p = this.PACKAGE + "." + ACTION_HERRAMIENTA;
            Intent intent = new Intent();
            intent.setAction(p);
            intent.putExtra("id", toolId);
            intent.putExtra("modulo", modulo);
            intent.putExtra("page", page);
            intent.putExtra("title", title);
            intent.putExtra("banner_img", banner_img);
            intent.putExtra("banner_click", banner_click);
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anlogin) {
        }

    }

    /**
     * Fragment-based navigation: the callback decides how and where the fragment is shown; the id
     * goes in its arguments.
     */
    public void goFichaPA(IdoctusCallback idoctusCallback, int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        FichaPA fichaPA = new FichaPA();
        fichaPA.setArguments(args);
        idoctusCallback.loadFragment(fichaPA);

    }

    /**
     * Loads the news fragment with no arguments.
     */
    public void goNoticiasPatrocinador(IdoctusCallback idoctusCallback) {

        NoticiasFragment noticiasFragment = new NoticiasFragment();
        idoctusCallback.loadFragment(noticiasFragment);
    }


    /**
     * Picks the best medication sheet: the full sheet when one exists, else its combination sheet,
     * else its first active ingredient, else nothing.
     */
    public void goFichaMed(IdoctusCallback idoctusCallback, int id) {
        MedicamentDataSource medicamentDataSource = new MedicamentDataSource(context);
        // The data source must be open before the queries below; the single close at the end
        // covers every branch.
        medicamentDataSource.open();

        if (medicamentDataSource.tieneFicha(id)) {
            Bundle args = new Bundle();
            args.putInt("id", id);
            FichaMed fichaMed = new FichaMed();
            fichaMed.setArguments(args);
            idoctusCallback.loadFragment(fichaMed);

        } else {
            // A trace event records each redirect; a JSONException from put is ignored and the
            // event is still sent with whatever the object holds.
            JSONObject traza = new JSONObject();
            try {
                traza.put("id_medicamento", id);
            } catch (JSONException e) {
            }
            Utils.sendTrazaEvent("/Medicamentos/Ficha/Redirect", traza, this.context);

            // Zero means no combination is linked; for example, a drug with combination id 42
            // opens combination sheet 42.
            int idCombi = medicamentDataSource.getIdCombinacion(id);
            if (idCombi != 0) {
                //Si tiene una combinacion asignada entonces mostramos la cobinacion que le corresponde.
                goFichaCombiPA(idoctusCallback, idCombi);

            } else {
                //Si no encuentra, entonces mostramos el primer principio activo que encuentra.
                int idPA = medicamentDataSource.getIdFisrtPAbyMedId(id);

                // A zero active-ingredient id also means no match, and then no screen is opened at
                // all.
                if (idPA != 0) {
                    goFichaPA(idoctusCallback, idPA);
                } //Cuando no encuentre, no redirecionamos de ninguna forma.

            }
        }
        // Closed after any fragment is loaded; the fragment helpers called above do not use this
        // data source.
        medicamentDataSource.close();
    }

    /**
     * Forwards screen traces to the analytics field, so analytics must be non-null here.
     */
    protected void sendTrazaScreen(String screen, JSONObject traza) {

        analytics.sendTrazaScreen(screen, traza);

    }

    /**
     * The title is fixed to "Mi perfil"; defaultAction is passed on so the profile fragment can
     * act on it.
     */
    public void goPerfil(IdoctusCallback idoctusCallback, String defaultAction) {
        Bundle args = new Bundle();
        args.putString("title", "Mi perfil");
        args.putString("defaultAction", defaultAction);
        PerfilUsuario perfilUsuario = new PerfilUsuario();
        perfilUsuario.setArguments(args);
        idoctusCallback.loadFragment(perfilUsuario);

    }

    /**
     * Translates the incoming id to a medication id; zero means no match and nothing happens.
     * goFichaMed opens its own data source while this one is still open.
     */
    public void goFichaMedByEspecod(IdoctusCallback idoctusCallback, int id) {
        MedicamentDataSource medicamentDataSource = new MedicamentDataSource(context);
        medicamentDataSource.open();

        int idMedicamento = medicamentDataSource.getEspeciForIdMdUnico(id);
        if (idMedicamento != 0) {
            goFichaMed(idoctusCallback, idMedicamento);
        }
        medicamentDataSource.close();
    }

    /**
     * Loads the combination sheet fragment with the id in its arguments, like goFichaPA.
     */
    public void goFichaCombiPA(IdoctusCallback idoctusCallback, int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        FichaCombi fichaCombi = new FichaCombi();
        fichaCombi.setArguments(args);
        idoctusCallback.loadFragment(fichaCombi);

    }
    /*********SEMI MODULE**********/

    public void goSemiBienvenida() {

        try {
            // Welcome screen action for the SEMI variant.
            String p = this.PACKAGE + "." + ACTION_BIENVENIDA_SEMI;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anm) {

        }
    }

    public void goSemiHome() {

        try {
            // Home screen action for the SEMI variant.
            String p = this.PACKAGE + "." + ACTION_HOME_SEMI;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anm) {
        }
    }

    public void goSemiPurchase() {
        try {
            // Purchase screen action, built from the "COMPRAS" suffix.
            String p = this.PACKAGE + "." + ACTION_COMPRAS_SEMI;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anm) {

        }
    }

    /**
     * Uses the shared CODE_EXPIRE suffix.
     */
    public void goSemiCodeExpire() {
        try {
            String p = this.PACKAGE + "." + ACTION_CODE_EXPIRE;
            Intent intent = new Intent();
            intent.setAction(p);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anm) {

        }
    }

    /**
     * Starts the main app through its launcher intent, which the package manager returns as null
     * when that app is not installed or has no launcher entry.
     */
    public void openIdoctusApp() {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(PACKAGE_IDOCTUS);

        if (launchIntent != null) {

            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context and opens the
            // other app in its own task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(launchIntent);
        } else {
            // Fallback to the store's market URI for the main package; no catch here, so a device
            // with no handler for market links throws ActivityNotFoundException to the caller.
            Intent openPlayStore = new Intent(Intent.ACTION_VIEW);
            openPlayStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openPlayStore.setData(Uri.parse("market://details?id=" + PACKAGE_IDOCTUS));
            context.startActivity(openPlayStore);
        }
    }
}
