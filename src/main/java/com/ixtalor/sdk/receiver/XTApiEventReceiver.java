/*
 * Turns SDK broadcasts into calls on a registered XTApiEventCallbacks listener. onReceive compares
 * the intent action with names built by Constant.getAction for the receiving context. For the
 * matching action it unpacks the extras it needs and invokes the corresponding method on each
 * callback in the set. The logout action skips the set and is handed to UserApiDispatcher.
 * Registering replaces whatever listener was there, so the set holds at most one.
 */
package com.ixtalor.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.api.Constant;
import com.ixtalor.sdk.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.auth.UserApiDispatcher;

import java.util.concurrent.CopyOnWriteArraySet;

public class XTApiEventReceiver extends BroadcastReceiver {
    /**
     * A copy-on-write set lets onReceive iterate while another thread replaces or clears the
     * listener, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<XTApiEventCallbacks> callbacks = new CopyOnWriteArraySet<>();

    public void addOnEventCallback(XTApiEventCallbacks callback) {
        // Clearing first keeps a single listener: registering B after A leaves only B, so A stops
        // receiving events.
        callbacks.clear();
        callbacks.add(callback);
    }

    /**
     * Broadcasts still arrive after this, but none reach a listener; logout is unaffected because
     * it never uses this set.
     */
    public void removeOnEventCallback() {
        callbacks.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions that match no branch are ignored.
        if (intent.getAction().equals(Constant.getAction(context, ".CheckRealNameAuthState"))) {
            // Missing extras fall back to Bundle.EMPTY, so the parcelables below come out null
            // instead of failing.
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
            AuthResult result = bundle.getParcelable("player_real_name_state");
            SdkConfiguration configuration = bundle.getParcelable("console_sdk_configuration");
            for (XTApiEventCallbacks callback : callbacks) {
                callback.onCheckRealNameAuth(configuration, result);
            }
        } else if (intent.getAction().equals(Constant.getAction(context, ".RealNameAuthentication"))) {
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
            AuthResult result = bundle.getParcelable("real_name_authentication_result");
            for (XTApiEventCallbacks callback : callbacks) {
                callback.onRealNameAuthResult(result);
            }
        } else if (intent.getAction().equals(Constant.getAction(context, ".AntiAddictionTask"))) {
            for (XTApiEventCallbacks callback : callbacks) {
                callback.onFinishAntiAddictionTask();
            }
        } else if (intent.getAction().equals(Constant.getAction(context, ".GameRechargeResult"))) {
            Bundle bundle = intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY;
            // Defaults to 0 when the extra is absent.
            int state = bundle.getInt("game_recharge_result", 0);
            for (XTApiEventCallbacks callback : callbacks) {
                callback.onGameRechargeResult(state);
            }
        } else if (intent.getAction().equals(Constant.getAction(context, ".AuthLogoutEvent"))) {
            // The whole intent is forwarded, so UserApiDispatcher reads any logout details itself.
            UserApiDispatcher.with().notifyOnLogoutCallback(intent);
        } else if (intent.getAction().equals(Constant.getAction(context, ".ExitGameCallback"))) {
            for (XTApiEventCallbacks callback : callbacks) {
                callback.onExitGame();
            }
        }
    }
}
