package com.ixtalor.sdk.api;

import com.ixtalor.sdk.data.AuthResult;

/**
 * @方法描述 SDK授权回调
 */
public interface OnAuthCallbacks {

    /**
     * SDK授权成功回调
     */
    void onAuthSuccess(AuthResult authResult);

    /**
     * SDK授权失败回调
     *
     * @param msg 错误消息
     */
    void onAuthFailure(String msg);

    /**
     * 未同意用户协议回调
     */
    void onDeclinePrivacyAgreement();
}
