// Stand-in for SwipeMenuListView (UI library not served by the registry, not rebuilt): a ListView whose rows reveal a menu of buttons when swiped, reporting clicks on them.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Unlike the library, where the row's content slides with the finger and the menu opens and closes
 * with an animation, this stub only switches the menu's visibility once a horizontal swipe ends,
 * and the content narrows to make room because content and menu share one horizontal row.
 */
public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private boolean closingTouch;
    private boolean gestureStarted;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /** DIRECTION_LEFT: a swipe towards the left opens the menu, which sits at the row's right end. */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                if (closingTouch) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isHorizontalSwipe(ev)) {
                    finishSwipe(ev);
                    return true;
                }
                endGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && !gestureStarted) {
            startGesture(ev);
        }
        if (closingTouch) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                endGesture();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !swiping && isHorizontalSwipe(ev)) {
            swiping = true;
            cancelListTouch(ev);
        }
        if (action == MotionEvent.ACTION_UP && (swiping || isHorizontalSwipe(ev))) {
            finishSwipe(ev);
            cancelListTouch(ev);
            return true;
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_CANCEL) {
                endGesture();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endGesture();
        }
        return super.onTouchEvent(ev);
    }

    /** Records where a gesture starts; a touch outside the open menu only closes it. */
    private void startGesture(MotionEvent ev) {
        gestureStarted = true;
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
        closingTouch = false;
        if (openPosition != INVALID_POSITION && !isOnOpenMenu((int) downX, (int) downY)) {
            closeMenu();
            closingTouch = true;
        }
    }

    /** A swipe towards the menu side opens the row's menu; back the other way closes it. */
    private void finishSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        boolean towardsMenu = direction == DIRECTION_LEFT ? dx < 0 : dx > 0;
        if (towardsMenu) {
            openMenu(downPosition);
        } else if (downPosition == openPosition) {
            closeMenu();
        }
        endGesture();
    }

    private void endGesture() {
        gestureStarted = false;
        swiping = false;
        closingTouch = false;
        downPosition = INVALID_POSITION;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        if (downPosition == INVALID_POSITION || menuCreator == null) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > dy;
    }

    /** Stops the ListView's own press/click/scroll handling of the current gesture. */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private boolean isOnOpenMenu(int x, int y) {
        View row = getChildAt(openPosition - getFirstVisiblePosition());
        if (!(row instanceof MenuRow)) {
            return false;
        }
        View menu = ((MenuRow) row).menuView;
        if (menu.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        menu.getHitRect(rect);
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y);
    }

    private void openMenu(int position) {
        if (position == INVALID_POSITION || menuCreator == null) {
            return;
        }
        openPosition = position;
        refreshRows();
    }

    private void closeMenu() {
        openPosition = INVALID_POSITION;
        refreshRows();
    }

    private void refreshRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                MenuRow row = (MenuRow) child;
                row.menuView.setVisibility(row.position == openPosition ? VISIBLE : GONE);
            }
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A list row: the adapter's own view with the swipe menu beside it. */
    private final class MenuRow extends LinearLayout {
        final LinearLayout menuView;
        final View contentView;
        int position;

        MenuRow(View contentView) {
            super(SwipeMenuListView.this.getContext());
            this.contentView = contentView;
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(HORIZONTAL);
            LayoutParams contentParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            LayoutParams menuParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (direction == DIRECTION_LEFT) {
                addView(contentView, contentParams);
                addView(menuView, menuParams);
            } else {
                addView(menuView, menuParams);
                addView(contentView, contentParams);
            }
        }

        void bind(final int position) {
            this.position = position;
            menuView.removeAllViews();
            // The creator runs on every bind here, while the library calls it only when it builds
            // a new row and reuses that menu for recycled rows.
            final SwipeMenu menu = new SwipeMenu(getContext());
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.items().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items().get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackground(item.background());
                button.setImageDrawable(item.icon());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen && openPosition == position) {
                            closeMenu();
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        item.width() > 0 ? item.width() : ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                menuView.addView(button, params);
            }
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
        }
    }

    /** Wraps each row of the project's adapter in a MenuRow; positions and ids are unchanged. */
    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View content = adapter.getView(position, row.contentView, parent);
                if (content != row.contentView) {
                    row = new MenuRow(content);
                }
            } else {
                row = new MenuRow(adapter.getView(position, null, parent));
            }
            row.bind(position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
