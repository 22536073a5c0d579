package com.ixtalor.sdk.data.api;

import android.content.Context;

public class Constant {

    /**
     * Version the SDK reports to the update check.
     */
    public static final String SDK_VERSION = "2.1.2";

    /**
     * Broadcast action of this app: its package name followed by the suffix.
     */
    public static String getAction(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }
}
