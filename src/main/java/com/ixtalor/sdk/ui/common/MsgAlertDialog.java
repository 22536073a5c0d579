/*
 * A two-button message dialog. The Builder puts the title and message into a Bundle and keeps the
 * confirm listener. show creates the dialog, hands it the listener directly and passes the Bundle
 * to showDialog. initView then reads the two texts back from the arguments and wires the buttons.
 */
package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;

/**
 * A title, a message, and confirm and cancel buttons; both buttons close it, confirm runs its
 * listener first.
 */
public class MsgAlertDialog extends BaseDialogFragment {
    /**
     * These keys are shared by the Builder's putString and initView's getString. Renaming either
     * side leaves that text empty.
     */
    private static final String EXTRA_TITLE = "msg_alert_title";
    private static final String EXTRA_MESSAGE = "msg_alert_message";

    /**
     * Set only by Builder.show and never put in the arguments. When it is null, confirm just
     * closes the dialog.
     */
    private View.OnClickListener onConfirmListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_msg_alert";
    }

    @Override
    protected void initView(View view) {
        // Missing arguments are read as an empty Bundle, so both texts fall back to "".
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ((TextView) findViewById(view, "msg_alert_title")).setText(bundle.getString(EXTRA_TITLE, ""));
        ((TextView) findViewById(view, "msg_alert_message")).setText(bundle.getString(EXTRA_MESSAGE, ""));
        findViewById(view, "msg_alert_cancel").setOnClickListener(v -> dismissAllowingStateLoss());
        // The listener runs first and the dialog closes afterwards, whether or not a listener was
        // set.
        findViewById(view, "msg_alert_confirm").setOnClickListener(v -> {
            if (onConfirmListener != null) onConfirmListener.onClick(v);
            dismissAllowingStateLoss();
        });
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        private View.OnClickListener onConfirmListener;

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            bundle.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the same Bundle object, tagged with the class's
         * simple name.
         */
        public MsgAlertDialog show(FragmentManager manager) {
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.onConfirmListener = onConfirmListener;
            dialog.showDialog(manager, MsgAlertDialog.class.getSimpleName(), bundle);
            return dialog;
        }
    }
}
