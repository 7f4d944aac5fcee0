/*
 * Runs the login screen: it reads its launch arguments, fills the form from them or from the
 * "loginPrefs" preferences, and on the first resume may log in on its own. doLogin posts the
 * request through restUser, and the result comes back as a broadcast to onLogin, which either
 * passes the JSON to loginCorrecto or shows an error. loginCorrecto saves profile, zone access and
 * country to preferences when this app's zone has access 1. Otherwise it opens a promotional-code
 * dialog, whose request leads to doGetAccesos and, on access 1, the same save. A finished login
 * ends in goVersionDBTask, which starts the next activity and finishes the host.
 */
package com.cymezo.core.idoctus.views.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.account.IdoctusAccountManager;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.task.SincronizePerfilUser;
import com.cymezo.core.idoctus.common.ui.IdoctusWebviewFragment;
import com.cymezo.core.idoctus.common.utils.ContactUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.rest.RestUserSource;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.download.SetupAppActivity;
import com.cymezo.core.idoctus.views.downloadVersion1.GetVersionDBActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @apiNote Fragment que renderiza la vista para el login de usuarios
 */
public class LoginFragment extends IdoctusFragment {
    /**
     * Tag passed to the log calls in this class.
     */
    private static final String TAG = "LoginFragment";
    /**
     * Form field name for the username, used by both doLogin and the second login that
     * loginCorrecto posts.
     */
    private static String PARAM_LOGIN_USERNAME = "username";
    /**
     * Form field name for the password, paired with the username name in the same two requests.
     */
    private static String PARAM_LOGIN_PASSWORD = "password";
    /**
     * Built in onActivityCreated and null before it, so doLogin and the password-restore requests
     * only work once the activity exists.
     */
    protected RestUserSource restUser;
    /**
     * Zone code for this app. An empty value makes loginCorrecto skip the zone check and treat
     * access as 1.
     */
    private String CODE_APP = "";
    /**
     * True when the arguments ask for an immediate login. Only then are "userpass" and
     * "isRegistro" read, and procesoLogin uses it to force a network login or to show the offline
     * alert.
     */
    private boolean isLogin = false;
    /**
     * Chooses which analytics event names onLogin sends: registration and access, or access only.
     */
    private boolean isRegistro = false;
    private String username = null;
    private String password = null;
    /**
     * Raw JSON of the last login response, so that doGetAccesos can parse it again after the
     * promotional-code round trip. It is cleared on each resume, in doLogin and when the promo
     * dialog is cancelled.
     */
    private String responseLogin = "";
    /**
     * Guards the one-time work in onResume. It is never reset, so later resumes neither register
     * the receivers twice nor repeat the automatic login.
     */
    private boolean viewInitialized = false;
    /**
     * Progress dialog shared by doLogin, doAddPromoCodeRequest and doRestLoginRequest. Each call
     * replaces it, and callbacks dismiss whichever instance is current when they run.
     */
    private ProgressDialog dialog;
    private EditText editUsername;
    private EditText editPassword;
    private LinearLayout btnRememberPassword;
    private Button btnLogin;

    /**
     * Optional argument. "recoverPassword" opens the restore dialog and "soporte" opens the
     * support mail, both only on the first resume and only when a username was passed.
     */
    private String defaultAction = "";

