/*
 * Lets the user type a nickname for a secondary account and posts it. It goes to userPlayModify
 * with the account's id when an account came in through toBundle, and to userPlayAdd otherwise.
 * initView binds the toolbar, text field and submit button. initData then reads the account, sets
 * the title and prefills the nickname, so it depends on nicknameEdit already being bound. The host
 * reacts through three Runnables: back, modified and added. Only one of the last two can run, and
 * only when the server answers code 1.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixtalor.core.base.BaseFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;
import com.ixtalor.core.widget.MaterialToolBar;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Names a secondary account: with an account in its arguments it renames that one, without it adds
 * a new one.
 */
public class SecondaryAccountModifyFragment extends BaseFragment {
    /**
     * toBundle and initData must use the same key, or the account never arrives and the fragment
     * falls into add mode.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    private EditText nicknameEdit;
    private SecondaryAccount account;
    /**
     * Set by the host. Any of them may be null, and then its event is ignored.
     */
    private Runnable onBackCallback, onModifyAccountCallback, onAddAccountCallback;

    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    public void setOnModifyAccountCallback(Runnable callback) {
        this.onModifyAccountCallback = callback;
    }

    public void setOnAddAccountCallback(Runnable callback) {
        this.onAddAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_secondary_account_modify";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = (MaterialToolBar) findViewById(view, "secondary_account_modify_toolbar");
        toolBar.setNavigationOnClickListener(v -> {
            if (onBackCallback != null) onBackCallback.run();
        });
        nicknameEdit = (EditText) findViewById(view, "secondary_account_modify_nickname");
        ViewHelper.setSingleClick(findViewById(view, "secondary_account_modify_submit"), v -> submit());
    }

    @Override
    protected void initData() {
        // A missing arguments Bundle, or one without the key, leaves account null and puts the
        // fragment in add mode.
        account = getArguments() != null ? (SecondaryAccount) getArguments().getParcelable(EXTRA_SECONDARY_ACCOUNT) : null;
        MaterialToolBar toolBar = (MaterialToolBar) findViewById(getView(), "secondary_account_modify_toolbar");
        toolBar.setTitle(account == null ? "添加小号" : "修改小号");
        if (account != null) nicknameEdit.setText(account.getNickname());
    }

    /**
     * Empty input is refused with a toast before any request is made.
     */
    private void submit() {
        String nickname = TextHelper.getEditText(nicknameEdit);
        if (TextHelper.isEmpty(nickname)) {
            ToastHelper.show("请输入小号名称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("nickname", nickname);
        // The id is sent only in modify mode, where it tells the server which account to rename.
        if (account != null) params.put("id", String.valueOf(account.getId()));
        // Picks the callback once, before the request, using the same mode test that chooses the
        // URL.
        final Runnable onDone = account == null ? onAddAccountCallback : onModifyAccountCallback;
        ClientRequest.with().post(account == null ? HostConstants.userPlayAdd : HostConstants.userPlayModify, params,
                new Callback.PrepareCallback<String, ResultBody<?>>() {
                    @Override
                    public ResultBody<?> prepare(String raw) throws Throwable {
                        return ResultBody.format(raw);
                    }

                    @Override
                    public void onSuccess(ResultBody<?> result) {
                        ToastHelper.show(result.getMsg());
                        // The server's msg is shown for every answer. The host callback runs only
                        // for code 1, so any other code leaves the screen open for another try.
                        if (result.getCode() == 1 && onDone != null) onDone.run();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellation show the same fixed toast and run no host
                        // callback.
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                    }
                });
    }
}
