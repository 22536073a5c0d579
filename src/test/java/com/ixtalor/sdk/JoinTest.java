package com.ixtalor.sdk;

import static com.ixtalor.sdk.TestSupport.dialog;
import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.text;
import static com.ixtalor.sdk.TestSupport.type;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.sdk.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.api.OnAuthCallbacks;
import com.ixtalor.sdk.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.api.OnInitCallbacks;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.Option;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.db.OptionManager;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = game.get();
    private PlatformServer server;

    private final OnInitCallbacks init = new OnInitCallbacks() {
        @Override
        public void onInitSuccess() {
            events.add("init");
        }

        @Override
        public void onInitFailure(String msg) {
            events.add("init failed " + msg);
        }
    };

    private final OnAuthCallbacks auth = new OnAuthCallbacks() {
        @Override
        public void onAuthSuccess(AuthResult authResult) {
            events.add("auth " + authResult.getUid() + " " + authResult.getToken());
        }

        @Override
        public void onAuthFailure(String msg) {
            events.add("auth failed " + msg);
        }

        @Override
        public void onDeclinePrivacyAgreement() {
            events.add("declined");
        }
    };

    private final OnAuthorizeCallbacks authorize = new OnAuthorizeCallbacks() {
        @Override
        public void onGranted() {
            events.add("granted");
        }

        @Override
        public void onDenied() {
            events.add("denied");
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.resetManager();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
        if (server != null) server.stop();
    }

    private void register(String... settings) throws Exception {
        server = TestSupport.startServer(settings);
        XTApiManager.with().register(activity, TestSupport.option(server), init);
        TestSupport.waitFor(() -> events.contains("init"));
        events.clear();
    }

    private void logIn(String account, String password) throws InterruptedException {
        View login = dialog(activity, "LoginDialog");
        type(login, "login_account", account);
        type(login, "login_password", password);
        tap(view(login, "login_submit"));
    }

    /**
     * Accepts the agreement, logs in and chooses the first secondary account.
     */
    private void loginAndChoose() throws Exception {
        PreferencesHelper.getDefault().put("show_permissions_dialog", true);
        XTApiManager.with().login(auth);
        logIn("player", "secret");
        View list = dialog(activity, "SecondaryAccountListDialog");
        tap(((ListView) view(list, "xt_list_view")).getChildAt(0));
        tap(view(list, "xt_tv_submit"));
        TestSupport.waitFor(() -> !events.isEmpty());
    }

    @Test
    public void registerReportsInitSavesTheOptionAndChecksForUpdates() throws Exception {
        XTApiManager.with().register(null, TestSupport.option(TestSupport.startServer()), init);
        XTApiManager.with().register(activity, (Option) null, init);
        assertEquals(List.of("init failed 请检查SDK初始化参数activity == null", "init failed 请检查SDK初始化参数option == null"), events);

        register("update_version=9.0.0", "update_url=http://127.0.0.1/download");
        assertEquals("1001", OptionManager.with().getGameId());
        assertEquals("发现新版本9.0.0", text(dialog(activity, "MsgAlertDialog"), "msg_alert_title"));

        TestSupport.resetManager();
        XTApiManager.with().register(activity, "option.json", init);
        assertEquals(List.of("init"), events);
        assertEquals("key-1001", OptionManager.with().getAccessKey());
    }

    @Test
    public void privacyAgreementIsAskedUntilAcceptedForThisVersion() throws Exception {
        register();
        XTApiManager.with().showPrivacyAgreementDialog(activity, authorize);
        tap(view(dialog(activity, "PermissionsPromptDialog"), "permissions_prompt_confirm"));
        XTApiManager.with().showPrivacyAgreementDialog(activity, authorize);
        tap(view(dialog(activity, "PermissionsPromptDialog"), "permissions_prompt_cancel"));
        assertEquals(List.of("granted", "denied"), events);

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
        tap(view(dialog(activity, "PermissionsPromptDialog"), "permissions_prompt_cancel"));
        assertEquals(List.of("declined"), events);

        XTApiManager.with().login(auth);
        tap(view(dialog(activity, "PermissionsPromptDialog"), "permissions_prompt_confirm"));
        logIn("", "");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        logIn("player", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn("player", "secret");
        tap(view(dialog(activity, "SecondaryAccountListDialog"), "xt_tv_cancel"));
        assertFalse(AccountManager.with().isAuthToken());
        logIn("player", "wrong");
        TestSupport.waitFor(() -> events.size() == 2);
        assertEquals("auth failed 密码错误", events.get(1));

        shadowOf(app).clearNextStartedActivities();
        logIn("player", "secret");
        View list = dialog(activity, "SecondaryAccountListDialog");
        tap(((ListView) view(list, "xt_list_view")).getChildAt(0));
        tap(view(list, "xt_tv_submit"));
        TestSupport.waitFor(() -> events.size() == 3);
        PlatformServer.Sub sub = server.users.get("player").subs.get(0);
        assertEquals("auth " + sub.uid + " " + sub.token, events.get(2));

        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiAddictionAlertDialog.class.getName(), alert.getComponent().getClassName());
        assertEquals("实名认证", alert.getStringExtra("alert_title"));
        assertFalse(alert.getBooleanExtra("alert_cancel_enable", true));
        assertFalse(XTApiManager.with().isShowingFloatWindow());
    }

    @Test
    public void loginWithoutRequiredIdCardStartsTheSession() throws Exception {
        TestSupport.bindReportService();
        register("id_card_status=0", "notice_title=公告", "notice_content=今晚维护");
        XTApiManager.with().setOnRealNameAuthCallbacks(result -> events.add("real name " + result.getCode()));
        loginAndChoose();
        TestSupport.waitFor(() -> events.contains("real name 0"));
        assertTrue(XTApiManager.with().isShowingFloatWindow());
        assertEquals("今晚维护", text(dialog(activity, "MsgAlertDialog"), "msg_alert_message"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestSupport.waitFor(() -> !server.users.get("player").reports.isEmpty());
        assertEquals("1", server.users.get("player").reports.get(0).get("bt"));
    }

    @Test
    public void logoutClearsTheAccountAndTellsTheGame() throws Exception {
        register("id_card_status=0");
        loginAndChoose();
        XTApiManager.with().setOnLogoutCallback(code -> events.add("logout " + code));
        XTApiManager.with().logout();
        TestSupport.waitFor(() -> events.contains("logout 1"));
        assertFalse(AccountManager.with().isAuthToken());
        assertNull(AccountManager.with().getSecondaryAccount());
        TestSupport.waitFor(() -> server.users.get("player").token.isEmpty());
    }
}
