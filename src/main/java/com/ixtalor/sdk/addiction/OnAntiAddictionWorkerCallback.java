package com.ixtalor.sdk.addiction;

/**
 * What the anti-addiction polling service reports.
 */
public interface OnAntiAddictionWorkerCallback {

    void onlineTimeState(int state);

    void onAntiAddiction(boolean identity);
}
