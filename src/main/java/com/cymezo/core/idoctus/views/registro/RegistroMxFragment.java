/*
 * Takes the identity data gathered in earlier steps from the fragment arguments, shows the name,
 * and collects e-mail, password and a main speciality chosen from a server list. onActivityCreated
 * creates restRegistro and registers the single receiver onRespuesta for speciality and
 * registration replies, then asks for the specialities. registrar depends on that setup. registrar
 * validates the form, builds the request from the arguments and fields, and shows a blocking
 * progress dialog. It then calls either the overload that takes tipoRegistro or the user URL of
 * dominio. onRespuesta closes the dialog, then hands success to didRegisteredOk or shows the
 * server's error.
 */
package com.cymezo.core.idoctus.views.registro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.IdoctusConstants;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.rest.RestRegistroSource;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

/**
 * Mexico, last registration step: e-mail, password and speciality of a user whose name and cédula
 * were given (and, for prescribers, validated with the SEP) in RegistroDatosMx*Fragment.
 * Students and other non-prescribing professionals ("tipoRegistro") go to the students endpoint
 * with their card photo.
 */
public class RegistroMxFragment extends RegistroSecondStepBaseFragment {

    /**
     * Created in onActivityCreated. requestEspecialidades and registrar both use it, so both need
     * that call to have happened first.
     */
    private RestRegistroSource restRegistro;
    /**
     * Shown by registrar and closed only by onRespuesta on either registration outcome.
     */
    private ProgressDialog dialog;

    private EditText editMail, editPass, editRepass;
    private TextView txtUserEspec;
    private final ArrayList<Especialidad> especialidades = new ArrayList<>();
    /**
     * Null until chosen in the dialog. validar stops while it is null, and registrar reads its id.
     */
    private Especialidad especialidadPpal;

    private String nombre, apellidoPaterno, apellidoMaterno, cedula, versionValidacionSEP;
    private String tipoRegistro, anoPrevistoCedula, currentPhotoPath;

