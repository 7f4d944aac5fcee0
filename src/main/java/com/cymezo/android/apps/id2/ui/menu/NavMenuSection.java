/*
 * Title row of the side menu. create fills the id and label, getType reports TYPE_SECTION, and
 * isEnabled returns false, unlike header and entry rows.
 */
package com.cymezo.android.apps.id2.ui.menu;

/**
 * A title row grouping the entries below it; not clickable.
 */
public class NavMenuSection implements NavDrawerItem {

    private int id;
    private String label;

    private NavMenuSection() {
    }

    public static NavMenuSection create(int id, String label) {
        NavMenuSection section = new NavMenuSection();
        section.id = id;
        section.label = label;
        return section;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getType() {
        // selectItem only marks TYPE_ITEM rows as checked and only forwards NavMenuItem taps, so
        // tapping a section just closes the drawer.
        return TYPE_SECTION;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
