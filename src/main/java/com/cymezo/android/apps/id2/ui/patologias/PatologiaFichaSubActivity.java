/*
 * Shows the child sections of one pathology section, identified by the "id" and "id_epigrafe"
 * extras. onCreate reads the extras, loads the children whose parent is that section, and binds
 * the containers. setLayouts, run on each resume, adds one row per child and a final row with all
 * the children joined into one HTML text. Every row opens PatologiaWebViewActivity through
 * activityPatologiaWebView.
 */
package com.cymezo.android.apps.id2.ui.patologias;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.patologia.PatologiaDataSource;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_epigrafepatologia;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_patologia;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class PatologiaFichaSubActivity extends IdoctusActivity {
    // Debugging
    protected static final String TAG = "PatologiaFichaSubActivity";

	private ArrayList<Item_epigrafepatologia> itemsEpi = new ArrayList<Item_epigrafepatologia>();
	private LinearLayout llContainer1,llContainer2;
	private LinearLayout llContainer3,llContainer4;
	
	String TITULO = "";
	String CAPITULO = "";
	String TEXTO_EPIGRAFE = "";
	long ID = -1;
	/**
	 * The section id is kept as a String because it arrives as a String extra and is passed as one
	 * to the query. It stays "-1" when the extra is absent.
	 */
	String ID_EPIGRAFE = "-1";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each field keeps its default unless the matching extra is present and non-null. "id"
		// alone uses getLong with -1 as the fallback.
		TITULO = getResources().getString(R.string.ID_2700_titulo_controller);	
		Bundle args = getIntent().getExtras();
		if (args != null){
			String titulo = args.getString("titulo");
			if (titulo != null){ TITULO = titulo;}
			
			String capitulo = args.getString("capitulo");
			if (capitulo != null){ CAPITULO = capitulo;}
			
			String text_epigrafe = args.getString("texto_epigrafe");
			if (text_epigrafe != null){ TEXTO_EPIGRAFE = text_epigrafe;}
			
			ID = args.getLong("id",-1);
			
			String id_epi = args.getString("id_epigrafe");
			if (id_epi != null){ ID_EPIGRAFE = id_epi;}
			
			
			
		}	
		// setVariables runs after the extras are read, so the stored ids are the received ones
		// rather than the defaults.
		setVariables();
		super.onCreate(savedInstanceState);
		
		//sube listado de epis
		itemsEpi = getDataDBCapitulosByIDandParentID(ID, ID_EPIGRAFE) ;
		
		
		
		setContentView(R.layout.patologia_ficha_sub);
		initializeToolbar();		
		setTitleToolbar(TITULO);
		
		TextView txtTitulo = (TextView) findViewById(R.id.textcapituloPatologiaFichaSub);
		txtTitulo.setText(CAPITULO);
		
		llContainer1 = (LinearLayout) findViewById(R.id.llPatologiaFichaSubContainer1);	
		llContainer2 = (LinearLayout) findViewById(R.id.llPatologiaFichaSubContainer2);
		llContainer3 = (LinearLayout) findViewById(R.id.llPatologiaFichaSubContainer3);
		llContainer4 = (LinearLayout) findViewById(R.id.llPatologiaFichaSubContainer4);
				
	}
	
	  
    /**
     * A JSONException is ignored, so a failed put leaves the remaining entries unset.
     */
    private void setVariables() {
        try
        {
            variables.put("id_patologia", this.ID);
            variables.put("id_epigrafe", this.ID_EPIGRAFE);            
        }
        catch (JSONException e)
        {
        }
    }
	
	@Override
	protected void onResume(){
		super.onResume();	
		setLayouts();
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_home, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The toolbar's up arrow acts like back. The menu_home item goes to the home screen
	        // through navigation.
	        case android.R.id.home:{
	           super.onBackPressed();
	            return true;
	        }
	        case R.id.menu_home:{
	        	navigation.goHomeActivity();
	    	    return true;
	        }
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	View getLineSeparator(LayoutInflater inflater){
		return inflater.inflate(R.layout.line_separator, null);
	}
	/**
	 * Containers are emptied first because this runs on every resume. Containers 1 and 3 are
	 * always hidden here.
	 */
	void setLayouts(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		llContainer1.removeAllViews();
		llContainer2.removeAllViews();
		llContainer3.removeAllViews();
		llContainer4.removeAllViews();
		
		llContainer1.setVisibility(View.GONE);
		
		
		//EPIGRAFE
		
				
		int _counts = itemsEpi.size();
		
		for (int i = 0; i < _counts; i++){
				Item_epigrafepatologia item = itemsEpi.get(i); 
			
				View itemLayoutEpi = inflater.inflate(R.layout.itempatologia_ficha, null);		
				llContainer2.addView(itemLayoutEpi);
				
				TextView _tituloEpi = (TextView) itemLayoutEpi.findViewById(R.id.textTituloPatologiaFichaItem);
				_tituloEpi.setText(item.get_title());
			
											
					// Child rows pass the parent chapter as "capitulo", an empty "texto_epigrafe",
					// and the child's own title as "subcapitulo".
					setClickWebViewActivity(itemLayoutEpi, ID, TITULO, CAPITULO, "", item.get_title(), item.get_content());
					
				
				View lineEpi = getLineSeparator(inflater);
				llContainer2.addView(lineEpi
																			
						);
		}

		
		llContainer3.setVisibility(View.GONE);
		
		
		//CONTENIDO 
		View itemLayout = inflater.inflate(R.layout.itempatologia_ficha, null);		
		llContainer4.addView(itemLayout);
		
		TextView _titulo = (TextView) itemLayout.findViewById(R.id.textTituloPatologiaFichaItem);
		_titulo.setText(R.string.ID_2810_ver_epigrafe_completo);
		
		
		// Each child adds a coloured italic h2 heading followed by its content. For example,
		// children ("Causas", "x") and ("Tratamiento", "y") give "<br><font
		// color='#8193ad'><h2><i>Causas</i></h2></font>x<br><font
		// color='#8193ad'><h2><i>Tratamiento</i></h2></font>y".
		String epigrafe_completo = ""; 
		for (int i = 0; i < _counts; i++){
			Item_epigrafepatologia _epi = itemsEpi.get(i);
		
			epigrafe_completo = epigrafe_completo + "<br><font color='#8193ad'><h2><i>" + _epi.get_title() + "</i></h2></font>";
			epigrafe_completo = epigrafe_completo + _epi.get_content();
		}
		
		// The listener is set on llContainer4 rather than on the row, so a tap anywhere in that
		// container opens the full text, along with the parent section's own text as
		// "texto_epigrafe".
		setClickWebViewActivity(llContainer4, ID, TITULO, CAPITULO, TEXTO_EPIGRAFE, "", epigrafe_completo);
			
		View lineLayout = getLineSeparator(inflater);
		llContainer4.addView(lineLayout);
		

		
		
		
	}  
	
	/**
	 * Only captures the arguments; the intent is built when the view is tapped.
	 */
	void setClickWebViewActivity(View view, final long id, final String  titulo,  final String capitulo,  final String texto_epigrafe, final String subcapitulo, final String text){
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
						activityPatologiaWebView(id, titulo, capitulo, texto_epigrafe, subcapitulo, text);
			}
		});
	}
	

	
	Item_patologia getDataDBByID(long _id) {
		PatologiaDataSource datasource = new PatologiaDataSource(this);
		datasource.open();
		Item_patologia _item = datasource.get_patologiaByID(_id);
		datasource.close();
		return _item;
	}
	
	private ArrayList<Item_epigrafepatologia> getDataDBCapitulosByIDandParentID(long _id, String _idParent) {
		PatologiaDataSource datasource = new PatologiaDataSource(this);
		datasource.open();
		ArrayList<Item_epigrafepatologia> _items = datasource.get_epigrafeCapitulosByIDandParentID(_id, _idParent);
		datasource.close();
		return _items;
	}
	
	
	/**
	 * Unlike the fragment's web-view launcher, this one also sends "texto_epigrafe".
	 */
	void activityPatologiaWebView(long id, String  titulo,  String capitulo, String texto_epigrafe, String subcapitulo, String text){
		Intent intent = new Intent(this, PatologiaWebViewActivity.class);
		Bundle b = new Bundle();
		b.putLong("id", id);
		b.putString("titulo", titulo);
		b.putString("capitulo", capitulo);
		b.putString("texto_epigrafe", texto_epigrafe);
		b.putString("subcapitulo", subcapitulo);		
		b.putString("text", text);
		
		intent.putExtras( b );	
		startActivity(intent);
		
		
	}
	

}
