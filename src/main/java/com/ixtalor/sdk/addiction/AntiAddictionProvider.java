/*
 * Drives anti-addiction handling. It binds a task service through one cached connection and turns
 * that connection's worker callbacks into state reports and alert dialogs. Dialog buttons either
 * log out through XTApiManager and finish the dialog, or hand the dialog to the result callback to
 * show a real-name dialog. The flags visitors, onlineTimeOut and timeOutType are set through the
 * setters and by button listeners, and are read when dialogs are built and clicked. startTask
 * binds before starting work. finishTask unbinds and drops the connection, so the next start binds
 * again.
 */
package com.ixtalor.sdk.addiction;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.core.util.ServiceHelper;
import com.ixtalor.sdk.XTApiManager;

import java.util.concurrent.atomic.AtomicReference;

public class AntiAddictionProvider implements IAntiAddictionProvider {

    /**
     * Non-null only while a connection is bound. taskConnection can exist even when nothing is
     * bound.
     */
    private final AtomicReference<AntiAddictionTaskConnection> boundConnection;
    private boolean onlineTimeOut;
    private boolean timeOutType;
    private boolean visitors;
    private AntiAddictionTaskConnection taskConnection;
    private final OnAntiAddictionWorkerCallback workerCallback;
    protected OnAntiAddictionResultCallback onAntiAddictionCallback;

    public AntiAddictionProvider(final Context context) {
        boundConnection = new AtomicReference<>(null);
        // Handed to each connection that startTask binds.
        workerCallback = new OnAntiAddictionWorkerCallback() {
            @Override
            public void onlineTimeState(final int state) {
                // When no result callback is set, the state is dropped.
                if (onAntiAddictionCallback != null) {
                    onAntiAddictionCallback.onlineTimeState(state);
                }
            }

            @Override
            public void onAntiAddiction(boolean realNameType) {
                LogHelper.e("弹出防沉迷警告弹框");
                // The worker's realNameType becomes identityState. The context is the one captured
                // by the constructor.
                showAntiAddictionAlertDialog(context, realNameType, false);
            }
        };
    }

    @Override
    public IAntiAddictionProvider setVisitors(boolean visitors) {
        this.visitors = visitors;
        return this;
    }

    @Override
    public IAntiAddictionProvider setOnlineTimeOut(boolean onlineTimeOut) {
        this.onlineTimeOut = onlineTimeOut;
        return this;
    }

    @Override
    public IAntiAddictionProvider setTimeOutType(boolean type) {
        this.timeOutType = type;
        return this;
    }

    @Override
    public void setOnAntiAddictionCallback(OnAntiAddictionResultCallback onAntiAddictionCallback) {
        this.onAntiAddictionCallback = onAntiAddictionCallback;
    }

    @Override
    public void startTask(boolean isRealName) {
        // Starts the anti-addiction timer by default.
        startTask(isRealName, true);
    }

    @Override
    public void startTask(boolean isRealName, boolean startAntiAddictionTimer) {
        // The first start of a session binds the service, and so does the next one after
        // finishTask. getAntiAddictionService caches the connection bound here, which onDestroy
        // uses too.
        if (boundConnection.get() == null) {
            final AntiAddictionTaskConnection connection = getAntiAddictionService();
            boundConnection.set(connection);
            ServiceHelper.bindService(AntiAddictionTaskService.class,
                    connection, Context.BIND_AUTO_CREATE);
        }
        // Runs on every call, whether or not this call did the binding.
        getAntiAddictionService().startTask(isRealName, startAntiAddictionTimer);
    }

    private AntiAddictionTaskConnection getAntiAddictionService() {
        if (taskConnection == null) {
            taskConnection = new AntiAddictionTaskConnection();
            taskConnection.setTaskServiceCallback(workerCallback);
        }
        return taskConnection;
    }

    @Override
    public void finishTask(Context context) {
        // Unbinds what was bound and drops its connection, so the next startTask binds a fresh
        // one. context is checked for null but not otherwise used.
        if (boundConnection.get() != null && context != null) {
            // getAndSet(null) unbinds and clears in one step, so a repeated finishTask finds null
            // and does nothing.
            ServiceHelper.unbindService(boundConnection.getAndSet(null));
            taskConnection = null;
        }
    }

    @Override
    public void showAntiAddictionAlertDialog(final Context context,
                                             final boolean identityState,
                                             boolean isPop) {

        LogHelper.d("防沉迷警告弹框，玩家在线时长触发防沉迷限制");
        // identityState true gives the description text as HTML with only a close button. false
        // gives the online time-out text as plain text, with both the real-name and confirm
        // buttons.
        String antiAddiction = ResHelper.getString(context, (identityState ?
                "xt_string_anti_addiction_description" : "xt_string_online_time_out"));
        new AntiAddictionAlertDialog.Builder()
                .setTitle(identityState ? "防沉迷保护提示" : "操作提示")
                .setContent(antiAddiction, identityState)
                .setCancelButtonEnable(!identityState)
                .setCancelButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        // Reachable only when identityState was false, since the cancel button is
                        // hidden otherwise. The flags are reset before the result callback is
                        // asked for a real-name dialog with (true, false, false).
                        activity.finish();
                        setVisitors(true);
                        setOnlineTimeOut(false);
                        setTimeOutType(false);
                        if (onAntiAddictionCallback != null) {
                            onAntiAddictionCallback.showRealNameAlertDialog(
                                    activity, true, false, false);
                        }
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton(identityState ? "关闭" : "我知道了", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        // Logs out before finishing the dialog.
                        XTApiManager.with().logout();
                        activity.finish();
                    }
                }).show();
    }

    @Override
    public void showNonRealNamePlayerTimeOutOnlineDialog(final Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        String content = ResHelper.getString(context,
                (timeOutType ? "xt_string_online_time_out" : "xt_string_anti_addiction_text"));
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷保护提示")
                .setContent(content)
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton((timeOutType ? "实名认证" : "关闭"), new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        // Logs out and finishes the dialog when timeOutType is false or no
                        // callback is set. Otherwise the dialog stays open, timeOutType stays
                        // true, and the callback gets the current visitors and onlineTimeOut
                        // values.
                        if (!timeOutType || onAntiAddictionCallback == null) {
                            XTApiManager.with().logout();
                            activity.finish();
                        } else {
                            setTimeOutType(true);
                            onAntiAddictionCallback.showRealNameAlertDialog(activity,
                                    visitors, onlineTimeOut, true);
                        }
                    }
                }).show();
    }

    @Override
    public void showRealNamePlayerOnlineTimeOutDialog(final Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        // The content is HTML and the tips line is shown. The only button logs out.
        String content = ResHelper.getString(context, "xt_string_anti_addiction_description");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("防沉迷保护提示")
                .setContent(content, true)
                .setShowTips(true)
                .setCancelButtonEnable(false)
                .setConfirmButtonEnable(true)
                .setConfirmButton("关闭", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，点击关闭按钮");
                        XTApiManager.with().logout();
                        activity.finish();
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        // getAntiAddictionService creates a connection on demand, so the unbind is attempted even
        // when nothing was bound.
        if (getAntiAddictionService() != null) {
            ServiceHelper.unbindService(getAntiAddictionService());
        }
    }
}
