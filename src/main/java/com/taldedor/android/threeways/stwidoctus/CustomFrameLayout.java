/*
 * Captures the left, top and right system-window insets into slots 0, 1 and 2 of an array that
 * getInsets exposes. It then zeroes those three sides before handing the insets to the normal
 * FrameLayout handling, so the default fitting applies only the bottom inset. Older releases reach
 * this through fitSystemWindows, gated at KitKat, and newer ones through onApplyWindowInsets,
 * gated at KitKat Watch. Both fill the same slots, so readers get the values from whichever path
 * ran last.
 */
package com.taldedor.android.threeways.stwidoctus;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public final class CustomFrameLayout extends FrameLayout {

    private int[] mInsets = new int[4];

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the live array rather than a copy, so callers see later inset updates, and any write
     * they make changes this view's state.
     */
    public final int[] getInsets() {
        return mInsets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mInsets[0] = insets.left;
                mInsets[1] = insets.top;
                mInsets[2] = insets.right;
                insets.left = 0;
                insets.top = 0;
                insets.right = 0;
            }
        } catch (Exception ignored) {
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                mInsets[0] = insets.getSystemWindowInsetLeft();
                mInsets[1] = insets.getSystemWindowInsetTop();
                mInsets[2] = insets.getSystemWindowInsetRight();
                return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
            } else {
                return insets;
            }
        } catch (Exception ignored) {
        }
        return insets;
    }
}
