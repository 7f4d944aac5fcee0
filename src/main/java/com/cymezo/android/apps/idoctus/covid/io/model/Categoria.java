package com.cymezo.android.apps.idoctus.covid.io.model;

/**
 * Category of an expert answer.
 */
public class Categoria {

    private String name;

    public Categoria() {
        // Nothing to do
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
