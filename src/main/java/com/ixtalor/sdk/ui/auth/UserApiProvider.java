/*
 * Drives sign-in for one Activity. login registers the callbacks with UserApiDispatcher and passes
 * the privacy agreement step. showAuthDialog then chooses between the login dialog, a pending
 * secondary account uid and the server's list of secondary accounts. Entering a secondary account
 * calls userPlayLogin, saves the result and reports success. It then fetches the SDK configuration
 * and broadcasts both locally for the real-name check. Every call goes through request, which
 * shows the shared loading dialog and splits answers into code 1 and everything else.
 * showAuthDialog is entered again after a successful login and after each add attempt.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.content.LocalBroadcastManager;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.sdk.XTApiManager;
import com.ixtalor.sdk.api.OnAuthCallbacks;
import com.ixtalor.sdk.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.RoleBody;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.Constant;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.db.OptionManager;
import com.ixtalor.sdk.data.model.Account;
import com.ixtalor.sdk.data.model.SdkConfiguration;
import com.ixtalor.sdk.data.model.SecondaryAccount;
import com.ixtalor.sdk.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login: the privacy agreement when it was never accepted, the login dialog while signed out,
 * then the choice of a secondary account, whose login is reported and followed by the real-name
 * check (".CheckRealNameAuthState").
 */
public class UserApiProvider implements IUserApiProvider {
    /**
     * The host for the dialogs and the loading dialog, and the context for building and sending
     * the broadcast.
     */
    private final Activity activity;
    private final LoadingDialogWrapper loadingDialog;
    /**
     * Kept so that a second login dialog is not shown while one is added, and so onDestroy can
     * close it.
     */
    private LoginDialog loginDialog;

    public UserApiProvider(Activity activity) {
        this.activity = activity;
        this.loadingDialog = LoadingDialogWrapper.create(activity);
    }

    /**
     * Runs the request with the loading dialog shown; answers other than code 1 and failures
     * reach onFailure with their message.
     */
    private <T> void request(String url, Map<String, String> params, final Parser<T> parser,
                             final Callback.Callable<ResultBody<T>> onSuccess, final Callback.Callable<ResultBody<T>> onFailure) {
        // The dialog is shown before posting and dismissed on every outcome path, before the
        // caller's callable runs.
        loadingDialog.show();
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<T>>() {
            @Override
            public ResultBody<T> prepare(String raw) throws Throwable {
                return parser.parse(raw);
            }

            @Override
            public void onSuccess(ResultBody<T> result) {
                // Only code 1 counts as success. Any other code, 1001 included, goes to onFailure
                // with the server's body.
                loadingDialog.dismiss();
                (result.getCode() == 1 ? onSuccess : onFailure).call(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                LogHelper.e(url + "：" + ex.getMessage());
                // A transport failure is logged with its URL and then reaches onFailure as a body
                // built here, with code 0 and a fixed message.
                onFailure.call(ResultBody.create(0, "网络异常"));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation takes the same path as an error.
                onError(cex, false);
            }
        });
    }

    /**
     * Lets a method reference such as SecondaryAccount::format, or a lambda, turn the raw body
     * into a ResultBody. The parser may throw.
     */
    private interface Parser<T> {
        ResultBody<T> parse(String raw) throws Throwable;
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own keys. The token is read
     * at call time, so a just-saved account is used.
     */
    private static Map<String, String> withToken() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        return params;
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        // The callbacks are registered first so that every later outcome, a declined agreement
        // included, can reach them.
        UserApiDispatcher.with().addOnLoginCallback(callbacks);
        // When this preference is true, the agreement dialog is skipped and sign-in starts at
        // once. Otherwise, the agreement's answer decides.
        if (PreferencesHelper.getDefault().getBoolean("show_permissions_dialog")) {
            showAuthDialog();
            return;
        }
        XTApiManager.with().showPrivacyAgreementDialog(activity, new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                showAuthDialog();
            }

