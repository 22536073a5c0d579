package com.ixtalor.sdk.api;

/**
 * @Description: 查询充值结果回调
 */
public interface OnRechargeResultCallbacks {

    /**
     * 查询充值结果回调
     *
     * @param code 充值结果回调码
     */
    void onResult(int code);
}
