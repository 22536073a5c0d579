/*
 * Collects an account and a password in a non-cancelable dialog. Once neither field is empty, it
 * passes both, as read by TextHelper.getEditText, to the host's OnLoginCallback.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;

/**
 * Account and password; empty fields are refused. A new account is registered by its first login.
 */
public class LoginDialog extends BaseDialogFragment {
    private OnLoginCallback onLoginCallback;

    /**
     * Receives the two non-empty strings. The dialog stays open, so the receiver must close it
     * when the login succeeds.
     */
    public interface OnLoginCallback {
        void onLogin(String account, String password);
    }

    public void setOnLoginCallback(OnLoginCallback callback) {
        this.onLoginCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_login";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        final EditText account = (EditText) findViewById(view, "login_account");
        final EditText password = (EditText) findViewById(view, "login_password");
        // The account is checked before the password, so only the first empty field gets a toast.
        // With no callback set, a filled form does nothing.
        ViewHelper.setSingleClick(findViewById(view, "login_submit"), v -> {
            if (TextHelper.isEmpty(TextHelper.getEditText(account))) {
                ToastHelper.show("请输入账号");
            } else if (TextHelper.isEmpty(TextHelper.getEditText(password))) {
                ToastHelper.show("请输入密码");
            } else if (onLoginCallback != null) {
                onLoginCallback.onLogin(TextHelper.getEditText(account), TextHelper.getEditText(password));
            }
        });
    }
}
