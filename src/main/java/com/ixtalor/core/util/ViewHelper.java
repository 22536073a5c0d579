/*
 * Wraps a click listener so that taps coming too fast after the last accepted one are ignored.
 */
package com.ixtalor.core.util;

import android.os.SystemClock;
import android.view.View;

public class ViewHelper {
    private static final long SINGLE_CLICK_INTERVAL = 500L;

    /**
     * A second click within half a second of the last one is dropped.
     */
    public static void setSingleClick(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Belongs to this one wrapper, so each view has its own timer; -1 lets the first click
            // through.
            private long lastClickTime = -1;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // A dropped click does not reset the time: clicks at 1000, 1300 and 1600 ms run
                // the first and the third.
                if (lastClickTime >= 0 && now - lastClickTime < SINGLE_CLICK_INTERVAL) return;
                lastClickTime = now;
                listener.onClick(v);
            }
        });
    }
}
