package com.ixtalor.sdk.api;

/**
 * @Description: 离开游戏回调
 */
public interface OnExitGameCallbacks {

    /**
     * 离开游戏回调
     */
    void onCallback();
}
