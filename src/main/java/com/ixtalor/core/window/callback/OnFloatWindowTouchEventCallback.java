/*
 * Receives a touch event together with the view that reported it.
 */
package com.ixtalor.core.window.callback;

import android.view.MotionEvent;
import android.view.View;

public interface OnFloatWindowTouchEventCallback {

    void onTouchEventChanged(View view, MotionEvent event);
}
