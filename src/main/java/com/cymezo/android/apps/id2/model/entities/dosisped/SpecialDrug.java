package com.cymezo.android.apps.id2.model.entities.dosisped;

/**
 * One special drug (dosisped_farmacos_especiales): the drug name (farmaco) and its HTML dosing text (texto).
 */
public class SpecialDrug {

    private String drug;
    private String text;

    public String getDrug() {
        return drug;
    }

    public void setDrug(String drug) {
        this.drug = drug;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
