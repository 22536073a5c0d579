/*
 * Drives the secondary-account list dialog under Robolectric against an in-process platform
 * server. setUp signs a player in and posts userPlayAdd so the player has one more sub-account;
 * showList then builds the dialog from the server's current getSubList answer. Each tap is checked
 * through one of three outputs: the callback names collected in events, the server's per-user
 * state in user.subs, or Robolectric's records of the latest toast and popup. After the dialog is
 * shown, idle() runs the main-thread work posted while showing it, before the test reads its
 * views.
 */
package com.ixtalor.sdk.ui;

import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixtalor.sdk.TestSupport;
import com.ixtalor.sdk.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.auth.SecondaryAccountListDialog;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;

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
public class SecondaryAccountListTest {
    /**
     * Holds callback names in call order. The single test reads them by index, so the order of its
     * taps fixes what each index holds.
     */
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
        // Gives the player a sub-account named second. The stub server's addSub appends it to
        // user.subs, so it becomes the last sub and appears after the existing one.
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
        // Fetches the list from the server on each call, so a later showList reflects what earlier
        // taps changed, such as which sub is default.
        return SecondaryAccount.format(TestSupport.post(server, "getSubList", "token", user.token).toString()).getData().first;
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
        // Advances the looper clock by 300 ms so delayed main-thread work runs; the tips popup is
        // expected to be showing only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(tips);
        assertTrue(tips.isShowing());
        // Tapping the tips text opens another popup. Closing that one is expected to dismiss the
        // first tips popup as well, as the two assertFalse checks require.
        tap(view(root, "xt_tv_tips"));
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(view(again.getContentView(), "xt_iv_close"));
        assertFalse(tips.isShowing());
        assertFalse(again.isShowing());

        ListView list = (ListView) view(root, "xt_list_view");
        // Row 1 is the sub added in setUp. In the stub server, userPlayTransfer sets isDefault to
        // 1 on the chosen sub and to 0 on every other sub, so sub 0 drops to 0. The server state
        // is polled with waitFor rather than read once.
        tap(view(list.getChildAt(1), "xt_item_account_default"));
        TestSupport.waitFor(() -> user.subs.get(1).isDefault == 1);
        assertEquals(0, user.subs.get(0).isDefault);

        // Submitting with no row chosen only raises a toast and fires no callback, which the exact
        // events check below depends on.
        tap(view(root, "xt_tv_submit"));
        assertEquals("请选择要登录的小号", ShadowToast.getTextOfLatestToast());
        // Choosing row 0 and then submitting yields exactly one event, the login with that sub's
        // uid; the tips tap in between adds nothing.
        tap(list.getChildAt(0));
        tap(view(root, "xt_tv_tips"));
        tap(view(root, "xt_tv_submit"));
        assertEquals(List.of("login " + user.subs.get(0).uid), events);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Each showList builds a new dialog from a fresh list. The add tap and then the cancel tap
        // are expected to append add and switch after the login at index 0.
        tap(view(showList().getView(), "xt_tv_add_account"));
        tap(view(showList().getView(), "xt_tv_cancel"));
        assertEquals("add", events.get(1));
        assertEquals("switch", events.get(2));
    }

}
