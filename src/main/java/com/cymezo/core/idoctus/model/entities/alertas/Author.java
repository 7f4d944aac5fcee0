package com.cymezo.core.idoctus.model.entities.alertas;

/**
 * Author of a doc alert.
 */
public class Author {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
