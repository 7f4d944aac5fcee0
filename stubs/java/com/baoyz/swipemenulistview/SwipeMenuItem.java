// Stand-in for SwipeMenuListView's SwipeMenuItem (UI library not served by the registry, not rebuilt): one button of a swipe menu (background, width, icon).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private int iconResId;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.iconResId = resId;
    }

    Drawable background() {
        return background;
    }

    int width() {
        return width;
    }

    Drawable icon() {
        return iconResId != 0 ? context.getDrawable(iconResId) : null;
    }
}
