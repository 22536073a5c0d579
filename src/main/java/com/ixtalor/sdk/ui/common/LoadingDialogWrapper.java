/*
 * Wraps one non-cancelable ProgressDialog for an activity. show does nothing for a null or
 * finishing activity, and dismiss acts only on a dialog that is showing, so a stray dismiss does
 * no harm.
 */
package com.ixtalor.sdk.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog shown while a request runs.
 */
public class LoadingDialogWrapper {
    private final Activity activity;
    private ProgressDialog dialog;

    private LoadingDialogWrapper(Activity activity) {
        this.activity = activity;
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        if (activity == null || activity.isFinishing()) return;
        // Created on the first show and reused afterwards.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("加载中...");
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
