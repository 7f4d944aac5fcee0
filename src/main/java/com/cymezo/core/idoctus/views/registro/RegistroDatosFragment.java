/*
 * Runs the first registration step, where the user enters an email and a password twice and then
 * moves on to a country-specific form. The country code read from the fragment arguments picks the
 * toolbar title, the help text and which fragment comes next. Pressing the next button validates
 * the fields locally, checks connectivity and posts the email to the server's checkRegister
 * service behind a blocking progress dialog. A positive answer forwards the trimmed email and
 * password to the next fragment; a negative one shows either the existing-email popup or the
 * server's error text.
 */
package com.cymezo.core.idoctus.views.registro;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paso 1: Datos de acceso
 */
public class RegistroDatosFragment extends IdoctusFragment implements View.OnClickListener {

    /**
     * Log tag, used when the existing-email popup is about to be shown.
     */
    protected static final String TAG = "RegistroDatosFragment";

    /**
     * Country code from the "paisRegistro" argument, such as "ES", "CO", "BR" or "INT"; it drives
     * the title, the help menu and the choice of the next fragment.
     */
    protected String paisRegistro = "";
    private String paisResidenciaUser = "";

    private AutoCompleteTextView mEmailAutoComplete;
    private EditText userPassword, userRepeatPassword;
    private RelativeLayout tooltipHelpPass, goLogin;
    private ImageView iconHelpPass;

    // Dialogo cuando el email ya existe en el sistema
    private RelativeLayout alertEmailYaExistente;
    /**
     * Shared between doComprobarEmail and its response callbacks so any of them can dismiss it;
     * each check creates a new dialog and overwrites this field.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Requires arguments holding "paisRegistro": a missing value leaves the field null and the
        // equals calls below throw.
        paisRegistro = getArguments().getString("paisRegistro");
        View rootView = inflater.inflate(R.layout.registro_uno, container, false);

        // "ES" and any unlisted code keep the localized step title; only CO, BR and INT get a
        // fixed country title.
        String titulo = getResources().getString(R.string.ID_0200_registro_paso_1);
        if (paisRegistro.equals("CO"))
            titulo = "Registro Colombia";
        else if(paisRegistro.equals("BR"))
            titulo="Registro Brasil";
        else if(paisRegistro.equals("INT"))
            titulo="Registro Internacional";
        setTitleToolbar(titulo);

        mEmailAutoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_mail);
        userPassword = (EditText) rootView.findViewById(R.id.password);
        userRepeatPassword = (EditText) rootView.findViewById(R.id.repassword);
        tooltipHelpPass = (RelativeLayout)rootView.findViewById(R.id.help_pass_tooltip);
        iconHelpPass = (ImageView)rootView.findViewById(R.id.icon_help_pass);
        // The help icon, the login link and the next button all route to this fragment's onClick,
        // which tells them apart by view id.
        iconHelpPass.setOnClickListener(this);
        goLogin = (RelativeLayout)rootView.findViewById(R.id.go_login);
        goLogin.setOnClickListener(this);

        Button mNextButton = (Button) rootView.findViewById(R.id.btn_next_step);
        mNextButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of back, so the press itself still reaches other
                // handlers.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // When the inherited alertDialog view is showing, back closes it by removing
                    // it from layPadre and consumes the event; otherwise it returns false and
                    // normal back handling goes on.
                    if(alertDialog!=null){
                        alertDialog.removeAllViews();
                        layPadre.removeView(alertDialog);
                        alertDialog=null;
                        return true;
                    } else{
                        return false;
                    }
                }
                return false;
            }
        } );

    }

    /**
     * Ver si los datos de acceso son correctos
     */
    private boolean validateAccesData(){
        // All three fields are trimmed, so surrounding spaces count neither toward emptiness nor
        // toward the length check.
        String mail = mEmailAutoComplete.getText().toString().trim();
        String pass = userPassword.getText().toString().trim();
        String repass = userRepeatPassword.getText().toString().trim();

        // Checks run in a fixed order and only the first failure is reported: empty password
        // fields, then email format, then password match, then length. length() > 5 means at least
        // six characters, so "abc12" fails and "abc123" passes.
        if(!pass.isEmpty() && pass != null && !repass.isEmpty() && repass != null)
            if(Patterns.EMAIL_ADDRESS.matcher(mail).matches())
                if(pass.equals(repass))
                    if(pass.length() > 5) return true;
                    else Utils.alerta(R.string.ID_4100_la_contrasena_debe_tener_6_caracteres_minimo, getActivity());
                else Utils.alerta(R.string.ID_0200_contrasenas_no_coinciden, getActivity());
            else  Utils.alerta(R.string.ID_0220_error_email, getActivity());
        else Utils.alerta(R.string.ID_0220_empty_data, getActivity());
        return false;
    }

