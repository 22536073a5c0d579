/*
 * Reads ANDROID_ID through ApplicationWrapper.context() and returns "" when it is null.
 */
package com.ixtalor.core.util;

import android.provider.Settings;

import com.ixtalor.core.provider.ApplicationWrapper;

public class DeviceHelper {

    public static String getDeviceId() {
        String id = Settings.Secure.getString(ApplicationWrapper.context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
