/*
 * Collects a real name and an ID number in a dialog, submits them, then runs a second check on the
 * account before reporting a result. submitAuthentication validates the cleaned input and posts it
 * with the login token. A response with code 1 saves the name, ID number and pi to the stored
 * account and calls checkRealNamePlayerMeetsCriteria, which chooses between onAuthSuccess and
 * showAntiAddictionAlertDialog. Any other code, a network error or a cancel goes through
 * setAuthenticationFailure. The dialog width is recomputed from the screen width and orientation
 * at attach, start, resume and configuration change.
 */
package com.ixtalor.sdk.realname;

import android.content.res.Configuration;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.BigDecimalHelper;
import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.KeyValue;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 实名认证信息编辑界面
 */
public class RealNameAddictionEditorDialog extends BaseDialogFragment {

    private TextView etName;
    private TextView etCard;
    /**
     * Receives the outcome. It may stay null, in which case every server outcome simply ends with
     * the dialog dismissed.
     */
    private OnRealNameAuthResultCallback onRealNameAuthResultCallback;

    /**
     * 实名认证结果回调
     */
    public interface OnRealNameAuthResultCallback {
        /**
         * 认证成功回调
         *
         * @param status 实名认证状态
         * @param pi     实名认证唯一标识
         * @param name   实名认证姓名
         * @param card   实名认证身份证号
         */
        void onAuthSuccess(int status, String pi, String name, String card);

        /**
         * 弹出防沉迷警告弹框
         */
        void showAntiAddictionAlertDialog();

        /**
         * 认证失败回调
         */
        void onAuthFailure();
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_real_name_auth_edit";
    }

