/*
 * Shows a non-cancelable dialog that lists the player's secondary accounts, read from arguments
 * built by toBundle, and passes the user's choice to an OnSecondaryAccountListCallback: log in the
 * selected account, add one, or switch account, each followed by dismissal. A tips popup anchored
 * to tvTips appears on its own when the first-play flag is 0 and again on each tap of tvTips.
 * Tapping tvTips or closing the popup posts the token to loginLayer, and the results are only
 * logged. Marking a default account posts to userPlayTransfer behind a loading dialog. The window
 * width is recomputed from orientation on attach, start, resume and configuration change.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.BigDecimalHelper;
import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.auth.adapter.SecondaryAccountAdapter;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小号列表弹窗
 */
public class SecondaryAccountListDialog extends BaseDialogFragment {

    /**
     * Argument key for an int flag. initData shows the tips popup only when it reads 0, which is
     * also the default when the key is absent.
     */
    private static final String EXTRA_FIRST_USER_PLAY = "first_user_play";// 是否首次玩小号
    /**
     * Argument key for the account list, stored as a parcelable ArrayList copy so the caller may
     * pass any List type.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT_LIST = "secondary_account_list";// 小号列表

    /**
     * Created with the fragment so initData can fill it and submit can read its selection. It also
     * reports default-account taps back through setDefaultAccount.
     */
    private final SecondaryAccountAdapter adapter = new SecondaryAccountAdapter();
    /**
     * Optional: every button handler checks it for null, so without a callback the buttons only
     * dismiss the dialog.
     */
    private OnSecondaryAccountListCallback callback;
    /**
     * Created in initView from the host activity, so setDefaultAccount must not run before
     * initView.
     */
    private LoadingDialogWrapper loadingDialog;
    private TextView tvTips;
    private TextView tvSubmit;
    private TextView addSubAccount;
    /**
     * Holds only the latest tips popup. showPopupWindow dismisses the previous one before
     * replacing it, and onDestroyView dismisses whatever is left.
     */
    private PopupWindow popupWindow;

