/*
 * Reads entries of the configuracion table by id_configuracion, returning a single text or URL
 * value, one ItemLegal, or an ordered list of ItemLegal. It also decides whether a banner zone is
 * enabled for the current specialty by reading a JSON array of IDs stored in id_config. Every
 * method uses the inherited database and context. Every query exception is logged rather than
 * thrown, so callers get a default instead: "" for strings, null for a single item, an empty or
 * partial list, or false. Where several rows match, the last one read wins.
 */
package com.cymezo.core.idoctus.model.db.about;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.about.ItemLegal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfiguracionDataSource extends IdoctusDataSource {

    protected static final String TAG = "ConfiguracionDataSource";

    public static final String  ID_QUIENES = "quienes_somos",
                                ID_CONTENIDOS = "politica_contenidos",
                                ID_TERMINOS = "termino_servicio",
                                ID_PRIVACIDAD = "politica_privacidad";

    public ConfiguracionDataSource(Context context) {
        super(context);
    }

    /**
     * Returns the texto_contenido of the last row whose id_configuracion matches. It returns ""
     * when no row matches or the query throws.
     */
    public String getTextoContenidoFromConfiguracion(String idConfiguracion){
        String textoContenido = "";
        String query = "SELECT texto_contenido FROM configuracion WHERE id_configuracion = ?";

        String[] selectionArgs = new String[]{idConfiguracion};

        try {
            Cursor cursor = database.rawQuery(query,selectionArgs);
            if(cursor!=null){
                cursor.moveToFirst();
                // The loop overwrites the value on each row, so with duplicate ids the last row
                // read decides the result.
                while(!cursor.isAfterLast()){
                    textoContenido = cursor.getString(0);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getTextoContenidoFromConfiguracion", e);
        }
        return textoContenido;
    }

    /**
     * Same lookup as the text query, but reads the url column; "" when nothing matches.
     */
    public String getUrlContenidoFromConfiguracion(String idConfiguracion){

        String urlContenido = "";
        String query = "SELECT url FROM configuracion WHERE id_configuracion = ?";

        String[] selectionArgs = new String[]{idConfiguracion};

        try {
            Cursor cursor = database.rawQuery(query,selectionArgs);
            if(cursor!=null){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    urlContenido = cursor.getString(0);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getUrlContenidoFromConfiguracion", e);
        }
        return urlContenido;
    }

    /**
     * Builds an ItemLegal from the id, epigrafe_contenido and texto_contenido columns. The result
     * is null when no row matches, when the cursor is null, or when reading throws.
     */
    public ItemLegal getTextoEpigrafeFromConfiguracion(String idConfiguracion){
        ItemLegal itemLegal = null;
        String query = "SELECT * FROM configuracion WHERE id_configuracion = ?";

        String[] selectionArgs = new String[]{idConfiguracion};

        try {
            Cursor cursor = database.rawQuery(query,selectionArgs);
            if(cursor!=null){
                cursor.moveToFirst();
                // Only published once the cursor has been read completely
                ItemLegal itemLeido = null;
                while(!cursor.isAfterLast()){
                    itemLeido = new ItemLegal();
                    itemLeido.setId(cursor.getString(cursor.getColumnIndex("id_configuracion")));
                    itemLeido.setTitulo(cursor.getString(cursor.getColumnIndex("epigrafe_contenido")));

                    String item = cursor.getString(cursor.getColumnIndex("texto_contenido"));

                    itemLeido.setContenido(item);

                    cursor.moveToNext();
                }
                cursor.close();
                // With zero rows itemLeido is still null here, so a missing id yields null rather
                // than an empty item.
                itemLegal = itemLeido;
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getTextoEpigrafeFromConfiguracion", e);
        }
        return itemLegal;
    }

    /**
     * Returns one ItemLegal per row, sorted by orden. Rows added before an exception remain in the
     * returned list.
     */
    public ArrayList<ItemLegal> getItemsLegalFromConfiguracion(){
        ArrayList<ItemLegal> itemsLegal = new ArrayList<>();

        boolean soloDedicadas = Utils.isIdoctusPediatrico(context);

        String query = "";

        // When Utils.isIdoctusPediatrico(context) is true, only four ids are listed: ID_QUIENES,
        // ID_TERMINOS, 'aviso_legal' and ID_PRIVACIDAD. ID_CONTENIDOS is left out.
        if(soloDedicadas){
            // The IN list is built only from constants, so the query runs with null selection
            // args.
            query = "SELECT * FROM configuracion WHERE id_configuracion IN ('" + ID_QUIENES + "', " +
                    "'" + ID_TERMINOS + "', " +
                    "'aviso_legal', '" +
                    ID_PRIVACIDAD + "') ORDER BY orden";
        }
        else{
            query = "SELECT * FROM configuracion order by orden";
        }

        try {
            Cursor cursor = database.rawQuery(query,null);
            if(cursor!=null){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    ItemLegal itemLegal = new ItemLegal();
                    itemLegal.setId(cursor.getString(cursor.getColumnIndex("id_configuracion")));
                    itemLegal.setTitulo(cursor.getString(cursor.getColumnIndex("epigrafe_contenido")));

                    String item = cursor.getString(cursor.getColumnIndex("texto_contenido"));

                    itemLegal.setContenido(item);

                    itemsLegal.add(itemLegal);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogIdoctus.e(TAG, "Error en getTextoEpigrafeFromConfiguracion", e);
        }
        return itemsLegal;
    }

    /**
     * Returns true only when the zone maps to a config key and that key's JSON array contains the
     * parent specialty ID. Example: zone "/Buscador" with value "[3,7]" gives true for specialty 7
     * and false for specialty 5.
     */
    public boolean buscarBannerParaZona(String idZona) {

        int especialidadID = SettingsConstants.getEspecialidadIDparent(context);

        boolean permitirBanners = false;

        if(especialidadID==0){
            //Si no hay especialidad devolvermos false ya que no habrá banners para esa especialidad
            return permitirBanners;
        }

        String query = "";
        String idData;

        // Matching is exact string equality. Any other zone leaves idData null, skips the query
        // and returns false.
        if(idZona.equals("/Carrousel")){
            idData = "especialidades_banner_carrousel";
        }
        else if(idZona.equals("/Buscador")){
            idData= "especialidades_banner_buscador";
        }
        else{
            idData=null;
        }

        String jsonArray = null;

        if(idData!=null){

            query = "SELECT * FROM id_config WHERE name = ?";

            String[] selectionArgs = new String[]{idData};

            try {
                Cursor cursor = database.rawQuery(query,selectionArgs);
                if(cursor!=null){
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()){
                        jsonArray = cursor.getString(cursor.getColumnIndex("value"));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                LogIdoctus.e(TAG, "Error en buscarBannerParaZona", e);
            }
        }

        if(jsonArray!=null){
            try {
                // A parse error, or an element that getInt cannot read before a match is found,
                // lands in the catch, and the method returns false.
                JSONArray mainResponseObject = new JSONArray(jsonArray);
                for (int i=0; i < mainResponseObject.length(); i++){
                    int idEspecialidad = mainResponseObject.getInt(i);
                    if(idEspecialidad==especialidadID){
                        permitirBanners=true;
                        break;
                    }
                }
                LogIdoctus.d(TAG, "JSON: ");
            } catch (JSONException e) {
                LogIdoctus.e(TAG, "Error en buscarBannerParaZona", e);
            }
        }

        return permitirBanners;
    }
}
