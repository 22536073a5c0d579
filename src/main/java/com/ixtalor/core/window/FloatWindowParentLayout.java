/*
 * Root FrameLayout for a floating window that passes touches, the first layout and configuration
 * changes to callbacks set from outside. Each touch goes to the touch callback first. The attached
 * window's isDrag result then decides whether the event is intercepted or consumed; with no window
 * attached, FrameLayout's default handling applies. The layout callback runs once, after the first
 * layout pass that finds it set.
 */
package com.ixtalor.core.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatWindowParentLayout extends FrameLayout {

    private OnConfigurationChangedCallback onConfigurationChangedCallback;
    /**
     * Records that the layout callback has run. It is set only when a callback actually ran, so a
     * callback installed after earlier layouts still fires on the next pass.
     */
    private boolean isCreated;
    private Runnable onLayoutChangedCallback;
    private FloatWindow window;
    private OnTouchEventCallback onTouchEventCallback;

    public FloatWindowParentLayout(Context context) {
        this(context, null);
    }

    public FloatWindowParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatWindowParentLayout(Context context,
                                   AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FloatWindowParentLayout setWindow(FloatWindow window) {
        this.window = window;
        invalidate();
        return this;
    }

    public void setOnLayoutChangedCallback(Runnable callback) {
        this.onLayoutChangedCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isCreated && onLayoutChangedCallback != null) {
            onLayoutChangedCallback.run();
            isCreated = true;
        }
    }

    public void setOnTouchCallbacks(OnTouchEventCallback callbacks) {
        this.onTouchEventCallback = callbacks;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The event is reported before children see it. If isDrag returns true, the rest of the
        // gesture is taken from the children, so a drag does not also click them.
        if (ev != null && onTouchEventCallback != null) {
            onTouchEventCallback.onTouch(this, ev);
        }
        if (window != null) {
            return window.isDrag();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture can reach the callback both here and in onInterceptTouchEvent.
        if (event != null && onTouchEventCallback != null) {
            onTouchEventCallback.onTouch(this, event);
        }
        // Returning false on the down event means this view gets no further events from that
        // gesture.
        if (window != null) {
            return window.isDrag();
        }
        return super.onTouchEvent(event);
    }

    public void setOnConfigurationChangedCallback(OnConfigurationChangedCallback onConfigurationChangedCallback) {
        this.onConfigurationChangedCallback = onConfigurationChangedCallback;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (onConfigurationChangedCallback != null) {
            onConfigurationChangedCallback.onChanged(this, newConfig);
        }
    }

    public interface OnConfigurationChangedCallback {

        void onChanged(View view, Configuration newConfig);

    }

    public interface OnTouchEventCallback {

        void onTouch(View view, MotionEvent event);
    }

}
