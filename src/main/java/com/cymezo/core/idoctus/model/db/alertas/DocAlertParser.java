/*
 * Builds a DocAlert from one JSON object of the alert feed. Keys read with getInt or getString
 * without a fallback are required, and a missing one makes the whole parse throw JSONException.
 * Optional keys fall back to defaults: leido 0, both image URLs "", patrocinado -1, showButton 1,
 * and the literal string "null" for sponsor text and free tags. A bad especialidad array is only
 * logged under the caller's tag.
 */
package com.cymezo.core.idoctus.model.db.alertas;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.model.entities.Especialidad;
import com.cymezo.core.idoctus.model.entities.alertas.Author;
import com.cymezo.core.idoctus.model.entities.alertas.DocAlert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocAlertParser {


    public static DocAlert parseJSON(JSONObject obj, String tag) throws JSONException {
        DocAlert docAlert = new DocAlert();

        // Every key read this way up to texto_boton_app_mobile must be present, or the
        // JSONException propagates to the caller.
        docAlert.setId(obj.getInt("id"));
        docAlert.setTitle(obj.getString("titulo"));
        docAlert.setFecha(obj.getString("fecha"));
        docAlert.setSource(obj.getString("fuente"));
        docAlert.setContent(obj.getString("contenido"));
        // The JSON key names here differ from the database column names, for example
        // titulooriginal versus titulo_original.
        docAlert.setOriginalTitle(obj.getString("titulooriginal"));
        docAlert.setOriginalLink(obj.getString("enlaceoriginal"));
        docAlert.setPublishing(obj.getString("publicacion"));
        Author author = new Author();
        author.setName(obj.getString("autor"));
        docAlert.setAuthor(author);
        // When openaccess is null or absent the field is not set at all.
        if(!obj.isNull("openaccess"))
            docAlert.setOpenaccess(obj.getString("openaccess"));

        docAlert.setLinkApp(obj.getString("link_app_mobile"));
        docAlert.setTextoBoton(obj.getString("texto_boton_app_mobile"));

        try {
            // getInt also throws when leido holds a value that cannot be read as an int, and that
            // case falls back to 0 as well.
            docAlert.setRead(obj.getInt("leido"));
        } catch (JSONException e) {
            docAlert.setRead(0);
        }

        ArrayList<Especialidad> especialidades = new ArrayList<Especialidad>();
        // An exception partway through keeps the specialties already added, so the list can be
        // partial or empty but is never null.
        try {
            JSONArray especArray = obj.getJSONArray("especialidad");

            for (int i = 0; i < especArray.length(); i++) {
                Especialidad espec = new Especialidad();
                espec.setId(especArray.getLong(i));

                especialidades.add(espec);
            }
        } catch (Exception e) {
            LogIdoctus.e(tag, "Error parseando especialidades", e);
        }
        docAlert.setEspecialidades(especialidades);

        // isNull is true both for a missing key and for an explicit JSON null.
        if (!obj.isNull("thumbnail")) {
            docAlert.setUrlImagenThumb(obj.getString("thumbnail"));
        } else {
            docAlert.setUrlImagenThumb("");
        }

        if (!obj.isNull("imagen")) {
            docAlert.setUrlImagen(obj.getString("imagen"));
        } else {
            docAlert.setUrlImagen("");
        }

        if (!obj.isNull("changed")) {
            docAlert.setChanged(obj.getLong("changed"));
        }

        if (!obj.isNull("created")) {
            docAlert.setCreated(obj.getLong("created"));
        }

        // -1 marks an alert without id_campana.
        if (!obj.isNull("id_campana")) {
            docAlert.setPatrocinado(obj.getInt("id_campana"));
        }else{
            docAlert.setPatrocinado(-1);
        }

        if (!obj.isNull("boton_mostrar")) {
            docAlert.setShowButton(obj.getInt("boton_mostrar"));
        }else{
            docAlert.setShowButton(1);
        }

        // A missing key stores the four-letter string "null", not a Java null.
        try {
            docAlert.setTextoPatrocinador(obj.getString("texto_alerta_1"));
        } catch (JSONException e) {
            docAlert.setTextoPatrocinador("null");
        }


        try {
            docAlert.setEtiquetasLibres(obj.getString("etiquetas_libres"));
        } catch (JSONException e) {
            docAlert.setEtiquetasLibres("null");
        }

        if (!obj.isNull("imagen_estatica")) {
            docAlert.setImagenEstatica(obj.getString("imagen_estatica"));
        }


        return docAlert;
    }
}