    @Override
    public void onClick(View v) {

        // The next-step path hides the keyboard, validates, checks connectivity and only then
        // calls the service; failing validation already showed its own alert.
        if(v.getId() == R.id.btn_next_step){

            hideSoftKeyboard(getActivity());

            if(validateAccesData()){
                if(Utils.isOnline(getActivity())){

                    String urlCheckRegister = idoctusWS.getUrlWebService("/services/rest/perfilusuario/checkRegister.json");
                    // The same trimmed email that passed validation is sent, so the server checks
                    // exactly what goNextStep will forward.
                    doComprobarEmail( urlCheckRegister, mEmailAutoComplete.getText().toString().trim() );

                } else Utils.alerta(R.string.ID_0000_mensaje_sin_inet, getActivity());
            }

        } else if(v.getId() == R.id.icon_help_pass) {
            // Acts as a toggle: a visible tooltip is hidden, otherwise the keyboard is hidden
            // first so it does not cover the tooltip being shown.
            if(tooltipHelpPass.isShown()){
                tooltipHelpPass.setVisibility(View.GONE);
            } else {
                hideSoftKeyboard(getActivity());
                tooltipHelpPass.setVisibility(View.VISIBLE);
            }
        } else if (v.getId()==R.id.go_login){
            // Navigates through the inherited navigation helper, passing false.
            navigation.goLoginActivity(false);
        }
    }

    /**
     * Envia los datos de email y password
     * para hacer las validaciones del siguiente paso
     */
    private void goNextStep(){
        Bundle bundle = new Bundle();
        // Only the first password is forwarded; validation has already ensured the repeat matches
        // it.
        bundle.putString("mail", mEmailAutoComplete.getText().toString().trim());
        bundle.putString("pass", userPassword.getText().toString().trim());

        Fragment fragment;
        // "ES", "CO" and "BR" get their own fragment; every other code, "INT" included, falls
        // through to RegistroIntFragment.
        if (paisRegistro.equals("ES")) {
            fragment = new RegistroEsFragment();
        } else if (paisRegistro.equals("CO")) {
            fragment = new RegistroCoFragment();
        }else if (paisRegistro.equals("BR")) {
            fragment = new RegistroBrFragment();
        } else {
            fragment = new RegistroIntFragment();
        }
        fragment.setArguments(bundle);
        callbackNavigation.loadFragment(fragment);
    }


