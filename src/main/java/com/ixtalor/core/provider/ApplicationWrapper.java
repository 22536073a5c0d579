/*
 * Static registry of the application context and the live activities. register records the
 * activity and, on the first call for each Application, installs a Tracker that adds every created
 * activity and removes each destroyed one. The list is copy-on-write, so iteration during
 * callbacks sees a stable snapshot, and getActivitiesByApplication returns a copy.
 */
package com.ixtalor.core.provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application context and the activities that are alive, once register has run.
 */
public class ApplicationWrapper {

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static Application application;
    private static final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static synchronized void register(Activity activity) {
        context = activity.getApplicationContext();
        // The contains check keeps each activity once, since the Tracker may also add it.
        if (!activities.contains(activity)) activities.add(activity);
        // A new Tracker is registered only when the application object differs, so repeated
        // register calls do not stack trackers.
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Tracker());
        }
    }

    /**
     * The process's application; the registered one where that cannot be read.
     */
    @SuppressLint("PrivateApi")
    public static Context context() {
        // Reads the current application by reflection on ActivityThread. Any failure or null
        // result falls back to the context saved by register, which is null until register has
        // run.
        try {
            Object current = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (current != null) return (Context) current;
        } catch (Exception ignored) {
        }
        return context;
    }

    public static List<Activity> getActivitiesByApplication() {
        return new ArrayList<>(activities);
    }

    private static class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Activities created before the Tracker was installed appear only if they were passed
            // to register.
            if (!activities.contains(activity)) activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }
}
