/*
 * Builds a black full-screen frame holding one TouchImageView, and if the "imageURL" extra is
 * non-empty, Picasso loads that image into it and fits it once loading succeeds. The view keeps a
 * single Matrix. fitImage resets it to a fitted, centred image. Pinch scaling and dragging are
 * then added on top of it, and after each one keepInside pulls the image back to the view's edges.
 * fitImage runs both when the view gets its size and when the image arrives, because either can
 * happen first. It does nothing until both exist. minScale and currentScale are shared by fitImage
 * and the pinch handler.
 */
package com.cymezo.android.apps.id2.ui.reto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Full-screen image given by the "imageURL" extra, with pinch zoom, drag and double tap to reset.
 */
public class TouchImageActivity extends IdoctusActivity {

    private static final float MAX_SCALE = 5f;

    private TouchImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new TouchImageView(this);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        String imageURL = getIntent().getStringExtra("imageURL");
        if (imageURL != null && !imageURL.isEmpty()) {
            Picasso.with(this).load(imageURL).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // If the view got its size before the image arrived, the earlier fitImage call
                    // returned without doing anything, so this call is the one that fits it.
                    imageView.fitImage();
                }

                @Override
                public void onError() {
                    // Nothing to show.
                }
            });
        }
    }

    /**
     * ImageView drawn through a matrix: the image starts fitted and centred, pinch scales it
     * (1x to MAX_SCALE), a finger drags it and a double tap fits it again.
     */
    static class TouchImageView extends ImageView {

        private final Matrix matrix = new Matrix();
        /**
         * minScale is the fit scale set by fitImage. currentScale is the total scale applied since
         * then. Zoom limits are read from these two fields rather than from the matrix.
         */
        private float minScale = 1f;
        private float currentScale = 1f;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        TouchImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    // The new total scale is kept between the fit scale and MAX_SCALE times it.
                    // For example, with minScale 0.5 the cap is 2.5, so currentScale 2.0 with
                    // factor 1.5 gives 3.0, which is clamped to 2.5.
                    float target = Math.max(minScale, Math.min(currentScale * factor, minScale * MAX_SCALE));
                    // The factor is recomputed so the matrix gets only the clamped step. In the
                    // example above, 2.5 / 2.0 gives 1.25.
                    factor = target / currentScale;
                    currentScale = target;
                    // Scaling around the focus point keeps the spot between the fingers still.
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepInside();
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true on down is needed for the detector to report the later scroll
                    // and double-tap events.
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX/Y are the previous position minus the new one, so they are negated
                    // to make the image follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    fitImage();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A size change, such as a rotation, refits the image and drops any zoom or drag.
            fitImage();
        }

        /**
         * Scales the image to fit the view and centres it.
         */
        void fitImage() {
            Drawable d = getDrawable();
            if (d == null || getWidth() == 0 || getHeight() == 0
                    || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return;
            }
            // The smaller ratio makes the whole image fit. For example, a 1080x1920 view and a
            // 2000x1000 image give min(0.54, 1.92) = 0.54, so the image is 1080x540 and is shifted
            // down by (1920-540)/2 = 690.
            float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                    (float) getHeight() / d.getIntrinsicHeight());
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                    (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
            minScale = scale;
            currentScale = scale;
            setImageMatrix(matrix);
        }

        /**
         * Keeps the image edges from leaving the view (a smaller side stays centred).
         */
        private void keepInside() {
            Drawable d = getDrawable();
            if (d == null) {
                return;
            }
            // Mapping the drawable's bounds through the matrix gives the image's rectangle on
            // screen.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                // A side no larger than the view is centred. For example, a 540-wide rect in a
                // 1080 view with left 100 moves by 270 - 100 = 170.
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                // A side larger than the view is only pushed back when a gap shows at one edge, so
                // the image always covers that axis.
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event. Returning true keeps the rest of the gesture coming
            // to this view.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }
}
