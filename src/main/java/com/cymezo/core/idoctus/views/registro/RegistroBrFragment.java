/*
 * Drives the Brazil-specific second step of sign-up. It builds the form, loads the specialty list
 * from the server, lets the user pick a specialty and a state in an overlay placed in layPadre,
 * and then submits the registration. The two REST calls made through restRegistro report back
 * through the two broadcast receivers registered in onActivityCreated, and those receivers close
 * the shared progress dialog. The pickers store their confirmed choices in especialidadUser and
 * estadoBrasilUser, which the submit handler validates and sends with the mail and password passed
 * in the fragment arguments.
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
import com.cymezo.core.idoctus.model.entities.Pais;
import com.cymezo.core.idoctus.model.rest.RestRegistroSource;
import com.cymezo.core.idoctus.views.perfil.adapter.EspecialidadesAdapter;
import com.cymezo.core.idoctus.views.registro.adapter.PaisAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;

public class RegistroBrFragment extends RegistroSecondStepBaseFragment {

	protected static final String TAG = "RegistroBrFragment";

	private EditText userName;

	private EditText userSurname;

	private EditText nacimiento;

	private EditText colegiadoBr;

	private TextView codeEstado;

	/**
	 * Shared by fillComboData and the submit handler, each of which assigns a new instance.
	 * Whichever receiver fires next dismisses the instance held here at that moment.
	 */
	public ProgressDialog dialog;

	/**
	 * Created in onActivityCreated rather than in the constructor, because it needs the activity.
	 * fillComboData and the submit handler both depend on it existing.
	 */
	private RestRegistroSource restRegistro;

	/**
	 * The id of the confirmed specialty as a string, sent as especialidad_id. It stays empty until
	 * the specialty picker is accepted with a selection, and validateBrasilData rejects it while
	 * empty.
	 */
	private String especialidadUser = "";

	/**
	 * The code of the confirmed state. It is appended after a hyphen to the registration number
	 * sent as num_colegiado.
	 */
	private String estadoBrasilUser = "";

	private TextView txtuserEspec;

	private RelativeLayout relEspec;

	private TextView txtuserEstado;

	private RelativeLayout relEstado;
	
	/**
	 * Replaced as a whole by an ESPECIALIDADES_OK broadcast. While it is empty, tapping the
	 * specialty row offers a retry instead of opening the picker.
	 */
	private ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();

	private ArrayList<Pais> estadosList = new ArrayList<Pais>();

	/**
	 * Marks this form as the BR domain.
	 */
	public RegistroBrFragment() {
		dominio = "BR";
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The arguments must carry the mail and password from the first step; they are sent
		// unchanged with the registration.
		usermail = getArguments().getString("mail");
		userpass = getArguments().getString("pass");

		View localView = inflater.inflate(R.layout.registro_brasil, container, false);

		setTitleToolbar(getResources().getString(R.string.ID_0200_registro_paso_2));

		Button btnRegister = (Button) localView.findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(buttonListener);

		userName = (EditText) localView.findViewById(R.id.name);

		userSurname = (EditText) localView.findViewById(R.id.surname);

		nacimiento = (EditText) localView.findViewById(R.id.fecha_nacimiento);

		colegiadoBr = (EditText) localView.findViewById(R.id.num_colegiado_br);

		codeEstado = (TextView) localView.findViewById(R.id.code_estado);

		txtuserEspec = (TextView) localView.findViewById(R.id.txt_user_espec);

		relEspec = (RelativeLayout) localView.findViewById(R.id.rl_select_espec);
		relEspec.setOnClickListener(clickEspecialidades);

		txtuserEstado = (TextView) localView.findViewById(R.id.txt_user_estado);

		relEstado = (RelativeLayout) localView.findViewById(R.id.rl_select_estado);
		relEstado.setOnClickListener(clickEstados);

		// The code and name arrays are paired by index, so the name at index i gets the code at
		// index i. The loop runs over the names array, so the codes array must be at least as
		// long.
		String[] codeEstadosArray = getResources().getStringArray(R.array.estados_brasil_values);
		String[] nombreEstadossArray = getResources().getStringArray(R.array.estados_brasil);
		// Cleared because the list is a field that outlives the view; without the clear,
		// recreating the view would add every state a second time.
		estadosList.clear();

		for (int i = 0; i < nombreEstadossArray.length; i++) {
			Pais estado = new Pais();
			estado.setNombre(nombreEstadossArray[i]);
			estado.setCode(codeEstadosArray[i]);
			estadosList.add(estado);
		}

		super.renderTerminosServicio(localView);

		return localView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built before the receivers and before fillComboData, because fillComboData uses it
		// straight away.
		restRegistro = new RestRegistroSource(getActivity(), irc);
		// Each receiver is registered for both its OK and ERROR actions, so one unregister call in
		// onDestroyView removes both. The receivers are not exported, so only broadcasts from this
		// app reach them.
		ContextCompat.registerReceiver(getActivity(), onEspecialidades,
				new IntentFilter("com.cymezo.android.apps.idoctus.ESPECIALIDADES_OK"),
				ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), onEspecialidades,
				new IntentFilter("com.cymezo.android.apps.idoctus.ESPECIALIDADES_ERROR"),
				ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), onRegistro,
				new IntentFilter("com.cymezo.android.apps.idoctus.REGISTRO_OK"),
				ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), onRegistro,
				new IntentFilter("com.cymezo.android.apps.idoctus.REGISTRO_ERROR"),
				ContextCompat.RECEIVER_NOT_EXPORTED);

		// Runs after all four registrations, so the specialty response cannot arrive before
		// onEspecialidades is listening.
		fillComboData();
		
		// The root view has to be focusable and focused, or it gets no key events and the back
		// handler below never runs.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		// The back key closes the selection overlay if it is open
		getView().setOnKeyListener( new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey( View v, int keyCode, KeyEvent event )
	        {
	            // Only key-up is handled, so each press acts once. Returning true consumes the
	            // press and only closes the overlay; returning false lets the normal back
	            // navigation proceed.
	            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
	            {
	            	if(alertDialog != null){
	            		alertDialog.removeAllViews();
						layPadre.removeView(alertDialog);
						alertDialog = null;
						return true;
	            	}else{
	            		return false;
	            	}

	            }else{
	            	return false;
	            }
	            
	        }
	    } );

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws if the receiver is not registered, for example when the view
		// is destroyed before onActivityCreated ran. That exception is swallowed here.
		try {
			getActivity().unregisterReceiver(onEspecialidades);
			getActivity().unregisterReceiver(onRegistro);
		} catch (Exception e) {

		}
	}

	/**
	 * Submits the registration in stages. A failed validation stage shows its own alert and stops
	 * before any request is made.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			RequestParams parametros = new RequestParams();
			if (validateAccesData()) {
				parametros.put("hash", "YOUR_API_HASH");
				parametros.put("email", usermail);
				parametros.put("password", userpass);
				parametros.put("nombre", userName.getText().toString().trim());
				parametros.put("apellidos", userSurname.getText().toString().trim());
				parametros.put("ano_nacimiento", nacimiento.getText().toString().trim());
				parametros.put("origen_registro", "android");

				// The Brazil checks run before the remaining parameters are filled in, but the
				// request is sent only if they passed. For example, registration number 12345 with
				// state code XX is sent as 12345-XX.
				boolean dataValid = validateBrasilData();
				parametros.put("country", "BR");
				parametros.put("especialidad_id", especialidadUser);
				parametros.put("num_colegiado", colegiadoBr.getText().toString().trim() + "-" + estadoBrasilUser);

				if (dataValid) {
					// When offline, only a connection alert is shown and no progress dialog is
					// opened.
					if (Utils.isOnline(getActivity())) {
						parametros.put("version", "166");
						
						// Not cancelable, so the user waits until onRegistro dismisses it on
						// either result.
						dialog = new ProgressDialog(getActivity());
						dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
						dialog.setCancelable(false);
						dialog.show();					
						restRegistro.doUserRegistration(idoctusWS.getUrlWebService("/services/rest/perfilusuario/register", "BR"), parametros);

					} else {
						Utils.alerta(R.string.ID_0220_conexion, getActivity());
					}
				}

			}
		}
	};

	/**
	 * Returns false after one alert: the empty-data alert if any of name, surname or year is empty
	 * after trimming, otherwise the year alert. Text made only of spaces therefore counts as
	 * empty.
	 */
	private boolean validateAccesData() {
		boolean isValidData = true;

		String nombre = userName.getText().toString().trim();
		String apellido = userSurname.getText().toString().trim();
		String ano = nacimiento.getText().toString().trim();

		if (nombre.isEmpty() || nombre == null || apellido.isEmpty() || apellido == null || ano.isEmpty()
				|| ano == null) {
			Utils.alerta(R.string.ID_0220_empty_data, getActivity());
			isValidData = false;
			return isValidData;
		}

		if (!validateAnoNacimiento(ano)) {
			isValidData = false;
			Utils.alerta(R.string.ID_0220_error_ano, getActivity());
		}

		return isValidData;
	}

	/**
	 * Accepts only whole-number years strictly between 1900 and the current year minus 17. With a
	 * current year Y, the accepted years are 1901 through Y-18. Text that is not a number, or is
	 * too large for an int, throws NumberFormatException and yields false.
	 */
	private boolean validateAnoNacimiento(String nacimiento2) {
		boolean isValidAno = false;
		try {
			int ano = Integer.valueOf(nacimiento2);
			int anoActual = Calendar.getInstance().get(Calendar.YEAR);
			if (ano > 1900 && ano < (anoActual - 17)) {
				isValidAno = true;
			}
		} catch (NumberFormatException e) {

		}
		return isValidAno;
	}

	/**
	 * Requires a non-blank registration number and a confirmed specialty and state. The alert does
	 * not say which of them is missing.
	 */
	private boolean validateBrasilData() {
		boolean isValidData = true;
		String colegiado = colegiadoBr.getText().toString().trim();

		if (colegiado == null || colegiado.isEmpty() || especialidadUser.isEmpty() || estadoBrasilUser.isEmpty()) {
			isValidData = false;
			Utils.alerta(R.string.ID_0220_empty_data, getActivity());
		}

		return isValidData;
	}

	/**
	 * Clears focus so the keyboard does not reopen over a picker or help dialog. Any exception is
	 * ignored.
	 */
	private void clearFocusEditText() {
		try {
			userName.clearFocus();
			userSurname.clearFocus();
			nacimiento.clearFocus();
			colegiadoBr.clearFocus();

		} catch (Exception e) {

		}
	}

	/**
	 * Retry calls fillComboData again, which shows a new progress dialog and repeats the request.
	 * Cancel only closes the alert.
	 */
	private void alertNoEspecialidades() {

		new AlertDialog.Builder(getActivity()).setTitle(R.string.ID_0000_aviso)
				.setMessage(
						"No se han podido cargar los datos de especialidades, "
								+ "asegurese que dispone de buena conexi\u00f3n a Internet y vuelva a reintentar.")
				.setPositiveButton(R.string.ID_0000_reintentar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fillComboData();
					}
				}).setNegativeButton(R.string.ID_0000_cancelar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	

	/**
	 * Handles both specialty actions. On ERROR the list is left as it was, so if it is still empty
	 * the next tap on the specialty row offers a retry.
	 */
	BroadcastReceiver onEspecialidades = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// The dismissal is inside a try block, so a failure there does not stop the result
				// from being handled.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {

			}

			if (intent.getAction().equals("com.cymezo.android.apps.idoctus.ESPECIALIDADES_OK")) {
				especialidades = intent.getParcelableArrayListExtra("especialidades");

			} else if (intent.getAction().equals("com.cymezo.android.apps.idoctus.ESPECIALIDADES_ERROR")) {

			}

		}
	};

	/**
	 * Shows a blocking progress dialog and asks the server for the specialty list. The answer
	 * comes back as a broadcast to onEspecialidades, not as a return value.
	 */
	private void fillComboData() {

		dialog = new ProgressDialog(getActivity());

		dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
		dialog.setCancelable(false);
		dialog.show();
	

		RequestParams parametros = new RequestParams();
		parametros.put("hash", "YOUR_API_HASH");
		parametros.put("version", "166");
		

		restRegistro.doGetEspecialidadesRequest(idoctusWS.getUrlWebService("/services/rest/perfilusuario/getEspecialidades", "BR"),
				parametros, false);

	}

	/**
	 * Receives the registration outcome. On OK it hands over to didRegisteredOk. On ERROR it shows
	 * the server's message in an alert and logs a tracking event.
	 */
	BroadcastReceiver onRegistro = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {

			}

			if (intent.getAction().equals("com.cymezo.android.apps.idoctus.REGISTRO_OK")) {

				RegistroBrFragment.this.didRegisteredOk();

			} else if (intent.getAction().equals("com.cymezo.android.apps.idoctus.REGISTRO_ERROR")) {

				String errorMsg = intent.getStringExtra("errorMsg");
			
				alertaError(errorMsg);
				sendTrazaEvent("/Evento/Error registro",null);

			}

		}
	};

	/**
	 * Shows the message as given. The accept button only closes the alert.
	 */
	private void alertaError(String errorMsg) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.ID_0000_aviso)
				.setMessage(errorMsg)
				.setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so that only the help item is shown, not items left by earlier menus.
		menu.clear();
		inflater.inflate(R.menu.menu_help, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The help text is built as HTML: each section is a bold heading and its help text, separated
	 * by double line breaks, and the whole text is shown through showAlertDialog.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_help) {
			hideSoftKeyboard(getActivity());
			clearFocusEditText();

			String tutorial = "";
			
			tutorial += getResources().getString(R.string.ID_0210_datos_latam) + "<br/><br/>";
			tutorial += "<b>" + getResources().getString(R.string.ID_0210_mail) + "</b><br/><br/>";
			tutorial += getResources().getString(R.string.ID_0210_help_mail) + "<br/><br/>";

			tutorial += "<b>" + getResources().getString(R.string.ID_0210_prom_code) + "</b><br/><br/>";
			tutorial += getResources().getString(R.string.ID_0210_help_prom_code) + "<br/><br/>";

			tutorial += "<b>" + getResources().getString(R.string.ID_0210_cedula_profesional) + "</b><br/><br/>";
			tutorial += getResources().getString(R.string.ID_0210_help_cedula_latam) + "<br/><br/>";

			tutorial += "<b>" + getResources().getString(R.string.ID_0210_especialidad) + "</b><br/><br/>";
			tutorial += getResources().getString(R.string.ID_0210_help_especialidad) + "<br/><br/>";

			showAlertDialog(getResources().getString(R.string.ID_0210_ayuda),tutorial);

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Opens the picker only once specialties have been loaded.
	 */
	private View.OnClickListener clickEspecialidades = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearFocusEditText();
			hideSoftKeyboard(getActivity());
			if (especialidades.size() > 0) {
				dialogEspecialidadPpal();
			} else {
				alertNoEspecialidades();
			}
		}
	};

	/**
	 * The states come from local resources, so this picker does not wait for the server.
	 */
	private View.OnClickListener clickEstados = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearFocusEditText();
			hideSoftKeyboard(getActivity());
			dialogEstados();
		}
	};

	/**
	 * Each picker keeps a confirmed pair (position and object) and a pending pair used while the
	 * overlay is open. A position of -1 or a null object means nothing is chosen.
	 */
	int posicionEspPpal = -1;
	Especialidad especialidadPpal = null;
	Especialidad especialidaTemp = null;
	int posicionTemp = -1;

	/**
	 * Builds the specialty overlay and attaches it to layPadre. It reuses alertDialog if it is
	 * already set and otherwise inflates a new one. Taps in the list change only the pending
	 * choice; the accept button commits it.
	 */
	private void dialogEspecialidadPpal() {

		if (alertDialog == null)
			alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_select_especialidad,
					null);

		if (posicionEspPpal != -1 && especialidades.size() > 0)
			especialidades.get(posicionEspPpal).setDisabled(false);

		// Resets the check marks to the confirmed choice, matched by id. For example, with index 2
		// confirmed, if the user ticks index 5 and then closes the overlay by touching outside it,
		// the next opening ticks 2 again and clears 5.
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

		// The pending choice starts out equal to the confirmed one.
		especialidaTemp = especialidadPpal;
		posicionTemp = posicionEspPpal;

		TextView title = (TextView) alertDialog.findViewById(R.id.dialog_title);
		title.setText(R.string.ID_4100_seleccionar_especialidad_ppal);

		ListView list = (ListView) alertDialog.findViewById(R.id.especialidadesList);
		final EspecialidadesAdapter adapter = new EspecialidadesAdapter(getActivity(), R.layout.row, especialidades);
		list.setAdapter(adapter);

		// Keeps at most one item ticked. Tapping the ticked item clears the pending choice;
		// tapping another item unticks the previous pending item first.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Especialidad especTemp = especialidades.get(position);
				if (especTemp.isChecked()) {
					especTemp.setChecked(false);
					especialidaTemp = null;
					posicionTemp = -1;
				} else {

					if (posicionTemp != -1) {
						especialidades.get(posicionTemp).setChecked(false);
					}

					especTemp.setChecked(true);
					especialidaTemp = especTemp;
					posicionTemp = position;

				}
				adapter.notifyDataSetChanged();

			}
		});

		Button btnAceptar = (Button) alertDialog.findViewById(R.id.btn_aceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// If nothing is ticked when accept is pressed, the earlier confirmed specialty is
				// kept rather than cleared.
				if (especialidaTemp != null) {
					especialidadPpal = especialidaTemp;
					posicionEspPpal = posicionTemp;

				}

				if (especialidadPpal != null) {
					especialidadUser = String.valueOf(especialidadPpal.getId());
					txtuserEspec.setText(especialidadPpal.getEspecialidad());
				}

				// Nulled after removal, so the next picker inflates a fresh overlay instead of
				// reusing old listeners.
				alertDialog.removeAllViews();
				layPadre.removeView(alertDialog);
				alertDialog = null;

			}
		});

		Button btnCancelar = (Button) alertDialog.findViewById(R.id.btn_cancelar);
		// There is no cancel button; touching outside the list closes the overlay without saving
		// the choice.
		btnCancelar.setVisibility(View.GONE);

		// Touches that the list and buttons do not consume reach the overlay root and close it,
		// dropping the pending choice.
		alertDialog.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (alertDialog != null) {
					alertDialog.removeAllViews();
					layPadre.removeView(alertDialog);
					alertDialog = null;
					return true;
				}
				return false;
			}
		});

		// addView throws if the view already has a parent, so it is detached first.
		if (alertDialog.getParent() != null) {
			((ViewGroup) alertDialog.getParent()).removeView(alertDialog);
		}

		layPadre.addView(alertDialog);
		// The top padding pushes the content down by a third of the parent's height. For example,
		// a parent 1200 px tall gives 400 px of top padding.
		int height = layPadre.getHeight();
		alertDialog.setPadding(alertDialog.getPaddingLeft(), height / 3, alertDialog.getPaddingRight(),
				alertDialog.getPaddingBottom());

	}

	/**
	 * Pending and confirmed state for the state picker, which works the same way as the specialty
	 * picker.
	 */
	int posicionEstadoSelect = -1;
	Pais estadoSelect = null;
	Pais estadoTemp = null;
	int positionEstadoTemp = -1;

	/**
	 * Works like dialogEspecialidadPpal over estadosList, with the same layout and the same
	 * alertDialog field. Because of that shared field, only one picker is shown at a time.
	 */
	private void dialogEstados() {

		if (alertDialog == null)
			alertDialog = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_select_especialidad,
					null);

		if (posicionEstadoSelect != -1 && estadosList.size() > 0)
			estadosList.get(posicionEstadoSelect).setDisabled(false);

		if (estadoSelect != null) {
			for (int i = 0; i < estadosList.size(); i++) {
				// States are matched by code, using string equality, where specialties are matched
				// by numeric id.
				if (estadosList.get(i).getCode().equals(estadoSelect.getCode())) {
					estadosList.get(i).setChecked(true);
					posicionEstadoSelect = i;
				} else {
					estadosList.get(i).setChecked(false);
				}

			}
		} else {
			for (int i = 0; i < estadosList.size(); i++) {
				estadosList.get(i).setChecked(false);
			}
		}

		estadoTemp = estadoSelect;
		positionEstadoTemp = posicionEstadoSelect;

		TextView title = (TextView) alertDialog.findViewById(R.id.dialog_title);
		title.setText(R.string.ID_0200_pais);

		ListView list = (ListView) alertDialog.findViewById(R.id.especialidadesList);
		final PaisAdapter adapter = new PaisAdapter(getActivity(), R.layout.row, estadosList);
		list.setAdapter(adapter);

		// Keeps at most one state ticked, in the same way as the specialty list.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Pais estadoTemp2 = estadosList.get(position);
				if (estadoTemp2.isChecked()) {
					estadoTemp2.setChecked(false);
					estadoTemp = null;
					positionEstadoTemp = -1;
				} else {

					if (positionEstadoTemp != -1) {
						estadosList.get(positionEstadoTemp).setChecked(false);
					}

					estadoTemp2.setChecked(true);
					estadoTemp = estadoTemp2;
					positionEstadoTemp = position;

				}
				adapter.notifyDataSetChanged();

			}
		});

		Button btnAceptar = (Button) alertDialog.findViewById(R.id.btn_aceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Accepting with nothing ticked keeps the earlier confirmed state.
				if (estadoTemp != null) {
					estadoSelect = estadoTemp;
					posicionEstadoSelect = positionEstadoTemp;

				}

				if (estadoSelect != null) {
					// The code is sent with the registration number and shown in codeEstado, while
					// the readable name goes to txtuserEstado.
					estadoBrasilUser = estadoSelect.getCode();
					codeEstado.setText(estadoBrasilUser);
					txtuserEstado.setText(estadoSelect.getNombre());
				}

				alertDialog.removeAllViews();
				layPadre.removeView(alertDialog);
				alertDialog = null;

			}
		});

		Button btnCancelar = (Button) alertDialog.findViewById(R.id.btn_cancelar);
		btnCancelar.setVisibility(View.GONE);

		// Touching outside the list closes the overlay without saving, as in the specialty picker.
		alertDialog.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (alertDialog != null) {
					alertDialog.removeAllViews();
					layPadre.removeView(alertDialog);
					alertDialog = null;
					return true;
				}
				return false;
			}
		});

		if (alertDialog.getParent() != null) {
			((ViewGroup) alertDialog.getParent()).removeView(alertDialog);
		}

		layPadre.addView(alertDialog);
		// Pushes the list down by a third of the parent's height, as in the specialty picker.
		int height = layPadre.getHeight();
		alertDialog.setPadding(alertDialog.getPaddingLeft(), height / 3, alertDialog.getPaddingRight(),
				alertDialog.getPaddingBottom());

	}

}
