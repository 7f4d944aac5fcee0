/*
 * Lets the user take or choose a profile photo, crops it to a square and uploads it, closing when
 * a success broadcast arrives. A camera or gallery result starts a square crop. The crop result
 * starts sendPhotoAsync, which shows a progress dialog, waits, corrects the orientation and posts
 * the file as "image_file" through RestPerfilSource. onUpdatePhoto listens for the PHOTO_OK and
 * PHOTO_KO actions between onResume and onPause: it dismisses the dialog, then finishes on OK or
 * shows an error toast on KO.
 */
package com.cymezo.core.idoctus.views.perfil;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.rest.RestPerfilSource;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SelectPhotoActivity extends SelectPhotoActivityParent{
	
	// Dialogo de carga y servicio de perfil...
	private ProgressDialog dialog;  
	private RestPerfilSource restPerfil;    
			
	BroadcastReceiver onUpdatePhoto =new BroadcastReceiver(){
			
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try{
				// dialog stays null until the first upload starts, so the exception a broadcast
				// would raise before then is caught here.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}catch(Exception e){}
			
			// Actions other than these two are ignored.
			if(intent.getAction().equals("com.cymezo.android.apps.idoctus.PHOTO_OK")){
				finish();
			}else if(intent.getAction().equals("com.cymezo.android.apps.idoctus.PHOTO_KO")){
				Toast.makeText(SelectPhotoActivity.this,R.string.ID_4100_error_llamada_ws,Toast.LENGTH_LONG).show();
			}
				
		}

				
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate, so they already hold these values while the parent's
		// onCreate runs.
		trazaBotonCamara = "/Perfil/Avatar/Evento/Hacer foto";
		trazaBotonGaleria = "/Perfil/Avatar/Evento/Elegir imagen";
		super.onCreate(savedInstanceState);
    	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Recreated on each resume with the inherited REST client.
		restPerfil = new RestPerfilSource(this, irc);
		registerReceiver(onUpdatePhoto,new IntentFilter("com.cymezo.android.apps.idoctus.PHOTO_OK"));
		// The same receiver is registered under two filters. The single unregisterReceiver in
		// onPause removes it from both.
		registerReceiver(onUpdatePhoto,new IntentFilter("com.cymezo.android.apps.idoctus.PHOTO_KO"));
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws if the receiver is not registered; that error is swallowed
		// here.
		try {
			unregisterReceiver(onUpdatePhoto);	
		}catch (Exception e) {
		}
	}
	
	
	
	
	
		    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result skips all handling and goes straight to super.
		if (resultCode == RESULT_OK) {
			Uri fotoUri = null;
			mCurrentPhotoPath = SettingsConstants.getCurrentPathPhoto(this);
			
			// The crop has been written to the current photo path, which the upload task reads.
			if ( requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
				mCurrentPhotoPath = SettingsConstants.getCurrentPathPhoto(this);
				new sendPhotoAsync().execute();

				if( isFoto){
					sendTrazaEvent("/Perfil/Avatar/Evento/Foto asignada",null);
				}else{
					sendTrazaEvent("/Perfil/Avatar/Evento/Imagen asignada",null);
				}
				
			} else if (requestCode == CHOICE_AVATAR_FROM_GALLERY_CROP) {
				fotoUri = data.getData();
				File file = null;
				try{
					file = createImageFile();
				}catch(IOException e){}
				
				// If createImageFile fails, the crop output falls back to the file at the current
				// photo path.
				if(file == null){
					file = new File(mCurrentPhotoPath);
				}
				// asSquare fixes a 1:1 crop, and its result returns through Crop.REQUEST_CROP.
				Crop.of(fotoUri, Uri.fromFile( file )).asSquare().start(this);
				
			}else if(requestCode == CHOICE_AVATAR_FROM_CAMERA_CROP){
			
				// The camera file is rotated in place, then cropped onto itself, so input and
				// output share one Uri.
				checkOrientation(SettingsConstants.getCurrentPathPhoto(this));
				Uri fotoUriCrop = Uri.fromFile(new File(mCurrentPhotoPath));
				Crop.of(fotoUriCrop,fotoUriCrop).asSquare().start(this);
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class sendPhotoAsync extends AsyncTask<Void, Void, Boolean>{
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SelectPhotoActivity.this);
		    dialog.setMessage(getResources().getString(R.string.ID_0000_cargando));
		    // Cancelable, so the user can dismiss the dialog while the upload keeps running.
		    dialog.setCancelable(true);
			dialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			
			try{
				// A fixed 3000 ms pause on the background thread before the file is read.
				Thread.sleep(3000);
				String currentPhotoPath = SettingsConstants.getCurrentPathPhoto(SelectPhotoActivity.this);
				
				checkOrientation( currentPhotoPath );
				
				File file = new File(currentPhotoPath);
				RequestParams params = new RequestParams();
				try {
					params.put("image_file", "");
		            params.put("image_file", file);
		        }catch(FileNotFoundException e) {
		        	LogIdoctus.e("IMG", "File not found", e);
		        }
				// Any exception before or during this call makes the task return false.
				// onPostExecute ignores the result and only closes the dialog.
				restPerfil.doUpdatePhotoUser( idoctusWS.getUrlWebService("/services/rest/perfilusuario/uploadAvatar.json"), params);
	        }catch(Exception e ){
	        	LogIdoctus.e("IMG", "Error enviando imagen");
	        	return false;
	        }
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try{
				// The broadcast receiver may already have dismissed the dialog, hence the
				// isShowing check.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}catch(Exception e){}
		}
	}

}
