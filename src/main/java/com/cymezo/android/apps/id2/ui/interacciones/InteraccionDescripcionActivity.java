/*
 * Shows one interaction's description in a WebView as an HTML page built from the first
 * InteraccionPrincipioActivo row found for the "interaccion" int extra. onCreate queries and
 * closes the data source, builds the page, and copies the row's two ids into the inherited
 * variables through setVariables, all before super.onCreate. The toolbar home item then goes to a
 * module or the home screen depending on the "modulo" extra.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.model.db.interacciones.InteraccionesDataSource;
import com.cymezo.core.idoctus.model.entities.interacciones.InteraccionPrincipioActivo;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class InteraccionDescripcionActivity extends IdoctusActivity {

    protected static final String TAG = InteraccionDescripcionActivity.class.getSimpleName();

    private int idPa = 0;
    private int idPa1 = 0;

    public void onCreate(Bundle savedInstanceState) {

        // The lookup comes before super.onCreate because setVariables, called ahead of it, needs
        // idPa and idPa1 taken from this result.
        InteraccionesDataSource interacciones = new InteraccionesDataSource(this);
        interacciones.open();

        // getExtras() is expected non-null; without an "interaccion" key, getInt yields 0 and that
        // id is queried.
        ArrayList<InteraccionPrincipioActivo> listaDescriptionInteraccion = interacciones.getInteraccionPrincipioActivoByIdInteraccion(getIntent().getExtras().getInt("interaccion"));
        interacciones.close();

        ArrayList<String> contentList = new ArrayList<String>();

        contentList.add("<html>" +
                "<head>" +
                "<style type='text/css'>" +
                "body { margin:0; padding:0; } " +
                "br { display: block; margin: 10px 0; line-height:22px; content: \" \"; } " +
                "h2 { font-size: 1.2em; color:#3b4652; background-color:#F5F5F5; margin:0; padding: 10px; } " +
                "hr { margin:0; } " +
                ".contenido { padding:10px; } " +
                "</style>" +
                "</head>" +
                "<body style=\"background-color:#ffffff;\">");


        // With a null or empty result no heading or description is added, and both ids stay 0, so
        // variables receives "0" for each.
        if (listaDescriptionInteraccion != null && listaDescriptionInteraccion.size() > 0) {
            idPa = listaDescriptionInteraccion.get(0).getPaId();
            idPa1 = listaDescriptionInteraccion.get(0).getPaId1();

            // Only the first row is used; its name and description go into the page as raw HTML,
            // so markup inside them is rendered.
            contentList.add("<h2 align='center'>" + listaDescriptionInteraccion.get(0).getNombre() + "</h2><hr>");
            contentList.add("<div class='contenido'>");
            contentList.add(listaDescriptionInteraccion.get(0).getDescripcion());
        }

        contentList.add("</div>" +
                "</body>" +
                "</html>");

        // Concatenates the pieces in insertion order: style header, heading, content and closing
        // tags.
        Iterator<String> it = contentList.iterator();
        String content = "";
        while (it.hasNext()) {
            content += it.next();
        }

        setVariables();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_3400_titulo_controller));

        // modulo is inherited; it is set here so onOptionsItemSelected can pick the home target
        // from it later.
        modulo = getIntent().getStringExtra("modulo");
        if(modulo!=null)
            setModuleStyle(modulo, false);


        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        // No base URL is passed, so the page relies only on the inline styles in its header.
        webView.loadDataWithBaseURL(null,content, "text/html", "utf-8", null);

    }

    private void setVariables() {
        try {
            // Both ids are stored as strings; a JSONException from put is ignored, leaving
            // variables without that key.
            variables.put("id_pa", String.valueOf(idPa));
            variables.put("id_pa1", String.valueOf(idPa1));
        } catch (JSONException e) {}
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        // The toolbar up arrow acts as the back button.
        if (itemId_ == android.R.id.home) {
            super.onBackPressed();
            return true;
        }else if (itemId_ == R.id.menu_home) {
            //Home
            if(modulo!=null){
                if(modulo.equals("acne")){
                    navigation.goModuloAcneActivity();
                }else if(modulo.equals("modulo_vacunas")){
                    navigation.goModuloVacunasActivity();
                }
            }else{
                navigation.goHomeActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
