/*
 * Provides the shared base for the viewer's fragments: it wires the action bar buttons (home,
 * back, authors, abbreviations), owns two overlay panels (a top modal and a middle modal), and
 * fills them with HTML built from the local database by background tasks. initActionBar must run
 * on the fragment's view before the click listeners, setTituloActionBar(String), the modal tasks
 * or the title restore can work, because it stores the views they use. Each task blanks the shared
 * web view in its constructor, shows its panel and spinner in onPreExecute, queries the database
 * in doInBackground, then either loads the page or shows a toast and hides the panel in
 * onPostExecute. Analytics traces go through the hosting ActivityBase, and WebAppInterface lets
 * page JavaScript open a bottom sheet with its own HTML.
 */
package com.taldedor.android.stwidoctus.visortemas.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taldedor.android.stwidoctus.idoctussemi.Trazas;
import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.activities.ActivityBase;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDAbreviaturasAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDContenidosAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDSeccionesAdapter;
import com.taldedor.android.stwidoctus.visortemas.entidades.Abreviatura;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.Herramientas;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;
import com.taldedor.android.stwidoctus.visortemas.tools.VisorTemasConfig;
import com.taldedor.android.stwidoctus.visortemas.tools.WebViewClientSemi;
import com.taldedor.android.stwidoctus.visortemas.views.WebViewModalBottom;
import com.taldedor.android.stwidoctus.visortemas.views.WebViewModalTop;

import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses call initActionBar from their view setup. The class also answers openModalMiddle
 * requests, which choose the table or image task by content type.
 */
public abstract class FragmentBase extends Fragment implements callbackOpenModalMid {

    /**
     * Log tag used for the warnings written when the host activity has no analytics object.
     */
    private static final String TAG = "FragmentBase";
    private static final boolean D = false;

    //Menu
    protected RelativeLayout layoutModalTop;
    /**
     * Filled by initActionBar. setTituloActionBar(String) also uses actionHome's parent layout to
     * find the title view.
     */
    protected ImageButton actionHome, actionBack, actionAutores, actionAbbr;
    /**
     * Holds the table and image tasks started by openModalMiddle. It is null when the layout has
     * no view with id layoutModalMidle.
     */
    protected RelativeLayout layoutModalMiddle;
    protected TextView viewTituloActionBar = null;
    /**
     * The action bar title saved by the image task before it shows an image title. A non-null
     * value tells listenerCloseModalMiddle to restore that text when the middle panel closes.
     */
    private String defaultTitulo = null;

