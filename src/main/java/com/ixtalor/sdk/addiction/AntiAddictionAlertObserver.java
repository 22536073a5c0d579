package com.ixtalor.sdk.addiction;

import android.app.Activity;

/**
 * Gets the clicks of the anti-addiction dialog's buttons.
 */
public interface AntiAddictionAlertObserver {

    void onCancelClick(Activity activity);

    void onConfirmClick(Activity activity);
}
