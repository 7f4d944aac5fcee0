package com.cymezo.android.apps.id2.ui.menu;

/**
 * A clickable entry of the side menu: label, icon and the action URL it opens. "Destacado"
 * entries are drawn with the red pending-notifications dot.
 */
public class NavMenuItem implements NavDrawerItem {

    private int id;
    private String label;
    private int icon;
    private String accion;
    private boolean destacado;

    private NavMenuItem() {
    }

    public static NavMenuItem create(int id, String label, int icon, String accion, boolean destacado) {
        NavMenuItem item = new NavMenuItem();
        item.id = id;
        item.label = label;
        item.icon = icon;
        item.accion = accion;
        item.destacado = destacado;
        return item;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public String getAccion() {
        return accion;
    }

    public boolean isDestacado() {
        return destacado;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
