/*
 * Shows one document from a link inside a WebView, with optional sharing and analytics tracing.
 * onCreate reads the "id" and "modulo" arguments and, for a non-zero id, loads the matching
 * NavHome entry from CovidDataSource. That entry's share flags decide whether the share button and
 * share menus appear. onResume opens a progress dialog and starts loading the page, and the
 * WebViewClient closes that dialog in onPageFinished. onPause blanks the WebView and onDestroyView
 * drops it. Sharing goes either through ShareUtils or through an emailed link sent by
 * ModuloApiAdapter, and each path sends a trace event.
 */
package com.cymezo.android.apps.idoctus.covid.views.documentacion;

import android.content.Context;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cymezo.android.apps.idoctus.covid.R;
import com.cymezo.android.apps.idoctus.covid.io.ModuloApiAdapter;
import com.cymezo.android.apps.idoctus.covid.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.covid.io.db.home.CovidDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;
import com.cymezo.android.apps.idoctus.covid.io.model.MailResponse;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.ShareUtils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CovidDetailFragment extends IdoctusFragment {

    protected static final String TAG = "CovidDetailFragment";

    private WebView 			mWebView;
    /**
     * Read from the "link" argument, defaulting to an empty string. It is used as-is, or wrapped
     * for a PDF, in onResume.
     */
    private String 				link;
    private int 				idDoc;
    /**
     * Stays null when the id is 0 or the data source has no entry for it. Every share path depends
     * on it being set.
     */
    private NavHome 			navHome;
    private ImageView 			banner;
    /**
     * Shared by onResume, which creates it, and onPageFinished, which closes it.
     */
    private ProgressDialog 		dialog;
    /**
     * Defaults to "acne" when the argument is missing. It is used for the FROM prefix, the banner
     * choice, the button style and the documents data source.
     */
    private String 				modulo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        idDoc = getArguments().getInt("id", 0);
        modulo = getArguments().getString("modulo", "acne");
        setVariables();
        if (idDoc!=0){
            CovidDataSource db = new CovidDataSource(getActivity());
            db.open();
            navHome = db.getMenuWithId(idDoc);
            db.close();
        }

        // FROM and id_doc are already set by the time the base class's onCreate runs.
        FROM = "/" + modulo;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.document_online, container, false);

        link = getArguments().getString("link", "");
        // idDoc is re-read here, and setVariables is called again at the end of this method.
        // JSONObject.put with the same key overwrites the earlier value.
        idDoc = getArguments().getInt("id", 0);
        String title = getArguments().getString("title", getResources().getString(R.string.ID_0000_app_name));
        if (title!=null) setTitleToolbar(title);

        Button botonCompartir = (Button) view.findViewById(R.id.button_compartir);
        if (botonCompartir!=null){
            botonCompartir.setBackgroundColor(ContextCompat.getColor(getActivity(), com.cymezo.core.idoctus.R.color.colorCovidPrimary));
            // The button is hidden unless an entry exists and at least one share flag is set. On
            // click, the isShareWhatsApp flag takes priority over mail.
            if (navHome == null || (!navHome.isShareWhatsApp() && !navHome.isShareCorreo())) {
                botonCompartir.setVisibility(View.GONE);
            } else {
                botonCompartir.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        if (navHome.isShareWhatsApp()){
                            actionShareContent();
                        } else if (navHome.isShareCorreo()){
                            alertaSendMail();
                        }
                    }
                });
            }
        }

        // For the "idoctus" module, the button's selector drawable replaces the covid colour set
        // above.
        if (modulo.equals("idoctus")) botonCompartir.setBackgroundResource(com.cymezo.core.idoctus.R.drawable.btn_blue_selector);

        banner = (ImageView) view.findViewById(R.id.banner);

        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                 dialog.cancel();
                dialog.dismiss();
            }
        });

        setVariables();
        return view;
    }

    private void setVariables() {
        try {
            // Any exception from putting the id is swallowed. A JSONException is also logged.
            variables.put("id_doc", idDoc);
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException en onStart()", e);
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A new dialog is created on every resume, matching the new page load started below.
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.ID_0000_cargando);
            dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            dialog.onBackPressed();
            dialog.show();

            String url = link;
            if (link.indexOf(".pdf") > 0) {
                url = "http://docs.google.com/gview?embedded=true&url=" + link;
            }
            mWebView.loadUrl(url);

            // The banner image is loaded only for the "acne" module. Any exception thrown during
            // the resume steps is swallowed.
            if (modulo.equals("acne")){
                CovidDataSource.getBanner(getActivity(), banner);
            }

        }catch(Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Clears history and cache and loads a blank page when the fragment leaves the screen.
            // The reference is dropped when the view is destroyed.
            if (mWebView != null) {
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
            }
        }catch(Exception e){}
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference lets onPause's null check skip the WebView once the view is
        // destroyed.
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from empty. With no entry it shows the home menu, and
        // isShareWhatsApp is checked before the mail flag. When neither flag is set, the menu
        // stays empty.
        menu.clear();
        if (navHome==null) {
            inflater.inflate(R.menu.menu_home, menu);
        }else if (navHome.isShareWhatsApp()) {
            inflater.inflate(R.menu.menu_share, menu);
            if (navHome != null && navHome.isShareWhatsApp()) {
                // The share item uses a custom action view, so its click is wired here rather than
                // through onOptionsItemSelected.
                LinearLayout shareButton = (LinearLayout) menu.findItem(com.cymezo.core.idoctus.R.id.menu_share).getActionView();
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionShareContent();
                    }
                });
            }
        }else if (navHome.isShareCorreo()){
            inflater.inflate(R.menu.menu_share_email, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting the item with id menu_share opens the mail dialog. Every other item goes to
        // the base class.
        if (item.getItemId() == R.id.menu_share) {
            alertaSendMail();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    protected void alertaSendMail(){
        // A local Dialog distinct from the progress dialog field. Its OK button closes it and
        // sends the trimmed address.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_send_mail);

        final EditText email = (EditText) dialog.findViewById(R.id.mail);

        final Button buttonCerrar =  (Button) dialog.findViewById(R.id.boton_ok);
        buttonCerrar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                String correo = email.getText().toString().trim();
                sendMail(correo);
            }
        });

        final Button buttonCancel =  (Button) dialog.findViewById(R.id.boton_cancel);
        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    private void sendMail(final String to){
        final String prefijo = "/" + modulo;
        // The share trace is sent before the request, so it is recorded even when sending fails.
        sendTrazaCompartir();

        // The credentials come from "loginPrefs", with an empty string when a key is absent.
        SharedPreferences settings = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        String token = settings.getString("username", "");
        String password_cypher= settings.getString("password_cypher", "");

        // The request runs on a new thread and its callbacks arrive on the main thread. The
        // document's title and deeplink are what gets sent, not the web link.
        ModuloApiAdapter.sendDocumento(token, password_cypher, navHome.getTitulo(), navHome.getDeeplink(), to)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MailResponse>() {
                    @Override
                    public void onCompleted() {
                        LogIdoctus.d("WS","onCompleted");
                        // The fragment may be detached by the time the response arrives, so the
                        // toast is shown only while an activity exists.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "El email se ha enviado correctamente", Toast.LENGTH_LONG).show();
                        }
                        // With modulo "covid", the event path is
                        // "/covid/Documentos/Detalle/Evento/Compartir/Enviado".
                        sendTrazaEvent(prefijo + "/Documentos/Detalle/Evento/Compartir/Enviado", variables);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogIdoctus.e("WS","onError",e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Ha ocurrido un error", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(MailResponse mailResponse) {
                        LogIdoctus.d("WS","onNext");
                    }
                });
    }

    @Override
    protected void sendTrazaScreen(String json, JSONObject variables) {
        // The document title is looked up in the data source for the current module by idDoc.
        DocumentacionDataSource db = new DocumentacionDataSource(getActivity(), modulo);
        db.open();
        Documento d = db.getDocumentoById(idDoc);
        db.close();

        if(d==null){
            // The "[TITULO]" placeholder becomes "/" plus the title, for example "/Guía", or is
            // removed when no document is found.
            json = json.replace("[TITULO]", "");
        }else{
            json = json.replace("[TITULO]", "/" + d.getTitle());
        }

        super.sendTrazaScreen(json, variables);
    }

    public void actionShareContent() {
        // Passes the entry's title and deeplink to ShareUtils, then records the share.
        ShareUtils.shareCovid(getActivity(), navHome.getTitulo(), navHome.getDeeplink());
        sendTrazaCompartir();
    }

    private void sendTrazaCompartir(){
        // A local object that hides the field of the same name, so the screen variables are left
        // unchanged.
        JSONObject variables = new JSONObject();
        try {
            variables.put("id", navHome.getId());
            variables.put("nombre", navHome.getTitulo());
            variables.put("tipo_contenido", navHome.getTipoContenido());
            // The channel recorded follows the isShareWhatsApp flag: "whatsapp" when it is set,
            // "correo" otherwise.
            variables.put("canal", navHome.isShareWhatsApp() ? "whatsapp" : "correo");
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException en onClick()", e);
        }

        sendTrazaEvent("/Covid/Detalle/Evento/Compartir", variables);
    }
}
