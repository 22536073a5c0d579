/*
 * Activity shown as a centred dialog. Its title, content, buttons and tips line are read from
 * Intent extras that the nested Builder writes. Click listeners cannot travel in the Intent, so
 * the Builder registers itself with the singleton dispatcher. Button clicks go through the
 * dispatcher back to that Builder, which calls the caller's listener with this Activity. The
 * Activity never finishes itself, and the back key is swallowed, so closing it is left to the
 * listeners. The window width is recomputed from the orientation on every resume and configuration
 * change.
 */
package com.ixtalor.sdk.addiction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import com.ixtalor.core.base.BaseActivity;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.provider.ApplicationWrapper;
import com.ixtalor.core.util.BigDecimalHelper;
import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ViewHelper;

/**
 * 防沉迷警告框
 */
public class AntiAddictionAlertDialog extends BaseActivity {

    private Space buttonSpace;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private TextView tipsView;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_anti_addiction_alert";
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById("anti_addiction_alert_title");
        contentView = (TextView) findViewById("anti_addiction_alert_content");
        buttonSpace = (Space) findViewById("anti_addiction_alert_space");
        cancelView = (TextView) findViewById("anti_addiction_alert_cancel");
        confirmView = (TextView) findViewById("anti_addiction_alert_confirm");
        tipsView = (TextView) findViewById("anti_addiction_alert_tips");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come before initData. Without it, getIntent would still return the old
        // extras and the views would keep the previous text.
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    @Override
    protected void initData() {
        // When extras are missing, Bundle.EMPTY makes every read return its default. That gives
        // empty texts and false flags, so both buttons, the gap between them and the tips are
        // hidden, and the content is plain text.
        final Bundle bundle;
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = Bundle.EMPTY;
        }

