package com.cymezo.android.apps.id2.ui.menu;

/**
 * The user's card at the top of the side menu (photo, name, speciality, invite button).
 */
public class NavMenuHeader implements NavDrawerItem {

    private int id;
    private String name;

    private NavMenuHeader() {
    }

    public static NavMenuHeader create(int id, String name) {
        NavMenuHeader header = new NavMenuHeader();
        header.id = id;
        header.name = name;
        return header;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
