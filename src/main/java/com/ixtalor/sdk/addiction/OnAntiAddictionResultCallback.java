package com.ixtalor.sdk.addiction;

import android.app.Activity;

/**
 * What the anti-addiction provider reports to the SDK.
 */
public interface OnAntiAddictionResultCallback {

    void onlineTimeState(int state);

    void showRealNameAlertDialog(Activity activity, boolean isVisitors, boolean isOnlineTimeOut, boolean isAlertDialog);
}
