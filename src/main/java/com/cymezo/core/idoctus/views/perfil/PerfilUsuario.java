/*
 * Shows and edits the signed-in user's profile. The view is first filled from the stored login
 * preferences and settings. onResume then registers a receiver for the REST result actions and,
 * when the device is online, requests the profile; the receiver refreshes the speciality,
 * interests and photo from the response. Asking for the speciality or interests picker sets a
 * pending flag and requests the full option list, and the receiver opens the matching dialog only
 * while that flag is set. Password change and promotional code are checked locally before their
 * requests are sent. The receiver is registered only between onResume and onPause, so results that
 * arrive while the fragment is paused are not handled.
 */
package com.cymezo.core.idoctus.views.perfil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.IdoctusConstants;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.CircleTransform;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.user.ItemLogin;
import com.cymezo.core.idoctus.model.rest.RestPerfilSource;
import com.cymezo.core.idoctus.model.rest.RestRegistroSource;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The user's profile (getPerfil): photo, name, speciality and interests, with the actions to change
 * the photo, the main speciality, the interests and the password, and to add a promotional code.
 * Arguments: "title", "defaultAction" ("editarEspecialidadPrincipal" opens the speciality picker
 * once the profile is loaded), "from".
 */
public class PerfilUsuario extends IdoctusFragment {

    private static final String TAG = "PerfilUsuario";
    public static final String ACTION_EDITAR_ESPECIALIDAD = "editarEspecialidadPrincipal";

    /**
     * Both sources are built in onCreate with irc. Their outcomes are observed through the
     * broadcast actions registered in onResume, not through return values.
     */
    private RestPerfilSource restPerfil;
    private RestRegistroSource restRegistro;

    private ImageView imgFoto;
    private TextView txtEspecialidad, txtIntereses;
    private EditText editPass, editRepass, editPromCode;

