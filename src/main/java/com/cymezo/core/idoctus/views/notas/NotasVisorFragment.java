/*
 * Shows one note, found by the content type and id in the fragment arguments, and lets the user
 * open the linked content, edit the note or delete it. onCreate copies type and id into the
 * inherited variables object, which later goes with the delete analytics event. onResume reloads
 * the note from the local database each time, fills the text and the date, and labels the show
 * button. Deletion runs as confirmation dialog, local delete, REST request to delete the remote
 * copy, analytics trace, then finishing the activity. The server reply is only logged; timeouts
 * also send a trace.
 */
package com.cymezo.core.idoctus.views.notas;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotasVisorFragment extends IdoctusFragment implements
		View.OnClickListener {

	protected static final String TAG = "NotasVisorFragment";

	private TextView txtContenido;
	private TextView txtFecha;

	private Nota mNote;
	private Button btnShow;
	private Button btnEdit;

	private int contentID;
	private String contentType;

	public NotasVisorFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Missing content_id defaults to 0.
		contentID = getArguments().getInt("content_id", 0);
		contentType = getArguments().getString("content_type");
		// Filled before super.onCreate; a JSONException is swallowed, which can leave variables
		// without these keys.
		setVariables();
		super.onCreate(savedInstanceState);
	}

	private void setVariables() {
		try {
			variables.put("id_contenido", contentID);
			variables.put("tipo_contenido", contentType);
		} catch (JSONException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View rootView = null;

		rootView = inflater.inflate(R.layout.notas_visor, container, false);

		contentID = getArguments().getInt("content_id", 0);
		contentType = getArguments().getString("content_type");
		String contentTitle = getArguments().getString("content_title");
		getArguments().getBoolean("has_ficha", false);

		// A null title would throw here; an empty title falls back to the generic notes title.
		if (!contentTitle.equals(""))
			setTitleToolbar(contentTitle);
		else
			setTitleToolbar(this.getResources().getString(
					R.string.ID_0510_notas));

		txtContenido = (TextView) rootView.findViewById(R.id.txt_contenido);
		txtFecha = (TextView) rootView.findViewById(R.id.txt_fecha);

		btnShow = (Button) rootView.findViewById(R.id.btn_show_note);
		btnShow.setOnClickListener(this);
		btnEdit = (Button) rootView.findViewById(R.id.btn_edit_note);
		btnEdit.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Se cargan los datos cuando cambia el estado del fragment
		NotasDataSource datasource = new NotasDataSource(getActivity());
		datasource.open();

		// When no note matches, mNote is null and none of the views are filled.
		mNote = datasource.getNoteByTipoId(contentType, contentID);

		datasource.close();

		if (mNote != null) {

			long fecha = mNote.getTimestamp();
			String strFecha = "";
			// A timestamp of 0 shows "---". Any other value is read as milliseconds and formatted
			// dd/MM/yyyy in the default time zone; for example, 86400000 becomes "02/01/1970"
			// under UTC, after the "modified" label.
			if (fecha == 0)
				strFecha = "---";

			else {
				// Formatea fecha de modificación
				strFecha = getResources().getString(
						R.string.ID_2600_notas_modificada)
						+ " "
						+ new SimpleDateFormat("dd/MM/yyyy")
								.format(new Date(fecha));

			}
			txtContenido.setText(mNote.getContenido());
			txtFecha.setText(strFecha);

			setNameButton();

		}

	}

	// Pone el nombre adecuado al botón para ir al contenido ligada a la nota
	private void setNameButton() {
		// "herramientas" and "herra_html5" share one label; any other type keeps the layout's
		// button text.
		String contentType = mNote.getTipoContenido();

		if (contentType.equals("pa"))
			btnShow.setText(R.string.ID_2605_ver_pa);
		else if (contentType.equals("combinacion"))
			btnShow.setText(R.string.ID_2605_ver_combinacion);
		else if (contentType.equals("medicamento"))
			btnShow.setText(R.string.ID_2605_ver_medicamento);
		else if (contentType.equals("patologia"))
			btnShow.setText(R.string.ID_2605_ver_patologia);
		else if (contentType.equals("herramientas"))
			btnShow.setText(R.string.ID_2605_ver_herramienta);
		else if (contentType.equals("herra_html5")) 
			btnShow.setText(R.string.ID_2605_ver_herramienta);
	}
	

	@Override
	public void onClick(View v) {
		// Navega hasta la ficha correspondiente o abre el editor de la nota
		if (v.getId() == R.id.btn_show_note)
			goToFicha();
		else if (v.getId() == R.id.btn_edit_note) {
			// The editor receives the same three keys that NotasFragment sends to the viewer.
			Bundle datosEditr = new Bundle();
			datosEditr.putInt("content_id", mNote.getId_contenido());
			datosEditr.putString("content_type", mNote.getTipoContenido());
			datosEditr.putString("content_title", mNote.getTitulo());

			Intent editor = new Intent(getActivity(), NotesEditorActivity.class);
			editor.putExtras(datosEditr);
			startActivity(editor);

		}
	}

	private void goToFicha() {
		String contentType = this.mNote.getTipoContenido();
		int idContenido = this.mNote.getId_contenido();

		// Only pa, combinacion, medicamento and patologia have a target here; for any other type
		// the click does nothing.
		if (contentType.equals("pa"))
			this.navigation.goFichaPA(callbackNavigation, idContenido);
		else if (contentType.equals("combinacion"))
			this.navigation.goFichaCombiPA(callbackNavigation, idContenido);
		else if (contentType.equals("medicamento"))
			this.navigation.goFichaMed(callbackNavigation, idContenido);
		else if (contentType.equals("patologia")) {
			Bundle b = new Bundle();
			// The patologia id is passed as a long under "id", with the title, to the URI-routed
			// detail screen.
			b.putLong("id", idContenido);
			b.putString("titulo", this.mNote.getTitulo());
			this.navigation.goIdoctusOpenClean("idoctus://patologias/detalle", b);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		// Replaces the existing items with menu_delete, whose menu_borrar item opens the delete
		// confirmation.
		inflater.inflate(R.menu.menu_delete, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_borrar) {
			alertaBorrar();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void alertaBorrar() {
		// OK closes the dialog and then deletes the note; Cancel only closes it.
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_dos_boton);

		TextView titulo = (TextView) dialog.findViewById(R.id.contenido);
		titulo.setText(R.string.ID_2605_confirmar_eliminar_nota);

		Button botonOK = (Button) dialog.findViewById(R.id.boton_ok);
		botonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				deleteNote();
			}
		});
		Button botonCancel = (Button) dialog.findViewById(R.id.boton_cancel);
		botonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * The local row is removed before the remote delete is sent, so the note is gone on this
	 * device even if the request fails. After that comes the trace event with variables, and the
	 * host activity is finished.
	 */
	private void deleteNote() {
		// Borra la nota
		NotasDataSource datasource = new NotasDataSource(getActivity());
		datasource.open();

		datasource.deleteNota(mNote.getId_contenido(), mNote.getTipoContenido());

		datasource.close();

		// Se borra la nota también de la nube
		deleteInCloud(mNote);

		this.sendTrazaEvent("/Notas/Evento/Borrar", variables);

		// Se cierra la activity
		getActivity().finish();

	}

	private void deleteInCloud(Nota nota) {
		RequestParams params = new RequestParams();
		params.put("content_type", nota.getTipoContenido());
		// The id is sent in its string form.
		params.put("content_id", String.valueOf(nota.getId_contenido()));

		String url = idoctusWS.getUrlWebService("/services/rest/notas/delNota");

		doRestSendNote(url, params);

	}

	private void doRestSendNote(String url, RequestParams params) {
		// Asynchronous post with Utils.TIMEOUT. The callbacks only log and send analytics and
		// touch no views, so they can still run after the activity has been finished.
		irc.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				super.onSuccess(statusCode, headers, response);

				LogIdoctus.d("doRestSendNote", "onSuccess");

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String res, Throwable t) {
				super.onFailure(statusCode, headers, res, t);

				LogIdoctus.d("doRestSendNote", "onFailure");

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, error, errorResponse);

				// Read timeouts and connect timeouts send the same trace event; other failures are
				// only passed to super.
				if (error instanceof SocketTimeoutException) {
					// Enviamos la traza cuando salta el timeout
					analytics.sendTrazaEvent("/Evento/Timeout/delNota", null);
				} else if (error instanceof ConnectTimeoutException) {
					// Enviamos la traza cuando salta el ConnectTimeout
					analytics.sendTrazaEvent("/Evento/Timeout/delNota", null);
				}

			}

		}, Utils.TIMEOUT);
	}
}
