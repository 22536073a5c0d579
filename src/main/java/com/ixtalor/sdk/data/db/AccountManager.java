/*
 * Keeps both accounts in one private SharedPreferences file that is looked up again on every call.
 * saveAccount and saveSecondaryAccount write whole records, and modifyAccount patches single
 * main-account keys. getAccount and getSecondaryAccount rebuild model objects and return null when
 * the token or the uid is empty. Every write uses commit, so it finishes before the method returns
 * and blocks the calling thread meanwhile. All values, booleans included, are stored as strings,
 * and missing keys read as "".
 */
package com.ixtalor.sdk.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.core.provider.ApplicationWrapper;
import com.ixtalor.core.util.KeyValue;
import com.ixtalor.sdk.data.model.Account;
import com.ixtalor.sdk.data.model.SecondaryAccountLoginResult;

/**
 * Keeps the signed-in main account and the secondary account being played across restarts. The
 * main account's values sit under their column names, the secondary account's under "user_play_".
 */
public class AccountManager {
    private static final AccountManager manager = new AccountManager();

    public static AccountManager with() {
        return manager;
    }

    /**
     * Looked up on every call rather than cached.
     */
    private SharedPreferences preferences() {
        return ApplicationWrapper.context().getSharedPreferences("xt_sdk_account", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences().getString(key, "");
    }

    /**
     * The booleans are written as "true" or "false" so that isReport and hasSecurityCode can read
     * them back with parseBoolean.
     */
    public void saveAccount(Account account) {
        preferences().edit()
                .putString("token", account.getToken())
                .putString("user_id", account.getUserId())
                .putString("account", account.getAccount())
                .putString("nickname", account.getNickname())
                .putString("mobile", account.getMobile())
                .putString("id_card", account.getIdCard())
                .putString("real_name", account.getRealName())
                .putString("pi", account.getPi())
                .putString("is_report", String.valueOf(account.isReport()))
                .putString("security_code", String.valueOf(account.hasSecurityCode()))
                .commit();
    }

    /**
     * Each key carries the user_play_ prefix, which clearSecondaryAccount later matches.
     */
    public void saveSecondaryAccount(SecondaryAccountLoginResult account) {
        preferences().edit()
                .putString("user_play_uid", account.getUid())
                .putString("user_play_token", account.getUserPlayToken())
                .putString("user_play_nickname", account.getNickname())
                .putString("user_play_id_card", account.getIdCard())
                .putString("user_play_real_name", account.getRealName())
                .commit();
    }

    /**
     * Sets the given columns of the main account, e.g. real_name, id_card and pi after real-name
     * authentication.
     */
    public void modifyAccount(KeyValue... values) {
        // Keys are used as given, so a key must match a stored name such as real_name for
        // getAccount to see the change. All pairs are applied in one commit.
        SharedPreferences.Editor editor = preferences().edit();
        for (KeyValue value : values) {
            editor.putString(value.key, String.valueOf(value.value));
        }
        editor.commit();
    }

    public void modifyMobile(String mobile) {
        modifyAccount(new KeyValue("mobile", mobile));
    }

    /**
     * The main account, or null when nobody is signed in.
     */
    public Account getAccount() {
        // An empty token means signed out, so no other key is read in that case.
        if (!isAuthToken()) return null;
        return new Account(get("token"), get("user_id"), get("account"), get("nickname"), get("mobile"),
                get("id_card"), get("real_name"), get("pi"), isReport(), hasSecurityCode());
    }

    public String getToken() {
        return get("token");
    }

    public boolean isAuthToken() {
        // Only the token decides whether someone is signed in; the other keys may still be empty.
        return !getToken().isEmpty();
    }

    public String getNickname() {
        return get("nickname");
    }

    public String getMobile() {
        return get("mobile");
    }

    public String getIdCard() {
        return get("id_card");
    }

    public String getRealName() {
        return get("real_name");
    }

    public boolean hasSecurityCode() {
        // parseBoolean returns false for the "" default, so a flag that was never stored reads as
        // false.
        return Boolean.parseBoolean(get("security_code"));
    }

    public boolean isReport() {
        return Boolean.parseBoolean(get("is_report"));
    }

    /**
     * Uid of the secondary account being played, sent as user_play.
     */
    public String getUid() {
        return get("user_play_uid");
    }

    public String getUserPlayToken() {
        return get("user_play_token");
    }

    /**
     * The secondary account being played, or null when none is.
     */
    public SecondaryAccountLoginResult getSecondaryAccount() {
        // Only the uid decides; the token and the other keys may still be empty.
        if (getUid().isEmpty()) return null;
        return new SecondaryAccountLoginResult(getUid(), getUserPlayToken(), get("user_play_nickname"),
                get("user_play_id_card"), get("user_play_real_name"));
    }

    public void clearAccount() {
        SharedPreferences.Editor editor = preferences().edit();
        // Only the main-account keys are removed, by name, so user_play_ entries stay in place.
        for (String key : new String[]{"token", "user_id", "account", "nickname", "mobile", "id_card",
                "real_name", "pi", "is_report", "security_code"}) {
            editor.remove(key);
        }
        editor.commit();
    }

    public void clearSecondaryAccount() {
        SharedPreferences.Editor editor = preferences().edit();
        // Every stored key is scanned, and those with the prefix are marked for removal. The
        // removals take effect only at commit, after the loop ends.
        for (String key : preferences().getAll().keySet()) {
            if (key.startsWith("user_play_")) editor.remove(key);
        }
        editor.commit();
    }
}
