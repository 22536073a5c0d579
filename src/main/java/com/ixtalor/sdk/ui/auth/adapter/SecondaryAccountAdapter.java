/*
 * Holds a copy of the account list for a list widget and tracks one selected position, reset to
 * none whenever the data is replaced. A row tap only moves the selection and redraws. A star tap
 * leaves the list untouched and sends the callback a new account with isDefault inverted. The host
 * decides what to do, then applies the outcome with setDefaultSecondaryAccount. Subclasses can
 * swap the row layout and reuse notifyCallback.
 */
package com.ixtalor.sdk.ui.auth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.sdk.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Secondary accounts to choose from: tapping a row selects it, its star asks to make it the default
 * (or to stop being the default) through the callback, with the wanted state in the account given.
 */
public class SecondaryAccountAdapter extends BaseAdapter {
    protected final List<SecondaryAccount> accounts = new ArrayList<>();
    /**
     * A position in accounts, where -1 means none.
     */
    private int selected = -1;
    private Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback;

    public void setDataChanged(List<SecondaryAccount> accounts) {
        this.accounts.clear();
        // Copies the entries, so later changes to the caller's list do not show here. A null list
        // throws.
        this.accounts.addAll(accounts);
        selected = -1;
        notifyDataSetChanged();
    }

    public SecondaryAccount getSelectedAccount() {
        // Range-checked, so -1 or a position past a shorter list gives null instead of throwing.
        return selected >= 0 && selected < accounts.size() ? accounts.get(selected) : null;
    }

    /**
     * Marks the account as the default one (the others no longer are) or as not the default.
     */
    public void setDefaultSecondaryAccount(SecondaryAccount account, int isDefault) {
        // Matches by id. For example, take ids 1, 2 and 3 with 2 as the default: (3, 1) sets 3 to
        // 1 and both 1 and 2 to 0, while (3, 0) clears only 3 and leaves the others as they are.
        for (SecondaryAccount each : accounts) {
            if (each.getId() == account.getId()) {
                each.setIsDefault(isDefault);
            } else if (isDefault == 1) {
                each.setIsDefault(0);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnSetDefaultAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onSetDefaultAccountCallback = callback;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public SecondaryAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setDataChanged.
        return position;
    }

    protected String getItemLayoutName() {
        return "xt_item_secondary_account";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Inflates only when there is no recycled row. Every binding below runs for reused rows
        // too.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, getItemLayoutName()), parent, false);
        }
        final SecondaryAccount account = getItem(position);
        ((TextView) ResHelper.findViewById(convertView, "xt_item_account_name")).setText(account.getNickname());
        TextView star = (TextView) ResHelper.findViewById(convertView, "xt_item_account_default");
        star.setSelected(account.getIsDefault() == 1);
        // The copy keeps every field of the row's account except isDefault, which is inverted: 1
        // becomes 0 and any other value becomes 1.
        star.setOnClickListener(v -> notifyCallback(onSetDefaultAccountCallback, new SecondaryAccount(account.getId(),
                account.getUid(), account.getUserId(), account.getNickname(), account.getIsDefault() == 1 ? 0 : 1, account.getStatus())));
        convertView.setSelected(position == selected);
        convertView.setOnClickListener(v -> {
            // The position is captured per binding, so a recycled row selects its current
            // position.
            selected = position;
            notifyDataSetChanged();
        });
        return convertView;
    }

    protected static void notifyCallback(Callback.Callable<SecondaryAccount> callback, SecondaryAccount account) {
        if (callback != null) callback.call(account);
    }
}
