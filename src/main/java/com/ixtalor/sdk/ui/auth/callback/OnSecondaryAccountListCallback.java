package com.ixtalor.sdk.ui.auth.callback;

/**
 * What the user chose in the secondary account list.
 */
public interface OnSecondaryAccountListCallback {

    void onSwitcherAccount();

    void onLoginSecondaryAccount(String uid);

    void onAddSecondaryAccount();
}
