package com.ixtalor.sdk.realname;

/**
 * What the real-name provider reports to the SDK.
 */
public interface OnRealNameAuthResultCallback {

    void onRealNameAuthCompleted(int state, String pi, String realName, String idCard);

    void showAntiAddictionAlertDialog();

    void onRealNameAuthCancel(boolean isAlertDialog, boolean isVisitors, boolean isOnlineTimeOut);
}
