/*
 * Turns a QuickSDK pay request into a channel recharge call and maps the channel's result back
 * onto QuickSDK's pay notifier. pay stores the order id and order info in the singleton's fields.
 * It then builds the channel order body from the order, the role info cached in CheckGameRoleInfo
 * and the logged-in user, and waits for the recharge callback. The success, failure and cancel
 * helpers read those stored fields, so they report on the most recent order passed to pay.
 */
package com.quicksdk.apiadapter.game3011;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.ixtalor.sdk.XTApiManager;
import com.ixtalor.sdk.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.data.OrderBody;

public class PayAdapter implements IPayAdapter {

    private String tag = ActivityAdapter.tag;
    /**
     * pay only clears this, when it throws; setAtPay lets other code set it.
     */
    private boolean atPay;

    public boolean isAtPay() {
        return atPay;
    }

    public void setAtPay(boolean atPay) {
        this.atPay = atPay;
    }

    /**
     * Both fields are overwritten by each pay call and are read by getOrderId and the notifier
     * helpers.
     */
    private String orderID;
    private OrderInfo orderInfo;

    @Override
    public void pay(final Activity activity, final String orderID, String channelOrderID, final OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(tag, "pay");
        // No order, so the failure carries "" as the order id, not that of an earlier order.
        if (orderInfo == null) {
            Log.e(tag, "pay orderInfo is null error, return");
            if (QuickSDK.getInstance().getPayNotifier() != null)
                QuickSDK.getInstance().getPayNotifier().onFailed("", "没有订单信息", "");
            return;
        }
        this.orderID = orderID;
        this.orderInfo = orderInfo;
        try {
            // Role info is cached first so the server id and name getters below read this order's
            // role.
            CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);

            OrderBody orderBody = new OrderBody();
            orderBody.setProductName(orderInfo.getGoodsName());
            orderBody.setProductDesc(orderInfo.getGoodsDesc());
            orderBody.setProductPrice(orderInfo.getAmount());
            orderBody.setGameServerId(CheckGameRoleInfo.getServerID());
            orderBody.setGameServerName(CheckGameRoleInfo.getServerName());
            // The channel order number is QuickSDK's order id, or the CP order id when that id is
            // empty.
            orderBody.setCpNumber(getOrderId());
            // A null user info throws here, and the catch below turns that into a pay failure.
            orderBody.setRoleId(UserAdapter.getInstance().getUserInfo(activity).getUID());
            orderBody.setRoleName(UserAdapter.getInstance().getUserInfo(activity).getUserName());
            XTApiManager.with().recharge(orderBody, new OnRechargeResultCallbacks() {
                @Override
                public void onResult(int code) {
                    // Only result code 1 counts as success; any other code, e.g. -1, reaches
                    // payFailed as the text "-1".
                    if (code == 1) {
                        paySuccessed();
                    } else {
                        payFailed(code + "");
                    }
                }
            });


        } catch (Exception ex) {
            // Any exception while building or sending the order goes to the collector under the
            // PAY node, then to the game as a failure keyed by the CP order id.
            atPay = false;
            ExCollector.reportError(ex, ExNode.PAY);
            payFailed(ex);
        }
    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfos) {

    }

    @Override
    public String getPayParams() {
        return null;
    }

    public String getGoodsDes() {
        // A count of 1 adds no prefix; otherwise the count is prepended with no separator, so
        // count 3 and goods "Gem" give "3Gem". Needs pay to have stored an order first.
        return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
    }

    public String getOrderId() {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the CP order id.
        if (TextUtils.isEmpty(orderID)) {
            return orderInfo.getCpOrderID();
        } else {
            return this.orderID;
        }
    }

    public String getCallbackURL() {
        return AppConfig.getInstance().getConfigValue("callbackUrl");
    }

    public void paySuccessed() {
        Log.d(tag, "pay success");
        // Success reports QuickSDK's order id, the CP order id and the order's extras, all taken
        // from the last pay call.
        if (QuickSDK.getInstance().getPayNotifier() != null)
            QuickSDK.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
    }

    public void payFailed(Throwable t) {
        Log.e(tag, "pay failed");
        SdkAdapter.printThrowableInfo(t);
        if (QuickSDK.getInstance().getPayNotifier() != null)
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), t.getMessage(), "");
    }

    public void payFailed(String str) {
        Log.e(tag, "pay failed: " + str);
        // Unlike the Throwable overload, this one sends empty strings for a null order or a null
        // message.
        if (QuickSDK.getInstance().getPayNotifier() != null)
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo == null ? "" : orderInfo.getCpOrderID(), str == null ? "" : str, "");
    }

    public void payCanceled() {
        Log.d(tag, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null)
            QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
    }

    /**
     * Same holder idiom as ActivityAdapter: one lazily created instance.
     */
    public static PayAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }

}
