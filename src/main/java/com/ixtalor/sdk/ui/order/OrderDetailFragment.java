/*
 * Posts the token and the order number from the arguments to the order detail endpoint, and wraps
 * the reply's data object in an OrderList. It renders the order by asking a fresh OrderListAdapter
 * for the view of its only row and placing that view in the content frame. The toolbar's
 * navigation button runs the back callback set by the host, and does nothing without one.
 */
package com.ixtalor.sdk.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtalor.core.base.BaseFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.widget.MaterialToolBar;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.OrderList;
import com.ixtalor.sdk.ui.order.adapter.OrderListAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches one order and shows it the way the order list shows its rows.
 */
public class OrderDetailFragment extends BaseFragment {
    /**
     * This key is shared by toBundle and initData.
     */
    private static final String EXTRA_ORDER_NUMBER = "order_number";
    private Runnable onBackCallback;
    private FrameLayout contentView;

    public static Bundle toBundle(String orderNumber) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ORDER_NUMBER, orderNumber);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_order_detail";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = (MaterialToolBar) findViewById(view, "order_detail_toolbar");
        toolBar.setNavigationOnClickListener(v -> {
            if (onBackCallback != null) onBackCallback.run();
        });
        contentView = (FrameLayout) findViewById(view, "order_detail_content");
    }

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        // Missing arguments send an empty order number.
        params.put("order_number", getArguments() != null ? getArguments().getString(EXTRA_ORDER_NUMBER, "") : "");
        ClientRequest.with().post(HostConstants.getOrderDetail, params, new Callback.PrepareCallback<String, ResultBody<OrderList>>() {
            @Override
            public ResultBody<OrderList> prepare(String raw) throws Throwable {
                JSONObject json = new JSONObject(raw);
                JSONObject data = json.optJSONObject("data");
                // A reply without data keeps the OrderList null.
                return ResultBody.create(data == null ? null : new OrderList(data), json.optInt("code"), json.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<OrderList> result) {
                // Only a code 1 reply that arrives while the fragment is still added is rendered.
                // Otherwise the reply's message is toasted.
                if (result.getCode() != 1 || !isAdded()) {
                    ToastHelper.show(result.getMsg());
                    return;
                }
                OrderListAdapter adapter = new OrderListAdapter();
                // A singleton list, so position 0 is this order.
                adapter.setDataChanged(Collections.singletonList(result.getData()), true);
                // Clears the frame first, so loading again replaces the row instead of stacking a
                // second one.
                contentView.removeAllViews();
                // A null convertView makes the adapter build a new row, parented to the content
                // frame.
                contentView.addView(adapter.getView(0, null, contentView));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
            }
        });
    }
}
