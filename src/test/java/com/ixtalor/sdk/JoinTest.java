/*
 * Tests how a game joins the SDK. It covers registration with bad and good arguments, the privacy
 * agreement prompt, and the login chain of privacy, account, secondary account and real-name
 * dialogs. It also covers a session that starts when no ID card is required, and logout. Server
 * settings passed as key=value strings, such as id_card_status=0, steer which dialogs the SDK
 * opens. Assertions read the recorded events, dialogs found by tag, and what the server received.
 */
package com.ixtalor.sdk;

import static com.ixtalor.sdk.TestSupport.dialog;
import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.text;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.sdk.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.api.OnInitCallbacks;
import com.ixtalor.sdk.data.Option;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.db.OptionManager;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoinTest extends GameTestCase {

    @Test
    public void registerReportsInitSavesTheOptionAndChecksForUpdates() throws Exception {
        // A null activity and a null option each fail through onInitFailure, with a message naming
        // the null parameter, and no init success is recorded.
        XTApiManager.with().register(null, TestSupport.option(TestSupport.startServer()), init);
        XTApiManager.with().register(activity, (Option) null, init);
        assertEquals(List.of("init failed 请检查SDK初始化参数activity == null", "init failed 请检查SDK初始化参数option == null"), events);

        // The settings announce version 9.0.0, so registration saves the option in OptionManager
        // and opens an update dialog whose title carries that version.
        register("update_version=9.0.0", "update_url=http://127.0.0.1/download");
        assertEquals("1001", OptionManager.with().getGameId());
        assertEquals("发现新版本9.0.0", text(dialog(activity.getFragmentManager(), "MsgAlertDialog"), "msg_alert_title"));

        // After a reset, registering from an asset name needs no waitFor. Init must therefore
        // already be reported by the time register returns, with the access key read from the
        // asset.
        TestSupport.resetManager();
        XTApiManager.with().register(activity, "option.json", init);
        assertEquals(List.of("init"), events);
        assertEquals("key-1001", OptionManager.with().getAccessKey());
    }

    @Test
    public void loginFromInitSuccessReachesTheServer() throws Exception {
        server = TestSupport.startServer();
        // player is known to the server before registration. Together with the preference, calling
        // login from inside onInitSuccess reaches the secondary account list with no LoginDialog.
        TestSupport.login(server, "player");
        PreferencesHelper.getDefault().put("show_permissions_dialog", true);
        XTApiManager.with().register(activity, TestSupport.option(server), new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                XTApiManager.with().login(auth);
            }

            @Override
            public void onInitFailure(String msg) {
            }
        });
        dialog(activity.getFragmentManager(), "SecondaryAccountListDialog");
        // No auth callback has fired, because the flow stops at the account choice.
        assertEquals(List.of(), events);
    }

    @Test
    public void privacyAgreementIsAskedUntilAcceptedForThisVersion() throws Exception {
        register();
        XTApiManager.with().showPrivacyAgreementDialog(activity, authorize);
        // Confirm reports granted and cancel reports denied. Without the permission, the prompt
        // opens again on each call.
        tap(view(dialog(activity.getFragmentManager(), "PermissionsPromptDialog"), "permissions_prompt_confirm"));
        XTApiManager.with().showPrivacyAgreementDialog(activity, authorize);
        tap(view(dialog(activity.getFragmentManager(), "PermissionsPromptDialog"), "permissions_prompt_cancel"));
        assertEquals(List.of("granted", "denied"), events);

        // Once the permission is granted, the call reports granted after the main looper runs and
        // adds no prompt fragment.
        shadowOf(app).grantPermissions(PermissionsPromptDialog.PERMISSION);
        XTApiManager.with().showPrivacyAgreementDialog(activity, authorize);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("granted", "denied", "granted"), events);
        assertNull(activity.getFragmentManager().findFragmentByTag("PermissionsPromptDialog"));
    }

    @Test
    public void loginAsksPrivacyThenAccountThenSecondaryAccountThenRealName() throws Exception {
        register("visitors=0");
        XTApiManager.with().login(auth);
        // Cancelling the privacy prompt during login reports a decline through
        // onDeclinePrivacyAgreement, not an auth failure.
        tap(view(dialog(activity.getFragmentManager(), "PermissionsPromptDialog"), "permissions_prompt_cancel"));
        assertEquals(List.of("declined"), events);

        XTApiManager.with().login(auth);
        tap(view(dialog(activity.getFragmentManager(), "PermissionsPromptDialog"), "permissions_prompt_confirm"));
        // An empty account and then an empty password are each refused with the asserted toast,
        // and no event is added.
        logIn("", "");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        logIn("player", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Cancelling the account list after a valid login stores no token, so the next logIn again
        // goes through LoginDialog.
        logIn("player", "secret");
        tap(view(dialog(activity.getFragmentManager(), "SecondaryAccountListDialog"), "xt_tv_cancel"));
        assertFalse(AccountManager.with().isAuthToken());
        // A wrong password reaches onAuthFailure with the server's message as the second recorded
        // event.
        logIn("player", "wrong");
        TestSupport.waitFor(() -> events.size() == 2);
        assertEquals("auth failed 密码错误", events.get(1));

        // Earlier started activities are cleared so the next one read below is the real-name
        // alert.
        shadowOf(app).clearNextStartedActivities();
        logIn("player", "secret");
        View list = dialog(activity.getFragmentManager(), "SecondaryAccountListDialog");
        tap(((ListView) view(list, "xt_list_view")).getChildAt(0));
        tap(view(list, "xt_tv_submit"));
        TestSupport.waitFor(() -> events.size() == 3);
        // The auth event carries the uid and token of player's first secondary account on the
        // server, the one tapped at index 0.
        PlatformServer.Sub sub = server.users.get("player").subs.get(0);
        assertEquals("auth " + sub.uid + " " + sub.token, events.get(2));

        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiAddictionAlertDialog.class.getName(), alert.getComponent().getClassName());
        // Without id_card_status=0, login ends in a real-name alert with the asserted title and
        // cancelling disabled. The float window stays hidden.
        assertEquals("实名认证", alert.getStringExtra("alert_title"));
        assertFalse(alert.getBooleanExtra("alert_cancel_enable", true));
        assertFalse(XTApiManager.with().isShowingFloatWindow());
    }

    @Test
    public void loginWithoutRequiredIdCardStartsTheSession() throws Exception {
        // The report service is bound before login so the session start can reach the server.
        TestSupport.bindReportService();
        // id_card_status=0 lets login finish without the real-name dialog. The notice settings
        // produce a message dialog with that content after login.
        register("id_card_status=0", "notice_title=公告", "notice_content=今晚维护");
        XTApiManager.with().setOnRealNameAuthCallbacks(result -> events.add("real name " + result.getCode()));
        loginAndChoose();
        TestSupport.waitFor(() -> events.contains("real name 0"));
        assertTrue(XTApiManager.with().isShowingFloatWindow());
        assertEquals("今晚维护", text(dialog(activity.getFragmentManager(), "MsgAlertDialog"), "msg_alert_message"));
        // One second of main-looper time lets the first session report go out; its bt is 1,
        // against 0 in the logout report.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestSupport.waitFor(() -> !server.users.get("player").reports.isEmpty());
        assertEquals("1", server.users.get("player").reports.get(0).get("bt"));
    }

    @Test
    public void logoutReportsTheSessionOfflineClearsTheAccountAndTellsTheGame() throws Exception {
        TestSupport.bindReportService();
        register("id_card_status=0");
        loginAndChoose();
        // The token is saved before logout because logout clears it, while the logout report must
        // still carry it.
        String token = AccountManager.with().getToken();
        TestSupport.waitFor(XTApiManager.with()::isShowingFloatWindow);
        // Waiting for the first report here lets the logout report be checked as the second entry.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        List<Map<String, String>> reports = server.users.get("player").reports;
        TestSupport.waitFor(() -> reports.size() == 1);
        XTApiManager.with().setOnLogoutCallback(code -> events.add("logout " + code));
        XTApiManager.with().logout();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Logout reports code 1 to the game and clears both the token and the secondary account.
        // It also empties player's token on the server and sends a report with bt 0 and the old
        // token.
        TestSupport.waitFor(() -> events.contains("logout 1"));
        assertFalse(AccountManager.with().isAuthToken());
        assertNull(AccountManager.with().getSecondaryAccount());
        TestSupport.waitFor(() -> server.users.get("player").token.isEmpty());
        assertEquals(2, reports.size());
        assertEquals("0", reports.get(1).get("bt"));
        assertEquals(token, reports.get(1).get("token"));
    }
}
