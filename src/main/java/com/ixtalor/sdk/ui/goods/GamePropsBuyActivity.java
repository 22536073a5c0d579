/*
 * Shows the goods from an OrderBody passed in the intent. The pay button opens the pay method
 * selector, and the chosen pay code posts the order, with the account and role fields, to the
 * recharge endpoint. A code 1 reply's order number goes to PaymentProvider.pay, after a callback
 * is registered with PayResultDispatcher so the provider's answer opens PayCompletedAlertDialog.
 * Completing that dialog finishes the screen with 1 or -1, and finishWithResult broadcasts the
 * result at most once, whichever path closes the screen.
 */
package com.ixtalor.sdk.ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtalor.core.base.BaseActivity;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.content.LocalBroadcastManager;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewHelper;
import com.ixtalor.sdk.data.OrderBody;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.Constant;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.payment.PayCompletedAlertDialog;
import com.ixtalor.sdk.ui.payment.PayMethodSelectorDialog;
import com.ixtalor.sdk.ui.payment.PayResultDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import stub.payment.PaymentProvider;

/**
 * Buys the game's goods: pick a pay method, the order is created on the server, then paid through
 * the provider. The result (1 paid, -1 not) is broadcast as ".GameRechargeResult" when the screen
 * closes.
 */
public class GamePropsBuyActivity extends BaseActivity {
    /**
     * This key is shared by toBundle and initData.
     */
    private static final String EXTRA_ORDER_BODY = "order_body";
    private OrderBody orderBody;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Guards the broadcast, so close, back and pay completion together send one result.
     */
    private boolean reported;

    /**
     * Builds the extras a caller puts into the starting intent. initData reads them back under the
     * same key.
     */
    public static Bundle toBundle(OrderBody body) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_ORDER_BODY, body);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_game_props_buy";
    }

    @Override
    protected void initView() {
        loadingDialog = LoadingDialogWrapper.create(this);
        // Closing without paying reports -1.
        findViewById("props_buy_close").setOnClickListener(v -> finishWithResult(-1));
        ViewHelper.setSingleClick(findViewById("props_buy_pay"), v -> {
            PayMethodSelectorDialog dialog = new PayMethodSelectorDialog();
            // Each tap opens a new selector. Its chosen pay code starts createOrder.
            dialog.setOnCallback(payList -> createOrder(payList.getPayCode()));
            dialog.showDialog(getFragmentManager());
        });
    }

    @Override
    protected void initData() {
        orderBody = (OrderBody) getIntent().getSerializableExtra(EXTRA_ORDER_BODY);
        // A missing extra falls back to an empty OrderBody, so the screen still opens. The price
        // is shown with two decimals, for example 6.0 becomes ¥6.00.
        if (orderBody == null) orderBody = new OrderBody();
        ((TextView) findViewById("props_buy_name")).setText(orderBody.getProductName());
        ((TextView) findViewById("props_buy_desc")).setText(orderBody.getProductDesc());
        ((TextView) findViewById("props_buy_price")).setText(String.format("¥%.2f", orderBody.getProductPrice()));
    }

    /**
     * Every field is sent as a string. The price goes through String.valueOf, for example 6.0
     * becomes "6.0".
     */
    private void createOrder(final String payCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("user_play", AccountManager.with().getUid());
        params.put("product_name", orderBody.getProductName());
        params.put("product_desc", orderBody.getProductDesc());
        params.put("product_price", String.valueOf(orderBody.getProductPrice()));
        params.put("server_id", orderBody.getGameServerId());
        params.put("server_name", orderBody.getGameServerName());
        params.put("cp_number", orderBody.getCpNumber());
        params.put("role_id", orderBody.getRoleId());
        params.put("role_name", orderBody.getRoleName());
        params.put("pay_code", payCode);
        // The loading dialog shown here is dismissed on each of the three callback paths below.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.recharge, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String raw) throws Throwable {
                JSONObject json = new JSONObject(raw);
                JSONObject data = json.optJSONObject("data");
                // A reply without a data object gives a null order number.
                return ResultBody.create(data == null ? null : data.optString("order_number"), json.optInt("code"), json.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // Any code other than 1 shows the server's message and leaves the screen open, so
                // the user can choose a method again.
                if (result.getCode() != 1) {
                    ToastHelper.show(result.getMsg());
                    return;
                }
                // Registered before paying, so the provider's answer finds it. The dispatcher
                // holds one callback, so this replaces any earlier one, and notifyPayResult clears
                // it after a single delivery.
                PayResultDispatcher.with().setOnPayResultCallback(paid -> PayCompletedAlertDialog
                        .show(getFragmentManager(), paid)
                        .setOnCompletedCallback(success -> finishWithResult(success ? 1 : -1)));
                // Pays with the order number from the reply and the price taken from the OrderBody
                // again.
                PaymentProvider.pay(GamePropsBuyActivity.this, payCode, result.getData(), orderBody.getProductPrice());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back reports -1, the same as the close button.
        finishWithResult(-1);
    }

    /**
     * Builds the action from Constant.getAction with the ".GameRechargeResult" suffix and carries
     * the code in "game_recharge_result". finish runs even when a result was already sent.
     */
    private void finishWithResult(int code) {
        if (!reported) {
            reported = true;
            Intent intent = new Intent(Constant.getAction(this, ".GameRechargeResult"));
            intent.putExtra("game_recharge_result", code);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
