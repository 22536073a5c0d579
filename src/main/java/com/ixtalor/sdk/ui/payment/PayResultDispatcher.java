package com.ixtalor.sdk.ui.payment;

import com.ixtalor.core.callback.Callback;

/**
 * Hands the payment provider's answer (paid or not) to the screen that waits for it.
 */
public class PayResultDispatcher {
    public static final String PAYMENT_METHOD_ALIPAY = "alipay";
    public static final String PAYMENT_METHOD_WECHAT = "wechat";

    private static final PayResultDispatcher dispatcher = new PayResultDispatcher();
    private Callback.Callable<Boolean> onPayResultCallback;

    public static PayResultDispatcher with() {
        return dispatcher;
    }

    public void setOnPayResultCallback(Callback.Callable<Boolean> callback) {
        this.onPayResultCallback = callback;
    }

    /**
     * Delivers the answer once, to the screen waiting at that moment.
     */
    public void notifyPayResult(boolean paid) {
        Callback.Callable<Boolean> callback = onPayResultCallback;
        onPayResultCallback = null;
        if (callback != null) callback.call(paid);
    }
}
