package com.cymezo.core.idoctus.model.entities.user;

/**
 * An access zone of the user's codes: its name, the access flag (1 = access) and its text.
 */
public class Zona {

    private int acceso;
    private String name;
    private String textoZona;

    public int getAcceso() {
        return acceso;
    }

    public void setAcceso(int acceso) {
        this.acceso = acceso;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextoZona() {
        return textoZona;
    }

    public void setTextoZona(String textoZona) {
        this.textoZona = textoZona;
    }
}
