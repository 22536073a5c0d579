/*
 * Floats a view over an activity's content by adding it to the window's decor view. Touches fade
 * it in to full, drag it once past the touch slop, and on release may snap it to a side; three
 * seconds after a release or a show it fades back to the idle alpha. create must run before the
 * other calls can do anything.
 */
package com.ixtalor.core.window;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtalor.core.window.callback.OnFloatWindowCallback;
import com.ixtalor.core.window.callback.OnFloatWindowTouchEventCallback;

/**
 * A ball that floats over the activity's content. It follows a drag; with side pattern 3 it snaps
 * to the nearer left or right edge on release, and it fades to the idle alpha when left alone.
 */
public class FloatWindow implements IFloatWindowProvider {
    /**
     * With any other side pattern the ball stays where it is dropped.
     */
    public static final int SIDE_PATTERN_NEAREST = 3;
    /**
     * Milliseconds before the ball fades after a release or a show.
     */
    private static final long IDLE_DELAY = 3000L;

    private final Builder builder;
    private final int touchSlop;
    private FloatWindowParentLayout parentLayout;
    private OnFloatWindowCallback onCallback;
    private OnFloatWindowTouchEventCallback onTouchEventCallback;
    /**
     * Set by the first move past the touch slop and cleared on the next press.
     */
    private boolean drag;
    /**
     * Raw screen positions, so moving the ball does not change the readings.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Posted on the ball's view, so removing the callbacks there cancels a pending fade.
     */
    private final Runnable fadeToIdle = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the ball has not been created.
            if (parentLayout != null) parentLayout.animate().alpha(builder.idleAlpha).start();
        }
    };

    private FloatWindow(Builder builder) {
        this.builder = builder;
        this.touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
    }

    /**
     * Adds the hidden ball to the activity's window.
     */
    @Override
    public IFloatWindowProvider create() {
        // Builder context must be an Activity, or this cast fails.
        ViewGroup decorView = (ViewGroup) ((Activity) builder.context).getWindow().getDecorView();
        parentLayout = new FloatWindowParentLayout(builder.context).setWindow(this);
        // contentView from the builder must be set before create.
        parentLayout.addView(builder.contentView);
        parentLayout.setVisibility(View.GONE);
        // Starts hidden at the idle alpha, so setVisible(true) shows it already faded.
        parentLayout.setAlpha(builder.idleAlpha);
        parentLayout.setOnTouchCallbacks((view, event) -> onTouch(event));
        // Posted so the snap runs after the new screen size is laid out.
        parentLayout.setOnConfigurationChangedCallback((view, newConfig) -> view.post(this::snapToSide));
        // Each relayout re-snaps, keeping the ball on an edge and inside the screen.
        parentLayout.setOnLayoutChangedCallback(this::snapToSide);
        // Wrap-content size placed at the builder's gravity inside the decor view.
        decorView.addView(parentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.gravity));
        // Only a callback set before create hears this result.
        if (onCallback != null) onCallback.createdResult(parentLayout, true, "");
        return this;
    }

    private void onTouch(MotionEvent event) {
        // The touch callback sees every event before the ball reacts.
        if (onTouchEventCallback != null) onTouchEventCallback.onTouchEventChanged(parentLayout, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts as a tap until the finger moves far enough.
                drag = false;
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                // Cancels the pending fade and any fade already running, so the ball stays at the
                // active alpha while held.
                parentLayout.removeCallbacks(fadeToIdle);
                // Stops a running alpha animation so it cannot override the active alpha.
                parentLayout.animate().cancel();
                parentLayout.setAlpha(builder.activeAlpha);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a 24 px slop, a move of (15, 20) from the press is 25 px away and
                // starts the drag.
                if (!drag && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop) {
                    drag = true;
                }
                if (drag) {
                    // Moves by the change since the last event, so travel before the drag started
                    // is not applied.
                    parentLayout.setX(parentLayout.getX() + event.getRawX() - lastX);
                    parentLayout.setY(parentLayout.getY() + event.getRawY() - lastY);
                }
                // Tracked on every move, including those before the drag starts.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A plain tap leaves the ball where it is.
                if (drag) snapToSide();
                // Restarts the countdown to the idle alpha after each release.
                parentLayout.postDelayed(fadeToIdle, IDLE_DELAY);
                break;
        }
    }

    private void snapToSide() {
        View parent = (View) parentLayout.getParent();
        // No snap once detached or when snapping is off.
        if (parent == null || builder.sidePattern != SIDE_PATTERN_NEAREST) return;
        // Example: in a 1080 px wide parent, a 120 px ball at x 700 has centre 760, past 540, so
        // it goes to x 960.
        float center = parentLayout.getX() + parentLayout.getWidth() / 2f;
        parentLayout.setX(center < parent.getWidth() / 2f ? 0 : parent.getWidth() - parentLayout.getWidth());
        // Clamps vertically into the parent; a ball taller than its parent goes to 0.
        parentLayout.setY(Math.max(0, Math.min(parentLayout.getY(), parent.getHeight() - parentLayout.getHeight())));
    }

    /**
     * True from the move that passes the touch slop until the next press.
     */
    public boolean isDrag() {
        return drag;
    }

    @Override
    public void remove() {
        remove(null);
    }

    @Override
    public void remove(Runnable removeAnimatorListener) {
        // Cancels the pending fade before detaching so it does not run on a removed view.
        if (parentLayout != null && parentLayout.getParent() != null) {
            parentLayout.removeCallbacks(fadeToIdle);
            ((ViewGroup) parentLayout.getParent()).removeView(parentLayout);
        }
        // Runs at once and even when nothing was removed; no animation plays.
        if (removeAnimatorListener != null) removeAnimatorListener.run();
    }

    @Override
    public void setOnCallback(OnFloatWindowCallback callback) {
        this.onCallback = callback;
    }

    @Override
    public void setOnTouchEventCallback(OnFloatWindowTouchEventCallback callback) {
        this.onTouchEventCallback = callback;
    }

    @Override
    public boolean isShowing() {
        // True only when attached and visible.
        return parentLayout != null && parentLayout.getParent() != null && parentLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisible(boolean visible) {
        if (parentLayout == null) return;
        parentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Raises the ball above views added to the decor view after it.
            parentLayout.bringToFront();
            parentLayout.removeCallbacks(fadeToIdle);
            // Restarts the countdown to the idle alpha each time the ball is shown.
            parentLayout.postDelayed(fadeToIdle, IDLE_DELAY);
        }
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        /**
         * Defaults to 0, which leaves snapping off.
         */
        private int sidePattern;
        private int gravity;
        /**
         * Both alphas default to 1, so the ball does not visibly fade until setAlpha is called.
         */
        private float activeAlpha = 1f;
        private float idleAlpha = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setSidePattern(int sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAlpha(float activeAlpha, float idleAlpha) {
            this.activeAlpha = activeAlpha;
            this.idleAlpha = idleAlpha;
            return this;
        }

        public FloatWindow build() {
            return new FloatWindow(this);
        }
    }
}
