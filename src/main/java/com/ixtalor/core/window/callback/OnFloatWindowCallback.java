/*
 * Reports the outcome of creating a window, with its root view and a message.
 */
package com.ixtalor.core.window.callback;

import android.view.View;

public interface OnFloatWindowCallback {

    void createdResult(View rootView, boolean isSuccess, String message);
}