    /**
     * Builds the bundle that getArguments must return for initData to find the flag and list.
     * secondaryAccountList must be non-null because the ArrayList copy constructor throws on null.
     */
    public static Bundle toBundle(List<SecondaryAccount> secondaryAccountList, int firstUserPlay) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FIRST_USER_PLAY, firstUserPlay);
        bundle.putParcelableArrayList(EXTRA_SECONDARY_ACCOUNT_LIST, new ArrayList<>(secondaryAccountList));
        return bundle;
    }

    /**
     * The handlers read this field at click time, so it can be set any time before the user taps a
     * button.
     */
    public void setCallback(OnSecondaryAccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_list";
    }

    @Override
    protected void initView(View view) {
        // Back presses and outside taps cannot close the dialog, so it closes only through its own
        // buttons.
        setCancelable(false);
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        addSubAccount = (TextView) findViewById(view, "xt_tv_add_account");
        ListView listView = (ListView) findViewById(view, "xt_list_view");
        listView.setAdapter(adapter);
        tvSubmit = (TextView) findViewById(view, "xt_tv_submit");
        // Cancel notifies onSwitcherAccount and then dismisses. dismissAllowingStateLoss avoids an
        // exception if the activity state was already saved.
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSwitcherAccount();
                }
                dismissAllowingStateLoss();
            }
        });
        tvTips = (TextView) findViewById(view, "xt_tv_tips");
        // Each tap rebuilds the tips popup and also sends the same loginLayer status request that
        // the popup's close icon sends.
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
                setSecondaryAccountStatus();
            }
        });

        // Resizes as soon as the root view is attached to a window, in addition to the resizes in
        // onStart and onResume.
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
    protected void initData() {
        // A missing arguments bundle falls back to Bundle.EMPTY, which yields 0 for the flag (so
        // the tips show) and null for the list.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        boolean showTips = bundle.getInt(EXTRA_FIRST_USER_PLAY, 0) == 0;
        // If getView() returns null here, showTipsWindow does nothing and no tips popup appears.
        showTipsWindow(getView(), showTips);
        List<SecondaryAccount> accountList = bundle.getParcelableArrayList(EXTRA_SECONDARY_ACCOUNT_LIST);
        // The raw list, which may be null when the argument is absent, passes through
        // SecondaryAccount.formatAccountList before the adapter receives it.
        adapter.setDataChanged(SecondaryAccount.formatAccountList(accountList));
        // The adapter calls back with the tapped account, and the server reply in
        // setDefaultAccount decides whether the adapter's default flag changes.
        adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount result) {
                setDefaultAccount(result);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, a toast asks the user to pick an account and the dialog stays
                // open. Otherwise the selected account's uid goes to the callback and the dialog
                // closes.
                if (adapter.getSelectedAccount() == null) {
                    ToastHelper.show("请选择要登录的小号");
                } else {
                    SecondaryAccount account = adapter.getSelectedAccount();
                    if (callback != null) {
                        callback.onLoginSecondaryAccount(account.getUid());
                    }
                    dismissAllowingStateLoss();
                }
            }
        });
        addSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddSecondaryAccount();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * onStart, onResume, onConfigurationChanged and the attach listener all call
     * refreshWindowSize, so the width follows rotation and returns from the background.
     */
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

    /**
     * Dismisses the popup before the view is torn down so the popup window does not outlive the
     * dialog's view.
     */
    @Override
    public void onDestroyView() {
        if (popupWindow != null) popupWindow.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Width is 0.75 of the screen width in portrait and 0.5 otherwise, computed as a BigDecimal
     * product truncated by intValue. For example, a width of 1080 in portrait gives 810, and 2340
     * in landscape gives 1170. Height wraps content. getActivity() is dereferenced, so it must be
     * non-null when this runs.
     */
    private void refreshWindowSize(Configuration newConfig) {
        if (getActivity().getWindow() != null) {
            double ratio = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.75 : 0.5;
            int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), ratio).intValue();
            setDialogWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The 300 ms delay lets tvTips and its parent be laid out first, since showPopupWindow sizes
     * the popup from the parent's width.
     */
    private void showTipsWindow(View view, boolean isShow) {
        // view only serves to post the delayed task; the popup itself is anchored to tvTips.
        if (view != null && isShow) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopupWindow(tvTips);
                }
            }, 300);
        }
    }

    /**
     * Builds a new PopupWindow on every call, in place of the one shown before, and keeps it in
     * popupWindow.
     */
    private void showPopupWindow(View v) {
        // The layout is resolved by name through ResHelper and inflated without a parent, so its
        // root layout params are not applied.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int layoutRes = ResHelper.getLayout(getActivity(), "xt_popwind_small_tips");
        View contentView = inflater.inflate(layoutRes, null);
        ImageView ivClose = (ImageView) findViewById(contentView, "xt_iv_close");
        // The anchor's parent must be a LinearLayout, otherwise the cast throws
        // ClassCastException. Its width sets the popup width: a 600-pixel parent gives (int)(600 *
        // 0.65) = 390.
        LinearLayout parent = (LinearLayout) v.getParent();
        if (popupWindow != null) popupWindow.dismiss();
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(contentView);
        // Outside touches do not dismiss it. The popup closes through the close icon, is replaced
        // on the next tap of tvTips, or is dismissed in onDestroyView.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth((int) (parent.getWidth() * 0.65));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(v, -240, -25);
        // Closing sends the status request first and then dismisses. The listener reads the field,
        // so it closes whichever popup is current.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecondaryAccountStatus();
                if (popupWindow != null) popupWindow.dismiss();
            }
        });
    }

    /**
     * Does nothing when no token is stored. Otherwise it posts the token to loginLayer and parses
     * the reply into a ResultBody. Code 1 is logged as success, any other code is logged with its
     * message, and errors or cancellation are logged too, so the UI never changes.
     */
    private void setSecondaryAccountStatus() {
        String token = AccountManager.with().getToken();
        if (!TextHelper.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            ClientRequest.with().post(HostConstants.loginLayer, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public ResultBody<String> prepare(String result) throws Throwable {
                    return ResultBody.format(result);
                }

                @Override
                public void onSuccess(ResultBody<String> result) {
                    if (result.getCode() == 1) {
                        LogHelper.e("LoginLayer update success!");
                    } else {
                        LogHelper.e("LoginLayer update failure!" + result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogHelper.e(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogHelper.e(cex.getMessage());
                }
            });
        }
    }

    /**
     * Shows the loading dialog, then posts the token, the account id and the account's current
     * isDefault value as is_all to userPlayTransfer. Each of the three callbacks dismisses the
     * loading dialog. A code-1 reply passes the account and that same value to
     * adapter.setDefaultSecondaryAccount, any other code toasts the server message, and errors or
     * cancellation toast a network-error message. The token is sent even when it is empty.
     */
    private void setDefaultAccount(SecondaryAccount account) {
        loadingDialog.show();
        String token = AccountManager.with().getToken();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", String.valueOf(account.getId()));
        map.put("is_all", String.valueOf(account.getIsDefault()));
        ClientRequest.with().post(HostConstants.userPlayTransfer, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }
        });
    }
}
