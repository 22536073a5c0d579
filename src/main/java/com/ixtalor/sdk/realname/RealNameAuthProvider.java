/*
 * Drives the real-name flow through a chain of dialogs: a prompt, the editor dialog and a failure
 * prompt, each of which can reopen the editor. The visitor and online-timeout flags are set
 * through chained setters; they choose texts and buttons and are passed on to the result callback.
 * Because they are read when a dialog is built or a button is pressed, they should be set before
 * any dialog is shown. Results reach the single OnRealNameAuthResultCallback as completed,
 * cancelled or an anti-addiction alert.
 */
package com.ixtalor.sdk.realname;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.sdk.addiction.AntiAddictionAlertDialog;

public class RealNameAuthProvider implements IRealNameAuthProvider {

    /**
     * When true, guests may skip authentication: the cancel buttons appear and the failure prompt
     * offers guest mode.
     */
    private boolean isVisitors;
    private boolean isOnlineTimeOut;
    private OnRealNameAuthResultCallback onRealNameAuthCallback;

    @Override
    public IRealNameAuthProvider setVisitors(final boolean visitors) {
        this.isVisitors = visitors;
        return this;
    }

    @Override
    public IRealNameAuthProvider setOnlineTimeOut(final boolean onlineTimeOut) {
        this.isOnlineTimeOut = onlineTimeOut;
        return this;
    }

    @Override
    public void setOnRealNameAuthResultCallback(final OnRealNameAuthResultCallback onRealNameAuthResultCallback) {
        onRealNameAuthCallback = onRealNameAuthResultCallback;
    }

    @Override
    public void showRealNameAuthAlertDialog(Context context) {
        LogHelper.d("弹出实名认证警告弹框");
        // Visitors get the hint text and other users get the mandatory text; the cancel button is
        // shown only for visitors.
        String content = ResHelper.getString(context, isVisitors ? "xt_string_auth_hint_info" : "xt_string_mandatory_auth");
        new AntiAddictionAlertDialog.Builder()
                .setTitle("实名认证")
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("游客", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("实名认证警告弹框——>以游客身份进入");
                        // The prompt's activity is closed before the result is reported. The first
                        // argument, true, marks a cancel from this prompt, as opposed to false
                        // from the failure prompt.
                        activity.finish();
                        if (onRealNameAuthCallback != null) {
                            onRealNameAuthCallback.onRealNameAuthCancel(true, isVisitors, isOnlineTimeOut);
                        }
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("实名认证警告弹框——>开始认证");
                        // Passing true means the prompt's activity is finished once authentication
                        // succeeds or fails.
                        showRealNameAuthDialog(activity, true);
                    }
                })
                .show();
    }

    @Override
    public void showRealNameAuthDialog(final Activity activity, final boolean isFinishCurrentActivity) {
        LogHelper.d("弹出实名认证信息编辑弹框");
        String tag = RealNameAddictionEditorDialog.class.getSimpleName();
        final RealNameAddictionEditorDialog fragment = new RealNameAddictionEditorDialog();
        // The dialog is shown before its callback is attached; this works because the callback is
        // read only when a request finishes.
        fragment.showDialog(activity.getFragmentManager(), tag);
        fragment.setOnRealNameAuthResultCallback(new RealNameAddictionEditorDialog.OnRealNameAuthResultCallback() {
            @Override
            public void onAuthSuccess(int status, String pi, String name, String idNumber) {
                LogHelper.d("实名认证编辑弹框——>认证完成");
                // The provider dismisses the editor here as well, in addition to the editor
                // dismissing itself after it reports success.
                fragment.dismissAllowingStateLoss();
                if (isFinishCurrentActivity) {
                    activity.finish();
                }
                if (onRealNameAuthCallback != null) {
                    onRealNameAuthCallback.onRealNameAuthCompleted(status, pi, name, idNumber);
                }
            }

            @Override
            public void showAntiAddictionAlertDialog() {
                LogHelper.d("实名认证编辑弹框——>玩家不满足条件，弹出防沉迷弹框");
                if (onRealNameAuthCallback != null) {
                    onRealNameAuthCallback.showAntiAddictionAlertDialog();
                }
            }

            @Override
            public void onAuthFailure() {
                LogHelper.d("实名认证编辑弹框——>认证失败");
                // The failure dialog takes over from the editor's activity, which closes as on
                // success when it is the prompt.
                if (isFinishCurrentActivity) {
                    activity.finish();
                }
                // The failure prompt is built with this same activity as the Context for loading
                // its texts.
                showRealNameAuthFailureDialog(activity);
            }
        });
    }

    @Override
    public void showRealNameAuthFailureDialog(Context context) {
        LogHelper.d("弹出防沉迷警告弹框");
        // Visitors see a title that points to guest mode, along with the matching content string.
        String title = isVisitors ? "认证失败,未实名玩家可选择游客模式进行试玩" : "认证失败";
        String content = ResHelper.getString(context, isVisitors ? "xt_string_auth_failure_content" : "xt_string_auth_failure_content_1");
        new AntiAddictionAlertDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("返回实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        LogHelper.d("防沉迷警告弹框——>返回实名认证");
                        // Reopens the editor, which finishes this prompt's activity when the new
                        // attempt ends.
                        showRealNameAuthDialog(activity, true);
                    }
                })
                .setConfirmButtonEnable(true)
                .setConfirmButton(isVisitors ? "进入游客模式" : "实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        if (isVisitors) {
                            LogHelper.d("防沉迷警告弹框——>进入游客模式");
                            activity.finish();
                            if (onRealNameAuthCallback != null) {
                                onRealNameAuthCallback.onRealNameAuthCancel(false, true, isOnlineTimeOut);
                            }
                        } else {
                            LogHelper.d("防沉迷警告弹框——>实名认证");
                            showRealNameAuthDialog(activity, true);
                        }
                    }
                })
                .show();
    }

}
