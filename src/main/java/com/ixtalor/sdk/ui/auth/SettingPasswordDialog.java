/*
 * Shows a non-cancelable dialog with one password field, a visibility toggle and a submit button.
 * Submit hides the soft keyboard, strips every space from the entered text and hands the dialog
 * and that string to the OnSettingPasswordCallback. The dialog never dismisses itself, so closing
 * it is left to the callback. The window width follows screen orientation on attach, start, resume
 * and configuration change.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.util.BigDecimalHelper;
import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.SoftKeyboardHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ViewHelper;

/**
 * 设置密码弹窗
 */
public class SettingPasswordDialog extends BaseDialogFragment {
    private EditText etPassword;
    /**
     * Receives the dialog as well as the password, because submit does not close the dialog on its
     * own.
     */
    private OnSettingPasswordCallback callback;
    private ImageView xtLookPwdIcon;

    public interface OnSettingPasswordCallback {
         void onCallback(SettingPasswordDialog dialog,String result);
    }

    public void setCallback(OnSettingPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_setting_password";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        // This field, found by the id xt_et_again_new_password, is the only input the dialog
        // reads.
        etPassword = (EditText) findViewById(view, "xt_et_again_new_password");
        xtLookPwdIcon = (ImageView) findViewById(view, "xt_look_pwd_icon");
        //密码明文设置
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(etPassword);
            }
        });
        // The password is passed on even when empty or made only of spaces, in which case it
        // arrives as an empty string. Any length or content check is left to the callback.
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardHelper.hideSoftInput(etPassword);//隐藏虚拟键盘
                //去除空格
                String password = TextHelper.getEditText(etPassword).replaceAll(" +", "");

                if (callback != null) {
                    callback.onCallback(SettingPasswordDialog.this,password);
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Uses the same sizing rule as SecondaryAccountListDialog: 0.75 of the screen width in
     * portrait, 0.5 otherwise, and height wrapping content. For example, a width of 720 in
     * portrait gives 540.
     */
    private void refreshWindowSize(Configuration newConfig) {
        if (getActivity().getWindow() != null) {
            double ratio = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.75 : 0.5;
            int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), ratio).intValue();
            setDialogWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }



    /**
     * 密码是否可见切换
     */
    private void setPasswordEye(EditText et) {
        // Only an input type exactly equal to TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as
        // visible. Any other current value is treated as hidden, so the tap reveals the text.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == et.getInputType()) {
            et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Input type and transformation method are switched together, and the transformation
            // method is what masks or shows the characters on screen.
            et.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // 操作光标
        et.setSelection(et.getText().toString().length());
    }
}
