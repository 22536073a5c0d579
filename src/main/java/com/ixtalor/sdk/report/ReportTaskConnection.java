/*
 * Keeps a reference to ReportTaskService once binding completes and forwards state reports to it.
 * A report is dropped when the service is not yet bound or is no longer running.
 */
package com.ixtalor.sdk.report;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtalor.core.util.ServiceHelper;

public class ReportTaskConnection implements ServiceConnection {
    private ReportTaskService taskService;
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only the in-process binder type is accepted; any other IBinder leaves taskService null,
        // so send does nothing.
        if (service instanceof ReportTaskService.ReportTaskBinder) {
            taskService = ((ReportTaskService.ReportTaskBinder)service).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * 发送请求信息
     */
    public void send(int playerState) {
        if (taskService != null && ServiceHelper.isServiceRunning(taskService.getClass())) {
            taskService.send(playerState);
        }
    }
}