            @Override
            public void onDenied() {
                UserApiDispatcher.with().notifyDeclinePrivacyAgreement();
            }
        });
    }

    @Override
    public void showAuthDialog() {
        // When AccountManager reports no auth token, the flow restarts at the login dialog.
        if (!AccountManager.with().isAuthToken()) {
            showLoginDialog();
            return;
        }
        // A stored uid means a secondary account is waiting to be entered, so the list is skipped.
        // loginSecondaryAccount removes this uid only when that login succeeds.
        String switchingUid = PreferencesHelper.getDefault().getString("secondary_account_uid", "");
        if (TextHelper.isNotEmpty(switchingUid)) {
            loginSecondaryAccount(switchingUid);
            return;
        }
        // The data pair gives the account list and an int that is passed on as firstUserPlay.
        request(HostConstants.getSubList, withToken(), SecondaryAccount::format,
                result -> showSecondaryAccountList(result.getData().first, result.getData().second),
                result -> {
                    // For code 1001, the saved account is cleared and the user logs in again. Any
                    // other failure ends the login with the server's message.
                    if (result.getCode() == 1001) {
                        AccountManager.with().clearAccount();
                        showLoginDialog();
                    } else {
                        UserApiDispatcher.with().notifyLoginFailure(result.getMsg());
                    }
                });
    }

    private void showLoginDialog() {
        // Does nothing while an earlier login dialog is still added, so repeated calls show only
        // one.
        if (loginDialog != null && loginDialog.isAdded()) return;
        loginDialog = new LoginDialog();
        loginDialog.setOnLoginCallback((account, password) -> {
            Map<String, String> params = new HashMap<>();
            params.put("account", account);
            params.put("password", password);
            params.put("access_key", OptionManager.with().getAccessKey());
            request(HostConstants.login, params, raw -> {
                JSONObject json = new JSONObject(raw);
                JSONObject data = json.optJSONObject("data");
                // A missing data object gives a null account. Code and msg are kept either way.
                return ResultBody.create(data == null ? null : Account.format(data), json.optInt("code"), json.optString("msg"));
            }, result -> {
                // The account is saved before showAuthDialog runs again, so the token check now
                // passes and the flow moves on to the secondary accounts.
                AccountManager.with().saveAccount(result.getData());
                loginDialog.dismissAllowingStateLoss();
                showAuthDialog();
            }, result -> {
                // A failed login leaves the dialog open for another try and also reports the
                // failure to the game.
                ToastHelper.show(result.getMsg());
                UserApiDispatcher.with().notifyLoginFailure(result.getMsg());
            });
        });
        loginDialog.showDialog(activity.getFragmentManager());
    }

    private void showSecondaryAccountList(List<SecondaryAccount> accounts, int firstUserPlay) {
        SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
        dialog.setCallback(new OnSecondaryAccountListCallback() {
            @Override
            public void onSwitcherAccount() {
                // Both saved accounts are cleared before the login dialog opens, so nothing from
                // the old account is reused.
                AccountManager.with().clearAccount();
                AccountManager.with().clearSecondaryAccount();
                showLoginDialog();
            }

            @Override
            public void onLoginSecondaryAccount(String uid) {
                loginSecondaryAccount(uid);
            }

            @Override
            public void onAddSecondaryAccount() {
                // Only the token is sent. showAuthDialog runs again on success and on failure
                // alike, after a toast on failure, so the list is fetched again from the server.
                request(HostConstants.userPlayAdd, withToken(), ResultBody::format, result -> showAuthDialog(),
                        result -> {
                            ToastHelper.show(result.getMsg());
                            showAuthDialog();
                        });
            }
        });
        // The accounts and firstUserPlay go in through toBundle, with the class's simple name as
        // the fragment tag.
        dialog.showDialog(activity.getFragmentManager(), SecondaryAccountListDialog.class.getSimpleName(),
                SecondaryAccountListDialog.toBundle(accounts, firstUserPlay));
    }

    private void loginSecondaryAccount(String uid) {
        Map<String, String> params = withToken();
        params.put("uid", uid);
        // The pending uid is removed first, so the next showAuthDialog will not enter this account
        // again. The account is then saved and turned into the AuthResult that is both reported
        // and passed to the real-name check.
        request(HostConstants.userPlayLogin, params, SecondaryAccountLoginResult::format, result -> {
            PreferencesHelper.getDefault().remove("secondary_account_uid");
            AccountManager.with().saveSecondaryAccount(result.getData());
            final AuthResult authResult = AuthResult.buildRealNameAuthResult(result.getData());
            UserApiDispatcher.with().notifyLoginSuccess(authResult);
            checkRealNameAuthState(authResult);
        }, result -> UserApiDispatcher.with().notifyLoginFailure(result.getMsg()));
    }

    /**
     * Fetches the SDK configuration and hands it, with the login result, to the real-name check.
     */
    private void checkRealNameAuthState(final AuthResult authResult) {
        request(HostConstants.getSdkConfig, withToken(), SdkConfiguration::format, result -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("player_real_name_state", authResult);
            bundle.putParcelable("console_sdk_configuration", result.getData());
            // The action is built from the activity by Constant.getAction with this suffix. The
            // receiver must register for the same action on the same LocalBroadcastManager.
            Intent intent = new Intent(Constant.getAction(activity, ".CheckRealNameAuthState"));
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }, result -> UserApiDispatcher.with().notifyLoginFailure(result.getMsg()));
    }

    @Override
    public void logout(String token) {
        // When TextHelper.isEmpty treats the token as empty, no request is made.
        if (TextHelper.isEmpty(token)) return;
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Success is ignored and failure is only logged, so the caller gets no result.
        request(HostConstants.logout, params, ResultBody::format, result -> {
        }, result -> LogHelper.e("注销失败：" + result.getMsg()));
    }

    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, final OnUserPlayerCharactersCallbacks callbacks) {
        Map<String, String> params = withToken();
        // user_play is the current uid from AccountManager. The role fields are sent exactly as
        // RoleBody returns them.
        params.put("user_play", AccountManager.with().getUid());
        params.put("role_id", roleBody.getRoleId());
        params.put("role_name", roleBody.getRoleName());
        params.put("role_level", roleBody.getRoleLevel());
        params.put("server_id", roleBody.getServerId());
        params.put("server_name", roleBody.getServerName());
        request(HostConstants.userPlayerCharacters, params, ResultBody::format, result -> {
            // A null callbacks object is allowed; the report is still sent.
            if (callbacks != null) callbacks.onSuccess();
        }, result -> {
            if (callbacks != null) callbacks.onFailure(result.getMsg());
        });
    }

    @Override
    public void onDestroy() {
        // Closes what this provider may still show on its activity: the loading dialog and an
        // added login dialog.
        loadingDialog.dismiss();
        if (loginDialog != null && loginDialog.isAdded()) loginDialog.dismissAllowingStateLoss();
    }
}
