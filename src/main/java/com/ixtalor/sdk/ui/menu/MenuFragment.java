/*
 * A full-screen user centre showing the nickname and a set of entry rows. Secondary accounts,
 * orders and bind mobile each replace the single page in the container view and make it visible. A
 * page's back callback calls closePage, which removes the page and hides the container again. The
 * security password row opens SettingPasswordDialog, whose callback posts the password and, on
 * code 1, marks security_code on the stored account. Exit game hands the activity to
 * UserApiDispatcher, and close dismisses the menu.
 */
package com.ixtalor.sdk.ui.menu;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.KeyValue;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.ui.account.BindMobile1Fragment;
import com.ixtalor.sdk.ui.account.BindMobile2Fragment;
import com.ixtalor.sdk.ui.account.SecondaryAccountListFragment;
import com.ixtalor.sdk.ui.auth.SettingPasswordDialog;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.auth.UserApiDispatcher;
import com.ixtalor.sdk.ui.order.OrderListFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The user centre the float ball opens: secondary accounts, orders, bind mobile, the security
 * password and exit game. Each page opens inside the menu and its back returns to the entries.
 */
public class MenuFragment extends BaseDialogFragment {
    /**
     * Holds at most one page. Its id is the target of both the replace and the lookup.
     */
    private View containerView;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_menu";
    }

    @Override
    protected String dialogStyle() {
        return "AppTheme.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        containerView = findViewById(view, "menu_container");
        ((TextView) findViewById(view, "menu_account_name")).setText(AccountManager.with().getNickname());
        // The page's back is wired to closePage before the page is opened, so back returns to the
        // entries.
        ViewHelper.setSingleClick(findViewById(view, "menu_secondary_account"), v -> {
            SecondaryAccountListFragment fragment = new SecondaryAccountListFragment();
            fragment.setOnBackCallback(this::closePage);
            openPage(fragment);
        });
        ViewHelper.setSingleClick(findViewById(view, "menu_order"), v -> {
            OrderListFragment fragment = new OrderListFragment();
            fragment.setOnBackCallback(this::closePage);
            openPage(fragment);
        });
        // The bound state comes from the stored mobile at each tap, so a number bound a moment ago
        // is picked up.
        ViewHelper.setSingleClick(findViewById(view, "menu_bind_mobile"), v -> openBindMobile(TextHelper.isNotEmpty(AccountManager.with().getMobile())));
        ViewHelper.setSingleClick(findViewById(view, "menu_security_password"), v -> showSettingPasswordDialog());
        // Exit goes through UserApiDispatcher with the hosting activity. The menu itself stays
        // open.
        ViewHelper.setSingleClick(findViewById(view, "menu_exit_game"), v -> UserApiDispatcher.with().setExitGameCallbackEvent(getActivity()));
        findViewById(view, "menu_close").setOnClickListener(v -> dismissAllowingStateLoss());
    }

    /**
     * replace drops any page already shown. commitAllowingStateLoss lets the commit run even after
     * the state has been saved.
     */
    private void openPage(Fragment fragment) {
        containerView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
    }

    private void closePage() {
        // With no page open there is nothing to remove, but the container is hidden either way.
        Fragment fragment = getChildFragmentManager().findFragmentById(containerView.getId());
        if (fragment != null) getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        containerView.setVisibility(View.GONE);
    }

    /**
     * The bound number when there is one, else the binding form; binding shows the number, modify
     * opens the form again.
     */
    private void openBindMobile(boolean bound) {
        // Each switch replaces the page in place. Bound, then modify, then the form, then a
        // completed bind leads back to the bound page without passing through the entries.
        if (bound) {
            BindMobile2Fragment fragment = new BindMobile2Fragment();
            fragment.setOnModifyMobileCallback(() -> openBindMobile(false));
            openPage(fragment);
        } else {
            BindMobile1Fragment fragment = new BindMobile1Fragment();
            fragment.setOnBindMobileCompletedCallback(mobile -> openBindMobile(true));
            openPage(fragment);
        }
    }

    private void showSettingPasswordDialog() {
        SettingPasswordDialog dialog = new SettingPasswordDialog();
        // The callback receives the dialog itself, so it can close it only on success. An empty
        // password gets a toast and the dialog stays open.
        dialog.setCallback((passwordDialog, password) -> {
            if (TextHelper.isEmpty(password)) {
                ToastHelper.show("请输入安全密码");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("token", AccountManager.with().getToken());
            params.put("password", password);
            ClientRequest.with().post(HostConstants.setSecurityCode, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
                @Override
                public ResultBody<?> prepare(String raw) throws Throwable {
                    // ResultBody.format parses the whole reply; only its code and msg are used
                    // below.
                    return ResultBody.format(raw);
                }

                @Override
                public void onSuccess(ResultBody<?> result) {
                    // 登录凭证失效: the password dialog closes, and the alert logs out.
                    if (result.getCode() == 1001) {
                        passwordDialog.dismissAllowingStateLoss();
                        TokenExceedAlertDialog.show(getActivity());
                        return;
                    }
                    // The message is shown for every code except 1001. Only code 1 sets the
                    // account flag and closes the dialog; any other code leaves it open for
                    // another try.
                    ToastHelper.show(result.getMsg());
                    if (result.getCode() == 1) {
                        AccountManager.with().modifyAccount(new KeyValue("security_code", true));
                        passwordDialog.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastHelper.show("网络异常");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    ToastHelper.show("网络异常");
                }
            });
        });
        // Shown with the child manager, so the dialog belongs to the menu.
        dialog.showDialog(getChildFragmentManager());
    }
}
