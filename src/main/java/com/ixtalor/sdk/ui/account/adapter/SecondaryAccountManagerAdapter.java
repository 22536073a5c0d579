/*
 * Reuses the parent adapter's rows, selection and default star, but with its own item layout. That
 * layout adds modify and delete buttons, and each button passes its row's account to the matching
 * callback.
 */
package com.ixtalor.sdk.ui.account.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.sdk.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.auth.adapter.SecondaryAccountAdapter;

/**
 * The user centre's secondary accounts: each row also has modify and delete buttons.
 */
public class SecondaryAccountManagerAdapter extends SecondaryAccountAdapter {
    private Callback.Callable<SecondaryAccount> onModifyAccountCallback;
    private Callback.Callable<SecondaryAccount> onDeleteAccountCallback;

    public void setOnModifyAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onModifyAccountCallback = callback;
    }

    public void setOnDeleteAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onDeleteAccountCallback = callback;
    }

    /**
     * This layout must contain every view the parent's getView looks up, plus the two button ids
     * used below.
     */
    @Override
    protected String getItemLayoutName() {
        return "xt_item_secondary_account_manager";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final SecondaryAccount account = getItem(position);
        // Listeners are set again on every getView because recycled rows change position. Without
        // this, a reused row would act on the account it showed before. A null callback makes the
        // tap do nothing.
        ResHelper.findViewById(view, "xt_item_account_modify").setOnClickListener(v -> notifyCallback(onModifyAccountCallback, account));
        ResHelper.findViewById(view, "xt_item_account_delete").setOnClickListener(v -> notifyCallback(onDeleteAccountCallback, account));
        return view;
    }
}