    @Override
    protected String dialogStyle() {
        return "AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        etName = (TextView) findViewById(view, "xt_tv_name");
        etCard = (TextView) findViewById(view, "xt_tv_card");
        findViewById(view, "xt_tv_confirm_submit")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitAuthentication();
                    }
                });
        findViewById(view, "xt_back")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogHelper.d("实名认证警告弹框——>返回");
                        dismissAllowingStateLoss();
                    }
                });

        // 视图附加到窗口时重新计算弹窗宽度
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // ignore
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is also recomputed on start and resume, not only at attach and configuration
        // change, so each return to the foreground sizes the window for the current orientation.
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 屏幕方向发生改变之后重新计算弹窗宽度
        refreshWindowSize(newConfig);
    }

    /**
     * Sets the dialog to the screen width times a ratio, with wrap-content height: 0.75 in
     * portrait and 0.5 otherwise. For example, a portrait width of 1080 gives 810, and a landscape
     * width of 2400 gives 1200. intValue drops any fraction.
     */
    private void refreshWindowSize(Configuration configuration) {
        if (getActivity().getWindow() != null) {
            // 竖屏与横屏对应的宽度比例
            double ratio = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.75 : 0.5;
            // 获取当前屏幕的宽度
            int screenWidth = DisplayHelper.getScreenWidth();
            // 乘以百分比定义的参数
            Number width = BigDecimalHelper.multiplyOperation(screenWidth, ratio);
            // 设置窗口宽度
            setDialogWidthAndHeight(width.intValue(), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Reads the form, validates it locally and starts the first request. Each validation failure
     * shows a toast and returns, leaving the dialog open so the user can correct the input.
     */
    private void submitAuthentication() {
        String token = AccountManager.with().getToken();
        // No request is sent without a login token, since both requests send it as the token
        // parameter.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        String name = "";
        if (etName.getText() != null) {
            // Removes runs of plain spaces anywhere in the text, so "1101 0119" becomes
            // "11010119"; tabs and other whitespace are kept.
            name = etName.getText().toString()
                    .replaceAll(" +", "");
        }
        // The final copies let the request callbacks capture the cleaned values.
        final String finalRealName = name;
        String card = "";
        if (etCard.getText() != null) {
            card = etCard.getText().toString()
                    .replaceAll(" +", "");
        }
        final String finalIdCard = card;
        if (TextHelper.isEmpty(name)) {
            ToastHelper.show("姓名不能为空！");
            return;
        }
        if (TextHelper.isEmpty(card)) {
            ToastHelper.show("身份证号不能为空！");
            return;
        }
        // The format check runs after the empty checks, so an empty field gets its own message
        // first.
        if (!TextHelper.isIdCard(card)) {
            ToastHelper.show("请输入正确的证件号码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("idcard", card);
        params.put("realname", name);
        // 用户实名认证
        ClientRequest.with().post(
                HostConstants.getUserPi,
                params,
                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(final String response) throws Throwable {
                        LogHelper.d("实名认证结果：" + (TextHelper.isNotEmpty(response) ? response : ""));
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        ResultBody<Pair<Integer, String>> ret;
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            int status = dataObject.optInt("real_status");
                            String pi = dataObject.optString("pi");
                            ret = ResultBody.create(Pair.create(status, pi), code, message);
                        } else {
                            ret = ResultBody.create(code, message);
                        }
                        return ret;
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        // Only code 1 counts as accepted. The account is updated before the second
                        // check runs, so the saved name, ID number and pi stay in place even if
                        // that check later fails.
                        if (result.getCode() == 1) {
                            int status = result.getData().first;
                            String pi = result.getData().second;
                            // 填充用户信息
                            AccountManager.with().modifyAccount(
                                    new KeyValue("real_name", finalRealName),
                                    new KeyValue("id_card", finalIdCard),
                                    new KeyValue("pi", pi)
                            );
                            // 提交实名认证信息成功后再次验证认证信息的结果
                            checkRealNamePlayerMeetsCriteria(status, pi, finalRealName, finalIdCard);
                        } else {
                            setAuthenticationFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        setAuthenticationFailure();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        setAuthenticationFailure();
                    }

                });

    }

    /**
     * 检查实名认证玩家是否满足条件
     *
     * @param realState 实名认证状态
     * @param pi        实名认证唯一标识pi
     * @param realName  真实姓名
     * @param idCard    身份证号码
     */
    private void checkRealNamePlayerMeetsCriteria(final int realState, final String pi, final String realName, final String idCard) {
        // Sends only the token, read again from the account store.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        // 用户实名认证提交成功后再次验证
        ClientRequest.with().post(
                HostConstants.getUserIndulgeNew,
                params,
                new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                    @Override
                    public ResultBody<Integer> prepare(String s) throws Throwable {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("msg");
                        ResultBody<Integer> ret;
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            int statusCode = dataObject.optInt("code");
                            ret = ResultBody.create(statusCode, code, message);
                        } else {
                            ret = ResultBody.create(code, message);
                        }
                        return ret;
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        // Success needs both code 1 and a data status of 0; for example, code 1
                        // with status 2 leads to the anti-addiction alert instead.
                        if (result.getCode() == 1 && result.getData() == 0) {
                            // 实名认证结果成功
                            if (onRealNameAuthResultCallback != null) {
                                onRealNameAuthResultCallback.onAuthSuccess(realState, pi, realName, idCard);
                            }
                        } else {
                            if (onRealNameAuthResultCallback != null) {
                                onRealNameAuthResultCallback.showAntiAddictionAlertDialog();
                            }
                        }
                        // 关闭实名认证信息编辑框
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed or cancelled check is reported the same way as a failed
                        // submission.
                        setAuthenticationFailure();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        setAuthenticationFailure();
                    }
                });
    }

    /**
     * Shared end path for failures: it notifies the listener first and then closes the dialog.
     */
    private void setAuthenticationFailure() {
        if (onRealNameAuthResultCallback != null) {
            onRealNameAuthResultCallback.onAuthFailure();
        }
        dismissAllowingStateLoss();
    }

    /**
     * 设置实名认证回调
     *
     * @param onRealNameAuthResultCallback 实名认证回调
     */
    public void setOnRealNameAuthResultCallback(final OnRealNameAuthResultCallback onRealNameAuthResultCallback) {
        // This may be set after the dialog is shown, as long as it is set before a request
        // finishes, because the field is read only inside the request callbacks.
        this.onRealNameAuthResultCallback = onRealNameAuthResultCallback;
    }

}
