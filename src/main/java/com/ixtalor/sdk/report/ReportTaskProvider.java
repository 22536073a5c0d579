/*
 * Binds ReportTaskService as soon as it is constructed and relays report requests through a
 * ReportTaskConnection. The binding is tied to activity lifecycle: when an observed activity is
 * destroyed, finish unbinds, but only while the service is still running.
 */
package com.ixtalor.sdk.report;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.core.util.ServiceHelper;

public class ReportTaskProvider extends ActivityLifecycleCompat implements IReportTaskProvider {

    private final ReportTaskConnection taskConnection;

    public ReportTaskProvider(Context context) {
        super(context);
        taskConnection = new ReportTaskConnection();
        // BIND_AUTO_CREATE creates the service if it is not running. Until onServiceConnected
        // fires, calls to send are dropped by the connection.
        ServiceHelper.bindService(ReportTaskService.class, taskConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void finish() {
        if (ServiceHelper.isServiceRunning(ReportTaskService.class)) {
            ServiceHelper.unbindService(taskConnection);
        }
    }

    @Override
    public void send(int playerState) {
        taskConnection.send(playerState);
    }

    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        finish();
    }
}
