/*
 * Shows a non-cancelable alert that the login has expired, with a single confirm button that only
 * dismisses it. Logout through XTApiManager happens in initData rather than on confirm. If showing
 * the dialog throws, show falls back to a toast and the same logout.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.view.View;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.sdk.XTApiManager;

/**
 * Token异常提示dialog
 *
 */

public class TokenExceedAlertDialog extends BaseDialogFragment {


    /**
     * Does nothing for a null activity. The dialog is shown through the framework FragmentManager
     * from activity.getFragmentManager().
     */
    public static void show(Activity activity) {
        if (activity != null) {
            try {
                TokenExceedAlertDialog dialog = new TokenExceedAlertDialog();
                if (dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
                dialog.showDialog(activity.getFragmentManager());
            } catch (Exception e) {
                ToastHelper.show("登录过期，请重新登录！");
                XTApiManager.with().logout();
            }
        }
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_token_exceed_alert";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        findViewById(view, "token_exceed_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        LogHelper.e("登录过期，请重新登录！");
        XTApiManager.with().logout();
    }

}
