/*
 * Registers with the application in its constructor and filters the application-wide callbacks by
 * identity against the given context. A match calls the protected hook for start, resume, pause,
 * stop or destroy, which subclasses override. Created and save-state events are ignored.
 */
package com.ixtalor.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Forwards the lifecycle events of the activity it was made with, and of no other, to the
 * protected methods below. It unregisters itself once that activity is destroyed.
 */
public class ActivityLifecycleCompat implements Application.ActivityLifecycleCallbacks {

    private final Context target;
    private final Application application;

    /**
     * Hooks fire only when context is the very activity to observe; any other context matches no
     * activity.
     */
    public ActivityLifecycleCompat(Context context) {
        this.target = context;
        this.application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
    }

    protected void onStart(Activity activity) {
    }

    protected void onResumed(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }

    protected void onStop(Activity activity) {
    }

    protected void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == target) onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == target) onResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == target) onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == target) onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unregisters before calling onDestroy, so the application drops this object and the hook
        // runs once.
        if (activity == target) {
            application.unregisterActivityLifecycleCallbacks(this);
            onDestroy(activity);
        }
    }
}
