// Stand-in for the kankan wheel widget's WheelView: a vertical wheel showing the adapter's rows
// around the current item, which sits in the middle row; dragging or flinging turns it.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

/**
 * Unlike the library's WheelView, which extends View and draws its rows itself, this one is a
 * ViewGroup with the rows as children, and it has no cyclic mode and no scrolling or clicking
 * listeners.
 */
public class WheelView extends ViewGroup {

    private AbstractWheelAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    /** How far the rows are moved down from their resting place, in pixels. */
    private int scrollingOffset;
    private int itemHeight;
    /** Adapter index shown by each child, in child order. */
    private final List<Integer> rowIndexes = new ArrayList<>();
    /** Former rows handed back to the adapter for reuse. */
    private final List<View> cache = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private boolean flinging;
    private int lastScrollY;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }
    };

    /** One animation frame: a fling turns the wheel, settling only moves the rows back to rest. */
    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                if (flinging) {
                    settle();
                }
                return;
            }
            int y = scroller.getCurrY();
            if (flinging) {
                scrollBy(y - lastScrollY);
                lastScrollY = y;
            } else {
                scrollingOffset = y;
                invalidateWheel(false);
            }
            postOnAnimation(this);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(animation);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item and tells the changing listeners; an index outside the
     * adapter's items, or the current one, changes nothing. Animated, the rows slide in from
     * at most one row away.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // The library's animated move scrolls through every row between the two items; here the
        // starting offset is capped at one row, so a jump of three rows slides only one.
        scrollingOffset = animated ? Math.max(-itemHeight, Math.min(itemHeight, (index - old) * itemHeight)) : 0;
        notifyChangingListeners(old, index);
        if (scrollingOffset != 0) {
            settle();
        }
        invalidateWheel(false);
    }

    /** Rebuilds the rows from the adapter; clearCaches drops the row views kept for reuse. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            cache.clear();
            removeAllViews();
            rowIndexes.clear();
        }
        requestLayout();
        invalidate();
    }

    protected int getItemHeight() {
        return itemHeight;
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /** Moves the rows down by dy pixels; the row nearest the middle becomes the current item. */
    private void scrollBy(int dy) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += dy;
        int target = currentItem - Math.round((float) scrollingOffset / itemHeight);
        target = Math.max(0, Math.min(count - 1, target));
        scrollingOffset -= (currentItem - target) * itemHeight;
        scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            notifyChangingListeners(old, target);
        }
        invalidateWheel(false);
    }

    /** Slides the rows back so the current item rests in the middle row. */
    private void settle() {
        flinging = false;
        removeCallbacks(animation);
        if (scrollingOffset != 0) {
            scroller.startScroll(0, scrollingOffset, 0, -scrollingOffset, 300);
            postOnAnimation(animation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            removeCallbacks(animation);
            flinging = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    /** Takes the rows of the current item and the visible items around it (plus one each side). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            cache.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        rowIndexes.clear();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0;
        itemHeight = 0;
        int half = visibleItems / 2 + 1;
        for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < count; i++) {
            View row = viewAdapter.getItem(i, cache.isEmpty() ? null : cache.remove(cache.size() - 1), this);
            if (row == null) {
                continue;
            }
            addViewInLayout(row, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true);
            rowIndexes.add(i);
            row.measure(childWidthSpec, unspecified);
            width = Math.max(width, row.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, row.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
        int rowWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int rowHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(rowWidthSpec, rowHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int middleTop = (b - t - itemHeight) / 2 + scrollingOffset;
        for (int i = 0; i < getChildCount(); i++) {
            int top = middleTop + (rowIndexes.get(i) - currentItem) * itemHeight;
            getChildAt(i).layout(0, top, r - l, top + itemHeight);
        }
    }
}
