package com.cymezo.core.idoctus.views.registro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.views.perfil.SelectPhotoActivityParent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo of the professional/student card for the Mexican registration: the same camera/gallery
 * chooser as the avatar, without cropping or upload. Answers RESULT_OK with extra "photoPath"
 * (absolute path of the image file).
 */
public class SelectPhotoCarnetActivity extends SelectPhotoActivityParent {

    private static final String TAG = "SelectPhotoCarnet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        trazaBotonCamara = "/Registro/Mx/Carnet/Evento/Hacer foto";
        trazaBotonGaleria = "/Registro/Mx/Carnet/Evento/Elegir imagen";
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == CHOICE_AVATAR_FROM_CAMERA_CROP) {
            path = SettingsConstants.getCurrentPathPhoto(this);
            checkOrientation(path);
        } else if (requestCode == CHOICE_AVATAR_FROM_GALLERY_CROP && data != null && data.getData() != null) {
            path = copyToFile(data.getData());
        }
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra("photoPath", path));
            finish();
        }
    }

    /** Copies the picked image into a new file of the app and returns its path (null on error). */
    private String copyToFile(Uri uri) {
        try {
            File file = createImageFile();
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogIdoctus.w(TAG, "No se pudo copiar la imagen: " + e);
            return null;
        }
    }
}
