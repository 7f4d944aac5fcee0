/*
 * Runs the second registration step for country ES. It collects name, surname, birth year and
 * specialty, plus either a colegiado number with two CCAA codes or a three-part SAS number, and
 * posts them as a registration request. Specialties are requested on start through restRegistro
 * and come back as broadcasts that onEspecialidades catches. The registration outcome arrives
 * through onRegistro, which dismisses the shared progress dialog and either calls didRegisteredOk
 * or shows the error text. Three pickers share one overlay slot, alertDialog inside layPadre; each
 * keeps a provisional choice while open and a committed one that feeds the request. Receivers are
 * registered in onActivityCreated, before any request is sent, and unregistered in onDestroyView.
 */
package com.cymezo.core.idoctus.views.registro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.Pais;
import com.cymezo.core.idoctus.model.rest.RestRegistroSource;
import com.cymezo.core.idoctus.views.perfil.adapter.EspecialidadesAdapter;
import com.cymezo.core.idoctus.views.registro.adapter.PaisAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistroEsFragment extends RegistroSecondStepBaseFragment {

    protected static final String TAG = "RegistroEsFragment";

    /**
     * numColegiado is used in colegiado mode and the three numSas fields in SAS mode. Only the
     * visible group is read when validating and building the request.
     */
    private EditText userName, userSurname, numColegiado, nacimiento, numSas1, numSas2, numSas3;
    private RestRegistroSource restRegistro;
    private NavigationCore navigation;
    private TextView txtuserEspec, txtuserProvinciaActual, txtuserProvinciaPrimera;
    private RelativeLayout relEspec, relProvinciaActual, relProvinciaPrimera;
    /**
     * btnColegiado and btnSAS act as a two-way toggle. The chosen one gets the plain line
     * background and bold text, and the other gets the selector background and normal text.
     */
    private Button btnColegiado, btnSAS;
    private LinearLayout llColegiado, llSas;
    /**
     * Shared by every request this fragment sends: the specialty fetch, registration and the promo
     * check. Each new request replaces it, and the receivers or response handlers dismiss
     * whichever one is current.
     */
    public ProgressDialog dialog;
    /**
     * Holds the committed specialty id as text. It stays empty until a specialty is accepted in
     * the picker, and validateSpainData refuses to go on while it is empty.
     */
    private String especialidadUser = "";
    /**
     * Replaced as a whole when an ESPECIALIDADES_OK broadcast arrives. The picker keeps its
     * checked state on these same objects, so the ticks persist between openings.
     */
    private ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();
    /**
     * ccaaActual and ccaaPrimera are filled from the same resource arrays but hold separate Pais
     * objects. Ticking a row in one picker therefore never ticks the matching row in the other.
     */
    private ArrayList<Pais> ccaaActual = new ArrayList<Pais>();
    private ArrayList<Pais> ccaaPrimera = new ArrayList<Pais>();
    /**
     * True selects colegiado mode and false selects SAS mode. It starts true, matching the layout
     * in which btnColegiado is shown as chosen.
     */
    private boolean isColegiado = true;
    /**
     * ccaaActualUser and ccaaPrimeraUser hold the committed Pais codes. They are empty until
     * Aceptar is pressed in the matching picker, and both are required in colegiado mode.
     */
    private String ccaaActualUser = "";
    private String ccaaPrimeraUser = "";

    public RegistroEsFragment() {
        // dominio is a base-class field. Fixing it at construction time tags this fragment with
        // country ES before any view is built.
        dominio = "ES";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // The arguments bundle must exist and carry "mail" and "pass". Both are sent unchanged in
        // the registration request, and a missing bundle throws here.
        usermail = getArguments().getString("mail");
        userpass = getArguments().getString("pass");

        View view = inflater.inflate(R.layout.registro_spain, container, false);

        setTitleToolbar(getResources().getString(R.string.ID_0200_registro_paso_2));

        Button btnAccept = (Button) view.findViewById(R.id.btn_register);
        btnAccept.setOnClickListener(buttonListener);

        userName = (EditText) view.findViewById(R.id.name);
        userSurname = (EditText) view.findViewById(R.id.surname);
        nacimiento = (EditText) view.findViewById(R.id.fecha_nacimiento);
        numColegiado = (EditText) view.findViewById(R.id.num_colegiado);

        // Especilidad
        txtuserEspec = (TextView) view.findViewById(R.id.txt_user_espec);
        relEspec = (RelativeLayout) view.findViewById(R.id.rl_select_espec);
        relEspec.setOnClickListener(clickEspecialidades);

        // CCAA Actual
        txtuserProvinciaActual = (TextView) view.findViewById(R.id.txt_user_provincia_actual);
        relProvinciaActual = (RelativeLayout) view.findViewById(R.id.rl_select_provincia_actual);
        relProvinciaActual.setOnClickListener(clickProvinciaActual);

        // CCAA Primera
        txtuserProvinciaPrimera = (TextView) view.findViewById(R.id.txt_user_provincia_primera);
        relProvinciaPrimera = (RelativeLayout) view.findViewById(R.id.rl_select_provincia_primera);
        relProvinciaPrimera.setOnClickListener(clickProvinciaPrimera);

        btnColegiado = (Button) view.findViewById(R.id.colegiado);
        // Sets the initial toggle look by hand, because the btnColegiado listener that normally
        // does this is only attached later in fillComboData.
        btnColegiado.setBackgroundResource(R.drawable.background_blue_line);
        btnColegiado.setTypeface(null, Typeface.BOLD);
        btnSAS = (Button) view.findViewById(R.id.sas);

        llColegiado = (LinearLayout) view.findViewById(R.id.ll_colegiado);
        llSas = (LinearLayout) view.findViewById(R.id.ll_sas);

        numColegiado = (EditText) view.findViewById(R.id.num_colegiado);
        numSas1 = (EditText) view.findViewById(R.id.num_sas_1);
        numSas2 = (EditText) view.findViewById(R.id.num_sas_2);
        numSas3 = (EditText) view.findViewById(R.id.num_sas_3);

        navigation = new NavigationCore(getActivity());

        // The base class adds its terms-of-service part to the inflated view before the view is
        // returned.
        super.renderTerminosServicio(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restRegistro must exist before fillComboData runs, because getEspecialidades uses it at
        // once. For that reason it is created here and not in a field initializer.
        restRegistro = new RestRegistroSource(getActivity(), irc);
        // The same receiver instance is registered for both the OK and the ERROR action. onReceive
        // tells the two apart by intent action. RECEIVER_NOT_EXPORTED keeps these actions limited
        // to broadcasts from inside the app.
        ContextCompat.registerReceiver(getActivity(), onEspecialidades, new IntentFilter(
                "com.cymezo.android.apps.idoctus.ESPECIALIDADES_OK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onEspecialidades, new IntentFilter(
                "com.cymezo.android.apps.idoctus.ESPECIALIDADES_ERROR"), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(getActivity(), onRegistro, new IntentFilter(
                "com.cymezo.android.apps.idoctus.REGISTRO_OK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onRegistro, new IntentFilter(
                "com.cymezo.android.apps.idoctus.REGISTRO_ERROR"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Starts the specialty download, wires the mode toggle and builds both CCAA lists. This
        // happens on every onActivityCreated call.
        fillComboData();

        //control del boton atras tactil
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On release of the back key with a picker overlay open, the overlay is removed
                // and the event is consumed, so the screen does not go back. With no overlay open,
                // or for any other key, the event passes on to normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If a receiver is not registered, unregisterReceiver throws IllegalArgumentException. The
        // empty catch swallows this and any other failure here, so tearing down the view never
        // crashes.
        try {
            getActivity().unregisterReceiver(onEspecialidades);
            getActivity().unregisterReceiver(onRegistro);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver onEspecialidades = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // dialog stays null until some request has shown one. The catch absorbs the exception
            // raised when a broadcast arrives with no dialog.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (intent.getAction().equals("com.cymezo.android.apps.idoctus.ESPECIALIDADES_OK")) {
                // On success the whole list is swapped for the broadcast's parcelable list. The
                // ERROR branch only leaves the dialog dismissed; the picker then shows the retry
                // alert on the next tap.
                especialidades = intent.getParcelableArrayListExtra("especialidades");
            } else if (intent.getAction().equals("com.cymezo.android.apps.idoctus.ESPECIALIDADES_ERROR")) {
            }
        }
    };

    BroadcastReceiver onRegistro = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            // On OK the base class's didRegisteredOk takes over. On ERROR the broadcast's
            // "errorMsg" extra is shown in a plain alert, and an error trace event is logged.
            if (intent.getAction().equals("com.cymezo.android.apps.idoctus.REGISTRO_OK")) {
                didRegisteredOk();
            } else if (intent.getAction().equals("com.cymezo.android.apps.idoctus.REGISTRO_ERROR")) {
                String errorMsg =
                        intent.getStringExtra("errorMsg");

                alertaError(errorMsg);
                sendTrazaEvent("/Evento/Error registro", null);
            }
        }
    };


    View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Set to true only when the identifier digits pass. The padding steps below also
            // rewrite the visible text, so the user sees the zero-filled value even if validation
            // later fails.
            boolean isValid = false;

            if (isColegiado) {

                // Colegiado numbers of 4 digits are left-padded to 5, so "1234" becomes "01234".
                // Numbers of 5 or more pass unchanged. Numbers under 4, including an empty field,
                // get an inline error and isValid stays false.
                if (numColegiado.getText().length() < 5) {
                    if (numColegiado.getText().length() < 4) {
                        numColegiado.setError("El número de colegiado NO puede ser inferior a 4 cifras");
                    } else {
                        while (numColegiado.getText().length() < 5) {
                            numColegiado.setText("0" + numColegiado.getText().toString().trim());
                        }
                        isValid = true;
                    }
                } else {
                    isValid = true;
                }

            } else {

                // The first and third SAS parts are zero-filled to 2 characters, so "5" becomes
                // "05" and an empty field becomes "00". These parts never reject input on their
                // own.
                if (numSas1.getText().length() < 2) {
                    while (numSas1.getText().length() < 2) {
                        numSas1.setText("0" + numSas1.getText().toString().trim());
                    }
                }

                if (numSas3.getText().length() < 2) {
                    while (numSas3.getText().length() < 2) {
                        numSas3.setText("0" + numSas3.getText().toString().trim());
                    }
                }

                // The middle SAS part needs at least 4 characters and is padded to 7, so "12345"
                // becomes "0012345". With fewer than 4 it gets the inline error text and isValid
                // stays false.
                if (numSas2.getText().length() < 7) {
                    if (numSas2.getText().length() < 4) {
                        numSas2.setError("El número de colegiado NO puede ser inferior a 4 cifras");
                    } else {
                        while (numSas2.getText().length() < 7) {
                            numSas2.setText("0" + numSas2.getText().toString().trim());
                        }
                        isValid = true;
                    }
                } else {
                    isValid = true;
                }
            }

            // validateAccesData runs first, so its alert can appear even when the number check
            // already failed. doRegister only runs when both pass.
            if (validateAccesData() && isValid) {
                doRegister();
            }
        }
    };

    /**
     * Called from the register button and from a successful promo-code check. It builds the full
     * request, runs the mode-specific checks and only then sends, so a failed check sends nothing.
     */
    private void doRegister() {

        RequestParams params = new RequestParams();
        params.put("hash", "YOUR_API_HASH");
        params.put("email", usermail);
        params.put("password", userpass);
        params.put("nombre", userName.getText().toString().trim());
        params.put("apellidos", userSurname.getText().toString().trim());
        params.put("ano_nacimiento", nacimiento.getText().toString().trim());
        params.put("origen_registro", "android");

        // validateSpainData shows its own alert when something is missing. The result is kept and
        // checked later, after the params are assembled.
        boolean isAccessValid = validateSpainData();

        params.put("country", "ES");
        params.put("especialidad_id", especialidadUser);

        if (isColegiado) {
            // In colegiado mode the value is current CCAA code, dash, first CCAA code, dash,
            // number. With codes X and Y and number 01234 this gives "X-Y-01234".
            params.put("num_colegiado",
                    ccaaActualUser + "-" + ccaaPrimeraUser + "-" + numColegiado.getText().toString().trim());
        } else {
            // In SAS mode the three parts are joined with slashes, for example "05/0012345/07".
            // The extra "sas" flag set to 1 tells the two formats apart.
            params.put("num_colegiado",
                    numSas1.getText().toString().trim() + "/" + numSas2.getText().toString().trim() + "/" + numSas3.getText().toString().trim());
            params.put("sas", 1);
        }

        if (isAccessValid) {
            // Without a connection an alert is shown and nothing is sent. The progress dialog is
            // only created on the online path, so no spinner is left behind.
            if (Utils.isOnline(getActivity())) {

                params.put("version", "166");

                String urlServer = "";

                // Not cancellable, so it stays up until onRegistro dismisses it when the
                // REGISTRO_OK or REGISTRO_ERROR broadcast arrives.
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
                dialog.setCancelable(false);
                dialog.show();

                String server = "/services/rest/perfilusuario/register";
                // The endpoint path is resolved for country ES by the base class's idoctusWS
                // before being handed to restRegistro.
                urlServer = idoctusWS.getUrlWebService(server, "ES");

                restRegistro.doUserRegistration(urlServer, params);
            } else {
                Utils.alerta(R.string.ID_0220_conexion, getActivity());
            }
        }
    }

    /**
     * Returns true only when name, surname and birth year are all non-blank after trimming and the
     * year passes validateAnoNacimiento. Each failure shows its own alert and returns false.
     */
    private boolean validateAccesData() {

        String mName = userName.getText().toString().trim();
        String mSurname = userSurname.getText().toString().trim();
        String mBornDate = nacimiento.getText().toString().trim();

        if (mName.isEmpty() || mName == null
                || mSurname.isEmpty() || mSurname == null
                || mBornDate.isEmpty() || mBornDate == null) {
            Utils.alerta(R.string.ID_0220_empty_data, getActivity());
        } else {
            if (validateAnoNacimiento(mBornDate)) {
                return true;
            } else {
                Utils.alerta(R.string.ID_0220_error_ano, getActivity());
            }
        }
        return false;
    }

    /**
     * Despite its name, err is true when the year is acceptable. Both bounds are exclusive: if the
     * current year is Y, years 1901 through Y-18 pass. A year of 1900 or earlier, Y-17 or later,
     * or text that is not an integer yields false.
     */
    private boolean validateAnoNacimiento(String date) {
        boolean err = false;
        int rangoMin = 1900;

        try {
            int ano = Integer.valueOf(date);
            int rangoMax = Calendar.getInstance().get(Calendar.YEAR);
            rangoMax -= 17;//se resta los 17 años de que deben tener

            if (ano > rangoMin && ano < rangoMax) {
                err = true;
            }
        } catch (NumberFormatException e) {

        }

        return err;
    }

    /**
     * Returns false and shows the empty-data alert when the mode's required fields are missing.
     * Colegiado mode needs the number, both CCAA codes and a specialty; SAS mode needs all three
     * parts and a specialty.
     */
    private boolean validateSpainData() {

        boolean err = true;

        if (isColegiado) {

            String sNumColegiado = numColegiado.getText().toString();

            if (sNumColegiado == null || sNumColegiado.isEmpty()
                    || ccaaActualUser.isEmpty() || ccaaPrimeraUser.isEmpty()
                    || especialidadUser.isEmpty()) {
                Utils.alerta(R.string.ID_0220_empty_data, getActivity());
                err = false;
            }

        } else {

            String sNumSas1 = numSas1.getText().toString();
            String sNumSas2 = numSas2.getText().toString();
            String sNumSas3 = numSas3.getText().toString();

            if (sNumSas1 == null || sNumSas1.isEmpty()
                    || sNumSas2 == null || sNumSas2.isEmpty()
                    || sNumSas3 == null || sNumSas3.isEmpty()
                    || especialidadUser.isEmpty()) {
                Utils.alerta(R.string.ID_0220_empty_data, getActivity());
                err = false;
            }
        }

        return err;
    }

    /**
     * Called before opening a picker or the help text so no field keeps focus under the overlay.
     * The catch covers calls made before the fields are bound.
     */
    private void clearFocusEditText() {
        try {
            userName.clearFocus();
            userSurname.clearFocus();
            nacimiento.clearFocus();
            numColegiado.clearFocus();
            numSas1.clearFocus();
            numSas2.clearFocus();
            numSas3.clearFocus();
        } catch (Exception e) {
        }
    }

    private View.OnClickListener clickEspecialidades = new View.OnClickListener() {
        public void onClick(View v) {
            clearFocusEditText();
            hideSoftKeyboard(getActivity());
            // An empty list means the download has not arrived or has failed. In that case the
            // user gets a retry prompt instead of an empty picker.
            if (especialidades.size() > 0) {
                dialogEspecialidadPpal();
            } else {
                alertNoEspecialidades();
            }
        }
    };

    private View.OnClickListener clickProvinciaActual = new View.OnClickListener() {
        public void onClick(View v) {
            clearFocusEditText();
            hideSoftKeyboard(getActivity());
            dialogProvinciaActual();
        }
    };

    private View.OnClickListener clickProvinciaPrimera = new View.OnClickListener() {
        public void onClick(View v) {
            clearFocusEditText();
            hideSoftKeyboard(getActivity());
            dialogProvinciaPrimera();
        }
    };

    /**
     * Retry only starts a new fetch. The list fills asynchronously through onEspecialidades, and
     * the user must tap the specialty row again to open the picker.
     */
    private void alertNoEspecialidades() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ID_0000_aviso)
                .setMessage("No se han podido cargar los datos de especialidades, " +
                        "asegurese que dispone de buena conexión a Internet y vuelva a reintentar.")
                .setPositiveButton(R.string.ID_0000_reintentar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getEspecialidades();
                            }
                        })
                .setNegativeButton(R.string.ID_0000_cancelar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    /**
     * Shows a blocking progress dialog that onEspecialidades dismisses when either the OK or the
     * ERROR broadcast comes back.
     */
    private void getEspecialidades() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        dialog.setCancelable(false);
        dialog.show();

        RequestParams m = new RequestParams();
        m.put("hash", "YOUR_API_HASH");
        m.put("version", "166");
        String urlServer = "";
        String server = "/services/rest/perfilusuario/getEspecialidades";
        urlServer = idoctusWS.getUrlWebService(server, "ES");

        restRegistro.doGetEspecialidadesRequest(urlServer, m, false);
    }

    /**
     * Must run after restRegistro is created, since it starts the specialty fetch first. It also
     * attaches the mode-toggle listeners and rebuilds both CCAA lists.
     */
    private void fillComboData() {
        //Especialidades
        getEspecialidades();

        btnColegiado.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Switching mode only changes visibility and the flag. Values typed in the hidden
                // group are kept, but the request ignores them.
                isColegiado = true;
                llColegiado.setVisibility(View.VISIBLE);
                llSas.setVisibility(View.GONE);

                btnColegiado.setBackgroundResource(R.drawable.background_blue_line);
                btnColegiado.setTypeface(null, Typeface.BOLD);

                btnSAS.setBackgroundResource(R.drawable.btn_blue_line_registro_selector);
                btnSAS.setTypeface(null, Typeface.NORMAL);
            }
        });

        btnSAS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isColegiado = false;
                llSas.setVisibility(View.VISIBLE);
                llColegiado.setVisibility(View.GONE);

                btnSAS.setBackgroundResource(R.drawable.background_blue_line);
                btnSAS.setTypeface(null, Typeface.BOLD);

                btnColegiado.setBackgroundResource(R.drawable.btn_blue_line_registro_selector);
                btnColegiado.setTypeface(null, Typeface.NORMAL);
            }
        });

        // The two resource arrays are parallel: entry i of ccaa_colegiado is the shown name and
        // entry i of ccaa_colegiado_values is its code. The values array must be at least as long
        // as the names array.
        String[] ccaa_colegiado = getResources().getStringArray(R.array.ccaa_colegiado);
        String[] ccaa_colegiado_values = getResources().getStringArray(R.array.ccaa_colegiado_values);
        // Clearing first lets the lists be rebuilt on a repeat onActivityCreated without duplicate
        // rows. Any earlier ticks in the lists are lost.
        ccaaActual.clear();
        ccaaPrimera.clear();

        for (int i = 0; i < ccaa_colegiado.length; i++) {
            Pais p = new Pais();
            p.setNombre(ccaa_colegiado[i]);
            p.setCode(ccaa_colegiado_values[i]);

            ccaaActual.add(p);

            Pais p1 = new Pais();
            p1.setNombre(ccaa_colegiado[i]);
            p1.setCode(ccaa_colegiado_values[i]);

            ccaaPrimera.add(p1);
        }
    }

    private void alertaError(String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ID_0000_aviso)
                .setMessage(msg)
                .setPositiveButton(R.string.ID_0000_aceptar,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the help item from menu_help, dropping any items the host
        // added.
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_help) {
            hideSoftKeyboard(getActivity());
            clearFocusEditText();

            // Builds an HTML string, with bold headings and <br/> breaks, from the resource texts
            // for the fields of this step. showAlertDialog receives it along with the help title.
            String helpText = getResources().getString(R.string.ID_0210_datos_es) + "<br/><br/>";

            helpText = helpText + "<b>" + getResources().getString(R.string.ID_0210_mail) + "</b><br/><br/>";
            helpText = helpText + getResources().getString(R.string.ID_0210_help_mail) + "<br/><br/>";

            helpText = helpText + "<b>" + getResources().getString(R.string.ID_0210_prom_code) + "</b><br/><br/>";
            helpText = helpText + getResources().getString(R.string.ID_0210_help_prom_code) + "<br/><br/>";

            helpText = helpText + "<b>" + getResources().getString(R.string.ID_0210_num_colegiado) + "</b><br/><br/>";
            helpText = helpText + getResources().getString(R.string.ID_0210_help_num_colegiado) + "<br/><br/>";

            helpText = helpText + "<b>" + getResources().getString(R.string.ID_0210_especialidad) + "</b><br/><br/>";
            helpText = helpText + getResources().getString(R.string.ID_0210_help_especialidad) + "<br/><br/>";

            showAlertDialog(getResources().getString(R.string.ID_0210_ayuda), helpText);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * posicionEspPpal and especialidadPpal hold the committed specialty. especialidaTemp and
     * posicionTemp track the row ticked while the picker is open, and Aceptar copies them over.
     */
    int posicionEspPpal = -1;
    Especialidad especialidadPpal = null;
    Especialidad especialidaTemp = null;
    int posicionTemp = -1;

    /**
     * Opens the specialty picker as an overlay in layPadre. Any overlay already shown, including
     * another picker, is removed first so only one is ever attached.
     */
    private void dialogEspecialidadPpal() {
        LayoutInflater li = this.getActivity().getLayoutInflater();

        if (alertDialog == null) {
            alertDialog = (RelativeLayout) li.inflate(R.layout.dialog_select_especialidad, null);
        } else {
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
            alertDialog = (RelativeLayout) li.inflate(R.layout.dialog_select_especialidad, null);
        }

        // Clears the disabled flag on the row at the committed index before the ticks are rebuilt.
        if (posicionEspPpal != -1 && especialidades.size() > 0) {
            especialidades.get(posicionEspPpal).setDisabled(false);
        }
        // When a choice was committed earlier, the ticks are rebuilt from it. This undoes ticks
        // left by an overlay that was closed without Aceptar, and moves posicionEspPpal to the
        // row's index in the current list. Without a committed choice, every tick is cleared.
        if (especialidadPpal != null) {
            for (int i = 0; i < especialidades.size(); i++) {
                if (especialidades.get(i).getId() == especialidadPpal.getId()) {
                    especialidades.get(i).setChecked(true);
                    posicionEspPpal = i;
                } else {
                    especialidades.get(i).setChecked(false);
                }
            }
        } else {
            for (int i = 0; i < especialidades.size(); i++) {
                especialidades.get(i).setChecked(false);
            }
        }

        // The provisional choice starts from the committed one, so an untouched Aceptar keeps the
        // current specialty.
        especialidaTemp = especialidadPpal;
        posicionTemp = posicionEspPpal;

        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
        txtTitle.setText(R.string.ID_4100_seleccionar_especialidad_ppal);

        ListView dialog_ListView = (ListView) alertDialog.findViewById(R.id.especialidadesList);
        final EspecialidadesAdapter dataAdapter = new EspecialidadesAdapter(getActivity(), R.layout.row, especialidades);
        dialog_ListView.setAdapter(dataAdapter);

        // The callback parameter shadows the posicionTemp field, so the field is reached through
        // RegistroEsFragment.this. Tapping the ticked row unticks it and clears the provisional
        // choice. Tapping another row unticks the previous provisional row and ticks the new one,
        // so at most one row is ticked.
        dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicionTemp,
                                    long id) {
                Especialidad e = especialidades.get(posicionTemp);
                if (e.isChecked()) {
                    e.setChecked(false);
                    // Cuando es el mismo item
                    especialidaTemp = null;
                    RegistroEsFragment.this.posicionTemp = -1;
                } else {

                    if (RegistroEsFragment.this.posicionTemp != -1) {
                        especialidades.get(RegistroEsFragment.this.posicionTemp).setChecked(false);
                    }

                    e.setChecked(true);
                    especialidaTemp = e;
                    RegistroEsFragment.this.posicionTemp = posicionTemp;
                }

                dataAdapter.notifyDataSetChanged();
            }
        });

        Button btnAceptar = (Button) alertDialog.findViewById(R.id.btn_aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the user unticked everything, especialidaTemp is null and the earlier
                // committed specialty stays in place. The label and especialidadUser are then
                // refreshed from whatever is committed.
                if (especialidaTemp != null) {
                    especialidadPpal = especialidaTemp;
                    posicionEspPpal = RegistroEsFragment.this.posicionTemp;
                }

                if (especialidadPpal != null) {
                    especialidadUser = String.valueOf(especialidadPpal.getId());
                    txtuserEspec.setText(especialidadPpal.getEspecialidad());
                }

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;
            }
        });

        Button btnCancelar = (Button) alertDialog.findViewById(R.id.btn_cancelar);
        // There is no cancel button. Touching the overlay outside the list closes it without
        // committing, as the touch listener below does.
        btnCancelar.setVisibility(View.GONE);

        // Any touch that reaches the overlay background closes it and consumes the event.
        // Provisional ticks are left on the rows and are rebuilt on the next opening.
        alertDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (alertDialog != null) {
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                    return true;
                } else {
                    return false;
                }
            }
        });

        layPadre.addView(alertDialog);

        int altoLayPadre = layPadre.getHeight();
        // Pushes the content down by a third of the parent's height. For a parent 1200 px tall the
        // top padding is 400 px. A parent not yet laid out reports 0 height and gets no extra
        // padding.
        alertDialog.setPadding(alertDialog.getPaddingLeft(), altoLayPadre / 3, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
    }

    /**
     * Provisional (Temp) and committed (Select) state for the current-CCAA picker. They work the
     * same way as the specialty fields, but rows are matched by code instead of id.
     */
    int positionProvinicaActualTemp = -1;
    Pais provinicaActualTemp = null;
    int posicionProvinicaActualSelect = -1;
    Pais provinciaActualSelect = null;

    /**
     * Same overlay flow as the specialty picker, over ccaaActual. On Aceptar the committed code
     * goes to ccaaActualUser and the name to the label.
     */
    private void dialogProvinciaActual() {
        LayoutInflater li = this.getActivity().getLayoutInflater();

        if (alertDialog == null) {
            alertDialog = (RelativeLayout) li.inflate(R.layout.dialog_select_especialidad, null);
        } else {
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
            alertDialog = (RelativeLayout) li.inflate(R.layout.dialog_select_especialidad, null);
        }

        if (posicionProvinicaActualSelect != -1 && ccaaActual.size() > 0) {
            ccaaActual.get(posicionProvinicaActualSelect).setDisabled(false);
        }
        // Ticks are rebuilt only when a CCAA was committed before; the row with the same code is
        // ticked and its index recorded. With nothing committed, the ticks already on the rows are
        // kept.
        if (provinciaActualSelect != null) {
            for (int i = 0; i < ccaaActual.size(); i++) {
                Pais pais = ccaaActual.get(i);

                if (pais.getCode().equals(provinciaActualSelect.getCode())) {
                    pais.setChecked(true);
                    posicionProvinicaActualSelect = i;
                } else {
                    pais.setChecked(false);
                }
            }
        }

        provinicaActualTemp = provinciaActualSelect;
        positionProvinicaActualTemp = posicionProvinicaActualSelect;

        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
        txtTitle.setText(R.string.ID_0200_prompt_ccaa_actual);

        ListView dialog_ListView = (ListView) alertDialog.findViewById(R.id.especialidadesList);
        final PaisAdapter dataAdapter = new PaisAdapter(getActivity(), R.layout.row, ccaaActual);
        dialog_ListView.setAdapter(dataAdapter);
        // The callback parameter shadows positionProvinicaActualTemp, so the field is updated
        // through RegistroEsFragment.this. Toggling works as in the specialty picker: at most one
        // row is ticked.
        dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionProvinicaActualTemp,
                                    long id) {
                Pais p = ccaaActual.get(positionProvinicaActualTemp);
                if (p.isChecked()) {
                    p.setChecked(false);
                    // Cuando es el mismo item
                    provinicaActualTemp = null;
                    RegistroEsFragment.this.positionProvinicaActualTemp = -1;
                } else {

                    if (RegistroEsFragment.this.positionProvinicaActualTemp != -1) {
                        ccaaActual.get(RegistroEsFragment.this.positionProvinicaActualTemp).setChecked(false);
                    }

                    p.setChecked(true);
                    provinicaActualTemp = p;
                    RegistroEsFragment.this.positionProvinicaActualTemp = positionProvinicaActualTemp;
                }

                dataAdapter.notifyDataSetChanged();
            }
        });

        Button btnAceptar = (Button) alertDialog.findViewById(R.id.btn_aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unticking everything and pressing Aceptar keeps the earlier committed CCAA,
                // because only a non-null provisional choice replaces it.
                if (provinicaActualTemp != null) {
                    provinciaActualSelect = provinicaActualTemp;
                    posicionProvinicaActualSelect = RegistroEsFragment.this.positionProvinicaActualTemp;
                }

                if (provinciaActualSelect != null) {
                    ccaaActualUser = provinciaActualSelect.getCode();
                    txtuserProvinciaActual.setText(provinciaActualSelect.getNombre());
                }

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;
            }
        });

        Button btnCancelar = (Button) alertDialog.findViewById(R.id.btn_cancelar);
        btnCancelar.setVisibility(View.GONE);

        alertDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (alertDialog != null) {
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                    return true;
                } else {
                    return false;
                }
            }
        });

        layPadre.addView(alertDialog);

        int altoLayPadre = layPadre.getHeight();
        alertDialog.setPadding(alertDialog.getPaddingLeft(), altoLayPadre / 3, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
    }

    /**
     * Provisional and committed state for the first-CCAA picker. It mirrors the current-CCAA
     * fields but over the separate ccaaPrimera list.
     */
    int positionProvinciaPrimeraTemp = -1;
    Pais provinciaPrimeraTemp = null;
    int posicionProvinciaPrimeraSelect = -1;
    Pais provinciaPrimeraSelect = null;

    /**
     * Same overlay flow over ccaaPrimera. Aceptar writes the committed code to ccaaPrimeraUser,
     * which colegiado mode requires.
     */
    private void dialogProvinciaPrimera() {
        LayoutInflater li = this.getActivity().getLayoutInflater();

        if (alertDialog == null) {
            alertDialog = (RelativeLayout) li.inflate(R.layout.dialog_select_especialidad, null);
        } else {
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
            alertDialog = (RelativeLayout) li.inflate(R.layout.dialog_select_especialidad, null);
        }

        if (posicionProvinciaPrimeraSelect != -1 && ccaaPrimera.size() > 0) {
            ccaaPrimera.get(posicionProvinciaPrimeraSelect).setDisabled(false);
        }
        // Rows are matched against the committed choice by code. The matching index replaces
        // posicionProvinciaPrimeraSelect, keeping it in step with the list.
        if (provinciaPrimeraSelect != null) {
            for (int i = 0; i < ccaaPrimera.size(); i++) {
                Pais pais = ccaaPrimera.get(i);

                if (pais.getCode().equals(provinciaPrimeraSelect.getCode())) {
                    pais.setChecked(true);
                    posicionProvinciaPrimeraSelect = i;
                } else {
                    pais.setChecked(false);
                }
            }
        }

        provinciaPrimeraTemp = provinciaPrimeraSelect;
        positionProvinciaPrimeraTemp = posicionProvinciaPrimeraSelect;

        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
        txtTitle.setText(R.string.ID_0200_prompt_ccaa_primera);

        ListView dialog_ListView = (ListView) alertDialog.findViewById(R.id.especialidadesList);
        final PaisAdapter dataAdapter = new PaisAdapter(getActivity(), R.layout.row, ccaaPrimera);
        dialog_ListView.setAdapter(dataAdapter);
        // The callback parameter shadows the field of the same name; RegistroEsFragment.this
        // reaches the field. A tap on the ticked row clears the choice, and a tap elsewhere moves
        // the single tick.
        dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionProvinciaPrimeraTemp,
                                    long id) {
                Pais p = ccaaPrimera.get(positionProvinciaPrimeraTemp);
                if (p.isChecked()) {
                    p.setChecked(false);
                    // Cuando es el mismo item
                    provinciaPrimeraTemp = null;
                    RegistroEsFragment.this.positionProvinciaPrimeraTemp = -1;
                } else {

                    if (RegistroEsFragment.this.positionProvinciaPrimeraTemp != -1) {
                        ccaaPrimera.get(RegistroEsFragment.this.positionProvinciaPrimeraTemp).setChecked(false);
                    }

                    p.setChecked(true);
                    provinciaPrimeraTemp = p;
                    RegistroEsFragment.this.positionProvinciaPrimeraTemp = positionProvinciaPrimeraTemp;
                }

                dataAdapter.notifyDataSetChanged();
            }
        });

        Button btnAceptar = (Button) alertDialog.findViewById(R.id.btn_aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits only a non-null provisional choice, then refreshes ccaaPrimeraUser and
                // the label from the committed value.
                if (provinciaPrimeraTemp != null) {
                    provinciaPrimeraSelect = provinciaPrimeraTemp;
                    posicionProvinciaPrimeraSelect = RegistroEsFragment.this.positionProvinciaPrimeraTemp;
                }

                if (provinciaPrimeraSelect != null) {
                    ccaaPrimeraUser = provinciaPrimeraSelect.getCode();
                    txtuserProvinciaPrimera.setText(provinciaPrimeraSelect.getNombre());
                }

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;
            }
        });

        Button btnCancelar = (Button) alertDialog.findViewById(R.id.btn_cancelar);
        btnCancelar.setVisibility(View.GONE);

        alertDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (alertDialog != null) {
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                    return true;
                } else {
                    return false;
                }
            }
        });

        layPadre.addView(alertDialog);

        int altoLayPadre = layPadre.getHeight();
        alertDialog.setPadding(alertDialog.getPaddingLeft(), altoLayPadre / 3, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());
    }

    // Comprobar código promo
    public void doComprobarCodigoPromocional(String urlServer, String codePromo) {

        // The promo check sends an empty email, the code and a fixed app value to the URL the
        // caller supplies. Registration only follows if the server reports success.
        RequestParams params = new RequestParams();
        params.put("email", "");
        params.put("promo", codePromo);
        params.put("app", "idoctus");

        // The same shared dialog field is reused. Each response callback below dismisses it before
        // acting.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.ID_0000_cargando);
        dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.onBackPressed();
        dialog.show();

        irc.post(urlServer, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {

                }

                // A missing or non-boolean "result" leaves result false, so the response is
                // treated as a rejection.
                boolean result = false;
                try {
                    result = response.getBoolean("result");
                } catch (JSONException e) {

                }

                if (result) {
                    LogIdoctus.d(TAG, "Registrar al usuario");
                    doRegister();
                } else {
                    // Error texts from "errors" are joined with a blank line between them. trim
                    // drops the leading break when only INCORRECT_PROMOCODE is present. A response
                    // without an "errors" object falls through to the generic retry alert.
                    String texto = "";
                    try {
                        JSONObject err = response.getJSONObject("errors");

                        if (!err.isNull("EMAIL_ALREADY_EXIST")) {
                            texto = texto + err.getString("EMAIL_ALREADY_EXIST");
                        }

                        if (!err.isNull("INCORRECT_PROMOCODE")) {

                            String errorPro = err.getString("INCORRECT_PROMOCODE");
                            texto = texto + "\n\n" + errorPro;
                        }

                        Utils.alerta(texto.trim(), getActivity());

                    } catch (JSONException e) {
                        Utils.alerta(R.string.ID_1200_conexion_servidor_reintentar, getActivity());
                    }
                }
            }

            // The JSONArray failure only dismisses the dialog and shows nothing to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e1) {

                }
                // Both timeout types log the same trace event. Other failures only dismiss the
                // dialog, with no message.
                if (e instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                } else if (e instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/checkRegister", null);
                }
            }
        }, Utils.TIMEOUT);
    }
}
