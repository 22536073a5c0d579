/*
 * Binds, unbinds and finds services through the application context, so no activity has to stay
 * alive for a binding to last.
 */
package com.ixtalor.core.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixtalor.core.provider.ApplicationWrapper;

public class ServiceHelper {

    /**
     * Returns what Context.bindService returns; false means the service could not be bound.
     */
    public static boolean bindService(Class<? extends Service> service, ServiceConnection connection, int flags) {
        Context context = ApplicationWrapper.context();
        return context.bindService(new Intent(context, service), connection, flags);
    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException; it is caught and
     * logged, so repeated calls are harmless.
     */
    public static void unbindService(ServiceConnection connection) {
        try {
            ApplicationWrapper.context().unbindService(connection);
        } catch (IllegalArgumentException e) {
            LogHelper.e("解绑服务异常：" + e.getMessage());
        }
    }

    public static boolean isServiceRunning(Class<?> service) {
        ActivityManager manager = (ActivityManager) ApplicationWrapper.context().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every entry the ActivityManager will list and stops at the first match.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by fully qualified class name only.
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
