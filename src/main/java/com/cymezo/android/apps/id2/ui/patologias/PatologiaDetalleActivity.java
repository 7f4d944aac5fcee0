/*
 * Shows one media item of a pathology at a time, taken from a parcelable list passed in the
 * intent. index_id marks the current item, and the previous/next buttons move it within the list's
 * bounds. Each move, and each resume while online, calls getData. getData shows a progress dialog
 * and, for IMAGE items, fetches the bytes through CacheThumbs and decodes them into imageDetalle's
 * background. fillInterfaz then switches visibility between the image block and the video preview.
 * setVariables keeps id_patologia and id_imagen in step with index_id before each tracking event.
 */
package com.cymezo.android.apps.id2.ui.patologias;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.entities.patologia.Item_mediapatologia;
import com.cymezo.android.apps.id2.ui.patologias.controllers.CacheThumbs;
import com.cymezo.android.apps.id2.ui.patologias.controllers.CacheThumbsListener;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class PatologiaDetalleActivity extends IdoctusActivity {
	Button buttonNext; 
	Button buttonPrev;
	private ProgressDialog dialog;
	private View imageDetalle;
	private View imagePreview;
	private View llimageDetalle;
	private TextView titlebarDetalle;
	private long ID=-1;
	private ArrayList<Item_mediapatologia> items= new ArrayList<Item_mediapatologia>();
	/**
	 * Must be a valid index into items; the title and setVariables both call items.get(index_id)
	 * with it.
	 */
	int index_id=0;

	View frameDetalleImg;
	AlertDialog aDialog = null;

	// video
	Uri myUri;

	protected static final String TAG="PatologiaDetalleActivity";

	boolean VIDEO=false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// obtener los datos que llegan desde el intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ID=extras.getLong("id_patologia",-1);
			index_id=extras.getInt("id",-1);
			// This replaces the empty default list, so onCreate needs both "items_mediapatologia"
			// and "id" before setVariables reads items.get(index_id).
			items= extras.getParcelableArrayList("items_mediapatologia");
			LogIdoctus.d(TAG, "---///PARAMETRO RECIBIDO ID---> "+index_id);
		}

		setVariables();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.patologia_detalle);

		// When offline, this returns before the views are looked up, so imagePreview stays null
		// and onResume skips getData.
		if (!Utils.isOnline(this)){
			noHayConexion();
			return;
		}

		// configurar barra de título
		initializeToolbar();
		setTitleToolbar(items.get(index_id).get_caption());

		frameDetalleImg = (View) findViewById(R.id.frameDetalleImg);
		imageDetalle = (View) findViewById(R.id.imageDetalle); 
		llimageDetalle= (View) findViewById(R.id.llimageDetalle); 
		imagePreview= (View) findViewById(R.id.imagePreview); 

		buttonPrev= (Button) findViewById(R.id.buttonDetallePrev);
		buttonNext= (Button) findViewById(R.id.buttonDetalleNext);

		// Listeners
		buttonPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard keeps index_id in range: with three items, Prev does nothing at 0 and
				// Next does nothing at 2.
				if (index_id>0){
					index_id--; 
					getData();
					// Refreshes id_imagen for the new index before the event is sent.
					setVariables();
					sendTrazaEvent("/Patologias/Evento/Siguiente imagen", variables);
				}
			}
		});

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index_id<items.size()-1){
					index_id++; 	
					getData();
					setVariables();
					sendTrazaEvent("/Patologias/Evento/Siguiente imagen", variables);
				}
			}
		});


	}

	private void setVariables(){
		try{

			variables.put("id_patologia", ID);
			variables.put("id_imagen", items.get(index_id).get_id());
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
			super.onBackPressed();
			return true;
		}
		else if (id == R.id.menu_home) {
			navigation.goHomeActivity();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	void noHayConexion(){
		// Returns early if a dialog is already showing, so repeated calls do not stack dialogs.
		if ((aDialog != null) && (aDialog.isShowing())) return;
		aDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.ID_0000_aviso)
		.setMessage(R.string.ID_0010_no_se_pudo_acceder_al_contenido_por_falta_de_conexion)
		.setCancelable(false)
		.setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The dialog is not cancelable, so accepting is the only way out, and it closes
				// the activity.
				finish();
				dialog.cancel();
			}
		})
		.show();
	}

	// Ciclo de vida de la Actividad
	// ----------------------------------------------------------------------------------------------------
		
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current item on every resume while online and the views are set up. Otherwise, nothing is loaded.
		if (Utils.isOnline(this) && imagePreview != null) getData();
		if (titlebarDetalle!=null) titlebarDetalle.requestFocus();



	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	void getData(){

		// A new progress dialog is made on each call. The image callbacks dismiss it, and for
		// video fillInterfaz dismisses it when frameDetalleImg is not visible.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Cargando, espere por favor");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog){
			}
		});
		dialog.show();

		final  Item_mediapatologia item_mediapatologia = items.get(index_id); 

		// Image --------------------------------------------------------------------------------
		if (item_mediapatologia.get_tipomedia().equals("IMAGE")){
			// View changes are posted with runOnUiThread, so the listener may be called from any
			// thread.
			CacheThumbs.getThumb(item_mediapatologia.get_media_url(), new CacheThumbsListener() {

				@Override
				public void hasFetchedAThumb(String url,final byte[] fileData) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (fileData!=null){
								BitmapFactory.Options options = new BitmapFactory.Options(); 
								options.inDither=false; 
								options.inPurgeable=true;
								options.inInputShareable=true;
								// Gives the decoder a 32 KB scratch buffer (32 * 1024 = 32768
								// bytes).
								options.inTempStorage=new byte[32 * 1024]; 

								Bitmap bitmap= BitmapFactory.decodeByteArray(fileData, 0, fileData.length,options);

								BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bitmap);
								imageDetalle.setBackgroundDrawable(bmpDrawable);
							}
							else{
								LogIdoctus.d(TAG, "------>ERROR IMAGE FILE DATA NULL---------------------");
							}
						}
					};
					runOnUiThread(runnable);
					// The dialog is dismissed right after the decode is posted, not after it has
					// finished.
					dialog.dismiss();
				}

				@Override
				public void hasErrorAThumb(String url) {
					LogIdoctus.d(TAG, "------>ERROR IMAGE PATOLOGIA DETALLE---------------------");
					// A failed fetch closes the activity instead of leaving a blank image.
					finish();
					dialog.dismiss();
				}
			});
		}

		// This runs straight away without waiting for the fetch, so visibility switches before the
		// bitmap arrives.
		fillInterfaz(item_mediapatologia);


	}

	void fillInterfaz(final Item_mediapatologia item) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Types other than IMAGE or VIDEO leave the visibility and VIDEO as they were, and
				// nothing here dismisses the dialog.
				if (item.get_tipomedia().equals("IMAGE")){
					VIDEO=false;
					imagePreview.setVisibility(View.GONE);
					llimageDetalle.setVisibility(View.VISIBLE);
					LogIdoctus.i(TAG, " MULTIMEDIA DETALLE >>> IMAGEN" );
				}else if ((item.get_tipomedia().equals("VIDEO"))) {
					VIDEO=true;
					imagePreview.setVisibility(View.VISIBLE);
					llimageDetalle.setVisibility(View.GONE);
					LogIdoctus.i(TAG, " MULTIMEDIA DETALLE >>> VIDEO");
					// Only the parsed URI is kept for video; no bytes are fetched.
					myUri =  Uri.parse(item.get_media_url());
					// If frameDetalleImg is visible, the progress dialog stays open until the user
					// cancels it.
					if (frameDetalleImg.getVisibility() != View.VISIBLE) {
						dialog.dismiss();
					}
				}
			}
		};
		runOnUiThread(runnable);

	}



}
