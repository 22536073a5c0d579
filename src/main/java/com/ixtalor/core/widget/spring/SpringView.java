/*
 * Wraps one scrolling child and catches vertical drags that start where it cannot scroll further.
 * While the finger moves, the child follows at half the drag; when it lifts, a pull past the
 * threshold shows the header and calls onRefresh, or shows the footer and calls onLoadmore. The
 * header or footer stays until onFinishFreshAndLoad.
 */
package com.ixtalor.core.widget.spring;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one list. Pulling it down past its top refreshes, pulling it up past its end loads more;
 * the header or footer shows until onFinishFreshAndLoad.
 */
public class SpringView extends LinearLayout {
    /**
     * Minimum finger travel before a drag is taken from the child.
     */
    private final int touchSlop;
    /**
     * 48 dp in pixels; for example, at density 3 it is 144 px.
     */
    private final float threshold;
    private OnFreshListener listener;
    /**
     * content is the list itself; header and footer are the optional views shown while work runs.
     */
    private View header, footer, content;
    /**
     * Set on every ACTION_DOWN in onInterceptTouchEvent; onTouchEvent measures the pull from it.
     */
    private float downY;

    /**
     * Only exists so callers can pass it to setType.
     */
    public enum Type {FOLLOW}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Since only half the finger travel counts, the finger must move twice the threshold: 288
        // px at density 3.
        threshold = 48 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before setHeader adds a view at index 0, so it is the layout's first child; a
        // layout with no child leaves it null.
        content = getChildAt(0);
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /**
     * The header and footer follow the list; FOLLOW is the only type.
     */
    public void setType(Type type) {
    }

    /**
     * Added hidden at the top, above the content.
     */
    public void setHeader(View header) {
        this.header = header;
        header.setVisibility(GONE);
        // Replacing the header adds another view; the old one stays in the layout.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Added hidden after the content, at the bottom.
     */
    public void setFooter(View footer) {
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Hides both views; call it when the refresh or load the listener started is done.
     */
    public void onFinishFreshAndLoad() {
        if (header != null) header.setVisibility(GONE);
        if (footer != null) footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every gesture starts here, so downY always belongs to the current touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // Takes the gesture when pulling down with the list at its top or pulling up with it
            // at its end; otherwise the list keeps scrolling.
            return (dy > touchSlop && !content.canScrollVertically(-1)) || (dy < -touchSlop && !content.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Half the distance from the press: a drag of 300 px down gives 150, above a 144 px
        // threshold.
        float pulled = (event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves only the list as drawn; its layout position stays the same.
                content.setTranslationY(pulled);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel also counts as a release, so a cancelled pull past the threshold still
                // fires.
                content.setTranslationY(0);
                // Nothing is shown without a listener; pulled is positive downward, so -pulled is
                // the upward pull.
                if (listener != null && pulled > threshold) {
                    if (header != null) header.setVisibility(VISIBLE);
                    listener.onRefresh();
                } else if (listener != null && -pulled > threshold) {
                    if (footer != null) footer.setVisibility(VISIBLE);
                    listener.onLoadmore();
                }
                break;
        }
        // Returns true for every event, so this view keeps the rest of the gesture.
        return true;
    }
}
