/*
 * Collects the second registration step for the CO domain (name, surname, birth year, professional
 * ID number and one main specialty) and posts it to the registration web service. The specialty
 * list is requested once the activity exists, behind a non-cancelable progress dialog. Both that
 * request and the registration answer come back as broadcasts, handled by onEspecialidades and
 * onRegistro, and both handlers dismiss the one shared dialog field. The specialty picker is a
 * layout inflated into layPadre rather than a system dialog. The back key, a touch on its
 * background and its accept button all remove it, and it keeps a committed selection apart from an
 * in-progress one.
 */
package com.cymezo.core.idoctus.views.registro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.rest.RestRegistroSource;
import com.cymezo.core.idoctus.views.perfil.adapter.EspecialidadesAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The constructor fixes dominio to "CO". That value picks the web-service URL in every
 * getUrlWebService call and, through getPaisRegistro, is sent as the country parameter.
 */
public class RegistroCoFragment extends RegistroSecondStepBaseFragment {

    protected static final String TAG = "RegistroCoFragment";

    private RestRegistroSource restRegistro;
    private RelativeLayout                  relEspec;
    private TextView                        txtuserEspec;
    /**
     * Id of the accepted specialty as text. It stays empty until the picker's accept button sets
     * it, and validateLatamData refuses to register while it is empty.
     */
    private String                          especialidadUser = "";;
    /**
     * Starts empty and is replaced whole by the ESPECIALIDADES_OK broadcast. The picker stores
     * checked and disabled flags on these same objects, so the flags carry over between openings.
     */
    private ArrayList<Especialidad>         especialidades = new ArrayList<Especialidad>();

    /**
     * Shared by fillComboData and the register button. Each broadcast receiver dismisses whichever
     * dialog is current, so a reply always closes the last one shown.
     */
    public ProgressDialog dialog;
    private EditText userName, userSurname, nacimiento, cedula;

    public RegistroCoFragment() {
        dominio = "CO";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The arguments must carry "mail" and "pass". Both are sent unchanged as email and
        // password in the registration request.
        usermail = getArguments().getString("mail");
        userpass = getArguments().getString("pass");
        final View rootView = inflater.inflate(R.layout.registro_latam,
                container, false);

        setTitleToolbar(getResources().getString(R.string.ID_0200_registro_paso_2));

        Button registroBtn = rootView
                .findViewById(R.id.btn_register);
        registroBtn.setOnClickListener(buttonListener);

        userName = rootView.findViewById(R.id.name);
        userSurname = rootView.findViewById(R.id.surname);
        nacimiento = rootView.findViewById(R.id.fecha_nacimiento);
        cedula = rootView.findViewById(R.id.cedula);
        txtuserEspec = rootView.findViewById(R.id.txt_user_espec);

        relEspec = rootView.findViewById(R.id.rl_select_espec);
        relEspec.setOnClickListener(clickEspecialidades);

        super.renderTerminosServicio(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, before fillComboData below, which uses it straight away to request the
        // specialties.
        restRegistro = new RestRegistroSource(getActivity(), irc);

        // OK and ERROR actions share one receiver, which branches on getAction.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(getActivity(), onEspecialidades, new IntentFilter("com.cymezo.android.apps.idoctus.ESPECIALIDADES_OK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onEspecialidades, new IntentFilter("com.cymezo.android.apps.idoctus.ESPECIALIDADES_ERROR"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onRegistro, new IntentFilter("com.cymezo.android.apps.idoctus.REGISTRO_OK"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), onRegistro, new IntentFilter("com.cymezo.android.apps.idoctus.REGISTRO_ERROR"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Runs after the receivers are registered, so the asynchronous reply with the specialties
        // has a listener when it arrives.
        fillComboData();

        // The root view must be focusable and focused to receive key events at all.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key release closes an open specialty overlay and consumes the event.
                // With no overlay it returns false, so the host handles back as usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(alertDialog != null){
                        alertDialog.removeAllViews();
                        layPadre.removeView(alertDialog);
                        alertDialog = null;
                        return true;
                    }else{
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A single unregisterReceiver call drops every filter registered for that receiver. This
        // pairs with the registrations in onActivityCreated.
        try {
            getActivity().unregisterReceiver(onEspecialidades);
            getActivity().unregisterReceiver(onRegistro);
        } catch (Exception e) {
        }

    }

    BroadcastReceiver onEspecialidades = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Any exception from isShowing or dismiss is swallowed, so a reply arriving after
                // the window is gone does not crash the receiver.
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }catch(Exception e){}

