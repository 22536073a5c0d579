package com.ixtalor.sdk.data.api;

import android.content.Context;

public class Constant {

    /**
     * Broadcast action of this app: its package name followed by the suffix.
     */
    public static String getAction(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }
}
