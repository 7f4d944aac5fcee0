/*
 * Runs the first step of Mexican registration: it collects first name, both surnames and the
 * professional licence number (cédula), then checks them with a web service before moving to the
 * next step. A click on the next button calls validateAccesData for emptiness, then the
 * connectivity check, then validateCedulaSep, which posts the data and opens RegistroMxFragment
 * through goNextStep only when the server answers with result 1. Rejected answers raise a failure
 * counter; the fourth one stores a block timestamp in preferences and closes the activity. Other
 * buttons lead to login or to the non-prescriber registration variant.
 */
package com.cymezo.core.idoctus.views.registro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.RowContactView;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroDatosMxFragment extends RegistroDatosFragment implements View.OnClickListener {

    protected static final String TAG = "RegistroDatosMxFragment";

    private EditText txtNombre;
    private EditText txtApellido1;
    private EditText txtApellido2;
    private EditText txtCedula;
    private RelativeLayout goLogin;
    /**
     * Counts rejected validation answers for this fragment instance only; it starts at 0 for each
     * new instance and is never reset while the instance lives.
     */
    private int countErroresValidacionSEP = 0;
    private RowContactView contactView;
    /**
     * Passed on to the next step; it keeps "1.0" until a successful response carries a "version"
     * value.
     */
    private String  versionValidacionSEP = "1.0";
    /**
     * Progress dialog of the request in flight, dismissed by every response callback.
     */
    private ProgressDialog dialog;

    public RegistroDatosMxFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // getArguments must be non-null and carry "paisRegistro", which is forwarded to the
        // non-prescriber fragments.
        paisRegistro = getArguments().getString("paisRegistro");
        View view = inflater.inflate(R.layout.registro_mx_step_1, container, false);
        setTitleToolbar(getResources().getString(R.string.ID_0200_registro_paso_1));
        txtNombre = (EditText) view.findViewById(R.id.name);
        txtApellido1 = (EditText) view.findViewById(R.id.surname1);
        txtApellido2 = (EditText) view.findViewById(R.id.surname2);
        txtCedula = (EditText) view.findViewById(R.id.cedula);
        goLogin = (RelativeLayout) view.findViewById(R.id.go_login);
        goLogin.setOnClickListener(this);
        Button next = (Button) view.findViewById(R.id.btn_next_step);
        next.setOnClickListener(this);

        Button btnRegNoPrescriptorEst = (Button)view.findViewById(R.id.btn_registro_no_prescriptor_estudiantes);
        btnRegNoPrescriptorEst.setOnClickListener(this);

        Button btnRegNoPrescriptorProf = (Button)view.findViewById(R.id.btn_registro_no_prescriptor_profesionales);
        btnRegNoPrescriptorProf.setOnClickListener(this);

        // The contains check stops the suffix from piling up when the view is rebuilt from a
        // layout whose hint already says "obligatorio"; the same holds for the three fields below.
        if (!txtCedula.getHint().toString().contains("obligatorio"))
            txtCedula.setHint(txtCedula.getHint().toString() + " (obligatorio)");

        if (!txtApellido1.getHint().toString().contains("obligatorio"))
            txtApellido1.setHint(txtApellido1.getHint().toString() + " (obligatorio)");

        if (!txtApellido2.getHint().toString().contains("obligatorio"))
            txtApellido2.setHint(txtApellido2.getHint().toString() + " (obligatorio)");

        if (!txtNombre.getHint().toString().contains("obligatorio"))
            txtNombre.setHint(txtNombre.getHint().toString() + " (obligatorio)");

        contactView = (RowContactView) view.findViewById(R.id.contact_view);
        lnkOtrosProfesionales = (TextView) view.findViewById(R.id.txtOtrosProfesionales);
        lnkOtrosProfesionales.setOnClickListener(this);
        return view;
    }

    private TextView lnkOtrosProfesionales;
    /**
     * Concatenation of cédula and both surnames from the last request sent, compared in
     * validateCedulaSep to block resending unchanged data; null means any data may be sent.
     */
    private String lastCallData;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listener para presión del boton atras-
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {

                        // An overlay alert, when present, is taken out of layPadre and the back
                        // press is consumed; with no overlay, false leaves normal back handling to
                        // the activity.
                        if(alertDialog != null){
                            alertDialog.removeAllViews();
                            layPadre.removeView(alertDialog);
                            alertDialog = null;
                            return true;
                        }

                        return false;

                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        // The contact row receives the references held at this moment; if these fragment fields
        // are reassigned later, the row still keeps the old objects.
        contactView.context = getActivity();
        contactView.callbackNavigation = callbackNavigation;
        contactView.navigationCore = navigation;
        contactView.alertDialog = alertDialog;
        contactView.layPadre = layPadre;
    }

    // Valida los datos del paso 1 (nombre, apellido paterno, apellido materno, cédula)
    private boolean validateAccesData(){

        String name = txtNombre.getText().toString().trim();
        String surname1 = txtApellido1.getText().toString().trim();
        String surname2 = txtApellido2.getText().toString().trim();
        String cedula = txtCedula.getText().toString().trim();

        boolean validCoreData = true;

        if (Utils.isEmpty(name) || Utils.isEmpty(surname1) || Utils.isEmpty(surname2) || Utils.isEmpty(cedula))
            validCoreData = false;


        if (validCoreData){
            return true;
        } else {
            Utils.alerta(R.string.ID_0220_empty_data, getActivity());
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Boton de registro
        if (v.getId() == R.id.btn_next_step) {
            hideSoftKeyboard(getActivity());
            // Order matters: local validation first, then the connectivity check, so an offline
            // user with empty fields sees the empty-data alert rather than the no-internet one.
            if (validateAccesData()) {
                if (Utils.isOnline(getActivity())) {
                    // Llamada a servicio web para validar la cédula ante la SEP
                    validateCedulaSep();
                } else {
                    Utils.alerta(R.string.ID_0000_mensaje_sin_inet, getActivity());
                }
            }
        } else if (v.getId() == R.id.go_login) {
            // Traslada a la actividad de Login
            navigation.goLoginActivity(false);
        }

        else if (v.getId() == R.id.btn_registro_no_prescriptor_estudiantes) {
            // Both non-prescriber buttons open the same fragment and differ only in tipoRegistro,
            // "ESTUDIANTE" here and "PROFESIONAL" below.
            Bundle b = new Bundle();
            b.putString("paisRegistro", paisRegistro);
            b.putString("tipoRegistro", "ESTUDIANTE");
            RegistroDatosMxNoPrescriptorFragment nuevo = new RegistroDatosMxNoPrescriptorFragment();
            nuevo.setArguments(b);
            callbackNavigation.loadFragment(nuevo);
        }

        else if (v.getId() == R.id.btn_registro_no_prescriptor_profesionales) {
            Bundle b = new Bundle();
            b.putString("paisRegistro", paisRegistro);
            b.putString("tipoRegistro", "PROFESIONAL");
            RegistroDatosMxNoPrescriptorFragment nuevo = new RegistroDatosMxNoPrescriptorFragment();
            nuevo.setArguments(b);
            callbackNavigation.loadFragment(nuevo);
        }

        else if (v.getId() == R.id.txtOtrosProfesionales) {
            hideSoftKeyboard(getActivity());
            // The list is built with <br> separators, so showAlertDialog is expected to render it
            // as HTML.
            String nutricionistas = "* Titulados Enfermería<br>";
            nutricionistas += "* Titulados Farmacéuticos<br>";
            nutricionistas += "* Titulados Nutricionistas<br>";
            nutricionistas += "* Titulados Radiólogos";
            showAlertDialog(getResources().getString(R.string.ID_0200_profesionales_de_la_salud), nutricionistas);
        }
    }

    /**
     * Navegación al paso siguiente
     */
    private void goNextStep() {
        // The bundle keys written here are the ones RegistroMxFragment reads; the values are
        // trimmed the same way as in validation, so the next step receives exactly what the server
        // accepted.
        Bundle b = new Bundle();

        String name = txtNombre.getText().toString().trim();
        b.putString("nombre", name);

        String surname1 = txtApellido1.getText().toString().trim();
        b.putString("apellidoPaterno", surname1);

        String surname2 = txtApellido2.getText().toString().trim();
        b.putString("apellidoMaterno", surname2);

        String cedula = txtCedula.getText().toString().trim();
        b.putString("cedula", cedula);

        b.putString("versionValidacionSEP", versionValidacionSEP);

        Fragment nuevo = new RegistroMxFragment();
        nuevo.setArguments(b);
        callbackNavigation.loadFragment(nuevo);
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the help menu for this fragment, whatever items the activity
        // or earlier fragments added.
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    public void validateCedulaSep() {
        // The first name is not part of this key, so changing only the name still counts as the
        // same data; for cédula "123", "Lopez", "Diaz" the key is "123LopezDiaz".
        String cedula = txtCedula.getText().toString().trim()+txtApellido1.getText().toString().trim()+txtApellido2.getText().toString().trim();
        if(cedula.equals(lastCallData)){
            // No request is sent on this path, so repeated presses with unchanged data do not add
            // to the failure counter.
            Utils.alertaWithHtml("Por favor modifique los datos del formulario", getActivity());
        }else {
            // Stored before the request is made and cleared when the request fails, so data the
            // server has already answered cannot be sent again until one of the three fields changes.
            lastCallData = cedula;
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String urlWebService = idoctusWS.getUrlWebService("/services/rest/perfilusuario/validateSep.json");
            RequestParams params = new RequestParams();
            params.put("cedula", txtCedula.getText().toString().trim());
            params.put("apellidoMaterno", txtApellido2.getText().toString().trim());
            params.put("apellidoPaterno", txtApellido1.getText().toString().trim());
            params.put("origen", "ANDROID");
            // The udid parameter is left out when the platform returns no ANDROID_ID.
            if (android_id != null) params.put("udid", android_id);
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.ID_0000_cargando);
            dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
            dialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user cannot start a second request until a
            // callback dismisses it.
            dialog.setCancelable(false);
            dialog.onBackPressed();
            dialog.show();

            // Every callback is bound to Utils.TIMEOUT; the JSONObject failure callback is the one
            // that reports timeouts.
            irc.post(urlWebService, params, new JsonHttpResponseHandler() {

                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    boolean result = false;
                    String errorMessage = "";
                    try {
                        // Failures while dismissing are swallowed so that the response is still
                        // processed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    try {

                        // Fields are read in order, so a missing key stops parsing at that point.
                        // If "result" is missing, result stays false and the answer counts as a
                        // failure. If "result" is 1 but "version" is missing, the step still
                        // advances with the previous version.
                        result = response.getInt("result") == 1;
                        versionValidacionSEP = response.getString("version");
                        response.getString("coderror");
                        JSONArray arrayMessages = response.getJSONArray("messages");

                        for (int i = 0; i < arrayMessages.length(); i++) {
                            JSONObject message = (JSONObject) arrayMessages.get(i);

                            message.getString("key");
                            // Each message is appended with a trailing newline.
                            errorMessage += message.getString("message") + "\n";
                        }
                    } catch (JSONException e) {
                        LogIdoctus.e(TAG, "[validateCedulaSep] Exception: " + e.getMessage());
                    }

                    // Success does not clear lastCallData, and neither does a rejection, so after
                    // a rejected answer the same cédula and surnames cannot be sent again.
                    if (result)
                        goNextStep();
                    else {

                        // A partir del cuarto fallo se bloquea el registro
                        countErroresValidacionSEP++;

                        // Trace: rejections 1, 2 and 3 show the generic SEP error; the fourth and
                        // any later one runs the block path.
                        if (countErroresValidacionSEP < 4) {

                            showValidacionKoSep();

                        } else {
                            showValidacionKoSep4Veces();
                        }


                    }
                }

                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray responseString) {
                    super.onFailure(statusCode, headers, t, responseString);
                    // Clearing the key after a transport failure lets the user retry with
                    // unchanged data; the two overloads below do the same.
                    lastCallData = null;
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                    super.onFailure(statusCode, headers, responseString, t);
                    lastCallData = null;
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, t, errorResponse);
                    lastCallData = null;
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    // Both socket and connect timeouts send the same analytics event path; other
                    // failures send nothing.
                    if (t instanceof SocketTimeoutException) {
                        analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                    } else if (t instanceof ConnectTimeoutException) {
                        analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                    }
                }

            }, Utils.TIMEOUT);
        }
    }


    private void showValidacionKoSep() {

        // Only a message is shown; the user stays on the form with the data entered.
        Utils.alertaWithHtml(getResources().getText(R.string.ID_0200_error_validacion_sep), getActivity());

    }

    private void showValidacionKoSep4Veces() {

        // Stores the blocking moment in milliseconds under "registerBlockedTime" in the private
        // "loginPrefs" file; commit writes it synchronously before the dialog is shown.
        SharedPreferences prefs = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("registerBlockedTime", System.currentTimeMillis());
        editor.commit();

        final Dialog dialogAux = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialogAux.setContentView(R.layout.dialog_un_boton);
        TextView lnkMensaje = (TextView) dialogAux.findViewById(R.id.contenido);
        lnkMensaje.setText(getResources().getText(R.string.ID_0200_error_validacion_sep_4_veces));

        Button btnAceptar = (Button) dialogAux.findViewById(R.id.boton_ok);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAux.cancel();
                getActivity().finish();
            }
        });

        dialogAux.show();

    }

}