    /**
     * Crea la vista del login a partir de los argumentos recibidos
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced without a check, so the fragment must always be created
        // with an arguments bundle.
        final View root = inflater.inflate(R.layout.activity_login, container, false);
        isLogin = getArguments().getBoolean("isLogin", false);
        CODE_APP = getArguments().getString("code_app", "");
        username = getArguments().getString("usermail");
        defaultAction = getArguments().getString("defaultAction");
        // Without isLogin, password stays null even if a username arrives. In that case
        // procesoLogin neither loads the saved credentials nor logs in, since its fallback needs
        // both values to be null.
        if (isLogin) {
            password = getArguments().getString("userpass");
            isRegistro = getArguments().getBoolean("isRegistro", false);
        }
        editUsername = root.findViewById(R.id.input_user);
        editPassword = root.findViewById(R.id.input_pass);
        btnRememberPassword = root.findViewById(R.id.btn_remember_pass);
        // All five clickable views share the myClick listener, which branches on the view id.
        btnRememberPassword.setOnClickListener(myClick);
        btnLogin = root.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(myClick);

        ImageView btnWorld = root.findViewById(R.id.icon_world);
        btnWorld.setOnClickListener(myClick);

        ImageView btnEmail = root.findViewById(R.id.btn_mail);
        btnEmail.setOnClickListener(myClick);

        ImageView btnCall = root.findViewById(R.id.btn_call);
        btnCall.setOnClickListener(myClick);

        // Shows an extra text line only in the pediatric variant that Utils reports.
        if (Utils.isIdoctusPediatrico(getActivity())) {
            TextView qYaRegis = root.findViewById(R.id.txtYaRegistrado);
            qYaRegis.setVisibility(View.VISIBLE);
        }

        return root;
    }

    /**
     * On Activity Created
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restUser gets irc as its client. Its login and restore results reach the receivers that
        // onResume registers.
        restUser = new RestUserSource(getActivity(), irc);
    }

    /**
     * Clears any old response on every resume. The first resume also registers the receivers, runs
     * the default action and then starts procesoLogin.
     */
    @Override
    public void onResume() {
        super.onResume();
        responseLogin = "";
        // Captured before the flag flips, so the login starts only after the receivers are in
        // place and its result broadcast can be received.
        boolean firstResume = !viewInitialized;
        if (!viewInitialized) {
            viewInitialized = true;
            // One receiver handles both the OK and KO login actions. It is registered as not
            // exported, so only broadcasts from inside the app reach it.
            ContextCompat.registerReceiver(getActivity(), onLogin, new IntentFilter("com.cymezo.android.apps.idoctus.LOGIN_OK"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getActivity(), onLogin, new IntentFilter("com.cymezo.android.apps.idoctus.LOGIN_KO"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getActivity(), onRememberPass, new IntentFilter("com.cymezo.android.apps.idoctus.REMEMBER_PASS_OK"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getActivity(), onRememberPass, new IntentFilter("com.cymezo.android.apps.idoctus.REMEMBER_PASS_KO"), ContextCompat.RECEIVER_NOT_EXPORTED);
            // The default actions need a username: the restore dialog is prefilled with it, and
            // the support mail is sent via navigation.
            if (username != null) {
                editUsername.setText(username);
                if ("recoverPassword".equals(defaultAction)) {
                    rememberPasswordDialog(username);
                } else if ("soporte".equals(defaultAction)) {
                    ContactUtils.sendMailSoporte(navigation,getActivity());
                }
            }
        }
        // Runs once per fragment instance, right after the receivers are registered.
        if (firstResume)
            procesoLogin();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Unregisters both receivers. Exceptions are swallowed, for example when the receivers were
     * never registered because onResume never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(onLogin);
            getActivity().unregisterReceiver(onRememberPass);
        } catch (Exception e) {}
    }

    /**
     * On LOGIN_OK it dismisses the progress dialog, sends an analytics event and hands the
     * "response" extra to loginCorrecto. On LOGIN_KO it reads "errorMsg" and "errorCode" (500 when
     * missing) and alerts the user.
     */
    BroadcastReceiver onLogin=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent i) {
            if (i.getAction().equals("com.cymezo.android.apps.idoctus.LOGIN_OK")) {
                // The try covers a null dialog when a result arrives without doLogin having
                // created one, so loginCorrecto still runs.
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (isRegistro)
                        sendTrazaEvent("/Evento/Registro y acceso",null);
                    else
                        sendTrazaEvent("/Evento/Solo acceso",null);
                }catch (Exception e) {}
                loginCorrecto(i.getStringExtra("response"));
            }else if (i.getAction().equals("com.cymezo.android.apps.idoctus.LOGIN_KO")) {
                String message = i.getStringExtra("errorMsg");
                int code = i.getIntExtra("errorCode", 500);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog.dismiss();
                    }
                    // On a failed login after a registration both events are sent, "Solo registro"
                    // and then "Error login"; otherwise only the error event is sent.
                    if (isRegistro)
                        sendTrazaEvent("/Evento/Solo registro", null);
                    sendTrazaEvent("/Evento/Error login", null);
                }catch (Exception e) {}
                // A 403 code opens the dialog that offers password recovery. Any other code,
                // including the default 500, shows the message in a plain alert.
                if (code == 403){
                    alertaPassKO(message);
                }
                else {
                    Utils.alerta(message, getActivity());
                }
            }
        }
    };

    /**
     * Two-button dialog shown after a 403 login error. The OK button is relabelled to recover the
     * password and uses the current username field as the email, without a separate input; the
     * other button is relabelled to accept and only closes the dialog.
     */
    private void alertaPassKO(String message){
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_dos_boton);
        TextView tvMess = dialog.findViewById(R.id.contenido);
        tvMess.setText(message);
        Button ok = dialog.findViewById(R.id.boton_ok);
        ok.setText(R.string.ID_0300_recuperar_pass);
        final Dialog finalDialog1 = dialog;
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val = editUsername.getText().toString().trim();
                if (Patterns.EMAIL_ADDRESS.matcher(val).matches()){
                    RequestParams params = new RequestParams();
                    params.put("email",val);
                    if (Utils.isOnline(getActivity()))
                        restUser.doRestRestorePasswordRequest(idoctusWS.getUrlWebService("/services/rest/user/restorepassword.json"), params);
                    else
                        Utils.alerta(R.string.ID_0000_mensaje_sin_inet,getActivity());
                    finalDialog1.cancel();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("correo electronico",val);
                    } catch (JSONException e) {}
                    sendTrazaEvent("/Evento/Recuperar password",data);
                }else{
                    finalDialog1.cancel();
                    Utils.alerta(R.string.ID_0310_error_mail,getActivity());
                }
            }
        });
        Button cancel = dialog.findViewById(R.id.boton_cancel);
        cancel.setText(R.string.ID_0000_aceptar);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog1.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Broadcast Receiver
     */
    BroadcastReceiver onRememberPass=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent i) {
            if (i.getAction().equals("com.cymezo.android.apps.idoctus.REMEMBER_PASS_OK")) {
                if (i.getBooleanExtra("isUser",false)) {
                    Utils.alerta(R.string.ID_0310_instrucciones, getActivity());
                }else{
                    Utils.alerta(R.string.ID_0320_error_no_existe_usuario,getActivity());
                }
            }else if (i.getAction().equals("com.cymezo.android.apps.idoctus.REMEMBER_PASS_KO")){
                Utils.alerta(R.string.ID_1200_error_ws,getActivity());
            }
        }
    };

    /**
     * Cierra el selector de telefonos y marca el numero
     * del pais elegido
     */
    View.OnClickListener btnPaisesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
            if (v.getId() == R.id.tlf_es) {
                try{
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+34910000000"));
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    Utils.alerta(getResources().getString(R.string.ID_0300_num_telefono)+" +34 910000000",getActivity());
                }
            } else if (v.getId() == R.id.tlf_mx) {
                try{
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+(52-55)55550100"));
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    Utils.alerta(getResources().getString(R.string.ID_0300_num_telefono)+" +(52-55) 5555 0100",getActivity());
                }
            }
        }
    };

    /**
     * Click listener para Botones
     */
    View.OnClickListener myClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_login) {
                // Both fields must be non-blank after trimming, and the device online, before
                // doLogin runs. A username of only spaces gives the empty-data alert.
                if (!editUsername.getText().toString().trim().isEmpty() && !editPassword.getText().toString().trim().isEmpty()) {
                    if (Utils.isOnline(getActivity())){
                        doLogin();
                    }else
                        Utils.alerta(R.string.ID_0000_mensaje_sin_inet,getActivity());
                }else
                    Utils.alerta(R.string.ID_0320_empty_data,getActivity());
            }else if (view.getId() == R.id.btn_remember_pass){
                // Opens the restore dialog prefilled with whatever is typed as the username, which
                // may be empty.
                String remPass = editUsername.getText().toString().trim();
                rememberPasswordDialog(remPass);
            }else if (view.getId() == R.id.btn_mail) {
                // Asks whether the user wants to recover the password: "Si" opens the restore
                // dialog and "No" sends the support mail.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.ID_0000_aviso);
                builder.setMessage("¿Desea recuperar su contraseña?");
                builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            String remPass = editUsername.getText().toString().trim();
                            rememberPasswordDialog(remPass);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ContactUtils.sendMailSoporte(navigation,getActivity());
                    }
                });
                builder.show();
            }else if (view.getId() == R.id.btn_call) {
                showAlertDialog();
            }else if (view.getId() == R.id.icon_world){
                // Opens the configured web link in an in-app web view fragment, with the app name
                // as its title, via callbackNavigation.
                String link = getResources().getString(R.string.ID_0000_web);
                Bundle bundle = new Bundle();
                bundle.putString("link",link);
                bundle.putString("title",getResources().getString(R.string.ID_0000_app_name));
                IdoctusWebviewFragment myContent = new IdoctusWebviewFragment();
                myContent.setArguments(bundle);
                callbackNavigation.loadFragment(myContent);
            }
        }
    };

    /**
     * Handles a successful login response. With access 1 it logs the Firebase event, parses and
     * saves the user data with login_state 2, and creates the account; then either a second login
     * for non-ES users or goVersionDBTask follows. Otherwise it dismisses the progress dialog: the
     * semi package saves the login with state 1 and moves to the code-expired screen, and other
     * packages open the promo-code dialog with no message.
     */
    private void loginCorrecto(String response){
        responseLogin = response;
        // With CODE_APP "" access is 1 whatever the response. With CODE_APP "X" and no zone "X" in
        // the response, getAccesso returns 0 and the no-access branch runs.
        int accesso = CODE_APP.equals("") ? 1 : getAccesso(response);
        if (accesso == 1) {
            logEventInFirebase();

            SharedPreferences settings = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            // The saved country is read before anything is overwritten, so a change of country can
            // be detected below.
            String countryUser = settings.getString("country_user", null);

            String passCode = "";
            String pais = "";
            try {
                JSONObject jsonResponse = new JSONObject(response);
                pais = getPais(response);
                passCode = getPassCode(response);
                // Called for its side effect of storing the promotional code; the returned value
                // is not used here.
                getPromCode(jsonResponse);


                // The user picture is optional. If it is missing, only a log line is written and
                // the rest of the parsing continues.
                try {
                    JSONObject picture = jsonResponse.getJSONObject("user").getJSONObject("picture");
                    String filename = picture.getString("filename");
                    SettingsConstants.setPhotoUser(getActivity(), "http://static01.example/sites/default/files/styles/user_picture/public/" + filename);
                } catch (JSONException e) {
                    com.cymezo.core.idoctus.common.LogIdoctus.d(TAG, "error en json user-picture");
                }

                // Stores access and text for every zone, not just this app's. "acceso" must be a
                // decimal integer string such as "1", because it goes through Integer.valueOf.
                try {
                    JSONObject codigos = jsonResponse.getJSONObject("codigos");

                    com.cymezo.core.idoctus.common.LogIdoctus.d("ZONA","CODIGOS: "+codigos);

                    JSONArray zones = codigos.getJSONArray("zonas");
                    for (int i = 0; i < zones.length(); i++) {
                        String zona = zones.getJSONObject(i).getString("zona");
                        String acceso = zones.getJSONObject(i).getString("acceso");
                        String texto = zones.getJSONObject(i).getString("texto");
                        SettingsConstants.setAccesoZona(getActivity(), zona, Integer.valueOf(acceso));
                        SettingsConstants.setTextoZona(getActivity(), zona, String.valueOf(texto));
                    }
                } catch (JSONException e) {
                    com.cymezo.core.idoctus.common.LogIdoctus.d(TAG, "error en json codigos");
                }
            } catch (JSONException e) {
                com.cymezo.core.idoctus.common.LogIdoctus.d(TAG, "error en json codigos");
            }

            // When the saved country differs from the response, for example "ES" saved and "MX"
            // received, savedVersionDb in versionPrefs is nulled (except in the semi package) and
            // "MX" is adopted. On a first login with nothing saved, the response country is simply
            // adopted.
            if (countryUser != null) {
                if (!countryUser.equals(pais)) {
                    if (!navigation.getPackage().equals("com.taldedor.android.stwidoctus.idoctussemi")) {
                        SharedPreferences versionPrefs = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = versionPrefs.edit();
                        editor.putString("savedVersionDb", null);
                        editor.commit();
                    }
                    countryUser = pais;
                }
            } else {
                countryUser = pais;
            }
            // Saves the typed credentials, the parsed fields and the whole response in one commit.
            // login_state is 2 here and 1 on the semi no-access path.
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("username", editUsername.getText().toString());
            edit.putString("password", editPassword.getText().toString());
            edit.putString("password_cypher", passCode);
            edit.putString("login_response", response);
            edit.putString("country_user", countryUser);
            edit.putString("country_name", getPaisName(response));
            edit.putString("uid", getSessionUID(response));
            edit.putInt("login_state", 2);
            edit.commit();

            //Creamos la cuenta
            IdoctusAccountManager.manageAccounts(getActivity(), editUsername.getText().toString(), editPassword.getText().toString());

            // countryUser is never null at this point. If the country could not be parsed it is
            // "", which is not "ES", so that case also takes the second-login path.
            if (!countryUser.equals("ES")) {
                RequestParams params = new RequestParams();
                params.put(PARAM_LOGIN_USERNAME, editUsername.getText().toString());
                params.put(PARAM_LOGIN_PASSWORD, editPassword.getText().toString());
                doRestLoginRequest(idoctusWS
                        .getUrlWebService("/services/rest/user/login.json"), params);
            } else
                goVersionDBTask();
        } else {
            // Reached when this app's zone access is not 1.
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            }catch (Exception e) {}

            //Caso semi puede no tener acceso
            if (navigation.getPackage().equals("com.taldedor.android.stwidoctus.idoctussemi")) {
                // Saves the login much like the access path, but with the response country written
                // directly and login_state 1. It then finishes the host activity and calls
                // navigation.goSemiCodeExpire.
                SharedPreferences settings = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                String passCode = "";
                String pais = "";
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    pais = getPais(response);
                    passCode = getPassCode(response);
                } catch (JSONException e) {
                    com.cymezo.core.idoctus.common.LogIdoctus.d(TAG, "JSONException");
                }
                String countryUser = settings.getString("country_user", null);
                if (countryUser != null) {
                    if (!countryUser.equals(pais)) {
                        if (!navigation.getPackage().equals("com.taldedor.android.stwidoctus.idoctussemi")) {
                            SharedPreferences versionPrefs = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = versionPrefs.edit();
                            editor.putString("savedVersionDb", null);
                            editor.commit();
                        }
                    }
                }
                // Guardamos el login
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("username", editUsername.getText().toString());
                edit.putString("password", editPassword.getText().toString());
                edit.putString("password_cypher", passCode);
                edit.putString("login_response", response);
                edit.putString("country_user", pais);
                edit.putString("uid", getSessionUID(response));
                edit.putInt("login_state", 1);
                edit.commit();
                getActivity().finish();
                navigation.goSemiCodeExpire();
            } else
                promCodeDialog("");
        }
    }

    /**
     * Returns user.country from the response, or "" on any JSON error, including a response that
     * is not valid JSON.
     */
    private String getPais(String response) {
        String pais = "";
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(response);
            JSONObject jsonUser = jsonResponse.getJSONObject("user");
            pais = jsonUser.getString("country");
        } catch (JSONException e) {
            com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "JSONException - getPais()", e);
        }
        return pais;
    }

    /**
     * Like getPais, except that "INT" is replaced by the first field_ubicacion.und entry's country
     * in upper case: "INT" with "mx" there gives "MX". If that lookup fails, the result stays
     * "INT" because it was assigned first.
     */
    private String getPaisName(String response){
        String pais = "";
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(response);
            JSONObject jsonUser = jsonResponse.getJSONObject("user");
            pais = jsonUser.getString("country");
            if (pais.equals("INT")) {
                JSONObject field_ubicacion = jsonUser.getJSONObject("field_ubicacion");
                JSONArray und = field_ubicacion.getJSONArray("und");
                pais = und.getJSONObject(0).getString("country").toUpperCase();
                LogIdoctus.d("PAIS_NAME",pais);
            }
        } catch (JSONException e) {
            LogIdoctus.e(TAG, "JSONException - getPais()", e);
        }
        return pais;
    }

    /**
     * Returns user.pass from the response, or "" if parsing fails.
     */
    private String getPassCode(String response) {
        String passCode = "";
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(response);
            JSONObject jsonUser = jsonResponse.getJSONObject("user");
            passCode = jsonUser.getString("pass");
        } catch (JSONException e) {
            com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "JSONException getPassCode", e);
        }
        return passCode;
    }

    /**
     * Returns user.uid from the response. JSON errors are logged; any other exception also yields
     * "" without logging.
     */
    private String getSessionUID(String response) {
        String uid = "";
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(response);
            JSONObject jsonUser = jsonResponse.getJSONObject("user");
            uid = jsonUser.getString("uid");
        } catch (JSONException e) {
            com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "JSONException - getSessionUID()", e);
        }catch (Exception e){}
        return uid;
    }

    /**
     * Reads codigos.codigos_usuario[0].codigo_promocional and stores it via SettingsConstants. An
     * empty array stores "", and a missing "codigos" stores nothing. The code is also returned.
     */
    private String getPromCode(JSONObject response) {
        String promCode = "";
        try {
            JSONObject jsonCodigos = response.getJSONObject("codigos");
            JSONArray jsonCodUsuario = jsonCodigos.getJSONArray("codigos_usuario");
            if (jsonCodUsuario.length() > 0) {
                JSONObject promCodeJson = (JSONObject) jsonCodUsuario.get(0);
                promCode = promCodeJson.getString("codigo_promocional");
            }
            SettingsConstants.setPromotionalCode(getActivity(), promCode);
        } catch (JSONException e) {
            com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "JSONException - getPromCode()", e);
        }
        return promCode;
    }

    /**
     * Returns the "acceso" of the first zone whose "zona" equals CODE_APP. It returns 0 when
     * "codigos" is absent or null, when no zone matches, or on any JSON error.
     */
    private int getAccesso(String response){
        int acceso = 0;
        try {
            JSONObject jsonResponse = new JSONObject(response);

            if (!jsonResponse.isNull("codigos")) {
                JSONObject jsonCodigos = jsonResponse.getJSONObject("codigos");
                JSONArray zones = jsonCodigos.getJSONArray("zonas");
                for (int i = 0; i < zones.length(); i++) {
                    JSONObject jsonZone = (JSONObject) zones.get(i);
                    String zone = jsonZone.getString("zona");
                    if (zone.equals(CODE_APP)) {
                        acceso = jsonZone.getInt("acceso");
                        break;
                    }
                }
            }
        }catch (JSONException e){}
        return acceso;
    }

    /**
     * Only when both values are null are the saved credentials loaded. With both present, the form
     * is filled and a network login runs if online and isLogin is set, or if online and
     * irc.isExpired(false) is true. Offline with isLogin gives the no-internet alert. Any other
     * case, such as online, not expired and no isLogin, goes straight to goVersionDBTask using the
     * saved session.
     */
    private void procesoLogin(){
        if (username == null && password == null) {
            SharedPreferences settings = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            username = settings.getString("username", null);
            password = settings.getString("password", null);
        }
        if (username != null && password != null) {
            editUsername.setText(username);
            editPassword.setText(password);
            if (Utils.isOnline(getActivity()) && isLogin) {
                doLogin();
            } else if (Utils.isOnline(getActivity()) && irc.isExpired(false)) {
                doLogin();
            } else if (isLogin) {
                Utils.alerta(R.string.ID_0000_mensaje_sin_inet,getActivity());
            }else{
                goVersionDBTask();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, clears responseLogin and posts a logout to the ES
     * service. It then deletes two cache folders and posts the login with show_error=1 and the
     * username. The result arrives through the onLogin broadcast, not through a return value.
     */
    private void doLogin(){
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.ID_0000_cargando);
        dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.onBackPressed();
        dialog.show();
        responseLogin = "";
        restUser.doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json", "ES"), null);
        Utils.deleteCache("iDoctus_cache/");
        Utils.deleteCache("pdfs/");
        RequestParams params = new RequestParams();
        params.put(PARAM_LOGIN_USERNAME, editUsername.getText().toString());
        params.put(PARAM_LOGIN_PASSWORD, editPassword.getText().toString());
        params.put("show_error", 1);
        restUser.doRestLoginRequest(idoctusWS.getUrlWebService("/services/rest/user/login.json", "ES"),editUsername.getText().toString(), params);
        hideSoftKeyboard(getActivity());
    }

    /**
     * Dialog para recuperar la contraseña
     */
    private void rememberPasswordDialog(String remPass) {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_rem_pass);
        final EditText usermail = dialog.findViewById(R.id.usermail);
        usermail.setText(remPass);
        Button enviar = dialog.findViewById(R.id.btnEnviar);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val = usermail.getText().toString().trim();
                if (val.isEmpty()){
                    dialog.cancel();
                    Utils.alerta(R.string.ID_0310_empty_mail,getActivity());
                }else if (Patterns.EMAIL_ADDRESS.matcher(val).matches()){
                    RequestParams params = new RequestParams();
                    params.put("email", val);
                    if (Utils.isOnline(getActivity()))
                        restUser.doRestRestorePasswordRequest(idoctusWS.getUrlWebService("/services/rest/user/restorepassword.json"), params);
                    else
                        Utils.alerta(R.string.ID_0000_mensaje_sin_inet,getActivity());
                    dialog.cancel();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("correo electronico",val);
                    } catch (JSONException e) {}
                    sendTrazaEvent("/Evento/Recuperar password",data);
                }else{
                    dialog.cancel();
                    Utils.alerta(R.string.ID_0310_error_mail,getActivity());
                }
            }
        });
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The semi package opens GetVersionDBActivity with code_app "semi". Other packages start
     * SincronizePerfilUser on the thread pool, ignoring any failure to start it, and open
     * SetupAppActivity. Both branches finish the host activity.
     */
    private void goVersionDBTask() {
        if (navigation.getPackage().equals("com.taldedor.android.stwidoctus.idoctussemi")) {
            Intent intent = new Intent(getActivity(), GetVersionDBActivity.class);
            intent.putExtra("code_app", "semi");
            startActivity(intent);
            getActivity().finish();
        } else {
            try {
                SincronizePerfilUser syncPerfilUser = new SincronizePerfilUser();
                syncPerfilUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{getActivity()});
            }catch (Exception e){}
            startActivity(new Intent(getActivity(), SetupAppActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Posts the promotional code with a progress dialog and a 5000 passed to irc.post. "result"
     * "0" reopens the promo dialog with the server message; any other value goes on to
     * doGetAccesos. Failures only dismiss the dialog, and the JSON-object failure also logs an
     * analytics event on socket or connect timeouts.
     */
    protected void doAddPromoCodeRequest(String url, RequestParams params) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        dialog.setCancelable(false);
        dialog.show();
        irc.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The message starts as the invalid-code text and is replaced by the "message"
                    // of each entry that also has a "key", so the last such entry wins. An entry
                    // without "key" throws, is logged and leaves the message unchanged.
                    String resp = getResources().getString(R.string.ID_0330_codigo_invalido);
                    String result = response.getString("result");
                    JSONArray jsonMsg = response.getJSONArray("messages");
                    for (int i = 0; i < jsonMsg.length(); i++) {
                        try {
                            JSONObject jsonKeyMsg = (JSONObject) jsonMsg.get(i);
                            jsonKeyMsg.getString("key");
                            resp = jsonKeyMsg.getString("message");
                            dialog.dismiss();
                            com.cymezo.core.idoctus.common.LogIdoctus.d(TAG, "Response: " + resp);
                        } catch (JSONException e) {
                            com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "JSONException en doAddPromoCodeRequest()", e);
                        } catch (Exception e) {
                            com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "Exception en doAddPromoCodeRequest()", e);
                        }
                    }
                    // Dismisses again for the case where "messages" was empty and the loop never
                    // dismissed.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    if (result.equals("0")) {
                        promCodeDialog(resp);
                    } else {
                        doGetAccesos(idoctusWS
                                .getUrlWebService("/services/rest/codigospromocionales/getAccesos"), null);
                    }
                } catch (JSONException e) {
                    com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "JSONException - doAddPromoCodeRequest()", e);
                } catch (Exception e) {
                    com.cymezo.core.idoctus.common.LogIdoctus.e(TAG, "Exception en doAddPromoCodeRequest()", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (dialog.isShowing())
                    dialog.dismiss();
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/addCodigoPromocional", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/addCodigoPromocional", null);
                }
            }
        }, 5000);
    }

    /**
     * Fetches zone access after a promo code was accepted. With access 1 for CODE_APP it stores
     * every zone's access. It then parses the earlier login JSON kept in responseLogin, saves the
     * promo code from this response and repeats loginCorrecto's country and preference handling
     * before goVersionDBTask. Otherwise it reopens the promo dialog with the no-access text.
     */
    protected void doGetAccesos(String url, RequestParams params) {
        irc.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Stays 0 when "zonas" is missing, when no zone matches CODE_APP, or on a JSON
                // error, and any of these leads to the no-access dialog.
                int acceso = 0;

                if (!response.isNull("zonas")) {
                    try {
                        JSONArray zones = response.getJSONArray("zonas");
                        for (int i = 0; i < zones.length(); i++) {
                            JSONObject jsonZone = (JSONObject) zones.get(i);
                            String zone = jsonZone.getString("zona");
                            if (zone.equals(CODE_APP)) {
                                acceso = jsonZone.getInt("acceso");
                                break;
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

                if (acceso == 1) {
                    try {
                        JSONArray zones = response.getJSONArray("zonas");
                        for (int i = 0; i < zones.length(); i++) {
                            String zona = zones.getJSONObject(i).getString("zona");
                            String accessoStr = zones.getJSONObject(i).getString("acceso");
                            SettingsConstants.setAccesoZona(getActivity(), zona, Integer.valueOf(accessoStr));
                        }
                    } catch (JSONException e) {
                    } catch (Exception e) {
                    }
                    // Login success
                    SharedPreferences settings = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                    String countryUser = settings.getString("country_user", null);
                    // Depends on responseLogin still holding the login JSON. If it was cleared,
                    // for example by a resume in between, these fields come back as "".
                    String pais = getPais(responseLogin);
                    String passCode = getPassCode(responseLogin);

                    getPromCode(response);

                    if (countryUser != null) {
                        if (!countryUser.equals(pais)) {
                            if (!navigation.getPackage().equals("com.taldedor.android.stwidoctus.idoctussemi")) {
                                SharedPreferences versionPrefs = getActivity().getSharedPreferences("versionPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = versionPrefs.edit();
                                editor.putString("savedVersionDb", null);
                                editor.commit();
                            }
                            countryUser = pais;
                        }
                    } else {
                        countryUser = pais;
                    }

                    // Unlike loginCorrecto, this path writes no login_state, so the stored value
                    // is left as it was.
                    SharedPreferences.Editor edit = settings.edit();

                    edit.putString("username", editUsername.getText().toString());
                    edit.putString("password", editPassword.getText().toString());
                    edit.putString("password_cypher", passCode);
                    edit.putString("login_response", responseLogin);
                    edit.putString("country_user", countryUser);
                    edit.putString("country_name", getPaisName(responseLogin));
                    edit.putString("uid", getSessionUID(responseLogin));
                    edit.commit();

                    try {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }catch (Exception e) {}
                    //Creamos la cuenta
                    IdoctusAccountManager.manageAccounts(getActivity(), editUsername.getText().toString(), editPassword.getText().toString());
                    goVersionDBTask();
                } else {
                    try {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }catch (Exception e) {}
                    promCodeDialog(getResources().getString(R.string.ID_0330_codigo_no_acceso));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/getAccesos", null);
                }
            }
        }, 5000);
    }

    /**
     * Dialog para añadir codigo de promocion
     */
    private void promCodeDialog(String message) {
        if (!message.equals(""))
            message = message + "\n\n" + getResources().getString(R.string.ID_0330_necesita_codigo_promocional);
        else
            message = getResources().getString(R.string.ID_0330_necesita_codigo_promocional);

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_login_acceso);
        ((TextView)dialog.findViewById(R.id.contenido)).setText(message);
        final EditText promCode = (EditText) dialog.findViewById(R.id.prom_code);
        promCode.setHint(R.string.ID_4100_codigo_personal);
        Button ok = dialog.findViewById(R.id.boton_ok);
        // An empty code only shows a toast. Any other code posts it through doAddPromoCodeRequest.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promCode.getText().toString().isEmpty())
                    Toast.makeText(getActivity(), R.string.ID_4100_debe_introducir_un_codigo, Toast.LENGTH_LONG).show();
                else {
                    RequestParams params = new RequestParams();
                    params.put("codigoPromocional", promCode.getText().toString());
                    doAddPromoCodeRequest(idoctusWS
                            .getUrlWebService("/services/rest/perfilusuario/addCodigoPromocional"), params);
                }
                // Runs in both cases, so an empty code also closes the dialog after the toast.
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
            }
        });
        Button cancel = dialog.findViewById(R.id.boton_cancel);
        // Cancelling drops the stored login response and posts a logout, so the login is not kept.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseLogin = "";
                restUser.doRestLogoutRequest(idoctusWS.getUrlWebService("/services/rest/user/logout.json"), null);
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
            }
        });
        dialog.show();
    }

    /**
     * Second login, posted without the explicit "ES" argument for users from other countries. A
     * success parsed as a JSON object or array dismisses the progress dialog and calls
     * goVersionDBTask. Every failure dismisses it; the JSON-object failure also logs timeouts and
     * shows the unknown-error alert.
     */
    public void doRestLoginRequest(String url, RequestParams params) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.ID_0000_cargando);
        dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.onBackPressed();
        dialog.show();
        irc.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.cymezo.core.idoctus.common.LogIdoctus.d("LOGIN_WS", "second login onSuccess");
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
                goVersionDBTask();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                com.cymezo.core.idoctus.common.LogIdoctus.d("LOGIN_WS", "second login onSuccess");
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
                goVersionDBTask();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.cymezo.core.idoctus.common.LogIdoctus.d("LOGIN_WS", "second login onFailure");
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                com.cymezo.core.idoctus.common.LogIdoctus.d("LOGIN_WS", "second login onFailure");
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/login", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/login", null);
                }
                try {
                    Utils.alerta(getResources().getString(R.string.ID_0320_error_desconocido), getActivity());
                }catch (Exception e){}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                com.cymezo.core.idoctus.common.LogIdoctus.d("LOGIN_WS", "second login onFailure");
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }catch (Exception e) {}
            }
        }, Utils.TIMEOUT_LONG);
    }

    /**
     * Muestra el selector de telefonos de soporte
     */
    protected void showAlertDialog() {
        try {
            if (alertDialog == null)
                alertDialog = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_phones, null);
            TextView btnEs = alertDialog.findViewById(R.id.tlf_es);
            btnEs.setOnClickListener(btnPaisesListener);
            TextView btnMx = alertDialog.findViewById(R.id.tlf_mx);
            btnMx.setOnClickListener(btnPaisesListener);

            alertDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                }
            });
            layPadre.addView(alertDialog);
            int altura = layPadre.getHeight();
            // Pushes the content down by half of layPadre's height: a parent 1200 pixels high
            // gives a top padding of 600.
            alertDialog.setPadding(alertDialog.getPaddingLeft(), altura / 2, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
        }catch (Exception e){}
    }

    /**
     * Logs the standard Firebase LOGIN event with a fixed method value. Any failure only writes a
     * warning, so login continues.
     */
    private void logEventInFirebase() {
        try {
            // Firebase Analytics
            Bundle payload = new Bundle();
            payload.putString(FirebaseAnalytics.Param.METHOD, "idoctus");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.LOGIN, payload);
        }catch (Exception e){
            com.cymezo.core.idoctus.common.LogIdoctus.w(TAG, "Error al enviar la traza de hacer login en la app");
        }
    }
}
