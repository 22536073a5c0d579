/*
 * Stores the option the game registered with in its own SharedPreferences file, writing six values
 * in one commit. It reads single keys back, each defaulting to "". save reports the outcome
 * through the optional callback.
 */
package com.ixtalor.sdk.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.data.Option;

/**
 * Keeps the option the game registered with, across restarts.
 */
public class OptionManager {
    private static final OptionManager manager = new OptionManager();

    public static OptionManager with() {
        return manager;
    }

    private SharedPreferences preferences() {
        return ApplicationWrapper.context().getSharedPreferences("xt_sdk_option", Context.MODE_PRIVATE);
    }

    public void save(Option option, Option.OnOptionSaveCallback callback) {
        boolean saved;
        try {
            // saved holds the result of commit, true when the write reached storage.
            saved = preferences().edit()
                    .putString("id", option.getGameId())
                    .putString("game_name", option.getGameName())
                    .putString("promote_id", option.getPromoteId())
                    .putString("promote_account", option.getPromoteAccount())
                    .putString("access_key", option.getAccessKey())
                    .putString("ip_address", option.getIpAddress())
                    .commit();
        } catch (RuntimeException e) {
            // A RuntimeException while building or committing the edit also counts as a failure.
            saved = false;
        }
        // Without a callback the outcome is dropped. Otherwise onSuccess receives the same option,
        // or onFailure receives the message.
        if (callback == null) return;
        if (saved) {
            callback.onSuccess(option);
        } else {
            callback.onFailure("保存SDK初始化参数失败");
        }
    }

    public String getGameId() {
        return preferences().getString("id", "");
    }

    public String getGameName() {
        return preferences().getString("game_name", "");
    }

    public String getPromoteId() {
        return preferences().getString("promote_id", "");
    }

    public String getPromoteAccount() {
        return preferences().getString("promote_account", "");
    }

    public String getAccessKey() {
        return preferences().getString("access_key", "");
    }
}
