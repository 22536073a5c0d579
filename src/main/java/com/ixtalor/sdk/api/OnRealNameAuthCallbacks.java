package com.ixtalor.sdk.api;

import com.ixtalor.sdk.data.AuthResult;

/**
 * @Description: 实名状态回调
 */
public interface OnRealNameAuthCallbacks {

    /**
     * 实名身份证回调
     *
     * @param authResult {@link AuthResult }
     */
    void onCallback(AuthResult authResult);
}
