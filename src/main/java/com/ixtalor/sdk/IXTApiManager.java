package com.ixtalor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.core.util.ActivityOrientation;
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
import com.ixtalor.sdk.data.Option;
import com.ixtalor.sdk.data.OrderBody;
import com.ixtalor.sdk.data.RoleBody;

/**
 * 闲兔游戏平台接口层
 */
public interface IXTApiManager {

    /**
     * Takes the name of a JSON option file in assets instead of an Option. This form has no init
     * callback.
     */
    void register(final Activity activity, final String assetFileName);

    /**
     * Same as the two-argument form, but reports the initialization result to callbacks.
     */
    void register(final Activity activity, String assetFileName, final OnInitCallbacks callbacks);
    /**
     * 注册闲兔游戏平台
     *
     * @param activity 当前上下文
     * @param option   初始化参数对象
     */
    void register(final Activity activity, Option option);

    /**
     * Same as register(activity, option), with the initialization result reported to callbacks.
     */
    void register(final Activity activity, Option option, final OnInitCallbacks callbacks);

    /**
     * 拉取授权弹框
     *
     * @param activity 当前上下文
     * @param callback 回调
     */
    void showPrivacyAgreementDialog(final Activity activity, final OnAuthorizeCallbacks callback);

    /**
     * 平台登录接口
     *
     * @param callback 回调
     */
    void login(final OnAuthCallbacks callback);

    /**
     * 用户自动登录接口
     */
    void startAutoLogin();

    /**
     * 用户充值接口
     *
     * @param body     订单数据
     * @param callback 回调
     */
    void recharge(final OrderBody body, final OnRechargeResultCallbacks callback);

    /**
     * 用户注销接口
     */
    void logout();

    /**
     * 用户切换账号回调
     *
     * @param callback 回调
     */
    void setOnSecondAccountSwitchCallbacks(final OnSecondAccountSwitchCallbacks callback);


    /**
     * 上报用户游戏相关数据
     *
     * @param body     角色数据
     * @param callback 回调
     */
    void setUserPlayerCharacters(final RoleBody body, final OnUserPlayerCharactersCallbacks callback);

    /**
     * 实名认证回调
     *
     * @param callback 回调
     */
    void setOnRealNameAuthCallbacks(final OnRealNameAuthCallbacks callback);

    /**
     * 防沉迷警告回调
     *
     * @param callback 回调
     */
    void setOnAntiAddictionCallbacks(final OnAntiAddictionCallbacks callback);

    /**
     * 用户退出回调
     *
     * @param callback 回调
     */
    void setOnExitGameCallback(final OnExitGameCallbacks callback);


    /**
     * 用户退出游戏
     */
    void exit();

    /**
     * 用户调用图库
     *
     * @param callback 回调
     */
    void showPicture(final OnPictureSelectedCallbacks callback);


    /**
     * Registers the callback for logout events.
     */
    void setOnLogoutCallback(final OnLogoutCallbacks callback);

    void showMenu(final boolean isShow);

    /**
     * Shows the exit-game dialog with its own callback, separate from the one set through
     * setOnExitGameCallback.
     */
    void showExitGameAlertDialog(final OnExitGameCallbacks callback);

    /**
     * Shows or hides the float window. isShowingFloatWindow reports the resulting state.
     */
    void showFloatWindow(final boolean isShow);

    /**
     * Decides whether login starts by itself after the account is switched.
     */
    void setAfterSwitchAccountAutoLogin(final boolean autoLogin);

    /**
     * Takes the same arguments the host activity receives in Activity.onActivityResult.
     */
    void onActivityResult(final Activity activity, int requestCode, int resultCode, final Intent data);


    /**
     * 判断当前悬浮窗是否展示
     *
     * @return 结果
     */
    boolean isShowingFloatWindow();

    /**
     * 获取SDK版本
     *
     * @return 版本号
     */
    String getVersion();

    /**
     * 获取当前弹窗屏幕方向
     */
    ActivityOrientation getScreenOrientation();

    /**
     * Sets the orientation that getScreenOrientation returns.
     */
    void setScreenOrientation(final ActivityOrientation mode);


}
