/*
 * Same dot row as its parent, but with a solid white active dot and translucent white inactive
 * dots, for use on dark backgrounds.
 */
package com.cymezo.core.idoctus.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * {@link MyPageIndicator} drawn in white, for dark backgrounds (walkthrough).
 */
public class MyPageIndicatorWhite extends MyPageIndicator {

    public MyPageIndicatorWhite(Context context) {
        super(context);
    }

    public MyPageIndicatorWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int activeColor() {
        return Color.WHITE;
    }

    @Override
    protected int inactiveColor() {
        // An alpha of 0x66 over white gives about 40% opacity.
        return 0x66FFFFFF;
    }
}
