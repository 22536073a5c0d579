package com.ixtalor.sdk.api;

/**
 * @Description: 防沉迷回调
 */
public interface OnAntiAddictionCallbacks {

    /**
     * 防沉迷回调
     *
     * @param code 状态码
     */
    void onCallback(int code);
}
