/*
 * Relays Activity lifecycle events from the ActivityLifecycleCompat base class to one optional
 * OnLifecycleCallbacks listener. bind(context) creates an instance and setOnCallback installs or
 * replaces the listener. Each overridden hook runs the base handling first, then passes the same
 * Activity to the listener when one is set.
 */
package com.ixtalor.sdk.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.core.lifecycle.ActivityLifecycleCompat;

/**
 * XTSDK 生命周期管理
 */
public class XTApiLifecycle extends ActivityLifecycleCompat {
    
    /**
     * Single listener slot. While it is null, events are handled only by the base class. A later
     * setOnCallback call replaces the earlier listener rather than adding a second one.
     */
    private OnLifecycleCallbacks onLifecycleCallbacks;
    
    public XTApiLifecycle(Context context) {
        super(context);
    }
    
    /**
     * Plain factory that returns a new instance on each call, so two bind calls give two
     * independent relays with separate listeners.
     */
    public static XTApiLifecycle bind(Context context) {
        return new XTApiLifecycle(context);
    }
    
    public void setOnCallback(OnLifecycleCallbacks onLifecycleCallbacks) {
        this.onLifecycleCallbacks = onLifecycleCallbacks;
    }
    
    @Override
    protected void onStart(Activity activity) {
        // The base class finishes its own onStart handling before the listener sees the event; the
        // same order holds for all five hooks below.
        super.onStart(activity);
        if (onLifecycleCallbacks != null) {
            onLifecycleCallbacks.onStart(activity);
        }
    }
    
    @Override
    protected void onResumed(Activity activity) {
        super.onResumed(activity);
        if (onLifecycleCallbacks != null) {
            onLifecycleCallbacks.onResumed(activity);
        }
    }
    
    @Override
    protected void onPause(Activity activity) {
        super.onPause(activity);
        if (onLifecycleCallbacks != null) {
            onLifecycleCallbacks.onPause(activity);
        }
    }
    
    @Override
    protected void onStop(Activity activity) {
        super.onStop(activity);
        if (onLifecycleCallbacks != null) {
            onLifecycleCallbacks.onStop(activity);
        }
    }
    
    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (onLifecycleCallbacks != null) {
            onLifecycleCallbacks.onDestroy(activity);
        }
    }
    
    /**
     * Abstract class whose hooks all have empty defaults, so a subclass overrides only the events
     * it needs.
     */
    public abstract static class OnLifecycleCallbacks {
        /**
         * 生命周期开始实现方法
         *
         * @param activity 当前Activity
         */
        protected void onStart(Activity activity) {
        
        }
        
        /**
         * 生命周期可用实现方法
         *
         * @param activity 当前Activity
         */
        protected void onResumed(Activity activity) {
        
        }
        
        /**
         * 生命周期暂停实现方法
         *
         * @param activity 当前Activity
         */
        protected void onPause(Activity activity) {
        
        }
        
        /**
         * 生命周期结束实现方法
         *
         * @param activity 当前Activity
         */
        protected void onStop(Activity activity) {
        
        }
        
        /**
         * 生命周期销毁实现方法
         *
         * @param activity 当前activity
         */
        protected void onDestroy(Activity activity) {
        
        }
    }
}
