package com.cymezo.android.apps.id2.ui.patologias;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import org.json.JSONException;

public class PatologiaAutoresActivity extends IdoctusActivity {
	
	String TITULO="";
	String AUTORES="";
	String COPYRIGHT="";
	String REFERENCIAS="";
	protected static final String TAG="PatologiaAutoresActivity";

	// Datos procedentes del intent
	long ID=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The resource title is only the default; a non-null "titulo" extra replaces it.
		TITULO=getResources().getString(R.string.ID_2700_titulo_controller);
		
		// obtener los datos que llegan desde el intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// If there are no extras, or no "id" key, ID stays -1 and that is what goes into
			// variables.
			ID=extras.getLong("id", -1);
			String titulo = extras.getString("titulo");
			if (titulo!=null){
				TITULO= titulo;
			}

			String autores = extras.getString("autores");
			if (autores!=null){
				AUTORES= autores;
			}

			String copyright = extras.getString("copyright");
			if (copyright!=null){
				COPYRIGHT= copyright;
			}

			String referencias = extras.getString("referencias");
			if (referencias!=null){
				REFERENCIAS= referencias;
			}
		}

		// This runs before super.onCreate, so id_patologia is already in variables when the
		// inherited onCreate runs.
		setVariables();
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.patologia_autores);

		// configurar barra de título
		initializeToolbar();
		setTitleToolbar(TITULO);
	}

	private void setVariables(){
		try{
			variables.put("id_patologia", ID);
		}
		catch(JSONException ignored){
		}
	}
	
	// Menú
	// ----------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The toolbar's up arrow behaves like the back button.
			super.onBackPressed();
			return true;
		}
		else if (id == R.id.menu_home) {
			navigation.goHomeActivity();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Ciclo de vida de la Actividad
	// ----------------------------------------------------------------------------------------------------
	void setLayouts(){
		// This is called on every resume, so the texts are rewritten each time from the fields set
		// in onCreate; a missing extra shows as an empty string.
		TextView TitleAutores = (TextView)findViewById(R.id.textTituloPatologiaAutoresAutores) ;
		TitleAutores.setText(AUTORES);

		TextView TitleCopyright = (TextView)findViewById(R.id.textTituloPatologiaAutoresCopyright) ;
		TitleCopyright.setText(COPYRIGHT);

		TextView TitleRef = (TextView)findViewById(R.id.textTituloPatologiaAutoresReferencias) ;
		TitleRef.setText(REFERENCIAS);
	}

	@Override
	protected void onResume() {

		super.onResume();
		setLayouts();
	}


}
