/*
 * Shows the real-name prompt, editor and failure dialogs. Both setters return an
 * IRealNameAuthProvider, so they can be chained before a show call. Outcomes are reported through
 * the OnRealNameAuthResultCallback set here.
 */
package com.ixtalor.sdk.realname;

import android.app.Activity;
import android.content.Context;

/**
 * The real-name prompt, editor and failure dialogs.
 */
public interface IRealNameAuthProvider {

    IRealNameAuthProvider setVisitors(boolean visitors);

    IRealNameAuthProvider setOnlineTimeOut(boolean onlineTimeOut);

    void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback callback);

    void showRealNameAuthAlertDialog(Context context);

    void showRealNameAuthDialog(Activity activity, boolean isFinishCurrentActivity);

    void showRealNameAuthFailureDialog(Context context);
}
