/*
 * Handler bound to the main looper. startTask queues an empty message with a what code after a
 * delay, and removeTask drops the pending ones with that code. handleMessage passes each due
 * message to the callbacks; with none set, the message is dropped.
 */
package com.ixtalor.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs delayed tasks on the main thread, each known by its what code.
 */
public class ActionTaskHandler extends Handler {

    private OnTaskCallbacks callbacks;

    public ActionTaskHandler() {
        super(Looper.getMainLooper());
    }

    public void setCallbacks(OnTaskCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Starting the same what code twice queues two messages; removeTask clears both.
     */
    public void startTask(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeTask(int what) {
        removeMessages(what);
    }

    @Override
    public void handleMessage(Message msg) {
        if (callbacks != null) {
            callbacks.onTask(msg);
        }
    }

    public interface OnTaskCallbacks {
        void onTask(Message message);
    }
}