    public RegistroMxFragment() {
        dominio = "MX";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments give an empty Bundle. The identity strings then default to "", while
        // tipoRegistro, anoPrevistoCedula and currentPhotoPath stay null. Those nulls later decide
        // the endpoint and whether the optional params are sent.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        nombre = args.getString("nombre", "");
        apellidoPaterno = args.getString("apellidoPaterno", "");
        apellidoMaterno = args.getString("apellidoMaterno", "");
        cedula = args.getString("cedula", "");
        versionValidacionSEP = args.getString("versionValidacionSEP", "");
        tipoRegistro = args.getString("tipoRegistro");
        anoPrevistoCedula = args.getString("anoPrevistoCedula");
        currentPhotoPath = args.getString("currentPhotoPath");

        View root = inflater.inflate(R.layout.registro_mexico, container, false);
        setTitleToolbar(getResources().getString(R.string.ID_0200_registro_paso_2));

        ((TextView) root.findViewById(R.id.txt_datos_usuario)).setText(
                (nombre + " " + apellidoPaterno + " " + apellidoMaterno).trim());
        editMail = root.findViewById(R.id.autocomplete_mail);
        editPass = root.findViewById(R.id.password);
        editRepass = root.findViewById(R.id.repassword);
        txtUserEspec = root.findViewById(R.id.txt_user_espec);
        root.findViewById(R.id.rl_select_espec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity());
                // While the list is empty a tap only sends a new request. The dialog appears on a
                // later tap, once onRespuesta has filled the list.
                if (especialidades.isEmpty()) {
                    requestEspecialidades();
                } else {
                    dialogEspecialidades();
                }
            }
        });
        Button registrar = root.findViewById(R.id.btn_register);
        registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(getActivity());
                registrar();
            }
        });
        renderTerminosServicio(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before requestEspecialidades below, which uses it.
        restRegistro = new RestRegistroSource(getActivity(), irc);
        ContextCompat.registerReceiver(getActivity(), onRespuesta, new IntentFilter(RestRegistroSource.ACTION_ESPECIALIDADES_OK), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onRespuesta, new IntentFilter(RestRegistroSource.ACTION_ESPECIALIDADES_ERROR), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onRespuesta, new IntentFilter(RestRegistroSource.ACTION_REGISTRO_OK), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onRespuesta, new IntentFilter(RestRegistroSource.ACTION_REGISTRO_ERROR), ContextCompat.RECEIVER_NOT_EXPORTED);
        requestEspecialidades();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // One call drops all four filter registrations. The catch absorbs the exception when
            // none were made.
            getActivity().unregisterReceiver(onRespuesta);
        } catch (Exception ignored) {
        }
    }

    private void requestEspecialidades() {
        RequestParams params = new RequestParams();
        params.put("version", "166");
        restRegistro.doGetEspecialidadesRequest(
                idoctusWS.getUrlWebService(IdoctusConstants.REGISTER_ESPECIALIDADES_URL, dominio), params, false);
    }

    private final BroadcastReceiver onRespuesta = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Speciality replies return early, so they never close the progress dialog, which
            // belongs to registration. An error reply leaves the list as it was.
            if (RestRegistroSource.ACTION_ESPECIALIDADES_OK.equals(action)) {
                ArrayList<Especialidad> lista = intent.getParcelableArrayListExtra("especialidades");
                especialidades.clear();
                if (lista != null) {
                    especialidades.addAll(lista);
                }
                return;
            }
            if (RestRegistroSource.ACTION_ESPECIALIDADES_ERROR.equals(action)) {
                return;
            }
            // Runs for both registration outcomes before navigating away or showing an alert.
            dismissDialog();
            if (RestRegistroSource.ACTION_REGISTRO_OK.equals(action)) {
                didRegisteredOk();
            } else if (RestRegistroSource.ACTION_REGISTRO_ERROR.equals(action)) {
                String msg = intent.getStringExtra("errorMsg");
                // Falls back to the generic unknown-error text when the broadcast carries no
                // "errorMsg".
                Utils.alerta(msg != null ? msg : getString(R.string.ID_0320_error_desconocido), getActivity());
                sendTrazaEvent("/Evento/Error registro", null);
            }
        }
    };

    private void dialogEspecialidades() {
        String[] nombres = new String[especialidades.size()];
        for (int i = 0; i < especialidades.size(); i++) {
            nombres[i] = especialidades.get(i).getEspecialidad();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ID_4100_seleccionar_especialidad_ppal)
                .setItems(nombres, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // "which" indexes especialidades because nombres was built in the same
                        // order.
                        especialidadPpal = especialidades.get(which);
                        txtUserEspec.setText(especialidadPpal.getEspecialidad());
                    }
                })
                .show();
    }

    private boolean validar() {
        String mail = editMail.getText().toString().trim();
        String pass = editPass.getText().toString().trim();
        String repass = editRepass.getText().toString().trim();
        if (mail.isEmpty() || pass.isEmpty() || repass.isEmpty() || especialidadPpal == null) {
            Utils.alerta(R.string.ID_0220_empty_data, getActivity());
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            Utils.alerta(R.string.ID_0220_error_email, getActivity());
        } else if (!pass.equals(repass)) {
            Utils.alerta(R.string.ID_0200_contrasenas_no_coinciden, getActivity());
        } else if (pass.length() < 6) {
            Utils.alerta(R.string.ID_4100_la_contrasena_debe_tener_6_caracteres_minimo, getActivity());
        } else {
            return true;
        }
        return false;
    }

    private void registrar() {
        if (!validar()) {
            return;
        }
        // The connectivity check runs only after the form passes validar.
        if (!Utils.isOnline(getActivity())) {
            Utils.alerta(R.string.ID_0220_conexion, getActivity());
            return;
        }
        // Kept in the base-class fields so didRegisteredOk can log in with them.
        usermail = editMail.getText().toString().trim();
        userpass = editPass.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("hash", "YOUR_API_HASH");
        params.put("email", usermail);
        params.put("password", userpass);
        params.put("nombre", nombre);
        params.put("apellidoPaterno", apellidoPaterno);
        params.put("apellidoMaterno", apellidoMaterno);
        // Sends the joined surnames alongside the separate ones. For example, "López" and "" give
        // "López".
        params.put("apellidos", (apellidoPaterno + " " + apellidoMaterno).trim());
        params.put("num_colegiado", cedula);
        params.put("versionValidacionSEP", versionValidacionSEP);
        params.put("especialidad_id", String.valueOf(especialidadPpal.getId()));
        params.put("country", dominio);
        params.put("origen_registro", "android");
        params.put("version", "166");
        // Optional fields are added only when the earlier step supplied them.
        if (anoPrevistoCedula != null) {
            params.put("ano_previsto_cedula", anoPrevistoCedula);
        }
        if (currentPhotoPath != null) {
            // If the file cannot be attached, the exception is only logged and the request goes
            // without the photo.
            try {
                params.put("foto", new File(currentPhotoPath));
            } catch (Exception e) {
                LogIdoctus.w(TAG, "Foto del carnet no disponible: " + e);
            }
        }

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        // Not cancelable, so the form cannot be sent again while a reply is pending.
        dialog.setCancelable(false);
        dialog.show();
        // A non-null tipoRegistro picks the overload without a URL. Otherwise the
        // user-registration URL for dominio is used.
        if (tipoRegistro != null) {
            restRegistro.doUserRegistration(null, params, tipoRegistro);
        } else {
            restRegistro.doUserRegistration(
                    idoctusWS.getUrlWebService(IdoctusConstants.REGISTER_USER_URL, dominio), params);
        }
    }

    private void dismissDialog() {
        // The catch covers dismiss failing when the activity's window is already gone.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }
}
