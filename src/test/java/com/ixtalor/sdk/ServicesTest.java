/*
 * Drives the SDK's real-name, anti-addiction and report services under Robolectric against a local
 * PlatformServer that is started fresh for each test. setUp starts the server, points the SDK's
 * option and URLs at it and signs "player" in, so every test begins with a stored account;
 * tearDown stops the server. Each test triggers a request through a dialog or a bound service.
 * TestSupport.waitFor then pumps the main looper until the answer, delivered from another thread,
 * has arrived. The test then checks the strings recorded in events, the server's user record and
 * AccountManager.
 */
package com.ixtalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.core.util.KeyValue;
import com.ixtalor.core.util.ResHelper;
import com.ixtalor.core.util.ServiceHelper;
import com.ixtalor.sdk.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.addiction.AntiAddictionTaskConnection;
import com.ixtalor.sdk.addiction.AntiAddictionTaskService;
import com.ixtalor.sdk.addiction.OnAntiAddictionWorkerCallback;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.realname.RealNameAddictionEditorDialog;
import com.ixtalor.sdk.realname.RealNameAuthProvider;
import com.ixtalor.sdk.report.ReportTaskProvider;
import com.ixtalor.sdk.report.ReportTaskService;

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
import java.util.Map;

import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * The three card numbers decide the outcomes asserted below. ADULT completes authentication
     * with state 1, MINOR makes the callback ask for the anti-addiction alert, and BAD_DATE ends
     * in the failure alert.
     */
    static final String ADULT = "110101199003074514";
    static final String MINOR = "110101201503074510";
    static final String BAD_DATE = "110101199013324513";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks append here in the order they fire, and the tests compare by index or as a whole
     * list, so one extra callback shifts every later index.
     */
    private final List<String> events = new ArrayList<>();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useServer(server);
        TestSupport.login(server, "player");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * activity. The activity is built from that same intent so its extras reach the dialog, and
     * setup takes it through create, start and resume so its views exist.
     */
    private AntiAddictionAlertDialog startedAlert() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiAddictionAlertDialog.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AntiAddictionAlertDialog.class, intent).setup().get();
    }

    /**
     * The id is a resource name resolved by ResHelper from the decor view; the cast fails if that
     * view is not a TextView.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) ResHelper.findViewById(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    /**
     * Fills both fields and clicks submit; the outcome shows up either as a toast or as a callback
     * added to events.
     */
    private void submit(RealNameAddictionEditorDialog editor, String name, String card) {
        View view = editor.getView();
        ((TextView) ResHelper.findViewById(view, "xt_tv_name")).setText(name);
        ((TextView) ResHelper.findViewById(view, "xt_tv_card")).setText(card);
        ResHelper.findViewById(view, "xt_tv_confirm_submit").performClick();
    }

    private RealNameAddictionEditorDialog editorOn(Activity activity) {
        // Idling first lets the pending fragment transaction commit; without it findFragmentByTag
        // would still return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (RealNameAddictionEditorDialog) activity.getFragmentManager().findFragmentByTag("RealNameAddictionEditorDialog");
    }

    @Test
    public void realNameIsCheckedPostedAndItsOutcomesReported() throws Exception {
        RealNameAuthProvider provider = new RealNameAuthProvider();
        provider.setOnRealNameAuthResultCallback(new OnRealNameAuthResultCallback() {
            @Override
            public void onRealNameAuthCompleted(int state, String pi, String realName, String idCard) {
                events.add("completed " + state + " " + realName + " " + idCard);
            }

            @Override
            public void showAntiAddictionAlertDialog() {
                events.add("anti-addiction");
            }

            @Override
            public void onRealNameAuthCancel(boolean isAlertDialog, boolean isVisitors, boolean isOnlineTimeOut) {
                events.add("cancel");
            }
        });
        // setVisitors returns the provider, so the choice of visitor mode is chained into showing
        // the prompt alert, which starts as a separate activity.
        provider.setVisitors(false).showRealNameAuthAlertDialog(app);
        AntiAddictionAlertDialog alert = startedAlert();
        assertEquals("实名认证", text(alert, "anti_addiction_alert_confirm"));
        // Confirming on the prompt adds the editor fragment to the alert activity itself, which is
        // why editorOn looks inside alert.
        ResHelper.findViewById(alert.getWindow().getDecorView(), "anti_addiction_alert_confirm").performClick();
        RealNameAddictionEditorDialog editor = editorOn(alert);

        // Each of the three bad inputs is answered with a toast and no callback. The waitFor below
        // can only pass on the completion event, so it proves that events was still empty up to
        // then. The third card differs from ADULT only in its last character.
        submit(editor, " ", ADULT);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        submit(editor, "张三", "");
        assertEquals("身份证号不能为空！", ShadowToast.getTextOfLatestToast());
        submit(editor, "张三", "110101199003074515");
        assertEquals("请输入正确的证件号码", ShadowToast.getTextOfLatestToast());
        submit(editor, "张三", ADULT);
        // The request answers on another thread, so the looper is pumped until the callback lands.
        TestSupport.waitFor(() -> !events.isEmpty());
        assertEquals("completed 1 张三 " + ADULT, events.get(0));
        // Success also stores the card, the name and the pi the server assigned to "player" in the
        // local account.
        assertEquals(ADULT, AccountManager.with().getIdCard());
        assertEquals("张三", AccountManager.with().getRealName());
        assertEquals(server.users.get("player").pi, AccountManager.with().getAccount().getPi());
        // The prompt that hosted the editor is closed once authentication succeeds.
        assertTrue(alert.isFinishing());

        Activity host = Robolectric.setupActivity(Activity.class);
        // On a plain activity the editor is shown directly, without the prompt alert, and still
        // reports through the same callback.
        provider.showRealNameAuthDialog(host, false);
        submit(editorOn(host), "李四", MINOR);
        TestSupport.waitFor(() -> events.size() == 2);
        // MINOR gives the anti-addiction request in place of a completion, as the second event.
        assertEquals("anti-addiction", events.get(1));

        // With visitors enabled, the failure alert offers visitor mode. With them disabled, it
        // offers real-name auth again, as the next block shows.
        provider.setVisitors(true).showRealNameAuthDialog(host, false);
        submit(editorOn(host), "李四", BAD_DATE);
        // peekNextStartedActivity leaves the intent in place, so startedAlert can still consume it
        // afterwards.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        AntiAddictionAlertDialog failure = startedAlert();
        assertEquals("认证失败,未实名玩家可选择游客模式进行试玩", text(failure, "anti_addiction_alert_title"));
        assertEquals("进入游客模式", text(failure, "anti_addiction_alert_confirm"));

        provider.setVisitors(false).showRealNameAuthDialog(host, false);
        submit(editorOn(host), "李四", BAD_DATE);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        failure = startedAlert();
        assertEquals("认证失败", text(failure, "anti_addiction_alert_title"));
        assertEquals("实名认证", text(failure, "anti_addiction_alert_confirm"));
        // Neither failure reached the callback; the count is still the two events from ADULT and
        // MINOR.
        assertEquals(2, events.size());
    }

    @Test
    public void refusedRealNameClosesThePromptUnderTheFailureDialog() throws Exception {
        RealNameAuthProvider provider = new RealNameAuthProvider();
        // No callback is registered here; the test checks only the dialogs.
        provider.setVisitors(true).showRealNameAuthAlertDialog(app);
        AntiAddictionAlertDialog prompt = startedAlert();
        ResHelper.findViewById(prompt.getWindow().getDecorView(), "anti_addiction_alert_confirm").performClick();
        submit(editorOn(prompt), "李四", BAD_DATE);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("进入游客模式", text(startedAlert(), "anti_addiction_alert_confirm"));
        // The failure alert is started while the prompt that hosted the editor is finished, so the
        // prompt does not stay beneath it.
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void antiAddictionServicePollsUntilTheServerLimitsThePlayer() throws Exception {
        // The server answers the service's polls from this record, so changing idCard later
        // changes what the next poll reports.
        server.users.get("player").idCard = ADULT;
        AntiAddictionTaskService service = Robolectric.buildService(AntiAddictionTaskService.class).create().get();
        // The service is built by hand and its binder registered with the shadow, so
        // ServiceHelper.bindService is handed this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AntiAddictionTaskService.class),
                service.onBind(new Intent()));
        AntiAddictionTaskConnection connection = new AntiAddictionTaskConnection();
        connection.setTaskServiceCallback(new OnAntiAddictionWorkerCallback() {
            @Override
            public void onlineTimeState(int state) {
                events.add("state " + state);
            }

            @Override
            public void onAntiAddiction(boolean identity) {
                events.add("limited " + identity);
            }
        });
        ServiceHelper.bindService(AntiAddictionTaskService.class, connection, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected, which has to happen before startTask can reach the
        // service.
        shadowOf(Looper.getMainLooper()).idle();

        connection.startTask(true, false);
        TestSupport.waitFor(() -> events.size() == 1);
        // The first poll for the ADULT card reports state 0 and no limit.
        assertEquals("state 0", events.get(0));

        server.users.get("player").idCard = MINOR;
        // Advancing six minutes of looper time lets the next scheduled poll run. The poll now sees
        // the MINOR card, so state 2 arrives and then onAntiAddiction(true).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        TestSupport.waitFor(() -> events.size() == 3);
        assertEquals(List.of("state 0", "state 2", "limited true"), events);

        // With no account stored, starting the task again makes the service stop itself instead of
        // polling.
        AccountManager.with().clearAccount();
        connection.startTask(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void reportCarriesThePlayerAndRepeats() throws Exception {
        // The pi is set both on the server and in the local account, and ANDROID_ID is fixed, so
        // each field of the report can be compared with a known value.
        server.users.get("player").pi = "pi-1";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AccountManager.with().modifyAccount(new KeyValue("pi", "pi-1"));
        // bindReportService hands out the service's binder and lists the service as running in
        // ActivityManager.
        ReportTaskService service = TestSupport.bindReportService();
        ReportTaskProvider provider = new ReportTaskProvider(Robolectric.setupActivity(Activity.class));
        shadowOf(Looper.getMainLooper()).idle();
        System.gc();

        // The argument to send comes back on the server as the bt field.
        provider.send(1);
        // Waits 200 ms of looper time so that a delayed first send can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<Map<String, String>> reports = server.users.get("player").reports;
        TestSupport.waitFor(() -> reports.size() == 1);
        assertEquals("pi-1", reports.get(0).get("pi"));
        assertEquals("1", reports.get(0).get("bt"));
        assertEquals(AccountManager.with().getToken(), reports.get(0).get("token"));
        assertEquals("device-1", reports.get(0).get("di"));

        // Drains requests still in flight before the clock jumps, so the second report is counted
        // on its own.
        TestSupport.settleRequests();
        // Ten more minutes of looper time bring a second report, and the service keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        TestSupport.waitFor(() -> reports.size() == 2);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
