/*
 * Shows a dialog at the bottom of the screen for choosing Alipay or WeChat payment. The choices
 * come from PayMethodOptions passed in the arguments, or from the pay-list endpoint when none are
 * given. setPayMethodList keeps the raw server entries in payMethodList and builds one display row
 * per enabled Alipay or WeChat entry in currentPayMethodList. It shows every row except WeChat
 * until the "more" arrow swaps in the full row list. Confirm maps the adapter's selected row back
 * to a raw entry through findPayMethodByMethod and passes it to the callback. The window is
 * resized by orientation on attach, start, resume and configuration change.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtalor.core.base.BaseDialogFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.BigDecimalHelper;
import com.ixtalor.core.util.DisplayHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.PayMethod;
import com.ixtalor.sdk.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.payment.adapter.PayMethodListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayMethodSelectorDialog extends BaseDialogFragment {
    private static final String EXTRA_PAY_METHOD_LIST = "pay_method_list";

    private final PayMethodListAdapter adapter = new PayMethodListAdapter();
    /**
     * Display rows built only from enabled entries, where mode 3 is Alipay and mode 1 is WeChat.
     */
    private final List<PayMethod> currentPayMethodList = new ArrayList<>();
    /**
     * Raw server entries, kept so that confirm returns the server object rather than the display
     * row.
     */
    private final List<PayMethodOptions.PayList> payMethodList = new ArrayList<>();

    private Callback.Callable<PayMethodOptions.PayList> onCallback;

    /**
     * Callers pack options with this so that initData skips the network fetch; the same key string
     * also names the ListView looked up in initView.
     */
    public static Bundle toBundle(PayMethodOptions data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PAY_METHOD_LIST, data);
        return bundle;
    }

    public void setOnCallback(Callback.Callable<PayMethodOptions.PayList> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_method_selector";
    }

    @Override
    protected String dialogStyle() {
        return "AppTheme.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        ListView payMethodListView = (ListView) findViewById(view, EXTRA_PAY_METHOD_LIST);
        payMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter, and confirm reads it back through
                // getSelected.
                adapter.setItemCheck(position);
            }
        });
        payMethodListView.setAdapter(adapter);

        LinearLayout morePayMethodArrow = (LinearLayout) findViewById(view, "pay_method_more");
        morePayMethodArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the arrow and passes the full row list to the adapter, which reveals the
                // WeChat row as well.
                morePayMethodArrow.setVisibility(View.GONE);
                adapter.setDataChanged(currentPayMethodList);
            }
        });

        findViewById(view, "pay_method_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without calling the callback.
                dismiss();
            }
        });

        ViewHelper.setSingleClick(findViewById(view, "pay_method_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result, whether no row is checked or no entry matches, shows the prompt
                // toast and keeps the dialog open.
                PayMethodOptions.PayList payMethod = findPayMethodByMethod(adapter.getSelected());
                if (payMethod == null) {
                    ToastHelper.show("请选择一种支付方式!");
                } else if (onCallback != null) {
                    onCallback.call(payMethod);
                    dismissAllowingStateLoss();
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

    private void refreshWindowSize(Configuration newConfig) {
        // Resizing is skipped when the activity has no window.
        if (getActivity().getWindow() != null) {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            // Example: portrait on a 1080 px screen gives a width of 1080; landscape on a 2340 px
            // screen gives 2340 × 0.75 = 1755. The height wraps the content.
            final double widthRatio = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0.75;
            int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), widthRatio).intValue();
            setDialogWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void initData() {
        // The gravity set here is later replaced by bottom plus horizontal center in
        // refreshWindowSize.
        setGravity(Gravity.BOTTOM);

        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        PayMethodOptions options = bundle.getParcelable(EXTRA_PAY_METHOD_LIST);
        if (options != null) {
            setPayMethodList(options);
        } else {
            getPayMethodList();
        }
    }

    private void getPayMethodList() {
        String token = AccountManager.with().getToken();
        // Without a stored token no request is made and the list stays empty.
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            ClientRequest.with().post(HostConstants.getPayList, map, new Callback.PrepareCallback<String, ResultBody<PayMethodOptions>>() {
                @Override
                public ResultBody<PayMethodOptions> prepare(String string) throws Throwable {
                    return PayMethodOptions.format(string);
                }

                @Override
                public void onSuccess(ResultBody<PayMethodOptions> result) {
                    // Only code 1 counts as success; any other code toasts the server message and
                    // leaves the current list unchanged.
                    if (result.getCode() == 1) {
                        setPayMethodList(result.getData());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors and cancellations both show the same network toast and log the
                    // exception message.
                    ToastHelper.show("网络异常");
                    LogHelper.e(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException ex) {
                    ToastHelper.show("网络异常");
                    LogHelper.e(ex.getMessage());
                }
            });
        }
    }

    private void setPayMethodList(PayMethodOptions data) {
        // The list is cleared before refilling, so repeated calls do not duplicate entries.
        if (!payMethodList.isEmpty()) {
            payMethodList.clear();
        }
        // Null options or a null pay list produce an empty list, so the adapter ends up with no
        // rows.
        payMethodList.addAll(data != null && data.getPayList() != null ? data.getPayList() : Collections.emptyList());
        currentPayMethodList.clear();
        for (PayMethodOptions.PayList item : payMethodList) {
            // Entries whose status is false get no row, and two enabled entries with the same code
            // give two rows; Alipay rows start checked.
            if (item.getPayCode().equals(PayResultDispatcher.PAYMENT_METHOD_ALIPAY) && item.isPayStatus()) {
                currentPayMethodList.add(PayMethod.newBuilder(3).setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_alipay")).setTitle("支付宝支付").setChecked(true).build());
            } else if (item.getPayCode().equals(PayResultDispatcher.PAYMENT_METHOD_WECHAT) && item.isPayStatus()) {
                currentPayMethodList.add(PayMethod.newBuilder(1).setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_wechat")).setTitle("微信支付").build());
            }
        }
        // WeChat (mode 1) is hidden until "more" is tapped
        final List<PayMethod> methodList = new ArrayList<>();
        // Example: enabled entries [WeChat, Alipay] give rows [WeChat(1), Alipay(3)], and this
        // filter leaves only [Alipay] visible until "more" is tapped.
        for (PayMethod method : currentPayMethodList) {
            if (method.getMode() != 1) {
                methodList.add(method);
            }
        }
        adapter.setDataChanged(methodList);
    }

    /**
     * Maps a row back to its server entry (mode 3 to Alipay, mode 1 to WeChat). It returns the
     * first entry with that code in server order, regardless of its status, or null if there is
     * none or no row is checked.
     */
    private PayMethodOptions.PayList findPayMethodByMethod(PayMethod method) {
        if (method == null) return null;
        for (PayMethodOptions.PayList payList : payMethodList) {
            if ((payList.getPayCode().equals(PayResultDispatcher.PAYMENT_METHOD_ALIPAY) && method.getMode() == 3)
                    || (payList.getPayCode().equals(PayResultDispatcher.PAYMENT_METHOD_WECHAT) && method.getMode() == 1)) {
                return payList;
            }
        }
        return null;
    }
}
