/*
 * Shows a non-cancelable agreement dialog with two buttons. Confirm asks the system for whichever
 * of the two storage permissions are not yet held, then runs the confirm listener and closes.
 * Cancel runs the cancel listener and closes. The confirm listener runs right after the request is
 * sent, not after the user answers the system prompt.
 */
package com.ixtalor.sdk.ui.agreement;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy agreement. Agreeing asks for the permissions the SDK still lacks, then runs the
 * confirm listener; declining runs the cancel listener.
 */
public class PermissionsPromptDialog extends BaseDialogFragment {
    /**
     * The permissions checked, and requested if absent, when confirm is tapped.
     */
    public static final String[] PERMISSION = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.onConfirmListener = listener;
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        this.onCancelListener = listener;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_permissions_prompt";
    }

    @Override
    protected void initView(View view) {
        // Back presses and outside taps cannot close the dialog, so one of the two buttons must
        // end it.
        setCancelable(false);
        findViewById(view, "permissions_prompt_confirm").setOnClickListener(v -> {
            requestMissingPermissions(getActivity());
            if (onConfirmListener != null) onConfirmListener.onClick(v);
            dismissAllowingStateLoss();
        });
        findViewById(view, "permissions_prompt_cancel").setOnClickListener(v -> {
            if (onCancelListener != null) onCancelListener.onClick(v);
            dismissAllowingStateLoss();
        });
    }

    /**
     * Requests only the missing permissions, so granted ones are not asked for again. With none
     * missing, or below API 23 where Activity.requestPermissions does not exist, nothing is
     * requested. The answers reach the activity's onRequestPermissionsResult with request code
     * 1001.
     */
    private static void requestMissingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSION) {
            if (!PermissionHelper.hasPermissions(activity, permission)) missing.add(permission);
        }
        if (!missing.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(missing.toArray(new String[0]), 1001);
        }
    }
}
