/*
 * Acts as the game's single entry point into the SDK. with() lazily creates a shared instance, and
 * register, given a host Activity and an Option, builds the float window, sensor, user, notice,
 * report, anti-addiction and real-name providers and then saves the checked option. Only when that
 * save succeeds does it set the host URL, report init success, request update info and register
 * for six local broadcast actions, with this instance added as the receiver's event callback.
 * Real-name outcomes fan out to game listeners kept in copy-on-write sets, start the
 * anti-addiction task, send an online report, fetch notices and show the float window. When the
 * registered Activity is destroyed, release unregisters the receiver and, if init completed,
 * destroys providers and logs out.
 */
package com.ixtalor.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.ixtalor.core.content.LocalBroadcastManager;
import com.ixtalor.core.permissions.PermissionHelper;
import com.ixtalor.core.provider.ApplicationWrapper;
import com.ixtalor.core.util.ActivityOrientation;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.core.util.SensorHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.window.FloatWindow;
import com.ixtalor.core.window.IFloatWindowProvider;
import com.ixtalor.sdk.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.addiction.OnAntiAddictionResultCallback;
import com.ixtalor.sdk.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.api.OnAuthCallbacks;
import com.ixtalor.sdk.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.api.OnExitGameCallbacks;
import com.ixtalor.sdk.api.OnInitCallbacks;
import com.ixtalor.sdk.api.OnLogoutCallbacks;
import com.ixtalor.sdk.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.Option;
import com.ixtalor.sdk.data.OrderBody;
import com.ixtalor.sdk.data.RoleBody;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.Constant;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.db.OptionManager;
import com.ixtalor.sdk.data.model.SdkConfiguration;
import com.ixtalor.sdk.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.lifecycle.XTApiLifecycle;
import com.ixtalor.sdk.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.realname.RealNameAuthProvider;
import com.ixtalor.sdk.receiver.XTApiEventCallbacks;
import com.ixtalor.sdk.receiver.XTApiEventReceiver;
import com.ixtalor.sdk.report.IReportTaskProvider;
import com.ixtalor.sdk.report.ReportTaskProvider;
import com.ixtalor.sdk.report.ReportTaskService;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.IUserApiProvider;
import com.ixtalor.sdk.ui.auth.UserApiDispatcher;
import com.ixtalor.sdk.ui.auth.UserApiProvider;
import com.ixtalor.sdk.ui.common.FloatingView;
import com.ixtalor.sdk.ui.common.INoticeApiProvider;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.common.NoticeApiProvider;
import com.ixtalor.sdk.ui.goods.GamePropsBuyActivity;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.sdk.ui.picture.IPictureSelectorProvider;
import com.ixtalor.sdk.ui.picture.PictureSelectorProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements the game-facing API together with the callback interfaces through which the broadcast
 * receiver, the anti-addiction provider and the real-name provider report back, so all of that
 * traffic converges on one object.
 */
