/*
 * Tests the jobs a game calls after joining the SDK: recharge, storing a role, real-name outcomes,
 * anti-addiction limits for a minor, and the float window with its shake toggle. It also covers
 * the exit dialog and exit, picture picking, and the version and orientation getters. Most tests
 * register with id_card_status=0 so login skips real-name, sign in through loginAndChoose, then
 * drive the feature and wait for the events its callback records. Timed behaviour is reached by
 * advancing the Robolectric main looper. The payment provider's answer is switched within a test
 * and set back to unpaid after each one.
 */
package com.ixtalor.sdk;

import static com.ixtalor.sdk.TestSupport.dialog;
import static com.ixtalor.sdk.TestSupport.tap;
import static com.ixtalor.sdk.TestSupport.text;
import static com.ixtalor.sdk.TestSupport.type;
import static com.ixtalor.sdk.TestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixtalor.core.util.ActivityOrientation;
import com.ixtalor.sdk.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.addiction.AntiAddictionTaskService;
import com.ixtalor.sdk.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.data.OrderBody;
import com.ixtalor.sdk.data.RoleBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.realname.RealNameAddictionEditorDialog;
import com.ixtalor.sdk.ui.picture.PictureSelectorProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

import stub.payment.PaymentProvider;
import stub.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends GameTestCase {
    /**
     * In the tests below, ADULT passes real-name verification, while a server user holding MINOR
     * is stopped by the anti-addiction limit.
     */
    static final String ADULT = "110101199003074514";
    static final String MINOR = "110101201503074510";

    @After
    public void answerUnpaid() {
        // The payment answer is set through a static call, so it is put back to unpaid; otherwise
        // a test that set it to paid would change the next one.
        PaymentProvider.answerPaid(false);
    }

    @Test
    public void rechargeNeedsALoginAndReportsTheResult() throws Exception {
        register("id_card_status=0");
        OrderBody body = new OrderBody();
        body.setProductName("60 gems");
        body.setProductPrice(6);
        XTApiManager.with().recharge(body, code -> events.add("recharge " + code));
        // Before login, recharge is refused with the asserted toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        loginAndChoose();
        events.clear();

        XTApiManager.with().recharge(body, code -> events.add("recharge " + code));
        // With the provider answering unpaid, the screen shows the failure title and the game gets
        // -1. The server keeps an order for the signed-in uid with status 0.
        pay("支付失败");
        TestSupport.waitFor(() -> events.contains("recharge -1"));
        PlatformServer.Order order = server.orders.values().iterator().next();
        assertEquals(AccountManager.with().getUid(), order.userPlay);
        assertEquals(0, order.status);

        // With the provider answering paid, the same flow shows the success title and reports 1.
        PaymentProvider.answerPaid(true);
        XTApiManager.with().recharge(body, code -> events.add("recharge " + code));
        pay("支付成功");
        TestSupport.waitFor(() -> events.contains("recharge 1"));
    }

    @Test
    public void roleIsStoredOrRefused() throws Exception {
        register("id_card_status=0");
        loginAndChoose();
        RoleBody role = new RoleBody();
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setServerId("s1");
        role.setServerName("one");
        OnUserPlayerCharactersCallbacks callbacks = new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                events.add("role stored");
            }

            @Override
            public void onFailure(String msg) {
                events.add("role refused " + msg);
            }
        };
        XTApiManager.with().setUserPlayerCharacters(role, callbacks);
        TestSupport.waitFor(() -> events.contains("role stored"));
        // The server stores the role under player, keyed by field names such as role_name.
        assertEquals("hero", server.users.get("player").role.get("role_name"));
        // An empty role name is refused through onFailure with the asserted message.
        role.setRoleName("");
        XTApiManager.with().setUserPlayerCharacters(role, callbacks);
        TestSupport.waitFor(() -> events.contains("role refused 角色信息不完整"));
    }

    @Test
    public void realNameOutcomesReachTheGame() throws Exception {
        // Registered without id_card_status, so login ends in the real-name prompt.
        register();
        XTApiManager.with().setOnRealNameAuthCallbacks(result -> events.add("real name " + result.getCode()));
        loginAndChoose();
        events.clear();
        AntiAddictionAlertDialog prompt = alert();
        // Cancelling the prompt reports code 0 and still shows the float window.
        tap(prompt.findViewById("anti_addiction_alert_cancel"));
        TestSupport.waitFor(() -> events.contains("real name 0"));
        assertTrue(XTApiManager.with().isShowingFloatWindow());

        ((XTApiManager) XTApiManager.with()).showRealNameAlertDialog(activity, true, false, true);
        prompt = alert();
        assertEquals("实名认证", text(prompt.getWindow().getDecorView(), "anti_addiction_alert_title"));
        tap(prompt.findViewById("anti_addiction_alert_confirm"));
        View editor = dialog(prompt.getFragmentManager(), "RealNameAddictionEditorDialog");
        type(editor, "xt_tv_name", "李四");
        // This card number is refused. A failure alert opens, and confirming it reports -1.
        type(editor, "xt_tv_card", "110101199013324513");
        tap(view(editor, "xt_tv_confirm_submit"));
        AntiAddictionAlertDialog failure = alert();
        tap(failure.findViewById("anti_addiction_alert_confirm"));
        TestSupport.waitFor(() -> events.contains("real name -1"));

        ((XTApiManager) XTApiManager.with()).showRealNameAlertDialog(activity, true, false, true);
        prompt = alert();
        tap(prompt.findViewById("anti_addiction_alert_confirm"));
        editor = dialog(prompt.getFragmentManager(), "RealNameAddictionEditorDialog");
        type(editor, "xt_tv_name", "张三");
        // With ADULT, verification succeeds and reports 1.
        type(editor, "xt_tv_card", ADULT);
        tap(view(editor, "xt_tv_confirm_submit"));
        TestSupport.waitFor(() -> events.contains("real name 1"));

        events.clear();
        XTApiManager.with().logout();
        loginAndChoose();
        // After logout and a new login, the verified state holds and login reports 1 again.
        TestSupport.waitFor(() -> events.contains("real name 1"));
    }

    @Test
    public void minorWhoSignsInAfterRegisterIsStoppedInEachSession() throws Exception {
        // Robolectric does not start bound services itself, so the service is created by hand. Its
        // binder is registered for bindService calls on its component.
        AntiAddictionTaskService service = Robolectric.buildService(AntiAddictionTaskService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AntiAddictionTaskService.class),
                service.onBind(new Intent()));
        XTApiManager.with().setOnAntiAddictionCallbacks(code -> events.add("anti " + code));
        register("id_card_status=0");
        // A direct login request is posted before the SDK signs in. server.users then holds
        // player, so its idCard can be set to MINOR.
        TestSupport.post(server, "login", "access_key", "key-1001", "password", "secret", "account", "player");
        server.users.get("player").idCard = MINOR;
        loginAndChoose();
        TestSupport.waitFor(XTApiManager.with()::isShowingFloatWindow);
        shadowOf(app).clearNextStartedActivities();
        // Six minutes of main-looper time let the anti-addiction limit fire code 2 for this user.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        TestSupport.waitFor(() -> events.contains("anti 2"));
        AntiAddictionAlertDialog limit = alert();
        assertEquals("关闭", text(limit.getWindow().getDecorView(), "anti_addiction_alert_confirm"));
        // Confirming the limit dialog, whose button shows the asserted text, signs the player out
        // and finishes the dialog.
        tap(limit.findViewById("anti_addiction_alert_confirm"));
        assertFalse(AccountManager.with().isAuthToken());
        assertTrue(limit.isFinishing());

        events.clear();
        // A new login starts a new session, and the limit fires again after the same time.
        loginAndChoose();
        TestSupport.waitFor(XTApiManager.with()::isShowingFloatWindow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        TestSupport.waitFor(() -> events.contains("anti 2"));
    }

    @Test
    public void floatWindowShowsOpensTheMenuAndFollowsShakes() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensorShadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensorShadow.addSensor(accelerometer);
        register("id_card_status=0");
        // Each shake first advances two seconds of looper time, spacing shakes apart. It then
        // sends one accelerometer reading with a large x value.
        Runnable shake = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
        };
        // Before login, a shake does not show the float window.
        shake.run();
        assertFalse(XTApiManager.with().isShowingFloatWindow());

        loginAndChoose();
        TestSupport.waitFor(XTApiManager.with()::isShowingFloatWindow);
        // Once the window is hidden, each shake toggles it: the first shows it and the second
        // hides it.
        XTApiManager.with().showFloatWindow(false);
        assertFalse(XTApiManager.with().isShowingFloatWindow());
        shake.run();
        assertTrue(XTApiManager.with().isShowingFloatWindow());
        shake.run();
        assertFalse(XTApiManager.with().isShowingFloatWindow());

        XTApiManager.with().showFloatWindow(true);
        // The float window is the second child of the decor view, and tapping its first child
        // opens the menu dialog.
        View ball = ((android.view.ViewGroup) activity.getWindow().getDecorView()).getChildAt(1);
        tap(((android.view.ViewGroup) ball).getChildAt(0));
        dialog(activity.getFragmentManager(), "xian_tu_menu_content");
    }

    @Test
    public void exitAsksThenFinishesTheActivities() throws Exception {
        register("id_card_status=0");
        XTApiManager.with().showExitGameAlertDialog(() -> events.add("exit"));
        // Cancelling the exit dialog runs nothing; confirming runs the callback once.
        tap(view(dialog(activity.getFragmentManager(), "MsgAlertDialog"), "msg_alert_cancel"));
        XTApiManager.with().showExitGameAlertDialog(() -> events.add("exit"));
        tap(view(dialog(activity.getFragmentManager(), "MsgAlertDialog"), "msg_alert_confirm"));
        assertEquals(List.of("exit"), events);

        SecurityManager previous = System.getSecurityManager();
        // exit is expected to call System.exit with status 0, as the catch block checks. This
        // manager turns that call into a catchable exception while allowing every other permission
        // check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            XTApiManager.with().exit();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so a failed assertion does not leave the exit-blocking manager
            // installed.
            System.setSecurityManager(previous);
        }
        // Before exiting, the game activity is finished and an intent with the home category is
        // started.
        assertTrue(activity.isFinishing());
        assertEquals(Intent.CATEGORY_HOME, shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());
    }

    @Test
    public void pictureIsPickedIntoAFileOrDropped() throws Exception {
        register("id_card_status=0");
        XTApiManager.with().showPicture(file -> events.add(file.getPath()));
        // showPicture starts a pick activity for result with PictureSelectorProvider's request
        // code.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(PictureSelectorProvider.REQUEST_CODE, pick.requestCode);
        int request = PictureSelectorProvider.REQUEST_CODE;
        Uri picture = Uri.parse("content://media/external/images/1");
        // The resolver serves three known bytes for the picked uri, so the copied file can be
        // compared byte for byte.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // A cancelled result is dropped, so only the OK result yields a file and the single event.
        XTApiManager.with().onActivityResult(activity, request, Activity.RESULT_CANCELED, null);
        XTApiManager.with().onActivityResult(activity, request, Activity.RESULT_OK, new Intent().setData(picture));
        TestSupport.waitFor(() -> events.size() == 1);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(events.get(0)).toPath()));
    }

    @Test
    public void versionAndOrientation() {
        // The version string is fixed in the SDK, and the orientation getter returns what the
        // setter stored.
        assertEquals("2.1.2", XTApiManager.with().getVersion());
        XTApiManager.with().setScreenOrientation(ActivityOrientation.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityOrientation.SCREEN_ORIENTATION_LANDSCAPE, XTApiManager.with().getScreenOrientation());
    }
}