    /**
     * Builds a navigator with the current database context and opens home, then finishes the
     * current activity so it is not left under home.
     */
    protected final View.OnClickListener listenerHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new NavigatorVisorTemas(getActivity()).setContextoDB(getContextoDB()).showHome();
            getActivity().finish();
        }
    };

    /**
     * Delegates to the activity's own back handling instead of deciding here what back means.
     */
    protected View.OnClickListener listenerBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Shared by the authors and abbreviations buttons and by the top panel's close button and
     * background. When the panel is visible, any of them hides it. Otherwise the clicked view's id
     * chooses which task fills it.
     */
    private View.OnClickListener listenerToggleModalTop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (layoutModalTop.getVisibility() == View.VISIBLE){
                layoutModalTop.setVisibility(View.GONE);
            }else{
                // Needs fragment arguments. A missing "vt_contenidoId" key reads as 0, which leads
                // to the error branch below.
                long contentId = getArguments().getLong("vt_contenidoId");
                // Ids of zero or below mean there is no content to show. The toast then names the
                // panel that could not be opened, and any other view gets the generic no-content
                // message.
                if (contentId > 0){
                    if (v.getId() == R.id.btn_action_autores){
                        new ConstructorVentanaAutores(getActivity(), layoutModalTop, contentId).execute();
                    }else if (v.getId() == R.id.btn_action_abbr){
                        new ConstructorVentanaAbbr(getActivity(), layoutModalTop, contentId).execute();
                    }else{
                        Toast.makeText(getActivity(), R.string.vt_err_no_content, Toast.LENGTH_LONG).show();
                    }
                }else{
                    if (v.getId() == R.id.btn_action_autores){
                        Toast.makeText(getActivity(), R.string.vt_err_no_autores, Toast.LENGTH_LONG).show();
                    }else if (v.getId() == R.id.btn_action_abbr){
                        Toast.makeText(getActivity(), R.string.vt_err_no_abbr, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getActivity(), R.string.vt_err_no_content, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Only acts when the middle panel is visible. It puts back the saved title and then hides the
     * panel.
     */
    private View.OnClickListener listenerCloseModalMiddle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (layoutModalMiddle.getVisibility() == View.VISIBLE){
                if (defaultTitulo != null){
                    viewTituloActionBar.setText(defaultTitulo);
                    viewTituloActionBar.setSelected(true);
                    // Clearing the saved title stops a later close from overwriting a title set
                    // after this one.
                    defaultTitulo = null;
                }
                layoutModalMiddle.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Created with the fragment, so it posts to the looper of the thread that created it.
     * WebAppInterface uses it to move JavaScript calls, which arrive on a WebView thread, onto
     * that thread before touching views.
     */
    private Handler mHandler = new Handler();

    //--------------------------------------------------------------------------------------------
    //  ##       #### ######## ########  ######  ##    ##  ######  ##       ########  ######
    //  ##        ##  ##       ##       ##    ## ##   ##  ##    ## ##       ##       ##    ##
    //  ##        ##  ##       ##       ##       ##  ##   ##       ##       ##       ##
    //  ##        ##  ######   ######    ######  #####     ######  ##       ######    ######
    //  ##        ##  ##       ##             ## ##  ##         ## ##       ##             ##
    //  ##        ##  ##       ##       ##    ## ##   ##  ##    ## ##       ##       ##    ##
    //  ######## #### ##       ##        ######  ##    ##  ######  ######## ########  ######
    //--------------------------------------------------------------------------------------------

    /**
     * Devuelve el contexto configurado en la actividad. Si el fragment no está asociado a una
     * ActivityBase, devuelve el contexto por defecto del visor.
     *
     * @return ContextoVisorTemas
     */
    protected ContextoVisorTemas getContextoDB(){
        // A detached fragment, or one hosted by an activity other than ActivityBase, falls back to
        // the viewer's default context. Every database adapter and HTML helper here receives the
        // result.
        if (getActivity() != null && getActivity() instanceof ActivityBase){
            return ((ActivityBase)getActivity()).getContextoDB();
        }else{
            return VisorTemasConfig.getContextoVisorPorDefecto();
        }
    }

    //--------------------------------------------------------------------------------------------
    //   ######  #### ######## ########  ######
    //  ##    ##  ##  ##       ##       ##    ##
    //  ##        ##  ##       ##       ##
    //  ##   #### ##  ######   ######    ######
    //  ##    ##  ##  ##       ##             ##
    //  ##    ##  ##  ##       ##       ##    ##
    //   ######  #### ##       ########  ######
    //--------------------------------------------------------------------------------------------


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Search, topic index, section and table fragments are left out of the automatic creation
        // event.
        if (!(this instanceof FragmentBuscadorParticular)
                && !(this instanceof FragmentBuscadorGlobal)
                && !(this instanceof FragmentIndiceTema)
                && !(this instanceof FragmentSeccionTema)
                && !(this instanceof FragmentTabla)
        ){
            //Defino el evento de creación de pantalla
            if (!Trazas.getTrazaFromClassName(getClass().getSimpleName()).equals("") ){
                // An empty trace name means the class has no mapping, and no event is sent.
                // Otherwise "/Creada" is appended, so a class mapped to "X" sends "X/Creada" with
                // empty parameters.
                sendTrazaEvent(Trazas.getTrazaFromClassName(getClass().getSimpleName()) + "/Creada",
                        new JSONObject());
            }
        }
    }

    /**
     * Devuelve en forma de JSONObject el listado de parámetros predeterminados a enviar en los eventos
     * de cada pantalla
     *
     * @return JSONObject
     */
    protected JSONObject findTrazasParams(){
        // Returns a fresh empty object on each call, so callers can add keys without sharing
        // state. Subclasses can override it to supply their screen's defaults.
        return new JSONObject();
    }

    /**
     * Sends only when the host is an ActivityBase and the trace is non-empty, and drops the call
     * quietly otherwise. If the activity's analytics object is null, it logs a warning instead of
     * sending.
     */
    protected void sendTrazaScreen(final String traza, @Nullable final JSONObject params){
        if (getActivity() != null && getActivity() instanceof ActivityBase && !TextUtils.isEmpty(traza)){
            if (((ActivityBase)getActivity()).getAnalytics() != null){
                ((ActivityBase)getActivity()).getAnalytics().sendTrazaScreen(traza, params);
            }else{
                Log.w(TAG, "No se pudo enviar traza " + traza + " porque el objeto analytics es null");
            }
        }
    }

    /**
     * Follows the same checks as sendTrazaScreen but forwards an event. onCreate and the image
     * task send through it.
     */
    protected void sendTrazaEvent(final String traza, @Nullable final JSONObject params){
        if (getActivity() != null && getActivity() instanceof ActivityBase && !TextUtils.isEmpty(traza)){
            if (((ActivityBase)getActivity()).getAnalytics() != null){
                ((ActivityBase)getActivity()).getAnalytics().sendTrazaEvent(traza, params);
            }else{
                Log.w(TAG, "No se pudo enviar traza " + traza + " porque el objeto analytics es null");
            }
        }
    }


    /**
     * Función que inicializa los botones de la action bar, y los modales top y middle.
     * Si en el Bundle con la información recibida viene el título de la action bar, lo cambio
     * Si no, dejo el valor por defecto.
     * Si el valor recibido no es mayor que 0, dejaré el mismo título que tenía por defecto
     * el fragment
     *
     * @param view View: Es el contenedor del que se puede sacar todos los botones de la vista
     * @param defaultTituloRes int id Recurso String del titulo que tendrá la vista por defecto, por si el Bundle
     *                         no contiene el recurso del título para la Action Bar
     */
    protected void initActionBar(View view, int defaultTituloRes){
        // An intent without extras (ActivityBuscador supports it) reads as an empty bundle.
        Bundle data = getActivity().getIntent().getExtras();
        // Treating missing extras as an empty bundle lets the getInt below fall back to its
        // default.
        if (data == null) data = new Bundle();

        // -1 is returned when the key is absent, and only positive ids are accepted. So extras
        // holding 0 or no key both use defaultTituloRes.
        int tituloActionBar = data.getInt("vt_id_titulo_action_bar", -1);
        setTituloActionBar(view, (tituloActionBar > 0) ? tituloActionBar : defaultTituloRes);

        // Kept in a field because the image task saves this view's text and the middle-panel close
        // listener writes it back.
        viewTituloActionBar = view.findViewById(R.id.action_title);

        // All four buttons must exist in the layout, since the setOnClickListener calls below
        // would throw a NullPointerException on a missing one.
        actionBack = view.findViewById(R.id.btn_action_back);
        actionAutores = view.findViewById(R.id.btn_action_autores);
        actionHome = view.findViewById(R.id.btn_action_home);
        actionAbbr = view.findViewById(R.id.btn_action_abbr);

        // Authors and abbreviations share one listener, which tells them apart by view id.
        actionAutores.setOnClickListener(listenerToggleModalTop);
        actionHome.setOnClickListener(listenerHome);
        actionAbbr.setOnClickListener(listenerToggleModalTop);
        actionBack.setOnClickListener(listenerBack);

        // The top panel is optional. When present, it starts hidden, and both its close button and
        // its background go through the toggle, which hides it while it is visible.
        layoutModalTop = view.findViewById(R.id.layoutModalTop);
        if (layoutModalTop != null){
            layoutModalTop.setVisibility(View.GONE);
            ImageButton closeModalTop = layoutModalTop.findViewById(R.id.btn_aspa_cerrar);
            closeModalTop.setOnClickListener(listenerToggleModalTop);
            layoutModalTop.setOnClickListener(listenerToggleModalTop);
        }

        // The middle panel is optional as well. It starts hidden and closes through
        // listenerCloseModalMiddle, which also restores any title the image task replaced.
        layoutModalMiddle = view.findViewById(R.id.layoutModalMidle);
        if (layoutModalMiddle != null){
            layoutModalMiddle.setVisibility(View.GONE);
            ImageButton closeModalTop = layoutModalMiddle.findViewById(R.id.btn_aspa_cerrar);
            closeModalTop.setOnClickListener(listenerCloseModalMiddle);
            layoutModalMiddle.setOnClickListener(listenerCloseModalMiddle);
        }
    }

    /**
     * Función que asigna el título en la action bar de la vista
     *
     * @param view View: vista en la que se va a buscar el textview del título
     * @param tituloId int: id recurso String que contiene el título a insertar en la vista
     */
    protected void setTituloActionBar(View view, int tituloId){
        TextView viewTitulo;
        // The given view must contain an action_title TextView. setText(int) resolves tituloId as
        // a string resource.
        viewTitulo = view.findViewById(R.id.action_title);
        viewTitulo.setText(tituloId);
    }

    /**
     * Función que inserta el título pasado por parámetro al textview
     * En este caso no le paso la vista desde la que obtenerlo por lo que es obligatorio,
     * que el onacreateview ya haya sido cargado y que haya sido usado la función initActionBar
     *
     * @param titulo String
     */
    protected void setTituloActionBar(String titulo){
        // Finds the title through actionHome's parent, so the home button and the title must be
        // siblings inside one RelativeLayout. Otherwise the cast throws.
        RelativeLayout r = (RelativeLayout)actionHome.getParent();
        TextView viewTitulo = r.findViewById(R.id.action_title);
        viewTitulo.setText(titulo);
    }

    //--------------------------------------------------------------------------------------------
    //  ##       #### ######## ######## ########  ######
    //  ##        ##  ##       ##       ##       ##    ##
    //  ##        ##  ##       ##       ##       ##
    //  ##        ##  ######   ######   ######    ######
    //  ##        ##  ##       ##       ##             ##
    //  ##        ##  ##       ##       ##       ##    ##
    //  ######## #### ##       ##       ########  ######
    //--------------------------------------------------------------------------------------------


    @Override
    public void openModalMiddle(TIPO_CONTENIDO tipo, long contentId){
        // Only TABLA and IMAGEN open anything, and any other type is ignored. Both fill
        // layoutModalMiddle, so initActionBar must have found that panel.
        if (tipo.equals(TIPO_CONTENIDO.TABLA)){
            new ConstructorModalTabla(getActivity(), layoutModalMiddle, contentId).execute();
        }else if (tipo.equals(TIPO_CONTENIDO.IMAGEN)){
            new ConstructorModalImagen(getActivity(), layoutModalMiddle, contentId).execute();
        }
    }

    /**
     * Either visible panel counts as open. A panel the layout did not contain counts as closed.
     */
    public boolean isModalOpened(){
        if (layoutModalMiddle != null && layoutModalMiddle.getVisibility() == View.VISIBLE){
            return true;
        }else if (layoutModalTop != null && layoutModalTop.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    /**
     * Hides whichever panels are visible. Unlike listenerCloseModalMiddle, it leaves the action
     * bar title and defaultTitulo unchanged.
     */
    public void closeModal(){
        if (layoutModalMiddle != null && layoutModalMiddle.getVisibility() == View.VISIBLE){
            layoutModalMiddle.setVisibility(View.GONE);
        }
        if (layoutModalTop != null && layoutModalTop.getVisibility() == View.VISIBLE){
            layoutModalTop.setVisibility(View.GONE);
        }
    }

    //--------------------------------------------------------------------------------------------
    //  ########    ###     ######  ##    ## ########  ######
    //  ##         ## ##   ##    ## ###   ##    ##    ##    ##
    //  ##        ##   ##  ##       ####  ##    ##    ##
    //  ######   ##     ## ##       ## ## ##    ##     ######
    //  ##       ######### ##       ##  ####    ##          ##
    //  ##       ##     ## ##    ## ##   ###    ##    ##    ##
    //  ##       ##     ##  ######  ##    ##    ##     ######
    //--------------------------------------------------------------------------------------------

    /**
     * Función que encuentra el identificador de recurso del obtainStyleAttributes correspondiente
     * al contextoDB usado en esta clase
     * @param idStyleable int identificador del recurso en los atributos a buscar de styles.xml
     * @param defaultResourceId int resource por defecto, en caso de que no encuentre el correcto
     * @return devuelve el identificador de recurso de la imagen correspondiente
     */
    protected int findResourceIdParaContextoDB(final int idStyleable, final int defaultResourceId ){
        // Resolves the attribute against the theme of getContext(), so the fragment must be
        // attached. The result follows whichever theme the activity applied.
        Context context = getContext();
        Resources.Theme theme = context.getTheme();
        TypedArray values = theme.obtainStyledAttributes(new int[]{idStyleable});
        // Index 0 is the only attribute requested. If the theme does not define it, getResourceId
        // returns defaultResourceId.
        int resourceId = values.getResourceId(
                0,
                defaultResourceId);
        // The TypedArray must be recycled after use, so the id is read into a local first.
        values.recycle();
        return resourceId;
    }

    //--------------------------------------------------------------------------------------------
    //  ########  ##     ## #### ##       ########    ###    ### ##### ########  ######
    //  ##     ## ##     ##  ##  ##       ##         ## ##    ##   ##  ##       ##    ##
    //  ##     ## ##     ##  ##  ##       ##        ##   ##   ##   ##  ##       ##
    //  ########  ##     ##  ##  ##       ######   ##     ##  ## ##   ######    ######
    //  ##     ## ##     ##  ##  ##       ##       #########  ##      ##             ##
    //  ##     ## ##     ##  ##  ##       ##       ##     ##  ##      ##       ##    ##
    //  ########   #######  #### ######## ######## ##     ## #####    ##        ######
    //--------------------------------------------------------------------------------------------

    /**
     * Clase para transformar las llamadas desde JS a un modal personalizado java.
     * El js llama a showNativeModal con el html a mostrar en el modal inferior.
     */
    public class WebAppInterface {
        Context mContext;
        /**
         * The inflated bottom sheet, kept between calls. It is null when no sheet is shown, and
         * the next message then inflates a new one.
         */
        RelativeLayout alertDialog = null;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a native modal with the html received from the web page */
        @JavascriptInterface
        public void showNativeModal(String message) {
            // Empty messages are ignored. Others are posted to mHandler because views may only be
            // changed on the thread that owns them.
            if (!TextUtils.isEmpty(message)){
                mHandler.post(new RunnableAlert(message));
            }
        }

        /**
         * Carries one HTML message from the JavaScript thread to the handler's thread.
         */
        private class RunnableAlert implements Runnable{
            private final String html;
            public RunnableAlert(String str){
                html = str;
            }

            @Override
            public void run() {
                showModal(html);
            }

            private void showModal(String str){
                //Obtengo el RelativeLayout
                if (alertDialog == null){
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // Inflating with a null parent ignores the layout root's own layout
                    // parameters, so addView below gives the sheet default ones.
                    alertDialog = (RelativeLayout)inflater.inflate(R.layout.alert_dialog_webview_bottom, null);
                }
               WebViewModalBottom modalBottom = alertDialog.findViewById(R.id.webview_modalbottom);

              // Wraps the page's HTML in the shared header (all three flags false) and closes the
              // body and html tags.
              String html = new StringBuilder(Herramientas.constructCabeceraHtml(getActivity(), getContextoDB(), false, false, false))
                      .append(str).append("</body></html>")
                      .toString();

                // The helper rewrites image references to base64. If it yields an empty string,
                // the sheet is neither filled nor shown.
                html = Herramientas.reemplazarImagenesPorBase64(html, getActivity(), getContextoDB());
                if (!TextUtils.isEmpty(html)){
                    // The base URL makes relative links and resources in the HTML resolve inside
                    // the visortemas/html asset folder.
                    modalBottom.loadDataWithBaseURL("file:///android_asset/visortemas/html/", html, "text/html", "UTF-8", null);
                    ImageButton aspa = alertDialog.findViewById(R.id.btn_aspa_cerrar);
                    // The close button and a tap on the sheet both remove its children, detach it
                    // from the fragment's root, and clear the field so the next message inflates a
                    // new sheet.
                    aspa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.removeAllViews();
                            RelativeLayout r = (RelativeLayout)getView();
                            r.removeView(alertDialog);
                            alertDialog = null;
                        }
                    });
                    alertDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.removeAllViews();
                            RelativeLayout r = (RelativeLayout)getView();
                            r.removeView(alertDialog);
                            alertDialog = null;
                        }
                    });

                    // The fragment's root view must be a RelativeLayout, or this cast throws.
                    RelativeLayout r = (RelativeLayout)getView();
                    r.addView(alertDialog);
                    // The top padding is half the root's height, which pushes the content into the
                    // lower half. For example, a 1600 px root gives 800 px of padding.
                    int height = r.getHeight();
                    alertDialog.setPadding(alertDialog.getPaddingLeft(), height / 2, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
                }
            }
        }

    }

    //--------------------------------------------------------------------------------------------
    //   ######  ########  ########  ######  #### ########    #######  ########    ###    ########
    //  ##    ##    ##     ##       ##    ##  ##  ##         ##     ## ##         ## ##   ##     ##
    //  ##          ##     ##       ##        ##  ##         ##     ## ##        ##   ##  ##     ##
    //  ##          ##     ######    ######   ##  ######     ##     ## ######   ##     ## ##     ##
    //  ##          ##     ##             ##  ##  ##         ##     ## ##       ######### ##     ##
    //  ##    ##    ##     ##       ##    ##  ##  ##         ##     ## ##       ##     ## ##     ##
    //   ######     ##     ########  ######  #### ########    #######  ##       ##     ## ########
    //--------------------------------------------------------------------------------------------

    /**
     * ASYNC TASK que construirá el modal con la tabla a visualizar
     */
    private class ConstructorModalTabla extends AsyncTask<Void, Void, String> {
        /**
         * Stored but not read by the table task's shown steps; the other tasks keep the same set
         * of fields.
         */
        private final Context context;
        private final ViewGroup contenedorModal;
        private final long contentId;
        private final WebViewModalTop webView;
        private final ProgressBar procesando;

        /**
         * Busco el webview y le cargo la página en blanco.
         *
         * @param con
         * @param modalTop ViewGroup
         * @param contentId long
         */
        public ConstructorModalTabla(Context con, ViewGroup modalTop, long contentId) {
            this.context = con;
            this.contenedorModal = modalTop;
            this.contentId = contentId;
            // Reuses the web view and spinner inside the given panel. Loading about:blank first
            // clears the previous page while the query runs.
            webView = modalTop.findViewById(R.id.webview_modaltop);
            procesando = modalTop.findViewById(R.id.progressBarModalTop);
            // A new WebViewClientSemi is attached for each task, bound to the database context
            // current at construction.
            webView.setWebViewClient(new WebViewClientSemi(getContextoDB()));
            webView.loadUrl("about:blank");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //onPreExecute pongo la barra de progreso visible
            contenedorModal.setVisibility(View.VISIBLE);
            // The title line after this one is blanked so that a title left by an earlier image
            // does not stay above the table.
            procesando.setVisibility(View.VISIBLE);
            ((TextView)contenedorModal.findViewById(R.id.titulo_modal_top)).setText("");
        }

        @Override
        protected String doInBackground(Void... voids) {
            String tabla;
            // The header differs from the image task's header only in the second flag.
            StringBuilder html = new StringBuilder(Herramientas.constructCabeceraHtml(getActivity(),
                    getContextoDB(),
                    true,
                    true,
                    false));

            // The adapter is opened for the single lookup and closed before the page is assembled.
            BDSeccionesAdapter adapter = new BDSeccionesAdapter(getActivity(), getContextoDB());
            adapter.open();
            tabla = adapter.findHtmlAlgoritmoSeccionOTabla(contentId);
            adapter.close();
            // Without the table's html only the header would be shown, so nothing is returned.
            if (TextUtils.isEmpty(tabla)) return null;

            html.append(tabla);
            html.append("</body></html>");

            tabla = html.toString();
            // Images in the table HTML are inlined as base64 before the page is handed back to the
            // main thread.
            tabla = Herramientas.reemplazarImagenesPorBase64(tabla, getActivity(), getContextoDB());

            return tabla;
        }

        @Override
        protected void onCancelled() {
            // Runs only when the task is cancelled, and then onPostExecute is skipped. The panel
            // and spinner are left as they were.
            Toast.makeText(getActivity(), R.string.vt_err_no_tabla, Toast.LENGTH_LONG).show();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String tabla) {
            super.onPostExecute(tabla);
            // A null result from doInBackground shows the no-table toast and hides the panel. The
            // spinner is hidden in both branches.
            if (!TextUtils.isEmpty(tabla)){
                webView.loadDataWithBaseURL("file:///android_asset/visortemas/html/", tabla, "text/html", "UTF-8", null);
            }else{
                Toast.makeText(getActivity(), R.string.vt_err_no_tabla, Toast.LENGTH_LONG).show();
                contenedorModal.setVisibility(View.GONE);
            }
            procesando.setVisibility(View.GONE);
        }
    }

    /**
     * ASYNC TASK que construirá el modal con la imagen a visualizar
     */
    private class ConstructorModalImagen extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final ViewGroup contenedorModal;
        private final long contentId;
        private final WebViewModalTop webView;
        private final ProgressBar procesando;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs these steps in
         * order, so the written value is seen.
         */
        private String tituloImagen = null;

        /**
         * Busco el webview, activo el zoom y le cargo la página en blanco.
         *
         * @param con
         * @param modalTop ViewGroup
         * @param contentId long
         */
        public ConstructorModalImagen(Context con, ViewGroup modalTop, long contentId) {
            this.context = con;
            this.contenedorModal = modalTop;
            this.contentId = contentId;

            webView = modalTop.findViewById(R.id.webview_modaltop);
            procesando = modalTop.findViewById(R.id.progressBarModalTop);
            webView.setWebViewClient(new WebViewClientSemi(getContextoDB()));
            WebSettings webSettings = webView.getSettings();
            // Only the image task enables zoom and its controls, on the web view that the other
            // panel tasks share.
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(true);
            webView.loadUrl("about:blank");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //onPreExecute pongo la barra de progreso visible
            contenedorModal.setVisibility(View.VISIBLE);
            procesando.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String tabla;
            // Uses the same header helper with only the first flag set.
            StringBuilder html = new StringBuilder(Herramientas.constructCabeceraHtml(getActivity(),
                    getContextoDB(),
                    true,
                    false,
                    false));

            BDSeccionesAdapter adapter = new BDSeccionesAdapter(getActivity(), getContextoDB());
            adapter.open();
            // The image HTML comes from the same lookup the table task uses, keyed by contentId.
            tabla = adapter.findHtmlAlgoritmoSeccionOTabla(contentId);
            adapter.close();
            // Without the table's html only the header would be shown, so nothing is returned.
            if (TextUtils.isEmpty(tabla)) return null;

            html.append(tabla);
            html.append("</body></html>");

            tabla = html.toString();

            tabla = Herramientas.reemplazarImagenesPorBase64(tabla, getActivity(), getContextoDB());

            // The title lookup only happens once the image HTML is found. It uses the task's
            // stored context rather than getActivity().
            BDContenidosAdapter adapterContenidos = new BDContenidosAdapter(context, getContextoDB());
            adapterContenidos.open();
            tituloImagen = adapterContenidos.findTitulo(contentId);
            adapterContenidos.close();

            return tabla;
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getActivity(), R.string.vt_err_no_imagen, Toast.LENGTH_LONG).show();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String tabla) {
            super.onPostExecute(tabla);
            TextView titulo;
            titulo = (TextView) contenedorModal.findViewById(R.id.titulo_modal_top);
            // The panel title is cleared first, so an image without a title does not show the
            // previous one.
            titulo.setText("");
            if (!TextUtils.isEmpty(tabla)){
                webView.loadDataWithBaseURL("file:///android_asset/visortemas/html/", tabla, "text/html", "UTF-8", null);
                // Only when a title exists does the image task save the action bar text into
                // defaultTitulo, show the image title in the panel, and send an event. For id 42,
                // the event path ends in "/Imagen/42".
                if (!TextUtils.isEmpty(tituloImagen)){
                    // viewTituloActionBar must already be set by initActionBar, or this throws.
                    defaultTitulo = viewTituloActionBar.getText().toString();
                    titulo.setText(tituloImagen);
                    //Genero traza
                    JSONObject trazas = new JSONObject();
                    sendTrazaEvent("/Patolog\u00eda/Imagen/" + contentId, trazas);
                }

            }else{
                Toast.makeText(getActivity(), R.string.vt_err_no_imagen, Toast.LENGTH_LONG).show();
                contenedorModal.setVisibility(View.GONE);
            }
            // The spinner is hidden whether the image loaded or the panel was closed.
            procesando.setVisibility(View.GONE);
        }
    }

    /**
     * ASYNC TASK que construirá el modal top con el ábreviaturas de la patología
     */
    private class ConstructorVentanaAbbr extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final ViewGroup contenedorModal;
        private final long contentId;
        private final WebViewModalTop webView;
        private final ProgressBar procesando;

        /**
         * Busco el webview y le cargo la página en blanco.
         *
         * @param con
         * @param modalTop ViewGroup
         * @param contentId long
         */
        public ConstructorVentanaAbbr(Context con, ViewGroup modalTop, long contentId){
            this.context = con;
            this.contenedorModal = modalTop;
            this.contentId = contentId;
            // Shares the top panel's web view and spinner with the authors task.
            webView = modalTop.findViewById(R.id.webview_modaltop);
            procesando = modalTop.findViewById(R.id.progressBarModalTop);
            webView.setWebViewClient(new WebViewClientSemi(getContextoDB()));
            webView.loadUrl("about:blank");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //onPreExecute pongo la barra de progreso visible
            contenedorModal.setVisibility(View.VISIBLE);
            procesando.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // All three header flags are off, the same as for the authors page.
            StringBuilder html = new StringBuilder(Herramientas.constructCabeceraHtml(getActivity(),
                    getContextoDB(),
                    false,
                    false,
                    false));

            BDAbreviaturasAdapter adapter = new BDAbreviaturasAdapter(getActivity(), getContextoDB());
            // Every abbreviation the adapter returns is listed, without filtering by contentId.
            List<Abreviatura> abbr = adapter.fetchTodasLasAbreviaturas();

            // A bold heading from the vt_abreviaturas string comes before the list.
            html.append("<br><strong>");
            html.append(getActivity().getString(R.string.vt_abreviaturas));
            html.append("</strong><br><br>");
            for (Abreviatura abbrev : abbr) {
                // Each entry becomes a bold term and its expansion. For example, abbreviation "A"
                // with expansion "B" gives "<strong>A:</strong> B<br>".
                html.append("<strong>").
                        append(abbrev.getAbreviatura()).
                        append(":</strong> ").
                        append(abbrev.getDesarrollo()).
                        append("<br>");
            }

            html.append("</body></html>");

            // The result always ends with the closing tags, so it is never empty when it reaches
            // onPostExecute.
            return html.toString();
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getActivity(), R.string.vt_err_no_autores, Toast.LENGTH_LONG).show();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);

            // A non-empty page loads into the top panel. An empty one shows the no-abbreviations
            // toast and hides the panel.
            if (!TextUtils.isEmpty(html)){
                webView.loadDataWithBaseURL("file:///android_asset/visortemas/html/", html, "text/html", "UTF-8", null);
            }else{
                Toast.makeText(getActivity(), R.string.vt_err_no_abbr, Toast.LENGTH_LONG).show();
                contenedorModal.setVisibility(View.GONE);
            }
            procesando.setVisibility(View.GONE);
        }
    }

    /**
     * ASYNC TASK que construirá el modal top con los autores de la patología
     */
    private class ConstructorVentanaAutores extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final ViewGroup contenedorModal;
        private final long contentId;
        private final WebViewModalTop webView;
        private final ProgressBar procesando;

        /**
         * Busco el webview y le cargo la página en blanco.
         *
         * @param con
         * @param modalTop ViewGroup
         * @param contentId long
         */
        public ConstructorVentanaAutores(Context con, ViewGroup modalTop, long contentId){
            this.context = con;
            this.contenedorModal = modalTop;
            this.contentId = contentId;
            // Uses the same top-panel views as the abbreviations task, and blanks the page before
            // the query.
            webView = modalTop.findViewById(R.id.webview_modaltop);
            procesando = modalTop.findViewById(R.id.progressBarModalTop);
            webView.setWebViewClient(new WebViewClientSemi(getContextoDB()));
            webView.loadUrl("about:blank");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //onPreExecute pongo la barra de progreso visible
            contenedorModal.setVisibility(View.VISIBLE);
            procesando.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder html = new StringBuilder(Herramientas.constructCabeceraHtml(getActivity(),
                    getContextoDB(),
                    false,
                    false,
                    false));

            BDSeccionesAdapter adapter = new BDSeccionesAdapter(getActivity(), getContextoDB());
            adapter.open();
            // Authors are looked up by content id. When the result is empty, the adapter is closed
            // and null is returned, so onPostExecute shows the no-authors toast and hides the
            // panel.
            if (TextUtils.isEmpty(adapter.findAutoresDelContenido(contentId))){
                adapter.close();
                return null;
            }else{
                // The authors are fetched a second time to append them. The adapter stays open
                // until both lookups are done.
                html.append(adapter.findAutoresDelContenido(contentId));
                adapter.close();
                html.append("</body></html>");

                return html.toString();
            }
        }

        @Override
        protected void onCancelled() {
            Toast.makeText(getActivity(), R.string.vt_err_no_autores, Toast.LENGTH_LONG).show();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);

            // A non-empty page loads into the top panel with the asset base URL, and the spinner
            // is hidden in every case.
            if (!TextUtils.isEmpty(html)){
                webView.loadDataWithBaseURL("file:///android_asset/visortemas/html/", html, "text/html", "UTF-8", null);
            }else{
                Toast.makeText(getActivity(), R.string.vt_err_no_autores, Toast.LENGTH_LONG).show();
                contenedorModal.setVisibility(View.GONE);
            }
            procesando.setVisibility(View.GONE);
        }
    }

}
