/*
 * Shows the list of media entries for one pathology, whose id comes from the launching intent's
 * extras. Extras are read and variables recorded before super.onCreate. After super, a missing id
 * (-1) finishes the activity before any layout or query. Otherwise the entries are loaded once,
 * the toolbar is initialised before its title is set, and a tap starts PatologiaDetalleActivity
 * with the whole list and the tapped position.
 */
package com.cymezo.android.apps.id2.ui.patologias;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.patologia.PatologiaDataSource;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_mediapatologia;
import com.cymezo.android.apps.id2.ui.patologias.adapter.Adapter_ver_imagenes;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Activity que muestra el listado de imágenes de una patología
 *
 */
public class PatologiaVerImagenesActivity extends IdoctusActivity {

    protected static final String TAG = "PatologiaVerImagenesActivity";

    private Adapter_ver_imagenes adapter;

    private ArrayList<Item_mediapatologia> items_mediapatologia = new ArrayList<Item_mediapatologia>();

    long ID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Placeholder title, used when there are no extras or no "titulo".
        String titulo = "Título";

        Bundle extras = getIntent().getExtras();
		if (extras != null) {
            ID = extras.getLong("id", -1);
            titulo = extras.getString("titulo");
            titulo = titulo != null? titulo : "Título";

            LogIdoctus.d(TAG, "---///PARAMETROS RECIBIDOS items_mediapatologia---> ID : " + ID + " " + titulo);
		}

        setVariables();

        super.onCreate(savedInstanceState);

        // -1 is also the default when the "id" extra is absent; returning here skips
        // setContentView and the query entirely.
        if (ID == -1) {
            LogIdoctus.d(TAG, "---///PATOLOGIA VER IMAGENES PARAMETROS RECIBIDOS ERROR---> ID : " + ID);
            finish();
            return;
        }

        items_mediapatologia = getAll_mediapatologiaByID(ID);

        setContentView(R.layout.patologia_verimagenes);

        initializeToolbar();

        setTitleToolbar(titulo);

        ListView listado = findViewById(android.R.id.list);

        // The adapter gets the application context rather than the activity.
        adapter = new Adapter_ver_imagenes(getApplicationContext(), R.layout.itempatologia_verimagenes, items_mediapatologia);
        listado.setAdapter(adapter);

        // LISTENER de un item del listado
        listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the row position is passed; activityDetalle reads the list from the field.
                activityDetalle(position);
            }
        });
    }

    private void setVariables() {
        try {
            variables.put("id_patologia", ID);
        } catch (JSONException e) {}
    }

    /**
     * Callback que carga el Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);
         
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Up acts as back, the home menu item goes to the home activity, and anything else falls
        // through to the superclass.
        case android.R.id.home:
            super.onBackPressed();
            return true;
        case R.id.menu_home:
            navigation.goHomeActivity();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    
    /**
     * Nos devuelve todas items_mediapatologia del ID de la patología
     *  Consulta en la base de datos
     * @param id codigo de la patología
     * @return ArrayList<Item_mediapatologia> lista de mediapatología [0..N]
     */
    ArrayList<Item_mediapatologia> getAll_mediapatologiaByID (long id) {
    	// Opens the database, queries and closes it, with no catch, so a query exception reaches
    	// onCreate.
    	PatologiaDataSource db = new PatologiaDataSource(this);
        db.open();
        ArrayList<Item_mediapatologia> items_mediapatologia = db.getAll_mediapatologiaByID(id);
        db.close();
        return items_mediapatologia;
    }
    
    /** *** Activity para mostrar el detalle del items_mediapatologia ******/
    void activityDetalle (int pos) {
        try {
            // "id" carries the tapped list position, not a database id; the detail activity gets
            // the pathology id separately and the full parcelable list.
            Bundle bundle = new Bundle();
            bundle.putLong("id_patologia", ID);
            bundle.putInt("id", pos);
            bundle.putParcelableArrayList("items_mediapatologia", items_mediapatologia);

            Intent i = new Intent(this, PatologiaDetalleActivity.class);
            i.putExtras(bundle);
            // evitar multiples instancias del activity
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } catch (Exception ex) {
            LogIdoctus.e(TAG, "Error en activityDetalle()", ex);
        }
    }
    
    
    /**
     * Logs only entries whose URL is non-null but empty; null URLs are passed over silently.
     */
    void getImages(){
        String media_url;
        int total_items=items_mediapatologia.size();
        for (int t=0;t<total_items ;t++) {

            media_url = items_mediapatologia.get(t).get_media_url();
            if(media_url!=null && media_url.length()<=0){
               LogIdoctus.d(TAG, "------>NO URL");
            }
        }
    }

    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();

         // Records the pathology id again on every start, under the same key setVariables uses.
         try {
            variables.put("id_patologia", ID);
        } catch (JSONException e) {
        }
    }

}
