package com.ixtalor.sdk.ui;

import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.text;
import static com.ixtalor.sdk.TestSupport.type;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.core.util.BitmapCodeHelper;
import com.ixtalor.sdk.TestSupport;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.OrderList;
import com.ixtalor.sdk.data.model.SecondaryAccount;
import com.ixtalor.sdk.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.account.BindMobile2Fragment;
import com.ixtalor.sdk.ui.account.SecondaryAccountDeleteDialog;
import com.ixtalor.sdk.ui.account.SecondaryAccountModifyFragment;
import com.ixtalor.sdk.ui.auth.SecondaryAccountListDialog;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.order.OrderListFragment;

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

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final List<String> events = new ArrayList<>();
    private PlatformServer server;
    private PlatformServer.User user;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useServer(server);
        TestSupport.login(server, "player");
        user = server.users.get("player");
        TestSupport.post(server, "userPlayAdd", "token", user.token, "nickname", "second");
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<SecondaryAccount> accounts() throws Throwable {
        return SecondaryAccount.format(TestSupport.post(server, "getSubList", "token", user.token).toString()).getData().first;
    }

    private <T extends Fragment> T show(T fragment) {
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    private SecondaryAccountListDialog showList() throws Throwable {
        SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
        dialog.setCallback(new OnSecondaryAccountListCallback() {
            @Override
            public void onSwitcherAccount() {
                events.add("switch");
            }

            @Override
            public void onLoginSecondaryAccount(String uid) {
                events.add("login " + uid);
            }

            @Override
            public void onAddSecondaryAccount() {
                events.add("add");
            }
        });
        dialog.showDialog(activity.getFragmentManager(), "list", SecondaryAccountListDialog.toBundle(accounts(), user.firstUserPlay));
        idle();
        return dialog;
    }

    @Test
    public void secondaryAccountListChoosesSetsDefaultAddsAndCancels() throws Throwable {
        View root = showList().getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tips);
        assertTrue(tips.isShowing());

        ListView list = (ListView) view(root, "xt_list_view");
        tap(view(list.getChildAt(1), "xt_item_account_default"));
        TestSupport.waitFor(() -> user.subs.get(1).isDefault == 1);
        assertEquals(0, user.subs.get(0).isDefault);

        tap(view(root, "xt_tv_submit"));
        assertEquals("请选择要登录的小号", ShadowToast.getTextOfLatestToast());
        tap(list.getChildAt(0));
        tap(view(root, "xt_tv_submit"));
        assertEquals(List.of("login " + user.subs.get(0).uid), events);

        tap(view(showList().getView(), "xt_tv_add_account"));
        tap(view(showList().getView(), "xt_tv_cancel"));
        assertEquals("add", events.get(1));
        assertEquals("switch", events.get(2));
    }

    @Test
    public void secondaryAccountModifyAddsRenamesAndRefusesAnEmptyName() throws Throwable {
        SecondaryAccountModifyFragment add = new SecondaryAccountModifyFragment();
        add.setOnAddAccountCallback(() -> events.add("added"));
        View root = show(add).getView();
        tap(view(root, "secondary_account_modify_submit"));
        assertEquals("请输入小号名称", ShadowToast.getTextOfLatestToast());
        type(root, "secondary_account_modify_nickname", "third");
        tap(view(root, "secondary_account_modify_submit"));
        TestSupport.waitFor(() -> events.contains("added"));
        assertEquals("third", user.subs.get(2).nickname);

        SecondaryAccountModifyFragment modify = new SecondaryAccountModifyFragment();
        modify.setArguments(SecondaryAccountModifyFragment.toBundle(accounts().get(1)));
        modify.setOnModifyAccountCallback(() -> events.add("renamed"));
        root = show(modify).getView();
        assertEquals("second", text(root, "secondary_account_modify_nickname"));
        type(root, "secondary_account_modify_nickname", "renamed");
        tap(view(root, "secondary_account_modify_submit"));
        TestSupport.waitFor(() -> events.contains("renamed"));
        assertEquals("renamed", user.subs.get(1).nickname);
        assertEquals(3, user.subs.size());
    }

    @Test
    public void secondaryAccountDeleteNeedsTheDrawnCode() throws Throwable {
        SecondaryAccountDeleteDialog dialog = new SecondaryAccountDeleteDialog();
        dialog.setOnCompletedCallback(() -> events.add("deleted"));
        dialog.showDialog(activity.getFragmentManager(), "delete", SecondaryAccountDeleteDialog.toBundle(accounts().get(1)));
        idle();
        View root = dialog.getView();
        type(root, "xt_edit_code", "0000");
        tap(view(root, "xt_tv_confirm_submit"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(2, user.subs.size());

        type(root, "xt_edit_code", BitmapCodeHelper.with().getVerifyCode().toLowerCase());
        tap(view(root, "xt_tv_confirm_submit"));
        TestSupport.waitFor(() -> events.contains("deleted"));
        assertEquals(1, user.subs.size());
    }

    @Test
    public void orderListPagesAndOpensADetail() throws Exception {
        String uid = user.subs.get(0).uid;
        AccountManager.with().saveSecondaryAccount(new SecondaryAccountLoginResult(uid, "t", "n", "", ""));
        View root = show(new OrderListFragment()).getView();
        TestSupport.waitFor(() -> text(root, "xt_tv_no_data").equals("暂无订单记录"));

        for (int i = 1; i <= 12; i++) {
            TestSupport.post(server, "recharge", "token", user.token, "user_play", uid, "product_name", "gem" + i, "product_price", "6");
        }
        View orders = show(new OrderListFragment()).getView();
        ListView list = (ListView) view(orders, "xt_recharge_list_view");
        TestSupport.waitFor(() -> list.getCount() == 10);
        assertEquals("购买游戏内gem12商品", rowName(list, 0));
        list.setSelection(9);
        idle();
        drag(view(orders, "xt_recharge_spinner"), 300, 20);
        TestSupport.waitFor(() -> list.getCount() == 12);
        assertEquals("购买游戏内gem1商品", rowName(list, 11));

        list.setSelection(0);
        idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        View container = view(orders, "order_container");
        assertEquals(View.VISIBLE, container.getVisibility());
        TestSupport.waitFor(() -> ((ViewGroup) view(container, "order_detail_content")).getChildCount() == 1);
        String number = ((OrderList) list.getAdapter().getItem(0)).getOrderNumber();
        assertEquals("订单号：" + number, text(container, "xt_tv_spend_order_id"));
        assertEquals("待支付", text(container, "xt_tv_spend_order_status"));
        ArrayList<View> back = new ArrayList<>();
        container.findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(back.get(0));
        assertEquals(View.GONE, container.getVisibility());
    }

    private static String rowName(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), "xt_tv_spend_order_comm_name");
    }

    @Test
    public void bindMobileShowsTheMaskedNumberAndNeedsASecurityPassword() {
        AccountManager.with().modifyMobile("13812345678");
        View root = show(new BindMobile2Fragment()).getView();
        assertEquals("已绑定手机号:138****5678", text(root, "xt_tv_bind_mobile"));
        tap(view(root, "xt_tv_update_bind_phone"));
        assertEquals("请先设置安全密码", ShadowToast.getTextOfLatestToast());
    }
}
