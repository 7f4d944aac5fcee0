/*
 * Shows the "other important information" text for a medication or an active ingredient in a
 * WebView. onCreate reads the id, the medication flag and the module from the intent. It then
 * queries the epigraph data source for section 6 of the matching kind and joins the returned lines
 * with <br/>. It wraps them in an HTML page with inline styles and a localized title, and loads
 * the page. The disclaimer view is visible only for medications outside ES. The menu handles up
 * and home navigation, where home depends on the module.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.medicamentos.EpigrafeDataSource;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;

/**
 * Actividad para mostrar el texto del epigrafe Otra infomación de importancia
 */
public class MedicamentoEpigrafeInteraccionActivity extends IdoctusActivity {

  protected static final String TAG = "MedicamentoEpigrafeInteraccionActivity" ;

  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.medicamentos_interacciones_info);

		this.initializeToolbar();
		this.setTitleToolbar( getResources().getString(R.string.ID_3600_titulo_controller));

		// Lee los datos de la fuente de datos y los carga en un array
		EpigrafeDataSource db = new EpigrafeDataSource(MedicamentoEpigrafeInteraccionActivity.this);
		// The source is opened before either query and closed right after, once the lines are
		// already in memory.
		db.open();

		Bundle parameters = getIntent().getExtras();
		// The list fragment sends the tapped row's getId_vinculante value here.
		int id = parameters.getInt("id");
    boolean isMedicamento = parameters.getBoolean("isMedicamento");


    modulo = getIntent().getStringExtra("modulo");

    if (modulo != null) {
      this.setModuleStyle(modulo, false);
    }


    TextView disclaimer = (TextView) findViewById(R.id.disclaimer);
		ArrayList<String> textoImportancia = null;

    if (isMedicamento) {
      textoImportancia = db.getTextoEpigrafeMed(id, 6);

      // Compared ignoring case, so "es" also hides the disclaimer.
      if (SettingsConstants.getCountryUser(MedicamentoEpigrafeInteraccionActivity.this).equalsIgnoreCase("ES")) {
        disclaimer.setVisibility(View.GONE);
      } else {
        disclaimer.setVisibility(View.VISIBLE);
      }

    } else {
      textoImportancia = db.getTextoEpigrafePa(id, 6);
      disclaimer.setVisibility(View.GONE);
    }



    db.close();

		String html 			= "";
		String contenidoDetalle = "";
		ArrayList<String> htmlTemp = new ArrayList<String>();

		// Each line is followed by <br/>, so N lines give N breaks, one of them trailing.
		for (String texto : textoImportancia) {
			contenidoDetalle += texto+"<br/>";
		}

		// ESTILOS
		htmlTemp.add("<html><head><style type='text/css'>body { margin:0; padding:0; } br { display: block; margin: 10px 0; line-height:22px; content: \" \"; } h2 { font-size: 1.2em; color:#3b4652; background-color:#F5F5F5; margin:0; padding: 10px; } hr { margin:0; } .contenido { padding:10px; } </style></head><body style=\"background-color:#ffffff;\">");

		// TITULO
		htmlTemp.add("<h2 align='center'>"+getResources().getString(R.string.ID_3500_otra_info_de_importancia)+"</h2><hr>");

		// CONTENIDO
		htmlTemp.add("<div class='contenido'>");
		htmlTemp.add(contenidoDetalle);
		htmlTemp.add("</div>");

		// CIERRO HTML
		htmlTemp.add("</body></html>");

		for (String parte : htmlTemp) {
			html +=parte;
		}

		// Carga de html (webview)
    WebView webView = findViewById(R.id.webview);

    webView.getSettings().setBuiltInZoomControls(true);

		// The stored text is inserted into the page without escaping, so any markup it holds is
		// rendered as HTML.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			super.onBackPressed();

		} else if (itemId == R.id.menu_home) {

        // With a module set, only "acne" and "modulo_vacunas" navigate anywhere; any other module
        // does nothing. With no module, the app goes home. All of these cases return true.
        if (modulo != null) {
          if (modulo.equals("acne")) {
            navigation.goModuloAcneActivity();
          } else if (modulo.equals("modulo_vacunas")) {
            navigation.goModuloVacunasActivity();
          }
        } else {
          navigation.goHomeActivity();
        }

		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;

	}

}
