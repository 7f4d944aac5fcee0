/*
 * Custom view that draws a horizontally centred row of equal dots, one per page, painting the dot
 * at the active index with one paint and the rest with another. The setters store the count,
 * active index and spacing, then invalidate, so onDraw recomputes the layout from the current view
 * size on every draw. Subclasses change the colours by overriding activeColor and inactiveColor,
 * which the constructor reads once.
 */
package com.cymezo.core.idoctus.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a pager: one per page, the current one highlighted.
 */
public class MyPageIndicator extends View {

    private int totalNoOfDots;
    private int activeDot;
    private int dotSpacing = 10;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyPageIndicator(Context context) {
        this(context, null);
    }

    public MyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The overridable colour methods run from the base constructor, so an override must not
        // depend on subclass fields, which are not yet set at this point.
        setColors(activeColor(), inactiveColor());
    }

    /** Colour of the current page's dot. */
    protected int activeColor() {
        return 0xFF0A6EB4;
    }

    /** Colour of the other dots. */
    protected int inactiveColor() {
        return 0xFFBDBDBD;
    }

    private void setColors(int active, int inactive) {
        activePaint.setColor(active);
        inactivePaint.setColor(inactive);
    }

    public void setTotalNoOfDots(int totalNoOfDots) {
        this.totalNoOfDots = Math.max(0, totalNoOfDots);
        invalidate();
    }

    public void setActiveDot(int activeDot) {
        // The index is not range-checked; a value outside 0..count-1 leaves every dot inactive.
        this.activeDot = activeDot;
        invalidate();
    }

    /** Space between dots, in dp. */
    public void setDotSpacing(int dotSpacing) {
        this.dotSpacing = dotSpacing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalNoOfDots <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // The radius is 4dp, capped at half the view height and never below 1px; at density 2 in a
        // 6px-high view, min(3, 8) gives 3.
        float radius = Math.max(1f, Math.min(getHeight() / 2f, 4 * density));
        float spacing = dotSpacing * density;
        float total = totalNoOfDots * 2 * radius + (totalNoOfDots - 1) * spacing;
        // This is the first dot's centre, with the whole row centred; width 200, 3 dots of radius
        // 8 and spacing 20 give a total of 48 + 40 = 88, so x starts at 56 + 8 = 64.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < totalNoOfDots; i++) {
            canvas.drawCircle(x, y, radius, i == activeDot ? activePaint : inactivePaint);
            x += 2 * radius + spacing;
        }
    }
}
