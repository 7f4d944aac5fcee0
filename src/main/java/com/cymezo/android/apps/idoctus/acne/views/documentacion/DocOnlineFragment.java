/*
 * Shows one document in a WebView through the Google Docs viewer and can email it to an address
 * the user types. The arguments "id" and "modulo" are read in onCreate; "link" and "compartir" are
 * read in onCreateView. Each onResume opens a progress dialog and loads the viewer, and the
 * WebViewClient closes the dialog when the page finishes loading. onPause blanks the WebView and
 * drops the reference to it. Sharing, from the button or the menu, goes alertaSendMail then
 * sendMail, which calls the module API with stored credentials. sendTrazaScreen fills the document
 * title into the analytics screen name.
 */
package com.cymezo.android.apps.idoctus.acne.views.documentacion;

import android.content.Context;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.ModuloApiAdapter;
import com.cymezo.android.apps.idoctus.acne.io.db.documentacion.DocumentacionDataSource;
import com.cymezo.android.apps.idoctus.acne.io.db.home.AcneDataSource;
import com.cymezo.android.apps.idoctus.covid.io.model.Documento;
import com.cymezo.android.apps.idoctus.covid.io.model.MailResponse;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DocOnlineFragment extends IdoctusFragment { 

    protected static final String TAG = "DocOnlineFragment";
	
	private WebView mWebView;
	private ImageView banner;
	private ProgressDialog dialog;
	
	private String link;
	
	private int idDoc;
	
	private String modulo;
	
	/**
	 * 1 shows the share button and the share menu; any other value hides the button and shows the
	 * home menu.
	 */
	int compartir = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// A missing "modulo" defaults to "acne". The trace variables and FROM are set before
		// super.onCreate runs; e.g. modulo "acne" gives FROM "/acne".
		idDoc = getArguments().getInt("id", 0);
		modulo = getArguments().getString("modulo", "acne");
		 
		// Configurar variables y FROM de la traza

		setVariables();
		
		FROM = "/" + modulo;
				
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Obligatorio declarar para que me muestre la action bar
        setHasOptionsMenu(true);
        
        View v = inflater.inflate(R.layout.document_online, container, false);
        
        // A missing link becomes "", which still loads the viewer but with an empty url parameter.
        link = getArguments().getString("link", "");
        idDoc = getArguments().getInt("id", 0);
        compartir = getArguments().getInt("compartir", 0);
                
        Button compart = (Button) v.findViewById(R.id.button_compartir);
        
        if(compartir == 1){
        
	        compart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertaSendMail();
				}
			});
	        
        }else
        	compart.setVisibility(View.GONE);
        
        
        // The "idoctus" module gets the core library's blue button background instead of this
        // module's.
        if(modulo.equals("idoctus"))
        	compart.setBackgroundResource(com.cymezo.core.idoctus.R.drawable.btn_blue_selector);
        
		banner = (ImageView) v.findViewById(R.id.banner);
        
        mWebView = (WebView) v.findViewById(R.id.webview);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
 
        		// Closes the dialog created by the most recent onResume.
        		dialog.cancel();
    			dialog.dismiss();
        	}
        });
		
		// Configurar variables de la traza
        setVariables();
		        
        return v;
    }
	
	private void setVariables(){
		try{
			// Called from both onCreate and onCreateView; put replaces the same "id_doc" key, so
			// repeating it is harmless.
			variables.put("id_doc", idDoc);
	    }catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException en onStart()", e);
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		try{
				
			// A new dialog is built on every resume, matching the fresh page load below.
			dialog = new ProgressDialog(getActivity());
			dialog.setTitle(R.string.ID_0000_cargando);
			dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.onBackPressed();
			dialog.show();
		            
	        // Visualizar el documento a traves del visor de Google Docs
	        if(mWebView == null)
	        	mWebView = (WebView) getView().findViewById(R.id.webview);
	        mWebView.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(link));
	        
	        // Only the acne module fetches a banner here.
	        if(modulo.equals("acne"))
	        	AcneDataSource.getBanner(getActivity(), banner);
			
		}catch (Exception e) {
		}
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		try{
			// mWebView is set to null here and is looked up again from the view in onResume.
			if(mWebView != null){
				mWebView.clearHistory();
				mWebView.clearCache(true);
				// Loading a blank page stops the viewer's content while the fragment is paused;
				// onResume loads the document again from scratch.
				mWebView.loadUrl("about:blank");
				mWebView = null;
			}
		}catch (Exception e) {
		}
	}
	
	// Evento que pinta el menu de compartir o el de menu_home.xml
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	menu.clear();
    	
    	if(compartir == 1)
    		inflater.inflate(R.menu.menu_share, menu);
    	else
    		inflater.inflate(R.menu.menu_home, menu);
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    // Evento para controlar cuando se pulsa alguno de los objetos del menu
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Recoger el id del item que se ha clickado
		int id = item.getItemId();
		
		// Si es el boton de compartir, pedir el email de destino
		if(id == R.id.menu_share) {
			alertaSendMail();
			return true;
		}
	
		return super.onOptionsItemSelected(item);
	}
	
	protected void alertaSendMail(){
    
	    //custom dialog
		final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_send_mail);
 
		final EditText email = (EditText) dialog.findViewById(R.id.mail);
 
		Button cancel = (Button) dialog.findViewById(R.id.boton_ok);
		// if button is clicked, close the custom dialog and send the mail
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				
	    		// The address is trimmed and then sent as typed.
	    		String mail = email.getText().toString().trim();
	    		sendMail(mail);
			}
		});
 
		Button dialogButton = (Button) dialog.findViewById(R.id.boton_cancel);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
 
		dialog.show();
    
	}
	
	/**
	 * Traces are prefixed with "/" plus the module, e.g.
	 * "/acne/Documentos/Detalle/Evento/Compartir". The first trace is sent before the request, and
	 * the "Enviado" trace only after it completes.
	 */
	private void sendMail(String destinatario){
		
		final String prefijo = "/" + modulo;
		sendTrazaEvent(prefijo + "/Documentos/Detalle/Evento/Compartir", variables);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		
		// Credentials come from "loginPrefs", and missing ones are sent as empty strings. The
		// module sent is the document's modulo; the address goes as destination.
		Observable<MailResponse> mailResponse = ModuloApiAdapter.sendDocumento(prefs.getString("username", ""), prefs.getString("password_cypher", ""), destinatario, idDoc, modulo);
		
		// The request runs on a new thread and the callbacks run on the main thread so they can
		// show Toasts. getActivity is checked because the fragment may have been detached by the
		// time a result arrives.
		mailResponse
		.observeOn(AndroidSchedulers.mainThread())
		.subscribeOn(Schedulers.newThread())
        .unsubscribeOn(Schedulers.io())
		.subscribe(new Subscriber<MailResponse>() {
		    @Override
		    public void onCompleted() {
		        LogIdoctus.d("WS", "onCompleted");
		        if (DocOnlineFragment.this.getActivity() != null)
		            Toast.makeText(DocOnlineFragment.this.getActivity(), "El email se ha enviado correctamente", Toast.LENGTH_LONG).show();
		        sendTrazaEvent(prefijo + "/Documentos/Detalle/Evento/Compartir/Enviado", variables);
		    }
		    @Override
		    public void onError(Throwable e) {
		        LogIdoctus.e("WS", "onError", e);
		        if (DocOnlineFragment.this.getActivity() != null)
		            Toast.makeText(DocOnlineFragment.this.getActivity(), "Ha ocurrido un error", Toast.LENGTH_LONG).show();
		    }
		    @Override
		    public void onNext(MailResponse mr) {
		    	// The response content is only logged; success is reported from onCompleted.
		    	LogIdoctus.d("WS", "onNext");
		    }
		});    		
		
	}
	
	/**
	 * Reads the document from the local database on every screen trace, for the current module.
	 */
	@Override
	protected void sendTrazaScreen(String screen, JSONObject variables){
		
		// Consultar detalle documento
		DocumentacionDataSource dds = new DocumentacionDataSource(getActivity(), modulo);
		dds.open();
		
		Documento doc = dds.getDocumentoById(idDoc);
		
		dds.close();
		
		// Quitar el titulo si el doc no existe
		if(doc == null){
			
			// With no matching document, the placeholder is simply removed; e.g. "/x[TITULO]"
			// becomes "/x".
			screen = screen.replace("[TITULO]", "");	
			
		// Añadir el titulo si el doc existe
		}else{
			
			// With title "Guia", "/x[TITULO]" becomes "/x/Guia".
			screen = screen.replace("[TITULO]", "/" + doc.getTitle());
			
		}
		
		super.sendTrazaScreen(screen, variables);
		
	}
	
}
