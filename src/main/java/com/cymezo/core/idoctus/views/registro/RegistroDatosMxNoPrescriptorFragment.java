/*
 * Runs a registration step that shows either a student form or an "other professional" form,
 * chosen by the tipoRegistro argument. The next-step button checks the fields on the device and
 * checks connectivity. Students then go straight on, while other professionals first have their
 * cedula and both surnames posted to the validateSep REST service. A student submission or a
 * successful service check packs the form into a Bundle and loads RegistroMxFragment through
 * callbackNavigation. Students also pick a card photo through SelectPhotoCarnetActivity, and its
 * returned path is decoded for checking and forwarded. Rejected checks are counted, and from the
 * fourth one a block timestamp is saved and the host activity is closed.
 */
package com.cymezo.core.idoctus.views.registro;

import android.content.Context;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.RowContactView;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroDatosMxNoPrescriptorFragment extends RegistroDatosFragment implements OnClickListener {

    private final static String TAG = RegistroDatosMxNoPrescriptorFragment.class.getSimpleName();
    /**
     * Read from the fragment arguments; "ESTUDIANTE" selects the student path in configureForm,
     * validateAccesData, onClick and goNextStep, and any other value selects the
     * other-professional path.
     */
    public String tipoRegistro;
    /**
     * Counts rejected service checks for the life of this fragment instance and is never reset
     * here; values 1 to 3 show the normal error, and 4 or more show the blocking dialog.
     */
    private int countErroresValidacionSEP = 0;
    /**
     * Forwarded to the next step as "versionValidacionSEP"; stays "1.0" unless a successful
     * service response carried a "version" value.
     */
    private String versionValidacionSEP = "1.0";
    /**
     * Holds cedula plus both surnames as last sent to the service. A response with result other
     * than 1 leaves it set, so resending unchanged data only shows a prompt to edit the form. Only
     * the failure handlers clear it.
     */
    private String lastCallData;
    /**
     * Photo path returned by SelectPhotoCarnetActivity; forwarded only for students.
     */
    private String currentPhotoPath;
    /**
     * Decoded card photo; non-null is required for a student to pass validateAccesData.
     */
    private Bitmap bitmapCarnet;
    /**
     * Progress dialog for the service call; each response handler dismisses it.
     */
    private ProgressDialog dialog;
    private RowContactView contactView;
    private EditText txtCedula;
    private EditText txtApellido1;
    private EditText txtApellido2;
    private EditText txtNombre;
    private EditText txtAnoPrevisto;
    private ImageView imgCarnet;
    private ImageView imgCarnet2;
    private TextView lblCabeceraEstudiante;
    private LinearLayout llEstudiante;
    private RelativeLayout lblCabeceraOtroProfesional;
    private LinearLayout llProfesional;
    private ImageView imgHelpNoPrescriptor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the fragment receive onCreateOptionsMenu, which then empties the menu.
        setHasOptionsMenu(true);
        // getArguments() must not be null here, so the caller has to set both "paisRegistro" and
        // "tipoRegistro" before showing the fragment.
        paisRegistro = getArguments().getString("paisRegistro");
        tipoRegistro = getArguments().getString("tipoRegistro");

        View view = inflater.inflate(R.layout.registro_mx_step_1_no_prescriptor, container, false);

        imgHelpNoPrescriptor = (ImageView) view.findViewById(R.id.img_help_no_prescriptor);
        imgHelpNoPrescriptor.setOnClickListener(this);

        llEstudiante = (LinearLayout) view.findViewById(R.id.ll_estudiante);
        lblCabeceraEstudiante = (TextView) view.findViewById(R.id.cabeceraEstudiante);
        lblCabeceraOtroProfesional = (RelativeLayout) view.findViewById(R.id.llCabeceraOtroProfesional);
        llProfesional = (LinearLayout) view.findViewById(R.id.ll_profesional);

        imgCarnet = (ImageView) view.findViewById(R.id.img_carnet);
        // Both photo views start the same activity with the same request code, so onActivityResult
        // does not need to tell them apart.
        imgCarnet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectPhotoCarnetActivity.class);
                startActivityForResult(intent, 12345);
            }
        });

        imgCarnet2 = (ImageView) view.findViewById(R.id.img_carnet_2);
        imgCarnet2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectPhotoCarnetActivity.class);
                startActivityForResult(intent, 12345);
            }
        });

        txtAnoPrevisto = (EditText) view.findViewById(R.id.ano_previsto);

        txtNombre = (EditText) view.findViewById(R.id.name);
        txtApellido1 = (EditText) view.findViewById(R.id.surname1);
        txtApellido2 = (EditText) view.findViewById(R.id.surname2);
        txtCedula = (EditText) view.findViewById(R.id.cedula);

        Button btnNextStep = (Button) view.findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(this);

        // Marcamos los campos obligatorios en el hint

        if (!txtCedula.getHint().toString().contains("obligatorio")) {
            // The contains checks keep " (obligatorio)" from being appended twice to a hint that
            // already has it.
            txtCedula.setHint(txtCedula.getHint().toString() + " (obligatorio)");
        }
        if (!txtApellido1.getHint().toString().contains("obligatorio")) {
            txtApellido1.setHint(txtApellido1.getHint().toString() + " (obligatorio)");
        }
        if (!txtApellido2.getHint().toString().contains("obligatorio")) {
            txtApellido2.setHint(txtApellido2.getHint().toString() + " (obligatorio)");
        }
        if (!txtNombre.getHint().toString().contains("obligatorio")) {
            txtNombre.setHint(txtNombre.getHint().toString() + " (obligatorio)");
        }

        // configureForm, called next, toggles views found above, so it has to stay after every
        // findViewById.
        contactView = (RowContactView) view.findViewById(R.id.contact_view);

        // Configuración de la vista según tipo de registro
        configureForm();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view has to be focusable and focused, or the key listener below would not get
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // A back press first closes the overlay dialog held in alertDialog by removing
                    // it from layPadre and consumes the event. With no overlay it returns false,
                    // so normal back handling goes on.
                    if (alertDialog != null) {
                        alertDialog.removeAllViews();
                        layPadre.removeView(alertDialog);
                        alertDialog = null;
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }
        });

        // Hands contactView the context, navigation objects and overlay references. alertDialog is
        // copied as it is at this moment, so later reassignments of the field here are not seen by
        // contactView.
        contactView.context = getActivity();
        contactView.callbackNavigation = callbackNavigation;
        contactView.navigationCore = navigation;
        contactView.alertDialog = alertDialog;
        contactView.layPadre = layPadre;

    }

    /**
     * Returns true only when the fields of the active form are complete. On the first failed rule
     * it shows an alert and returns false, and no network call is made.
     */
    private boolean validateAccesData() {

        String anoPrevisto = txtAnoPrevisto.getText().toString().trim();
        String nombre = txtNombre.getText().toString().trim();
        String apellido1 = txtApellido1.getText().toString().trim();
        String apellido2 = txtApellido2.getText().toString().trim();
        String cedula = txtCedula.getText().toString().trim();
        Integer anoActual = Calendar.getInstance().get(Calendar.YEAR);
        // Upper bound of the accepted range: if the current year is Y, the allowed years run from
        // Y to Y + 10 inclusive.
        Integer maxAnoPrevisto = anoActual + 10;

        if ("ESTUDIANTE".equals(tipoRegistro)) {
            // Validaciones para estudiantes

            // Validamos que estén cargados todos los campos
            if (bitmapCarnet == null || Utils.isEmpty(anoPrevisto) || Utils.isEmpty(nombre) || Utils.isEmpty(apellido1)
                    || Utils.isEmpty(apellido2)) {
                Utils.alerta(R.string.ID_0220_empty_data, getActivity());
                return false;
            }

            // Validamos que el año esté dentro de rango
            if (Integer.parseInt(anoPrevisto) < anoActual || Integer.parseInt(anoPrevisto) > maxAnoPrevisto) {
                Utils.alerta("La fecha seleccionada no es válida", getActivity());
                return false;
            }

        } else {
            // Validaciones para otros profesionales

            // Validamos que estén cargados todos los campos
            if (Utils.isEmpty(nombre) || Utils.isEmpty(apellido1) || Utils.isEmpty(apellido2) || Utils.isEmpty(cedula)) {
                Utils.alerta(R.string.ID_0220_empty_data, getActivity());
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        // Shared click handler for the next-step button and the help icon; the photo views have
        // their own listeners.
        if (v.getId() == R.id.btn_next_step) {
            // Avanzamos de paso

            hideSoftKeyboard(getActivity());

            // Validation comes before the connectivity check, so an offline user still sees field
            // errors first.
            if (validateAccesData()) {
                if (Utils.isOnline(getActivity())) {

                    // Students skip the remote check and move on at once; other professionals move
                    // on only from the service's success callback.
                    if ("ESTUDIANTE".equals(tipoRegistro)) {
                        // El tipo de registro es Estudiante

                        // Avanzamos al siguiente paso
                        goNextStep();

                    } else {
                        // El tipo de registro es Otro Profesional

                        // Validamos datos en el SEP
                        validateCedulaSep();
                    }
                } else {
                    Utils.alerta(R.string.ID_0000_mensaje_sin_inet, getActivity());
                }
            }
        } else if (v.getId() == R.id.go_login) {
            navigation.goLoginActivity(false);
        } else if (v.getId() == R.id.img_help_no_prescriptor) {
            hideSoftKeyboard(getActivity());

            String titulo = getResources().getString(R.string.ID_0200_profesionales_de_la_salud);

            // The help text is built in code with <br> separators and shown with the
            // profesionales_de_la_salud title.
            String texto = "";
            texto += "* Titulados Enfermería<br>";
            texto += "* Titulados Farmacéuticos<br>";
            texto += "* Titulados Nutricionistas<br>";
            texto += "* Titulados Radiólogos";

            showAlertDialog(titulo, texto);
        }
    }

    /**
     * Builds the arguments for RegistroMxFragment from the trimmed field values and loads it
     * through callbackNavigation.
     */
    private void goNextStep() {
        RegistroMxFragment registroMxFragment = new RegistroMxFragment();
        Bundle bundle = new Bundle();

        bundle.putString("tipoRegistro", tipoRegistro);
        bundle.putString("nombre", txtNombre.getText().toString().trim());
        bundle.putString("apellidoPaterno", txtApellido1.getText().toString().trim());
        bundle.putString("apellidoMaterno", txtApellido2.getText().toString().trim());
        // cedula and versionValidacionSEP are always included, even for students, whose cedula
        // field is hidden.
        bundle.putString("cedula", txtCedula.getText().toString().trim());
        bundle.putString("versionValidacionSEP", versionValidacionSEP);

        // Only students pass the expected year and the photo path; the bitmap itself is not passed
        // on.
        if ("ESTUDIANTE".equals(tipoRegistro)) {
            bundle.putString("anoPrevistoCedula", txtAnoPrevisto.getText().toString().trim());
            bundle.putString("currentPhotoPath", currentPhotoPath);

        }

        registroMxFragment.setArguments(bundle);
        callbackNavigation.loadFragment(registroMxFragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu hides every options item while this step is shown.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the other-professional data to the validateSep service. The response picks the next
     * step, a retry message or the blocking dialog.
     */
    public void validateCedulaSep() {

        String cedula = txtCedula.getText().toString().trim() + txtApellido1.getText().toString().trim()
                + txtApellido2.getText().toString().trim();

        // Leaves out a second request for unchanged data. For example, if cedula "123" with the
        // same two surnames was already rejected, pressing next again only shows the edit prompt.
        if (cedula.equals(lastCallData)) {
            Utils.alertaWithHtml("Por favor modifique los datos del formulario", getActivity());
        } else {
            // Guardamos los datos de la llamada para siguiente vez evitar llamadas repetidas
            lastCallData = cedula;

            // Obtenemos identificador del dispositivo
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

            String function = "/services/rest/perfilusuario/validateSep.json";
            String url = idoctusWS.getUrlWebService(function);

            RequestParams params = new RequestParams();
            params.put("cedula", txtCedula.getText().toString().trim());
            params.put("apellidoMaterno", txtApellido2.getText().toString().trim());
            params.put("apellidoPaterno", txtApellido1.getText().toString().trim());
            params.put("origen", "ANDROID");
            // Settings.Secure can return null for ANDROID_ID, so "udid" is sent only when a value
            // exists.
            if (deviceId != null) {
                params.put("udid", deviceId);
            }

            // The dialog cannot be cancelled, so the user waits until one of the handlers below
            // dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle(R.string.ID_0000_cargando);
            dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.onBackPressed();
            dialog.show();

            // Only onSuccess moves forward or counts errors; the failure handlers close the
            // progress dialog and clear lastCallData so the same data can be sent again.
            irc.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    super.onSuccess(statusCode, headers, jsonObject);
                    boolean result = false;
                    String message = "";
                    try {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        // result is read first, so if a later key such as "messages" is missing,
                        // the JSONException still leaves result and version as already read.
                        result = jsonObject.getInt("result") == 1;
                        versionValidacionSEP = jsonObject.getString("version");
                        // The coderror and key values are not used, but reading them makes a
                        // response without them throw and skip the rest of the parsing.
                        jsonObject.getString("coderror");
                        JSONArray messages = jsonObject.getJSONArray("messages");
                        for (int i = 0; i < messages.length(); i++) {
                            JSONObject jsonObj = (JSONObject) messages.get(i);
                            jsonObj.getString("key");
                            message += jsonObj.getString("message") + "\n";
                        }
                    } catch (JSONException e) {
                        LogIdoctus.e(TAG, "[validateCedulaSep] Exception: " + e.getMessage());
                    }

                    // A response that failed to parse keeps result false and so counts as a
                    // rejection.
                    if (result) {
                        goNextStep();
                    } else {
                        countErroresValidacionSEP += 1;
                        // The first, second and third rejections show the normal error; the fourth
                        // and every one after it show the blocking dialog.
                        if (countErroresValidacionSEP < 4) {
                            showValidacionKoSep();
                        } else {
                            showValidacionKoSep4Veces();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    lastCallData = null;
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject object) {
                    super.onFailure(statusCode, headers, e, object);
                    lastCallData = null;

                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception exc) {
                    }

                    /**
                     * Evento Timeout
                     */
                    if (e instanceof SocketTimeoutException) {
                        // Both timeout types send the same analytics event; other failures in this
                        // overload send nothing.
                        analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                    } else if (e instanceof ConnectTimeoutException) {
                        analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    lastCallData = null;
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

            }, Utils.TIMEOUT);

        }

    }

    private void showValidacionKoSep() {
        CharSequence contenido = getResources().getText(R.string.ID_0200_error_validacion_sep);
        Utils.alertaWithHtml(contenido, getActivity());
    }

    private void showValidacionKoSep4Veces() {

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        // Saves when the block began under "registerBlockedTime" in "loginPrefs", using commit so
        // the write finishes before the dialog appears.
        SharedPreferences settings = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong("registerBlockedTime", System.currentTimeMillis());
        editor.commit();

        dialog.setContentView(R.layout.dialog_un_boton);
        TextView contenido = (TextView) dialog.findViewById(R.id.contenido);
        contenido.setText(getResources().getText(R.string.ID_0200_error_validacion_sep_4_veces));

        Button btnOk = (Button) dialog.findViewById(R.id.boton_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog also finishes the host activity, which ends the registration
                // flow.
                dialog.cancel();
                getActivity().finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result that carries an Intent is handled, whatever the request code; an empty
        // return leaves the earlier photo in place.
        if (data != null) {
            currentPhotoPath = data.getStringExtra("photoPath");
            if (currentPhotoPath != null) {
                try {
                    bitmapCarnet = BitmapFactory.decodeFile(currentPhotoPath);
                    // decodeFile returns null for a path it cannot decode. Then the second photo
                    // view is shown again, and bitmapCarnet stays null, so student validation
                    // fails.
                    if (bitmapCarnet != null) {
                        imgCarnet.setImageBitmap(bitmapCarnet);
                        imgCarnet2.setVisibility(View.GONE);
                    } else {
                        imgCarnet2.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The path is logged even when it is null.
            String path = "PATH: " + currentPhotoPath;
            LogIdoctus.d(TAG, path);
        }
    }

    private void configureForm() {

        // tipoRegistro must be non-null here, since equals is called on it rather than on the
        // constant.
        if (tipoRegistro.equals("ESTUDIANTE")) {
            llEstudiante.setVisibility(View.VISIBLE);
            txtAnoPrevisto.setVisibility(View.VISIBLE);
            llProfesional.setVisibility(View.GONE);
            lblCabeceraEstudiante.setVisibility(View.VISIBLE);
            lblCabeceraOtroProfesional.setVisibility(View.GONE);
        } else {
            llEstudiante.setVisibility(View.GONE);
            txtAnoPrevisto.setVisibility(View.GONE);
            llProfesional.setVisibility(View.VISIBLE);
            lblCabeceraEstudiante.setVisibility(View.GONE);
            lblCabeceraOtroProfesional.setVisibility(View.VISIBLE);
        }
    }

}
