/*
 * Shows a payment result dialog that the user cannot cancel. One boolean passed through the
 * fragment arguments sets its title, status image and button color. The static show method packs
 * the flag into a Bundle and hands it to showDialog. initView stores the looked-up views in fields
 * and initData fills them, so initData relies on initView having run first. Tapping the button
 * sends the same flag to the optional callback and dismisses the dialog.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.BigDecimalHelper;
import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.ViewHelper;

public class PayCompletedAlertDialog extends BaseDialogFragment {
    private static final String EXTRA_COMPLETED_TYPE = "pay_completed_type";

    private TextView titleView;
    private ImageView statusView;
    private TextView completedView;

    /**
     * Optional and held only in this field, not in the arguments; when it is null the button just
     * dismisses.
     */
    private Callback.Callable<Boolean> onCompletedCallback;

    public static PayCompletedAlertDialog show(FragmentManager manager, boolean isSuccess) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_COMPLETED_TYPE, isSuccess);
        PayCompletedAlertDialog dialog = new PayCompletedAlertDialog();
        // The class simple name is used as the fragment tag, and the result of showDialog is cast
        // back to this type.
        return (PayCompletedAlertDialog) dialog.showDialog(manager, PayCompletedAlertDialog.class.getSimpleName(), bundle);
    }

    public void setOnCompletedCallback(Callback.Callable<Boolean> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_completed_alert";
    }

    @Override
    protected void initView(View view) {
        // Back presses and outside taps cannot close the dialog, so the button is how the user
        // leaves it and how the callback fires.
        setCancelable(false);

        titleView = (TextView) findViewById(view, "pay_completed_title");
        statusView = (ImageView) findViewById(view, "pay_completed_status");
        completedView = (TextView) findViewById(view, "pay_completed_button");

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Example: on a 1080 px wide screen, 1080 × 0.65 = 702 px; intValue drops any
                // fraction.
                int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), 0.65F).intValue();
                setDialogWidth(width);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    protected void initData() {
        // With no arguments the flag defaults to false, so the failure title, icon and color are
        // shown.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        boolean isSuccess = bundle.getBoolean(EXTRA_COMPLETED_TYPE, false);
        titleView.setText(isSuccess ? "支付成功" : "支付失败");
        statusView.setImageResource(getDrawableId(isSuccess ? "xt_svg_success" : "xt_svg_failure"));
        completedView.setTextColor(Color.parseColor(isSuccess ? "#49BE51" : "#FF5100"));
        completedView.setSelected(isSuccess);
        ViewHelper.setSingleClick(completedView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCompletedCallback != null) {
                    // The callback receives the same flag that styled the dialog;
                    // dismissAllowingStateLoss still dismisses if the state was already saved.
                    onCompletedCallback.call(isSuccess);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen width is read again on start, resume and configuration change, so a rotation
        // gets a width based on the new screen width.
        int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), 0.65F).intValue();
        setDialogWidth(width);
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), 0.65F).intValue();
        setDialogWidth(width);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), 0.65F).intValue();
        setDialogWidth(width);
    }
}
