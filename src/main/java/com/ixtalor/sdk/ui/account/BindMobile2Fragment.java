/*
 * Shows the account's bound mobile number in masked form and offers to change it. A change is
 * allowed only when the account has a security code set; otherwise a toast asks for one. When the
 * change is allowed, the callback supplied by the host runs.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.core.base.BaseFragment;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.sdk.data.db.AccountManager;

public class BindMobile2Fragment extends BaseFragment {

    private TextView tvBindMobile;
    private TextView tvUpdateBindPhone;
    private Runnable onModifyMobileCallback;

    public void setOnModifyMobileCallback(Runnable onModifyMobileCallback) {
        this.onModifyMobileCallback = onModifyMobileCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_2";
    }

    @Override
    protected void initView(View view) {
        tvBindMobile = (TextView) findViewById(view, "xt_tv_bind_mobile");
        tvUpdateBindPhone = (TextView) findViewById(view, "xt_tv_update_bind_phone");
    }

    @Override
    protected void initData() {
        // Read once in initData, so a number changed elsewhere appears only when the data is set
        // up again.
        String mobile = AccountManager.with().getMobile();
        tvBindMobile.setText(String.format("已绑定手机号:%s", TextHelper.hideMobileNumber(mobile)));
        tvUpdateBindPhone.setOnClickListener(v -> modifyMobile());
    }

    private void modifyMobile() {
        if (!AccountManager.with().hasSecurityCode()) {
            ToastHelper.show("请先设置安全密码");
            return;
        }
        // With no callback set, a permitted tap does nothing.
        if (onModifyMobileCallback != null) {
            onModifyMobileCallback.run();
        }
    }
}
