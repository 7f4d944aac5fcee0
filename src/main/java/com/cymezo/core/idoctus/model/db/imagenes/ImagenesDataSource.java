/*
 * Keeps image data in a local SQLite database through the inherited `database` field, using three
 * tables: "imagenes" for image records, "especialidad_has_imagen" linking image ids to specialty
 * ids, and "imagenes_docalerts" holding downloaded pictures as base64 PNG text keyed by URL.
 * storeImagen writes or updates a record and then rebuilds its specialty links through
 * saveEspecsImagen. The readers turn rows into IDimagen objects with cursorToImagen, which runs a
 * second query per row to attach the specialties. storeDocalertImagen downloads a bitmap over HTTP
 * and encodes it with encodeTobase64, and getBitmapByUrl reverses that with
 * ImageUtils.decodeBase64.
 */
package com.cymezo.core.idoctus.model.db.imagenes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.ImageUtils;
import com.cymezo.core.idoctus.model.db.IdoctusLocalDataSource;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.imagenes.IDimagen;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImagenesDataSource extends IdoctusLocalDataSource {
    private static final String TAG = "ImagenesDataSource";


    public ImagenesDataSource(Context context) {
        super(context);
    }

    /**
     * Chooses insert or update by looking the id up first with getImagenById. Returns false when
     * the insert writes nothing or anything throws, including the exception rethrown by
     * saveEspecsImagen. For example, storing id 7 when it already exists updates url and formato,
     * deletes every link with id_imagen 7, then inserts one link per specialty.
     */
    public boolean storeImagen(IDimagen imagen){
        try{
            if(getImagenById(imagen.getId()) == null){
                ContentValues values = new ContentValues();
                values.put("id", imagen.getId());
                values.put("url", imagen.getUrl());
                values.put("formato", imagen.getFormato());

                // With CONFLICT_IGNORE this returns -1 when no row is written, and in that case no
                // links are saved.
                if(database.insertWithOnConflict("imagenes", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1){
                    LogIdoctus.d(TAG, "Imagen NO insertada en base de datos");
                    return false;
                }
                else{
                    // Links are written only after the image row exists, so a failed insert leaves
                    // no orphan links.
                    saveEspecsImagen(imagen);
                }
            }
            else{
                ContentValues values = new ContentValues();
                values.put("url", imagen.getUrl());
                values.put("formato", imagen.getFormato());

                // The id goes straight into the where clause. After the update, the old links are
                // cleared before the new ones are saved, so the stored specialties end up equal to
                // the object's list rather than a union with earlier links.
                if(database.update("imagenes", values, "id = "+imagen.getId(), null) == -1){
                    LogIdoctus.d(TAG, "Imagen NO insertada en base de datos");
                    return false;
                }
                else{
                    //eliminar las viejas relaciones con especialidades
                    database.delete("especialidad_has_imagen", "id_imagen = "+imagen.getId(), null);
                    //guardar las nuevas relaciones con especialidades
                    saveEspecsImagen(imagen);
                }
            }
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "Error en imagenes", exception);
            return false;
        }
        return true;
    }

    /**
     * Writes one link row per specialty and never deletes existing links, so on its own it adds
     * links rather than replacing them. An empty specialty list writes nothing.
     */
    public void saveEspecsImagen(IDimagen imagen){
        try{
            // Errors here are logged and rethrown, so storeImagen returns false when a link could
            // not be written.
            for (int i=0; i<imagen.getEspecialidads().size(); i++){
                ContentValues values = new ContentValues();
                values.put("id_imagen", imagen.getId());
                values.put("id_especialidad", imagen.getEspecialidads().get(i).getId());

                database.insertWithOnConflict("especialidad_has_imagen", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "Error en imagenes", exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * Keeps the last matching row, so it returns null when no row matches or when the query fails.
     */
    public IDimagen getImagenById(int idImagen){
        IDimagen imagen = null;
        String queryGetImagen = "SELECT * FROM imagenes WHERE id = "+idImagen;
        try{
            Cursor cursor = database.rawQuery(queryGetImagen, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                imagen = cursorToImagen(cursor);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "No hay imagen", exception);
        }
        return imagen;
    }

    /**
     * The returned Especialidad objects carry only their id. The list is empty when the image has
     * no links or the query fails.
     */
    public ArrayList<Especialidad> getEspecImagenById(int id){
        ArrayList<Especialidad> especialidads = new ArrayList<Especialidad>();
        String queryGetEspec = "SELECT id_especialidad FROM especialidad_has_imagen WHERE id_imagen = "+id;
        try{
            Cursor cursor = database.rawQuery(queryGetEspec, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                Especialidad especialidad = cursorToEspecialidad(cursor);
                especialidads.add(especialidad);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "No hay especialidad", exception);
        }
        return especialidads;
    }

    /**
     * Because of ORDER BY random(), the order of the list changes from call to call.
     */
    public ArrayList<IDimagen> getIDimagenesByIdEspec(int idEspec){
        ArrayList<IDimagen> imagenes = new ArrayList<IDimagen>();
        String queryGetImagenes = "SELECT * FROM imagenes WHERE id IN ( SELECT id_imagen FROM especialidad_has_imagen WHERE id_especialidad = "+idEspec+" ) ORDER BY random()";
        try{
            Cursor cursor = database.rawQuery(queryGetImagenes, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                IDimagen imagen = cursorToImagen(cursor);
                imagenes.add(imagen);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "No hay especialidad", exception);
        }
        return imagenes;
    }

    /**
     * Picks one random image of the specialty, skipping the ids in imgsBusc, which must not be
     * null. For example, [3, 8] builds "( 3, 8)" and adds "AND id_imagen NOT IN ( 3, 8)". An empty
     * list keeps the query without any exclusion. The result is null when every linked image is
     * excluded.
     */
    public IDimagen getIDimagenByIdEspec(int idEspec, ArrayList<Integer> imgsBusc){
        IDimagen imagen = null;
        String strIdsImgs = "";
        String queryGetImagenes = "SELECT * FROM imagenes WHERE id = ( SELECT id_imagen FROM especialidad_has_imagen WHERE id_especialidad = "+idEspec+" ORDER BY random() limit 1)";
        if(imgsBusc.size() > 0){
            strIdsImgs = "( ";
            for(int j=0; j<imgsBusc.size(); j++){
                if(j==0){
                    strIdsImgs += String.valueOf(imgsBusc.get(j));
                }
                else{
                    strIdsImgs += ", " + String.valueOf(imgsBusc.get(j));
                }
            }
            strIdsImgs += ")";
            queryGetImagenes = "SELECT * FROM imagenes WHERE id = ( SELECT id_imagen FROM especialidad_has_imagen WHERE id_especialidad = "+idEspec+" AND id_imagen NOT IN "+strIdsImgs+" ORDER BY random() limit 1)";
        }
        try{
            Cursor cursor = database.rawQuery(queryGetImagenes, null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                imagen = cursorToImagen(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "No hay especialidad", exception);
        }
        return imagen;
    }

    /**
     * Elimina las imagenes descargadas cuya URL no está en la lista recibida
     *
     * @param urls Los bitmaps cuya URL no se encuentre en el ArrayList serán eliminados
     */
    public void removeUnusedImages(ArrayList<String> urls){
        // Builds a quoted SQL list such as ('a', 'b') and deletes every row whose url is not in
        // it. A null entry becomes the literal text 'null'. With an empty list the clause becomes
        // "url NOT IN ()", which SQLite treats as true for every row, so all stored docalert
        // images are deleted.
        StringBuilder query = new StringBuilder();
        boolean firstUrl = true;

        query.append("(");

        for(String url : urls){
            // Escapa las comillas simples para que la URL no altere la sentencia SQL
            String escapedUrl = String.valueOf(url).replace("'", "''");
            // The flag makes the comma go before every entry except the first.
            if(firstUrl){
                firstUrl = false;
                query.append("'");
                query.append(escapedUrl);
                query.append("'");
            }
            else{
                query.append(", '");
                query.append(escapedUrl);
                query.append("'");
            }
        }

        query.append(")");

        database.delete("imagenes_docalerts", "url NOT IN "+query, null);
    }

    /**
     * Verifica si una imagen ya fue descargada
     *
     * @param url La URL del sitio donde está alojada la imagen
     * @return Verdadero o falso dependiendo si la URL existe o no
     */
    public boolean existsImagenWithUrl(String url){
        // Contador para contar el numero de registros con la misma URL
        int rowcount = 0;
        // Resultado de la validacion
        boolean exists = false;

        // count(*) always returns exactly one row, so reading column 0 after moveToFirst is valid
        // even when nothing matches.
        String query = "SELECT count(*) FROM imagenes_docalerts WHERE url = ?";

        try{
            // Ejecuta en la base de datos el query
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(url)});
            cursor.moveToFirst();
            rowcount = cursor.getInt(0);
            // Cierra el cursor
            cursor.close();

            if(rowcount > 0){
                exists = true;
            }
        }
        catch(Exception exception){
            LogIdoctus.e(TAG, "Error al intentar buscar una imagen de docalert por URL: "+exception.getMessage(), exception);
        }

        return exists;
    }

    /**
     * Guarda una imagen proveniente de docalerts
     *
     * @param url La URL de donde se va a descargar la imagen
     * @return Verdadero o falso de acuerdo a si la descarga y el guardado fueron correctos
     */
    public boolean storeDocalertImagen(String url) {
        // Runs the download, encoding and insert in order. A failed download yields a null bitmap,
        // which makes encodeTobase64 throw; that is caught here and the method returns false. The
        // insert result is not checked, so true means the download and encoding worked, not that a
        // new row was added.
        LogIdoctus.d(TAG, "Descargando la imagen alojada en: "+url);

        try{
            Bitmap bitmap = DownloadImageBitmap(url);

            String base64image = encodeTobase64(bitmap);

            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("b64_data", base64image);

            database.insertWithOnConflict("imagenes_docalerts", null, values, SQLiteDatabase.CONFLICT_IGNORE);

            LogIdoctus.d(TAG, "Guardada la imagen ("+url+")");

            return true;
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "Error al intentar guardar la imagen de la docalert alojada en: "+url);
            return false;
        }
    }

    /**
     * Obtiene un mapa de bits reconstruido desde la cadena base64 obtenida de la base de datos
     *
     * @param url La URL de donde se vá a obtener la imagen
     * @return Un objeto Bitmap recreado desde la imagen
     */
    public Bitmap getBitmapByUrl(String url) {
        // Decodes each matching row and keeps the last one. The result is null when the URL is
        // absent or the read fails.
        Bitmap imagen = null;
        String queryGetImagen = "SELECT * FROM imagenes_docalerts WHERE url = ?";
        try{
            Cursor cursor = database.rawQuery(queryGetImagen, new String[]{String.valueOf(url)});
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                String b64Data = cursor.getString(cursor.getColumnIndex("b64_data"));
                imagen = ImageUtils.decodeBase64(b64Data);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        }
        catch (Exception exception){
            LogIdoctus.e(TAG, "No se pudo obtener el bitmap para la imagen alojada en la URL: "+url, exception);
        }
        return imagen;
    }

    /**
     * Columns are read by name, and the specialty lookup runs one extra query per row, so loading
     * N images costs N + 1 queries.
     */
    private IDimagen cursorToImagen(Cursor cursor) {
        IDimagen imagen = new IDimagen();
        imagen.setId(cursor.getInt(cursor.getColumnIndex("id")));
        imagen.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        imagen.setFormato(cursor.getString(cursor.getColumnIndex("formato")));
        imagen.setEspecialidads(getEspecImagenById(cursor.getInt(cursor.getColumnIndex("id"))));
        return imagen;
    }

    /**
     * Only the link column is read, so every other field of the specialty stays at its default.
     */
    private Especialidad cursorToEspecialidad(Cursor cursor) {
        Especialidad especialidad = new Especialidad();
        especialidad.setId(cursor.getInt(cursor.getColumnIndex("id_especialidad")));
        return especialidad;
    }

    /**
     * Returns null when the URL is malformed, the connection or read fails, or BitmapFactory
     * cannot decode the stream. Failures during cleanup are logged or ignored, so they never
     * replace the result.
     */
    private Bitmap DownloadImageBitmap(String stringUrl) {
        Bitmap bitmap = null;
        BufferedInputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(stringUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            LogIdoctus.d("IMG_SAVED", "status: "+urlConnection.getResponseCode());
            LogIdoctus.d("IMG_SAVED", "url img: "+stringUrl);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        catch (MalformedURLException e){
            LogIdoctus.e("IMG_SAVED", "MalformedURLException: " + stringUrl);
        }
        catch (IOException e) {
            LogIdoctus.e("IMG_SAVED", "io exception", e);
        }
        catch (Exception e){
            LogIdoctus.e("IMG_SAVED", "exception", e);
        }
        finally {
            // Disconnect runs before the stream is closed. A failure in either step ends the
            // cleanup without being passed to the caller.
            try {
                urlConnection.disconnect();
                inputStream.close();
            }
            catch (IOException e) {
                LogIdoctus.e(TAG, "io exception");
            }
            catch (Exception e){
            }
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT adds line breaks
     * to the output, and ImageUtils.decodeBase64 is what reads this text back. A null image
     * throws.
     */
    public String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

}
