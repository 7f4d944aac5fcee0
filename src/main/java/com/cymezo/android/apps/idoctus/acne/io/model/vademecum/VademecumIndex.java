package com.cymezo.android.apps.idoctus.acne.io.model.vademecum;

/**
 * Filled by VademecumDataSource. `id` holds nivel_2_orden or the id column depending on which
 * mapper built it. That data source never sets nivel or orden, so they stay 0.
 */
public class VademecumIndex {

    private int id;
    private String titulo;
    private String tipo_contenido;
    private String id_contenido;
    private int nivel;
    private int idParent;
    private int orden;
    private int idDocumento;

    public VademecumIndex() {
        // Nothing to do
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTipo_contenido() {
        return tipo_contenido;
    }

    public void setTipo_contenido(String tipo_contenido) {
        this.tipo_contenido = tipo_contenido;
    }

    public String getId_contenido() {
        return id_contenido;
    }

    public void setId_contenido(String id_contenido) {
        this.id_contenido = id_contenido;
    }

    public int getNivel() {
        return nivel;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public int getIdParent() {
        return idParent;
    }

    public void setIdParent(int idParent) {
        this.idParent = idParent;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getIdDocumento() {
        return idDocumento;
    }

    public void setIdDocumento(int idDocumento) {
        this.idDocumento = idDocumento;
    }
}
