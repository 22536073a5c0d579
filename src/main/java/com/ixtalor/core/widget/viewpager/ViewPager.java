/*
 * Shows one page at a time as a stack of full-size containers, one per adapter page, with only the
 * current one visible. populate asks the adapter to add fragments near the current page and drop
 * those further away. A horizontal swipe on release moves one page, and page listeners hear only
 * real changes.
 */
package com.ixtalor.core.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page at a time; a horizontal swipe goes to the next or previous page. Pages within the
 * offscreen limit of the current one are kept, the others are dropped.
 */
public class ViewPager extends FrameLayout {
    private final int touchSlop;
    private final List<SimpleOnPageChangeListener> listeners = new ArrayList<>();
    /**
     * One container per page, in page order; built once in setAdapter.
     */
    private final List<FrameLayout> containers = new ArrayList<>();
    private FragmentPageAdapter adapter;
    /**
     * How many pages on each side of the current one keep their fragment.
     */
    private int offscreenPageLimit = 1;
    private int currentItem;
    private float downX, downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Page count is read only here, so changes to the adapter's pages later do not add or remove
     * containers.
     */
    public void setAdapter(FragmentPageAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        containers.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout container = new FrameLayout(getContext());
            // Each container needs its own id for the fragment transaction to find it.
            container.setId(generateViewId());
            // Hidden at first; populate shows only the current page.
            container.setVisibility(GONE);
            containers.add(container);
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Resets to the first page without telling listeners.
        currentItem = 0;
        populate();
    }

    public void setOffscreenPageLimit(int limit) {
        // Values under 1 become 1; before an adapter is set, populate does nothing.
        this.offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Pages change at once; there is no scroll animation.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Out-of-range requests are ignored, so swiping past the first or last page does nothing;
        // smoothScroll is ignored.
        if (adapter == null || item < 0 || item >= adapter.getCount()) return;
        // Choosing the current page again still refreshes the pages but tells no listener.
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        if (changed) {
            // Goes over a copy, so a listener may add listeners while it is called.
            for (SimpleOnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(SimpleOnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Example: five pages, current 2 and limit 1 keep pages 1 to 3 and drop pages 0 and 4.
     */
    private void populate() {
        if (adapter == null) return;
        for (int i = 0; i < containers.size(); i++) {
            // Pages within the limit on either side keep or get their fragment.
            if (Math.abs(i - currentItem) <= offscreenPageLimit) {
                adapter.instantiate(i, containers.get(i).getId());
            } else {
                adapter.destroy(i);
            }
            // Visibility is set apart from the fragment, so kept neighbours stay hidden.
            containers.get(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        // Takes the gesture on a move only once it is clearly horizontal, leaving vertical scrolls
        // to the page.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Horizontal travel must pass the touch slop and also beat the vertical travel.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isHorizontalSwipe(event)) {
            // A finger ending left of where it started goes to the next page, to the right goes
            // back.
            setCurrentItem(currentItem + (event.getX() < downX ? 1 : -1), true);
        }
        // Consumes every event so the release reaches this view.
        return true;
    }

    /**
     * Extend it and override only onPageSelected.
     */
    public static class SimpleOnPageChangeListener {
        public void onPageSelected(int position) {
        }
    }
}
