/*
 * Contract for a floating window: create returns the provider for chaining, remove optionally
 * takes a Runnable, and callbacks, a showing query and a visibility switch are provided.
 */
package com.ixtalor.core.window;

import com.ixtalor.core.window.callback.OnFloatWindowCallback;
import com.ixtalor.core.window.callback.OnFloatWindowTouchEventCallback;

public interface IFloatWindowProvider {

    IFloatWindowProvider create();

    void remove();

    void remove(Runnable removeAnimatorListener);

    void setOnCallback(OnFloatWindowCallback callback);

    void setOnTouchEventCallback(OnFloatWindowTouchEventCallback callback);

    boolean isShowing();

    void setVisible(boolean visible);

}