    /**
     * Only the first element is treated as the main speciality, and it is used to preselect the
     * picker. Profile load and selection replace the list as a whole rather than changing it in
     * place.
     */
    private ArrayList<Especialidad> especialidadesUser = new ArrayList<>();
    /**
     * Used to pre-tick the interests dialog. Profile load and dialog confirmation replace the list
     * rather than changing it in place.
     */
    private ArrayList<Especialidad> interesesUser = new ArrayList<>();
    /**
     * Read once in onCreate and cleared after first use, so the speciality picker opens
     * automatically only after the first successful profile load, not on every resume.
     */
    private String defaultAction;
    /**
     * Each flag is set when the user asks for a dialog and cleared when its list or an error
     * arrives. List broadcasts that arrive while the flag is false are ignored, so a list response
     * does not open a dialog the user did not request.
     */
    private boolean pendingEspecialidadesDialog = false;
    private boolean pendingInteresesDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restPerfil = new RestPerfilSource(getActivity(), irc);
        restRegistro = new RestRegistroSource(getActivity(), irc);
        // A fragment created without arguments leaves defaultAction null, and no picker opens
        // automatically.
        defaultAction = getArguments() != null ? getArguments().getString("defaultAction") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_perfil, container, false);
        String title = getArguments() != null ? getArguments().getString("title") : null;
        // The default profile title is used only when no "title" argument was given.
        setTitleToolbar(title != null ? title : getResources().getString(R.string.ID_4100_mi_perfil));

        imgFoto = root.findViewById(R.id.perfil_foto);
        txtEspecialidad = root.findViewById(R.id.txt_especialidad);
        txtIntereses = root.findViewById(R.id.txt_intereses);
        editPass = root.findViewById(R.id.edit_pass);
        editRepass = root.findViewById(R.id.edit_repass);
        editPromCode = root.findViewById(R.id.edit_prom_code);

        // Name, email and speciality come from local storage, so the screen shows values before
        // getPerfil answers and while offline.
        SharedPreferences prefs = getActivity().getSharedPreferences(SettingsConstants.LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        ((TextView) root.findViewById(R.id.perfil_nombre)).setText(userName(prefs));
        ((TextView) root.findViewById(R.id.perfil_email)).setText(prefs.getString(SettingsConstants.PREF_LOGIN_USERNAME, ""));
        txtEspecialidad.setText(SettingsConstants.getEspecialidad(getActivity()));
        // This call must come after imgFoto is assigned, because showPhoto returns early while
        // imgFoto is null.
        showPhoto(SettingsConstants.getPhotoUser(getActivity()));

        // One listener is shared by the photo and its button, so tapping either opens
        // SelectPhotoActivity.
        View.OnClickListener cambiarFoto = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelectPhotoActivity.class));
            }
        };
        imgFoto.setOnClickListener(cambiarFoto);
        root.findViewById(R.id.btn_cambiar_foto).setOnClickListener(cambiarFoto);
        root.findViewById(R.id.rl_especialidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEspecialidades();
            }
        });
        root.findViewById(R.id.rl_intereses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntereses();
            }
        });
        root.findViewById(R.id.btn_cambiar_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiarPassword();
            }
        });
        root.findViewById(R.id.btn_prom_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPromCode();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // PERFIL_KO and PROM_CODE_KO are included in the filter, but the receiver has no branch
        // for them, so they arrive and change nothing.
        String[] actions = {RestPerfilSource.ACTION_PERFIL_OK, RestPerfilSource.ACTION_PERFIL_KO,
                RestPerfilSource.ACTION_INTERESES_OK, RestPerfilSource.ACTION_INTERESES_KO,
                RestPerfilSource.ACTION_PROM_CODE_OK, RestPerfilSource.ACTION_PROM_CODE_KO,
                RestRegistroSource.ACTION_ESPECIALIDADES_OK, RestRegistroSource.ACTION_ESPECIALIDADES_ERROR};
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Also refreshes after the photo was changed in SelectPhotoActivity.
        if (Utils.isOnline(getActivity())) {
            RequestParams params = new RequestParams();
            params.put("uid", SettingsConstants.getUserID(getActivity()));
            params.put("app_gdpr", "1");
            // When offline, no request is sent and the view keeps the locally stored values.
            restPerfil.doGetPerfilRequest(idoctusWS.getUrlWebService("/services/rest/perfilusuario/getPerfil"), params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Android throws IllegalArgumentException when the receiver is not registered; the
            // catch swallows it so onPause cannot crash.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Missing list extras become empty lists, so nombres and the dialogs never receive
            // null.
            if (RestPerfilSource.ACTION_PERFIL_OK.equals(action)) {
                ArrayList<Especialidad> esp = intent.getParcelableArrayListExtra("especialidadesUser");
                ArrayList<Especialidad> inter = intent.getParcelableArrayListExtra("interesesUser");
                especialidadesUser = esp != null ? esp : new ArrayList<Especialidad>();
                interesesUser = inter != null ? inter : new ArrayList<Especialidad>();
                txtEspecialidad.setText(nombres(especialidadesUser));
                txtIntereses.setText(nombres(interesesUser));
                showPhoto(intent.getStringExtra("fotoUser"));
                // Calling equalsIgnoreCase on the constant copes with a null defaultAction.
                // Clearing it before opening the picker makes the profile reloads on later resumes
                // skip the picker.
                if (ACTION_EDITAR_ESPECIALIDAD.equalsIgnoreCase(defaultAction)) {
                    defaultAction = null;
                    openEspecialidades();
                }
            } else if (RestRegistroSource.ACTION_ESPECIALIDADES_OK.equals(action) && pendingEspecialidadesDialog) {
                pendingEspecialidadesDialog = false;
                ArrayList<Especialidad> todas = intent.getParcelableArrayListExtra("especialidades");
                dialogEspecialidades(todas != null ? todas : new ArrayList<Especialidad>());
            } else if (RestPerfilSource.ACTION_INTERESES_OK.equals(action) && pendingInteresesDialog) {
                pendingInteresesDialog = false;
                ArrayList<Especialidad> todos = intent.getParcelableArrayListExtra("intereses");
                dialogIntereses(todos != null ? todos : new ArrayList<Especialidad>());
            } else if (RestPerfilSource.ACTION_PROM_CODE_OK.equals(action)) {
                // Only the input field is cleared after an accepted code; nothing else on the
                // screen is refreshed here.
                editPromCode.setText("");
            } else if (RestRegistroSource.ACTION_ESPECIALIDADES_ERROR.equals(action)
                    || RestPerfilSource.ACTION_INTERESES_KO.equals(action)) {
                // Either error clears both flags, so a late list response for the other dialog
                // will not open it either.
                pendingEspecialidadesDialog = false;
                pendingInteresesDialog = false;
                Utils.alerta(R.string.ID_4100_error_llamada_ws, getActivity());
            }
        }
    };

    /**
     * Marks the picker as pending and requests the full speciality list. The dialog itself is
     * opened from the receiver when ACTION_ESPECIALIDADES_OK arrives.
     */
    private void openEspecialidades() {
        pendingEspecialidadesDialog = true;
        RequestParams params = new RequestParams();
        params.put("version", "166");
        restRegistro.doGetEspecialidadesRequest(
                idoctusWS.getUrlWebService(IdoctusConstants.REGISTER_ESPECIALIDADES_URL), params, false);
    }

    /**
     * Returns without showing a dialog if the fragment is detached or the list is empty.
     */
    private void dialogEspecialidades(final ArrayList<Especialidad> todas) {
        if (getActivity() == null || todas.isEmpty()) {
            return;
        }
        String[] nombres = new String[todas.size()];
        // checked stays -1, which means nothing is preselected, when the user has no speciality or
        // its id is not in the list. For example, if the current id is 7 and it sits at position
        // 3, checked becomes 3.
        int checked = -1;
        int actual = especialidadesUser.isEmpty() ? -1 : especialidadesUser.get(0).getId();
        for (int i = 0; i < todas.size(); i++) {
            nombres[i] = todas.get(i).getEspecialidad();
            if (todas.get(i).getId() == actual) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ID_4100_seleccionar_especialidad_ppal)
                .setSingleChoiceItems(nombres, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping an item closes the dialog at once; there is no OK step.
                        dialog.dismiss();
                        Especialidad elegida = todas.get(which);
                        // The local list and the text are updated before the request is sent, so
                        // the new speciality is shown even if the update later fails.
                        especialidadesUser = new ArrayList<>();
                        especialidadesUser.add(elegida);
                        txtEspecialidad.setText(elegida.getEspecialidad());
                        RequestParams params = new RequestParams();
                        params.put("uid", SettingsConstants.getUserID(getActivity()));
                        // Only the single chosen id is sent as "especialidades".
                        params.put("especialidades", String.valueOf(elegida.getId()));
                        restPerfil.doUpdateEspecialidades(idoctusWS.getUrlWebService(IdoctusConstants.UPDATE_SPECIALITY_URL), params);
                    }
                })
                .setNegativeButton(R.string.ID_0000_cancelar, null)
                .show();
    }

    /**
     * Marks the interests dialog as pending and requests the full interests list. The dialog opens
     * from the receiver on ACTION_INTERESES_OK.
     */
    private void openIntereses() {
        pendingInteresesDialog = true;
        RequestParams params = new RequestParams();
        params.put("uid", SettingsConstants.getUserID(getActivity()));
        restPerfil.doGetInteresesRequest(idoctusWS.getUrlWebService(IdoctusConstants.GET_INTEREST_URL), params);
    }

    /**
     * Returns without showing a dialog if the fragment is detached or the list is empty.
     */
    private void dialogIntereses(final ArrayList<Especialidad> todos) {
        if (getActivity() == null || todos.isEmpty()) {
            return;
        }
        String[] nombres = new String[todos.size()];
        final boolean[] marcados = new boolean[todos.size()];
        // Each option is compared by id with every current interest. For example, options with ids
        // 1 to 5 and interests {2,4} give marcados [false, true, false, true, false].
        for (int i = 0; i < todos.size(); i++) {
            nombres[i] = todos.get(i).getEspecialidad();
            for (Especialidad interes : interesesUser) {
                if (interes.getId() == todos.get(i).getId()) {
                    marcados[i] = true;
                }
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ID_4100_intereses)
                .setMultiChoiceItems(nombres, marcados, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Both listeners share marcados, so it holds the final ticks when OK is
                        // pressed. Cancel leaves interesesUser untouched.
                        marcados[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Especialidad> elegidos = new ArrayList<>();
                        StringBuilder ids = new StringBuilder();
                        for (int i = 0; i < todos.size(); i++) {
                            if (marcados[i]) {
                                elegidos.add(todos.get(i));
                                // Ids are joined with commas and no trailing separator. For
                                // example, ticks on ids 2 and 4 give "2,4"; with nothing ticked,
                                // an empty string is sent.
                                ids.append(ids.length() > 0 ? "," : "").append(todos.get(i).getId());
                            }
                        }
                        // As with specialities, the local state and text change before the server
                        // responds.
                        interesesUser = elegidos;
                        txtIntereses.setText(nombres(elegidos));
                        RequestParams params = new RequestParams();
                        params.put("uid", SettingsConstants.getUserID(getActivity()));
                        params.put("intereses", ids.toString());
                        restPerfil.doUpdateIntereses(idoctusWS.getUrlWebService(IdoctusConstants.UPDATE_INTEREST_URL), params);
                    }
                })
                .setNegativeButton(R.string.ID_0000_cancelar, null)
                .show();
    }

    private void cambiarPassword() {
        // Both fields are trimmed, so surrounding spaces do not count. For example, "  abc12  "
        // trims to "abc12", which has length 5 and is rejected.
        String pass = editPass.getText().toString().trim();
        String repass = editRepass.getText().toString().trim();
        // Length is checked before equality, so a short pair that also differs gets only the
        // length message.
        if (pass.length() < 6) {
            Utils.alerta(R.string.ID_4100_la_contrasena_debe_tener_6_caracteres_minimo, getActivity());
        } else if (!pass.equals(repass)) {
            Utils.alerta(R.string.ID_0200_contrasenas_no_coinciden, getActivity());
        } else {
            hideSoftKeyboard(getActivity());
            RequestParams params = new RequestParams();
            params.put("uid", SettingsConstants.getUserID(getActivity()));
            params.put("password", pass);
            restPerfil.doUpdatePasswordRequest(idoctusWS.getUrlWebService(IdoctusConstants.UPDATE_PASS_URL), params, pass);
            // The fields are cleared as soon as the request is sent, before its outcome is known.
            editPass.setText("");
            editRepass.setText("");
        }
    }

    private void addPromCode() {
        // An input made only of spaces trims to empty and triggers the alert. Unlike the other
        // requests, no uid parameter is sent here.
        String code = editPromCode.getText().toString().trim();
        if (code.isEmpty()) {
            Utils.alerta(R.string.ID_4100_debe_introducir_un_codigo, getActivity());
            return;
        }
        hideSoftKeyboard(getActivity());
        RequestParams params = new RequestParams();
        params.put("codigoPromocional", code);
        restPerfil.doAddPromoCodeRequest(idoctusWS.getUrlWebService(IdoctusConstants.ADD_PROMO_CODE_URL), params);
    }

    /** Local copy of the photo when downloaded (SaveImagenTask), else its URL; default otherwise. */
    private void showPhoto(String foto) {
        // Returns early if the view has not been created yet.
        if (imgFoto == null) {
            return;
        }
        Picasso picasso = Picasso.with(getActivity());
        // A null or empty value shows the default picture, cropped by CircleTransform like the
        // others.
        if (foto == null || foto.isEmpty()) {
            picasso.load(R.drawable.default_user).transform(new CircleTransform()).into(imgFoto);
            return;
        }
        // The file name derived from the URL is looked up in the app's private files directory. If
        // that file exists it is loaded locally; otherwise foto is loaded as a URL. Both paths
        // fall back to default_user on error.
        File file = getActivity().getFileStreamPath(Utils.getFileName(foto));
        if (file.exists()) {
            picasso.load(file).transform(new CircleTransform()).error(R.drawable.default_user).into(imgFoto);
        } else {
            picasso.load(foto).transform(new CircleTransform()).error(R.drawable.default_user).into(imgFoto);
        }
    }

    /**
     * Joins the names with ", " and returns "" for an empty list. For example, specialities named
     * A and B give "A, B".
     */
    private static String nombres(ArrayList<Especialidad> lista) {
        StringBuilder sb = new StringBuilder();
        for (Especialidad e : lista) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.getEspecialidad());
        }
        return sb.toString();
    }

    /**
     * Reads the name from the stored login response JSON. A missing response gives "". An
     * unparsable one, or a missing user or name that throws inside the try, is logged and also
     * gives "".
     */
    private static String userName(SharedPreferences prefs) {
        String loginResponse = prefs.getString(SettingsConstants.PREF_LOGIN_RESPONSE, null);
        if (loginResponse != null) {
            try {
                return new ItemLogin(new JSONObject(loginResponse)).getUser().getNombreApellidos().trim();
            } catch (Exception e) {
                LogIdoctus.w(TAG, "login_response ilegible: " + e);
            }
        }
        return "";
    }
}
