/*
 * A screen for binding a mobile number to the logged-in account. The user enters a number and
 * requests an SMS code; a confirmed send starts a 60-second countdown on the send button. The user
 * then submits the number and code together with the account token. On success the number is saved
 * through AccountManager and passed to the completion callback, while code 1001 opens
 * TokenExceedAlertDialog. One loading dialog is shown for each request and dismissed in every
 * outcome.
 */
package com.ixtalor.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.core.base.BaseFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.CustomCountDownTimer;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.SoftKeyboardHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class BindMobile1Fragment extends BaseFragment {

    private EditText mobileEdit, verifyCodeEdit;
    private TextView tvGetCode;
    /**
     * 60 s in total with 1 s ticks; it is started only after the server confirms that the code was
     * sent.
     */
    private final CustomCountDownTimer timer = new CustomCountDownTimer(60 * 1000L, 1000L);
    /**
     * Optional; it receives the bound number after a successful bind.
     */
    private Callback.Callable<String> onBindMobileCompletedCallback;
    private LoadingDialogWrapper loadingDialog;

    public void setOnBindMobileCompletedCallback(Callback.Callable<String> onBindMobileCompletedCallback) {
        this.onBindMobileCompletedCallback = onBindMobileCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_1";
    }

    @Override
    protected void initView(View view) {
        // Created before the click listeners are wired, so both requests can show it.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        mobileEdit = (EditText) findViewById(view, "xt_et_account");
        verifyCodeEdit = (EditText) findViewById(view, "xt_et_code");
        tvGetCode = (TextView) findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvGetCode, v -> sendCode(v));
        View tvNext = findViewById(view, "xt_tv_next");
        ViewHelper.setSingleClick(tvNext, v -> confirmBindMobile(v));
    }

    @Override
    protected void initData() {
        // 获取验证码计时
        timer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabled on every tick, so a new code cannot be requested while counting.
                tvGetCode.setEnabled(false);
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                tvGetCode.setText(String.format("%ss", millisUntilFinished));
            }
            @Override
            public void onFinish() {
                // Once the countdown ends, the button is usable again and gets back its normal
                // background.
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown before the views are released, so tick callbacks do not touch them.
        timer.cancel();
        super.onDestroyView();
    }

    private void sendCode(View view) {
        SoftKeyboardHelper.hideSoftInput(view);
        // Every run of spaces is removed before validation, for example "123 456" becomes
        // "123456".
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", "bindMobile");
        // The dialog is dismissed in onSuccess, onError and onCancelled alike.
        loadingDialog.show();
        String url = HostConstants.manySendCode;
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public ResultBody<Pair<Integer, String>> prepare(String s) throws Throwable {
                LogHelper.e("绑定手机号，获取验证码：" + s);
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("msg");
                // When the data field is missing or not an object, the body has no payload, and
                // onSuccess treats that as state 0.
                if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
                    return ResultBody.create(code, message);
                }
                JSONObject dataJson = jsonObject.optJSONObject("data");
                int state = dataJson != null ? dataJson.optInt("status") : 0;
                String verifyCode = dataJson != null ? dataJson.optString("verify") : "";
                return ResultBody.create(Pair.create(state, verifyCode), code, message);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // A null payload counts as state 0, so the countdown starts only on an
                    // explicit status 1.
                    int state = result.getData() != null ? result.getData().first : 0;
                    if (state == 1) {
                        ToastHelper.show("发送验证成功");
                        timer.start();
                    }else {
                        // Code 1 with any other status shows the server message and leaves the
                        // button usable.
                        ToastHelper.show(result.getMsg());
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    private void confirmBindMobile(View view) {
        timer.cancel();
        SoftKeyboardHelper.hideSoftInput(view);
        // The login token is checked before any input, so a logged-out user sees only the login
        // prompt.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        String verifyCode = TextHelper.getEditText(verifyCodeEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(verifyCode)) {
            ToastHelper.show("请输入验证码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "");
        params.put("token", token);
        params.put("mobile", mobile);
        params.put("sms_code", verifyCode);
        loadingDialog.show();
        String url = HostConstants.bindPhone;
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String s) throws Throwable {
                LogHelper.e("绑定手机号结果：" + s);
                return ResultBody.format(s);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
                    // Saves the number in AccountManager before the callback is invoked.
                    AccountManager.with().modifyMobile(mobile);
                    ToastHelper.show("绑定成功");
                    if (onBindMobileCompletedCallback != null) {
                        onBindMobileCompletedCallback.call(mobile);
                    }
                    // Returning here limits the handling below to response codes other than 1.
                    return;
                }
                // 登录凭证失效
                if (result.getCode() == 1001) {
                    // The alert replaces the toast for this code only; every other code shows the
                    // server message.
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
