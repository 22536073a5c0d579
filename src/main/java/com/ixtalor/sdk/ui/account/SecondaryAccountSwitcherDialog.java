/*
 * Shows a confirm dialog that names the secondary account passed through toBundle. Confirm hands
 * that same account to the host's callback and then closes. Cancel only closes.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.sdk.data.model.SecondaryAccount;

/**
 * Asks to confirm a switch to the secondary account in its arguments.
 */
public class SecondaryAccountSwitcherDialog extends BaseDialogFragment {
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";
    private Callback.Callable<SecondaryAccount> onSwitcherAccountCallback;

    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnSwitcherAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onSwitcherAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_switcher";
    }

    @Override
    protected void initView(View view) {
        // Requires arguments built by toBundle. With no Bundle, or no account under the key, this
        // throws before anything is shown.
        final SecondaryAccount account = getArguments().getParcelable(EXTRA_SECONDARY_ACCOUNT);
        ((TextView) findViewById(view, "switcher_message")).setText(String.format("是否切换到小号“%s”？", account.getNickname()));
        findViewById(view, "switcher_cancel").setOnClickListener(v -> dismissAllowingStateLoss());
        findViewById(view, "switcher_confirm").setOnClickListener(v -> {
            // The callback runs before the dismissal. A null callback still lets confirm close the
            // dialog.
            if (onSwitcherAccountCallback != null) onSwitcherAccountCallback.call(account);
            dismissAllowingStateLoss();
        });
    }
}
