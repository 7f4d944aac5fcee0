/*
 * Lets the user pick a profile photo from the camera or the gallery. Each button sets isFoto,
 * sends its tracking event when one is set, and calls nextStep. nextStep checks the storage
 * permission, plus the camera permission on the camera path, and then launches either a capture
 * into a new file or the system image picker. Both permission requests use code 1, and a grant
 * reruns nextStep, so missing permissions are asked for one at a time until the intent launches.
 * Results come back under the two protected request codes. checkOrientation can turn the image
 * saved at mCurrentPhotoPath upright.
 */
package com.cymezo.core.idoctus.views.perfil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPhotoActivityParent extends IdoctusActivity {
    
	private static final String TAG = SelectPhotoActivityParent.class.getSimpleName() ;
	
	/**
	 * Request codes given to startActivityForResult, so a returning result can be told apart as a
	 * camera capture or a gallery pick.
	 */
	protected static int CHOICE_AVATAR_FROM_CAMERA_CROP = 12;
	protected static int CHOICE_AVATAR_FROM_GALLERY_CROP = 18;
	
	/**
	 * Absolute path of the last file made by createImageFile; the camera writes its capture to
	 * this file.
	 */
	protected String mCurrentPhotoPath ;
	/**
	 * Tracking event names sent when the matching button is tapped; a null value skips the event.
	 */
	protected String trazaBotonCamara = null ;
	protected String trazaBotonGaleria = null ;
	/**
	 * Chooses the path nextStep takes: true for the camera, false for the gallery. It is kept in a
	 * field because nextStep runs again from onRequestPermissionsResult, with no button tap to say
	 * which one was chosen.
	 */
	protected boolean isFoto = true;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        
        TextView btn_camara = (TextView) findViewById(R.id.btn_camara);
        TextView btn_galeria = (TextView) findViewById(R.id.btn_galeria);

        btn_camara.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	isFoto = true;
            	if (trazaBotonCamara != null)
            		sendTrazaEvent(trazaBotonCamara, null);
            	nextStep();
            }
        });
        
        btn_galeria.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	isFoto = false;
            	if (trazaBotonGaleria != null)
            		sendTrazaEvent(trazaBotonGaleria, null);
            	nextStep();
            }
        });
    }
    
    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180
     * and 270. Undefined, normal or mirrored tags leave 0, and rotateImage treats 0 as "no
     * change". Failures such as an unreadable file are logged at debug level and swallowed.
     */
    protected void checkOrientation(String path) {
    	
		try {
			ExifInterface ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			int rotate = 0;
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}

            rotateImage(rotate, path);
			
		} catch (Exception ex) {
        	LogIdoctus.d(TAG, "No se pudo rotar la imágen. Exception: " + ex.getMessage());
		}
    }
    
    /**
     * Decodes the whole file, rotates it, and writes it back over the same path at quality 100.
     * The format comes from the file extension. The input path is returned in every case, so
     * callers get no signal that the rotation failed.
     */
    protected String rotateImage(int degrees, String photoFilePath) {
    	// Zero or negative degrees return at once and leave the file untouched.
    	if (degrees <= 0) {
    		return photoFilePath;
    	}
        try {
            Bitmap b = BitmapFactory.decodeFile(photoFilePath);
            Matrix matrix = new Matrix();

            // Rotation is applied only when the pixels are wider than tall. For example, a
            // 4000x3000 bitmap with 90 degrees becomes 3000x4000, while a bitmap that is already
            // taller than wide is written back unrotated.
            if (b.getWidth() > b.getHeight()) {
                matrix.setRotate(degrees);
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            }

            FileOutputStream fOut = new FileOutputStream(photoFilePath);
            try {

            // Takes the name after the last slash and then the text after its last dot; for
            // example, "/dir/IMG_1.jpg" gives "jpg" and uses JPEG.
            String photoPath = photoFilePath.substring(photoFilePath.lastIndexOf("/")+1);
            String imageType = photoPath.substring(photoPath.lastIndexOf(".") + 1);
            
            FileOutputStream compressOut = fOut;

            if (imageType.equalsIgnoreCase("png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, compressOut);
            }
            else if (imageType.equalsIgnoreCase("jpeg") || imageType.equalsIgnoreCase("jpg") ) {
                b.compress(Bitmap.CompressFormat.JPEG, 100, compressOut);
            }
            fOut.flush();
            } finally {
                // Closing in finally releases the stream even when compress throws; the exception
                // then reaches the outer catch and is logged as a warning.
                fOut.close();
            }

            // Frees the bitmap's pixel memory once the file has been written.
            b.recycle();

        } catch (Exception e) {
			LogIdoctus.w(TAG, e.getMessage()) ;
        }
        return photoFilePath;
    }
    
    /**
     * Makes a unique empty .jpg in an "idoctus" folder under the public Pictures directory. The
     * prefix is "IMG" plus a yyyyMMdd_HHmmss timestamp and "_", and createTempFile adds random
     * characters, so two calls in the same second still get different names. The path is stored in
     * mCurrentPhotoPath and also saved through SettingsConstants. Throws IOException if the file
     * can't be created.
     */
    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File idoctusDir = new File(storageDir + "/idoctus");
        if (!idoctusDir.exists()) {
        	idoctusDir.mkdir();
        }
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            idoctusDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        File f = new File(mCurrentPhotoPath);
        SettingsConstants.setCurrentPathPhoto(this, mCurrentPhotoPath);
        return f;
    }
    
    /**
     * Storage permission is needed on both paths, and the camera path also needs camera
     * permission. When a check fails, it has already sent a request and this method just returns;
     * onRequestPermissionsResult calls back in after the user answers.
     */
    private void nextStep() { 
    	if(haveStoragePermission()) {
    		if(isFoto) {
    			if(havePhotoPermission())
    				choiceAvatarFromCamera();
    		} else {
    			choiceAvatarFromGallery();
    		}
        }
    }

    /**
     * On API 23 and up, a missing camera permission fires a request with code 1 and returns false,
     * so calling this can open a system dialog. Below API 23 permissions are granted at install,
     * so it returns true.
     */
    public boolean havePhotoPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if(hasCameraPermission == PackageManager.PERMISSION_GRANTED){
                Log.e("Permission error","You have permission");
                return true;
            } else{
                Log.e("Permission error","You have asked for permission");
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA},1);
                return false;
            }
        }
        else{ //runtime permissions are not needed below api level 23
            Log.e("Permission error","You already have the permission");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	// The request may have been interrupted, leaving no results
    	if (grantResults.length == 0 || permissions.length == 0) {
    		return;
    	}
		if( grantResults[0] == PackageManager.PERMISSION_GRANTED){
	    		nextStep();
    	} else {
    		alertaSinPermisos(permissions[0]).show();
    	}
    }
    
    /**
     * A denied write-storage permission gets the storage message; any other permission gets the
     * camera message. The dialog can't be cancelled, and its OK button only closes it.
     */
    private AlertDialog alertaSinPermisos(String permissions) {
    	String aviso = "";
    	if(permissions.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    		aviso = "Para continuar es necesario que dé permisos de escrituras a la aplicación.";
    	} else {
    		aviso = "Para continuar es necesario que permita a la aplicación acceder a la cámara.";
    	}
    	return new AlertDialog.Builder(this)
        		.setTitle(R.string.ID_0000_aviso)
                .setMessage(aviso)
                .setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {                      
                    }
                })
                .setCancelable(false)
                .create();
	}
    
    /**
     * Same pattern as havePhotoPermission for WRITE_EXTERNAL_STORAGE: on API 23 and up, a missing
     * grant sends a request with code 1 and returns false.
     */
    public boolean haveStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED){
                Log.e("Permission error","You have permission");
                return true;
            } else{
                Log.e("Permission error","You have asked for permission");
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                return false;
            }
        }
        else{
            Log.e("Permission error","You already have the permission");
            return true;
        }
    }

	/**
	 * Checks both permissions again, which can send new requests. EXTRA_OUTPUT tells the camera
	 * app to write the full image into the new file. An IOException is logged, and no intent is
	 * launched.
	 */
	protected void choiceAvatarFromCamera() {
    	if(haveStoragePermission() && havePhotoPermission()) {
        	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        File f;
			try {
				f = createImageFile();
				if (f != null) {
					Uri photoURI;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// The authority passed to FileProvider must match the provider the app
						// declares, or getUriForFile throws IllegalArgumentException.
						photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", createImageFile());
					} else {
						photoURI = Uri.fromFile(f);
					}
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
					cameraIntent.putExtra("return-data", true);
					startActivityForResult(cameraIntent, CHOICE_AVATAR_FROM_CAMERA_CROP);
				}
			} catch (IOException e) {
				LogIdoctus.e(TAG, "Excepción al intentar crear el archivo con una imagen tomada con la cámara. Excepción: " + e.getMessage());
			}
        }
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to items that can be opened as a
     * stream. No permission check is made here, because nextStep has already required storage.
     */
    protected void choiceAvatarFromGallery() {
        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
        //Sets the type as image/*. This ensures only components of type image are selected
        mIntent.setType("image/*");
        mIntent.putExtra("return-data", true);
        startActivityForResult(mIntent, CHOICE_AVATAR_FROM_GALLERY_CROP);
    }
}
