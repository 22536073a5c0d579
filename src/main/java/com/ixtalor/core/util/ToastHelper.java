/*
 * Shows a short toast through the application context, so it works from any screen.
 */
package com.ixtalor.core.util;

import android.widget.Toast;

import com.ixtalor.core.provider.ApplicationWrapper;

public class ToastHelper {

    public static void show(String msg) {
        Toast.makeText(ApplicationWrapper.context(), msg, Toast.LENGTH_SHORT).show();
    }
}
