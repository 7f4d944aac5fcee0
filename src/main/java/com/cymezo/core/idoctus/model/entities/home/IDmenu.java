/*
 * Holds one menu entry and only stores values, checking none of them. An entry has a numeric id
 * and parent id, a label, an icon kept both as a name and as an int, an action string, a
 * resignable flag, a text identifier and an optional bitmap. The string constants name menu
 * sections, device types and entry identifiers, and two int constants give a menu size for each
 * device type.
 */
package com.cymezo.core.idoctus.model.entities.home;

import android.graphics.Bitmap;

public class IDmenu {

    public static final String MENU_HOME = "HOME";

    public static final String MENU_LATERAL = "MENULATERAL";
    public static final String MENU_KC = "LISTADO_KC";
    public static final String MENU_OTROS = "OTROS_ACCESOS";
    /**
     * A single asterisk, unlike the other section names.
     */
    public static final String MENU_VARIABLES = "*";

    /**
     * 8 for the tablet size and 6 for the smartphone size; they pair with DEVICE_TABLET and
     * DEVICE_SMARTPHONE by name only, as nothing here links them.
     */
    public static final int SIZE_MENU_TABLET = 8;
    public static final int SIZE_MENU_SMARTPHONE = 6;
    public static final String DEVICE_TABLET = "TABLETA";
    public static final String DEVICE_SMARTPHONE = "SMARTPHONE";

    /**
     * Lowercase entry identifier strings, distinct from the uppercase section names above; any
     * exact string comparison against them is case-sensitive.
     */
    public static final String MENU_ID_AAOS = "best_of_aaos";
    public static final String MENU_ID_GTAM = "gtam";
    public static final String MENU_ID_SEMI = "semi";
    public static final String MENU_ID_IDP = "idoctus_ped";
    public static final String MENU_ID_KCS = "knowledge_centers";
    public static final String MENU_ID_OTROS_ACCESOS = "otros_accesos";
    public static final String MENU_ID_KCVIH = "kcvih";
    public static final String MENU_ID_PATOLOGIA_VIH = "manejo_vih";
    public static final String MENU_ID_SLOT_LIBRE = "slot_resignado";
    public static final String MENU_ID_SLOT_KC= "slot_kc";

    public static final String MENU_ID_COVID= "covid";

    public static final String MENU_ID_VACUNAS= "modulo_vacunas";

    public static final String MENU_ID_ACNE= "acne";

    private int id;
    private String label;
    /**
     * nameIcon and icon are separate fields; setting one does not update the other.
     */
    private String nameIcon;
    private int icon;
    private String accion;
    /**
     * Defaults to 0 and is stored as given; no check links it to another entry's id.
     */
    private int parent_id;
    /**
     * An int flag that stays 0 until set.
     */
    private int resignable;
    private String identifier;
    /**
     * Optional image that stays null until setBitmap is called.
     */
    private Bitmap bitmap;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNameIcon() {
        return nameIcon;
    }

    public void setNameIcon(String nameIcon) {
        this.nameIcon = nameIcon;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getResignable() {
        return resignable;
    }

    public void setResignable(int resignable) {
        this.resignable = resignable;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
