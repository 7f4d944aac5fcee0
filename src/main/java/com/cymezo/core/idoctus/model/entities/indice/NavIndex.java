package com.cymezo.core.idoctus.model.entities.indice;

/**
 * Row of a simple index list (index roots, laboratories, a laboratory's medicines, module
 * documents). Header rows (isHeader) only carry a section name.
 */
public class NavIndex {

    private String id;
    private String name;
    private String tipo;
    private boolean header = false;

    public NavIndex() {
    }

    public NavIndex(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
