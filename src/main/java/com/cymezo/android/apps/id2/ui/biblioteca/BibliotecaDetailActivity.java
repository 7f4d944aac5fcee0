/*
 * Shows one library document in a WebView and lets the user send it to a phone number. onCreate
 * reads the link, document id, share-button settings and module from the Intent, shows a progress
 * dialog, and loads the link inside the Google Docs viewer; the dialog closes when the page
 * finishes. Tapping the share row opens a dialog that builds an international phone number,
 * records a trace event, and calls the send API through RxJava, reporting the result with a toast.
 * The inherited variables map carries id_documento for the trace events.
 */
package com.cymezo.android.apps.id2.ui.biblioteca;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.idoctus.covid.io.ModuloApiAdapter;
import com.cymezo.android.apps.idoctus.covid.io.model.SendDocumentoBibliotecaResponse;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.hbb20.CountryCodePicker;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BibliotecaDetailActivity extends IdoctusActivity
{
    private final static String TAG = BibliotecaDetailActivity.class.getSimpleName();
	private WebView mWebView;
	private String link;
	private String documentId;
	private String boton_compartir;
	private String texto_boton_compartir;
	private LinearLayout ll_compartir;
	private TextView txt_compartir;

	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        setContentView(R.layout.activity_biblioteca_detail);
		initializeToolbar();
		
		Intent intent = getIntent();
		this.link = intent.getStringExtra("link");
		this.documentId = intent.getStringExtra("documentId");
		this.boton_compartir = intent.getStringExtra("boton_compartir");
		this.texto_boton_compartir = intent.getStringExtra("texto_boton_compartir");
		// modulo is an inherited field; when it is present, the module's styling is applied before
		// the toolbar title is set.
		this.modulo = intent.getStringExtra("modulo");
		
		if (this.modulo != null)
		{
			this.setModuleStyle(this.modulo, true);
		}

		this.setTitleToolbar("Documento");
		
		dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.ID_0000_cargando);
		dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.onBackPressed();
		dialog.show();

		ll_compartir = (LinearLayout) findViewById(R.id.ll_compartir);
		txt_compartir = (TextView) findViewById(R.id.txt_compartir);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The document link is percent-encoded so that its own query characters stay inside the
		// viewer's url parameter instead of adding parameters to the viewer address.
		mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(link));
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Any exception from closing the progress dialog is swallowed, so a page-finished
				// callback never fails the activity.
				try {
					dialog.cancel();
					dialog.dismiss();
				}
				catch(Exception ex)
				{
				}
			}
		});
		
		LinearLayout ll_compartir = (LinearLayout) findViewById(R.id.ll_compartir);
		ll_compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				alertaCompartir();
			}
		});

		try
		{
			// id_documento is stored in the inherited variables map, which sendTrazaCompartir
			// later passes along with the share event.
			this.variables.put("id_documento", this.documentId);
		}
		catch(Exception e)
		{
			LogIdoctus.w(TAG, "Error al setear el param id_documento para la traza de la pantalla /Biblioteca/Detalle");
		}
		
		// The share row is hidden only for the exact value "0"; any other value leaves it visible.
		if (boton_compartir.equals("0"))
			ll_compartir.setVisibility(View.GONE);
		
		// An empty label keeps the text that the layout gives txt_compartir.
		if (!texto_boton_compartir.equals(""))	
			txt_compartir.setText(texto_boton_compartir);
		
	    // The base onCreate runs last, after the extras, views and id_documento entry are set.
	    super.onCreate(savedInstanceState);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if ( id == android.R.id.home )
		{
			super.onBackPressed();
			return true;
		}
		else if ( id == R.id.menu_home )
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
	
	protected void alertaCompartir()
	{
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_send_biblioteca);
		
		TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
		titulo.setText("Introduzca el número de teléfono al que iDoctus enviara el documento de forma anónima.");
		
		final EditText inputText = (EditText) dialog.findViewById(R.id.mail);
		inputText.setHint("Ingresar número de teléfono");
		
		final CountryCodePicker ccp = (CountryCodePicker) dialog.findViewById(R.id.ccp);
		String countryId = SettingsConstants.getCountryUser(this);
		// For any country other than "INT", the picker starts on the user's country; for "INT", it
		// keeps its own default.
		if (!countryId.equals("INT"))
		{
			ccp.setDefaultCountryUsingNameCode(countryId);
			ccp.resetToDefaultCountry();
		}
		
		// The button with id boton_ok is labelled Cancelar and only closes the dialog.
		Button dialogButton = (Button) dialog.findViewById(R.id.boton_ok);
		dialogButton.setText("Cancelar");
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				dialog.cancel();
			}
		});
		
		Button dialogButton2 = (Button) dialog.findViewById(R.id.boton_cancel);
		dialogButton2.setText("Aceptar");
		dialogButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				// The number is "+" plus the picker's code plus the trimmed input; code 34 with
				// input " 123 " gives "+34123". The input is not otherwise validated.
				String phoneNumber = "+"+ccp.getSelectedCountryCode()+ inputText.getText().toString().trim();
				sendDocumento(phoneNumber);
			}
		});
		dialog.show();
	}

	private void sendDocumento(String phoneNumber)
	{
		final String moduloSend = "/"+this.modulo;

		// The trace event is sent before the request, so it is recorded whether or not the send
		// succeeds.
		sendTrazaCompartir();

		String userId = SettingsConstants.getUserID(BibliotecaDetailActivity.this);

		rx.Observable<SendDocumentoBibliotecaResponse> retrofitObservable = ModuloApiAdapter.sendDocumentoBiblioteca(this.documentId, phoneNumber, userId);
		// The request runs on a new thread and its callbacks run on the main thread, which the
		// toasts need.
		retrofitObservable.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.newThread())
				.unsubscribeOn(Schedulers.io())
				.subscribe(new Subscriber<SendDocumentoBibliotecaResponse>() {

					@Override
					public void onCompleted() {
						LogIdoctus.d("WS", "onCompleted");
						// Success is reported from onCompleted, not onNext, so the message appears
						// only after the stream ends without error.
						showToastEnviado();
					}

					@Override
					public void onError(Throwable e) {
						LogIdoctus.e("WS", "onError", e);
						Toast.makeText(BibliotecaDetailActivity.this, "No se ha podido enviar el documento", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onNext(SendDocumentoBibliotecaResponse baseResponse)
					{
						LogIdoctus.d("WS", "onNext");
					}

				});
	}

	private void showToastEnviado()
	{
		String message = "El documento se ha enviado correctamente";
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	private void sendTrazaCompartir()
	{
		this.sendTrazaEvent("/Biblioteca/Detalle/Compartir", this.variables);
	}
}
