package com.ixtalor.sdk.api;

/**
 * @方法描述 初始化回调
 */
public interface OnInitCallbacks {

    /**
     * SDK初始化成功回调
     */
    void onInitSuccess();

    /**
     * SDK初始化失败回调
     *
     * @param msg 错误消息
     */
    void onInitFailure(String msg);
}
