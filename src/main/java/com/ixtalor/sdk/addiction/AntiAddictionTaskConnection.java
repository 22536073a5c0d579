package com.ixtalor.sdk.addiction;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 防沉迷轮询任务的绑定
 */
public class AntiAddictionTaskConnection implements ServiceConnection {
    private OnAntiAddictionWorkerCallback taskServiceCallback;
    private AntiAddictionTaskService taskService;
    private Boolean pendingIdentity;
    private boolean pendingDelay;

    public void setTaskServiceCallback(OnAntiAddictionWorkerCallback callback) {
        this.taskServiceCallback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any other binder type is ignored and taskService stays null, so every later startTask
        // call only waits.
        if (service instanceof AntiAddictionTaskService.AntiAddictionBinder) {
            this.taskService = ((AntiAddictionTaskService.AntiAddictionBinder) service).getService();
            // The callback reaches the service only if it was set before the connection; setting
            // it afterwards does not forward it.
            if (taskServiceCallback != null) {
                taskService.setOnAntiAddictionCallback(taskServiceCallback);
            }
            // A start asked for before the connection runs now.
            if (pendingIdentity != null) {
                taskService.startTask(pendingIdentity, pendingDelay);
                pendingIdentity = null;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * 启动任务
     *
     * @param identity 玩家实名状态
     * @param isDelay  是否延迟执行任务
     */
    public void startTask(boolean identity, boolean isDelay) {//启动任务
        // Before the service connects, the call waits and runs once it connects. true schedules
        // the first poll 4 to 5 minutes out.
        if (taskService != null) {
            taskService.startTask(identity, isDelay);
        } else {
            pendingIdentity = identity;
            pendingDelay = isDelay;
        }
    }
}
