// Stand-in for AndroidSimpleTooltip's SimpleTooltip (UI library not served by the registry, not rebuilt): a PopupWindow holding a TextView, shown next to its anchor view and dismissed by a touch.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Context context;
    private final View anchorView;
    private final CharSequence text;
    private final int gravity;
    private final boolean animated;
    private final OnDismissListener onDismissListener;
    private PopupWindow popupWindow;
    private boolean dismissed;

    private SimpleTooltip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        text = builder.text;
        gravity = builder.gravity;
        animated = builder.animated;
        onDismissListener = builder.onDismissListener;
    }

    /**
     * Shows the tooltip once the anchor view is attached to a window. Calling it again while it is
     * showing changes nothing; after a dismissal it throws.
     */
    public void show() {
        if (dismissed) {
            throw new IllegalArgumentException("Tooltip has been dismissed.");
        }
        if (popupWindow == null) {
            popupWindow = createPopup();
        }
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (dismissed || popupWindow.isShowing()
                        || anchorView.getWindowToken() == null || !anchorView.isShown()) {
                    return;
                }
                View content = popupWindow.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int w = content.getMeasuredWidth();
                int h = content.getMeasuredHeight();
                int x = (anchorView.getWidth() - w) / 2;
                int y = 0;
                switch (gravity) {
                    case Gravity.TOP:
                        y = -anchorView.getHeight() - h;
                        break;
                    case Gravity.START:
                    case Gravity.LEFT:
                        x = -w;
                        y = -(anchorView.getHeight() + h) / 2;
                        break;
                    case Gravity.END:
                    case Gravity.RIGHT:
                        x = anchorView.getWidth();
                        y = -(anchorView.getHeight() + h) / 2;
                        break;
                    case Gravity.CENTER:
                        y = -(anchorView.getHeight() + h) / 2;
                        break;
                    default:
                        break;
                }
                popupWindow.showAsDropDown(anchorView, x, y);
            }
        });
    }

    /**
     * No arrow is drawn and the colours are fixed here, while the real tooltip points an arrow at
     * its anchor by default.
     */
    private PopupWindow createPopup() {
        TextView content = new TextView(context);
        int padding = dp(8);
        content.setPadding(padding, padding, padding, padding);
        content.setText(text);
        content.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        background.setCornerRadius(dp(4));
        content.setBackground(background);

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(animated ? android.R.style.Animation_Dialog : 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissed = true;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(SimpleTooltip.this);
                }
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        return popup;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private boolean transparentOverlay = true;
        private OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** The stand-in draws no overlay over the screen, so it is always transparent. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public SimpleTooltip build() throws IllegalArgumentException {
            if (context == null) {
                throw new IllegalArgumentException("Context not specified.");
            }
            if (anchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
            return new SimpleTooltip(this);
        }
    }
}
