/*
 * Downloads a list of images and saves each one as a PNG in the app's private files. The task
 * takes two parallel lists matched by index: URLs in params[0] and file names in params[1]. Each
 * URL is fetched with HttpURLConnection and decoded into a Bitmap, and only images that decode are
 * written through saveFile. Any exception ends the loop silently, so later images are not
 * processed.
 */
package com.cymezo.core.idoctus.common.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cymezo.core.idoctus.common.IdoctusWS;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.IdoctusRestClient;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SaveImagenTask extends AsyncTask<Object, Void, Void> {

    private Context mcontext;
    private IdoctusRestClient irc;
    private IdoctusWS idoctusWS;
    protected static final String TAG = "SaveImagenTask";

    public SaveImagenTask(Context context){
        mcontext = context;
        irc = IdoctusRestClient.getInstance();
        irc.initClient(mcontext);
        idoctusWS = new IdoctusWS(mcontext);
    }

    @Override
    protected Void doInBackground(Object... params) {

        try {
            // Both casts are unchecked. A name list shorter than the URL list throws once i passes
            // its end, and the catch below then ends the loop.
            ArrayList<String> listaImagenes = (ArrayList<String>) params[0];
            ArrayList<String> listaNombreImagenes = (ArrayList<String>) params[1];
            Bitmap imagen;
            for (int i=0; i<listaImagenes.size(); i++){
                imagen = DownloadImageBitmap(listaImagenes.get(i));
                // decodeStream returns null for data it cannot decode, and DownloadImageBitmap
                // returns null on connection errors, so such entries are skipped.
                if (imagen != null){
                    LogIdoctus.d(TAG, "Guardar imagen: "+listaImagenes.get(i));
                    LogIdoctus.d(TAG, "Nombre imagen: "+listaNombreImagenes.get(i));
                    saveFile(mcontext, imagen, listaNombreImagenes.get(i));
                }
            }
        }catch(Exception e){

        }
        return null;
    }


    /**
     * Returns null on any failure. The body is decoded whatever the status code, which is only
     * logged.
     */
    private Bitmap DownloadImageBitmap(String sUrl){
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        Bitmap bitmap = null;
        try{
            URL url = new URL(sUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            LogIdoctus.d(TAG,"status: "+code);

            in = new BufferedInputStream(urlConnection.getInputStream());
            //hacemos el decode stream antes de cerrar el inputStream
            bitmap = BitmapFactory.decodeStream(in);
        }catch(MalformedURLException ex){
            LogIdoctus.e(TAG, "MalformedURLException");
        }catch(IOException ex){
            LogIdoctus.e(TAG, "io exception");
        }catch (Exception e) {
            LogIdoctus.e(TAG, "exception");
        }finally{
            try {
                urlConnection.disconnect();
                in.close();
            }catch (IOException ioex){
                LogIdoctus.e(TAG, "io exception");
            }catch (Exception e){

            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG to a private file named picName in the context's files directory,
     * replacing any existing file. PNG is lossless, so the quality value 100 has no effect. The
     * stream is closed in finally whether or not compression succeeded.
     */
    public static void saveFile(Context context, Bitmap b, String picName){
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(picName, context.MODE_PRIVATE);
            // compress returns false instead of throwing when encoding fails, so the result is
            // only logged.
            boolean result = b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            LogIdoctus.d(TAG,"imagen guardada: "+result);
        }
        catch (FileNotFoundException e) {
            LogIdoctus.e(TAG, "file not found");
        }
        catch (Exception e){
            LogIdoctus.e(TAG, "exception");
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogIdoctus.e(TAG, "io exception");
                }
            }
        }
    }
}
