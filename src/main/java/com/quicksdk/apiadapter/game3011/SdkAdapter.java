/*
 * Initializes the channel SDK from app config and relays its init, exit, logout, real-name and
 * anti-addiction events to QuickSDK's notifiers and to the user and extend adapters. init reads
 * the game id, name, access key, server address, auto-login switch and orientation. It sets the
 * orientation, registers with a fixed promote id and account, and installs logout, account-switch,
 * anti-addiction and real-name listeners. Those listeners run only when the channel SDK calls
 * them, and forced logouts go through UserAdapter.logoutSuccessed. exit shows the channel's own
 * exit dialog and reports success once it calls back.
 */
package com.quicksdk.apiadapter.game3011;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.ixtalor.core.util.ActivityOrientation;
import com.ixtalor.sdk.XTApiManager;
import com.ixtalor.sdk.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.api.OnExitGameCallbacks;
import com.ixtalor.sdk.api.OnInitCallbacks;
import com.ixtalor.sdk.api.OnLogoutCallbacks;
import com.ixtalor.sdk.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.Option;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {


    /**
     * Copied from ActivityAdapter.tag once, when this class is initialized; later changes to that
     * tag don't reach it.
     */
    private static String TAG = ActivityAdapter.tag;
    /**
     * Never reassigned in this class, so isShowExitDialog always returns true.
     */
    private boolean channelHasExitDialog = true;
    Activity mActivity;

    @Override
    public void init(final Activity activity) {
        Log.d(TAG, "init！！！1.1.2");
        try {
            String gameId = AppConfig.getInstance().getConfigValue("game_id");
            String gameName = AppConfig.getInstance().getConfigValue("game_name");
            String accessKey = AppConfig.getInstance().getConfigValue("visit_keystore");
            String ipAddress = AppConfig.getInstance().getConfigValue("visit_sdk_server_address");
            String autoLogin = AppConfig.getInstance().getConfigValue("Switch_Account_Auto_Login");

            ActivityOrientation orientation;

            String orientationStr = AppConfig.getInstance().getConfigValue("screenOrientation");

            // Only the exact value "portrait" selects portrait; any other value, e.g. "landscape",
            // gives landscape. A null value throws, and the catch reports init failure.
            if (orientationStr.equals("portrait")) {
                orientation = ActivityOrientation.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityOrientation.SCREEN_ORIENTATION_LANDSCAPE;
            }

            // Case-sensitive: "True" gives false, and only "true" turns on auto-login after an
            // account switch.
            final boolean isAutoLogin = autoLogin.equals("true");


            Log.d(TAG, "gameId : " + gameId);
            Log.d(TAG, "gameName : " + gameName);
            // The access key is logged only as a mask: "***" when set, "" when empty.
            Log.d(TAG, "visitKeystore : " + (TextUtils.isEmpty(accessKey) ? "" : "***"));
            Log.d(TAG, "visitSdkServerAddress : " + ipAddress);
            Log.d(TAG, "switchAccountAutoLogin : " + autoLogin);
            Log.d(TAG, "orientation : " + orientationStr);

            XTApiManager.with().setScreenOrientation(orientation);
            // init's outcome reaches QuickSDK only through these callbacks; the listeners below
            // are installed right after this call either way.
            XTApiManager.with().register(
                    activity,
                    Option.newBuilder()
                            .setPromoteId("3011")
                            .setPromoteAccount("3011")
                            .setGameId(gameId)
                            .setGameName(gameName)
                            .setAccessKey(accessKey)
                            .setIpAddress(ipAddress)
                            .setDebug(false)
                            .build(), new OnInitCallbacks() {
                        @Override
                        public void onInitSuccess() {
                            initSuccessed();
                            // The auto-login switch is applied only after a successful init; on
                            // failure it is never set.
                            XTApiManager.with().setAfterSwitchAccountAutoLogin(isAutoLogin);
                        }

                        @Override
                        public void onInitFailure(String s) {
                            initFailed(s);
                        }
                    });

            // Fetched once here and captured by the logout listener.
            final UserAdapter userAdapter = UserAdapter.getInstance();

            XTApiManager.with().setOnLogoutCallback(new OnLogoutCallbacks() {
                @Override
                public void onCallback(int i) {
                    // 1 means logout succeeded and -1 that it failed; any other code is ignored.
                    switch (i) {
                        case 1:
                            Log.w(TAG, "注销成功");
                            userAdapter.logoutSuccessed();
                            break;
                        case -1:
                            Log.w(TAG, "注销失败");
                            userAdapter.logoutFailed("");
                            break;
                        default:
                            break;
                    }
                }
            });

            XTApiManager.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
                @Override
                public void onResult(AuthResult authResult) {
                    Log.d(TAG, "setOnSecondAccountSwitchCallbacks onResult: " + authResult.getCode());

                    // Code 1 carries auth data and code 2 is treated as a logout; 0, -1 and
                    // unknown codes only log or do nothing.
                    switch (authResult.getCode()) {
                        case 1:
                            String userid = authResult.getUid();
                            String idCard = authResult.getIdCard();
                            String realName = authResult.getRealName();

                            Log.w(TAG, "实名认证回调：实名成功" + "userid = " + userid + "，realName =" + realName);


                            ExtendAdapter adapter = ExtendAdapter.getInstance();

                            // The adult flag and age are set only when an id card number came
                            // back; an empty one leaves ExtendAdapter's values as they were.
                            if (!TextUtils.isEmpty(idCard)) {
                                adapter.setAdultChannel(true);
                                adapter.setAgeChannel(adapter.getAgeFromIdCard(idCard));
                            }
                            break;
                        case 0:
                            Log.w(TAG, "实名认证回调：未实名认证");
                            break;
                        case -1:
                            Log.w(TAG, "实名认证回调：实名失败");
                            break;
                        case 2:
                            UserAdapter.getInstance().logoutSuccessed();
                            break;
                        default:
                            break;
                    }
                }
            });

            XTApiManager.with().setOnAntiAddictionCallbacks(new OnAntiAddictionCallbacks() {
                @Override
                public void onCallback(int i) {
                    // Codes 2 and 3 force the player offline through logoutSuccessed; 1 and 0 only
                    // log, and other codes are ignored.
                    switch (i) {
                        case 1:
                            Log.w(TAG, "防沉迷回调：限制用户游戏收益");
                            break;
                        case 0:
                            Log.w(TAG, "防沉迷回调：用户满足防沉迷限制不做处理");
                            break;
                        case 2:
                            Log.w(TAG, "防沉迷回调：超过限定防沉迷时间，用户下线");
                            UserAdapter.getInstance().logoutSuccessed();
                            break;
                        case 3:
                            Log.w(TAG, "防沉迷回调：疲劳时间，用户下线！");
                            UserAdapter.getInstance().logoutSuccessed();
                            break;
                        default:
                            break;
                    }
                }
            });

            XTApiManager.with().setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks() {
                @Override
                public void onCallback(AuthResult authResult) {
                    // Code 1 handles the id card as the account-switch listener does; the other
                    // codes only log, with no logout even for code 2.
                    switch (authResult.getCode()) {
                        case 1:
                            String idCard = authResult.getIdCard();

                            ExtendAdapter adapter = ExtendAdapter.getInstance();

                            if (!TextUtils.isEmpty(idCard)) {
                                adapter.setAdultChannel(true);
                                adapter.setAgeChannel(adapter.getAgeFromIdCard(idCard));
                            }
                            break;
                        case 0:
                            Log.e(TAG, "实名认证回调：未实名认证");
                            break;
                        case -1:
                            Log.e(TAG, "实名认证回调：实名失败");
                            break;
                        case 2:
                            Log.e(TAG, "实名认证回调：实名完成，但达到防沉迷限制");
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception ex) {
            // Any exception from reading config or registering is reported under the INIT node and
            // sent to the init notifier as a failure.
            ExCollector.reportError(ex, ExNode.INIT);
            initFailed(ex);
        }

    }

    @Override
    public void exit(final Activity activity) {
        Log.d(TAG, "exit");
        try {
            // Success is reported only when the dialog's callback fires; a throw while showing it
            // becomes an exit failure.
            XTApiManager.with().showExitGameAlertDialog(new OnExitGameCallbacks() {
                @Override
                public void onCallback() {
                    exitSuccessed();
                }
            });
        } catch (Exception ex) {
            ExCollector.reportError(ex, ExNode.EXIT);
            exitFailed(ex);
        }
    }

    @Override
    public boolean isShowExitDialog() {
        return this.channelHasExitDialog;
    }

    @Override
    public String getSdkSubVersion() {
        return "22";
    }

    @Override
    public String getChannelSdkVersion() {
        return XTApiManager.with().getVersion();
    }

    @Override
    public void checkUpdate(Activity activity) {
    }

    public void initSuccessed() {
        Log.d(TAG, "init successed");
        // Each notifier helper first checks that a notifier is registered, so without one the
        // event is only logged.
        if (QuickSDK.getInstance().getInitNotifier() != null)
            QuickSDK.getInstance().getInitNotifier().onSuccess();
    }

    public void initFailed(Throwable t) {
        Log.e(TAG, "init failed");
        // The Throwable overload logs the full stack trace, then passes t.getMessage(), which is
        // null for a throwable without a message; the String overload maps null to "".
        printThrowableInfo(t);
        if (QuickSDK.getInstance().getInitNotifier() != null)
            QuickSDK.getInstance().getInitNotifier().onFailed(t.getMessage(), "");
    }

    public void initFailed(String str) {
        Log.e(TAG, "init failed:" + str);
        if (QuickSDK.getInstance().getInitNotifier() != null)
            QuickSDK.getInstance().getInitNotifier().onFailed(str == null ? "" : str, "");
    }

    public void exitSuccessed() {
        Log.d(TAG, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null)
            QuickSDK.getInstance().getExitNotifier().onSuccess();
    }

    public void exitFailed(Throwable t) {
        Log.e(TAG, "exit failed");
        printThrowableInfo(t);
        if (QuickSDK.getInstance().getExitNotifier() != null)
            QuickSDK.getInstance().getExitNotifier().onFailed(t.getMessage(), "");
    }

    public void exitFailed(String str) {
        Log.e(TAG, "exit failed :" + str);
        if (QuickSDK.getInstance().getExitNotifier() != null)
            QuickSDK.getInstance().getExitNotifier().onFailed(str == null ? "" : str, "");
    }

    /**
     * Writes the stack trace into a string through a PrintWriter so it logs as one error entry
     * between begin and end markers; it is static so PayAdapter can call it too.
     */
    public static void printThrowableInfo(Throwable t) {
        Log.e(TAG, "====printThrowableInfo begin====");
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        t.printStackTrace(writer);
        Log.e(TAG, stringWriter.toString());
        Log.e(TAG, "====printThrowableInfo end====");
    }

    /**
     * Same holder idiom as the other adapters: one instance, created on the first getInstance
     * call.
     */
    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }

    public static SdkAdapter getInstance() {
        return AdapterHolder.adapter;
    }

}
