/*
 * Process-wide singleton mapping each registered receiver to its filter. sendBroadcast checks
 * every receiver's filter against the intent's action at send time. It posts each match to the
 * main looper, so onReceive runs later on the main thread and never inside sendBroadcast.
 */
package com.ixtalor.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Broadcasts inside this process only. Each receiver whose filter holds the intent's action gets
 * onReceive on the main thread.
 */
public class LocalBroadcastManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile LocalBroadcastManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by receiver, so registering the same receiver again replaces its filter.
     * ConcurrentHashMap lets register and unregister run while sendBroadcast iterates.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalBroadcastManager.class) {
                if (instance == null) {
                    // Stores the application context. The context passed on later calls is
                    // ignored.
                    instance = new LocalBroadcastManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void sendBroadcast(final Intent intent) {
        for (final Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            // Matching uses the action alone, so an intent without an action reaches no one. A
            // delivery already posted still runs even if its receiver is unregistered afterwards.
            if (intent.getAction() != null && entry.getValue().hasAction(intent.getAction())) {
                handler.post(() -> entry.getKey().onReceive(context, intent));
            }
        }
    }
}
