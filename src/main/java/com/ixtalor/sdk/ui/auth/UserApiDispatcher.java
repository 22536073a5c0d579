/*
 * Holds the shared registry of SDK listeners for login, logout and secondary-account switching,
 * reached through the lazily created instance returned by with(). Login results go to the single
 * most recently added OnAuthCallbacks, because adding one clears the set first, while logout and
 * switch listeners accumulate. Logout and exit-game events travel as local broadcasts whose action
 * comes from Constant.getAction, and notifyOnLogoutCallback turns a received logout intent back
 * into a code for each listener. The copy-on-write sets let the notify loops iterate over a
 * snapshot while listeners change.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.core.content.LocalBroadcastManager;
import com.ixtalor.sdk.api.OnAuthCallbacks;
import com.ixtalor.sdk.api.OnLogoutCallbacks;
import com.ixtalor.sdk.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.api.Constant;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登录状态调度中心
 */
public class UserApiDispatcher {
    /**
     * volatile lets the double-checked locking in with() publish a fully constructed instance to
     * other threads.
     */
    private static volatile UserApiDispatcher dispatcher;

    private final CopyOnWriteArraySet<OnAuthCallbacks> onAuthCallbacks;
    /**
     * Starts as true and is only stored and read in this class.
     */
    private final AtomicBoolean isAfterSwitchAccountAutoLogin;// 切换登陆后是否自动登录游戏
    private final CopyOnWriteArraySet<OnLogoutCallbacks> onLogoutCallbacks;
    private final CopyOnWriteArraySet<OnSecondAccountSwitchCallbacks> secondAccountSwitchCallbacks;

    public UserApiDispatcher() {
        onAuthCallbacks = new CopyOnWriteArraySet<>();
        isAfterSwitchAccountAutoLogin = new AtomicBoolean(true);
        onLogoutCallbacks = new CopyOnWriteArraySet<>();
        secondAccountSwitchCallbacks = new CopyOnWriteArraySet<>();
    }

    public static UserApiDispatcher with() {
        if (dispatcher == null) {
            synchronized (UserApiDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new UserApiDispatcher();
                }
            }
        }
        return dispatcher;
    }

    /**
     * Replaces rather than adds: any earlier login listener is dropped, so the last registration
     * wins.
     */
    public void addOnLoginCallback(OnAuthCallbacks callback) {
        if (!onAuthCallbacks.isEmpty()) {
            onAuthCallbacks.clear();
        }
        onAuthCallbacks.add(callback);
    }

    public void setAfterSwitchAccountAutoLogin(boolean enable) {
        isAfterSwitchAccountAutoLogin.set(enable);
    }

    public boolean isAfterSwitchAccountAutoLogin() {
        return isAfterSwitchAccountAutoLogin.get();
    }

    /**
     * Set semantics ignore a listener equal to one already registered, so registering the same
     * listener twice still notifies it only once.
     */
    public void addLogoutCallback(OnLogoutCallbacks callback) {
        onLogoutCallbacks.add(callback);
    }

    public void addSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callback) {
        secondAccountSwitchCallbacks.add(callback);
    }

    public void notifyLoginSuccess(AuthResult result) {
        for (OnAuthCallbacks callback : onAuthCallbacks) {
            callback.onAuthSuccess(result);
        }
    }

    public void notifyLoginFailure(String msg) {
        for (OnAuthCallbacks callback : onAuthCallbacks) {
            callback.onAuthFailure(msg);
        }
    }

    public void notifyDeclinePrivacyAgreement() {
        for (OnAuthCallbacks callback : onAuthCallbacks) {
            callback.onDeclinePrivacyAgreement();
        }
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered there for the
     * same action see it. It carries code 1 in auth_logout_code.
     */
    public void setLogoutResultCallbackEvent(Activity activity) {
        Intent intent = new Intent(Constant.getAction(activity, ".AuthLogoutEvent"));
        intent.putExtra("auth_logout_code", 1);// 1, 注销账号成功
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The code is -1 when the intent has no extras and 0 when extras exist without
     * auth_logout_code, since that is Bundle.getInt's default. The code is then passed to every
     * logout listener.
     */
    public void notifyOnLogoutCallback(Intent intent) {
        int code = -1;
        if (intent.getExtras() != null) {
            code = intent.getExtras().getInt("auth_logout_code");
        }
        for (OnLogoutCallbacks callback : onLogoutCallbacks) {
            callback.onCallback(code);
        }
    }

    public void notifyOnSecondAccountSwitchCallback(AuthResult result) {
        for (OnSecondAccountSwitchCallbacks callback : secondAccountSwitchCallbacks) {
            callback.onResult(result);
        }
    }

    public void setExitGameCallbackEvent(Activity activity) {
        Intent intent = new Intent(Constant.getAction(activity, ".ExitGameCallback"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Clears all three listener sets but keeps the instance and the auto-login flag, so later
     * with() calls return this same emptied dispatcher.
     */
    public void destroy() {
        onAuthCallbacks.clear();
        onLogoutCallbacks.clear();
        secondAccountSwitchCallbacks.clear();
    }
}
