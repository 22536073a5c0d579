/*
 * Lists what an anti-addiction provider offers: flag setters, start and finish calls, several
 * warning dialogs, a result callback and destruction.
 */
package com.ixtalor.sdk.addiction;

import android.content.Context;

/**
 * The anti-addiction timer and its warning dialogs.
 */
public interface IAntiAddictionProvider {

    /**
     * The three setters return the provider so calls can be chained before startTask.
     */
    IAntiAddictionProvider setVisitors(boolean visitors);

    IAntiAddictionProvider setOnlineTimeOut(boolean onlineTimeOut);

    IAntiAddictionProvider setTimeOutType(boolean type);

    void setOnAntiAddictionCallback(OnAntiAddictionResultCallback callback);

    void startTask(boolean isRealName);

    void startTask(boolean isRealName, boolean startAntiAddictionTimer);

    void finishTask(Context context);

    void showAntiAddictionAlertDialog(Context context, boolean identityState, boolean isPop);

    void showNonRealNamePlayerTimeOutOnlineDialog(Context context);

    void showRealNamePlayerOnlineTimeOutDialog(Context context);

    void onDestroy();
}
