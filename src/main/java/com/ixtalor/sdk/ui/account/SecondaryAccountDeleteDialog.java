/*
 * Shows a confirm-delete dialog for one secondary account, guarded by an image code. The account
 * arrives in the argument bundle built by toBundle. initData draws the code image, keeps its text
 * in verifyCode and wires the submit button. deleteAccount checks the typed code against
 * verifyCode before posting the delete request. A response code of 1 runs the completion callback
 * and closes the dialog; any other code, an error or a cancel leaves it open with a toast.
 */
package com.ixtalor.sdk.ui.account;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.BigDecimalHelper;
import com.ixtalor.core.util.BitmapCodeHelper;
import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;

import java.util.HashMap;
import java.util.Map;

public class SecondaryAccountDeleteDialog extends BaseDialogFragment {
    /**
     * Key shared by toBundle and initData; if the two differ, initData finds no account and closes
     * the dialog at once.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    public static Bundle toBundle(SecondaryAccount secondaryAccount) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, secondaryAccount);
        return bundle;
    }

    private LoadingDialogWrapper loadingDialog;
    private TextView tvSubmit;// 提交
    private EditText xtEditCode;
    private ImageView xtDialogDeleteImage;
    /**
     * Text of the code image now shown; it stays null when the first image could not be created,
     * and then every submitted code fails the comparison in deleteAccount.
     */
    private String verifyCode;

    /**
     * Run after a successful delete so the owner can reload its list; may be null.
     */
    private Runnable onCompletedCallback;

    public void setOnCompletedCallback(Runnable callable) {
        this.onCompletedCallback = callable;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_delete";
    }

    @Override
    protected void initView(View view) {
        // 点击屏幕的其他区域是否可以关闭dialog
        setCancelable(false);
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        tvSubmit = (TextView) findViewById(view, "xt_tv_confirm_submit");
        xtEditCode = (EditText) findViewById(view, "xt_edit_code");
        xtDialogDeleteImage = (ImageView) findViewById(view, "xt_dialog_delete_image");

        // Cancel also hides the loading dialog, so closing during a request does not leave the
        // spinner on screen.
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_confirm_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                SecondaryAccountDeleteDialog.this.dismiss();
            }
        });

        // Also applies the width once the view is attached to a window, not only from onStart and
        // onResume.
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
     * Width is a share of the screen width: 0.75 in portrait and 0.5 otherwise, truncated by
     * intValue; the height wraps content. On a 1080-pixel-wide portrait screen the helper gets
     * 1080 and 0.75.
     */
    private void refreshWindowSize(Configuration newConfig) {
        if (getActivity().getWindow() != null) {
            double ratio;
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratio = 0.75;
            } else {
                ratio = 0.5;
            }
            int dialogWidth = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), ratio).intValue();
            this.setDialogWidthAndHeight(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    protected void initData() {
        // Missing arguments fall back to Bundle.EMPTY, so getParcelable returns null and the
        // no-account branch runs.
        Bundle bundle;
        if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = Bundle.EMPTY;
        }

        final SecondaryAccount account = bundle.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        if (account == null) {
            ToastHelper.show("请选择要删除的小号");
            dismissAllowingStateLoss();
        } else {
            // Tapping the image draws a new code; verifyCode is read after createBitmap so it
            // matches the picture now shown.
            xtDialogDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bitmap = BitmapCodeHelper.with().createBitmap();
                    xtDialogDeleteImage.setImageBitmap(bitmap);
                    verifyCode = BitmapCodeHelper.with().getVerifyCode();
                }
            });

            Bitmap bitmap = BitmapCodeHelper.with().createBitmap();
            // If no bitmap is produced, verifyCode keeps its earlier value, which is null on first
            // show.
            if (bitmap != null) {
                xtDialogDeleteImage.setImageBitmap(bitmap);
                verifyCode = BitmapCodeHelper.with().getVerifyCode();
            }

            // 删除小号的接口
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAccount(account);
                }
            });
        }
    }

    private void deleteAccount(SecondaryAccount account) {
        // Every space is stripped before comparing, so "ab 12" becomes "ab12".
        String verify = TextHelper.getEditText(xtEditCode);
        verify = verify.replaceAll(" +", "");

        LogHelper.d("打印的删除小号的信息，验证码:" + verifyCode + "用户输入:" + verify);
        if (TextHelper.isEmpty(verify)) {
            ToastHelper.show("请输入验证码");
            return;
        }
        // The comparison ignores case, so "AB12" matches "ab12"; a null verifyCode never matches.
        if (!verify.equalsIgnoreCase(verifyCode)) {
            ToastHelper.show("验证码错误");
            return;
        }
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(account.getId()));
        params.put("user_id", String.valueOf(account.getUserId()));

        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayDel, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                // Only code 1 counts as success; the callback runs before the dialog is dismissed.
                if (result.getCode() == 1) {
                    ToastHelper.show("删除成功");
                    if (onCompletedCallback != null) {
                        onCompletedCallback.run();
                    }
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
