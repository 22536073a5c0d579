package com.ixtalor.sdk.api;

/**
 * @方法描述 授权请求回调
 */
public interface OnAuthorizeCallbacks {

    /**
     * 授权通过回调
     */
    void onGranted();

    /**
     * 授权拒绝回调
     */
    void onDenied();
}
