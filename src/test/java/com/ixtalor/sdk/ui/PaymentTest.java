package com.ixtalor.sdk.ui;

import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.text;
import static com.ixtalor.sdk.TestSupport.type;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.core.content.LocalBroadcastManager;
import com.ixtalor.sdk.TestSupport;
import com.ixtalor.sdk.data.OrderBody;
import com.ixtalor.sdk.data.api.Constant;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.PayMethod;
import com.ixtalor.sdk.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.goods.GamePropsBuyActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.payment.PaymentProvider;
import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final List<Integer> results = new ArrayList<>();
    private PlatformServer server;
    private PlatformServer.User user;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useServer(server);
        TestSupport.login(server, "player");
        user = server.users.get("player");
        AccountManager.with().saveSecondaryAccount(new SecondaryAccountLoginResult(user.subs.get(0).uid, "t", "n", "", ""));
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("game_recharge_result", 0));
            }
        }, new IntentFilter(Constant.getAction(app, ".GameRechargeResult")));
    }

    @After
    public void tearDown() {
        PaymentProvider.answerPaid(false);
        server.stop();
    }

    /**
     * Buys a gem through the screen and returns the result dialog's root view.
     */
    private View buy(GamePropsBuyActivity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        assertEquals("60 gems", text(screen, "props_buy_name"));
        assertEquals("¥6.00", text(screen, "props_buy_price"));
        tap(view(screen, "props_buy_pay"));
        View selector = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("PayMethodSelectorDialog")).getView();
        ListView methods = (ListView) view(selector, "pay_method_list");
        TestSupport.waitFor(() -> methods.getCount() == 1);
        tap(view(selector, "pay_method_more"));
        assertEquals(2, methods.getCount());
        assertEquals("微信支付", ((PayMethod) methods.getItemAtPosition(1)).getTitle());

        methods.performItemClick(methods.getChildAt(0), 0, 0);
        tap(view(selector, "pay_method_confirm"));
        assertEquals("请选择一种支付方式!", ShadowToast.getTextOfLatestToast());
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        tap(view(selector, "pay_method_confirm"));
        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("PayCompletedAlertDialog") != null);

        JSONArray orders = TestSupport.post(server, "getSpendOrder", "token", user.token, "user_play", user.subs.get(0).uid)
                .getJSONArray("data");
        assertEquals(1, orders.length());
        assertEquals("60 gems", orders.getJSONObject(0).getString("goods_name"));
        assertEquals(0, orders.getJSONObject(0).getInt("status"));
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("PayCompletedAlertDialog")).getView();
    }

    private GamePropsBuyActivity open() {
        OrderBody body = new OrderBody();
        body.setProductName("60 gems");
        body.setProductDesc("a bag of gems");
        body.setProductPrice(6);
        body.setCpNumber("cp-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePropsBuyActivity.class)
                .putExtras(GamePropsBuyActivity.toBundle(body));
        return Robolectric.buildActivity(GamePropsBuyActivity.class, intent).setup().get();
    }

    @Test
    public void unpaidOrderReportsFailure() throws Exception {
        GamePropsBuyActivity activity = open();
        View dialog = buy(activity);
        assertEquals("支付失败", text(dialog, "pay_completed_title"));
        tap(view(dialog, "pay_completed_button"));
        assertEquals(List.of(-1), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidOrderReportsSuccess() throws Exception {
        PaymentProvider.answerPaid(true);
        GamePropsBuyActivity activity = open();
        View dialog = buy(activity);
        assertEquals("支付成功", text(dialog, "pay_completed_title"));
        tap(view(dialog, "pay_completed_button"));
        assertEquals(List.of(1), results);
        assertTrue(activity.isFinishing());
    }
}
