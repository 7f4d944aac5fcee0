package com.cymezo.android.apps.id2.ui.reto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Drawing helpers of the challenges screens.
 */
public final class RetoUtils {

    /**
     * Background colour of the rating badge.
     */
    private static final int SEMICIRCLE_COLOR = Color.parseColor("#305180");
    private static final int SEMICIRCLE_DP = 56;

    private RetoUtils() {
    }

    /**
     * Draws the rating badge background, the upper half of a circle, into target. It can be
     * called for any ImageView (a null target is ignored).
     */
    public static void drawSemicircle(ImageView target, Context context) {
        if (target == null) {
            return;
        }
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        int width = Math.max(1, Math.round(SEMICIRCLE_DP * density));
        int height = Math.max(1, width / 2);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(SEMICIRCLE_COLOR);
        paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF(0, 0, width, height * 2);
        canvas.drawArc(oval, 180, 180, true, paint);

        target.setImageBitmap(bitmap);
    }
}