    //region MENU DE AYUDA

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the help item on the toolbar while this step is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId()== R.id.menu_help) {
            // Keyboard and field focus are removed before the help overlay is shown on top of the
            // form.
            hideSoftKeyboard(getActivity());
            clearFocusEditText();
            String msgAyuda = "";
            // The help is HTML with bold headings. Spain covers email, promo code, registration
            // number and specialty; "INT" omits any license-number entry; any other code, CO and
            // BR included, uses the professional-ID text.
            if (paisRegistro.equals("ES")) {

                msgAyuda = getResources().getString(R.string.ID_0210_datos_es)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_mail) +"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_mail)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_prom_code)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_prom_code)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_num_colegiado)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_num_colegiado)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_especialidad)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_especialidad)+"<br/><br/>";

            } else if (paisRegistro.equals("INT")){

                msgAyuda= getResources().getString(R.string.ID_0210_datos_latam)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_mail) +"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_mail)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_prom_code)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_prom_code)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_especialidad)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_especialidad)+"<br/><br/>";

            } else{

                msgAyuda= getResources().getString(R.string.ID_0210_datos_latam)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_mail) +"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_mail)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_prom_code)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_prom_code)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_cedula_profesional)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_cedula_latam)+"<br/><br/>";
                msgAyuda+= "<b>"+ getResources().getString(R.string.ID_0210_especialidad)+"</b><br/><br/>";
                msgAyuda+= getResources().getString(R.string.ID_0210_help_especialidad)+"<br/><br/>";
            }

            // Shown with the inherited showAlertDialog; the back-key listener closes it while the
            // alertDialog view is showing.
            showAlertDialog(getResources().getString(R.string.ID_0210_ayuda), msgAyuda);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Quita el foco de los campos de texto
     */
    private void clearFocusEditText(){
        // Any exception, such as fields not yet assigned, is swallowed, since losing focus is only
        // cosmetic.
        try{
            mEmailAutoComplete.clearFocus();
            userPassword.clearFocus();
            userRepeatPassword.clearFocus();
        } catch (Exception ignored){}
    }

    //endregion

    /**
     * Consultar al servicio si el email ya existe
     */
    public void doComprobarEmail( String urlWS, final String email) {
        // "promo" is always sent empty from this step; "app" identifies the calling application to
        // the service.
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("promo", "");
        params.put("app", "idoctus");

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.ID_0000_cargando);
        dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
        dialog.setIndeterminate(true);
        // The dialog cannot be cancelled while the check is pending. It is closed in onSuccess and
        // in every onFailure variant.
        dialog.setCancelable(false);
        dialog.onBackPressed();
        dialog.show();

        // Posts through the inherited irc client with Utils.TIMEOUT as its final argument; the
        // handler methods below run when the response or failure arrives.
        irc.post(urlWS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The dismissal is wrapped so that a dialog whose window is already gone
                    // cannot crash the callback.
                    if (dialog.isShowing() ) dialog.dismiss();
                } catch(Exception enfe) {}

                boolean result = false;

                try {
                    // A missing or non-boolean "result" leaves result false, which sends the flow
                    // to the error branch.
                    result = response.getBoolean("result");
                } catch (JSONException e) { }

                if(result) {

                    goNextStep();

                } else {

                    boolean alreadyExist = false;
                    String msgErrores = "";
                    try {
                        // Missing "errors" throws JSONException, which ends in the generic
                        // connection alert below.
                        JSONObject errores = response.getJSONObject("errors");
                        if(!errores.isNull("EMAIL_ALREADY_EXIST")) {
                            alreadyExist = true;
                            msgErrores += errores.getString("EMAIL_ALREADY_EXIST");
                        }
                        if(!errores.isNull("INCORRECT_PROMOCODE")) {
                            // When both keys are present the messages are separated by a blank
                            // line.
                            msgErrores += "\n\n" + errores.getString("INCORRECT_PROMOCODE");
                        }

                        // An existing email takes priority: the popup replaces the text alert even
                        // if a promo error was also collected.
                        if (alreadyExist) {
                            LogIdoctus.d(TAG, "Popup para validar el email");
                            // mostrar popup con opciones para validar el email
                            RegistroUtils registroUtils = new RegistroUtils();
                            registroUtils.dialogoEmailYaExistente(getActivity(), layPadre, email);

                        } else {
                            // trim drops the leading separator when only the promo error exists,
                            // e.g. "\n\nInvalid code" becomes "Invalid code".
                            Utils.alerta(msgErrores.trim(), getActivity());
                        }

                    } catch (JSONException e) {

                        Utils.alerta(R.string.ID_1200_conexion_servidor_reintentar, getActivity());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // This variant, for a JSON array body, only closes the dialog and shows no alert.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    if (dialog.isShowing() ) dialog.dismiss();
                } catch(Exception enfe) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                try {
                    if (dialog.isShowing() ) dialog.dismiss();
                } catch(Exception enfe) {}
                // A non-JSON failure body gets the generic retry-connection alert.
                Utils.alerta(R.string.ID_1200_conexion_servidor_reintentar, getActivity());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    if (dialog.isShowing() ) dialog.dismiss();
                } catch(Exception enfe) {}

                // Both socket and connect timeouts report the same analytics event before the
                // common alert; other errors are not reported.
                if(throwable instanceof SocketTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                } else if(throwable instanceof ConnectTimeoutException){
                    analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                }
                Utils.alerta(R.string.ID_1200_conexion_servidor_reintentar, getActivity());

            }
        }, Utils.TIMEOUT );
    }

}
