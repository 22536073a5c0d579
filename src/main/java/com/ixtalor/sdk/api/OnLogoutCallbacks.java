package com.ixtalor.sdk.api;

/**
 * @Description: 游戏注销回调
 */
public interface OnLogoutCallbacks {

    /**
     * 游戏注销回调
     *
     * @param code 状态码
     */
    void onCallback(int code);
}
