// Stand-in for the QuickSDK host framework: collects a channel's errors; here it logs them.
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {

    public static void reportError(Throwable throwable, ExNode node) {
        Log.e("ExCollector", node + ": " + throwable, throwable);
    }
}
