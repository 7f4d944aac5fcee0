package com.cymezo.android.apps.id2.ui.menu;

/**
 * A row of the side menu. {@link #getType()} is also the ListView view type:
 * {@link #TYPE_SECTION}, {@link #TYPE_ITEM} or {@link #TYPE_HEADER}.
 */
public interface NavDrawerItem {

    int TYPE_SECTION = 0;
    int TYPE_ITEM = 1;
    int TYPE_HEADER = 2;

    int getId();

    String getLabel();

    int getType();

    boolean isEnabled();
}
