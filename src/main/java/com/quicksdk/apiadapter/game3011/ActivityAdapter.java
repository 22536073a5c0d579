/*
 * Bridges the host activity lifecycle to the channel SDK. Each callback logs under a tag built at
 * application init. Resume and pause show or hide the channel's floating window only while a user
 * is logged in, and activity results go on to the channel SDK. The singleton also keeps the
 * application context for resource lookups.
 */
package com.quicksdk.apiadapter.game3011;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;
import com.ixtalor.sdk.XTApiManager;

public class ActivityAdapter implements IActivityAdapter {

    /**
     * Set in onApplicationInit and cleared in onDestroy; getResId reads it, so lookups belong
     * between those two calls.
     */
    private static Context mContext;

    /**
     * Empty until onApplicationInit builds it. PayAdapter copies it when its instance is created,
     * and SdkAdapter when its class is initialized.
     */
    public static String tag = "";

    /**
     * Looks up a resource id by name and type in the app's own package, e.g. name "icon" and type
     * "drawable"; getIdentifier returns 0 when nothing matches.
     */
    public static int getResId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    @Override
    public void onApplicationInit(Context context) {
        mContext = context;
        tag = "channel." + AppConfig.getInstance().getConfigValue("quicksdk_channel_name");
        Log.i(tag, "onApplicationInit");

    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(tag, "onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(tag, "onStart");
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(tag, "onResume");
        // A null user info means no login, so the float window is left alone; onPause applies the
        // same check before hiding it.
        UserInfo userInfo = UserAdapter.getInstance().getUserInfo(activity);
        if (userInfo != null){
            XTApiManager.with().showFloatWindow(true);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(tag, "onPause");
        UserInfo userInfo = UserAdapter.getInstance().getUserInfo(activity);
        if (userInfo != null){
            XTApiManager.with().showFloatWindow(false);
        }
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(tag, "onStop");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(tag, "onRestart");
    }

    @Override
    public void onDestroy(Activity activity) {
        mContext = null;
        Log.i(tag, "onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i(tag, "onNewIntent");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(tag, "onActivityResult");
        XTApiManager.with().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Holder idiom: the instance is created the first time getInstance runs, and JVM class
     * initialization makes it a single instance.
     */
    private static class AdapterHolder {
        private static ActivityAdapter adapter = new ActivityAdapter();
    }

    public static ActivityAdapter getInstance() {
        return AdapterHolder.adapter;
    }

}