        titleView.setText(bundle.getString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_TITLE, ""));

        final String content = bundle.getString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONTENT, "");
        final boolean contentIsHtml = bundle.getBoolean(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONTENT_TYPE, false);
        // When the flag is true, the content string is parsed as HTML; otherwise it is shown as
        // written.
        contentView.setText((contentIsHtml ? TextHelper.fromHtml(content) : content));

        final boolean isCancelButtonEnable = bundle.getBoolean(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CANCEL_ENABLE, false);
        cancelView.setVisibility((isCancelButtonEnable ? View.VISIBLE : View.GONE));
        cancelView.setText(bundle.getString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CANCEL_TEXT, ""));
        // Cancel sends false to the dispatcher, which calls onCancelClick on the registered
        // Builder. This Activity is passed along so the listener can finish it.
        ViewHelper.setSingleClick(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(false, AntiAddictionAlertDialog.this);
            }
        });

        final boolean isConfirmButtonEnable = bundle.getBoolean(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONFIRM_ENABLE, false);
        confirmView.setVisibility((isConfirmButtonEnable ? View.VISIBLE : View.GONE));
        confirmView.setText(bundle.getString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONFIRM_TEXT, ""));
        // Confirm sends true to the dispatcher, which calls onConfirmClick on the registered
        // Builder.
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(true, AntiAddictionAlertDialog.this);
            }
        });
        // The gap is shown only when both buttons are shown. For example, cancel false and confirm
        // true gives GONE, so a single button is not pushed aside.
        buttonSpace.setVisibility((isCancelButtonEnable && isConfirmButtonEnable ? View.VISIBLE : View.GONE));
        final boolean isShowTips = bundle.getBoolean(Builder.EXTRA_ALERT_SHOW_TIPS, false);
        tipsView.setVisibility(!isShowTips ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The size is set here as well as on configuration change, so the first display and every
        // return to the foreground use the current orientation.
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    private void refreshWindowSize(Configuration newConfig) {
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is a fraction of the screen width. In portrait, 1080 × 0.75 = 810 px; in
        // landscape, 2400 × 0.5 = 1200 px. The product is converted to int, and the height wraps
        // the content.
        double scale = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.75 : 0.5);
        params.width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), scale).intValue();
        window.setAttributes(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so the user has
        // to press one of the buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the dialog's extras in a Bundle and keeps the click listeners itself. As an observer,
     * it receives the clicks the dispatcher forwards.
     */
    public static class Builder implements AntiAddictionAlertObserver {

        /**
         * Builder writes these keys and initData reads them. Both sides must use the same strings,
         * or the dialog falls back to defaults.
         */
        private final static String EXTRA_ALERT_TITLE = "alert_title";
        private final static String EXTRA_ALERT_CONTENT = "alert_content";
        private final static String EXTRA_ALERT_CONTENT_TYPE = "alert_content_type";
        private final static String EXTRA_ALERT_CANCEL_TEXT = "alert_cancel_text";
        private final static String EXTRA_ALERT_CANCEL_ENABLE = "alert_cancel_enable";
        private final static String EXTRA_ALERT_CONFIRM_TEXT = "alert_confirm_text";
        private final static String EXTRA_ALERT_CONFIRM_ENABLE = "alert_confirm_enable";
        private final static String EXTRA_ALERT_SHOW_TIPS = "alert_show_tips";
        private final Bundle bundle = new Bundle();
        /**
         * A null listener makes that click do nothing, and the dialog stays open.
         */
        private Callback.Callable<Activity> onCancelClickListener, onConfirmClickListener;

        public Builder() {
            // Registering replaces any earlier Builder. If a second Builder is created before the
            // first dialog's button is pressed, that click runs the second Builder's listeners.
            AntiAddictionAlertDispatcher.with().addCallbacks(Builder.this);
        }

        /**
         * 设置弹框标题
         *
         * @param title 标题文本
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setTitle(String title) {
            bundle.putString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_TITLE, title);
            return Builder.this;
        }

        /**
         * 设置弹框内容
         *
         * @param content 内容
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setContent(String content) {
            // Same as passing false: the content is shown as plain text.
            return setContent(content, false);
        }

        /**
         * 设置弹框内容
         *
         * @param content 内容
         * @param isHtml  弹框内容参数是否是html代码
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setContent(String content, boolean isHtml) {
            bundle.putString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONTENT, content);
            bundle.putBoolean(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONTENT_TYPE, isHtml);
            return Builder.this;
        }


        /**
         * 配置关闭按钮
         *
         * @param title 文本
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setCancelButton(String title) {
            // Sets the text with no listener, so pressing cancel changes nothing.
            return setCancelButton(title, null);
        }

        /**
         * 配置关闭按钮
         *
         * @param title            文本
         * @param listener 事件监听器
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setCancelButton(String title, Callback.Callable<Activity> listener) {
            bundle.putString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CANCEL_TEXT, title);
            this.onCancelClickListener = listener;
            return Builder.this;
        }

        /**
         * 关闭按钮是否显示
         *
         * @param isEnable 是否显示
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setCancelButtonEnable(boolean isEnable) {
            // Visibility is separate from the text. The flag defaults to false, so setCancelButton
            // alone leaves the button hidden.
            bundle.putBoolean(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CANCEL_ENABLE, isEnable);
            return Builder.this;
        }

        /**
         * 配置确定按钮
         *
         * @param title 文本
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setConfirmButton(String title) {
            // Sets the text with no listener, so pressing confirm changes nothing.
            return setConfirmButton(title, null);
        }

        /**
         * 配置确定按钮
         *
         * @param title       文本
         * @param listener 事件监听器
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setConfirmButton(String title, Callback.Callable<Activity> listener) {
            bundle.putString(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONFIRM_TEXT, title);
            this.onConfirmClickListener = listener;
            return Builder.this;
        }

        /**
         * 确定按钮是否显示
         *
         * @param isEnable 是否显示
         * @return Builder
         */
        public AntiAddictionAlertDialog.Builder setConfirmButtonEnable(boolean isEnable) {
            // Defaults to false like the cancel flag, so this must be called for confirm to
            // appear.
            bundle.putBoolean(AntiAddictionAlertDialog.Builder.EXTRA_ALERT_CONFIRM_ENABLE, isEnable);
            return Builder.this;
        }

        public Builder setShowTips(boolean show) {
            // Shows the tips view, which stays hidden when this is not called.
            bundle.putBoolean(Builder.EXTRA_ALERT_SHOW_TIPS, show);
            return this;
        }

        /**
         * 弹出防沉迷警告框
         */
        public void show() {
            try {
                LogHelper.d("弹出防沉迷警告弹框");
                // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start one from it. Failures are only logged, and the caller is not told.
                final Context context = ApplicationWrapper.context();
                Intent intent = new Intent(context, AntiAddictionAlertDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                LogHelper.d("弹出防沉迷警告弹框异常：" + e.getMessage());
            }

        }

        @Override
        public void onCancelClick(Activity activity) {
            // Called by the dispatcher on cancel; it forwards the dialog Activity to the listener.
            if (onCancelClickListener != null) {
                onCancelClickListener.call(activity);
            }
        }

        @Override
        public void onConfirmClick(Activity activity) {
            // Called by the dispatcher on confirm; it forwards the dialog Activity to the
            // listener.
            if (onConfirmClickListener != null) {
                onConfirmClickListener.call(activity);
            }
        }
    }
}
