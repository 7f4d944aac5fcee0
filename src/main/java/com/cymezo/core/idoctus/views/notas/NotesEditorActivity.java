package com.cymezo.core.idoctus.views.notas;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.notas.NotasDataSource;
import com.cymezo.core.idoctus.model.entities.notas.Nota;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor for the single note attached to one content item, identified by the content type and
 * content id passed in the launching intent.
 */
public class NotesEditorActivity extends IdoctusActivity {

    protected static final String TAG = "NotesEditorActivity";
    private Button btnGuardar;
	private EditText txtNote;
    
    private Nota mNote;
    private boolean existNote = false;
    private int contentID = 0;
    private String contentType = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These extras are read before setVariables runs so the tracking variables hold the intent
		// values instead of the field defaults; a missing content_id becomes 0.
		contentID = getIntent().getIntExtra("content_id", 0);
        contentType = getIntent().getStringExtra("content_type");
        
		String titulo = getIntent().getStringExtra("content_title");
        setVariables();
        
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.notas_editor);
        initializeToolbar();
		// An empty title falls back to the generic notes title string.
		if (! titulo.equals("")) {
			setTitleToolbar(titulo);
		} else {
			setTitleToolbar(getResources().getString(R.string.ID_0510_notas)); 
		}
		// This must run before the lookup below, because the existing-note branch writes into
		// txtNote.
		setUIElements();
		
		NotasDataSource notaDataSource = new NotasDataSource(this);
		notaDataSource.open();
        mNote = notaDataSource.getNoteByTipoId(contentType, contentID);
        notaDataSource.close();
        // No stored note for this type and id: build one with id 0 and the content's title, and
        // mark it as new so saving takes the insert path.
        if (mNote==null) {
        	mNote = new Nota();
        	mNote.setId(0);
        	mNote.setId_contenido(contentID);
        	mNote.setTipoContenido(contentType);
        	mNote.setTitulo(titulo);
        	existNote=false;
        } else {
        	txtNote.setText(mNote.getContenido());
        	existNote=true;
        }
	}
	
	/**
	 * If either put fails, the value is left out and the screen still opens.
	 */
	private void setVariables() {
		try {
			variables.put("id_contenido", contentID);
			variables.put("tipo_contenido", contentType);
		} catch (JSONException e) {
			//solo se salta el valor!
		}
	}

    // método para configurar los elementos de la interfaz de usuario de la actividad 
 	private void setUIElements () {
 		btnGuardar = (Button) findViewById(R.id.btn_save_note);
 		txtNote = (EditText) findViewById(R.id.txt_note);
 		
 		btnGuardar.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View arg0) {
 				// Saving writes locally, then posts to the server, then closes the editor without
 				// waiting for the server reply.
 				mNote.setContenido(txtNote.getText().toString());
 				mNote.setTimestamp(System.currentTimeMillis());
 				NotasDataSource notaDataSource = new NotasDataSource(NotesEditorActivity.this);
 				notaDataSource.open();
 				// An existing note is updated by content id and type and only its text is passed;
 				// a new one is inserted whole. Each path sends its own tracking event.
 				if (existNote) {
 					notaDataSource.updateNota(mNote.getId_contenido(), mNote.getTipoContenido(), mNote.getContenido());
 					sendTrazaEvent("/Notas/Evento/Editar", variables);
 				} else {
 					notaDataSource.createNote(mNote);
 					sendTrazaEvent("/Notas/Evento/Guardar", variables);
 				}
 				notaDataSource.close();
 				// The upload is asynchronous and its outcome is only logged or traced, so a failed
 				// upload does not undo the local save.
 				sendToCloud(mNote);
 				finish();
 			}
 		});	
 	}

 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// Borramos el menu y dejamos sólo el botón para ver menu de back
 		menu.clear();
 		this.getMenuInflater();
 		return super.onCreateOptionsMenu(menu);
 	}

 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		// Manejar los items de las barras

 		switch (item.getItemId()) {
 		// The toolbar home arrow behaves like the back button.
 		case android.R.id.home:
 			super.onBackPressed();
 			return true;
 		}

 		return super.onOptionsItemSelected(item);
 	}
 	
 	/**
 	* Método que construye los parámetros para enviar la información de la nota creada
 	* al servidor, y se encarga de hacer la llamada a doRestSendNote
 	* @param nota: Nota que se quiere enviar a crear en el servidor
 	*/
 	private void sendToCloud(Nota nota) {
 		// Server parameters carry the same content type and id pair used for the local lookup,
 		// with the id sent as text.
 		RequestParams params = new RequestParams();
 		params.put("content_type", nota.getTipoContenido());
 		params.put("content_id",  String.valueOf(nota.getId_contenido()));
 		params.put("texto", nota.getContenido());
 		doRestSendNote(idoctusWS.getUrlWebService("/services/rest/notas/setNota"), params);
 	}
 		
 	/** 
 	* Método que construye los parámetros para enviar la información de la nota borrada
 	* al servidor, y se encarga de hacer la llamada a doRestSendNote
 	* @param nota: Nota que se quiere enviar a borrar en el servidor
 	*/
 	private void deleteInCloud(Nota nota) {
 		RequestParams params = new RequestParams();
 		params.put("content_type", nota.getTipoContenido());
 		params.put("content_id",  String.valueOf(nota.getId_contenido()));
 		doRestSendNote(idoctusWS.getUrlWebService("/services/rest/notas/delNota"), params);
 	}
 		
 	/**
 	 * Posts with Utils.TIMEOUT; every response is only logged or traced and nothing is retried.
 	 */
 	private void doRestSendNote(String url, com.loopj.android.http.RequestParams params) {
 		
 		irc.post(url, params, new JsonHttpResponseHandler() {
    
     		@Override
     		public void onSuccess(int statusCode, Header[] headers, String response) {
     			super.onSuccess(statusCode, headers, response);
     			LogIdoctus.d("doRestSendNote", "onSuccess");

     		}

     		@Override
     		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
     			super.onFailure(statusCode, headers, responseBody, error);
     			LogIdoctus.d("doRestSendNote", "onFailure");

     		}
     		 
     		@Override
     		public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
     			super.onFailure(statusCode, headers, error, response);
     			// The action name comes from the url: any url containing "setNota" counts as a
     			// save, anything else as a delete, giving "/Evento/TimeoutsetNota" or
     			// "/Evento/TimeoutdelNota".
     			String accion = "delNota";
     			if (url.contains("setNota"))
     				accion = "setNota";
     			
     			// SI se ha excedido el tiempo de espera guardamos en analytics que ha tardado mucho
     			if (error instanceof SocketTimeoutException) {
     				// Read timeouts and connect timeouts send the same event; other failures send
     				// none.
     				analytics.sendTrazaEvent("/Evento/Timeout"+accion, null);
     			} else if (error instanceof ConnectTimeoutException) {
     				analytics.sendTrazaEvent("/Evento/Timeout"+accion, null);
     			} 
     		} 
 		}, Utils.TIMEOUT);
 	}
}
