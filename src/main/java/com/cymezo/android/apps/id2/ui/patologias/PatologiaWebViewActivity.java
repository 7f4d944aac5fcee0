package com.cymezo.android.apps.id2.ui.patologias;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.patologia.PatologiaDataSource;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_bibliografia_patologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_cuadropatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_mediapatologia;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;

public class PatologiaWebViewActivity extends IdoctusActivity {

	protected static final String TAG = "PatologiaWebViewActivity";
	private WebView wv;
	/**
	 * Pathology id from the "id" extra; stays -1 when absent, and scopes every bibliography, table
	 * and media lookup.
	 */
	long ID = -1;
	String CAPITULO = "";
	String SUBCAPITULO = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		String titulo = getResources().getString(R.string.ID_2700_titulo_controller);
		String texto_epigrafe = "";
		String texto = "";
		
		Bundle bundle;
		bundle = this.getIntent().getExtras();

		if (bundle != null){		
			
			String t = bundle.getString("titulo");
			if (t!=null) titulo = t;
			
			String capitulo = bundle.getString("capitulo");
			if (capitulo != null) CAPITULO = capitulo;

			String epigrafe = bundle.getString("texto_epigrafe");
			if (epigrafe != null) texto_epigrafe = epigrafe;

			String subcapitulo = bundle.getString("subcapitulo");
			if (subcapitulo != null) SUBCAPITULO = subcapitulo;

			String t1= bundle.getString("text");
			if (t1!=null) texto = t1;
			
			ID = bundle.getLong("id",-1);

			LogIdoctus.d("WEBVIEW", "TEXTO: "+ texto);

			
		}
		
