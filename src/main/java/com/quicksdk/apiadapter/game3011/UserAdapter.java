/*
 * Bridges QuickSDK's user calls to XTApiManager. Login wraps the auth result in a UserInfo, keeps
 * it for getUserInfo and reports success or failure to the login notifier. logout asks
 * XTApiManager to log out, while logoutSuccessed and logoutFailed clear the user and inform the
 * logout notifier. setGameRoleInfo stores the role in CheckGameRoleInfo and reports it to
 * XTApiManager, logging the outcome. One instance is shared through getInstance.
 */
package com.quicksdk.apiadapter.game3011;

import android.app.Activity;
import android.util.Log;

import com.ixtalor.sdk.XTApiManager;
import com.ixtalor.sdk.api.OnAuthCallbacks;
import com.ixtalor.sdk.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.RoleBody;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/**
 * Login, logout and the role report through the SDK, reported to QuickSDK's notifiers.
 */
public class UserAdapter implements IUserAdapter {
    /**
     * Uses ActivityAdapter's tag, so this class's logs share it.
     */
    private final String tag = ActivityAdapter.tag;
    private UserInfo userInfo;

    @Override
    public void login(Activity activity) {
        Log.d(tag, "login");
        XTApiManager.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult authResult) {
                // The uid, the nickname as the user name, and the token.
                UserInfo info = new UserInfo();
                info.setUID(authResult.getUid());
                info.setUserName(authResult.getNickname());
                info.setToken(authResult.getToken());
                // Stored before notifying, so a notifier that calls getUserInfo already sees the
                // new user.
                userInfo = info;
                // No notifier set means the success goes unreported.
                if (QuickSDK.getInstance().getLoginNotifier() != null)
                    QuickSDK.getInstance().getLoginNotifier().onSuccess(info);
            }

            @Override
            public void onAuthFailure(String msg) {
                loginFailed(msg);
            }

            @Override
            public void onDeclinePrivacyAgreement() {
                // A declined privacy agreement is reported as a login failure with a fixed
                // message.
                loginFailed("未同意用户协议");
            }
        });
    }

    /**
     * A null message becomes "", and the second argument is always "".
     */
    private void loginFailed(String msg) {
        Log.e(tag, "login failed: " + msg);
        if (QuickSDK.getInstance().getLoginNotifier() != null)
            QuickSDK.getInstance().getLoginNotifier().onFailed(msg == null ? "" : msg, "");
    }

    /**
     * The logged-in user, or null when nobody is.
     */
    @Override
    public UserInfo getUserInfo(Activity activity) {
        return userInfo;
    }

    @Override
    public void logout(Activity activity) {
        Log.d(tag, "logout");
        // Nothing is reported here. The logout notifier hears only from logoutSuccessed or
        // logoutFailed.
        XTApiManager.with().logout();
    }

    public void logoutSuccessed() {
        Log.d(tag, "logout successed");
        // Cleared, so getUserInfo returns null after logout.
        userInfo = null;
        if (QuickSDK.getInstance().getLogoutNotifier() != null)
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public void logoutFailed(String msg) {
        Log.e(tag, "logout failed: " + msg);
        if (QuickSDK.getInstance().getLogoutNotifier() != null)
            QuickSDK.getInstance().getLogoutNotifier().onFailed(msg == null ? "" : msg, "");
    }

    @Override
    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreateRole) {
        // Stored before the report, so the order's server fields have the role even if the report
        // fails.
        CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
        RoleBody body = new RoleBody();
        // Copies the role's id, name, level and server into the RoleBody; the level comes from
        // getGameUserLevel.
        body.setRoleId(gameRoleInfo.getGameRoleID());
        body.setRoleName(gameRoleInfo.getGameRoleName());
        body.setRoleLevel(gameRoleInfo.getGameUserLevel());
        body.setServerId(gameRoleInfo.getServerID());
        body.setServerName(gameRoleInfo.getServerName());
        XTApiManager.with().setUserPlayerCharacters(body, new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                Log.d(tag, "role reported");
            }

            @Override
            public void onFailure(String msg) {
                Log.e(tag, "role report failed: " + msg);
            }
        });
    }

    /**
     * The holder class is initialised on the first getInstance, and class initialisation creates
     * exactly one adapter.
     */
    public static UserAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static final UserAdapter adapter = new UserAdapter();
    }
}
