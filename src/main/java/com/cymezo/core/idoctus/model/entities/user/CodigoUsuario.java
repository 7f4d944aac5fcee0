/*
 * Holds one activated promotional code together with the title and content of its popup. Only the
 * popup fields have getters, so codigoPromocional, fechaActivacion and tipoPatrocinador can be set
 * but not read back through this class.
 */
package com.cymezo.core.idoctus.model.entities.user;

/**
 * A promotional code activated by the user (getAccesos "codigos_usuario"), with the popup the
 * app shows for it.
 */
public class CodigoUsuario {

    private String codigoPromocional;
    /**
     * Kept as a plain String; nothing here parses it or checks its format.
     */
    private String fechaActivacion;
    private String popupTitle;
    private String popupContent;
    private String tipoPatrocinador;

    public void setCodigoPromocional(String codigoPromocional) {
        this.codigoPromocional = codigoPromocional;
    }

    public void setFechaActivacion(String fechaActivacion) {
        this.fechaActivacion = fechaActivacion;
    }

    public String getPopupTitle() {
        return popupTitle;
    }

    public void setPopupTitle(String popupTitle) {
        this.popupTitle = popupTitle;
    }

    public String getPopupContent() {
        return popupContent;
    }

    public void setPopupContent(String popupContent) {
        this.popupContent = popupContent;
    }

    public void setTipoPatrocinador(String tipoPatrocinador) {
        this.tipoPatrocinador = tipoPatrocinador;
    }
}