		// Must run after the extras are read, because it copies ID and the chapter or subchapter
		// into variables.
		setVariables();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patologia_webview);
		
		initializeToolbar();
		setTitleToolbar(titulo);
		
		
		TextView txtcapitulo = (TextView) findViewById(R.id.textcapituloPatologiaWebView);
		// An empty chapter hides the heading view instead of showing a blank line.
		if(CAPITULO.equals("")){
			txtcapitulo.setVisibility(View.GONE);			
		}else{
			txtcapitulo.setText(CAPITULO);			
		}



		// The prefixes build the page top-down: with epigraph "E", subchapter "S" and text "T" the
		// result is "E<br><h2>S</h2>T".
		if(!SUBCAPITULO.equals("")){
			texto = "<br><h2>"+SUBCAPITULO+"</h2>" + texto;
		}
		
		if(!texto_epigrafe.equals("")){
			texto = texto_epigrafe + texto;
		}

		wv = (WebView) findViewById(R.id.webViewPatologiaWebView);
		wv.setWebViewClient(new PatologiaWebViewClient());
		wv.getSettings().setBuiltInZoomControls(true);
		// The asset base URL lets the relative style.css link written by getHtmlPage resolve to
		// the app's assets folder.
		wv.loadDataWithBaseURL( "file:///android_asset/" , getHtmlPage(texto),"text/html", "utf-8", null );
		
	}

	
	/**
	 * The epigraph key holds the subchapter when one was given, otherwise the chapter; a
	 * JSONException is swallowed.
	 */
	private void setVariables(){
		try{
			variables.put("id_patologia", ID);
			
			if(SUBCAPITULO.equals("")){
				variables.put("id_epigrafe", CAPITULO);			
			}else{
				variables.put("id_epigrafe", SUBCAPITULO);			
			}
		}catch(JSONException e){}
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public void onBackPressed() { // BOTÓN ATRAS
	    // Walks the WebView history before leaving the screen, reloading the entry it steps back
	    // to.
	    if(wv.canGoBack()){
	    	wv.goBack();
	    	wv.reload();

	    }else super.onBackPressed();
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// The toolbar up arrow behaves like back: it steps the WebView history first and only
		// leaves the activity when there is none.
		if(id == android.R.id.home){
			if(wv.canGoBack()){
		    	wv.goBack();
		    	wv.reload();
			}else super.onBackPressed();
			
			return true;			
		}else if(id == R.id.menu_home){
			
			navigation.goHomeActivity();
			return true;
			
		}
		
		return super.onOptionsItemSelected(item);
	}



	/**
	 * Each lookup helper opens its own PatologiaDataSource, queries with the current ID, and
	 * closes it before returning the item.
	 */
	Item_bibliografia_patologia getBiblioByID(String ID_bibliografia){
		
		PatologiaDataSource datasource;
		datasource = new PatologiaDataSource(this);
		datasource.open();
		Item_bibliografia_patologia elem = datasource.get_bibliografia_patologiaByPatologia_id_and_ID(ID, ID_bibliografia);
		datasource.close();
		return elem;
	}
	
	Item_cuadropatologia getCuadroByID(String ID_cuadro){
		
		PatologiaDataSource datasource;
		datasource = new PatologiaDataSource(this);
		datasource.open();
		Item_cuadropatologia elem = datasource.get_cuadropatologiaByPatologia_id_and_ID(ID, ID_cuadro);
		datasource.close();
		return elem;
	}
	
	Item_mediapatologia get_mediapatologiaByIDandFig(long ID_patologia, String fig_id){
		
		PatologiaDataSource datasource;
		datasource = new PatologiaDataSource(this);
		datasource.open();
		Item_mediapatologia elem = datasource.get_mediapatologiaByIDandFig(ID_patologia, fig_id);
		datasource.close();
		return elem;
		
	}
	
	
	
	/**
	 * Resolves each figure id to a media item of id_patologia, dropping ids with no match, and
	 * starts PatologiaDetalleActivity at index 0 with the found list; when none match nothing
	 * opens. The id_patologia extra is taken from the ID field.
	 */
	void activityDetalle(long id_patologia,  ArrayList<String> fig_ids){
		
		Intent i = new Intent(this,PatologiaDetalleActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putLong("id_patologia", ID);	
		bundle.putInt("id", 0);
		
		
		int size = fig_ids.size();
		ArrayList<Item_mediapatologia> det = new ArrayList<Item_mediapatologia>();
		
		for(int j=0;j<size;j++){
			Item_mediapatologia media_aux = get_mediapatologiaByIDandFig(id_patologia, fig_ids.get(j));
			if(media_aux!=null) det.add(media_aux);
		}
		if(det.size()<1) return; 
		
		bundle.putParcelableArrayList("items_mediapatologia",det);
		i.putExtras(bundle);
		
	    // With CLEAR_TOP, an instance of the detail activity already in the task is brought
	    // forward and the activities above it are finished.
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);

	}
	
	
	
	
	class PatologiaWebViewClient extends WebViewClient{
	 
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	
	        super.onPageStarted(view, url, favicon);
	    }
	 
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);
	    }
	 
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {// SOLO SE ATIENDEN LOS ENLACES myApp://, EL RESTO DE LA NAVEGACION SE BLOQUEA

	        if(url.startsWith("myApp://") || url.startsWith("myapp://")){
	        	
	        	String dataurl = url.substring(8);
	        	
	        	if (dataurl.startsWith("bibliografia=")){
	        		
	        		// 13 is the length of "bibliografia="; "bibliografia=3 7" gives ref "3 7", and
	        		// each reference's text is appended between newlines for the dialog.
	        		String ref = dataurl.substring(13);//ID's separados por espacio

	        		StringTokenizer tokens = new StringTokenizer(ref);
	        		String fullref_aux = "";
	        		while (tokens.hasMoreElements()) {
	        			String ID_bibiografia = tokens.nextToken();
	        			Item_bibliografia_patologia elem = getBiblioByID(ID_bibiografia);
	        			fullref_aux += "\n"+elem.get_texto()+"\n";
	                }
	        		showDialogBiblio(fullref_aux);
	        		return true;
	        	}else if (dataurl.startsWith("cuadro=")){
		        		
	        		// 7 is the length of "cuadro="; the table's HTML replaces the current page,
	        		// wrapped the same way as the initial text.
	        		String ref = dataurl.substring(7);//ID
	        		
	        		Item_cuadropatologia elem = getCuadroByID(ref);
	        		wv.loadDataWithBaseURL( "file:///android_asset/" , getHtmlPage(elem.get_html()),"text/html", "utf-8", null );
	        		
	        		return true;
	        	}else if (dataurl.startsWith("media=")){
	        		
	        		// 6 is the length of "media="; ids are split on whitespace, so "media=f1 f2"
	        		// yields [f1, f2].
	        		String ref = dataurl.substring(6);//fig_ids separados por espacio

	        		StringTokenizer tokens = new StringTokenizer(ref);
	        		ArrayList<String> fig_ids = new ArrayList<String>();
	        		while (tokens.hasMoreElements()) {
	        			String fig = tokens.nextToken();
	        			fig_ids.add(fig);	        			
	                }
	        		
	        		// A media link with no ids after the prefix does nothing.
	        		if(fig_ids.size()<1) return true;
	        			        		
	        		activityDetalle(ID, fig_ids);
	        		
	        		return true;
	        	}
	        }
	        return true;
	    }
	}
		
	
	
	
	
	

    
    public void onPause(){
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Cancelable dialog listing the joined references; its accept button only dismisses it.
     */
    void showDialogBiblio(String fullref){
    	
		
		new AlertDialog.Builder(this)
        .setTitle(R.string.ID_2810_alert_bibliografia_titulo)
        .setMessage(fullref)
        .setCancelable(true)
        .setPositiveButton(R.string.ID_0000_aceptar,
            new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.cancel();
                }
            }
        )
        .show();
		
	}
    
    /**
     * Wraps any fragment in a full document that links the shared stylesheet and places the
     * fragment inside a contenido div.
     */
    String getHtmlPage(String html){        
        return "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><body><div class='contenido'>"+html+"</div></body></html>";
        		
    }

}
