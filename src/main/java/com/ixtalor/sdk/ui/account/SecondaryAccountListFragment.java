/*
 * Manages the logged-in user's secondary accounts. The list is fetched with the session token and
 * fed to the adapter, whose set-default, modify and delete callbacks lead to network requests,
 * child dialogs or an edit fragment. The add and switch buttons lead to the same kinds of actions.
 * The edit fragment is shown in an overlay container, which is emptied and hidden again when that
 * fragment goes back or finishes. Finishing an edit, like a completed delete, reloads the list.
 * Switching saves the chosen uid, posts a login for it and reports the outcome to
 * UserApiDispatcher as an AuthResult with code 2 or -2.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.core.base.BaseFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;
import com.ixtalor.core.widget.MaterialToolBar;
import com.ixtalor.sdk.XTApiManager;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.SecondaryAccount;
import com.ixtalor.sdk.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.account.adapter.SecondaryAccountManagerAdapter;
import com.ixtalor.sdk.ui.auth.UserApiDispatcher;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondaryAccountListFragment extends BaseFragment {
    /**
     * Created with the fragment so initView can attach it to the ListView before any data arrives;
     * the rows and the current selection are held here.
     */
    private final SecondaryAccountManagerAdapter adapter = new SecondaryAccountManagerAdapter();

    private LoadingDialogWrapper loadingDialog;
    /**
     * Invoked by the toolbar navigation click; when null the click does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Overlay that hosts the add or modify fragment above the list; VISIBLE while such a fragment
     * is shown and GONE after it closes.
     */
    private FrameLayout containerView;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_secondary_account_list";
    }


    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View view) {
        this.loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = (MaterialToolBar) findViewById(view, "secondary_account_list_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        this.containerView = (FrameLayout) findViewById(view, "secondary_account_container");
        ListView listView = (ListView) findViewById(view, "secondary_account_list_view");
        listView.setAdapter(adapter);

        // 绑定事件
        ViewHelper.setSingleClick(findViewById(view, "secondary_account_list_add"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSecondaryAccount();
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "secondary_account_list_switcher"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcherSecondaryAccount();
            }
        });
    }

    @Override
    protected void initData() {
        // Starts loading the list, then routes the adapter's three row actions to the methods of
        // this fragment.
        getSecondaryAccountList();

        adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                setDefaultAccount(result);
            }
        });
        adapter.setOnModifyAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                modifySecondaryAccount(result);
            }
        });
        adapter.setOnDeleteAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                deleteSecondaryAccount(result);
            }
        });
    }

    /**
     * 设置默认账号
     */
    private void setDefaultAccount(final SecondaryAccount account) {
        // Token and account are checked first; either failure shows a toast and returns before the
        // spinner appears.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        if (account == null) {
            ToastHelper.show("请选择要设置的小号");
            return;
        }
        loadingDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(account.getId()));
        // is_all carries the account's current isDefault value, and on success the adapter is
        // updated with that same value.
        params.put("is_all", String.valueOf(account.getIsDefault()));

        ClientRequest.with().post(HostConstants.userPlayTransfer, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // Only the affected row state is updated locally; the list is not fetched
                    // again.
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 修改小号
     */
    private void modifySecondaryAccount(SecondaryAccount result) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        if (result == null) {
            ToastHelper.show("请选择要修改的小号");
            return;
        }

        // 显示数据
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
        fragment.setArguments(SecondaryAccountModifyFragment.toBundle(result));
        // commitAllowingStateLoss does not throw if the host's state was already saved; the
        // callbacks are set on the same instance right after.
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
        // After a successful edit the list is reloaded and the overlay closed; going back only
        // closes it.
        fragment.setOnModifyAccountCallback(new Runnable() {
            @Override
            public void run() {
                getSecondaryAccountList();
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 删除指定小号
     */
    private void deleteSecondaryAccount(final SecondaryAccount result) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        if (result == null) {
            ToastHelper.show("请选择要删除的小号");
            return;
        }
        // Deletion takes two steps: this alert asks for confirmation, then the image-code dialog
        // sends the request.
        new MsgAlertDialog.Builder().setTitle("删除小号提示")
                .setMessage("小号一旦删除不可恢复,是否删除当前小号?")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSecondaryAccountDeleteDialog(result);
                    }
                }).show(getChildFragmentManager());
    }

    private void showSecondaryAccountDeleteDialog(final SecondaryAccount result) {
        Bundle toBundle = SecondaryAccountDeleteDialog.toBundle(result);
        SecondaryAccountDeleteDialog deleteDialog = new SecondaryAccountDeleteDialog();
        // The dialog's completion callback reloads the list, so a deleted row disappears only
        // after the server reports success.
        deleteDialog.showDialog(getChildFragmentManager(), SecondaryAccountDeleteDialog.class.getSimpleName(), toBundle);

        deleteDialog.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
                getSecondaryAccountList();
            }
        });
    }

    /**
     * 添加小号
     */
    private void addSecondaryAccount() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        // 显示数据
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
        // Unlike modify, the fragment gets no arguments and reports through the add callback
        // instead of the modify one.
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
        fragment.setOnAddAccountCallback(new Runnable() {
            @Override
            public void run() {
                getSecondaryAccountList();
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });


    }

    /**
     * 切换小号
     */
    private void switcherSecondaryAccount() {
        // Switching acts on the adapter's selected account; no selection or a status of 0 stops
        // here with a toast.
        SecondaryAccount result = adapter.getSelectedAccount();
        if (result == null) {
            ToastHelper.show("请选择要切换的小号");
            return;
        }
        if (result.getStatus() == 0) {
            ToastHelper.show("当前小号不可用");
            return;
        }

        final Bundle toBundle = SecondaryAccountSwitcherDialog.toBundle(result);
        SecondaryAccountSwitcherDialog switcherDialog = new SecondaryAccountSwitcherDialog();
        switcherDialog.showDialog(getChildFragmentManager(),
                SecondaryAccountSwitcherDialog.class.getSimpleName(),
                toBundle);
        // Runs when the switcher dialog confirms, with the account it passes back.
        switcherDialog.setOnSwitcherAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                //存储当前选中的小号
                if (TextHelper.isNotEmpty(result.getUid())) {
                    PreferencesHelper.getDefault().put("secondary_account_uid", result.getUid());
                }

                useSecondaryAccountLogin(result.getUid());

                // Auto-login starts right after the login request is posted, not after its
                // response arrives.
                boolean afterSwitchAccountAutoLogin = UserApiDispatcher.with().isAfterSwitchAccountAutoLogin();
                // 切换小号后自动登录
                if (afterSwitchAccountAutoLogin) {
                    XTApiManager.with().startAutoLogin();
                }
            }
        });
    }

    /**
     * 小号登录
     */
    private void useSecondaryAccountLogin(String uid) {
        // Posts the uid with the session token; failures are reported to the dispatcher instead of
        // being shown as a toast.
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, params, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> resultBody) {
                // Cleared before the code is checked, so both success and rejection remove it.
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                loadingDialog.dismiss();
                if (resultBody.getCode() == 1) {
                    // 小号切换成功
                    //隐藏菜单，隐藏悬浮球
                    XTApiManager.with().showMenu(false);
                    XTApiManager.with().showFloatWindow(false);
                    AccountManager.with().clearSecondaryAccount();

                    SecondaryAccountLoginResult loginResult = resultBody.getData();

                    // Code 2 marks a switched account; its token is the user play token from the
                    // response, not the main session token.
                    AuthResult authResult = new AuthResult();
                    authResult.setCode(2);
                    authResult.setUid(loginResult.getUid());
                    authResult.setToken(loginResult.getUserPlayToken());

                    UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                } else {
                    // -2 is reported for every failure: a non-1 code, a network error or a cancel.
                    AuthResult authResult = new AuthResult(-2);
                    UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogHelper.e("小号切换：" + throwable.getMessage());
                loadingDialog.dismiss();

                AuthResult authResult = new AuthResult(-2);
                UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                LogHelper.e("小号切换：" + e.getMessage());
                loadingDialog.dismiss();

                AuthResult authResult = new AuthResult(-2);
                UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(authResult);
            }
        });
    }

    /**
     * 获取小号列表
     */
    private void getSecondaryAccountList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // The parsed body pairs the account list with an Integer; only the list is read here, and
        // it passes through formatAccountList before reaching the adapter.
        ClientRequest.with().post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String s) throws Throwable {
                return SecondaryAccount.format(s);
            }

            @Override
            public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                loadingDialog.dismiss();
                // A non-1 code shows the server message and leaves the previous rows in place.
                if (result.getCode() == 1) {
                    List<SecondaryAccount> accountList = result.getData().first;
                    adapter.setDataChanged(SecondaryAccount.formatAccountList(accountList));
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
