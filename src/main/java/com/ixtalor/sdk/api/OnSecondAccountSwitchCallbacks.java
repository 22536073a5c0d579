package com.ixtalor.sdk.api;

import com.ixtalor.sdk.data.AuthResult;

/**
 * @Description: 切换小号密钥登录回调
 */
public interface OnSecondAccountSwitchCallbacks {

    /**
     * 切换小号密钥登录回调
     *
     * @param authResult {@link AuthResult}
     */
    void onResult(AuthResult authResult);
}
