/*
 * Declares the five notifications that XTApiEventReceiver delivers to its registered listener;
 * logout broadcasts go elsewhere and have no method here.
 */
package com.ixtalor.sdk.receiver;

import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.model.SdkConfiguration;

public interface XTApiEventCallbacks {
    void onCheckRealNameAuth(SdkConfiguration configuration, AuthResult result);
    void onRealNameAuthResult(AuthResult result);
    void onFinishAntiAddictionTask();
    void onGameRechargeResult(int state);
    void onExitGame();
}
