/*
 * Wraps CountDownTimer and passes the callback the time left rounded to the nearest whole second,
 * then onFinish; with no callback set, events are ignored.
 */
package com.ixtalor.core.util;

import android.os.CountDownTimer;

/**
 * Counts down, telling each tick the whole seconds left.
 */
public class CustomCountDownTimer {
    private final CountDownTimer timer;
    private Callback callback;

    public interface Callback {
        void onTick(long secondsUntilFinished);

        void onFinish();
    }

    public CustomCountDownTimer(long millisInFuture, long interval) {
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 500 before dividing rounds to the nearest second: 4600 ms gives 5, and
                // 4400 ms gives 4.
                if (callback != null) callback.onTick((millisUntilFinished + 500) / 1000);
            }

            @Override
            public void onFinish() {
                if (callback != null) callback.onFinish();
            }
        };
    }

    /**
     * The callback is read on every tick, so it may be set or swapped after start.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