            if (intent.getAction().equals("com.cymezo.android.apps.idoctus.ESPECIALIDADES_OK")) {
                // Replaces the list outright. The picker matches the previous choice by id, so a
                // selection still shows after the list object changes.
                especialidades = intent.getParcelableArrayListExtra("especialidades");
            }else if (intent.getAction().equals("com.cymezo.android.apps.idoctus.ESPECIALIDADES_ERROR")) {

            }
        }
    };

    BroadcastReceiver onRegistro = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }catch(Exception e){}

            if (intent.getAction().equals("com.cymezo.android.apps.idoctus.REGISTRO_OK")) {
                // REGISTRO_OK hands off to didRegisteredOk. REGISTRO_ERROR shows the server's
                // errorMsg and records a tracking event.
                didRegisteredOk();
            }else if (intent.getAction().equals("com.cymezo.android.apps.idoctus.REGISTRO_ERROR")) {
                String errorMsg = intent.getStringExtra("errorMsg");
                alertaError(errorMsg);
                sendTrazaEvent("/Evento/Error registro", null);
            }
        }
    };

    View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View v) {
            RequestParams params = new RequestParams();
            // validateAccesData runs first and shows its own alert on failure. Only then is
            // validateLatamData checked, so the user sees one alert at a time.
            if(validateAccesData()){
                params.put("hash", "YOUR_API_HASH");
                params.put("email", usermail);
                params.put("password", userpass);
                params.put("nombre", userName.getText().toString().trim());
                params.put("apellidos", userSurname.getText().toString().trim());
                params.put("ano_nacimiento", nacimiento.getText().toString().trim());
                params.put("origen_registro", "android");

                // Its result is kept while the remaining parameters are filled. The request is
                // sent only if it was true.
                boolean datosOK = validateLatamData();

                params.put("country", getPaisRegistro());
                params.put("especialidad_id", especialidadUser);
                params.put("num_colegiado", cedula.getText().toString().trim());

                if(datosOK){
                    if (Utils.isOnline(getActivity())) {
                        // The version parameter is added only on the path that actually sends the
                        // request.
                        params.put("version", "166");
                        dialog = new ProgressDialog(getActivity());
                        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
                        dialog.setCancelable(false);
                        dialog.show();
                        // The URL is built from the path and dominio. The outcome arrives later as
                        // a REGISTRO_OK or REGISTRO_ERROR broadcast, which dismisses this dialog.
                        restRegistro.doUserRegistration(idoctusWS.getUrlWebService("/services/rest/perfilusuario/register", dominio), params);
                    } else {
                        // When offline, no progress dialog is shown and nothing is sent, only a
                        // connection alert.
                        Utils.alerta(R.string.ID_0220_conexion, getActivity());
                    }
                }
            }
        }

    };

    /** Value of the "country" parameter of the registration: the host's country here. */
    protected String getPaisRegistro() {
        // Protected, so a subclass can send a different country while still using dominio for the
        // service URL.
        return dominio;
    }

    private boolean validateAccesData(){
        String name = userName.getText().toString().trim();
        String surname = userSurname.getText().toString().trim();
        String birth = nacimiento.getText().toString().trim();

        // All three trimmed fields must be non-empty before the year is checked. Any empty one
        // gives the empty-data alert instead.
        if ((!name.isEmpty() && name != null) && (!surname.isEmpty() && surname != null) && (!birth.isEmpty() && birth != null)){
           if(validateAnoNacimiento(birth)){
               return true;
           }else{
               Utils.alerta(R.string.ID_0220_error_ano, getActivity());
               return false;
           }
        }else {
            Utils.alerta(R.string.ID_0220_empty_data, getActivity());
            return false;
        }
    }

    private boolean validateAnoNacimiento(String fecha){
        // The birth-year text is parsed as a whole number and compared with the device calendar's
        // current year.
        int anoIngresado = Integer.valueOf(fecha);
        final Calendar calendario = Calendar.getInstance();
        int anoActual = calendario.get(Calendar.YEAR);

        // Both bounds are exclusive. With current year Y the accepted range is 1901 to Y-18, so a
        // year equal to Y-17 is rejected and Y-18 passes.
        return anoIngresado > 1900 && anoIngresado < (anoActual - 17);
    }

    private boolean validateLatamData(){
        String ced = cedula.getText().toString().trim();

        // Needs a non-empty ID number and a specialty accepted in the picker. Typing the number
        // alone is not enough.
        if((ced != null && !ced.isEmpty()) && !especialidadUser.isEmpty()) {
            return true;
        }else{
            Utils.alerta(R.string.ID_0220_empty_data, getActivity());
            return false;
        }
    }

    private void fillComboData() {

        // Non-cancelable, so the screen stays blocked until onEspecialidades dismisses it on
        // either OK or ERROR.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
        dialog.setCancelable(false);
        dialog.show();
        RequestParams params = new RequestParams();
        params.put("hash", "YOUR_API_HASH");
        params.put("version", "166");
        restRegistro.doGetEspecialidadesRequest(idoctusWS.getUrlWebService("/services/rest/perfilusuario/getEspecialidades", dominio), params, false);
    }

    private void alertNoEspecialidades() {
        // Retry calls fillComboData again, which shows a new progress dialog and repeats the
        // request. Cancel just closes the alert.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.ID_0000_aviso).setMessage("No se han podido cargar los datos de especialidades, asegurese que dispone de buena conexión a Internet y vuelva a reintentar.")
                .setPositiveButton(R.string.ID_0000_reintentar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        fillComboData();
                    }
                }).setNegativeButton(R.string.ID_0000_cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void alertaError(String mensaje) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.ID_0000_aviso).setMessage(mensaje)
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void clearFocusEditText(){
        try{
            userName.clearFocus();
            userSurname.clearFocus();
            nacimiento.clearFocus();
            cedula.clearFocus();
        }catch(Exception e){

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only the help menu's items appear on this screen, whatever the host
        // activity added.
        menu.clear();
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_help){

            hideSoftKeyboard(getActivity());//esconde el teclado de android
            clearFocusEditText();

            // The help text is built as HTML with bold headings and double line breaks between
            // sections, then passed to showAlertDialog.
            String data = getResources().getString(R.string.ID_0210_datos_latam) + "<br/><br/>";
            data += "<b>" + getResources().getString(R.string.ID_0210_mail) + "</b>" + "<br/><br/>";
            data += getResources().getString(R.string.ID_0210_help_mail) + "<br/><br/>";
            data += "<b>" + getResources().getString(R.string.ID_0210_prom_code) + "</b>" + "<br/><br/>";
            data += getResources().getString(R.string.ID_0210_help_prom_code) + "<br/><br/>";
            data += "<b>" + getResources().getString(R.string.ID_0210_cedula_profesional) + "</b>" + "<br/><br/>";
            data += getResources().getString(R.string.ID_0210_help_cedula_latam) + "<br/><br/>";
            data += "<b>" + getResources().getString(R.string.ID_0210_especialidad) + "</b>" + "<br/><br/>";
            data += getResources().getString(R.string.ID_0210_help_especialidad) + "<br/><br/>";
            showAlertDialog(getResources().getString(R.string.ID_0210_ayuda), data);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener clickEspecialidades = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            clearFocusEditText();
            hideSoftKeyboard(getActivity());//esconde el teclado de android
            // An empty list, meaning the fetch failed or has not answered yet, offers the retry
            // alert instead of an empty picker.
            if(especialidades.size() > 0){
                dialogEspecialidadPpal();
            }else{
                alertNoEspecialidades();
            }
        }
    };

    /**
     * posicionEspPpal and especialidadPpal hold the committed choice, and the Temp pair holds the
     * choice being edited in the open picker. -1 and null mean none.
     */
    int posicionEspPpal=-1;
    Especialidad especialidadPpal = null;
    Especialidad especialidaTemp = null;
    int posicionTemp = -1;
    private void dialogEspecialidadPpal(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // An overlay already showing is removed before a fresh one is inflated, so layPadre never
        // holds two pickers.
        if(alertDialog==null){
            alertDialog = (RelativeLayout) inflater.inflate(R.layout.dialog_select_especialidad, null);
        }else{
            alertDialog.removeAllViews();
            layPadre.removeView(alertDialog);
            alertDialog = null;
            alertDialog = (RelativeLayout) inflater.inflate(R.layout.dialog_select_especialidad, null);
        }

        // seleccionamos la especialidad que sea ppal para marcarla como chekeada
        if(posicionEspPpal != -1){
            if(especialidades.size() > 0 ){
                especialidades.get(posicionEspPpal).setDisabled(false);
            }
        }
        // Matches by id instead of by object, so the check survives the list being replaced, and
        // posicionEspPpal is updated to the row's new index.
        if(especialidadPpal != null){
            for(int i = 0 ; i < especialidades.size(); i++){
                Especialidad esp = especialidades.get(i);
                if(esp.getId() == especialidadPpal.getId()){
                    esp.setChecked(true);
                    posicionEspPpal = i;
                } else {
                    esp.setChecked(false);
                }
            }
        }else{
            for(int i = 0 ; i < especialidades.size(); i++){
                especialidades.get(i).setChecked(false);
            }
        }
        // The edit starts from the committed choice. Closing without accept leaves
        // especialidadPpal untouched.
        especialidaTemp = especialidadPpal;
        posicionTemp = posicionEspPpal;

        final TextView title = (TextView) alertDialog.findViewById(R.id.dialog_title);
        title.setText(R.string.ID_4100_seleccionar_especialidad_ppal);

        ListView especialidadesList = (ListView) alertDialog.findViewById(R.id.especialidadesList);
        final EspecialidadesAdapter adapter = new EspecialidadesAdapter(getActivity(), R.layout.row, especialidades);
        especialidadesList.setAdapter(adapter);

        especialidadesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Especialidad esp = especialidades.get(position);

                // Tapping the checked row clears it. Tapping another row unchecks the previous one
                // through posicionTemp, so at most one row is checked. For example, with row 2
                // checked, tapping row 5 unchecks 2 and sets posicionTemp to 5.
                if(esp.isChecked()){
                    esp.setChecked(false);
                    especialidaTemp = null;
                    posicionTemp = -1;
                }else{
                    if(posicionTemp != -1){
                        especialidades.get(posicionTemp).setChecked(false);
                    }
                    esp.setChecked(true);
                    especialidaTemp = esp;
                    posicionTemp = position;
                }
                // The adapter shares the same list objects, so it only needs a redraw to show the
                // changed flags.
                adapter.notifyDataSetChanged();
            }
        });

        Button btnAceptar = (Button) alertDialog.findViewById(R.id.btn_aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepting with nothing selected keeps the earlier committed choice rather than
                // clearing it. The label and especialidadUser change only when a specialty exists.
                if(especialidaTemp != null) {
                    especialidadPpal = especialidaTemp;
                    posicionEspPpal = posicionTemp;
                }

                if(especialidadPpal != null){
                    especialidadUser = String.valueOf(especialidadPpal.getId());
                    txtuserEspec.setText(especialidadPpal.getEspecialidad());
                }

                alertDialog.removeAllViews();
                layPadre.removeView(alertDialog);
                alertDialog = null;
            }
        });

        Button btnCancelar = (Button) alertDialog.findViewById(R.id.btn_cancelar);
        // With cancel hidden, the only ways out without committing are the back key and a touch on
        // the overlay background. Both drop the Temp pair, and the next opening re-syncs the
        // checked flags from especialidadPpal.
        btnCancelar.setVisibility(View.GONE);
        // Touches that the list and buttons do not consume reach the overlay root, which closes
        // the picker and consumes the event.
        alertDialog.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(alertDialog != null){
                    alertDialog.removeAllViews();
                    layPadre.removeView(alertDialog);
                    alertDialog = null;
                    return true;
                }else{
                    return false;
                }
            }

        });

        layPadre.addView(alertDialog);

        // layPadre is already on screen, so getHeight gives its laid-out size.
        int alturapadre = layPadre.getHeight();

        // The top padding is set to a third of that height, pushing the content down. A parent 900
        // px tall gives a top padding of 300 px, while the other three paddings keep their values.
        alertDialog.setPadding(alertDialog.getPaddingLeft(), alturapadre / 3,
                alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());

    }
}
