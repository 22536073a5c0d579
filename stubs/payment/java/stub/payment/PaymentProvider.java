package stub.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixtalor.sdk.ui.payment.PayResultDispatcher;

/**
 * Stand-in for the payment providers (Alipay, WeChat Pay), billing services that can't be had
 * here. It takes the order and answers through PayResultDispatcher, as a provider's result screen
 * would: always unpaid, unless a test has called answerPaid(true).
 */
public final class PaymentProvider {
    private static boolean answerPaid;

    private PaymentProvider() {
    }

    /**
     * For tests only: makes the next payments succeed (true) or fail again (false).
     */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Activity activity, String payCode, String orderNumber, double amount) {
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(() -> PayResultDispatcher.with().notifyPayResult(paid));
    }
}
