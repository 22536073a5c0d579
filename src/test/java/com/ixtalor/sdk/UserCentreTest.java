/*
 * Exercises the in-game user menu through its screens under Robolectric, using the activity,
 * server, events, register and loginAndChoose inherited from GameTestCase. Each test registers
 * with id_card_status=0 and logs in. It then opens the menu through XTApiManager.showMenu and taps
 * an entry, which loads a page fragment into menu_container inside the menu's child fragment
 * manager. TestSupport's tap, type and dialog helpers drive that page, and the results are checked
 * against the stub server's user record, the latest toast and AccountManager. Some tests swap a
 * static URL or expire the server token to reach error paths.
 */
package com.ixtalor.sdk;

import static com.ixtalor.sdk.TestSupport.dialog;
import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.text;
import static com.ixtalor.sdk.TestSupport.type;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtalor.core.util.BitmapCodeHelper;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.SecondaryAccount;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends GameTestCase {
    /**
     * Set by openMenu, and page() reads its child fragment manager, so openMenu has to run before
     * page.
     */
    private Fragment menu;

    private View openMenu() throws Exception {
        // Idling before and after showMenu commits any pending transactions. dialog then waits
        // until the menu fragment exists and has a view, which is returned as the root.
        shadowOf(Looper.getMainLooper()).idle();
        XTApiManager.with().showMenu(true);
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog(activity.getFragmentManager(), "xian_tu_menu_content");
        menu = activity.getFragmentManager().findFragmentByTag("xian_tu_menu_content");
        return root;
    }

    /**
     * Taps the menu entry, when one is given, and returns the page shown inside the menu.
     */
    private Fragment page(View menuView, String entry) throws InterruptedException {
        // tap first advances the looper a second and then clicks. The wait that follows lasts
        // until whatever fragment is in the container has a view. With a null entry nothing is
        // tapped, which fetches a page that replaced itself after an action.
        if (entry != null) tap(view(menuView, entry));
        View container = view(menuView, "menu_container");
        TestSupport.waitFor(() -> menu.getChildFragmentManager().findFragmentById(container.getId()) != null
                && menu.getChildFragmentManager().findFragmentById(container.getId()).getView() != null);
        return menu.getChildFragmentManager().findFragmentById(container.getId());
    }

    private static void back(View page) {
        // Collects every view whose text or content description contains the back label and taps
        // the last one found. The page must contain at least one, or get throws
        // IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tap(found.get(found.size() - 1));
    }

    @Test
    public void menuNeedsALoginAndCloses() throws Exception {
        register("id_card_status=0");
        // Before login, showMenu brings up the login dialog and no menu fragment is added.
        XTApiManager.with().showMenu(true);
        dialog(activity.getFragmentManager(), "LoginDialog");
        assertNull(activity.getFragmentManager().findFragmentByTag("xian_tu_menu_content"));
        loginAndChoose();
        assertEquals("player", text(openMenu(), "menu_account_name"));
        // showMenu(false) removes the menu fragment once the looper has run.
        XTApiManager.with().showMenu(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("xian_tu_menu_content"));
    }

    @Test
    public void secondaryAccountsAreManagedAndSwitched() throws Exception {
        register("id_card_status=0");
        loginAndChoose();
        // The switch callback records the result code, which the loop at the end waits for as
        // "switch 2".
        XTApiManager.with().setOnSecondAccountSwitchCallbacks(result -> events.add("switch " + result.getCode()));
        PlatformServer.User user = server.users.get("player");
        Fragment accounts = page(openMenu(), "menu_secondary_account");
        View root = accounts.getView();
        ListView list = (ListView) view(root, "secondary_account_list_view");
        // The list is loaded from the server, which holds one secondary account for the player at
        // this point.
        TestSupport.waitFor(() -> list.getCount() == 1);

        tap(view(root, "secondary_account_list_add"));
        // An empty nickname is refused with a toast. With "second" typed, the list grows to two
        // rows and the editing container is hidden.
        tap(view(root, "secondary_account_modify_submit"));
        assertEquals("请输入小号名称", ShadowToast.getTextOfLatestToast());
        type(root, "secondary_account_modify_nickname", "second");
        tap(view(root, "secondary_account_modify_submit"));
        TestSupport.waitFor(() -> list.getCount() == 2);
        assertEquals(View.GONE, view(root, "secondary_account_container").getVisibility());

        // Row 1 is the account just added, and the server's subs list keeps the same order, so
        // index 1 is checked there.
        tap(view(list.getChildAt(1), "xt_item_account_modify"));
        type(root, "secondary_account_modify_nickname", "renamed");
        tap(view(root, "secondary_account_modify_submit"));
        TestSupport.waitFor(() -> "renamed".equals(user.subs.get(1).nickname));
        tap(view(list.getChildAt(1), "xt_item_account_default"));
        TestSupport.waitFor(() -> user.subs.get(1).isDefault == 1);

        // Deleting takes two steps: a confirmation alert, then a dialog asking for the picture
        // code. "0000" gives the wrong-code toast, the code read from BitmapCodeHelper is
        // accepted, and both the server and the list drop back to one account.
        tap(view(list.getChildAt(1), "xt_item_account_delete"));
        FragmentManager children = accounts.getChildFragmentManager();
        tap(view(dialog(children, "MsgAlertDialog"), "msg_alert_confirm"));
        View delete = dialog(children, "SecondaryAccountDeleteDialog");
        type(delete, "xt_edit_code", "0000");
        tap(view(delete, "xt_tv_confirm_submit"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(delete, "xt_edit_code", BitmapCodeHelper.with().getVerifyCode());
        tap(view(delete, "xt_tv_confirm_submit"));
        TestSupport.waitFor(() -> user.subs.size() == 1 && list.getCount() == 1);

        // An account added directly on the server brings the count to two, so each pass of the
        // loop has a row 1 to switch to.
        TestSupport.post(server, "userPlayAdd", "token", user.token, "nickname", "third");
        for (boolean autoLogin : new boolean[]{true, false}) {
            events.clear();
            XTApiManager.with().setAfterSwitchAccountAutoLogin(autoLogin);
            Fragment page = page(openMenu(), "menu_secondary_account");
            ListView rows = (ListView) view(page.getView(), "secondary_account_list_view");
            TestSupport.waitFor(() -> rows.getCount() == 2);
            // Tapping the row selects it, and its uid is read from the adapter to match against
            // the auth event.
            tap(rows.getChildAt(1));
            String uid = ((SecondaryAccount) rows.getItemAtPosition(1)).getUid();
            tap(view(page.getView(), "secondary_account_list_switcher"));
            tap(view(dialog(page.getChildFragmentManager(), "SecondaryAccountSwitcherDialog"), "switcher_confirm"));
            TestSupport.waitFor(() -> events.contains("switch 2"));
            // With auto-login on, the switch is followed by an auth event that carries the new uid
            // and the stored play token. With it off, a further second passes with only the switch
            // event, and no secondary account is stored.
            if (autoLogin) {
                TestSupport.waitFor(() -> events.contains("auth " + uid + " " + AccountManager.with().getUserPlayToken()));
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(List.of("switch 2"), events);
                assertNull(AccountManager.with().getSecondaryAccount());
            }
        }
    }

    @Test
    public void ordersListPagesAndShowADetail() throws Exception {
        register("id_card_status=0");
        loginAndChoose();
        PlatformServer.User user = server.users.get("player");
        // Twelve orders named gem1 to gem12 are created on the server, and the list loads them in
        // pages of ten.
        for (int i = 1; i <= 12; i++) {
            TestSupport.post(server, "recharge", "token", user.token, "user_play", AccountManager.with().getUid(),
                    "product_name", "gem" + i, "product_price", "6");
        }
        View root = page(openMenu(), "menu_order").getView();
        ListView list = (ListView) view(root, "xt_recharge_list_view");
        TestSupport.waitFor(() -> list.getCount() == 10);
        // After scrolling to the last row, a down at y 300 and moves to 200 and 20 before the up
        // form an upward drag on the spinner. That drag loads the next page and brings the count
        // to 12.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        View spring = view(root, "xt_recharge_spinner");
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}}) {
            spring.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 50, move[1], 0));
        }
        TestSupport.waitFor(() -> list.getCount() == 12);

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the gem12 order, so the list shows the newest order first, and the detail
        // repeats the row's order id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        View container = view(root, "order_container");
        TestSupport.waitFor(() -> view(container, "order_detail_content") != null
                && ((ViewGroup) view(container, "order_detail_content")).getChildCount() == 1);
        assertEquals(text(list.getChildAt(0), "xt_tv_spend_order_id"), text(container, "xt_tv_spend_order_id"));
        assertEquals("购买游戏内gem12商品", text(container, "xt_tv_spend_order_comm_name"));
        assertEquals("待支付", text(container, "xt_tv_spend_order_status"));
        back(container);
        // The back control hides the detail container instead of leaving the page.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void mobileIsBoundAndChangedBehindTheSecurityPassword() throws Exception {
        register("id_card_status=0");
        loginAndChoose();
        View menuView = openMenu();
        View bind = page(menuView, "menu_bind_mobile").getView();
        type(bind, "xt_et_account", "13812345678");
        // A bare server on a free port answers every request with code 1 and a message. Pointing
        // the static manySendCode URL at it gives the failure toast. The URL is restored right
        // after because HostConstants is shared by the tests that follow.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            byte[] answer = "{\"code\":1,\"msg\":\"请稍后再试\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        bare.start();
        String sendCode = HostConstants.manySendCode;
        HostConstants.manySendCode = "http://127.0.0.1:" + bare.getAddress().getPort() + "/manySendCode";
        tap(view(bind, "xt_tv_send"));
        TestSupport.waitFor(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        bare.stop(0);
        HostConstants.manySendCode = sendCode;
        tap(view(bind, "xt_tv_send"));
        TestSupport.waitFor(() -> "发送验证成功".equals(ShadowToast.getTextOfLatestToast()));
        // Sending does not fill the code field in; the code is read from what the stub server
        // recorded for that number.
        assertEquals("", text(bind, "xt_et_code"));
        type(bind, "xt_et_code", server.sentCodes.get("13812345678"));
        tap(view(bind, "xt_tv_next"));
        // Binding replaces the page with one showing the masked number, which page(menuView, null)
        // fetches.
        TestSupport.waitFor(() -> view(menuView, "xt_tv_bind_mobile") != null);
        assertEquals("13812345678", server.users.get("player").mobile);
        View bound = page(menuView, null).getView();
        assertEquals("已绑定手机号:138****5678", text(bound, "xt_tv_bind_mobile"));
        tap(view(bound, "xt_tv_update_bind_phone"));
        // Changing the bound number is refused with a toast until a security password exists.
        assertEquals("请先设置安全密码", ShadowToast.getTextOfLatestToast());

        tap(view(menuView, "menu_security_password"));
        View password = dialog(menu.getChildFragmentManager(), "SettingPasswordDialog");
        tap(view(password, "xt_tv_submit"));
        assertEquals("请输入安全密码", ShadowToast.getTextOfLatestToast());
        // Filling only the confirmation field is enough for this dialog to submit. The store then
        // reports a security code.
        type(password, "xt_et_again_new_password", "246810");
        tap(view(password, "xt_tv_submit"));
        TestSupport.waitFor(AccountManager.with()::hasSecurityCode);
        tap(view(bound, "xt_tv_update_bind_phone"));
        // With a password set, the change opens a fresh bind page with an empty number field.
        View again = page(menuView, null).getView();
        assertEquals("", text(again, "xt_et_account"));

        // The server now rejects the stored token. The next authenticated request shows the token
        // alert on the activity and clears the local authentication.
        server.users.get("player").token = "expired";
        type(again, "xt_et_account", "13900000000");
        type(again, "xt_et_code", "123456");
        tap(view(again, "xt_tv_next"));
        dialog(activity.getFragmentManager(), "TokenExceedAlertDialog");
        assertFalse(AccountManager.with().isAuthToken());
    }

    @Test
    public void securityPasswordOnAnExpiredTokenClosesAndLogsOut() throws Exception {
        register("id_card_status=0");
        loginAndChoose();
        tap(view(openMenu(), "menu_security_password"));
        View password = dialog(menu.getChildFragmentManager(), "SettingPasswordDialog");
        Fragment passwordDialog = menu.getChildFragmentManager().findFragmentByTag("SettingPasswordDialog");
        server.users.get("player").token = "expired";
        type(password, "xt_et_again_new_password", "246810");
        tap(view(password, "xt_tv_submit"));
        dialog(activity.getFragmentManager(), "TokenExceedAlertDialog");
        assertFalse(AccountManager.with().isAuthToken());
        // On the same token failure, the password dialog is also removed from the menu.
        assertFalse(passwordDialog.isAdded());
    }

    @Test
    public void exitGameReachesTheGame() throws Exception {
        register("id_card_status=0");
        loginAndChoose();
        // Tapping the exit entry calls the game's exit callback.
        XTApiManager.with().setOnExitGameCallback(() -> events.add("exit"));
        tap(view(openMenu(), "menu_exit_game"));
        TestSupport.waitFor(() -> events.contains("exit"));
    }
}