public class XTApiManager implements IXTApiManager, XTApiEventCallbacks, OnAntiAddictionResultCallback,
        OnRealNameAuthResultCallback {
    /**
     * Null until initSdkOptions runs, so before register the public float-window methods log and
     * return instead of throwing.
     */
    private IFloatWindowProvider iFloatWindowProvider;
    /**
     * Like the other provider fields except the picture selector, this is created in
     * initSdkOptions, and every use is null-checked because register may not have run or may have
     * returned early on bad input.
     */
    private IReportTaskProvider iReportTaskProvider;
    private IUserApiProvider iUserApiProvider;
    /**
     * The only provider built in the constructor, so showPicture and onActivityResult reach it
     * without a null check even before register.
     */
    private final IPictureSelectorProvider iPictureSelectorProvider;
    private IAntiAddictionProvider iAntiAddictionProvider;
    private IRealNameAuthProvider iRealNameAuthProvider;
    /**
     * Its listener, set up in createSensor, decides whether to show or hide the float window; it
     * is destroyed in release.
     */
    private SensorHelper sensorHelper;
    private INoticeApiProvider iNoticeApiProvider;

    /**
     * Volatile so the double-checked locking in with() cannot hand another thread a reference to a
     * partly constructed instance.
     */
    private static volatile IXTApiManager manager;
    /**
     * Static and overwritten from Option.isDebug() on each initSdkOptions call; read through the
     * static isDebug().
     */
    private static boolean isDebug;
    /**
     * Registered with LocalBroadcastManager only after the option save succeeds, and unregistered
     * in release.
     */
    private final XTApiEventReceiver apiEventReceiver;
    /**
     * Holds the Activity last given to register; getActivity() returns null until then, and most
     * UI methods below return early on that null.
     */
    private final AtomicReference<Activity> activityReference;//活动上下文
    /**
     * Set true only in the option-save success path and cleared in release, so provider teardown
     * and logout run once per successful init.
     */
    private boolean isRegisterCompleted;
    /**
     * 屏幕方向
     */
    private final AtomicReference<ActivityOrientation> screenOrientation;
    /**
     * Listeners for online-time state, called by onlineTimeState; add keeps each distinct listener
     * and none are ever removed.
     */
    private final CopyOnWriteArraySet<OnAntiAddictionCallbacks> onAntiAddictionCallbacks;
    /**
     * Each distinct listener here receives every non-null AuthResult passed to
     * onRealNameAuthResult.
     */
    private final CopyOnWriteArraySet<OnRealNameAuthCallbacks> onRealNameAuthCallbacks;
    /**
     * setOnExitGameCallback clears this before adding, so it holds only the most recent listener.
     */
    private final CopyOnWriteArraySet<OnExitGameCallbacks> onExitGameCallbacks;
    /**
     * Replaced by each recharge call, so only the latest order's callback hears
     * onGameRechargeResult.
     */
    private final CopyOnWriteArraySet<OnRechargeResultCallbacks> onRechargeResultCallbacks;

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check,
     * under the class lock, stops two racing threads from each constructing one.
     */
    public static IXTApiManager with() {
        if (null == manager) {
            synchronized (XTApiManager.class) {
                if (null == manager) {
                    manager = new XTApiManager();
                }
            }
        }
        return manager;
    }

    /**
     * Creates only the thread-safe holders, the listener sets, the receiver and the picture
     * selector; everything needing an Activity waits for register.
     */
    public XTApiManager() {
        this.apiEventReceiver = new XTApiEventReceiver();
        this.activityReference = new AtomicReference<>();
        this.screenOrientation = new AtomicReference<>();
        this.iPictureSelectorProvider = new PictureSelectorProvider();
        this.onAntiAddictionCallbacks = new CopyOnWriteArraySet<>();
        this.onRealNameAuthCallbacks = new CopyOnWriteArraySet<>();
        this.onExitGameCallbacks = new CopyOnWriteArraySet<>();
        this.onRechargeResultCallbacks = new CopyOnWriteArraySet<>();
    }

    @Override
    public String getVersion() {
        // Also the log tag suffix and the cached agreement version in showPrivacyAgreementDialog.
        return "2.1.2";
    }

    /**
     * Passes no init callback, so a failure here is only logged.
     */
    @Override
    public void register(Activity activity, String assetFileName) {
        register(activity, assetFileName, null);
    }

    /**
     * Builds the Option from the named asset; a null result lands in the option == null branch of
     * the full register.
     */
    @Override
    public void register(Activity activity, String assetFileName, OnInitCallbacks callbacks) {
        Option option = Option.getOption(assetFileName);
        register(activity, option, callbacks);
    }

    @Override
    public void register(Activity activity, Option option) {
        register(activity, option, null);
    }

    /**
     * A null activity or option is reported to callbacks and ends the call before any field is
     * touched.
     */
    @Override
    public void register(Activity activity, Option option, OnInitCallbacks callbacks) {
        if (null == activity) {
            LogHelper.d("请检查SDK初始化参数activity == null");
            if (null != callbacks) {
                callbacks.onInitFailure("请检查SDK初始化参数activity == null");
            }
            return;
        } else if (null == option) {
            LogHelper.d("请检查SDK初始化参数option == null");
            if (null != callbacks) {
                callbacks.onInitFailure("请检查SDK初始化参数option == null");
            }
            return;
        }
        // Stored before initSdkOptions so getActivity() already works for anything init triggers.
        activityReference.set(activity);
        ApplicationWrapper.register(activity);
        this.initSdkOptions(activity, option, callbacks);
        // release runs from the onDestroy callback of the lifecycle object bound to this Activity.
        XTApiLifecycle.bind(activity).setOnCallback(new XTApiLifecycle.OnLifecycleCallbacks() {
            @Override
            protected void onDestroy(Activity activity) {
                release();
            }
        });
    }

    public Activity getActivity() {
        return activityReference.get();
    }

    /**
     * Providers are created synchronously, but init only completes in the asynchronous save
     * callback; login and similar calls therefore pass their null checks even when the save later
     * fails.
     */
    private void initSdkOptions(final Activity activity, final Option option, final OnInitCallbacks callbacks) {
        isDebug = option.isDebug();
        Log.d("XTSDK-v" + getVersion(), "========== 开始初始化SDK ===========");
        //开启传感器
        sensorHelper = createSensor(activity);
        iFloatWindowProvider = createFloatWindow(activity).create();
        // Turns on the flag the sensor listener checks before it touches the float window.
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);
        iUserApiProvider = new UserApiProvider(activity);
        iNoticeApiProvider = new NoticeApiProvider();
        iReportTaskProvider = new ReportTaskProvider(activity);
        iAntiAddictionProvider = new AntiAddictionProvider(activity);
        // This instance receives anti-addiction results through OnAntiAddictionResultCallback, and
        // real-name results through OnRealNameAuthResultCallback two steps later.
        iAntiAddictionProvider.setOnAntiAddictionCallback(this);
        iRealNameAuthProvider = new RealNameAuthProvider();
        iRealNameAuthProvider.setOnRealNameAuthResultCallback(this);
        // checkOptionParams runs on the option before it is saved; which of the two callbacks
        // fires decides whether init completes.
        OptionManager.with().save(Option.checkOptionParams(option), new Option.OnOptionSaveCallback() {
            @Override
            public void onSuccess(Option option) {
                // Marks init complete so release knows to tear the providers down and log out.
                isRegisterCompleted = true;
                Log.d("XTSDK-v" + getVersion(), "========== SDK初始化完成 ==========");
                // The host address from the saved option is set before the game hears of init,
                // so a login from onInitSuccess reaches the server, and before the update request
                // and event handling start.
                HostConstants.initUrl(option.getIpAddress());
                if (null != callbacks) callbacks.onInitSuccess();
                LogHelper.d("SDK初始化参数：" + option.toString());
                // The update request is made only after the game has been told init succeeded.
                ClientRequest.with().getUpdateResult(activity);
                // The receiver is hooked up last, so local broadcasts sent before this point do
                // not reach this instance.
                registerEventReceiver(activity);
            }

            @Override
            public void onFailure(String message) {
                // On failure isRegisterCompleted stays false and no receiver is registered, so
                // release later skips provider teardown.
                if (null != callbacks) callbacks.onInitFailure(message);
            }
        });
    }

    /**
     * Each action name comes from Constant.getAction with the activity and a suffix; this instance
     * is then added as the receiver's event callback so matching broadcasts end up in the
     * XTApiEventCallbacks methods below.
     */
    private void registerEventReceiver(Activity activity) {//注册Receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.getAction(activity, ".CheckRealNameAuthState"));
        intentFilter.addAction(Constant.getAction(activity, ".RealNameAuthentication"));
        intentFilter.addAction(Constant.getAction(activity, ".AntiAddictionTask"));
        intentFilter.addAction(Constant.getAction(activity, ".GameRechargeResult"));
        intentFilter.addAction(Constant.getAction(activity, ".AuthLogoutEvent"));
        intentFilter.addAction(Constant.getAction(activity, ".ExitGameCallback"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(apiEventReceiver, intentFilter);
        apiEventReceiver.addOnEventCallback(this);
    }

    /**
     * Needs the stored Activity to reach LocalBroadcastManager; with none stored it does nothing
     * at all, not even provider teardown.
     */
    private void release() {
        if (null == getActivity()) {
            LogHelper.d("release函数所需上下文为空!");
            return;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(apiEventReceiver);
        apiEventReceiver.removeOnEventCallback();
        // The flag is cleared before showMenu and logout run, so a repeated release skips this
        // block.
        if (isRegisterCompleted) {
            if (null != iAntiAddictionProvider) iAntiAddictionProvider.onDestroy();
            if (null != iUserApiProvider) iUserApiProvider.onDestroy();
            if (null != sensorHelper) sensorHelper.onDestroy();
            isRegisterCompleted = false;
            this.showMenu(false);
            // logout sends the offline report and clears the local account, exactly as a
            // player-initiated logout would.
            this.logout();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null == activity) {
            LogHelper.d("onActivityResult函数所需上下文为空!");
            return;
        }
        // Every request and result code is forwarded unfiltered; the picture selector decides
        // which ones it handles.
        iPictureSelectorProvider.setOnActivityResult(getActivity(), requestCode, resultCode, data);
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * The side pattern, gravity and alpha pair are passed straight to FloatWindow.Builder;
     * create() is called on the result in initSdkOptions.
     */
    private IFloatWindowProvider createFloatWindow(Context context) {
        return new FloatWindow.Builder(context)
                .setContentView(createFloatWindowView(context))
                .setSidePattern(3)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1.0f, 0.5f)
                .build();
    }

    /**
     * Tapping the floating view calls showMenu(true), which opens the auth dialog instead of the
     * menu when there is no auth token.
     */
    private FloatingView createFloatWindowView(Context context) {
        FloatingView view = new FloatingView(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });
        return view;
    }

    @Override
    public void showFloatWindow(boolean isVisible) {
        // Logs and returns until initSdkOptions has created the provider.
        if (null == iFloatWindowProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iFloatWindowProvider.setVisible(isVisible);
    }

    @Override
    public boolean isShowingFloatWindow() {
        // Reports false rather than throwing while the provider is missing.
        if (null == iFloatWindowProvider) {
            LogHelper.d("SDK初始化未完成!");
            return false;
        }
        return iFloatWindowProvider.isShowing();
    }

    /**
     * On each sensor event with the flag set, the window is shown only if logged in and not
     * showing, otherwise hidden: logged in and hidden gives true, logged in and showing gives
     * false, and logged out always gives false.
     */
    private SensorHelper createSensor(final Activity activity) {
        return new SensorHelper(activity).setOnSensorEventListener(new SensorHelper.OnSensorEventListener() {
            @Override
            public void onSensorEvent() {
                boolean isShowing = PreferencesHelper.getDefault().getBoolean("xian_tu_float_window_action", false);
                if (isShowing) {
                    boolean isShowingFloatWindow = isShowingFloatWindow();
                    boolean isAuthToken = AccountManager.with().isAuthToken();
                    showFloatWindow(isAuthToken && !isShowingFloatWindow);
                }
            }
        });
    }

    /**
     * Three outcomes: with no stored Activity it logs and returns; a show request without an auth
     * token opens the auth dialog; otherwise the fragment tagged below is shown or dismissed.
     */
    @Override
    public void showMenu(boolean isVisible) {
        if (null == getActivity()) {
            LogHelper.d("showMenu函数所需上下文为空!");
            return;
        } else if (isVisible && !AccountManager.with().isAuthToken() && null != iUserApiProvider) {
            iUserApiProvider.showAuthDialog();
        } else {
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            final String tagName = "xian_tu_menu_content";
            Fragment fragment = fragmentManager.findFragmentByTag(tagName);
            try {
                if (isVisible) {
                    // A visible menu with this tag is removed before a new one is shown;
                    // commitAllowingStateLoss avoids the exception a plain commit throws after the
                    // Activity has saved its state.
                    if (null != fragment && fragment.isVisible())
                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    MenuFragment menuFragment = new MenuFragment();
                    menuFragment.showDialog(fragmentManager, tagName);
                } else if (null != fragment && fragment.isVisible() && fragment instanceof MenuFragment) {
                    MenuFragment menuFragment = (MenuFragment) fragment;
                    menuFragment.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                // Fragment errors are logged rather than rethrown, so a menu call made from
                // release or logout cannot crash the game.
                Log.e(getClass().getSimpleName(), (isVisible ? "show" : "dismiss") + " menu failure!");
            }
        }
    }

    @Override
    public ActivityOrientation getScreenOrientation() {
        return screenOrientation.get();
    }

    @Override
    public void setScreenOrientation(ActivityOrientation orientation) {
        screenOrientation.set(orientation);
    }

    /**
     * Skips the dialog only when permissions are held, the dialog was accepted before, and the
     * cached version equals getVersion(); every other combination shows the dialog.
     */
    @Override
    public void showPrivacyAgreementDialog(final Activity activity, final OnAuthorizeCallbacks callbacks) {
        if (null == activity) {
            LogHelper.d("showPrivacyAgreementDialog需要的上下文为空!");
            return;
        }
        boolean hasPermissions = PermissionHelper.hasPermissions(activity, PermissionsPromptDialog.PERMISSION);
        boolean isShowingDialog = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");

        // Defaults to the current version, so a device that never stored one counts as current; a
        // stored "2.1.1" against "2.1.2" fails the comparison and brings the dialog back.
        String cacheSdkVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", getVersion());

        LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);

        if (hasPermissions && isShowingDialog && (cacheSdkVersion.equals(getVersion()))) {
            // Writes the same value it just matched, so the key exists after any granted pass.
            PreferencesHelper.getDefault().put("sdk_last_cache_version", getVersion());
            LogHelper.d("已授权，并同意隐私协议!");
            if (null != callbacks) callbacks.onGranted();
        } else {
            LogHelper.d("弹出权限与协议协议弹框");
            PermissionsPromptDialog permissions = new PermissionsPromptDialog();
            permissions.showDialog(activity.getFragmentManager());
            permissions.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm records both the version and the accepted flag, so the next call
                    // skips the dialog as long as permissions are also granted.
                    PreferencesHelper.getDefault().put("sdk_last_cache_version", getVersion());
                    PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                    LogHelper.d("授权完成，并同意隐私协议!");
                    if (null != callbacks) callbacks.onGranted();
                }
            });
            permissions.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel stores nothing, so the dialog appears again on the next call.
                    if (null != callbacks) callbacks.onDenied();
                }
            });
        }
    }

    @Override
    public void login(OnAuthCallbacks callbacks) {
        // Depends only on initSdkOptions having created the user provider, not on the option save
        // having finished.
        if (null == iUserApiProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.login(callbacks);
    }

    @Override
    public void logout() {
        // The order is: offline report, hide menu and float window, clear the local account only
        // if a token exists, signal logout, then pass the token, possibly empty, to the user
        // provider.
        if (null != iReportTaskProvider) iReportTaskProvider.send(ReportTaskService.PLAYER_OFFLINE);
        this.showMenu(false);
        this.showFloatWindow(false);

        // Read before clearAccount so the user provider still receives the old token.
        String authToken = AccountManager.with().getToken();
        // The anti-addiction task ends and both accounts are cleared only when a non-empty token
        // and a provider both exist.
        if (TextHelper.isNotEmpty(authToken) && null != iAntiAddictionProvider) {
            iAntiAddictionProvider.finishTask(getActivity());
            AccountManager.with().clearAccount();
            AccountManager.with().clearSecondaryAccount();
        }
        // Runs whether or not a token was stored.
        UserApiDispatcher.with().setLogoutResultCallbackEvent(getActivity());
        if (null != iUserApiProvider) iUserApiProvider.logout(authToken);
    }

    @Override
    public void setOnLogoutCallback(OnLogoutCallbacks callbacks) {
        UserApiDispatcher.with().addLogoutCallback(callbacks);
    }

    @Override
    public void setAfterSwitchAccountAutoLogin(boolean isLogin) {
        UserApiDispatcher.with().setAfterSwitchAccountAutoLogin(isLogin);
    }

    @Override
    public void startAutoLogin() {
        if (null == iUserApiProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.showAuthDialog();
    }

    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks) {
        if (null == iUserApiProvider) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.setUserPlayerCharacters(roleBody, callbacks);
    }

    @Override
    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        UserApiDispatcher.with().addSecondAccountSwitchCallbacks(callbacks);
    }

    @Override
    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
        // Listeners are never removed; a second add of an equal listener is ignored by the set.
        onAntiAddictionCallbacks.add(callbacks);
    }

    /**
     * The state value is forwarded unchanged to each anti-addiction listener.
     */
    @Override
    public void onlineTimeState(int state) {
        for (OnAntiAddictionCallbacks callback : onAntiAddictionCallbacks) {
            callback.onCallback(state);
        }
    }

    @Override
    public void showRealNameAlertDialog(Activity activity, boolean isVisitors, boolean isOnlineTimeOut, boolean isAlertDialog) {
        // Silently does nothing before init; the visitor and timeout flags are set on the provider
        // before the dialog is shown.
        if (null != iRealNameAuthProvider)
            iRealNameAuthProvider.setVisitors(isVisitors)
                    .setOnlineTimeOut(isOnlineTimeOut)
                    .showRealNameAuthAlertDialog(activity);
    }

    @Override
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        onRealNameAuthCallbacks.add(callbacks);
    }

    /**
     * This is the successful real-name path: listeners get an AuthResult built from the name and
     * id card, then the online report, the anti-addiction task (started with whether the id card
     * is non-empty), notices and the float window follow.
     */
    @Override
    public void onRealNameAuthCompleted(int state, String pi, String realName, String idCard) {
        onRealNameAuthResult(AuthResult.buildRealNameAuthResult(realName, idCard));
        if (null != iReportTaskProvider) iReportTaskProvider.send(ReportTaskService.PLAYER_ONLINE);
        if (null != iAntiAddictionProvider) iAntiAddictionProvider.startTask(TextHelper.isNotEmpty(idCard));
        if (null != iNoticeApiProvider) iNoticeApiProvider.getNoticeContent(getActivity());
        this.showFloatWindow(true);
    }

    @Override
    public void showAntiAddictionAlertDialog() {
        // Passes whether the stored id card is non-empty as the second argument, with true as the
        // third.
        if (null != this.iAntiAddictionProvider) {
            String idCard = AccountManager.with().getIdCard();
            iAntiAddictionProvider.showAntiAddictionAlertDialog(getActivity(), !idCard.isEmpty(), true);
        }
    }

    /**
     * There are four cases: alert with timeout shows the timed-out dialog; alert without timeout
     * reports code 0 and starts the online session; no alert with visitor reports -1 and starts
     * it; no alert and not a visitor shows the timed-out dialog with visitors set false.
     */
    @Override
    public void onRealNameAuthCancel(boolean isAlertDialog, boolean isVisitors, boolean isOnlineTimeOut) {
        if (isAlertDialog) {
            if (isOnlineTimeOut) {
                if (null != iAntiAddictionProvider)
                    iAntiAddictionProvider.setOnlineTimeOut(true).showNonRealNamePlayerTimeOutOnlineDialog(getActivity());
            } else {
                // Code 0 is used for the dismissed-alert case, distinct from the -1 used in the
                // visitor case.
                onRealNameAuthResult(AuthResult.buildRealNameAuthResult(0));
                if (null != iAntiAddictionProvider)
                    iAntiAddictionProvider.startTask(TextHelper.isNotEmpty(AccountManager.with().getIdCard()));
                if (null != iReportTaskProvider) iReportTaskProvider.send(ReportTaskService.PLAYER_ONLINE);
                if (null != iNoticeApiProvider) iNoticeApiProvider.getNoticeContent(getActivity());
                this.showFloatWindow(true);
            }
        } else {
            if (isVisitors) {
                onRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
                if (null != iAntiAddictionProvider)
                    iAntiAddictionProvider.startTask(TextHelper.isNotEmpty(AccountManager.with().getIdCard()));
                if (null != iReportTaskProvider) iReportTaskProvider.send(ReportTaskService.PLAYER_ONLINE);
                if (null != iNoticeApiProvider) iNoticeApiProvider.getNoticeContent(getActivity());
                this.showFloatWindow(true);
            } else {
                if (null != iAntiAddictionProvider)
                    iAntiAddictionProvider.setVisitors(false).showNonRealNamePlayerTimeOutOnlineDialog(getActivity());
            }
        }
    }

    @Override
    public void recharge(OrderBody orderBody, OnRechargeResultCallbacks callback) {
        // The callback set is replaced before the login check, so even a refused call leaves this
        // callback as the only receiver of later recharge results.
        onRechargeResultCallbacks.clear();
        onRechargeResultCallbacks.add(callback);
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        // Requires an auth token plus a secondary account whose play token is non-empty; otherwise
        // a toast is shown and no purchase screen opens.
        if (!AccountManager.with().isAuthToken() || null == secondaryAccount || TextHelper.isEmpty(secondaryAccount.getUserPlayToken())) {
            ToastHelper.show("请先登录");
            return;
        }
        final Intent intent = new Intent(getActivity(), GamePropsBuyActivity.class);
        // The order is packed into extras by GamePropsBuyActivity.toBundle for the purchase screen
        // to read.
        intent.putExtras(GamePropsBuyActivity.toBundle(orderBody));
        getActivity().startActivity(intent);
    }

    @Override
    public void showPicture(OnPictureSelectedCallbacks callback) {
        iPictureSelectorProvider.show(getActivity(), callback);
    }

    @Override
    public void showExitGameAlertDialog(final OnExitGameCallbacks callbacks) {
        // With no stored Activity nothing is shown; the game callback runs only when the player
        // confirms.
        if (null != getActivity()) {
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            new MsgAlertDialog.Builder().setTitle("退出游戏").setMessage("是否退出游戏")
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != callbacks) callbacks.onCallback();
                        }
                    })
                    .show(fragmentManager);
        }
    }

    @Override
    public void setOnExitGameCallback(OnExitGameCallbacks callback) {
        onExitGameCallbacks.clear();
        onExitGameCallbacks.add(callback);
    }

    /**
     * Sends the task to the home screen, finishes every Activity that ApplicationWrapper tracks,
     * then kills the process, with System.exit following as a second stop.
     */
    @Override
    public void exit() {
        if (null != getActivity()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        List<Activity> activityList = ApplicationWrapper.getActivitiesByApplication();
        for (Activity activity : activityList) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Three branches: an empty id card with a non-zero id-card status shows the real-name prompt;
     * a known id card with visitor timeout shows the online-timeout dialog; anything else reports
     * the result and starts the online session, for example id card set and timeout 0. A missing
     * provider also falls through to the next branch.
     */
    @Override
    public void onCheckRealNameAuth(SdkConfiguration sdkConfiguration, AuthResult authResult) {
        // Configuration ints are read as flags, so any non-zero value counts as true.
        boolean isVisitors = sdkConfiguration.getVisitors() != 0;
        boolean isVisitorTimeOut = sdkConfiguration.getVisitorTimeOut() != 0;
        // Real name counts as completed only when both the id card and the name are non-empty.
        boolean isRealNameCompleted = !TextHelper.isEmpty(sdkConfiguration.getIdCard()) && !TextHelper.isEmpty(sdkConfiguration.getRealName());

        if (TextHelper.isEmpty(sdkConfiguration.getIdCard()) && sdkConfiguration.getIdCardStatus() != 0 && null != iRealNameAuthProvider) {
            iRealNameAuthProvider.setVisitors(isVisitors)
                    .setOnlineTimeOut(isVisitorTimeOut)
                    .showRealNameAuthAlertDialog(getActivity());
        } else {
            if (TextHelper.isNotEmpty(sdkConfiguration.getIdCard()) && isVisitorTimeOut && null != iAntiAddictionProvider) {
                iAntiAddictionProvider.showRealNamePlayerOnlineTimeOutDialog(getActivity());
            } else {
                // The uid comes from the AuthResult, while name, id card and completion come from
                // the configuration.
                onRealNameAuthResult(AuthResult.buildRealNameAuthResult(authResult.getUid(), sdkConfiguration.getRealName(), sdkConfiguration.getIdCard(), isRealNameCompleted));
                if (null != iAntiAddictionProvider)
                    iAntiAddictionProvider.startTask(TextHelper.isNotEmpty(AccountManager.with().getIdCard()));
                if (null != iReportTaskProvider) iReportTaskProvider.send(ReportTaskService.PLAYER_ONLINE);
                if (null != iNoticeApiProvider) iNoticeApiProvider.getNoticeContent(getActivity());
                this.showFloatWindow(true);
            }
        }
    }

    @Override
    public void onRealNameAuthResult(AuthResult authResult) {
        // A null result is logged and dropped; otherwise each listener receives the same object.
        if (null == authResult) {
            LogHelper.e("实名认证异常!");
            return;
        }
        for (OnRealNameAuthCallbacks callback : onRealNameAuthCallbacks) {
            callback.onCallback(authResult);
        }
    }

    @Override
    public void onFinishAntiAddictionTask() {
        // Ends the anti-addiction task for the stored Activity when the matching broadcast
        // arrives.
        if (null != iAntiAddictionProvider) iAntiAddictionProvider.finishTask(getActivity());
    }

    @Override
    public void onGameRechargeResult(int resultCode) {
        // Reaches only the callback kept by the most recent recharge call.
        for (OnRechargeResultCallbacks resultCallback : onRechargeResultCallbacks) {
            resultCallback.onResult(resultCode);
        }
    }

    @Override
    public void onExitGame() {
        // Only notifies the listener from setOnExitGameCallback; it does not call exit() itself.
        for (OnExitGameCallbacks callback : onExitGameCallbacks) {
            callback.onCallback();
        }
    }
}
