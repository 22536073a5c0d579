/*
 * Declares the account operations: login with result callbacks, reopening the sign-in flow, logout
 * by token, reporting a game role, and teardown.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.sdk.api.OnAuthCallbacks;
import com.ixtalor.sdk.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.data.RoleBody;

/**
 * Sign-in, secondary accounts, logout and the role report.
 */
public interface IUserApiProvider {

    void login(OnAuthCallbacks callbacks);

    void showAuthDialog();

    void logout(String token);

    void setUserPlayerCharacters(RoleBody roleBody, OnUserPlayerCharactersCallbacks callbacks);

    void onDestroy();
}
