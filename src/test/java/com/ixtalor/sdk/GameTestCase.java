/*
 * Base for the SDK integration tests. Each test gets a set-up Robolectric activity as the game,
 * and every SDK callback is recorded into events as a short string. register starts the platform
 * server once per test and waits for the init callback before clearing events, so assertions see
 * only what followed initialisation. The helpers logIn, loginAndChoose, alert and pay each
 * reproduce the user taps of one flow through TestSupport, and they expect register to have run
 * first. setUp resets the manager, and tearDown settles requests, destroys the game and stops the
 * server.
 */
package com.ixtalor.sdk;

import static com.ixtalor.sdk.TestSupport.dialog;
import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.text;
import static com.ixtalor.sdk.TestSupport.type;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.sdk.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.api.OnAuthCallbacks;
import com.ixtalor.sdk.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.api.OnInitCallbacks;
import com.ixtalor.sdk.data.AuthResult;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.ui.goods.GamePropsBuyActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.PlatformServer;

/**
 * A game that registers the SDK against the server stand-in, as the tests of XTApiManager's jobs
 * need it; events records what the game's callbacks receive.
 */
public abstract class GameTestCase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<String> events = new ArrayList<>();
    /**
     * Built and set up when the test instance is created, so every test starts with a resumed
     * activity. register hands this activity to the SDK, and tearDown destroys it.
     */
    protected final ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
    protected final Activity activity = game.get();
    /**
     * Null until register or the test itself starts a server. tearDown stops it only when set, and
     * register reuses one already started, so a test can seed users or settings first.
     */
    protected PlatformServer server;

    protected final OnInitCallbacks init = new OnInitCallbacks() {
        @Override
        public void onInitSuccess() {
            events.add("init");
        }

        @Override
        public void onInitFailure(String msg) {
            events.add("init failed " + msg);
        }
    };

    /**
     * Each callback becomes one comparable string carrying its arguments; for example, a success
     * for uid 7 with token t is recorded as "auth 7 t".
     */
    protected final OnAuthCallbacks auth = new OnAuthCallbacks() {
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

    protected final OnAuthorizeCallbacks authorize = new OnAuthorizeCallbacks() {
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
        // The manager is reached through the static XTApiManager.with(), so it is reset before
        // each test to keep one test's registration from carrying into the next.
        TestSupport.resetManager();
    }

    @After
    public void tearDown() throws Exception {
        // Requests are settled both before and after the activity and server are shut down, so
        // late responses from this test do not run against a destroyed game.
        TestSupport.settleRequests();
        game.pause().stop().destroy();
        if (server != null) server.stop();
        TestSupport.settleRequests();
    }

    protected void register(String... settings) throws Exception {
        // The server is started only if none exists yet. Settings passed to a later register are
        // ignored, so a test needing settings must pass them on its first call.
        if (server == null) server = TestSupport.startServer(settings);
        XTApiManager.with().register(activity, TestSupport.option(server), init);
        // events is cleared only after init arrives, so the init string and anything recorded
        // before it are dropped.
        TestSupport.waitFor(() -> events.contains("init"));
        events.clear();
    }

    /**
     * The anti-addiction or real-name dialog the SDK started last, opened as the system would.
     */
    protected AntiAddictionAlertDialog alert() throws InterruptedException {
        // The dialog is looked for in the application's queue of started activities, not the game
        // activity's. getNextStartedActivity consumes the intent, so a second call waits for the
        // next one.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiAddictionAlertDialog.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the intent is built into the dialog
        // activity by hand.
        return Robolectric.buildActivity(AntiAddictionAlertDialog.class, intent).setup().get();
    }

    protected void logIn(String account, String password) throws InterruptedException {
        View login = dialog(activity.getFragmentManager(), "LoginDialog");
        type(login, "login_account", account);
        type(login, "login_password", password);
        tap(view(login, "login_submit"));
    }

    /**
     * Accepts the agreement, logs in unless signed in already and chooses the first secondary
     * account.
     */
    protected void loginAndChoose() throws Exception {
        // With this preference set, login goes straight to the login or account dialogs; this
        // helper never taps a privacy prompt.
        PreferencesHelper.getDefault().put("show_permissions_dialog", true);
        // Read before login because with a stored token the SDK skips LoginDialog and opens the
        // secondary account list directly.
        boolean signedIn = AccountManager.with().isAuthToken();
        XTApiManager.with().login(auth);
        if (!signedIn) logIn("player", "secret");
        View list = dialog(activity.getFragmentManager(), "SecondaryAccountListDialog");
        tap(((ListView) view(list, "xt_list_view")).getChildAt(0));
        tap(view(list, "xt_tv_submit"));
        // Returns once any callback is recorded, normally the auth result that callers then clear
        // or check.
        TestSupport.waitFor(() -> !events.isEmpty());
    }


    /**
     * Opens the buy screen the SDK started, pays with the checked method, checks the result shown
     * and closes it.
     */
    protected void pay(String result) throws Exception {
        // Unlike alert, this reads the intent started from the game activity itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        GamePropsBuyActivity buy = Robolectric.buildActivity(GamePropsBuyActivity.class, started).setup().get();
        // The expected name and price match the order built in the recharge test (product "60
        // gems", price 6 shown as ¥6.00), so this helper fits only that order.
        assertEquals("60 gems", text(buy.getWindow().getDecorView(), "props_buy_name"));
        assertEquals("¥6.00", text(buy.getWindow().getDecorView(), "props_buy_price"));
        tap(buy.findViewById("props_buy_pay"));
        View selector = dialog(buy.getFragmentManager(), "PayMethodSelectorDialog");
        ListView methods = (ListView) view(selector, "pay_method_list");
        // The method list first fills with one entry after loading. pay_method_more then reveals a
        // second one, giving the count of 2 asserted next.
        TestSupport.waitFor(() -> methods.getCount() == 1);
        tap(view(selector, "pay_method_more"));
        assertEquals(2, methods.getCount());
        // The test pins down that one click on item 0 followed by confirm is refused with the
        // asserted toast, while a second click on the same item lets confirm through.
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        tap(view(selector, "pay_method_confirm"));
        assertEquals("请选择一种支付方式!", ShadowToast.getTextOfLatestToast());
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        tap(view(selector, "pay_method_confirm"));
        View completed = dialog(buy.getFragmentManager(), "PayCompletedAlertDialog");
        // result is the title the completed dialog must show, which follows from the paid or
        // unpaid answer set on PaymentProvider.
        assertEquals(result, text(completed, "pay_completed_title"));
        tap(view(completed, "pay_completed_button"));
        assertTrue(buy.isFinishing());
    }
}
