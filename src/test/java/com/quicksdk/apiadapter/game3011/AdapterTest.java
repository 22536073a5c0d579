/*
 * Tests the game3011 channel adapters the way the QuickSDK host drives them, under Robolectric
 * against the in-process platform server. init writes the channel settings into AppConfig,
 * registers notifiers that record every result as a string in the inherited events list, then
 * calls onApplicationInit and SdkAdapter.init and waits for the first event. login builds on init
 * and walks the UI: the login request, the credentials, then the secondary-account list, so every
 * signed-in test starts from the same state. events is cleared before each step whose events alone
 * are asserted.
 */
package com.quicksdk.apiadapter.game3011;

import static com.ixtalor.sdk.TestSupport.dialog;
import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ixtalor.core.util.ActivityOrientation;
import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.sdk.GameTestCase;
import com.ixtalor.sdk.TestSupport;
import com.ixtalor.sdk.XTApiManager;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.ui.auth.UserApiDispatcher;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest extends GameTestCase {

    /**
     * Plays the host: the channel settings, the game's notifiers, then the channel's init.
     */
    private void init(String missingSetting) throws Exception {
        // The stub server passes id_card_status=0 to the SDK through its getSdkConfig answer.
        server = TestSupport.startServer("id_card_status=0");
        AppConfig config = AppConfig.getInstance();
        config.setConfigValue("game_id", "1001");
        config.setConfigValue("game_name", "Demo");
        config.setConfigValue("visit_keystore", "key-1001");
        config.setConfigValue("visit_sdk_server_address", server.address());
        config.setConfigValue("Switch_Account_Auto_Login", "true");
        config.setConfigValue("screenOrientation", "portrait");
        // Removes one setting to test its absence. The string none names no setting, so passing it
        // leaves the configuration whole, while passing game_id makes init fail.
        config.setConfigValue(missingSetting, null);
        QuickSDK.getInstance()
                .setInitNotifier(new QuickSDK.InitNotifier() {
                    public void onSuccess() {
                        events.add("init");
                    }

                    public void onFailed(String message, String trace) {
                        events.add("init failed " + message);
                    }
                })
                .setLoginNotifier(new QuickSDK.LoginNotifier() {
                    public void onSuccess(UserInfo userInfo) {
                        events.add("login " + userInfo.getUID() + " " + userInfo.getUserName());
                    }

                    public void onFailed(String message, String trace) {
                        events.add("login failed " + message);
                    }
                })
                .setLogoutNotifier(new QuickSDK.LogoutNotifier() {
                    public void onSuccess() {
                        events.add("logout");
                    }

                    public void onFailed(String message, String trace) {
                        events.add("logout failed " + message);
                    }
                })
                .setPayNotifier(new QuickSDK.PayNotifier() {
                    public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                        events.add("paid " + cpOrderID);
                    }

                    public void onCancel(String cpOrderID) {
                        events.add("pay cancelled " + cpOrderID);
                    }

                    public void onFailed(String cpOrderID, String message, String trace) {
                        events.add("pay failed " + message);
                    }
                })
                .setExitNotifier(new QuickSDK.ExitNotifier() {
                    public void onSuccess() {
                        events.add("exit");
                    }

                    public void onFailed(String message, String trace) {
                        events.add("exit failed " + message);
                    }
                });
        ActivityAdapter.getInstance().onApplicationInit(app);
        SdkAdapter.getInstance().init(activity);
        // Init answers through a notifier, possibly later; waiting for any event covers both
        // onSuccess and onFailed.
        TestSupport.waitFor(() -> !events.isEmpty());
    }

    private void login() throws Exception {
        init("none");
        // Drops the init event so that the wait at the end ends only on a login result.
        events.clear();
        PreferencesHelper.getDefault().put("show_permissions_dialog", true);
        UserAdapter.getInstance().login(activity);
        logIn("player", "secret");
        // After the credentials, the SecondaryAccountListDialog fragment is expected. Choosing row
        // 0 and submitting logs in as the account's first sub.
        View list = dialog(activity.getFragmentManager(), "SecondaryAccountListDialog");
        tap(((ListView) view(list, "xt_list_view")).getChildAt(0));
        tap(view(list, "xt_tv_submit"));
        TestSupport.waitFor(() -> !events.isEmpty());
    }

    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setServerName("one");
        role.setGameRoleID("r1");
        role.setGameRoleName("hero");
        role.setGameUserLevel("9");
        return role;
    }

    @Test
    public void initRegistersWithTheSettingsOrFails() throws Exception {
        init("none");
        assertEquals(List.of("init"), events);
        assertEquals(ActivityOrientation.SCREEN_ORIENTATION_PORTRAIT, XTApiManager.with().getScreenOrientation());
        // Resets the XTApiManager state so the second init runs as a fresh one. With game_id
        // removed, that init fails with a message naming gameId.
        TestSupport.resetManager();
        events.clear();
        init("game_id");
        assertEquals(List.of("init failed 初始化SDK时缺少gameId值!"), events);
    }

    @Test
    public void loginReachesTheLoginNotifier() throws Exception {
        login();
        String uid = server.users.get("player").subs.get(0).uid;
        // 小号1 is the nickname the stub server gives the first sub of a new account. addSub
        // receives an empty nickname and numbers the name from the list size, 0 + 1.
        assertEquals(List.of("login " + uid + " 小号1"), events);
        assertEquals(uid, UserAdapter.getInstance().getUserInfo(activity).getUID());
    }

    @Test
    public void lifecycleShowsTheFloatWindowOnlyWhileLoggedIn() throws Exception {
        init("none");
        // Resuming before login must not show the float window. After login, pause leaves it
        // hidden and resume shows it.
        ActivityAdapter.getInstance().onResume(activity);
        assertFalse(XTApiManager.with().isShowingFloatWindow());
        login();
        ActivityAdapter.getInstance().onPause(activity);
        assertFalse(XTApiManager.with().isShowingFloatWindow());
        ActivityAdapter.getInstance().onResume(activity);
        assertTrue(XTApiManager.with().isShowingFloatWindow());
    }

    @Test
    public void payFailsWithoutAnOrderAndWhenUnpaid() throws Exception {
        login();
        events.clear();
        // A null OrderInfo fails at once; the assertion right after the call requires the failure
        // to be recorded synchronously.
        PayAdapter.getInstance().pay(activity, "qk-1", "", null, role());
        assertEquals(List.of("pay failed 没有订单信息"), events);
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-1");
        order.setGoodsName("60 gems");
        order.setAmount(6);
        PayAdapter.getInstance().pay(activity, "qk-1", "", order, role());
        // The paid result comes back asynchronously, so the failure, reported with the message -1,
        // is polled for rather than asserted directly.
        pay("支付失败");
        TestSupport.waitFor(() -> events.contains("pay failed -1"));
    }

    @Test
    public void roleReachesTheServer() throws Exception {
        login();
        UserAdapter.getInstance().setGameRoleInfo(activity, role(), true);
        // The stub server stores a role report's whole form in user.role, so polling role_name
        // shows the report arrived.
        TestSupport.waitFor(() -> "hero".equals(server.users.get("player").role.get("role_name")));
        assertEquals("one", CheckGameRoleInfo.getServerName());
    }

    @Test
    public void adultRealNameSetsAgeAndAdultFlag() throws Exception {
        login();
        ((XTApiManager) XTApiManager.with()).onRealNameAuthCompleted(1, "pi", "张三", "110101199003074514");
        assertTrue(ExtendAdapter.getInstance().isAdultChannel());
        // The channel age must equal the age the adapter computes itself from the same id card,
        // and the adult flag must be set after onRealNameAuthCompleted.
        assertEquals(ExtendAdapter.getInstance().getAgeFromIdCard("110101199003074514"), ExtendAdapter.getInstance().getAgeChannel());
        assertTrue(ExtendAdapter.getInstance().getAgeChannel() >= 36);
    }

    @Test
    public void antiAddictionLimitsAndSwitchesLogOut() throws Exception {
        login();
        events.clear();
        XTApiManager manager = (XTApiManager) XTApiManager.with();
        // The three online-time states and the sub-account switch together yield exactly three
        // logout events, and getUserInfo returns null afterwards.
        manager.onlineTimeState(1);
        manager.onlineTimeState(2);
        manager.onlineTimeState(3);
        AuthResult switched = new AuthResult(2);
        UserApiDispatcher.with().notifyOnSecondAccountSwitchCallback(switched);
        assertEquals(List.of("logout", "logout", "logout"), events);
        assertEquals(null, UserAdapter.getInstance().getUserInfo(activity));
    }

    @Test
    public void exitNotifiesAfterTheConfirm() throws Exception {
        init("none");
        events.clear();
        SdkAdapter.getInstance().exit(activity);
        // The exit event is checked right after tapping the confirm button of the MsgAlertDialog
        // fragment.
        tap(view(dialog(activity.getFragmentManager(), "MsgAlertDialog"), "msg_alert_confirm"));
        assertEquals(List.of("exit"), events);
    }
}
